/*
 * Binds feed entries into one shared row layout, deciding per entry from its template_id which
 * parts of the row to show, and routes taps on those parts to detail screens or to favourite and
 * like requests. Image sizes in pixels are computed once from the fragment's screen width and
 * reused on every bind. convert first refreshes the favourite, like and comment counters, then,
 * unless the entry is marked _isNotify, resets the row and fills the body for the entry's
 * template. Opening most detail screens records the tapped position in a per-kind field.
 * onActivityResult later passes the result to a handler that checks the id still matches, adjusts
 * the counts, marks the entry _isNotify and requests a one-row refresh, so the next convert for
 * that row stops after the counters.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.CommentActivity;
import com.valdadex.android.activity.MenuDetailsActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.PaiDetailsActivity;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.FeedListModle;
import com.valdadex.android.modle.PaiDetailUrlModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.MscListIconView;
import com.valdadex.android.view.UserAvatarView;

import java.util.HashMap;

/**
 * Every entry is inflated from R.layout.item_feedlist and there is a single view type, so each
 * template only hides and shows views inside the same layout.
 */
public class FeedListAdapter extends BaseQuickAdapter<FeedListModle, BaseViewHolder> {
    private MscBaseFragment fragment;
    /**
     * Read from the fragment once at construction and never reassigned. It is used for dp
     * conversion, image loading and starting activities.
     */
    private Activity activity;
    /**
     * Copied from the fragment's screenWidth field at construction. Every pixel size below derives
     * from it and none is recomputed later.
     */
    private int screenWidth;
    private int fullImageSize;       // 全宽图：screenWidth - dp(82)
    private int thumbSize;            // 缩略图：dp(60)
    private int singleImageSize;     // 单图宽度：内容宽度的 2/3
    private int doubleImageSize;     // 双图尺寸
    private int tripleImageSize;     // 三图尺寸
    private int quadImageSize;       // 四图尺寸
    /**
     * Cap for a single photo's height, about 1.82 times singleImageSize. bindPhoto clamps tall
     * photos to it.
     */
    private int maxImageHeight;      // 单图最大高度

    // 回调位置跟踪
    private int collectPosition = -1;
    private int mofangPosition = -1;
    /**
     * Unlike the other position fields this one has package access. The favourite tap on a recipe
     * entry also clears it to -1, so a pending recipe detail result then matches no row.
     */
    int recipePosition = -1;
    private int paiPosition = -1;
    private int commentPosition = -1;

    /**
     * getActivity() is read here and initSizes uses it straight away for dp conversion, so
     * construct the adapter once the fragment has an activity.
     */
    public FeedListAdapter(MscBaseFragment fragment) {
        super(R.layout.item_feedlist);
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.screenWidth = fragment.screenWidth;

        // Sizes are ready before any bind, and the single child-click listener is registered once
        // here. convert only marks which child ids are clickable, and this listener dispatches on
        // the view id.
        initSizes();
        setupChildClicks();
    }

    /**
     * Worked example, if dpToPx gives 246 px for 82 dp, 15 for 5 and 30 for 10 on a 1080 px
     * screen: content 834, single 556, double (834-15)/2 = 409, triple (834-30)/3 = 268, quad
     * (409-15)/2 = 197, max height (int)(556/0.55) = 1010. Integer division truncates, so two
     * doubles plus the 5 dp gap stay within the content width (833 ≤ 834), and two quads plus the
     * gap fit one double (409). fullImageSize works out to the same value as contentWidth.
     */
    private void initSizes() {
        // 全宽图
        fullImageSize = screenWidth - MscTools.dpToPx(activity, 82);

        // 缩略图
        thumbSize = MscTools.dpToPx(activity, 60);

        // 计算缩放尺寸
        int contentWidth = screenWidth - MscTools.dpToPx(activity, 82);
        // 单图宽度：内容宽度的 2/3
        singleImageSize = contentWidth * 2 / 3;
        // 双图尺寸
        doubleImageSize = (contentWidth - MscTools.dpToPx(activity, 5)) / 2;
        // 三图尺寸
        tripleImageSize = (contentWidth - MscTools.dpToPx(activity, 10)) / 3;
        // 四图尺寸
        quadImageSize = (doubleImageSize - MscTools.dpToPx(activity, 5)) / 2;

        // 单图最大高度：单图宽度 / 0.55
        maxImageHeight = (int) (singleImageSize / 0.55);
    }

