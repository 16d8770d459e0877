/*
 * Lets the user edit a recipe's ingredient groups and save them to the server as JSON. The groups
 * list is the model; refreshList rebuilds flatItems from it and stamps each ingredient with its
 * group index, in-group position and group name. The RecyclerView on the right shows flatItems,
 * and the ListView on the left shows one row per group plus an add row. selectedGroup, each
 * group's index and skipScrollSync keep the two lists in step. Every change to groups must be
 * followed by refreshList, because the row holders read flatItems by flat position.
 */
package com.solvalor.activity;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeDetailBeanIngredientgroups;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.SoftKeyboardWatcher;
import com.solvalor.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传美食-添加食材
 */
public class UploadRecipeEditIngredients extends BaseActivity {

	/** 单位列表 */
	private final String[] units = { "g", "ml", "只", "个", "块", "颗", "匙", "勺" };

	/**
	 * Held so anonymous listeners and inner classes can pass this activity wherever a context is
	 * needed.
	 */
	private BaseActivity activity;

	/**
	 * Recipe the ingredients are saved to; onCreate finishes at once when the intent carries none,
	 * so later code can rely on it being set.
	 */
	private String recipeId;
	/** 食材组列表数据 */
	private RecipeDetailBeanIngredientgroups ingredientGroups;
	/** 所有食材 */
	private ArrayList<Ingredient> flatItems = new ArrayList<Ingredient>();

	/**
	 * The model, with one entry per ingredient group in display order. Groups 0 and 1 get no
	 * delete option and are both checked by validateAndSave, so the list is built with at least
	 * two entries.
	 */
	private ArrayList<IngredientGroup> groups = new ArrayList<IngredientGroup>();

	private LinearLayoutManager layoutManager;

	private ListView groupListView;
	private RecyclerView ingredientListView;
	private GroupAdapter groupAdapter;
	private IngredientAdapter ingredientAdapter;
	/** 输入单位 */
	private NoScrollGridView unitGridView;
	/** 输入单位的框 */
	private View unitLayout;
	/** 新建组的框 */
	private View editNameLayout;
	/** 新建组的确认按钮 */
	private TextView editNameOkView;
	/** 新建组的内容 */
	private EditText editNameInput;

	private View popupView;
	private PopupWindow popupWindow;

	/**
	 * Tracks the OK label's current color, so afterTextChanged only calls setTextColor when it
	 * switches between grey (empty) and dark.
	 */
	private int editNameTextColor = 0xff999999;

	/**
	 * Set by scrollToItem when the target row was below the screen; onScrolled consumes it once to
	 * pull scrollTarget's row up to the top edge.
	 */
	private boolean scrollPending = false;
	private int scrollTarget = 0;
	/** 0-食材名、1-食材值 */
	private int editField = -1;
	/** 当前编辑食材的位置 */
	private int editItemIndex = -1;
	/** 当前编辑食材的分组 */
	private int editGroupIndex = -1;
	/** 当前选中 */
	private int selectedGroup = 0;
	/** 忽略滑动监听 */
	private boolean skipScrollSync = false;

	@Override
	protected boolean useStatusBarTint() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 菜谱ID
		recipeId = getIntent().getStringExtra("recipe_id");

		if (StringUtils.isEmpty(recipeId)) {
			UiUtils.showToast(this, "未知错误");
			finish();
			return;
		}

		// May be null, in which case two default groups are created below.
		ingredientGroups = (RecipeDetailBeanIngredientgroups) getIntent().getSerializableExtra("ingredientgroups");

		setContentView(R.layout.lay_upload_recipe_editingredients);
		activity = this;

		// 监听软键盘
		SoftKeyboardWatcher.watch(activity, new SoftKeyboardWatcher.OnSoftKeyboardChangeListener() {

			@Override
			public void onKeyboardHide(int keyboardHeight) {
				// Hiding the keyboard also closes the unit panel and the group-name editor, and
				// discards any name that was typed but not confirmed.
				if (unitLayout != null) {
					unitLayout.setVisibility(View.GONE);
				}
				if (editNameLayout != null) {
					editNameLayout.setVisibility(View.GONE);
					editNameInput.setText("");
				}
			}

			@Override
			public void onKeyboardShow(int keyboardHeight) {
			}

		});

		initViews();

		// Both paths leave at least two groups, so groups.get(0) below exists. Marking it selected
		// matches selectedGroup's initial value of 0.
		if (ingredientGroups != null && ingredientGroups.ingredient_groups != null) {
			loadGroups();
		} else {
			// 添加食材组
			addGroup("主料");
			addGroup("辅料");
		}

