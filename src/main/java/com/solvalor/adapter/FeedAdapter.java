/*
 * Feeds a ListView from one of two sources, chosen by the constructor and fixed for the adapter's
 * life: a JSONArray of activity entries, or a Fragment's list of Admagic_home items. getCount and
 * getView test homeItems first, so the home path wins whenever that list was given; otherwise
 * getCount reports feedList's length, or 0 when context, feedList or inflater is missing. JSON
 * rows are recycled with a ViewHolder and filled by getItemView, which switches on template_id.
 * For the home list, callers pass each fetched page through filterItems, which drops repeats and
 * unknown types and moves the send-time window read by getFeedCursor and getFeedOffset.
 * checkNeedRefresh and item taps share one timer, and that timer decides when the window is reset.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.Admagic_home;
import com.solvalor.fragment.AdNavigator;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Row identity is not used: getItem and getItemId return fixed values, so the list works by
 * position alone.
 */
public class FeedAdapter extends BaseAdapter {

	/**
	 * May be null; then no inflater is made and invalid() reports true. It is also used for the
	 * toast in filterItems and is cast to Activity by several templates in getItemView.
	 */
	private Context context;
	/**
	 * Read by position in getView; the home constructor passes null here, so in home mode it stays
	 * null.
	 */
	private JSONArray feedList;
	/**
	 * Built once from context; both getView paths inflate through it. In home mode it comes from
	 * the fragment's activity as it was at construction.
	 */
	private LayoutInflater inflater;

	public FeedAdapter(Context context, JSONArray feedList) {
		super();
		this.context = context;
		this.feedList = feedList;
		// LayoutInflater.from needs a Context, so with a null context the inflater stays null and
		// the JSON path counts no rows.
		if (this.context != null) {
			inflater = LayoutInflater.from(this.context);
		}
	}

	/** Told when the "last seen here" row of the home feed is tapped. */
	public interface OnRefreshClickListener {
		void onRefreshClick();
	}

	/** The home feed's marker row: the place where the newest page ended. */
	private static final String MARKER = "-11";
	/**
	 * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000, computed as a long.
	 */
	private static final long REFRESH_AFTER_MS = 3 * 60 * 60 * 1000L;

	/**
	 * Supplies the activity on each item tap in getHomeView; getActivity is called at tap time.
	 */
	private Fragment fragment;
	/**
	 * Held by reference: getCount and getHomeView read the caller's own list, so changes to it
	 * show after notifyDataSetChanged. A non-null list puts the adapter in home mode.
	 */
	private ArrayList<Admagic_home> homeItems;
	/**
	 * May stay null; a tap on the marker row then does nothing.
	 */
	private OnRefreshClickListener refreshClickListener;
	/** The adids already shown, so a later page leaves them out. */
	private final HashSet<String> shownIds = new HashSet<String>();
	/**
	 * 0 means no weight "1" send time has been seen since construction or since checkNeedRefresh
	 * last reset it.
	 */
	private long maxSendTime = 0;
	/**
	 * Starts at 0 and takes the first send time seen, because 0 would otherwise stay the smallest
	 * value for good.
	 */
	private long minSendTime = 0;
	/**
	 * 0 at start, so the first checkNeedRefresh call returns true: any current clock reading minus
	 * 0 exceeds three hours. Item taps also set it.
	 */
	private long lastRefreshTime = 0;

	/**
	 * The home feed: the fragment's items (Admagic_home) as picture, title and text; a tap opens the
	 * item, the marker row asks for a refresh.
	 */
	public FeedAdapter(Fragment fragment, ArrayList<Admagic_home> items) {
		// The cast selects the Context, JSONArray constructor; feedList stays null, so invalid()
		// is true and only homeItems gives this adapter rows.
		this(fragment.getActivity(), (JSONArray) null);
		this.fragment = fragment;
		this.homeItems = items;
	}

	/**
	 * Replaces any earlier listener; passing null stops marker taps from doing anything.
	 */
	public void setOnRefreshClickListener(OnRefreshClickListener listener) {
		refreshClickListener = listener;
	}

	/** The newest send time seen (weight "1" items): the feed asks for what came after it. */
	public long getFeedCursor() {
		return maxSendTime;
	}

