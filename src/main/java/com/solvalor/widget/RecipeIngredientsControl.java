/*
 * Builds a vertical list of ingredient rows, each with a name field, an amount field, an action
 * button and a divider line, and drives a bottom keypad popup for entering amounts. Rows are
 * appended through add_new. A row's button either activates a blank row and appends a new blank
 * one after it, or removes an active row. Tapping an amount field hides the system keyboard, shows
 * the popup's digit and unit grids, and makes that field the keypad's target. Each key tap then
 * rebuilds the field text from a ControlContext tag that keeps the number and the unit apart.
 * initialize should run before rows are created or the popup is shown, because rows read the hint
 * when they are built and show_software uses the screen size and keypad view that it sets.
 */
package com.solvalor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.RecipeUploadActivity;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.sdk.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeIngredientsControl extends LinearLayout 
	implements View.OnClickListener {
	
	private RecipeUploadActivity _activity						= null;
	
	private int _type 											= 0;
	private String _hint_text 									= "";	
	
	private List<IngredientsLayout> _item_list 					= new ArrayList<IngredientsLayout>();
	
	private EditText _current_control							= null;

	private View _software_content_view							= null;
	private PopupWindow _popup_window							= null;				
	
	private int _screen_height									= 0;
	private int _screen_width									= 0;
	private int _scroll_y										= 0;
	
	private final String[] str_number = {
		"1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
		"/", "."
	};
	
	private final String[] str_unit = {
		"克", "ml", "匙", "个", "棵", "条", "勺", "汤匙", "支",
		"块", "段", "茶匙"
	};
	
	ArrayList<HashMap<String, String>> number_list				= new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> unit_list				= new ArrayList<HashMap<String, String>>();
	
	/**
	 * Message what 1 carries an IngredientsLayout in obj and asks the input method to show the
	 * keyboard for that row's name field; show_input posts it 300 ms after requesting focus.
	 */
	Handler _input_handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				IngredientsLayout layout = (IngredientsLayout) msg.obj;
				InputMethodManager imm = (InputMethodManager)_activity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(layout._child_title, InputMethodManager.SHOW_IMPLICIT);
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("NewApi")
	public RecipeIngredientsControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(LinearLayout.VERTICAL);
		
		// The context is cast to RecipeUploadActivity, so inflating this control in any other
		// Context throws ClassCastException; the activity is used later for system services,
		// window metrics and the fallback popup.
		_activity = (RecipeUploadActivity) context;
	}
	
	public RecipeIngredientsControl(Context context) {
		this(context, null);
	}
	
	public RecipeIngredientsControl (Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Stores the hint used by rows created afterwards and caches the display size in pixels, which
	 * sizes the keypad keys and drives the scroll adjustment, then builds the keypad.
	 */
	public void initialize(String hint_text, PopupWindow popoup_window)	{
		this._hint_text = hint_text;
		
		// get screen height and width
		DisplayMetrics dm = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		_screen_width = dm.widthPixels;
		_screen_height = dm.heightPixels;

		this.initialize_popup_window(popoup_window);	
	}
	
	/**
	 * Fills the two adapter lists from the key arrays, each entry a map under key "text", inflates
	 * the keypad view and wires up its grids and delete key; a second call appends the keys to
	 * number_list and unit_list again.
	 */
	public void initialize_popup_window(PopupWindow popoup_window) {
		_popup_window = popoup_window;
		
		// set the content view
		LayoutInflater inflate = LayoutInflater.from(getContext());
		
		// number list
		int i;
		for (i = 0; i < str_number.length; i ++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", str_number[i]);
			number_list.add(map);
		}
		
		// unit list
		for (i = 0; i < str_unit.length; i ++) {
			HashMap<String, String> map = new HashMap<String, String>(); 
			map.put("text", str_unit[i]);
			unit_list.add(map);
		}
		
		_software_content_view = inflate.inflate(
				R.layout.create_recipe_material_software, null);
		
		PopupAdapter number_adapter = new PopupAdapter(_activity,
				number_list, R.layout.create_recipe_material_software_item, 
				new String[] { "text" }, 
				new int[] { R.id.software_item_text });
		
		PopupAdapter unit_adapter = new PopupAdapter(_activity,
				unit_list, R.layout.create_recipe_material_software_item, 
				new String[] { "text" }, 
				new int[] { R.id.software_item_text });
		
		
		GridView number_gridview = (GridView) _software_content_view.findViewById(
				R.id.software_num_gridview);
		GridView unit_gridview = (GridView) _software_content_view.findViewById(
				R.id.software_unit_gridview);
		ImageView deleteButton = (ImageView) _software_content_view.findViewById(
				R.id.software_delete_button);
		
		number_gridview.setAdapter(number_adapter);
		unit_gridview.setAdapter(unit_adapter);
		
		// Delete Button Click Event
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears both the stored number and the unit in the target field's tag before
				// emptying its text, so the next key tap starts a new amount; _current_control is
				// set by the first tap on an amount field.
				ControlContext cc_tag = (ControlContext) _current_control.getTag();
				if (cc_tag != null) {
					cc_tag.str_type = null;
					cc_tag.str_value = null;
				}
				_current_control.setSelection(_current_control.length());
				_current_control.setText("");
			}
		});
	}
	
	public int get_child_count() {
		return this._item_list.size();
	}
	
	/**
	 * Returns null rather than throwing for any index outside 0 to size minus one.
	 */
	public IngredientsLayout get_child(int index) {
		if ((index < 0) || (index >= this._item_list.size())) {
			return null;
		}
		
		return this._item_list.get(index);
	}
	
	/**
	 * Adds an already active row for existing data: the amount goes both into the field text and
	 * into a new tag's str_value, with no unit, so key taps append after it, e.g. value "200"
	 * followed by a tap on "5" gives "2005".
	 */
	public void add_new(String name, String value) {
		IngredientsLayout layout = new IngredientsLayout();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		layout._child_title.setText(name);
		layout._child_value.setText(value);
		ControlContext cc_tag = new ControlContext();
		cc_tag.str_value = value;
		layout._child_value.setTag(cc_tag);
		
		addView(layout._layout, params);
		this._item_list.add(layout);
		
		layout._child_title.setEnabled(true);
		layout._child_value.setVisibility(View.VISIBLE);
		layout._child_line.setVisibility(View.VISIBLE);
		layout._child_button.setImageResource(R.drawable.delete_sub);
	}
	
	/**
	 * With false the row keeps the inactive look set by the IngredientsLayout constructor (name
	 * disabled, amount invisible, no line), which on_click treats as the blank row; with true it
	 * is made active and its name field takes focus.
	 */
	public void add_new(boolean is_item) {		
		IngredientsLayout layout = new IngredientsLayout();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		addView(layout._layout, params);
		_item_list.add(layout);
		
		if (is_item) {
			layout._child_title.setEnabled(true);
			layout._child_title.requestFocus();
			layout._child_value.setVisibility(View.VISIBLE);
			layout._child_line.setVisibility(View.VISIBLE);
			layout._child_button.setImageResource(R.drawable.delete_sub);	
		}
	}
	
	/**
	 * Makes the name field editable and focused, then defers the keyboard request through
	 * _input_handler rather than calling the input method directly.
	 */
	public void show_input(final IngredientsLayout layout) {
		layout._child_title.setEnabled(true);
		layout._child_title.setFocusable(true);
		layout._child_title.setFocusableInTouchMode(true);
		layout._child_title.requestFocus();
		
        // this is for delay show keyboard
        _input_handler.sendMessageDelayed(
        		_input_handler.obtainMessage(1, layout), 300);
	}
	
	/**
	 * Removes both the list entry and the view; the two must stay in step because get_child and
	 * get_child_count read only _item_list.
	 */
	public void delete_one(IngredientsLayout layout) {
		_item_list.remove(layout);
		removeView(layout._layout);
	}
	
	/**
	 * Holds the views of one row and installs its listeners; the button's tag points back to this
	 * object so the control's onClick can route a press to on_click.
	 */
	public class IngredientsLayout {
		public LinearLayout 	_layout 						= null;
		public EditText 		_child_title					= null;
		public EditText 		_child_value					= null;
		public ImageView 		_child_button					= null;
		public View 			_child_line						= null;
		
		public IngredientsLayout() {
			_layout = (LinearLayout) LayoutInflater.from(getContext()).
					inflate(R.layout.item_recipe_main_ingredient, null);
			
			_child_title = (EditText) _layout.findViewById(R.id.item_recipe_main_ingredient_name);
			_child_value = (EditText) _layout.findViewById(R.id.item_recipe_main_ingredient_value);
			_child_button = (ImageView) _layout.findViewById(R.id.item_recipe_main_ingredient_confirm);
			_child_line = (View) _layout.findViewById(R.id.item_recipe_main_ingredient_line);
			
			// TYPE_NULL keeps the system keyboard from editing the amount field, whose text is
			// written only by the keypad popup.
			_child_value.setInputType(InputType.TYPE_NULL);
			_child_title.setHint(_hint_text);
			_child_title.setEnabled(false);
			_child_value.setVisibility(View.INVISIBLE);
			_child_button.setTag(this);
			_child_button.setOnClickListener(RecipeIngredientsControl.this);
			_child_line.setVisibility(View.GONE);
			
			// _child_title Event
			_child_title.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if ((_popup_window != null) && 
								_popup_window.isShowing()) {
							_popup_window.dismiss();
						}
					}
				}
			});
			
			// _child_value Event
			_child_value.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if ((_popup_window != null) && 
								_popup_window.isShowing()) {
							_popup_window.dismiss();
						}
					} else {
						AndroidUtils.hideSoftInput(v, _activity);
					}
				}
			});
			
			// A tap is an ACTION_UP within 20 px of the ACTION_DOWN point on both axes, e.g. down
			// at (100, 40) and up at (112, 55) counts, up at (125, 40) does not; returning false
			// lets the EditText handle the event as well.
			_child_value.setOnTouchListener(new OnTouchListener() {
				float oldx = 0;
				float oldy = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						oldx = event.getX();
						oldy = event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (Math.abs(event.getX() - oldx) < 20
								&& Math.abs(event.getY() - oldy) < 20) {	
							AndroidUtils.hideSoftInput(v, _activity);
							
							if ((_popup_window == null) || !_popup_window.isShowing()) {
								show_software(v);
							}
							// This field stays the target of every keypad tap until another amount
							// field is tapped.
							_current_control = (EditText) v;

							ControlContext cc_tag = (ControlContext) _current_control.getTag();
							if (cc_tag == null) {
								cc_tag = new ControlContext();
								_current_control.setTag(cc_tag);
							}
							
							// Redisplays the stored number followed by the unit, e.g. str_value
							// "1/2" and str_type "勺" give "1/2勺"; with no stored number the text
							// is emptied even if a unit is kept.
							if (!StringUtils.isEmpty(cc_tag.str_value)) {
								String str_text = cc_tag.str_value;
								
								if (!StringUtils.isEmpty(cc_tag.str_type)) {
									str_text += cc_tag.str_type;
								}
									
								_current_control.setSelection(_current_control.length());
								_current_control.setText(str_text);
							} else {
								_current_control.setSelection(_current_control.length());
								_current_control.setText("");
							}
						}
					}
					
					return false;
				}
			});
			
		}
		
		/**
		 * The amount field's visibility marks the row's state: if it is not visible the row is
		 * blank, so it is activated, a new blank row is appended and the keyboard is shown for its
		 * name; if it is visible the row is removed.
		 */
		public void on_click() {
			if (_child_value.getVisibility() != View.VISIBLE) {
				_child_title.setEnabled(true);
				_child_title.requestFocus();
				_child_value.setVisibility(View.VISIBLE);
				_child_line.setVisibility(View.VISIBLE);
				_child_button.setImageResource(R.drawable.delete_sub);
				
				add_new(false);
				show_input(this);
				
			} else {
				_item_list.remove(this);
				removeView(_layout);
			}	
		}
	}
	
	/**
	 * Sizes and styles each key and attaches its tap handler; it tells the digit grid from the
	 * unit grid by comparing its data list with number_list.
	 */
	class PopupAdapter extends SimpleAdapter {
		
		List<? extends Map<String, ?>> data					= null;

		public PopupAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);	
			
			this.data = data;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Five keys per row with six 5 dp gaps, e.g. on a 1080 px wide screen where dip2px(5)
			// is 15, (1080 - 90) / 5 = 198 px.
			view.getLayoutParams().width = (_screen_width - 
					ImageUtils.dip2px(_activity, 5) * 6) / 5;

			// Both heights divide the 220 dp popup into four rows; if dip2px(220) is 660 and
			// dip2px(5) is 15, digit keys get (660 - 75) / 4 = 146 px, and unit keys, which also
			// leave room for dip2px(50) = 150, get (660 - 90 - 150) / 4 = 105 px.
			if (data.equals(number_list)) {
				view.getLayoutParams().height = (ImageUtils.dip2px(_activity, 220) - 
						ImageUtils.dip2px(_activity, 5) * 5) / 4;
				view.setBackgroundResource(R.drawable.key_num_bg);
			} else {
				view.getLayoutParams().height = (ImageUtils.dip2px(_activity, 220) - 
								ImageUtils.dip2px(_activity, 5) * 6 - 
								ImageUtils.dip2px(_activity, 50)) / 4;
				view.setBackgroundResource(R.drawable.key_unit_btn);
			}
			
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A digit tap appends to the stored number and re-adds the unit, e.g. "1" with
					// "克" plus a tap on "5" gives "15克"; a unit tap replaces the unit only when a
					// number exists, otherwise it clears both and leaves the text unchanged.
					ControlContext cc_tag = (ControlContext) _current_control.getTag();
					if (cc_tag == null) {
						cc_tag = new ControlContext();
						_current_control.setTag(cc_tag);
					}
					
					if (data.equals(number_list)) {
						if (cc_tag.str_value == null)
							cc_tag.str_value = "";
						cc_tag.str_value += number_list.get(position).get("text");
						String  str_text = cc_tag.str_value;	
						if (!StringUtils.isEmpty(cc_tag.str_type)) {
							str_text += cc_tag.str_type;
						}
						
						_current_control.setSelection(_current_control.length());
						_current_control.setText(str_text);
					} else {
						if (!StringUtils.isEmpty(cc_tag.str_value)) {
							cc_tag.str_type = unit_list.get(position).get("text");
							String str_text = cc_tag.str_value + cc_tag.str_type;

							_current_control.setSelection(_current_control.length());
							_current_control.setText(str_text);
						} else {
							cc_tag.str_type = "";
							cc_tag.str_value = "";
						}
					}
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Only row buttons register this listener, and each carries its IngredientsLayout as tag.
	 */
	@Override
	public void onClick(View v) {
		IngredientsLayout layout = (IngredientsLayout) v.getTag();
		layout.on_click();
	}
	
	/**
	 * Falls back to the activity's popup if none was supplied, shows the keypad full width and 220
	 * dp high at the bottom of the window, and scrolls an ancestor so the tapped field stays above
	 * it.
	 */
	private void show_software(View v) {
		if (_popup_window == null) { 
			_popup_window = _activity.getMaterialPopupWindow();
		}
			
		_popup_window.setOutsideTouchable(true);
		_popup_window.setContentView(_software_content_view);

		_popup_window.setWidth(_screen_width);
		_popup_window.setHeight(ImageUtils.dip2px(_activity, 220));
		_popup_window.setAnimationStyle(R.style.upload_popupAnimation);

		_popup_window.showAtLocation(_activity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);

		_popup_window.setOutsideTouchable(true);

		// find the parent scroll view
		final View scrollView = (View)getParent().getParent();
		
		int location[] = new int[2];
		v.getLocationInWindow(location);
		
		// When the space from the field's top to the screen bottom is less than popup height plus
		// field height, the list scrolls by the shortfall, e.g. a 1920 px screen, field top at
		// 1500, field 120 px and popup 660 px give 660 - 420 + 120 = 360 px.
		if (_screen_height - location[1] 
				< _popup_window.getHeight() + v.getHeight()) {
			_scroll_y = _popup_window.getHeight() - 
					(_screen_height - location[1]) + v.getHeight();
			scrollView.scrollBy(0, _scroll_y);
		} else {
			_scroll_y = 0;
		}

		// On dismissal the scroll is reversed using _scroll_y as it stands at that moment.
		_popup_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (_scroll_y != 0) {
					scrollView.scrollBy(0, -_scroll_y);
				}
			}
		});
	}

	/**
	 * Returns false only when it closed a visible popup, and true otherwise.
	 */
	public boolean dismiss_software() {
		boolean result = true;
		if ((_popup_window != null) && _popup_window.isShowing()) {
			_popup_window.dismiss();
			result = false;
		}
		return result;
	}
	
	/**
	 * Tag on an amount field that keeps the typed number and the chosen unit apart, so the field
	 * text can be rebuilt as number followed by unit.
	 */
	public class ControlContext {
		
		String str_type									= null;
		String str_value								= null;
	}
}
