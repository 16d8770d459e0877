/*
 * Shows the comments on one collection, named by the "collect_id" extra, in a paged
 * pull-to-refresh list that can be sorted three ways. Each of the three banner buttons stores its
 * order in sortOrder, resets the list and asks for page 1 of 20. onCreate clicks one of them to
 * start the first load. The list's refresh and load-more callbacks call the same loadComments with
 * the list's own page numbers. Results go through CommentAdapter into the shared comments field,
 * which each CommentViewHolder renders and which onItemClick and deleteComment read by position.
 * Tapping your own comment offers deletion in a popup, while tapping another opens the reply
 * screen, and a RESULT_OK return reloads page 1.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own refresh listener, so list paging events land in onRefresh and onLoadMore
 * below.
 */
public class CollectCommentList extends BaseActivity implements RefreshListView.OnRefreshListener {
    private RefreshListView listView;
    private CommentAdapter adapter;
    /**
     * Backing list for the adapter, onItemClick and deleteComment. setComments replaces it on page
     * 1 and appendComments grows it on later pages, so its indexes match adapter positions.
     */
    private List<CommentListItemBean> comments;
    private BaseActivity activity;
    private String collectId;
    /**
     * Stays true until the first non-null page arrives. While it is true, loadComments shows the
     * loading layout, and a failure puts "加载失败" on the list.
     */
    private boolean isFirstLoad;
    private TextView countText;
    /**
     * Holds one of "hot", "asc" or "desc". It is sent with every list request and also read while
     * binding rows, where "hot" drops the floor number.
     */
    private String sortOrder;
    private View hotButton, ascButton, descButton;
    /**
     * Read only by finish(); when it is true, the activity returns RESULT_OK with an
     * "_isSuccessed" extra.
     */
    private boolean isSuccessed = false;
    private View popupView;
    private PopupWindow popupWindow;

    /**
     * The adapter and list exist before onCreate attaches them, and "desc" is the default order.
     */
    public CollectCommentList() {
        comments = new ArrayList<CommentListItemBean>();
        adapter = new CommentAdapter();
        isFirstLoad = true;
        sortOrder = "desc";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectId = getIntent().getStringExtra("collect_id");
        // Without a collection id nothing can be loaded, so the activity closes before any layout
        // is inflated.
        if (StringUtils.isEmpty(collectId)) {
            finish();
            return;
        }
        setContentView(R.layout.lay_recipe_comment_list);
        activity = this;
        initViews();
        // The start order is applied by clicking a banner button, so the same handler selects it
        // and loads page 1. The click handler's guard checks isSelected, not sortOrder, so setting
        // "hot" first does not block the click.
        if (getIntent().getBooleanExtra("isHot", false)) {
            sortOrder = "hot";
            hotButton.performClick();
        }else{
            descButton.performClick();
        }
    }


