/*
 * Lists users in a ListView, each row showing avatar and name. When the static isMe flag is set
 * and the user's otherguanzhu is "1" or "2", the row also shows an unfollow label. Tapping it
 * opens a bottom confirmation popup, and confirming sends MSCApiEx.unUserFolleing. A "1" response
 * removes that uid from the adapter's list and refreshes the rows. followUser sends the same
 * request and removal without the popup. isMe is static, so every instance shares it; it must be
 * set before rows are inflated, because ViewHolder reads it at that moment.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.MSCApiEx;
import com.solvalor.core.MSCApp;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.widget.CircleImageView;

import java.util.ArrayList;

public class AttentionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Anchor for the confirmation popup's showAtLocation call.
	 */
	private ListView listView;
	BaseActivity context;
	/**
	 * The caller's list is held by reference, so the removals after a successful unfollow change
	 * that same list.
	 */
	ArrayList<UserInfoData> mList;
	/**
	 * Read both when a row's holder is created and on every bind.
	 */
	public static boolean isMe = false;

	public AttentionAdapter(BaseActivity context, ArrayList<UserInfoData> mList, ListView listview) {
		this.context = context;
		this.mList = mList;
		this.listView = listview;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// There is no null check here, so the constructor needs a non-null list.
		return mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end of the list produce a null view instead of an exception.
		if (mList.size() > position) {
			ViewHolder vHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_visitor, null);
				vHolder = new ViewHolder(convertView);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			UserInfoData item = mList.get(position);
			UrlImageViewHelper.setUrlDrawable(vHolder.icon, item.avatar, R.drawable.user_information_icon);
			vHolder.name.setText(item.username);
			// The uid in the tag is what the popup reads to know whom to unfollow; it must stay a
			// String to pass the check in createPop_unUserFolleing.
			vHolder.attention.setId(position);
			vHolder.attention.setTag(item.uid);
			// Example: otherguanzhu "2" with isMe true shows the unfollow label, while "0", empty
			// or isMe false shows nothing.
			if (!StringUtils.isEmpty(item.otherguanzhu) && ("1".equals(item.otherguanzhu) || "2".equals(item.otherguanzhu)) && isMe) {
				vHolder.attention.setText("取消关注");
				if (MSCEnvironment.getUID() != null && context != null && item.uid != null) {
					vHolder.attention.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							createPop_unUserFolleing(v);
						}
					});
				}
			} else {
				// Both text and listener are cleared because convertView is recycled, and a row
				// must not keep another user's label or handler.
				vHolder.attention.setText("");
				vHolder.attention.setOnClickListener(null);
			}
			return convertView;
		}
		return null;
	}

	/**
	 * Sends the unfollow request straight away, with no confirmation. With a null or empty list it
	 * only shows a failure toast.
	 */
	public void followUser(Context context, MSCApp ap, String otherUid) {
		if (mList == null || mList.isEmpty()) {
			AndroidUtils.showTextToast(context, "操作失败！");
			return;
		}
		MSCApiEx.unUserFolleing(context, MSCEnvironment.getUID(), otherUid, new MyUIRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				// Success is a response whose string form is "1". Only the first entry with a
				// matching uid is removed. The break stops the for-each right after the removal,
				// so iteration never continues over the modified list.
				if ("1".equals(obj.toString())) {
					AndroidUtils.showTextToast(context, "取消成功！");
					for (UserInfoData r : mList) {
						String uid = r.uid;
						if (uid != null && uid.equals(otherUid)) {
							mList.remove(r);
							break;
						}
					}
					notifyDataSetChanged();
				} else {
					AndroidUtils.showTextToast(context, "取消失败！");
				}
			}

			@Override
			public void onFailer(int error_code) {
				AndroidUtils.showTextToast(context, "取消失败！");
			}
		});
	}

	/**
	 * 创建popWindow确认取消关注对话框
	 */
	private void createPop_unUserFolleing(View v) {
		// Nothing is shown if there is no data or the tapped view carries no String uid.
		if (mList == null || mList.isEmpty()) {
			AndroidUtils.showTextToast(context, "操作失败！");
			return;
		}
		if (v.getTag() == null || !(v.getTag() instanceof String)) {
			AndroidUtils.showTextToast(context, "操作失败！");
			return;
		}
		View unUserFolleing_view = context.getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
		final TextView upload_pai = (TextView) unUserFolleing_view.findViewById(R.id.pop_upload_pai);// actionsheet确认取消关注
		final TextView upload_cancel = (TextView) unUserFolleing_view.findViewById(R.id.pop_upload_cancel);// actionsheet取消
		// The shared popup layout has a third option, which is hidden so only confirm and cancel
		// remain.
		unUserFolleing_view.findViewById(R.id.pop_upload_recipe).setVisibility(View.GONE);
		// Focusable, with a transparent ColorDrawable(0) background, and shown at the bottom of
		// the list's window.
		final PopupWindow _PopupWindow = new PopupWindow(unUserFolleing_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		_PopupWindow.setAnimationStyle(R.style.AnimationPop);
		_PopupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		_PopupWindow.setFocusable(true);
		_PopupWindow.setOutsideTouchable(true);
		_PopupWindow.setTouchable(true);

		// The activity's overlay frame stays visible while the popup is open. onDismiss hides it
		// again for every way the popup closes: confirm, cancel or an outside touch.
		context._frame_View.setVisibility(View.VISIBLE);
		_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				context._frame_View.setVisibility(View.GONE);
			}
		});
		upload_pai.setText("真的不再关注了");
		upload_cancel.setText("取消");

		// The uid is captured when the popup opens, so recycling the row afterwards cannot change
		// which user is unfollowed.
		final String otherUid = (String) v.getTag();
		upload_pai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// actionsheet确认取消关注
				MSCApiEx.unUserFolleing(context, MSCEnvironment.getUID(), otherUid, new MyUIRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						if ("1".equals(obj.toString())) {
							AndroidUtils.showTextToast(context, "取消成功！");
							for (UserInfoData r : mList) {
								String uid = r.uid;
								if (uid != null && uid.equals(otherUid)) {
									mList.remove(r);
									break;
								}
							}
							notifyDataSetChanged();
						} else {
							AndroidUtils.showTextToast(context, "取消失败！");
						}
					}

					@Override
					public void onFailer(int error_code) {
						AndroidUtils.showTextToast(context, "取消失败！");
					}
				});

				// Dismisses right after sending the request without waiting; the success or
				// failure toast arrives later from the listener.
				_PopupWindow.dismiss();
			}
		});

		upload_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Actionsheet取消(关闭对话框)
				_PopupWindow.dismiss();

			}
		});
	}

	class ViewHolder {
		public CircleImageView icon;
		public TextView name;
		public TextView attention;

		public ViewHolder(View v) {
			icon = (CircleImageView) v.findViewById(R.id.item_visitor_icon);
			icon.enable_edge();
			name = (TextView) v.findViewById(R.id.item_visitor_username);
			attention = (TextView) v.findViewById(R.id.item_visitor_addattention);
			// Rows inflated while isMe is false keep the layout's default visibility for the
			// label, even if isMe is set later.
			if (isMe) {
				attention.setVisibility(View.VISIBLE);
				attention.setSelected(true);
			}
		}
	}
}
