/*
 * Shows the user's drafts under two tabs. One tab lists drafts stored locally through DraftDao.
 * The other lists the user's recipes, fetched page by page through ApiClient, with header rows for
 * a returned-recipe counter and for recipes under review. initViews ends by clicking the recipe
 * tab, so switchTab starts the first recipe load; the local tab queries the database only when
 * first opened. Local rows are deleted through the list's popup and a confirm dialog, and the
 * shared handler redraws that list. Editors and DraftUnableActivity are opened with request code
 * 3000, and a result carrying isRefresh reloads recipe page one.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.db.DraftDao;
import com.solvalor.db.DraftItem;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.ImageUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.RefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 */
public class DraftActivity extends BaseActivity implements
        RefreshListView.OnRefreshListener {
    /**
     * Set to this in onCreate; read for screenWidth and as the Context for the size and image
     * helpers.
     */
    private BaseActivity context;
    private TextView titleText;
    private DraftDao draftDao;// 数据操作对象
    private TextView tabTitle00, tabTitle01;
    private View tabTitle00Line, tabTitle01Line, draftTopRecipeNumLay;
    private TextView topTip, draftTopRecipeNum;
    /**
     * Resource ID of the tab now shown; it starts at 0, so the first switchTab call with a nonzero
     * tab ID passes the same-tab check.
     */
    private int currentTab;
    // 话题草稿箱数据
    private List<DraftItem> draftItems = new ArrayList<DraftItem>();
    private DraftAdapter draftAdapter = new DraftAdapter();// 话题草稿箱Adapter
    private RefreshListView recipeListView;// 话题列表
    // 菜谱
    private RecipeAdapter recipeAdapter;
    private RefreshListView loadListView;// 菜谱列表
    private LinearLayout recipeContainer;

    private ArrayList<RecipeItemData> recipeItems = new ArrayList<RecipeItemData>();
    /**
     * Cleared after the first local query, so later visits to that tab reuse draftItems without
     * querying again.
     */
    private boolean isTopicFirstLoad = true;
    /**
     * Stays true until a recipe page loads; while it is true, the full-screen loading and error
     * views are used and switchTab asks for page one again.
     */
    private boolean isRecipeFirstLoad = true;

    protected boolean initTitleBar() {
        return true;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_draft_xml);
        context = this;
        // Created before the views, so the local tab and the delete path can use it.
        draftDao = new DraftDao(this);
        // initBanner must run before initViews, because the tab click at the end of initViews
        // writes to titleText.
        initBanner();
        initViews();
    }

    /**
     * 获取退稿菜谱数量
     */
    private void loadDraftCount() {
        ApiClient.getUnableRecipeCount(this, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                String str = (String) data;
                // The reply is read as a String; a value that StringUtils.toInt turns into 0 or
                // less hides the counter row, while "3" shows it with 3.
                int num = StringUtils.toInt(str, 0);
                if (num > 0) {
                    draftTopRecipeNumLay.setVisibility(View.VISIBLE);
                } else {
                    draftTopRecipeNumLay.setVisibility(View.GONE);
                }
                // The text is set even when the row is hidden, because switchTab reads it to
                // decide whether to show the row again on the recipe tab.
                draftTopRecipeNum.setText(String.valueOf(num));
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    /**
     * 点击返回按钮的动作
     */
    @Override
    public void goBack() {
        finish();
    }

    /**
     * 初始化顶部导航栏
     */
    public void initBanner() {
        titleText = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView backBtn = (ImageView) findViewById(R.id.base_banner_back_left);
        titleText.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        titleText.setText("草稿箱");
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化控件并赋值
     */
    public void initViews() {
        tabTitle00 = (TextView) findViewById(R.id.draft_tab_title_00);
        tabTitle01 = (TextView) findViewById(R.id.draft_tab_title_01);
        tabTitle00Line = findViewById(R.id.draft_tab_title_00_line);
        tabTitle01Line = findViewById(R.id.draft_tab_title_01_line);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the tab text's natural
        // width; both underlines take the first tab's width.
        tabTitle00.measure(0, 0);
        tabTitle00Line.getLayoutParams().width = tabTitle00.getMeasuredWidth();
        tabTitle00Line.requestLayout();
        tabTitle01Line.getLayoutParams().width = tabTitle00.getMeasuredWidth();
        tabTitle01Line.requestLayout();
        tabTitle00.setOnClickListener(this);
        tabTitle01.setOnClickListener(this);
        topTip = (TextView) findViewById(R.id.draft_top_tip);

        // listView -- 话题
        recipeListView = (RefreshListView) findViewById(R.id.lay_draft_recipt_refresh_listview_native);
        // The local list gets no refresh listener and is not paged, so its refresh header and
        // footer are removed.
        recipeListView.removeHeader();
        recipeListView.removeFooter();
        // 删除
        final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_popupwindow, null);
        // Only the second popup button is used, as the delete action.
        Button btn1 = (Button) layout.findViewById(R.id.popupwindow_btn1);
        btn1.setVisibility(View.GONE);
        Button btn2 = (Button) layout.findViewById(R.id.popupwindow_btn2);
        btn2.setText("删除");
        btn2.setBackgroundColor(0xffb0b0b0);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row the popup was opened for; it is checked against draftItems because the
                // list may have changed since then.
                int position = recipeListView.getDeleteViewPosition();
                if (position < 0 || position >= draftItems.size())
                    return;
                draftAdapter.confirmDelete(position);

                // The popup closes at once; the deletion itself waits for the dialog's confirm
                // button.
                recipeListView.dismissDeletePop();
            }
        });
        recipeListView.set_hasDeletePop(true);
        recipeListView.setShowView(layout);
        recipeListView
                .setOnViewShowCallback(new RefreshListView.OnViewShowCallback() {

                    @Override
                    public void onViewShow(AdapterView<?> parent, int position) {
                    }

                });
        recipeListView.setAdapter(draftAdapter);
        recipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // The draft's type picks the editor: "recipe" opens UpLoadRecipeMain and "story"
                // opens PaiUpLoad, with the draft id in the "id" extra.
                if ("recipe".equals(draftItems.get(position).type)) {
                    intent.setClass(DraftActivity.this, UpLoadRecipeMain.class);
                } else if ("story".equals(draftItems.get(position).type)) {
                    intent.setClass(DraftActivity.this, PaiUpLoad.class);
                }
                intent.putExtra("id", draftItems.get(position).id);
                startActivity(intent);
                // This activity finishes after launching the editor, so the whole screen is
                // rebuilt on the next visit.
                finish();
            }
        });

        // listView -- 菜谱
        recipeAdapter = new RecipeAdapter(this, recipeItems);
        recipeAdapter.setDraftState(true, "0");
        loadListView = (RefreshListView) findViewById(R.id.lay_draft_recipt_refresh_listview_load);
        // Only the recipe list has a refresh listener, so onRefresh and onLoadMore always load
        // recipe pages.
        loadListView.setOnRefreshListener(this);

        // 审核中的菜谱
        recipeContainer = new LinearLayout(this);
        recipeContainer.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        recipeContainer.setLayoutParams(params);
        recipeContainer.setVisibility(View.GONE);
        LinearLayout listViewLine = new LinearLayout(this);
        listViewLine.setOrientation(LinearLayout.VERTICAL);
        listViewLine.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listViewLine.addView(recipeContainer);
        // 数量
        View draftRecipeNum = getLayoutInflater().inflate(R.layout.header_draft_top_recipe_num, null);
        // Kept in fields so that loadDraftCount and switchTab can show, hide and read the counter.
        draftTopRecipeNumLay = draftRecipeNum.findViewById(R.id.draft_top_unable_recipe_num_lay);
        draftTopRecipeNum = (TextView) draftRecipeNum.findViewById(R.id.draft_top_unable_recipe_num);
        draftTopRecipeNumLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到菜谱退稿列表界面
                Intent intent = new Intent(DraftActivity.this, DraftUnableActivity.class);
                // Request code 3000 comes back to onActivityResult, which reloads page one when
                // the returned intent has isRefresh set.
                DraftActivity.this.startActivityForResult(intent, 3000);
            }
        });
        // The counter goes first, then the under-review container; the click handler below
        // subtracts every header view.
        loadListView.addHeaderView(draftRecipeNum);
        loadListView.addHeaderView(listViewLine);
        loadListView.setAdapter(recipeAdapter);
        loadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Maps a list position to a recipeItems index. With only these two headers, a tap
                // on the first recipe arrives as 2 and becomes 0, and header taps give a negative
                // index that is ignored.
                position = position - loadListView.getHeaderViewsCount();
                if (position < 0 || position >= recipeItems.size())
                    return;
                RecipeItemData itemData = recipeItems.get(position);
                Intent intent = new Intent(DraftActivity.this,
                        UpLoadRecipeMain.class);
                intent.putExtra("recipe_id", itemData.id);
                intent.putExtra("isDraft", true);
                // Opens the editor on this recipe with isDraft set; a result carrying isRefresh
                // reloads the list through onActivityResult.
                DraftActivity.this.startActivityForResult(intent, 3000);
            }

        });
        // 默认显示菜谱草稿
        tabTitle01.performClick();
    }

    /**
     * 加载本地草稿箱数据
     */
    private void loadTopicDrafts() {
        // A Handler created here binds to the calling thread's looper, which is the UI thread when
        // reached from a tab click, so queryAll runs there on a later loop pass.
        new android.os.Handler().post(new Runnable() {

            @Override
            public void run() {

                List<DraftItem> items = draftDao.queryAll();
                // A null or empty query leaves draftItems as it was, so rows already loaded stay.
                if (null != items && !items.isEmpty()) {
                    draftItems.clear();
                    draftItems.addAll(items);
                }
                isTopicFirstLoad = false;
                // Message 1 makes the shared handler redraw DraftAdapter.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Shared by the local load and the delete paths; only message 1 is handled, and it redraws the
     * local list.
     */
    Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                draftAdapter.notifyDataSetChanged();
            }
        }
    };

    private void switchTab(int tabId) {
        // A repeat click on the tab already shown does nothing.
        if (currentTab == tabId)
            return;
        switch (tabId) {
            // 话题草稿箱
            case R.id.draft_tab_title_00:
                titleText.setText("话题草稿");
                topTip.setVisibility(View.VISIBLE);
                // 获取话题最新数据
                if (isTopicFirstLoad) {
                    loadTopicDrafts();
                }
                //显示话题草稿数据，隐藏菜谱草稿数据
                recipeListView.setVisibility(View.VISIBLE);
                loadListView.setVisibility(View.GONE);
                // The counter row sits in the recipe list's header, so it is hidden explicitly on
                // this tab.
                draftTopRecipeNumLay.setVisibility(View.GONE);
                break;
            // 菜谱草稿箱
            case R.id.draft_tab_title_01:
                titleText.setText("菜谱草稿");
                topTip.setVisibility(View.GONE);
                // 获取菜谱最新数据
                if (isRecipeFirstLoad) {
                    // Loads only until one page has succeeded; after that, switching back shows
                    // what recipeItems already holds.
                    loadRecipeDrafts(1, 20);
                }
                //显示菜谱草稿数据，隐藏话题草稿数据
                recipeListView.setVisibility(View.GONE);
                loadListView.setVisibility(View.VISIBLE);
                recipeContainer.setVisibility(View.VISIBLE);
                // Shows the counter again only if loadDraftCount has written a number other than
                // 0.
                if (!StringUtils.isEmpty(draftTopRecipeNum.getText().toString())
                        && !draftTopRecipeNum.getText().toString().equals("0")) {
                    draftTopRecipeNumLay.setVisibility(View.VISIBLE);
                }
                break;
            // 视频草稿箱
            case R.id.draft_tab_title_03:
                titleText.setText("视频草稿");
                topTip.setVisibility(View.GONE);
                draftTopRecipeNumLay.setVisibility(View.GONE);
                loadListView.setVisibility(View.GONE);
                recipeListView.setVisibility(View.GONE);
                break;
        }
        // Only the two stored tabs are highlighted, so the third tab leaves both unselected with
        // their underlines hidden.
        tabTitle00.setSelected(tabId == tabTitle00.getId());
        tabTitle01.setSelected(tabId == tabTitle01.getId());

        tabTitle00.setTextColor(tabTitle00.isSelected() ? 0xffff6767 : 0xff111111);
        tabTitle01.setTextColor(tabTitle01.isSelected() ? 0xffff6767 : 0xff111111);
        tabTitle00Line.setVisibility(tabTitle00.isSelected() ? View.VISIBLE
                : View.GONE);
        tabTitle01Line.setVisibility(tabTitle01.isSelected() ? View.VISIBLE
                : View.GONE);

        currentTab = tabId;
    }

    /**
     * 动态加载所有菜谱草稿箱数据
     * @param page     页码
     * @param pagesize 页面大小
     */
    public void loadRecipeDrafts(final int page, final int pagesize) {
        // Page one also refreshes the returned-recipe counter and the under-review rows, so a pull
        // refresh or an isRefresh result updates all three.
        if (page == 1)
            loadDraftCount();
        if (isRecipeFirstLoad)
            showLoadingView(STATE_LOADING);
        if (page == 1) {
            loadUnableCount();
        }
        // Page and size go to the API as decimal strings; page 2 of 20 sends "2" and "20".
        ApiClient.getUserRecipes(this, UserSession.getUid(), "" + page,
                "" + pagesize, "0", "dateline", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<RecipeItemData> items = (ArrayList<RecipeItemData>) data;
                // A null reply is handled as a failure with code -99.
                if (items == null) {
                    onFailure(-99);
                    return;
                }
                if (isRecipeFirstLoad) {
                    hideLoadingView();
                    isRecipeFirstLoad = false;
                }
                // Page one replaces the list; later pages append to it.
                if (page == 1) {
                    recipeItems.clear();
                }
                recipeItems.addAll(items);
                recipeAdapter.notifyDataSetChanged();
                // Tells the list widget how many rows this page returned.
                loadListView.setListCount(items.size());
            }

            /**
             * @param errorCode 错误码
             */
            @Override
            public void onFailure(int errorCode) {
                // Before any page has loaded, a failure shows the full error view. Its retry asks
                // for the same page again, and because the flag is still true, the loading view
                // comes back.
                if (isRecipeFirstLoad) {
                    showErrorView(STATE_ERROR,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideLoadingView();
                                    loadRecipeDrafts(page, pagesize);
                                }
                            });
                    return;
                }
                // Once data exists, a failure only tells the list widget, and the rows already
                // shown stay.
                loadListView.loadFailed();
            }
        });
    }

    /**
     * 获取审核中的菜谱并显示
     */
    public void loadUnableCount() {
        // Always fetches the first 20 rows with "-1"; showRecipeDrafts shows them tagged as under
        // review.
        ApiClient.getUserRecipes(this, UserSession.getUid(), "1", "20",
                "-1", "dateline", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<RecipeItemData> datas = (ArrayList<RecipeItemData>) data;
                // An empty result clears the container. A null result calls onFailure, which does
                // nothing, so the container keeps its previous rows.
                if (datas != null) {
                    showRecipeDrafts(datas);
                    return;
                }
                onFailure(-99);
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    private void showRecipeDrafts(ArrayList<RecipeItemData> datas) {
        // 显示审核中的菜谱
        recipeContainer.removeAllViews();// 先移除所有数据

        // Side length of each square cover: the screen width minus 42dp, split three ways. On a
        // 1080-pixel screen where 42dp is 126 pixels, w is (1080 - 126) / 3 = 318.
        final int w = (context.screenWidth - UiUtils.dip2px(context, 42)) / 3;

        for (RecipeItemData data : datas) {
            View view = getLayoutInflater().inflate(R.layout.item_fav_recipe, null);
            ImageView image = (ImageView) view.findViewById(R.id.item_fav_recipe_img);
            // The image and the text block share height w, so every under-review row has the same
            // height.
            image.getLayoutParams().height = w;
            image.getLayoutParams().width = w;
            View content = view.findViewById(R.id.item_fav_recipe_content);
            content.getLayoutParams().height = w;
            content.requestLayout();
            image.requestLayout();
            TextView title = (TextView) view.findViewById(R.id.item_fav_recipe_name);
            TextView time = (TextView) view.findViewById(R.id.item_fav_recipe_time);
            TextView message = (TextView) view.findViewById(R.id.item_fav_recipe_message);
            TextView likeCount = (TextView) view.findViewById(R.id.item_fav_recipe_likeCount);
            TextView collectionCount = (TextView) view.findViewById(R.id.item_fav_recipe_collectionCount);
            TextView draftTip = (TextView) view.findViewById(R.id.item_fav_recipe_draft_tip);
            draftTip.setPadding(UiUtils.dip2px(context, 5), 0,
                    UiUtils.dip2px(context, 5), 0);
            title.setText("" + data.title);
            time.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
            collectionCount.setVisibility(View.GONE);
            // Every row gets the same under-review tag and waiting message; time and the two
            // counters are hidden.
            draftTip.setVisibility(View.VISIBLE);
            draftTip.setText("审核中");
            message.setText("小美会尽快审核，请耐心等待~");
            // The cover is loaded centre-cropped to w by w.
            GlideHelper.loadImageCropped(context, data.fcover,
                    image, w, w, GlideHelper.CropType.centerCrop);
            recipeContainer.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three tab IDs are handled; any other click routed here is ignored.
        switch (v.getId()) {
            case R.id.draft_tab_title_00:
            case R.id.draft_tab_title_01:
            case R.id.draft_tab_title_03:
                switchTab(v.getId());
                break;
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh(int page, int pagesize) {
        // Pull refresh and load-more both go to loadRecipeDrafts; the page number decides whether
        // the list is replaced or appended.
        loadRecipeDrafts(page, pagesize);
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore(int page, int pagesize) {
        loadRecipeDrafts(page, pagesize);
    }

    @Override
    public void onItemPress(int position) {
    }

    /**
     * 话题草稿
     */
    class DraftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return draftItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the click handlers read draftItems by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates its own layout inside ViewHolder and keeps the holder as its tag,
            // and recycled rows fetch it back from there.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.itemView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bind(draftItems.get(position));
            return convertView;
        }

        /**
         * 确认是否删除草稿箱数据
         * @param position 草稿箱数据位置
         */
        public void confirmDelete(final int position) {
            // The deletion runs only from the confirm callback; no listener is given for the
            // cancel button.
            DialogUtils.showConfirmDialog(DraftActivity.this, "您确定要删除所选的草稿吗？", "确定", "取消", new DialogUtils.DialogClickListener() {

                        @Override
                        public void onClick() {
                            // The index is checked again because draftItems may change while the
                            // dialog is open.
                            if (position < 0 || position >= draftItems.size())
                                return;
                            // The database delete and the list removal run on a later pass of the
                            // UI looper, and then message 1 redraws the list.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DraftItem item = draftItems.get(position);
                                    // The draft is deleted from the database by id before it is
                                    // taken out of the list.
                                    draftDao.delete(item.id);
                                    if (position >= 0 && position < draftItems.size()) {
                                        draftItems.remove(position);
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            });

                        }
                    },
                    null);
        }

        /**
         * 草稿条目视图
         */
        class ViewHolder {
            /**
             * The row's root view; getView returns it as convertView.
             */
            ViewGroup itemView;
            ImageView image;
            TextView title;
            TextView date;
            TextView tip;
            /**
             * The decode now running for this row, or null; bind cancels it before the row is
             * reused.
             */
            ImageLoadTask task;

            public ViewHolder() {
                itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_draft, null);
                image = (ImageView) itemView.findViewById(R.id.item_draft_image);
                title = (TextView) itemView.findViewById(R.id.item_draft_text);
                date = (TextView) itemView.findViewById(R.id.item_draft_date);
                tip = (TextView) itemView.findViewById(R.id.item_draft_tip);
            }

            /**
             * 填充数据
             * @param draft
             */
            public void bind(DraftItem draft) {
                if (task != null) {
                    // cancel(false) lets a running decode finish, but AsyncTask then skips
                    // onPostExecute, so a recycled row never shows the previous draft's image.
                    task.cancel(false);
                    task = null;
                }
                // With no image path, the placeholder drawable is shown through Picasso.
                if (StringUtils.isEmpty(draft.imagePath)) {
                    Picasso.with(DraftActivity.this)
                            .load(R.drawable.pic_loading_icon).into(image);
                } else {
                    // Every bind starts a new decode task for the row's ImageView, after the
                    // row's previous task has been cancelled.
                    task = new ImageLoadTask(image);
                    task.execute(draft.imagePath);
                }
                title.setText(draft.title);
                date.setText(draft.date);
                // The type picks the tag text: "recipe" shows 菜谱 and "story" shows 话题.
                if (draft.type.equals("recipe")) {
                    tip.setText("菜谱");
                } else if (draft.type.equals("story")) {
                    tip.setText("话题");
                }

            }
        }// ViewHolder

        /**
         * 加载草稿图片
         */
        class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
            ImageView imageView;

            public ImageLoadTask(ImageView iv) {
                imageView = iv;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                // Runs on a worker thread; the bitmap then goes to onPostExecute and showBitmap on
                // the UI thread.
                return decodeBitmap(params);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                updateProgress(progress);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                showBitmap(bm);
            }

            protected Bitmap decodeBitmap(String... params) {
                Bitmap thumbnail = null;
                try {
                    // Decodes only the first path, passing half the screen width as both bounds; a
                    // 1080-pixel screen asks for 540 by 540.
                    thumbnail = ImageUtils.decodeSampledBitmap(params[0], screenWidth
                            / 2, screenWidth / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return thumbnail;
            }

            protected void showBitmap(Bitmap bm) {
                super.onPostExecute(bm);
                if (bm != null) {
                    imageView.setImageBitmap(bm);
                } else {
                    Picasso.with(DraftActivity.this)
                            .load(R.drawable.pic_loading_icon).into(imageView);
                }
            }

            protected void updateProgress(Integer... progress) {
                super.onProgressUpdate(progress);
            }
        }
    }// DraftAdapter

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with isRefresh true reloads; the loading footer shows while page one,
        // the counter and the under-review rows load again.
        if (resultCode == RESULT_OK) {
            if (null != data && data.getBooleanExtra("isRefresh", false)) {
                loadListView.showLoadingFooter();
                onRefresh(1, 20);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
