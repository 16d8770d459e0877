/*
 * Shows events in one list in three groups: ongoing, then upcoming, then ended. Each group is
 * fetched only after the previous group's callback has run, using handler messages 1 and 2. Every
 * fetched event whose classid is not "102" gets a group tag ("ing", "will" or "ed") and is
 * appended to activityList. The inner adapter renders that list as cover, title, date range and a
 * coloured state label. A tap opens WebActivity when the event has an appurl, and otherwise opens
 * ActivityDetailsNew with the event id.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.EventActivityInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class EventActivity extends BaseActivity {

	private RefreshListView listView;

	/**
	 * Shared by the adapter and the click listener; it only grows, and its rows stay in group
	 * order because the loads run one after another.
	 */
	private ArrayList<EventActivityInfo> activityList = new ArrayList<EventActivityInfo>();

	private EventAdapter adapter = new EventAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_listview_home);
		
		initBanner();
		
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		
		// With header and footer removed, the click listener uses the list position directly as an
		// index into activityList.
		listView.removeFooter();
		listView.removeHeader();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Guards against positions outside activityList, such as a tap arriving before any
				// rows were added.
				if(position < 0 || position > activityList.size()-1){
					return;
				}
				// A non-empty appurl opens it in WebActivity with the subject as title; otherwise
				// the native detail screen is opened with the event id.
				if(!StringUtils.isEmpty(activityList.get(position).appurl)){
					Intent intentDetail = new Intent(EventActivity.this, WebActivity.class);
					intentDetail.putExtra("url", activityList.get(position).appurl);
					intentDetail.putExtra("title", activityList.get(position).subject);
					startActivity(intentDetail);
				}else{
					Intent intentDetail = new Intent(EventActivity.this, ActivityDetailsNew.class);
					intentDetail.putExtra("id", activityList.get(position).id);
					startActivity(intentDetail);
				}
			}
		});
		
		// The loading view stays up until a group with at least one row arrives, or a request
		// fails.
		showStatusView(STATE_LOADING);
		loadOngoingEvents();
	}
	
	public void initBanner() {
		TextView bannerTitle = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backLeft = (ImageView) findViewById(R.id.base_banner_back_left);
		backLeft.setVisibility(View.VISIBLE);
		bannerTitle.setVisibility(View.VISIBLE);
		bannerTitle.setText("活动列表");
		backLeft.setOnClickListener(this);
	}
	
	// Loads the three event groups one after another: ongoing, then upcoming, then ended
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadUpcomingEvents();
				break;
			case 2:
				loadEndedEvents();
				break;
			}
		}
	};
	
	/**
	 * Requests page "1" with size "20", so each group shows at most the first page the API
	 * returns.
	 */
	public void loadOngoingEvents(){
		ApiClient.getOngoingEvents(this, "1", "20", new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				ArrayList<EventActivityInfo> list =  (ArrayList<EventActivityInfo>) data;
				if(list != null && list.size() > 0){
					for (EventActivityInfo event : list) {
						// Events with classid "102" are skipped in all three groups.
						if( !"102".equals(event.classid)){
							event.type = "ing";// 是否正在进行中
							activityList.add(event);
						}
					}
					adapter.notifyDataSetChanged();
					hideStatusView();
				}
				// Sent on success whether or not the list was empty, and also on failure, so the
				// upcoming group is always requested.
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onFailure(int errorCode) {
				handler.sendEmptyMessage(1);
				hideStatusView();
			}
		});
	}
	
	public void loadUpcomingEvents(){
		ApiClient.getUpcomingEvents(this, "1", "20", new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				ArrayList<EventActivityInfo> list =  (ArrayList<EventActivityInfo>) data;
				if(list != null && list.size() > 0){
					for (EventActivityInfo event : list) {
						if( !"102".equals(event.classid)){
							event.type = "will";//即将开始 
							activityList.add(event);
						}
					}
					adapter.notifyDataSetChanged();
					hideStatusView();
				}
				// Message 2 is sent on both success and failure, so the ended group always loads
				// after this one.
				handler.sendEmptyMessage(2);
			}
			
			@Override
			public void onFailure(int errorCode) {
				hideStatusView();
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	/**
	 * Last step of the chain; it sends no message, so loading stops here.
	 */
	public void loadEndedEvents(){
		ApiClient.getEndedEvents(this, "1", "20", new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				ArrayList<EventActivityInfo> list =  (ArrayList<EventActivityInfo>) data;
				if(list != null && list.size() > 0){
					for (EventActivityInfo event : list) {
						if( !"102".equals(event.classid)){
							event.type = "ed";//已结束 
							activityList.add(event);
						}
					}
					adapter.notifyDataSetChanged();
					hideStatusView();
				}
			}
			
			@Override
			public void onFailure(int errorCode) {
				hideStatusView();
			}
		});
	}
	
	/**
	 * Caches the row's views in the convertView tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class EventItemHolder {
		public ImageView cover;
		public TextView dateText;
		public TextView stateText;//进行中，已结束，即将开始
		
		public EventItemHolder(View view) {
			cover = (ImageView) view.findViewById(R.id.item_event_img);
			// The cover height is screenWidth*30/65 using integer division; for example, a
			// 1080-pixel-wide screen gives 32400/65 = 498.
			cover.getLayoutParams().height = screenWidth*30/65;
			dateText = (TextView) view.findViewById(R.id.item_event_date_text);
			stateText = (TextView) view.findViewById(R.id.item_event_state_text);
		}
	}

	class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activityList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position,  View convertView, ViewGroup parent) {
			EventItemHolder holder;
			// A null convertView means no row is available for reuse, so a new one is inflated and
			// given a holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_event_list, null);
				holder = new EventItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (EventItemHolder) convertView.getTag();
			}
			
			EventActivityInfo item = activityList.get(position);
			
			// The image is requested at the same size as the holder's cover, full width by
			// screenWidth*30/65.
			GlideHelper.loadImage(EventActivity.this, item.wappic , holder.cover, screenWidth, screenWidth*30/65, GlideHelper.CropType.centerCrop, 0.1f);
			((TextView) convertView.findViewById(R.id.item_event_title)).setText(item.subject);
			// Both start and end times use the month-day pattern, so the year is not shown.
			holder.dateText.setText(UiUtils.formatTime(item.starttime, "MM月dd日") + " - " + UiUtils.formatTime(item.endtime, "MM月dd日"));
			
			// The label and its colour come from the group tag set by the load method that fetched
			// this event.
			if("ing".equals(item.type)){
				holder.stateText.setText("进行中");
				holder.stateText.setTextColor(getResources().getColor(R.color.t_FF6767));
			} else if ("will".equals(item.type)){
				holder.stateText.setText("即将开始");
				holder.stateText.setTextColor(getResources().getColor(R.color.t_29a5cb));
			} else if ("ed".equals(item.type)){
				holder.stateText.setText("已结束");
				holder.stateText.setTextColor(getResources().getColor(R.color.t_b0b0b0));
			}
			
			return convertView;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back arrow in the banner closes the screen.
		case R.id.base_banner_back_left:
			finish();
			break;
		}
	}
	
	@Override
	public void goBack() {
		finish();
	}
	
	@Override
	protected boolean hasTitleBar() {
		return true;
	}
}
