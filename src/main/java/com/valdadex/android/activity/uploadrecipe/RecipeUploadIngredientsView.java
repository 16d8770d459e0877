/*
 * Builds an editor for a recipe's ingredient groups: a vertical container of group views, then a
 * row with an add-group label and a tip icon. bindRecipe fills the container from the recipe, or
 * with three default groups, and records their serialization as a saved baseline. Adding, renaming
 * and deleting groups go through one shared name-input panel and the group views' events, and
 * uploadIngredients sends every group in one payload that wraps escaped JSON.
 * checkIngredientsSaved compares the current serialization with the last saved one and starts an
 * upload when they differ. setAddGroupView, bindRecipe and set_listener must all run before the
 * user touches the groups, because they supply the panel, the activity, the recipe id and the
 * listener, all used without null checks.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecipeDetailBeanIngredientgroupsItem;
import com.valdadex.android.modle.RecipeInfoIngredientGroups;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.OptionPopupWindow;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RecipeUploadIngredientsView extends LinearLayout {
    /**
     * Holds the root view of each group in display order. It is kept in step with ingredientViews
     * by every add and delete.
     */
    private LinearLayout ingredientsContainer;
    /**
     * Mirrors the container's order, and it is the order in which groups are serialized and
     * uploaded.
     */
    private List<IngredientGroupView> ingredientViews;
    private View addGroupView;
    private TextView confirmButton;
    private EditText nameInput;
    private OptionPopupWindow groupDialog;
    private RecipeInfoModle recipeInfo;
    private MscBaseActivity activity;
    /**
     * Holds the payload of the last successful upload, or the baseline from bindRecipe;
     * checkIngredientsSaved compares against it.
     */
    private String lastSavedJson;
    private IngredientActionListener listener;

    /**
     * Equals 0xFF777777 written as a signed int, the same value the text watcher uses when the
     * name input is empty.
     */
    private int textColor = -8947849;

    // popup
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Each message's obj must be an IngredientGroupView, whose rename panel is then opened;
     * showGroupOptions posts these messages with a 200 ms delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            editGroupName((IngredientGroupView) msg.obj);
        }
    };

    public RecipeUploadIngredientsView(Context context) {
        this(context, null);
    }

    public RecipeUploadIngredientsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeUploadIngredientsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ingredientViews = new ArrayList<>();
        // Only the static rows are built here; groups appear once bindRecipe runs.
        initViews(context);
    }

    private void initViews(Context context) {
        this.setOrientation(VERTICAL);
        // Serves as the base unit: the plus icon is twice it and the text and tip rows are three
        // times it. For example, if dpToPx returns 30, the icon is 60 px square with 10 px padding
        // and the rows are 90 px tall.
        int padding1 = MscTools.dpToPx(context, 10);

        // 内容区域
        ingredientsContainer = new LinearLayout(context);
        LayoutParams containerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        ingredientsContainer.setLayoutParams(containerParams);
        ingredientsContainer.setOrientation(VERTICAL);
        // The container is added before the add row, so new groups always appear above the
        // add-group label.
        addView(ingredientsContainer);

        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(linearLayout);


        // +号
        ImageView addGroupIcon = new ImageView(context);
        int buttonSize = padding1 * 2;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        addGroupIcon.setLayoutParams(iconParams);
        int padding = padding1 / 3;
        addGroupIcon.setPadding(padding, padding, padding, padding);
        addGroupIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addGroupIcon.setImageResource(R.drawable.jia_red);
        linearLayout.addView(addGroupIcon);

        // 添加文字
        TextView addGroupText = new TextView(context);
        int height = padding1 * 3;
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                height);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        addGroupText.setLayoutParams(textParams);
        addGroupText.setTextSize(14);
        addGroupText.setGravity(Gravity.CENTER);
        addGroupText.setTextColor(0xFFFF6767);
        addGroupText.setText("添加食材组");
        // Only the label opens the add-group panel; the plus icon next to it has no click
        // listener.
        addGroupText.setOnClickListener(v -> {
            showAddGroupInput();
        });
        linearLayout.addView(addGroupText);


        // wenhao
        ImageView showNameTipIcon = new ImageView(context);
        LinearLayout.LayoutParams tipIconParams = new LinearLayout.LayoutParams(height, height);
        tipIconParams.gravity = Gravity.CENTER_VERTICAL;
        showNameTipIcon.setLayoutParams(tipIconParams);
        int padding2 = MscTools.dpToPx(context, 8);
        showNameTipIcon.setPadding(padding2, padding2, padding2, padding2);
        showNameTipIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        showNameTipIcon.setImageResource(R.drawable.uploadrecipe_ingredientname_wenhao_icon);
        showNameTipIcon.setOnClickListener(v -> {
            showNameTip();
        });
        linearLayout.addView(showNameTipIcon);
    }

    /**
     * Wraps a group loaded from the recipe. Each group event is first forwarded to the outer
     * listener with null data; then event 6 uploads all groups and event 7 opens this group's
     * options.
     */
    private void addIngredientGroup(RecipeDetailBeanIngredientgroupsItem item) {
        IngredientGroupView groupView = new IngredientGroupView(activity, item, recipeInfo.id);
        groupView.setListener((event, data) -> {
            listener.onAction(event, null);
            switch (event) {
                case 6:
                    uploadIngredients();
                    break;
                case 7:
                    showGroupOptions(groupView);
                    break;
            }
            return 0;
        });
        // Adding to the container and the list in one place keeps display order and upload order
        // the same.
        ingredientsContainer.addView(groupView.getRootView());
        ingredientViews.add(groupView);
    }

    /**
     * Creates an empty group with the given title, wired the same way as addIngredientGroup.
     */
    private void addIngredientGroupNamed(String name) {
        IngredientGroupView groupView = new IngredientGroupView(activity, name, recipeInfo.id);
        groupView.setListener((event, data) -> {
            listener.onAction(event, null);
            switch (event) {
                case 6:
                    uploadIngredients();
                    break;
                case 7:
                    showGroupOptions(groupView);
                    break;
            }
            return 0;
        });
        ingredientsContainer.addView(groupView.getRootView());
        ingredientViews.add(groupView);
    }

    /**
     * Clears the shared panel and replaces the confirm listener, so only the newest mode (add or
     * rename) reacts to confirm.
     */
    private void showAddGroupInput() {
        nameInput.setText("");
        addGroupView.setVisibility(VISIBLE);
        nameInput.requestFocus();
        MscTools.showKeyboard(nameInput, activity);

        textColor = 0xFF777777;
        confirmButton.setTextColor(textColor);
        confirmButton.setOnClickListener(v -> {
            String editContent = nameInput.getText().toString().trim();
            // Names that are empty after trimming are ignored and the panel stays open.
            if (StringUtils.isEmpty(editContent)) {
                return;
            }
            MscTools.hideKeyboard(nameInput, activity);
            addGroupView.setVisibility(GONE);
            nameInput.setText("");
            nameInput.clearFocus();
            // The new group is only added locally; it reaches the server at the next upload, such
            // as the next checkIngredientsSaved or a group's event 6.
            addIngredientGroupNamed(editContent);
        });
    }

    private void confirmDeleteGroup(IngredientGroupView ingredientGroup) {
        DialogUtil.showConfirm(activity, "", "确认删除该分组吗？", "删除", "取消",
                () -> {
                    // Removing from both the container and the list before uploading keeps the
                    // deleted group out of the payload.
                    ingredientsContainer.removeView(ingredientGroup.getRootView());
                    ingredientViews.remove(ingredientGroup);
                    uploadIngredients();
                },
                null, null);
    }

    public void set_listener(IngredientActionListener listener) {
        this.listener = listener;
    }

    private void showNameTip() {
        // The tip layout is inflated once and reused; its cancel button dismisses whichever popup
        // is current and clears the field.
        if (popupView == null) {
            popupView = activity.getLayoutInflater().inflate(R.layout.pop_uploadrecipe_ingredients_nametip, null);
            popupView.findViewById(R.id.pop_uploadrecipe_ingredients_nametip_cancel).setOnClickListener(view -> {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = null;
                }
            });
        }

        // A new PopupWindow wraps the reused view on each call, and it dims the activity window to
        // 0.7 until dismissal restores it to 1.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.pop_translate_from_bottom);
        popupWindow.setOnDismissListener(() -> MscTools.setWindowAlpha(activity.getWindow(), 1f));
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        MscTools.setWindowAlpha(activity.getWindow(), 0.7f);
    }

    /**
     * Opens the shared panel pre-filled with the group's title, with the cursor at the end.
     */
    private void editGroupName(IngredientGroupView groupView) {
        addGroupView.setVisibility(VISIBLE);
        nameInput.setText(groupView.getTitle());
        nameInput.setSelection(nameInput.getText().length());
        nameInput.requestFocus();
        MscTools.showKeyboard(nameInput, activity);

        // The confirm colour follows the pre-filled text: an empty title gives 0xFF777777 and
        // anything else 0xFF111111.
        textColor = nameInput.getText().length() < 1 ? 0xFF777777 : 0xFF111111;
        confirmButton.setTextColor(textColor);
        confirmButton.setOnClickListener(v -> {
            String editContent = nameInput.getText().toString().trim();
            if (StringUtils.isEmpty(editContent)) {
                return;
            }
            MscTools.hideKeyboard(nameInput, activity);
            addGroupView.setVisibility(GONE);
            nameInput.setText("");
            nameInput.clearFocus();
            // Unlike adding a group, renaming uploads right away.
            groupView.setTitle(editContent);
            uploadIngredients();
        });
    }

    /**
     * Returns without sending when there are no groups, which also keeps the comma replacement
     * below from overwriting the opening bracket.
     */
    private void uploadIngredients() {
        if (ingredientViews == null || ingredientViews.isEmpty()) {
            return;
        }
        StringBuffer sBuffer = new StringBuffer();
        // The outer object carries the recipe id and a json field whose string value is the
        // escaped inner object {"measure":9,"ingredient_groups":[...]}.
        sBuffer.append("{\"id\":\"" + recipeInfo.id + "\",\"json\":\"{\\\"measure\\\":9,\\\"ingredient_groups\\\":[");
        for (IngredientGroupView groupView : ingredientViews) {
            sBuffer.append(groupView.toJsonString());
            sBuffer.append(',');
        }
        // Turns the trailing comma into the closing bracket; for groups A and B, "[A,B," becomes
        // "[A,B]".
        sBuffer.setCharAt(sBuffer.length() - 1, ']');

        // Closes the inner object, the escaped string and the outer object, in that order.
        sBuffer.append("}\"}");
        String json = sBuffer.toString();
        MscHttp.postText(activity, "newrecipe_editRecipeIngredientgroups",
                json,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The baseline becomes the payload that was sent, so edits made while the
                        // request was in flight still count as unsaved.
                        lastSavedJson = json;
                        // Parses the payload again: the json field gives the unescaped inner
                        // object, which is handed to the listener as event 9.
                        JSONObject jsonObject = JSON.parseObject(json);
                        String ingredientsJson = jsonObject.getString("json");
                        RecipeInfoIngredientGroups ingredientGroups = JSON.parseObject(ingredientsJson, RecipeInfoIngredientGroups.class);
                        listener.onAction(9, ingredientGroups);
                    }

                    // A failure leaves lastSavedJson as it was, so the next check still sees a
                    // difference and tries again.
                    @Override
                    public void onFailure(String msg, int errorCode) {
                    }
                });
    }

    private void showGroupOptions(IngredientGroupView groupView) {
        // The first two groups go straight to renaming and never reach the delete option.
        int pos = ingredientsContainer.indexOfChild(groupView.getRootView());
        if (pos == 0 || pos == 1) {
            editGroupName(groupView);
            return;
        }
        groupDialog = new OptionPopupWindow(activity,
                new String[]{"编辑食材组名", "删除食材组", "取消"},
                data -> {
                    switch (data) {
                        case 0:
                            Message message = handler.obtainMessage();
                            message.obj = groupView;
                            handler.sendMessageDelayed(message, 200);
                            break;
                        case 1:
                            confirmDeleteGroup(groupView);
                            break;
                        default:
                            break;
                    }
                });
        groupDialog.showPopup();
    }

    public void bindRecipe(MscBaseActivity activity, RecipeInfoModle recipeInfo) {
        this.recipeInfo = recipeInfo;
        this.activity = activity;
        // Clearing both holders first makes rebinding replace the groups instead of adding to
        // them.
        ingredientsContainer.removeAllViews();
        ingredientViews.clear();
        // A null recipe leaves the editor empty and does not touch lastSavedJson.
        if (recipeInfo == null) {
            ToastUtil.showToastWithGravity(this.activity, "数据异常", Gravity.CENTER, 0, 0);
            return;
        }
        if (recipeInfo.ingredientgroups != null && recipeInfo.ingredientgroups.ingredient_groups != null && !recipeInfo.ingredientgroups.ingredient_groups.isEmpty()) {
            // 有数据
            for (RecipeDetailBeanIngredientgroupsItem ingredientGroup : recipeInfo.ingredientgroups.ingredient_groups) {
                addIngredientGroup(ingredientGroup);
            }
        } else {
            // 无数据
            addIngredientGroupNamed("主料");
            addIngredientGroupNamed("辅料");
            addIngredientGroupNamed("调料");
        }

        // Uses the same serialization as uploadIngredients, so untouched groups compare equal and
        // are not sent until something changes.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("{\"id\":\"" + this.recipeInfo.id + "\",\"json\":\"{\\\"measure\\\":9,\\\"ingredient_groups\\\":[");
        for (IngredientGroupView groupView : ingredientViews) {
            sBuffer.append(groupView.toJsonString());
            sBuffer.append(',');
        }
        sBuffer.setCharAt(sBuffer.length() - 1, ']');

        sBuffer.append("}\"}");
        lastSavedJson = sBuffer.toString();
    }

    /**
     * Returns true only when the current groups serialize exactly to the last saved payload.
     * Otherwise it starts an upload, shows a toast if shouldTip is set, and returns false, because
     * the upload finishes later.
     */
    public boolean checkIngredientsSaved(boolean shouldTip) {
        // With no baseline recorded, an upload is started and false is returned without comparing.
        if (StringUtils.isEmpty(lastSavedJson)) {
            if (shouldTip) {
                ToastUtil.showToastWithGravity(activity, "正在保存食材……", Gravity.CENTER, 0, 0);
            }
            uploadIngredients();
            return false;
        }
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("{\"id\":\"" + this.recipeInfo.id + "\",\"json\":\"{\\\"measure\\\":9,\\\"ingredient_groups\\\":[");
        for (IngredientGroupView groupView : ingredientViews) {
            sBuffer.append(groupView.toJsonString());
            sBuffer.append(',');
        }
        sBuffer.setCharAt(sBuffer.length() - 1, ']');

        sBuffer.append("}\"}");
        String json = sBuffer.toString();
        boolean ret = json.equals(lastSavedJson);

        if (!ret) {
            if (shouldTip) {
                ToastUtil.showToastWithGravity(activity, "正在保存食材……", Gravity.CENTER, 0, 0);
            }
            uploadIngredients();
        }
        return ret;
    }

    public void setAddGroupView(View addGroupView) {
        this.addGroupView = addGroupView;
        // Looks up the confirm button and the name input that the add and rename flows share, so
        // this must run before either flow is used.
        confirmButton = (TextView) this.addGroupView.findViewById(R.id.activity_recipeupload_editgroupname_input_ok);

        nameInput = (EditText) this.addGroupView.findViewById(R.id.activity_recipeupload_editgroupname_input);
        // Cancel hides the panel and clears the input without saving anything.
        this.addGroupView.findViewById(R.id.activity_recipeupload_editgroupname_input_cancle).setOnClickListener(view -> {
            MscTools.hideKeyboard(nameInput, activity);
            this.addGroupView.setVisibility(GONE);
            nameInput.setText("");
            nameInput.clearFocus();
        });
        nameInput.setOnKeyListener((v, keyCode, event) -> {
            // Enter confirms the same way a tap does and consumes the key.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                confirmButton.performClick();
                return true;
            }
            return false;
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolours the button only on a change of state: an empty input always sets
                // 0xFF777777, a non-empty one switches to 0xFF111111 once, and further typing
                // returns early.
                if (s.length() < 1) {
                    textColor = 0xFF777777;
                } else if (textColor != 0xFF111111) {
                    textColor = 0xFF111111;
                } else {
                    return;
                }
                confirmButton.setTextColor(textColor);
            }
        });
    }
}
