/*
 * Shows the recipe collections of the user whose id arrives as the "uid" intent extra, in a
 * pull-to-refresh list with a tappable help header above it. onCreate closes the screen when the
 * id is empty, builds the list and adapter over the shared collectInfos list, and requests page 1
 * with 20 items; refresh and load-more callbacks request further pages into that same list. When
 * the viewer owns the collections, tapping a row opens it and waits for a result. A reported
 * deletion reloads page 1 and sets deleted, which finish() then passes back to its own caller as
 * an "is_delete" result.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CollectAdapter;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

/**
 * 收藏菜单
 * */
public class UserCollectRecipe extends BaseActivity{
	
	private CollectAdapter adapter;
	private RefreshListView listView;
	private String uid;
	/**
	 * Backing list handed to the adapter by reference, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserFavCollectInfo> collectInfos = new ArrayList<UserFavCollectInfo>();
	private BaseActivity activity;
	/**
	 * Set once a child screen reports a deletion; read in finish() to report that to this screen's
	 * caller.
	 */
	private boolean deleted=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid=getIntent().getStringExtra("uid");
		// Without an owner id there is nothing to request, so the screen closes before any view is
		// built.
		if(StringUtils.isEmpty(uid)){
			finish();
			return;
		}
		activity=this;
		listView=RefreshListView.create(this);
		setContentView(listView);
		// The adapter reads collectInfos directly; loadCollections changes that list in place
		// rather than replacing it.
		adapter=new CollectAdapter(activity, collectInfos, false,true);
		adapter.setDisplayFlags(true, false);
        View header = getLayoutInflater()
                .inflate(R.layout.header_draft_top_recipe_num, null);
        header.findViewById(R.id.draft_top_unable_recipe_num).setVisibility(View.GONE);
        TextView header_text_tag = (TextView) header
                .findViewById(R.id.draft_top_unable_recipe_num_tag);
        header_text_tag.setTextColor(0xff111111);
        header_text_tag.setText("怎样创建菜单？什么是推荐菜单？");
        header.findViewById(R.id.draft_top_unable_recipe_num_lay).setOnClickListener(
        		new View.OnClickListener() {
        			@Override
        			public void onClick(View arg0) {
        				Intent intent=new Intent(activity, WebActivity.class);
        				intent.putExtra("url", "http://static.cookbook.example/v6/help/3_3.html?v=3");
        				startActivity(intent);
        			}
        		});
        // The header takes the first list position, which is why item clicks subtract
        // getHeaderViewsCount().
        listView.addHeaderView(header);

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the list position into a data index; with one header, position 1 maps
				// to index 0, and a click on the header (index -1) or past the data is ignored.
				int index=position-listView.getHeaderViewsCount();
				if(index<0||index>=collectInfos.size())return;
				Intent intent=new Intent(activity,CollectRecipeActivity.class);
				intent.putExtra("collection_id", collectInfos.get(index).id);
				// Only the viewer's own collections are opened for a result, since only then can a
				// deletion come back; other users' collections open without waiting.
				if(uid.equals(UserSession.getUid()))
					startActivityForResult(intent, 1001);
				else
					startActivity(intent);
			}
		});
		
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onItemPress(int noUse) {
			}
			@Override
			public void onRefresh(int page,int count){
				loadCollections(page, count, false);
			}
			@Override
			public void onLoadMore(int page, int count) {
				loadCollections(page, count, false);
			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		// The first load passes refresh=true so the full-screen loading state shows and a failure
		// appears as a list status instead of a load-more failure.
		loadCollections(1, 20, true);
	}
	
	/**
	 * Fetches page page with count items for uid. refresh only chooses the loading indicator and
	 * how failure is shown; whether the list is replaced depends on page being 1.
	 */
	private void loadCollections(final int page,int count,final boolean refresh){
		if(refresh)showLoading(STATE_LOADING);
		ApiClient.getUserCollections(activity, uid, String.valueOf(page), String.valueOf(count), new ResultCallback() {
			@Override
			public void onFailure(int statusCode) {
				hideLoading();
				if(refresh)listView.showStatus(0, "加载失败");
				else listView.loadMoreFailed();
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				ArrayList<UserFavCollectInfo> t=(ArrayList<UserFavCollectInfo>) result;
				// A null result is handled like a request failure, with -99 as the status code.
				if(t==null){
					onFailure(-99);
					return;
				}
				hideLoading();
				// Page 1 replaces the whole list. An empty first page notifies the adapter, shows
				// the empty status and returns.
				if(page==1){
					collectInfos.clear();
					if(t.isEmpty()){
						adapter.notifyDataSetChanged();
						listView.showStatus(0,"这里还是空的哦~");
						return;
					}
				}
				collectInfos.addAll(t);
				adapter.notifyDataSetChanged();
				// Passes the size of the page just received, not the running total, to the list.
				listView.setListCount(t.size());
			}
		});
	}
	
	protected boolean initTitleBar() {
		final TextView textTitle =(TextView) findViewById(R.id.base_banner_text_title);
        final ImageView back = (ImageView) findViewById(R.id.base_banner_back_left);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(UserSession.getUid().equals(uid)?"我的菜单":"Ta的菜单");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code used for owner clicks; other results go straight to the base
		// class.
		if(requestCode==1001&&resultCode==RESULT_OK&&data!=null){
			if(data.getBooleanExtra("is_delete", false)){
				deleted=true;
				// Reloads page 1 with the loading state, which clears collectInfos before adding
				// the fresh results.
				listView.showLoadingFooter();
				loadCollections(1, 20, true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		// A result is set only after a deletion; otherwise the caller gets the default cancelled
		// result.
		if(deleted){
			Intent intent=new Intent();
			intent.putExtra("is_delete", true);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	@Override
	public void onBackClick() {
		finish();
	}
}
