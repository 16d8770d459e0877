/*
 * Shows a recipe's steps as a vertical list on a full page, with floating buttons that open bottom
 * sheets for ingredients and tips. start() parks the step list, ingredient groups and tips in
 * static fields and launches the page. onCreate takes those values, or the saved Bundle values on
 * recreation, clears the statics, and appends one built view per step. Both sheets inflate the
 * same layout and pass through showBottomSheet. showBottomSheet wraps each sheet in a
 * SwipeDismissLayout so a downward drag closes the dialog, and caps its height at 0.8 of
 * screenHeight.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.RecipeDetailBeanIngredientgroupsItem;
import com.valdadex.android.modle.RecipeInfoIngredientGroups;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 烹饪模式页面
 */
public class CookingModeActivity extends MscBaseActivity {

    /**
     * Data is handed to the new page through static fields rather than the Intent. start() writes
     * them, and onCreate reads and clears them; a recreated page reads its saved state instead.
     */
    private static List pendingSteps;
    private static RecipeInfoIngredientGroups pendingIngredientGroups;
    private static String pendingTips;

    /**
     * Per-instance copies that onSaveInstanceState writes out, so a recreated page does not depend
     * on start(). Each step element is read as a HashMap holding "bigpic" and "note" strings.
     */
    private List steps;
    private RecipeInfoIngredientGroups ingredientGroups;
    private String tips;

    /**
     * Receives the step views in order from addStepViews; it starts empty, and each onCreate
     * builds the whole list again.
     */
    private LinearLayout stepsContainer;

