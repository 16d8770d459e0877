/*
 * Lists the subcategories of one category in a grid, read from the local cate_info table where
 * cate_id matches the id extra. Tapping a cell looks up that name's req_id in the same table. It
 * then opens the recipe list with that req_id, the name and a category group number derived from
 * the parent id. The database is closed after each query and on pause, and reopened on resume or
 * before a click's query. Each use therefore checks isOpen first.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.adapter.CategoryAdapter;
import com.jallafen.tianxiameishi.android.db.LocalDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends TempletActivity implements AdapterView.OnItemClickListener {

	LocalDbHelper dbHelper = null;
	SQLiteDatabase database;

    /**
     * Each row map holds id, cate_id, req_id and display_name in query order; grid positions index
     * straight into this list.
     */
    ArrayList<HashMap<String, Object>> categories = new ArrayList<HashMap<String,Object>>() ;
    GridView gridView;

    int categoryId = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		setContentView(R.layout.category_layout);

		// getExtras() must be non-null here, and getInt gives 0 when the id key is absent.
		categoryId = getIntent().getExtras().getInt("id");

		dbHelper = new LocalDbHelper(this);
		dbHelper.open();
		database = dbHelper.getDatabase();
		gridView = (GridView)findViewById(R.id.category_layout_gridview);
		
        Cursor c = database.rawQuery("SELECT * FROM cate_info WHERE cate_id=?", new String[]{categoryId+""});
        while(c.moveToNext()){
        	
        	// Columns are read by position, so the table's first four columns must be id, cate_id,
        	// req_id and display_name in that order.
        	int ID = c.getInt(c.getColumnIndex(c.getColumnName(0)));
        	int CATE_ID = c.getInt(c.getColumnIndex(c.getColumnName(1)));
        	int REQ_ID = c.getInt(c.getColumnIndex(c.getColumnName(2)));
        	String DISPLAY_NAME = c.getString(c.getColumnIndex(c.getColumnName(3)));
        	
        	HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", ID);
			map.put("cate_id", CATE_ID);
			map.put("req_id", REQ_ID);
			map.put("display_name", DISPLAY_NAME);
			categories.add(map);
        }
        c.close();
        // The helper is closed as soon as the list is built; the database field keeps the closed
        // handle, which the later isOpen checks rely on.
        dbHelper.close();
        
        CategoryAdapter adapter = new CategoryAdapter(this, categories,
                new String[]{"display_name"},
                new int[]{R.id.category_item_id});
        
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Reopen first, because onCreate and any earlier click leave the database closed.
		if (!database.isOpen()) {
			dbHelper.open();
			database = dbHelper.getDatabase();
		}
		// Looks the row up again by display name rather than using the req_id already stored in
		// the map. If several rows share a name, the first row returned wins.
		Cursor c = database.rawQuery("SELECT * FROM cate_info WHERE display_name=?", new String[]{categories.get(position).get("display_name")+""});
		c.moveToFirst();
		int REQ_ID = c.getInt(c.getColumnIndex(c.getColumnName(2)));
		c.close();
		dbHelper.close();
		
		Intent intent = new Intent(this, RecipeListActivity.class);
		intent.putExtra("req_id", REQ_ID);
		intent.putExtra("display_name", categories.get(position).get("display_name")+"");
		// Parent ids 1 to 6 map to category 3, id 7 to category 4, and ids 8 to 11 to category 5;
		// any other id sends no category extra. For example, a grid opened with id 9 starts the
		// list with category 5.
		if(categoryId == 1 || categoryId == 3 || categoryId == 6 || categoryId == 4 || categoryId == 5|| categoryId == 2)
			intent.putExtra("category", 3);
		else if(categoryId == 7)
			intent.putExtra("category", 4);
		else if(categoryId == 10 || categoryId == 9 || categoryId == 8 || categoryId == 11)
			intent.putExtra("category", 5);
		startActivity(intent);
		// Logged to Baidu Mobile Stats with the screen title as the event id and the cell's name
		// as the label.
		StatService.onEvent(getApplicationContext(), getTitle().toString(), categories.get(position).get("display_name")+"");
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// Closed only when open, since a click may already have closed it.
		if(database.isOpen())
			dbHelper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!database.isOpen()) {
			dbHelper.open();
			database = dbHelper.getDatabase();
		}
	}
}
