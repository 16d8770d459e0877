/*
 * Shows a three-column grid of recipe categories fetched from CategoryStore for id 958 and opens
 * the matching screen when a cell is tapped. onCreate builds the grid in code, makes it the whole
 * content view and then loads the data. A null or empty result shows the base error view, whose
 * retry calls loadCategories again. Cells of type 101 open MofangDetailsActivity02 keyed by the
 * category's pinyin; all others open RecipeListActivity with cid, subject and type.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CategoryGridAdapter;
import com.solvalor.sdk.data.CategoryStore;
import com.solvalor.sdk.category.CategoryInfo;
import com.solvalor.sdk.utils.UiUtils;

import java.util.List;

public class JiaChangCaiTypeActivity extends BaseActivity {
    private BaseActivity activity;
    private List<CategoryInfo> categories;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity must be set before initGridView, which converts dp with it, and the grid must
        // exist before setContentView.
        activity=this;
        initGridView();
        setContentView(gridView);

        loadCategories();
    }

    private void initGridView(){
        // rootPadding is 5dp in pixels, so the grid gets 15dp padding, 10dp column spacing and
        // 15dp row spacing.
        int rootPadding= UiUtils.dpToPx(activity,5.f);

        gridView=new GridView(this);
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(3);
        gridView.setPadding(3*rootPadding,3*rootPadding,3*rootPadding,3*rootPadding);
        gridView.setHorizontalSpacing(2*rootPadding);
        gridView.setVerticalSpacing(3*rootPadding);
        gridView.setVerticalScrollBarEnabled(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the categories field at click time, so it reflects the latest successful
                // load.
                if(categories.get(position).type==101){
                    Intent intent1=new Intent(activity,MofangDetailsActivity02.class);
                    intent1.putExtra("mfid",categories.get(position).pinyin);
                    startActivity(intent1);
                }else{
                    Intent intent=new Intent(activity,RecipeListActivity.class);
                    intent.putExtra("id", categories.get(position).cid);
                    intent.putExtra("title", categories.get(position).subject);
                    intent.putExtra("type", categories.get(position).type);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadCategories(){
        // Each retry fetches the list again and sets a fresh adapter on success.
        categories=CategoryStore.getCategories(958);
        if(categories!=null&& !categories.isEmpty()){
            gridView.setAdapter(new CategoryGridAdapter(activity, categories));
        }else{
            showErrorView(STATE_ERROR, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories();
                }
            });
        }
    }

    /**
     * Shows the title and back button in the base banner; tapping back just finishes the screen.
     */
    protected boolean initBanner() {
        TextView title = (TextView)findViewById(R.id.base_banner_text_title);
        title.setText("家常菜");
        title.setVisibility(View.VISIBLE);
        View back = findViewById(R.id.base_banner_back_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return true;
    }

    @Override
    public void onClick(View v) {}

    /**
     * The base back action closes the screen without setting a result.
     */
    @Override
    public void onBackAction() {
        finish();
    }
}
