/*
 * Shows one event's detail page as a list: a header with the event picture, dates, participant
 * count and description, followed by pinned section rows of recipes. onCreate shows a progress
 * dialog and calls initdata, which reads the event id and requests the detail. That callback
 * stores detailInfo, and updateView classifies the event by time, then fetches either the
 * production list or the child activity list. Both list callbacks append to data and post message
 * 1 to hand, which rebuilds the adapter, collapses the description to three lines and dismisses
 * the dialog. A left-to-right fling finishes the screen.
 */
package com.solvalor.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.EventDetailInfo;
import com.solvalor.core.MSCApiEx;
import com.solvalor.core.MSCApp;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.widget.PinnedSectionListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecipeDetailsActivity extends ListActivity implements GestureDetector.OnGestureListener, View.OnClickListener {

	/**
	 * Minimum horizontal fling speed, in the pixels per second that GestureDetector reports, that
	 * onFling requires before it treats a swipe as a back gesture.
	 */
	private static final float VELOCITY_X = 50;
	/**
	 * join is found in the activity layout itself; the other text views are found in the list
	 * header inflated in initdata.
	 */
	private TextView date,userCount,message,will_tv,join,showAll;
	private ImageView img,back_btn,share_iv;
	private EventDetailInfo detailInfo;
	ThirdPlatformUtils mThirdPlatformUtils;
	private LayoutInflater inflater;
	private GestureDetector mDetector;
	private String id;
	private MSCApp app;
	private TextView rule; //活动规则
	private RelativeLayout will_lay; //活动未开始
	private RelativeLayout ed_lay; //活动已结束
	/**
	 * Minimum horizontal travel for a back fling: one fifth of the display width, e.g. 216 px on a
	 * 1080 px wide screen.
	 */
	private int mFlingWidth;
	/**
	 * These four flags are restored from saved state, toggled by the options menu, and read by
	 * initializeAdapter, initializePadding and initializeHeaderAndFooter.
	 */
	private boolean isFastScroll;
	private boolean addPadding;
	private boolean hasHeaderAndFooter;
	private boolean isShadowVisible = true;
	/**
	 * Filled by the two list callbacks and read by SimpleAdapter when it is built; entries are
	 * only appended here, never removed.
	 */
	private ArrayList<EventRecipeInfo> data  = new ArrayList<EventRecipeInfo>();
	/**
	 * Set only when the screen is opened through an ACTION_VIEW uri; every touch dispatch clears
	 * it, so back exits the process only if no touch arrived in between.
	 */
	private boolean isOpenFromWeb=false;
	/**
	 * Placeholder header and footer rows; they are non-null only while hasHeaderAndFooter has them
	 * added to the list.
	 */
	private View mExtraHeader1, mExtraHeader2, mExtraFooter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MSCApp) getApplicationContext();
		// Restores the toggles so the menu check states and the adapter mode survive recreation;
		// with no bundle, isShadowVisible keeps its default of true.
		if (savedInstanceState != null) {
			isFastScroll = savedInstanceState.getBoolean("isFastScroll");
			addPadding = savedInstanceState.getBoolean("addPadding");
			isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
			hasHeaderAndFooter = savedInstanceState.getBoolean("hasHeaderAndFooter");
		}
		setContentView(R.layout.lay_pinnedsectionlistview);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The dialog stays up until updateView, a request failure, a parse error or hand dismisses
		// it; the early exits in initdata dismiss it as well.
		AndroidUtils.showProgressDialog(this, null, true);
		mFlingWidth = getWindowManager().getDefaultDisplay().getWidth() / 5;
		// The detector gets every event from dispatchTouchEvent, and this activity is its
		// listener, so onFling implements the swipe-back.
		mDetector = new GestureDetector(this);
		mThirdPlatformUtils  = new ThirdPlatformUtils(getApplicationContext());
		initdata();
	}

	/**
	 * Must run after setContentView, because join, back_btn and share_iv are looked up on the
	 * activity layout. An empty id finishes the screen before any request is made.
	 */
	public void initdata() {
		getEventidFromIntent();
		if (StringUtils.isEmpty(id)) {
			AndroidUtils.dismissProgressDialog();
			finish();
			return;
		}
		inflater = LayoutInflater.from(this);
		if (inflater == null) {
			AndroidUtils.dismissProgressDialog();
			return;
		}
		// Added at 130 as the list's first row, which is why onListItemClick ignores position 0.
		View headerView = inflater.inflate(R.layout.lay_event_recipedetails, null);
		img = (ImageView) headerView.findViewById(R.id.event_recipe_img);
		date = (TextView) headerView.findViewById(R.id.event_recipe_date_text);
		userCount = (TextView) headerView.findViewById(R.id.event_recipe_usercount_text);
		message = (TextView) headerView.findViewById(R.id.event_recipe_message_text);
		showAll = (TextView) headerView.findViewById(R.id.event_recipe_showall_text);
		showAll.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		showAll.setVisibility(View.GONE);
		rule = (TextView) headerView.findViewById(R.id.event_recipe_settings);
		join = (TextView) findViewById(R.id.event_details_join_text);
		will_tv = (TextView) headerView.findViewById(R.id.event_recipe_will_time);
		back_btn = (ImageView) findViewById(R.id.event_detail_banner_back);
		share_iv = (ImageView) findViewById(R.id.event_detail_banner_share);
		share_iv.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		// The label is set here, but join gets a click listener only in updateView, and only for
		// an event in progress.
		join.setText("上传菜谱");
		showAll.setOnClickListener(this);
		rule.setOnClickListener(this);
		will_lay = (RelativeLayout) headerView.findViewById(R.id.event_recipe_will_lay);
		ed_lay = (RelativeLayout) headerView.findViewById(R.id.event_recipe_ed_lay);
		ed_lay.setOnClickListener(this);
		getListView().addHeaderView(headerView);
		// Loading continues asynchronously in this request's callback, which calls updateView.
		event_getActivityDetail();
	}

	/**
	 * 加载详情
	 */
	public void updateView(){
		if (detailInfo == null) {
			AndroidUtils.dismissProgressDialog();
			return;
		}
		// Times are compared in seconds, so starttime and endtime are Unix seconds; e.g. start
		// 1000, end 2000 and now 1500 gives "ing". When now equals starttime or endtime exactly,
		// no branch matches and type keeps the value it already had.
		long dateLine = System.currentTimeMillis() / 1000;
		if(dateLine < detailInfo.starttime){
			detailInfo.type = "will";
		}else if(dateLine > detailInfo.starttime && dateLine < detailInfo.endtime){
			detailInfo.type = "ing";
		}else if(dateLine > detailInfo.endtime){
			detailInfo.type = "ed";
		}

		// Only "ing" makes join clickable; "will" shows the countdown row and a green label, and
		// "ed" greys the label out.
		if("ing".equals(detailInfo.type)){
			join.setOnClickListener(this);
		}else if("will".equals(detailInfo.type)){
			will_lay.setVisibility(View.VISIBLE);
			will_tv.setText("距离活动开始还有" + AndroidUtils.deteTime(detailInfo.starttime));
			join.setBackgroundColor(0xff00cc00);
			join.setText("即将开始");
		}else if("ed".equals(detailInfo.type)){
			join.setText("已结束");
			join.setBackgroundColor(Color.GRAY);
			// end is a separate field from endtime; ed_lay appears only once now is past end, and
			// its click opens drawurl.
			if(dateLine > detailInfo.end){
				ed_lay.setVisibility(View.VISIBLE);
			}
		}

		UrlImageViewHelper.setUrlDrawable(img,detailInfo.wappic,
				R.drawable.pai_defult_img);
		if ("ed".equals(detailInfo.type)) {
			date.setText("已结束");
		}else{
			date.setText(AndroidUtils.timestamp_to_string(detailInfo.starttime,"MM月dd日")  + " - " +
					AndroidUtils.timestamp_to_string(detailInfo.endtime,"MM月dd日"));
		}
		message.setText(StringUtils.removeHtml(detailInfo.message));
		// ischild picks the second request. "1" loads productions grouped into child sections, and
		// "0" loads this event's works as one flat list. An empty value stops loading here.
		if (StringUtils.isEmpty(detailInfo.ischild)) {
			AndroidUtils.dismissProgressDialog();
		} else if (detailInfo.ischild.equals("1")) {
			event_getProductionList(detailInfo.classid, detailInfo.id);
		} else if (detailInfo.ischild.equals("0")) {
			String uid = "";
			// When nobody is logged in, uid stays empty and the request is sent with it.
			if (MSCEnvironment.is_login_successed()) {
				uid = MSCEnvironment.getUID();
			}
			event_getChildActivityList(detailInfo.classid, detailInfo.id, uid);
		}
	}

	public void event_getActivityDetail() {
		MSCApiEx.event_getActivityDetail(this, id, new MyUIRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				// The result map is expected to hold the participant count under
				// event_getActivityCount and the parsed EventDetailInfo under
				// event_getActivityDetail.
				HashMap<String,Object> map = (HashMap<String,Object>) obj;
				String count = map.get("event_getActivityCount").toString();
				
				// An empty count is shown as zero participants.
				if (!StringUtils.isEmpty(count)) {
					userCount.setText(count + "人参与");
				}else{
					userCount.setText("0人参与");
				}
				
				detailInfo = (EventDetailInfo) map.get("event_getActivityDetail");
				updateView();
			}

			@Override
			public void onFailer(int error_code) {
				AndroidUtils.dismissProgressDialog();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys that onCreate reads back.
		outState.putBoolean("isFastScroll", isFastScroll);
		outState.putBoolean("addPadding", addPadding);
		outState.putBoolean("isShadowVisible", isShadowVisible);
		outState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header from initdata. Extra header rows added with addHeaderView carry
		// null data, so the null check below returns for them.
		if (position == 0) {
			return;
		}
		Item item = (Item) (getListView().getAdapter().getItem(position));
		if (item == null) {
			return;
		}
		// A section row opens the child list, passing along the type "1" or "0" that SimpleAdapter
		// set on it. An item row opens the recipe, and ReturnData.id must be a decimal integer
		// string because it is parsed to an int extra.
		if (item.type == Item.SECTION) {
			EventRecipeInfo info = (EventRecipeInfo) item.text;
			Intent intent = new Intent(EventRecipeDetailsActivity.this,
					EventChildListActivity.class);
			intent.putExtra("type", info.type);
			intent.putExtra("classid", info.classid);
			intent.putExtra("tid", info.id);
			intent.putExtra("title", info.subject);
			startActivity(intent);
		} else if (item.type == Item.ITEM) {
			Intent intent_recipe = new Intent(EventRecipeDetailsActivity.this,RecipeDetailActivity.class);
			intent_recipe.putExtra("id",Integer.parseInt(((ReturnData)item.text).id));
			intent_recipe.putExtra("title",((ReturnData)item.text).title);
			startActivity(intent_recipe);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// R.menu.main is expected to list the fast-scroll, padding and shadow items first, in that
		// order.
		menu.getItem(0).setChecked(isFastScroll);
		menu.getItem(1).setChecked(addPadding);
		menu.getItem(2).setChecked(isShadowVisible);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case flips its flag, updates the check mark and reapplies that setting; toggling
		// fast scroll rebuilds the adapter from data.
		final int itemId = item.getItemId();
		switch (itemId) {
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
		}
		return true;
	}

	private void initializePadding() {
		int paddingPx = 0;
		float density = getResources().getDisplayMetrics().density;
		if (addPadding) {
			// Converts 16 dp to pixels, e.g. density 2.0 gives 32 px on every side; when the
			// toggle is off, the padding is 0.
			paddingPx = (int) (16 * density);
		}
		getListView().setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
	}

	private void initializeHeaderAndFooter() {
		// The adapter is detached first, because on older platform versions ListView rejects
		// addHeaderView once an adapter is set.
		setListAdapter(null);
		// Removes the previous placeholder rows through the saved references, so repeated calls do
		// not stack them; the header from initdata is untouched.
		if (mExtraHeader1 != null) {
			getListView().removeHeaderView(mExtraHeader1);
			getListView().removeHeaderView(mExtraHeader2);
			getListView().removeFooterView(mExtraFooter);
			mExtraHeader1 = mExtraHeader2 = mExtraFooter = null;
		}
		if (hasHeaderAndFooter) {
			ListView list = getListView();
			LayoutInflater inflater = LayoutInflater.from(this);
			TextView header1 = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
			header1.setText("First header");
			list.addHeaderView(header1);
			TextView header2 = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
			header2.setText("Second header");
			list.addHeaderView(header2);
			TextView footer = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
			footer.setText("Single footer");
			list.addFooterView(footer);
			mExtraHeader1 = header1;
			mExtraHeader2 = header2;
			mExtraFooter = footer;
		}
		initializeAdapter();
	}

	@SuppressLint("NewApi")
	private void initializeAdapter() {
		// The fast-scroll flag chooses the adapter class; FastScrollAdapter builds the same rows
		// and also indexes its sections for the scroller.
		getListView().setFastScrollEnabled(isFastScroll);
		if (isFastScroll) {
			// setFastScrollAlwaysVisible exists only from Honeycomb on, hence the version check
			// and the NewApi suppression.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getListView().setFastScrollAlwaysVisible(true);
			}
			setListAdapter(new FastScrollAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1));
		} else {
			setListAdapter(new SimpleAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1));
		}
	}

	/**
	 * One list row. text holds an EventRecipeInfo for a SECTION and a ReturnData for an ITEM;
	 * sectionPosition is the index of the owning section, and listPosition is the row's index
	 * within the adapter.
	 */
	static class Item {

		/**
		 * Also used directly as view types, so both values must stay below getViewTypeCount's 2.
		 */
		public static final int ITEM = 0;

		public static final int SECTION = 1;

		public final int type;

		public final Object text;

		public int sectionPosition;

		public int listPosition;

		public Item(int type, Object text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public String toString() {
			// ArrayAdapter's base getView calls this for section rows before the subject replaces
			// the text, so text must be non-null.
			return text.toString();
		}
	}

	/**
	 * The SimpleAdapter constructor calls prepareSections and onSectionAdded while building rows,
	 * before this class's field initializers run. sections has no initializer, so the array filled
	 * during that call survives; giving it one would wipe it.
	 */
	class FastScrollAdapter extends SimpleAdapter implements SectionIndexer {
		private Item[] sections;

		public FastScrollAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		protected void prepareSections(int sectionsNumber) {
			// Sized to data.size(): one slot per entry in "1" mode, and one slot for the single
			// synthetic section in "0" mode.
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

		@Override
		public int getPositionForSection(int section) {
			// Clamps an index past the end to the last section, e.g. with 3 sections a request for
			// section 5 gives section 2.
			if (section >= sections.length) {
				section = sections.length - 1;
			}
			return sections[section].listPosition;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Clamps a position past the end to the last row before reading that row's
			// sectionPosition.
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			return ((Item) getItem(position)).sectionPosition;
		}
	}

	class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {
		public SimpleAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			int sectionsNumber = data.size();
			prepareSections(sectionsNumber);

			int sectionPosition = 0, listPosition = 0;
			if(detailInfo != null && ("ing".equals(detailInfo.type) || "ed".equals(detailInfo.type))
					&& data != null && !data.isEmpty()){
				if("1".equals(detailInfo.ischild)){
					for (char i = 0; i < sectionsNumber; i++) {
						// Marks each section "1", which onListItemClick forwards to the child
						// list.
						data.get(i).type = "1";
						Item section = new Item(Item.SECTION, data.get(i));
						section.sectionPosition = sectionPosition;
						section.listPosition = listPosition++;
						onSectionAdded(section, sectionPosition);
						add(section);
						if(data.get(i).returnData != null && !data.get(i).returnData.isEmpty()){
							for (int j = 0; j < data.get(i).returnData.size(); j++) {
								Item item = new Item(Item.ITEM, data.get(i).returnData.get(j));
								item.sectionPosition = sectionPosition;
								item.listPosition = listPosition++;
								add(item);
							}
						}
						sectionPosition++;
					}
				}else if("0".equals(detailInfo.ischild)){ 
					// In "0" mode the single section is made from the event itself, and its
					// recipes come from the one wrapper that the child-list callback added.
					EventRecipeInfo event = new EventRecipeInfo();
					event.id = detailInfo.id;
					event.classid = detailInfo.classid;
					event.subject = detailInfo.subject;
					event.type = "0";

					Item section = new Item(Item.SECTION, event);
					section.sectionPosition = sectionPosition;
					section.listPosition = listPosition++;
					onSectionAdded(section, sectionPosition);
					add(section);
					if(data.get(0).returnData != null && !data.get(0).returnData.isEmpty()){
						for (int j = 0; j < data.get(0).returnData.size(); j++) {
							Item item = new Item(Item.ITEM, data.get(0).returnData.get(j));
							item.sectionPosition = sectionPosition;
							item.listPosition = listPosition++;
							add(item);
						}
					}
					sectionPosition++;
				}
			}
		}

		/**
		 * Empty hooks here; FastScrollAdapter overrides both to record sections while the
		 * constructor runs.
		 */
		protected void prepareSections(int sectionsNumber) {
		}

		protected void onSectionAdded(Item section, int sectionPosition) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = this.getItem(position);
			if (item == null) {
				return null;
			}
			View view = null;
			if (item.type == Item.SECTION) {
				view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setBackgroundColor(0xddf1f1f1);
				tv.setTextColor(0xff333333);
				tv.setTextSize(16);
				tv.setText(((EventRecipeInfo) item.text).subject);
				Drawable dw = getResources().getDrawable(R.drawable.youjiantou);
				int srceenWidth = EventRecipeDetailsActivity.this.getWindowManager().getDefaultDisplay().getWidth();
				Drawable dw_line = getResources().getDrawable(R.drawable.line_pull);
				
				dw.setBounds(0,0, dw.getMinimumWidth(),dw.getMinimumHeight());
				// The line drawable is bounded from x 50 to its minimum width, e.g. a 200 px wide
				// image is drawn 150 px wide, and it is set as the bottom compound drawable under
				// the text.
				dw_line.setBounds(50,0, dw_line.getMinimumWidth(),dw_line.getMinimumHeight());
				tv.setCompoundDrawables(null, null, dw, dw_line);

				ViewGroup.LayoutParams params = tv.getLayoutParams();
				params.width = srceenWidth;
				// Each section row spans the screen width and is 40 dp tall.
				params.height = AndroidUtils.dipTopx(EventRecipeDetailsActivity.this, 40.0f);
				tv.setLayoutParams(params);
				tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tv.setTag(position + "");

			} else if (item.type == Item.ITEM) {
				ViewHolder holder;
				// Inflates and caches a holder only for a fresh row; recycled rows bring their
				// holder in the tag.
				if (convertView == null) {
					if (inflater == null) {
						return null;
					}

					convertView = inflater
							.inflate(R.layout.item_fav_recipe, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				ReturnData info = (ReturnData) item.text;
				holder.name.setText(info.title);
				holder.time.setVisibility(View.GONE);
				holder.content.setText("" + info.mainingredient);
				UrlImageViewHelper.setUrlDrawable(holder.img, info.cover,
						R.drawable.recipe_defult_img);
				holder.collectionCount.setText(StringUtils
						.toNumberString(info.collnum) + "个收藏");
				holder.commentCount.setText(StringUtils
						.toNumberString(info.viewnum) + "次阅读");
				// islike "1" puts the like icon in its selected state.
				holder.likeCount.setSelected("1".equals(info.islike) ? true : false);
				view = convertView;
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			// One view type each for ITEM and SECTION.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return this.getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// PinnedSectionListView keeps rows of this type pinned at the top while the list
			// scrolls.
			return viewType == Item.SECTION;
		}

		class ViewHolder {
			public ImageView img;
			public TextView name;
			public TextView time;
			public TextView content;
			public ImageView likeCount;
			public TextView collectionCount;
			public TextView commentCount;

			/**
			 * Looks the row's views up once per inflated row, so reused rows skip findViewById.
			 */
			ViewHolder(View view) {
				img = (ImageView) view
						.findViewById(R.id.item_fav_recipe_img);
				name = (TextView) view.findViewById(R.id.item_fav_recipe_name);
				time = (TextView) view.findViewById(R.id.item_fav_recipe_time);
				content = (TextView) view
						.findViewById(R.id.item_fav_recipe_message);
				likeCount = (ImageView) view
						.findViewById(R.id.item_fav_recipe_commentCount);
				collectionCount = (TextView) view
						.findViewById(R.id.item_fav_recipe_likeCount);
				commentCount = (TextView) view
						.findViewById(R.id.item_fav_recipe_collectionCount);
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.event_recipe_showall_text :
			// The label text holds the state: the full text allows up to 1000 lines, and the
			// collapsed text shows 3.
			if("显示全部".equals(showAll.getText().toString())){
				message.setMaxLines(1000);
				showAll.setText("收起");
			}else if("收起".equals(showAll.getText().toString())){
				message.setMaxLines(3);
				showAll.setText("显示全部");
			}
			break ;
		case R.id.event_recipe_settings : 
			// detailInfo arrives asynchronously, so a tap before it loads does nothing.
			if(detailInfo != null){
				Intent intent_wap = new Intent(EventRecipeDetailsActivity.this ,WebActivity.class);
				intent_wap.putExtra("url", detailInfo.url);
				startActivity(intent_wap);
			}
			break;
		case R.id.event_recipe_ed_lay:
			if(detailInfo != null){
				Intent intent_luck = new Intent(EventRecipeDetailsActivity.this ,WebActivity.class);
				intent_luck.putExtra("url", detailInfo.drawurl);
				startActivity(intent_luck);
			}
			break;
		case R.id.event_detail_banner_back: //返回按钮
			finish();
			break;
		case R.id.event_detail_banner_share:
			if(detailInfo != null){
				doShareRecipe();
			}
			break;			
		case R.id.event_details_join_text: //上传菜谱
			// join has a listener only once updateView has seen an "ing" event, so detailInfo is
			// set here; users who are not logged in are sent to LoginActivity instead.
			if(MSCEnvironment.is_login_successed()){
				Intent intent_upload = new Intent(EventRecipeDetailsActivity.this,UpLoadRecipeCreate.class);
				intent_upload.putExtra("eventinfo", detailInfo.id);
				startActivity(intent_upload);
			}else{
				Intent intent_login = new Intent(this, LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gson target for one production-list entry; type is not filled from JSON here but set by
	 * SimpleAdapter before a click reads it.
	 */
	public class EventRecipeInfo implements Serializable {
		public String id;
		public String classid;
		public String type;
		public String parentid;
		public String subject;
		public ArrayList<ReturnData> returnData;
	}
	
	/**
	 * One recipe row as returned by the list requests; counters arrive as strings and are
	 * formatted with StringUtils.toNumberString.
	 */
	public class ReturnData implements Serializable {
		public String id;
		public String uid;
		public String subject;
		public String title;
		public String replynum;
		public String cover;
		public String isfav;
		public String dateline;
		public String islike;
		public String likenum;
		public String collnum;
		public String viewnum;
		public String message;
		public String mainingredient;
	}
	
	/**
	 * 获取活动作品列表
	 */

	public void event_getProductionList(String classid,String activityid) {

		// Parses the result text as JSON, takes the array under event_getProductionList and maps
		// it with Gson through the TypeToken. Message 1 is posted even for an empty list, so the
		// description collapse and the dialog dismissal still happen; a JSONException only
		// dismisses the dialog.
		MSCApiEx.event_getProductionList(this, classid,activityid, new MyUIRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				Type _listType = new TypeToken<ArrayList<EventRecipeInfo>>() {
				}.getType();
				try {
					JSONObject jsObj = new JSONObject(obj.toString());
					ArrayList<EventRecipeInfo> list = (ArrayList<EventRecipeInfo>) JsonUtils
							.parserJson2Object(jsObj.get("event_getProductionList").toString(), _listType);
					if (list != null && list.size()>0) {
						data.addAll(list);
					} 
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
	 * 获取子活动列表
	 */

	public void event_getChildActivityList(String classid, String activityid, String uid) {

		// The string arguments "1" and "20" are passed through to the request unchanged.
		MSCApiEx.event_getChildActivityList(this, classid, activityid, "1", "20", uid, new MyUIRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				Type _listType = new TypeToken<ArrayList<ReturnData>>() {
				}.getType();
				try {
					JSONObject jsObj = new JSONObject(obj.toString());
					ArrayList<ReturnData> list = (ArrayList<ReturnData>) JsonUtils
							.parserJson2Object(jsObj.get("event_getChildActivityList").toString(), _listType);
					if (list != null && list.size()>0) {
						// A non-empty result is wrapped in one EventRecipeInfo with no id or
						// subject; SimpleAdapter takes the section title from detailInfo instead.
						EventRecipeInfo info = new EventRecipeInfo();
						info.returnData = list;
						data.add(info);
					}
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
	 * Runs the list callbacks' follow-up on the main thread. Message 1 rebuilds the headers,
	 * adapter and padding from data, and the description collapse and the dialog dismissal run for
	 * any message.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				initializeHeaderAndFooter();
				initializeAdapter();
				initializePadding();
			}
			// The 500 ms delay lets the description lay out first, so getLineCount reflects the
			// real text instead of the count before layout.
			message.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (message.getLineCount() > 3) {
						message.setMaxLines(3);
						showAll.setVisibility(View.VISIBLE);
					}else{
						showAll.setVisibility(View.GONE);
					}
					message.setVisibility(View.VISIBLE);
				}
			},500);
			AndroidUtils.dismissProgressDialog();
		}
	};

	/**
	 * 分享活动
	 */
	private void doShareRecipe(){
		// Builds an event page link from detailInfo.id and passes subject, share text, link and
		// detailInfo.pic to the share helper; callers check that detailInfo is set.
		String title = detailInfo.subject;
		String url = "http://m.recipe-site.example/event/" + detailInfo.id + "#utm_source=app_icate_android";
		String content = "我正在参加厨艺社区活动“" + title + "”"+ url + "@厨艺社区";
		String imageUrl = detailInfo.pic;

		mThirdPlatformUtils.thirdPlatformShare(false, null, title, content, imageUrl, null, url);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = true;

		try {
			float motionValueX1 = e1.getX();
			float motionValueX = e2.getX();
			/**
			 * 计算偏移量
			 */
			float xMove = motionValueX1 - motionValueX;
			float yMove = e1.getY() - e2.getY();
			if (Math.abs(xMove) > mFlingWidth && Math.abs(velocityX) > VELOCITY_X
					&& Math.abs(xMove) >= Math.abs(yMove)) {
				if (motionValueX1 < motionValueX) {
					// 从左向右
					finish();
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch clears the web-launch flag. Views get the event first, then the detector
		// sees it too, and the detector's result is what this method returns.
		isOpenFromWeb = false;
		super.dispatchTouchEvent(ev);
		return mDetector.onTouchEvent(ev);
	}
	
	/**
	 * The "id" extra is used by default. For an ACTION_VIEW intent with a uri, the uri's id query
	 * parameter replaces it and marks the app's notify state for this class; a uri without that
	 * parameter opens MainActivity and finishes instead.
	 */
	private void getEventidFromIntent() {
		Intent getIntent = getIntent();
		if (getIntent == null) {
			finish();
			return;
		} else {
			id = getIntent.getStringExtra("id");

			String action = getIntent.getAction();
			if (!StringUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
				Uri uri = getIntent.getData();
				if (uri != null) {
					String intent_id = uri.getQueryParameter("id");
					if (StringUtils.isEmpty(intent_id)) {
						startActivity(new Intent(this, MainActivity.class));
						finish();
						return;
					}
					app.putNotifyState(1,
							EventRecipeDetailsActivity.class.getSimpleName());
					isOpenFromWeb = true;
					id = intent_id;
					return;
				}
			} else {
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A screen opened from a link resets the app's notify state and ends the whole process
		// instead of returning to a previous screen.
		if (isOpenFromWeb) {
			MSCApp app = (MSCApp) getApplicationContext();
			app.putNotifyState(0, "");
			System.exit(0);
		}else{			
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		// When the app still reports notify state 1 for this class, it resets the state and opens
		// MainActivity so the user lands in the app after this screen closes.
		if(1 == ((MSCApp)getApplicationContext()).isNotifyStart(
				EventRecipeDetailsActivity.class.getSimpleName())){
			((MSCApp)getApplicationContext()).putNotifyState(0, "");
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
		}
		super.onDestroy();
	}
}
