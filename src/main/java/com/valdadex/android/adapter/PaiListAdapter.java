/*
 * Drives a BaseQuickAdapter list of PaiListModle posts. Each row shows the author, the time, title
 * and message text with tag prefixes and clickable #tag# ranges, up to two quote or url boxes, a
 * photo grid, and fav, zan, comment and vote counters. The adapter is built from either a
 * MscBaseActivity or a MscBaseFragment, and most image loads and screen launches branch on which
 * one was given. The overridden insert and replace methods first drop items that shouldHide
 * rejects, and a shield choice in the report dialog refilters the current list. Taps on fav, zan
 * and comment, and results passed to onActivityResult, change counts on the model, set its
 * _isNotify flag and ask for a one-row refresh, which convert answers by rebinding only the
 * counters.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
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
import com.valdadex.android.activity.PaiListByTag;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.modle.PaiDetailUrlModle;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.PaiReportDialog;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.RoundedTagSpan;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.view.MscListIconView;
import com.valdadex.android.view.TextViewFixTouchConsume;
import com.valdadex.android.view.UserAvatarView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Positions handed to the listeners are data positions. Calls that notify the RecyclerView add
 * getHeaderLayoutCount() to them to get adapter positions.
 */
public class PaiListAdapter extends BaseQuickAdapter<PaiListModle, PaiListAdapter.PailistViewHolder> {
    /**
     * Each constructor sets exactly one of baseActivity and baseFragment. activity is set by both
     * and serves calls that only need a plain Activity.
     */
    private MscBaseActivity baseActivity;
    private MscBaseFragment baseFragment;
    private Activity activity;
    /**
     * When true, a full bind hides the fav, zan, comment and vote counters. It is checked before
     * commentOnly, so it wins over it.
     */
    private boolean hideActions = false;
    /**
     * When true, a full bind shows only the comment counter and hides the other three.
     */
    private boolean commentOnly = false;
    /**
     * When false, #tag# markers in the message text stay plain text instead of becoming links.
     */
    private boolean clickableTags = true;
    /**
     * Set by setOwnList. In this mode fav icons always show as selected, and removing a fav
     * removes the row instead of lowering its count.
     */
    private boolean ownList = false;
    /**
     * Data position of the row whose comment screen was opened, or -1 for none. updateCommentCount
     * reads it and resets it.
     */
    private int commentPosition = -1;
    /**
     * Data position of the row last opened in the detail screen, or -1. It is read when that
     * screen's result arrives in onActivityResult.
     */
    private int actionPosition = -1;
    /**
     * Screen width in pixels, copied from the host at construction. All photo sizes are derived
     * from it.
     */
    private int screenWidth;
    private int singlePhotoSize;
    private int twoPhotoSize;
    private int threePhotoSize;
    private int fourPhotoSize;
    /**
     * Edge length in pixels of the quote and url thumbnails.
     */
    private int quoteImageSize;
    /**
     * Upper bound for the single photo's height after aspect scaling.
     */
    private int maxPhotoHeight;
    private boolean avatarClickDisabled = false;
    /**
     * Passed to the report dialog. When true, it also stops shouldHide from hiding posts of
     * reported users.
     */
    private boolean shieldEnabled = false;
    /**
     * Chooses between getDatelineAndCity and getDiettimeAndCity for the time line of each row.
     */
    private boolean showDateLine = true;

    /**
     * Order matters: screenWidth and activity must be set before computeSizes reads them, and the
     * listeners are installed once for the adapter's lifetime.
     */
    public PaiListAdapter(MscBaseActivity act) {
        super(R.layout.item_pailist);
        baseActivity = act;
        activity = act;
        screenWidth = act.screenWidth;
        computeSizes();
        setupClickListeners();
    }

    /**
     * Same steps as the activity constructor, but fragment-hosted. Later branches on baseActivity
     * == null send image loads and launches through baseFragment.
     */
    public PaiListAdapter(MscBaseFragment frag) {
        super(R.layout.item_pailist);
        baseFragment = frag;
        activity = frag.getActivity();
        screenWidth = frag.screenWidth;
        computeSizes();
        setupClickListeners();
    }

    /**
     * Derives every photo edge from the width left after taking 82dp from the screen. Example: on
     * a 1080px screen where 82dp is 246px and 5dp is 15px, the content width is 834. That gives
     * single 556, two (834-15)/2=409, three (834-30)/3=268, four (409-15)/2=197, and max height
     * 556/0.55 truncated to 1010.
     */
    private void computeSizes() {
        int maxContentWidth = screenWidth - MscTools.dpToPx(activity, 82);
        singlePhotoSize = maxContentWidth * 2 / 3;
        twoPhotoSize = (maxContentWidth - MscTools.dpToPx(activity, 5)) / 2;
        threePhotoSize = (maxContentWidth - MscTools.dpToPx(activity, 10)) / 3;
        // The small four-grid cell splits a two-photo cell in half again, so two small cells plus
        // a 5dp gap equal one large cell: 2*197+15=409.
        fourPhotoSize = (twoPhotoSize - MscTools.dpToPx(activity, 5)) / 2;
        quoteImageSize = MscTools.dpToPx(activity, 60);
        // Caps the single photo's height at about 1.82 times its width; the int cast truncates.
        maxPhotoHeight = (int) (singlePhotoSize / 0.55);
    }

