/*
 * Binds post records to home-list rows, and getView handles three row kinds: ad records built by
 * the ad manager, banner records shown as a BannerView, and ordinary posts inflated into a
 * ViewHolder row with up to three thumbnails, counts and click handlers. Constructor flags fix
 * whether the like heart, the stick badge and the digest badge appear. fixTextViewIcon builds each
 * subject line, prefixing inline badge images and turning #topic# pairs into clickable spans that
 * open a topic list. addLike and addCollect edit records in the shared list in place and refresh
 * the list. The image width weight must be set before rows are inflated, because each holder sizes
 * its thumbnails only once.
 */
package com.solvalor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.PaiListByTipsActivity;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.bean.PaiItemData;
import com.solvalor.core.MSCApp;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.imagewatch.WatchImageActivity;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.BaiduAdManager;
import com.solvalor.utils.BannerData;
import com.solvalor.widget.BannerView;
import com.solvalor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 首页适配器, 类别设置
 */
public class HomeListViewAdaptere extends BaseAdapter {
	private Activity context;
	LayoutInflater inflater;
	List<PaiItemData> mList;
	boolean isMe = false;

	MSCApp app;

	/**
	 * Divisor of the screen width that gives each thumbnail's side length. For example, a 1080 px
	 * wide screen with the default 4 gives 270 px squares. A weight of 0 makes the holder
	 * constructor throw ArithmeticException.
	 */
	private int _img_width_weight = 4;
	/**
	 * Set per instance by the constructor; holders inflated by this adapter follow its own
	 * setting.
	 */
	private boolean hasHeartIcon = true;// 是否显示喜欢
	private boolean hasDigest;// 是否显示精
	private boolean hasStick;// 是否显示顶

	/**
	 * Only holders inflated after this call use the new weight; rows already created keep their
	 * sizes.
	 */
	public void set_img_width_weight(int weight) {
		_img_width_weight = weight;
	}

	/**
	 * The three constructors differ only in the heart and badge flags. This one shows the heart
	 * and neither badge.
	 */
	public HomeListViewAdaptere(Activity context, List<PaiItemData> mList, boolean isHome, boolean isme) {
		this.mList = mList;
		isMe = isme;
		this.context = context;
		inflater = LayoutInflater.from(context);
		app = (MSCApp) context.getApplicationContext();
		hasDigest = false;
		hasStick = false;
		hasHeartIcon = true;
	}

	/**
	 * Same as the four-argument form, except that the heart's visibility comes from hasHeart.
	 */
	public HomeListViewAdaptere(Activity context, List<PaiItemData> mList, boolean isHome, boolean isme,
			boolean hasHeart) {
		this.mList = mList;
		isMe = isme;
		this.context = context;
		inflater = LayoutInflater.from(context);
		app = (MSCApp) context.getApplicationContext();
		hasDigest = false;
		hasStick = false;
		hasHeartIcon = hasHeart;
	}

