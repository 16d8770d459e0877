/*
 * Shows a bottom sheet that either creates a named menu, or lists the user's menus so a recipe can
 * be favourited into one or removed from it. The mode depends on whether a recipe id arrived in
 * the intent. An empty id opens straight to the name input, and otherwise the list is loaded page
 * by page from "collect_getUserCollectList". Creating, favouriting and unfavouriting change
 * favChangeCount and then close the sheet. The overridden finish() always returns RESULT_OK,
 * adding the net count and recipe id when a recipe is involved.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.util.VibratorUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecipeDetailCreateMenuActivity extends MscBaseActivity {

	private View rootView;
	private View bottomBar;
	private EditText nameInput;
	private TextView createButton;
	private TextView titleView;
	private RecyclerViewEx menuList;

	private MenuListAdapter menuAdapter;
	private HashMap<String, Object> requestParams = new HashMap<>();

	private String recipeId;

	private String defaultName = "我收藏的菜谱";
	private boolean isFav;
	private String collectCount;

	private boolean hasHeaderView;

	private int favChangeCount = 0;


	private String pendingText;

	/**
	 * Returns false without starting anything when the caller is null or the user is not logged
	 * in, and in the second case it opens the login screen instead. The result comes back under
	 * request code 3012.
	 */
	public static boolean startForResult(Activity from, String recipeId, String firstTip, boolean hasHeaderView) {
		if (from == null) {
			return false;
		}

		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(from);
			return false;
		}

		Intent intent = new Intent(from, RecipeDetailCreateMenuActivity.class);
		intent.putExtra("recipeid", recipeId);
		intent.putExtra("firstTip", firstTip);
		intent.putExtra("hasHeaderView", hasHeaderView);
		from.startActivityForResult(intent, 3012);
		from.overridePendingTransition(R.anim.activity_bottom_in, R.anim.anim_silent);
		return true;
	}


	/**
	 * No "hasHeaderView" extra is put here, so onCreate's default of true applies and the
	 * default-favourites row is shown. The result is delivered to the fragment.
	 */
	public static boolean startFromFragment(MscBaseFragment from, String recipeId, String firstTip) {
		if (from == null) {
			return false;
		}

		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(from.getActivity());
			return false;
		}

		Intent intent = new Intent(from.getActivity(), RecipeDetailCreateMenuActivity.class);
		intent.putExtra("recipeid", recipeId);
		intent.putExtra("firstTip", firstTip);
		from.startActivityForResult(intent, 3012);
		from.getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.anim_silent);
		return true;
	}

	@Override
	protected boolean useImmersive() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recipeId = getIntent().getStringExtra("recipeid");
		// Text to prefill into the name input the first time it is shown. It is cleared after use
		// so that it fills in only once.
		pendingText = getIntent().getStringExtra("firstTip");
		hasHeaderView = getIntent().getBooleanExtra("hasHeaderView", true);

		setContentView(R.layout.activity_createmenu);

		setupStatusBar();

		rootView = findViewById(R.id.activity_createmenu_rootview);
		// After 300 ms, message 1 makes the handler tint the root view. The handler is an instance
		// field, so it already exists when onCreate runs.
		rootView.postDelayed(() -> handler.sendEmptyMessage(1), 300);
		nameInput = (EditText) findViewById(R.id.activity_createmenu_input);
		MscTools.limitInputLength(activity, nameInput, 50, "菜单名不能超过50个字符");

		titleView = (TextView) findViewById(R.id.activity_createmenu_title);
		menuList = (RecyclerViewEx) findViewById(R.id.activity_createmenu_list);
		menuList.setEmptyView("没有菜单，点击新建菜单", null);
		bottomBar = findViewById(R.id.activity_createmenu_bottombtn_parent);

		if (MscTools.isNightMode()) {
			findViewById(R.id.activity_createmenu_bottombtn_line).setBackgroundColor(0xffdddddd);
			findViewById(R.id.activity_createmenu_bottombtn_line).getLayoutParams().height = MscTools.dpToPx(activity, 0.5f);
			findViewById(R.id.activity_createmenu_bottombtn_line).requestLayout();
		}

		createButton = (TextView) findViewById(R.id.activity_createmenu_createok);
		// Enter creates the menu only while the button is clickable, that is, while the text
		// watcher has found some text that is not just newlines. The key is consumed either way.
		nameInput.setOnKeyListener((v, keyCode, event) -> {
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
				if (createButton.isClickable()) {
					createMenu();
				} else {
					ToastUtil.showToast(activity, "请输入菜单名");
				}
				return true;
			}
			return false;
		});

		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Only newlines are ignored here. "\n\n" disables the button, but "  " enables it,
				// and createMenu then trims it to "".
				if (arg0 == null || arg0.toString().replace("\n", "").length() == 0) {
					createButton.setClickable(false);
					createButton.setTextColor(0xFF777777);
				} else {
					createButton.setClickable(true);
					createButton.setTextColor(0xFFFF6767);
				}
			}
		});
		// Starts disabled, because the watcher only runs on later text changes. Setting
		// pendingText below triggers the watcher and can enable the button.
		createButton.setClickable(false);

		if (StringUtils.isEmpty(recipeId)) {
			titleView.setText("新建菜单");
			menuList.setVisibility(android.view.View.GONE);
			bottomBar.setVisibility(android.view.View.GONE);
			createButton.setVisibility(android.view.View.VISIBLE);
			nameInput.setVisibility(android.view.View.VISIBLE);
			nameInput.requestFocus();
			MscTools.showSoftInput(nameInput, activity);
			if (!StringUtils.isEmpty(pendingText)) {
				nameInput.setText(pendingText);
				nameInput.setSelection(pendingText.length());
				pendingText = null;
			}
		} else {
			// The header row is built from the local cache: whether this recipe is in the default
			// favourites, and how many recipes that list holds.
			isFav = UserLocalCache.isRecipeUserFav(recipeId);
			collectCount = String.valueOf(UserLocalCache.getRecipeUserFavCount());
			menuAdapter = new MenuListAdapter();
			menuList.setAdapter(menuAdapter);

			menuList.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {

				@Override
				public void refresh(int page) {
					loadCollectList(page);
				}

				@Override
				public void loadMore(int page) {
					loadCollectList(page);
				}
			});
			// Triggers refresh(1), which loads the first page.
			menuList.forceRefresh();
		}

	}

	// Dims the background shortly after the sheet opens
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				rootView.setBackgroundColor(0x33000000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.activity_createmenu_close:
			case R.id.activity_createmenu_rootview:
				finish();
				break;
			case R.id.activity_createmenu_createok:
				createMenu();
				break;

			// Switches the list mode into the same create-name layout that an empty recipe id
			// opens with.
			case R.id.activity_createmenu_ok:
				titleView.setText("新建菜单");
				menuList.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				createButton.setVisibility(View.VISIBLE);
				nameInput.setVisibility(android.view.View.VISIBLE);
				nameInput.requestFocus();
				MscTools.showSoftInput(nameInput, activity);
				if (!StringUtils.isEmpty(pendingText)) {
					nameInput.setText(pendingText);
					nameInput.setSelection(pendingText.length());
					pendingText = null;
				}
				break;
		}
	}

	private void loadCollectList(final int page) {
		// The shared requestParams map is overwritten on each call, so each request carries only
		// the latest page index.
		requestParams.put("pageindex", page);
		requestParams.put("pagesize", 10);
		requestParams.put("id", recipeId);
		MscHttp.postMap(activity, "collect_getUserCollectList", requestParams, new ResponseCallback() {

			@Override
			public void onSuccess(String jsonData) {

				List<MenuListModle> data = JSON.parseArray(jsonData, MenuListModle.class);
				if (data == null) {
					data = new ArrayList<>();
				}
				// Page 1 replaces the list and, when hasHeaderView is set, puts a built row with
				// no id in front for the default favourites. Later pages are appended.
				if (page == 1) {
					if (hasHeaderView) {
						MenuListModle initData = new MenuListModle();
						initData.subject = defaultName;
						initData.innum = collectCount;
						initData.isFav = isFav ? "1" : "0";
						data.add(0, initData);
					}

					menuAdapter.replaceData(data);
				} else {
					menuAdapter.addData(data);
				}
				// True is passed as the second argument when the page holds fewer than 10 rows,
				// counting the header row on page 1.
				menuList.finishRefreshAndLoad(true, data.size() < 10);
			}

			@Override
			public void onFailure(String message, int errorCode) {
				ToastUtil.showToast(activity, message);
				menuList.finishRefreshAndLoad(false, false);
			}
		});
	}

	private void createMenu() {
		showLoading();
		// Trimming happens before newlines are removed, so "  a\nb " becomes "ab". The recipe id
		// is sent only in list mode, so the new menu also receives the recipe.
		String name = nameInput.getText().toString().trim().replace("\n", "");
		final HashMap<String, Object> requestParams = new HashMap<>();
		requestParams.put("subject", name);
		if (!StringUtils.isEmpty(recipeId)) {
			requestParams.put("id", recipeId);
		}
		MscHttp.postMap(activity, "collect_createCollect", requestParams, new ResponseCallback() {

			@Override
			public void onSuccess(String jsonData) {
				// Event 10015 is posted to the default EventBus for any subscribers. The loading
				// indicator is left up because finish follows.
				EventBus.getDefault().post(new EventMessage(10015));
				ToastUtil.showToast(activity, StringUtils.isEmpty(recipeId) ? "创建成功" : "收藏成功");

				favChangeCount++;

				finish();
			}

			@Override
			public void onFailure(String message, int errorCode) {
				hideProgress();
				ToastUtil.showToast(activity, message);
			}
		});
	}

	private class MenuListAdapter extends BaseQuickAdapter<MenuListModle, BaseViewHolder> {
		public MenuListAdapter() {
			super(R.layout.item_menu_fav);
			setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					MenuListModle item = getItem(position);
					if (item.isFav()) {
						// The row already holds the recipe, so the tap removes it, and the net
						// count drops by one before closing.
						RecipeFavoriteHelper.unfavRecipe(activity, recipeId, item.id, new ActionCallback() {
							@Override
							public boolean onSuccess() {
								favChangeCount--;
								finish();
								return super.onSuccess();
							}
						});
					} else {
						final HashMap<String, Object> requestParams = new HashMap<>();
						// The built header row has no id, so no "collectid" is sent for it. The
						// local cache then records a default-favourites add instead of a menu add.
						if (!StringUtils.isEmpty(item.id)) {
							requestParams.put("collectid", item.id);
						}
						requestParams.put("id", recipeId);
						MscHttp.postMap(activity, "recipe_recipeFavById", requestParams, new ResponseCallback() {

							@Override
							public void onSuccess(String jsonData) {
								VibratorUtil.vibrateIfEnabled();

								if (StringUtils.isEmpty(item.id)) {
									UserLocalCache.addRecipeUserFav(recipeId);
								} else {
									UserLocalCache.addRecipeFav(recipeId);
								}

								favChangeCount++;
								finish();
							}

							@Override
							public void onFailure(String message, int errorCode) {
								// On failure only a toast is shown, and the sheet stays open for
								// another try.
								ToastUtil.showToast(activity, message);
							}
						});
					}
				}
			});
		}

		@Override
		protected void convert(BaseViewHolder helper, MenuListModle item) {
			helper.setText(R.id.item_menu_fav_subject, item.subject);
			helper.setText(R.id.item_menu_fav_num, item.innum + "篇");
			// The row's image shows its selected state when the recipe is in that menu.
			helper.getView(R.id.item_menu_fav_img).setSelected(item.isFav());
		}
	}

	@Override
	public void finish() {
		// The tint is removed first, so it does not remain during the slide-out animation.
		rootView.setBackgroundColor(0);

		Intent data = new Intent();
		if (!StringUtils.isEmpty(recipeId)) {
			// "count" is the net change during this session. For example, one favourite gives 1
			// and one unfavourite gives -1. In create-only mode the result carries no extras.
			data.putExtra("count", favChangeCount);
			data.putExtra("id", recipeId);
		}
		setResult(Activity.RESULT_OK, data);

		super.finish();
		overridePendingTransition(R.anim.anim_silent, R.anim.activity_bottom_out);
	}
}
