/*
 * Turns a list of user activity feed entries, each tagged with a template id string, into reusable
 * list rows, and routes taps to detail, comment, profile, like and favorite actions. getView
 * inflates a row or recycles one, then hands the entry to a ViewHolder. The holder's bind first
 * hides every optional part of the row, then shows only the parts the entry's template uses and
 * fills them from the entry's template_data map. The adapter can be built from an activity or a
 * fragment, and that choice decides which avatar and image loader calls run. Static helpers parse
 * a JSON array into entries, dropping unsupported templates and entries without a target id; they
 * also find an entry by id and open the detail screen for an entry.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.activity.BlogDetailsActivity;
import com.solvalor.activity.CollectCommentActivity;
import com.solvalor.activity.CollectRecipeActivity;
import com.solvalor.activity.HealthCommentActivity;
import com.solvalor.activity.HealthlyDetailActivity;
import com.solvalor.activity.LuckyMeiliMallDetails;
import com.solvalor.activity.MofangCommentActivity;
import com.solvalor.activity.MofangDetailsActivity02;
import com.solvalor.activity.PaiCommentActivity;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.activity.RecipeCommentActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.activity.ShoppingGoodsCommentActivity;
import com.solvalor.activity.ShoppingGoodsDetailsActivity;
import com.solvalor.activity.ShoppingListDetailsActivity;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.activity.VideoCommentActivity;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.PaiDetailsInfo;
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.bean.UserFeedData;
import com.solvalor.bean.VideoDetailsData;
import com.solvalor.core.MSCApp;
import com.solvalor.fragment.BaseFragment;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.UserAvatarView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter over a list the caller owns. The list is kept by reference, so the caller can change
 * it and then call notifyDataSetChanged to show the changes.
 */
public class UserFeedAdapter extends BaseAdapter {
	/**
	 * Set only by the activity constructor. loadImage and bind test it first to choose the
	 * activity-based avatar and image loaders.
	 */
	private BaseActivity baseActivity;
	/**
	 * Used for inflating rows, converting dp to pixels, looking up liked and favorited state, and
	 * starting every screen. In the fragment case it holds whatever getActivity returned when the
	 * adapter was built.
	 */
	private Activity activity;
	/**
	 * Set only by the fragment constructor. The fragment-based loaders run only when baseActivity
	 * is null.
	 */
	private BaseFragment fragment;
	private ArrayList<UserFeedData> feedList;

	/**
	 * A positive value smaller than the list size limits getCount, so only the first maxItemCount
	 * entries are shown. Zero means no limit.
	 */
	private int maxItemCount = 0;

	/**
	 * Activity-hosted adapter. The same object fills both the typed field and the plain activity
	 * field.
	 */
	public UserFeedAdapter(BaseActivity activity, ArrayList<UserFeedData> list) {
		this.feedList = list;
		this.baseActivity = activity;
		this.activity = activity;
	}

	/**
	 * Fragment-hosted adapter. The fragment should already be attached, because its activity is
	 * read here once and then kept.
	 */
	public UserFeedAdapter(BaseFragment fragment, ArrayList<UserFeedData> list) {
		this.feedList = list;
		this.fragment = fragment;
		this.activity = fragment.getActivity();
	}

	@Override
	public int getCount() {
		// Example: with 20 entries and a limit of 5 this returns 5. With 3 entries and a limit of
		// 5 the limit is not smaller, so 3 is returned.
		if (maxItemCount > 0 && maxItemCount < feedList.size()) {
			return maxItemCount;
		}
		return feedList.size();
	}

