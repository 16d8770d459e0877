/*
 * Shows one cooking event: a header with its picture, dates, participant count and description,
 * above a list that has pinned section rows. onCreate calls initdata, which reads the event id and
 * requests the event detail. updateView then classifies the event by time and requests either the
 * production list or the child activity list, depending on ischild. Both requests fill the shared
 * data list and post message 1 to hand, which builds the adapter from data and detailInfo. The
 * adapter therefore has to be created only after detailInfo and data are both set.
 */
package com.solvalor.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.EventDetailInfo;
import com.solvalor.bean.EventPailist;
import com.solvalor.bean.EventPailist.PaiInfo;
import com.solvalor.core.MSCApiEx;
import com.solvalor.core.MSCApp;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.imagewatch.WatchImageActivity;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.widget.CircleImageView;
import com.solvalor.widget.PinnedSectionListView;
import com.solvalor.widget.PinnedSectionListView.PinnedSectionListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and gesture listener. A horizontal rightward fling finishes the
 * screen, and the click handler routes every header, banner and join button tap through onClick by
 * view id.
 */
public class EventPaiDetailsActivity extends ListActivity implements OnGestureListener ,OnClickListener {

	/**
	 * Rows for the list adapter. In production mode each element is one section with its own
	 * returnData entries. In child mode it holds at most one element whose returnData carries the
	 * entries.
	 */
	private ArrayList<EventPailist> data = new ArrayList<EventPailist>();

	private ImageView img;

	private TextView date,userCount,message,showAll;
	private TextView rule;
	private TextView will_tv;

	private TextView join;

	/**
	 * Display toggles driven by the options menu; they are saved and restored across instance
	 * state.
	 */
	private boolean isFastScroll;
	private boolean addPadding;
	private boolean hasHeaderAndFooter;

	/**
	 * Restores the menu toggles, shows a progress dialog that later steps dismiss on every exit
	 * path, sets up fling detection and the share helper, then starts loading through initdata.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MSCApp)getApplicationContext();
		// The keys here must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			isFastScroll = savedInstanceState.getBoolean("isFastScroll");
			addPadding = savedInstanceState.getBoolean("addPadding");
			isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
			hasHeaderAndFooter = savedInstanceState.getBoolean("hasHeaderAndFooter");
		}
		setContentView(R.layout.lay_pinnedsectionlistview);

		// 获取Android设备的分辨率
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);

		AndroidUtils.showProgressDialog(this, null, true);

		// A fling must cover a fifth of the screen width horizontally; on a 1080 px wide display
		// that is 216 px.
		mFlingWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 5;
		mDetector = new GestureDetector((OnGestureListener) this);
		mThirdPlatformUtils = new ThirdPlatformUtils(getApplicationContext());
		initdata();
	}

	private LayoutInflater inflater;

	private RelativeLayout will_lay, ed_lay;

	/**
	 * Wires the header and banner views, then fetches the event detail. Without an id from the
	 * intent the screen closes at once, and so does the progress dialog.
	 */
	public void initdata() {
		getEventidFromIntent();
		// getEventidFromIntent may already have called finish; this check also covers an id that
		// is missing or empty.
		if( StringUtils.isEmpty(id)){
			AndroidUtils.dismissProgressDialog();
			finish();
		}else{
			inflater = LayoutInflater.from(EventPaiDetailsActivity.this);
			if(inflater == null){
				AndroidUtils.dismissProgressDialog();
			}else{
				View headerView =  inflater.inflate(R.layout.lay_event_paidetails, null);
				img = (ImageView) headerView.findViewById(R.id.event_pai_img);
				date = (TextView) headerView.findViewById(R.id.event_pai_date_text);
				userCount = (TextView) headerView.findViewById(R.id.event_pai_usercount_text);

				message = (TextView) headerView.findViewById(R.id.event_pai_message_text);
				showAll = (TextView) headerView.findViewById(R.id.event_pai_showall_text);
				showAll.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				showAll.setVisibility(View.GONE);
				
				rule = (TextView) headerView.findViewById(R.id.event_pai_settings);

				will_tv = (TextView) headerView.findViewById(R.id.event_pai_will_time);
				// join, back_btn and share_iv come from the activity layout, not from the inflated
				// header, so they are looked up on the activity.
				join = (TextView) findViewById(R.id.event_details_join_text);
				back_btn = (ImageView) findViewById(R.id.event_detail_banner_back);
				share_iv = (ImageView) findViewById(R.id.event_detail_banner_share);
				share_iv.setOnClickListener(this);
				back_btn.setOnClickListener(this);
				join.setText("发布话题");
				showAll.setOnClickListener(this);
				rule.setOnClickListener(this);
				will_lay = (RelativeLayout) headerView.findViewById(R.id.event_pai_will_lay);
				ed_lay = (RelativeLayout) headerView.findViewById(R.id.event_pai_ed_lay);
				ed_lay.setOnClickListener(this);
				// The header is added here, before any adapter is set, so it takes list position
				// 0; onListItemClick relies on that.
				getListView().addHeaderView(headerView);
				event_getActivityDetail();
			}
		}
	}

