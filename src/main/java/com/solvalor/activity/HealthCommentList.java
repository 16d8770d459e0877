/*
 * Shows a paged list of comments for the article whose id arrives in the launching intent, with
 * three sort tabs (hot, ascending, descending). Clicking a tab resets the list and loads page one
 * through loadComments, which asks CommentApi for a page in the current order. Page one replaces
 * the adapter's data and later pages are appended, and each page-one request also refreshes the
 * count banner. The adapter, the item-click handler and the delete flow all read the shared
 * comments field. Tapping your own comment offers deletion, tapping another opens the reply
 * screen, and an OK result from that screen reloads page one.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HealthCommentList extends BaseActivity implements RefreshListView.OnRefreshListener {

	private RefreshListView listView;
	/**
	 * Article id taken from the "id" extra, sent with every count, list and reply request.
	 */
	private String commentId;
	/**
	 * Backing list for the adapter; setData swaps in the list object returned by the server, so
	 * later appends and deletions modify that object.
	 */
	private List<CommentListItemBean> comments = new ArrayList<CommentListItemBean>();
	private CommentAdapter adapter = new CommentAdapter();
	private BaseActivity context;
	/**
	 * Stays true until the first successful response; it gates the full-screen loading view and
	 * the failure footer.
	 */
	private boolean firstLoad = true;
	/**
	 * Sort key sent to the server, one of "hot", "asc" or "desc"; bind also reads it to decide
	 * whether floor numbers are shown.
	 */
	private String order = "desc";
	private TextView countText;
	private View hotTab, ascTab, descTab;
	private boolean resultSuccessful = false;
	private PopupWindow popupWindow;
	private View popupView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an id the activity finishes before any layout is set, so no views or requests
		// are created.
		commentId = getIntent().getStringExtra("id");
		if (StringUtils.isEmpty(commentId)) {
			finish();
			return;
		}
		setContentView(R.layout.lay_recipe_comment_list);
		context = this;
		initView();
		
		// performClick runs the tab's listener; no tab is selected yet, so the listener marks it
		// selected and issues the first page-one load.
		if (getIntent().getBooleanExtra("isHot", false)) {
			order = "hot";
			hotTab.performClick();
		} else {
			descTab.performClick();
		}
	}
	
	private void initBanner() {
		countText = (TextView) findViewById(R.id.lay_recipe_comment_list_banner_num);
		hotTab = findViewById(R.id.lay_recipe_comment_list_banner_hot_lay);
		ascTab = findViewById(R.id.lay_recipe_comment_list_banner_asc_lay);
		descTab = findViewById(R.id.lay_recipe_comment_list_banner_desc_lay);
		hotTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing, which avoids a duplicate
				// reload.
				if (hotTab.isSelected()) {
					return;
				}
				// Paging state and rows are reset before the order changes, so pages of the new
				// order are not mixed with rows of the old one.
				listView.resetLoadState();
				resetListView(listView);
				hotTab.setSelected(true);
				ascTab.setSelected(false);
				descTab.setSelected(false);
				order = "hot";
				// Each order switch restarts at page 1 with 20 rows per page.
				onRefresh(1, 20);
			}
		});
		ascTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ascTab.isSelected()) {
					return;
				}
				listView.resetLoadState();
				resetListView(listView);
				ascTab.setSelected(true);
				hotTab.setSelected(false);
				descTab.setSelected(false);
				order = "asc";
				onRefresh(1, 20);
			}
		});
		descTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (descTab.isSelected()) {
					return;
				}
				listView.resetLoadState();
				resetListView(listView);
				descTab.setSelected(true);
				hotTab.setSelected(false);
				ascTab.setSelected(false);
				order = "desc";
				onRefresh(1, 20);
			}
		});
	}

	private void initView() {
		initBanner();
		listView = (RefreshListView) findViewById(R.id.lay_recipe_comment_listview);
		listView.setOnRefreshListener(this);
		// The scroll-to-top anchor sits 20dp left of the horizontal centre and 120dp above the
		// bottom; on a 1080px-wide screen at density 3 that gives x = 540 - 60 = 480.
		listView.setScrollToTopAnchor(maskView,
				screenWidth / 2 - UiUtils.dipToPx(this, 20),
				screenHeight - UiUtils.dipToPx(this, 120));
		listView.setAdapter(adapter);
		// Leaves 50dp of padding below the last row.
		listView.setPadding(0, 0, 0,UiUtils.dipToPx(context, 50));

		findViewById(R.id.lay_recipe_comment_list_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Guests are sent to the login screen instead of the reply screen.
						if (!UserSession.isLogin()) {
							Intent loginIntent = new Intent(context,
									LoginActivity.class);
							startActivity(loginIntent);
							return;
						}
						Intent intent = new Intent(context,
								HealthCommentActivity.class);
						intent.putExtra("id", commentId);
						// Request code 10001 is the one onActivityResult checks before reloading.
						startActivityForResult(intent, 10001);
					}

				});
	}

	private void loadCommentCount() {
		CommentApi.getCommentCount(this, commentId, "articleid",
				new ResultCallback() {

					@Override
					public void onSuccess(Object obj) {
						// The result is cast to String and shown as "共N条"; a failed request leaves
						// the banner unchanged.
						countText.setText("共" + StringUtils.toDisplayString((String) obj) +"条");
					}

					@Override
					public void onFailure(int errorCode) {}
					
		});
	}

	public void loadComments(final int page, final int pagesize) {
		// The full-screen loading view is shown only until the first page arrives; later loads
		// rely on the list's own indicators.
		if (firstLoad) {
			showLoadingView(STATE_LOADING);
		}
		// The count is refetched only with page-one requests: tab switches, reloads after a reply,
		// and pull-to-refresh.
		if (page ==1) {
			loadCommentCount();
		}
		CommentApi.getCommentList(context, commentId, "articleid", String
				.valueOf(page), String.valueOf(pagesize), order,
				new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object obj) {
						ArrayList<CommentListItemBean> result = (ArrayList<CommentListItemBean>) obj;
						// A null list is handled like a failed request, with code -99.
						if (result == null) {
							onFailure(-99);
							return;
						}
						if (firstLoad) {
							firstLoad = false;
							hideLoadingView();
						}
						if (result.isEmpty()) {
							// An empty page leaves the current rows in place; the "暂无评论" text is
							// only used when page 1 itself is empty.
							listView.setFooterStatus(0, page == 1 ? "暂无评论"
									: null);
						} else {
							// Page 1 replaces the whole list and later pages append; setListCount
							// receives the size of this page only.
							if (page == 1) {
								adapter.setData(result);
							} else {
								adapter.appendData(result);
							}
							listView.setListCount(result.size());
						}
					}

					@Override
					public void onFailure(int errorCode) {
						hideLoadingView();
						// The failure footer appears only while no page has ever loaded; otherwise
						// the existing rows stay and only the loading indicator stops.
						if (firstLoad) {
							listView.setFooterStatus(0, "加载失败");
						}
						listView.stopLoading();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from request 10001 reloads; resetPage runs first so later load-more
		// requests continue from page 2.
		if (resultCode == RESULT_OK && requestCode == 10001) {
			listView.resetPage();
			onRefresh(1, 20);
		}
	}
	
	@Override
	public void onRefresh(int page, int pageSize) {
		// Refresh and load-more share loadComments; the page number alone decides whether rows are
		// replaced or appended.
		loadComments(page, pageSize);
	}

	@Override
	public void onLoadMore(int page, int pageSize) {
		loadComments(page, pageSize);
	}

	/**
	 * Ignores taps from guests, taps on an empty list, and positions outside the current list,
	 * which can be stale after a reload or deletion.
	 */
	public void onItemClick(int position) {
		if (!UserSession.isLogin()) {
			return;
		}
		if (comments == null || comments.isEmpty()) {
			return;
		}

		if (position < 0 || position >= comments.size()) {
			return;
		}
		
		final CommentListItemBean bean = comments.get(position);
		String uid = UserSession.getUid();
		// Comments written by the logged-in user open the delete popup; all others open the reply
		// screen.
		if (bean.authorid.equals(uid)) {	//是当前用户的评论
			showDeletePopup(bean, position);
		} else {
			// Passes the tapped comment and the article id to the reply screen under request code
			// 10001, so a successful reply reloads page one.
			Intent intentThe = new Intent(HealthCommentList.this,
					HealthCommentActivity.class);
			Bundle bundle = new Bundle();
			if (bean != null) {
				bundle.putSerializable("_comment_item", bean);
			}
			bundle.putString("id", commentId);
			intentThe.putExtras(bundle);
			startActivityForResult(intentThe, 10001);
		}
	}
	
	private void showDeletePopup(final CommentListItemBean bean, final int position) {

		// The popup layout is inflated once and reused, while the PopupWindow is rebuilt on every
		// call after any earlier one is dismissed.
		if (popupView == null) {
			popupView = getLayoutInflater().inflate(
					R.layout.lay_pop_upload, null);
		}
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
		TextView paiView = (TextView) popupView
				.findViewById(R.id.pop_upload_pai);
		TextView recipeView = (TextView) popupView
				.findViewById(R.id.pop_upload_recipe);
		TextView cancelView = (TextView) popupView
				.findViewById(R.id.pop_upload_cancel);
		TextView expandView = (TextView) popupView
				.findViewById(R.id.pop_upload_expand);
		// Full width, content height, and focusable so the popup receives touches.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.AnimationPop);
		popupWindow.showAtLocation(
				getLayoutInflater().inflate(R.layout.main, null),
				Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// The mask is shown while the popup is open; the dismiss listener hides it however the
		// popup closes, whether by button, outside touch or back key.
		this.maskView.setVisibility(View.VISIBLE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				HealthCommentList.this.maskView.setVisibility(View.GONE);
			}
		});
		
		// Only the first row of the shared popup layout is used, relabelled "删除"; the other option
		// rows are hidden.
		recipeView.setVisibility(View.GONE);
		expandView.setVisibility(View.GONE);
		paiView.setText("删除");

		paiView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopup();
				String userId = UserSession.getUid();
				// The dismissPopup call above also hides the mask through the dismiss listener
				// before the request starts.
				deleteComment(userId, bean.cid, position);
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});

	}

	private void dismissPopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	/**
	 * The commentId parameter is the tapped comment's cid and shadows the article-id field inside
	 * this method.
	 */
	private void deleteComment(String userId, final String commentId, final int position) {
		showProgressDialog(this, null, "正在删除评论,请稍后...");
		ApiClient.deleteComment(this, commentId, userId, "", "", new ResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				// The server replies with a number as text: 1 means deleted, 0 means refused, and
				// any other or unparsable value (which stays -1) shows the timeout message with
				// that value appended.
				int isSucceed = -1;
				try {
					isSucceed = Integer.valueOf(obj.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (isSucceed == 1) {// 删除成功
					UiUtils.showToast(context, "删除成功");
					// The count is reloaded from the server rather than decremented locally.
					loadCommentCount();
					// The row is looked up by its comment id, since the list may have changed
					// while the request was pending.
					for (int i = 0; i < comments.size(); i++) {
						if (commentId.equals(comments.get(i).cid)) {
							comments.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					
				} else if (isSucceed == 0) {
					UiUtils.showToast(context, "删除失败");
				}else {
					UiUtils.showToast(context, "网络超时，请稍后再试..."+isSucceed);
				}
				// The progress dialog is dismissed on every branch and on failure.
				dismissProgressDialog();
			}

			@Override
			public void onFailure(int errorCode) {
				UiUtils.showToast(context, "网络超时，请稍后再试...");
				dismissProgressDialog();
			}
		});
	}
	/**
	 * Shows the "评论" title and a back arrow that finishes the activity, and returns true.
	 */
	protected boolean initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView leftView = (ImageView) findViewById(R.id.base_banner_back_left);
		
		titleView.setVisibility(View.VISIBLE);
		leftView.setVisibility(View.VISIBLE);

		titleView.setText("评论");
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HealthCommentList.this.finish();
			}
		});
		return true;
	}
	
	@Override
	public void onClick(View v) {}

	/**
	 * Caches one row's child views; a holder is created once per inflated row and rebound to
	 * whichever comment the row shows as rows are recycled.
	 */
	public class CommentHolder {
		UserAvatarView avatar;
		TextView nameText, dateText, referenceText, replyMsg;
		ImageView replyImage;
		RelativeLayout replyImageLay;
		View rootView;

		public CommentHolder(ViewGroup rootView) {
			this.rootView = rootView;
			avatar = (UserAvatarView) rootView
					.findViewById(R.id.item_comment_list_photo);
			nameText = (TextView) rootView
					.findViewById(R.id.item_comment_list_name);
			dateText = (TextView) rootView
					.findViewById(R.id.item_comment_list_date);
			referenceText = (TextView) rootView
					.findViewById(R.id.item_comment_list_reference_control);
			referenceText.setLineSpacing(0, 1.4f);
			replyImage = (ImageView) rootView
					.findViewById(R.id.item_comment_list_reply_image);
			replyMsg = (TextView) rootView
					.findViewById(R.id.item_comment_list_reply_msg);
			replyMsg.setLineSpacing(0, 1.4f);
			replyImageLay = (RelativeLayout) rootView
					.findViewById(R.id.item_comment_list_reply_image_lay);
			// The quoted-comment view starts hidden; bind shows it only when the comment quotes
			// another.
			referenceText.setVisibility(View.GONE);
		}

		public void bind(final CommentListItemBean bean, final int position,
				BaseAdapter adapter) {
			avatar.setAvatar(context, bean.avatar, bean.authorid);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent();
					userIntent.setClass(getApplicationContext(),
							UserCenterActivity.class);
					userIntent.putExtra("uid", "" + bean.authorid);
					HealthCommentList.this.startActivity(userIntent);
				}
			});
			// A recycled row may still carry a previous comment's image listener, so it is cleared
			// when there is no picture.
			if (bean.pic == null || "".equals(bean.pic)) {
				replyImage.setVisibility(View.GONE);
				replyImage.setOnClickListener(null);
			} else {
				// The same params object first sizes a 125dp square placeholder and is later
				// resized by the load callback.
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) replyImage
						.getLayoutParams();
				params.height = UiUtils.dipToPx(context, 125);
				params.width = UiUtils.dipToPx(context, 125);
				replyImage.setLayoutParams(params);
				replyImage.setVisibility(View.VISIBLE);
				// The widest the image may be: screen width minus 99dp.
				final int imageMaxWidth = screenWidth - UiUtils.dipToPx(context, 99);
				ImageLoader.display(replyImage, bean.pic, 0,
						new ImageLoadListener() {

							@Override
							public void onImageLoaded(ImageView imageView,
									Bitmap bitmap, String imageUri,
									boolean isCache) {
								if (bitmap == null) {
									return;
								}
								if (imageView == null) {
									return;
								}
								// scale the loaded image to the available width, keeping its aspect ratio
								float imageWidth = bitmap.getWidth();
								float imageHeight = bitmap.getHeight();
								// Width is set to the maximum and height scaled by the same
								// factor; for a 900px maximum and a 600x400 bitmap the scale is
								// 1.5, giving 900x600.
								float scale = imageMaxWidth / imageWidth;
								params.height = (int) (imageHeight * scale);
								params.width = imageMaxWidth;
								imageView.setLayoutParams(params);
							}
						});
				replyImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagePreviewActivity.openSingle(context, bean.pic);
					}
				});
			}

			nameText.setText(bean.author);
			// Floor numbers are hidden in hot order and when floors is empty or the literal
			// "null"; floors "12" with dateline "D" shows "12#，D".
			if (order.equals("hot") || StringUtils.isEmpty(bean.floors) || bean.floors.equals("null")) {
				dateText.setText(bean.dateline);
			} else {
				dateText.setText(bean.floors + "#，" + bean.dateline);
			}

			bindMessage(bean);
			// The quoted comment needs both ccid and cuname to be non-empty; otherwise the view is
			// hidden again, since rows are reused.
			if (bean.ccid != null && !"".equals(bean.ccid)
					&& (bean.cuname != null && !"".equals(bean.cuname))) {
				referenceText.setText(UiUtils.toSpannable(
						context,
						bean.cuname + ": "
								+ bean.cmessage));
				referenceText.setVisibility(View.VISIBLE);
			} else {
				referenceText.setVisibility(View.GONE);
			}
		}

		private void bindMessage(CommentListItemBean bean) {
			// Without mentioned users the message is converted and shown without clickable names.
			if (bean.aboutusers == null || bean.aboutusers.isEmpty()) {
				CharSequence message = UiUtils.toSpannable(
						context, bean.message);
				replyMsg.setText(message);
				return;
			}
			// Each mentioned user is appended as " @name" and its span range recorded; for message
			// "hi" and user "ann" the range is 2 to 7, covering " @ann".
			List<HashMap<String, Integer>> indexs = new ArrayList<HashMap<String, Integer>>();
			String totalMessage = bean.message;
			for (CommentListItemBean.AboutuserDeta item : bean.aboutusers) {
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				// The uid is parsed to int, falling back to 0 when it is not a number.
				map.put("uid", StringUtils.parseInt(item.uid, 0));
				map.put("start_index", totalMessage.length());
				totalMessage = totalMessage + " @" + item.username;
				map.put("end_index", totalMessage.length());
				indexs.add(map);
			}
			final SpannableString message = UiUtils.toSpannable(
					context, totalMessage);
			for (final HashMap<String, Integer> item : indexs) {
				message.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(context,
								UserCenterActivity.class);
						intent.putExtra("uid", String.valueOf(item.get("uid")));
						startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						// Mentions are drawn in a fixed red without an underline.
						ds.setColor(0xffff6767);
						ds.setUnderlineText(false);
					}
				}, item.get("start_index"), item.get("end_index"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// LinkMovementMethod lets the ClickableSpans receive taps inside the TextView.
			replyMsg.setMovementMethod(LinkMovementMethod.getInstance());
			replyMsg.setText(message, TextView.BufferType.SPANNABLE);
		}

	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (comments != null) {
				return comments.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CommentHolder holder;
			// A new row gets a holder stored as its tag; a recycled row reuses the holder from
			// that tag.
			if (convertView == null) {
				convertView = (ViewGroup) getLayoutInflater().inflate(
						R.layout.item_comment_list, null);
				holder = new CommentHolder((ViewGroup) convertView);
				convertView.setTag(holder);
			}else {
				holder = (CommentHolder) convertView.getTag();
			}
			holder.bind(comments.get(position), position, this);
			// Both listeners are set again on every getView so they capture the row's current
			// position.
			holder.replyMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HealthCommentList.this.onItemClick(position);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HealthCommentList.this.onItemClick(position);
				}
			});
			return convertView;
		}

		/**
		 * The old list is cleared before the passed list becomes the backing list, and the views
		 * are invalidated.
		 */
		public boolean setData(List<CommentListItemBean> items) {
			if (comments != null) {
				comments.clear();
			}
			comments = items;
			notifyDataSetInvalidated();
			return true;
		}

		/**
		 * A null page returns false and changes nothing; otherwise each item is appended in order
		 * and the views are refreshed.
		 */
		public boolean appendData(List<CommentListItemBean> items) {
			if (items == null) {
				return false;
			}
			if (comments == null) {
				comments = new ArrayList<CommentListItemBean>();
			}
			for (int i = 0; i < items.size(); i++) {
				CommentListItemBean item = items.get(i);
				comments.add(item);
			}
			notifyDataSetChanged();
			return true;
		}
		
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onItemPress(int position) {
		
	}
	
	@Override
	public void finish() {
		// RESULT_OK with "_isSuccessed" is returned only when resultSuccessful is true; otherwise
		// no result is set.
		if (resultSuccessful) {
			Intent data = new Intent();
			data.putExtra("_isSuccessed", true);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
}
