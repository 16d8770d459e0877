/*
 * Loads native ads from the Baidu and Tencent SDKs, filters them against small per-network
 * blacklists of image URLs kept in SharedPreferences, and binds a chosen ad into one of four row
 * layouts. loadNativeAds hands surviving ads to an AdLoadCallback. The caller then passes an ad to
 * showBaiduAd or showTencentAd, which build an AdViewHolder, fill the views for the style, report
 * the impression and forward row clicks to the SDK. Each bound row's close button opens a popup
 * whose shield choice adds the ad's picture URL to that network's blacklist, so later loads skip
 * it. The singleton holds both lazily read blacklists and the one popup shown at a time.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AppActivity;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.activity.BaseFragmentActivity;
import com.solvalor.core.MSCApp;
import com.solvalor.fragment.BaseFragment;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * App内广告工厂
 */
public class MscAdFactory {

	/**
	 * Null until loadShieldLists first reads it from preferences. After that, this in-memory copy
	 * answers every lookup, and the whole list is written back on each change. Holds at most six
	 * Baidu image URLs.
	 */
	private ArrayList<String> baiduShieldedUrls = null;//广告黑名单
	/**
	 * Tencent counterpart of the list above, with the same lifecycle and six-entry limit.
	 */
	private ArrayList<String> tencentShieldedUrls = null;//广告黑名单

	/**
	 * 广告模式
	 */
	public enum MscAdStyle {
		/**
		 * Each constant picks which set of holder views the bind methods fill. Style 2 is the only
		 * one with a description line, and style 4 the only one with an app icon.
		 */
		msc_ad_style_01,
		msc_ad_style_02,
		msc_ad_style_03,
		msc_ad_style_04,
	}

	/**
	 * 广告id
	 */
	public enum MscAdIds {
		/**
		 * Each constant carries the placement id string. loadNativeAds passes getId() of whatever
		 * constant it receives as the Baidu or Tencent argument to that SDK's request as is.
		 */
		tencent_6000522483195702("6000522483195702"),
		tencent_5080522413096713("5080522413096713"),
		tencent_2090022878231281("2090022878231281"),

		baidu_5442913("5442913"),
		baidu_4081217("4081217");

		public String id;

