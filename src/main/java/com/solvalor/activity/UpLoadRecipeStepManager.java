/*
 * Lets the user reorder and delete the steps of a recipe, then sends only the changes to the
 * server. The steps are copied from UpLoadRecipeMain.createStepItems into a working list that the
 * drag-sort list edits and into a snapshot that keeps the first order. Drops move items within the
 * working list, and removals also record the step ids the server must delete. save() compares the
 * two lists slot by slot to build a JSON request, then returns the final rows to the caller as the
 * "maps" result. Each row can also slide sideways on a timer driven from its own Handler, and a
 * delayed refresh after a touch closes the open row.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.mobeta.android.dslv.DragSortListView;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.UpLoadRecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UpLoadRecipeStepManager extends BaseActivity{

    private DragSortListView listView;
    private UploadStepAdapter adapter;
    private BaseActivity activity;

    /**
     * Working list in display order; drops and removals change it, and the adapter reads from it.
     */
    private ArrayList<UpLoadRecipeUtils.CreateStepItem> stepItems = new ArrayList<UpLoadRecipeUtils.CreateStepItem>();

    /**
     * Snapshot of the first order, never changed after loading, so save() can see what each slot
     * held before editing.
     */
    private ArrayList<UpLoadRecipeUtils.CreateStepItem> originalStepItems = new ArrayList<UpLoadRecipeUtils.CreateStepItem>();
    /**
     * Server ids of removed steps; steps with an empty id are never sent to the server, so their
     * removal is not recorded here.
     */
    private ArrayList<String> deletedStepIds = new ArrayList<String>();

    /**
     * Set by a removal so the next bind of an open row snaps it back at once instead of animating
     * it closed.
     */
    private boolean dragged = false;

    /**
     * Handles the delayed message from the touch listener and refreshes the list only if a row was
     * opened since the last refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (refreshPending) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * True between a delete-icon click and the next notifyDataSetChanged(), which clears it.
     */
    private boolean refreshPending = false;
    /**
     * Position of the row last slid open, or -1 when none is open.
     */
    private int swipedPosition = -1;
    /**
     * Guards save() against a second request while one is still in flight.
     */
    private boolean saving = false;
    /**
     * Every holder ever created, kept so onDestroy() can cancel their timers.
     */
    private ArrayList<UploadStepAdapter.StepViewHolder> stepHolders = new ArrayList<UploadStepAdapter.StepViewHolder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_upload_recipe_step_manager);

        activity = this;

        loadSteps();

        // With no steps there is nothing to manage, so the activity closes before the adapter and
        // views are set up.
        if (stepItems.isEmpty()) {
            finish();
            return;
        }

        adapter = new UploadStepAdapter();

        setupBanner();
        setupList();
    }

    private void loadSteps() {
        // Both lists start with the same items in the same order; later edits touch only
        // stepItems.
        stepItems.addAll(UpLoadRecipeMain.createStepItems);
        originalStepItems.addAll(UpLoadRecipeMain.createStepItems);
    }

    private void setupBanner() {
        TextView btnCancle = (TextView) findViewById(R.id.base_banner_left_text);
        btnCancle.setText("取消");
        btnCancle.setPadding(UiUtils.dpToPx(this, 10), 0, 0, 0);
        btnCancle.setTextSize(16);
        btnCancle.setVisibility(View.VISIBLE);
        btnCancle.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        title.setText("菜谱管理步骤");
        title.setVisibility(View.VISIBLE);

        TextView saveBtn = (TextView) findViewById(R.id.base_banner_text_right);
        saveBtn.setText("保存");
        saveBtn.setTextSize(16);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(this);
    }

    private void setupList() {
        listView = (DragSortListView) findViewById(android.R.id.list);
        listView.setDivider(null);

        // drag() does nothing; the list is changed only on the final drop or on remove.
        listView.setDragSortListener(new DragSortListView.DragSortListener() {
            @Override
            public void drag(int from, int to) {

            }

            @Override
            public void remove(int which) {
                // Record the server id before removing, because the index no longer points at this
                // item afterwards.
                if (!StringUtils.isEmpty(stepItems.get(which).getStepId())) {
                    deletedStepIds.add(stepItems.get(which).getStepId());
                }
                stepItems.remove(which);
                dragged = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void drop(int from, int to) {
                // Moves the item from its old index to the new one. For example, dropping from 0
                // to 2 on [A,B,C] gives [B,C,A].
                UpLoadRecipeUtils.CreateStepItem item = stepItems.get(from);
                stepItems.remove(from);
                stepItems.add(to, item);
                adapter.notifyDataSetChanged();
            }
        });

        listView.setDragSortTouchListener(new DragSortListView.DragSortTouchListener() {
            @Override
            public void onTouch(View view, MotionEvent ev) {
                // Any touch asks for a refresh in 300 ms; the handler ignores it unless a row is
                // open, so a touch elsewhere closes the open row.
                handler.sendEmptyMessageDelayed(1, 300);
            }
        });

        listView.setAdapter(adapter);
    }

    /**
     * Cancel, the back key and the banner's back action all end here, so leaving always asks
     * whether to save first.
     */
    private void confirmExit() {
        UiUtils.hideKeyboard(getWindow().getDecorView(), this);
        DialogUtils.showConfirmDialog(this, "是否保存编辑？", "保存", "不保存", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                save();
            }
        }, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * Builds the result rows and the JSON request from the working list. It calls the server only
     * when some step moved or was deleted; otherwise it returns the result at once.
     */
    private void save() {
        if (saving) return;

        final ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();

        String strSort = null;

        for (int i = 0; i < stepItems.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // 步骤id, 描述, p320, c180..., idx
            map.put("stepid", stepItems.get(i).getStepId());
            map.put("note", stepItems.get(i).getMsg());
            // Each row takes the index the original list had in the same slot, so the indexes stay
            // in their first sequence while the steps move.
            map.put("idx", String.valueOf(originalStepItems.get(i).getStepIndex()));
            map.put("p320_pic", stepItems.get(i).getImgFilePath());
            map.put("c180_pic", stepItems.get(i).getImgFilePath());
            map.put("upload_state", stepItems.get(i).getState());
            maps.add(map);

            // Adds an entry only where a step with an id now sits in a slot that held a different
            // step. The brace is closed on the last item. For example, [A1,B2,C3] reordered to
            // [B,A,C] gives {"B":"1","A":"2"}.
            if (!StringUtils.isEmpty(stepItems.get(i).getStepId()) && !stepItems.get(i).getStepId().equals(originalStepItems.get(i).getStepId())) {
                strSort = (StringUtils.isEmpty(strSort)? "{" : strSort + ",") + "\"" + stepItems.get(i).getStepId() + "\":"  + "\"" + originalStepItems.get(i).getStepIndex() + "\"";
                if (i == stepItems.size() - 1){
                    strSort += "}";
                }
            }
            else if (i == stepItems.size() - 1 && !StringUtils.isEmpty(strSort)) {
                strSort += "}";
            }
        }

        String delete = null;

        // Joins the deleted ids into a bracketed list without quotes. For example, ids 11 and 12
        // give [11,12]. The string stays null when nothing was deleted.
        for (int i = 0; i < deletedStepIds.size(); i++) {
            if (i == 0) {
                delete = "[";
            }
            delete += deletedStepIds.get(i);
            if (i == deletedStepIds.size() - 1) {
                delete += "]";
            }
            else {
                delete += ",";
            }
        }

        // The request carries only the parts that are present: delete alone, sort alone, or both.
        if (!StringUtils.isEmpty(strSort) || !StringUtils.isEmpty(delete)) {

            String strJson;

            if (StringUtils.isEmpty(strSort)) {
                // The recipe id comes from the first original step, which exists because an empty
                // list closes the activity in onCreate.
                strJson = "{\"id\":" + originalStepItems.get(0).getRecipeId() + ",\"delete\":" + delete + "}";
            }
            else if (StringUtils.isEmpty(delete)) {
                strJson = "{\"id\":" + originalStepItems.get(0).getRecipeId() + ",\"sort\":" + strSort + "}";
            }
            else {
                strJson = "{\"id\":" + originalStepItems.get(0).getRecipeId() + ",\"delete\":" + delete + ",\"sort\":" + strSort + "}";
            }

            // Set just before the request; both callbacks clear it, so a failed save can be
            // retried.
            saving = true;
            showLoading(STATE_LOADING);
            // On success the caller receives the new rows and the activity closes. On failure it
            // stays open with the edits kept.
            ApiClient.updateRecipeSteps(this, strJson, new ResultCallback() {
                @Override public void onSuccess(Object result) {
                    hideLoading();
                    saving = false;
                    UiUtils.showToast(UpLoadRecipeStepManager.this, "保存成功！");
                    Intent intent = new Intent();
                    intent.putExtra("maps", maps);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                @Override public void onFailure(int statusCode) {
                    hideLoading();
                    saving = false;
                    UiUtils.showToast(UpLoadRecipeStepManager.this, "保存失败，请重试！");
                }
            });
        }
        else {
            // Nothing changed on the server side, but the rows are still returned so the caller
            // gets the same result either way.
            UiUtils.showToast(this, "保存成功！");
            Intent intent = new Intent();
            intent.putExtra("maps", maps);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    class UploadStepAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stepItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the step item.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            StepViewHolder viewHolder;

            if (convertView == null) {
                // Each new row view gets a holder stored in its tag, so recycled views reuse their
                // holder and its slide state.
                convertView = getLayoutInflater().inflate(R.layout.item_upload_recipe_step_manager, null);
                viewHolder = new StepViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (StepViewHolder) convertView.getTag();
            }

            viewHolder.bind(i, stepItems.get(i));

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every refresh, including those the list makes itself, clears the pending flag so the
            // touch handler does not refresh again.
            refreshPending = false;
            super.notifyDataSetChanged();
        }

        class StepViewHolder {

            private TextView indexView;
            private ImageView imageView;
            private TextView msgView;
            public int deleteWidth;
            private ImageView deleteView;
            private RelativeLayout rootLayout;
            private LinearLayout stepLayout;
            private Timer animTimer;
            private Handler animHandler;

            private int restPadding;
            private int openPadding;
            /**
             * Current left padding of the row in pixels during a slide. It moves from restPadding
             * down to -openPadding when opening, and back up when closing.
             */
            private int scrollOffset = 0;

            public StepViewHolder(View view) {
                createAnimHandler();
                if (animTimer == null) {
                    animTimer = new Timer();
                }
                // Registered so onDestroy() can stop this holder's timer.
                stepHolders.add(this);
                deleteWidth = UiUtils.dpToPx(UpLoadRecipeStepManager.this, 80);
                indexView = (TextView) view.findViewById(R.id.item_upload_recipe_step_manager_index);
                imageView = (ImageView) view.findViewById(R.id.item_upload_recipe_step_manager_img);
                msgView = (TextView) view.findViewById(R.id.item_upload_recipe_step_manager_msg);
                stepLayout = (LinearLayout) view.findViewById(R.id.item_upload_recipe_step_manager_step_lay);
                // Makes the step content the screen width less one eighth of the 80 dp delete
                // width (10 dp).
                stepLayout.getLayoutParams().width = screenWidth - (deleteWidth / 8);
                stepLayout.requestLayout();
                rootLayout = (RelativeLayout) view.findViewById(R.id.item_upload_recipe_step_manager_root);
                restPadding = UiUtils.dpToPx(activity, 10);
                openPadding = UiUtils.dpToPx(activity, 100);
                deleteView = (ImageView) view.findViewById(R.id.item_upload_recipe_step_manager_step_delete);
            }

            private void createAnimHandler() {
                // Created on the thread that builds the holder, so padding changes posted from the
                // Timer thread run on that thread.
                animHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                scrollOffset -= 20;
                                // Each tick moves the row 20 px. For example, with restPadding 20
                                // px and openPadding 200 px, opening takes 11 ticks of about 20
                                // ms, and the last tick clamps the value and stops the timer.
                                if (- scrollOffset >= openPadding) {
                                    scrollOffset = - openPadding;
                                    if (animTimer != null) {
                                        animTimer.cancel();
                                        animTimer = null;
                                    }
                                }
                                rootLayout.setPadding(scrollOffset, 0, 0, 0);
                                break;
                            case 2:
                                scrollOffset += 20;
                                if (scrollOffset >= restPadding) {
                                    scrollOffset = restPadding;
                                    if (animTimer != null) {
                                        animTimer.cancel();
                                        animTimer = null;
                                    }
                                }
                                rootLayout.setPadding(scrollOffset, 0, 0, 0);
                                break;
                        }
                    }
                };
            }

            public void bind(final int position, final UpLoadRecipeUtils.CreateStepItem item) {
                // Negative padding means this recycled view was left open. A removal snaps it
                // back; the row that was opened animates closed and clears swipedPosition; any
                // other position snaps back.
                if (rootLayout.getPaddingLeft() < 0) {
                    if (dragged) {
                        dragged = false;
                        rootLayout.setPadding(restPadding, 0, 0, 0);
                    }
                    else if (swipedPosition == position) {
                        swipedPosition = -1;
                        slideClose();
                    }
                    else {
                        rootLayout.setPadding(restPadding, 0, 0, 0);
                    }
                }
                Glide.with(UpLoadRecipeStepManager.this).load(RecipeDetailActivity.stripGifSuffix(item.getImgFilePath()))
                        .placeholder(R.drawable.recipe_step_default_img).error(R.drawable.recipe_step_default_img).into(imageView);
                indexView.setText((position + 1) + "、");
                msgView.setText(item.getMsg());

                // Refreshes first so a row open elsewhere is closed, then opens this one. The flag
                // and position set afterwards let the next touch close it again.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        notifyDataSetChanged();
                        slideOpen();
                        refreshPending = true;
                        swipedPosition = position;
                    }
                });
            }

            /**
             * Starts from fully open and posts message 2 every 20 ms until the padding reaches
             * restPadding.
             */
            private void slideClose() {
                if (animTimer == null) {
                    animTimer = new Timer();
                }
                scrollOffset = - openPadding;
                animTimer.schedule(new TimerTask()  {
                    @Override public void run() {
                        if (animHandler == null) {
                            createAnimHandler();
                        }
                        animHandler.sendEmptyMessage(2);
                    }
                }, 20, 20);
            }

            /**
             * Starts from the resting padding and posts message 1 every 20 ms until the padding
             * reaches -openPadding.
             */
            private void slideOpen() {
                if (animTimer == null) {
                    animTimer = new Timer();
                }
                scrollOffset = restPadding;
                animTimer.schedule(new TimerTask()  {
                    @Override public void run() {
                        if (animHandler == null) {
                            createAnimHandler();
                        }
                        animHandler.sendEmptyMessage(1);
                    }
                }, 20, 20);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_banner_left_text:
                confirmExit();
                break;
            case R.id.base_banner_text_right:
                save();
                break;
        }
    }

    @Override
    public void onBackAction() {
        confirmExit();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected boolean isBannerVisible() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels any timer still running so no further ticks are posted to the holders' handlers
        // after the activity is gone.
        for (UploadStepAdapter.StepViewHolder holder : stepHolders) {
            if (holder.animTimer != null) {
                holder.animTimer.cancel();
                holder.animTimer = null;
            }
        }
        stepHolders.clear();
        super.onDestroy();
    }
}
