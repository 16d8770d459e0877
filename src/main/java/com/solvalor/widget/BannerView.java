/*
 * Builds a clickable banner row from a BannerData record: an image on the left, sized from dip
 * values in the record, with title, description and tip text to its right, and an optional bottom
 * divider. calc_item_height predicts the row height without building any views. initialize creates
 * the child views once, and refresh_data restyles those same views for a new record. A click first
 * logs a statistics event and sends a background GET to the record's statistics URL. Then, by the
 * record's type, it opens a web page, a collection, an event page or a detail page, in one case
 * after asking the server through call_remote_method which page to show.
 */
package com.solvalor.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.CollectRecipeActivity;
import com.solvalor.activity.EventPaiDetailsActivity;
import com.solvalor.activity.EventRecipeDetailsActivity;
import com.solvalor.activity.MofangDetailsActivity;
import com.solvalor.activity.WebActivity;
import com.solvalor.core.MSCApp;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.api.MSCApi;
import com.solvalor.sdk.api.UIRequestListener;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.utils.BannerData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerView extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Child views built by initialize; _line exists only when initialize was told the row is not a
	 * detail row.
	 */
	public ImageView _image = null;
	public LinearLayout _child_layout = null;
	public TextView _title = null;
	public TextView _contents = null;
	public TextView _tips = null;
	public View _line = null;
	
	/**
	 * Record being shown; null until initialize or refresh_data is given a non-null one, and
	 * on_click, report_to_server and report_to_baidu do nothing while it is null.
	 */
	public BannerData _banner_data = null;
	
	/**
	 * One of the REPORT_BANNER_ codes; it picks the statistics label in report_to_baidu.
	 */
	public int _owner_type	= 0;
	/**
	 * Row height in pixels from the last initialize or refresh_data: the scaled image height plus
	 * top and bottom margins, the same sum calc_item_height returns.
	 */
	public int _item_height = 0;
	/**
	 * Set together with _banner_data, so every click path that reaches startActivity has a
	 * context.
	 */
	public Context _context = null;

	/**
	 * Owner codes for report_to_baidu; an owner value not listed here sends no statistics event.
	 */
	public static final int REPORT_BANNER_RECIPE_LIST = 1;
	public static final int REPORT_BANNER_SUIPAI_LIST = 2;
	public static final int REPORT_BANNER_RECIPT_DETAIL = 3;
	public static final int REPORT_BANNER_SUIPAI_DETAIL = 4;
	public static final int REPORT_BANNER_SEARCH_RECIPE_LIST = 10;
	public static final int REPORT_BANNER_SEARCH_INGREDIENT_LIST = 11;
	public static final int REPORT_BANNER_TOPIC_LIST = 20;
	public static final int REPORT_BANNER_COLLECT_RECIPE_LIST = 21;
	public static final int REPORT_BANNER_COLLECT_SUIPAI_LIST = 22;
	public static final int REPORT_BANNER_COLLECT_BLOG_LIST = 23;

	
	public BannerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Makes the whole row clickable; initialize gives the image the same listener, because a
		// clickable image takes its own taps.
		setOnClickListener(this);		
	}
	
	/**
	 * Converts dip to pixels and adds 0.5 so the caller's int cast rounds to nearest. At density
	 * 2.0, 100 dip gives 200.5 and casts to 200. At density 1.5, the 0.5 dip divider gives 1.25
	 * and casts to 1 pixel rather than 0.
	 */
	public static float dip2px(Context context, float dipValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return dipValue * scale + 0.5f;
	}
	
	/**
	 * Inverse of dip2px with the same +0.5 bias, e.g. 300 px at density 2.0 gives 150.5.
	 */
	public static float px2dip(Context context, float pxValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return pxValue / scale + 0.5f;
	}
	
	public BannerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public BannerView(Context context)
	{
		this(context, null);
	}
	
	/**
	 * Returns 0 until initialize or refresh_data has computed the height.
	 */
	public int  get_height()
	{
		return _item_height;
	}
	
	/**
	 * Gives the height initialize will set without building views, so a row can be sized ahead of
	 * time. Sizes arrive as decimal dip strings: image_size_android is width,height and
	 * margin_android is left,top,right,bottom; a non-numeric entry throws NumberFormatException.
	 * For view_type 1 the image is scaled to the screen width less the side margins. At density 3,
	 * a 300x100 dip image with 10 dip margins becomes 900x300 px with 30 px margins; on a 1140 px
	 * screen the ratio is 1080/900 = 1.2, the height 360, and the result 420.
	 */
	public  static int  calc_item_height(Context context, BannerData  banner_data)
	{
		int image_width			= Integer.parseInt(banner_data.data.image_size_android[0]);
		int image_height		= Integer.parseInt(banner_data.data.image_size_android[1]);
		int margin_left			= Integer.parseInt(banner_data.data.margin_android[0]);
		int margin_top			= Integer.parseInt(banner_data.data.margin_android[1]);
		int margin_right		= Integer.parseInt(banner_data.data.margin_android[2]);
		int margin_bottom		= Integer.parseInt(banner_data.data.margin_android[3]);
		
		image_width		= (int) dip2px(context, image_width);
		image_height	= (int) dip2px(context, image_height);
		margin_left		= (int) dip2px(context, margin_left);
		margin_top		= (int) dip2px(context, margin_top);
		margin_right	= (int) dip2px(context, margin_right);
		margin_bottom	= (int) dip2px(context, margin_bottom);
		
		int screen_width = 0;
		float zoom_ratio = 1.0f;
		
		int view_type = banner_data.data.view_type;
		if (1 == view_type)
		{
			// Width of the default display in pixels, not the width of the parent view.
			WindowManager windows_manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();  
			windows_manager.getDefaultDisplay().getMetrics(dm);
			screen_width = dm.widthPixels;
			zoom_ratio = zoom_size_ratio(screen_width - margin_left - margin_right, image_width);	
			image_width	 =  (int)(image_width * zoom_ratio);
			image_height =  (int)(image_height * zoom_ratio);
		}
		
		return (image_height + margin_top + margin_bottom);
	}
	
	public BannerData  get_banner_data()
	{
		return _banner_data;
	}
	
	/**
	 * Builds the child views and returns 0, or -1 for a null record, or -2 for a view_type other
	 * than 1 or 2. On -2 the context, record and owner are already stored but no views exist. Each
	 * call adds a new set of children, so call it once per view and use refresh_data afterwards.
	 * Type 1 stretches the image across the row; type 2 keeps its fixed size with the text to the
	 * right.
	 */
	public int initialize(Context context, int owner, BannerData banner_data, boolean is_only_image, boolean is_detial)
	{
		int ret = 0;
		
		if (banner_data == null)
		{
			ret = -1;
		}
		else
		{
			_context		= context;
			_banner_data	= banner_data;
			_owner_type		= owner;		
			
			boolean is_full_image = false;
			
			int view_type = _banner_data.data.view_type;
			if (1 == view_type)
			{
				is_full_image = true;
			}
			else if (2 == view_type)
			{
				
			}
			else
			{
				return -2;
			}
			
			int image_width			= Integer.parseInt(banner_data.data.image_size_android[0]);
			int image_height		= Integer.parseInt(banner_data.data.image_size_android[1]);
			int margin_left			= Integer.parseInt(banner_data.data.margin_android[0]);
			int margin_top			= Integer.parseInt(banner_data.data.margin_android[1]);
			int margin_right		= Integer.parseInt(banner_data.data.margin_android[2]);
			int margin_bottom		= Integer.parseInt(banner_data.data.margin_android[3]);
			
			image_width		= (int) dip2px(_context, image_width);
			image_height	= (int) dip2px(_context, image_height);
			margin_left		= (int) dip2px(_context, margin_left);
			margin_top		= (int) dip2px(_context, margin_top);
			margin_right	= (int) dip2px(_context, margin_right);
			margin_bottom	= (int) dip2px(_context, margin_bottom);
			
			int screen_width = 0;
			float zoom_ratio = 1.0f;
			// Same scaling as calc_item_height, so get_height equals what that method predicts for
			// the same record and screen.
			if (1 == view_type)
			{
				WindowManager windows_manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();  
				windows_manager.getDefaultDisplay().getMetrics(dm);
				screen_width = dm.widthPixels;
				zoom_ratio = zoom_size_ratio(screen_width - margin_left - margin_right, image_width);	
				image_width	 =  (int)(image_width * zoom_ratio);
				image_height =  (int)(image_height * zoom_ratio);
			}
			
			_item_height = image_height + margin_top + margin_bottom;
			
			_image = new ImageView(getContext());
			// Fixed ids let the tips and title block be placed with RIGHT_OF, ALIGN_TOP and
			// ALIGN_BOTTOM against the image.
			_image.setId(1001);
			_image.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams layout_params = null;
			// A full image fills the row minus the side margins, so its scaled width is not used
			// here; otherwise the image keeps its exact pixel size.
			if (is_full_image)
			{
				layout_params = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, image_height);
				layout_params.rightMargin = margin_right;
			}
			else
			{
				layout_params = 
				new RelativeLayout.LayoutParams(image_width, image_height);
				layout_params.rightMargin = 0;
			}
			layout_params.leftMargin = margin_left;
			layout_params.topMargin = margin_top;
			layout_params.bottomMargin = margin_bottom;
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(_image, layout_params);
			_image.setOnClickListener(this);
			UrlImageViewHelper.setUrlDrawable(_image, _banner_data.data.image_url_android, R.drawable.recipe_defult_img);		
			
			// Detail rows get no divider; other rows get a thin line pinned to the row bottom and
			// inset 10 dip on the left.
			if (!is_detial)
			{
				_line = new View(getContext());
				_line.setBackgroundColor(0x72b7b7b7);
				layout_params = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)dip2px(_context, 0.5f));
				layout_params.leftMargin = (int) dip2px(_context, 10.0f);
				layout_params.addRule(ALIGN_PARENT_BOTTOM);  
				addView(_line, layout_params);
			}		
			
			// Tips sit right of the image, with their bottom on the image's bottom. They are built
			// before the title block because that block's height depends on the tips' height.
			_tips = new TextView(getContext());
			_tips.setId(1004);
			_tips.setSingleLine(true);
			_tips.setEllipsize(TextUtils.TruncateAt.END);
			layout_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT);
			layout_params.leftMargin = (int) dip2px(_context, 10.0f);
			layout_params.topMargin = 4;
			layout_params.rightMargin = margin_right;
			layout_params.addRule(RelativeLayout.RIGHT_OF, 1001);
			layout_params.addRule(RelativeLayout.ALIGN_BOTTOM, 1001);
			addView(_tips, layout_params);
			if (_banner_data.data.colors_android != null)
			{
				// colors come without alpha, so force them opaque
				_tips.setTextColor((int) Long.parseLong(_banner_data.data.colors_android[2]) | 0xff000000);
			}		
			_tips.setTextSize(Integer.parseInt(_banner_data.data.fonts_android[2]));
			_tips.setText(_banner_data.data.tips);
			
			// Measuring with unspecified specs gives the single-line tip height before any layout
			// pass; that height is then reserved under the title block.
			_tips.measure(0, 0);
			int bottom_offset_height = _tips.getMeasuredHeight();
			
			_child_layout = new LinearLayout(getContext());
			_child_layout .setOrientation(LinearLayout.VERTICAL);
			// The title block gets the image height minus the tip height; e.g. a 360 px image with
			// a 40 px tip leaves 320 px. The extra bottom margin keeps the block clear of the
			// tips.
			layout_params =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, image_height - bottom_offset_height);
			layout_params.leftMargin	= (int) dip2px(_context, 10.0f);
			layout_params.rightMargin	= margin_right;
			layout_params.bottomMargin	= margin_bottom + bottom_offset_height;
			layout_params.addRule(RelativeLayout.ALIGN_TOP, 1001);
			layout_params.addRule(RelativeLayout.RIGHT_OF, 1001);		
			addView(_child_layout, layout_params);
			
			_title = new TextView(getContext());
			_title.setId(1002);
			_title.setEllipsize(TextUtils.TruncateAt.END);
			_title.setSingleLine(true);
			LinearLayout.LayoutParams child_params =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			_child_layout.addView(_title, child_params);
			_title.setText(_banner_data.data.title);
			
			if (_banner_data.data.colors_android != null)
			{
				// Colors are decimal strings parsed as long, so values above Integer.MAX_VALUE
				// still parse before the cast. Index 0 is the title, 1 the description and 2 the
				// tips; fonts_android uses the same order, as sp values.
				_title.setTextColor((int) Long.parseLong(_banner_data.data.colors_android[0]) | 0xff000000);
			}
			_title.setTextSize(Integer.parseInt(_banner_data.data.fonts_android[0]));
			
			_contents = new TextView(getContext());
			_contents.setId(1003);
			_contents.setEllipsize(TextUtils.TruncateAt.END);
			// The description fills the rest of the block below the title and is centered
			// vertically in it.
			child_params =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			child_params.topMargin = 4;
			_child_layout.addView(_contents, child_params);
			_contents.setText(_banner_data.data.desc);
			if (_banner_data.data.colors_android != null)
			{
				_contents.setTextColor((int) Long.parseLong(_banner_data.data.colors_android[1]) | 0xff000000);
			}		
			_contents.setTextSize(Integer.parseInt(_banner_data.data.fonts_android[1]));
			_contents.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		return ret;
	}
	
	/**
	 * Rebinds an initialized view to a new record and returns the same codes as initialize. It
	 * recomputes the image size and _item_height and resets text, colors and sizes. Only the image
	 * gets new layout params; the divider, tips and title block keep their placement from
	 * initialize. It writes to views that initialize created, so calling it first throws
	 * NullPointerException.
	 */
	public int  refresh_data(Context context, int owner, BannerData banner_data, boolean is_only_image)
	{
		int ret = 0;
		
		if (banner_data == null)
		{
			ret = -1;
		}
		else
		{
			_context = context;
			_banner_data = banner_data;
			_owner_type = owner;		
			
			boolean is_full_image = false;
			
			int view_type = _banner_data.data.view_type;
			if (1 == view_type)
			{
				is_full_image = true;
			}
			else if (2 == view_type)
			{
				
			}
			else
			{
				return -2;
			}		
			
			int image_width			= Integer.parseInt(banner_data.data.image_size_android[0]);
			int image_height		= Integer.parseInt(banner_data.data.image_size_android[1]);
			int margin_left			= Integer.parseInt(banner_data.data.margin_android[0]);
			int margin_top			= Integer.parseInt(banner_data.data.margin_android[1]);
			int margin_right		= Integer.parseInt(banner_data.data.margin_android[2]);
			int margin_bottom		= Integer.parseInt(banner_data.data.margin_android[3]);
			
			image_width		= (int) dip2px(_context, image_width);
			image_height	= (int) dip2px(_context, image_height);
			margin_left		= (int) dip2px(_context, margin_left);
			margin_top		= (int) dip2px(_context, margin_top);
			margin_right	= (int) dip2px(_context, margin_right);
			margin_bottom	= (int) dip2px(_context, margin_bottom);
			
			int screen_width = 0;
			float zoom_ratio = 1.0f;
			if (1 == view_type)
			{
				WindowManager windows_manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();  
				windows_manager.getDefaultDisplay().getMetrics(dm);
				screen_width = dm.widthPixels;
				zoom_ratio = zoom_size_ratio(screen_width - margin_left - margin_right, image_width);	
				image_width	 =  (int)(image_width * zoom_ratio);
				image_height =  (int)(image_height * zoom_ratio);
			}
			
			_item_height = image_height + margin_top + margin_bottom;
			RelativeLayout.LayoutParams layout_params = null;
			if (is_full_image)
			{
				layout_params = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, image_height);
				layout_params.rightMargin = margin_right;
			}
			else
			{
				layout_params = 
				new RelativeLayout.LayoutParams(image_width, image_height);
			}
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout_params.leftMargin = margin_left;
			layout_params.topMargin = margin_top;
			layout_params.bottomMargin = margin_bottom;
			// setLayoutParams asks for a new layout, so the new image size takes effect on the
			// next pass.
			_image.setLayoutParams(layout_params);
			_image.invalidate();
			UrlImageViewHelper.setUrlDrawable(_image, _banner_data.data.image_url_android, R.drawable.recipe_defult_img);		
			
			_title.setText(_banner_data.data.title);		
			if (_banner_data.data.colors_android != null)
			{
				_title.setTextColor((int) Long.parseLong(_banner_data.data.colors_android[0]) | 0xff000000);
			}
			_title.setTextSize(Integer.parseInt(_banner_data.data.fonts_android[0]));
			
			_contents.setText(_banner_data.data.desc);
			if (_banner_data.data.colors_android != null)
			{
				_contents.setTextColor((int) Long.parseLong(_banner_data.data.colors_android[1]) | 0xff000000);
			}		
			_contents.setTextSize(Integer.parseInt(_banner_data.data.fonts_android[1]));
			
			if (_banner_data.data.colors_android != null)
			{
				_tips.setTextColor((int) Long.parseLong(_banner_data.data.colors_android[2]) | 0xff000000);
			}		
			_tips.setTextSize(Integer.parseInt(_banner_data.data.fonts_android[2]));
			_tips.setText(_banner_data.data.tips);
			
			invalidate();
		}
		
		return ret;
	}
	
	/**
	 * Factor that scales dest_size to src_size, e.g. 1080 and 900 give 1.2. Either size zero or
	 * negative gives 0, which makes the caller's scaled image height 0.
	 */
	public static float zoom_size_ratio(int src_size, int dest_size)
	{
		float ratio = 0.0f;
		
		if ((src_size > 0) && (dest_size > 0))
		{
			ratio = (float)src_size/dest_size;
		}
		
		return ratio;
	}
	
	/**
	 * Returns 0 when any size is not positive, and also when neither cross-scaled size exceeds its
	 * target. Src 200x100 into dest 100x100 gives ratio_width 2 and ratio_height 1; final_width is
	 * 200 > 100, so the result is 2. Src 100x100 into 100x100 takes neither branch and gives 0.
	 */
	public static float  zoom_rect_ratio(int src_width, int src_height, int dest_width, int dest_height)
	{
		float ratio = 0.0f;
		
		if ((src_width > 0) && (src_height > 0) && (dest_width > 0) && (dest_height > 0))
		{
			float ratio_width	= (float)src_width/dest_width;
			float ratio_height	= (float)src_height/dest_height;
			int final_width		= (int)(src_width * ratio_height);
			int final_height	= (int)(src_height * ratio_width);
			if (final_width > dest_width)
			{
				ratio = ratio_width;
			}
			else if (final_height > dest_height)
			{
				ratio = ratio_height;
			}
		}
		
		return ratio;
	}
	
	@Override
	public void onClick(View v)
	{
		on_click();
	}  
	
	/**
	 * Sends both reports before navigating, so a click is counted even when its type is unknown or
	 * its data leads nowhere. Type 1 opens a web page, 2 a collection, 3 an event page and 4 a
	 * detail page; any other type only reports.
	 */
	public void  on_click()
	{
		if (_banner_data == null)	return;
		
		report_to_baidu();
		report_to_server();
		
		switch (_banner_data.data.type)
		{
		case 1:
		{
			// type_data holds the title at index 0, an optional remote method name at index 2 and
			// a browser flag at index 3; index 1 is not read here. A non-empty method takes
			// precedence over jump_url.
			String title = _banner_data.data.type_data[0];
			String method = null;
			String use_webbrowswer = null;
			if (_banner_data.data.type_data.length > 2)
			{
				method = _banner_data.data.type_data[2];
				if (_banner_data.data.type_data.length > 3)
				{
					use_webbrowswer = _banner_data.data.type_data[3];
				}
			}
			String url = _banner_data.data.jump_url;
			if (method != null && !method.equals(""))
			{
				on_jump_url_method(title, method);
			}
			else
			{
				on_jump_url(title, url, use_webbrowswer);
			}
			
			break;
		}
		
		case 2:
		{
			// Types 2 to 4 need type_data[0], and type 3 also needs index 1; a shorter array
			// throws ArrayIndexOutOfBoundsException.
			String collect_id = _banner_data.data.type_data[0];
			on_jump_collect(collect_id);
			
			break;
		}
			
		case 3:
		{
			String activity_id = _banner_data.data.type_data[0];
			String activity_type = _banner_data.data.type_data[1];
			on_jump_activity(activity_id, activity_type);
			
			break;
		}
		
		case 4:
		{
			String mfid = _banner_data.data.type_data[0];
			on_jump_mofang_detail(mfid);
			
			break;
		}
		
		}
	}
	
	/**
	 * Posts one remote call as a map from the method name to its parameter list; null parameters
	 * are sent as empty strings so positions stay fixed. On success the reply must be a JSON
	 * object whose member named after the method parses into an HtmlDataBean, which goes to the
	 * listener. onFailer gets -9999 when the request fails, -8888 when the reply cannot be parsed
	 * or yields no bean, and -7777 for a null or empty reply. Nothing is sent if the method is
	 * empty or the listener is null.
	 */
	public void call_remote_method(final String remote_method, String[] remote_params, final MyUIRequestListener  listener)
	{
		if (remote_method == null || remote_method.equals("") || listener == null)	return;
		
		ArrayList<String> params = new ArrayList<String>();
		
		if (remote_params != null && remote_params.length > 0)
		{
			for (int i = 0; i < remote_params.length; i++)
			{
				if (remote_params[i] == null)
				{
					params.add("");
				}
				else
				{
					params.add(remote_params[i]);
				}
			}
		}
		
		HashMap<String, Object> metheds = new HashMap<String, Object>();  
        metheds.put(remote_method, params);
        MSCApi.ayncPostRequest(_context, metheds,  new UIRequestListener()
        {
			@Override
			public void onFailure(String arg0) 
			{
				listener.onFailer(-9999);
			}

			@Override
			public void onSuccess(String result)
			{  				
				if (result != null && !result.equals(""))
				{
					// The TypeToken passes the concrete type to the JSON helper so it builds an
					// HtmlDataBean.
					Type listType = new TypeToken<HtmlDataBean>() {}.getType();
					try
					{
						JSONObject result_object = new JSONObject(result);
						if (result_object != null)
						{
							HtmlDataBean html_data_bean =
							(HtmlDataBean) JsonUtils.parserJson2Object(result_object.getString(remote_method), listType);
							if (html_data_bean != null)
							{
								listener.onSuccess(html_data_bean);
								return;
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					listener.onFailer(-8888);
				}
				else
				{
					listener.onFailer(-7777);
				}
			}
        });
	}
	
	/**
	 * Server reply for a remote-method banner: base64 html to show in place, or a url, with
	 * use_webbrowswer "1" sending that url to an external viewer.
	 */
	public  static class HtmlDataBean
    {
    	String use_webbrowswer = null;
    	String url = null;
    	String html = null;
    }
	
	/**
	 * Nothing opens for a null or empty id.
	 */
	public void  on_jump_mofang_detail(String mfid)
	{
		if (mfid != null && !mfid.equals(""))
		{
			Intent intent = new Intent(getContext(), MofangDetailsActivity.class);
			intent.putExtra("mfid", mfid);
			_context.startActivity(intent);
		}
	}
	
	/**
	 * Only the value "1" hands the link to whichever app handles ACTION_VIEW for the URI. Anything
	 * else, including null, opens WebActivity with url and title extras. A null or empty url does
	 * nothing.
	 */
	public void  on_jump_url(String title, String url, String use_webbrowswer)
	{
		if (url != null && url.length() > 0)
		{
			if (use_webbrowswer != null && use_webbrowswer.equals("1"))
			{
				Uri uri = Uri.parse(url);   
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
				_context.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(getContext(), WebActivity.class);  
			    intent.putExtra("url", url); 
			    intent.putExtra("title", title);  
			    _context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Asks the server through call_remote_method which page to show, sending uid, udid, banner id,
	 * page and position in that order. Failures are ignored, so the click then has no visible
	 * effect. Non-empty html takes precedence over url.
	 */
	public void  on_jump_url_method(final String title, final String method)
	{
		if (method == null || method.equals(""))	return;
		
		String uid = MSCEnvironment.getUID();
		String udid = MSCEnvironment.getUDID();
		String[] params = {uid, udid, _banner_data.data.id + "", _banner_data.page + "", _banner_data.position + ""};
		call_remote_method(method, params,  new MyUIRequestListener()
        {
			@Override
			public void onFailer(int error_code)
			{
				
			}
			
			@Override
			public void onSuccess(Object obj)
			{
				HtmlDataBean html_data_bean = (HtmlDataBean) obj;
				if (html_data_bean != null)
				{  
					if (html_data_bean.html != null && !html_data_bean.html.equals(""))
					{
						Intent intent = new Intent(BannerView.this.getContext(), WebActivity.class);
						// The html arrives base64-encoded; the decoded bytes become a String in
						// the platform default charset.
						String htmlBuffer = new String(Base64.decode(html_data_bean.html, Base64.DEFAULT));
						intent.putExtra("html", htmlBuffer); 
						intent.putExtra("title", title);
						_context.startActivity(intent);
					}
					else if (html_data_bean.url != null && !html_data_bean.url.equals(""))
					{
						on_jump_url(title, html_data_bean.url, html_data_bean.use_webbrowswer);
					}
				}
			}
        });
	}
	
	public void on_jump_collect(String collect_id)
	{			
		if (collect_id != null && collect_id.length() > 0)
		{		
			Intent intent = new Intent(getContext(), CollectRecipeActivity.class);
			intent.putExtra("collection_id", collect_id);
			_context.startActivity(intent);
		}
	}
	
	/**
	 * Only activity_type "100" or "101" opens a page, each with its own activity; other types and
	 * empty ids do nothing.
	 */
	public void on_jump_activity(String activity_id, String activity_type)
	{			
		if (activity_id != null && activity_id.length() > 0 && activity_type != null && activity_type.length() > 0)
		{			
			Intent intent = null;
			if (activity_type.equals("100"))
			{
				intent = new Intent(getContext(), EventRecipeDetailsActivity.class);
			}
			else if (activity_type.equals("101"))
			{
				intent = new Intent(getContext(), EventPaiDetailsActivity.class);
			}
			else
			{
				return;
			}
			
			intent.putExtra("id", activity_id);
			_context.startActivity(intent);
		}
	}
	
	/**
	 * Sends a GET to statistics_url on a new thread, so the click does not wait for the network.
	 * The response status is read but not acted on, and errors are only printed.
	 */
	public void report_to_server()
	{
		if (_banner_data == null)	return;
		
		final String url = _banner_data.data.statistics_url;
		if (url != null && url.length() > 0)
		{
			new Thread(new Runnable()
			{  
				@Override
				public void run()
				{   
					HttpGet requester = new HttpGet(url);
					HttpClient http = new DefaultHttpClient();
					HttpResponse responser;
					try
					{
						responser = http.execute(requester);

						if(responser.getStatusLine().getStatusCode() == 200)
						{
							//do nothing if report successfully;
						}
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Shutting down the connection manager releases this one-off client's
						// connection whether the request worked or threw.
						http.getConnectionManager().shutdown();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Logs a statistics event whose label depends on _owner_type. Its value is the banner id, page
	 * and position joined by underscores, e.g. id 12 on page 3 at position 0 gives "12_3_0". Owner
	 * codes not listed send nothing.
	 */
	public void report_to_baidu()
	{
		if (_banner_data == null)	return;
		
		long banner_id	= _banner_data.data.id;
		long page		= _banner_data.page;
		long position	= _banner_data.position;
		String request_params = banner_id + "_" + page + "_" + position;
		
		switch (_owner_type)
		{
		case REPORT_BANNER_RECIPE_LIST:
		{
			MSCApp.addStatService("\u83dc\u8c31\u5217\u8868\u5e7f\u544a", request_params);
			break;
		}
			
		case REPORT_BANNER_SUIPAI_LIST:
		{
			MSCApp.addStatService("\u8bdd\u9898\u5217\u8868\u5e7f\u544a", request_params);
			break;
		}
			
		case REPORT_BANNER_RECIPT_DETAIL:
		{
			MSCApp.addStatService("\u83dc\u8c31\u8be6\u60c5\u5e95\u90e8\u5e7f\u544a", request_params);
			break;
		}
			
		case REPORT_BANNER_SUIPAI_DETAIL:
		{
			MSCApp.addStatService("\u8bdd\u9898\u8be6\u60c5\u5e95\u90e8\u5e7f\u544a", request_params);
			break;
		}
		
		case REPORT_BANNER_SEARCH_RECIPE_LIST:
		{
			MSCApp.addStatService("\u83dc\u8c31\u641c\u7d22\u5217\u8868\u5e7f\u544a", request_params);
			break;
		}
		
		case REPORT_BANNER_SEARCH_INGREDIENT_LIST:
		{
			MSCApp.addStatService("\u98df\u6750\u641c\u7d22\u5217\u8868\u5e7f\u544a", request_params);
			break;
		}
		
		case REPORT_BANNER_TOPIC_LIST:
		{
			MSCApp.addStatService("\u4e13\u9898\u5217\u8868\u5e7f\u544a", request_params);
			break;
		}
			
		case REPORT_BANNER_COLLECT_RECIPE_LIST:
		{
			MSCApp.addStatService("\u83dc\u8c31\u83dc\u5355\u5217\u8868\u5e7f\u544a", request_params);
			break;
		}
		
		case REPORT_BANNER_COLLECT_SUIPAI_LIST:
		{
			MSCApp.addStatService("\u8bdd\u9898\u83dc\u5355\u5217\u8868\u5e7f\u544a", request_params);
			break;
		}
		
		case REPORT_BANNER_COLLECT_BLOG_LIST:
		{
			MSCApp.addStatService("\u65e5\u5fd7\u83dc\u5355\u5217\u8868\u5e7f\u544a", request_params);
			break;
		}
		}
	}
}