	@Override
	public Object getItem(int position) {
		return feedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if its tag is this adapter's holder. Any other view is
		// dropped, so a fresh row is inflated instead of casting a foreign tag.
		if (convertView != null) {
			if (convertView.getTag() == null
					|| !(convertView.getTag() instanceof UserFeedAdapter_ViewHolder)) {
				convertView = null;
			}
		}

		UserFeedAdapter_ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null root, so the row is not attached here; the list attaches the
			// view this method returns.
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_feed_list, null);
			holder = new UserFeedAdapter_ViewHolder(convertView);
			// The holder stays with the view through recycling, so the findViewById lookups run
			// once per inflated row, not once per bind.
			convertView.setTag(holder);
		} else {
			holder = (UserFeedAdapter_ViewHolder) convertView.getTag();
		}

		// bind first resets visibility, layout sizes and selection on every optional part, then
		// applies this entry's template.
		holder.bind(feedList.get(position), convertView);

		return convertView;
	}

	/**
	 * Loads a centre-cropped, scaled image through the loader tied to this adapter's host. If
	 * neither host field is set, nothing is loaded. The ratio is passed on unchanged.
	 */
	private void loadImage(ImageView imageView, String imgUrl, int width,
			int height, float ratio) {

		if (baseActivity != null) {
			GlideHelper.loadImageCroppedScaled(baseActivity, imgUrl,
					imageView, width, height,
					GlideHelper.CropType.centerCrop, ratio);
		} else if (fragment != null) {
			GlideHelper.loadFragmentImageCroppedScaled(fragment, imgUrl,
					imageView, width, height,
					GlideHelper.CropType.centerCrop, ratio);
		}
	}

	/**
	 * Holds one row's child views and the rendering logic for each template. As an inner class it
	 * reads the adapter's host fields and calls notifyDataSetChanged directly.
	 */
	class UserFeedAdapter_ViewHolder {

		/**
		 * fontStart and fontEnd wrap text in a coloured font tag for Html.fromHtml. The colour is
		 * the same as the 0xffff6767 used for mention links.
		 */
		private String fontEnd = "</font>";
		private String fontStart = "<font color=#ff6767>";
		private UserAvatarView avatarView;
		private TextView titleText;
		private TextView timeText;
		private View commentLayout;
		private TextView commentText;
		private View likeLayout;
		private View likeIcon;
		private View favLayout;
		private View favIcon;
		private TextView messageText;
		private RelativeLayout content2Layout;
		private ImageView content2Image;
		private ImageView bigImage;
		private TextView content2TitleText;
		private LinearLayout content2TitleLayout;
		private TextView content2MsgText;
		private LinearLayout content3Layout;
		private ImageView content3Image01;
		private ImageView content3Image02;
		private ImageView content3Image03;
		private TextView content3ImageCount;
		private View videoStartIcon;

		/**
		 * Pixel sizes are computed once per holder from dp values: 80dp for small thumbnails and
		 * 246dp for the wide recipe image.
		 */
		private int avatarSize = UiUtils.dip2px(activity, 80.0f);
		private int wideImageSize = UiUtils.dip2px(activity, 246.0f);
		private int thumbSize = UiUtils.dip2px(activity, 80.0f);

		/**
		 * Looks up each child view once by id. bind and resetViews use every field set here
		 * without a null check.
		 */
		public UserFeedAdapter_ViewHolder(View parent) {

			avatarView = (UserAvatarView) parent
					.findViewById(R.id.item_feed_list_usericon);
			titleText = (TextView) parent.findViewById(R.id.item_feed_list_title);
			timeText = (TextView) parent.findViewById(R.id.item_feed_list_time);
			commentLayout = parent.findViewById(R.id.item_feed_list_comment_lay);
			commentText = (TextView) parent
					.findViewById(R.id.item_feed_list_comment_text);
			likeLayout = parent.findViewById(R.id.item_feed_list_like_lay);
			likeIcon = parent.findViewById(R.id.item_feed_list_like_icon);
			favLayout = parent.findViewById(R.id.item_feed_list_fav_lay);
			favIcon = parent.findViewById(R.id.item_feed_list_fav_icon);

			messageText = (TextView) parent.findViewById(R.id.item_feed_list_content_1_msg);

			content2Layout = (RelativeLayout) parent
					.findViewById(R.id.item_feed_list_content_2_lay);
			content2Image = (ImageView) parent.findViewById(R.id.item_feed_list_content_2_img);
			videoStartIcon = parent.findViewById(R.id.item_feed_list_content_2_img_video_start_icon);
			bigImage = (ImageView) parent.findViewById(R.id.item_feed_list_content_img_big);
			content2TitleText = (TextView) parent
					.findViewById(R.id.item_feed_list_content_2_title);
			content2TitleLayout = (LinearLayout) parent
					.findViewById(R.id.item_feed_list_content_2_title_lay);
			content2MsgText = (TextView) parent.findViewById(R.id.item_feed_list_content_2_msg);

			content3Layout = (LinearLayout) parent
					.findViewById(R.id.item_feed_list_content_3_lay);
			content3Image01 = (ImageView) parent.findViewById(R.id.item_feed_list_content_3_img01);
			content3Image02 = (ImageView) parent.findViewById(R.id.item_feed_list_content_3_img02);
			content3Image03 = (ImageView) parent.findViewById(R.id.item_feed_list_content_3_img03);
			content3ImageCount = (TextView) parent
					.findViewById(R.id.item_feed_list_content_3_img_count);

		}

		/**
		 * Renders one entry in this order: reset, avatar and time, one branch per template id,
		 * then listeners. Each branch appends its action text to the HTML title and turns on only
		 * the parts it needs. Every id in supportedTemplateIds has a branch here. Any other id
		 * leaves the row with only the avatar, the time and the username as title.
		 */
		public void bind(final UserFeedData data, View rootView) {
			resetViews();

			// The avatar loader is picked the same way as in loadImage: activity first, then
			// fragment.
			if (baseActivity != null) {
				avatarView.loadAvatar(baseActivity, data.get_template_data("avatar"),
						data.get_template_data("uid"));

			} else if (fragment != null) {
				avatarView.loadFragmentAvatar(fragment, data.get_template_data("avatar"),
						data.get_template_data("uid"));
			}
			// Tapping the avatar opens the profile of the entry's author, using the uid from
			// template_data.
			avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity,
							UserCenterActivity.class);
					intent.putExtra("uid", data.get_template_data("uid"));
					activity.startActivity(intent);
				}
			});

			// The current time is the fallback passed to toLong for a dateline that cannot be
			// converted.
			long lastTime = StringUtils.toLong(data.get_template_data("dateline"),
					System.currentTimeMillis());
			timeText.setText(UiUtils.formatTime(lastTime));

			// The title starts as the coloured username. Each branch appends its action text, and
			// some also add the coloured target username, before the whole string goes through
			// Html.fromHtml.
			String _title_html = fontStart + data.get_template_data("username")
					+ fontEnd;

			// Calling equals on template_id means bind needs a non-null id. parseFeedList only
			// builds entries whose id passed isFilteredTemplate.
			if (data.template_id.equals("10004")) {// 发布了新菜谱
				_title_html += "发布了新菜谱";

				// The new-recipe template uses the wide big image instead of the small thumbnail.
				// It lets the title block grow to fit its content and fixes the summary width at
				// 246dp. resetViews undoes these layout changes for the next entry that reuses the
				// row.
				content2Layout.setVisibility(View.VISIBLE);
				bigImage.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);
				content2TitleLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				content2TitleLayout.requestLayout();
				content2MsgText.getLayoutParams().width = UiUtils.dip2px(activity,
						246.0f);
				content2MsgText.requestLayout();

				// The like and favorite icons take their selected state from MSCApp lookups by
				// recipe_id. The listeners attached after the branches depend on that state.
				commentLayout.setVisibility(View.VISIBLE);
				commentText.setText("评论");
				likeLayout.setVisibility(View.VISIBLE);
				likeIcon.setSelected(MSCApp.isRecipeLiked(activity,
						data.get_template_data("recipe_id")));
				favLayout.setVisibility(View.VISIBLE);
				favIcon.setSelected(MSCApp.isRecipeFavorited(activity,
						data.get_template_data("recipe_id")));

				// 0x00 is fully transparent. It replaces the grey background that resetViews sets.
				content2Layout.setBackgroundColor(0x00);
				// Image URLs are built by joining the entry's base "url" with a relative path
				// field. Every branch that loads an image does the same.
				loadImage(
						bigImage,
						data.get_template_data("url")
								+ data.get_template_data("recipe_bigimg"),
						wideImageSize, wideImageSize, 0.1f);
				content2TitleText.setText(data.get_template_data("recipe_name"));
				// The ingredient label and summary are set only when the summary is non-empty.
				if (data.get_template_data("summary").length() > 0) {
					content2MsgText.setText("原料："
							+ data.get_template_data("summary"));
				}

			} else if (data.template_id.equals("10006")) {// 发布了新日志
				// Blog post: small thumbnail, blog name and summary, on a transparent background
				// like the recipe row.
				_title_html += "发布了新日志";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				content2Layout.setBackgroundColor(0x00);
				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("blog_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("blog_name"));
				content2MsgText.setText(data.get_template_data("summary"));

			} else if (data.template_id.equals("10033")) {// 发布了新话题
				_title_html += "发布了新话题";

				// Text-only topic: the summary goes in messageText, with comment and like actions,
				// and no image block.
				messageText.setVisibility(View.VISIBLE);
				messageText.setText(data.get_template_data("summary"));

				commentLayout.setVisibility(View.VISIBLE);
				commentText.setText("评论");
				likeLayout.setVisibility(View.VISIBLE);
				likeIcon.setSelected(MSCApp.isPaiLiked(activity,
						data.get_template_data("pai_id")));

			} else if (data.template_id.equals("10011")) {
				_title_html += "发布了新话题";

				messageText.setVisibility(View.VISIBLE);
				messageText.setText(data.get_template_data("summary"));

				content3Layout.setVisibility(View.VISIBLE);
				content3Image01.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.VISIBLE);
				commentText.setText("评论");
				likeLayout.setVisibility(View.VISIBLE);
				likeIcon.setSelected(MSCApp.isPaiLiked(activity,
						data.get_template_data("pai_id")));

				loadImage(content3Image01, data.get_template_data("url")
						+ data.get_template_data("pai_img"), thumbSize,
						thumbSize, 0.0f);

			} else if (data.template_id.equals("10012")) {// 发布了多张图
				_title_html += "发布了新话题";

				messageText.setVisibility(View.VISIBLE);
				messageText.setText(data.get_template_data("summary"));

				content3Layout.setVisibility(View.VISIBLE);
				content3Image01.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.VISIBLE);
				commentText.setText("评论");
				likeLayout.setVisibility(View.VISIBLE);
				likeIcon.setSelected(MSCApp.isPaiLiked(activity,
						data.get_template_data("pai_id")));

				// Uses the photo list that parseFeedList pulled out of template_data, and falls
				// back to the single pai_img path when that list is empty. Each further slot shows
				// only if enough photos exist. Example: 5 photos show three thumbnails plus the
				// pai_img_num label; 2 photos show two thumbnails and no label.
				if (data.get_pai_imgs().size() > 0) {
					loadImage(content3Image01, data.get_pai_imgs().get(0),
							thumbSize, thumbSize, 0.0f);

				} else {
					loadImage(content3Image01, data.get_template_data("url")
							+ data.get_template_data("pai_img"), thumbSize,
							thumbSize, 0.0f);
				}
				if (data.get_pai_imgs().size() > 1) {
					content3Image02.setVisibility(View.VISIBLE);
					loadImage(content3Image02, data.get_pai_imgs().get(1),
							thumbSize, thumbSize, 0.0f);
				}
				if (data.get_pai_imgs().size() > 2) {
					content3Image03.setVisibility(View.VISIBLE);
					loadImage(content3Image03, data.get_pai_imgs().get(2),
							thumbSize, thumbSize, 0.0f);
				}
				if (data.get_pai_imgs().size() > 3) {
					content3ImageCount.setVisibility(View.VISIBLE);
					content3ImageCount.setText(data
							.get_template_data("pai_img_num"));
				}

			} else if (data.template_id.equals("10013")) {// 评论了别人的菜谱

				// Comment on another user's recipe. The title names the recipe owner in colour,
				// messageText holds the comment with its @mentions, and the content block shows
				// the recipe.
				_title_html += "评论了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的菜谱";

				messageText.setVisibility(View.VISIBLE);

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				// The reply action shows only when the entry's author differs from the signed-in
				// user, comparing uid strings.
				if (!data.get_template_data("uid").equals(UserSession.getUid())) {
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setText("回复评论");

				}

				// Runs after messageText is made visible. It sets the comment text and, when users
				// are mentioned, the link spans and link handling.
				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("recipe_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("recipe_name"));

				if (data.get_template_data("summary").length() > 0) {
					content2MsgText.setText("原料："
							+ data.get_template_data("summary"));
				}

			} else if (data.template_id.equals("10045")) {// 评论了别人的收藏
				// Comment on another user's menu. Same layout as the recipe comment, but the
				// image, title and summary come from the collect_ fields with no label.
				_title_html += "评论了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的菜单";

				messageText.setVisibility(View.VISIBLE);

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				if (!data.get_template_data("uid").equals(UserSession.getUid())) {// 评论自己的不能回复
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setText("回复评论");
				}

				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("collect_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText
						.setText(data.get_template_data("collect_name"));

				if (data.get_template_data("summary").length() > 0) {
					content2MsgText
							.setText(data.get_template_data("summary"));
				}

			} else if (data.template_id.equals("10046")) {// 评论了一个美食专题
				// Comment on a topic page. No target username is shown; image and name come from
				// mfpic and mfname.
				_title_html += "评论了一个美食专题";

				messageText.setVisibility(View.VISIBLE);

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				if (!data.get_template_data("uid").equals(UserSession.getUid())) {
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setText("回复评论");
				}

				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("mfpic"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("mfname"));

				if (data.get_template_data("summary").length() > 0) {
					content2MsgText
							.setText(data.get_template_data("summary"));
				}
			} else if (data.template_id.equals("10047")) {// 评论了一篇文章
				// Comment on an article. Image and name come from the article_ fields.
				_title_html += "评论了一篇文章";

				messageText.setVisibility(View.VISIBLE);

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				if (!data.get_template_data("uid").equals(UserSession.getUid())) {
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setText("回复评论");
				}

				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("article_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("article_name"));

				if (data.get_template_data("summary").length() > 0) {
					content2MsgText
							.setText(data.get_template_data("summary"));
				}
			} else if (data.template_id.equals("10015")) {// 评论了别人的日志
				// Comment on another user's blog post. This template shows no comment action, and
				// openCommentPage has no branch for it.
				_title_html += "评论了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的日志";

				messageText.setVisibility(View.VISIBLE);

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("blog_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("blog_name"));
				content2MsgText.setText(data.get_template_data("summary"));

			} else if (data.template_id.equals("10034")) {// 评论了别人的话题

				// Comment on another user's text topic. There is no image, and the topic summary
				// may use two lines; resetViews sets maxLines back to 1.
				_title_html += "评论了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的话题";

				messageText.setVisibility(View.VISIBLE);

				content2Layout.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);
				content2MsgText.setMaxLines(2);

				if (!data.get_template_data("uid").equals(UserSession.getUid())) {
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setText("回复评论");
				}

				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				content2MsgText.setText(data.get_template_data("summary"));

			} else if (data.template_id.equals("10018")) {// 评论了别人的话题

				// Same as the text-topic comment, but with a thumbnail from pai_img and no title
				// line.
				_title_html += "评论了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的话题";

				messageText.setVisibility(View.VISIBLE);

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);
				content2MsgText.setMaxLines(2);

				if (!data.get_template_data("uid").equals(UserSession.getUid())) {
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setText("回复评论");
				}

				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("pai_img"), avatarSize,
						avatarSize, 0.0f);

				content2MsgText.setText(data.get_template_data("summary"));

			} else if (data.template_id.equals("10019")) {// 收藏了别人的菜谱
				// Favorite of another user's recipe. Only the favorite action shows, and it is
				// selected by the recipe_id lookup.
				_title_html += "收藏了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的菜谱";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				favLayout.setVisibility(View.VISIBLE);
				favIcon.setSelected(MSCApp.isRecipeFavorited(activity,
						data.get_template_data("recipe_id")));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("recipe_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("recipe_name"));

				if (data.get_template_data("summary").length() > 0) {
					content2MsgText.setText("原料："
							+ data.get_template_data("summary"));
				}

			} else if (data.template_id.equals("10021")) {// 收藏了别人的日志
				// Favorite of another user's blog post: thumbnail, blog name and summary, with no
				// actions.
				_title_html += "收藏了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的日志";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("blog_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("blog_name"));
				content2MsgText.setText(data.get_template_data("summary"));

			} else if (data.template_id.equals("10024")) {// 收藏了别人的话题
				// Favorite of an image topic: thumbnail and a two-line summary, with no title.
				_title_html += "收藏了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的话题";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);
				content2MsgText.setMaxLines(2);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("pai_img"), avatarSize,
						avatarSize, 0.0f);

				content2MsgText.setText(data.get_template_data("summary"));

			} else if (data.template_id.equals("10035")) {// 收藏文字话题
				// Favorite of a text topic: only the two-line summary in the content block.
				_title_html += "收藏了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的话题";

				content2Layout.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);
				content2MsgText.setMaxLines(2);

				content2MsgText.setText(data.get_template_data("summary"));

			} else if (data.template_id.equals("10030")) {// 收藏了别人的菜单
				// Favorite of a menu, filled from the collect_ fields.
				_title_html += "收藏了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的菜单";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("collect_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText
						.setText(data.get_template_data("collect_name"));
				content2MsgText.setText(data.get_template_data("summary"));

			} else if (data.template_id.equals("10032")) {// 收藏了一个美食专题
				_title_html += "收藏了一个美食专题";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("mfpic"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("mfname"));
				content2MsgText.setText(data.get_template_data("summary"));
			} else if (data.template_id.equals("10048")) {// 收藏了一篇文章
				_title_html += "收藏了一篇文章";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("article_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("article_name"));
				content2MsgText.setText(data.get_template_data("summary"));
			} else if (data.template_id.equals("10036")) {// 收藏了一件珍选商品
				_title_html += "收藏了一件珍选商品";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("zhen_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("zhen_name"));
				// The goods row goes through Html.fromHtml so the price can be coloured: first the
				// slname text, then " ￥" and the price inside the font tag.
				content2MsgText.setText(Html.fromHtml(data
						.get_template_data("slname")
						+ fontStart
						+ " ￥"
						+ data.get_template_data("price") + fontEnd));

			} else if (data.template_id.equals("10037")) {// 收藏了一份珍选清单
				// Favorite of a goods list, filled from the listing_ fields.
				_title_html += "收藏了一份珍选清单";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("listing_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("listing_name"));
				content2MsgText.setText(data.get_template_data("summary"));
			} else if (data.template_id.equals("10038")) {// 评论了一份珍选商品
				// Comment on a goods item. It combines the reply rules of the other comment
				// templates with the coloured-price text of the goods favorite.
				_title_html += "评论了一份珍选商品";

				messageText.setVisibility(View.VISIBLE);

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				if (!data.get_template_data("uid").equals(UserSession.getUid())) {// 评论自己的不能回复
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setText("回复评论");
				}

				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("zhen_img"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("zhen_name"));
				content2MsgText.setText(Html.fromHtml(data
						.get_template_data("slname")
						+ fontStart
						+ " ￥"
						+ data.get_template_data("price") + fontEnd));

			} else if (data.template_id.equals("10039")) {// 喜欢了别人的视频
				// The video templates show a play icon over the pic80 thumbnail, and take their
				// title and text from video_name and message.
				_title_html += "喜欢了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的视频";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				videoStartIcon.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("pic80"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("video_name"));
				content2MsgText.setText(data.get_template_data("message"));

			} else if (data.template_id.equals("10040")) {// 收藏了别人的视频
				_title_html += "收藏了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的视频";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				videoStartIcon.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("pic80"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("video_name"));
				content2MsgText.setText(data.get_template_data("message"));

			} else if (data.template_id.equals("10041")) {// 评论了别人的视频
				_title_html += "评论了" + fontStart
						+ data.get_template_data("target_username") + fontEnd
						+ "的视频";

				messageText.setVisibility(View.VISIBLE);
				
				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				videoStartIcon.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				if (!data.get_template_data("uid").equals(UserSession.getUid())) {// 评论自己的不能回复
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setText("回复评论");
				}

				setMessageWithMentions(data.get_template_data("reply_summary"),data.get_template_data("aboutusers"));

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("pic80"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("video_name"));
				content2MsgText.setText(data.get_template_data("message"));

			} else if (data.template_id.equals("10042")) {// 新视频
				_title_html += "发布了一个新视频";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				videoStartIcon.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("pic80"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("video_name"));
				content2MsgText.setText(data.get_template_data("message"));

			} else if (data.template_id.equals("10044")) {// 美粒商城免费兑换商品
				// The redeemed item shows its name, and its gold amount in the coloured font
				// followed by the unit text.
				_title_html += "在美粒商城免费兑换了商品";

				content2Layout.setVisibility(View.VISIBLE);
				content2Image.setVisibility(View.VISIBLE);
				content2TitleText.setVisibility(View.VISIBLE);
				content2MsgText.setVisibility(View.VISIBLE);

				loadImage(content2Image, data.get_template_data("url")
						+ data.get_template_data("cpicurl"), avatarSize,
						avatarSize, 0.0f);
				content2TitleText.setText(data.get_template_data("commodity_name"));
				content2MsgText.setText(Html.fromHtml(fontStart
						+ data.get_template_data("gold") + "美粒" + fontEnd));

			}

			// The comment listener is attached for every template. It only has an effect where a
			// branch made commentLayout visible and openCommentPage has a matching branch.
			commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCommentPage(data);
				}
			});

			// The like listener is set only while the icon is not selected. An already-liked entry
			// gets a null listener, so tapping it does nothing. This must run after the branch has
			// set likeIcon's selected state.
			likeLayout
					.setOnClickListener(likeIcon.isSelected() ? null
							: new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									toggleLike(data);
								}
							});
			// Favorites follow the same rule: a selected favIcon leaves the layout with no
			// listener.
			favLayout.setOnClickListener(favIcon.isSelected() ? null
					: new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleRecipeFavorite(data);
						}
					});

			// Set after the branch, because each branch extends _title_html.
			titleText.setText(Html.fromHtml(_title_html));
			// A tap anywhere on the row opens the entry's detail screen through the shared static
			// helper.
			rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openFeedDetail(activity, data);

				}
			});

			// messageText gets the same listener, so a tap on the message text outside a mention
			// also opens the detail.
			messageText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openFeedDetail(activity, data);

				}
			});

		}

		/**
		 * 进入评论页面
		 */
		private void openCommentPage(UserFeedData data) {
			// Builds the extras for the comment screen that matches the template. For replies, a
			// CommentListItemBean describes the comment being answered: an empty cid, the entry's
			// author name and uid, and reply_summary as its text.
			Bundle bundle = new Bundle();
			// Stays null for templates with no branch, and then nothing is started.
			Intent intent = null;
			if ("10038".equals(data.template_id)) {// 珍选商品
				intent = new Intent(activity, ShoppingGoodsCommentActivity.class);
				CommentListItemBean item = new CommentListItemBean();
				item.cid = "";
				item.author = data.get_template_data("username");
				item.authorid = data.get_template_data("uid");
				item.message = data.get_template_data("reply_summary");
				bundle.putSerializable("_comment_item", item);

				Shopping_detail_info info = new Shopping_detail_info();
				info.cid = data.get_template_data("zhen_id");
				// The goods creator is target_uid, while the comment item's authorid is the
				// commenter's uid.
				info.createuid = data.get_template_data("target_uid");
				bundle.putSerializable("_goods_info", info);
			}
			else if ("10041".equals(data.template_id)) {// 评论视频
				intent = new Intent(activity, VideoCommentActivity.class);
				CommentListItemBean item = new CommentListItemBean();
				item.cid = "";
				item.author = data.get_template_data("username");
				item.authorid = data.get_template_data("uid");
				item.message = data.get_template_data("reply_summary");
				bundle.putSerializable("_comment_item", item);

				VideoDetailsData videoItem = new VideoDetailsData();
				videoItem.id = data.get_template_data("video_id");
				videoItem.uid = data.get_template_data("target_uid");
				// The video's owner comes from target_uid, paired with video_id.
				bundle.putSerializable("_video_info", videoItem);
			}
			else if ("10004".equals(data.template_id)) {// 评论菜谱
				// For the user's own new recipe, the creator is the entry's own uid and no comment
				// item is passed, so a plain comment page opens.
				intent = new Intent(activity, RecipeCommentActivity.class);
				bundle.putString("recipe_id", data.get_template_data("recipe_id"));
				bundle.putString("create_uid", data.get_template_data("uid"));
			}
			else if ("10013".equals(data.template_id)) {// 评论了别人的菜谱
				intent = new Intent(activity, RecipeCommentActivity.class);
				CommentListItemBean item = new CommentListItemBean();
				item.cid = "";
				item.author = data.get_template_data("username");
				item.authorid = data.get_template_data("uid");
				item.message = data.get_template_data("reply_summary");
				bundle.putSerializable("_comment_item", item);
				bundle.putString("recipe_id", data.get_template_data("recipe_id"));
				// For a comment on someone else's recipe, the creator is target_uid, the owner of
				// the recipe that was commented on.
				bundle.putString("create_uid", data.get_template_data("target_uid"));
			}
			else if ("10045".equals(data.template_id)) {// 评论了别人的菜单
				intent = new Intent(activity, CollectCommentActivity.class);
				CommentListItemBean item = new CommentListItemBean();
				item.cid = "";
				item.author = data.get_template_data("username");
				item.authorid = data.get_template_data("uid");
				item.message = data.get_template_data("reply_summary");
				bundle.putSerializable("_comment_item", item);
				bundle.putString("collect_id", data.get_template_data("collect_id"));
				bundle.putString("create_uid", data.get_template_data("target_uid"));
			}
			else if ("10046".equals(data.template_id)) {// 评论了一个美食专题
				intent = new Intent(activity, MofangCommentActivity.class);
				CommentListItemBean item = new CommentListItemBean();
				item.cid = "";
				item.author = data.get_template_data("username");
				item.authorid = data.get_template_data("uid");
				item.message = data.get_template_data("reply_summary");
				bundle.putSerializable("_comment_item", item);
				// The topic page and article comment screens receive only their id and the comment
				// item, with no owner uid.
				bundle.putString("mfid", data.get_template_data("mfid"));
			}
			else if ("10047".equals(data.template_id)) {// 评论了一篇文章
				intent = new Intent(activity, HealthCommentActivity.class);
				CommentListItemBean item = new CommentListItemBean();
				item.cid = "";
				item.author = data.get_template_data("username");
				item.authorid = data.get_template_data("uid");
				item.message = data.get_template_data("reply_summary");
				bundle.putSerializable("_comment_item", item);
				bundle.putString("id", data.get_template_data("article_id"));
			}
			else if ("10033,10011,10012".contains(data.template_id)) {// 评论话题
				intent = new Intent(activity, PaiCommentActivity.class);
				PaiDetailsInfo item = new PaiDetailsInfo();
				item.id = data.get_template_data("pai_id");
				// For the user's own topics, the owner passed to the comment screen is the entry's
				// own uid.
				item.uid = data.get_template_data("uid");
				bundle.putSerializable("_pai_info", item);
			}
			else if ("10034,10018".contains(data.template_id)) {// 评论别人的话题
				intent = new Intent(activity, PaiCommentActivity.class);
				CommentListItemBean item = new CommentListItemBean();
				item.cid = "";
				item.author = data.get_template_data("username");
				item.authorid = data.get_template_data("uid");
				item.message = data.get_template_data("reply_summary");
				bundle.putSerializable("_comment_item", item);

				PaiDetailsInfo item2 = new PaiDetailsInfo();
				item2.id = data.get_template_data("pai_id");
				// For comments on another user's topic, the owner is target_uid instead.
				item2.uid = data.get_template_data("target_uid");
				bundle.putSerializable("_pai_info", item2);
			}

			if (intent != null) {
				// The bundle is attached only when a branch chose a screen.
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}

		/**
		 * Favorites the recipe through RecipeDetailActivity. On success, notifyDataSetChanged
		 * rebinds the rows, so the favorite state and its listener are worked out again.
		 */
		private void toggleRecipeFavorite(UserFeedData data) {
			if (RecipeDetailActivity.favoriteRecipe(activity,
					data.get_template_data("recipe_id"))) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Likes the recipe for 10004 and the pai for 10033, 10011 and 10012. These are the only
		 * templates that show likeLayout, so every visible like button is covered.
		 */
		private void toggleLike(UserFeedData data) {
			if (data.template_id.equals("10004")) {
				// Uses the shared recipe like store from MSCApp. A successful like triggers a
				// rebind, like the favorite path.
				if (RecipeDetailActivity.likeRecipe(activity, MSCApp.recipeLikeStore,
						data.get_template_data("recipe_id"))) {
					notifyDataSetChanged();
				}

			} else if ("10033,10011,10012".contains(data.template_id)) {

				// Topic likes go through PaiDetailsActivity by pai_id, with the same rebind on
				// success.
				if (PaiDetailsActivity.likePai(activity,
						data.get_template_data("pai_id"))) {
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Puts every optional part back to its default: hidden, grey background, an 80dp title
		 * block, a one-line summary at wrap width, and nothing selected. Holders are reused across
		 * templates, so every setting a branch may change has to be restored here. Otherwise a row
		 * would keep parts from the entry it showed before.
		 */
		private void resetViews() {
			messageText.setVisibility(View.GONE);

			content2Layout.setVisibility(View.GONE);
			// 0xffeeeeee is an opaque grey. The recipe and blog branches replace it with
			// transparent.
			content2Layout.setBackgroundColor(0xffeeeeee);
			content2Image.setVisibility(View.GONE);
			videoStartIcon.setVisibility(View.GONE);
			bigImage.setVisibility(View.GONE);
			content2TitleLayout.getLayoutParams().height = UiUtils.dip2px(activity,
					80.0f);
			content2TitleLayout.requestLayout();
			content2TitleText.setVisibility(View.GONE);
			content2MsgText.setVisibility(View.GONE);
			content2MsgText.setMaxLines(1);
			content2MsgText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			content2MsgText.requestLayout();

			content3Layout.setVisibility(View.GONE);
			content3Image01.setVisibility(View.GONE);
			content3Image02.setVisibility(View.GONE);
			content3Image03.setVisibility(View.GONE);
			content3ImageCount.setVisibility(View.GONE);

			commentLayout.setVisibility(View.GONE);
			likeLayout.setVisibility(View.GONE);
			likeIcon.setSelected(false);
			favLayout.setVisibility(View.GONE);
			favIcon.setSelected(false);

		}

		/**
		 * 设置可以点击的@用户文本
		 */
		private void setMessageWithMentions(String msg, String aboutusers) {
			// If aboutusers is empty, or parses to no users, the message is shown as plain
			// spannable text with no links.
			ArrayList<AboutUserData> users = null;
			if (StringUtils.isEmpty(aboutusers)) {
				messageText.setText(UiUtils.toSpannable(activity,
						StringUtils.normalize(msg)));
				return;
			}
			users = parseAboutUsers(aboutusers);

			if (users == null || users.isEmpty()) {
				messageText.setText(UiUtils.toSpannable(activity,
						StringUtils.normalize(msg)));
				return;
			}

			// Each mentioned user is added to the end of the message as " @name", and the added
			// range is recorded. Example: "nice" with users Ann then Bo gives "nice @Ann @Bo",
			// with ranges 4 to 9 and 9 to 13. Each clickable span therefore includes its leading
			// space.
			ArrayList<HashMap> mentionsInText = new ArrayList<HashMap>();
			String message = StringUtils.normalize(msg);
			for (AboutUserData userData : users) {
				HashMap<String, Integer> mentionIndex = new HashMap<String, Integer>();
				// The uid is stored as an int, with 0 as the fallback passed to toInt, and is
				// turned back into a string when the link is tapped.
				mentionIndex.put("uid", StringUtils.toInt(userData.uid, 0));
				mentionIndex.put("start_index", message.length());
				message += " @" + userData.username;
				mentionIndex.put("end_index", message.length());
				mentionsInText.add(mentionIndex);
			}
			// Span positions were computed on the plain normalized string built above.
			SpannableString spannableString = UiUtils.toSpannable(activity, message);
			for (HashMap mention : mentionsInText) {
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						// Mention links use the title highlight colour and no underline.
						ds.setColor(0xffff6767);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {

						Intent intent = new Intent(activity,
								UserCenterActivity.class);
						intent.putExtra("uid", String.valueOf(mention.get("uid")));
						activity.startActivity(intent);
					}
				};
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
				spannableString.setSpan(clickableSpan,
						(Integer) mention.get("start_index"),
						(Integer) mention.get("end_index"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// LinkMovementMethod turns taps on ClickableSpans into their onClick calls.
			messageText.setMovementMethod(LinkMovementMethod.getInstance());

			messageText.setText(spannableString, TextView.BufferType.SPANNABLE);
		}

		/**
		 * Parses the aboutusers JSON into users after deleting every backslash character in it.
		 * Any error, including OutOfMemoryError, is printed and gives null, which the caller
		 * treats as no mentions.
		 */
		private ArrayList<AboutUserData> parseAboutUsers(String aboutusers) {
			ArrayList<AboutUserData> list = null;
			try {

				// The anonymous TypeToken subclass captures the generic list type Gson needs,
				// which a plain class literal cannot carry.
				Type type = new TypeToken<ArrayList<AboutUserData>>() {
				}.getType();
				list = (ArrayList<AboutUserData>) JsonUtils.fromJson(aboutusers.replace("\\", ""), type);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;

		}

		/**
		 * Gson fills these two fields by name from each object in the aboutusers array.
		 */
		private class AboutUserData implements Serializable {
			public String username;
			public String uid;
		}
	}

	/**
	 * Double-brace initialisation: an anonymous ArrayList subclass filled in its instance
	 * initialiser. It holds the 27 template ids that isFilteredTemplate accepts, and bind has a
	 * branch for each one. A new template needs an entry here, a branch in bind, and usually a
	 * case in openFeedDetail.
	 */
	private static final ArrayList<String> supportedTemplateIds = new ArrayList<String>() {
		{
			add("10004");
			add("10006");
			add("10011");
			add("10012");
			add("10013");
			add("10015");
			add("10018");
			add("10019");
			add("10021");
			add("10024");
			add("10030");
			add("10032");
			add("10033");
			add("10034");
			add("10035");
			add("10036");
			add("10037");
			add("10038");
			add("10039");
			add("10040");
			add("10041");
			add("10042");
			add("10044");
			add("10045");
			add("10046");
			add("10047");
			add("10048");
		}
	};

	/**
	 * 进入一个动态所关注的详情页面
	 */
	public static void openFeedDetail(Context context, UserFeedData data) {
		Intent intent;
		try {
			// -1 is the fallback passed to toInt. It matches no case, so an id that cannot be
			// converted opens nothing.
			int templateId = StringUtils.toInt(data.template_id, -1);
			switch (templateId) {
			case 10004:// 菜谱
			case 10013:// 评论
			case 10019:// 收藏菜谱
				intent = new Intent(context, RecipeDetailActivity.class);
				// The recipe screen takes its id as an int, again with -1 as the fallback, plus
				// the recipe name as a title.
				intent.putExtra("id",
						StringUtils.toInt(data.get_template_data("recipe_id"), -1));
				intent.putExtra("title", data.get_template_data("recipe_name"));
				context.startActivity(intent);
				break;
			case 10006:// 日志
			case 10015:// 日志
			case 10021:// 日志
				intent = new Intent(context, BlogDetailsActivity.class);
				intent.putExtra("blog_id", data.get_template_data("blog_id"));
				context.startActivity(intent);
				break;
			case 10011:
			case 10012:
			case 10024:
			case 10033:
			case 10035:
				intent = new Intent(context, PaiDetailsActivity.class);
				intent.putExtra("pai_id", data.get_template_data("pai_id"));
				context.startActivity(intent);
				break;
			case 10018:
			case 10034:
				intent = new Intent(context, PaiDetailsActivity.class);
				intent.putExtra("pai_id", data.get_template_data("pai_id"));
				// Same topic screen as above, with a flag so the comment operation is handled
				// there.
				intent.putExtra("isComment", true);// 进入详情页操作评论
				context.startActivity(intent);
				break;
			case 10030:// 收藏菜单
			case 10045:// 菜单评论
				intent = new Intent(context, CollectRecipeActivity.class);
				intent.putExtra("collection_id",
						data.get_template_data("collect_id"));
				context.startActivity(intent);
				break;
			case 10032:// 美食专题
			case 10046:// 专题评论
				intent = new Intent(context, MofangDetailsActivity02.class);
				intent.putExtra("mfid", data.get_template_data("mfid"));
				context.startActivity(intent);
				break;
			// The four video templates only break, so tapping a video entry opens no screen.
			case 10039:// 喜欢了别人的视频
			case 10040:// 收藏了别人的视频
			case 10041:// 评论了别人的视频
			case 10042:// 发布了一个新视频
				
				break;
			case 10047:// 用户动态中评论健康达人的文章
			case 10048:// 用户动态中收藏健康达人的文章
				intent = new Intent(context, HealthlyDetailActivity.class);
				intent.putExtra("id", data.get_template_data("article_id"));
				context.startActivity(intent);
				break;
			case 10036:// 用户动态中收藏珍选商品
			case 10038:// 用户动态中评论珍选商品
				intent = new Intent(context,ShoppingGoodsDetailsActivity.class);
				intent.putExtra("id",data.get_template_data("zhen_id"));
				context.startActivity(intent);
				break;
			case 10037:// 用户动态中收藏珍选清单
				intent = new Intent(context,ShoppingListDetailsActivity.class);
				// The goods-list screen reads its id from the collect_id extra, filled here from
				// listing_id.
				intent.putExtra("collect_id",data.get_template_data("listing_id"));
				context.startActivity(intent);
				break;
			case 10044:// 用户动态中美粒商城免费兑换了商品，跳转到商城商品详情页
				intent = new Intent(context,LuckyMeiliMallDetails.class);
				// The mall screen needs both cid and ctid from template_data.
				intent.putExtra("cid",data.get_template_data("cid"));
				intent.putExtra("ctid",data.get_template_data("ctid"));
				context.startActivity(intent);
				break;
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 过滤不支持的模板或模板ID为空的动态
	 */
	public static boolean isFilteredTemplate(String template_id) {

		// A null or empty id is always filtered out.
		if (StringUtils.isEmpty(template_id)) {// 模板ID为空
			return true;
		}

		// An exact, equals-based lookup in the supported list, unlike the substring tests in the
		// holder.
		return !supportedTemplateIds.contains(template_id);// 模板ID不在支持的列表里
	}

	/**
	 * 判断是否没有取到ID
	 */
	public static boolean hasNoTargetId(HashMap<String, String> template_data) {
		// Only key presence counts; values are not checked. Example: a map holding only pai_id
		// with an empty value returns false and is kept, while a map holding only uid returns true
		// and is dropped.
		if (template_data == null || template_data.isEmpty()) {
			return true;
		}
		if (template_data.containsKey("cid")) {
			return false;
		}
		if (template_data.containsKey("recipe_id")) {
			return false;
		}
		if (template_data.containsKey("blog_id")) {
			return false;
		}
		if (template_data.containsKey("pai_id")) {
			return false;
		}
		if (template_data.containsKey("collect_id")) {
			return false;
		}
		if (template_data.containsKey("mfid")) {
			return false;
		}
		if (template_data.containsKey("article_id")) {
			return false;
		}
		if (template_data.containsKey("zhen_id")) {
			return false;
		}
		if (template_data.containsKey("listing_id")) {
			return false;
		}
		if (template_data.containsKey("video_id")) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the position of the first entry whose id string equals jb's id. It returns -1 when
	 * the list is empty, jb is null or has no id, no entry matches, or reading the id throws
	 * JSONException. Entries with a null id are skipped.
	 */
	public static int indexOfFeed(JSONObject jb, ArrayList<UserFeedData> feedList) {
		try {
			if (feedList == null || feedList.isEmpty()) {
				return -1;
			}
			if (jb == null) {
				return -1;
			}
			if (!jb.has("id")) {
				return -1;
			}
			if (jb.getString("id") == null) {
				return -1;
			}

			for (int idx = 0; idx < feedList.size(); idx++) {
				UserFeedData element = feedList.get(idx);
				if (element != null && element.id != null) {
					if (jb.getString("id").equals(element.id)) {
						return idx;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Builds feed entries from a JSON array. Each element is handled inside its own try, so a bad
	 * element is skipped and the loop goes on. A null or empty array gives an empty list, never
	 * null.
	 */
	public static ArrayList<UserFeedData> parseFeedList(JSONArray array) {
		ArrayList<UserFeedData> list = new ArrayList<UserFeedData>();
		if (array == null || array.length() < 1) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			try {
				// JSON null elements are skipped. An element that is not an object throws in
				// getJSONObject and is skipped by the catch.
				if (!array.isNull(i)) {

					JSONObject jb = array.getJSONObject(i);
					if (jb != null
							&& !isFilteredTemplate(jb.getString("template_id"))) {
						UserFeedData ds = new UserFeedData();
						if (jb.has("id")) {
							ds.id = jb.getString("id");
						}
						if (jb.has("type")) {
							ds.type = jb.getString("type");
						}
						if (jb.has("icon")) {
							ds.icon = jb.getString("icon");
						}
						if (jb.has("template_id")) {
							ds.template_id = jb.getString("template_id");
						}
						if (jb.has("befrom")) {
							ds.befrom = jb.getString("befrom");
						}
						if (jb.has("template")) {
							ds.template = jb.getString("template");
						}

						if (jb.has("template_data")) {
							// The photo array is moved into the entry's image list and then
							// removed from the object, so the string map built next leaves it out.
							// This edits the caller's JSON in place.
							if (jb.getJSONObject("template_data").has("photo")) {

								ds.set_pai_imgs(jb.getJSONObject("template_data")
										.getJSONArray("photo"));
								jb.getJSONObject("template_data").remove("photo");
							}

							HashMap<String, String> info = JsonUtils
									.parseMap(jb.getString("template_data"));
							// continue skips the entry before it is added. An entry with no
							// template_data key at all is still added.
							if (hasNoTargetId(info)) {// 忽略没有取到目标ID的数据结构
								continue;
							}
							ds.set_template_data(info);
						}
						// Every entry that reaches this point goes through fix() before it is
						// added.
						ds.fix();
						list.add(ds);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

}
