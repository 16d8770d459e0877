/*
 * Lets the user edit a recipe's ingredient groups, with group names in a left-hand list and every
 * group's ingredient rows in one RecyclerView on the right, then posts the result to the server as
 * JSON. The groups list holds the data, and refreshRows rebuilds the flat rows list from it, along
 * with each row's group index, position in its group and group name, and each group's first-row
 * index, so every change to the structure must be followed by refreshRows. Tapping a group scrolls
 * the rows to that group's first row, and scrolling the rows highlights the group of the first
 * visible row. Focus listeners record which row and field is focused so that one text watcher per
 * holder writes typed text back into the matching row. Saving checks the first two groups, builds
 * the JSON by hand and posts it with the recipe id.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.ApiCallback;
import com.valdadex.android.core.ApiClient;
import com.valdadex.android.modle.RecipeDetailBeanIngredientgroupsItem;
import com.valdadex.android.modle.RecipeInfoIngredientGroups;
import com.valdadex.android.util.DensityUtil;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.KeyboardUtils;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.NoScrollGridView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadRecipeEditIngredients extends MscBaseActivity {

	/**
	 * Required intent extra. Without it the activity shows a toast and finishes before any view is
	 * built. It is sent as the "id" request parameter.
	 */
	private String recipeId;
	/**
	 * Optional incoming groups. When this object or its group list is null, the screen starts with
	 * two default groups instead.
	 */
	private RecipeInfoIngredientGroups recipeInfo;
	/**
	 * Labels for the unit grid. Tapping one appends its text to the focused value field, and no
	 * unit is stored separately.
	 */
	private final String[] units = { "g", "ml", "只", "个", "块", "颗", "匙", "勺" };
	/**
	 * Flat, ordered view of all groups' ingredients, indexed by adapter position and rebuilt only
	 * by refreshRows. The entries are the same objects held in groups, so an edit made through
	 * either list is seen by the other.
	 */
	private ArrayList<IngredientRow> rows = new ArrayList<IngredientRow>();
	/**
	 * Data the screen edits. Its index is also the position in the left list, and the extra list
	 * position groups.size() is the add-group entry. The first two groups cannot be deleted and
	 * are the only ones checked before saving.
	 */
	private ArrayList<IngredientGroup> groups = new ArrayList<IngredientGroup>();
	
	private ListView groupListView;
	private RecyclerView ingredientList;
	private LinearLayoutManager ingredientLayoutManager;
	private NoScrollGridView unitGridView;
	private View unitLayout;
	
	private PopupWindow popupWindow;
	private View popupView;
	
	private View groupNameLayout;
	private EditText groupNameInput;
	private TextView groupNameOkView;

	private GroupAdapter groupAdapter;
	private IngredientAdapter ingredientAdapter;

	/**
	 * Current text color of the group-name OK button: grey while the input is empty, dark
	 * otherwise. Keeping it avoids setting the color again on every keystroke.
	 */
	private int okColor = 0xFF777777;
	
	/**
	 * Set with targetPosition when scrollToItem jumps to a row below the screen. scrollToPosition
	 * only brings that row into view, so the next onScrolled callback scrolls once more to put the
	 * row at the top.
	 */
	private boolean pendingScroll = false;
	private int targetPosition = 0;
	/**
	 * Group index, index within the group, and field (0 = name, 1 = value) of the focused
	 * ingredient input. All three are -1 when no input has focus, and the text watcher writes
	 * nothing while they are out of range.
	 */
	private int focusedIndex = -1;
	private int focusedGroup = -1;
	private int focusedField = -1;
	/**
	 * Index of the highlighted group. It must stay in step with the groups' selected flags, so
	 * that exactly that one flag is true.
	 */
	private int currentGroup = 0;
	private boolean ignoreScroll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		recipeId = getIntent().getStringExtra("recipe_id");
		if (StringUtil.isEmpty(recipeId)) {
			ToastUtil.show(this, "未知错误");
			finish();
			return;
		}
		recipeInfo = (RecipeInfoIngredientGroups) getIntent().getSerializableExtra("ingredientgroups");

		setContentView(R.layout.lay_upload_recipe_editingredients);
		activity = this;

		// When the keyboard hides, the unit grid and the group-name editor are hidden too, and the
		// pending name is cleared, so neither panel is left on screen without the keyboard.
		KeyboardUtils.setKeyboardListener(activity, new KeyboardUtils.KeyboardListener() {
			@Override
			public void onKeyboardShown(int keyboardHeight) {
			}

			@Override
			public void onKeyboardHidden(int keyboardHeight) {
				if (unitLayout != null) {
					unitLayout.setVisibility(View.GONE);
				}
				if (groupNameLayout != null) {
					groupNameLayout.setVisibility(View.GONE);
					groupNameInput.setText("");
				}
			}
		});

		initViews();

		// Each default group added by addGroup starts with one empty row, so every group always
		// has at least one row to show.
		if (recipeInfo != null && recipeInfo.ingredient_groups != null) {
			loadGroups();
		} else {
			addGroup("主料");
			addGroup("辅料");
		}
		// Matches the initial currentGroup of 0. At least two groups exist at this point on both
		// paths.
		groups.get(0).selected = true;
	}

	private void initViews() {
		setBannerTitle("食材明细");
		findViewById(R.id.base_banner_back).setVisibility(View.GONE);

		TextView leftBtn = (TextView) findViewById(R.id.base_banner_lefttext);
		leftBtn.setText("取消");
		leftBtn.setTextSize(16);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		TextView rightBtn = (TextView) findViewById(R.id.base_banner_righttext);
		rightBtn.setText("保存");
		rightBtn.setTextSize(16);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		groupListView = (ListView) findViewById(R.id.lay_upload_recipe_editingredients_listview_lib);
		ingredientList = (RecyclerView) findViewById(R.id.lay_upload_recipe_editingredients_listview_lab);
		ingredientList.setItemAnimator(new DefaultItemAnimator());
		ingredientLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		ingredientList.setLayoutManager(ingredientLayoutManager);
		unitGridView = (NoScrollGridView) findViewById(R.id.lay_upload_recipe_editingredients_unit_gridview);
		unitLayout = findViewById(R.id.lay_upload_recipe_editingredients_unit_gridview_lay);
		groupNameLayout = findViewById(R.id.lay_upload_recipe_editingredients_editgroupname_lay);
		groupNameOkView = (TextView) findViewById(R.id.lay_upload_recipe_editingredients_editgroupname_input_ok);
		groupNameInput = (EditText) findViewById(R.id.lay_upload_recipe_editingredients_editgroupname_input);

		// Consumes the keyboard's send, next and done actions and an Enter key-down (keycode 66 is
		// KeyEvent.KEYCODE_ENTER), so the action key does nothing here. A name is confirmed only
		// through the OK button.
		groupNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 点击软键盘上的操作键时回调
				// actionId为对应的每个操作键的int值,event为对应点击软键盘的keycode值
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE || (null != event && 66 == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
					return true;
				}
				return false;
			}
		});
		groupNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The OK button turns dark as soon as there is any text and back to grey when the
				// field is emptied.
				if (s.length() < 1) {
					okColor = 0xFF777777;
					groupNameOkView.setTextColor(okColor);
				} else {
					if (okColor != 0xFF111111) {
						okColor = 0xFF111111;
						groupNameOkView.setTextColor(okColor);
					}
				}
			}
		});

		unitGridView.setAdapter(new UnitAdapter());
		unitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up focus inside the ingredient list only, and appends only to a value
				// field. A focused name field ignores unit taps. Appending fires the text watcher
				// attached to that field, so the row's stored value is updated as well.
				View v = ingredientList.findFocus();
				if (v == null) return;
				if (v instanceof EditText && v.getId() == R.id.item_upload_recipe_ingredient_input_value) {
					((EditText) v).append(units[position]);
				}
			}
		});

		groupAdapter = new GroupAdapter();
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (currentGroup == position) return;
				// The position one past the last group is the add-group entry. Tapping the group
				// that is already current does nothing.
				if (position == groups.size()) {
					showNewGroupEditor();
				} else {
					// Keeps the scroll caused by this tap from reselecting a group from the first
					// visible row. It is cleared once the jump returns, since an instant jump
					// reports no idle state.
					ignoreScroll = true;
					groups.get(currentGroup).selected = false;
					currentGroup = position;
					groups.get(currentGroup).selected = true;
					groupAdapter.notifyDataSetChanged();
					// Uses the group's first-row index computed by refreshRows, so rowIndex must
					// be current before this call.
					scrollToItem(groups.get(currentGroup).rowIndex);
					ignoreScroll = false;
					DensityUtil.hideKeyboard(getWindow().getDecorView(), activity);
				}
			}
		});

		ingredientAdapter = new IngredientAdapter();
		ingredientList.setAdapter(ingredientAdapter);

		ingredientList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (pendingScroll) {
					pendingScroll = false;
					// Turns the adapter position into a child index among the views now on screen.
					// For example, with target 12 and first visible 5, child 7 is scrolled up by
					// its top. The range check covers the case where the jump did not lay out the
					// target row.
					int index = targetPosition - ingredientLayoutManager.findFirstVisibleItemPosition();
					if (index >= 0 && index < ingredientList.getChildCount()) {
						View targetView = ingredientList.getChildAt(index);
						ingredientList.scrollBy(0, targetView.getTop());
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (ignoreScroll) {
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						ignoreScroll = false;
					}
					return;
				}
				// Runs on every scroll state change that is not ignored. It highlights the group
				// owning the first visible row and then scrolls the left list so that group stays
				// on screen.
				int position = ingredientLayoutManager.findFirstVisibleItemPosition();
				if (position >= 0 && position < rows.size()) {
					int g = rows.get(position).groupIndex;
					if (currentGroup == g) return;
					groups.get(currentGroup).selected = false;
					currentGroup = g;
					groups.get(currentGroup).selected = true;
					groupAdapter.notifyDataSetChanged();
					keepGroupVisible();
				}
			}
		});
	}

	/**
	 * Brings row n to the top of the list. A row at or above the first visible one is jumped to
	 * directly. A visible row is scrolled by its view's offset; for example, with first visible 3
	 * and n 6, child 3's top is used. A row below the screen is jumped to, and the final alignment
	 * is left to onScrolled through pendingScroll.
	 */
	private void scrollToItem(int n) {
		targetPosition = n;
		int firstVisibleItemPosition = ingredientLayoutManager.findFirstVisibleItemPosition();
		int lastVisibleItemPosition = ingredientLayoutManager.findLastVisibleItemPosition();
		if (n <= firstVisibleItemPosition) {
			ingredientList.scrollToPosition(n);
		} else if (n <= lastVisibleItemPosition) {
			int top = ingredientList.getChildAt(n - firstVisibleItemPosition).getTop();
			ingredientList.scrollBy(0, top);
		} else {
			ingredientList.scrollToPosition(n);
			pendingScroll = true;
		}
	}

	/**
	 * The same editor panel and OK button serve both adding and renaming. Each opening replaces
	 * the OK listener, so the last editor opened decides what OK does. A name that is empty after
	 * trimming is ignored and the panel stays open.
	 */
	private void showNewGroupEditor() {
		unitLayout.setVisibility(View.GONE);
		groupNameLayout.setVisibility(View.VISIBLE);
		groupNameInput.requestFocus();
		DensityUtil.showKeyboard(groupNameInput, activity);
		okColor = 0xFF777777;
		groupNameOkView.setTextColor(okColor);
		groupNameOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupName = groupNameInput.getText().toString().trim();
				if (StringUtil.isEmpty(groupName)) return;
				DensityUtil.hideKeyboard(groupNameInput, activity);
				groupNameLayout.setVisibility(View.GONE);
				groupNameInput.setText("");
				groupNameInput.clearFocus();
				
				addGroup(groupName);
			}
		});
	}
	
	/**
	 * Receives a group index in msg.what and opens the rename editor for it. The popup's rename
	 * option posts this 200 ms after dismissing the popup. Inside IngredientViewHolder, the
	 * holder's own handler field shadows this one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showExistingGroupEditor(msg.what);

		};
	};
	
	/**
	 * Prefills the input with the current name and puts the cursor at the end. The OK button
	 * starts dark because the text is not empty. The lambda captures the index, so a later
	 * deletion that shifts indices does not change which index it renames.
	 */
	private void showExistingGroupEditor(int i) {
		unitLayout.setVisibility(View.GONE);
		groupNameLayout.setVisibility(View.VISIBLE);
		groupNameInput.requestFocus();
		groupNameInput.setText(groups.get(i).groupName);
		groupNameInput.setSelection(groups.get(i).groupName.length());
		DensityUtil.showKeyboard(groupNameInput, activity);
		okColor = 0xFF111111;
		groupNameOkView.setTextColor(okColor);
		groupNameOkView.setOnClickListener(view -> confirmGroupName(i, view));
	}

	/**
	 * After renaming, refreshRows copies the new name into every row of the group, because row
	 * titles are drawn from the row's own groupName. The call also redraws the left list.
	 */
	private void confirmGroupName(int i, View view) {
		String groupName = groupNameInput.getText().toString().trim();
		if (StringUtil.isEmpty(groupName)) return;
		DensityUtil.hideKeyboard(groupNameInput, activity);
		groupNameLayout.setVisibility(View.GONE);
		groupNameInput.setText("");
		groupNameInput.clearFocus();
		groups.get(i).groupName = groupName;
		refreshRows();
	}

	// 以分组为单位刷新食材
	private void refreshRows() {
		// Worked example: groups holding 2 and 3 ingredients get rowIndex 0 and 2, rows ends with
		// 5 entries, and rows[3] gets groupIndex 1 and indexInGroup 1. Both adapters are then
		// notified, so the row holders rebind with fresh positions.
		rows.clear();
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).rowIndex = rows.size();
			for (int j = 0; j < groups.get(i).ingredients.size(); j++) {
				groups.get(i).ingredients.get(j).indexInGroup = j;
				groups.get(i).ingredients.get(j).groupIndex = i;
				groups.get(i).ingredients.get(j).groupName = groups.get(i).groupName;
				rows.add(groups.get(i).ingredients.get(j));
			}
		}
		groupAdapter.notifyDataSetChanged();
		ingredientAdapter.notifyDataSetChanged();
	}

	private void loadGroups() {
		// Null group entries are skipped, so the indices of later groups move down by one for each
		// null entry.
		for (RecipeDetailBeanIngredientgroupsItem group : recipeInfo.ingredient_groups) {
			if (group == null) continue;
			// Created without the default empty row, so that one is added only when no ingredients
			// arrive.
			IngredientGroup g = new IngredientGroup(group.group_name, false);
			if (group.ingredients != null && !group.ingredients.isEmpty()) {
				for (HashMap<String, String> map : group.ingredients) {
					// Each ingredient arrives as a map, and only its first entry is read: the key
					// becomes the name and the value becomes the amount.
					Map.Entry<String, String> entry = map.entrySet().iterator().next();
					g.ingredients.add(new IngredientRow(entry.getKey(), entry.getValue()));
				}
			}
			// 必须保证至少有一个食材
			if (g.ingredients.isEmpty()) {
				g.ingredients.add(new IngredientRow());
			}
			groups.add(g);
		}

		// If fewer than two incoming groups were non-null, the missing defaults are added.
		if (groups.isEmpty()) {
			// Default groups added here come with one empty row, like those created in onCreate.
			groups.add(new IngredientGroup("主料", true));
		}
		if (groups.size() < 2) {
			groups.add(new IngredientGroup("辅料", true));
		}

		refreshRows();
	}

	private void addGroup(String groupName) {
		groups.add(new IngredientGroup(groupName, true));
		refreshRows();
	}

	private void addIngredientRow(int n) {
		groups.get(n).ingredients.add(new IngredientRow());
		refreshRows();
	}

	/**
	 * Scrolls the left list when the highlighted group sits at or past its last visible row,
	 * aiming one row further, or at or before its first visible row, aiming one row earlier, or at
	 * the top for groups 0 to 2. A synthetic ACTION_CANCEL is sent first to end any touch gesture
	 * in progress on the list before it scrolls.
	 */
	private void keepGroupVisible() {
		if (currentGroup >= groupListView.getLastVisiblePosition()) {
			groupListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			groupListView.smoothScrollToPosition(currentGroup + 1);
		} else if (currentGroup <= groupListView.getFirstVisiblePosition()) {
			groupListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			if (currentGroup < 3) {
				groupListView.smoothScrollToPosition(0);
			} else {
				groupListView.smoothScrollToPosition(currentGroup - 1);
			}
		}
	}

	/**
	 * The popup layout is inflated once and reused, but a new PopupWindow is created on each call
	 * after the old one is dismissed. Delete is hidden for groups 0 and 1, which keeps the two
	 * groups checked on save.
	 */
	private void showGroupPopup(final int gp) {
		// 构造PopupWindow布局
		if (popupView == null) {
			popupView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
		}

		dismissPopup();
		TextView itemView1 = (TextView) popupView.findViewById(R.id.pop_upload_pai);
		TextView itemView2 = (TextView) popupView.findViewById(R.id.pop_upload_recipe);
		itemView2.setTextColor(0xFFFF6767);
		popupView.findViewById(R.id.pop_upload_cancel).setOnClickListener(this::onPopupCancel);
		itemView1.setText("修改组名");

		if (gp < 2) {
			itemView2.setVisibility(View.GONE);
		} else {
			itemView2.setVisibility(View.VISIBLE);
			itemView2.setText("删除");
			itemView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DialogUtil.showDialog(activity, "", "确认删除该分组吗？", "确认", "取消", new DialogUtil.DialogClickListener() {
						@Override
						public void onClick() {
							dismissPopup();
							// Keeps currentGroup pointing at the same group after removal. A
							// selected deleted group hands the highlight to the group before it,
							// which exists because gp is at least 2. Example: with current 4 and
							// gp 2 deleted, current becomes 3.
							if (groups.get(gp).selected) {
								groups.get(gp - 1).selected = true;
								currentGroup = gp - 1;
							} else if (currentGroup > gp) {
								currentGroup--;
							}
							groups.remove(gp);
							refreshRows();
						}
					}, null, null);
				}

			});
		}

		itemView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissPopup();
				// Renaming goes through the activity's handler with the group index as the message
				// code, 200 ms after the popup is dismissed.
				handler.sendEmptyMessageDelayed(gp, 200);
			}
		});

		// The last argument makes the popup focusable, so it receives touches and the back key.
		// Together with the transparent background and outside touches, a tap outside the popup
		// dismisses it.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setAnimationStyle(R.style.pop_translate_from_bottom);
		// 展示popupWindow
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// popup打开后台遮暗
		DensityUtil.setBackgroundAlpha(getWindow(), 0.7f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				DensityUtil.setBackgroundAlpha(getWindow(), 1f);
			}
		});
	}

	private void onPopupCancel(View v) {
		dismissPopup();
	}

	/**
	 * Clears the field after dismissing, so the next showGroupPopup always builds a fresh window.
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
	 * "Save" runs the same check and submission as the banner's save button. "Don't save" finishes
	 * without sending anything.
	 */
	private void confirmExit() {
		DensityUtil.hideKeyboard(getWindow().getDecorView(), this);
		DialogUtil.showDialog(this, "", "是否保存编辑？", "保存", "不保存", new DialogUtil.DialogClickListener() {
			@Override
			public void onClick() {
				validateAndSubmit();
			}
		}, new DialogUtil.DialogClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}, null);
	}

	/**
	 * Back never closes the screen directly; it always asks first.
	 */
	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * Only the first two groups must be valid, meaning a non-empty name and at least one named
	 * row. Later groups may have no named rows and are then sent with an empty ingredients object.
	 */
	private void validateAndSubmit() {
		if (!groups.get(0).isValid()) {
			ToastUtil.show(UploadRecipeEditIngredients.this.activity, groups.get(0).groupName + "是空的");
			return;
		}
		if (!groups.get(1).isValid()) {
			ToastUtil.show(UploadRecipeEditIngredients.this.activity, groups.get(1).groupName + "是空的");
			return;
		}
		saveIngredients();
	}

	// 保存食材
	private void saveIngredients() {

		String measure = "9";

		// Builds {"measure":"9","ingredient_groups":[...]} by concatenation. Each group's JSON
		// ends in a comma, and deleteCharAt removes the final one. The list always contains at
		// least two groups here, so there is always a comma to remove.
		StringBuilder json = new StringBuilder("{\"measure\":\"" + measure + "\",\"ingredient_groups\":[");
		for (int i = 0; i < groups.size(); i++) {
			json.append(groups.get(i).toJson());
		}
		json.deleteCharAt(json.length() - 1);
		json.append("]}");

		postIngredients(json.toString());
		// Shown as soon as the request is issued. The success callback later shows its own message
		// and finishes.
		ToastUtil.show(activity, "提交成功");
	}

	/**
	 * Reused for every post and cleared first, so no key from an earlier request is carried over.
	 */
	private HashMap<String, Object> requestParams = new HashMap<>();

	private void postIngredients(String json) {
		requestParams.clear();
		requestParams.put("id", recipeId);
		requestParams.put("json", json);

		// On success the screen returns RESULT_OK and closes. On failure it stays open with the
		// edits intact, so the user can save again.
		ApiClient.post(activity, "uploadrecipe_editRecipeIngredientgroups", requestParams, new ApiCallback() {
			@Override
			public void onSuccess(String bingriResult) {
				ToastUtil.show(activity, "已保存");
				setResult(RESULT_OK);
				UploadRecipeEditIngredients.this.finish();
			}

			@Override
			public void onFailure(String errorDisplayMsg, int errorCode) {
				ToastUtil.show(activity, "提交失败，请重试！");
			}
		});
	}

	/**
	 * Handles the group-name editor's cancel button, which discards the typed name, plus the
	 * banner's cancel and save buttons registered in initViews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay_upload_recipe_editingredients_editgroupname_input_cancle:
				DensityUtil.hideKeyboard(groupNameInput, activity);
				groupNameLayout.setVisibility(View.GONE);
				groupNameInput.setText("");
				groupNameInput.clearFocus();
				break;
			case R.id.base_banner_lefttext:
				confirmExit();
				break;
			case R.id.base_banner_righttext:
				validateAndSubmit();
				break;
		}
	}
	
	/**
	 * Each cell is built fresh on every call, with convertView unused. Cells are a quarter of
	 * screenWidth wide and 30 dp tall.
	 */
	private class UnitAdapter extends BaseAdapter {
		public int getCount() {
			return units.length;
		}

		public Object getItem(int item) {
			return item;
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int p, View cv, ViewGroup v) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth / 4, DensityUtil.dip2px(activity, 30));
			TextView itemv = new TextView(activity);
			itemv.setLayoutParams(lp);
			itemv.setTextColor(0xFF777777);
			itemv.setGravity(Gravity.CENTER);
			itemv.setTextSize(14);
			itemv.setBackgroundResource(R.drawable.border_pop_itemview);
			itemv.setText(units[p]);
			return itemv;
		}
	}

	/**
	 * Reports one item more than there are groups, and that last item is the add-group entry.
	 * Views are built fresh on each call, so notifyDataSetChanged is enough to show a change in
	 * the selected flags.
	 */
	private class GroupAdapter extends BaseAdapter {
		public int getCount() {
			return groups.size() + 1;
		}

		public Object getItem(int item) {
			return item;
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int p, View cv, ViewGroup v) {
			LinearLayout view = new LinearLayout(activity);

			if (p == groups.size()) {
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 80)));
				view.setOrientation(LinearLayout.VERTICAL);
				view.setGravity(Gravity.CENTER);
				view.setBackgroundColor(Color.TRANSPARENT);

				ImageView imageView = new ImageView(activity);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 20), DensityUtil.dip2px(activity, 20)));
				Glide.with(activity).load(R.drawable.upload_recipe_main_img_null).into(imageView);
				view.addView(imageView);

				TextView textView1 = new TextView(activity);
				LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tParams.topMargin = DensityUtil.dip2px(activity, 3);
				textView1.setLayoutParams(tParams);
				textView1.setTextSize(14);
				textView1.setTextColor(0xFF777777);
				textView1.setPadding(DensityUtil.dip2px(activity, 5), 0, 0, 0);
				textView1.setGravity(Gravity.CENTER);
				textView1.setText("食材组");
				view.addView(textView1);
			} else {
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 50)));
				view.setOrientation(LinearLayout.HORIZONTAL);

				// A selected group gets a red bar on the left, red text and the back_color
				// background. Unselected groups get dark text, a left padding and no background.
				if (groups.get(p).selected) {
					View bottomView = new View(activity);
					LinearLayout.LayoutParams bvParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 5), ViewGroup.LayoutParams.MATCH_PARENT);
					bvParams.topMargin = bvParams.bottomMargin = DensityUtil.dip2px(activity, 2);
					bvParams.weight = 1;
					bottomView.setBackgroundColor(0xFFFF6767);
					bottomView.setLayoutParams(bvParams);
					view.addView(bottomView);
				}

				TextView textView = new TextView(activity);
				LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				tParams.weight = 1;
				textView.setLayoutParams(tParams);
				textView.setTextSize(14);
				textView.setMaxLines(2);
				textView.setEllipsize(TextUtils.TruncateAt.END);

				if (groups.get(p).selected) {
					textView.setTextColor(0xFFFF6767);
					view.setBackgroundResource(R.color.back_color);
					textView.setPadding(0, 0, 0, 0);
				} else {
					textView.setTextColor(0xFF111111);
					textView.setPadding(DensityUtil.dip2px(activity, 5), 0, 0, 0);
					view.setBackgroundColor(Color.TRANSPARENT);
				}

				textView.setGravity(Gravity.CENTER);
				textView.setText(groups.get(p).groupName);
				view.addView(textView);
			}

			return view;
		}
	}

	/**
	 * One item per entry in rows. Its positions are the same indices that groups' rowIndex and
	 * scrollToItem use.
	 */
	private class IngredientAdapter extends RecyclerView.Adapter<IngredientViewHolder> {

		@Override
		public IngredientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(R.layout.item_upload_recipe_ingredient, parent, false);
			return new IngredientViewHolder(view);
		}

		@Override
		public void onBindViewHolder(IngredientViewHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public int getItemCount() {
			return rows.size();
		}
	}

	/**
	 * Listeners set in bind capture the adapter position and read rows at that position when they
	 * fire. They stay correct because every change to the structure goes through refreshRows,
	 * which rebinds all holders.
	 */
	private class IngredientViewHolder extends RecyclerView.ViewHolder {

		private View titleLayout;
		private TextView titleView;
		private TextView titleEditView;
		private EditText nameInput;
		private EditText valueInput;
		private ImageView deleteButton;
		private View addLayout;
		private TextView addButton;
		/**
		 * One watcher per holder, created on first focus. It is attached to a field when the field
		 * gains focus and removed when it loses focus, so only the focused field writes to the
		 * data, and setText calls in bind write nothing.
		 */
		private IngredientTextWatcher textWatcher;

		public IngredientViewHolder(View itemView) {
			super(itemView);
			titleLayout = itemView.findViewById(R.id.item_upload_recipe_ingredient_title_lay);
			titleView = (TextView) itemView.findViewById(R.id.item_upload_recipe_ingredient_title);
			titleEditView = (TextView) itemView.findViewById(R.id.item_upload_recipe_ingredient_title_edit);
			nameInput = (EditText) itemView.findViewById(R.id.item_upload_recipe_ingredient_input_name);
			valueInput = (EditText) itemView.findViewById(R.id.item_upload_recipe_ingredient_input_value);
			deleteButton = (ImageView) itemView.findViewById(R.id.item_upload_recipe_ingredient_delete);
			addLayout = itemView.findViewById(R.id.item_upload_recipe_ingredient_add_lay);
			addButton = (TextView) itemView.findViewById(R.id.item_upload_recipe_ingredient_add);
		}

		public void bind(int position) {
			// Only the first row of a group shows the group title, and its edit control opens the
			// popup for that group.
			if (rows.get(position).indexInGroup == 0) {
				titleLayout.setVisibility(View.VISIBLE);
				titleView.setText(rows.get(position).groupName);
				titleEditView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showGroupPopup(rows.get(position).groupIndex);
					}
				});
			} else {
				titleLayout.setVisibility(View.GONE);
			}

			nameInput.setText(rows.get(position).getName());
			valueInput.setText(rows.get(position).getValue());

			nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (textWatcher == null) {
						textWatcher = new IngredientTextWatcher();
					}
					// Focusing a name hides the unit grid, and focusing a value shows it. Either
					// way the focus indices are taken from the row, so the watcher knows where to
					// write.
					if (hasFocus) {
						nameInput.setSelection(nameInput.getText().length());
						unitLayout.setVisibility(View.GONE);
						focusedGroup = rows.get(position).groupIndex;
						focusedIndex = rows.get(position).indexInGroup;
						focusedField = 0;
						nameInput.addTextChangedListener(textWatcher);
					} else {
						focusedGroup = -1;
						focusedIndex = -1;
						focusedField = -1;
						nameInput.removeTextChangedListener(textWatcher);
					}
				}
			});

			valueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (textWatcher == null) {
						textWatcher = new IngredientTextWatcher();
					}
					if (hasFocus) {
						valueInput.setSelection(valueInput.getText().length());
						unitLayout.setVisibility(View.VISIBLE);
						focusedGroup = rows.get(position).groupIndex;
						focusedIndex = rows.get(position).indexInGroup;
						focusedField = 1;
						valueInput.addTextChangedListener(textWatcher);
					} else {
						focusedGroup = -1;
						focusedIndex = -1;
						focusedField = -1;
						valueInput.removeTextChangedListener(textWatcher);
					}
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 该组只剩一个空行时无需删除
					if (groups.get(rows.get(position).groupIndex).ingredients.size() < 2
						&& StringUtil.isEmpty(rows.get(position).getName())
						&& StringUtil.isEmpty(rows.get(position).getValue())) return;
					// A row without a name is removed at once, while a named row needs
					// confirmation. If the group is left empty it gets a fresh empty row, so no
					// group ever has zero rows.
					if (StringUtil.isEmpty(rows.get(position).getName())) {
						groups.get(rows.get(position).groupIndex).ingredients.remove(rows.get(position).indexInGroup);
						if (groups.get(rows.get(position).groupIndex).ingredients.isEmpty()) {
							groups.get(rows.get(position).groupIndex).ingredients.add(new IngredientRow());
						}
						refreshRows();
					} else {
						DialogUtil.showDialog(activity, "", "确认删除该食材吗？", "确认", "取消", new DialogUtil.DialogClickListener() {
							@Override
							public void onClick() {
								groups.get(rows.get(position).groupIndex).ingredients.remove(rows.get(position).indexInGroup);
								if (groups.get(rows.get(position).groupIndex).ingredients.isEmpty()) {
									groups.get(rows.get(position).groupIndex).ingredients.add(new IngredientRow());
								}
								refreshRows();
							}
						}, null, null);
					}
				}
			});

			// The add button appears only under the last row of each group.
			if (rows.get(position).indexInGroup == groups.get(rows.get(position).groupIndex).ingredients.size() - 1) {
				addLayout.setVisibility(View.VISIBLE);
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addIngredientRow(rows.get(position).groupIndex);
						// When the tapped row is at or past the last fully visible row, the
						// holder's handler scrolls down 41 dp after 100 ms, once the new row
						// exists.
						if (ingredientLayoutManager.findLastCompletelyVisibleItemPosition() <= position) handler.sendEmptyMessageDelayed(2, 100);
					}
				});
			} else {
				addLayout.setVisibility(View.GONE);
			}

			// Tag used to find the next row's name field. Example: group 1 at position 4 gets tag
			// 104, and the search for 105 finds position 5 only if that row is also in group 1. A
			// next row in group 2 has tag 205, so the search misses and focusOrAddRow adds a row
			// instead.
			nameInput.setTag(rows.get(position).groupIndex * 100 + position);
			valueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// 点击软键盘上的操作键时回调
					// actionId为对应的每个操作键的int值,event为对应点击软键盘的keycode值
					if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT
							|| actionId == EditorInfo.IME_ACTION_DONE || (null != event && 66 == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
						// The value field's action key moves on to the next row. If this row is at
						// or past the last fully visible one, the list scrolls 41 dp first and the
						// move runs 100 ms later as message 3.
						if (ingredientLayoutManager.findLastCompletelyVisibleItemPosition() <= position) {
							ingredientList.smoothScrollBy(0, DensityUtil.dip2px(activity, 41));
							Message message = handler.obtainMessage();
							message.arg1 = position;
							message.what = 3;
							handler.sendMessageDelayed(message, 100);
						} else {
							focusOrAddRow(position);
						}
						return true;
					}
					return false;
				}
			});
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2) {
					ingredientList.smoothScrollBy(0, DensityUtil.dip2px(activity, 41));
				} else if (msg.what == 1) {
					// Runs 100 ms after focusOrAddRow added a row, by which time the new row's
					// view carries the tag.
					View view = ingredientList.findViewWithTag(rows.get(msg.arg1).groupIndex * 100 + msg.arg1 + 1);
					if(view != null && view instanceof EditText) {
						valueInput.clearFocus();
						view.requestFocus();
					}
				} else if (msg.what == 3) {
					focusOrAddRow(msg.arg1);
				}
			};
		};

		/**
		 * Moves focus to the next row's name if that row is in the same group and on screen.
		 * Otherwise it appends an empty row to this group and retries 100 ms later through message
		 * 1. Example: position 2 is the last row of group 0, the search for tag 3 misses because
		 * position 3 belongs to group 1 with tag 103, and the new row becomes position 3 with tag
		 * 3.
		 */
		private void focusOrAddRow(int position) {
			final View view = ingredientList.findViewWithTag(rows.get(position).groupIndex * 100 + position + 1);
			if(view != null && view instanceof EditText) {
				valueInput.clearFocus();
				view.requestFocus();
			} else {
				groups.get(rows.get(position).groupIndex).ingredients.add(new IngredientRow());
				refreshRows();
				Message message = handler.obtainMessage();
				message.arg1 = position;
				message.what = 1;
				handler.sendMessageDelayed(message, 100);
			};
		}
	}
	
	private class IngredientTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Bounds checks on the focus indices: text changes are dropped when no input has focus
			// or the indices no longer fit groups, for example after a row or group was removed.
			if (focusedGroup < 0 || focusedGroup >= groups.size()) return;
			if (focusedIndex < 0 || focusedIndex >= groups.get(focusedGroup).ingredients.size()) return;
			if (focusedField == 0) {
				groups.get(focusedGroup).ingredients.get(focusedIndex).setName(s.toString());
			} else if (focusedField == 1) {
				groups.get(focusedGroup).ingredients.get(focusedIndex).setValue(s.toString());
			}
		}
	}

	/**
	 * The boolean argument adds one empty row at creation. The selected and rowIndex fields are
	 * kept up to date by the activity, not by this class.
	 */
	private class IngredientGroup {
		public boolean selected;
		public int rowIndex;
		public String groupName;
		public ArrayList<IngredientRow> ingredients;

		public IngredientGroup(String s, boolean b) {
			groupName = s;
			ingredients = new ArrayList<IngredientRow>();
			if (b) {
				ingredients.add(new IngredientRow());
			}
		}

		public boolean isValid() {
			// A group is valid only if its name is non-empty and at least one of its rows has a
			// non-empty name. Values are never checked.
			if (StringUtil.isEmpty(groupName)) return false;
			if (ingredients == null || ingredients.isEmpty()) return false;
			boolean hasIngredient = false;
			for (IngredientRow r : ingredients) {
				if (r.hasName()) {
					hasIngredient = true;
					break;
				}
			}
			if (!hasIngredient) return false;
			return true;
		}

		/**
		 * Writes the group's rows as one JSON object keyed by ingredient name, and skips rows
		 * without a name. Example: rows ("salt","5g") and ("","") give
		 * {"group_name":"main","ingredients":{"salt":"5g"}}, with a trailing comma added. A group
		 * with no named rows gets {}. Two rows with the same name produce duplicate keys.
		 */
		public String toJson() {
			StringBuilder sb = new StringBuilder();
			for (IngredientRow r : ingredients) {
				if (r.hasName()) {
					if (sb.length() == 0) {
						sb.append('{');
					}
					sb.append(r.toJsonPair());
					sb.append(',');
				}
			}

			if (sb.length() == 0) {
				sb.append("{}");
			} else {
				sb.setCharAt(sb.length() - 1, '}');
			}

			// JSONObject.quote adds the surrounding quotes and escapes the text. The trailing
			// comma is there for saveIngredients, which joins the groups and strips the last
			// comma.
			return "{\"group_name\":" + JSONObject.quote(groupName) + ",\"ingredients\":" + sb.toString() + "},";
		}
	}

	/**
	 * The name and value getters turn null into an empty string and store it, so callers never
	 * receive null.
	 */
	private class IngredientRow {
		private String name;
		private String value;
		/**
		 * Set by refreshRows and valid only until the structure next changes. bind, the delete
		 * code and the focus listeners all rely on them matching the row's current place.
		 */
		public int groupIndex;
		public String groupName;
		public int indexInGroup;

		public IngredientRow() {
		}

		public IngredientRow(String s, String v) {
			name = s;
			value = v;
		}

		public boolean hasName() {
			return getName().length() > 0;
		}

		public String getName() {
			if (name == null) {
				name = "";
			}
			return name;
		}

		/**
		 * Returns an empty string for a row without a name. toJson calls it only for named rows,
		 * so that case never reaches the output.
		 */
		public String toJsonPair() {
			if (StringUtil.isEmpty(name)) return "";
			return JSONObject.quote(getName()) + ":" + JSONObject.quote(getValue());
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			if (value == null) {
				value = "";
			}
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