		// 默认选中主料
		groups.get(0).selected = true;
	}

	private void initViews() {
		// 状态栏
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getTopView().getLayoutParams();
		// A negative top margin equal to the status bar height pulls the top view up under the
		// status bar.
		params.topMargin = -PaiUpLoad.getStatusBarHeight(this);
		getTopView().setLayoutParams(params);

		groupListView = (ListView) findViewById(R.id.lay_upload_recipe_editingredients_listview_lib);
		ingredientListView = (RecyclerView) findViewById(R.id.lay_upload_recipe_editingredients_listview_lab);
		ingredientListView.setItemAnimator(new DefaultItemAnimator());

		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		ingredientListView.setLayoutManager(layoutManager);

		unitGridView = (NoScrollGridView) findViewById(R.id.lay_upload_recipe_editingredients_unit_gridview);
		unitLayout = findViewById(R.id.lay_upload_recipe_editingredients_unit_gridview_lay);
		editNameLayout = findViewById(R.id.lay_upload_recipe_editingredients_editgroupname_lay);
		editNameOkView = (TextView) findViewById(R.id.lay_upload_recipe_editingredients_editgroupname_input_ok);
		editNameInput = (EditText) findViewById(R.id.lay_upload_recipe_editingredients_editgroupname_input);
		// Consumes send, next, done and Enter, so the keyboard neither moves focus nor closes. A
		// name is committed only through editNameOkView's click listener.
		editNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
					return true;
				} else {
					return false;
				}
			}

		});
		editNameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 1) {
					editNameTextColor = 0xff999999;
					editNameOkView.setTextColor(editNameTextColor);
				} else if (editNameTextColor != 0xff111111) {
					editNameTextColor = 0xff111111;
					editNameOkView.setTextColor(editNameTextColor);
				}
			}

		});
		unitGridView.setAdapter(new UnitAdapter());
		unitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A unit is appended only when the focused view is an ingredient value field; a
				// focused name field, or no focus at all, is ignored.
				View focusView = ingredientListView.findFocus();
				if (focusView == null)
					return;
				if (focusView instanceof EditText) {
					if (focusView.getId() == R.id.item_upload_recipe_ingredient_input_value) {
						((EditText) focusView).append(units[position]);
					}
				}
			}

		});

		// 食材组适配器
		groupAdapter = new GroupAdapter();
		groupListView.setAdapter(groupAdapter);
		// 选择食材组事件
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Position groups.size() is GroupAdapter's trailing add row and opens the name editor
			// instead of selecting. Any other row becomes selectedGroup, and the ingredient list
			// jumps to that group's first flat index.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 如果已经选中，不做任何操作
				if (selectedGroup == position) {
					return;
				}
				// 添加新的食材组
				if (position == groups.size()) {
					// 显示输入新食材组名称框
					showNewGroupEditor();
				} else {
					// Set before the programmatic scroll so onScrollStateChanged does not pick a
					// group from the top row while moving. It is cleared once the jump returns,
					// since an instant jump reports no idle state.
					skipScrollSync = true;
					// 取消原来的选中
					groups.get(selectedGroup).selected = false;
					// 当前选择的位置
					selectedGroup = position;
					// 选择
					groups.get(selectedGroup).selected = true;
					// 刷新显示
					groupAdapter.notifyDataSetChanged();
					// 滚动到指定位置
					scrollToItem(groups.get(selectedGroup).index);
					skipScrollSync = false;
					// 隐藏输入框
					UiUtils.hideSoftInput(getWindow().getDecorView(), activity);
				}
			}

		});

		// 食材适配器
		ingredientAdapter = new IngredientAdapter();
		ingredientListView.setAdapter(ingredientAdapter);
		// 滑动监听
		ingredientListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (skipScrollSync) {
					// 滑动结束
					if (newState == 0)
						skipScrollSync = false;
					return;
				}
				// 当前Item
				int position = layoutManager.findFirstVisibleItemPosition();
				// Runs on each scroll state change. The group that owns the first visible row
				// becomes selected, so the left list follows manual scrolling. The bounds check
				// guards against a position of -1 when no row is laid out.
				if (position < 0 || position >= flatItems.size())
					return;
				int group = flatItems.get(position).groupIndex;
				if (selectedGroup == group) {
					return;
				}
				// 取消原来的选中
				groups.get(selectedGroup).selected = false;
				// 当前选择的位置
				selectedGroup = group;
				// 选择
				groups.get(selectedGroup).selected = true;
				// 刷新显示
				groupAdapter.notifyDataSetChanged();
				// 滚动到中间的位置
				scrollToSelectedGroup();
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Completes scrollToItem's off-screen case. scrollToPosition only brings the
				// target into view, so after that layout the target child's top offset is scrolled
				// away to place it at the top. Children are indexed from the first visible
				// position, hence scrollTarget - first.
				if (scrollPending) {
					scrollPending = false;
					int top = 0;
					int first = layoutManager.findFirstVisibleItemPosition();
					int item = scrollTarget - first;
					if (item < 0 || item >= ingredientListView.getChildCount())
						return;
					View child = ingredientListView.getChildAt(item);
					top = child.getTop();
					ingredientListView.scrollBy(0, top);
				}
			}

		});
	}

	/** 滚动到指定的位置 */
	private void scrollToItem(int position) {
		// Aligns the row at position with the top of the list. Example with rows 4 to 9 visible:
		// for position 6, child 2's top is scrolled by directly. For position 2, at or above the
		// top, scrollToPosition places it at the top. For position 15, below the screen,
		// scrollToPosition brings it into view and onScrolled finishes the alignment.
		scrollTarget = position;
		int topPosition = layoutManager.findFirstVisibleItemPosition();
		int bottomPosition = layoutManager.findLastVisibleItemPosition();

		if (position <= topPosition) {
			ingredientListView.scrollToPosition(position);
		} else if (position <= bottomPosition) {
			// Child indexes count from the first visible row, so position - topPosition picks the
			// on-screen view.
			int top = ingredientListView.getChildAt(position - topPosition).getTop();
			ingredientListView.scrollBy(0, top);
		} else {
			ingredientListView.scrollToPosition(position);
			scrollPending = true;
		}
	}

	/** 显示新建操别组框 */
	private void showNewGroupEditor() {
		// 隐藏单位
		unitLayout.setVisibility(View.GONE);
		// 显示
		editNameLayout.setVisibility(View.VISIBLE);
		editNameInput.requestFocus();
		UiUtils.showSoftInput(editNameInput, activity);
		// Starts grey because the input is empty; the text watcher turns it dark as soon as
		// anything is typed.
		editNameTextColor = 0xff999999;
		editNameOkView.setTextColor(editNameTextColor);

		// The OK listener is replaced on each call, so the same view adds a group here but renames
		// one in showGroupNameEditor.
		editNameOkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = editNameInput.getText().toString().trim();
				// A blank or whitespace-only name is ignored and the editor stays open.
				if (StringUtils.isEmpty(value))
					return;

				// 隐藏
				UiUtils.hideSoftInput(editNameInput, activity);
				editNameLayout.setVisibility(View.GONE);
				editNameInput.setText("");
				editNameInput.clearFocus();
				// 添加
				addGroup(value);
			}
		});
	}

	private void showGroupNameEditor(final int position) {
		// 隐藏单位
		unitLayout.setVisibility(View.GONE);
		// 显示
		editNameLayout.setVisibility(View.VISIBLE);
		editNameInput.requestFocus();
		// Prefills the current name with the cursor at its end; the OK color starts dark because
		// the field is not empty.
		editNameInput.setText(groups.get(position).name);
		editNameInput.setSelection(groups.get(position).name.length());
		UiUtils.showSoftInput(editNameInput, activity);
		editNameTextColor = 0xff111111;
		editNameOkView.setTextColor(editNameTextColor);

		editNameOkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = editNameInput.getText().toString().trim();
				if (StringUtils.isEmpty(value))
					return;

				// 隐藏
				UiUtils.hideSoftInput(editNameInput, activity);
				editNameLayout.setVisibility(View.GONE);
				editNameInput.setText("");
				editNameInput.clearFocus();
				// 修改
				groups.get(position).name = value;
				refreshList();
			}
		});
	}

	/**
	 * 添加组名称
	 * 
	 * @param text
	 *            组名称
	 */
	private void addGroup(String text) {
		// New groups start with one blank ingredient so they show a title row in the ingredient
		// list. refreshList recomputes the indexes and redraws both lists.
		groups.add(new IngredientGroup(text, true));
		refreshList();
	}

	/**
	 * 添加一条食材
	 * 
	 * @param position
	 */
	private void addIngredient(int position) {
		// position is a group index, not a flat index; the blank ingredient is appended at the end
		// of that group.
		groups.get(position).ingredients.add(new Ingredient());
		refreshList();
	}

	/**
	 * Opens the rename editor after a delay. showGroupPopup posts the group index as msg.what 200
	 * ms after dismissing the popup, and this handler passes it to showGroupNameEditor.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 弹出组名称编辑栏
			showGroupNameEditor(msg.what);
		};
	};

	/** 刷新食材列表 */
	private void refreshList() {
		// 整理FlatList，序号
		flatItems.clear();
		// Rebuilds flatItems group by group. Example: groups of sizes 2 and 3 get index 0 and 2,
		// flat positions 0-1 and 2-4, and in-group positions 0,1 and 0,1,2. Holders, scroll sync
		// and delete all rely on these stamped fields.
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).index = flatItems.size();
			for (int j = 0; j < groups.get(i).ingredients.size(); j++) {
				groups.get(i).ingredients.get(j).position = j;
				groups.get(i).ingredients.get(j).groupIndex = i;
				groups.get(i).ingredients.get(j).groupName = groups.get(i).name;
				flatItems.add(groups.get(i).ingredients.get(j));
			}
		}
		groupAdapter.notifyDataSetChanged();
		ingredientAdapter.notifyDataSetChanged();
	}

	/** 显示、编辑 */
	private void loadGroups() {
		// Each ingredient map contributes only its first entry, as name and amount. A null group
		// is skipped, and a group with no ingredients gets one blank row so it still shows.
		for (RecipeDetailBeanIngredientgroups.RecipeDetailBeanIngredientgroupsItem item : ingredientGroups.ingredient_groups) {
			if (item == null)
				continue;
			IngredientGroup group = new IngredientGroup(item.group_name, false);
			if (item.ingredients != null && !item.ingredients.isEmpty()) {
				for (HashMap<String, String> hashmap : item.ingredients) {
					Map.Entry<String, String> entry = hashmap.entrySet().iterator().next();
					group.ingredients.add(new Ingredient(entry.getKey(), entry.getValue()));
				}
			}
			if (group.ingredients.isEmpty()) {
				group.ingredients.add(new Ingredient());
			}
			groups.add(group);
		}
		// Fallback when the received list held fewer than two non-null items.
		if (groups.isEmpty()) {
			groups.add(new IngredientGroup("主料", true));
		}
		if (groups.size() < 2) {
			groups.add(new IngredientGroup("辅料", true));
		}

		// 刷新界面
		refreshList();
	}

	/** 滚动分组到中间的位置 */
	private void scrollToSelectedGroup() {
		// 如果选择的位置在最后一个可见项或者更下面
		if (selectedGroup >= groupListView.getLastVisiblePosition()) {
			// 取消滑动
			MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
			// ACTION_CANCEL ends any touch gesture on the group list so it does not fight the
			// smooth scroll. The target is one row past the selection so that the next group shows
			// too.
			groupListView.dispatchTouchEvent(cancelEvent);
			groupListView.smoothScrollToPosition(selectedGroup + 1);
		} else if (selectedGroup <= groupListView.getFirstVisiblePosition()) {
			// 取消滑动
			MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
			groupListView.dispatchTouchEvent(cancelEvent);
			// Near the top the list goes back to row 0; otherwise it stops one row above the
			// selection.
			if (selectedGroup < 3) {
				groupListView.smoothScrollToPosition(0);
			} else {
				groupListView.smoothScrollToPosition(selectedGroup - 1);
			}
		}
	}

	/**
	 * Opens a bottom sheet for the group at position, offering rename and, from index 2 on,
	 * delete. The view is inflated once and reused, so its click listeners are reassigned on each
	 * call, and dismissPopup first discards the previous PopupWindow.
	 */
	private void showGroupPopup(final int position) {
		if (popupView == null)
			popupView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
		dismissPopup();
		TextView pai = (TextView) popupView.findViewById(R.id.pop_upload_pai);
		TextView delete = (TextView) popupView.findViewById(R.id.pop_upload_recipe);
		delete.setTextColor(0xffff6767);
		popupView.findViewById(R.id.pop_upload_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopup();
			}

		});
		pai.setText("修改组名");
		// The first two groups are required by validateAndSave, so they get no delete option.
		if (position < 2) {
			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
			delete.setText("删除");
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtils.showConfirmDialog(activity, "确认删除该分组吗？", "确认", "取消", new DialogUtils.DialogClickListener() {
						@Override
						public void onClick() {
							dismissPopup();
							// Deleting the selected group moves the selection to the group before
							// it, which exists because position is at least 2. Deleting an earlier
							// group shifts selectedGroup down by one so it still names the same
							// group.
							if (groups.get(position).selected) {
								groups.get(position - 1).selected = true;
								selectedGroup = position - 1;
							} else if (selectedGroup > position) {
								// 选中的分组前移一位
								selectedGroup--;
							}
							groups.remove(position);
							refreshList();
						};
					}, null);
				}

			});
		}
		pai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopup();
				// The rename editor opens 200 ms later through the activity handler, with the
				// group index carried in msg.what.
				handler.sendEmptyMessageDelayed(position, 200);
			}

		});

		// Full width (-1) and wrap-content height (-2). maskView dims the screen until the dismiss
		// listener hides it again.
		popupWindow = new PopupWindow(popupView, -1, -2, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
		popupWindow.setAnimationStyle(R.style.AnimationPop);
		popupWindow.showAtLocation(getTopView(), Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		maskView.setVisibility(View.VISIBLE);

		popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * 关闭弹出框
	 */
	private void dismissPopup() {
		// Nulls the field after dismissing, so a second call does nothing and showGroupPopup
		// always builds a fresh window.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	@Override
	public void onTitleBack() {
		confirmExit();
	}

	/**
	 * The back key, the title back button and the cancel view all come here. Save runs validation
	 * and upload, which finish the activity on success; Don't Save finishes without sending
	 * anything.
	 */
	private void confirmExit() {
		// 隐藏键盘
		UiUtils.hideSoftInput(getWindow().getDecorView(), this);
		DialogUtils.showConfirmDialog(this, "是否保存编辑？", "保存", "不保存", new DialogUtils.DialogClickListener() {

			@Override
			public void onClick() {
				validateAndSave();
			}
		}, new DialogUtils.DialogClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * 验证数据，提交
	 */
	private void validateAndSave() {

		// 主料不能为空
		if (!groups.get(0).hasFilledIngredient()) {
			UiUtils.showToast(activity, groups.get(0).name + "是空的");
			return;
		}

		// 辅料不能为空
		if (!groups.get(1).hasFilledIngredient()) {
			UiUtils.showToast(activity, groups.get(1).name + "是空的");
			return;
		}

		// 提交
		submitRecipe();
	}

	/**
	 * 提交菜谱
	 */
	private void submitRecipe() {
		// Builds the request by hand. Each group's toJson ends with a comma, and deleteCharAt
		// removes the one after the last group, giving
		// {"measure":"9","ingredient_groups":[{group0},{group1}]}.
		StringBuilder builder = new StringBuilder();
		builder.append("{\"measure\":\"").append("9").append("\",").append("\"ingredient_groups\":[");
		for (int i = 0; i < groups.size(); i++) {
			builder.append(groups.get(i).toJson());
		}
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		String data = builder.toString();
		// 提交JSON
		uploadRecipe(data);
		// This toast appears as soon as the request starts; the outcome is reported separately by
		// uploadRecipe's callback.
		UiUtils.showToast(activity, "提交成功");
	}

	/**
	 * 提交菜谱
	 * 
	 * @param data
	 *            JSON数据
	 */
	private void uploadRecipe(String data) {
		// On success the activity returns RESULT_OK and closes. On failure it stays open with the
		// edits intact, so the user can submit again.
		CommentApi.uploadIngredients(activity, data, recipeId, new ResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				UiUtils.showToast(activity, "已保存");
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int code) {
				UiUtils.showToast(activity, "提交失败，请重试！");
			}

		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.lay_upload_recipe_editingredients_cancel:
				confirmExit();
				break;
			case R.id.lay_upload_recipe_editingredients_commit:
				validateAndSave();
				break;
			// Closes the group-name editor without applying the typed text.
			case R.id.lay_upload_recipe_editingredients_editgroupname_input_cancle:
				UiUtils.hideSoftInput(editNameInput, activity);
				editNameLayout.setVisibility(View.GONE);
				editNameInput.setText("");
				editNameInput.clearFocus();
				break;
		}
	}

	/** 转义JSON字符串中的特殊字符 */
	private static String escapeJson(String value) {
		if (value == null)
			return null;
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled; for example, the text a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	private class IngredientViewHolder extends RecyclerView.ViewHolder {

		private View titleLayout;
		private TextView titleText;
		private TextView titleEditText;

		private EditText nameInput;
		private EditText valueInput;

		private ImageView deleteButton;

		private View addLayout;
		private TextView addButton;

		/** 输入框的监听 */
		private IngredientTextWatcher watcher;

		/**
		 * Runs delayed steps for keyboard navigation. what 2 scrolls up 41 dp after a row is added
		 * near the bottom. what 1 focuses the next name field once refreshList has rebound the
		 * rows. what 3 runs focusOrAddNext after the value field's pre-scroll. arg1 carries the
		 * flat position the action came from.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2) {
					// 先向上滚动老高（延迟后执行）
					ingredientListView.smoothScrollBy(0, UiUtils.dip2px(activity, 41f));
				} else if (msg.what == 1) {
					// Uses the same tag formula as bindItem's nameInput tag, applied to flat
					// position arg1 + 1 within the same group.
					View view = ingredientListView.findViewWithTag(flatItems.get(msg.arg1).groupIndex * 100 + msg.arg1 + 1);
					if (view != null && view instanceof EditText) {
						valueInput.clearFocus();
						((EditText) view).requestFocus();
					}
				} else if (msg.what == 3) {
					// 移动焦点到下一条
					focusOrAddNext(msg.arg1);
				}
			}
		};

		/**
		 * Moves focus to the next row's name field, or appends a blank ingredient to the group and
		 * focuses it 100 ms later. Tags are groupIndex * 100 + flat position, so only a next row
		 * in the same group matches. Example: rows 0-1 are in group 0 and row 2 is in group 1 (tag
		 * 102). From row 1 the lookup for tag 2 fails, and the new row becomes flat 2 in group 0
		 * with tag 2.
		 */
		private void focusOrAddNext(int position) {
			View view = ingredientListView.findViewWithTag(flatItems.get(position).groupIndex * 100 + position + 1);
			if (view != null && view instanceof EditText) {
				valueInput.clearFocus();
				((EditText) view).requestFocus();
			} else {
				// 在最后一条添加
				groups.get(flatItems.get(position).groupIndex).ingredients.add(new Ingredient());
				refreshList();
				// 延迟后移动焦点
				Message message = handler.obtainMessage();
				message.arg1 = position;
				message.what = 1;
				handler.sendMessageDelayed(message, 100);
			}
		}

		public IngredientViewHolder(View itemView) {
			super(itemView);
			titleLayout = itemView.findViewById(R.id.item_upload_recipe_ingredient_title_lay);
			titleText = (TextView) itemView.findViewById(R.id.item_upload_recipe_ingredient_title);
			titleEditText = (TextView) itemView.findViewById(R.id.item_upload_recipe_ingredient_title_edit);

			nameInput = (EditText) itemView.findViewById(R.id.item_upload_recipe_ingredient_input_name);
			valueInput = (EditText) itemView.findViewById(R.id.item_upload_recipe_ingredient_input_value);

			deleteButton = (ImageView) itemView.findViewById(R.id.item_upload_recipe_ingredient_delete);

			addLayout = itemView.findViewById(R.id.item_upload_recipe_ingredient_add_lay);

			addButton = (TextView) itemView.findViewById(R.id.item_upload_recipe_ingredient_add);
		}

		/**
		 * position is the flat index and is captured by every listener below, so each listener
		 * acts on the row as it was when bound; refreshList rebinds the rows after each change.
		 */
		public void bindItem(final int position) {
			// Only a group's first ingredient shows the group title and its edit button, which
			// opens the group popup.
			if (flatItems.get(position).position == 0) {
				titleLayout.setVisibility(View.VISIBLE);
				titleText.setText(flatItems.get(position).groupName);
				titleEditText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showGroupPopup(flatItems.get(position).groupIndex);
					}

				});
			} else {
				titleLayout.setVisibility(View.GONE);
			}
			// The watcher is attached only while a field has focus, so setText here on an
			// unfocused field does not write back into the model.
			nameInput.setText(flatItems.get(position).getName());
			valueInput.setText(flatItems.get(position).getValue());
			nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (watcher == null)
						watcher = new IngredientTextWatcher();
					// On focus, the shared edit indexes point the watcher at this ingredient's
					// name. Losing focus resets them to -1, which makes the watcher ignore input.
					if (hasFocus) {
						// 光标移动到最后
						nameInput.setSelection(nameInput.getText().length());

						// 隐藏单位
						unitLayout.setVisibility(View.GONE);

						// 当前编辑的食材的位置
						editGroupIndex = flatItems.get(position).groupIndex;
						editItemIndex = flatItems.get(position).position;
						editField = 0;
						nameInput.addTextChangedListener(watcher);
					} else {
						editGroupIndex = -1;
						editItemIndex = -1;
						editField = -1;
						nameInput.removeTextChangedListener(watcher);
					}
				}

			});
			valueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (watcher == null)
						watcher = new IngredientTextWatcher();
					// Works like the name field, but also shows the unit panel so that a tapped
					// unit is appended to this field.
					if (hasFocus) {
						// 光标移动到最后
						valueInput.setSelection(valueInput.getText().length());

						// 显示单位
						unitLayout.setVisibility(View.VISIBLE);

						// 当前编辑的食材的位置
						editGroupIndex = flatItems.get(position).groupIndex;
						editItemIndex = flatItems.get(position).position;
						editField = 1;
						valueInput.addTextChangedListener(watcher);
					} else {
						editGroupIndex = -1;
						editItemIndex = -1;
						editField = -1;
						valueInput.removeTextChangedListener(watcher);
					}
				}

			});
			// 删除当前行
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A group's lone empty row is never removed. A named row is removed only after
					// confirmation, and an unnamed one is removed at once. Either way, a group
					// left empty gets a new blank row so it keeps a title row.
					if (groups.get(flatItems.get(position).groupIndex).ingredients.size() < 2 && StringUtils.isEmpty(flatItems.get(position).getName()) && StringUtils.isEmpty(flatItems.get(position).getValue())) {
						// 当前只有一条数据，且是空的
						// 则不做任何响应
						return;
					}
					if (!StringUtils.isEmpty(flatItems.get(position).getName())) {
						DialogUtils.showConfirmDialog(activity, "确认删除该食材吗？", "确认", "取消", new DialogUtils.DialogClickListener() {
							@Override
							public void onClick() {
								groups.get(flatItems.get(position).groupIndex).ingredients.remove(flatItems.get(position).position);
								if (groups.get(flatItems.get(position).groupIndex).ingredients.isEmpty()) {
									groups.get(flatItems.get(position).groupIndex).ingredients.add(new Ingredient());
								}
								refreshList();
							};
						}, null);
					} else {
						groups.get(flatItems.get(position).groupIndex).ingredients.remove(flatItems.get(position).position);
						if (groups.get(flatItems.get(position).groupIndex).ingredients.isEmpty()) {
							groups.get(flatItems.get(position).groupIndex).ingredients.add(new Ingredient());
						}
						refreshList();
					}
				}

			});
			// 添加元素
			if (flatItems.get(position).position == groups.get(flatItems.get(position).groupIndex).ingredients.size() - 1) {
				addLayout.setVisibility(View.VISIBLE);
				addButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addIngredient(flatItems.get(position).groupIndex);
						if (layoutManager.findLastCompletelyVisibleItemPosition() <= position) {
							handler.sendEmptyMessageDelayed(2, 100);
						}
					}

				});
			} else {
				addLayout.setVisibility(View.GONE);
			}
			// 指定编辑框的TAG
			nameInput.setTag(flatItems.get(position).groupIndex * 100 + position);
			// Next操作
			valueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					// Send, next, done or Enter in the value field moves to the next ingredient.
					// Near the bottom, the list first scrolls 41 dp and the move waits 100 ms for
					// the scroll.
					if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
						if (layoutManager.findLastCompletelyVisibleItemPosition() <= position) {
							// 先上移后追加
							ingredientListView.smoothScrollBy(0, UiUtils.dip2px(activity, 41f));
							// 上移
							Message message = handler.obtainMessage();
							message.arg1 = position;
							message.what = 3;
							handler.sendMessageDelayed(message, 100);
						} else {
							// 直接移动焦点到下一条
							focusOrAddNext(position);
						}

						return true;
					} else {
						return false;
					}
				}

			});

		}

	}

	/**
	 * Shows flatItems with one row per ingredient; binding is delegated to
	 * IngredientViewHolder.bindItem.
	 */
	private class IngredientAdapter extends RecyclerView.Adapter {

		@Override
		public int getItemCount() {
			return flatItems.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((IngredientViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		public IngredientViewHolder createHolder(ViewGroup parent, int viewType) {
			View itemView = getLayoutInflater().inflate(R.layout.item_upload_recipe_ingredient, parent, false);
			return new IngredientViewHolder(itemView);
		}

		public void bindHolder(IngredientViewHolder holder, int position) {
			holder.bindItem(position);
		}

	}

	/**
	 * Left-hand group list with one row per group plus a final add row. Rows are rebuilt on every
	 * getView call without reusing convertView, so the selected look always comes straight from
	 * groups.
	 */
	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 最后一项为添加食材组
			return groups.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = new LinearLayout(activity);
			if (position == groups.size()) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 80f));
				layout.setLayoutParams(params);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER);
				layout.setBackgroundColor(0x00000000);
				// 图标
				ImageView imageView = new ImageView(activity);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(UiUtils.dip2px(activity, 20f), UiUtils.dip2px(activity, 20f));
				imageView.setLayoutParams(params2);
				Glide.with(activity).load(Integer.valueOf(R.drawable.upload_recipe_main_img_null)).into(imageView);
				layout.addView(imageView);
				// 标题
				TextView textView = new TextView(activity);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params3.topMargin = UiUtils.dip2px(activity, 3f);
				textView.setLayoutParams(params3);
				textView.setTextSize(14);
				textView.setTextColor(0xff999999);
				textView.setPadding(UiUtils.dip2px(activity, 5f), 0, 0, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setText("食材组");
				layout.addView(textView);
			} else {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 50f));
				layout.setLayoutParams(params);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				// The selected group gets a red bar on the left, red text and the back_color
				// background.
				if (groups.get(position).selected) {
					// 左侧选择框
					View viewL = new View(activity);
					LinearLayout.LayoutParams paramsR = new LinearLayout.LayoutParams(UiUtils.dip2px(activity, 5f), LinearLayout.LayoutParams.MATCH_PARENT);
					paramsR.topMargin = paramsR.bottomMargin = UiUtils.dip2px(activity, 2f);
					paramsR.weight = 1;
					viewL.setBackgroundColor(0xffff6767);
					viewL.setLayoutParams(paramsR);
					layout.addView(viewL);
				}
				// 文本
				TextView textView = new TextView(activity);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params3.weight = 1;
				textView.setLayoutParams(params3);
				textView.setTextSize(14);
				textView.setMaxLines(2);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				if (groups.get(position).selected) {
					textView.setTextColor(0xffff6767);
					layout.setBackgroundResource(R.color.back_color);
					textView.setPadding(0, 0, 0, 0);
				} else {
					textView.setTextColor(0xff111111);
					textView.setPadding(UiUtils.dip2px(activity, 5f), 0, 0, 0);
					layout.setBackgroundColor(0x00000000);
				}
				textView.setGravity(Gravity.CENTER);
				textView.setText(groups.get(position).name);
				layout.addView(textView);
			}
			return layout;
		}

	}

	/**
	 * Unit choices for the panel shown while a value field has focus; each cell is a quarter of
	 * screenWidth wide.
	 */
	private class UnitAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return units.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth / 4, UiUtils.dip2px(activity, 30f));
			TextView textView = new TextView(activity);
			textView.setLayoutParams(params);
			textView.setTextColor(0xff888888);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(14);
			textView.setBackgroundResource(R.drawable.border_pop_itemview);
			textView.setText(units[position]);
			return textView;
		}

	}

	/**
	 * Writes the typed text into the ingredient at editGroupIndex and editItemIndex, choosing name
	 * or value by editField. The bounds checks drop input when the indexes are -1 or no longer
	 * point into groups.
	 */
	private class IngredientTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (editGroupIndex < 0 || editGroupIndex >= groups.size()) {
				return;
			}
			if (editItemIndex >= 0 && editItemIndex < groups.get(editGroupIndex).ingredients.size()) {
				if (editField == 0) {
					// 食材名
					groups.get(editGroupIndex).ingredients.get(editItemIndex).setName(s.toString());
				} else if (editField == 1) {
					// 食材值
					groups.get(editGroupIndex).ingredients.get(editItemIndex).setValue(s.toString());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

	}

	/**
	 * One ingredient group. index is recomputed by refreshList and is used to scroll the
	 * ingredient list to the group.
	 */
	private class IngredientGroup {
		/** 第一条食材在列表中的位置 */
		public int index;
		/** 分组名称 */
		public String name;
		/** 是否选中 */
		public boolean selected;
		/** 分组里面所有食材 */
		public ArrayList<Ingredient> ingredients;

		public IngredientGroup(String name, boolean addIngredient) {
			this.name = name;
			ingredients = new ArrayList<Ingredient>();
			if (addIngredient)
				ingredients.add(new Ingredient());
		}

		/**
		 * 检查是否有填充的食材
		 */
		public boolean hasFilledIngredient() {
			// True only when the group has a name and at least one ingredient has a non-empty
			// name; amounts are not checked.
			if (StringUtils.isEmpty(name))
				return false;
			if (ingredients == null || ingredients.isEmpty())
				return false;
			boolean filled = false;
			for (Ingredient in : ingredients) {
				if (in.hasName()) {
					filled = true;
					break;
				}
			}
			if (!filled) {
				return false;
			}
			return true;
		}

		/**
		 * Serializes the named ingredients into one object and adds a trailing comma for
		 * submitRecipe to trim. Example: a row 土豆/175g plus an unnamed row gives
		 * {"group_name":"主料","ingredients":{"土豆":"175g"}}, and with no named rows the ingredients
		 * value is {}.
		 */
		public String toJson() {
			// {"group_name":"主料","ingredients":{"土豆":"175g"}},
			StringBuilder builder = new StringBuilder();
			for (Ingredient in : ingredients) {
				if (in.hasName()) {
					if (builder.length() == 0)
						builder.append('{');
					builder.append(in.toJson());
					builder.append(',');
				}
			}
			if (builder.length() == 0) {
				builder.append("{}");
			} else {
				// Replaces the comma after the last ingredient with the closing brace.
				builder.setCharAt(builder.length() - 1, '}');
			}
			return "{\"group_name\":\"" + escapeJson(name) + "\"," + "\"ingredients\":" + builder.toString() + "},";
		}
	}

	/**
	 * groupName, groupIndex and position are filled in by refreshList; name and value hold the
	 * user's input.
	 */
	private class Ingredient {

		/** 所在分组的名称 */
		public String groupName;
		/** 所在分组的序号 */
		public int groupIndex;
		/** 在分组中的位置 */
		public int position;
		/** 食材名称 */
		private String name;
		/** 食材值 */
		private String value;

		public Ingredient() {}

		public Ingredient(String name, String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * Replaces a null name with an empty string on read, so this getter never returns null.
		 */
		public String getName() {
			if (name == null)
				name = "";
			return name;
		}

		public String getValue() {
			if (value == null)
				value = "";
			return value;
		}

		public boolean hasName() {
			return getName().length() > 0;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		/*
		 * "豆腐":"10g"
		 */
		public String toJson() {
			// An unnamed ingredient yields an empty string, and the group's toJson already skips
			// such rows through hasName.
			if (StringUtils.isEmpty(this.name))
				return "";
			return "\"" + escapeJson(getName()) + "\":\"" + escapeJson(getValue()) + "\"";
		}
	}

}