	/** The oldest send time seen: the feed asks for what came before it. */
	public long getFeedOffset() {
		return minSendTime;
	}

	/**
	 * True once more than three hours have passed since the last refresh or tap; then the timer
	 * restarts and both send times are forgotten, so the next page starts anew.
	 */
	public boolean checkNeedRefresh() {
		if (System.currentTimeMillis() - lastRefreshTime > REFRESH_AFTER_MS) {
			// With both bounds back at 0, the next filterItems call rebuilds them from scratch,
			// and the getters return 0 until a weight "1" item with a send time above 1 arrives.
			lastRefreshTime = System.currentTimeMillis();
			minSendTime = 0;
			maxSendTime = 0;
			return true;
		}
		return false;
	}

	/**
	 * The rows of a page that may show: of a known type and not shown before (the marker row may
	 * come again). A page whose only row is the marker gives nothing. type "1" is a pull (its count
	 * of new rows is told), fromResume forgets what was shown.
	 */
	public ArrayList<Admagic_home> filterItems(ArrayList<Admagic_home> items, String type, boolean fromResume) {
		// A new list on each call; the caller's items list is not changed.
		ArrayList<Admagic_home> rows = new ArrayList<Admagic_home>();
		// Returns before fromResume can clear shownIds, so an empty resume page keeps the set of
		// shown adids.
		if (items == null || items.isEmpty()) return rows;
		if (fromResume) shownIds.clear();
		// Set by any marker row; several markers in one page still take only one off the count
		// below.
		boolean marker = false;
		for (Admagic_home item : items) {
			// Send times are recorded before the repeat and type checks, so a row dropped below
			// still widens the window.
			if ("1".equals(item.weight)) {
				long sendtime = StringUtils.toLong(item.sendtime, 1L);
				// Only values above 1 move the window, so the default 1 from toLong, 0 and
				// negatives are ignored.
				if (sendtime > 1) {
					// Trace from 0/0: sendtime 500 sets max to 500 and, through the check below,
					// min to 500; then 300 is not above 500 and lowers min to 300; then 700 raises
					// max to 700. A value that raises max is not compared with min in the same
					// step.
					if (sendtime > maxSendTime) maxSendTime = sendtime;
					else if (sendtime < minSendTime) minSendTime = sendtime;
					// Needed because the first value takes the max branch and skips the else,
					// leaving min at 0.
					if (minSendTime == 0) minSendTime = sendtime;
				}
			}
			// Adids are recorded as rows pass, so an adid repeated inside one page also shows only
			// once. Rows with a null adid are never filtered or recorded.
			if (item.adid != null && shownIds.contains(item.adid)) continue;
			// The commas on both sides make this a whole-name match: type "pa" looks for ",pa,"
			// and fails, while "pai" passes. A null type passes.
			if (item.type != null && !",mofang,collect,recipe,pai,event,article,url,supertag,".contains("," + item.type + ",")) continue;
			// Marker rows are kept without recording their adid, so later pages can carry the
			// marker again.
			if (MARKER.equals(item.templetid)) {
				marker = true;
			} else if (item.adid != null) {
				shownIds.add(item.adid);
			}
			rows.add(item);
		}
		// Example: three new rows plus the marker give count 3 and the toast "有3条更新"; a page
		// holding only the marker gives count 0.
		int count = rows.size() - (marker ? 1 : 0);
		// Only a pull (type "1") shows the toast, never a resume, and only when there is a context
		// to show it in.
		if ("1".equals(type) && count > 0 && !fromResume && context != null) {
			UiUtils.showToast(context, "有" + count + "条更新");
		}
		// A page left with nothing but the marker is returned empty.
		if (count == 0) rows.clear();
		return rows;
	}

