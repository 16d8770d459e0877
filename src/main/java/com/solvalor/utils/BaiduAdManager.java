/*
 * Builds native ad views for list rows from one inflated layout that holds a hidden sub-layout per
 * display style. getAdView inflates the layout, wraps it in an AdViewHolder and binds one ad's
 * data, and the entry's BAIDUAD_VIEW_STYLE picks which sub-layout becomes visible. Only the two
 * STYLE_TENCENT styles fill in content and wire exposure and click reporting. Both enabled checks
 * return false, and makeAdView returns a hidden empty view. The singleton holds the shared state:
 * the image URLs of ads the user closed, and the one close popup with its reused content view,
 * which the close tip opens through showClosePopup.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.utils.UiUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;

public class BaiduAdManager 
{
	/**
	 * Created lazily on the first getInstance call and kept in a static field for the life of the
	 * process.
	 */
	private static BaiduAdManager sInstance;
	
	/**
	 * Image URLs of ads dismissed through the close popup. isUrlClosed checks this list, so a
	 * closed STYLE_TENCENT_02 ad stays hidden when it is bound again with the close tip on. The
	 * list lives on the singleton, so it lasts across views and screens. Entries are only added,
	 * and the same URL can be added more than once.
	 */
	private ArrayList<String> closedAdUrls = new ArrayList<String>();
	
	public static BaiduAdManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new BaiduAdManager();
		}
		return sInstance;
	}
	
	/**
	 * Alias of getInstance; both return the same shared object.
	 */
	public static BaiduAdManager instance()
	{
		return getInstance();
	}

	/**
	 * Whether the ad network may be asked for ads on this screen: never, so no native ad is shown.
	 */
	public boolean isBaiduEnabled(Activity act)
	{
		return false;
	}

	/**
	 * Returns false like isBaiduEnabled; the act argument is not read.
	 */
	public boolean isTencentEnabled(Activity act)
	{
		return false;
	}

	/** The row of a list ad: empty (and hidden) while the networks have no ads. */
	public View makeAdView(Object adId, com.baidu.mobad.feeds.NativeResponse data)
	{
		View view = new View(com.solvalor.core.MSCApp.appContext);
		view.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Builds a view for one ad entry with the close tip turned off. It returns null when adData is
	 * null, because bind does, so callers must handle that before adding the result to a list.
	 */
	public View getAdView(Activity act,BAIDUAD_ID adId,NativeADDataRef adData)
	{
		return this.buildAdView(act,adId, adData,false);
	}
	
	/**
	 * Inflates a fresh layout on every call, so no view is reused between ads. show_close selects
	 * whether a STYLE_TENCENT_02 ad gets a close tip and is checked against closedAdUrls.
	 */
	private View buildAdView(Activity act,BAIDUAD_ID adId,NativeADDataRef adData,boolean show_close)
	{
		View view = LayoutInflater.from(act).inflate(R.layout.lay_baiduad_view, null);
		AdViewHolder holder = new AdViewHolder(act, view);
		// -1 is View.NO_ID, so the returned root carries no id from the layout file.
		view.setId(-1);
		return holder.bind(act, adId, adData,show_close);
	}
	
	/**
	 * Holds the child views of one inflated ad layout, looked up once in the constructor, and
	 * fills the sub-layout that matches the entry's style. As an inner class, its listeners reach
	 * closedAdUrls and showClosePopup on the shared manager.
	 */
	class AdViewHolder
	{
		/**
		 * Full display width in pixels, read once in the constructor and used only to size the
		 * STYLE_TENCENT_02 image.
		 */
		private int screenWidth;

		View rootView;
		
		RelativeLayout style01Lay;
		ImageView style01Pic;
		TextView style01Title;
		TextView style01MessageTip;
		
		RelativeLayout style02Lay;
		ImageView style02Pic;
		TextView style02Title;
		TextView style02Message;
		
		RelativeLayout style03Lay;
		ImageView style03Pic;
		
		RelativeLayout style04Lay;
		ImageView style04Pic;
		TextView style04Title;
		
		RelativeLayout style05Lay;
		ImageView style05Pic;
		TextView style05Title;
		
		RelativeLayout style06Lay;
		ImageView style06Pic01;
		ImageView style06Pic02;
		ImageView style06Pic03;
		View style06PicLay;
		TextView style06Title;
		
		RelativeLayout style07Lay;
		ImageView style07Pic;
		TextView style07Title;
		TextView style07Message;
		View style07Tip,style07TipPic;
		
		RelativeLayout tencent01Lay;
		ImageView tencent01Pic;
		TextView tencent01Title;
		TextView tencent01Message;
		
		RelativeLayout tencent02Lay;
		ImageView tencent02Pic;
		TextView tencent02Title;
		View tencent02Tip;
		
		/**
		 * Every findViewById result is cast without a null check. The layout must contain all
		 * these ids, or hideAllStyles throws when it touches a missing sub-layout.
		 */
		public AdViewHolder(Activity act,View rootView)
		{
			this.rootView = rootView;
			this.style01Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style01_lay);
			this.style01Pic = (ImageView) rootView.findViewById(R.id.baiduad_style01_pic);
			this.style01Title = (TextView) rootView.findViewById(R.id.baiduad_style01_title);
			this.style01MessageTip = (TextView) rootView.findViewById(R.id.baiduad_style01_message_tip);
			
			this.style02Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style02_lay);
			this.style02Pic = (ImageView) rootView.findViewById(R.id.baiduad_style02_pic);
			this.style02Title = (TextView) rootView.findViewById(R.id.baiduad_style02_title);
			this.style02Message = (TextView) rootView.findViewById(R.id.baiduad_style02_message);
			
			this.style03Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style03_lay);
			this.style03Pic = (ImageView) rootView.findViewById(R.id.baiduad_style03_pic);
			
			this.style04Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style04_lay);
			this.style04Pic = (ImageView) rootView.findViewById(R.id.baiduad_style04_pic);
			this.style04Title = (TextView) rootView.findViewById(R.id.baiduad_style04_title);
			
			this.style05Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style05_lay);
			this.style05Pic = (ImageView) rootView.findViewById(R.id.baiduad_style05_pic);
			this.style05Title = (TextView) rootView.findViewById(R.id.baiduad_style05_title);
			
			this.style06Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style06_lay);
			this.style06Pic01 = (ImageView) rootView.findViewById(R.id.baiduad_style06_pic01);
			this.style06Pic02 = (ImageView) rootView.findViewById(R.id.baiduad_style06_pic02);
			this.style06Pic03 = (ImageView) rootView.findViewById(R.id.baiduad_style06_pic03);
			this.style06PicLay = rootView.findViewById(R.id.baiduad_style06_pic_lay);
			this.style06Title = (TextView) rootView.findViewById(R.id.baiduad_style06_title);
			
			this.style07Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style07_lay);
			this.style07Pic = (ImageView) rootView.findViewById(R.id.baiduad_style07_pic);
			this.style07Title = (TextView) rootView.findViewById(R.id.baiduad_style07_title);
			this.style07Message= (TextView) rootView.findViewById(R.id.baiduad_style07_message);
			this.style07Tip = rootView.findViewById(R.id.baiduad_style07_tip);
			this.style07TipPic = rootView.findViewById(R.id.baiduad_style07_tip_pic);
			
			this.tencent01Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style_tencent01_lay);
			this.tencent01Pic = (ImageView) rootView.findViewById(R.id.baiduad_style_tencent01_pic);
			this.tencent01Title = (TextView) rootView.findViewById(R.id.baiduad_style_tencent01_title);
			this.tencent01Message = (TextView) rootView.findViewById(R.id.baiduad_style_tencent01_message);
			
			this.tencent02Lay = (RelativeLayout) rootView.findViewById(R.id.baiduad_style_tencent02_lay);
			this.tencent02Pic = (ImageView) rootView.findViewById(R.id.baiduad_style_tencent02_pic);
			this.tencent02Tip = rootView.findViewById(R.id.baiduad_style_tencent02_tip);
			this.tencent02Title = (TextView) rootView.findViewById(R.id.baiduad_style_tencent02_title);
			
			// Measures the whole default display of the activity's window, not the list the view
			// will sit in.
			DisplayMetrics dm = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			this.screenWidth = dm.widthPixels;
		}
		
		/**
		 * Runs at the start of bind so that only the chosen style's sub-layout ends up visible,
		 * whatever visibility the layout file gives each one.
		 */
		private void hideAllStyles()
		{
			this.style01Lay.setVisibility(View.GONE);
			this.style02Lay.setVisibility(View.GONE);
			this.style03Lay.setVisibility(View.GONE);
			this.style04Lay.setVisibility(View.GONE);
			this.style05Lay.setVisibility(View.GONE);
			this.style06Lay.setVisibility(View.GONE);
			this.style07Lay.setVisibility(View.GONE);
			this.tencent01Lay.setVisibility(View.GONE);
			this.tencent02Lay.setVisibility(View.GONE);
		}
		
		/**
		 * A null URL counts as closed, so with the close tip on, an ad without an image URL is
		 * hidden rather than shown. Otherwise this is a linear contains over closedAdUrls; the
		 * null and empty checks only return early.
		 */
		private boolean isUrlClosed(String url)
		{
			if (url == null) return true;
			
			if (closedAdUrls == null)
				return false;
			if (closedAdUrls.isEmpty())
				return false;
			
			if (closedAdUrls.contains(url))
				return true;
			
			return false;
		}
		
		/**
		 * Returns null for null data and rootView otherwise. Only STYLE_TENCENT_01 and
		 * STYLE_TENCENT_02 show a sub-layout; any other style leaves everything hidden and returns
		 * the empty root. Each bind reports an exposure to the ad data, so binding the same ad
		 * twice reports it twice.
		 */
		public View bind(final Activity act,BAIDUAD_ID ad_id,final NativeADDataRef ref,boolean show_close)
		{
			if (ref == null)
			{
				return null;
			}
			this.hideAllStyles();
			// ad_id must not be null; its style alone picks the case.
			switch (ad_id.get_viewStyle()) 
			{
			case STYLE_TENCENT_01:
				this.tencent01Lay.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(tencent01Pic, ref.getIconUrl());
				tencent01Title.setText(ref.getTitle());
				tencent01Message.setText(ref.getDesc());
				
				// Exposure is reported as soon as the view is bound, before it is attached to a
				// window or shown on screen.
				ref.onExposured(rootView);
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// For an app download, the click is reported only after the user confirms
						// the dialog, and it passes rootView. Other ads report the click at once
						// with the tapped view, which is rootView itself because this listener is
						// set on it.
						if (ref.isAPP())
						{
							DialogUtils.showConfirmDialog(act, "提示", "确定下载此APP吗？", "确认", "取消", new DialogUtils.DialogClickListener() {
								
								@Override
								public void onClick() {
									ref.onClicked(rootView);
								}
							}, null, null);
						}
						else
						{
							ref.onClicked(v);
						}
					}
				});
				
				TextViewHelper.styleTitle(tencent01Title);
				TextViewHelper.styleMessage(tencent01Message);
                break;
			case STYLE_TENCENT_02:
				this.tencent02Lay.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tencent02Pic.getLayoutParams();
				// Image height follows a 720:1280 ratio of the width left after 20dp. For example,
				// width 1080 with dipToPx returning 60 gives (1080-60)*720/1280 = 734400/1280 =
				// 573 after integer division. Multiplying before dividing keeps the fraction from
				// being lost early.
				lp.height = (this.screenWidth - UiUtils.dipToPx(act, 20))*720/1280;
				tencent02Pic.setLayoutParams(lp);
				ImageLoader.displayImage(tencent02Pic, ref.getImgUrl());
				
				if (show_close)
				{
					// A previously closed image hides the whole block and returns early. This
					// skips the title, exposure and click wiring, so a closed ad is not reported
					// as seen again.
					if (this.isUrlClosed(ref.getImgUrl()))
					{
						this.tencent02Lay.setVisibility(View.GONE);
						return rootView;
					}
					
					// In close-tip mode the title loses its left margin and is set to 16sp, the
					// default unit of setTextSize. requestLayout makes the margin change take
					// effect; a null params object skips the restyle.
					lp = (RelativeLayout.LayoutParams) tencent02Title.getLayoutParams();
					if (lp != null)
					{
						lp.leftMargin = 0;
						tencent02Title.requestLayout();
						tencent02Title.setTextSize(16);
					}
					// Padding of 10dp left and right, 20dp on top and none at the bottom, applied
					// only in close-tip mode.
					this.tencent02Lay.setPadding(UiUtils.dipToPx(act, 10), UiUtils.dipToPx(act, 20), UiUtils.dipToPx(act, 10), 0);
					this.tencent02Tip.setClickable(true);
					this.tencent02Tip.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) 
						{
							// Tapping the tip toggles the popup: a tap while it is open only
							// dismisses it, as showClosePopup shows.
							showClosePopup(act, tencent02Tip, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Hides the ad in this view only. Recording the image URL
									// makes later binds with show_close hide the same ad.
									tencent02Lay.setVisibility(View.GONE);
									closedAdUrls.add(ref.getImgUrl());
								}
							});
						}
					});
				}
				
				tencent02Title.setText(ref.getTitle());
				
				ref.onExposured(rootView);
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						if (ref.isAPP())
						{
							DialogUtils.showConfirmDialog(act, "提示", "确定下载此APP吗？", "确认", "取消", new DialogUtils.DialogClickListener() {
								
								@Override
								public void onClick() {
									ref.onClicked(rootView);
								}
							}, null, null);
						}
						else
						{
							ref.onClicked(v);
						}
					}
				});
			default:
				break;
			}
			return rootView;
		}
	}
	
	/**
	 * Each constant is one ad placement: an id, a view style, the aotuMakeView flag, a key and the
	 * isTencent flag. Several constants share one id and differ only in key, so the key, not the
	 * id, tells them apart.
	 */
	public enum BAIDUAD_ID
	{
		TENCENT_ID_style_07("0",BAIDUAD_VIEW_STYLE.STYLE_07,false,"0",true),
		TENCENT_ID_RECIPELIST01("5080522413096713",BAIDUAD_VIEW_STYLE.STYLE_TENCENT_01,false,"tencent_id_recipelist01",true),
		TENCENT_ID_7020429355419419("7020429355419419",BAIDUAD_VIEW_STYLE.STYLE_TENCENT_01,false,"tencentLauncher",true),
		TENCENT_ID_2040621385410571("2040621385410571",BAIDUAD_VIEW_STYLE.STYLE_TENCENT_01,false,"tencentRecipeList",true),
		TENCENT_ID_6000522483195702("6000522483195702",BAIDUAD_VIEW_STYLE.STYLE_TENCENT_02,false,"tencent6000522483195702",true),
		
		ID_2758700("2758700",BAIDUAD_VIEW_STYLE.STYLE_05,true,"baiduAd2758700",false),
		ID_2008382("2008382",BAIDUAD_VIEW_STYLE.STYLE_03,true,"baiduAd2008382",false),
		ID_2008381("2008381",BAIDUAD_VIEW_STYLE.STYLE_04,false,"baiduAd2008381",false),
		ID_2008380("2008380",BAIDUAD_VIEW_STYLE.STYLE_04,false,"baiduAd2008380",false),
		ID_2008379("2008379",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd2008379",false),
		ID_2008378("2008378",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd2008378",false),
		ID_4126704("4126704",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4126704",false),
		ID_4081363("4081363",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081363",false),
		ID_4550132("4550132",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4550132",false),
		ID_4081338("4081338",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081338",false),
		ID_4548956("4548956",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4548956",false),
		ID_4082745("4082745",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082745",false),
		ID_4082752("4082752",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082752",false),
		
		ID_4081318_01("4081318",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081318_pagerindex01",false), 
		ID_4081318_02("4081318",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081318_pagerindex02",false), 
		ID_4081318_03("4081318",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081318_pagerindex03",false), 
		ID_4081318_04("4081318",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081318_pagerindex04",false), 
		ID_4081318_05("4081318",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081318_pagerindex05",false), 
		ID_4081319_01("4081319",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081319_pagerindex01",false), 
		ID_4081319_02("4081319",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081319_pagerindex02",false), 
		ID_4081319_03("4081319",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081319_pagerindex03",false), 
		ID_4081319_04("4081319",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081319_pagerindex04",false), 
		ID_4081319_05("4081319",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081319_pagerindex05",false), 
		ID_4081254_01("4081254",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081254_pagerindex01",false), 
		ID_4081254_02("4081254",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081254_pagerindex02",false), 
		ID_4081254_03("4081254",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081254_pagerindex03",false), 
		ID_4081239_01("4081239",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081239_pagerindex01",false), 
		ID_4081239_02("4081239",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081239_pagerindex02",false), 
		ID_4081239_03("4081239",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081239_pagerindex03",false), 
		ID_4081239_04("4081239",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081239_pagerindex04",false), 
		ID_4081239_05("4081239",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081239_pagerindex05",false), 
		ID_4081242_01("4081242",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081242_pagerindex01",false), 
		ID_4081242_02("4081242",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081242_pagerindex02",false), 
		ID_4081242_03("4081242",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081242_pagerindex03",false), 
		ID_4081242_04("4081242",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081242_pagerindex04",false), 
		ID_4081242_05("4081242",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081242_pagerindex05",false), 
		ID_4081217_01("4081217",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081217_pagerindex01",false), 
		ID_4081217_02("4081217",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081217_pagerindex02",false), 
		ID_4081217_03("4081217",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081217_pagerindex03",false), 
		ID_4081217_04("4081217",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081217_pagerindex04",false), 
		ID_4081217_05("4081217",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081217_pagerindex05",false), 
		ID_4081220_01("4081220",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081220_pagerindex01",false), 
		ID_4081220_02("4081220",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081220_pagerindex02",false), 
		ID_4081220_03("4081220",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081220_pagerindex03",false), 
		ID_4081220_04("4081220",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081220_pagerindex04",false), 
		ID_4081220_05("4081220",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4081220_pagerindex05",false), 
		ID_4548915("4548915",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4548915",false),
		
		ID_4082706_01("4082706",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082706_pagerindex01",false), 
		ID_4082706_02("4082706",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082706_pagerindex02",false),
		ID_4082706_03("4082706",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082706_pagerindex03",false),
		ID_4082706_04("4082706",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082706_pagerindex04",false),
		ID_4082706_05("4082706",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082706_pagerindex05",false),
		ID_4082708_01("4082708",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082708_pagerindex01",false),
		ID_4082708_02("4082708",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082708_pagerindex02",false),
		ID_4082708_03("4082708",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082708_pagerindex03",false),
		ID_4082708_04("4082708",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082708_pagerindex04",false),
		ID_4082708_05("4082708",BAIDUAD_VIEW_STYLE.STYLE_01,false,"baiduAd4082708_pagerindex05",false),
		ID_4548939("4548939",BAIDUAD_VIEW_STYLE.STYLE_02,false,"baiduAd4548939",false),
		
		ID_4081349_01("4081349",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081349_pagerindex01",false), 
		ID_4081349_02("4081349",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081349_pagerindex02",false),
		ID_4081349_03("4081349",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081349_pagerindex03",false),
		ID_4081349_04("4081349",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081349_pagerindex04",false),
		ID_4081349_05("4081349",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081349_pagerindex05",false),
		ID_4081353_01("4081353",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081353_pagerindex01",false),
		ID_4081353_02("4081353",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081353_pagerindex02",false),
		ID_4081353_03("4081353",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081353_pagerindex03",false),
		ID_4081353_04("4081353",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081353_pagerindex04",false),
		ID_4081353_05("4081353",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4081353_pagerindex05",false),
		ID_4550066("4550066",BAIDUAD_VIEW_STYLE.STYLE_07,false,"baiduAd4550066",false);
		
		/**
		 * Passed through as given; it is not unique across constants.
		 */
		private String _id;
		private BAIDUAD_VIEW_STYLE _viewStyle;
		/**
		 * Only stored and returned by is_aotuMakeView; nothing in this class reads it.
		 */
		private boolean _aotuMakeView;
		/**
		 * Distinct for every constant in this table.
		 */
		private String _key;
		/**
		 * Set only for the constants whose names start with TENCENT_ID. bind goes by the style,
		 * not by this flag.
		 */
		private boolean _isTencent;
		
		private BAIDUAD_ID(String id_,BAIDUAD_VIEW_STYLE _style,boolean aotuMakeView_,String key_,boolean isTencent_)
		{
			this._id = id_;
			this._viewStyle = _style;
			this._aotuMakeView = aotuMakeView_;
			this._key = key_;
			this._isTencent = isTencent_;
		}

		public boolean is_aotuMakeView() {
			return _aotuMakeView;
		}

		public String get_id() {
			return _id;
		}
		
		public String get_key() {
			return _key;
		}

		public BAIDUAD_VIEW_STYLE get_viewStyle() {
			return _viewStyle;
		}
		
		public boolean isTencent()
		{
			return this._isTencent;
		}
	}
	
	/**
	 * Selects which sub-layout bind shows. Only the two STYLE_TENCENT values are handled in bind;
	 * the rest leave the view empty.
	 */
	enum BAIDUAD_VIEW_STYLE
	{
		STYLE_01,//标题，描述，图片
		STYLE_02,//标题，描述，图片
		STYLE_03,//图片
		STYLE_04,//标题，图片
		STYLE_05,//标题，图片
		STYLE_06,//标题，3个小图
		STYLE_07,//标题，描述，图片，提示
		STYLE_TENCENT_01,
		STYLE_TENCENT_02,
	}
	
	/**
	 * At most one close popup exists at a time across all ad views, since it lives on the
	 * singleton. It is null when none is open.
	 */
	private PopupWindow popupWindow;
	/**
	 * Inflated once with the first activity that opens a popup, then reused. Its close button
	 * listener is replaced on each showClosePopup call, so it always runs the latest callback.
	 */
	private View closeView;
	/**
	 * 显示关闭广告的Popup
	 * @param mOnClickListener 点击了关闭，会响应的listener
	 */
	private void showClosePopup(Activity act,View anchor,final View.OnClickListener mOnClickListener)
	{
		// If a popup is still showing, this call only dismisses it and returns, so a second tap on
		// the tip closes the popup without opening a new one. A popup already dismissed by an
		// outside touch is simply dropped.
		if (this.popupWindow != null)
		{
			if (this.popupWindow.isShowing())
			{
				this.popupWindow.dismiss();
				return;
			}
			
			this.popupWindow = null;
		}
		
		if (closeView == null)
		{
			closeView = act.getLayoutInflater().inflate(R.layout.pop_baiduad_close, null);
		}
		
		closeView.findViewById(R.id.pop_baiduad_close_lay)
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// The callback runs first. Then the popup is dismissed and the field
						// cleared, so the next tap on the tip opens a fresh popup.
						if (mOnClickListener != null)
						{
							mOnClickListener.onClick(v);
						}
						if (popupWindow != null)
						{
							if (popupWindow.isShowing())
							{
								popupWindow.dismiss();
							}
							popupWindow = null;
						}
					}
				});
		// The true argument makes the popup focusable. With the transparent background and outside
		// touch enabled, a touch elsewhere dismisses it.
		popupWindow = new PopupWindow(closeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		// Shown just below the anchor tip, aligned to its left edge.
		popupWindow.showAsDropDown(anchor);
	}
}