	/**
	 * Runs after the detail request succeeds. It derives detailInfo.type from the current time,
	 * styles the join button and header for that state, then starts the second request chosen by
	 * ischild.
	 */
	public void updateView(){
		if( detailInfo == null){
			AndroidUtils.dismissProgressDialog();
		}else{
			// Start and end times are compared in seconds. If the current second equals starttime
			// or endtime exactly, no branch matches and type keeps the value it had.
			long dateLine = System.currentTimeMillis() / 1000;
			if (dateLine < detailInfo.starttime) {// 未开始
				detailInfo.type = "will";
			} else if (dateLine > detailInfo.starttime && dateLine < detailInfo.endtime) {// 进行中
				detailInfo.type = "ing";
			} else if (dateLine > detailInfo.endtime) {// 已结束
				detailInfo.type = "ed";
			}

			// Only a running event gets a click listener on join; for upcoming or ended events the
			// button just shows a status label and color.
			if ("ing".equals(detailInfo.type)) {
				join.setOnClickListener(this);
			} else if ("will".equals(detailInfo.type)) {
				will_lay.setVisibility(View.VISIBLE);
				will_tv.setText("距离活动开始还有" + AndroidUtils.deteTime(detailInfo.starttime));
				join.setBackgroundColor(0xff00CC00);
				join.setText("即将开始");
			} else if ("ed".equals(detailInfo.type)) {
				join.setText("已结束");
				join.setBackgroundColor(0xff888888);
				// The draw result panel uses a separate end field, so it can appear later than the
				// event's endtime.
				if (dateLine > detailInfo.end) {// 显示
					ed_lay.setVisibility(View.VISIBLE);
				}
			}
			
			UrlImageViewHelper.setUrlDrawable(img , detailInfo.wappic ,R.drawable.pai_defult_img);
			if( "ed".equals(detailInfo.type)){
				date.setText("已结束");
			}else{
				date.setText( AndroidUtils.timestamp_to_string(detailInfo.starttime,"MM月dd日") + " - "
						+ AndroidUtils.timestamp_to_string(detailInfo.endtime,"MM月dd日") );
			}
			message.setText( StringUtils.removeHtml(detailInfo.message));
			// 子活动	0 非 1是
			if( StringUtils.isEmpty(detailInfo.ischild )){
				AndroidUtils.dismissProgressDialog();
			}else{
				// Value 1 loads the production list, value 0 loads the child activity list. Any
				// other non-empty value starts no request and leaves the progress dialog showing.
				if( detailInfo.ischild.equals("1")){
					event_getProductionList( detailInfo.classid, detailInfo.id);
				}else if( detailInfo.ischild.equals("0")){
					String uid = "";
					if( MSCEnvironment.is_login_successed() ){
						uid = MSCEnvironment.getUID();
					}
					event_getChildActivityList( detailInfo.classid, detailInfo.id,uid );
				}
			}
		}
	}
	