    /**
     * Binding runs in two stages. The counter stage always runs and sets the favourite, like and
     * comment icons from UserLocalCache and from the entry's counts. The body stage is skipped
     * once when _isNotify is set, which lets the result handlers refresh counts without redrawing
     * text and images. Template ids are matched with String.contains against comma-joined lists,
     * so getTemplate_id() must not be null. A new id has to be added to the matching lists in
     * convert, setupChildClicks and onRecipeChanged.
     */
    @Override
    protected void convert(BaseViewHolder helper, FeedListModle feedListModle) {
        // 处理收藏按钮
        MscListIconView iconView03 = helper.getView(R.id.item_feedlist_fav);
        // In BaseViewHolder the boolean of setGone means visible: true shows the view and false
        // sets it to GONE. The favourite icon is shown and clickable for every entry.
        helper.addOnClickListener(R.id.item_feedlist_fav);
        helper.setGone(R.id.item_feedlist_fav, true);

        // 根据模板类型处理收藏/赞
        if ("10004,10019,10071,10013,10073".contains(feedListModle.getTemplate_id())) {
            // Recipe group: like and comment are shown. The selected states come from
            // UserLocalCache keyed by recipe id, while the numbers come from the entry's own
            // counts.
            helper.addOnClickListener(R.id.item_feedlist_zan);
            helper.addOnClickListener(R.id.item_feedlist_comment);
            helper.setGone(R.id.item_feedlist_zan, true);
            helper.setGone(R.id.item_feedlist_comment, true);
            MscListIconView iconView01 = helper.getView(R.id.item_feedlist_zan);
            MscListIconView iconView02 = helper.getView(R.id.item_feedlist_comment);
            iconView03.setSelected(UserLocalCache.isRecipeFavored(feedListModle.getTemplate_data().getRecipe_id()));
            iconView01.setSelected(UserLocalCache.isRecipeLiked(feedListModle.getTemplate_data().getRecipe_id()));
            iconView03.setText(feedListModle.getTemplate_data().getFavCount());
            iconView01.setText(feedListModle.getTemplate_data().getZanCount());
            iconView02.setText(feedListModle.getTemplate_data().getCommentCount());
        } else if ("10011,10012,10033,10024,10035,10072,10018,10034,10074".contains(feedListModle.getTemplate_id())) {
            // Pai group: the same counters as the recipe group, with the cache keyed by pai id.
            helper.addOnClickListener(R.id.item_feedlist_zan);
            helper.addOnClickListener(R.id.item_feedlist_comment);
            helper.setGone(R.id.item_feedlist_zan, true);
            helper.setGone(R.id.item_feedlist_comment, true);
            MscListIconView iconView01 = helper.getView(R.id.item_feedlist_zan);
            MscListIconView iconView02 = helper.getView(R.id.item_feedlist_comment);
            iconView03.setSelected(UserLocalCache.isPaiFav(feedListModle.getTemplate_data().getPai_id()));
            iconView01.setSelected(UserLocalCache.isPaiLiked(feedListModle.getTemplate_data().getPai_id()));
            iconView03.setText(feedListModle.getTemplate_data().getFavCount());
            iconView01.setText(feedListModle.getTemplate_data().getZanCount());
            iconView02.setText(feedListModle.getTemplate_data().getCommentCount());
        } else if (feedListModle.getTemplate_id().equals("10032")) {
            iconView03.setSelected(UserLocalCache.isMofangFav(feedListModle.getTemplate_data().getMfid()));
            iconView03.setText(feedListModle.getTemplate_data().getFavCount());
            helper.setGone(R.id.item_feedlist_zan, false);
            helper.setGone(R.id.item_feedlist_comment, false);
        } else if (feedListModle.getTemplate_id().equals("10030")) {
            iconView03.setSelected(UserLocalCache.isCollectFav(feedListModle.getTemplate_data().getCollect_id()));
            iconView03.setText(feedListModle.getTemplate_data().getFavCount());
            helper.setGone(R.id.item_feedlist_zan, false);
            helper.setGone(R.id.item_feedlist_comment, false);
        }

        // The result handlers set this flag right before notifyItemRangeChanged. Clearing it here
        // makes the skip one-shot, so the next full bind of this entry, for example after
        // scrolling back, draws the body again.
        if (feedListModle._isNotify) {
            feedListModle._isNotify = false;
            return;
        }

        // 处理头像
        UserAvatarView avatarView = helper.getView(R.id.item_feedlist_avatar);
        // The avatar gets the fragment and the uid. A tap on it goes to the avatar case of the
        // child-click listener, which opens the user centre for that uid.
        avatarView.setAvatar(fragment, feedListModle.getTemplate_data().getAvatar(), feedListModle.getTemplate_data().getUid());
        helper.addOnClickListener(R.id.item_feedlist_avatar);
        helper.setText(R.id.item_feedlist_subject, feedListModle.getTitle(activity));
        helper.setText(R.id.item_feedlist_dateline, MscTools.formatRelativeTimeText(feedListModle.getTemplate_data().getDateline()));

        // 重置内容
        resetViews(helper);

        // 根据类型处理内容
        if (feedListModle.getTemplate_id().equals("10004")) {
            // 菜谱类型 - 全宽图
            helper.setGone(R.id.item_feedlist_imageview01, true);
            // Template 10004 shows one full-width picture. Only the height is set, to
            // fullImageSize, so the width comes from the layout, and the loader is asked for a
            // square of that size.
            ImageView imageView = helper.getView(R.id.item_feedlist_imageview01);
            imageView.getLayoutParams().height = fullImageSize;
            imageView.requestLayout();
            ImageLoader.display(activity, feedListModle.getTemplate_data().getRecipe_bigimg(), imageView, fullImageSize, fullImageSize);
            TextView textView01 = helper.getView(R.id.item_feedlist_message01);
            // Both texts are capped at one line here. resetViews has already restored unlimited
            // lines and normal weight, so these settings don't carry over into a recycled row
            // bound with another template.
            textView01.setMaxLines(1);
            TextView textView02 = helper.getView(R.id.item_feedlist_title01);
            textView02.setMaxLines(1);
            textView02.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            helper.setGone(R.id.item_feedlist_title01, true);
            helper.setGone(R.id.item_feedlist_message01, true);
            helper.setText(R.id.item_feedlist_title01, feedListModle.getTemplate_data().getRecipe_name());
            helper.setText(R.id.item_feedlist_message01, feedListModle.getTemplate_data().getSummary());
            // The picture, the name and the summary all open the recipe detail through the shared
            // listener.
            helper.addOnClickListener(R.id.item_feedlist_imageview01);
            helper.addOnClickListener(R.id.item_feedlist_title01);
            helper.addOnClickListener(R.id.item_feedlist_message01);

        } else if ("10011,10012,10033".contains(feedListModle.getTemplate_id())) {
            // 拍图类型
            TextView textView01 = helper.getView(R.id.item_feedlist_title01);
            // A pai without a name moves its summary into the title view, up to five lines. The
            // message view stays hidden and is given no click listener.
            if (StringUtils.isEmpty(feedListModle.getTemplate_data().getPainame())) {
                helper.setGone(R.id.item_feedlist_message01, false);
                helper.setGone(R.id.item_feedlist_title01, true);
                helper.setText(R.id.item_feedlist_title01, StringUtils.toDisplayText(activity, feedListModle.getTemplate_data().getSummary()));
                textView01.setMaxLines(5);
            } else {
                // A pai with a name shows it as one bold line and puts the summary in the message
                // view, up to three lines. resetViews puts back the text size and colour changed
                // below before the next bind.
                textView01.setMaxLines(1);
                textView01.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                helper.setGone(R.id.item_feedlist_message01, true);
                TextView textView02 = helper.getView(R.id.item_feedlist_message01);
                textView02.setTextSize(14);
                textView02.setMaxLines(3);
                textView02.setTextColor(0xff111111);
                helper.setGone(R.id.item_feedlist_title01, true);
                helper.setText(R.id.item_feedlist_title01, StringUtils.toDisplayText(activity, feedListModle.getTemplate_data().getPainame()));
                helper.setText(R.id.item_feedlist_message01, StringUtils.toDisplayText(activity, feedListModle.getTemplate_data().getSummary()));
                helper.addOnClickListener(R.id.item_feedlist_message01);
            }
            // The title opens the pai detail in both cases.
            helper.addOnClickListener(R.id.item_feedlist_title01);

            // 处理多图
            if (feedListModle.getTemplate_data().photolist != null && !feedListModle.getTemplate_data().photolist.isEmpty()) {
                // A null or empty photolist hides the whole photo grid. Otherwise bindPhotos
                // chooses a layout by photo count.
                bindPhotos(helper, feedListModle);
            } else {
                helper.setGone(R.id.item_feedlist_paiimg_img_parent, false);
            }

            // 处理引用链接
            if (feedListModle.getTemplate_data().parserurl != null && feedListModle.getTemplate_data().parserurl.size() > 0) {
                // Only the first two parserurl entries are bound. Each goes to the url box when
                // its quotetype is "url" and to the quote box otherwise. If both are of the same
                // kind, the second binds into the same box after the first and replaces it. The
                // root is shown here, but each inner box stays hidden from resetViews until
                // bindUrl or bindQuote shows it.
                helper.setGone(R.id.lay_pai_quote_root, true);
                if (feedListModle.getTemplate_data().parserurl.get(0).getQuotetype().equals("url")) {
                    bindUrl(helper, feedListModle.getTemplate_data().parserurl.get(0));
                } else {
                    bindQuote(helper, feedListModle.getTemplate_data().parserurl.get(0));
                }
                if (feedListModle.getTemplate_data().parserurl.size() > 1) {
                    if (feedListModle.getTemplate_data().parserurl.get(1).getQuotetype().equals("url")) {
                        bindUrl(helper, feedListModle.getTemplate_data().parserurl.get(1));
                    } else {
                        bindQuote(helper, feedListModle.getTemplate_data().parserurl.get(1));
                    }
                }
            }

        } else if ("10019,10071".contains(feedListModle.getTemplate_id())
                || "10073".equals(feedListModle.getTemplate_id())
                || "10013".equals(feedListModle.getTemplate_id())) {
            // 菜谱动态类型
            if ("10073".equals(feedListModle.getTemplate_id())) {
                // Template 10073 shows two texts from getCommentnote and getReplycommentnote, and
                // 10013 shows only the first. 10019 and 10071 show neither and use the content
                // block alone.
                helper.setGone(R.id.item_feedlist_title01, true);
                helper.setText(R.id.item_feedlist_title01, feedListModle.getTemplate_data().getCommentnote(activity));
                helper.setGone(R.id.item_feedlist_message01, true);
                helper.setText(R.id.item_feedlist_message01, feedListModle.getTemplate_data().getReplycommentnote(activity));
                helper.addOnClickListener(R.id.item_feedlist_message01);
                helper.addOnClickListener(R.id.item_feedlist_title01);
            } else if ("10013".equals(feedListModle.getTemplate_id())) {
                helper.setGone(R.id.item_feedlist_title01, true);
                helper.setText(R.id.item_feedlist_title01, feedListModle.getTemplate_data().getCommentnote(activity));
                helper.addOnClickListener(R.id.item_feedlist_title01);
            }
            // This and every later branch use the compact content block: a thumbnail in
            // imageview02 loaded at thumbSize, and title03 and message03 filled by
            // bindSummaryText.
            helper.setGone(R.id.item_feedlist_content, true);
            helper.addOnClickListener(R.id.item_feedlist_content);
            helper.setGone(R.id.item_feedlist_imageview02, true);
            ImageView imageView = helper.getView(R.id.item_feedlist_imageview02);
            // Here imageview02 is shown without checking the image string, while the pai and
            // collect branches below hide it when their image string is empty.
            ImageLoader.display(activity, feedListModle.getTemplate_data().getRecipe_img(), imageView, thumbSize, thumbSize);
            bindSummaryText(helper, feedListModle.getTemplate_data().getRecipe_name(), feedListModle.getTemplate_data().getSummary());

        } else if ("10018,10034".contains(feedListModle.getTemplate_id())) {
            // 拍图评论类型
            helper.setGone(R.id.item_feedlist_title01, true);
            helper.setText(R.id.item_feedlist_title01, feedListModle.getTemplate_data().getCommentnote(activity));
            helper.addOnClickListener(R.id.item_feedlist_title01);
            helper.setGone(R.id.item_feedlist_content, true);
            helper.addOnClickListener(R.id.item_feedlist_content);
            // resetViews doesn't touch imageview02, so this branch sets its visibility both ways;
            // a recycled row therefore never keeps the previous row's state.
            if (StringUtils.isEmpty(feedListModle.getTemplate_data().getPai_img())) {
                helper.setGone(R.id.item_feedlist_imageview02, false);
            } else {
                helper.setGone(R.id.item_feedlist_imageview02, true);
                ImageView imageView = helper.getView(R.id.item_feedlist_imageview02);
                ImageLoader.display(activity, feedListModle.getTemplate_data().getPai_img(), imageView, thumbSize, thumbSize);
            }
            bindSummaryText(helper, feedListModle.getTemplate_data().getPainame(), feedListModle.getTemplate_data().getSummary());

        } else if ("10074".equals(feedListModle.getTemplate_id())) {
            // 拍图回复类型
            helper.setGone(R.id.item_feedlist_title01, true);
            // The same two-text layout as template 10073, but the thumbnail, name and summary come
            // from the pai fields.
            helper.setText(R.id.item_feedlist_title01, feedListModle.getTemplate_data().getCommentnote(activity));
            helper.setGone(R.id.item_feedlist_message01, true);
            helper.setText(R.id.item_feedlist_message01, feedListModle.getTemplate_data().getReplycommentnote(activity));
            helper.addOnClickListener(R.id.item_feedlist_message01);
            helper.addOnClickListener(R.id.item_feedlist_title01);
            helper.setGone(R.id.item_feedlist_content, true);
            helper.addOnClickListener(R.id.item_feedlist_content);
            if (StringUtils.isEmpty(feedListModle.getTemplate_data().getPai_img())) {
                helper.setGone(R.id.item_feedlist_imageview02, false);
            } else {
                helper.setGone(R.id.item_feedlist_imageview02, true);
                ImageView imageView = helper.getView(R.id.item_feedlist_imageview02);
                ImageLoader.display(activity, feedListModle.getTemplate_data().getPai_img(), imageView, thumbSize, thumbSize);
            }
            bindSummaryText(helper, feedListModle.getTemplate_data().getPainame(), feedListModle.getTemplate_data().getSummary());

        } else if ("10024,10035,10072".contains(feedListModle.getTemplate_id())) {
            // 拍图类型
            helper.setGone(R.id.item_feedlist_content, true);
            // 10024, 10035 and 10072 have no text above the content block, only the pai thumbnail,
            // name and summary.
            helper.addOnClickListener(R.id.item_feedlist_content);
            if (StringUtils.isEmpty(feedListModle.getTemplate_data().getPai_img())) {
                helper.setGone(R.id.item_feedlist_imageview02, false);
            } else {
                helper.setGone(R.id.item_feedlist_imageview02, true);
                ImageView imageView = helper.getView(R.id.item_feedlist_imageview02);
                ImageLoader.display(activity, feedListModle.getTemplate_data().getPai_img(), imageView, thumbSize, thumbSize);
            }
            bindSummaryText(helper, feedListModle.getTemplate_data().getPainame(), feedListModle.getTemplate_data().getSummary());

        } else if (feedListModle.getTemplate_id().equals("10032")) {
            // 魔方类型
            helper.setGone(R.id.item_feedlist_content, true);
            helper.addOnClickListener(R.id.item_feedlist_content);
            helper.setGone(R.id.item_feedlist_imageview02, true);
            ImageView imageView = helper.getView(R.id.item_feedlist_imageview02);
            ImageLoader.display(activity, feedListModle.getTemplate_data().getMfpic(), imageView, thumbSize, thumbSize);
            bindSummaryText(helper, feedListModle.getTemplate_data().getMfname(), feedListModle.getTemplate_data().getSummary());

        } else if (feedListModle.getTemplate_id().equals("10030")) {
            // 专辑类型
            helper.setGone(R.id.item_feedlist_content, true);
            helper.addOnClickListener(R.id.item_feedlist_content);
            // Collect entries show the collect image, name and summary, and hide the thumbnail
            // when the image string is empty.
            if (StringUtils.isEmpty(feedListModle.getTemplate_data().getCollect_img())) {
                helper.setGone(R.id.item_feedlist_imageview02, false);
            } else {
                helper.setGone(R.id.item_feedlist_imageview02, true);
                ImageView imageView = helper.getView(R.id.item_feedlist_imageview02);
                ImageLoader.display(activity, feedListModle.getTemplate_data().getCollect_img(), imageView, thumbSize, thumbSize);
            }
            bindSummaryText(helper, feedListModle.getTemplate_data().getCollect_name(), feedListModle.getTemplate_data().getSummary());
        }
    }