    /**
     * 启动烹饪模式页面
     *
     * @param activity 当前Activity
     * @param logicData 步骤数据
     * @param ingrdiGroups 原料数据
     * @param tipsContent 贴士内容
     */
    public static void start(Activity activity,
                             ArrayList logicData,
                             RecipeInfoIngredientGroups ingrdiGroups,
                             String tipsContent) {
        // Nothing starts when the step list is null or empty, so start() always hands over at
        // least one step; ingredient groups and tips may be null.
        if (activity == null || logicData == null || logicData.isEmpty()) return;
        pendingSteps = logicData;
        pendingIngredientGroups = ingrdiGroups;
        pendingTips = tipsContent;
        activity.startActivity(new Intent(activity, CookingModeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooking_mode);

        stepsContainer = (LinearLayout) findViewById(R.id.cooking_mode_steps_container);

        final View closeButton = findViewById(R.id.cooking_mode_close);
        closeButton.setOnClickListener(this::onCloseClick);

        // 从静态字段获取数据，重建时从保存的状态获取
        steps = savedInstanceState == null ? pendingSteps : (List) savedInstanceState.getSerializable("steps");
        // The statics must be read before they are cleared below; on recreation they are ignored,
        // since the first onCreate already cleared them.
        ingredientGroups = savedInstanceState == null ? pendingIngredientGroups : (RecipeInfoIngredientGroups) savedInstanceState.getSerializable("ingredientGroups");
        tips = savedInstanceState == null ? pendingTips : savedInstanceState.getString("tips");

        // 清理静态字段
        pendingSteps = null;
        // Clearing stops the statics from holding this page's data, and a launch that skips
        // start() finds null rather than the previous recipe.
        pendingIngredientGroups = null;
        pendingTips = null;

        // A missing list, for instance a Bundle without "steps", becomes empty, so addStepViews
        // and onSaveInstanceState need no null check.
        if (steps == null) {
            steps = new ArrayList();
        }

        final View fabIngredient = findViewById(R.id.cooking_mode_fab_ingredient);
        fabIngredient.setOnClickListener(this::onIngredientsFabClick);
        final View fabTips = findViewById(R.id.cooking_mode_fab_tips);
        // The tips button appears only when there is tip text, while the ingredients button is
        // always live and its sheet handles missing data itself.
        if (!StringUtil.isEmpty(tips)) {
            fabTips.setVisibility(View.VISIBLE);
            fabTips.setOnClickListener(this::onTipsFabClick);
        } else {
            fabTips.setVisibility(View.GONE);
        }

        addStepViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because steps is the ArrayList passed to start(), the list restored from
        // this same key, or the new ArrayList created in onCreate.
        outState.putSerializable("steps", (ArrayList) steps);
        outState.putSerializable("ingredientGroups", ingredientGroups);
        outState.putString("tips", tips);
    }

    /**
     * 关闭按钮点击事件
     */
    private void onCloseClick(View v) {
        finish();
    }

    /**
     * 悬浮按钮-食材点击
     */
    private void onIngredientsFabClick(View v) {
        showIngredientsSheet();
    }

    /**
     * 悬浮按钮-贴士点击
     */
    private void onTipsFabClick(View v) {
        showTipsSheet();
    }

    /**
     * 添加步骤视图
     */
    private void addStepViews() {
        // An empty list adds nothing, leaving only the close and floating buttons.
        if (steps.isEmpty()) return;

        final int totalSteps = steps.size();
        // 80 dp converted to px is the side of each square step image, both for its layout size
        // and for the size Glide decodes to.
        final int padding = MscTools.dip2px(this, 80);
        final int imageWidth = padding;

        for (int i = 0; i < totalSteps; i++) {
            // Every element must be a HashMap; any other type fails this cast.
            HashMap step = (HashMap) steps.get(i);
            View stepView = buildStepView(i, totalSteps, step, imageWidth);
            stepsContainer.addView(stepView);
        }
    }

    /**
     * 构建一个步骤视图
     */
    private View buildStepView(int position, int totalSteps, HashMap step, int imageWidth) {
        LinearLayout stepLayout = new LinearLayout(this);
        stepLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 非第一步留一些间距
        stepParams.topMargin = position == 0 ? 0 : MscTools.dip2px(this, 30);
        stepLayout.setLayoutParams(stepParams);

        // 步骤序号
        TextView stepLabel = new TextView(this);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stepLabel.setLayoutParams(labelParams);
        stepLabel.setGravity(Gravity.CENTER);
        stepLabel.setTextSize(18f);
        // The label is the counter string for the one-based position, followed by "/" and the
        // total; for position 2 of 5 it is the counter text for 3 followed by "/5". The split at
        // the counter's length colours the counter dark and the "/total" tail grey.
        String stepText = getString(R.string.cooking_mode_step_counter, (position + 1));
        String currentStep = stepText;
        String all = stepText + "/" + totalSteps;
        SpannableString spanText = new SpannableString(all);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, currentStep.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), currentStep.length(), all.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepLabel.setText(spanText);
        stepLayout.addView(stepLabel);

        // 步骤图片 - 大图链接替换为缩略图，imageWidth 作为显示 px 宽高
        String img = (String) step.get("bigpic");
        // Steps with no bigpic, or whose URL equals the fixed one compared here, get no image
        // view, so the note sits directly under the label.
        if (!StringUtil.isEmpty(img) && !img.equals("https://static.foodapp.example/v6/img/recipepicnull.png")) {
            // Only the exact style substring is swapped; a URL without it is loaded unchanged.
            String thumbUrl = img.replace("x-oss-process=style/p800", "x-oss-process=style/c180");
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                imageWidth, imageWidth);
            ivParams.topMargin = MscTools.dip2px(this, 8);
            ivParams.gravity = Gravity.START;
            iv.setLayoutParams(ivParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundResource(R.drawable.image_bg_radius);
            // The override makes Glide decode to the same square px size the view is given, and
            // the placeholder reuses the view's rounded background.
            Glide.with(this)
                .load(thumbUrl)
                .apply(ImageOptions.placeholder(R.drawable.image_bg_radius))
                .apply(ImageOptions.centerCrop())
                .apply(ImageOptions.override(imageWidth, imageWidth))
                .into(iv);
            stepLayout.addView(iv);
        }

        // 步骤文字内容
        String notes = (String) step.get("note");
        // A step with no note gets no text view, so it can consist of the label alone.
        if (!StringUtil.isEmpty(notes)) {
            TextView tv = new TextView(this);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.topMargin = MscTools.dip2px(this, 12);
            tv.setLayoutParams(tvParams);
            tv.setText(StringUtil.formatText(notes));
            tv.setTextColor(Color.parseColor("#111111"));
            tv.setTextSize(16f);
            tv.setLineSpacing(0, 1.6f);
            stepLayout.addView(tv);
        }

        return stepLayout;
    }