		MscAdIds(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Private, so getInstance is the only way to get the factory. The blacklists and popup
	 * therefore live on that single object.
	 */
	private MscAdFactory() {}

	private static MscAdFactory instance = null;

	/**
	 * Double-checked creation. The outer test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from each building a factory.
	 */
	public static MscAdFactory getInstance() {
		if (null == instance) {
			synchronized (MscAdFactory.class) {
				if (null == instance) {
					instance = new MscAdFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * 加载广告
	 * @param activity
	 * @param mscBaiduAdIds		百度广告id
	 * @param mscTencentAdIds		腾讯广告id
	 * @param callback
	 */
	public void loadNativeAds(
			final Activity activity,
			MscAdIds mscBaiduAdIds,
			MscAdIds mscTencentAdIds,
			final AdLoadCallback callback
	) {
		//加载百度广告
		if(mscBaiduAdIds != null){
			// If the enabled check throws, the exception is only printed and the Baidu request
			// still goes ahead. If it reports disabled, the whole method returns, so a Tencent
			// request passed in the same call is not made either.
			try {
				if(BaiduAdManager.getInstance().isBaiduEnabled(activity) == false) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The listener runs when the SDK answers. onNativeFail is empty, so the callback is
			// not called at all when nothing loads.
			BaiduNative baiduNative = new BaiduNative(activity, mscBaiduAdIds.getId(),
					new BaiduNative.BaiduNativeNetworkListener() {
						@Override
						public void onNativeFail(NativeErrorCode arg0) {}
						@Override
						public void onNativeLoad(List<NativeResponse> list) {
							MSCApp.trackEvent("加载百度广告成功", "加载百度广告成功");

							// Walks the ads in order and hands only the first one whose image URL
							// is not blacklisted (type 1) to the callback, as a single
							// NativeResponse. With [A, B, C] and A blacklisted, only B is
							// delivered; if all three are blacklisted, nothing is.
							if(list != null && !list.isEmpty()){
								for(NativeResponse response : list){
									boolean isShieldedUrl = isShieldedUrl(activity,response.getImageUrl(),1);
									if(!isShieldedUrl){
										callback.onAdLoaded(response);
										break;
									}
								}
							}
						}
					});

			// Applies the SDK-wide red action bar theme before the request is sent.
			AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_RED_THEME);
			RequestParameters requestParameters = new RequestParameters.Builder().build();
			baiduNative.makeRequest(requestParameters);
		}

		//加载腾讯广告
		if(mscTencentAdIds != null){
			try {
				// A disabled Tencent network returns here. An exception from the check is printed
				// and the request goes on.
				if(BaiduAdManager.getInstance().isTencentEnabled(activity) == false) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The error, no-ad and status callbacks are empty, so only a successful load reaches
			// the caller.
			NativeAD nativeAD = new NativeAD(activity, "YOUR_TENCENT_APP_ID" ,mscTencentAdIds.getId(), new NativeAD.NativeAdListener() {
				@Override
				public void onADLoaded(List<NativeADDataRef> list) {
					// Unlike the Baidu path, a whole list is delivered as one object. It holds
					// every ad whose image URL is not blacklisted (type 2), or the unfiltered list
					// if filtering leaves none. So [A, B] with both blacklisted still delivers [A,
					// B], and with only A blacklisted it delivers [B].
					if(list != null && !list.isEmpty()){

						ArrayList<NativeADDataRef> listFilted = new ArrayList<NativeADDataRef>();
						for (NativeADDataRef ad : list) {
							boolean isShieldedUrl = isShieldedUrl(activity,ad.getImgUrl(),2);
							if(!isShieldedUrl){
								listFilted.add(ad);
							}
						}

						if(listFilted.isEmpty()){
							//如果过滤后没有数据则直接使用原列表
							callback.onAdLoaded(list);
						}else{
							//使用过滤后的广告
							callback.onAdLoaded(listFilted);
						}
					}
				}
				@Override
				public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {}
				@Override
				public void onNoAD(AdError adError) {}
				@Override
				public void onADStatusChanged(NativeADDataRef nativeADDataRef) {}
			});
			// Asks the SDK for up to 10 ads in this one load.
			nativeAD.loadAD(10);
		}
	}

	/**
	 * 加载广告黑名单
	 */
	private void loadShieldLists(Activity activity){
		// Each list is read from the "msc_ad_shield" preferences only while its field is null.
		// After the first call the file is not read again, and the in-memory lists are
		// authoritative.
		if(tencentShieldedUrls == null){
			//这里读取黑名单
			String listJson = activity.getSharedPreferences("msc_ad_shield", Context.MODE_PRIVATE).getString("imgurllist_tencent", "");
			// An absent or empty string skips parsing. A parse that yields null falls through to
			// the empty list below, so once this method returns normally neither field is null.
			if (!StringUtils.isEmpty(listJson)){
				tencentShieldedUrls = (ArrayList<String>) JsonUtils.fromJson(listJson,new TypeToken<ArrayList<String>>() {}.getType());
			}

			if(tencentShieldedUrls == null){
				tencentShieldedUrls = new ArrayList<>();
			}
		}

		// Same steps for the Baidu list under its own key.
		if(baiduShieldedUrls == null){
			//这里读取黑名单
			String listJson = activity.getSharedPreferences("msc_ad_shield", Context.MODE_PRIVATE).getString("imgurllist_baidu", "");
			if (!StringUtils.isEmpty(listJson)){
				baiduShieldedUrls = (ArrayList<String>) JsonUtils.fromJson(listJson,new TypeToken<ArrayList<String>>() {}.getType());
			}

			if(baiduShieldedUrls == null){
				baiduShieldedUrls = new ArrayList<>();
			}
		}
	}

	/**
	 * 添加广告url至黑名单
	 * 最多存储6条
	 */
	final void addShieldedUrl(Activity activity,String adUrl, int adType){
		// A null activity or empty URL does nothing. adType 1 means Baidu and 2 Tencent; any other
		// value loads the lists and changes nothing.
		if(activity != null && !StringUtils.isEmpty(adUrl)){
			loadShieldLists(activity);

			if(adType == 1){
				// A URL already listed is neither added twice nor moved. Otherwise it is appended,
				// and past six entries the oldest at index 0 is dropped: with six stored, adding a
				// seventh keeps the newest six. The full list is then rewritten as JSON.
				if(!baiduShieldedUrls.contains(adUrl)){
					baiduShieldedUrls.add(adUrl);
					if(baiduShieldedUrls.size() > 6){
						baiduShieldedUrls.remove(0);
					}

					//这里写ShieldedUrls到黑名单缓存
					SharedPreferences.Editor editor = activity.getSharedPreferences("msc_ad_shield", Context.MODE_PRIVATE).edit();
					editor.putString("imgurllist_baidu",JsonUtils.toJson(baiduShieldedUrls));
					// apply writes to disk in the background. The in-memory list is already
					// updated, so isShieldedUrl sees the change at once.
					editor.apply();
				}
			}else if(adType == 2){
				// Same rules for the Tencent list and its key.
				if(!tencentShieldedUrls.contains(adUrl)){
					tencentShieldedUrls.add(adUrl);
					if(tencentShieldedUrls.size() > 6){
						tencentShieldedUrls.remove(0);
					}

					//这里写ShieldedUrls到黑名单缓存
					SharedPreferences.Editor editor = activity.getSharedPreferences("msc_ad_shield", Context.MODE_PRIVATE).edit();
					editor.putString("imgurllist_tencent",JsonUtils.toJson(tencentShieldedUrls));
					editor.apply();
				}
			}
		}
	}

	/**
	 * 判断广告url是否在黑名单
	 */
	final boolean isShieldedUrl(Activity activity,String adUrl, int adType){
		// Returns false for a null activity, an empty URL or an unknown type, so such ads are
		// never filtered out. Otherwise it is an exact string match against that network's list.
		if(activity != null && !StringUtils.isEmpty(adUrl)) {
			loadShieldLists(activity);
			if (adType == 1 && baiduShieldedUrls.contains(adUrl)) {
				return true;
			} else if (adType == 2 && tencentShieldedUrls.contains(adUrl)) {
				return true;
			}
		}
		return false;
	}

	public static int hiddenVisibility = View.GONE;
	public static int invisibleVisibility = View.INVISIBLE;

	/**
	 * 配置关闭按钮
	 * @param adType 1:baidu,2:tencent
	 */
	private void setupCloseButton(
			final int adType,
			AdViewHolder holder,
			final Activity activity,
			final String imageUrl,
			final int anchorY,
			final View anchorView,
			final AdActionCallback callback){

		// Takes the first close view the holder found, in style order 1 to 4. The holder looks up
		// all four by id name, so which one is chosen depends on the ids present in the row's
		// layout.
		View closeView = null;
		if(holder.closeView != null){
			closeView = holder.closeView;
		}else if(holder.closeViewStyle2 != null){
			closeView = holder.closeViewStyle2;
		}else if(holder.closeViewStyle3 != null){
			closeView = holder.closeViewStyle3;
		}else if(holder.closeViewStyle4 != null){
			closeView = holder.closeViewStyle4;
		}

		// With no callback the close button is hidden.
		if(callback == null){
			//如果callback为null,则隐藏关闭按钮
			closeView.setVisibility(View.GONE);
		}
		// A tap opens the popup anchored to the tapped button, and the host's anchorView is passed
		// as the view shown while the popup is up. Shield tells the caller first, then blacklists
		// the ad's picture URL under adType, so the next loadNativeAds for that network filters it
		// out.
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showPopupMenu(activity, anchorY, anchorView, v, new AdActionCallback() {
					@Override
					public void onCancel() {
						callback.onCancel();
					}
					@Override
					public void onShield() {
						callback.onShield();

						addShieldedUrl(activity, imageUrl, adType);
					}
				});
			}
		});
	}

	/**
	 * 显示百度App内广告
	 * @param parentView 父布局
	 * @param activity 父activity(选其一)
	 * @param fragment 父fragment(选其一)
	 * @param response 广告数据
	 * @param adStyle 广告样式
	 * @param callback 广告关闭回调
	 */
	public void showBaiduAd(
			View parentView,
			BaseActivity activity,
			BaseFragment fragment,
			NativeResponse response,
			MscAdStyle adStyle,
			AdActionCallback callback){

		// The activity wins when both hosts are given. With neither, nothing is bound.
		if(activity != null){
			bindBaiduActivityAd(parentView,activity,response,adStyle,callback);
		}else if(fragment!=null){
			bindBaiduFragmentAd(parentView,fragment,response,adStyle,callback);
		}
	}

	/**
	 * 显示百度App内广告(activity父Activity)
	 * @param view 父布局
	 * @param activity 父activity
	 * @param response 广告数据
	 * @param adStyle 广告样式
	 * @param callback 广告关闭回调
	 */
	private void bindBaiduActivityAd(
			View view,
			BaseActivity activity,
			final NativeResponse response,
			MscAdStyle adStyle,
			final AdActionCallback callback){

		// The holder looks up every style's views in the row at once, with sizes from the
		// activity's screen width. Only the views for adStyle are used below.
		final AdViewHolder holder = new AdViewHolder(this, view, adStyle, activity, activity.mCacheState);

		// Falls back to the icon when the ad has no main image. This URL is both the picture shown
		// and the one Shield blacklists, while loadNativeAds checks getImageUrl only.
		String adUrl = response.getImageUrl();
		if (StringUtils.isEmpty(adUrl)) {
			adUrl = response.getIconUrl();
		}

		//设置关闭按钮
		setupCloseButton(1,holder,activity,adUrl,activity.anchorY,activity.anchorView,callback);

		// The close button is set up with type 1 (Baidu) and the host's anchorY and anchorView for
		// popup placement. In every style the Baidu rows hide the hint view, whereas Tencent rows
		// show it.
		switch (adStyle) {
			case msc_ad_style_01:
				holder.style1Hint.setVisibility(View.GONE);

				holder.style1Title.setText(response.getTitle());
				// isDownloadApp picks the longer tag text that marks the ad as an app download.
				if(response.isDownloadApp()){
					holder.style1Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style1Tag.setText("广告");
				}
				ViewUtils.applyTitleStyle(holder.style1Title);
				ViewUtils.applyTagStyle(holder.style1Tag);

				// Style 1 loads the picture at full screen width and 9/16 of it in height, e.g.
				// 1080 by 607 px.
				GlideHelper.loadImage(activity, adUrl, holder.style1Image, holder.style1Width, holder.style1Height, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_02:
				holder.style2Hint.setVisibility(View.GONE);

				holder.style2Title.setText(response.getTitle());
				holder.style2Desc.setText(response.getDesc());
				if(response.isDownloadApp()){
					holder.style2Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style2Tag.setText("广告");
				}
				ViewUtils.applyTitleStyle(holder.style2Title);
				ViewUtils.applyDescStyle(holder.style2Desc);
				ViewUtils.applyTagStyle(holder.style2Tag);

				// Style 2 skips the image load when the URL is empty. The picture is a square a
				// third of the screen wide, e.g. 360 px on a 1080 px screen.
				if(!StringUtils.isEmpty(adUrl)){
					GlideHelper.loadImage(activity, adUrl, holder.style2Image, holder.style2Size, holder.style2Size, GlideHelper.CropType.centerCrop);
				}
				break;
			case msc_ad_style_03:
				holder.style3Hint.setVisibility(View.GONE);

				holder.style3Title.setText(response.getTitle());
				if(response.isDownloadApp()){
					holder.style3Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style3Tag.setText("广告");
				}
				ViewUtils.applyTitleStyle(holder.style3Title);
				ViewUtils.applyTagStyle(holder.style3Tag);
				// Styles 3 and 4 use full width by half of it, e.g. 1080 by 540 px.
				GlideHelper.loadImage(activity, adUrl, holder.style3Image, holder.imageWidth, holder.imageHeight, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_04:
				holder.style4Hint.setVisibility(View.GONE);

				holder.style4Title.setText(response.getTitle());
				if(response.isDownloadApp()){
					holder.style4Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style4Tag.setText("广告");
				}
				ViewUtils.applyTitleStyle(holder.style4Title);
				ViewUtils.applyTagStyle(holder.style4Tag);

				// An empty icon URL makes the icon INVISIBLE rather than GONE, so it keeps its
				// space. Otherwise the icon loads with size 0 by 0 and the default drawable.
				String iconUrl = response.getIconUrl();
				if(StringUtils.isEmpty(iconUrl)){
					holder.style4Icon.setVisibility(View.INVISIBLE);
				}else{
					holder.style4Icon.setVisibility(View.VISIBLE);
					GlideHelper.loadImage(activity,iconUrl,holder.style4Icon,0,0,R.drawable.ico_default_img_default);
				}
				GlideHelper.loadImage(activity, adUrl, holder.style4Image,holder.imageWidth, holder.imageHeight, GlideHelper.CropType.centerCrop);
				break;
		}

		//计算曝光次数
		response.recordImpression(view);
		//计算点击次数
		view.setOnClickListener(new View.OnClickListener() {
			// Row taps are reported to the SDK through handleClick. The close button has its own
			// click listener, so its taps are handled there instead.
			@Override
			public void onClick(View v) {
				response.handleClick(v);
			}
		});
	}

	/**
	 * 显示百度App内广告(activity父Fragment)
	 * @param view 父布局
	 * @param fragment 父fragment
	 * @param response 广告数据
	 * @param adStyle 广告样式
	 * @param callback 广告关闭回调
	 */
	private void bindBaiduFragmentAd(
			View view,
			BaseFragment fragment,
			final NativeResponse response,
			MscAdStyle adStyle,
			final AdActionCallback callback){

		// The holder, sizes and close popup come from the fragment's host activity, which is cast
		// to BaseFragmentActivity for its cache state and anchor fields. Images load through the
		// fragment itself.
		BaseFragmentActivity activity = (BaseFragmentActivity) fragment.getActivity();
		final AdViewHolder holder = new AdViewHolder(this, view, adStyle, activity, activity.mCacheState);

		// Same image-or-icon fallback as the activity version, with the same use for Shield.
		String adUrl = response.getImageUrl();
		if (StringUtils.isEmpty(adUrl)) {
			adUrl = response.getIconUrl();
		}

		//设置关闭按钮
		setupCloseButton(1,holder,activity,adUrl,activity.anchorY,activity.anchorView,callback);

		// Fills the same views as bindBaiduActivityAd. The only difference is that styles 2 to 4
		// set the tag before the title, which gives the same result.
		switch (adStyle) {
			case msc_ad_style_01:
				holder.style1Hint.setVisibility(View.GONE);

				holder.style1Title.setText(response.getTitle());
				if(response.isDownloadApp()){
					holder.style1Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style1Tag.setText("广告");
				}
				ViewUtils.applyTitleStyle(holder.style1Title);
				ViewUtils.applyTagStyle(holder.style1Tag);

				GlideHelper.loadImage(fragment, adUrl, holder.style1Image, holder.style1Width, holder.style1Height, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_02:
				holder.style2Hint.setVisibility(View.GONE);

				if(response.isDownloadApp()){
					holder.style2Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style2Tag.setText("广告");
				}
				holder.style2Title.setText(response.getTitle());
				holder.style2Desc.setText(response.getDesc());
				ViewUtils.applyTitleStyle(holder.style2Title);
				ViewUtils.applyDescStyle(holder.style2Desc);
				ViewUtils.applyTagStyle(holder.style2Tag);

				if(!StringUtils.isEmpty(adUrl)){
					GlideHelper.loadImage(fragment, adUrl, holder.style2Image,holder.style2Size, holder.style2Size, GlideHelper.CropType.centerCrop);
				}
				break;
			case msc_ad_style_03:
				holder.style3Hint.setVisibility(View.GONE);

				if(response.isDownloadApp()){
					holder.style3Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style3Tag.setText("广告");
				}
				holder.style3Title.setText(response.getTitle());
				ViewUtils.applyTitleStyle(holder.style3Title);
				ViewUtils.applyTagStyle(holder.style3Tag);

				GlideHelper.loadImage(fragment, adUrl, holder.style3Image, holder.imageWidth, holder.imageHeight, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_04:
				holder.style4Hint.setVisibility(View.GONE);

				if(response.isDownloadApp()){
					holder.style4Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style4Tag.setText("广告");
				}
				holder.style4Title.setText(response.getTitle());
				ViewUtils.applyTitleStyle(holder.style4Title);
				ViewUtils.applyTagStyle(holder.style4Tag);

				String iconUrl = response.getIconUrl();
				if(StringUtils.isEmpty(iconUrl)){
					holder.style4Icon.setVisibility(View.INVISIBLE);
				}else{
					holder.style4Icon.setVisibility(View.VISIBLE);
					GlideHelper.loadImage(fragment,iconUrl,holder.style4Icon,0,0,R.drawable.ico_default_img_default);
				}
				GlideHelper.loadImage(fragment, adUrl, holder.style4Image, holder.imageWidth, holder.imageHeight, GlideHelper.CropType.centerCrop);
				break;
		}

		//计算曝光次数
		response.recordImpression(view);
		//计算点击次数
		view.setOnClickListener(new View.OnClickListener() {
			// Row taps go to the SDK as in the activity version.
			@Override
			public void onClick(View v) {
				response.handleClick(v);
			}
		});
	}

	/**
	 * 显示腾讯APP内广告
	 * @param parentView 父布局
	 * @param activity 父activity
	 * @param nativeADDataRef 广告数据
	 * @param adStyle 广告样式
	 * @param callback 广告关闭回调
	 */
	public void showTencentAd(
			View parentView,
			BaseActivity activity,
			BaseFragment fragment,
			NativeADDataRef nativeADDataRef,
			MscAdStyle adStyle,
			AdActionCallback callback){

		// Same host choice as showBaiduAd: activity first, then fragment, otherwise nothing.
		if(activity != null){
			bindTencentActivityAd(parentView,activity,nativeADDataRef,adStyle,callback);
		}else if(fragment!=null){
			bindTencentFragmentAd(parentView,fragment,nativeADDataRef,adStyle,callback);
		}
	}

	/**
	 * 显示腾讯APP内广告(Activity父Activity)
	 */
	private void bindTencentActivityAd(
			View view,
			BaseActivity activity,
			final NativeADDataRef nativeADDataRef,
			MscAdStyle adStyle,
			final AdActionCallback callback){

		// The holder reads the screen width from the activity and looks up all four styles' views.
		final AdViewHolder holder = new AdViewHolder(this, view, adStyle, activity, activity.mCacheState);

		// Falls back from image to icon. The Tencent filter in loadNativeAds checks getImgUrl
		// only.
		String adUrl = nativeADDataRef.getImgUrl();
		if (StringUtils.isEmpty(adUrl)) {
			adUrl = nativeADDataRef.getIconUrl();
		}

		//设置关闭按钮
		setupCloseButton(2,holder,activity,adUrl,activity.anchorY,activity.anchorView,callback);

		// The close button gets type 2 (Tencent). In every style the Tencent rows show the hint
		// view, and isAPP picks the longer download tag.
		switch (adStyle) {
			case msc_ad_style_01:
				if(nativeADDataRef.isAPP()){
					holder.style1Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style1Tag.setText("广告");
				}
				holder.style1Hint.setVisibility(View.VISIBLE);
				holder.style1Title.setText(nativeADDataRef.getTitle());
				ViewUtils.applyTitleStyle(holder.style1Title);
				ViewUtils.applyTagStyle(holder.style1Tag);

				GlideHelper.loadImage(activity, adUrl, holder.style1Image,holder.style1Width, holder.style1Height, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_02:
				if(nativeADDataRef.isAPP()){
					holder.style2Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style2Tag.setText("广告");
				}
				holder.style2Hint.setVisibility(View.VISIBLE);
				holder.style2Title.setText(nativeADDataRef.getTitle());
				holder.style2Desc.setText(nativeADDataRef.getDesc());
				ViewUtils.applyTitleStyle(holder.style2Title);
				ViewUtils.applyDescStyle(holder.style2Desc);
				ViewUtils.applyTagStyle(holder.style2Tag);

				// Unlike the Baidu binding, style 2 here loads the image even when the URL is
				// empty.
				GlideHelper.loadImage(activity, adUrl, holder.style2Image,holder.style2Size, holder.style2Size, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_03:
				if(nativeADDataRef.isAPP()){
					holder.style3Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style3Tag.setText("广告");
				}
				holder.style3Hint.setVisibility(View.VISIBLE);
				holder.style3Title.setText(nativeADDataRef.getTitle());
				ViewUtils.applyTitleStyle(holder.style3Title);
				ViewUtils.applyTagStyle(holder.style3Tag);
				GlideHelper.loadImage(activity, adUrl, holder.style3Image,holder.imageWidth, holder.imageHeight, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_04:
				if(nativeADDataRef.isAPP()){
					holder.style4Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style4Tag.setText("广告");
				}
				holder.style4Hint.setVisibility(View.VISIBLE);
				holder.style4Title.setText(nativeADDataRef.getTitle());
				ViewUtils.applyTitleStyle(holder.style4Title);
				ViewUtils.applyTagStyle(holder.style4Tag);

				String iconUrl = nativeADDataRef.getIconUrl();
				if(StringUtils.isEmpty(iconUrl)){
					holder.style4Icon.setVisibility(View.INVISIBLE);
				}else{
					holder.style4Icon.setVisibility(View.VISIBLE);
					GlideHelper.loadImage(activity,iconUrl,holder.style4Icon,0,0,R.drawable.ico_default_img_default);
				}
				GlideHelper.loadImage(activity, adUrl, holder.style4Image, holder.imageWidth, holder.imageHeight, GlideHelper.CropType.centerCrop);
				break;
		}

		//计算曝光次数
		nativeADDataRef.onExposured(view);
		//计算点击次数
		view.setOnClickListener(new View.OnClickListener() {
			// Row taps are reported through onClicked. The impression was already reported through
			// onExposured before this listener was set.
			@Override
			public void onClick(View v) {
				nativeADDataRef.onClicked(v);
			}
		});
	}

	/**
	 * 显示App内腾讯广告(Activity父Fragment)
	 * @param view 父布局
	 * @param fragment 父fragment
	 * @param nativeADDataRef 广告数据
	 * @param adStyle 广告样式
	 */
	private void bindTencentFragmentAd(
			View view,
			BaseFragment fragment,
			final NativeADDataRef nativeADDataRef,
			MscAdStyle adStyle,
			final AdActionCallback callback){

		// As in the Baidu fragment binding, the holder and anchors come from the host activity,
		// and images load through the fragment.
		BaseFragmentActivity activity = (BaseFragmentActivity) fragment.getActivity();
		final AdViewHolder holder = new AdViewHolder(this, view, adStyle, activity, activity.mCacheState);

		String adUrl = nativeADDataRef.getImgUrl();
		if (StringUtils.isEmpty(adUrl)) {
			adUrl = nativeADDataRef.getIconUrl();
		}

		//设置关闭按钮
		setupCloseButton(2,holder,activity,adUrl,activity.anchorY,activity.anchorView,callback);

		// Same per-style steps as bindTencentActivityAd, with the fragment as Glide's host.
		switch (adStyle) {
			case msc_ad_style_01:
				if(nativeADDataRef.isAPP()){
					holder.style1Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style1Tag.setText("广告");
				}
				holder.style1Hint.setVisibility(View.VISIBLE);
				holder.style1Title.setText(nativeADDataRef.getTitle());
				ViewUtils.applyTitleStyle(holder.style1Title);
				ViewUtils.applyTagStyle(holder.style1Tag);

				GlideHelper.loadImage(fragment, adUrl, holder.style1Image,holder.style1Width, holder.style1Height, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_02:
				if(nativeADDataRef.isAPP()){
					holder.style2Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style2Tag.setText("广告");
				}
				holder.style2Hint.setVisibility(View.VISIBLE);
				holder.style2Title.setText(nativeADDataRef.getTitle());
				holder.style2Desc.setText(nativeADDataRef.getDesc());
				ViewUtils.applyTitleStyle(holder.style2Title);
				ViewUtils.applyDescStyle(holder.style2Desc);
				ViewUtils.applyTagStyle(holder.style2Tag);

				GlideHelper.loadImage(fragment, adUrl, holder.style2Image,holder.style2Size, holder.style2Size, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_03:
				if(nativeADDataRef.isAPP()){
					holder.style3Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style3Tag.setText("广告");
				}
				holder.style3Hint.setVisibility(View.VISIBLE);
				holder.style3Title.setText(nativeADDataRef.getTitle());
				ViewUtils.applyTitleStyle(holder.style3Title);
				ViewUtils.applyTagStyle(holder.style3Tag);

				GlideHelper.loadImage(fragment, adUrl, holder.style3Image,holder.imageWidth, holder.imageHeight, GlideHelper.CropType.centerCrop);
				break;
			case msc_ad_style_04:
				if(nativeADDataRef.isAPP()){
					holder.style4Tag.setText("广告 ・ 下载APP");
				}else{
					holder.style4Tag.setText("广告");
				}
				holder.style4Hint.setVisibility(View.VISIBLE);
				holder.style4Title.setText(nativeADDataRef.getTitle());
				ViewUtils.applyTitleStyle(holder.style4Title);
				ViewUtils.applyTagStyle(holder.style4Tag);

				String iconUrl = nativeADDataRef.getIconUrl();
				if(StringUtils.isEmpty(iconUrl)){
					holder.style4Icon.setVisibility(View.INVISIBLE);
				}else{
					holder.style4Icon.setVisibility(View.VISIBLE);
					GlideHelper.loadImage(fragment,iconUrl,holder.style4Icon,0,0,R.drawable.ico_default_img_default);
				}
				GlideHelper.loadImage(fragment, adUrl, holder.style4Image,holder.imageWidth, holder.imageHeight, GlideHelper.CropType.centerCrop);
				break;
		}

		//计算曝光次数
		nativeADDataRef.onExposured(view);
		//计算点击次数
		view.setOnClickListener(new View.OnClickListener() {
			// Row taps go to the SDK as in the activity version.
			@Override
			public void onClick(View v) {
				nativeADDataRef.onClicked(v);
			}
		});
	}

	/**
	 * One popup at a time, shared by every bound row because the factory is a singleton. Null
	 * before the first popup and after dismissPopup.
	 */
	private PopupWindow popupWindow;

	/**
	 * 显示关闭广告的popup
	 */
	private void showPopupMenu(
			final Activity activity,
			final int anchorY,
			final View dismissView,
			final View anchorView,
			final AdActionCallback callback) {

		// A tap while a popup is showing only dismisses it and returns, so the close button
		// toggles the menu. A popup that exists but is hidden is dropped and rebuilt.
		if (popupWindow != null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
				return;
			}else{
				popupWindow = null;
			}
		}

		// 一个自定义的布局，作为显示的内容
		View contentView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_ad_close, null);

		// Each choice closes the popup first and then tells the caller.
		View actionAdCloseShield = contentView.findViewById(R.id.action_ad_close_shield);
		actionAdCloseShield.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				callback.onShield();
			}
		});
		View actionAdCloseCancel = contentView.findViewById(R.id.action_ad_close_cancel);
		actionAdCloseCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				callback.onCancel();
			}
		});

		// Full width, content height and focusable. The transparent background together with
		// outside touch lets a tap outside close it.
		popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.PopupWindow_AdCloseDialog_Top);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// dismissView is shown while the popup is up. The dismiss listener hides it again,
		// whichever way the popup closes.
		dismissView.setVisibility(View.VISIBLE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				dismissView.setVisibility(View.GONE);
			}
		});

		// Compares the space between the button's top on screen and anchorY with UiUtils.dip2px of
		// 150. If the space is smaller, the popup goes at absolute y equal to the button's top
		// minus dip2px of 120; otherwise it drops down below the button. If dip2px gives 450 and
		// 360, a button at y 1500 with anchorY 1800 leaves 300, so the popup is placed at y 1140.
		int xy[] = new int[2];
		anchorView.getLocationOnScreen(xy);
		//下方空间不足时显示在按钮上方
		if(anchorY - xy[1] < UiUtils.dip2px(activity,150.0F)){
			popupWindow.showAtLocation(anchorView,Gravity.NO_GRAVITY,0,xy[1]-UiUtils.dip2px(activity,120.0F));
		}else{
			popupWindow.showAsDropDown(anchorView,0,0);
		}
	}

	/**
	 * Dismisses the popup if it is showing, which also hides dismissView through its listener. It
	 * then always clears the field, so the next showPopupMenu builds a fresh popup.
	 */
	final void dismissPopup(){
		if( popupWindow != null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}

			popupWindow = null;
		}
	}