    private void initBannerViews() {
        countText = (TextView) findViewById(R.id.lay_recipe_comment_list_banner_num);
        hotButton = findViewById(R.id.lay_recipe_comment_list_banner_hot_lay);
        ascButton = findViewById(R.id.lay_recipe_comment_list_banner_asc_lay);
        descButton = findViewById(R.id.lay_recipe_comment_list_banner_desc_lay);
        hotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the mode that is already selected does nothing, so a repeated tap does
                // not reset and reload the list.
                if (hotButton.isSelected()) return;
                listView.hideScrollToTop();
                // The list is reset before the new order is stored, and only then is page 1
                // requested, so the request carries the new order.
                resetListView(listView);
                hotButton.setSelected(true);
                ascButton.setSelected(false);
                descButton.setSelected(false);
                sortOrder = "hot";
                loadComments(1, 20);
            }
        });
        ascButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the hot button, for ascending order.
                if (ascButton.isSelected()) return;
                listView.hideScrollToTop();
                resetListView(listView);
                ascButton.setSelected(true);
                hotButton.setSelected(false);
                descButton.setSelected(false);
                sortOrder = "asc";
                loadComments(1, 20);
            }
        });
        descButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps again, for descending order, which is also the default.
                if (descButton.isSelected()) return;
                listView.hideScrollToTop();
                resetListView(listView);
                descButton.setSelected(true);
                hotButton.setSelected(false);
                ascButton.setSelected(false);
                sortOrder = "desc";
                loadComments(1, 20);
            }
        });
    }

    private void initViews() {
        initBannerViews();
        listView = (RefreshListView) findViewById(R.id.lay_recipe_comment_listview);
        listView.setOnRefreshListener(this);
        // The scroll-to-top anchor is offset from the screen size. For example, with screenWidth
        // 1080 and dip2px(20) = 60, x is 480, and with screenHeight 1920 and dip2px(120) = 360, y
        // is 1560.
        listView.setScrollToTopAnchor(maskView, screenWidth / 2 - UiUtils.dip2px(this, 20),
                screenHeight - UiUtils.dip2px(this, 120));
        listView.setAdapter(adapter);
        listView.setPadding(0, 0, 0, UiUtils.dip2px(activity, 50));
        findViewById(R.id.lay_recipe_comment_list_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a logged-in user; otherwise the login screen opens and no result
                // is awaited.
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, CollectCommentActivity.class);
                intent.putExtra("collect_id", collectId);
                // Request code 10001 is shared with the reply path in onItemClick, so
                // onActivityResult reloads page 1 for either.
                startActivityForResult(intent, 10001);
            }
        });
    }


    /**
     * Fetches the total count separately from the list. On success the result is cast to String,
     * formatted and written into the banner as "共N条", and on failure the old text stays.
     */
    private void loadCommentCount() {
        CommentApi.getCommentCount(this, collectId, "collectid", new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                countText.setText("共" + StringUtils.formatCount((String) object) + "条");
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    /**
     * 加载评论
     */
    public void loadComments(final int pageNum, int pageSize) {
        // The loading layout appears only before the first successful page. The count is fetched
        // again only with page 1, which covers sort changes, pull-to-refresh and returns from the
        // comment screen.
        if (isFirstLoad) {
            showLoadingLayout(STATE_LOADING);
        }
        if (pageNum == 1) {
            loadCommentCount();
        }
        CommentApi.getCommentList(activity, collectId, "collectid", String.valueOf(pageNum),
                String.valueOf(pageSize), sortOrder, new ResultCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object) {
                        ArrayList<CommentListItemBean> cmData = (ArrayList<CommentListItemBean>) object;
                        // A null result is routed into onFailure with code -99, so it takes the
                        // same error path as a failed request.
                        if (cmData == null) {
                            onFailure(-99);
                            return;
                        }
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            hideLoadingLayout();
                        }
                        // An empty page reports zero items to the list. On page 1 it also shows
                        // "暂无评论"; on later pages it shows no message.
                        if (cmData.isEmpty()) {
                            listView.setPageResult(0, pageNum == 1 ? "暂无评论" : null);
                            return;
                        }
                        // Page 1 replaces the adapter data, so a new order or a refresh never
                        // mixes with old rows. Later pages are appended.
                        if (pageNum == 1) {
                            adapter.setComments(cmData);
                        } else {
                            adapter.appendComments(cmData);
                        }
                        // Only this page's size is reported, for example 7 for a short last page,
                        // not the total the adapter now holds.
                        listView.setListCount(cmData.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // The loading layout is hidden on every failure. "加载失败" shows only while
                        // no page has loaded yet, because isFirstLoad stays true after failures.
                        hideLoadingLayout();
                        if (isFirstLoad) {
                            listView.setPageResult(0, "加载失败");
                        }
                        listView.loadFailed();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 10001 triggers a reload. The footer is shown and page 1 is
        // fetched again in the current order, which also refreshes the count.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    listView.showLoadingFooter();
                    loadComments(1, 20);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Refresh and load-more both pass the list's page numbers straight through, so the paging
     * position is kept by RefreshListView.
     */
    @Override
    public void onRefresh(int pageNum, int pageSize) {
        loadComments(pageNum, pageSize);
    }

    @Override
    public void onLoadMore(int pageNum, int pageSize) {
        loadComments(pageNum, pageSize);
    }

    public void onItemClick(final int position) {
        // Clicks are ignored silently when logged out, when there are no comments, or when the
        // position is outside the current list.
        if (!UserSession.isLoggedIn()) return;
        if (comments == null || comments.isEmpty()) return;
        if (position < 0 || position >= comments.size()) return;
        final CommentListItemBean bean = comments.get(position);
        // The author id is compared with the session uid as strings; a match means the comment is
        // your own and the delete menu opens.
        String userId = UserSession.getUid();
        // 删除自己的评论
        if (bean.authorid.equals(userId)) {
            showItemMenu(bean, position);
        } else {
            // Another user's comment opens the comment screen. The comment is serialized under
            // "_comment_item" along with the collection id, and a reload follows through request
            // 10001.
            Intent intent = new Intent(this, CollectCommentActivity.class);
            Bundle bundle = new Bundle();
            if (bean != null) {
                bundle.putSerializable("_comment_item", bean);
            }
            bundle.putString("collect_id", collectId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 10001);
        }

    }

    private void showItemMenu(final CommentListItemBean bean, final int position) {
        // The popup view is inflated once and reused for every menu.
        if (popupView == null) {
            popupView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
        }
        // Any earlier window is dismissed and dropped, and a new PopupWindow wraps the same view
        // each time.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) popupWindow.dismiss();
            popupWindow = null;
        }
        TextView deleteText = (TextView) popupView.findViewById(R.id.pop_upload_pai);
        TextView complainText = (TextView) popupView.findViewById(R.id.pop_upload_recipe);
        TextView cancelText = (TextView) popupView.findViewById(R.id.pop_upload_cancel);
        TextView expandButton = (TextView) popupView.findViewById(R.id.pop_upload_expand);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        popupWindow.setAnimationStyle(R.style.AnimationPop);
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.main, null), Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The mask is shown with the popup and hidden only in the dismiss listener, so every way
        // of closing the popup clears it.
        maskView.setVisibility(View.VISIBLE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
            }
        });

        // The shared layout has four entries. Here only the first entry, relabelled "删除", and
        // cancel stay visible.
        complainText.setVisibility(View.GONE);
        expandButton.setVisibility(View.GONE);
        deleteText.setText("删除");
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                // The popup closes before the request starts. The captured bean's cid and the
                // session uid identify the comment to delete.
                deleteComment(UserSession.getUid(), bean.cid, position);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * The reference is cleared after dismissal so showItemMenu builds a fresh window; the dismiss
     * listener still hides the mask.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void deleteComment(String userId, final String eid, final int position) {
        showProgressDialog(this, null, "正在删除评论,请稍后...");
        ApiClient.deleteComment(this, eid, userId, "", "", new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // The reply is parsed as an integer. 1 means deleted and 0 means the delete was
                // refused. Any other value, including -1 when parsing fails, shows the timeout
                // message with the code appended.
                int rc = -1;
                try {
                    rc = Integer.valueOf(object.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (rc == 1) {
                    UiUtils.showToast(activity, "删除成功");
                    loadCommentCount();
                    // On success the row, looked up by its comment id, is removed in place, without
                    // reloading the list. Only the count is fetched again.
                    for (int i = 0; i < comments.size(); i++) {
                        if (eid.equals(comments.get(i).cid)) {
                            comments.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (rc == 0) {
                    UiUtils.showToast(activity, "删除失败");
                } else {
                    UiUtils.showToast(activity, "网络超时，请稍后再试..." + rc);
                }
                // The progress dialog is closed on every branch of success as well as in
                // onFailure.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int errorCode) {
                UiUtils.showToast(activity, "网络超时，请稍后再试...");
                dismissProgressDialog();
            }
        });
    }


    /**
     * Holds one row's views. It is created once per inflated row, kept as the row's tag and
     * rebound on every getView, so bindData must set or reset each view because rows are recycled.
     */
    public class CommentViewHolder {
        UserAvatarView avatarView;
        TextView nameText;
        TextView dateText;
        TextView referenceText;
        ImageView replyImage;
        TextView replyMsgText;
        RelativeLayout replyImageLay;
        View itemView;

        /**
         * Both text views get a 1.4 line-spacing multiplier. The reference line stays hidden until
         * bindData finds a quoted comment.
         */
        public CommentViewHolder(ViewGroup itemView) {
            this.itemView = itemView;
            avatarView = (UserAvatarView) itemView.findViewById(R.id.item_comment_list_photo);
            nameText = (TextView) itemView.findViewById(R.id.item_comment_list_name);
            dateText = (TextView) itemView.findViewById(R.id.item_comment_list_date);
            referenceText = (TextView) itemView.findViewById(R.id.item_comment_list_reference_control);
            referenceText.setLineSpacing(0f, 1.4f);
            replyImage = (ImageView) itemView.findViewById(R.id.item_comment_list_reply_image);
            replyMsgText = (TextView) itemView.findViewById(R.id.item_comment_list_reply_msg);
            replyMsgText.setLineSpacing(0f, 1.4f);
            replyImageLay = (RelativeLayout) itemView.findViewById(R.id.item_comment_list_reply_image_lay);

            referenceText.setVisibility(View.GONE);
        }

        /**
         * Binds one bean into the recycled row: avatar, optional picture, name, date or floor,
         * message with mentions, and quoted text. Each optional part is shown or hidden every
         * time.
         */
        public void bindData(final CommentListItemBean bean, final int position, BaseAdapter adapter) {
            this.avatarView.bindAvatar(activity, bean.avatar, bean.authorid);
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), UserCenterActivity.class);
                    intent.putExtra("uid", bean.authorid + "");
                    startActivity(intent);
                }
            });
            // With a picture, the view starts as a 125dp square and is resized when the bitmap
            // arrives. Without one, it is hidden and its click listener removed, so a recycled row
            // keeps neither.
            if (bean.pic != null && !bean.pic.equals("")) {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) replyImage.getLayoutParams();
                layoutParams.height = UiUtils.dip2px(activity, 125);
                layoutParams.width = UiUtils.dip2px(activity, 125);
                replyImage.setLayoutParams(layoutParams);
                replyImage.setVisibility(View.VISIBLE);
                final int  maxWidth = screenWidth - UiUtils.dip2px(activity, 99);
                ImageLoader.loadImage(replyImage, bean.pic, 0, new ImageLoadListener() {
                    @Override
                    public void onImageLoaded(ImageView imageView, Bitmap bitmap, String loadingUrl, boolean isFullLoaded) {
                        if (bitmap == null) return;
                        if (imageView == null) return;
                        // scale the picture to the full available width, keeping its aspect ratio
                        float rawWidth = bitmap.getWidth();
                        float rawHeight = bitmap.getHeight();
                        // The bitmap is scaled to maxWidth, which is the screen width minus 99dp,
                        // keeping its ratio. For example, maxWidth 780 and a 1200x900 bitmap give
                        // scaleBase 0.65 and a height of 585.
                        float scaleBase = (float) maxWidth / rawWidth;
                        layoutParams.height = (int) (rawHeight * scaleBase);
                        layoutParams.width = maxWidth;
                        imageView.setLayoutParams(layoutParams);
                    }
                });
                replyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePreviewActivity.openSingle(activity, bean.pic);
                    }
                });
            } else {
                replyImage.setVisibility(View.GONE);
                replyImage.setOnClickListener(null);
            }
            nameText.setText(bean.author);
            // Rows show "N#，date" except in hot order, or when floors is empty or holds the
            // literal text "null", where only the date shows.
            if (sortOrder.equals("hot") || StringUtils.isEmpty(bean.floors)
                    || bean.floors.equals("null")) {
                dateText.setText(bean.dateline);
            } else {
                dateText.setText(bean.floors + "#，" + bean.dateline);
            }

            bindMessage(bean);

            // A quoted comment shows only when both its id and the quoted user's name are
            // non-empty. Its text is "name: message" passed through toSpannable.
            if (bean.ccid != null && !bean.ccid.equals("") && bean.cuname != null && !bean.cuname.equals("")) {
                SpannableString spanString = UiUtils.toSpannable(activity, bean.cuname + ": " + bean.cmessage);
                referenceText.setText(spanString);
                referenceText.setVisibility(View.VISIBLE);
            } else {
                referenceText.setVisibility(View.GONE);
            }
        }

        private void bindMessage(final CommentListItemBean bean) {
            // Without mentions, the message goes through toSpannable unchanged and gets no link
            // spans.
            if (bean.aboutusers == null || bean.aboutusers.isEmpty()) {
                replyMsgText.setText(UiUtils.toSpannable(activity, bean.message));
                return;
            }
            // append " @username" for every mentioned user and remember where each mention sits
            ArrayList<HashMap<String, Integer>> mentions = new ArrayList<>();
            String message = bean.message;
            for (CommentListItemBean.AboutuserDeta aboutuser : bean.aboutusers) {
                HashMap<String, Integer> mention = new HashMap<>();
                // Each mention stores the uid (0 if it does not parse) and the start and end
                // offsets in the growing string, with the leading space included. For example,
                // message "hi" and user "amy" give start 2 and end 7 for " @amy".
                mention.put("uid", StringUtils.toInt(aboutuser.uid, 0));
                mention.put("start_index", message.length());
                message += " @" + aboutuser.username;
                mention.put("end_index", message.length());
                mentions.add(mention);
            }
            // The spans use offsets taken from the plain string, so they line up only while
            // toSpannable keeps character positions.
            SpannableString spanString = UiUtils.toSpannable(activity, message);
            for (final HashMap<String, Integer> item : mentions) {
                // Each span opens the mentioned user's center when clicked. It is drawn in red
                // with no underline.
                spanString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, UserCenterActivity.class);
                                intent.putExtra("uid", String.valueOf(item.get("uid")));
                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(0xFFFF6767);
                                ds.setUnderlineText(false);
                            }

                        }, item.get("start_index"), item.get("end_index"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementMethod lets the clickable spans receive touches. It is set only on rows
            // that have mentions.
            replyMsgText.setMovementMethod(LinkMovementMethod.getInstance());
            replyMsgText.setText(spanString, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Adapter over the activity's comments field. getItem returns null, so callers index comments
     * directly, and item ids are simply positions.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return comments != null ? comments.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder = null;
            // A new row is inflated and given a holder only when there is no recycled view;
            // otherwise the holder comes from the view's tag.
            if (convertView == null) {
                ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_comment_list, null);
                convertView = itemView;
                holder = new CommentViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            CommentListItemBean bean = comments.get(position);
            holder.bindData(bean, position, this);

            // The message text and the whole row both call onItemClick with the position captured
            // at bind time.
            holder.replyMsgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            return convertView;
        }

        /**
         * Clears the old list, then makes the given list the field itself. Later appends and
         * removals therefore change that list, and the data set is invalidated.
         */
        public boolean setComments(List<CommentListItemBean> cmData) {
            if (comments != null) comments.clear();
            comments = cmData;
            notifyDataSetInvalidated();
            return true;
        }

        /**
         * Returns false for null input. Otherwise it creates the list if needed, adds each bean to
         * the end and notifies.
         */
        public boolean appendComments(List<CommentListItemBean> cmData) {
            if (cmData == null) return false;
            if (comments == null) comments = new ArrayList<CommentListItemBean>();
            for (int i = 0; i < cmData.size(); i++) {
                CommentListItemBean bean = cmData.get(i);
                comments.add(bean);
            }
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Besides allowing swipe-back, this shows the title banner with "评论" and a back button that
     * calls finish.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        TextView titleBannerTextView = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView titleBannerLeftButton = (ImageView) findViewById(R.id.base_banner_back_left);
        titleBannerTextView.setVisibility(View.VISIBLE);
        titleBannerLeftButton.setVisibility(View.VISIBLE);
        titleBannerTextView.setText("评论");
        titleBannerLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return true;
    }

    @Override
    public void onDataLoaded() {
        finish();
    }

    /**
     * Always reports that no more data remains.
     */
    @Override
    public boolean hasMore() {
        return false;
    }


    @Override
    public void onItemPress(int position) {

    }

    @Override
    public void finish() {
        // isSuccessed decides only whether RESULT_OK with "_isSuccessed" is set before finishing;
        // otherwise no result is set here.
        if (isSuccessed) {
            Intent result = new Intent();
            result.putExtra("_isSuccessed", true);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

}
