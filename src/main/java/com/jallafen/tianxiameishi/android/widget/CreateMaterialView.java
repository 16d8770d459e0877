/*
 * Builds a vertical list of ingredient rows for the recipe upload screen, plus a popup keypad at
 * the bottom of the screen with number keys and unit words for entering amounts. addIngredient
 * inflates each row and inserts it ahead of the last child, and the row's name, dosage and delete
 * views get listeners that receive this view. initViews builds the keypad once. showSoftwarePanel
 * reuses one popup from the host activity and sets the keypad as its content. When the keypad
 * would cover the touched field, it scrolls the grandparent view and keeps that distance in
 * scrollOffset for the dismiss listener.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.RecipeUploadActivity;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateMaterialView extends LinearLayout{
	
	/**
	 * Each key or unit is wrapped in a one-entry map under "text", the key the adapters bind to
	 * the item text view.
	 */
	ArrayList<HashMap<String, String>> numberItems = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> unitItems = new ArrayList<HashMap<String,String>>();
	View contentView;
	String[] numberKeys = {"1","2","3","4","5","6","7","8","9","0","/","."};
	String[] unitNames = {"克","ml","匙","个","棵","条","勺","汤匙","支","块","段","茶匙"};
	
	PopupWindow popupWindow;
	RecipeUploadActivity activity;
	LayoutInflater inflater;
	
	EditText editText;
	boolean dismissed = false;
	int screenWidth;
	int screenHeight;
	/**
	 * How far the grandparent view was scrolled when the keypad last opened, or 0 when no scroll
	 * was needed.
	 */
	int scrollOffset;
	
	public CreateMaterialView(Context context) {
        this(context,null);
    }
	
	public CreateMaterialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast ties this view to RecipeUploadActivity as its host; any other context throws
        // ClassCastException here.
        activity =  (RecipeUploadActivity) context;
        inflater =  activity.getLayoutInflater();
        
        // Full display size in pixels: the width sizes the popup, and the height is used to test
        // whether the keypad would cover the field.
        DisplayMetrics metric = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric); 
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        
        initViews();
	}
	
	void showSoftwarePanel(View anchor){
		// The popup is created once on first use and reused on later calls.
		if(popupWindow == null){
			popupWindow = activity.createPopupWindow();
		}
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(screenWidth);
		popupWindow.setHeight(BitmapUtils.dip2px(activity, 220f));
		popupWindow.setAnimationStyle(R.style.software_popupAnimation);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		View parent = (View) getParent().getParent();
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// scroll the form up when the panel would cover the anchor
		if(screenHeight - location[1] < popupWindow.getHeight() + anchor.getHeight()){
			// Example: screen height 1920, field top at 1500, field height 120, popup 660. Since
			// 1920 - 1500 = 420 is less than 780, the form scrolls up by 660 - 420 + 120 = 360,
			// which brings the field's bottom to the keypad's top at 1260.
			scrollOffset = popupWindow.getHeight() - (screenHeight - location[1]) + anchor.getHeight();
			parent.scrollBy(0, scrollOffset);
		}else{
			scrollOffset = 0;
		}
		// Each show gets a new dismiss listener with this view and the scrolled parent, so it can
		// use the scrollOffset from this call.
		popupWindow.setOnDismissListener(new SoftwareDismissListener(this, parent));
	}
	
	private void initViews(){
		for(int i=0; i < numberKeys.length; i++  ){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", numberKeys[i]);
			numberItems.add(map);
		}
		for(int i=0; i < unitNames.length; i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", unitNames[i]);
			unitItems.add(map);
		}
		// Inflated once per view and reused as the popup content on every show.
		contentView = inflater.inflate(R.layout.create_recipe_material_software, null);
		SoftwareKeyAdapter numberAdapter = new SoftwareKeyAdapter(this, activity, numberItems, new String[]{"text"}, new int[]{R.id.software_item_text});
		SoftwareKeyAdapter unitAdapter = new SoftwareKeyAdapter(this, activity, unitItems, new String[]{"text"}, new int[]{R.id.software_item_text});
		GridView numberGridView = (GridView) contentView.findViewById(R.id.software_num_gridview);
		GridView unitGridView = (GridView) contentView.findViewById(R.id.software_unit_gridview);
		ImageView delete = (ImageView)contentView.findViewById(R.id.software_delete_button);
		numberGridView.setAdapter(numberAdapter);
		unitGridView.setAdapter(unitAdapter);
		delete.setOnClickListener(new SoftwareDeleteClickListener(this));
	}
	
	
	public final void removeItem(View view){
		// The delete control sits directly inside its row, so removing its parent drops the whole
		// row.
		View item = (View) view.getParent();
		this.removeView(item);
	}
	
	public final void addIngredient(HashMap<String,String> ingredient){
		View contentView = inflater.inflate(R.layout.recipe_upload_ingredient_item_layout, null);
		EditText dosage = (EditText) contentView.findViewById(R.id.recipe_upload_ingredient_item_dosage);
		// Every new dosage field starts with an empty-string tag.
		dosage.setTag("");
		EditText name = (EditText) contentView.findViewById(R.id.recipe_upload_ingredient_item_name);
		name.setOnFocusChangeListener(new IngredientNameFocusListener(this));
		dosage.setOnFocusChangeListener(new DosageFocusListener(this));
		dosage.setOnTouchListener(new DosageTouchListener(this));
		View delete = contentView.findViewById(R.id.recipe_upload_ingredient_item_delete);
		delete.setOnClickListener(new IngredientDeleteClickListener(this));
		// Inserting at childCount - 1 keeps the existing last child at the end; with no children
		// the index is -1, which ViewGroup treats as append.
		this.addView(contentView, this.getChildCount()-1);
		
		// A null ingredient leaves a blank row; otherwise its "name" and "quantity" entries fill
		// the two fields.
		if(ingredient!=null){
			name.setText(ingredient.get("name"));
			dosage.setText(ingredient.get("quantity"));
		}
	}
	
	/**
	 * Returns false when it closed an open keypad and true when there was nothing to close, so a
	 * caller can tell whether the event was used up.
	 */
	public final boolean dismissPopupIfShowing(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
			return false;
		}else{
			return true;
		}
	}

}
