/*
 * Shows a paged list of comments for the item whose id arrives in the "mfid" intent extra, with
 * three sort tabs (hot, ascending, descending) that each reset the list and reload page one.
 * Loading goes through loadComments, which refreshes the count on page 1 and then replaces or
 * appends rows in CommentAdapter, whose rows are filled by CommentViewHolder. Tapping a row opens
 * a reply screen for another user's comment, or a delete menu for the current user's own comment.
 * A new comment, reply or delete sets isSuccessed, and finish() then returns RESULT_OK with a
 * "_isSuccessed" extra to the caller.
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

public class MofangCommentList extends BaseActivity implements RefreshListView.OnRefreshListener {

	/**
	 * Holds this activity, used as the Context inside anonymous listeners and callbacks; it is set
	 * in onCreate before initViews, so the listeners never see it null.
	 */
	private BaseActivity activity;
	/**
	 * Id from the launching intent, sent with every count, list and delete-related request and
	 * passed on to the compose screen.
	 */
	private String mfid;

	private TextView countText;
	private View hotTab, ascTab, descTab;
	private RefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mfid = getIntent().getStringExtra("mfid");
		// Without an id nothing can be loaded, so the activity closes before any layout is set.
		if (StringUtils.isEmpty(mfid)) {
			finish();
			return;
		}

		setContentView(R.layout.lay_recipe_comment_list);
		activity = this;
		initViews();

		// The first tab is chosen by simulating a click, which runs that tab's listener and so
		// triggers the first load; no tab is selected yet, so the isSelected guard lets the click
		// through.
		if (getIntent().getBooleanExtra("isHot", false)) {
			sortOrder = "hot";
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

		// Each tab listener follows the same order: ignore a click on the selected tab, hide
		// scroll-to-top, reset the list, select only itself, set sortOrder, then reload page 1
		// with 20 rows. sortOrder must be set before onRefresh because loadComments reads it when
		// building the request.
		hotTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hotTab.isSelected()) {
					return;
				}
				listView.hideScrollToTop();
				resetListView(listView);

				hotTab.setSelected(true);
				ascTab.setSelected(false);
				descTab.setSelected(false);

				sortOrder = "hot";
				onRefresh(1, 20);
			}
		});
		ascTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ascTab.isSelected()) {
					return;
				}
				listView.hideScrollToTop();
				resetListView(listView);

				ascTab.setSelected(true);
				hotTab.setSelected(false);
				descTab.setSelected(false);

				sortOrder = "asc";
				onRefresh(1, 20);
			}
		});
		descTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (descTab.isSelected()) {
					return;
				}
				listView.hideScrollToTop();
				resetListView(listView);

				descTab.setSelected(true);
				hotTab.setSelected(false);
				ascTab.setSelected(false);

				sortOrder = "desc";
				onRefresh(1, 20);
			}
		});
	}

	private void initViews() {
		initBanner();

		listView = (RefreshListView) findViewById(R.id.lay_recipe_comment_listview);
		listView.setOnRefreshListener(this);
		// The scroll-to-top control sits 20dp left of centre and 120dp above the bottom; on a
		// 1080px-wide screen at density 3 the x anchor is 540 - 60 = 480px.
		int anchor = screenWidth / 2 - UiUtils.dip2px(this, 20);
		listView.setScrollToTopAnchor(maskView, anchor, screenHeight
				- UiUtils.dip2px(this, 120));
		listView.setAdapter(adapter);

		// Leaves 50dp of space below the last row.
		listView.setPadding(0, 0, 0, UiUtils.dip2px(activity, 50));
		View floatText = findViewById(R.id.lay_recipe_comment_list_text);
		floatText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing a comment needs a login; a logged-out user only gets the login screen.
				// Request code 10001 is shared with the reply flow, so onActivityResult handles
				// both.
				if (!UserSession.isLogin()) {
					startActivity(new Intent(activity, LoginActivity.class));
					return;
				}

				Intent intent = new Intent(activity, MofangCommentActivity.class);
				intent.putExtra("mfid", mfid);
				startActivityForResult(intent, 10001);
			}
		});
	}

	private void loadCommentCount() {
		// The count arrives as a String and is formatted into the banner text; on failure the
		// banner keeps its previous text.
		CommentApi.getCommentCount(this, mfid, "mfid", new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				countText.setText("共" + StringUtils.formatCount((String) obj) + "条");
			}
			@Override
			public void onFailure(int errorCode) {
			}
		});
	}

	/**
	 * Backing list read directly by the adapter; setComments replaces this reference with the list
	 * from the API, so it does not stay the ArrayList created here.
	 */
	private List<CommentListItemBean> comments = new ArrayList<CommentListItemBean>();
	private CommentAdapter adapter = new CommentAdapter();
	/**
	 * True until the first non-null list response; it controls the full-screen loading state and
	 * whether a failure message replaces the list.
	 */
	private boolean isFirstLoad = true;
	/**
	 * One of "hot", "asc" or "desc"; sent with each list request and read by the view holder to
	 * decide whether floor numbers are shown.
	 */
	private String sortOrder = "desc";

	/**
	 * Page 1 reloads the count and replaces all rows; later pages append. An empty page ends
	 * paging through setPageResult(0, ...), with a message only when page 1 is empty.
	 */
	public void loadComments(final int page, int pageSize) {
		if (isFirstLoad) {
			showLoading(STATE_LOADING);
		}
		if (page == 1) {
			loadCommentCount();
		}
		CommentApi.getCommentList(activity, mfid, "mfid", String.valueOf(page),
				String.valueOf(pageSize), sortOrder, new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object obj) {
						ArrayList<CommentListItemBean> data = (ArrayList<CommentListItemBean>) obj;
						// A null result goes through onFailure with code -99, so loading state is
						// cleared the same way as for a failed request.
						if (data == null) {
							onFailure(-99);
							return;
						}
						if (isFirstLoad) {
							isFirstLoad = false;
							hideLoading();
						}
						if (data.isEmpty()) {
							listView.setPageResult(0, page == 1 ? "暂无评论" : null);
							return;
						} else {
							if (page == 1) {
								adapter.setComments(data);
							} else {
								adapter.appendComments(data);
							}
						}
						// Reports how many rows this page delivered.
						listView.setListCount(data.size());
					}

					@Override
					public void onFailure(int errorCode) {
						hideLoading();
						// Before the first success a failure shows the failure message in place of
						// the list; later failures only mark the load as failed.
						if (isFirstLoad){
							listView.setPageResult(0, "加载失败");
						}
						listView.loadFailed();
					}
				});
	}

	/**
	 * Set after a new comment or reply returns OK, or after a successful delete; finish() turns it
	 * into the result for the caller.
	 */
	private boolean isSuccessed = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both new comments and replies use request code 10001; on RESULT_OK the list reloads from
		// page 1 in the current sort order.
		if (resultCode == RESULT_OK && requestCode == 10001) {
			//从评论窗口返回，如果有新评论，则刷新列表
			isSuccessed = true;
			listView.showLoadingFooter();
			onRefresh(1, 20);
		}
	}

	/**
	 * The back arrow calls the overridden finish(), so the result for the caller is still
	 * attached.
	 */
	protected boolean initTitleBar() {
		// 显示Banner部分
		TextView banner = (TextView) findViewById(R.id.base_banner_text_title);// 标题
		ImageView imgBack = (ImageView) findViewById(R.id.base_banner_back_left);// 返回
		banner.setVisibility(View.VISIBLE);
		imgBack.setVisibility(View.VISIBLE);
		banner.setText("评论");
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	public void onBackAction() {
		finish();
	}

	@Override
	public void finish() {
		if (isSuccessed) {
			Intent intent = new Intent();
			intent.putExtra("_isSuccessed", true);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	public void onRefresh(int page, int pageSize) {
		loadComments(page, pageSize);
	}

	@Override
	public void onLoadMore(int page, int pageSize) {
		loadComments(page, pageSize);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemPress(int position) {
	}

	/**
	 * Reads the outer comments field on every call, so replacing that reference in setComments
	 * changes what getCount and getView see.
	 */
	class CommentAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			CommentViewHolder holder;
			// A row is inflated only when no recycled view is offered; the holder is kept as the
			// tag so recycled rows skip the view lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_comment_list, null);
				holder = new CommentViewHolder((ViewGroup) convertView);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}

			holder.bind(comments.get(position), position, this);

			// Listeners are set again on every bind because a recycled view may now show a
			// different position; each captures the position of this bind.
			holder.replyMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCommentItemClick(position);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCommentItemClick(position);
				}
			});
			return convertView;
		}

		/**
		 * Clears the old list, then adopts data itself as the backing list and invalidates so the
		 * list view rebuilds; it returns true in every case.
		 */
		public boolean setComments(List<CommentListItemBean> data) {
			if (comments != null) {
				comments.clear();
			}
			comments = data;
			notifyDataSetInvalidated();

			return true;
		}

		/**
		 * A null page returns false and leaves the rows unchanged; otherwise each item is added in
		 * order before notifying.
		 */
		public boolean appendComments(List<CommentListItemBean> data) {
			if (data == null) {
				return false;
			}

			if (comments == null) {
				comments = new ArrayList<CommentListItemBean>();
			}

			for (int i = 0; i < data.size(); i++) {
				CommentListItemBean item = data.get(i);
				comments.add(item);
			}
			notifyDataSetChanged();
			return true;
		}
	}

	/**
	 * Ignored when logged out or when position is outside the list. If the comment's authorid
	 * equals the session uid the delete menu opens; otherwise the reply screen gets the comment
	 * under "_comment_item" plus mfid, with request code 10001.
	 */
	public void onCommentItemClick(int position) {
		if (!UserSession.isLogin())
			return;
		if (comments == null || comments.isEmpty())
			return;
		if (position < 0 || position >= comments.size())
			return;

		CommentListItemBean temp = comments.get(position);
		String userId = UserSession.getUid();
		// 当点击自己的评论时, 弹出菜单, 否则回复评论
		if (temp.authorid.equals(userId)) {
			showCommentMenu(temp, position);
		} else {
			Intent intent = new Intent(this, MofangCommentActivity.class);
			Bundle bundle = new Bundle();
			if (temp != null) {
				bundle.putSerializable("_comment_item", temp);
			}
			bundle.putString("mfid", mfid);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10001);
		}
	}

	/**
	 * The window is rebuilt on each showCommentMenu call, while popupView is inflated once and
	 * reused.
	 */
	private PopupWindow popupWindow;
	private View popupView;

	private void showCommentMenu(final CommentListItemBean temp, final int position) {
		if (popupView == null) {
			popupView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
		}
		// Any earlier window is dismissed and dropped so only one menu is shown at a time.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}

		TextView pop_upload_pai = (TextView) popupView.findViewById(R.id.pop_upload_pai);
		TextView pop_upload_recipe = (TextView) popupView.findViewById(R.id.pop_upload_recipe);
		TextView pop_upload_cancel = (TextView) popupView.findViewById(R.id.pop_upload_cancel);
		TextView pop_upload_expand = (TextView) popupView.findViewById(R.id.pop_upload_expand);

		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.AnimationPop);
		popupWindow.showAtLocation(
				getLayoutInflater().inflate(R.layout.main, null),
				Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// The mask is shown while the menu is open and hidden by the dismiss listener, so the
		// delete and cancel buttons and an outside tap all clear it.
		maskView.setVisibility(View.VISIBLE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		// Only the first entry, relabelled for delete, and the cancel entry stay visible.
		pop_upload_recipe.setVisibility(View.GONE);
		pop_upload_expand.setVisibility(View.GONE);

		pop_upload_pai.setText("删除");

		pop_upload_pai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();

				String userId = UserSession.getUid();
				deleteComment(userId, temp.cid, position);
			}
		});
		pop_upload_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
	}

	/**
	 * Nulling the field makes the next showCommentMenu build a fresh window.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	/**
	 * The reply is parsed as an int: 1 is success, 0 shows a failure toast, and anything else,
	 * including -1 when parsing fails, shows a timeout toast with the code appended. The progress
	 * dialog is dismissed on every path.
	 */
	private void deleteComment(String userId, final String commentId, final int position) {
		showProgressDialog(this, null, "正在删除评论,请稍后...");
		ApiClient.deleteComment(this, commentId, userId, "", "", new ResultCallback() {
			public void onSuccess(Object obj) {
				int retcode = -1;
				try {
					retcode = Integer.valueOf(obj.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (retcode == 1) {
					UiUtils.showToast(activity, "删除成功");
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
					// Marks the list as changed so finish() reports it to the caller.
					isSuccessed = true;
				} else if (retcode == 0) {
					UiUtils.showToast(activity, "删除失败");
				} else {
					UiUtils.showToast(activity, "网络超时，请稍后再试..." + retcode);
				}
				dismissProgressDialog();
			}
			public void onFailure(int errorCode) {
				UiUtils.showToast(activity, "网络超时，请稍后再试...");
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Looks up one row's child views once in the constructor; bind refills every view each time
	 * because rows are recycled.
	 */
	public class CommentViewHolder {
		View itemView;

		UserAvatarView avatar;
		TextView nameText, dateText;
		TextView referenceText;

		ImageView replyImage;
		TextView replyMsg;
		RelativeLayout replyImageLay;

		public CommentViewHolder(ViewGroup v) {
			itemView = v;
			avatar = (UserAvatarView) v.findViewById(R.id.item_comment_list_photo);
			nameText = (TextView) v.findViewById(R.id.item_comment_list_name);
			dateText = (TextView) v.findViewById(R.id.item_comment_list_date);
			referenceText = (TextView) v
					.findViewById(R.id.item_comment_list_reference_control);
			referenceText.setLineSpacing(0, 1.4f);

			replyImage = (ImageView) v.findViewById(R.id.item_comment_list_reply_image);
			replyMsg = (TextView) v.findViewById(R.id.item_comment_list_reply_msg);
			replyMsg.setLineSpacing(0, 1.4f);
			replyImageLay = (RelativeLayout) v
					.findViewById(R.id.item_comment_list_reply_image_lay);

			// Hidden by default; bind shows it only when the comment quotes another comment.
			referenceText.setVisibility(View.GONE);
		}

		@SuppressWarnings("deprecation")
		public void bind(final CommentListItemBean bean, int position, BaseAdapter adapter) {

			avatar.setAvatar(activity, bean.avatar, bean.authorid);// 设置头像

			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), UserCenterActivity.class);
					intent.putExtra("uid", bean.authorid + "");
					startActivity(intent);
				}
			});

			// With a picture the image starts as a 125dp square, then after loading is resized to
			// imageWidth keeping the aspect ratio: at 1080px wide and density 3, imageWidth is
			// 1080 - 297 = 783, and a 600x400 bitmap gives 783/600 = 1.305 and a height of 522.
			if (bean.pic != null && !bean.pic.equals("")) {// 配图
				final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) replyImage
						.getLayoutParams();
				layoutParams.height = UiUtils.dip2px(activity, 125);
				layoutParams.width = UiUtils.dip2px(activity, 125);
				replyImage.setLayoutParams(layoutParams);
				replyImage.setVisibility(View.VISIBLE);

				final int imageWidth = screenWidth - UiUtils.dip2px(activity, 99);

				ImageLoader.load(replyImage, bean.pic, 0, new ImageLoadListener() {
					@Override
					public void onLoaded(ImageView iv, Bitmap bitmap, String url,
							boolean isEmpty) {
						if (bitmap == null) {
							return;
						}
						if (iv == null) {
							return;
						}
						int bitmapWidth = bitmap.getWidth();
						int bitmapHeight = bitmap.getHeight();
						float pro = (float) imageWidth / bitmapWidth;
						layoutParams.height = (int) (bitmapHeight * pro);
						layoutParams.width = imageWidth;
						iv.setLayoutParams(layoutParams);
					}
				});

				replyImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagePreviewActivity.openSingle(activity, bean.pic);
					}
				});
			} else {
				// The click listener is cleared so a recycled row cannot open a previous row's
				// picture.
				replyImage.setVisibility(View.GONE);
				replyImage.setOnClickListener(null);
			}

			nameText.setText(bean.author);
			// The floor prefix is shown only outside hot order and when floors is non-empty and
			// not the literal text "null".
			if (sortOrder.equals("hot") || StringUtils.isEmpty(bean.floors) || bean.floors.equals("null")) {
				dateText.setText(bean.dateline);
			} else {
				dateText.setText(bean.floors + "#，" + bean.dateline);
			}

			bindReplyText(bean);
			// A quoted comment is shown as "name: message" only when both ccid and cuname are
			// non-empty.
			if (bean.ccid != null && !bean.ccid.equals("")
					&& bean.cuname != null && !bean.cuname.equals("")) {
				SpannableString span = UiUtils.toSpannable(activity, bean.cuname
						+ ": " + bean.cmessage);
				referenceText.setText(span);
				referenceText.setVisibility(View.VISIBLE);
			} else {
				referenceText.setVisibility(View.GONE);
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private void bindReplyText(final CommentListItemBean bean) {
			if (bean.aboutusers == null || bean.aboutusers.isEmpty()) {
				replyMsg.setText(UiUtils.toSpannable(activity, bean.message));
			} else {
				ArrayList<HashMap<String, Object>> atTags = new ArrayList<HashMap<String, Object>>();
				int start = 0, end = 0;
				String text = bean.message;
				for (CommentListItemBean.AboutuserDeta deta : bean.aboutusers) {
					HashMap<String, Object> temp = new HashMap<String, Object>();
					// The uid is stored as an int, 0 when unparseable, and turned back into a
					// string when the profile screen opens.
					temp.put("uid", StringUtils.toInt(deta.uid, 0));

					start = text.length();
					text += " @" + deta.username;
					end = text.length();

					temp.put("start_index", start);
					temp.put("end_index", end);

					atTags.add(temp);
				}

				SpannableString spannable = UiUtils.toSpannable(activity, text);
				for (final HashMap tag : atTags) {
					spannable.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(activity, UserCenterActivity.class);
							intent.putExtra("uid", String.valueOf(tag.get("uid")));
							startActivity(intent);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							// Mentions are drawn in a fixed color without underline.
							ds.setColor(0xffff6767);
							ds.setUnderlineText(false);
						}
					}, (Integer) tag.get("start_index"), (Integer) tag.get("end_index"),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// LinkMovementMethod lets taps reach the ClickableSpans.
				replyMsg.setMovementMethod(LinkMovementMethod.getInstance());
				replyMsg.setText(spannable, TextView.BufferType.SPANNABLE);
			}
		}
	}
}
