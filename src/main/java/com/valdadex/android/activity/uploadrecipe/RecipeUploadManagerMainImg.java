/*
 * Shows a recipe's finished-dish images as a drag-sortable list and uploads their new order.
 * launch starts the screen for a result with a recipe id and a JSON array of step models. onCreate
 * parses that array, records the original id order and builds the banner and list. The drag-sort
 * listener reorders or removes entries in steps, and each row holder animates a sideways slide
 * with its own Timer and Handler. submitSort compares the current ids with the recorded order and
 * posts only when they differ; only a successful post sets RESULT_OK.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecipeUploadMamagerStepModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecipeUploadManagerMainImg extends MscBaseActivity {

    /**
     * Sent as "id" with the sort request; onCreate finishes when it is empty.
     */
    private String recipeId;
    private DragSortListView listView;

    public static void launch(Activity activity, String recipeId, String json) {
        Intent intent = new Intent(activity, RecipeUploadManagerMainImg.class);
        intent.putExtra("json", json);
        intent.putExtra("id", recipeId);
        // Request code 3 identifies this screen's result in the caller's onActivityResult.
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Rows in display order. onCreate replaces this with the parsed JSON, and drop and remove
     * change it in place, so adapter positions are indexes into it.
     */
    private List<RecipeUploadMamagerStepModle> steps = new ArrayList<>();
    private RecipeStepAdapter stepAdapter;
    /**
     * Step ids in the order received, which submitSort compares position by position against the
     * current order.
     */
    private List<String> originalStepIds;
    /**
     * Set by remove so that the next bind of a slid-out row snaps it back instead of animating.
     * The first such bind clears it.
     */
    private boolean listChanged = false;
    /**
     * Runs the delayed refresh posted by the touch listener. It does nothing when needRefresh is
     * false, that is, when a notifyDataSetChanged has already run since a delete-button tap set
     * it.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (needRefresh) {
                stepAdapter.notifyDataSetChanged();
            }
        }
    };
    private boolean needRefresh = false;
    /**
     * Position whose delete button was tapped last, or -1. Binding that position animates its row
     * back and resets this to -1.
     */
    private int swipedPosition = -1;
    /**
     * Blocks a second request while one is in flight; both callbacks clear it.
     */
    private boolean saving = false;
    private HashMap<String, Object> requestParams = new HashMap<>();
    /**
     * Every holder created by getView, kept so onDestroy can cancel their timers.
     */
    private List<RecipeStepAdapter.StepViewHolder> stepHolders = new ArrayList<>();


    private void initBanner() {
        setBannerTitle("成品图管理");
        // The back arrow is hidden. The left text button takes its place and goes through onClick
        // to showExitDialog, and the right one goes to submitSort.
        findViewById(R.id.base_banner_back).setVisibility(View.GONE);
        TextView cancelButton = (TextView) findViewById(R.id.base_banner_lefttext);
        cancelButton.setText("取消");
        cancelButton.setTextSize(16);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);

        TextView saveButton = (TextView) findViewById(R.id.base_banner_righttext);
        saveButton.setText("保存");
        saveButton.setTextSize(16);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
    }


    private void initListView() {
        listView = (DragSortListView) findViewById(android.R.id.list);
        listView.setDivider(null);
        DragSortListView.DragSortListener controller = (new DragSortListView.DragSortListener() {

            @Override
            public void drop(int from, int to) {
                // Removes the item, then inserts it at to, which counts after the removal. For
                // example, from 0 to 2 on [a,b,c]: removal gives [b,c], and the insert gives
                // [b,c,a].
                RecipeUploadMamagerStepModle step = steps.get(from);
                steps.remove(from);
                steps.add(to, step);
                stepAdapter.notifyDataSetChanged();
            }

            @Override
            public void remove(int which) {
                // A removal changes the size, so after it submitSort always sends a request.
                steps.remove(which);
                listChanged = true;
                stepAdapter.notifyDataSetChanged();
            }

            @Override
            public void drag(int which, int checked) {

            }
        });
        listView.setDragSortListener(controller);
        // Refresh the list shortly after a drag touch if a delete animation is pending
        listView.set_dragSortTouchListener((view, motionEvent) -> refreshHandler.sendEmptyMessageDelayed(1, 300));
        listView.setAdapter(stepAdapter);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // The first listener saves through submitSort. The second finishes without setResult, so
        // the caller gets the default cancelled result.
        DialogUtil.showDialog(this, "", "是否保存编辑？", "保存", "不保存", new DialogUtil.DialogClickListener() {
            @Override
            public void onClick() {
                submitSort();
            }
        }, () -> finish(), null);
    }

    private void submitSort() {
        if (saving) {
            return;
        }
        List<String> newStepIds = new ArrayList<>();
        // Unchanged order means nothing needs to be sent
        boolean sameSort = steps.size() == originalStepIds.size() ? true : false;
        for (int i = 0; i < steps.size(); i++) {
            if (sameSort) {
                sameSort = steps.get(i).stepid.equals(originalStepIds.get(i));
            }
            newStepIds.add(steps.get(i).stepid);
        }
        // This path shows the success toast but finishes without setResult, so the caller does not
        // receive RESULT_OK.
        if (sameSort) {
            ToastUtil.showToastWithGravity(this, "保存成功！", Gravity.CENTER, 0, 0);
            finish();
            return;
        }
        // requestParams is a reused field, and clearing it drops entries left from an earlier
        // attempt.
        requestParams.clear();
        requestParams.put("id", recipeId);
        requestParams.put("photolist", newStepIds);
        saving = true;
        showLoading();
        // On failure the screen stays open with saving reset, so the user can press save again.
        // Success returns RESULT_OK and closes the screen.
        MscHttp.postMap(activity, "newrecipe_editRecipePhotoSortPic", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String errorMsg, int errorCode) {
                hideProgress();
                saving = false;
                ToastUtil.showToastWithGravity(activity, "保存失败，请重试！", Gravity.CENTER, 0, 0);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                saving = false;
                ToastUtil.showToastWithGravity(activity, "保存成功！", Gravity.CENTER, 0, 0);
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_lefttext:
                showExitDialog();
                break;
            case R.id.base_banner_righttext:
                submitSort();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_upload_recipe_step_manager);

        // A missing id, missing json or empty array finishes the activity before the banner and
        // list are set up.
        recipeId = getIntent().getStringExtra("id");
        if (StringUtils.isEmpty(recipeId)) {
            finish();
            return;
        }

        String json = getIntent().getStringExtra("json");
        if (StringUtils.isEmpty(json)) {
            finish();
            return;
        }
        steps = JSON.parseArray(json, RecipeUploadMamagerStepModle.class);
        if (steps.isEmpty()) {
            finish();
            return;
        }

        // Snapshot of ids in received order, taken before any drag can change steps.
        originalStepIds = new ArrayList<>();
        for (RecipeUploadMamagerStepModle item : steps) {
            originalStepIds.add(item.stepid);
        }

        // The adapter must exist before initListView hands it to the list view.
        this.stepAdapter = new RecipeStepAdapter();

        initBanner();
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each java.util.Timer runs its own background thread. Cancelling them here stops slide
        // tasks from posting to the holders' handlers after the activity is gone.
        for (RecipeStepAdapter.StepViewHolder holder : stepHolders) {
            if (holder.timer != null) {
                holder.timer.cancel();
                holder.timer = null;
            }
        }
    }

    class RecipeStepAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position itself; rows read their data from
            // steps directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StepViewHolder viewHolder;
            if (convertView == null) {
                // Only newly inflated rows get a new holder, which is added to stepHolders.
                // Recycled views reuse their tagged holder, so the list grows only with the number
                // of inflated rows.
                convertView = getLayoutInflater().inflate(R.layout.item_upload_recipe_step_manager, null);
                viewHolder = new StepViewHolder(convertView);
                stepHolders.add(viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StepViewHolder) convertView.getTag();
            }
            viewHolder.bind(position, steps.get(position));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Clearing needRefresh here turns any pending delayed refresh into a no-op after an
            // explicit refresh, including the ones from drop, remove and the delete button.
            needRefresh = false;
            super.notifyDataSetChanged();
        }

        /**
         * One row's views and slide state. offset is the current left padding in px, timer fires a
         * tick every 20ms, and swipeHandler applies each tick on the thread that created the
         * holder, the UI thread in getView.
         */
        class StepViewHolder {
            public int imageSize;
            private TextView indexView, msgView;
            private ImageView imageView, deleteButton;
            private LinearLayout stepLayout;
            private RelativeLayout rootLayout;
            private int offset = 0;
            private Timer timer;
            private int basePadding, swipeDistance;
            private Handler swipeHandler;

            public StepViewHolder(View convertView) {
                initHandler();
                if (timer == null) {
                    timer = new Timer();
                }
                imageSize = MscTools.dpToPx(activity, 80.0F);
                indexView = (TextView) convertView.findViewById(R.id.item_upload_recipe_step_manager_index);
                imageView = (ImageView) convertView.findViewById(R.id.item_upload_recipe_step_manager_img);
                msgView = (TextView) convertView.findViewById(R.id.item_upload_recipe_step_manager_msg);
                stepLayout = (LinearLayout) convertView.findViewById(R.id.item_upload_recipe_step_manager_step_lay);
                // Example: if 80dp is 160px, the step block is screenWidth minus 20px wide.
                stepLayout.getLayoutParams().width = screenWidth - imageSize / 8;
                stepLayout.requestLayout();
                rootLayout = (RelativeLayout) convertView.findViewById(R.id.item_upload_recipe_step_manager_root);
                basePadding = MscTools.dpToPx(activity, 10.0F);
                swipeDistance = MscTools.dpToPx(activity, 100.0F);
                deleteButton = (ImageView) convertView.findViewById(R.id.item_upload_recipe_step_manager_step_delete);
            }

            // Steps the row's left padding by 20px per tick: 1 slides it out, 2 slides it back
            @SuppressLint("HandlerLeak")
            private void initHandler() {
                swipeHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                // Example: if 10dp is 20px and 100dp is 200px, a reveal starts at
                                // offset 20 and reaches -200 after 11 ticks, about 220ms. There
                                // the offset is clamped and the timer stopped.
                                offset = offset - 20;
                                if (-offset >= swipeDistance) {
                                    offset = -swipeDistance;
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                                break;
                            case 2:
                                offset = offset + 20;
                                // A reset from -200 climbs 20px per tick and is clamped at
                                // basePadding, 11 ticks in the same example.
                                if (offset >= basePadding) {
                                    offset = basePadding;
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                                break;
                            default:
                                return;
                        }
                        // Only ticks 1 and 2 reach here; any other message returns early and
                        // leaves the padding unchanged.
                        rootLayout.setPadding(offset, 0, 0, 0);
                    }
                };
            }

            private void animateReset() {
                // The handler nulls timer after cancelling it, and a cancelled Timer cannot
                // schedule again, so a fresh one is created here.
                if (timer == null) {
                    timer = new Timer();
                }
                // Starts from fully slid out whatever the current padding is, and case 2 then
                // grows the offset back to basePadding.
                offset = -swipeDistance;
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (swipeHandler == null) {
                            initHandler();
                        }
                        swipeHandler.sendEmptyMessage(2);
                    }
                }, 20, 20);
            }

            private void animateReveal() {
                if (timer == null) {
                    timer = new Timer();
                }
                // Starts from the resting padding and lets case 1 shrink the offset to
                // -swipeDistance.
                offset = basePadding;
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (swipeHandler == null) {
                            initHandler();
                        }
                        swipeHandler.sendEmptyMessage(1);
                    }
                }, 20, 20);
            }

            public void bind(int position, RecipeUploadMamagerStepModle item) {
                // bind runs for new and recycled rows, so a view left slid out (negative left
                // padding) from any position has to be restored here.
                if (rootLayout.getPaddingLeft() < 0) {
                    if (listChanged) {
                        listChanged = false;
                        rootLayout.setPadding(basePadding, 0, 0, 0);
                    } else {
                        // Only the row whose button was tapped animates back; other recycled rows
                        // snap straight to basePadding.
                        if (swipedPosition == position) {
                            swipedPosition = -1;
                            animateReset();
                        } else {
                            rootLayout.setPadding(basePadding, 0, 0, 0);
                        }
                    }
                }

                ImageLoader.loadImage(activity, item.img, imageView, R.drawable.recipe_step_default_img, imageSize, imageSize);
                indexView.setText((position + 1) + "、");
                msgView.setText(item.msg);
                // With a single remaining step the delete button is hidden, so it is not offered
                // for the last row.
                if (getCount() == 1) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(view -> {
                        // Order matters here. The explicit refresh first clears needRefresh, then
                        // the reveal starts, and only then are needRefresh and swipedPosition set.
                        // A later delayed refresh from refreshHandler therefore rebinds this row,
                        // and unless remove ran in the meantime, bind animates it back.
                        notifyDataSetChanged();
                        animateReveal();
                        needRefresh = true;
                        swipedPosition = position;
                    });
                }
            }
        }
    }
}