    /**
     * 显示食材 BottomSheet
     */
    private void showIngredientsSheet() {
        View sheetView = LayoutInflater.from(this)
                .inflate(R.layout.bot_sheet_cooking, null);

        // 隐藏默认标题
        TextView title = (TextView) sheetView.findViewById(R.id.bot_sheet_title);
        title.setVisibility(View.GONE);

        // The empty-state text appears only when the group container or its list is null; a list
        // whose groups are all null or isUnable leaves the sheet blank.
        LinearLayout content = (LinearLayout) sheetView.findViewById(R.id.bot_sheet_content);

        // 填充食材内容
        if (ingredientGroups != null && ingredientGroups.ingredient_groups != null) {
            final int dividerColor = Color.parseColor("#F0F0F0");
            final ArrayList<RecipeDetailBeanIngredientgroupsItem> items = ingredientGroups.ingredient_groups;
            boolean first = true;
            for (RecipeDetailBeanIngredientgroupsItem group : items) {
                if (group == null || group.isUnable()) continue;
                // The spacer goes before each shown group except the first, so skipped groups add
                // no extra gap.
                if (!first) {
                    // 组与组之间的间距
                    View spacer = new View(this);
                    spacer.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, MscTools.dip2px(this, 12)));
                    content.addView(spacer);
                }
                first = false;

                // 食材分组标题
                TextView groupTitle = new TextView(this);
                groupTitle.setText(group.group_name);
                groupTitle.setTextColor(Color.parseColor("#111111"));
                groupTitle.setTextSize(15f);
                groupTitle.setTypeface(Typeface.DEFAULT_BOLD);
                groupTitle.setPadding(0, 0, 0, MscTools.dip2px(this, 8));
                content.addView(groupTitle);

                // 食材项
                if (group.ingredients != null) {
                    // Each ingredient is a map whose first entry is read as name to quantity; any
                    // further entries are ignored, and an empty map throws on next().
                    for (HashMap<String, String> item : (ArrayList<HashMap<String, String>>) group.ingredients) {
                        Map.Entry<String, String> entry = item.entrySet().iterator().next();
                        String name = entry.getKey();
                        String qty = entry.getValue();
                        // An empty quantity shows the recipe_appropriate_amount string instead.
                        if (StringUtil.isEmpty(qty)) {
                            qty = getString(R.string.recipe_appropriate_amount);
                        }

                        // 食材行：左对齐名称，右对齐数量
                        RelativeLayout row = new RelativeLayout(this);
                        row.setPadding(0, MscTools.dip2px(this, 10), 0, MscTools.dip2px(this, 10));

                        // 名称
                        TextView nameTv = new TextView(this);
                        nameTv.setId(View.generateViewId());
                        nameTv.setText(name);
                        nameTv.setTextColor(Color.parseColor("#555555"));
                        nameTv.setTextSize(14f);
                        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        // The name is laid out left of the view whose id is its own id plus one,
                        // the id the quantity view is given below, so a long name stops short of
                        // the right-aligned quantity.
                        nameParams.addRule(RelativeLayout.LEFT_OF, nameTv.getId() + 1);
                        nameTv.setLayoutParams(nameParams);
                        row.addView(nameTv);

                        // 数量
                        TextView qtyTv = new TextView(this);
                        qtyTv.setId(nameTv.getId() + 1);
                        qtyTv.setText(qty);
                        qtyTv.setTextColor(Color.parseColor("#999999"));
                        qtyTv.setTextSize(14f);
                        RelativeLayout.LayoutParams qtyParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        qtyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        qtyTv.setLayoutParams(qtyParams);
                        row.addView(qtyTv);

                        content.addView(row);

                        // 分隔线
                        View divider = new View(this);
                        // A 1 px divider follows every row, including the last one in a group.
                        divider.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        divider.setBackgroundColor(dividerColor);
                        content.addView(divider);
                    }
                }
            }
        } else {
            TextView emptyTv = new TextView(this);
            emptyTv.setText("暂无食材信息");
            emptyTv.setTextColor(Color.parseColor("#999999"));
            emptyTv.setTextSize(14f);
            content.addView(emptyTv);
        }

        showBottomSheet(sheetView);
    }

    /**
     * 显示贴士 BottomSheet
     */
    private void showTipsSheet() {
        View sheetView = LayoutInflater.from(this)
                .inflate(R.layout.bot_sheet_cooking, null);

        // 标题：15sp，加粗
        TextView title = (TextView) sheetView.findViewById(R.id.bot_sheet_title);
        // Only the tips sheet sets this title; the ingredients sheet hides it.
        title.setText("温馨小贴士");
        title.setTextSize(15f);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        // 填充贴士内容，无内容时显示提示
        LinearLayout content = (LinearLayout) sheetView.findViewById(R.id.bot_sheet_content);
        if (!StringUtil.isEmpty(tips)) {
            TextView tipsTv = new TextView(this);
            tipsTv.setText(StringUtil.formatText(tips));
            tipsTv.setTextColor(Color.parseColor("#555555"));
            tipsTv.setTextSize(14f);
            tipsTv.setLineSpacing(0, 1.5f);
            content.addView(tipsTv);
        } else {
            TextView emptyTv = new TextView(this);
            emptyTv.setText("暂无贴士信息");
            emptyTv.setTextColor(Color.parseColor("#999999"));
            emptyTv.setTextSize(14f);
            content.addView(emptyTv);
        }

        showBottomSheet(sheetView);
    }

    /**
     * 显示底部面板
     */
    private void showBottomSheet(View contentView) {
        // The dialog's content is the swipe wrapper, which holds the inflated sheet as its only
        // child.
        Dialog dialog = new Dialog(this, R.style.BottomDialog);
        SwipeDismissLayout wrapper = new SwipeDismissLayout(this, dialog);
        wrapper.addView(contentView);
        dialog.setContentView(wrapper);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                             ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomDialogAnimation);

            // For a screenHeight of 2000 px the cap is 1600. The check is posted so it runs later,
            // once the content has been measured, and a sheet shorter than the cap keeps
            // WRAP_CONTENT.
            final int maxHeight = (int) (screenHeight * 0.8f);
            contentView.post(() -> limitSheetHeight(contentView, maxHeight, window));
        }
        dialog.show();
    }

    /**
     * 限制 BottomSheet 最大高度
     */
    private static void limitSheetHeight(View contentView, int maxHeight, Window window) {
        // The window height is only ever lowered to the cap, never raised.
        if (contentView.getMeasuredHeight() > maxHeight) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = maxHeight;
            window.setAttributes(params);
        }
    }

    /**
     * 支持下滑关闭的 BottomSheet 容器
     * 在分发事件时自行判断是否触发 dismiss
     */
    private class SwipeDismissLayout extends FrameLayout {
        private final Dialog dialog;
        private float touchStartY;
        private float touchStartX;
        /**
         * Set once a drag has dismissed the dialog, so further moves in the same gesture do
         * nothing; the next ACTION_DOWN resets it.
         */
        private boolean dismissing;
        private boolean consumed;

        SwipeDismissLayout(Context context, Dialog dialog) {
            super(context);
            this.dialog = dialog;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Touches are inspected before any child sees them and passed on unchanged unless a
            // dismiss happens, so taps and scrolling inside the sheet still work.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    touchStartX = event.getRawX();
                    dismissing = false;
                    consumed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates measure the drag from where the finger went down. At
                    // a density of 3 the 30 dp threshold is 90 px: dy 100 with dx 20 dismisses,
                    // while dy 100 with dx 120 is treated as horizontal and ignored.
                    float dy = event.getRawY() - touchStartY;
                    float dx = Math.abs(event.getRawX() - touchStartX);
                    // 仅在向下滑动、垂直方向占优且尚未关闭时处理
                    if (!dismissing && dy > 0 && dy > dx) {
                        // 检查 scroll view 是否能干扰
                        View sv = findScrollView(dialog.getWindow().getDecorView());
                        // The search starts at the window's decor view rather than this wrapper;
                        // if the first ScrollView found can still scroll up, the downward drag is
                        // left to it.
                        if (sv != null && sv.canScrollVertically(-1)) {
                            // — scroll view 可以向上滚动，让它处理 —
                            consumed = false;
                        } else if (dy > MscTools.dip2px(getContext(), 30)) {
                            // 向下滑动超过阈值，dismiss
                            dismissing = true;
                            dialog.dismiss();
                            // Returning true swallows the move that triggered the dismiss, so
                            // children never receive it.
                            return true;
                        }
                    }
                    break;
            }
            return super.dispatchTouchEvent(event);
        }

        /**
         * Depth-first search in child order that returns the first ScrollView or subclass it
         * meets, or null when there is none.
         */
        private View findScrollView(View root) {
            if (root instanceof ScrollView) return root;
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View result = findScrollView(((ViewGroup) root).getChildAt(i));
                    if (result != null) return result;
                }
            }
            return null;
        }
    }
}