	/**
	 * Home rows use no ViewHolder: each bind looks up the four views again in an item_home_feed
	 * row.
	 */
	private View getHomeView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false so the ListView adds the row itself while the parent still
			// supplies layout params.
			convertView = inflater.inflate(R.layout.item_home_feed, parent, false);
		}
		final Admagic_home item = homeItems.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.item_home_feed_img);
		TextView title = (TextView) convertView.findViewById(R.id.item_home_feed_title);
		TextView message = (TextView) convertView.findViewById(R.id.item_home_feed_message);
		View refresh = convertView.findViewById(R.id.item_home_feed_refresh);
		// Every bind sets all four visibilities both ways, because a recycled row may switch
		// between marker and normal item.
		boolean isMarker = MARKER.equals(item.templetid);
		refresh.setVisibility(isMarker ? View.VISIBLE : View.GONE);
		img.setVisibility(isMarker ? View.GONE : View.VISIBLE);
		title.setVisibility(isMarker ? View.GONE : View.VISIBLE);
		message.setVisibility(isMarker ? View.GONE : View.VISIBLE);
		if (isMarker) {
			// A new listener on each bind replaces the one left by the row's previous item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marker taps only call the listener; unlike item taps they do not restart the
					// refresh timer.
					if (refreshClickListener != null) refreshClickListener.onRefreshClick();
				}
			});
			return convertView;
		}
		// pic640 is used when non-empty, otherwise pic.
		String pic = !StringUtils.isEmpty(item.pic640) ? item.pic640 : item.pic;
		UrlImageViewHelper.setUrlDrawable(img, pic, R.drawable.bigpic_default);
		title.setText(item.subject);
		// desc is shown when non-empty; otherwise description is shown as it is.
		message.setText(!StringUtils.isEmpty(item.desc) ? item.desc : item.description);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the three-hour timer, so checkNeedRefresh counts three hours from this
				// tap.
				lastRefreshTime = System.currentTimeMillis();
				AdNavigator.open(fragment.getActivity(), item);
			}
		});
		return convertView;
	}

	/** 数据是否无效 */
	public boolean invalid() {
		// Ignores homeItems, so in home mode it reports true even while rows show; getCount tests
		// homeItems before calling it.
		return (context == null || feedList == null || inflater == null);
	}

	@Override
	public int getCount() {
		if (homeItems != null) return homeItems.size();
		// With a valid JSON source each array entry takes a row, including entries that are not
		// objects, which bind with a null feed.
		return invalid() ? 0 : feedList.length();
	}

	@Override
	public Object getItem(int position) {
		// No row object is handed out in either mode; row data is reached by position in homeItems
		// or feedList.
		return null;
	}


	/** 返回位置Id */
	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Home mode hands the whole bind to getHomeView; the JSON path below never runs then.
		if (homeItems != null) return getHomeView(position, convertView, parent);
		JSONObject item = null;
		// An entry that is not a JSON object leaves item null; the row is still bound and shows
		// only the reset state.
		try {
			item = feedList.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ViewHolder vHolder;
		if (convertView == null) {
			// Inflated with a null root, so layout_ attributes on the root of item_feed get no
			// parent to apply them.
			convertView = inflater.inflate(
					R.layout.item_feed, null);
			// The holder's lookups run once per inflated row; recycled rows get it back from the
			// tag.
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			// Mode is fixed per adapter, so any recycled row here was built by the branch above
			// and its tag holds a ViewHolder.
			vHolder = (ViewHolder) convertView.getTag();
		}
		getItemView(vHolder, item);
		return convertView;
	}

	// 按动态模板类型填充列表项视图
	public void getItemView(ViewHolder vh, JSONObject feed) {
		// Rows are recycled through convertView, so every optional view is hidden first and each
		// template shows only its own. Without this reset, a reused row would keep the image,
		// count or target name of the feed it showed before. userIcon, userName, type and time are
		// cleared here too, and each template sets userName, type and time itself.
		vh.typeName.setVisibility(View.GONE);
		vh.typeName2.setVisibility(View.GONE);
		vh.content_lay.setVisibility(View.GONE);// 消息内容显示
		vh.img_lay.setVisibility(View.GONE);// 配图显示
		vh.img_pai.setVisibility(View.GONE);
		vh.img_recipe.setVisibility(View.GONE);
		vh.imgCount.setVisibility(View.GONE);
		vh.msg_lay.setVisibility(View.GONE);// 文字显示
		vh.title.setVisibility(View.GONE);
		vh.imgLine.setVisibility(View.GONE);
		vh.message.setVisibility(View.GONE);
		vh.imgCount.setVisibility(View.GONE);
		vh.userIcon.setImageResource(R.drawable.user_information_icon);
		vh.userName.setText("");
		vh.type.setText("");
		vh.time.setText("");
		// feed is null when getView could not read the entry, and the row then keeps only the
		// reset above.
		if (vh != null && feed != null) {
			try {
				// In its own try: a missing avatar or template_data is printed and skipped, and
				// the template switch below still runs.
				String avatar = feed.getJSONObject("template_data").getString("avatar");
				UrlImageViewHelper.setUrlDrawable(vh.userIcon,avatar,R.drawable.user_information_icon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Any key missing from template_data throws partway through a case. Views set
				// before the failure stay as set; the rest keep the hidden or cleared state. Ids
				// with no case fall to default and show only the avatar and the cleared header.
				switch (feed.getInt("template_id")) {
				// Each case fills the header the same way: time from dateline through
				// AndroidUtils.easy_timestamp, userName from username, and type with a fixed
				// phrase; cases differ in which body views they show. org.json's getInt takes
				// template_id as a number or a numeric string. Several neighbouring ids, such as
				// 10004 and 10005 or 10013 and 10014, differ only in that the second shows no
				// image.
				case 10001:
					// 开通了自己的美食家主页
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("开通了自已的美食家主页");

					break;
				// Follow rows name the target in typeName but show no body; content_lay stays
				// hidden from the reset.
				case 10003:
					// 关注他人
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("关注了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);

					break;
				// Image URLs join url and the image key with no separator, so the two parts must
				// meet exactly: "base/" + "a.jpg" gives "base/a.jpg". The summary passes through
				// removeHtml before it is shown.
				case 10004:
					// 发布新菜谱
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("发布了一篇新菜谱");
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("recipe_name"));
					vh.title.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_recipe, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("recipe_img"), R.drawable.recipe_defult_img);
					vh.img_recipe.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10005:
					// 发布新菜谱（无配图）
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("发布了一篇新菜谱");
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("recipe_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10006:
					// 发表日志
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("发布了一篇新日志");
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					// 有配图时显示配图
					if(!StringUtils.isEmpty(feed.getJSONObject("template_data").getString("blog_img"))){
						vh.img_lay.setVisibility(View.VISIBLE);
						UrlImageViewHelper.setUrlDrawable(vh.img_recipe, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("blog_img"), R.drawable.recipe_defult_img);
						vh.img_recipe.setVisibility(View.VISIBLE);
					}

					vh.title.setText(feed.getJSONObject("template_data").getString("blog_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10007:
					// 发表日志（无配图）
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("发布了一篇新日志");
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("blog_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				// The summary goes through AndroidUtils.getExpressionText, which takes context
				// cast to Activity; a context of another kind throws ClassCastException, caught by
				// the last catch below. removeHtml is not applied here.
				case 10010:
					// 发表说说
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("发表了新说说");
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					SpannableString str_comment = AndroidUtils.getExpressionText(
							(Activity)context, feed.getJSONObject("template_data").getString("summary"));
					vh.message.setText(str_comment);
					vh.message.setVisibility(View.VISIBLE);

					break;
				// Topic rows use img_pai rather than img_recipe, and their summary is set as
				// given, without removeHtml.
				case 10011:
					// 发表配图话题
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("发表了新话题");
					vh.content_lay.setVisibility(View.VISIBLE);
					// 配图显示
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.img_pai.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_pai, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("pai_img"), R.drawable.recipe_defult_img);
					vh.message.setText(feed.getJSONObject("template_data").getString("summary"));
					vh.message.setVisibility(View.VISIBLE);

					break;
				// Same as 10011 apart from the drawable argument and the picture count from
				// pai_img_num in imgCount; no other template shows imgCount.
				case 10012:
					// 发表话题
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("发表了新话题");
					vh.content_lay.setVisibility(View.VISIBLE);
					// 配图显示
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.img_pai.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_pai, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("pai_img"), R.drawable.pai_defult_img);
					vh.imgCount.setText(feed.getJSONObject("template_data").getString("pai_img_num"));
					vh.imgCount.setVisibility(View.VISIBLE);
					vh.message.setText(feed.getJSONObject("template_data").getString("summary"));
					vh.message.setVisibility(View.VISIBLE);

					break;
				// Comment rows show the commented item's name as title, show imgLine, and put
				// reply_summary in message after removeHtml and then getExpressionText.
				case 10013:
					// 评论他人菜谱
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("评论了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的菜谱");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					// 配图显示
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_recipe, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("recipe_img"), R.drawable.recipe_defult_img);
					vh.img_recipe.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("recipe_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.imgLine.setVisibility(View.VISIBLE);
					SpannableString str_comment13 = AndroidUtils
							.getExpressionText(
									(Activity)context,
									StringUtils.removeHtml(feed.getJSONObject("template_data").getString("reply_summary")));
					vh.message.setText(str_comment13);
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10014:
					// 评论他人菜谱（无配图）
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("评论了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的菜谱");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("recipe_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.imgLine.setVisibility(View.VISIBLE);
					SpannableString str_comment14 = AndroidUtils
							.getExpressionText(
									(Activity)context,
									StringUtils.removeHtml(feed.getJSONObject("template_data").getString("reply_summary")));
					vh.message.setText(str_comment14);
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10015:
					// 评论他人日志
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("评论了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的日志");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					// 配图显示
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);

					UrlImageViewHelper.setUrlDrawable(vh.img_recipe, feed
							.getJSONObject("template_data").getString("url")
							+ feed.getJSONObject("template_data")
									.getString("blog_img"), R.drawable.recipe_defult_img);
					vh.img_recipe.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("blog_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.imgLine.setVisibility(View.VISIBLE);
					SpannableString str_comment15 = AndroidUtils
							.getExpressionText(
									(Activity)context,
									StringUtils.removeHtml(feed.getJSONObject("template_data").getString("reply_summary")));
					vh.message.setText(str_comment15);
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10016:
					// 评论了他人日志（无配图）
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("评论了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的日志");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("blog_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.imgLine.setVisibility(View.VISIBLE);
					SpannableString str_comment16 = AndroidUtils
							.getExpressionText(
									(Activity)context,
									StringUtils.removeHtml(feed.getJSONObject("template_data").getString("reply_summary")));
					vh.message.setText(str_comment16);
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10017:
					// 评论了他人文字话题
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("评论了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的话题");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("thread_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.imgLine.setVisibility(View.VISIBLE);
					SpannableString str_comment17 = AndroidUtils
							.getExpressionText(
									(Activity)context,
									StringUtils.removeHtml(feed.getJSONObject("template_data").getString("reply_summary")));
					vh.message.setText(str_comment17);
					vh.message.setVisibility(View.VISIBLE);

					break;
				// Unlike 10017, title takes summary rather than thread_name, and the image goes to
				// img_pai.
				case 10018:
					// 评论了他人图片话题
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("评论了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的话题");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					// 配图显示
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_pai, feed
							.getJSONObject("template_data").getString("url")
							+ feed.getJSONObject("template_data").getString("pai_img"), R.drawable.pai_defult_img);
					vh.img_pai.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("summary"));
					vh.title.setVisibility(View.VISIBLE);
					vh.imgLine.setVisibility(View.VISIBLE);
					SpannableString str_comment18 = AndroidUtils
							.getExpressionText(
									(Activity)context,
									StringUtils.removeHtml(feed.getJSONObject("template_data").getString("reply_summary")));
					vh.message.setText(str_comment18);
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10019:
					// 收藏了他人菜谱
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("收藏了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的菜谱");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					// 配图显示
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("recipe_name"));
					vh.title.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_recipe, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("recipe_img"),R.drawable.recipe_defult_img);
					vh.img_recipe.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10020:
					// 收藏了他人菜谱（无配图）
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("收藏了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的菜谱");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("recipe_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10021:
					// 收藏了他人日志
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("收藏了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的日志");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("blog_name"));
					vh.title.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_recipe, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("blog_img"),R.drawable.recipe_defult_img);
					vh.img_recipe.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10022:
					// 收藏了他人纯文字日志
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("收藏了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的日志");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("blog_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10024:
					// 收藏了他人话题
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("收藏了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的话题");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_pai, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("pai_img"), R.drawable.pai_defult_img);
					vh.img_pai.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				case 10025:
					// 收藏了专题
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("收藏了专题");
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("topic_name"));
					vh.title.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				// Gift rows show the picture and gift_name but set no message, so message stays
				// hidden from the reset.
				case 10028:
					// 赠送礼物
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("送给了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("一个礼物");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_recipe, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("gift_img"), R.drawable.recipe_defult_img);
					vh.img_recipe.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("gift_name"));
					vh.title.setVisibility(View.VISIBLE);

					break;
				// Header only; every body view stays hidden.
				case 10029:
					// 更新个人资料
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("更新了自己的个人资料");

					break;
				// Reads the keys name and img, where the recipe templates read recipe_name and
				// recipe_img.
				case 10030:
					// 收藏了他人菜单

					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("收藏了");
					vh.typeName.setText(feed.getJSONObject("template_data").getString("target_username"));
					vh.typeName.setVisibility(View.VISIBLE);
					vh.typeName2.setText("的菜单");
					vh.typeName2.setVisibility(View.VISIBLE);
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("name"));
					vh.title.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(vh.img_recipe, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("img"), R.drawable.recipe_defult_img);
					vh.img_recipe.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;
				// The picture goes to img_pai, with recipe_defult_img as the drawable argument,
				// and the title comes from mfname.
				case 10032:
					// 收藏了魔方
					vh.time.setText(AndroidUtils.easy_timestamp(feed.getJSONObject("template_data").getLong("dateline")));
					vh.userName.setText(feed.getJSONObject("template_data").getString("username"));
					vh.type.setText("收藏了魔方");
					vh.content_lay.setVisibility(View.VISIBLE);
					vh.img_lay.setVisibility(View.VISIBLE);
					vh.msg_lay.setVisibility(View.VISIBLE);
					vh.title.setVisibility(View.VISIBLE);
					vh.title.setText(feed.getJSONObject("template_data").getString("mfname"));
					UrlImageViewHelper.setUrlDrawable(vh.img_pai, feed.getJSONObject("template_data").getString("url") + feed.getJSONObject("template_data").getString("mfpic"), R.drawable.recipe_defult_img);
					vh.img_pai.setVisibility(View.VISIBLE);
					vh.message.setText(StringUtils.removeHtml(feed.getJSONObject("template_data").getString("summary")));
					vh.message.setVisibility(View.VISIBLE);

					break;

				// Unknown template ids leave the row with only the reset state and the cleared
				// header text.
				default:
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/** 列表项Holder */
	class ViewHolder {
		/**
		 * Filled once by the constructor and read on each bind by getItemView, which touches every
		 * field without a null check, so every id must exist in item_feed.
		 */
		public CircleImageView userIcon;
		public TextView userName;
		public TextView type;
		public TextView typeName;
		public TextView typeName2;
		public TextView time;
		/**
		 * Containers: templates show content_lay for any body, then img_lay for a picture and
		 * msg_lay for the title and message.
		 */
		public LinearLayout content_lay;
		public RelativeLayout img_lay;
		public ImageView img_pai;
		public ImageView img_recipe;
		public TextView imgCount;
		public LinearLayout msg_lay;
		public TextView title;
		public ImageView imgLine;
		public TextView message;

		public ViewHolder(View v) {
			// Each cast must match the view's class in item_feed, or construction throws
			// ClassCastException; findViewById returns null for an id the layout lacks.
			userIcon = (CircleImageView) v.findViewById(R.id.feed_usericon);
			userName = (TextView) v.findViewById(R.id.feed_username);
			type = (TextView) v.findViewById(R.id.feed_type);
			typeName = (TextView) v.findViewById(R.id.feed_typename);
			typeName2 = (TextView) v.findViewById(R.id.feed_typename2);
			time = (TextView) v.findViewById(R.id.feed_time);
			content_lay = (LinearLayout) v.findViewById(R.id.feed_content_lay);
			img_lay = (RelativeLayout) v.findViewById(R.id.feed_img_lay);
			img_pai = (ImageView) v.findViewById(R.id.feed_img_pai);
			img_recipe = (ImageView) v.findViewById(R.id.feed_img_recipe);
			imgCount = (TextView) v.findViewById(R.id.feed_count);
			msg_lay = (LinearLayout) v.findViewById(R.id.feed_msg_lay);
			title = (TextView) v.findViewById(R.id.feed_title);
			imgLine = (ImageView) v.findViewById(R.id.feed_img_line);
			message = (TextView) v.findViewById(R.id.feed_message);
			imgCount = (TextView) v.findViewById(R.id.feed_count);

		}
	}

}