	/** Told when an ad of the network arrived (the network's ad object). */
	public interface AdLoadCallback {
		/**
		 * Baidu loads deliver one NativeResponse, while Tencent loads deliver a List of
		 * NativeADDataRef. Implementers must check which type they got.
		 */
		void onAdLoaded(Object ad);
	}

	/** The choices of an ad's close menu: just close it, or never show its picture again. */
	public interface AdActionCallback {
		/**
		 * Called after the popup has closed.
		 */
		void onCancel();

		/**
		 * Called after the popup closes and before the ad's URL is added to the blacklist.
		 */
		void onShield();
	}

	/**
	 * The views of one ad row: style 1 a large picture, 2 a picture beside the text, 3 and 4 wide
	 * pictures (4 with the app icon); each with its title, tag, hint and close button. They are
	 * looked up by their names in the row's layout; the picture sizes follow the screen width.
	 */
	public static class AdViewHolder {
		public TextView style1Title, style1Tag, style2Title, style2Desc, style2Tag, style3Title, style3Tag, style4Title, style4Tag;
		public View style1Hint, style2Hint, style3Hint, style4Hint;
		public ImageView style1Image, style2Image, style3Image, style4Image, style4Icon;
		public View closeView, closeViewStyle2, closeViewStyle3, closeViewStyle4;
		/**
		 * Pixel sizes derived from the screen width in the constructor.
		 */
		public int style1Width, style1Height, style2Size, imageWidth, imageHeight;

