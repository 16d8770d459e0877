/*
 * Shows two lists of ingredient pairings for one ingredient, given by the "id" Intent extra.
 * loadData fetches a JSON string through ApiClient.getIngredientYiJi, unwraps it under the key
 * ingredient_getIngredientYiJi and parses it with JsonUtils into ShiCaiYiJiData. Its two lists are
 * flattened into ShiCaiYiJiItem rows, each tagged with a section title. ShiCaiYiJiAdapter draws
 * those rows, putting a heading on the first row of each run of equal titles. It is also the
 * PinnedHeaderListView's scroll listener and pinned-header adapter, so the floating header follows
 * the section at the top.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiCaiYIJiActivity extends BaseActivity{

    @Override
    protected boolean showBackButton() {
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ingredientId = intent.getStringExtra("id");
        // Without an ingredient id there is nothing to load, so the activity closes before any
        // layout is set; the return keeps the rest of onCreate from running.
        if(StringUtils.isEmpty(ingredientId)){
            finish();
            return;
        }
        
        
        setContentView(R.layout.lay_shicai_yiji);
        // Kept for use inside the anonymous callbacks, where this refers to the callback object
        // instead of the activity.
        activity = this;
        
        initBanner();
        listView = (PinnedHeaderListView)findViewById(R.id.lay_shicai_yiji_listview);

        loadData();
    }
    private void initBanner() {
        TextView mTvTitleView = (TextView)findViewById(R.id.base_banner_text_title);
        ImageView mLeftBtnView = (ImageView)findViewById(R.id.base_banner_back_left);
        mTvTitleView.setVisibility(View.VISIBLE);
        mLeftBtnView.setVisibility(View.VISIBLE);

        mTvTitleView.setText("食用宜忌");
        mLeftBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onClick(View arg0) {
        
    }
    
    
    private String ingredientId;
    private Activity activity;
    private PinnedHeaderListView listView;
    
    /**
     * Shows the loading state, then requests the data. The result either fills the list or shows
     * the empty state; on any failure a toast appears with a retry view whose click calls loadData
     * again, building a fresh header and adapter.
     */
    private void loadData(){
        showStateView(STATE_LOADING);
        ApiClient.getIngredientYiJi(this,ingredientId,
                                new ResultCallback(){
            @Override
            public void onSuccess(Object retObj){
                String jsonRet = (String)retObj;
                // An empty body, a null parse result and a JSONException are all routed to
                // onFailure with -99, so every failure ends in the same retry view.
                if(StringUtils.isEmpty(jsonRet)){
                    onFailure(-99);
                    return;
                }
                
                try {
                    JSONObject json = new JSONObject(jsonRet);
                    jsonRet = json.getString("ingredient_getIngredientYiJi");
                    ShiCaiYiJiData retData = (ShiCaiYiJiData) JsonUtils.fromJson(jsonRet, ShiCaiYiJiData.class);
                    if(retData == null){
                        onFailure(-99);
                        return;
                    }
                    hideStateView();
                    
                    // flatten both lists into one, each item carrying its section title
                    ArrayList<ShiCaiYiJiItem> arList = new ArrayList<ShiCaiYiJiItem>();
                    if(retData.arYiList != null){
                        // All arYiList rows are added before all arJiList rows, and the two title
                        // prefixes differ, so rows from the two lists never fall into the same
                        // section.
                        for (int i = 0; i < retData.arYiList.size(); i++) {
                            ShiCaiYiJiItem item = new ShiCaiYiJiItem();
                            item.item   = retData.arYiList.get(i);
                            // The title doubles as the section key: the adapter starts a new
                            // section wherever it changes between neighbouring rows. For example,
                            // three arYiList items with the same major form one section under this
                            // text, while a different major would start another.
                            item.title  = "宜与" + item.item.major.trim() + "搭配的食材";
                            arList.add(item);
                        }
                    }
                    
                    if(retData.arJiList != null){
                        for (int i = 0; i < retData.arJiList.size(); i++) {
                            ShiCaiYiJiItem item = new ShiCaiYiJiItem();
                            item.item   = retData.arJiList.get(i);
                            item.title  = "忌与" + item.item.major.trim() + "搭配的食材";
                            arList.add(item);
                        }
                    }
                    
                    if(arList.isEmpty()){
                        showStateView(STATE_EMPTY);
                        return;
                    }
                    
                    // Passing listView as parent with attachToRoot false gives the header proper
                    // layout parameters without adding it to the list; PinnedHeaderListView takes
                    // it over through setPinnedHeader.
                    View headerView = getLayoutInflater().inflate(
                            R.layout.head_shicai_yiji, listView, false);
                    listView.setPinnedHeader(headerView);
                    ShiCaiYiJiAdapter adapter = new ShiCaiYiJiAdapter(activity, arList);

                    // The adapter is also the scroll listener, so onScroll can pass the top
                    // visible row to the list and the pinned header follows it.
                    listView.setAdapter(adapter);
                    listView.setOnScrollListener(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(-99);
                }
            }
            
            @Override
            public void onFailure(int errCode){
                UiUtils.showToast(activity, "加载失败");
                showRetryStateView(STATE_ERROR,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }
    
    /**
     * Section boundaries are found by comparing each row's title with its neighbours, so rows of
     * one section must be adjacent, as loadData builds them.
     */
    class ShiCaiYiJiAdapter extends BaseAdapter implements AbsListView.OnScrollListener,PinnedHeaderListView.PinnedHeaderAdapter{

        private Context context;
        private List<ShiCaiYiJiItem> items;
        private LayoutInflater inflater;
        
        public ShiCaiYiJiAdapter(Context context, List<ShiCaiYiJiItem> items) {
            this.context = context;
            this.items = items;
            
            this.inflater = LayoutInflater.from(context);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through an ItemViewHolder stored as the view tag. A recycled row
            // may still show an old heading, so the heading is hidden explicitly for rows that do
            // not start a section.
            ItemViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_shicai_yiji, null);
                
                holder = new ItemViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemViewHolder) view.getTag();
            }
            
            ShiCaiYiJiItem item = (ShiCaiYiJiItem)getItem(position);
            
            holder.contentTitle.setText(item.item.major + " + " + item.item.secondary);
            holder.contentMsg.setText(item.item.influence);
            
            if(isFirstInSection(position)){
                holder.title.setText(item.title);
                holder.titleLayout.setVisibility(View.VISIBLE);
            }else{
                holder.titleLayout.setVisibility(View.GONE);
            }

            return view;
        }
        
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null past the end rather than throwing; isLastInSection relies on this for
            // the final row, which has no next row and so never counts as last in its section.
            if (items == null || position >= getCount()) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Only a PinnedHeaderListView can move the header, so other list types are ignored.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
        }

        /**
         * Returns 0 for an empty list or a negative position, 2 when the row is the last of its
         * section, and 1 otherwise. Example with titles A, A, B: position 0 gives 1, position 1
         * gives 2, and position 2 gives 1 because it has no next row.
         */
        @Override
        public int getPinnedHeaderState(int position) {
            if (getCount() == 0 || position < 0) {
                return 0;
            }

            if (isLastInSection(position)) {
                return 2;
            }

            return 1;
        }
        

        /**
         * Copies the given row's section title into the pinned header. The alpha argument is not
         * used, and an empty title leaves the header's previous text in place.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            ShiCaiYiJiItem item = (ShiCaiYiJiItem)getItem(position);
            String title = item.title;
            
            if (!TextUtils.isEmpty(title)) {
                TextView tv_title = (TextView) header.findViewById(R.id.head_shicai_yiji_title);
                tv_title.setText(title);
            }
        }

        /**
         * Position 0 always starts a section; any other row starts one when its title differs from
         * the previous row's. Missing rows or null titles count as not first, so no heading is
         * shown for them.
         */
        private boolean isFirstInSection(int position) {
            if (position == 0) {
                return true;
            }
            
            if (position < 0) {
                return false;
            }

            ShiCaiYiJiItem thisData = (ShiCaiYiJiItem)getItem(position);
            ShiCaiYiJiItem preData = (ShiCaiYiJiItem)getItem(position - 1);
            if (thisData == null || preData == null) {
                return false;
            }

            String thisTitle = thisData.title;
            String preTitle = preData.title;
            if (preTitle == null || thisTitle == null) {
                return false;
            }
            
            return !thisTitle.equals(preTitle);
        }

        /**
         * True only when a next row exists and its title differs from this one, marking the row
         * just before a section change.
         */
        private boolean isLastInSection(int position) {

            ShiCaiYiJiItem thisData = (ShiCaiYiJiItem)getItem(position);
            ShiCaiYiJiItem nextData = (ShiCaiYiJiItem)getItem(position + 1);
            if (thisData == null || nextData == null) {
                return false;
            }

            String thisTitle = thisData.title;
            String nextTitle = nextData.title;
            if (thisTitle == null || nextTitle == null) {
                return false;
            }

            return !thisTitle.equals(nextTitle);
        }

        private class ItemViewHolder {
            View titleLayout;
            TextView title;
            TextView contentTitle;
            TextView contentMsg;
            
            public ItemViewHolder(View v) {
                titleLayout = v.findViewById(R.id.item_shicai_yiji_title_lay);
                title = (TextView) v.findViewById(R.id.item_shicai_yiji_title);
                contentTitle = (TextView) v.findViewById(R.id.item_shicai_yiji_content_title);
                contentMsg = (TextView) v.findViewById(R.id.item_shicai_yiji_content_msg);
            }
        }
    }


    /**
     * Parsed payload: arYiList feeds the first group of rows and arJiList the second; either may
     * be null and is then skipped.
     */
    class ShiCaiYiJiData implements Serializable{
        private static final long serialVersionUID = 1L;
        
        public ArrayList<ShiCaiYiJiData_Yi> arYiList;
        public ArrayList<ShiCaiYiJiData_Yi> arJiList;
    }
    
    /**
     * One pairing record, used for both lists. The adapter shows major and secondary joined by " +
     * " and influence as the body text.
     */
    class ShiCaiYiJiData_Yi implements Serializable{
        private static final long serialVersionUID = 1L;
        
        public String id;
        public String major;
        public String majorename;
        public String secondary;
        public String secondaryename;
        public String influence;
        public String createtime;
        public String flag;
        
    }
    
    /**
     * A display row: title is both the section heading text and the key that groups adjacent rows.
     */
    class ShiCaiYiJiItem implements Serializable{
        private static final long serialVersionUID = 1L;
        
        public String title;
        public ShiCaiYiJiData_Yi item;
    }
    
}
