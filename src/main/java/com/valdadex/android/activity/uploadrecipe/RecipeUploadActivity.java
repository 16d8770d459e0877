/*
 * Runs the screen for creating, editing and publishing a recipe draft. On start, initRecipe either
 * asks the server for a new draft (no id in the intent) or loads the existing draft, and fillViews
 * then pushes the returned RecipeInfoModle into every section view. Title, description and tips
 * are saved one field at a time on focus loss through saveField, and recipeInfo is updated only
 * when the server accepts the value, so it mirrors the saved state. validateField compares the
 * inputs with it, which lets saveDraft flush pending edits and lets submitRecipe refuse to publish
 * until each field is saved. Upload progress arrives over EventBus and goes either to the cover
 * pager or to the step maker.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.PaiUploadChooseActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.RecipeDetailBeanIngredientgroupsItem;
import com.valdadex.android.modle.RecipeInfoIngredientGroups;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.modle.UploadChooseActivityItem;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.KeyboardLayout;
import com.valdadex.android.view.NoScrollGridView;
import com.valdadex.android.view.RecipeUploadChooseTags;
import com.valdadex.android.view.RecipeUploadViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 菜谱发表
 */
public class RecipeUploadActivity extends MscBaseActivity {

    /**
     * Shared request parameter map. Every request builder clears and refills it right before its
     * post, so no request may rely on entries left over from another one.
     */
    private final HashMap<String, Object> params = new HashMap<>();
    private NestedScrollView scrollView;
    private KeyboardLayout keyboardLayout;
    /**
     * Pixel distance kept between a scrolled-to view and the top of the screen. A value under 10
     * means it has not been computed yet; scrollToView fills it in on first use.
     */
    private int scrollOffset;
    // 食材默认单位
    private final String[] units = {"g", "ml", "只", "个", "块", "颗", "匙", "勺"};

    /**
     * Server id of the draft. It comes from the "id" intent extra, or from the create call in
     * initRecipe when that extra is empty. It is sent as "id" in every edit, save, delete and
     * submit request.
     */
    private String recipeId;
    /**
     * Id of the chosen event, set from request code 12 in onActivityResult. It is null when no
     * event is chosen, and submitRecipe sends it as "eventid" only when it is non-empty.
     */
    private String activityId;
    /**
     * Limits loadEvents to a single automatic retry after a failed request.
     */
    private boolean eventListRetried = false;
    private RecipeUploadViewPagerEx viewPager;
    private RecipeUploadStepMaker stepMaker;
    private EditText titleInput, messageInput, tipsInput;
    /**
     * Last server-accepted recipe state. It is null until initRecipe or loadRecipe succeeds.
     * saveField writes text fields into it only on success, and validateField treats it as the
     * reference value.
     */
    private RecipeInfoModle recipeInfo = null;
    private RecipeUploadChooseTags tagsView;
    private View addGroupView;
    private RecipeUploadIngredientsView ingredientsView;
    private NoScrollGridView unitGridView;
    private View unitGridLayout;
    private TextView copyrightView, activityTitleView, activityNumView;
    private View activityJoinView;
    /**
     * Set only when the screen opens an existing draft. finish then reports RESULT_OK, which the
     * caller of openEditor receives for request code 76.
     */
    private boolean resultChanged = false;

