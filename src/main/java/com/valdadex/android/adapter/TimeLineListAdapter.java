package com.valdadex.android.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.source.VidAuth;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.CommentActivity;
import com.valdadex.android.activity.MainActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.MainRecipeChildRecomment;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.modle.TimeLineModule;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.TextSizeUtil;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.view.MscListIconView;
import com.valdadex.android.view.ViewPagerEx;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row data are TimeLineModule entries, while RecyclerView positions also count header views, so
 * every call that maps between a data index and an adapter position adds or subtracts
 * getHeaderLayoutCount().
 */
public class TimeLineListAdapter extends BaseQuickAdapter<TimeLineModule, BaseViewHolder> {
    private MscBaseFragment fragment;
    /**
     * Edge length in pixels of the square thumbnails in templates 1 and 2, computed once in the
     * constructor.
     */
    private int itemSize;
    /**
     * Data index of the last tapped collect entry, or -1; updateCollectFav reads it and resets it
     * to -1 in every case.
     */
    private int lastCollectPosition = -1;
    /**
     * Data index of the last tapped mofang entry, or -1; updateMofangFav reads it and resets it to
     * -1 in every case.
     */
    private int lastMofangPosition = -1;
    /**
     * Data index of the last tapped pai entry, or -1; updatePaiCounts reads it and resets it to -1
     * in every case.
     */
    private int lastPaiPosition = -1;
    /**
     * Data index of the last tapped recipe entry, or -1; set by the item click, cleared by a
     * recipe favourite tap, and read and reset by updateRecipeCounts.
     */
    int lastRecipePosition = -1;
    /**
     * The single loaded ad view shared by every ad row: each ad bind reattaches it to that row's
     * slot, and closing the ad destroys it and sets it back to null so the next bind requests a
     * new one.
     */
    private NativeExpressADView tencentAdView;
    /**
     * When true, ad clicks are reported with index 0 instead of the position computed from the
     * feed.
     */
    private boolean isHeaderMode = false;
    /**
     * Data index of the pai entry whose comment screen was opened, matched against the returned id
     * in onCommentAdded and then reset to -1.
     */
    private int pendingCommentPosition = -1;
    /**
     * Public flag that onADClosed sets back to true.
     */
    public boolean adLoadable = true;
    /**
     * Maps the adid of each entry already passed by filterModules to a label for the kind of load
     * that brought it, so later pages skip those entries; cleared on a cold boot.
     */
    private HashMap<String, String> requestTypeMap = new HashMap();
    /**
     * Largest and smallest send time among weight "1" entries seen by filterModules; both stay 0
     * until the first such entry and are reset to 0 by shouldRefresh.
     */
    private long maxSendTime = 0;
    private long minSendTime = 0;
    /**
     * Milliseconds of the last tap on a row or of the last timed refresh; shouldRefresh measures
     * its three-hour window from here.
     */
    private long lastRefreshTime = 0;
    private LoadMoreListener loadMoreListener;
    /**
     * Starts playback for the data index carried in msg.arg1: the entry is marked playing and
     * state-changed, then a payload update makes the next bind of that row take the video branch
     * of bindStyle03 rather than a full content bind. Messages are handled on the looper of the
     * thread that created the adapter.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getItem(msg.arg1)._isPlaying = true;
            getItem(msg.arg1)._isPlayingStateChanged = true;
            // arg1 holds a data index, so the header count is added to reach the adapter position.
            notifyItemRangeChanged(msg.arg1 + getHeaderLayoutCount(), 1, getItem(msg.arg1));
        }
    };
    /**
     * Data index of the entry whose video is playing, or -1 when none; the play click stops the
     * previous entry before starting another.
     */
    private int playingPosition = -1;
    /**
     * True while the player sits in the activity's full-screen container; detaching rows must not
     * stop it then, since it no longer lives in the row.
     */
    private boolean isFullScreen = false;
    private RecyclerView recyclerView;

    /**
     * Needs the fragment's screenWidth and activity at construction time, because the thumbnail
     * size is fixed here, and keeps the RecyclerView so playing rows can be looked up by position
     * later.
     */
    public TimeLineListAdapter(MscBaseFragment fragment, RecyclerView recyclerView) {
        super(R.layout.item_timeline);
        this.recyclerView = recyclerView;
        this.fragment = fragment;
        // Three squares share the width left after 42dp of padding and gaps; for example, if
        // dpToPx turns 42dp into 126px on a 1080px screen, each square is (1080 - 126) / 3 =
        // 318px.
        this.itemSize = (fragment.screenWidth - MscTools.dpToPx(fragment.getActivity(), 42f)) / 3;
        // Listeners are installed once here; the row binders only register which child ids report
        // clicks to them.
        setItemListeners();
    }

    /**
     * Asks the server for a version list before showing the ad: on a network failure, an
     * unparsable body, or when the app's version code is absent from "ver", it falls through to
     * loadTencentAd; only a listed version leaves the ad slot empty.
     */
    private void loadOpenScreenAd(@NonNull BaseViewHolder helper) {
        MscHttp.postKeyed(fragment.getActivity(), "https://static.cdn.example/app/api/openscreenHW.json", "adver_getHuaweiOpenScreen", new ResponseCallback() {
            @Override
            public void onFailure(String msg, int code) {
                loadTencentAd(helper);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jobj = JSON.parseObject(response);
                if (jobj == null) {
                    // A body that does not parse to an object is treated like a failure, so the ad
                    // still loads.
                    onFailure("", -99);
                    return;
                }
                // Example for the test below: with version code 12, "10,12,15" matches because 12
                // is bounded by non-digits, while "112" or "120" does not; a missing "ver" counts
                // as not listed, and the ad loads.
                String ver = jobj.getString("ver");

                // The version code must appear in the "ver" string as a whole number.
                if (ver != null && ver.matches("(?s).*(?<!\\d)" + UserSession.getVersionCode() + "(?!\\d).*")) {
                    // 当前版本在列表中，不加载腾讯广告
                } else {
                    // 否则加载腾讯广告
                    onFailure("", -99);
                    return;
                }
            }
        });
    }

    /**
     * Requests one native express ad as wide as the screen with automatic height, for the row held
     * by helper; the result is kept in tencentAdView so later binds of any ad row reuse it instead
     * of requesting again.
     */
    private void loadTencentAd(@NonNull BaseViewHolder helper) {
        NativeExpressAD nativeExpressAD = new NativeExpressAD(fragment.getActivity(), new ADSize(fragment.screenWidth, ADSize.AUTO_HEIGHT),
                "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                ViewGroup tencentadView = helper.getView(R.id.item_timeline_tencentad);
                ViewGroup tencentAdViewParent = helper.getView(R.id.item_timeline_tencentad_parent);
                // The slot's parent may still be hidden from an earlier bind, so it is shown
                // before the ad is added.
                if (tencentAdViewParent.getVisibility() != View.VISIBLE) {
                    tencentAdViewParent.setVisibility(View.VISIBLE);
                }
                // An old ad in this slot is cleared, and removeAdView detaches tencentAdView from
                // any other slot, because a view may have only one parent.
                if (tencentadView.getChildCount() > 0) {
                    tencentadView.removeAllViews();
                    removeAdView();
                }

                // Only the first ad is used, matching the count of 1 passed to loadAD.
                tencentAdView = adList.get(0);
                tencentadView.addView(tencentAdView);
                tencentAdView.render();
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
            }

            // Closing the ad destroys the shared view and drops the first entry flagged
            // _isTencentAd from the data; when no flagged entry is found, the row at this holder's
            // adapter position is removed instead.
            @Override
            public void onADClosed(NativeExpressADView adView) {
                adLoadable = true;
                if (tencentAdView != null) {
                    tencentAdView.destroy();
                    tencentAdView = null;
                }

                int _indx = -1;
                for (int i = 0; i < getData().size(); i++) {
                    if (getData().get(i)._isTencentAd) {
                        _indx = i;
                        break;
                    }
                }
                if (_indx >= 0) {
                    getData().remove(_indx);
                    // The entry was removed straight from getData(), bypassing the adapter's own
                    // removal notice, so a full redraw follows.
                    notifyDataSetChanged();
                } else {
                    remove(helper.getAdapterPosition());
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
            }

        });

