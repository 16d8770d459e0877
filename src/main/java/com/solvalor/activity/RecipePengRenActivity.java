/*
 * Shows a recipe's cooking steps, passed in the "info" intent extra, as a vertical list inside a
 * scroll view and keeps the screen on while the activity is open. onCreate finishes at once when
 * the extra is missing; otherwise it builds the scroll container and calls populateSteps.
 * populateSteps inflates one row for each non-empty step map, showing its note and, when any step
 * has a usable picture, an image slot.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;

import java.util.HashMap;

public class RecipePengRenActivity extends BaseActivity {

    private RecipeDetailBean recipe;

    private LinearLayout stepContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recipe = (RecipeDetailBean) getIntent().getSerializableExtra("info");
        if (recipe == null) {
            finish();
            return;
        }

        // Keeps the display awake while the steps are being followed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 根内容
        ScrollView root = new ScrollView(this);
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        /* 菜谱 */
        stepContainer = new LinearLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        stepContainer.setLayoutParams(params);
        stepContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(stepContainer);

        populateSteps();
    }

    private void populateSteps() {
        // With no steps, the container stays empty.
        if (recipe.steps == null || recipe.steps.isEmpty()) {
            return;
        }
        // In the first pass, hasPic becomes true as soon as one step has a non-empty bigpic that
        // is not the single excluded URL, and every row then reserves the image slot.
        boolean hasPic = false;
        for (int i = 0; i < recipe.steps.size(); i++) {
            HashMap<String, String> step = recipe.steps.get(i);
            if (step == null || step.isEmpty()) {
                continue;
            }
            String pic = step.get("bigpic");
            if (!StringUtils.isEmpty(pic) && !pic.equals("http://static.recipes.example/v6/img/recipepicnull.png")) {
                hasPic = true;
                break;
            }
        }
        final int picSize = UiUtils.dpToPx(this, 80.0F);
        final int paddingRight = UiUtils.dpToPx(this, 10.0F);
        // In the second pass, skipped steps still advance i, so labels keep the original
        // positions; for example, a null second step leaves the labels Step 1 and Step 3.
        for (int i = 0; i < recipe.steps.size(); i++) {
            HashMap<String, String> step = recipe.steps.get(i);
            if (step == null || step.isEmpty()) {
                continue;
            }
            View itemView = getLayoutInflater().inflate(R.layout.item_pengren, null);
            ImageView imgAvatar = (ImageView) itemView.findViewById(R.id.item_pengren_img);
            TextView textIndex = (TextView) itemView.findViewById(R.id.item_pengren_index);
            TextView textMsg = (TextView) itemView.findViewById(R.id.item_pengren_msg);
            // When hasPic is set, a step whose own picture is missing or is the excluded URL still
            // shows an empty image slot, which keeps the rows aligned.
            if (hasPic) {
                imgAvatar.setVisibility(View.VISIBLE);
                textMsg.setPadding(0, 0, paddingRight, 0);
                String pic = step.get("bigpic");
                if (!StringUtils.isEmpty(pic) && !pic.equals("http://static.recipes.example/v6/img/recipepicnull.png")) {
                    GlideHelper.loadImageCropped(this, pic, imgAvatar, picSize, picSize,
                            GlideHelper.CropType.centerCrop);
                }
            }
            textIndex.setText("Step " + (i + 1));
            // A missing note shows as empty text.
            textMsg.setText(StringUtils.nullToEmpty(step.get("note")));
            stepContainer.addView(itemView);
        }
    }

    /**
     * Shows the recipe subject as the banner title and makes the back arrow close the screen.
     */
    protected boolean setupTitleBar() {
        TextView name = (TextView) findViewById(R.id.base_banner_text_title);
        name.setVisibility(View.VISIBLE);
        name.setText(recipe.subject);
        View back = findViewById(R.id.base_banner_back_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSwipeBack() {
        // Swipe back always closes this screen.
        finish();
    }
}
