/*
 * Lists the buyer comments for one goods item and lets the user write, reply to or delete them.
 * onCreate reads the goods info from the intent extras, builds the list and loads the first page
 * of 20 through ApiClient, and later pages come in through the RefreshListView refresh and
 * load-more callbacks. Both writing and replying open ShoppingGoodsCommentActivity with request
 * code 10001, and a successful return reloads page one and makes finish report RESULT_OK. The
 * shared comments list backs CommentAdapter: a page with start 1 replaces it, later pages are
 * appended, and a delete removes the matching entry by its comment id.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.CommentListItemBean.AboutuserDeta;
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingGoodsCommentListActivity extends BaseActivity
		implements RefreshListView.OnRefreshListener {

	private BaseActivity activity;
	private RefreshListView listView;
	private List<CommentListItemBean> comments = new ArrayList<CommentListItemBean>();

	private CommentAdapter adapter = new CommentAdapter();

	/**
	 * Stays true until the first successful response, so the full-screen loading view is shown and
	 * hidden only around the first load.
	 */
	private boolean isFirstLoad = true;
	private Shopping_detail_info goodsInfo = null;
	/**
	 * Sort order sent with every page request and never changed here.
	 */
	private String order = "desc";

	private PopupWindow popupWindow;
	private View popupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if(extras == null) {
			finish(); return;
		}

		goodsInfo = (Shopping_detail_info) extras.getSerializable("_goods_info");
		if(goodsInfo == null) {
			finish();
			return; 
		}

		// The layout is set only after both extras checks pass, so an activity that finishes early
		// never inflates views.
		setContentView(R.layout.lay_recipe_comment_list);

		activity = this;

		initView();

		onRefresh(1, 20);
	}

	private void initView() {
		View banner = findViewById(R.id.lay_recipe_comment_list_banner_lay);

		banner.setVisibility(View.GONE);

		listView = (RefreshListView) findViewById(R.id.lay_recipe_comment_listview);
		listView.setOnRefreshListener(this);
		// The scroll-to-top anchor is placed screenWidth/2 minus 20dp across and screenHeight
		// minus 120dp down, measured in pixels through dip2px.
		listView.setScrollToTopAnchor(maskView, screenWidth / 2
				- UiUtils.dip2px(this, 20), screenHeight
				- UiUtils.dip2px(this, 120));
		listView.setAdapter(adapter);
		listView.setPadding(0, 0, 0, UiUtils.dip2px(activity,
				50));

		View writeCommentButton = findViewById(R.id.lay_recipe_comment_list_text);
		writeCommentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, ShoppingGoodsCommentActivity.class);
				intent.putExtra("_goods_info", goodsInfo);
				// The same request code 10001 is used for replies in openComment, so
				// onActivityResult handles a new comment and a reply alike.
				startActivityForResult(intent, 10001);
			}
		});
	}

	/**
	 * Set once any comment or reply comes back with RESULT_OK; finish reads it to pass the success
	 * on to the caller.
	 */
	private boolean isCommentPosted = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 10001) {
			isCommentPosted = true;
			listView.showLoadingFooter();
			// Reloads from the first item, so setData replaces the list and the new comment
			// appears in place of the stale page.
			onRefresh(1, 20);

		}
	}

	/**
	 * start is the 1-based offset of the page and limit its size; they are sent as strings
	 * together with the goods cid and the sort order.
	 */
	public void loadComments(int start, final int limit) {

		if(isFirstLoad) {
			showLoadingView(STATE_LOADING);
		}
		
		ApiClient.getGoodsComments(activity, goodsInfo.cid, String.valueOf(start), String.valueOf(limit), order, new ResultCallback() {

			@Override
			public void onSuccess(Object object) {

				ArrayList<CommentListItemBean> list = (ArrayList<CommentListItemBean>) object;
				if(list == null) {
					// A null result is handled as a failure with the local code -99, so the
					// failure path also covers a response that did not yield a list.
					onFailure(-99);
					return;
				}

				if(isFirstLoad) {
					isFirstLoad = false;
					hideLoadingView();
				}

				// An empty first page shows a no-comments message; an empty later page passes
				// null, so no message replaces the rows already shown.
				if(list.isEmpty())
					listView.setPageResult(0, start == 1 ? "暂无评论" : null);
				else {

					if(start == 1)
						adapter.setData(list);
					else
						adapter.appendData(list);

					// Reports the size of this page only, not the running total held in comments.
					listView.setListCount(list.size());
				}
			}

			@Override
			public void onFailure(int statusCode) {
				// Hides the loading view even after the first load has passed; the failure message
				// is set only while isFirstLoad is still true.
				hideLoadingView();

				if(isFirstLoad)
					listView.setPageResult(0, "加载失败");
				listView.loadFailed();
			}
		});
	}

	@Override
	public void onRefresh(int from, int limit) {

		loadComments(from, limit);
	}

	@Override
	public void onLoadMore(int from, int limit) {

		loadComments(from, limit);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemPress(int position) {

	}

	/**
	 * Guests are sent to login first; otherwise the position is bounds-checked against comments,
	 * since it comes from a row listener bound when the row was last drawn.
	 */
	public void openComment(int position) {
		if (!UserSession.isLogin()) {
			startActivity(new Intent(activity, LoginActivity.class));
			return;
		}

		if(comments == null || comments.isEmpty())
			return;

		if(position < 0 || position >= comments.size())
			return;

		CommentListItemBean comment = comments.get(position);

		// own comment: offer deletion, otherwise reply to it
		String uid = UserSession.getUid();
		// The author id is compared with the logged-in uid: a match opens the delete popup,
		// anything else opens the reply screen with this comment attached.
		if(comment.authorid.equals(uid)) {

			showDeletePopup(comment, position);
		}
		else {
			Intent intent = new Intent(this, ShoppingGoodsCommentActivity.class);

			Bundle bundle = new Bundle();
			if(comment != null)
				bundle.putSerializable("_comment_item", comment);
			bundle.putSerializable("_goods_info", goodsInfo);
			intent.putExtras(bundle);

			startActivityForResult(intent, 10001);
		}
	}

	private void showDeletePopup(final CommentListItemBean comment, final int position) {
		// The popup content view is inflated once and reused, while a new PopupWindow is built on
		// every call after any earlier one is dismissed.
		if (popupView == null)
			popupView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);

		if (popupWindow != null) {
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			popupWindow = null;
		}

		TextView pai = (TextView) popupView.findViewById(R.id.pop_upload_pai);
		TextView recipe = (TextView) popupView.findViewById(R.id.pop_upload_recipe);
		TextView cancel = (TextView) popupView.findViewById(R.id.pop_upload_cancel);
		TextView expand = (TextView) popupView.findViewById(R.id.pop_upload_expand);

		// The final true makes the window focusable; the transparent background drawable lets
		// outside touches dismiss it.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.AnimationPop);
		// A freshly inflated main layout is used only as the parent token for showAtLocation,
		// pinning the popup to the bottom edge.
		popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.main, null), Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);

		// The mask stays visible for exactly as long as the popup, because the dismiss listener
		// hides it again.
		maskView.setVisibility(View.VISIBLE);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		// The popup layout has four labelled options; two are hidden, one is relabelled as delete
		// and cancel keeps its role.
		recipe.setVisibility(View.GONE);
		expand.setVisibility(View.GONE);

		pai.setText("删除");
		pai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissPopup();

				deleteComment(UserSession.getUid(), comment.cid, position);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});

	}

	private void dismissPopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			// Nulling the field lets showDeletePopup and later calls tell that no window is open.
			popupWindow = null;
		}
	}

	private void deleteComment(String uid, final String cid, final int position) {

		// The progress dialog is closed in both the success and the failure callback.
		showProgressDialog(this, null, "正在删除评论,请稍后...");

		ApiClient.deleteGoodsComment(this, cid, uid, "", "", new ResultCallback() {

			@Override
			public void onSuccess(Object object) {

				int result = -1;
				try {
					// The response text is parsed as an integer: "1" means deleted and "0"
					// refused; anything unparsable keeps -1 and falls to the last branch, which
					// shows the timeout text followed by -1.
					result = Integer.valueOf(object.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				if (result == 1) {
					UiUtils.showToast(activity, "删除成功");
					// The row is looked up by its comment id, since the list may have changed
					// while the request was pending.
					for (int i = 0; i < comments.size(); i++) {
						if (cid.equals(comments.get(i).cid)) {
							comments.remove(i);
							break;
						}
					}
					// notifyDataSetChanged runs even when no entry with this cid was found, which
					// only redraws the same rows.
					adapter.notifyDataSetChanged();
				} else if (result == 0)
					UiUtils.showToast(activity, "删除失败");
				else
					UiUtils.showToast(activity, "网络超时，请稍后再试..." + result);

				dismissProgressDialog();
			}

			@Override
			public void onFailure(int statusCode) {
				UiUtils.showToast(activity, "网络超时，请稍后再试...");

				dismissProgressDialog();
			}
		});
	}

	@Override
	public boolean hasMore() {
		// Always false; paging ends through the page counts passed to setPageResult and
		// setListCount.
		return false;
	}
	
	@Override
	public void finish() {
		// The _isSuccessed extra is set only when a comment was posted, so a plain back press
		// leaves the result unset.
		if(isCommentPosted) {
			Intent intent = new Intent();
			intent.putExtra("_isSuccessed", true);
			
			setResult(RESULT_OK, intent);
		}
		
		super.finish();
	}

	/**
	 * Shows the shared banner's title and back button; back goes through finish so the
	 * posted-comment result is still delivered.
	 */
	protected boolean setupBanner() {
		TextView textView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backView = (ImageView) findViewById(R.id.base_banner_back_left);
		textView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
		textView.setText("评论");
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		return true;
	}

	@Override
	public void onBack() {
		finish();
	}

	/**
	 * Reads the activity's comments field directly, so reassigning that field in setData is enough
	 * for later getView calls to see the new list.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments != null ? comments.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; rows are bound straight from comments by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View target, ViewGroup parent) {

			CommentViewHolder viewHolder = null;
			// New rows keep their CommentViewHolder in the view tag; recycled rows take it back
			// from there instead of looking their views up again.
			if (target == null) {
				ViewGroup viewGroup = (ViewGroup) getLayoutInflater()
						.inflate(R.layout.item_comment_list, null);
				target = viewGroup;
				viewHolder = new CommentViewHolder(viewGroup);
				viewGroup.setTag(viewHolder);
			} else
				viewHolder = (CommentViewHolder) target.getTag();

			viewHolder.bindData(comments.get(position), position, this);

			// Listeners are set again on every bind so a recycled row opens the comment at its
			// current position, not the one it was first drawn for.
			viewHolder.replyMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openComment(position);
				}
			});

			target.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openComment(position);
				}
			});

			return target;
		}

		public boolean setData(List<CommentListItemBean> list) {
			if (comments != null)
				comments.clear();

			// The field now refers to the list from the response, and notifyDataSetInvalidated
			// makes the list view rebuild its rows.
			comments = list;
			notifyDataSetInvalidated();

			return true;
		}

		public boolean appendData(List<CommentListItemBean> list) {
			if (list == null)
				return false;

			if (comments == null)
				comments = new ArrayList<CommentListItemBean>();

			// Entries are copied one by one into comments, so the caller's list is not kept.
			for (int i = 0; i < list.size(); i++) {
				CommentListItemBean hotImage = list.get(i);
				comments.add(hotImage);
			}	

			notifyDataSetChanged();

			return true;
		}
	}

	/**
	 * Caches the row's child views; the reference view starts hidden and bindData shows it only
	 * for comments that quote another one.
	 */
	public class CommentViewHolder {

		View itemView;
		UserAvatarView avatarView;
		TextView nameView;
		TextView dateView;
		TextView referenceView;
		ImageView replyImage;
		TextView replyMessage;
		RelativeLayout replyImageLayout;

		public CommentViewHolder(ViewGroup view) {
			itemView = view;

			avatarView = (UserAvatarView) view
					.findViewById(R.id.item_comment_list_photo);
			nameView = (TextView) view.findViewById(R.id.item_comment_list_name);
			dateView = (TextView) view.findViewById(R.id.item_comment_list_date);
			referenceView = (TextView) view.findViewById(R.id.item_comment_list_reference_control);
			referenceView.setLineSpacing(0, 1.4f);
			replyImage = (ImageView) view.findViewById(R.id.item_comment_list_reply_image);
			replyMessage = (TextView) view.findViewById(R.id.item_comment_list_reply_msg);
			replyMessage.setLineSpacing(0, 1.4f);
			replyImageLayout = (RelativeLayout) view.findViewById(R.id.item_comment_list_reply_image_lay);

			referenceView.setVisibility(View.GONE);
		}

		public void bindData(final CommentListItemBean bean, final int position, BaseAdapter adapter) {
			avatarView.setAvatar(activity, bean.avatar, bean.authorid);
			avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), UserCenterActivity.class);
					intent.putExtra("uid", "" + bean.authorid);
					startActivity(intent);
				}
			});

			// A row with a picture first shows a 125dp square placeholder; the size is replaced
			// once the bitmap arrives.
			if(bean.pic != null && !bean.pic.equals("")) {
				final RelativeLayout.LayoutParams params = (LayoutParams) replyImage.getLayoutParams();
				params.height = UiUtils.dip2px(activity, 125);
				params.width = UiUtils.dip2px(activity, 125);
				replyImage.setLayoutParams(params);
				replyImage.setVisibility(View.VISIBLE);

				// Target width is the screen width minus 99dp. For example, with 99dp at 297px on
				// a 1080px screen the width is 783px, and a 500x400 bitmap gets scale 1.566 and
				// height 626px, so the aspect ratio is kept.
				final int imageWidth = screenWidth - UiUtils.dip2px(activity,
						99);
				ImageLoader.loadImage(replyImage, bean.pic, 0, new ImageLoadListener() {

					@Override
					public void onImageLoaded(ImageView imageView, Bitmap bitmap,
							String imageUrl, boolean isLocal) {
						if (bitmap == null)
							return;

						if (imageView == null)
							return;

						float fBitWidth = bitmap.getWidth();
						float fBitHeight = bitmap.getHeight();

						float scale = imageWidth / fBitWidth;
						int height = (int) (fBitHeight * scale);

						params.height = height;
						params.width = imageWidth;
						imageView.setLayoutParams(params);
					}
				});

				replyImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ImagePreviewActivity.openSingle(activity, bean.pic);
					}
				});
			}
			else {
				replyImage.setVisibility(View.GONE);
				// Clearing the click listener keeps a recycled row without a picture from opening
				// the previous row's image.
				replyImage.setOnClickListener(null);
			}

			nameView.setText(bean.author);
			
			// The floor number is shown only when it is non-empty and not the literal text "null";
			// floors "3" gives "3#，" followed by the date.
			if(StringUtils.isEmpty(bean.floors) == false 
					&& bean.floors.equals("null") == false) {
				dateView.setText(bean.floors + "#，" + bean.dateline);
			}
			else
				dateView.setText(bean.dateline);

			bindMessage(replyMessage, bean);

			// The quoted comment is shown as "cuname: cmessage" only when both ccid and cuname are
			// non-empty.
			if(bean.ccid != null && !bean.ccid.equals("")
					&& bean.cuname != null && !bean.cuname.equals("")) {

				SpannableString ref = UiUtils.toSpannable(activity, (bean.cuname 
						+ ": " + bean.cmessage));
				referenceView.setText(ref);
				referenceView.setVisibility(View.VISIBLE);
			}
			else
				referenceView.setVisibility(View.GONE);

		}

		private void bindMessage(TextView view, CommentListItemBean comment) {
			
			if(comment.aboutusers == null || comment.aboutusers.isEmpty()) {
				view.setText(UiUtils.toSpannable(activity, comment.message));

				return;
			}

			// append " @name" for each mentioned user and remember its span
			ArrayList<HashMap<String, Object>> mentionedIds = new ArrayList<HashMap<String, Object>>();
			String message = comment.message;
			for(int i = 0; i < comment.aboutusers.size(); i++) {
				AboutuserDeta aboutuser = comment.aboutusers.get(i);

				HashMap<String, Object> map = new HashMap<String, Object>();
				// A uid that does not parse becomes 0, so its link opens the user page with uid
				// "0".
				map.put("uid", StringUtils.parseInt(aboutuser.uid, 0));
				// Offsets are taken before and after each append. For message "hi" and user "ann"
				// the start is 2 and the end 7, so the span covers " @ann" including its leading
				// space.
				map.put("start_index", message.length());

				message += " @" + aboutuser.username;
				map.put("end_index", message.length());
				mentionedIds.add(map);
			}

			SpannableString string = UiUtils.toSpannable(activity, message);
			for (final HashMap<String, Object> mention : mentionedIds) {

				ClickableSpan clickableSpan = new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(activity, UserCenterActivity.class);
						intent.putExtra("uid", String.valueOf(mention.get("uid")));
						startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						// Mentions are drawn in a fixed red-pink colour without an underline.
						ds.setColor(0xffff6767);
						ds.setUnderlineText(false);
					}
				};

				string.setSpan(clickableSpan, (Integer) mention.get("start_index"),
						(Integer) mention.get("end_index"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

			// LinkMovementMethod is what passes touches on to the ClickableSpans; without it the
			// mentions would not respond.
			view.setMovementMethod(LinkMovementMethod.getInstance());
			view.setText(string, BufferType.SPANNABLE);
		}

	}

}