        // Asks the SDK for exactly one ad; the listener above receives it.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Binds one row, choosing first between the ad slot and the content templates. The payload
     * updates this adapter sends also rebind through here, which is why the template binders check
     * _isPlayingStateChanged and _isNotify before doing a full bind.
     */
    @Override
    protected void convert(@NonNull final BaseViewHolder helper, TimeLineModule item) {
        if (item._isTencentAd) {
            // All four templates are hidden so only the ad slot shows in this row.
            helper.setGone(R.id.item_timeline_style01, false);
            helper.setGone(R.id.item_timeline_style02, false);
            helper.setGone(R.id.item_timeline_style03, false);
            helper.setGone(R.id.item_timeline_style04, false);

            // 如果广告已经加载好了，放入到列表中
            if (tencentAdView != null) {
                // The shared ad view may still sit in another row's slot; it is detached before
                // being added here.
                removeAdView();

                ViewGroup tencentadView = helper.getView(R.id.item_timeline_tencentad);
                tencentadView.removeAllViews();
                tencentadView.addView(tencentAdView);
                helper.setGone(R.id.item_timeline_tencentad_parent, true);
            } else {
                // 如果广告没有加载好，则获取广告
                if (UserSession.getChannel().equals("huawei")) {
                    // One distribution channel goes through the version check in loadOpenScreenAd
                    // first; every other channel requests the ad directly. getChannel() must not
                    // return null here.
                    loadOpenScreenAd(helper);
                } else {
                    loadTencentAd(helper);
                }
            }
            // Ad rows return early so the content binders never touch them.
            return;
        }

        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.itemView);
        // A recycled holder may have shown an ad before, so the ad slot is hidden for every
        // content row.
        helper.setGone(R.id.item_timeline_tencentad_parent, false);

