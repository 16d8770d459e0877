/*
 * Shows the detail page of one post: a swipeable image pager, an author header with a follow
 * button, title and body text, up to two link or quote cards, and optional vote and event
 * sections. The base class calls onViewReady to look up views, and the host then calls bindDetail
 * with the parsed model. bindDetail stores the model in paiDetail, which every other bind and load
 * method reads, then starts the vote and event requests whose callbacks fill their sections later.
 * Layout changes go to an optional track listener through notifyListener, as a type code plus an
 * optional "range" array from initViews. The pager's height follows the current image and is
 * blended between neighbouring pages while swiping.
 */
package com.valdadex.android.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.MenuDetailsActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.PaiVoteAdapter;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.EventinfoWithdetali;
import com.valdadex.android.modle.PaiDetailModle;
import com.valdadex.android.modle.PaiDetailUrlModle;
import com.valdadex.android.modle.PaiDetailVoteModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.NoScrollListView;
import com.valdadex.android.view.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;

public class PaiDetailFragment extends MscBaseFragment {

    /**
     * One pager page built from the p800 entry at a given index, which is read for its "width",
     * "height" and "pic" keys; the constructor inflates the page, sizes the image and starts
     * loading it at once.
     */
    class PageItem {

        public View reloadView;
        public ImageView image;
        public View topView;
        /**
         * defaultHeight is the 16:9 height for the screen width, imageHeight the scaled image
         * height, and height the larger of the two, which the pager uses as this page's height.
         */
        public int defaultHeight;

        public int imageHeight;
        public View root;
        public int height;

        /**
         * Reads screenWidth and paiDetail, so paiDetail must already be set when a page is built.
         */
        public PageItem(int index) {

            HashMap<String, String> item = paiDetail.p800.get(index);
            root = getActivity().getLayoutInflater().inflate(R.layout.item_recipedetail_viewpager, null);

            reloadView = root.findViewById(R.id.item_recipedetail_viewpager_reload);
            image = root.findViewById(R.id.item_recipedetail_viewpager_image);
            // Tapping opens a full-screen viewer over the imageUrls list, starting at this page;
            // the list is read at tap time, so URLs added by setupPager after this page was built
            // are included.
            image.setOnClickListener(v -> {
                PhotoViewDialog dialog = PhotoViewDialog.Factory.newInstance(imageUrls, index, image);
                dialog.show(getChildFragmentManager(), null);
            });

            // Example with a 1080 px wide screen: 1080 * 9 / 16 = 607 after integer division.
            defaultHeight = screenWidth * 9 / 16;
            imageHeight = computeImageHeight(item.get("width"), item.get("height"));
            image.getLayoutParams().height = imageHeight;
            image.requestLayout();

            height = imageHeight;
            // A short image is padded from above: a 1000x400 image on a 1080 px screen scales to
            // 432, so the top spacer gets 607 - 432 = 175 px, the gradient is shown and the page
            // counts as 607 px tall.
            if (imageHeight < defaultHeight) {
                topView = root.findViewById(R.id.item_recipedetail_viewpager_topview);
                topView.getLayoutParams().height = defaultHeight - imageHeight;
                topView.requestLayout();
                root.findViewById(R.id.item_recipedetail_viewpager_topgradient).setVisibility(View.VISIBLE);
                height = defaultHeight;
            }

            // The reload view doubles as the loader: each tap hides it and requests the picture
            // sized to the screen width and imageHeight, and a failed load shows it again so the
            // user can tap to retry.
            reloadView.setOnClickListener(v -> {
                reloadView.setVisibility(View.GONE);

                RequestBuilder<Drawable> request = Glide.with(fragment).load(item.get("pic"));
                request.transition(ImageLoader.getCrossFadeTransition());
                request = request.apply(ImageLoader.getFitCenterOptions()).apply(ImageLoader.sizeOverride(screenWidth, imageHeight));
                request.listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {

                        reloadView.setVisibility(View.VISIBLE);
                        // Returning false lets Glide continue with its own failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {

                        return false;
                    }
                });
                request.into(image);
            });