    /**
     * Registers one row click handler and one child click handler. Child ids only fire after
     * convert or the bind helpers have called addOnClickListener for them on that holder.
     */
    private void setupClickListeners() {
        setOnItemClickListener((adapter, view, position) -> {
            // Saved so the detail screen's result can be matched back to this row in
            // onActivityResult.
            actionPosition = position;
            if (baseFragment == null) {
                PaiDetailsActivity.startPaiDetailsForResult(baseActivity, getItem(position).id);
            } else {
                PaiDetailsActivity.startPaiDetailsFromFragment(baseFragment, getItem(position).id);
            }
        });
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // A selected zan icon means the post is already liked. Such a tap is ignored, so
                // this handler never unlikes.
                if (view.getId() == R.id.item_pailist_zan) {
                    if (view.isSelected()) {
                        return;
                    }
                    PaiListModle modle = getItem(position);
                    RecipeFavoriteHelper.likePai(activity, modle.id, new ActionCallback() {
                        @Override
                        public boolean onSuccess() {
                            getItem(position).addZanNum(1);
                            getItem(position)._isNotify = true;
                            // The item is passed as the payload, and its _isNotify flag makes
                            // convert redraw only the counters, not images or text.
                            notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
                            return super.onSuccess();
                        }
                    });
                } else if (view.getId() == R.id.item_pailist_fav) {
                    // The icon's selected state mirrors the current fav, so a tap removes the fav
                    // when it is selected and adds it otherwise.
                    if (view.isSelected()) {
                        RecipeFavoriteHelper.removePaiFav(activity, getItem(position).id, new ActionCallback() {
                            @Override
                            public boolean onSuccess() {
                                // In an own list the row disappears instead of showing a lower
                                // count. Returning true here skips the superclass onSuccess.
                                if (ownList) {
                                    remove(position);
                                    return true;
                                }
                                getItem(position).addFavNum(-1);
                                getItem(position)._isNotify = true;
                                notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
                                return super.onSuccess();
                            }
                        });
                    } else {
                        RecipeFavoriteHelper.addPaiFav(activity, getItem(position).id, new ActionCallback() {
                            @Override
                            public boolean onSuccess() {
                                getItem(position).addFavNum(1);
                                getItem(position)._isNotify = true;
                                notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
                                return super.onSuccess();
                            }
                        });
                    }
                } else if (view.getId() == R.id.item_pailist_comment) {
                    // Saved so updateCommentCount can find this row when the comment result comes
                    // back.
                    commentPosition = position;
                    if (baseActivity == null) {
                        // Only the "paiid" key, the post id and the author uid are supplied; the
                        // remaining string arguments are empty and the flag is false.
                        CommentActivity.start(baseFragment, "paiid", getItem(position).id, getItem(position).uid, "", "", "", "", "", false);
                    } else {
                        CommentActivity.start(baseActivity, "paiid", getItem(position).id, getItem(position).uid, "", "", "", "", "", false);
                    }
                } else if (view.getId() == R.id.item_pailist_reporticon) {
                    // REPORT needs no list change. Either shield choice refilters the whole
                    // current list through shouldHide; other options do nothing here.
                    PaiReportDialog.showReportDialog(activity, view, getItem(position).id, getItem(position).uid, shieldEnabled, option -> {
                        if (option != PaiReportDialog.PaiListReportOption.REPORT) {
                            if (option == PaiReportDialog.PaiListReportOption.SHIELD_PAI
                                    || option == PaiReportDialog.PaiListReportOption.SHIELD_USER) {
                                removeBlockedItems();
                            }
                        }
                    });
                } else if (view.getId() == R.id.item_pailist_avatar) {
                    // disableAvatarClick turns this tap into a no-op, though the click id stays
                    // registered.
                    if (!avatarClickDisabled) {
                        UserCenterActivity.start(activity, getItem(position).uid);
                    }
                } else if (view.getId() == R.id.lay_pai_quote_parent) {
                    // Looks for the last non-url entry among the first two, mirroring how convert
                    // bound the quote box. If both are urls, or the only entry is a url, the tap
                    // does nothing.
                    if (getItem(position).parserurl == null || getItem(position).parserurl.isEmpty()) {
                        return;
                    }
                    PaiDetailUrlModle tag = getItem(position).parserurl.get(0);
                    if (getItem(position).parserurl.size() > 1 && !getItem(position).parserurl.get(1).getQuotetype().equals("url")) {
                        tag = getItem(position).parserurl.get(1);
                    }
                    // Example: entries [recipe, url] open the recipe; [url, category] open the
                    // category; [url, url] and a lone url return here.
                    if (tag.getQuotetype().equals("url")) {
                        return;
                    }
                    if (tag.getQuotetype().equals("recipe")) {
                        RecipeDetailsActivity.start(activity, tag.quoteid);
                    } else if (tag.getQuotetype().equals("ingredient")) {
                        // Ingredient and category both open the classify list and differ only in
                        // the "5" and "4" arguments.
                        RecipeListByClassifyActivity.start(activity, "5", tag.quoteid, tag.title);
                    } else if (tag.getQuotetype().equals("category")) {
                        RecipeListByClassifyActivity.start(activity, "4", tag.quoteid, tag.title);
                    } else if (tag.getQuotetype().equals("mofang")) {
                        MofangDetailsActivity.launch(activity, tag.quoteid);
                    } else if (tag.getQuotetype().equals("collect")) {
                        MenuDetailsActivity.start(activity, tag.quoteid);
                    } else if (tag.getQuotetype().equals("space")) {
                        // Any other quote type falls through, so the tap does nothing.
                        UserCenterActivity.start(activity, tag.quoteid);
                    }
                } else if (view.getId() == R.id.lay_pai_url_parent) {
                    // Mirror of the quote case: takes the last "url" entry among the first two.
                    if (getItem(position).parserurl == null || getItem(position).parserurl.isEmpty()) {
                        return;
                    }
                    PaiDetailUrlModle tag = getItem(position).parserurl.get(0);
                    if (getItem(position).parserurl.size() > 1 && getItem(position).parserurl.get(1).getQuotetype().equals("url")) {
                        tag = getItem(position).parserurl.get(1);
                    }
                    // Example: [url, recipe] opens entry 0; [recipe, recipe] returns here because
                    // neither entry is a url.
                    if (!tag.getQuotetype().equals("url")) {
                        return;
                    }
                    WebActivity.openPage(activity, tag.url);
                }
            }
        });
    }

    /**
     * Read during binding, so call it before data is shown. Rows already drawn keep their old
     * selected state until they are rebound.
     */
    public void setOwnList() {
        ownList = true;
    }

    /**
     * Builds a new list instead of filtering in place, so the caller's collection is left as it
     * was. Null input gives an empty list.
     */
    private List<PaiListModle> filterBlocked(Collection<? extends PaiListModle> items) {
        List<PaiListModle> filtered = new ArrayList<>();
        if (items == null) {
            return filtered;
        }
        for (PaiListModle item : items) {
            if (!shouldHide(item)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    // Hides reported posts and, unless shielding is enabled, posts of reported users
    private boolean shouldHide(PaiListModle item) {
        // A null entry counts as hidden, so the filtering overrides never insert null items.
        if (item == null) {
            return true;
        }
        return SharedPrefs.isInPaiReport(activity, item.id) || (!shieldEnabled && SharedPrefs.isInUserReport(activity, item.uid));
    }

    /**
     * Replaces the data wholesale with a filtered copy of itself. Used after a shield choice or a
     * shield result from the detail screen.
     */
    private void removeBlockedItems() {
        super.replaceData(filterBlocked(getData()));
    }

    /**
     * The host must forward its own onActivityResult here. Results without an Intent are ignored,
     * and so are request codes other than 423 and 18.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // A 423 result with "successed" set adds one comment to the row saved in commentPosition.
        if (requestCode == 423) {
            if (data.getBooleanExtra("successed", false)) {
                updateCommentCount(data.getStringExtra("id"));
            }
        } else if (requestCode == 18) {
            if (data.getBooleanExtra("delete", false)) {
                String paiId = data.getStringExtra("id");
                // The id must match the row still at actionPosition, so a stale position cannot
                // delete a different post.
                if (actionPosition >= 0 && !StringUtils.isEmpty(paiId)
                        && paiId.equals(getItem(actionPosition).id)) {
                    remove(actionPosition);
                }
            } else if (data.getBooleanExtra("shield", false)) {
                removeBlockedItems();
            } else {
                // Missing extras default to 0, so they add nothing to the counts.
                updateItemCounts(data.getStringExtra("id"),
                        data.getIntExtra("count", 0),
                        data.getIntExtra("zan_count", 0));
            }
        }
    }

    /**
     * These display flags are read in convert, so they only affect rows bound after the call.
     */
    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
    }

    public void setCommentOnly(boolean commentOnly) {
        this.commentOnly = commentOnly;
    }

    public void setShowDateLine(boolean showDateLine) {
        this.showDateLine = showDateLine;
    }

    /**
     * Does not refilter data already held. It applies to later inserts, to removeBlockedItems and
     * to the report dialog.
     */
    public void setShieldEnabled(boolean enabled) {
        shieldEnabled = enabled;
    }

    /**
     * This override and the other collection overrides pass the data through filterBlocked. The
     * single-item overrides instead drop a hidden item silently.
     */
    @Override
    public void setNewData(List<PaiListModle> list) {
        super.setNewData(filterBlocked(list));
    }

    @Override
    public void replaceData(Collection<? extends PaiListModle> data) {
        super.replaceData(filterBlocked(data));
    }

    @Override
    public void addData(Collection<? extends PaiListModle> data) {
        super.addData(filterBlocked(data));
    }

    /**
     * A hidden item is dropped without inserting anything, so the positions of the following rows
     * do not change.
     */
    @Override
    public void addData(int position, PaiListModle data) {
        if (shouldHide(data)) {
            return;
        }
        super.addData(position, data);
    }

    @Override
    public void add(int position, PaiListModle item) {
        if (shouldHide(item)) {
            return;
        }
        super.add(position, item);
    }

    /**
     * If the new item is hidden, the old item at index is kept rather than removed.
     */
    @Override
    public void setData(int index, PaiListModle data) {
        if (shouldHide(data)) {
            return;
        }
        super.setData(index, data);
    }

    /**
     * Binds a row along one of two paths. When _isNotify was set by a count change, only the
     * counters are rewritten and the flag is cleared; otherwise the whole row is bound from
     * scratch.
     */
    @Override
    protected void convert(PailistViewHolder helper, PaiListModle item) {
        try {
            // The short path ignores hideActions and commentOnly and writes all three counters,
            // while their visibility stays as the last full bind left it.
            if (item._isNotify) {
                // Cleared first so the next bind of this item, for example after scrolling, takes
                // the full path again.
                item._isNotify = false;
                helper.favIcon.setText(item.getFavCount());
                // In an own list every shown post counts as a fav, so the icon is selected
                // whatever the local cache says.
                helper.favIcon.setSelected(ownList || UserLocalCache.isPaiFav(item.id));
                helper.addOnClickListener(R.id.item_pailist_fav);

                helper.zanIcon.setText(item.getZanCount());
                helper.zanIcon.setSelected(UserLocalCache.isPaiLiked(item.id));
                helper.addOnClickListener(R.id.item_pailist_zan);

                helper.commentIcon.setText(item.getCommentNum());
                helper.addOnClickListener(R.id.item_pailist_comment);
            } else {
                TapOnlyTouchUtil.setTapOnlyTouchListener(helper.itemView);
                // Fragment-hosted adapters pass the fragment to the avatar view, activity-hosted
                // ones pass the activity.
                if (baseActivity == null) {
                    helper.avatar.setAvatar(baseFragment, item.avatar, item.uid);
                } else {
                    helper.avatar.setAvatar(baseActivity, item.avatar, item.uid);
                }
                helper.addOnClickListener(R.id.item_pailist_reporticon);
                helper.addOnClickListener(R.id.item_pailist_avatar);
                helper.username.setText(item.username);
                helper.time.setText(showDateLine ? item.getDatelineAndCity() : item.getDiettimeAndCity());
                // The title is bound as big text. It receives the tag prefixes whenever it is
                // non-empty, #tag# parsing is skipped, and an empty title hides the view.
                PaiListAdapter.setTitleText(activity, helper.title, item.title, item.digest, item.stick, item.type, true, !StringUtils.isEmpty(item.title));
                // The message is bound as small text. It gets the prefixes only when there is no
                // title, and its #tag# ranges become links when clickableTags is on.
                PaiListAdapter.setTitleText(activity, helper.message, item.subject, item.digest, item.stick, item.type, false, !StringUtils.isEmpty(item.title), clickableTags);
                // hideActions is checked first; commentOnly applies only when it is false.
                if (hideActions) {
                    helper.favIcon.setVisibility(View.GONE);
                    helper.zanIcon.setVisibility(View.GONE);
                    helper.commentIcon.setVisibility(View.GONE);
                    helper.voteIcon.setVisibility(View.GONE);
                } else if (commentOnly) {
                    helper.favIcon.setVisibility(View.GONE);
                    helper.zanIcon.setVisibility(View.GONE);
                    helper.voteIcon.setVisibility(View.GONE);

                    helper.commentIcon.setText(item.getCommentNum());
                    helper.addOnClickListener(R.id.item_pailist_comment);
                } else {
                    // The vote counter appears only in the full layout and only for posts whose
                    // isVote() is true.
                    if (item.isVote()) {
                        helper.voteIcon.setVisibility(View.VISIBLE);
                        helper.voteIcon.setText(item.getVoteNum());
                    } else {
                        helper.voteIcon.setVisibility(View.GONE);
                    }

                    helper.favIcon.setText(item.getFavCount());
                    helper.favIcon.setSelected(ownList || UserLocalCache.isPaiFav(item.id));
                    helper.addOnClickListener(R.id.item_pailist_fav);

                    helper.zanIcon.setText(item.getZanCount());
                    helper.zanIcon.setSelected(UserLocalCache.isPaiLiked(item.id));
                    helper.addOnClickListener(R.id.item_pailist_zan);

                    helper.commentIcon.setText(item.getCommentNum());
                    helper.addOnClickListener(R.id.item_pailist_comment);
                }

                // Holders are recycled, so both boxes are hidden first and then entries 0 and 1
                // are bound. A second entry of the same kind rebinds the same box, so entry 1
                // wins; entries after index 1 are not shown.
                if (item.parserurl != null && item.parserurl.size() > 0) {
                    helper.quoteInclude.setVisibility(View.VISIBLE);
                    helper.quoteParent = helper.quoteInclude.findViewById(R.id.lay_pai_quote_parent);
                    helper.urlParent = helper.quoteInclude.findViewById(R.id.lay_pai_url_parent);
                    helper.quoteParent.setVisibility(View.GONE);
                    helper.urlParent.setVisibility(View.GONE);
                    if (item.parserurl.get(0).getQuotetype().equals("url")) {
                        bindUrl(helper, item.parserurl.get(0));
                    } else {
                        bindQuote(helper, item.parserurl.get(0));
                    }
                    if (item.parserurl.size() > 1) {
                        if (item.parserurl.get(1).getQuotetype().equals("url")) {
                            bindUrl(helper, item.parserurl.get(1));
                        } else {
                            bindQuote(helper, item.parserurl.get(1));
                        }
                    }
                } else {
                    // With no entries the include is hidden and both inner boxes are reset for the
                    // holder's next reuse.
                    helper.quoteInclude.setVisibility(View.GONE);
                    helper.quoteParent = helper.quoteInclude.findViewById(R.id.lay_pai_quote_parent);
                    helper.urlParent = helper.quoteInclude.findViewById(R.id.lay_pai_url_parent);
                    helper.quoteParent.setVisibility(View.GONE);
                    helper.urlParent.setVisibility(View.GONE);
                }

                // Every grid cell is hidden before the matching set is shown, because a recycled
                // holder may still show another layout.
                if (item.photo != null && !item.photo.isEmpty()) {
                    // Sets the cell layout sizes on the first bind of this holder only.
                    helper.applyImageSizes();
                    helper.photoParent.setVisibility(View.VISIBLE);
                    helper.singlePhoto.setVisibility(View.GONE);
                    helper.twoPhotoLeft.setVisibility(View.GONE);
                    helper.twoPhotoRight.setVisibility(View.GONE);
                    helper.threePhotoFirst.setVisibility(View.GONE);
                    helper.threePhotoSecond.setVisibility(View.GONE);
                    helper.threePhotoThird.setVisibility(View.GONE);
                    helper.fourPhotoFirst.setVisibility(View.GONE);
                    helper.fourPhotoSecond.setVisibility(View.GONE);
                    helper.fourPhotoThird.setVisibility(View.GONE);
                    helper.fourPhotoFourth.setVisibility(View.GONE);
                    helper.morePhotoTip.setVisibility(View.GONE);

                    // Counts 1, 2 and 3 each get their own layout. Four or more photos use the
                    // four-cell layout.
                    if (item.photo.size() == 1) {
                        helper.bindSinglePhoto(item.photo.get(0));
                        // Each cell opens the viewer on its own index, passing the tapped view
                        // along.
                        helper.singlePhoto.setOnClickListener(v -> showPhotoDialog(item.photo, 0, helper.singlePhoto));
                    } else if (item.photo.size() == 2) {
                        helper.twoPhotoLeft.setVisibility(View.VISIBLE);
                        helper.twoPhotoRight.setVisibility(View.VISIBLE);
                        helper.twoPhotoLeft.setOnClickListener(v -> showPhotoDialog(item.photo, 0, helper.twoPhotoLeft));
                        helper.twoPhotoRight.setOnClickListener(v -> showPhotoDialog(item.photo, 1, helper.twoPhotoRight));
                        if (baseActivity == null) {
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(0).get("pic"), helper.twoPhotoLeft, twoPhotoSize, twoPhotoSize);
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(1).get("pic"), helper.twoPhotoRight, twoPhotoSize, twoPhotoSize);
                        } else {
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(0).get("pic"), helper.twoPhotoLeft, twoPhotoSize, twoPhotoSize);
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(1).get("pic"), helper.twoPhotoRight, twoPhotoSize, twoPhotoSize);
                        }
                    } else if (item.photo.size() == 3) {
                        helper.threePhotoFirst.setVisibility(View.VISIBLE);
                        helper.threePhotoSecond.setVisibility(View.VISIBLE);
                        helper.threePhotoThird.setVisibility(View.VISIBLE);
                        helper.threePhotoFirst.setOnClickListener(v -> showPhotoDialog(item.photo, 0, helper.threePhotoFirst));
                        helper.threePhotoSecond.setOnClickListener(v -> showPhotoDialog(item.photo, 1, helper.threePhotoSecond));
                        helper.threePhotoThird.setOnClickListener(v -> showPhotoDialog(item.photo, 2, helper.threePhotoThird));
                        if (baseActivity == null) {
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(0).get("pic"), helper.threePhotoFirst, threePhotoSize, threePhotoSize);
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(1).get("pic"), helper.threePhotoSecond, threePhotoSize, threePhotoSize);
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(2).get("pic"), helper.threePhotoThird, threePhotoSize, threePhotoSize);
                        } else {
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(0).get("pic"), helper.threePhotoFirst, threePhotoSize, threePhotoSize);
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(1).get("pic"), helper.threePhotoSecond, threePhotoSize, threePhotoSize);
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(2).get("pic"), helper.threePhotoThird, threePhotoSize, threePhotoSize);
                        }
                    } else {
                        // The four-cell layout shows only the first four photos; the rest are
                        // reached through the viewer.
                        helper.fourPhotoFirst.setVisibility(View.VISIBLE);
                        helper.fourPhotoSecond.setVisibility(View.VISIBLE);
                        helper.fourPhotoThird.setVisibility(View.VISIBLE);
                        helper.fourPhotoFourth.setVisibility(View.VISIBLE);
                        helper.fourPhotoFirst.setOnClickListener(v -> showPhotoDialog(item.photo, 0, helper.fourPhotoFirst));
                        helper.fourPhotoSecond.setOnClickListener(v -> showPhotoDialog(item.photo, 1, helper.fourPhotoSecond));
                        helper.fourPhotoThird.setOnClickListener(v -> showPhotoDialog(item.photo, 2, helper.fourPhotoThird));
                        helper.fourPhotoFourth.setOnClickListener(v -> showPhotoDialog(item.photo, 3, helper.fourPhotoFourth));
                        if (baseActivity == null) {
                            // The requested load sizes match the cell sizes that applyImageSizes
                            // sets for each of the four cells.
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(0).get("pic"), helper.fourPhotoFirst, twoPhotoSize, twoPhotoSize);
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(1).get("pic"), helper.fourPhotoSecond, fourPhotoSize, fourPhotoSize);
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(2).get("pic"), helper.fourPhotoThird, fourPhotoSize, fourPhotoSize);
                            ImageLoader.displayInFragmentWithSize(baseFragment, item.photo.get(3).get("pic"), helper.fourPhotoFourth, twoPhotoSize, fourPhotoSize);
                        } else {
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(0).get("pic"), helper.fourPhotoFirst, twoPhotoSize, twoPhotoSize);
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(1).get("pic"), helper.fourPhotoSecond, fourPhotoSize, fourPhotoSize);
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(2).get("pic"), helper.fourPhotoThird, fourPhotoSize, fourPhotoSize);
                            ImageLoader.displayInActivityWithSize(baseActivity, item.photo.get(3).get("pic"), helper.fourPhotoFourth, twoPhotoSize, fourPhotoSize);
                        }
                        // The tip shows the total photo count, for example "7" for seven photos.
                        // Tapping any cell still opens the viewer with all seven.
                        if (item.photo.size() > 4) {
                            helper.morePhotoTip.setVisibility(View.VISIBLE);
                            helper.morePhotoTip.setText(String.valueOf(item.photo.size()));
                        }
                    }
                } else {
                    // A null or empty photo list hides the whole grid.
                    helper.photoParent.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // Any exception while binding is printed and swallowed, so the row may stay partly
            // bound.
            ex.printStackTrace();
        }
    }

    @Override
    public void addData(PaiListModle data) {
        // A hidden item is dropped silently rather than appended.
        if (shouldHide(data)) {
            return;
        }
        super.addData(data);
    }

    @Override
    public void addData(int position, Collection<? extends PaiListModle> newData) {
        // Filtered before insertion, so only the kept items land, starting at position.
        super.addData(position, filterBlocked(newData));
    }

    /**
     * Adds one comment only if the saved row still holds paiId. commentPosition is reset to -1
     * either way, so a repeated result cannot count twice.
     */
    public void updateCommentCount(String paiId) {
        if (commentPosition >= 0 && !StringUtils.isEmpty(paiId)
                && paiId.equals(getItem(commentPosition).id)) {
            getItem(commentPosition).addCommentNum(1);
            getItem(commentPosition)._isNotify = true;
            notifyItemRangeChanged(commentPosition + getHeaderLayoutCount(), 1, getItem(commentPosition));
        }
        commentPosition = -1;
    }

    /**
     * paiCount and zanCount are deltas passed to addFavNum and addZanNum, not totals.
     * actionPosition is reset afterwards whether or not the id matched.
     */
    public void updateItemCounts(String paiId, int paiCount, int zanCount) {
        if (actionPosition >= 0 && !StringUtils.isEmpty(paiId)
                && paiId.equals(getItem(actionPosition).id)) {
            // In an own list, a negative fav delta removes the row once the local cache no longer
            // marks the post as a fav.
            if (ownList && paiCount < 0 && !UserLocalCache.isPaiFav(getItem(actionPosition).id)) {
                remove(actionPosition);
            } else {
                getItem(actionPosition).addFavNum(paiCount);
                getItem(actionPosition).addZanNum(zanCount);
                getItem(actionPosition)._isNotify = true;
                notifyItemRangeChanged(actionPosition + getHeaderLayoutCount(), 1, getItem(actionPosition));
            }
        }
        actionPosition = -1;
    }

    /**
     * Convenience overload with parseTag true.
     */
    public static void setTitleText(Activity activity, TextView textView, CharSequence title, String digest, String stick, String type, boolean bigSize, boolean hasTitle) {
        setTitleText(activity, textView, title, digest, stick, type, bigSize, hasTitle, true);
    }

    /**
     * Convenience overload with freezeDigest false.
     */
    public static void setTitleText(Activity activity, TextView textView, CharSequence title, String digest, String stick, String type, boolean bigSize, boolean hasTitle, boolean parseTag) {
        setTitleText(activity, textView, title, digest, stick, type, bigSize, hasTitle, parseTag, false);
    }

    /**
     * Builds the text in a SpannableStringBuilder: optional rounded tag prefixes, then the title,
     * then, for small text with parseTag on, clickable spans over each #tag# range.
     */
    public static void setTitleText(Activity activity, final TextView textView, CharSequence title, String digest, String stick, String type, boolean bigSize, boolean hasTitle, boolean parseTag, boolean freezeDigest) {
        if (textView != null) {
            textView.setText("");
        }
        // Empty or null title text clears the view. Only a big view is also hidden; a small view
        // keeps its current visibility.
        if (title == null || title.length() < 1) {
            if (bigSize) {
                textView.setVisibility(View.GONE);
            }
            return;
        }
        textView.setVisibility(View.VISIBLE);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Prefixes go on big text, or on small text when no separate title exists, so in convert a
        // row shows them once: on the title if there is one, otherwise on the message.
        if (bigSize || !hasTitle) {
            // A digest of "2" adds a one-character rounded tag, unless freezeDigest is set.
            if (!freezeDigest && !StringUtils.isEmpty(digest)) {
                if (digest.equals("2")) {
                    ssb.append("\u7cbe");
                    ssb.setSpan(new RoundedTagSpan(0xFFFF6767, Color.WHITE, MscTools.dpToPx(activity, 3f), false), ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // A type of "3" adds a two-character rounded tag. Its span covers exactly the two
            // characters just appended, and its freeze flag is true only for big text with
            // freezeDigest.
            if (type != null && type.equals("3")) {
                ssb.append("\u6295\u7968");
                boolean freeze = bigSize && freezeDigest;
                final RoundedTagSpan voteSpan = new RoundedTagSpan(0xFFFF6767, 0xFFFF6767, MscTools.dpToPx(activity, 3f), true, freeze);
                ssb.setSpan(voteSpan, ssb.length() - 2, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        ssb.append(title);
        if (!bigSize && parseTag) {
            // Collect the ranges of #tag# markers
            final ArrayList<HashMap<String, Integer>> tags = new ArrayList<>();
            // -1 means no marker is open.
            int startHashTag = -1;
            for (int i = 0; i < ssb.length(); i++) {
                if (ssb.charAt(i) == '#') {
                    // A '#' opens a marker when none is open, or moves the opening to itself when
                    // it directly follows the open one; any later '#' closes the range. Example "a
                    // #b# ##c#" yields [2,4] and [7,9]; the empty "##" never becomes a tag, and an
                    // unclosed trailing '#' is ignored.
                    if (startHashTag < 0 || startHashTag == i - 1) {
                        startHashTag = i;
                    } else {
                        HashMap<String, Integer> stamp = new HashMap<String, Integer>();
                        stamp.put("startIndex", startHashTag);
                        stamp.put("endIndex", i);
                        tags.add(stamp);
                        startHashTag = -1;
                    }
                }
            }
            // With no complete tag, the text is set as-is and no movement method is installed.
            if (tags.size() < 1) {
                textView.setText(ssb);
                return;
            }
            // The indexes were taken on ssb, and this copy holds the same characters, so they
            // still point at the markers.
            final SpannableString spannableString = new SpannableString(ssb);

            for (final HashMap<String, Integer> tag : tags) {
                ClickableSpan tagClick = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the tag list with the text between the markers, excluding both,
                        // for example "b" for the range [2,4].
                        PaiListByTag.launch(activity, spannableString.subSequence(tag.get("startIndex") + 1, tag.get("endIndex")).toString());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xFFFF6767);
                        ds.setUnderlineText(false);
                    }
                };
                // The span runs from the opening '#' through the closing one, so both markers are
                // drawn in the link colour without underline.
                spannableString.setSpan(tagClick, tag.get("startIndex"), tag.get("endIndex") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A link movement method is needed for taps on a ClickableSpan to reach its onClick.
            textView.setMovementMethod(TextViewFixTouchConsume.FixLinkMovementMethod.getInstance());
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(ssb);
        }
    }

    /**
     * Looks the box views up again inside quoteInclude, fills them, shows the quote box and
     * registers its click id. The message gets two lines when the quote has no title and one line
     * otherwise.
     */
    private void bindQuote(PaiListAdapter.PailistViewHolder helper, PaiDetailUrlModle data) {
        helper.quoteParent = helper.quoteInclude.findViewById(R.id.lay_pai_quote_parent);
        helper.quoteTitle = helper.quoteInclude.findViewById(R.id.lay_pai_quote_title);
        helper.quoteMessage = helper.quoteInclude.findViewById(R.id.lay_pai_quote_message);
        helper.quoteImage = helper.quoteInclude.findViewById(R.id.lay_pai_quote_image);
        helper.quoteMessage.setMaxLines(StringUtils.isEmpty(data.getTitle()) ? 2 : 1);
        helper.quoteTitle.setText(data.getTitle());
        helper.quoteMessage.setText(data.getDescription());
        if (StringUtils.isEmpty(data.pic)) {
            helper.quoteImage.setVisibility(View.GONE);
        } else {
            helper.quoteImage.setVisibility(View.VISIBLE);
            // Loads the thumbnail center-cropped and rounded, at a fixed quoteImageSize square.
            Glide.with(activity).load(data.pic).apply(RequestOptions.centerCropTransform()).apply(ImageLoader.getCenterCropRoundedOptions()).apply(ImageLoader.sizeOverride(quoteImageSize, quoteImageSize)).into(helper.quoteImage);
        }
        helper.quoteParent.setVisibility(View.VISIBLE);
        helper.addOnClickListener(R.id.lay_pai_quote_parent);
    }

    /**
     * Url counterpart of bindQuote: only a title and an optional thumbnail, then the box is shown
     * and its click id registered.
     */
    private void bindUrl(PaiListAdapter.PailistViewHolder helper, PaiDetailUrlModle data) {
        helper.urlParent = helper.quoteInclude.findViewById(R.id.lay_pai_url_parent);
        helper.urlImage = helper.quoteInclude.findViewById(R.id.lay_pai_url_image);
        helper.urlTitle = helper.quoteInclude.findViewById(R.id.lay_pai_url_title);
        helper.urlTitle.setText(data.getTitle());
        if (StringUtils.isEmpty(data.pic)) {
            helper.urlImage.setVisibility(View.GONE);
        } else {
            helper.urlImage.setVisibility(View.VISIBLE);
            Glide.with(activity).load(data.pic).apply(RequestOptions.centerCropTransform()).apply(ImageLoader.getCenterCropRoundedOptions()).apply(ImageLoader.sizeOverride(quoteImageSize, quoteImageSize)).into(helper.urlImage);
        }
        helper.urlParent.setVisibility(View.VISIBLE);
        helper.addOnClickListener(R.id.lay_pai_url_parent);
    }

    /**
     * Passes every photo's "bigpic" url, not only the visible cells, and opens the viewer at
     * index.
     */
    private void showPhotoDialog(ArrayList<HashMap<String, String>> photoList, int index, ImageView sharedView) {
        ArrayList<String> picUrls = new ArrayList<>();
        for (HashMap<String, String> photo : photoList) {
            picUrls.add(photo.get("bigpic"));
        }
        DialogFragment dialog = PhotoViewDialog.Factory.newInstance(picUrls, index, sharedView);
        // An activity host uses its support fragment manager and a fragment host its child
        // fragment manager; with neither set, nothing is shown.
        if (baseActivity != null) {
            dialog.show(baseActivity.getSupportFragmentManager(), null);
        } else if (baseFragment != null) {
            dialog.show(baseFragment.getChildFragmentManager(), null);
        }
    }

    /**
     * Read in convert, so it affects message text bound after the call.
     */
    public void setClickableTags(boolean clickable) {
        clickableTags = clickable;
    }

    public void disableAvatarClick() {
        avatarClickDisabled = true;
    }

    /**
     * Caches the row's views once per holder. quoteParent, urlParent and the inner quote and url
     * views are looked up again inside quoteInclude at bind time.
     */
    public class PailistViewHolder extends BaseViewHolder {
        private UserAvatarView avatar;
        private TextView username;
        private TextView time;
        private ImageView reportIcon;
        private TextView title;
        private TextView message;
        private MscListIconView favIcon;
        private MscListIconView zanIcon;
        private MscListIconView commentIcon;
        private MscListIconView voteIcon;
        private View photoParent;
        private ImageView singlePhoto;
        private ImageView twoPhotoLeft;
        private ImageView twoPhotoRight;
        private ImageView threePhotoFirst;
        private ImageView threePhotoSecond;
        private ImageView threePhotoThird;
        private ImageView fourPhotoFirst;
        private ImageView fourPhotoSecond;
        private ImageView fourPhotoThird;
        private ImageView fourPhotoFourth;
        private TextView morePhotoTip;
        private View quoteInclude;
        private View quoteParent;
        private TextView quoteTitle;
        private TextView quoteMessage;
        private ImageView quoteImage;
        private View urlParent;
        private ImageView urlImage;
        private TextView urlTitle;
        /**
         * Set once the cell sizes have been written, so applyImageSizes does its layout work once
         * per holder.
         */
        private boolean sizesApplied = false;

        public PailistViewHolder(View itemView) {
            super(itemView);
            // Looked up first because the quote and url boxes live inside this include.
            quoteInclude = itemView.findViewById(R.id.item_pailist_quote_include);
            avatar = (UserAvatarView) itemView.findViewById(R.id.item_pailist_avatar);
            username = itemView.findViewById(R.id.item_pailist_username);
            time = itemView.findViewById(R.id.item_pailist_time);
            reportIcon = itemView.findViewById(R.id.item_pailist_reporticon);
            title = itemView.findViewById(R.id.item_pailist_title);
            message = itemView.findViewById(R.id.item_pailist_message);
            favIcon = itemView.findViewById(R.id.item_pailist_fav);
            zanIcon = itemView.findViewById(R.id.item_pailist_zan);
            commentIcon = itemView.findViewById(R.id.item_pailist_comment);
            voteIcon = itemView.findViewById(R.id.item_pailist_vote);
            photoParent = itemView.findViewById(R.id.item_pailist_img_parent);
            singlePhoto = itemView.findViewById(R.id.item_pailist_img01);
            twoPhotoLeft = itemView.findViewById(R.id.item_pailist_img0201);
            twoPhotoRight = itemView.findViewById(R.id.item_pailist_img0202);
            threePhotoFirst = itemView.findViewById(R.id.item_pailist_img0301);
            threePhotoSecond = itemView.findViewById(R.id.item_pailist_img0302);
            threePhotoThird = itemView.findViewById(R.id.item_pailist_img0303);
            fourPhotoFirst = itemView.findViewById(R.id.item_pailist_img0401);
            fourPhotoSecond = itemView.findViewById(R.id.item_pailist_img0402);
            fourPhotoThird = itemView.findViewById(R.id.item_pailist_img0403);
            fourPhotoFourth = itemView.findViewById(R.id.item_pailist_img0404);
            morePhotoTip = itemView.findViewById(R.id.item_pailist_img0401_tip);
            // Tap-only touch listeners go on every photo cell, the report icon, the avatar and
            // both quote boxes.
            TapOnlyTouchUtil.setTapOnlyTouchListener(singlePhoto);
            TapOnlyTouchUtil.setTapOnlyTouchListener(twoPhotoLeft);
            TapOnlyTouchUtil.setTapOnlyTouchListener(twoPhotoRight);
            TapOnlyTouchUtil.setTapOnlyTouchListener(threePhotoFirst);
            TapOnlyTouchUtil.setTapOnlyTouchListener(threePhotoSecond);
            TapOnlyTouchUtil.setTapOnlyTouchListener(threePhotoThird);
            TapOnlyTouchUtil.setTapOnlyTouchListener(fourPhotoFirst);
            TapOnlyTouchUtil.setTapOnlyTouchListener(fourPhotoSecond);
            TapOnlyTouchUtil.setTapOnlyTouchListener(fourPhotoThird);
            TapOnlyTouchUtil.setTapOnlyTouchListener(fourPhotoFourth);
            TapOnlyTouchUtil.setTapOnlyTouchListener(reportIcon);
            TapOnlyTouchUtil.setTapOnlyTouchListener(avatar);
            // These early lookups search the whole row; convert later replaces them with lookups
            // inside quoteInclude.
            quoteParent = itemView.findViewById(R.id.lay_pai_quote_parent);
            urlParent = itemView.findViewById(R.id.lay_pai_url_parent);
            TapOnlyTouchUtil.setTapOnlyTouchListener(quoteParent);
            TapOnlyTouchUtil.setTapOnlyTouchListener(urlParent);
        }

        /**
         * The sizes depend only on the screen width, so writing them once is enough.
         * bindSinglePhoto still overrides the single photo's height on each bind.
         */
        private void applyImageSizes() {
            if (sizesApplied) {
                return;
            }
            sizesApplied = true;
            singlePhoto.getLayoutParams().width = singlePhotoSize;
            singlePhoto.getLayoutParams().height = singlePhotoSize;
            singlePhoto.requestLayout();

            twoPhotoLeft.getLayoutParams().width = twoPhotoSize;
            twoPhotoLeft.getLayoutParams().height = twoPhotoSize;
            twoPhotoLeft.requestLayout();
            twoPhotoRight.getLayoutParams().width = twoPhotoSize;
            twoPhotoRight.getLayoutParams().height = twoPhotoSize;
            twoPhotoRight.requestLayout();

            threePhotoFirst.getLayoutParams().width = threePhotoSize;
            threePhotoFirst.getLayoutParams().height = threePhotoSize;
            threePhotoFirst.requestLayout();
            threePhotoSecond.getLayoutParams().width = threePhotoSize;
            threePhotoSecond.getLayoutParams().height = threePhotoSize;
            threePhotoSecond.requestLayout();
            threePhotoThird.getLayoutParams().width = threePhotoSize;
            threePhotoThird.getLayoutParams().height = threePhotoSize;
            threePhotoThird.requestLayout();

            // Four-cell geometry with the example sizes: first 409x409, second and third 197x197,
            // fourth 409 wide by 197 high.
            fourPhotoFirst.getLayoutParams().width = twoPhotoSize;
            fourPhotoFirst.getLayoutParams().height = twoPhotoSize;
            fourPhotoFirst.requestLayout();
            fourPhotoSecond.getLayoutParams().width = fourPhotoSize;
            fourPhotoSecond.getLayoutParams().height = fourPhotoSize;
            fourPhotoSecond.requestLayout();
            fourPhotoThird.getLayoutParams().width = fourPhotoSize;
            fourPhotoThird.getLayoutParams().height = fourPhotoSize;
            fourPhotoThird.requestLayout();
            fourPhotoFourth.getLayoutParams().width = twoPhotoSize;
            fourPhotoFourth.getLayoutParams().height = fourPhotoSize;
            fourPhotoFourth.requestLayout();
        }

        /**
         * An empty "pic" hides the whole photo area rather than showing an empty cell.
         */
        private void bindSinglePhoto(HashMap<String, String> photoData) {
            final String pic = photoData.get("pic");
            if (StringUtils.isEmpty(pic)) {
                photoParent.setVisibility(View.GONE);
                return;
            }
            singlePhoto.setVisibility(View.VISIBLE);
            // Width and height arrive as strings. Missing or unparsable values become 0, which
            // falls back to a square.
            int width = StringUtils.toInt(photoData.get("width"), 0);
            int height = StringUtils.toInt(photoData.get("height"), 0);
            int adjustedHeight;
            if (width > 0 && height > 0) {
                // Keeps the photo's aspect ratio at the fixed width. Example: with singlePhotoSize
                // 556, 800x1200 gives 834, while 800x3000 gives 2085 and is capped to
                // maxPhotoHeight 1010.
                adjustedHeight = singlePhotoSize * height / width;
                if (adjustedHeight > maxPhotoHeight) {
                    adjustedHeight = maxPhotoHeight;
                }
            } else {
                adjustedHeight = singlePhotoSize;
            }
            // The height is set on every bind because it varies per photo; the width stays as
            // applyImageSizes set it.
            singlePhoto.getLayoutParams().height = adjustedHeight;
            singlePhoto.requestLayout();
            if (baseActivity == null) {
                ImageLoader.displayInFragmentWithSize(baseFragment, pic, singlePhoto, singlePhotoSize, adjustedHeight);
            } else {
                ImageLoader.displayInActivityWithSize(baseActivity, pic, singlePhoto, singlePhotoSize, adjustedHeight);
            }
        }
    }
}