        if (item.type == null) {
            // type is compared with equals in the binders and click handlers, so null becomes an
            // empty string, which matches none of the named types; templetid gets no such guard
            // and must be non-null.
            item.type = "";
        }
        // 按模板绑定
        if (item.templetid.equals("1")) {
            bindStyle01(helper, item);
        } else if (item.templetid.equals("2")) {
            bindStyle02(helper, item);
        } else if (item.templetid.equals("3")) {
            bindStyle03(helper, item);
        } else if (item.templetid.equals("-11")) {
            // templetid "-11" marks the load-more footer: only template 4 shows, and tapping it
            // calls the LoadMoreListener.
            helper.setGone(R.id.item_timeline_style01, false);
            helper.setGone(R.id.item_timeline_style02, false);
            helper.setGone(R.id.item_timeline_style03, false);
            helper.setGone(R.id.item_timeline_style04, true);
        }

    }

    /**
     * When the playing row scrolls off screen, the playback offset is saved in _videoDuration so
     * the next play resumes there, the player stops, its container is hidden and playingPosition
     * is cleared. Full-screen playback is left alone because the player then lives outside the
     * row.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (isFullScreen) {
            return;
        }
        // The holder's adapter position minus the header count gives the data index compared with
        // playingPosition.
        if (playingPosition > -1 && playingPosition == holder.getAdapterPosition() - getHeaderLayoutCount()) {
            getItem(playingPosition)._isPlaying = false;

            AliyunVodPlayerView videoView = holder.getView(R.id.item_timeline_style03_videoplayer);
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    // The offset is saved only while playing; a paused player keeps the value
                    // saved earlier.
                    int _dur = videoView.getCurrentPosition();
                    getItem(playingPosition)._videoDuration = _dur;
                }

                videoView.onStop();
            }
            // The container is looked up through the RecyclerView and may be null when that row
            // has no attached view.
            View videoParentView = getViewByPosition(recyclerView, playingPosition + getHeaderLayoutCount(), R.id.item_timeline_style03_video_parent);
            if (videoParentView != null) {
                videoParentView.setVisibility(View.GONE);
            }
            playingPosition = -1;
        }
    }

    /**
     * Public counterpart of the detach logic for callers outside scrolling: it finds the playing
     * row's views through the RecyclerView rather than a holder, saves the offset, stops and hides
     * the player and clears playingPosition. Unlike the detach path, it does not check
     * isFullScreen.
     */
    public void stopPlayingVideo() {
        if (playingPosition > -1) {
            getItem(playingPosition)._isPlaying = false;
            AliyunVodPlayerView videoView = (AliyunVodPlayerView) getViewByPosition(recyclerView, playingPosition + getHeaderLayoutCount(), R.id.item_timeline_style03_videoplayer);
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    int _dur = videoView.getCurrentPosition();
                    getItem(playingPosition)._videoDuration = _dur;
                }

                videoView.onStop();
            }
            View videoParentView = getViewByPosition(recyclerView, playingPosition + getHeaderLayoutCount(), R.id.item_timeline_style03_video_parent);
            if (videoParentView != null) {
                videoParentView.setVisibility(View.GONE);
            }
            playingPosition = -1;
        }
    }

    /**
     * Template 1: one square picture with title, optional message and remark tag. The icon row is
     * bound first because a _isNotify update only needs fresh counts and returns before the image
     * and text work; clearing the flag makes the next bind a full one.
     */
    private void bindStyle01(BaseViewHolder helper, final TimeLineModule item) {
        // 点赞，收藏，评论icon
        bindIconViews(item, helper, helper.getView(R.id.item_timeline_style01_zan), helper.getView(R.id.item_timeline_style01_fav), helper.getView(R.id.item_timeline_style01_comment));
        if (item._isNotify) {
            item._isNotify = false;
            return;
        }

        helper.setGone(R.id.item_timeline_style02, false);
        helper.setGone(R.id.item_timeline_style03, false);
        helper.setGone(R.id.item_timeline_style04, false);
        helper.setGone(R.id.item_timeline_style01, true);

        ImageView image = helper.getView(R.id.item_timeline_style01_img);
        // The view is sized to itemSize before loading, and the loader is given the same size.
        image.getLayoutParams().height = itemSize;
        image.getLayoutParams().width = itemSize;
        image.requestLayout();
        ImageLoader.displayInFragmentWithSize(fragment, item.pic640, image, itemSize, itemSize);
        helper.setGone(R.id.item_timeline_style01_video_icon, item.hasVideo());

        // For url entries with no url, tapping the picture opens it in the photo viewer; the item
        // click listener returns early for them.
        if (item.type.equals("url") && StringUtils.isEmpty(item.url)) {
            TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_timeline_style01_img));
            helper.addOnClickListener(R.id.item_timeline_style01_img);
        }

        TextView textView = helper.getView(R.id.item_timeline_style01_title);
        // With no message the title may take two lines with looser spacing; with a message shown,
        // the title is cut to one line.
        if (StringUtils.isEmpty(item.desc)) {
            textView.setMaxLines(2);
            textView.setLineSpacing(1f, 1.4f);

            helper.setGone(R.id.item_timeline_style01_message, false);
        } else {
            helper.setGone(R.id.item_timeline_style01_message, true);
            helper.setText(R.id.item_timeline_style01_message, item.desc);

            TextSizeUtil.setTitleStyle((TextView) helper.getView(R.id.item_timeline_style01_message));

            textView.setMaxLines(1);
            textView.setLineSpacing(1f, 1f);
        }
        TextSizeUtil.setHeadingSize(textView);
        textView.setText(item.subject);

        if (!StringUtils.isEmpty(item.remark)) {
            // Two remark values get the ad-style tag, any other non-empty remark the plain tip;
            // the other tag is hidden each time so a recycled row never shows both.
            if (item.remark.equals("广告") || item.remark.equals("赞助商")) {
                helper.setText(R.id.item_timeline_style01_tip_ad, item.remark);
                helper.setGone(R.id.item_timeline_style01_tip, false);
                helper.setGone(R.id.item_timeline_style01_tip_ad, true);

                TextSizeUtil.setSubTextSize((TextView) helper.getView(R.id.item_timeline_style01_tip_ad));
            } else {
                helper.setText(R.id.item_timeline_style01_tip, item.remark);
                helper.setGone(R.id.item_timeline_style01_tip_ad, false);
                helper.setGone(R.id.item_timeline_style01_tip, true);

                TextSizeUtil.setSubTextSize((TextView) helper.getView(R.id.item_timeline_style01_tip));
            }
        } else {
            helper.setGone(R.id.item_timeline_style01_tip_ad, false);
            helper.setGone(R.id.item_timeline_style01_tip, false);
        }

    }

    /**
     * Template 2: title, optional message, up to three square thumbnails from picset, remark tag
     * and a close button for deletable entries. It uses the same _isNotify shortcut as template 1,
     * returning after the icon row.
     */
    private void bindStyle02(@NonNull BaseViewHolder helper, final TimeLineModule item) {
        // 点赞，收藏，评论icon
        bindIconViews(item, helper, helper.getView(R.id.item_timeline_style02_zan), helper.getView(R.id.item_timeline_style02_fav), helper.getView(R.id.item_timeline_style02_comment));

        // is update
        if (item._isNotify) {
            item._isNotify = false;
            return;
        }

        helper.setGone(R.id.item_timeline_style01, false);
        helper.setGone(R.id.item_timeline_style03, false);
        helper.setGone(R.id.item_timeline_style04, false);
        helper.setGone(R.id.item_timeline_style02, true);

        TextView desc = helper.getView(R.id.item_timeline_style02_title);
        if (StringUtils.isEmpty(item.desc)) {
            helper.setGone(R.id.item_timeline_style02_message, false);
            desc.setLineSpacing(1f, 1.4f);
        } else {
            helper.setGone(R.id.item_timeline_style02_message, true);
            helper.setText(R.id.item_timeline_style02_message, item.desc);
            desc.setLineSpacing(1f, 1f);
            TextSizeUtil.setTitleStyle((TextView) helper.getView(R.id.item_timeline_style02_message));
        }

        if (StringUtils.isEmpty(item.subject)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(item.subject);

            TextSizeUtil.setHeadingSize(desc);
        }
        // Thumbnails fill left to right; for example, a picset of two shows img01 and img02 and
        // hides img03, and pictures past the third are not shown. The video icon follows hasVideo
        // only when there is a first picture.
        if (item.picset != null && item.picset.size() > 0) {
            ImageView imageOne = helper.getView(R.id.item_timeline_style02_img01);
            imageOne.setVisibility(View.VISIBLE);
            imageOne.getLayoutParams().height = itemSize;
            imageOne.getLayoutParams().width = itemSize;
            imageOne.requestLayout();
            ImageLoader.displayInFragmentWithSize(fragment, item.picset.get(0), imageOne, itemSize, itemSize);
            helper.setGone(R.id.item_timeline_style02_videoicon, item.hasVideo());

            if (item.picset.size() > 1) {
                ImageView imageTwo = helper.getView(R.id.item_timeline_style02_img02);
                imageTwo.setVisibility(View.VISIBLE);
                imageTwo.getLayoutParams().height = itemSize;
                imageTwo.getLayoutParams().width = itemSize;
                imageTwo.requestLayout();
                ImageLoader.displayInFragmentWithSize(fragment, item.picset.get(1), imageTwo, itemSize, itemSize);

                if (item.picset.size() > 2) {
                    ImageView imageThree = helper.getView(R.id.item_timeline_style02_img03);
                    imageThree.setVisibility(View.VISIBLE);
                    imageThree.getLayoutParams().height = itemSize;
                    imageThree.getLayoutParams().width = itemSize;
                    imageThree.requestLayout();
                    ImageLoader.displayInFragmentWithSize(fragment, item.picset.get(2), imageThree, itemSize, itemSize);
                } else {
                    helper.setVisible(R.id.item_timeline_style02_img03, false);
                }
            } else {
                helper.setVisible(R.id.item_timeline_style02_img02, false);
                helper.setVisible(R.id.item_timeline_style02_img03, false);
            }
        } else {
            helper.setVisible(R.id.item_timeline_style02_img01, false);
            helper.setVisible(R.id.item_timeline_style02_img02, false);
            helper.setVisible(R.id.item_timeline_style02_img03, false);
        }

        if (!StringUtils.isEmpty(item.remark)) {
            if (item.remark.equals("广告") || item.remark.equals("赞助商")) {
                helper.setText(R.id.item_timeline_style02_tip_ad, item.remark);
                helper.setGone(R.id.item_timeline_style02_tip, false);
                helper.setGone(R.id.item_timeline_style02_tip_ad, true);

                TextSizeUtil.setSubTextSize((TextView) helper.getView(R.id.item_timeline_style02_tip_ad));
            } else {
                helper.setText(R.id.item_timeline_style02_tip, item.remark);
                helper.setGone(R.id.item_timeline_style02_tip_ad, false);
                helper.setGone(R.id.item_timeline_style02_tip, true);

                TextSizeUtil.setSubTextSize((TextView) helper.getView(R.id.item_timeline_style02_tip));
            }
        } else {
            helper.setGone(R.id.item_timeline_style02_tip_ad, false);
            helper.setGone(R.id.item_timeline_style02_tip, false);
        }

        // Deletable entries get a close button; its child click removes the entry and adds one to
        // a stored counter.
        if (item.canDelete) {
            helper.setGone(R.id.item_timeline_style02_close, true);
            helper.addOnClickListener(R.id.item_timeline_style02_close);
        } else {
            helper.setGone(R.id.item_timeline_style02_close, false);
        }


        // Each thumbnail becomes a click target that opens the photo list at index 0, 1 or 2.
        if (item.type.equals("url") && StringUtils.isEmpty(item.url)) {
            TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_timeline_style02_img01));
            TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_timeline_style02_img02));
            TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_timeline_style02_img03));
            helper.addOnClickListener(R.id.item_timeline_style02_img01);
            helper.addOnClickListener(R.id.item_timeline_style02_img02);
            helper.addOnClickListener(R.id.item_timeline_style02_img03);
        }

    }

    /**
     * Template 3: a full-width picture, a picture pager or inline video. When
     * _isPlayingStateChanged is set, only the player is started or stopped and the method returns;
     * otherwise the icon row and content are bound, with the usual _isNotify shortcut.
     */
    private void bindStyle03(@NonNull BaseViewHolder helper, final TimeLineModule item) {
        final int height;
        // Width is the screen minus 32dp; height is that width times the ratio in shownum.
        final int width = fragment.screenWidth - MscTools.dpToPx(fragment.getActivity(), 32F);
        float videoScale = 0.5f;
        try {
            videoScale = Float.parseFloat(item.shownum);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        // A null or unparsable shownum keeps 0.5, and zero or negative values fall back to 0.5;
        // for example, a width of 984px with "0.5625" gives (int) 553.5 = 553px.
        if (videoScale <= 0) {
            videoScale = 0.5f;
        }
        height = (int) (width * videoScale);
        // The flag is cleared first so the next ordinary bind takes the content path.
        if (item._isPlayingStateChanged) {
            item._isPlayingStateChanged = false;

            AliyunVodPlayerView videoView = helper.getView(R.id.item_timeline_style03_videoplayer);
            // On a player error, the start message is posted again for the current
            // playingPosition, which runs the play path for that entry once more.
            videoView.set_errorListener(() -> {
                if (playingPosition <= -1) {
                    return;
                }

                Message msg = playHandler.obtainMessage(0);
                msg.arg1 = playingPosition;
                playHandler.sendMessage(msg);
            });
            final RelativeLayout videoParentView = helper.getView(R.id.item_timeline_style03_video_parent);
            // Full-screen toggle, only inside MainActivity, whose layout holds the full-screen
            // container: the player leaves its current parent, then either returns to the row
            // container at the row height or moves into the activity container at full height.
            videoView.setOnScreenModeClickListener(() -> {
                if (fragment.getActivity() == null || !(fragment.getActivity() instanceof MainActivity)) {
                    return;
                }

                ViewGroup parentView = (ViewGroup) videoView.getParent();
                if (parentView == null) {
                    return;
                }

                // 要先removeVideoView
                parentView.removeView(videoView);
                if (videoView.getScreenMode() == AliyunScreenMode.Small) {
                    isFullScreen = false;
                    videoParentView.addView(videoView);
                    // parentView is the container the player just left, here the full-screen
                    // container, which is hidden again.
                    parentView.setVisibility(View.GONE);

                    videoView.getLayoutParams().height = height;
                    videoView.requestLayout();
                    videoView.setGestureUseAble(false);
                    videoView.setTitleBarCanShow(false);
                } else if (videoView.getScreenMode() == AliyunScreenMode.Full) {
                    isFullScreen = true;
                    RelativeLayout contentVideoParentView = fragment.getActivity().findViewById(R.id.activity_main_videoview);
                    // The container is emptied first so it holds only this player.
                    contentVideoParentView.removeAllViews();
                    contentVideoParentView.addView(videoView);

                    videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoView.requestLayout();
                    contentVideoParentView.setVisibility(View.VISIBLE);
                    videoView.setGestureUseAble(true);
                    videoView.setTitleBarCanShow(true);
                }

            });
            // Tip-stop handling is delegated with this entry, the player, its row container and
            // the row height.
            videoView.setOnTipStoplickListener(new TimeLineTipStopListener(this, item, videoView, videoParentView, height));

            // The back button does the same move back into the row as the switch to small mode,
            // and also clears isFullScreen.
            videoView.setOnBackClickListener(() -> {
                ViewGroup parentView = (ViewGroup) videoView.getParent();
                if (parentView == null) {
                    return;
                }

                // 要先removeVideoView
                parentView.removeView(videoView);
                // Clearing the flag lets row detaches stop this player again.
                isFullScreen = false;
                videoParentView.addView(videoView);
                parentView.setVisibility(View.GONE);

                videoView.getLayoutParams().height = height;
                videoView.requestLayout();
                videoView.setGestureUseAble(false);
                videoView.setTitleBarCanShow(false);
                videoView.changeScreenMode(AliyunScreenMode.Small, false);
            });
            videoView.hasFullScrennBtn(true);

            // playingPosition comes from the holder minus the header count, so it is a data index.
            if (item._isPlaying) {
                playingPosition = helper.getAdapterPosition() - getHeaderLayoutCount();
                // The tag holds the subid of the video last loaded in this player; on a match the
                // player is resumed or replayed according to its state code, and no new auth is
                // fetched.
                String lastTag = videoView.getTag() == null ? null : (String) videoView.getTag();

                // 同一视频时直接继续播放
                if (lastTag != null && lastTag.equals(item.subid)) {
                    if (videoView.getPlayerState() == 4) {
                        videoView.start();
                        videoParentView.setVisibility(View.VISIBLE);
                        return;
                    } else if (videoView.getPlayerState() == 6) {
                        videoView.rePlay();// 重新开始播放
                        videoParentView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Otherwise the old source is cleared and a play auth is fetched for this subid.
                videoView.setAuthInfo(null);

                loadVideoPlayAuth(item.subid, (vid, playAuth) -> {
                    // The request is asynchronous and rows are recycled, so the result is dropped
                    // unless this holder still shows the playing entry.
                    if (playingPosition < 0 || playingPosition != helper.getAdapterPosition() - getHeaderLayoutCount()) {
                        return;
                    }
                    videoView.getLayoutParams().height = height;
                    videoView.requestLayout();
                    videoView.setTheme(AliyunVodPlayerView.Theme.Red);
                    videoView.setControlBarCanShow(true);
                    videoView.setTitleBarCanShow(false);
                    videoView.setGestureUseAble(false);
                    videoView.setAutoPlay(true);
                    // The auto-play and first-frame callbacks repeat the same check, stopping and
                    // hiding the player if another row took over while it was starting.
                    videoView.setOnAutoPlayListener(new AliyunVodPlayerView.OnAutoPlayListener() {
                        @Override
                        public void onAutoPlay() {
                            if (playingPosition < 0 || playingPosition != helper.getAdapterPosition() - getHeaderLayoutCount()) {
                                videoView.onStop();
                                videoParentView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Resumes at the offset saved when playback last stopped; 0 means start from
                    // the beginning.
                    if (item._videoDuration > 0) {
                        videoView.seekTo(item._videoDuration);
                    }

                    videoView.setOnFirstFrameStartListener(new AliyunVodPlayerView.OnFirstFrameStartListener() {
                        public void onFirstFrameStart() {
                            if (playingPosition < 0 || playingPosition != helper.getAdapterPosition() - getHeaderLayoutCount()) {
                                videoView.onStop();
                                videoParentView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // At the end of playback the entry is reset to start from zero and, if full
                    // screen, the player returns to the row.
                    videoView.setOnCompletionListener(() -> {
                        stopAndCollapseVideo(item, videoView, videoParentView, height);
                    });
                    VidAuth vidAuth = new VidAuth();
                    vidAuth.setVid(vid);
                    vidAuth.setPlayAuth(playAuth);

                    videoView.setAuthInfo(vidAuth);
                    // Records which video this player holds, for the resume check above.
                    videoView.setTag(item.subid);
                    videoParentView.setVisibility(View.VISIBLE);
                });
            } else {
                // Stop path: the offset is saved so the next play resumes there, the player stops,
                // and playingPosition is cleared.
                videoParentView.setVisibility(View.GONE);
                int _dur = videoView.getCurrentPosition();
                item._videoDuration = _dur;
                videoView.onStop();
                playingPosition = -1;
            }
            return;
        }

        // 点赞，收藏，评论icon
        bindIconViews(item, helper, helper.getView(R.id.item_timeline_style03_zan), helper.getView(R.id.item_timeline_style03_fav), helper.getView(R.id.item_timeline_style03_comment));

        // Count-only updates from the result handlers stop here after the icon row.
        if (item._isNotify) {
            item._isNotify = false;
            return;
        }

        helper.setGone(R.id.item_timeline_style01, false);
        helper.setGone(R.id.item_timeline_style02, false);
        helper.setGone(R.id.item_timeline_style04, false);
        helper.setGone(R.id.item_timeline_style03, true);

        TextView desc = helper.getView(R.id.item_timeline_style03_title);
        if (StringUtils.isEmpty(item.desc)) {
            helper.setGone(R.id.item_timeline_style03_message, false);
            desc.setLineSpacing(1f, 1.4f);
        } else {
            desc.setLineSpacing(1f, 1f);
            helper.setText(R.id.item_timeline_style03_message, item.desc);
            helper.setGone(R.id.item_timeline_style03_message, true);
            TextSizeUtil.setTitleStyle((TextView) helper.getView(R.id.item_timeline_style03_message));
        }

        if (StringUtils.isEmpty(item.subject)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(item.subject);

            TextSizeUtil.setHeadingSize(desc);
        }
        // Two or more pictures use the pager, hiding the single image, its play icon and the video
        // container; one picture or none uses the plain image.
        if (item.picset != null && item.picset.size() > 1) {
            helper.setGone(R.id.item_timeline_style03_img, false);
            helper.setGone(R.id.item_timeline_style03_img_videoicon, false);
            helper.setGone(R.id.item_timeline_style03_video_parent, false);

            final ViewPagerEx pager = helper.getView(R.id.item_timeline_style03_viewpager);
            pager.setPageMargins(0, 16, 5);
            pager.setVisibility(View.VISIBLE);

            pager.getLayoutParams().height = height;
            pager.requestLayout();

            pager.setViewPagerExListener(new ViewPagerEx.ViewPagerExListener() {
                @Override
                public View createView(Object tag) {
                    // Each page is a picture of the full row size; entries with video get a 40dp
                    // play icon centred over it.
                    ImageView imageView = new ImageView(fragment.getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

                    if (item.hasVideo()) {
                        RelativeLayout relativeLayout = new RelativeLayout(fragment.getActivity());
                        relativeLayout.setLayoutParams(params);

                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                        // 播放按钮
                        ImageView videoimg = new ImageView(fragment.getActivity());
                        RelativeLayout.LayoutParams videoIconParams = new RelativeLayout.LayoutParams(MscTools.dpToPx(fragment.getActivity(), 40f),
                                MscTools.dpToPx(fragment.getActivity(), 40f));
                        videoIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        videoimg.setLayoutParams(videoIconParams);
                        videoimg.setScaleType(ImageView.ScaleType.FIT_XY);
                        videoimg.setImageResource(R.drawable.video_play_start_icon);
                        videoimg.setId(R.id.msc_timeline_viewpager_videoicon);
                        // The play icon reports through the child-click listener, which starts
                        // video for this row.
                        helper.addOnClickListener(R.id.msc_timeline_viewpager_videoicon);

                        relativeLayout.addView(imageView);
                        relativeLayout.addView(videoimg);

                        ImageLoader.displayInFragmentWithSize(fragment, (String) tag, imageView, width, height);

                        return relativeLayout;
                    }

                    imageView.setLayoutParams(params);

                    ImageLoader.displayInFragmentWithSize(fragment, (String) tag, imageView, width, height);

                    return imageView;
                }

                @Override
                public void onItemClick(int position, Object tag) {
                    boolean isShow = false;

                    if (item.type.equals("url") && StringUtils.isEmpty(item.url)) {
                        isShow = true;
                    }

                    if (isShow) {
                        showPhotoList(pager, item.picset, position);
                    } else {
                        item.onItemClick(fragment);
                    }
                }

                @Override
                public void onItemSelected(int position, Object tag) {

                }
            });
            pager.release();
            pager.setDatas(item.picset);
        } else {
            helper.setGone(R.id.item_timeline_style03_viewpager, false);
            helper.setGone(R.id.item_timeline_style03_video_parent, false);

            ImageView image = helper.getView(R.id.item_timeline_style03_img);
            image.setVisibility(View.VISIBLE);

            image.getLayoutParams().height = height;
            image.requestLayout();
            // The play icon shows for type video or when hasVideo is true, and tapping it starts
            // inline playback.
            if (!item.type.equals("video") && !item.hasVideo()) {
                helper.setGone(R.id.item_timeline_style03_img_videoicon, false);
            } else {
                helper.setGone(R.id.item_timeline_style03_img_videoicon, true);
                TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_timeline_style03_img_videoicon));
                helper.addOnClickListener(R.id.item_timeline_style03_img_videoicon);
            }
            // An empty pic clears the image so a recycled row does not keep an old bitmap.
            if (StringUtils.isEmpty(item.pic)) {
                image.setImageBitmap(null);
            } else {
                ImageLoader.displayInFragmentWithSize(fragment, item.pic, image, width, height);
            }

            if (item.type.equals("url") && StringUtils.isEmpty(item.url)) {
                TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_timeline_style03_img));
                helper.addOnClickListener(R.id.item_timeline_style03_img);
            }
        }

        if (!StringUtils.isEmpty(item.remark)) {
            if (item.remark.equals("广告") || item.remark.equals("赞助商")) {
                helper.setText(R.id.item_timeline_style03_tip_ad, item.remark);
                helper.setGone(R.id.item_timeline_style03_tip, false);
                helper.setGone(R.id.item_timeline_style03_tip_ad, true);

                TextSizeUtil.setSubTextSize((TextView) helper.getView(R.id.item_timeline_style03_tip_ad));
            } else {
                helper.setText(R.id.item_timeline_style03_tip, item.remark);
                helper.setGone(R.id.item_timeline_style03_tip_ad, false);
                helper.setGone(R.id.item_timeline_style03_tip, true);

                TextSizeUtil.setSubTextSize((TextView) helper.getView(R.id.item_timeline_style03_tip));
            }
        } else {
            helper.setGone(R.id.item_timeline_style03_tip_ad, false);
            helper.setGone(R.id.item_timeline_style03_tip, false);
        }

    }

    /**
     * Resets the entry so its next play starts from zero, clears playingPosition, and in full
     * screen moves the player back into the row container at the row height. If the full-screen
     * player has no parent it returns before the container is hidden.
     */
    public void stopAndCollapseVideo(TimeLineModule item, AliyunVodPlayerView videoView, RelativeLayout videoParentView, int height) {
        item._videoDuration = 0;
        item._isPlaying = false;
        item._isPlayingStateChanged = false;
        playingPosition = -1;
        // Only full screen needs the move back; in small mode the player already sits in the row
        // container.
        if (videoView.getScreenMode() == AliyunScreenMode.Full) {
            isFullScreen = false;
            ViewGroup parentView = (ViewGroup) videoView.getParent();
            if (parentView == null) {
                return;
            }

            // 要先removeVideoView
            parentView.removeView(videoView);
            videoParentView.addView(videoView);
            parentView.setVisibility(View.GONE);
            videoView.getLayoutParams().height = height;
            videoView.requestLayout();
            videoView.setGestureUseAble(false);
            videoView.changeScreenMode(AliyunScreenMode.Small, false);
        }
        videoParentView.setVisibility(View.GONE);
    }

    /**
     * Fetches the Aliyun vid and play auth for an entry id while a progress indicator shows. The
     * callback runs only when both strings are non-empty; every other outcome shows a toast
     * through onFailure.
     */
    private void loadVideoPlayAuth(String id, RecipeVideoBigPicAdapter.AuthCallback callback) {
        fragment.showProgress();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        MscHttp.postMap(fragment.getActivity(), "recipe_getPlayVideoVid", params, new ResponseCallback() {

            @Override
            public void onFailure(String msg, int code) {
                fragment.hideProgress();
                ToastUtil.showToast(fragment.getActivity(), msg);
            }

            @Override
            public void onSuccess(String response) {
                fragment.hideProgress();
                JSONObject jobj = JSON.parseObject(response);
                // The vid and play auth come from the response fields aliyunvid and playauth.
                if (jobj != null) {
                    String vid = jobj.getString("aliyunvid");// 阿里云vid
                    String playAuth = jobj.getString("playauth");

                    if (!StringUtils.isEmpty(vid) && !StringUtils.isEmpty(playAuth)) {
                        callback.onAuthInfo(vid, playAuth);
                        return;
                    }
                }

                // A body that does not parse or an empty field ends in onFailure, which hides the
                // progress again and shows the message.
                onFailure("获取视频信息失败！", 0);
            }
        });
    }

    /**
     * Shows the like, favourite and comment icons each type supports, selected from the local
     * cache by subid, with counts from the entry, and registers the shown icons as click targets.
     * recipe shows like and favourite, pai all three, mofang, collect and article favourite only,
     * and any other type none.
     */
    private void bindIconViews(TimeLineModule item, @NonNull BaseViewHolder helper, MscListIconView zanView, MscListIconView favView, MscListIconView commentView) {
        if (item.type.equals("recipe")) {
            favView.setVisibility(View.VISIBLE);
            zanView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.GONE);

            zanView.setSelected(UserLocalCache.isRecipeLiked(item.subid));
            favView.setSelected(UserLocalCache.isRecipeFavored(item.subid));
            zanView.setText(item.getZanCount());
            favView.setText(item.getFavCount());

            helper.addOnClickListener(zanView.getId());
            helper.addOnClickListener(favView.getId());
        } else if (item.type.equals("pai")) {
            favView.setVisibility(View.VISIBLE);
            zanView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.VISIBLE);

            zanView.setSelected(UserLocalCache.isPaiLiked(item.subid));
            favView.setSelected(UserLocalCache.isPaiFav(item.subid));
            zanView.setText(item.getZanCount());
            favView.setText(item.getFavCount());
            commentView.setText(item.getCommentCount());

            helper.addOnClickListener(zanView.getId());
            helper.addOnClickListener(favView.getId());
            helper.addOnClickListener(commentView.getId());
        } else if (item.type.equals("mofang")) {
            favView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.GONE);
            zanView.setVisibility(View.GONE);

            favView.setSelected(UserLocalCache.isMofangFav(item.subid));
            favView.setText(item.getFavCount());

            helper.addOnClickListener(favView.getId());
        } else if (item.type.equals("collect")) {
            favView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.GONE);
            zanView.setVisibility(View.GONE);

            favView.setSelected(UserLocalCache.isCollectFav(item.subid));
            favView.setText(item.getFavCount());

            helper.addOnClickListener(favView.getId());
        } else if (item.type.equals("article")) {
            favView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.GONE);
            zanView.setVisibility(View.GONE);

            favView.setSelected(UserLocalCache.isArticleFav(item.subid));
            favView.setText(item.getFavCount());

            helper.addOnClickListener(favView.getId());
        } else {
            favView.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
            zanView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the shared ad view from its current parent so it can be added to another slot; does
     * nothing when no ad is loaded.
     */
    private void removeAdView() {
        if (tencentAdView == null) {
            return;
        }

        ViewParent parent = tencentAdView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(tencentAdView);
        }
    }

    /**
     * Both listeners receive data indexes; all rows of the three templates share them, told apart
     * by the clicked view id.
     */
    private void setItemListeners() {
        setOnItemClickListener((adapter, view, position) -> {
            // Out-of-range positions are ignored.
            if (position < 0 || position >= getData().size()) {
                return;
            }
            // Any tap restarts the three-hour window of shouldRefresh.
            markRefreshTime();
            if (getItem(position)._isTencentAd) {
                return;
            }

            if (getItem(position).templetid.equals("-11")) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
                return;
            }

            // Index reported for an ad click: position + 1 minus the entries up to and including
            // it that are ad slots, lack an adid or are the footer. Example: index 0 without adid,
            // 1 and 2 with adids, tap on 2 gives 3 - 1 = 2. In header mode it stays 0.
            if (!StringUtils.isEmpty(getItem(position).adid)) {
                int _indx = 0;
                if (!isHeaderMode) {
                    _indx = position + 1;
                    for (int i = 0; i <= position; i++) {
                        if (getItem(i)._isTencentAd || StringUtils.isEmpty(getItem(i).adid) || getItem(i).templetid.equals("-11")) {
                            _indx -= 1;
                        }
                    }
                }

                MainRecipeChildRecomment.reportAdClick(fragment.getActivity(), "timeline", getItem(position).adid, _indx);
            }

            // url entries with no url respond only through their picture taps.
            if (getItem(position).type.equals("url") && StringUtils.isEmpty(getItem(position).url)) {
                return;
            }

            // The remembered position is matched later by the update method of that type when the
            // detail screen returns its result.
            if ("mofang".equals(getItem(position).type)) {
                lastMofangPosition = position;
            } else if ("collect".equals(getItem(position).type)) {
                lastCollectPosition = position;
            } else if ("recipe".equals(getItem(position).type)) {
                lastRecipePosition = position;
            } else if ("pai".equals(getItem(position).type)) {
                lastPaiPosition = position;
            }

            // Deletable entries open once, add one to the stored counter, and leave the list.
            if (getItem(position).canDelete) {
                getItem(position).onItemClick(fragment);

                int shownum = SharedPrefs.getIntFromFile(fragment.getActivity(), "home_event_getEventShow", "count", 0);
                shownum += 1;
                SharedPrefs.putIntToFile(fragment.getActivity(), "home_event_getEventShow", "count", shownum);

                remove(position);
            } else {
                getItem(position).onItemClick(fragment);
            }

        });

        // Dispatches by the clicked view id; one case covers the same icon in all three templates.
        setOnItemChildClickListener((adapter, view, position) -> {
            markRefreshTime();
            switch (view.getId()) {
                case R.id.item_timeline_style01_zan:
                case R.id.item_timeline_style02_zan:
                case R.id.item_timeline_style03_zan:
                    // A like is sent only when the entry is not already liked; there is no unlike
                    // here.
                    if (getItem(position).type.equals("recipe")) {
                        if (UserLocalCache.isRecipeLiked(getItem(position).subid)) {
                            return;
                        }
                        RecipeFavoriteHelper.likeRecipe(fragment.getActivity(), getItem(position).subid, new TimeLineZanCallbackAlt(this, position));
                    } else if (getItem(position).type.equals("pai")) {
                        if (UserLocalCache.isPaiLiked(getItem(position).subid)) {
                            return;
                        }
                        RecipeFavoriteHelper.likePai(fragment.getActivity(), getItem(position).subid, new TimeLineZanCallback(this, position));
                    }
                    break;
                case R.id.item_timeline_style01_fav:
                case R.id.item_timeline_style02_fav:
                case R.id.item_timeline_style03_fav:
                    if (getItem(position).type.equals("recipe")) {
                        // Clearing lastRecipePosition makes a later updateRecipeCounts ignore this
                        // tap; the favourite result arrives through the callback instead.
                        lastRecipePosition = -1;
                        RecipeFavoriteHelper.collectRecipeToMenuFromFragment(fragment, getItem(position).subid,
                                UserLocalCache.isRecipeFavored(getItem(position).subid), null, new TimeLineLikeWithPositionCallback(this, position));
                    } else if (getItem(position).type.equals("mofang")) {
                        if (UserLocalCache.isMofangFav(getItem(position).subid)) {
                            RecipeFavoriteHelper.removeMofangFav(fragment.getActivity(), getItem(position).subid, new TimeLineUnfavAction(this, position));
                        } else {
                            RecipeFavoriteHelper.addMofangFav(fragment.getActivity(), getItem(position).subid, new TimeLineFavAction(this, position));
                        }
                    } else if (getItem(position).type.equals("pai")) {
                        if (UserLocalCache.isPaiFav(getItem(position).subid)) {
                            RecipeFavoriteHelper.removePaiFav(fragment.getActivity(), getItem(position).subid, new TimeLineUnlikeCallback(this, position));
                        } else {
                            RecipeFavoriteHelper.addPaiFav(fragment.getActivity(), getItem(position).subid, new TimeLineLikeCallback(this, position));
                        }
                    } else if (getItem(position).type.equals("collect")) {
                        if (UserLocalCache.isCollectFav(getItem(position).subid)) {
                            RecipeFavoriteHelper.removeCollectFav(fragment.getActivity(), getItem(position).subid, new TimeLineUnfavCallback(this, position));
                        } else {
                            RecipeFavoriteHelper.addCollectFav(fragment.getActivity(), getItem(position).subid, new TimeLineFavCallback(this, position));
                        }
                    } else if (getItem(position).type.equals("article")) {
                        if (UserLocalCache.isArticleFav(getItem(position).subid)) {
                            RecipeFavoriteHelper.removeArticleFav(fragment.getActivity(), getItem(position).subid, new TimeLineUnfavCallback(this, position));
                        } else {
                            RecipeFavoriteHelper.addArticleFav(fragment.getActivity(), getItem(position).subid, new TimeLineFavCallback(this, position));
                        }
                    }
                    break;
                case R.id.item_timeline_style01_comment:
                case R.id.item_timeline_style02_comment:
                case R.id.item_timeline_style03_comment:
                    if (getItem(position).type.equals("pai")) {
                        // Remembered so a successful comment result can raise this entry's comment
                        // count.
                        pendingCommentPosition = position;
                        CommentActivity.start(fragment, "paiid", getItem(position).subid, getItem(position).uid, "", "", "", "", "", false);
                    }
                    break;
                case R.id.item_timeline_style02_close:
                    // Dismissing removes the entry and adds one to the same stored counter as a
                    // deletable item click.
                    remove(position);

                    int shownum = SharedPrefs.getIntFromFile(fragment.getActivity(), "home_event_getEventShow", "count", 0);
                    shownum += 1;
                    SharedPrefs.putIntToFile(fragment.getActivity(), "home_event_getEventShow", "count", shownum);
                    break;
                case R.id.item_timeline_style03_img:
                    if (!StringUtils.isEmpty(getItem(position).pic)) {
                        showSinglePhoto(view, getItem(position).pic);
                    }
                    break;
                case R.id.msc_timeline_viewpager_videoicon:
                case R.id.item_timeline_style03_img_videoicon:
                    // If another video plays, it is marked to stop and redrawn at once, and the
                    // new start waits 200 ms so that stop bind runs first; with nothing playing,
                    // the start message has no delay.
                    int delay = 0;
                    if (playingPosition > -1) {
                        getItem(playingPosition)._isPlaying = false;
                        getItem(playingPosition)._isPlayingStateChanged = true;
                        notifyItemRangeChanged(playingPosition + getHeaderLayoutCount(), 1, getItem(playingPosition));
                        delay = 200;
                    }

                    Message msg = playHandler.obtainMessage(0);
                    // position is a data index; the handler adds the header count when notifying.
                    msg.arg1 = position;
                    playHandler.sendMessageDelayed(msg, delay);
                    break;
                case R.id.item_timeline_style02_img01:
                    showPhotoList(view, getItem(position).picset, 0);
                    break;
                case R.id.item_timeline_style02_img02:
                    showPhotoList(view, getItem(position).picset, 1);
                    break;
                case R.id.item_timeline_style02_img03:
                    showPhotoList(view, getItem(position).picset, 2);
                    break;
                case R.id.item_timeline_style01_img:
                    showSinglePhoto(view, getItem(position).pic640);
                    break;
                default:
                    break;
            }

        });
    }

    /**
     * Opens the photo viewer on picset at index, handing sharedElement to the viewer; the dialog
     * is shown through the fragment's child manager.
     */
    private void showPhotoList(View sharedElement, ArrayList<String> picset, int index) {
        PhotoViewDialog.Factory.newInstance(picset, index, sharedElement).show(fragment.getChildFragmentManager(), null);
    }

    /**
     * Same viewer for one picture url.
     */
    private void showSinglePhoto(View sharedElement, String url) {
        PhotoViewDialog.Factory.newInstance(url, sharedElement).show(fragment.getChildFragmentManager(), null);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Called when the load-more footer entry is tapped.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Adds one comment to the entry opened by the comment tap when the returned id matches, and
     * redraws only its icon row through _isNotify; the remembered position is cleared in every
     * case, so a late result cannot reach another entry.
     */
    public void onCommentAdded(String subid) {
        if (pendingCommentPosition >= 0 && pendingCommentPosition < getData().size() && !StringUtils.isEmpty(subid) && subid.equals(getItem(pendingCommentPosition).subid)) {
            getItem(pendingCommentPosition).addCommentNum(1);
            getItem(pendingCommentPosition)._isNotify = true;
            notifyItemRangeChanged(pendingCommentPosition + getHeaderLayoutCount(), 1, getItem(pendingCommentPosition));
        }

        pendingCommentPosition = -1;
    }

    /**
     * Passes the returned counts to addFavNum and addZanNum on the remembered recipe entry when
     * its type and subid match, then redraws only its icon row; the remembered position is cleared
     * in every case.
     */
    public void updateRecipeCounts(String subid, int favCount, int zanCount) {
        if (lastRecipePosition >= 0 && lastRecipePosition < getData().size() && !StringUtils.isEmpty(getItem(lastRecipePosition).type)
                && getItem(lastRecipePosition).type.equals("recipe") && !StringUtils.isEmpty(subid) && subid.equals(getItem(lastRecipePosition).subid)) {
            getItem(lastRecipePosition).addFavNum(favCount);
            getItem(lastRecipePosition).addZanNum(zanCount);
            getItem(lastRecipePosition)._isNotify = true;
            notifyItemRangeChanged(lastRecipePosition + getHeaderLayoutCount(), 1, getItem(lastRecipePosition));
        }

        lastRecipePosition = -1;
    }

    /**
     * Routes results from detail screens by request code to one update method each; results
     * without data are ignored, and comment results count only when successed is true. A missing
     * id extra arrives as null, which every update method rejects, and missing counts arrive as 0.
     */
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        switch (requestCode) {
            // Collect
            case 49:
                updateCollectFav(data.getStringExtra("id"), data.getIntExtra("count", 0));
                break;
            // 评论
            case 423:
                if (data.getBooleanExtra("successed", false)) {
                    onCommentAdded(data.getStringExtra("id"));
                }
                break;
            case 18:
                updatePaiCounts(data.getStringExtra("id"), data.getIntExtra("count", 0), data.getIntExtra("zan_count", 0));
                break;
            case 3012:
                updateRecipeCounts(data.getStringExtra("id"), data.getIntExtra("count", 0), data.getIntExtra("zan_count", 0));
                break;
            case 4:
                updateMofangFav(data.getStringExtra("id"), data.getIntExtra("count", 0));
                break;
            default:
                break;
        }
    }

    /**
     * Passes the returned count to addFavNum on the remembered collect entry when type and subid
     * match, redraws its icon row, and clears the remembered position in every case.
     */
    public void updateCollectFav(String subid, int favCount) {
        if (lastCollectPosition >= 0 && lastCollectPosition < getData().size() && !StringUtils.isEmpty(getItem(lastCollectPosition).type)
                && getItem(lastCollectPosition).type.equals("collect") && !StringUtils.isEmpty(subid) && subid.equals(getItem(lastCollectPosition).subid)) {
            getItem(lastCollectPosition).addFavNum(favCount);
            getItem(lastCollectPosition)._isNotify = true;
            notifyItemRangeChanged(lastCollectPosition + getHeaderLayoutCount(), 1, getItem(lastCollectPosition));
        }

        lastCollectPosition = -1;
    }

    /**
     * Passes both returned counts to the remembered pai entry when its subid matches, redraws its
     * icon row, and clears the remembered position in every case.
     */
    public void updatePaiCounts(String subid, int count, int zanCount) {
        if (lastPaiPosition >= 0 && lastPaiPosition < getData().size() && !StringUtils.isEmpty(subid) && subid.equals(getItem(lastPaiPosition).subid)) {
            getItem(lastPaiPosition).addFavNum(count);
            getItem(lastPaiPosition).addZanNum(zanCount);
            getItem(lastPaiPosition)._isNotify = true;
            notifyItemRangeChanged(lastPaiPosition + getHeaderLayoutCount(), 1, getItem(lastPaiPosition));
        }

        lastPaiPosition = -1;
    }

    /**
     * Passes the returned count to addFavNum on the remembered mofang entry when type and subid
     * match, redraws its icon row, and clears the remembered position in every case.
     */
    public void updateMofangFav(String subid, int favCount) {
        if (lastMofangPosition >= 0 && lastMofangPosition < getData().size() && !StringUtils.isEmpty(getItem(lastMofangPosition).type)
                && getItem(lastMofangPosition).type.equals("mofang") && !StringUtils.isEmpty(subid) && subid.equals(getItem(lastMofangPosition).subid)) {
            getItem(lastMofangPosition).addFavNum(favCount);
            getItem(lastMofangPosition)._isNotify = true;
            notifyItemRangeChanged(lastMofangPosition + getHeaderLayoutCount(), 1, getItem(lastMofangPosition));
        }

        lastMofangPosition = -1;
    }

    /**
     * Switches ad-click reporting to index 0.
     */
    public void setHeaderMode(boolean headerMode) {
        isHeaderMode = headerMode;
    }

    /**
     * Largest send time seen since the last reset, 0 if none.
     */
    public long getMaxSendTime() {
        return maxSendTime;
    }

    public long getMinSendTime() {
        return minSendTime;
    }

    /**
     * Called on every row tap, and public so callers can restart the window after a refresh.
     */
    public void markRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Returns true once more than three hours have passed since the last tap or refresh; it then
     * restarts the clock and zeroes the send-time range so filterModules tracks it anew. Otherwise
     * it returns false and changes nothing.
     */
    public boolean shouldRefresh() {
        long timeDiff = System.currentTimeMillis() - lastRefreshTime;
        // 超过三小时
        if (timeDiff > 10800000L) {
            // Restarting the clock here makes the next true come only after another three hours.
            lastRefreshTime = System.currentTimeMillis();
            minSendTime = 0;
            maxSendTime = 0;

            return true;
        }

        return false;
    }

    /**
     * Prepares one fetched page: it updates the send-time range, drops entries whose adid an
     * earlier call already passed and entries of unlisted types, remembers the adids it passes,
     * and reports new entries after a pull-down. Null or empty input returns an empty list without
     * touching any state.
     */
    public ArrayList<TimeLineModule> filterModules(List<TimeLineModule> modules, int loadType, boolean isColdBoot) {
        ArrayList<TimeLineModule> timelines = new ArrayList<>();
        if (modules == null || modules.isEmpty()) {
            return timelines;
        }

        // A cold boot forgets earlier adids so every entry can show again.
        if (isColdBoot) {
            requestTypeMap.clear();
        }

        // 是否包含模板为 -11 的条目
        boolean isEndReached = false;
        // Each entry is checked in order: send time first, then repeats by adid, then type.
        // Entries without an adid are never dropped as repeats, a null type is kept, and a type is
        // kept when it occurs within the comma-joined list string.
        for (TimeLineModule item : modules) {
            if (item.weight != null && item.weight.equals("1")) {
                // Unparsable send times become 1 and are skipped by the greater-than-1 test.
                // Example: send times 100, 50, 200 give max 100 and min 100, then min 50, then max
                // 200.
                long sendtime = StringUtils.parseLong(item.sendtime, Long.valueOf(1L));
                if (sendtime > 1) {
                    if (sendtime > maxSendTime) {
                        maxSendTime = sendtime;
                    } else if (sendtime < minSendTime) {
                        minSendTime = sendtime;
                    }

                    if (minSendTime == 0) {
                        minSendTime = sendtime;
                    }
                }

            }

            // 已经存在的数据不再显示
            if (!StringUtils.isEmpty(item.adid) && requestTypeMap.containsKey(item.adid)) {
                continue;
            }

            // 如果item的type不是可显示的类型，则略过
            if (item.type != null && !"mofang,collect,recipe,pai,event,article,url,supertag".contains(item.type)) {
                continue;
            }

            // The footer entry is kept but not remembered, and it is left out of the count below.
            if (item.templetid.equals("-11")) {
                isEndReached = true;
            } else {
                // The label records the kind of load: 0, 1, or anything else.
                requestTypeMap.put(item.adid, loadType == 0 ? "初始" : (loadType == 1 ? "下拉列表" : "上拉列表"));
            }
            timelines.add(item);
        }

        // 显示列表中的数据条数
        int _sz = timelines.size() - (isEndReached ? 1 : 0);

        // 如果列表中有消息
        if (loadType == 1 && _sz > 0 && !isColdBoot) {
            // Only a pull-down (loadType 1) after startup announces new entries; for example, six
            // kept entries including the footer give a count of 5.
            ToastUtil.showToastWithGravity(fragment.getActivity(), "有" + _sz + "条更新", Gravity.TOP, 0, MscTools.dpToPx(fragment.getActivity(), 70f));
        }

        // A page holding only the footer becomes empty, so nothing is added and no load-more row
        // appears.
        if (_sz == 0 && _sz < timelines.size()) {
            timelines.clear();
        }

        // The returned list is new on every call; the modules passed in are not changed apart from
        // the entries chosen.
        return timelines;
    }
}