	/**
	 * Requests the event detail by id. On success the result map supplies the participant count
	 * and the EventDetailInfo, then updateView continues the loading chain. On failure only the
	 * dialog is dismissed.
	 */
	public void event_getActivityDetail(){
		MSCApiEx.event_getActivityDetail(EventPaiDetailsActivity.this, id, new MyUIRequestListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				HashMap<String,Object> map = (HashMap<String, Object>) obj;
				// Calls toString on the map value directly, so the result map is expected to
				// contain this key. An empty count string is shown as 0 participants.
				String count = map.get("event_getActivityCount").toString();
				if( !StringUtils.isEmpty(count)){
					userCount.setText( count + "人参与");
				}else{
					userCount.setText("0人参与");
				}

				// detailInfo must be set before updateView runs, because updateView and the
				// adapter constructor both read it.
				detailInfo = (EventDetailInfo)map.get("event_getActivityDetail");
				updateView();
			}
			@Override
			public void onFailer(int error_code) {
				AndroidUtils.dismissProgressDialog();
			}
		});
	}
	
	/**
	 * Set by the detail request; onClick ignores the share, rule, draw and join taps while it is
	 * still null.
	 */
	private EventDetailInfo detailInfo;

	/**
	 * Persists the four display toggles under the same keys that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFastScroll", isFastScroll);
		outState.putBoolean("addPadding", addPadding);
		outState.putBoolean("isShadowVisible", isShadowVisible);
		outState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
	}

	/**
	 * Position 0 is the header added in initdata. For the other positions, getItem goes through
	 * the list's wrapping adapter, so header offsets are already accounted for.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if ( position != 0) {
			Object obj = getListView().getAdapter().getItem(position);
			Item item = (Item) obj;
			if( item != null){
				// A section row opens the child list for that section. Its type is "1" for
				// production sections and "0" for the section built from detailInfo, so the next
				// screen can tell which mode it came from.
				if (item.type == Item.SECTION) {
					EventPailist info =(EventPailist)item.text;
					Intent intent_child = new Intent(EventPaiDetailsActivity.this, EventChildListActivity.class);
					intent_child.putExtra("type" ,info.type);
					intent_child.putExtra("classid" ,info.classid);
					intent_child.putExtra("tid" ,info.id);
					intent_child.putExtra("title" ,info.subject);
					startActivity(intent_child);
				}else if( item.type == Item.ITEM){
					Intent intent_detail = new Intent(EventPaiDetailsActivity.this, PaiDetailsActivity.class);
					intent_detail.putExtra("pai_id", ((PaiInfo)item.text).id);
					startActivity(intent_detail);
				}
			}
		}
	}

	/**
	 * Starts true so the pinned section shadow shows until the menu turns it off.
	 */
	private boolean isShadowVisible = true;

	/**
	 * The checked states are set by item index, so the first three entries of the main menu must
	 * be fast scroll, padding and shadow, in that order.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		menu.getItem(0).setChecked(isFastScroll);
		menu.getItem(1).setChecked(addPadding);
		menu.getItem(2).setChecked(isShadowVisible);
		return true;
	}

	/**
	 * Each case flips one flag, mirrors it in the check mark and reapplies it. Fast scroll and
	 * header changes rebuild the adapter from the current data.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_fastscroll:
			isFastScroll = !isFastScroll;
			item.setChecked(isFastScroll);
			initializeAdapter();
			break;
		case R.id.action_addpadding:
			addPadding = !addPadding;
			item.setChecked(addPadding);
			initializePadding();
			break;
		case R.id.action_showShadow:
			isShadowVisible = !isShadowVisible;
			item.setChecked(isShadowVisible);
			((PinnedSectionListView) getListView()).setShadowVisible(isShadowVisible);
			break;
		case R.id.action_showHeaderAndFooter:
			hasHeaderAndFooter = !hasHeaderAndFooter;
			item.setChecked(hasHeaderAndFooter);
			initializeHeaderAndFooter();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Adds 16 dp of padding on all sides when enabled; at a density of 2.0 that is 32 px.
	 */
	private void initializePadding() {
		float density = getResources().getDisplayMetrics().density;
		int padding = addPadding ? (int)(16 * density) : 0;
		getListView().setPadding(padding, padding, padding, padding);
	}

	/**
	 * Extra rows added by the header and footer toggle; they stay null while the toggle is off.
	 */
	private TextView extraHeader1, extraHeader2, extraFooter;

	/**
	 * The adapter is detached first, then any previously added extra rows are removed and the
	 * fields are cleared before new rows are added. This keeps the toggle from stacking duplicate
	 * headers. It ends by building a fresh adapter.
	 */
	private void initializeHeaderAndFooter() {
		setListAdapter(null);
		if (extraHeader1 != null) {
			getListView().removeHeaderView(extraHeader1);
			getListView().removeHeaderView(extraHeader2);
			getListView().removeFooterView(extraFooter);
			extraHeader1 = null;
			extraHeader2 = null;
			extraFooter = null;
		}
		if (hasHeaderAndFooter) {
			ListView list = getListView();
			LayoutInflater inflater = LayoutInflater.from(this);
			TextView header = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, list, false);
			header.setText("First header");
			list.addHeaderView(header);
			extraHeader1 = header;
			header = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, list, false);
			header.setText("Second header");
			list.addHeaderView(header);
			extraHeader2 = header;
			TextView footer = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, list, false);
			footer.setText("Single footer");
			list.addFooterView(footer);
			extraFooter = footer;
		}
		initializeAdapter();
	}

	/**
	 * Picks the adapter type from isFastScroll. Both constructors rebuild all rows from data and
	 * detailInfo. The always-visible fast scroll call is made only on Honeycomb and later, where
	 * that method exists.
	 */
	@SuppressLint("NewApi")
	private void initializeAdapter() {
		getListView().setFastScrollEnabled(isFastScroll);
		if (isFastScroll) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getListView().setFastScrollAlwaysVisible(true);
			}
			setListAdapter(new FastScrollAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1));
		} else {
			setListAdapter(new SimpleAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1) );
		}
	}

	/**
	 * One list row. type selects a section or an entry, and text holds an EventPailist for
	 * sections or a PaiInfo for entries.
	 */
	static class Item {
		public static final int SECTION = 1;
		public static final int ITEM = 0;
		public final int type;
		public final Object text;
		/**
		 * sectionPosition is the index of the owning section, and listPosition is the row index
		 * inside the adapter. The fast scroll index uses both.
		 */
		public int sectionPosition;
		public int listPosition;
		public Item(int type, Object text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public String toString() {
			return text.toString();
		}
	}

	/**
	 * Flattens data into section rows and entry rows and tells PinnedSectionListView which view
	 * type stays pinned. Subclasses hook into section creation through prepareSections and
	 * onSectionAdded.
	 */
	class SimpleAdapter extends ArrayAdapter<Item>
	implements PinnedSectionListAdapter {

		/**
		 * Rows are built only for running or ended events that have data. Two productions with 2
		 * and 1 entries give listPositions 0 to 4, with sectionPositions 0, 0, 0, 1, 1.
		 */
		public SimpleAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);

			int sectioned = 0;
			int position = 0;

			int sectionsNumber  = data.size();
			// Called from within the constructor so a subclass can size its section array before
			// any section is added.
			prepareSections(sectionsNumber);

			// For an upcoming event, or when nothing was loaded, the adapter stays empty and only
			// the header shows.
			if( detailInfo != null 
					&& ( "ing".equals(detailInfo.type) || "ed".equals(detailInfo.type) ) 
					&& data != null && data.size()>0){
				// Each production's type is overwritten with "1" here, which is the value
				// onListItemClick later passes on.
				if( "1".equals(detailInfo.ischild) ){
					for (int i = 0; i < sectionsNumber; i++) {
						data.get(i).type = "1";
						Item section = new Item(Item.SECTION, data.get(i));
						section.sectionPosition = sectioned;
						section.listPosition = position++;
						onSectionAdded(section, sectioned);
						super.add(section);

						if( data.get(i).returnData!= null && !data.get(i).returnData.isEmpty()){
							for (int j = 0; j < data.get(i).returnData.size(); j++) {
								Item item = new Item(Item.ITEM,data.get(i).returnData.get(j));
								item.sectionPosition = sectioned;
								item.listPosition = position++;
								super.add(item);
							}
						}
						sectioned++;
					}
				}else if ( "0".equals(detailInfo.ischild)){

					// Child mode has no section objects from the server, so one section is made
					// from detailInfo. Its entries come from the single wrapper that
					// event_getChildActivityList put at index 0.
					EventPailist event_pair = new EventPailist();
					event_pair.id = detailInfo.id;
					event_pair.classid = detailInfo.classid;
					event_pair.subject = detailInfo.subject;
					event_pair.type = "0";

					Item section = new Item(Item.SECTION,event_pair );
					section.sectionPosition = sectioned;
					section.listPosition = position++;
					onSectionAdded(section, sectioned);
					super.add(section);

					// The outer check on data.size() guarantees that index 0 exists here.
					if( data.get(0).returnData!= null && !data.get(0).returnData.isEmpty()){
						for (int j = 0; j < data.get(0).returnData.size(); j++) {
							Item item = new Item(Item.ITEM,data.get(0).returnData.get(j));
							item.sectionPosition = sectioned;
							item.listPosition = position++;
							super.add(item);
						}
					}
					sectioned++;
				}
			}
		}

		/**
		 * No-op in this class; FastScrollAdapter overrides it to allocate its section array.
		 */
		protected void prepareSections(int sectionsNumber) {

		}

		/**
		 * No-op here; FastScrollAdapter records each section for its index.
		 */
		protected void onSectionAdded(Item section, int sectionPosition) {}

		/**
		 * Section rows reuse the TextView from ArrayAdapter and restyle it on every bind. Entry
		 * rows inflate a post layout once per recycled view and rebind all fields and image click
		 * handlers each time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = getItem(position);
			if( item == null){
				return null;
			}

			if( item.type == Item.SECTION ){
				View view =  super.getView(position, convertView, parent);
				TextView textView = (TextView) view;

				textView.setBackgroundColor(0xDDF1F1F1);
				textView.setTextColor( 0xff333333 );
				textView.setTextSize(16);
				textView.setText(((EventPailist)item.text).subject);

				// A right arrow drawable and a line drawable below are attached as compound
				// drawables. The line's left bound is 50, so it starts 50 px in.
				Drawable dw = getResources().getDrawable(R.drawable.youjiantou);
				int srceenWidth= getWindowManager().getDefaultDisplay().getWidth();
				Drawable dw_line = getResources().getDrawable(R.drawable.line_pull);
				dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
				dw_line.setBounds(50, 0, dw_line.getMinimumWidth(), dw_line.getMinimumHeight());
				textView.setCompoundDrawables(null, null, dw, dw_line);
				// Forces the section row to span the full screen width with a fixed 40 dp height,
				// whatever width the list gives it.
				ViewGroup.LayoutParams params = textView.getLayoutParams();
				params.width = srceenWidth;
				params.height = AndroidUtils.dipTopx(EventPaiDetailsActivity.this,40);
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.LEFT |Gravity.CENTER);
				textView.setTag(""+position);
				return textView;
			}else if( item.type == Item.ITEM){
				// Recycled views carry their ViewHolder as a tag, so the findViewById lookups run
				// only when a view is first inflated.
				ViewHolder holder = null;
				if( convertView == null ){
					if( inflater == null){
						return null;
					}
					convertView = inflater.inflate(R.layout.item_suipai_listview_home, null);
					holder = new ViewHolder( convertView 	);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				
				final PaiInfo info = (PaiInfo)item.text;
				holder.userName.setText( ""+info.username);
				holder.time.setText( ""+info.dateline);
				holder.message.setText(""+info.subject);
				holder.messageCount.setText( StringUtils.toNumberString( info.replynum)+"条评论" );
				holder.starCount.setText( StringUtils.toNumberString( info.likenum)+"个喜欢" +",");

				// The selected state reflects a per-post flag kept in MSCApp and keyed by the post
				// id.
				holder.heartCount.setSelected(MSCApp.getUserListPaiState(getApplicationContext(), info.id ));
				// Each of the three thumbnails opens the image viewer on the full p800 list,
				// starting at its own index: 0, 1 and 2.
				holder.icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if( info != null ){
							if( info.photo != null ){
								if( info.photo.p800 != null){
									Intent intent = new Intent(getApplicationContext(), WatchImageActivity.class);
									intent.putStringArrayListExtra("imagepaths", info.photo.p800);
									intent.putExtra("index",0);
									EventPaiDetailsActivity.this.startActivity(intent);
									EventPaiDetailsActivity.this.overridePendingTransition( R.anim.watch_activity_in_anim, 0 );
								}
							}
						}
					}
				});
				
				holder.icon02.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if( info != null ){
							if( info.photo != null ){
								if( info.photo.p800 != null){
									Intent intent = new Intent(getApplicationContext(), WatchImageActivity.class);
									intent.putStringArrayListExtra("imagepaths", info.photo.p800);
									intent.putExtra("index",1);
									EventPaiDetailsActivity.this.startActivity(intent);
									EventPaiDetailsActivity.this.overridePendingTransition( R.anim.watch_activity_in_anim, 0 );
								}
							}
						}
					}
				});
				
				holder.icon03.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if( info != null ){
							if( info.photo != null ){
								if( info.photo.p800 != null){
									Intent intent = new Intent(getApplicationContext(), WatchImageActivity.class);
									intent.putStringArrayListExtra("imagepaths", info.photo.p800);
									intent.putExtra("index",2);
									EventPaiDetailsActivity.this.startActivity(intent);
									EventPaiDetailsActivity.this.overridePendingTransition( R.anim.watch_activity_in_anim, 0 );
								}
							}
						}
					}
				});
				// The thumbnail count decides layout: one image hides the second and third slots,
				// two images hide the third, and three or more fill all three. Visibility is set
				// on every path because views are recycled.
				if( info.photo != null && info.photo.c180 != null && !info.photo.c180.isEmpty() ){
					holder.imgs_lay.setVisibility(View.VISIBLE);
					if( info.photo.c180.size() == 1){
						holder.icon02.setVisibility(View.GONE);
						holder.icon03.setVisibility(View.GONE);
						holder.hotCount.setVisibility(View.GONE);
						holder.icon.setVisibility(View.VISIBLE);
						UrlImageViewHelper.setUrlDrawable(holder.icon,info.photo.c180.get(0),R.drawable.pai_defult_img );
					}else if( info.photo.c180.size() == 2){
						holder.icon03.setVisibility(View.GONE);
						holder.hotCount.setVisibility(View.GONE);
						holder.icon.setVisibility(View.VISIBLE);
						UrlImageViewHelper.setUrlDrawable(holder.icon,info.photo.c180.get(0),R.drawable.pai_defult_img );
						holder.icon02.setVisibility(View.VISIBLE);
						UrlImageViewHelper.setUrlDrawable(holder.icon02,info.photo.c180.get(1),R.drawable.pai_defult_img );
					}else{
						holder.icon.setVisibility(View.VISIBLE);
						UrlImageViewHelper.setUrlDrawable(holder.icon,info.photo.c180.get(0),R.drawable.pai_defult_img );
						holder.icon02.setVisibility(View.VISIBLE);
						UrlImageViewHelper.setUrlDrawable(holder.icon02,info.photo.c180.get(1),R.drawable.pai_defult_img );
						holder.icon03.setVisibility(View.VISIBLE);
						UrlImageViewHelper.setUrlDrawable(holder.icon03,info.photo.c180.get(2),R.drawable.pai_defult_img );
						// With more than three images, only three thumbnails appear and hotCount
						// shows the total; for example, 5 images show the first three and the
						// label 5.
						if( info.photo.c180.size() > 3 ){
							holder.hotCount.setVisibility(View.VISIBLE);
							holder.hotCount.setText(""+info.photo.c180.size() );
						}else{
							holder.hotCount.setVisibility(View.GONE);
						}
					}
				}else{
					holder.imgs_lay.setVisibility(View.GONE);
				}
				UrlImageViewHelper.setUrlDrawable(holder.userIcon,info.avatar,R.drawable.user_information_icon);
				return convertView;
			}
			return null;
		}

		/**
		 * Two view types match Item.ITEM as 0 and Item.SECTION as 1, which keeps getItemViewType
		 * inside the range the list requires.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		/**
		 * Rows with the section view type stick to the top of the list while scrolling.
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Item.SECTION;
		}

		/**
		 * Caches the views of one post row. The constructor sizes the three thumbnail frames as
		 * squares based on the screen width.
		 */
		public class ViewHolder{
			public TextView hotCount,starCount,messageCount;
			public CircleImageView userIcon;
			public TextView userName,time,message;
			public RelativeLayout img_lay,img_lay03;
			public View imgs_lay;
			public ImageView icon,icon02,icon03,heartCount;
			public int screenWidth;

			ViewHolder(View view){
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				screenWidth = metric.widthPixels;
				// Each thumbnail side is a quarter of the screen width; on a 1080 px wide screen
				// that is 270 px.
				int img_W = screenWidth/4;
				icon = (ImageView)view.findViewById(R.id.home_list_item_icon);
				icon02 = (ImageView)view.findViewById(R.id.home_list_item_icon02);
				icon03 = (ImageView)view.findViewById(R.id.home_list_item_icon03);
				userIcon = (CircleImageView)view.findViewById(R.id.home_list_item_userIcon);
				userName = (TextView)view.findViewById(R.id.home_list_item_userName);
				time = (TextView)view.findViewById(R.id.home_list_item_time);
				message = (TextView)view.findViewById(R.id.home_list_item_message);
				heartCount = (ImageView)view.findViewById(R.id.home_list_item_messageCount);
				starCount = (TextView)view.findViewById(R.id.home_list_item_heartCount);
				messageCount = (TextView)view.findViewById(R.id.home_list_item_starCount);
				hotCount = (TextView)view.findViewById(R.id.home_list_item_hotText);
				img_lay = (RelativeLayout)view.findViewById(R.id.home_list_item_icon_frame);
				img_lay03 = (RelativeLayout)view.findViewById(R.id.home_list_item_icon03_frame);
				imgs_lay = view.findViewById(R.id.home_list_item_icon_lay);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)img_lay.getLayoutParams();
				params.height = img_W;
				params.width = img_W;
				img_lay.setLayoutParams(params);

				LinearLayout.LayoutParams params02 = (LinearLayout.LayoutParams)icon02.getLayoutParams();
				params02.height = img_W;
				params02.width = img_W;
				icon02.setLayoutParams(params02);

				LinearLayout.LayoutParams params03 = (LinearLayout.LayoutParams)img_lay03.getLayoutParams();
				params03.height = img_W;
				params03.width = img_W;
				img_lay03.setLayoutParams(params03);
			}
		}
	}

	/**
	 * Adds a SectionIndexer so the fast scroll thumb can jump between sections. The section array
	 * it fills comes from the hooks that SimpleAdapter's constructor calls.
	 */
	class FastScrollAdapter extends SimpleAdapter implements SectionIndexer {

		public FastScrollAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		/**
		 * It has no initializer, so the array assigned by prepareSections during the superclass
		 * constructor is not reset afterward. It is sized by data.size() even when fewer sections
		 * are added.
		 */
		private Item[] sections;

		@Override
		protected void prepareSections(int sectionsNumber) {
			sections = new Item[sectionsNumber];
		}

		@Override
		protected void onSectionAdded(Item section, int sectionPosition) {
			sections[sectionPosition] = section;
		}

		@Override
		public Item[] getSections() {
			return sections;
		}

		/**
		 * Indexes past the end are clamped to the last section; with 3 sections, a request for
		 * section 5 returns section 2's list position.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section >= sections.length) {
				section = sections.length - 1;
			}
			return sections[section].listPosition;
		}

		/**
		 * Positions at or past the row count are clamped to the last row before its
		 * sectionPosition is read.
		 */
		@Override
		public int getSectionForPosition(int position) {
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			return ((Item)getItem(position)).sectionPosition;
		}

	}

	private ImageView share_iv,back_btn;

	ThirdPlatformUtils mThirdPlatformUtils =null;

	private MSCApp app;

	/**
	 * Event id from the intent extra, or from the id query parameter when the screen is opened by
	 * a view action.
	 */
	private String id;

	/**
	 * Runs on the main thread after either list request succeeds. This is the step that turns the
	 * loaded data into a visible list and ends the progress dialog.
	 */
	Handler hand = new Handler(){
		public void handleMessage(Message msg) {
			// Rebuilding headers already calls initializeAdapter; the second call rebuilds it
			// again from the same data before padding is applied.
			if( msg.what == 1){
				initializeHeaderAndFooter();
				initializeAdapter();
				initializePadding();
			}
			// The 500 ms wait lets layout run first, because getLineCount reports 0 before that.
			// Text longer than three lines is clamped and the show all link appears.
			message.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if( message.getLineCount() > 3){
						message.setMaxLines(3);
						showAll.setVisibility(View.VISIBLE);
					}else{
						showAll.setVisibility(View.GONE);
					}
					message.setVisibility(View.VISIBLE);
				}
			}, 500);
			// Dismissed right after the message is posted, without waiting for the delayed line
			// check.
			AndroidUtils.dismissProgressDialog();
		};
	};

	/**
	 * Set in onCreate; onFling compares horizontal travel against it.
	 */
	private int mFlingWidth;
	private GestureDetector mDetector;
	/**
	 * Minimum horizontal speed, in pixels per second, for a fling to count.
	 */
	private static final float VELOCITY_X = 50.0F;

	/**
	 * The cases for the rule link, the draw panel, share and join do nothing until detailInfo has
	 * loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.base_banner_back_left:
			this.finish();
			break;
		// Switches between the clamped and expanded description by comparing the link's current
		// label with the two fixed strings. A label matching neither leaves everything unchanged.
		case R.id.event_pai_showall_text:
			if( "显示全部".equals( showAll.getText().toString())){
				message.setMaxLines(1000);
				showAll.setText("收起");
			}else if( "收起".equals( showAll.getText().toString())){
				message.setMaxLines(3);
				showAll.setText("显示全部");
			}
			break;
		case R.id.event_pai_settings:
			if( detailInfo == null ){
				break;
			}
			Intent intent_wap = new Intent(EventPaiDetailsActivity.this,WebActivity.class);
			intent_wap.putExtra("url", detailInfo.url);
			startActivity(intent_wap);
			break;
		case  R.id.event_pai_ed_lay:
			if( detailInfo == null ){
				break;
			}
			Intent intent_luck = new Intent(EventPaiDetailsActivity.this,WebActivity.class);
			intent_luck.putExtra("url", detailInfo.drawurl);
			startActivity(intent_luck);
			break;
		case R.id.event_detail_banner_back:
			this.finish();
			break;
		case R.id.event_detail_banner_share:
			if( detailInfo == null ){
				break;
			}
			this.doShareRecipe();
			break;
		// Signed-in users go to the upload screen with this event's id; others are sent to login
		// first.
		case R.id.event_details_join_text:
			if( detailInfo == null ){
				break;
			}

			if( MSCEnvironment.is_login_successed() ){
				Intent intent_upload = new Intent( EventPaiDetailsActivity.this,PaiUpLoad.class);
				intent_upload.putExtra("eventinfo", detailInfo.id);
				startActivity(intent_upload);
			}else{
				Intent intent_login = new Intent( EventPaiDetailsActivity.this,LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		}
	}

	/**
	 * Loads the productions of an event with child events. The JSON array under its key is parsed
	 * with Gson into EventPailist objects and appended to data, and then hand is told to build the
	 * list.
	 */
	public void event_getProductionList(final String classid, String activityid){
		MSCApiEx.event_getProductionList( EventPaiDetailsActivity.this, classid, activityid, new MyUIRequestListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				// The TypeToken keeps the generic element type so Gson builds EventPailist objects
				// instead of untyped maps.
				Type _listType = new TypeToken<ArrayList<EventPailist>>() {}.getType();
				try {
					JSONObject json = new JSONObject(obj.toString());
					Object value = json.get("event_getProductionList");
					ArrayList<EventPailist> list = (ArrayList<EventPailist>) JsonUtils.parserJson2Object((value.toString()), _listType);
					if( list != null && list.size() > 0){
						data.addAll(list);
					}
					// Sent even for an empty result, so the dialog is dismissed and the header
					// text check still runs.
					hand.sendEmptyMessage(1);
				} catch (JSONException e) {
					AndroidUtils.dismissProgressDialog();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailer(int error_code) {
				AndroidUtils.dismissProgressDialog();
			}
		});
	}

	/**
	 * Loads the posts of a plain event for the signed-in user id, or an empty id when signed out.
	 * The posts are wrapped in one EventPailist that the adapter reads as data.get(0).
	 */
	public void event_getChildActivityList( String classid, String activityid, String uid){

		MSCApiEx.event_getChildActivityList(EventPaiDetailsActivity.this, classid, activityid,"1","20", uid, new MyUIRequestListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				Type _listType = new TypeToken<ArrayList<PaiInfo>>() {}.getType();
				try {
					JSONObject json = new JSONObject(obj.toString());
					Object value = json.get("event_getChildActivityList");
					ArrayList<PaiInfo> list = (ArrayList<PaiInfo>) JsonUtils.parserJson2Object((value.toString()), _listType);
					if( list != null && list.size() > 0){
						// The wrapper only needs returnData; the section shown above these posts
						// is built from detailInfo in the adapter.
						EventPailist event = new EventPailist();
						event.returnData = list;
						data.add(event);
					}

					// Sent whether or not posts came back; with none, data stays empty and the
					// adapter adds no rows.
					hand.sendEmptyMessage(1);

				} catch (JSONException e) {
					AndroidUtils.dismissProgressDialog();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailer(int error_code) {
				AndroidUtils.dismissProgressDialog();
			}
		});
	}

	/**
	 * 分享活动
	 */
	private void doShareRecipe() {

		// Builds the share title, page address, message text and image from the loaded detail,
		// then hands them to the share helper. onClick calls this only when detailInfo is set.
		String title = detailInfo.subject;
		String url = "http://m.recipes.example/event/"+detailInfo.id+"#utm_source=app_icate_android";
		String content = "我正在参加好味厨房活动“" + title + "”" + url + "@好味厨房";
		String imageUrl= detailInfo.pic;
		mThirdPlatformUtils.thirdPlatformShare(false, null, title, content, imageUrl,  null,url);
	}

	/**
	 * Set when the screen was opened from a browser link; onBackPressed reads it.
	 */
	private boolean isOpenFromWeb = false;
	/**
	 * Every touch clears isOpenFromWeb before the normal dispatch. Then the gesture detector sees
	 * the same event, and its result is what gets returned.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		isOpenFromWeb = false;
		super.dispatchTouchEvent(ev);
		return mDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {  
		return false;
	}

	/**
	 * Returns true when the gesture passes all three thresholds, even if it moves left. Only a
	 * rightward move, beginX less than endX, closes the screen.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean b = true;
		try {
			float beginX = e1.getX();
			float endX = e2.getX();
			float beginY = e1.getY();
			float endY = e2.getY();
			// Horizontal travel must beat mFlingWidth, horizontal speed must beat VELOCITY_X, and
			// horizontal travel must be at least the vertical travel. For example, 300 px across
			// and 100 px down at 800 px/s passes on a 1080 px screen.
			if (Math.abs(beginX - endX) > mFlingWidth && Math.abs(velocityX) > VELOCITY_X
					&& (Math.abs(beginX - endX) >= Math.abs(beginY - endY))) {
				if (beginX < endX) {// 向右滑
					finish();
				}
			} else {
				b = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}  
	@Override
	public void onLongPress(MotionEvent e) {

	}  
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
		return false;   
	}  
	@Override
	public void onShowPress(MotionEvent e) {  
	}  
	@Override
	public boolean onSingleTapUp(MotionEvent e) {  
		return false;  
	}  

	/**
	 * Takes the id from the "id" extra first. A view action with data then overrides it with the
	 * URI's id query parameter.
	 */
	private void getEventidFromIntent() {
		Intent getIntent = this.getIntent();
		if (getIntent == null) {
			this.finish();
		} else {
			id = getIntent.getStringExtra("id");
			String action = getIntent.getAction();
			if (StringUtils.isEmpty(action)) {
			} else if (Intent.ACTION_VIEW.equals(action)) {// 从浏览器中打开
				Uri uri = getIntent.getData();
				if (uri == null) {
				} else {
					String uid = uri.getQueryParameter("id");
					// A link without an id sends the user to MainActivity and closes this screen.
					if (StringUtils.isEmpty(uid)) {
						startActivity( new Intent( EventPaiDetailsActivity.this, MainActivity.class));
						this.finish();
					} else {
						// Records a state of 1 under this class's simple name; onDestroy checks
						// the same name to decide whether to open MainActivity.
						app.putNotifyState( 1, EventPaiDetailsActivity.class.getSimpleName() );
						isOpenFromWeb = true;
						id = uid;
					}
				}
			}
		}
	}
	/**
	 * When opened from a link and untouched since, back clears the recorded state and ends the
	 * whole process with System.exit instead of the normal back handling.
	 */
	@Override
	public void onBackPressed() {
		if( isOpenFromWeb ){
			((MSCApp)(getApplicationContext())).putNotifyState(0, ""); 
			System.exit(0);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * If the state recorded under this class's name is 1, it is cleared and MainActivity is
	 * started before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if( ((MSCApp)(getApplicationContext())).isNotifyStart(EventPaiDetailsActivity.class.getSimpleName()) == 1 ){
			((MSCApp)(getApplicationContext())).putNotifyState(0, ""); 
			Intent intent = new Intent( EventPaiDetailsActivity.this, MainActivity.class);
			startActivity(intent);
		}
		super.onDestroy();
	}
	
}
