/*
 * Lists saved drafts from DraftManager and offers an edit mode for marking rows through the
 * select-all and delete listeners. The action bar's edit item appears only when drafts exist. Its
 * title switches between the edit and done labels; entering edit mode shows the operation bar and
 * clears every selection flag. The toggle uses draftAdapter and selectedFlags, which onCreate does
 * not create, so both must exist by the time the item is tapped. DraftRefreshTask is posted 100 ms
 * after each resume.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.draft.DraftManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DraftActivity extends MySlideFragmentActivity {

    MyApplication app;
    ListView listView;
    LinearLayout emptyLayout;
    DraftManager draftDb;
    ArrayList<HashMap<String, String>> draftList;
    DraftAdapter draftAdapter;
    LinearLayout operateLayout;
    TextView selectAllView, deleteView;
    int screenWidth, screenHeight;
    /**
     * One flag per draft row, true when the row is marked; its length has to match the list shown.
     */
    boolean[] selectedFlags;
    boolean editMode = false;
    
    boolean slidingEnabled = false;

    /**
     * True only when every flag is set; an empty array counts as all selected.
     */
    boolean isAllSelected() {
        for (int i = 0; i < selectedFlags.length; i++) {
            if (!selectedFlags[i])
                return false;
        }
        return true;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("草稿箱");
        
        app = (MyApplication)getApplication();        
        draftDb = new DraftManager(this);
        
		slidingEnabled = getIntent().getBooleanExtra("isslibingenable",false);
        
        ActionBar aBar = getSupportActionBar();
        aBar.setDisplayHomeAsUpEnabled(true);
		aBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;

		// Uses the extra read above, so it has to come after it.
		setupSlidingMenu(slidingEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.draft);

        listView = (ListView)findViewById(R.id.draft_listview);
        emptyLayout = (LinearLayout)findViewById(R.id.draft_empty_layout);
        operateLayout = (LinearLayout)findViewById(R.id.draft_operate_layout);
        selectAllView = (TextView)findViewById(R.id.draft_select_all);
        deleteView = (TextView)findViewById(R.id.draft_delete);
        
        selectAllView.setOnClickListener(new SelectAllListener(this));
        deleteView.setOnClickListener(new DeleteDraftListener(this));
	}
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Creates the manager when the field is still null, so the count query below cannot run
		// against null.
		if (draftDb == null)
			draftDb = new DraftManager(this);
		// With no drafts, no item with id 0 is added, so the edit branch in onOptionsItemSelected
		// cannot be reached.
		if (draftDb.getDraftCount() > 0)
			menu.add(0, 0, 0, "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
        switch(item.getItemId()){
        case android.R.id.home:
        	if (slidingEnabled) {
				toggle();
			} else {
				this.finish();
			}
            break;
        case 0:
        	// The item's title holds the mode: the edit label enters edit mode and clears every
        	// flag so nothing stays marked from before, and the done label leaves it.
        	// notifyDataSetChanged lets the rows redraw for the new mode.
        	if(item.getTitle().equals("编辑")) {
        		editMode = true;
        		item.setTitle("完成");
        		operateLayout.setVisibility(LinearLayout.VISIBLE);
        		for(int i = 0; i < selectedFlags.length; i++)
        			selectedFlags[i] = false;
        		draftAdapter.notifyDataSetChanged();
        	} else if(item.getTitle().equals("完成")) {
        		item.setTitle("编辑");
        		editMode = false;
        		operateLayout.setVisibility(LinearLayout.GONE);
        		draftAdapter.notifyDataSetChanged();
        	}
        	break;
        }
		
		return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    
	@Override
	protected void onResume() {
		super.onResume();
		// The refresh is delayed by 100 ms and runs on every resume, not just the first.
		new Handler().postDelayed(new DraftRefreshTask(this), 100);
	}
    
	
}