    /**
     * 绑定照片区域
     */
    private void bindPhotos(BaseViewHolder helper, FeedListModle feedListModle) {
        // All photo views and the count tip are hidden first, so a recycled row shows only the
        // views for this count. One photo uses img01 sized by bindPhoto. Two or three photos use
        // equal squares. Four or more use a fixed four-view grid holding the first four photos.
        // Only the "pic" key of each photo map is read, except in the single-photo case.
        helper.setGone(R.id.item_feedlist_paiimg_img_parent, true);
        helper.addOnClickListener(R.id.item_feedlist_paiimg_img_parent);

        // 隐藏所有图片
        helper.setGone(R.id.item_feedlist_paiimg_img01, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0201, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0202, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0301, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0302, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0303, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0401, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0402, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0403, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0404, false);
        helper.setGone(R.id.item_feedlist_paiimg_img0401_tip, false);

        if (feedListModle.getTemplate_data().photolist.size() == 1) {
            // 单图 - 高度按原图比例计算
            helper.setGone(R.id.item_feedlist_paiimg_img01, true);
            ImageView imageView = helper.getView(R.id.item_feedlist_paiimg_img01);

            // The view starts as a square. bindPhoto then replaces the height from the photo's
            // width and height. When pic is empty, bindPhoto returns first, so the square size set
            // here stays.
            imageView.getLayoutParams().width = singleImageSize;
            imageView.getLayoutParams().height = singleImageSize;
            imageView.requestLayout();

            bindPhoto(imageView, feedListModle.getTemplate_data().photolist.get(0));

        } else if (feedListModle.getTemplate_data().photolist.size() == 2) {
            // 双图
            helper.setGone(R.id.item_feedlist_paiimg_img0201, true);
            helper.setGone(R.id.item_feedlist_paiimg_img0202, true);
            ImageView imageView01 = helper.getView(R.id.item_feedlist_paiimg_img0201);
            ImageView imageView02 = helper.getView(R.id.item_feedlist_paiimg_img0202);

            // Each view gets width and height doubleImageSize before loading, and the same size is
            // passed to the loader.
            imageView01.getLayoutParams().width = doubleImageSize;
            imageView01.getLayoutParams().height = doubleImageSize;
            imageView01.requestLayout();

            imageView02.getLayoutParams().width = doubleImageSize;
            imageView02.getLayoutParams().height = doubleImageSize;
            imageView02.requestLayout();

            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(0).get("pic"),
                    imageView01, doubleImageSize, doubleImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(1).get("pic"),
                    imageView02, doubleImageSize, doubleImageSize);

        } else if (feedListModle.getTemplate_data().photolist.size() == 3) {
            // 三图 - 所有正方形
            helper.setGone(R.id.item_feedlist_paiimg_img0301, true);
            helper.setGone(R.id.item_feedlist_paiimg_img0302, true);
            helper.setGone(R.id.item_feedlist_paiimg_img0303, true);
            ImageView imageView01 = helper.getView(R.id.item_feedlist_paiimg_img0301);
            ImageView imageView02 = helper.getView(R.id.item_feedlist_paiimg_img0302);
            ImageView imageView03 = helper.getView(R.id.item_feedlist_paiimg_img0303);

            imageView01.getLayoutParams().width = tripleImageSize;
            imageView01.getLayoutParams().height = tripleImageSize;
            imageView01.requestLayout();

            imageView02.getLayoutParams().width = tripleImageSize;
            imageView02.getLayoutParams().height = tripleImageSize;
            imageView02.requestLayout();

            imageView03.getLayoutParams().width = tripleImageSize;
            imageView03.getLayoutParams().height = tripleImageSize;
            imageView03.requestLayout();

            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(0).get("pic"),
                    imageView01, tripleImageSize, tripleImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(1).get("pic"),
                    imageView02, tripleImageSize, tripleImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(2).get("pic"),
                    imageView03, tripleImageSize, tripleImageSize);

        } else {
            // 四图及以上 - 主图突出
            helper.setGone(R.id.item_feedlist_paiimg_img0401, true);
            // With the example sizes 409 and 197, the main view is 409×409, the second and third
            // views are 197×197, and the fourth is 409 wide by 197 tall. Two 197 squares plus a 5
            // dp gap span 409, the main view's width.
            helper.setGone(R.id.item_feedlist_paiimg_img0402, true);
            helper.setGone(R.id.item_feedlist_paiimg_img0403, true);
            helper.setGone(R.id.item_feedlist_paiimg_img0404, true);
            ImageView imageView01 = helper.getView(R.id.item_feedlist_paiimg_img0401);
            ImageView imageView02 = helper.getView(R.id.item_feedlist_paiimg_img0402);
            ImageView imageView03 = helper.getView(R.id.item_feedlist_paiimg_img0403);
            ImageView imageView04 = helper.getView(R.id.item_feedlist_paiimg_img0404);

            // 主图：双图尺寸
            imageView01.getLayoutParams().width = doubleImageSize;
            imageView01.getLayoutParams().height = doubleImageSize;
            imageView01.requestLayout();

            // 副图：四图尺寸
            imageView02.getLayoutParams().width = quadImageSize;
            imageView02.getLayoutParams().height = quadImageSize;
            imageView02.requestLayout();

            imageView03.getLayoutParams().width = quadImageSize;
            imageView03.getLayoutParams().height = quadImageSize;
            imageView03.requestLayout();

            // 第四张图：混合尺寸
            imageView04.getLayoutParams().width = doubleImageSize;
            // The fourth view is wide and short: doubleImageSize across and quadImageSize tall.
            // The load request uses the same pair.
            imageView04.getLayoutParams().height = quadImageSize;
            imageView04.requestLayout();

            // Photos after the fourth are never loaded. The tip below reports how many photos
            // there are.
            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(0).get("pic"),
                    imageView01, doubleImageSize, doubleImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(1).get("pic"),
                    imageView02, quadImageSize, quadImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(2).get("pic"),
                    imageView03, quadImageSize, quadImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, feedListModle.getTemplate_data().photolist.get(3).get("pic"),
                    imageView04, doubleImageSize, quadImageSize);

            // 显示图片数量提示
            if (feedListModle.getTemplate_data().photolist.size() > 4) {
                // The tip shows the total count, not the number left out: seven photos display "7"
                // while four are visible.
                helper.setGone(R.id.item_feedlist_paiimg_img0401_tip, true);
                helper.setText(R.id.item_feedlist_paiimg_img0401_tip, String.valueOf(feedListModle.getTemplate_data().photolist.size()));
            }
        }
    }

    /**
     * 加载单张照片
     */
    private void bindPhoto(ImageView imageView, HashMap<String, String> photo) {
        // Computes the height of the single photo from its aspect ratio at the fixed width
        // singleImageSize. An empty pic returns before any resize or load.
        String url = photo.get("pic");
        if (StringUtils.isEmpty(url)) return;

        // Width and height arrive as strings and are parsed with 0 as the default. A value of 0 or
        // below for either one selects the square fallback.
        int imgWidth = StringUtils.parseInt(photo.get("width"), 0);
        int imgHeight = StringUtils.parseInt(photo.get("height"), 0);

        int targetHeight;
        // Example with singleImageSize 556 and maxImageHeight 1010: an 800×600 photo gives
        // 600*556/800 = 417. A 1000×3000 photo gives 1668, which is clamped to 1010. Multiplying
        // before dividing keeps integer truncation from distorting the ratio.
        if (imgWidth > 0 && imgHeight > 0) {
            // 计算缩放后高度，保持宽高比一致
            targetHeight = imgHeight * singleImageSize / imgWidth;
            // 限制最大高度，防止长图过高
            if (targetHeight > maxImageHeight) {
                targetHeight = maxImageHeight;
            }
        } else {
            // 没有尺寸信息时使用默认正方形
            targetHeight = singleImageSize;
        }

        // The view height and the height passed to the loader are both targetHeight, so the
        // picture is requested at the size of the box it fills.
        imageView.getLayoutParams().height = targetHeight;
        imageView.requestLayout();

        ImageLoader.displayInFragmentWithSize(fragment, url, imageView, singleImageSize, targetHeight);
    }

    /**
     * 重置所有视图状态
     */
    private void resetViews(BaseViewHolder helper) {
        // Rows are recycled, so every setting that a template branch changes on title01 and
        // message01 is restored here, and every optional section is hidden. Each branch then shows
        // only what it uses. imageview02, title03 and message03 aren't reset here; the branches
        // that use them, and bindSummaryText, always set their visibility themselves.
        TextView textView01 = helper.getView(R.id.item_feedlist_title01);
        textView01.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView01.setMaxLines(Integer.MAX_VALUE);
        TextView textView02 = helper.getView(R.id.item_feedlist_message01);
        textView02.setMaxLines(Integer.MAX_VALUE);
        textView02.setTextColor(0xff777777);
        textView02.setTextSize(14);

        helper.setGone(R.id.item_feedlist_title01, false);
        helper.setGone(R.id.item_feedlist_message01, false);
        helper.setGone(R.id.item_feedlist_imageview01, false);
        helper.setGone(R.id.item_feedlist_content, false);
        helper.setGone(R.id.item_feedlist_paiimg_img_parent, false);
        helper.setGone(R.id.lay_pai_quote_root, false);
        // The quote and url boxes are hidden apart from their shared root, because bindQuote and
        // bindUrl each show only their own box.
        helper.setGone(R.id.lay_pai_quote_parent, false);
        helper.setGone(R.id.lay_pai_url_parent, false);
    }

    /**
     * 绑定引用内容
     */
    private void bindQuote(BaseViewHolder helper, PaiDetailUrlModle paiDetailUrlModle) {
        // The description gets two lines when there is no title and one line when there is. The
        // title is set even when it is empty. The picture is hidden for an empty pic. Otherwise
        // Glide loads it, bound to the activity, center-cropped with the loader's rounded options
        // at a thumbSize square.
        TextView textViewMsg = helper.getView(R.id.lay_pai_quote_message);
        if (StringUtils.isEmpty(paiDetailUrlModle.getTitle())) {
            textViewMsg.setMaxLines(2);
        } else {
            textViewMsg.setMaxLines(1);
        }
        helper.setText(R.id.lay_pai_quote_title, paiDetailUrlModle.getTitle());
        textViewMsg.setText(paiDetailUrlModle.getDescription());

        ImageView imageView = helper.getView(R.id.lay_pai_quote_image);
        if (StringUtils.isEmpty(paiDetailUrlModle.pic)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(activity).load(paiDetailUrlModle.pic)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(ImageLoader.getCenterCropRoundedOptions())
                    .apply(ImageLoader.sizeOverride(thumbSize, thumbSize))
                    .into(imageView);
        }
        // Only the quote box becomes visible here. The url box keeps whatever state resetViews or
        // bindUrl left it in.
        helper.setGone(R.id.lay_pai_quote_parent, true);
        helper.addOnClickListener(R.id.lay_pai_quote_parent);
    }

    /**
     * 绑定 URL
     */
    private void bindUrl(BaseViewHolder helper, PaiDetailUrlModle paiDetailUrlModle) {
        // Handles the picture the same way as bindQuote but shows only a title. A tap goes to the
        // lay_pai_url_parent case, which opens the entry's url in WebActivity.
        helper.setText(R.id.lay_pai_url_title, paiDetailUrlModle.getTitle());
        ImageView imageView = helper.getView(R.id.lay_pai_url_image);
        if (StringUtils.isEmpty(paiDetailUrlModle.pic)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(activity).load(paiDetailUrlModle.pic)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(ImageLoader.getCenterCropRoundedOptions())
                    .apply(ImageLoader.sizeOverride(thumbSize, thumbSize))
                    .into(imageView);
        }
        helper.setGone(R.id.lay_pai_url_parent, true);
        helper.addOnClickListener(R.id.lay_pai_url_parent);
    }

    /**
     * 绑定摘要文本
     */
    private void bindSummaryText(BaseViewHolder helper, String title, String message) {
        // Each line is hidden when its text is empty, and gets two lines when the other text is
        // empty, otherwise one. Example: title "Soup" with an empty message shows a two-line title
        // and no message. Both present gives one line each, and both empty hides both.
        TextView title03 = helper.getView(R.id.item_feedlist_title03);
        TextView message03 = helper.getView(R.id.item_feedlist_message03);

        if (StringUtils.isEmpty(title)) {
            title03.setVisibility(View.GONE);
        } else {
            title03.setVisibility(View.VISIBLE);
            title03.setMaxLines(StringUtils.isEmpty(message) ? 2 : 1);
            title03.setText(title);
        }

        if (StringUtils.isEmpty(message)) {
            message03.setVisibility(View.GONE);
        } else {
            message03.setVisibility(View.VISIBLE);
            message03.setMaxLines(StringUtils.isEmpty(title) ? 2 : 1);
            message03.setText(message);
        }
    }

    /**
     * 设置子视图点击监听
     */
    private void setupChildClicks() {
        // One listener handles every child id registered in convert. position is the entry's data
        // index, and getItem reads the entry at the time of the tap. The template groups here
        // repeat those in convert, so a template added there needs the same entry in each branch
        // here.
        setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            switch (view.getId()) {
                case R.id.item_feedlist_title01:
                case R.id.item_feedlist_message01:
                case R.id.item_feedlist_content:
                case R.id.item_feedlist_paiimg_img_parent:
                case R.id.item_feedlist_imageview01:
                    // 打开详情
                    if ("10004,10019,10071,10013,10073".contains(getItem(position).getTemplate_id())) {
                        // onRecipeChanged later checks the result against this position. A detail
                        // screen that returns no intent leaves it set until the next recipe result
                        // arrives.
                        recipePosition = position;
                        RecipeDetailsActivity.startFromFragment(fragment, getItem(position).getTemplate_data().getRecipe_id());
                    } else if ("10011,10012,10033,10024,10035,10072,10018,10034,10074".contains(getItem(position).getTemplate_id())) {
                        paiPosition = position;
                        PaiDetailsActivity.startPaiDetailsFromFragment(fragment, getItem(position).getTemplate_data().getPai_id());
                    } else if (getItem(position).getTemplate_id().equals("10032")) {
                        // A mofang entry with an inappurl opens it in WebActivity instead. In that
                        // case mofangPosition is not recorded, so no count update follows.
                        if (StringUtils.isEmpty(getItem(position).getTemplate_data().inappurl)) {
                            mofangPosition = position;
                            MofangDetailsActivity.launchFromFragment(fragment, getItem(position).getTemplate_data().getMfid());
                        } else {
                            WebActivity.openPage(activity, getItem(position).getTemplate_data().inappurl);
                        }
                    } else if (getItem(position).getTemplate_id().equals("10030")) {
                        collectPosition = position;
                        MenuDetailsActivity.start(fragment, getItem(position).getTemplate_data().getCollect_id());
                    }
                    break;

                // Favourite taps pass the row position, together with this adapter, to the
                // callback objects given to RecipeFavoriteHelper. Recipes use one call that
                // receives the cached favoured flag, while pai, mofang and collect choose an add
                // or remove call from UserLocalCache.
                case R.id.item_feedlist_fav:
                    // 收藏操作
                    if ("10004,10019,10071,10013,10073".contains(getItem(position).getTemplate_id())) {
                        // With recipePosition at -1, onRecipeChanged ignores any pending detail
                        // result until a recipe detail is opened again.
                        recipePosition = -1;
                        RecipeFavoriteHelper.collectRecipeToMenuFromFragment(fragment,
                                getItem(position).getTemplate_data().getRecipe_id(),
                                UserLocalCache.isRecipeFavored(getItem(position).getTemplate_data().getRecipe_id()),
                                null, new FeedLikeCallback(this, position));
                    } else if ("10011,10012,10033,10024,10035,10072,10018,10034,10074".contains(getItem(position).getTemplate_id())) {
                        if (UserLocalCache.isPaiFav(getItem(position).getTemplate_data().getPai_id())) {
                            RecipeFavoriteHelper.removePaiFav(activity, getItem(position).getTemplate_data().getPai_id(),
                                    new FeedListUnfavAction(this, position));
                        } else {
                            RecipeFavoriteHelper.addPaiFav(activity, getItem(position).getTemplate_data().getPai_id(),
                                    new FeedListFavAction(this, position));
                        }
                    } else if (getItem(position).getTemplate_id().equals("10032")) {
                        if (UserLocalCache.isMofangFav(getItem(position).getTemplate_data().getMfid())) {
                            RecipeFavoriteHelper.removeMofangFav(activity, getItem(position).getTemplate_data().getMfid(),
                                    new FeedListUnfavCallback(this, position));
                        } else {
                            RecipeFavoriteHelper.addMofangFav(activity, getItem(position).getTemplate_data().getMfid(),
                                    new FeedListFavCallback(this, position));
                        }
                    } else if (getItem(position).getTemplate_id().equals("10030")) {
                        if (UserLocalCache.isCollectFav(getItem(position).getTemplate_data().getCollect_id())) {
                            RecipeFavoriteHelper.removeCollectFav(activity, getItem(position).getTemplate_data().getCollect_id(),
                                    new FeedListUnfavListener(this, position));
                        } else {
                            RecipeFavoriteHelper.addCollectFav(activity, getItem(position).getTemplate_data().getCollect_id(),
                                    new FeedListFavListener(this, position));
                        }
                    }
                    break;

                case R.id.item_feedlist_zan:
                    // 点赞
                    if ("10004,10019,10071,10013,10073".contains(getItem(position).getTemplate_id())) {
                        // A like can only be added. If the cache already marks the entry as liked,
                        // the tap returns without a request, and nothing here removes a like.
                        if (UserLocalCache.isRecipeLiked(getItem(position).getTemplate_data().getRecipe_id())) return;
                        RecipeFavoriteHelper.likeRecipe(activity, getItem(position).getTemplate_data().getRecipe_id(),
                                new FeedListZanAction(this, position));
                    } else if ("10011,10012,10033,10024,10035,10072,10018,10034,10074".contains(getItem(position).getTemplate_id())) {
                        if (UserLocalCache.isPaiLiked(getItem(position).getTemplate_data().getPai_id())) return;
                        RecipeFavoriteHelper.likePai(activity, getItem(position).getTemplate_data().getPai_id(),
                                new FeedListZanCallback(this, position));
                    } else if (getItem(position).getTemplate_id().equals("10032")) {
                    } else if (getItem(position).getTemplate_id().equals("10030")) {
                    }
                    break;

                case R.id.item_feedlist_comment:
                    // 评论
                    if ("10004,10019,10071,10013,10073".contains(getItem(position).getTemplate_id())) {
                        // Recipe comments don't record commentPosition, so onCommentAdded only
                        // raises counts for pai entries.
                        CommentActivity.start(fragment, "recipeid", getItem(position).getTemplate_data().getRecipe_id(),
                                "", "", "", "", "", "", false);
                    } else if ("10011,10012,10033,10024,10035,10072,10018,10034,10074".contains(getItem(position).getTemplate_id())) {
                        commentPosition = position;
                        CommentActivity.start(fragment, "paiid", getItem(position).getTemplate_data().getPai_id(),
                                "", "", "", "", "", "", false);
                    } else if (getItem(position).getTemplate_id().equals("10032")) {
                    } else if (getItem(position).getTemplate_id().equals("10030")) {
                    }
                    break;

                case R.id.item_feedlist_avatar:
                    UserCenterActivity.start(activity, getItem(position).getTemplate_data().getUid());
                    break;

                case R.id.lay_pai_url_parent:
                    // Opens the last url-type entry among the first two parserurl entries, which
                    // matches how convert filled the url box.
                    if (getItem(position).getTemplate_data().parserurl != null && !getItem(position).getTemplate_data().parserurl.isEmpty()) {
                        PaiDetailUrlModle urlModle = getItem(position).getTemplate_data().parserurl.get(0);
                        if (getItem(position).getTemplate_data().parserurl.size() > 1 && getItem(position).getTemplate_data().parserurl.get(1).getQuotetype().equals("url")) {
                            urlModle = getItem(position).getTemplate_data().parserurl.get(1);
                        }
                        // When neither of the first two entries is url-type, this check keeps a
                        // non-url entry 0 from being opened as a page.
                        if (urlModle.getQuotetype().equals("url")) {
                            WebActivity.openPage(activity, urlModle.url);
                        }
                    }
                    break;

                // Picks the last non-url entry among the first two entries, which is the one
                // shown in the quote box. If both entries are url-type, nothing opens.
                case R.id.lay_pai_quote_parent:
                    if (getItem(position).getTemplate_data().parserurl != null && !getItem(position).getTemplate_data().parserurl.isEmpty()) {
                        PaiDetailUrlModle urlModle = getItem(position).getTemplate_data().parserurl.get(0);
                        if (getItem(position).getTemplate_data().parserurl.size() > 1 && !getItem(position).getTemplate_data().parserurl.get(1).getQuotetype().equals("url")) {
                            urlModle = getItem(position).getTemplate_data().parserurl.get(1);
                        }
                        // The chosen entry is url-type only when the sole entry is a url or both
                        // entries are urls.
                        if (urlModle.getQuotetype().equals("url")) return;
                        // Each quotetype opens its own screen with quoteid, and any type not
                        // listed here does nothing. The ingredient and category cases also pass a
                        // code string and the title.
                        if (urlModle.getQuotetype().equals("recipe")) {
                            RecipeDetailsActivity.startFromFragment(fragment, urlModle.quoteid);
                        } else if (urlModle.getQuotetype().equals("ingredient")) {
                            RecipeListByClassifyActivity.start(activity, "5", urlModle.quoteid, urlModle.title);
                        } else if (urlModle.getQuotetype().equals("mofang")) {
                            MofangDetailsActivity.launch(activity, urlModle.quoteid);
                        } else if (urlModle.getQuotetype().equals("collect")) {
                            MenuDetailsActivity.start(activity, urlModle.quoteid);
                        } else if (urlModle.getQuotetype().equals("space")) {
                            UserCenterActivity.start(activity, urlModle.quoteid);
                        } else if (urlModle.getQuotetype().equals("category")) {
                            RecipeListByClassifyActivity.start(activity, "4", urlModle.quoteid, urlModle.title);
                        }
                    }
                    break;
            }
        });
    }

    // =========================================================================
    // 回调处理
    // =========================================================================

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no intent returns before the switch, so the recorded position for that
        // kind stays set. Only the handlers below clear the positions.
        if (data == null) return;
        // Extras missing from the intent default to 0 or false. A missing count adds 0, and a
        // missing success flag skips the comment update.
        switch (requestCode) {
            case 18:// 操作 - 拍图收藏数改变
                onPaiChanged(data.getStringExtra("id"), data.getIntExtra("count", 0), data.getIntExtra("zan_count", 0));
                break;
            case 423:// 评论 - 发布成功
                if (data.getBooleanExtra("successed", false)) {
                    onCommentAdded(data.getStringExtra("id"));
                }
                break;
            case 49:// 操作 - 专辑收藏数改变
                onCollectFavChanged(data.getStringExtra("id"), data.getIntExtra("count", 0));
                break;
            case 4:// 操作- 魔方数量改变
                onMofangFavChanged(data.getStringExtra("id"), data.getIntExtra("count", 0));
                break;
            case 3012:// 菜谱详情-赞或收藏改变
                onRecipeChanged(data.getStringExtra("id"), data.getIntExtra("count", 0), data.getIntExtra("zan_count", 0));
                break;
        }
    }

    /**
     * Applies only to a pai entry opened from its comment icon. The id must match the entry at
     * commentPosition, which guards against the list having changed while the comment screen was
     * open. The position is cleared whether or not it matches, so each result is applied at most
     * once.
     */
    public void onCommentAdded(String id) {
        if (commentPosition >= 0 && !StringUtils.isEmpty(id) && getItem(commentPosition) != null
                && id.equals(getItem(commentPosition).getTemplate_data().getPai_id())) {
            getItem(commentPosition).addCommentNum(1);
            getItem(commentPosition)._isNotify = true;
            // notifyItemRangeChanged needs the adapter position, which is the data index plus the
            // header count; the entry goes along as payload. With one header, data index 3
            // refreshes adapter row 4.
            notifyItemRangeChanged(commentPosition + getHeaderLayoutCount(), 1, getItem(commentPosition));
        }
        commentPosition = -1;
    }

    /**
     * favDiff is added to the stored count: +1 raises it by one and -1 lowers it. 0 leaves it
     * unchanged but still triggers the counter refresh.
     */
    public void onCollectFavChanged(String id, int favDiff) {
        if (collectPosition >= 0 && !StringUtils.isEmpty(id) && getItem(collectPosition) != null
                && id.equals(getItem(collectPosition).getTemplate_data().getCollect_id())) {
            getItem(collectPosition).addFavNum(favDiff);
            getItem(collectPosition)._isNotify = true;
            notifyItemRangeChanged(collectPosition + getHeaderLayoutCount(), 1, getItem(collectPosition));
        }
        collectPosition = -1;
    }

    /**
     * Besides the id match, the entry must still be in the recipe template group, so an entry of
     * another template now at the recorded position is left unchanged even if the ids coincide.
     * Both differences are applied before the single refresh.
     */
    public void onRecipeChanged(String id, int favDiff, int zanDiff) {
        if (recipePosition >= 0 && getItem(recipePosition) != null && "10004,10019,10071,10013,10073".contains(getItem(recipePosition).getTemplate_id())
                && !StringUtils.isEmpty(id)
                && id.equals(getItem(recipePosition).getTemplate_data().getRecipe_id())) {
            getItem(recipePosition).addFavNum(favDiff);
            getItem(recipePosition).addZanNum(zanDiff);
            getItem(recipePosition)._isNotify = true;
            notifyItemRangeChanged(recipePosition + getHeaderLayoutCount(), 1, getItem(recipePosition));
        }
        recipePosition = -1;
    }

    /**
     * The same pattern for mofang entries, keyed by mfid, changing only the favourite count.
     */
    public void onMofangFavChanged(String id, int favDiff) {
        if (mofangPosition >= 0 && !StringUtils.isEmpty(id) && getItem(mofangPosition) != null
                && id.equals(getItem(mofangPosition).getTemplate_data().getMfid())) {
            getItem(mofangPosition).addFavNum(favDiff);
            getItem(mofangPosition)._isNotify = true;
            notifyItemRangeChanged(mofangPosition + getHeaderLayoutCount(), 1, getItem(mofangPosition));
        }
        mofangPosition = -1;
    }

    /**
     * The same pattern for pai entries, keyed by pai id, applying both the favourite and the like
     * differences.
     */
    public void onPaiChanged(String id, int favDiff, int zanDiff) {
        if (paiPosition >= 0 && !StringUtils.isEmpty(id) && getItem(paiPosition) != null
                && id.equals(getItem(paiPosition).getTemplate_data().getPai_id())) {
            getItem(paiPosition).addFavNum(favDiff);
            getItem(paiPosition).addZanNum(zanDiff);
            getItem(paiPosition)._isNotify = true;
            notifyItemRangeChanged(paiPosition + getHeaderLayoutCount(), 1, getItem(paiPosition));
        }
        paiPosition = -1;
    }
}