    /**
     * The views must exist before initRecipe, because its callbacks call fillViews on them.
     * loadEvents does not depend on the recipe and runs in parallel.
     */
    private void init() {
        // setup toolbar
        setBannerTitle(null);
        findViewById(R.id.base_banner_back).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.base_banner_lefttext);
        textView.setTextColor(0xFF777777);
        textView.setText("返回");
        textView.setVisibility(View.VISIBLE);
        // The left toolbar text acts as back and goes through the same confirm flow as the
        // hardware back key.
        textView.setOnClickListener(v -> handleBack(true));
        textView = (TextView) findViewById(R.id.base_banner_righttext);
        textView.setTextColor(0xFF777777);
        textView.setText("存草稿");
        textView.setVisibility(View.VISIBLE);
        // The right toolbar text saves the draft and then closes the screen once the server
        // confirms.
        textView.setOnClickListener(v -> saveDraft(true));
        recipeId = getIntent().getStringExtra("id");
        initViews();
        initRecipe();
        loadEvents();
    }

    private void initViews() {
        scrollView = (NestedScrollView) findViewById(R.id.activity_recipeupload_scrollview);
        keyboardLayout = (KeyboardLayout) findViewById(R.id.activity_recipeupload_rootview);
        // Keeps the unit grid in step with the keyboard. On hide, the focused field is cleared,
        // which fires its focus-loss save. On show, the grid opens only for an ingredient amount
        // field.
        keyboardLayout.setOnkbdStateListener(state -> {
            View view;
            // When the keyboard hides, the focused field loses focus and the unit grid closes. When
            // it shows, the grid opens only when the focus is an ingredient amount field.
            if (state == KeyboardLayout.KEYBOARD_STATE_HIDE) {
                view = getCurrentFocus();
                if (view == null) return;
                view.clearFocus();
                if (unitGridLayout.getVisibility() != View.VISIBLE) return;
                unitGridLayout.setVisibility(View.GONE);
            } else if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {
                view = getCurrentFocus();
                if (view == null) return;
                if (view.getId() != R.id.item_recipeupload_ingredient_num) return;
                unitGridLayout.setVisibility(View.VISIBLE);
            }
        });

        viewPager = (RecipeUploadViewPagerEx) findViewById(R.id.activity_recipeupload_viewpager);
        // Pager callback. Type 2 reloads the recipe. Type 3 asks whether any step image is still
        // uploading and answers 4 if so, 5 if not. Every other type gets 0.
        viewPager.set_listener((type, value) -> {
            if (type == 2) {
                loadRecipe();
            } else if (type == 3) {
                if (stepMaker.hasUploading()) return 4;
                else return 5;
            }
            return 0;
        });
        // Bound with no recipe so the pager is usable before loading. fillViews binds it again
        // with the loaded data.
        viewPager.bind(activity, null);

        titleInput = (EditText) findViewById(R.id.activity_recipeupload_title_input);
        bindFocusOnClick(activity, titleInput);
        // Leaving the title field saves it. saveField skips the request when the text equals the
        // stored subject.
        titleInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                saveField("subject");
            }
        });
        titleInput.setOnEditorActionListener((v, actionId, event) -> {
            // Any of these IME actions, or an Enter key-down, moves on to the description field.
            // If that field is not yet focusable, performClick runs the bindFocusOnClick listener,
            // which makes it focusable, focuses it and opens the keyboard.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                titleInput.clearFocus();
                if (messageInput.isFocusable()) {
                    messageInput.requestFocus();
                } else {
                    messageInput.performClick();
                }
                // Returning true consumes the action, so the IME's default handling does not also
                // run.
                return true;
            }
            return false;
        });

        messageInput = (EditText) findViewById(R.id.activity_recipeupload_message_input);
        bindFocusOnClick(activity, messageInput);
        messageInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                saveField("message");
            }
        });

        tagsView = (RecipeUploadChooseTags) findViewById(R.id.activity_recipeupload_tagsview);

        ingredientsView = (RecipeUploadIngredientsView) findViewById(R.id.activity_recipeupload_ingredient);
        addGroupView = findViewById(R.id.activity_recipeupload_editgroupname_lay);
        ingredientsView.setAddGroupView(addGroupView);
        // Type 8 shows the unit grid only when the focus is an ingredient amount field, and hides
        // it otherwise or when nothing has focus. Type 9 replaces recipeInfo.ingredientgroups with
        // the sent value, or with null when the value has another type.
        ingredientsView.set_listener((type, value) -> {
            if (type == 8) {
                // unitGridLayout is only assigned further down in this method, so a callback that
                // arrives before that returns early.
                if (unitGridLayout == null) {
                    return 0;
                }
                View focusView = getCurrentFocus();
                if (focusView == null) {
                    unitGridLayout.setVisibility(View.GONE);
                    return 0;
                }
                if (focusView.getId() == R.id.item_recipeupload_ingredient_num) {
                    unitGridLayout.setVisibility(View.VISIBLE);
                } else {
                    unitGridLayout.setVisibility(View.GONE);
                }
            } else if (type == 9) {
                recipeInfo.ingredientgroups = value instanceof RecipeInfoIngredientGroups ? (RecipeInfoIngredientGroups) value : null;
            }
            return 0;
        });

        unitGridView = (NoScrollGridView) findViewById(R.id.activity_recipeupload_unit_gridview);
        unitGridLayout = findViewById(R.id.activity_recipeupload_unit_gridview_lay);
        unitGridView.setAdapter(new UnitAdapter());
        // Tapping a unit appends its text to the focused amount field. For example, "200" with
        // position 0 becomes "200g". Taps with any other focus are ignored.
        unitGridView.setOnItemClickListener((parent, view1, position, id) -> {
            View view = getCurrentFocus();
            if (view == null) return;
            if (view instanceof EditText) {
                if (view.getId() == R.id.item_recipeupload_ingredient_num) {
                    ((EditText) view).append(units[position]);
                }
            }
        });

        stepMaker = (RecipeUploadStepMaker) findViewById(R.id.activity_recipeupload_stepmaker);
        // For a new recipe, recipeId is still empty here. fillViews calls initView again once the
        // server has issued an id.
        stepMaker.initView(activity, recipeId);
        stepMaker.set_listener(new RecipeUploadStepMaker.StepListener() {
            @Override
            public void onStepInvalid(View view) {
                // A step that fails validation is scrolled into view below the toolbar.
                scrollToView(view);
            }
        });

        tipsInput = (EditText) findViewById(R.id.activity_recipeupload_tipsmsg);
        bindFocusOnClick(activity, tipsInput);
        tipsInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                saveField("tips");
            }
        });

        copyrightView = (TextView) findViewById(R.id.activity_recipeupload_copyright_value);
        activityJoinView = findViewById(R.id.activity_recipeupload_activity_join);
        activityTitleView = (TextView) findViewById(R.id.activity_recipeupload_activity_title);
        activityNumView = (TextView) findViewById(R.id.activity_recipeupload_activity_num);
    }

    /**
     * The first tap on a non-focusable field makes it focusable in touch mode, focuses it and
     * shows the keyboard. A tap once it is focusable removes this listener, so later taps get the
     * plain EditText behaviour.
     */
    public static void bindFocusOnClick(final Activity mActivity, final EditText input) {
        input.setOnClickListener(v -> {
            if (input.isFocusable()) {
                input.setOnClickListener(null);
            } else {
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                MscTools.showKeyboard(input, mActivity);
            }
        });
    }

    private void scrollToView(View view) {
        if (view == null) return;
        // 44dp for the toolbar plus the status bar height. Once this is set it stays at or above
        // 10, so it is computed only once.
        if (scrollOffset < 10) {
            scrollOffset = MscTools.dpToPx(activity, 44) + getStatusBarHeight();
        }
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        // Distance from the view's screen top to the desired top. For example, a view at y=900
        // with an offset of 204 scrolls down by 696, and a view at y=100 scrolls up by 104. A
        // distance of zero needs no scroll.
        int offsetY = pos[1] - scrollOffset;
        if (offsetY == 0) return;
        scrollView.scrollBy(0, offsetY);
    }

    /**
     * Fetches the running events of type "recipe". When any exist, it shows their count and makes
     * the join row open the event chooser. The lambda reads activityId at click time, so the
     * chooser gets the current selection.
     */
    private void loadEvents() {
        params.clear();
        params.put("type", "recipe");
        MscHttp.postMap(activity, "event_getDoingEventList", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                List<UploadChooseActivityItem> data = JSON.parseArray(response, UploadChooseActivityItem.class);
                // A null or empty list leaves the join row as it is and adds no click handler.
                if (data == null || data.isEmpty()) return;
                activityNumView.setText(String.valueOf(data.size()));
                activityJoinView.setVisibility(View.VISIBLE);
                activityJoinView.setOnClickListener(v -> PaiUploadChooseActivity.launch(activity, "recipe", activityId));
            }

            @Override
            public void onFailure(String message, int code) {
                // The first failure retries once. A second failure is dropped silently.
                if (eventListRetried) return;
                eventListRetried = true;
                loadEvents();
            }
        });
    }

    /**
     * Grid adapter with one cell per entry of units. Each cell is a quarter of the screen wide and
     * 30dp high.
     */
    private class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return units.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is just the position. The click listener indexes units directly with it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh TextView is built on every call, and convertView is not used.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth / 4, MscTools.dpToPx(activity, 30));
            TextView view = new TextView(activity);
            view.setLayoutParams(params);
            view.setTextColor(0xFF777777);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(14f);
            view.setBackgroundResource(R.drawable.border_pop_itemview);
            view.setText(units[position]);
            return view;
        }
    }

    /**
     * Asks for confirmation and only then posts the delete request, with DeleteDraftCallback
     * handling the reply.
     */
    private void confirmDeleteDraft() {
        DialogUtil.showConfirmDialog(this, "", "是否删除草稿？", "删除", "取消", () -> {
            params.clear();
            params.put("id", recipeId);
            MscHttp.postMap(activity, "newrecipe_delDraftRecipeById", params, new DeleteDraftCallback(this));
        }, null, null);
    }

    /**
     * Requires that ingredientgroups exists and reports isAble, and that at least two entries are
     * non-null and not isUnable. For example, three entries with one null and one unable count as
     * 1, so a toast appears and the check returns false.
     */
    private boolean checkIngredients() {
        RecipeInfoIngredientGroups data = recipeInfo.ingredientgroups;
        if (data == null || data.isAble() == false) {
            ToastUtil.showToastWithGravity(activity, "请填写食材", Gravity.CENTER, 0, 0);
            return false;
        }
        int count = 0;
        for (RecipeDetailBeanIngredientgroupsItem item : recipeInfo.ingredientgroups.ingredient_groups) {
            if (item == null || item.isUnable()) continue;
            count++;
        }
        if (count < 2) {
            ToastUtil.showToastWithGravity(activity, "请至少填写两个食材组", Gravity.CENTER, 0, 0);
            return false;
        }
        return true;
    }

    /**
     * With false, the screen closes at once; saveDraft uses this after the server confirms. With
     * true, an open add-group panel is closed first and the call ends there. Otherwise focus is
     * cleared and a confirm dialog decides whether to leave.
     */
    void handleBack(boolean isEditing) {
        if (!isEditing) {
            finish();
            return;
        }
        if (addGroupView != null && addGroupView.getVisibility() == View.VISIBLE) {
            addGroupView.setVisibility(View.GONE);
            return;
        }
        View currentFocus = getCurrentFocus();
        // Clearing focus fires the field's focus-loss listener, so a pending text edit is sent
        // before the dialog appears.
        if (currentFocus != null && currentFocus instanceof android.widget.EditText) {
            currentFocus.clearFocus();
        }
        DialogUtil.showConfirmDialog(activity, "", "确定退出菜谱编辑", "退出", "继续编辑", () -> finish(), null, null);
    }

    /**
     * Returns true when the field needs no save: the input and the stored value are both empty, or
     * they are equal. Otherwise it starts saveField and returns false, so the caller stops and the
     * user has to submit again after the save lands. check only controls the "saving" toast.
     * Unknown field names pass.
     */
    private boolean validateField(String field, boolean check) {
        String inputValue = null;
        String oldValue = null;
        String desc = null;
        if (field.equals("subject")) {
            inputValue = titleInput.getText().toString();
            oldValue = recipeInfo.subject;
            desc = "标题";
        } else if (field.equals("message")) {
            inputValue = messageInput.getText().toString();
            oldValue = recipeInfo.message;
            desc = "描述";
        } else if (field.equals("tips")) {
            inputValue = tipsInput.getText().toString();
            oldValue = recipeInfo.tips;
            desc = "温馨小贴士";
        } else {
            return true;
        }
        if (StringUtils.isEmpty(inputValue) && StringUtils.isEmpty(oldValue)) return true;
        // Exactly one side is empty, which means the value changed in either direction, cleared or
        // newly filled.
        if (StringUtils.isEmpty(inputValue) || StringUtils.isEmpty(oldValue)) {
            saveField(field);
            if (check) {
                ToastUtil.showToastWithGravity(this, "正在保存" + desc + "……", Gravity.CENTER, 0, 0);
            }
            return false;
        }
        if (inputValue.equals(oldValue)) return true;
        saveField(field);
        if (check) {
            ToastUtil.showToastWithGravity(this, "正在保存" + desc + "……", Gravity.CENTER, 0, 0);
        }
        return false;
    }

    /**
     * Posts a single text field to the server. An unknown field name shows a data error toast and
     * sends nothing. Unchanged values are skipped, with the same rule as validateField.
     */
    private void saveField(final String field) {
        String inputValue = null;
        String oldValue = null;
        if (field.equals("subject")) {
            inputValue = titleInput.getText().toString();
            oldValue = recipeInfo.subject;
        } else if (field.equals("message")) {
            inputValue = messageInput.getText().toString();
            oldValue = recipeInfo.message;
        } else if (field.equals("tips")) {
            inputValue = tipsInput.getText().toString();
            oldValue = recipeInfo.tips;
        } else {
            ToastUtil.showToastWithGravity(activity, "数据异常", Gravity.CENTER, 0, 0);
            return;
        }
        if (StringUtils.isEmpty(inputValue) && StringUtils.isEmpty(oldValue)) return;
        if (!StringUtils.isEmpty(inputValue) && !StringUtils.isEmpty(oldValue) && inputValue.equals(oldValue)) return;
        // The callback runs later, so the sent value is captured here and written back only on
        // success.
        final String newValue = inputValue;
        params.clear();
        params.put("id", recipeId);
        params.put("fieldname", field);
        params.put("value", inputValue);
        MscHttp.postMap(activity, "newrecipe_mEditRecipeField", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (field.equals("subject")) {
                    recipeInfo.subject = newValue;
                } else if (field.equals("message")) {
                    recipeInfo.message = newValue;
                } else if (field.equals("tips")) {
                    recipeInfo.tips = newValue;
                }
            }

            @Override
            public void onFailure(String message, int code) {
                ToastUtil.showToastWithGravity(activity, message, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Needs a network connection. It clears focus, then uses the same calls as submit to start
     * saves for the three text fields and the ingredients, without toasts. It cancels pending step
     * uploads and then posts state 0 for the draft. Only the state request's success shows "saved"
     * and closes the screen when needFinish is set.
     */
    private void saveDraft(final boolean needFinish) {
        if (!UserSession.isNetworkConnected()) {
            ToastUtil.showToastWithGravity(activity, "网络异常！", Gravity.CENTER, 0, 0);
            return;
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus instanceof android.widget.EditText) {
            currentFocus.clearFocus();
        }
        // The return values are ignored; these calls are made only for their side effect of
        // starting saves.
        validateField("subject", false);
        validateField("message", false);
        validateField("tips", false);
        ingredientsView.checkIngredientsSaved(false);
        stepMaker.cancelPendingUploads();
        params.clear();
        params.put("id", recipeId);
        params.put("fieldname", "state");
        params.put("value", 0);
        MscHttp.postMap(activity, "newrecipe_mEditRecipeField", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showToastWithGravity(activity, "已保存", Gravity.CENTER, 0, 0);
                if (needFinish) {
                    handleBack(false);
                }
            }

            @Override
            public void onFailure(String message, int code) {
                ToastUtil.showToastWithGravity(activity, message, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * With no id, asks the server to create a draft for the current user. With an id, loads the
     * existing draft. Both paths run fix on the parsed model before fillViews.
     */
    private void initRecipe() {
        showLoading();
        if (StringUtils.isEmpty(recipeId)) {
            params.clear();
            params.put("username", UserSession.getUsername());
            MscHttp.postMap(activity, "newrecipe_createFirstRecipeState", params, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    hideProgress();
                    recipeInfo = JSON.parseObject(response, RecipeInfoModle.class);
                    if (recipeInfo == null) {
                        // An unparseable reply goes down the failure path, which shows an error
                        // with a retry action.
                        onFailure("请求失败", 0);
                        return;
                    }
                    // The new recipe's server id replaces the empty one. fillViews passes it to
                    // stepMaker.initView again, because initViews ran before any id existed.
                    recipeId = recipeInfo.id;
                    recipeInfo.fix();
                    fillViews();
                }

                @Override
                public void onFailure(String message, int code) {
                    showError(message, null, v -> initRecipe());
                }
            });
        } else {
            // Opening an existing draft means the caller should refresh when this screen closes.
            resultChanged = true;
            loadRecipe();
        }
    }

    /**
     * Fetches the recipe with draft=1. This is used at start for existing drafts, after pager
     * callback type 2, and after request code 3.
     */
    private void loadRecipe() {
        showLoading();
        params.clear();
        params.put("id", recipeId);
        params.put("draft", 1);
        MscHttp.postMap(activity, "recipe_getRecipeInfo", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                recipeInfo = JSON.parseObject(response, RecipeInfoModle.class);
                if (recipeInfo == null) {
                    onFailure("请求失败", 0);
                    return;
                }
                recipeInfo.fix();
                hideProgress();
                fillViews();
            }

            @Override
            public void onFailure(String message, int code) {
                showError(message, null, v -> initRecipe());
            }
        });
    }

    /**
     * Copies recipeInfo into every section. Text fields get an empty string for null values, and
     * the cursor is placed at the end of any loaded text.
     */
    private void fillViews() {
        viewPager.bind(activity, recipeInfo);
        if (recipeInfo.subject == null) {
            titleInput.setText("");
        } else {
            titleInput.setText(recipeInfo.subject);
            titleInput.setSelection(recipeInfo.subject.length());
        }
        if (recipeInfo.message == null) {
            messageInput.setText("");
        } else {
            messageInput.setText(recipeInfo.message);
            messageInput.setSelection(recipeInfo.message.length());
        }

        tagsView.bindRecipe(activity, recipeInfo);

        ingredientsView.bindRecipe(activity, recipeInfo);

        // Gives the step maker the id again, because for a new recipe the id did not exist when
        // initViews first called initView.
        stepMaker.initView(activity, recipeId);
        stepMaker.setData(recipeInfo);
        if (recipeInfo.tips == null) {
            tipsInput.setText("");
        } else {
            tipsInput.setText(recipeInfo.tips);
            tipsInput.setSelection(recipeInfo.tips.length());
        }

        if (StringUtils.isEmpty(recipeInfo.copyright)) recipeInfo.copyright = "0";
        if (recipeInfo.copyright.equals("0")) {
            copyrightView.setText("非原创作品");
        } else if (recipeInfo.copyright.equals("1")) {
            copyrightView.setText("原创作品");
        } else if (recipeInfo.copyright.equals("3")) {
            copyrightView.setText("首发于美食天下");
        } else if (recipeInfo.copyright.equals("5")) {
            copyrightView.setText("独家发布于美食天下");
        }
    }

    private void submitRecipe() {
        if (recipeInfo == null) return;
        if (!UserSession.isNetworkConnected()) {
            ToastUtil.showToastWithGravity(activity, "网络异常！", Gravity.CENTER, 0, 0);
            return;
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus instanceof EditText) {
            currentFocus.clearFocus();
        }

        // 封面图
        if (viewPager.isUploading()) {
            ToastUtil.showToastWithGravity(activity, "请等待封面图上传完成！", Gravity.CENTER, 0, 0);
            return;
        }
        // The cover check reads recipeInfo rather than the pager, so an image must already be
        // stored on the model.
        ArrayList<RecipeInfoModle.Title_Image> images = recipeInfo.photoallpic;
        if (images == null || images.isEmpty()) {
            ToastUtil.showToastWithGravity(activity, "请添加封面图！", Gravity.CENTER, 0, 0);
            scrollToView(viewPager);
            return;
        }

        // 标题
        if (!validateField("subject", true)) return;
        // Reached only when the input matches the stored subject, so an empty subject here means
        // that both are empty.
        if (StringUtils.isEmpty(recipeInfo.subject)) {
            ToastUtil.showToastWithGravity(this, "请添加标题！", Gravity.CENTER, 0, 0);
            scrollToView(titleInput);
            return;
        }

        // 描述
        if (!validateField("message", true)) return;

        // 食材
        if (!ingredientsView.checkIngredientsSaved(true)) return;
        // Runs after checkIngredientsSaved has passed, and reads the groups most recently sent to
        // recipeInfo by the type 9 callback.
        if (!checkIngredients()) {
            scrollToView(ingredientsView);
            return;
        }

        // 步骤
        if (!stepMaker.validateSteps()) return;

        // 温馨小贴士
        if (!validateField("tips", true)) return;

        // 作品授权
        if (StringUtils.isEmpty(recipeInfo.copyright)) {
            ToastUtil.showToastWithGravity(this, "请选择作品授权！", Gravity.CENTER, 0, 0);
            return;
        }

        // 标签
        if (!tagsView.validateInput()) return;

        // The loading view stays until the submit callback hides it on success or on failure.
        showLoading();
        // 发布
        params.clear();
        params.put("id", recipeId);
        // "eventid" is added only when an event was picked, so the recipe is submitted without one
        // otherwise.
        if (!StringUtils.isEmpty(activityId)) {
            params.put("eventid", activityId);
        }
        MscHttp.postMap(activity, "newrecipe_submitAuditRecipe", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                hideProgress();
                ToastUtil.showToastWithGravity(activity, "发布成功！", Gravity.CENTER, 0, 0);
                finish();
            }

            @Override
            public void onFailure(String message, int code) {
                hideProgress();
                ToastUtil.showToastWithGravity(activity, message, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Returns false and opens the login screen when the user is logged out. A new recipe is
     * started without expecting a result. An existing one uses request code 76, so the caller gets
     * RESULT_OK from finish. Returns true whenever the editor is started.
     */
    public static boolean openEditor(Activity activity, String recipeId) {
        if (activity == null) return false;
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(activity, LoginActivityWithVerificationCode.class);
            activity.startActivity(intent);
            return false;
        }
        if (StringUtils.isEmpty(recipeId)) {
            Intent intent = new Intent(activity, RecipeUploadActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, RecipeUploadActivity.class);
            intent.putExtra("id", recipeId);
            activity.startActivityForResult(intent, 76);
        }
        return true;
    }

    /**
     * Every exit path passes through here. It posts event 10012, clears the steps, releases the
     * pager and sets the result before the activity closes. The null checks cover a finish that
     * happens before initViews has run.
     */
    @Override
    public void finish() {
        EventBus.getDefault().post(new EventMessage(10012));
        if (stepMaker != null) {
            stepMaker.clearSteps();
        }
        if (viewPager != null) {
            viewPager.release();
        }
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    /**
     * Only RESULT_OK results with data are handled. Each one is first offered to the step maker,
     * then routed by request code: 77 goes to the cover pager, 3 reloads the recipe, and 12
     * carries the event choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        if (data == null) return;
        stepMaker.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 77:
                viewPager.onActivityResult(requestCode, resultCode, data);
                break;
            case 3:
                loadRecipe();
                break;
            case 12:
                if (data == null) return;
                String actTitle = data.getStringExtra("activitytitle");
                activityId = data.getStringExtra("activityid");
                // A missing id or title resets the row to the "join event" prompt, shows the count
                // again and clears activityId. Otherwise the chosen title replaces the count.
                if (StringUtils.isEmpty(activityId) || StringUtils.isEmpty(actTitle)) {
                    activityTitleView.setText("点击参加活动");
                    activityNumView.setVisibility(View.VISIBLE);
                    activityId = null;
                } else {
                    activityTitleView.setTextColor(0xFF111111);
                    activityNumView.setVisibility(View.GONE);
                    activityTitleView.setText(actTitle);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before init so that upload events are received as soon as views start
        // uploading.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_recipeupload);
        init();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register call in onCreate, so the bus stops delivering
        // to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Type 10019 carries upload progress on the main thread. An "id" starting with "mainimg"
     * belongs to the cover pager, and every other id goes to the step maker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage event) {
        if (event == null) return;
        if (event.getType() == 10019) {
            String tag = event.getString("id");
            if (tag != null && tag.startsWith("mainimg")) {
                viewPager.onUploadProgress(event);
            } else if (stepMaker != null) {
                stepMaker.updateUploadState(event);
            }
        }
    }

    /**
     * On message 1 carrying a View, plays a 100ms linear fade from opaque to transparent. Because
     * fill-after is off, the view returns to full opacity when the fade ends.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1) return;
            if (msg.obj == null) return;
            if (!(msg.obj instanceof View)) return;
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(100);
            alpha.setInterpolator(new LinearInterpolator());
            alpha.setFillAfter(false);
            ((View) msg.obj).startAnimation(alpha);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_recipeupload_save_draft:// 存草稿、返回
                if (stepMaker.hasUploading()) {
                    DialogUtil.showConfirmDialog(this, "", "步骤图未上传完成，离开后未上传完成的图片有可能上传失败！", "离开", "继续上传", () -> saveDraft(true), null, null);
                } else {
                    saveDraft(true);
                }
                break;
            case R.id.activity_recipeupload_copyright_lay: // 作品授权
                UpLoadRecipeUtils.getInstance().show(activity, recipeId, UpLoadRecipeUtils.CreatePopViewByType.CREATE_COPYRIGHT_VIEW, recipeInfo.copyright, map -> {
                    copyrightView.setText(map.get("name"));
                    recipeInfo.copyright = map.get("id");
                });
                break;
            case R.id.activity_recipeupload_delete_draft: // 删除草稿
                confirmDeleteDraft();
                break;
            case R.id.activity_recipeupload_main_submit: // 发表
                submitRecipe();
                break;
        }
    }

}
