/*
 * Lists users by avatar and name only. followUser switches a follow on or off by comparing a given
 * TextView's text with the attention and attentioned string resources. Text equal to attention
 * sends addUserFolleing, and text equal to attentioned sends unUserFolleing. Any other text does
 * nothing. On a "1" response the TextView's text and selected state are flipped, and the item's
 * isfollow is set to "1" or "3".
 */
package com.solvalor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.LoginActivity;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.MSCApiEx;
import com.solvalor.core.MSCApp;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.widget.CircleImageView;

import java.util.ArrayList;

public class FansAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * A single field that getView overwrites on every call, so it holds the holder of the most
	 * recently bound row.
	 */
	ViewHolder vHolder = null;
	Context context;
	ArrayList<UserInfoData> mList;
	private ListView listView;
	public FansAdapter(Context context, ArrayList<UserInfoData> mList,ListView listview) {
		this.listView=listview;
		this.context = context;
		this.mList = mList;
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
		return convertView;
	}

	/**
	 * 关注或取消关注用户
	 * @param context 
	 * @param ap
	 * @param otherUid
	 * @param tv
	 * @param position
	 */
	public void followUser(Context context, MSCApp ap, String otherUid, final TextView tv, final int position) {
		// The callbacks later index mList with this position, so the list must keep its order
		// until the response arrives.
		if(mList==null||mList.size()<=position||position<0){
			AndroidUtils.showTextToast(context, "操作失败！");
			return;
		}
		if(tv==null){
			AndroidUtils.showTextToast(context, "操作失败！");
			return;
		}
		final String isSttention=tv.getText().toString();
		final String attention=context.getResources().getString(R.string.attention);
		final String attentioned=context.getResources().getString(R.string.attentioned);
		// When following: a logged-in user with a non-null otherUid sends the request, a user who
		// is not logged in is sent to LoginActivity, and a logged-in user with a null uid gets a
		// failure toast.
		if(attention.equals(isSttention)){
			if(MSCEnvironment.is_login_successed()&&otherUid!=null){
				MSCApiEx.addUserFolleing(context, MSCEnvironment.getUID(), otherUid, new MyUIRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						// Compares the object itself, unlike the unfollow branch's toString(), so
						// success here needs the response to be the String "1".
						if("1".equals(obj)){
							// Clears the compound drawables; the unfollow branch does not restore
							// them.
							tv.setCompoundDrawables(null, null, null, null);
							tv.setText(attentioned);
							tv.setSelected(false);
							AndroidUtils.showTextToast(context, "添加成功！");
							mList.get(position).isfollow="1";
						}else{
							AndroidUtils.showTextToast(context, "添加失败！");
						}
					}
					@Override
					public void onFailer(int error_code) {
						AndroidUtils.showTextToast(context, "添加失败！");
					}
				});
			}else if(!MSCEnvironment.is_login_successed()){
				Intent intent=new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}else{
				AndroidUtils.showTextToast(context, "添加失败！");
			}
		}else if(attentioned.equals(isSttention)){
			// This branch does not check the login state before sending.
			MSCApiEx.unUserFolleing(context, MSCEnvironment.getUID(), otherUid, new MyUIRequestListener() {
				@Override
				public void onSuccess(Object obj) {
					if("1".equals(obj.toString())){
						tv.setText(attention);
						tv.setSelected(true);
						AndroidUtils.showTextToast(context, "取消成功！");
						mList.get(position).isfollow="3";
					}else{
						AndroidUtils.showTextToast(context, "取消失败！");
					}
				}
				@Override
				public void onFailer(int error_code) {
					AndroidUtils.showTextToast(context, "取消失败！");
				}
			});
		}
	}

	class ViewHolder {
		public CircleImageView icon;
		public TextView name;

		public ViewHolder(View v) {
			icon = (CircleImageView) v.findViewById(R.id.item_visitor_icon);
			icon.enable_edge();
			name = (TextView) v.findViewById(R.id.item_visitor_username);
		}
	}
}