		public AdViewHolder(MscAdFactory factory, View view, MscAdStyle style, Activity activity, Object cacheState) {
			// Integer division truncates. A width of 1080 gives style1Height 607, style2Size 360
			// and imageHeight 540.
			int width = activity.getResources().getDisplayMetrics().widthPixels;
			style1Width = width;
			style1Height = width * 9 / 16;
			style2Size = width / 3;
			imageWidth = width;
			imageHeight = width / 2;
			// Every style's views are looked up whatever the style. Any id missing from the row
			// leaves its field null.
			style1Title = (TextView) find(view, "style1_title");
			style1Tag = (TextView) find(view, "style1_tag");
			style1Hint = find(view, "style1_hint");
			style1Image = (ImageView) find(view, "style1_image");
			style2Title = (TextView) find(view, "style2_title");
			style2Desc = (TextView) find(view, "style2_desc");
			style2Tag = (TextView) find(view, "style2_tag");
			style2Hint = find(view, "style2_hint");
			style2Image = (ImageView) find(view, "style2_image");
			style3Title = (TextView) find(view, "style3_title");
			style3Tag = (TextView) find(view, "style3_tag");
			style3Hint = find(view, "style3_hint");
			style3Image = (ImageView) find(view, "style3_image");
			style4Title = (TextView) find(view, "style4_title");
			style4Tag = (TextView) find(view, "style4_tag");
			style4Hint = find(view, "style4_hint");
			style4Image = (ImageView) find(view, "style4_image");
			style4Icon = (ImageView) find(view, "style4_icon");
			closeView = find(view, "style1_close");
			closeViewStyle2 = find(view, "style2_close");
			closeViewStyle3 = find(view, "style3_close");
			closeViewStyle4 = find(view, "style4_close");
		}

		private static View find(View root, String name) {
			if (root == null)
				return null;
			// getIdentifier returns 0 when no id of that name exists in the package, and
			// findViewById returns null when the id is not in the row's tree. Either way the
			// caller gets null.
			int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
			return id == 0 ? null : root.findViewById(id);
		}
	}
}
