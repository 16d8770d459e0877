/*
 * Binds each comment row: avatar, author badge, like count, a message with clickable @mentions, an
 * optional attached image with upload progress or retry, and a quoted reply. A row tap sends
 * logged-out users to login, asks the author to confirm deleting their own comment, or reports
 * other comments to commentActionListener. Likes post to the server and update the item in place;
 * deletion goes through DeleteConfirmHandler and DeleteCommentCallback, which read this adapter's
 * activity, requestParams and commentActionListener fields. Upload events reach the list through
 * updateUploadState, which writes progress and state into the matching item and redraws its row.
 * Image size limits are computed when a holder is created and shared by all rows.
 */
package com.valdadex.android.adapter;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.modle.AboutuserData;
import com.valdadex.android.modle.CommentListModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.service.OssUploadManager;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.util.VibratorUtil;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.view.MscListIconView;
import com.valdadex.android.view.UserAvatarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentAdapter extends BaseQuickAdapter<CommentListModle, CommentAdapter.CommentViewHolder> {

	/**
	 * These three limits are set in the CommentViewHolder constructor and read by
	 * computeImageSize. A holder always exists before convert runs, so they are filled by the time
	 * any image is sized.
	 */
	private float minImageSize = 0, maxImageWidth, maxImageHeight;

    MscBaseActivity activity;
	/**
	 * Created on first use by DeleteConfirmHandler and reused for every delete, so each request
	 * overwrites the same three keys.
	 */
	HashMap<String, Object> requestParams;
	private String currentUid;          // 作者 uid，用于显示评论的作者标识

	/**
	 * 评论操作回调：点击某条评论 / 删除某条评论。
	 */
	public interface OnCommentActionListener {
		/** 点击他人的评论，附带点击位置屏幕Y坐标 */
		void onCommentClick(int position, int locationY);
		/** 删除评论成功 */
		void onCommentDeleted(int position);
	}

	/**
	 * Public because DeleteCommentCallback reads it directly. When it is null, taps on other
	 * users' comments and successful deletions are not reported.
	 */
	public OnCommentActionListener commentActionListener;



	public CommentAdapter(MscBaseActivity activity, String currentUid) {
		super(R.layout.item_comment);
		this.activity = activity;
		this.currentUid = currentUid;

		// Row taps take one of three paths: logged out opens login, the user's own comment
		// (authorid equal to the session uid) opens the delete confirmation, and anyone else's
		// comment goes to the listener.
		setOnItemClickListener((adapter, view, position) -> {
			if (!UserSession.isLoggedIn()) {
				LoginActivityWithVerificationCode.startIfAllowed(activity);
				return;
			}

			if (getItem(position).authorid.equals(UserSession.getUid())) {
				// 自己的评论：弹出删除确认
				confirmDelete(position);
			} else {
				// 触发评论点击回调，传递屏幕坐标
				if (commentActionListener != null) {
					int[] location = new int[2];
					// location[1] is the top edge of the tapped row in screen pixels, and it is
					// passed on as locationY.
					view.getLocationOnScreen(location);
					commentActionListener.onCommentClick(position, location[1]);
				}
			}
		});

		EmptyViewHelper.setupEmptyView(activity, this, "暂无评论", "还不快来抢沙发");
	}

	/**
	 * 设置评论操作回调
	 */
	public void setCommentActionListener(OnCommentActionListener listener) {
		this.commentActionListener = listener;
	}

	/**
	 * 评论点赞
	 */
	private void likeComment(int position) {
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(activity);
			return;
		}

		HashMap<String, Object> requestParams = new HashMap<>();
		requestParams.put("cid", getItem(position).cid);
		// Every "id" substring is removed from idtype, so "articleid" is sent as "article".
		requestParams.put("type", getItem(position).idtype.replace("id", ""));
		requestParams.put("id", getItem(position).id);

		MscHttp.postMap(activity, "comment_addCommentLike", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String msg, int errorCode) {
				ToastUtil.showToast(activity, msg);
			}

			@Override
			public void onSuccess(String data) {
				// A count that cannot be parsed restarts from 0, so "12" becomes "13" but "abc"
				// becomes "1".
				int dingNum = StringUtils.parseInt(getItem(position).dingnum, 0);
				getItem(position).dingnum = String.valueOf(++dingNum);
				getItem(position).iszan = "1";
				// position is a data index, so the header count is added to reach the adapter
				// position. The item is passed as a payload for a partial rebind.
				notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
				VibratorUtil.vibrateIfEnabled();
			}
		});
	}

	private void setMessageWithMentions(TextView messageView, CommentListModle model) {
		// 处理@提及，使其可点击并跳转到用户主页
		if (model.aboutusers == null || model.aboutusers.isEmpty()) {
			messageView.setText(StringUtils.toSpannable(activity, model.message));
			return;
		}

		// 收集所有@提及的位置信息
		ArrayList<HashMap<String, Object>> atList = new ArrayList<>();
		for (AboutuserData user : model.aboutusers) {
			// indexOf finds only the first occurrence, so a repeated "@name" is clickable once.
			// Users whose mention is not in the text get no span.
			int atIndex = model.message.indexOf("@" + user.username);
			if (atIndex < 0) {
				continue;
			}
			HashMap<String, Object> atInfo = new HashMap<>();
			atInfo.put("uid", user.uid);
			atInfo.put("start", atIndex);
			atInfo.put("end", atIndex + ("@" + user.username).length());
			atList.add(atInfo);
		}

		if (atList.isEmpty()) {
			messageView.setText(StringUtils.toSpannable(activity, model.message));
			return;
		}

		// 创建带点击事件的 SpannableString
		SpannableString spannableString = StringUtils.toSpannable(activity, model.message);

		// Each span closes over its own atInfo, so a tap opens the uid of the mention that was
		// actually touched.
		for (HashMap<String, Object> atInfo : atList) {
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					UserCenterActivity.start(activity, (String) atInfo.get("uid"));
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(0xFFFF6767); // #FF6767
					ds.setUnderlineText(false);
				}
			}, (Integer) atInfo.get("start"), (Integer) atInfo.get("end"), 33);
		}

		// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		messageView.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Fits an image into the maxImageWidth × maxImageHeight box, writes width and height into
	 * sizeArray, and returns whether to show the long-image marker. With a 556 × 1010 box, a 1112
	 * × 4000 image scales to a height of 2000, which exceeds 1.5 × 1010 = 1515, so it returns true
	 * with size 556 × 1010. A 400 × 300 image keeps its own size.
	 */
	private boolean computeImageSize(int[] sizeArray, String strWidth, String strHeight) {
		if (sizeArray == null) {
			sizeArray = new int[2];
		}
		boolean isLongImage = false;
		float imgHeight = StringUtils.parseInt(strHeight, 0);
		float imgWidth = StringUtils.parseInt(strWidth, 0);
		// Sizes that are missing or unparsable parse to 0, which falls here and gets the full box.
		if (imgHeight <= minImageSize || imgWidth <= minImageSize) {
			sizeArray[0] = (int) maxImageWidth;
			sizeArray[1] = (int) maxImageHeight;
		} else {
			if (imgHeight > maxImageHeight || imgWidth > maxImageWidth) {
				if (imgWidth > maxImageWidth) {
					float scaledHeight = (imgHeight * maxImageWidth) / imgWidth;
					sizeArray[0] = (int) maxImageWidth;
					if (scaledHeight > maxImageHeight) {
						isLongImage = scaledHeight > maxImageHeight * 1.5f;
						sizeArray[1] = (int) maxImageHeight;
					} else {
						sizeArray[1] = (int) scaledHeight;
					}
				} else if (imgHeight > maxImageHeight) {
					isLongImage = imgHeight > maxImageHeight * 1.5f;
					sizeArray[0] = (int) maxImageWidth;
					sizeArray[1] = (int) maxImageHeight;
				}
			} else {
				sizeArray[0] = (int) imgWidth;
				sizeArray[1] = (int) imgHeight;
			}
		}

		return isLongImage;
	}

	@Override
	protected void convert(CommentViewHolder viewHolder, CommentListModle item) {
		TapOnlyTouchUtil.setTapOnlyTouchListener(viewHolder.itemView);

		// 头像与用户信息
		viewHolder.avatarView.setAvatar(activity, item.avatar, item.authorid);
		viewHolder.avatarView.setOnClickListener(v -> UserCenterActivity.start(activity, item.authorid));

		viewHolder.usernameView.setText(item.author);
		// The author badge shows only when the comment's author is currentUid. A null authorid
		// hides it.
		viewHolder.authorView.setVisibility((item.authorid != null && item.authorid.equals(currentUid)) ? View.VISIBLE : View.GONE);

		viewHolder.zanNumView.setText(item.getZanNum());
		viewHolder.zanNumView.setSelected(item.isZan());
		viewHolder.floorView.setText(item.getFloorAndTime());

		// 点赞点击
		if (!item.isZan()) {
			// Liked rows get a null listener so a recycled holder does not keep a previous row's
			// like handler.
			viewHolder.zanNumView.setOnClickListener(v -> {
				// Checked again at tap time because a successful like sets iszan after this row
				// was bound.
				if (item.isZan()) {
					return;
				}
				// Converts the holder's adapter position to a data index. A detached holder yields
				// a negative value, which is dropped.
				int capturePosition = viewHolder.getAdapterPosition() - getHeaderLayoutCount();
				if (capturePosition >= 0 && capturePosition < getItemCount()) {
					likeComment(capturePosition);
				}
			});
		} else {
			viewHolder.zanNumView.setOnClickListener(null);
		}

		// 评论内容（支持@提及点击跳转）
		setMessageWithMentions(viewHolder.messageView, item);

		// 重置上传状态 UI
		viewHolder.progressLayout.setVisibility(View.GONE);
		viewHolder.retryView.setVisibility(View.GONE);

		// 同步上传状态
		if (OssUploadManager.getInstance().hasRecord(item.cid)) {
			item.local_picPath = OssUploadManager.getInstance().getPath(item.cid);
			item.local_aliPath = OssUploadManager.getInstance().getAliPath(item.cid);
			item.local_state = OssUploadManager.getInstance().getState(item.cid);
		}

		// 评论图片展示与上传状态
		if (StringUtils.isEmpty(item.local_picPath)) {
			if (StringUtils.isEmpty(item.pic)) {
				viewHolder.imageParentLayout.setVisibility(View.GONE);
			} else {
				int[] picSize = new int[2];
				boolean isLongImg = computeImageSize(picSize, item.picwidth, item.picheight);
				viewHolder.imageParentLayout.getLayoutParams().width = picSize[0];
				viewHolder.imageParentLayout.getLayoutParams().height = picSize[1];
				viewHolder.imageParentLayout.requestLayout();
				ImageLoader.displayInActivity(activity, item.pic, viewHolder.imageView, picSize[0], picSize[1]);
				viewHolder.imageParentLayout.setVisibility(View.VISIBLE);
				viewHolder.longImageIcon.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
				viewHolder.imageParentLayout.setOnClickListener(v -> PhotoViewDialog.Factory.newInstance(item.pic, viewHolder.imageView).show(activity.getSupportFragmentManager(), null));
			}
		} else {
			// The local file is decoded first so its real pixel size can be measured before the
			// box is laid out.
			Glide.with(activity).asBitmap().load(new File(item.local_picPath)).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					if (activity == null || activity.finished || resource == null) {
						return;
					}
					// The holder may have been rebound to another comment while decoding.
					if (getItem(viewHolder.getAdapterPosition() - getHeaderLayoutCount()) != item) {
						return;
					}
					String w = String.valueOf(resource.getWidth());
					String h = String.valueOf(resource.getHeight());
					// Stores the measured size on the item as strings, the same form in which
					// server sizes arrive.
					item.picwidth = w;
					item.picheight = h;

					int[] picSize = new int[2];
					boolean isLongImg = computeImageSize(picSize, w, h);
					viewHolder.imageParentLayout.getLayoutParams().width = picSize[0];
					viewHolder.imageParentLayout.getLayoutParams().height = picSize[1];
					viewHolder.imageParentLayout.requestLayout();
					ImageLoader.displayInActivity(activity, item.local_picPath, viewHolder.imageView, picSize[0], picSize[1]);
					viewHolder.imageParentLayout.setVisibility(View.VISIBLE);
					viewHolder.longImageIcon.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
					// The preview opens the local file, or falls back to the server picture once
					// the local path is empty.
					viewHolder.imageParentLayout.setOnClickListener(v -> PhotoViewDialog.Factory.newInstance(StringUtils.isEmpty(item.local_picPath) ? item.pic : item.local_picPath, viewHolder.imageView)
							.show(activity.getSupportFragmentManager(), null));
				}
			});
			// State "2" shows retry and state "1" shows progress. Any other state leaves both
			// hidden from the reset above.
			if (item.getLocal_state().equals("2")) {
				viewHolder.retryView.setVisibility(View.VISIBLE);
				viewHolder.retryView.setOnClickListener(v -> {
					// Restarts the upload with the stored paths and marks the item "1" so the
					// redraw shows the progress bar instead of retry.
					OssUploadManager.getInstance().startUpload(item.local_picPath, item.local_aliPath, item.cid, false);
					item.local_state = "1";
					notifyItemRangeChanged(viewHolder.getAdapterPosition(), 1);
				});
				viewHolder.progressLayout.setVisibility(View.GONE);
			} else if (item.getLocal_state().equals("1")) {
				viewHolder.retryView.setVisibility(View.GONE);
				viewHolder.progressLayout.setVisibility(View.VISIBLE);
				// A zero on either side shows 0% and avoids dividing by a zero total.
				if (item.local_progress_curr == 0 || item.local_progress_total == 0) {
					viewHolder.progressBar.setProgress(0);
					viewHolder.progressTextView.setText("0%");
				} else {
					viewHolder.progressBar.setMax((int) item.local_progress_total);
					viewHolder.progressBar.setProgress((int) item.local_progress_curr);
					// For example, 512 of 2048 bytes gives 0.25 × 100, which is shown as "25%".
					viewHolder.progressTextView.setText((int) ((float) item.local_progress_curr / item.local_progress_total * 100.0F) + "%");
				}
			}
		}

		// 回复引用内容
		if (StringUtils.isEmpty(item.cmessage)) {
			viewHolder.replyContentView.setVisibility(View.GONE);
		} else {
			// The quote reads cuname, then a separator, then cmessage. The separator includes an
			// author marker when the quoted user is currentUid.
			SpannableStringBuilder replyBuilder = new SpannableStringBuilder(item.cuname)
					.append((item.cuid != null && item.cuid.equals(currentUid)) ? "（作者）：" : "：")
					.append(StringUtils.toSpannable(activity, item.cmessage));
			if (!StringUtils.isEmpty(item.cpic)) {
				replyBuilder.append("[查看图片]");
				replyBuilder.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						PhotoViewDialog.Factory.newInstance(item.cpic, viewHolder.replyContentView).show(activity.getSupportFragmentManager(), null);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xFF3E9999);
						ds.setUnderlineText(false);
					}
				}, replyBuilder.length() - 6, replyBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.replyContentView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			viewHolder.replyContentView.setText(replyBuilder, TextView.BufferType.SPANNABLE);
			viewHolder.replyContentView.setVisibility(View.VISIBLE);
		}
	}

	public class CommentViewHolder extends BaseViewHolder {

		public UserAvatarView avatarView;
		public TextView usernameView;
		public TextView authorView;
		public TextView floorView;
		public TextView messageView;
		public TextView replyContentView;
		public MscListIconView zanNumView;

		public FrameLayout imageParentLayout;
		public ImageView imageView;
		public View retryView;
		public View longImageIcon;
		public View progressLayout;
		public ProgressBar progressBar;
		public TextView progressTextView;

		public CommentViewHolder(View itemView) {
			super(itemView);

			// 按屏幕宽度计算评论图片的尺寸范围
			maxImageWidth = ((activity.screenWidth - MscTools.dpToPx(activity, 80 + 2)) * 2) / 3;
			maxImageHeight = (int) (maxImageWidth / 0.55);
			minImageSize = MscTools.dpToPx(activity, 10);

			avatarView = itemView.findViewById(R.id.item_comment_content_avatar);
			usernameView = itemView.findViewById(R.id.item_comment_content_username);
			floorView = itemView.findViewById(R.id.item_comment_content_floor);
			authorView = itemView.findViewById(R.id.item_comment_content_author);
			messageView = itemView.findViewById(R.id.item_comment_content_msg);
			replyContentView = itemView.findViewById(R.id.item_comment_content_replycontent);
			imageView = itemView.findViewById(R.id.item_comment_content_img);
			imageParentLayout = itemView.findViewById(R.id.item_comment_content_img_parent);
			progressLayout = itemView.findViewById(R.id.item_comment_content_img_progress_lay);
			progressBar = itemView.findViewById(R.id.item_comment_content_img_progress);
			progressTextView = itemView.findViewById(R.id.item_comment_content_img_progress_text);
			longImageIcon = itemView.findViewById(R.id.item_comment_content_img_long);
			retryView = itemView.findViewById(R.id.item_comment_content_img_retry);
			zanNumView = itemView.findViewById(R.id.item_comment_content_zannum);
		}
	}

	/**
	 * 处理评论图片的上传进度与上传状态事件。
	 */
	public void updateUploadState(EventMessage event) {
		// Events arriving after the activity has finished are ignored.
		if (activity == null || activity.finished) return;

		String commentId = event.getString("id");

		// Progress events update only the first comment whose cid matches.
		if (event.getBoolean("isUpdateProgress")) {
			if (getData() == null || getData().size() <= 0) return;
			long currentSize = event.getLong("currentSize");
			long totalSize = event.getLong("totalSize");
			for (int i = 0; i < getData().size(); i++) {
				if (getItem(i).cid.equals(commentId)) {
					getItem(i).local_progress_curr = currentSize;
					getItem(i).local_progress_total = totalSize;
					// Progress is stored in every case but redrawn only while the row is in upload
					// state "1".
					if (!getItem(i).getLocal_state().equals("1")) {
						return;
					}
					notifyItemRangeChanged(getHeaderLayoutCount() + i, 1, getItem(i));
					return;
				}
			}
			return;
		}

		String state = event.getString("state");
		if (state == null || getData() == null || getData().size() <= 0) return;

		for (int i = 0; i < getData().size(); i++) {
			if (getItem(i).cid.equals(commentId)) {
				// "3" clears the remote path and state, and "2" marks the upload as failed. Other
				// states change nothing, but the first matching row is still redrawn.
				if (state.equals("3")) {
					getItem(i).local_aliPath = null;
					getItem(i).local_state = null;
				} else {
					if (state.equals("2")) {
						getItem(i).local_state = state;
					}
				}
				notifyItemRangeChanged(getHeaderLayoutCount() + i, 1, getItem(i));
				return;
			}
		}
	}

	/**
	 * The position is fixed when the dialog opens and is used later by both the request and the
	 * removal.
	 */
	private void confirmDelete(int position) {
		DialogUtil.showConfirmDialog(activity, "", "确定要删除评论吗？", "删除", "取消", new DeleteConfirmHandler(this, position), null, null);
	}
}