            // Starts the first load through the same click handler, so first load and retry share
            // one path.
            reloadView.performClick();
        }
    }

    /**
     * Picture URLs in page order, filled by setupPager and handed to the full-screen viewer.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * 0 while the pager rests, 1 once a scroll has been reported, so event type 2 is sent once per
     * scroll rather than on every frame.
     */
    private float pageScrollFlag = 0;
    /**
     * Set while a follow request is in flight, so repeated taps on the follow button start no
     * second request.
     */
    private boolean loading = false;
    /**
     * Edge length in pixels (100 dp) of the thumbnails on the link and quote cards.
     */
    private int imageSize;

    private View viewpagerParent;
    private ViewPager viewpager;
    private TextView viewpagerPoint;
    /**
     * One entry per p800 image, indexed like the pager positions.
     */
    private PageItem[] pageItems;

    private LinearLayout linearLayout;
    private TextView subject, message;
    /**
     * Set by bindDetail and null before that; the bind and load methods read it without a null
     * check.
     */
    private PaiDetailModle paiDetail;

    private UserAvatarView avatar;
    private ImageView jingImage;
    private TextView username, dateline, favUser;

    private View voteLayout;
    private TextView voteTitle, voteSubmit;
    private NoScrollListView voteList;


    private View activityLayout, activityTextParent;
    private TextView activityDateline, activityTitle, activityText;
    private ImageView activityImage;

    private View quoteParent;
    private TextView quoteTitle, quoteMessage;
    private ImageView quoteImage;

    private View urlParent;
    private TextView urlTitle, urlMessage;
    private ImageView urlImage;

    /**
     * Optional receiver of track events; it may stay null.
     */
    private RecipeDetail.TrackListener listener;

    // Height of the image scaled to the screen width, at most 4/5 of the screen height.
    public int computeImageHeight(String widthText, String heightText) {
        int imageWidth = StringUtils.toInt(widthText, 0);
        int imageHeight = StringUtils.toInt(heightText, 0);
        // If either dimension is missing, unparsable or not positive, a square of the screen width
        // is assumed.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return screenWidth;
        } else {
            // Example: on a 1080x1920 screen an 800x600 image gives 600 * 1080 / 800 = 810, under
            // the cap of 1920 * 4 / 5 = 1536, so 810 is returned; a 400x2000 image gives 5400 and
            // is capped to 1536.
            int height = imageHeight * screenWidth / imageWidth;
            return height > screenHeight * 4 / 5 ? screenHeight * 4 / 5 : height;
        }
    }

    @Override
    protected void onViewReady(final View root) {

        viewpagerParent = root.findViewById(R.id.fragment_pai_detail2_viewpager_parent);
        viewpager = root.findViewById(R.id.fragment_pai_detail2_viewpager);
        viewpagerPoint = root.findViewById(R.id.fragment_pai_detail2_viewpager_point);

        avatar = root.findViewById(R.id.fragment_pai_detail2_avatar);
        jingImage = root.findViewById(R.id.fragment_pai_detail2_jing_img);
        username = root.findViewById(R.id.fragment_pai_detail2_username);
        dateline = root.findViewById(R.id.fragment_pai_detail2_dateline);
        favUser = root.findViewById(R.id.fragment_pai_detail2_favuser);
        linearLayout = root.findViewById(R.id.fragment_pai_detail2_content_lay);
        subject = root.findViewById(R.id.fragment_pai_detail2_subject);
        message = root.findViewById(R.id.fragment_pai_detail2_message);

        voteLayout = root.findViewById(R.id.fragment_pai_detail2_vote_lay);
        voteTitle = root.findViewById(R.id.fragment_pai_detail2_vote_title);
        voteList = root.findViewById(R.id.fragment_pai_detail2_vote_list);
        voteSubmit = root.findViewById(R.id.fragment_pai_detail2_vote_submit);

        activityText = root.findViewById(R.id.fragment_pai_detail2_activity_text);
        activityTextParent = root.findViewById(R.id.fragment_pai_detail2_activity_text_parent);

        activityLayout = root.findViewById(R.id.fragment_pai_detail2_activity_lay);
        activityDateline = root.findViewById(R.id.fragment_pai_detail2_activity_dateline);
        activityTitle = root.findViewById(R.id.fragment_pai_detail2_activity_title);
        activityImage = root.findViewById(R.id.fragment_pai_detail2_activity_image);

        quoteParent = root.findViewById(R.id.lay_pai_quote_parent);
        quoteTitle = root.findViewById(R.id.lay_pai_quote_title);
        quoteMessage = root.findViewById(R.id.lay_pai_quote_message);
        quoteImage = root.findViewById(R.id.lay_pai_quote_image);

        urlParent = root.findViewById(R.id.lay_pai_url_parent);
        urlTitle = root.findViewById(R.id.lay_pai_url_title);
        urlMessage = root.findViewById(R.id.lay_pai_url_message);
        urlImage = root.findViewById(R.id.lay_pai_url_image);

        // Computed here because the pixel size needs the activity's display density.
        imageSize = MscTools.dpToPx(getActivity(), 100.0F);
    }

    /**
     * Forwards an event only when a listener is set; in this class type 0 means the layout changed
     * (info holds "range" or is null), 1 that the pager is at rest and 2 that a page scroll began.
     */
    private void notifyListener(int type, HashMap<String, Object> info) {

        if (listener != null) {
            listener.onTrack(type, info);
        }
    }

    private void followUser() {

        // Ignores taps while an earlier follow request is pending.
        if(loading) {
            return;
        }

        loading = true;

        RecipeFavoriteHelper.followUser(getActivity(), paiDetail.uid, new ActionCallback() {

            @Override
            public boolean onFailure() {

                // loading is cleared on failure, cancel and success alike, so the button works
                // again whatever the outcome.
                loading = false;
                return super.onFailure();
            }

            @Override
            public boolean onCancel() {

                loading = false;
                return super.onCancel();
            }

            @Override
            public boolean onSuccess() {

                loading = false;
                // Only success switches the button to its followed state; failure and cancel leave
                // it as it was.
                markFollowed(false);
                return false;
            }
        });
    }

    public void markFollowed(boolean success) {

        // Selected state, followed label and disabled clicks together show the author as followed
        // and block another follow request.
        favUser.setSelected(true);
        favUser.setText("已关注");
        favUser.setClickable(false);

        // When the argument is false, the follow label in the host activity's banner is also
        // changed; this requires the host layout to contain that view.
        if (!success) {
            TextView tv = getActivity().findViewById(R.id.activity_paidetails2_banner_favuser);
            tv.setText("私信");
        }
    }

    private void bindQuote(final PaiDetailUrlModle urlModle) {

        quoteTitle.setText(urlModle.getTitle());
        quoteMessage.setText(urlModle.getDescription());

        // Without a picture the thumbnail is hidden so the text takes its space.
        if (StringUtils.isEmpty(urlModle.pic)) {
            quoteImage.setVisibility(View.GONE);
        } else {
            quoteImage.setVisibility(View.VISIBLE);
            Glide.with(fragment).load(urlModle.pic).apply(RequestOptions.centerCropTransform()).apply(ImageLoader.getCenterCropRoundedOptions()).apply(ImageLoader.sizeOverride(imageSize, imageSize)).into(quoteImage);
        }

        quoteParent.setVisibility(View.VISIBLE);
        TapOnlyTouchUtil.setTapOnlyTouchListener(quoteParent);
        quoteParent.setOnClickListener(v -> {
            // The screen opened depends on the quote type; a type not listed here leaves the tap
            // without effect.
            if (urlModle.getQuotetype().equals("recipe")) {
                RecipeDetailsActivity.start(getActivity(), urlModle.quoteid);
            } else if (urlModle.getQuotetype().equals("ingredient")) {
                RecipeListByClassifyActivity.start(getActivity(), "5", urlModle.quoteid, urlModle.title);
            } else if (urlModle.getQuotetype().equals("mofang")) {
                MofangDetailsActivity.launch(getActivity(), urlModle.quoteid);
            } else if (urlModle.getQuotetype().equals("collect")) {
                MenuDetailsActivity.start(getActivity(), urlModle.quoteid);
            } else if (urlModle.getQuotetype().equals("space")) {
                UserCenterActivity.start(getActivity(), urlModle.quoteid);
            } else if (urlModle.getQuotetype().equals("category")) {
                RecipeListByClassifyActivity.start(getActivity(), "4", urlModle.quoteid, urlModle.title);
            }
        });
    }

    private void submitVote(final PaiDetailVoteModle voteModel) {

        // Nothing is sent until at least one option has been chosen.
        if (voteModel.useroption == null || voteModel.useroption.isEmpty()) {
            return;
        }

        // Disabled while the request runs so the vote cannot be sent twice; a failure enables it
        // again and shows the server's message.
        voteSubmit.setClickable(false);

        HashMap<String, Object> params = new HashMap<>();
        params.put("vid", voteModel.id);
        params.put("options", voteModel.useroption);
        MscHttp.postMap(getActivity(), "pai_addVoteLog", params, new ResponseCallback() {

            @Override
            public void onFailure(String tips, int code) {

                voteSubmit.setClickable(true);
                ToastUtil.showToast(getActivity(), tips);
            }

            @Override
            public void onSuccess(String result) {

                // Success reloads the vote so counts and the button state are taken from the
                // server again.
                loadVoteInfo();
            }
        });
    }

    private void bindUrl(final PaiDetailUrlModle urlModle) {

        urlTitle.setText(urlModle.getTitle());
        urlMessage.setText(urlModle.getDescription());

        if (StringUtils.isEmpty(urlModle.pic)) {
            urlImage.setVisibility(View.GONE);
        } else {
            urlImage.setVisibility(View.VISIBLE);
            Glide.with(fragment).load(urlModle.pic).apply(RequestOptions.centerCropTransform()).apply(ImageLoader.getCenterCropRoundedOptions()).apply(ImageLoader.sizeOverride(imageSize, imageSize)).into(urlImage);
        }

        urlParent.setVisibility(View.VISIBLE);
        TapOnlyTouchUtil.setTapOnlyTouchListener(urlParent);
        // Tapping the card opens the link's URL in the in-app web page.
        urlParent.setOnClickListener(v -> WebActivity.openPage(getActivity(), urlModle.url));
    }

    private void loadEventInfo() {

        // An hd_id that is missing, unparsable or not positive means the post belongs to no event,
        // so no request is made.
        if (StringUtils.toInt(paiDetail.hd_id, 0) <= 0) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", paiDetail.hd_id);
        MscHttp.postMap(getActivity(), "event_getEventInfo", params, new ResponseCallback() {

            // A failed request leaves the event section hidden.
            @Override
            public void onFailure(String tips, int code) {

            }

            @Override
            public void onSuccess(String result) {

                EventinfoWithdetali event_info = JSON.parseObject(result, EventinfoWithdetali.class);
                if (event_info != null) {
                    // An ended event gets only a text link; a running one gets the banner with
                    // picture, title and note.
                    if (event_info.isend()) {
                        // show text
                        activityTextParent.setVisibility(View.VISIBLE);
                        activityText.setText(event_info.getParentsubject());
                        TapOnlyTouchUtil.setTapOnlyTouchListener(activityText);
                        activityText.setOnClickListener(v -> {
                            // Without an app URL the event's detail screen opens by its parent id;
                            // otherwise the URL opens in the in-app web page.
                            if (StringUtils.isEmpty(event_info.appurl)) {
                                ActivityDetailsActivity.start(getActivity(), event_info.getParentId());
                            } else {
                                WebActivity.openPage(getActivity(), event_info.appurl);
                            }
                        });
                    } else {
                        // show banner
                        activityLayout.setVisibility(View.VISIBLE);
                        activityTitle.setText(event_info.getParentsubject());
                        activityDateline.setText(event_info.note);
                        int dp_60 = MscTools.dpToPx(getActivity(), 60.0F);
                        ImageLoader.displayInFragmentWithSize(fragment, event_info.pic, activityImage, dp_60, dp_60);
                        TapOnlyTouchUtil.setTapOnlyTouchListener(activityLayout);
                        activityLayout.setOnClickListener(v -> {
                            if (StringUtils.isEmpty(event_info.appurl)) {
                                ActivityDetailsActivity.start(getActivity(), event_info.getParentId());
                            } else {
                                WebActivity.openPage(getActivity(), event_info.appurl);
                            }
                        });
                    }

                    // Reported because the new section changes the content height.
                    notifyListener(0, null);
                }
            }
        });
    }

    private void loadVoteInfo() {

        //  是投票贴才向服务器取投票信息啊
        if (paiDetail.type == null || !paiDetail.type.equals("3")) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", paiDetail.id);
        MscHttp.postMap(getActivity(), "pai_getVoteInfo", params, new ResponseCallback() {

            @Override
            public void onFailure(String tips, int code) {

            }

            @Override
            public void onSuccess(String result) {

                PaiDetailVoteModle voteModle = JSON.parseObject(result, PaiDetailVoteModle.class);
                // A reply without an option list leaves the vote section hidden.
                if (voteModle != null && voteModle.optionlist != null) {
                    // init runs before the adapter and the title read the model.
                    voteModle.init();
                    voteLayout.setVisibility(View.VISIBLE);
                    voteList.setAdapter(new PaiVoteAdapter(voteModle, getActivity(), voteSubmit));
                    voteSubmit.setTextColor(0xFF777777);
                    voteTitle.setText(voteModle.getTitleWithChooseNum());

                    // Button states are checked in order: already voted, then past the deadline,
                    // and only otherwise is the button made clickable.
                    if (!voteModle.userSelectAble) {
                        voteSubmit.setText("你已投票");
                        voteSubmit.setClickable(false);
                    } else if (voteModle.isdeadtime()) {
                        voteSubmit.setClickable(false);
                        voteSubmit.setText("投票已截止");
                    } else {
                        voteSubmit.setText("投票");
                        voteSubmit.setClickable(true);
                        TapOnlyTouchUtil.setTapOnlyTouchListener(voteSubmit);
                        voteSubmit.setOnClickListener(v -> {
                            // Users who are not logged in are sent to login instead of voting.
                            if (!UserSession.isLoggedIn()) {
                                LoginActivityWithVerificationCode.startIfAllowed(getActivity());
                            } else {
                                submitVote(voteModle);
                            }
                        });
                    }

                    notifyListener(0, null);
                }
            }
        });
    }

    public void bindDetail(final PaiDetailModle detailModle) {

        // A null model is ignored and the current content stays.
        if (detailModle == null) {
            return;
        }

        // Any exception while binding is printed and the remaining steps are skipped.
        try {
            jingImage.setVisibility(detailModle.isJing() ? View.VISIBLE : View.GONE);

            // Stored before any step that reads paiDetail; the badge line above uses the argument
            // directly.
            paiDetail = detailModle;
            avatar.setAvatar(fragment, detailModle.avatar, detailModle.uid);
            TapOnlyTouchUtil.setTapOnlyTouchListener(avatar);
            avatar.setOnClickListener(v -> UserCenterActivity.start(getActivity(), paiDetail.uid));

            username.setText(paiDetail.username);
            dateline.setText(paiDetail.getDatelineAndCity());

            // The follow button appears only for an author who is not cached as followed and is
            // not the signed-in user.
            if (!UserLocalCache.isUserIsFav(paiDetail.uid) && !paiDetail.uid.equals(UserSession.getUid())) {
                favUser.setVisibility(View.VISIBLE);
                TapOnlyTouchUtil.setTapOnlyTouchListener(favUser);
                favUser.setOnClickListener(v -> followUser());
            }

            // Without images the pager is hidden, and the content and the badge are moved below
            // the 44 dp bar plus the status bar (the badge 69 dp down).
            if (paiDetail.p800 == null || paiDetail.p800.isEmpty()) {
                viewpagerParent.setVisibility(View.GONE);

                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                linearParams.topMargin = MscTools.dpToPx(getActivity(), 44.0F) + getStatusBarHeight();
                linearLayout.setLayoutParams(linearParams);

                RelativeLayout.LayoutParams gradientParams = (RelativeLayout.LayoutParams) jingImage.getLayoutParams();
                gradientParams.topMargin = MscTools.dpToPx(getActivity(), 69.0F) + getStatusBarHeight();
                jingImage.setLayoutParams(gradientParams);
            } else {
                // With images the content starts right under the pager and the badge sits 25 dp
                // from the top.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                linearParams.topMargin = 0;
                linearLayout.setLayoutParams(linearParams);

                RelativeLayout.LayoutParams gradientParams = (RelativeLayout.LayoutParams) jingImage.getLayoutParams();
                gradientParams.topMargin = MscTools.dpToPx(getActivity(), 25.0F);
                jingImage.setLayoutParams(gradientParams);

                viewpagerParent.setVisibility(View.VISIBLE);
                setupPager();
            }

            PaiListAdapter.setTitleText(getActivity(), subject, paiDetail.title, paiDetail.digest, paiDetail.stick, paiDetail.type, true, !StringUtils.isEmpty(paiDetail.title), true, true);
            PaiListAdapter.setTitleText(getActivity(), message, paiDetail.subject, paiDetail.digest, paiDetail.stick, paiDetail.type, false, !StringUtils.isEmpty(paiDetail.title), true, true);

            HashMap<String, Object> info = new HashMap<>();
            // The range is computed only after margins, pager and title are set, since initViews
            // measures them.
            info.put("range", initViews());
            notifyListener(0, info);

            // Links, vote and event come last; the vote and event sections fill in later when
            // their requests return.
            bindParsedUrls();

            // 投票子类
            loadVoteInfo();
            // 活动子类
            loadEventInfo();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindParsedUrls() {
        if (paiDetail.parserurl == null || paiDetail.parserurl.isEmpty()) {
            return;
        }

        // Only the first two entries are shown: type "url" goes to the link card and any other
        // type to the quote card; there is one card of each kind, so two entries of the same kind
        // bind the same card and the second's content remains.
        if (paiDetail.parserurl.get(0).getQuotetype().equals("url")) {
            bindUrl(paiDetail.parserurl.get(0));
        } else {
            bindQuote(paiDetail.parserurl.get(0));
        }

        if (paiDetail.parserurl.size() > 1) {
            if (paiDetail.parserurl.get(1).getQuotetype().equals("url")) {
                bindUrl(paiDetail.parserurl.get(1));
            } else {
                bindQuote(paiDetail.parserurl.get(1));
            }
        }
    }

    private void setupPager() {

        pageItems = new PageItem[paiDetail.p800.size()];
        // The page counter is hidden for a single image and otherwise starts at "1/n".
        if (pageItems.length == 1) {
            viewpagerPoint.setVisibility(View.GONE);
        } else {
            viewpagerPoint.setText("1/" + pageItems.length);
        }

        for (int i = 0; i < paiDetail.p800.size(); i++) {
            // Every page is built and starts loading here, before the adapter exists; the adapter
            // only attaches and detaches these views.
            pageItems[i] = new PageItem(i);
            imageUrls.add(paiDetail.p800.get(i).get("pic"));
        }

        if (pageItems.length == 1) {
            viewpagerParent.getLayoutParams().height = pageItems[0].height;
            viewpagerParent.requestLayout();
        }

        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {

                return pageItems.length;
            }

            @Override
            public boolean isViewFromObject(final View view, Object object) {

                return view == object;
            }

            @Override
            public void destroyItem(final ViewGroup container, int position, final Object object) {

                // Positions are folded into the array range with abs and modulo; with 3 pages,
                // position 4 maps to page 1.
                if (position < 0) {
                    position = Math.abs(position);
                }
                position %= pageItems.length;
                container.removeView(pageItems[position].root);
            }

            @Override
            public Object instantiateItem(final ViewGroup container, int position) {

                if (position < 0) {
                    position = Math.abs(position);
                }
                position %= pageItems.length;
                PageItem managedView = pageItems[position];
                View view = managedView.root;
                ViewParent parent = view.getParent();
                // A view can have only one parent, so the page is detached from any earlier
                // container before it is added.
                if (parent != null) {
                    ((ViewGroup) parent).removeView(view);
                }
                container.addView(view);
                return view;
            }
        };

        viewpager.setAdapter(adapter);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * This method will be invoked when the current page is scrolled, either as part
             * of a programmatically initiated smooth scroll or a user initiated touch scroll.
             *
             * @param position             Position index of the first page currently being displayed.
             *                             Page position+1 will be visible if positionOffset is nonzero.
             * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // An offset of 0 means the pager is at rest and sends event 1 on each such call;
                // event 2 goes out only on the first moving frame after a rest.
                if (positionOffset == 0) {
                    pageScrollFlag = 0;
                    notifyListener(1, null);
                } else if (pageScrollFlag == 0) {
                    pageScrollFlag = 1;
                    notifyListener(2, null);
                }

                // The last page has no next page to blend towards, so its height is left as it is.
                if (position == pageItems.length - 1) {
                    return;
                }

                int curHeight = pageItems[position].height;
                int nextHeight = pageItems[position + 1].height;
                // Example: current page 810 px, next 607 px, offset 0.25 gives 810 * 0.75 + 607 *
                // 0.25 = 759.25, stored as 759.
                int targetHeight = (int) (curHeight * (1 - positionOffset) + nextHeight * positionOffset);
                viewpagerParent.getLayoutParams().height = targetHeight;
                viewpagerParent.requestLayout();
            }

            /**
             * This method will be invoked when a new page becomes selected. Animation is not
             * necessarily complete.
             *
             * @param position Position index of the new selected page.
             */
            @Override
            public void onPageSelected(final int position) {

                // Shown 1-based, so position 0 reads "1/n".
                viewpagerPoint.setText(position + 1 + "/" + pageItems.length);

                HashMap<String, Object> info = new HashMap<>();
                // Recomputed because the selected page can have a different height.
                info.put("range", initViews());
                notifyListener(0, info);
            }

            /**
             * Called when the scroll state changes. Useful for discovering when the user
             * begins dragging, when the pager is automatically settling to the current page,
             * or when it is fully stopped/idle.
             *
             * @param state The new scroll state.
             * @see ViewPager#SCROLL_STATE_IDLE
             * @see ViewPager#SCROLL_STATE_DRAGGING
             * @see ViewPager#SCROLL_STATE_SETTLING
             */
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        // The pager starts at the first page's height.
        viewpagerParent.getLayoutParams().height = pageItems[0].height;
        viewpagerParent.requestLayout();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_pai_detail2;
    }

    public void setListener(RecipeDetail.TrackListener listener) {
        this.listener = listener;
    }

    /**
     * Returns {top, bottom, pager height}: range[0] is derived from the pager or bar height plus
     * the subject height, range[1] lies 40 dp below it (25 dp when clamped), and range[2] is the
     * current page height, or 0 without a pager.
     */
    public int[] initViews() {
        int range[] = new int[3];
        int top = MscTools.dpToPx(getActivity(), 5.0F);

        // Before the views are bound, a fixed band from 5 dp to 45 dp is returned and range[2]
        // stays 0.
        if (viewpagerParent == null || subject == null) {
            range[0] = top;
            range[1] = range[0] + MscTools.dpToPx(getActivity(), 40.0F);
            return range;
        }

        if (viewpagerParent.getVisibility() == View.VISIBLE) {
            // range[0] is assigned rather than added to, so the 5 dp top is not included here.
            range[0] = pageItems[viewpager.getCurrentItem()].height;
            range[2] = pageItems[viewpager.getCurrentItem()].height;
        } else {
            range[0] += MscTools.dpToPx(getActivity(), 44.0F) + getStatusBarHeight();
        }

        if (subject.getVisibility() == View.VISIBLE) {
            subject.measure(0, 0);
            range[0] += subject.getMeasuredHeight();
        } else {
            range[0] -= MscTools.dpToPx(getActivity(), 20.0F);
        }

        // Example at density 3 with a 60 px status bar, a 600 px page and an 80 px subject: 600 +
        // 80 - (30 + 60) = 590, so range is {590, 710, 600}.
        range[0] -= MscTools.dpToPx(getActivity(), 10.0F) + getStatusBarHeight();
        // A result above 5 dp is clamped to 5 dp and gets the narrower 25 dp band.
        if (range[0] < top) {
            range[0] = top;
            range[1] = range[0] + MscTools.dpToPx(getActivity(), 25.0F);
        } else {
            range[1] = range[0] + MscTools.dpToPx(getActivity(), 40.0F);
        }

        return range;
    }

}
