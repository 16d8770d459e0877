/*
 * Shows a paged list of messages in which another user mentioned the current user, fetched through
 * ApiClient.getAboutMeList and drawn by the inner adapter as rows that preview the referenced
 * content. onCreate connects the RefreshListView to this activity and requests page 1 with 20
 * items. Refresh and load-more both go into loadData, whose success callback merges the page into
 * the shared items list, prunes unusable entries and notifies the adapter. The isFirstLoad flag
 * decides whether full-screen loading states or the list's own paging feedback are used. Delete
 * and clear go through a bottom popup that calls the server first and changes items only after a
 * successful reply.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.AboutMeListItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;

import java.util.ArrayList;

public class AboutMeListActivity extends BaseActivity implements RefreshListView.OnRefreshListener{
    
    /**
     * Kept so anonymous callbacks and the adapter's holder can pass this activity as a Context
     * without qualifying this.
     */
    private BaseActivity activity;
    
    /**
     * Backing list shared by the adapter, loadData and the delete and clear callbacks; each change
     * to it is followed by notifyDataSetChanged so the ListView does not read a count that no
     * longer matches.
     */
    private ArrayList<AboutMeListItemData> items = new ArrayList<AboutMeListItemData>();
    private RefreshListView listView;
    private AboutMeListAdapter adapter = new AboutMeListAdapter();
    /**
     * True until the first successful response; while true, loadData shows the full-screen loading
     * state and reports results through setPageResult. A failed first load leaves it true, so the
     * next attempt again uses the full-screen states.
     */
    private boolean isFirstLoad = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_listview_home);
        activity = this;
        
        listView = (RefreshListView)findViewById(R.id.home_listview_id);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        
        // The initial fetch goes through onRefresh, so the first load and a pull-to-refresh share
        // one path, including the clearing of items for page 1.
        onRefresh(1, 20);
        
    }
    
    //移除不存在或不支持的消息
    private void removeInvalidItems(){
        // Indexes are collected first instead of removing during the scan, because removing inside
        // the loop would shift later elements and skip the one after each removal. An entry is
        // dropped when it is null, or when its ctype is empty or the literal text null in any
        // letter case.
        ArrayList<Integer> removeIndexs = new ArrayList<Integer>();
        for(int i=0; i<items.size(); i++){
            // 为空
            if(items.get(i)==null){
                removeIndexs.add(i);
            }
            // 无效的类型
            else if(StringUtils.isEmpty(items.get(i).ctype) || items.get(i).ctype.equalsIgnoreCase("null")){
                removeIndexs.add(i);
            }
        }
        if(removeIndexs.isEmpty()){
            return;
        }
        
        //反向删除
        for(int i=removeIndexs.size()-1; i>=0; i--){
            // Removing from the highest index down keeps the other recorded indexes valid: for [1,
            // 3], removing 3 and then 1 deletes both intended entries, while removing 1 first
            // would make 3 point at the former index 4. intValue() selects remove(int) rather than
            // remove(Object), which would look for an Integer element.
            items.remove(removeIndexs.get(i).intValue());
        }
    }
    
    /**
     * 加载数据
     * @param pageId
     * @param pageSize
     */
    private void loadData( final int pageId , final int pageSize ){
        // Only the very first request covers the screen with the loading state; later refreshes
        // and page loads rely on the list's own indicators.
        if(isFirstLoad){
            showLoading(STATE_LOADING);
        }
        // Page number and size are sent as strings; the result comes back through the callback
        // below.
        ApiClient.getAboutMeList(activity, String.valueOf(pageId), String.valueOf(pageSize), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                ArrayList<AboutMeListItemData> beans = (ArrayList<AboutMeListItemData>) object;
                
                // 加载错误
                if( beans == null ){
                    // A null page is routed through onFailure with code -99, so it gets the same
                    // first-load or load-more failure display as a failed request.
                    onFailure(-99);
                    return;
                }
                // The first successful response removes the loading state for good; an empty first
                // page shows the empty-state text and returns before items or the list count are
                // touched.
                if(isFirstLoad){
                    isFirstLoad = false;
                    hideLoading();
                    if(beans.isEmpty()){
                        listView.setPageResult(0, "这里还是空的哦～");
                        return;
                    }
                }
                
                // Page 1 means a fresh load, so earlier rows are discarded; any other page
                // appends. An empty later page still reaches setListCount with 0.
                if (pageId == 1) {
                    items.clear();
                }
                items.addAll(beans);
                // Pruning runs after the merge, so the whole list is scanned again each time, not
                // only the new page.
                removeInvalidItems();
                adapter.notifyDataSetChanged();
                // Gets the page size before pruning, so removed entries still count toward how
                // full the page was.
                listView.setListCount(beans.size());
            }

            @Override
            public void onFailure(int errorCode) {
                // A failure before any success replaces the screen with the error text; a failure
                // on a later page only marks the list's load as failed and keeps the rows already
                // shown.
                if(isFirstLoad){
                    hideLoading();
                    listView.setPageResult(1, "加载失败！");
                }
                else{
                    listView.loadFailed();
                }
            }
            
        });
    }
    
    /**
     * Shows a bottom popup offering one action: position -1 clears every message, any other value
     * is an index into items for deleting one message. The request is sent only after the action
     * is tapped, and the mask view stays visible while the popup is open until the dismiss
     * listener hides it.
     */
    private void showActionPopup( final int position ){
        // 弹出窗口
        View popView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
        final TextView actionText = (TextView)popView.findViewById(R.id.pop_upload_pai);
        TextView cancelText = (TextView)popView.findViewById(R.id.pop_upload_cancel);
        // The layout also holds a third option; it is hidden so only the action and cancel entries
        // appear.
        popView.findViewById(R.id.pop_upload_recipe).setVisibility(View.GONE);
        
        // The final argument makes the popup focusable, so it takes key events such as back while
        // it is open.
        final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); 
        popupWindow.setAnimationStyle(R.style.AnimationPop);
        // Placed at the bottom edge of the window that holds anchorView().
        popupWindow.showAtLocation(anchorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        
        // maskView belongs to the base class; it is shown for exactly as long as the popup is
        // open.
        maskView.setVisibility(View.VISIBLE);
        
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() { 
                maskView.setVisibility(View.GONE);
            }
        });
        // The label follows the same -1 convention as the click handler below.
        if(position == -1){
            actionText.setText("清空");
        } else {
            actionText.setText("删除");
        }
        
        cancelText.setText("取消");
        actionText.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                // Dismissing first hides the popup and, through the listener, the mask before any
                // request starts.
                popupWindow.dismiss();
                
                //清空
                if(position == -1){
                    // Clearing uses the full-screen loading state because it affects the whole
                    // list; the local list is emptied only when the server reports success, so a
                    // failed request leaves every row in place.
                    showLoading(STATE_LOADING);
                    // The same category text is passed to deleteMessage, so both calls act on this
                    // list of messages.
                    ApiClient.clearMessages( activity, "aboutusers", new ResultCallback() {

                        @Override
                        public void onSuccess(Object object) {
                            hideLoading();
                            items.clear();
                            adapter.notifyDataSetChanged();
                            UiUtils.showToast(activity, "已清空");
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            hideLoading();
                            UiUtils.showToast(activity, "请求失败!");
                        }
                        
                    });
                }
                //删除
                else{
                    // The id is read from items at click time. On success that same item is
                    // removed from items.
                    final AboutMeListItemData target = items.get(position);
                    // Unlike clearing, deletion shows no loading state; a toast reports the
                    // outcome. Removal below is by object rather than by index, so rows that shift
                    // while the request is pending do not cause a different row to be removed.
                    ApiClient.deleteMessage(activity, target.id, "aboutusers", new ResultCallback(){

                        @Override
                        public void onSuccess(Object object) {
                            items.remove(target);
                            adapter.notifyDataSetChanged();
                            UiUtils.showToast(activity, "删除消息成功!");
                            
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            UiUtils.showToast(activity, "删除消息失败!");
                        }
                        
                    } );
                }
            }
        });
 
        // Cancel only dismisses; the dismiss listener then hides the mask.
        cancelText.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
    
    

    @Override
    public void onItemPress(int position) {
        
    }

    /**
     * Refresh and load-more both delegate to loadData; whether rows are replaced or appended is
     * decided there by pageId alone.
     */
    @Override
    public void onRefresh(int pageId, int pageSize) {
        loadData(pageId, pageSize);
    }

    @Override
    public void onLoadMore(int pageId, int pageSize) {
        loadData(pageId, pageSize);
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    protected boolean initTitleBar() {
        TextView titleView = (TextView)findViewById(R.id.base_banner_text_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("@我的");
        
        View backView = findViewById(R.id.base_banner_back_left);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        TextView clearView = (TextView)findViewById(R.id.base_banner_text_right);
        clearView.setVisibility(View.VISIBLE);
        clearView.setTextSize(16);
        clearView.setText("清空");
        clearView.setTextColor(Color.WHITE);
        clearView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no rows loaded there is nothing to clear, so the popup is not offered.
                if(items==null || items.isEmpty()){
                    return;
                }
                // -1 selects the clear-all branch of showActionPopup.
                showActionPopup(-1);
            }
        });
        
        return true;
    }

    @Override
    public void goBack() {
        finish();
    }
    
    

    @Override
    public void onClick(View v) {
        
    }



    /**
     * Adapter over the activity's items list; its row count comes straight from items.size(), so
     * it must be notified after each change to items.
     */
    private class AboutMeListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // View recycling: a new row is inflated only when no recycled view is offered, and its
            // holder travels in the view's tag so later binds skip the findViewById lookups.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_about_me_list, null);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ItemViewHolder)convertView.getTag();
            }
            final AboutMeListItemData item = items.get(position);
            // fix() is applied to each item before binding, and its result, not the stored item,
            // is what the holder displays.
            holder.bind(item.fix());
            // The listener is set again on every bind because a recycled row can show a different
            // position; the captured position is the one bound here.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionPopup(position);
                }
            });
            
            return convertView;
        }
        
        /**
         * Caches one row's child views and the thumbnail size in pixels, and fills them from one
         * message in bind.
         */
        class ItemViewHolder{
            
            public UserAvatarView avatarView;
            public TextView titleView;
            public View deleteButton;
            public TextView timeView;
            
            public View contentLayout;
            public ImageView contentImage;
            public TextView contentTitle;
            
            public TextView contentMsg;
            public TextView commentMsg;
            
            public int iconSize;
            
            ItemViewHolder(View root){
                avatarView = (UserAvatarView)root.findViewById(R.id.item_about_me_list_usericon);
                titleView = (TextView)root.findViewById(R.id.item_about_me_list_title);
                deleteButton = root.findViewById(R.id.item_about_me_list_delete);
                timeView = (TextView)root.findViewById(R.id.item_about_me_list_time);
                contentLayout = root.findViewById(R.id.item_about_me_list_content_lay);
                contentImage = (ImageView)root.findViewById(R.id.item_about_me_list_content_img);
                contentTitle = (TextView)root.findViewById(R.id.item_about_me_list_content_title);
                contentMsg = (TextView)root.findViewById(R.id.item_about_me_list_content_msg);
                commentMsg = (TextView)root.findViewById(R.id.item_about_me_list_comment_msg);
                // 60 dp converted to pixels once per holder and used as both width and height of
                // the thumbnail request.
                iconSize = UiUtils.dip2px(activity, 60);
            }
            
            
            public void bind( final AboutMeListItemData item ){
                avatarView.bindUser(activity, item.avatar, item.uid);
                // Parsed as HTML so only the user name is coloured, followed by the fixed mention
                // text.
                titleView.setText(Html.fromHtml("<font color='#ff6767'>" + item.username + "</font>@了你"));
                timeView.setText(item.dateline);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent( activity , UserCenterActivity.class );
                        intent.putExtra("uid", item.uid);
                        startActivity(intent);
                    }
                });
                
                commentMsg.setText(UiUtils.formatText(activity, item.commentnote));
                
                // Every visibility and line limit that a branch below may change is reset first,
                // so a recycled row does not keep the layout of a previous message type.
                contentLayout.setVisibility(View.VISIBLE);
                contentImage.setVisibility(View.VISIBLE);
                contentTitle.setVisibility(View.VISIBLE);
                contentMsg.setMaxLines(1);
                
                // Stays null when a branch sets no picture source, and the image load at the end
                // is then skipped.
                String contentIcon = null;
                //分享
                if(item.ctype.equals("pai")){
                    // For pai items a missing cover hides the image and a missing title hides the
                    // title line, giving the message two lines instead of one.
                    if(StringUtils.isEmpty(item.paiinfo.cover)){
                        contentImage.setVisibility(View.GONE);
                    } else {
                        contentIcon = item.paiinfo.cover;
                    }
                    
                    if(StringUtils.isEmpty(item.paiinfo.title)){
                        contentTitle.setVisibility(View.GONE);
                        contentMsg.setMaxLines(2);
                    } else {
                        contentTitle.setText(item.paiinfo.title);
                    }
                    contentMsg.setText(item.paiinfo.painame);
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, PaiDetailsActivity.class );
                            intent.putExtra("pai_id", item.paiinfo.paiid);
                            startActivity(intent);
                        }
                    });
                }
                //菜谱
                else if(item.ctype.equals("recipe")){
                    contentIcon = item.recipeinfo.cover;
                    contentTitle.setText(item.recipeinfo.recipename);
                    contentMsg.setText("原料：" + item.recipeinfo.mainingredient);
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, RecipeDetailActivity.class );
                            // The recipe id arrives as text and is parsed to an int, with -1 when
                            // parsing fails.
                            intent.putExtra("id",StringUtils.parseInt(item.recipeinfo.recipeid, -1));
                            intent.putExtra("title", item.recipeinfo.recipename);
                            startActivity(intent);
                        }
                    });
                }
                //菜单
                else if(item.ctype.equals("collect")){
                    contentIcon = item.collectinfo.cover;
                    contentTitle.setText(item.collectinfo.collectname);
                    contentMsg.setText(item.collectinfo.message);
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity , CollectRecipeActivity.class);
                            intent.putExtra("collection_id", item.collectinfo.collectid);
                            startActivity(intent);
                        }
                    });
                }
                else if(item.ctype.equals("mofang")){
                    contentIcon = item.mofanginfo.cover;
                    contentTitle.setText(item.mofanginfo.mofangname);
                    contentMsg.setText(item.mofanginfo.message);
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MofangDetailsActivity02.class);
                            intent.putExtra("mfid", item.mofanginfo.mofangid);
                            startActivity(intent);
                        }
                    });
                }
                //文章
                else if(item.ctype.equals("article")){
                    contentIcon = item.articleinfo.cover;
                    contentTitle.setText(item.articleinfo.articlename);
                    contentMsg.setText(item.articleinfo.message);
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity , HealthlyDetailActivity.class);
                            intent.putExtra("id", item.articleinfo.articleid);
                            startActivity(intent);
                        }
                    });
                }

                //商品
                else if(item.ctype.equals("goods")){
                    contentIcon = item.goodsinfo.cpicurl;
                    contentTitle.setText(item.goodsinfo.cname);
                    // The goods name and a coloured price are combined into one HTML string for
                    // the message line.
                    contentMsg.setText(Html.fromHtml(item.goodsinfo.slname+" <font color='#ff6767'>¥"+item.goodsinfo.mprice+"</font>"));
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,ShoppingGoodsDetailsActivity.class);
                            intent.putExtra("id", item.goodsinfo.cid);
                            startActivity(intent);
                        }
                    });
                }
                //视频
                else if(item.ctype.equals("video")){
                    contentIcon = item.videoinfo.pic80;
                    contentTitle.setText(item.videoinfo.video_name);
                    contentMsg.setText(item.videoinfo.message);
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                
                //其他消息
                else{
                    // Any ctype not matched above hides the whole content block, leaving only the
                    // header, time and comment text.
                    contentLayout.setVisibility(View.GONE);
                }
                
                // Loaded at the fixed square size computed in the holder's constructor.
                if(contentIcon!=null){
                    GlideHelper.loadImage(activity, contentIcon, contentImage, iconSize, iconSize);
                }
            }
        }
    }
    
    

}