	/**
	 * Shows the heart and takes the badge flags from the caller. fixTextViewIcon reads these flags
	 * on every bind.
	 */
	public HomeListViewAdaptere(Activity context, List<PaiItemData> mList, boolean isHome, boolean isme,
			boolean hasDigest, boolean hasStick) {
		this.mList = mList;
		isMe = isme;
		this.context = context;
		inflater = LayoutInflater.from(context);
		app = (MSCApp) context.getApplicationContext();
		this.hasDigest = hasDigest;
		this.hasStick = hasStick;
		hasHeartIcon = true;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, although getItem and getView still index the list directly.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Increments likenum for an in-range, non-banner record; for example, "12" becomes "13".
	 * Unlike addCollect it neither checks nor sets a flag, so the heart's click listener prevents
	 * repeats by setting islike before calling this. A non-numeric likenum throws
	 * NumberFormatException.
	 */
	public void addLike(int position) {
		if (position < 0 || mList == null || position >= mList.size())
			return;
		PaiItemData item = mList.get(position);
		if (item == null || item.banner_data != null)
			return;
		mList.get(position).likenum = "" + (Integer.parseInt("" + mList.get(position).likenum) + 1);
		notifyDataSetChanged();
	}

	/**
	 * Uses the same guards as addLike and also skips records whose isfav is already "1". It then
	 * increments collnum and sets isfav, so a second call for the same record does nothing.
	 */
	public void addCollect(int position) {
		if (position < 0 || mList == null || position >= mList.size())
			return;
		PaiItemData item = mList.get(position);
		if (item == null || item.banner_data != null)
			return;
		if ("1".equals("" + item.isfav))
			return;
		mList.get(position).collnum = "" + (Integer.parseInt("" + mList.get(position).collnum) + 1);
		mList.get(position).isfav = "" + "1";
		notifyDataSetChanged();
	}

	/**
	 * Ad slot id passed to makeAdView; it stays null until setBaiduAd is called.
	 */
	private BaiduAdManager.BAIDUAD_ID _adid;

	public void setBaiduAd(BaiduAdManager.BAIDUAD_ID adid) {
		_adid = adid;
	}

	@SuppressLint({ "SimpleDateFormat", "SetTextI18n", "InlinedApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PaiItemData item = mList.get(position);
		item.fix();

		// An ad row whose view cannot be built is rewritten in place with the previous row's
		// fields and loses its ad and banner data, so it binds as a copy of that post from then
		// on. At position 0, with no row before it, it shows an empty view.
		if (item.baiduAd_data != null) {
			View v = null;
			try {
				// Any exception from building the ad is caught and logged, so the row falls
				// through to the fallback below instead of stopping the list.
				v = BaiduAdManager.instance().makeAdView(_adid, item.baiduAd_data);
			} catch (Exception e) {
				// baidu ad crash
				e.printStackTrace();
			}
			if (v != null) {
				return v;
			}
			// no ad view: show the previous item's content instead
			if (position == 0) {
				return new View(context);
			}
			item.id = mList.get(position - 1).id;
			item.uid = mList.get(position - 1).uid;
			item.username = mList.get(position - 1).username;
			item.subject = mList.get(position - 1).subject;
			item.cover = mList.get(position - 1).cover;
			item.message = mList.get(position - 1).message;
			item.dateline = mList.get(position - 1).dateline;
			item.bigpic = mList.get(position - 1).bigpic;
			item.viewnum = mList.get(position - 1).viewnum;
			item.replynum = mList.get(position - 1).replynum;
			item.collnum = mList.get(position - 1).collnum;
			item.likenum = mList.get(position - 1).likenum;
			item.steps = mList.get(position - 1).steps;
			item.stepnum = mList.get(position - 1).stepnum;
			item.avatar = mList.get(position - 1).avatar;
			item.photo = mList.get(position - 1).photo;
			item.isfav = mList.get(position - 1).isfav;
			item.islike = mList.get(position - 1).islike;
			item.digest = mList.get(position - 1).digest;
			item.stick = mList.get(position - 1).stick;
			item.paiid = mList.get(position - 1).paiid;
			item.type = mList.get(position - 1).type;
			item.title = mList.get(position - 1).title;
			item.mscover = mList.get(position - 1).mscover;
			item.date = mList.get(position - 1).date;

			item.banner_type = 0;
			item.banner_data = null;
			item.baiduAd_data = null;
		}

		// A convertView with no id (-1), such as the plain placeholder View made for position 0,
		// is dropped so it is never reused as a post or banner row.
		if (convertView != null && convertView.getId() == -1)
			convertView = null;

		if (item.banner_data != null) {
			BannerView banner_view;
			if (convertView != null && convertView instanceof BannerView) {
				banner_view = (BannerView) convertView;
				banner_view.refresh_data(context, item.banner_type, (BannerData) item.banner_data, false);
			} else {
				banner_view = new BannerView(context);
				// The banner's height depends on its data, so the layout params are set before
				// initialize.
				int item_height = BannerView.calc_item_height(context, (BannerData) item.banner_data);
				AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, item_height);
				banner_view.setLayoutParams(layoutParam);
				banner_view.initialize(context, item.banner_type, (BannerData) item.banner_data, false, false);
			}
			return banner_view;
		}

		ViewHolder holder;
		// A BannerView has no ViewHolder tag, so it is replaced by a newly inflated post row
		// rather than passed to getTag.
		if (convertView == null || (convertView instanceof BannerView)) {
			convertView = inflater.inflate(R.layout.item_suipai_listview_home, null);
			holder = new ViewHolder(convertView, false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.userName.setText("" + item.username);
		holder.time.setText("" + item.dateline);

		// fixTextViewIcon may throw, for example when a badge flag is on and stick or digest is
		// null. The exception is logged so the rest of the row still binds.
		try {
			fixTextViewIcon(holder, item);
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.messageCount.setText(StringUtils.toNumberString(item.replynum) + "条评论");
		// starCount and messageCount were found by the heart-count and star-count ids in the
		// holder, so these texts land in those views.
		holder.starCount.setText(StringUtils.toNumberString(item.likenum) + "个喜欢,");

		if (hasHeartIcon) {
			// The heart shows as selected when the app has a stored like state for this post id or
			// the record's islike is "1".
			holder.heartCount.setSelected(MSCApp.getUserListPaiState(context, item.id) || "1".equals("" + item.islike));

			// A new listener is attached on every bind so that it captures this row's item and
			// position. Setting islike and the selected state before addLike keeps one record from
			// being counted twice.
			holder.heartCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!v.isSelected() && !"1".equals("" + item.islike)) {
						item.islike = "1";
						v.setSelected(true);
						addLike(position);
					}
				}
			});
		}

		// Each thumbnail opens the image viewer with the whole p800 list and the index of the
		// tapped slot (0, 1 or 2). Nothing opens when photo or p800 is null.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item != null && item.photo != null && item.photo.p800 != null) {
					Intent intent = new Intent(context, WatchImageActivity.class);
					intent.putStringArrayListExtra("imagepaths", item.photo.p800);
					intent.putExtra("index", 0);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.watch_activity_in_anim, 0);
				}
			}
		});
		holder.icon02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item != null && item.photo != null && item.photo.p800 != null) {
					Intent intent = new Intent(context, WatchImageActivity.class);
					intent.putStringArrayListExtra("imagepaths", item.photo.p800);
					intent.putExtra("index", 1);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.watch_activity_in_anim, 0);
				}
			}
		});
		holder.icon03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (item != null && item.photo != null && item.photo.p800 != null) {
					Intent intent = new Intent(context, WatchImageActivity.class);

					intent.putStringArrayListExtra("imagepaths", item.photo.p800);
					intent.putExtra("index", 2);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.watch_activity_in_anim, 0);
				}
			}
		});

		UrlImageViewHelper.setUrlDrawable(holder.userIcon, item.avatar, R.drawable.user_information_icon);

		// Thumbnails come from c180. When there are none, the whole image strip is hidden.
		if (item.photo == null || item.photo.c180 == null || item.photo.c180.isEmpty()) {
			holder.imgs_lay.setVisibility(View.GONE);
		} else {
			holder.imgs_lay.setVisibility(View.VISIBLE);

			// Unused slots are made INVISIBLE rather than GONE, so they keep their layout space
			// and the filled thumbnails stay in place.
			if (item.photo.c180.size() == 1) {
				holder.icon02.setVisibility(View.INVISIBLE);
				holder.icon03.setVisibility(View.INVISIBLE);
				holder.hotCount.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				UrlImageViewHelper.setUrlDrawable(holder.icon, item.photo.c180.get(0), R.drawable.pai_defult_img);
			} else if (item.photo.c180.size() == 2) {
				holder.icon03.setVisibility(View.INVISIBLE);
				holder.hotCount.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				UrlImageViewHelper.setUrlDrawable(holder.icon, item.photo.c180.get(0), R.drawable.pai_defult_img);
				holder.icon02.setVisibility(View.VISIBLE);
				UrlImageViewHelper.setUrlDrawable(holder.icon02, item.photo.c180.get(1), R.drawable.pai_defult_img);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				UrlImageViewHelper.setUrlDrawable(holder.icon, item.photo.c180.get(0), R.drawable.pai_defult_img);
				holder.icon02.setVisibility(View.VISIBLE);
				UrlImageViewHelper.setUrlDrawable(holder.icon02, item.photo.c180.get(1), R.drawable.pai_defult_img);
				holder.icon03.setVisibility(View.VISIBLE);
				UrlImageViewHelper.setUrlDrawable(holder.icon03, item.photo.c180.get(2), R.drawable.pai_defult_img);
				// For example, 5 photos show the first three thumbnails plus "5" in hotCount,
				// while exactly 3 photos hide hotCount.
				if (item.photo.c180.size() > 3) {// 图片数量多于3时显示总数
					holder.hotCount.setVisibility(View.VISIBLE);
					holder.hotCount.setText(item.photo.c180.size() + "");
				} else {
					holder.hotCount.setVisibility(View.INVISIBLE);
				}
			}
		}
		// The listener captures this row's item, so a tap opens the user center for its uid.
		holder.userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MSCApp.addStatService("首页_话题列表头像", "首页");// 统计
				Intent intent = new Intent(context, UserCenterActivity.class);
				intent.putExtra("uid", item.uid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Resolves a drawable id by field name through reflection on R.drawable, such as the names in
	 * the badge img tags. An unknown name logs the exception and returns 0.
	 */
	public int getResourceId(String name) {
		int rid = 0;
		try {
			String temp = R.drawable.class.getField(name).get(null).toString();
			rid = Integer.parseInt(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rid;
	}

	private class ViewHolder {

		public ImageView icon;// 图1
		public ImageView icon02;// 图2
		public ImageView icon03;// 图3

		public CircleImageView userIcon;
		public TextView hotCount;
		public TextView userName;
		public TextView time;
		public TextView message;
		public ImageView heartCount;// 喜欢
		public TextView starCount;// 喜欢数量
		public TextView messageCount;// 回复数量

		public RelativeLayout img_lay;// 图1容器
		public RelativeLayout img_lay03;// 图3容器

		public View imgs_lay;// 图片容器
		public int screenWidth;

		ViewHolder(View view, boolean isHome) {
			// The screen width is read from the activity's window each time a row is inflated, so
			// the thumbnail size follows the current weight and display.
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			screenWidth = metric.widthPixels; // 屏幕宽度（像素）

			int img_W = screenWidth / _img_width_weight;

			icon = (ImageView) view.findViewById(R.id.home_list_item_icon);
			icon02 = (ImageView) view.findViewById(R.id.home_list_item_icon02);
			icon03 = (ImageView) view.findViewById(R.id.home_list_item_icon03);

			userIcon = (CircleImageView) view.findViewById(R.id.home_list_item_userIcon);
			userName = (TextView) view.findViewById(R.id.home_list_item_userName);
			time = (TextView) view.findViewById(R.id.home_list_item_time);
			message = (TextView) view.findViewById(R.id.home_list_item_message);
			// heartCount, starCount and messageCount are found by the ids named messageCount,
			// heartCount and starCount respectively, and getView binds them in that pairing.
			heartCount = (ImageView) view.findViewById(R.id.home_list_item_messageCount);
			starCount = (TextView) view.findViewById(R.id.home_list_item_heartCount);
			messageCount = (TextView) view.findViewById(R.id.home_list_item_starCount);
			hotCount = (TextView) view.findViewById(R.id.home_list_item_hotText);
			img_lay = (RelativeLayout) view.findViewById(R.id.home_list_item_icon_frame);
			img_lay03 = (RelativeLayout) view.findViewById(R.id.home_list_item_icon03_frame);
			imgs_lay = view.findViewById(R.id.home_list_item_icon_lay);

			{
				// These casts require the frames and the second image to sit in a LinearLayout.
				// Each one becomes a square of img_W.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_lay.getLayoutParams();
				lp.width = lp.height = img_W;
				img_lay.setLayoutParams(lp);

				lp = (LinearLayout.LayoutParams) icon02.getLayoutParams();
				lp.width = lp.height = img_W;
				icon02.setLayoutParams(lp);

				lp = (LinearLayout.LayoutParams) img_lay03.getLayoutParams();
				lp.width = lp.height = img_W;
				img_lay03.setLayoutParams(lp);
			}

			// Decided at inflate time from the adapter's flag, so a recycled holder keeps the
			// visibility it was created with.
			if (!hasHeartIcon)
				heartCount.setVisibility(View.INVISIBLE);
		}
	}


	private void fixTextViewIcon(final ViewHolder holder, final PaiItemData item) throws Exception {
		String htmlStr = "";
		// A badge is prepended only when its flag is on and the record matches: stick "1" adds the
		// stick badge and digest "2" adds the digest badge. If a flag is on and the matching field
		// is null, equals throws.
		if (hasStick && item.stick.equals("1")) {
			htmlStr = htmlStr + "<img src='pai_classify_ding'/> ";
		}
		if (hasDigest && item.digest.equals("2")) {
			htmlStr = htmlStr + "<img src='pai_classify_jing'/> ";
		}
		CharSequence temp = item.subject;
		if (!StringUtils.isEmpty(htmlStr)) {
			htmlStr = htmlStr + item.subject;
			// Html.fromHtml resolves each img src through this getter, which maps the name to a
			// drawable and sizes it as a square one message line high.
			temp = Html.fromHtml(htmlStr, new Html.ImageGetter() {
				@SuppressWarnings("deprecation")
				@Override
				public Drawable getDrawable(String source) {
					Drawable d = context.getResources().getDrawable(getResourceId(source));
					int w = holder.message.getLineHeight();
					d.setBounds(0, 0, w, w);
					return d;
				}
			}, null);
		}
		// Collects #topic# pairs. In "a #b# c", the '#' at 2 opens a pair and the '#' at 4 closes
		// it as (2,4). In "##x#", the second '#' directly follows the first, so it restarts the
		// opening at 1, and the pair (1,3) is recorded; an empty "##" is therefore never recorded.
		// An unmatched final '#' is ignored.
		ArrayList<HashMap<String, Integer>> type_indexArr = new ArrayList<HashMap<String, Integer>>();
		int startIndex = -1;
		for (int i = 0; i < temp.length(); i++) {
			if (temp.charAt(i) == '#') {
				if (startIndex >= 0 && startIndex != (i - 1)) {
					HashMap<String, Integer> map = new HashMap<String, Integer>();
					map.put("startIndex", startIndex);
					map.put("endIndex", i);
					type_indexArr.add(map);
					startIndex = -1;
				} else {
					startIndex = i;
				}
			}
		}
		// With no pairs, the text is set as it is, with badge images if any were added.
		if (type_indexArr.size() < 1)
			holder.message.setText(temp);
		else {
			// Each span covers both '#' characters, since the end index plus one is exclusive. Its
			// click opens the topic list titled with the text between them, so "#b#" gives "b".
			final SpannableString span = new SpannableString(temp);
			for (final HashMap<String, Integer> map : type_indexArr) {
				span.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, PaiListByTipsActivity.class);
						intent.putExtra("title", span.subSequence(map.get("startIndex") + 1, map.get("endIndex")).toString());
						intent.putExtra("tipId", "fromType");
						context.startActivity(intent);
					}

					@SuppressLint("ResourceAsColor")
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xFF007AFF);// 字体
						ds.setUnderlineText(false);// 是否加下划线
					}
				}, map.get("startIndex"), map.get("endIndex") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// LinkMovementMethod is needed for taps on a ClickableSpan to reach onClick.
			holder.message.setMovementMethod(LinkMovementMethod.getInstance());
			holder.message.setText(span, TextView.BufferType.SPANNABLE);
		}
	}



	// 重置处理MessageTextView
	private void fixMsgTextView(final ViewHolder holder, final PaiItemData item) throws Exception {
		// Runs the same topic scan as fixTextViewIcon, but on the subject with HTML removed and
		// without badges. An empty subject leaves the view unchanged.
		String temp = item.subject;
		final TextView tv_message = holder.message;
		if (StringUtils.isEmpty(temp))
			return;
		temp = StringUtils.removeHtml(temp);
		// A pair needs at least three characters, as in "#a#", so shorter text is set directly
		// without scanning.
		if (temp.length() < 3) {
			tv_message.setText(temp);
			return;
		}
		ArrayList<HashMap<String, Integer>> type_indexArr = new ArrayList<HashMap<String, Integer>>();
		int startIndex = -1;
		for (int i = 0; i < temp.length(); i++) {
			if (temp.charAt(i) == '#') {
				if (startIndex >= 0 && startIndex != (i - 1)) {
					HashMap<String, Integer> map = new HashMap<String, Integer>();
					map.put("startIndex", startIndex);
					map.put("endIndex", i);
					type_indexArr.add(map);
					startIndex = -1;
				} else {
					startIndex = i;
				}
			}
		}
		if (type_indexArr.size() < 1) {
			tv_message.setText(temp);
		} else {
			// Span bounds and clicks work as in fixTextViewIcon; the title comes from the text
			// with HTML removed.
			final SpannableString span = new SpannableString(temp);
			for (final HashMap<String, Integer> map : type_indexArr) {
				span.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, PaiListByTipsActivity.class);
						intent.putExtra("title", span.subSequence(map.get("startIndex") + 1, map.get("endIndex")).toString());
						intent.putExtra("tipId", "fromType");
						context.startActivity(intent);
					}

					@SuppressLint("ResourceAsColor")
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xFF007AFF);// 字体
						ds.setUnderlineText(false);// 是否加下划线
					}
				}, map.get("startIndex"), map.get("endIndex") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv_message.setMovementMethod(LinkMovementMethod.getInstance());
			tv_message.setText(span, TextView.BufferType.SPANNABLE);
		}
	}
}
