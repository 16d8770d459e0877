/*
 * Renders one post's detail inside a fragment: the author header with a follow button, title and
 * body text, a column of full-width images, up to two link or quote cards, and, when the post
 * calls for it, a vote panel and an event panel. onViewReady must run first to look up the views,
 * and then bindDetail fills them from a PaiDetailModle. bindDetail fills the synchronous parts and
 * then starts the server requests for votes and events. Each of those requests fills its panel
 * when it returns. The optional OnLoadedListener is called once after the synchronous binding and
 * again after each successful vote or event load, so a host can re-measure as the content grows.
 */
package com.valdadex.android.fragment;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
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
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.NoScrollListView;
import com.valdadex.android.view.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no data of its own beyond the bound model; every field below is a view handle or a layout
 * size cached between onViewReady and the bind methods.
 */
public class PaiDetail extends MscBaseFragment {

    //头部
    private UserAvatarView avatar;
    private View jingImage;
    private TextView username, dateline;
    private TextView favUser;

    //内容
    private TextView subject, message;
    private LinearLayout imageParent;
    /**
     * Width each post image is laid out at: screen width minus 32dp, set in showImages before any
     * height is computed from it.
     */
    private float maxImageWidth;
    /**
     * imageHeight is overwritten for every image in the loop, so it only holds the most recent
     * image's height.
     */
    private int imageHeight, imageTopMargin;

    //投票
    private View voteLayout;
    private TextView voteTitle;
    private NoScrollListView voteList;
    private TextView voteSubmit;

    //活动
    private TextView activityText;
    private View activityTextParent, activityLayout;
    private TextView activityTitle, activityDateline;
    private ImageView activityImage;

    //引用
    private View quoteParent;
    private TextView quoteTitle, quoteMessage;
    private ImageView quoteImage;
    /**
     * Side length in pixels (100dp) for both the quote and the link thumbnails.
     */
    private int imageSize;

    //链接
    private View urlParent;
    private TextView urlTitle;
    private ImageView urlImage;

    /**
     * Set by bindDetail; the listeners and server callbacks below all read the post through this
     * field, so they see whichever model was bound last.
     */
    private PaiDetailModle detailModle;
    private OnLoadedListener loadedListener;

    /**
     * Blocks repeated taps on the follow button while a follow request is still pending; every
     * callback outcome clears it.
     */
    private boolean followInProgress = false;

    /**
     * Called with no arguments whenever a part of the detail has been filled in, possibly several
     * times per bind.
     */
    public interface OnLoadedListener {
        void onLoaded();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pai_detail;
    }

    @Override
    protected void onViewReady(View view) {
        avatar = (UserAvatarView) view.findViewById(R.id.fragment_pai_detail_avatar);
        jingImage = view.findViewById(R.id.fragment_pai_detail_jing_img);
        username = (TextView) view.findViewById(R.id.fragment_pai_detail_username);
        dateline = (TextView) view.findViewById(R.id.fragment_pai_detail_dateline);
        favUser = (TextView) view.findViewById(R.id.fragment_pai_detail_favuser);
        subject = (TextView) view.findViewById(R.id.fragment_pai_detail_subject);
        message = (TextView) view.findViewById(R.id.fragment_pai_detail_message);
        imageParent = (LinearLayout) view.findViewById(R.id.fragment_pai_detail_img_parent);
        voteLayout = view.findViewById(R.id.fragment_pai_detail_vote_lay);
        voteTitle = (TextView) view.findViewById(R.id.fragment_pai_detail_vote_title);
        voteList = (NoScrollListView) view.findViewById(R.id.fragment_pai_detail_vote_list);
        voteSubmit = (TextView) view.findViewById(R.id.fragment_pai_detail_vote_submit);
        activityText = (TextView) view.findViewById(R.id.fragment_pai_detail_activity_text);
        activityTextParent = view.findViewById(R.id.fragment_pai_detail_activity_text_parent);
        activityLayout = view.findViewById(R.id.fragment_pai_detail_activity_lay);
        activityDateline = (TextView) view.findViewById(R.id.fragment_pai_detail_activity_dateline);
        activityTitle = (TextView) view.findViewById(R.id.fragment_pai_detail_activity_title);
        activityImage = (ImageView) view.findViewById(R.id.fragment_pai_detail_activity_image);

        quoteParent = view.findViewById(R.id.lay_pai_quote_parent);
        quoteTitle = (TextView) view.findViewById(R.id.lay_pai_quote_title);
        quoteMessage = (TextView) view.findViewById(R.id.lay_pai_quote_message);
        quoteImage = (ImageView) view.findViewById(R.id.lay_pai_quote_image);

        urlParent = view.findViewById(R.id.lay_pai_url_parent);
        urlTitle = (TextView) view.findViewById(R.id.lay_pai_url_title);
        urlImage = (ImageView) view.findViewById(R.id.lay_pai_url_image);

        // Computed here rather than at bind time so bindQuote and bindUrl can use it whenever
        // links are bound.
        imageSize = MscTools.dpToPx(getActivity(), 100.0F);
    }

    public void setLoadedListener(OnLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    /**
     * A null model is ignored. Any exception thrown while binding is caught and printed, so a
     * failure part way through leaves the sections before it filled and the sections after it
     * empty.
     */
    public void bindDetail(final PaiDetailModle paiDetailModle) {
        if (paiDetailModle == null) {
            return;
        }
        try {

            this.jingImage.setVisibility(paiDetailModle.isJing() ? View.VISIBLE : View.GONE);
            this.detailModle = paiDetailModle;

            // The avatar click reads detailModle when tapped, not when bound, so it follows a
            // later rebind.
            this.avatar.setAvatar(this.fragment, this.detailModle.avatar, this.detailModle.uid);
            this.avatar.setOnClickListener(view -> {
                UserCenterActivity.start(getActivity(), this.detailModle.uid);
            });

            this.username.setText(this.detailModle.username);
            this.dateline.setText(this.detailModle.getDatelineAndCity());

            //是否能被关注：判断是不是已关注，且不是自己发的就能被关注
            if (!UserLocalCache.isUserIsFav(this.detailModle.uid)
                    && !this.detailModle.uid.equals(UserSession.getUid())) {
                favUser.setVisibility(View.VISIBLE);
                favUser.setOnClickListener(view -> {
                    followAuthor();
                });
            }

            PaiListAdapter.setTitleText(getActivity(), this.subject, this.detailModle.title, this.detailModle.digest, this.detailModle.stick, this.detailModle.type, true, !StringUtils.isEmpty(this.detailModle.title), true, true);
            PaiListAdapter.setTitleText(getActivity(), this.message, this.detailModle.subject, this.detailModle.digest, this.detailModle.stick, this.detailModle.type, false, !StringUtils.isEmpty(this.detailModle.title), true, true);


            showImages();

            // Fires after the text and images are in place but before the links, vote and event
            // sections, which may trigger it again once their requests return.
            notifyLoaded();

            bindLinks();
            loadVoteInfo();
            loadActivityInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands the follow action to RecipeFavoriteHelper and updates the button only on success;
     * failure and cancel just clear the in-progress flag so the user can tap again.
     */
    private void followAuthor() {
        if (followInProgress) {
            return;
        }

        followInProgress = true;
        RecipeFavoriteHelper.followUser(getActivity(), detailModle.uid, new ActionCallback() {
            @Override
            public boolean onFailure() {
                followInProgress = false;
                return super.onFailure();
            }

            @Override
            public boolean onCancel() {
                followInProgress = false;
                return super.onCancel();
            }

            @Override
            public boolean onSuccess() {
                followInProgress = false;
                markFollowed(false);
                return false;
            }
        });
    }

    /**
     * Turns the follow button into a disabled "已关注" state. When the call does not come from a
     * server load, it also relabels the host activity's banner follow button to "私信"; that view is
     * looked up by id in the activity, so the host layout must contain it.
     */
    public void markFollowed(boolean loadFromServer) {
        this.favUser.setSelected(true);
        this.favUser.setText("已关注");

        this.favUser.setClickable(false);
        //关注后的处理

        if (!loadFromServer) {
            TextView contentInfoFollow = (TextView) getActivity().findViewById(R.id.activity_paidetails_banner_favuser);
            contentInfoFollow.setText("私信");
        }
    }


    /**
     * Only requests event info when hd_id parses to a positive number; an empty or non-numeric id
     * falls back to 0 and the method returns. Request failures are ignored silently.
     */
    private void loadActivityInfo() {
        if (StringUtils.parseNumber(this.detailModle.hd_id, 0) <= 0) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("id", this.detailModle.hd_id);
        MscHttp.postMap(getActivity(), "event_getEventInfo", params, new ResponseCallback() {
            @Override
            public void onFailure(String msg, int errorCode) {
            }

            @Override
            public void onSuccess(String body) {

                final EventinfoWithdetali eventinfoWithdetali = JSON.parseObject(body, EventinfoWithdetali.class);
                if (eventinfoWithdetali != null) {

                    //已结束的活动显示为标签
                    if (eventinfoWithdetali.isend()) {
                        activityTextParent.setVisibility(View.VISIBLE);
                        activityText.setText(eventinfoWithdetali.getParentsubject());
                        activityText.setOnClickListener(view -> {

                            if (StringUtils.isEmpty(eventinfoWithdetali.appurl)) {
                                ActivityDetailsActivity.start(getActivity(), eventinfoWithdetali.getParentId());
                            } else {
                                WebActivity.openPage(getActivity(), eventinfoWithdetali.appurl);
                            }

                        });
                    }
                    //未结束的活动显示为带图的大块
                    else {
                        activityLayout.setVisibility(View.VISIBLE);

                        activityTitle.setText(eventinfoWithdetali.getParentsubject());
                        activityDateline.setText(eventinfoWithdetali.note);

                        // The event thumbnail is requested at a fixed 60dp square, independent of
                        // the post images.
                        int minSize = MscTools.dpToPx(getActivity(), 60.0F);

                        ImageLoader.displayInFragmentWithSize(fragment, eventinfoWithdetali.pic, activityImage, minSize, minSize);

                        activityLayout.setOnClickListener(view -> {
                            if (StringUtils.isEmpty(eventinfoWithdetali.appurl)) {
                                ActivityDetailsActivity.start(getActivity(), eventinfoWithdetali.getParentId());
                            } else {
                                WebActivity.openPage(getActivity(), eventinfoWithdetali.appurl);
                            }
                        });
                    }

                    notifyLoaded();

                }


            }
        });


    }

    /**
     * Adds one FrameLayout per image, holding the image and a hidden "load timed out, tap to
     * retry" overlay. Each image is loaded by tapping that overlay in code. A post with no p800
     * entries adds nothing.
     */
    private void showImages() {
        final ArrayList<HashMap<String, String>> pics = this.detailModle.p800;
        if (pics == null || pics.isEmpty()) return;

        this.maxImageWidth = this.screenWidth - MscTools.dpToPx(getActivity(), 32.0F);
        this.imageTopMargin = MscTools.dpToPx(getActivity(), 10.0F);

        final ArrayList<String> urls = new ArrayList<>();

        for (int i = 0; i < this.detailModle.p800.size(); i++) {

            //图片地址
            final int index = i;
            final HashMap<String, String> imgData = this.detailModle.p800.get(i);

            //添加到相册的图片集
            urls.add(imgData == null ? null : imgData.get("pic"));

            // Entries without data get no view but keep their slot in urls.
            if (imgData == null || imgData.isEmpty()) continue;

            //获取图片高宽
            this.imageHeight = calcImageHeight(imgData.get("width"), imgData.get("height"));

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) this.maxImageWidth, this.imageHeight);
            lp.topMargin = this.imageTopMargin;

            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(lp);

            // -1, -1 is MATCH_PARENT in both directions, so the image fills its frame.
            final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);

            ImageView imageView = new ImageView(getActivity());
            imageView.setOnClickListener(view -> {
                PhotoViewDialog.Factory.newInstance(urls, index, imageView).show(getChildFragmentManager(), null);
            });

            imageView.setLayoutParams(flp);

            final TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            textView.setTextSize(12.0F);
            textView.setTextColor(0xFF777777);
            textView.setGravity(Gravity.CENTER);
            textView.setText("加载超时，点击重试");
            textView.setBackgroundResource(R.drawable.bg_f1_radius);
            textView.setVisibility(View.GONE);
            // This one listener handles both the first load and each retry. It hides the overlay,
            // then loads the pic at the frame's width and height into the image view.
            // ImageRetryListener is given the overlay so it can bring it back.
            textView.setOnClickListener(view -> {
                textView.setVisibility(View.GONE);
                RequestBuilder<Drawable> builder = Glide.with(this.fragment).
                        load(imgData.get("pic"));
                builder.apply(ImageLoader.detailImageOptions());
                builder = builder.apply(ImageLoader.detailImageExtraOptions()).apply(ImageLoader.sizeOptions((int) maxImageWidth, lp.height));
                builder.listener(new ImageRetryListener(this, textView));
                builder.into(imageView);
            });

            frameLayout.addView(imageView);
            frameLayout.addView(textView);
            imageParent.addView(frameLayout);

            //触发首次加载
            textView.performClick();
        }
    }

    /**
     * Scales the image to maxImageWidth while keeping its aspect ratio. The local named width
     * holds the parsed height argument and the one named height holds the parsed width, so the
     * result is maxImageWidth * imageHeight / imageWidth. For example, width "800" and height
     * "600" with a 1000px column give 1000 * 600 / 800 = 750. An unparsable or non-positive
     * height, or a width of 10 or less, yields a square of maxImageWidth.
     */
    private int calcImageHeight(String imgWidth, String imgHeight) {
        float width = StringUtils.parseNumber(imgHeight, 0);

        float height = StringUtils.parseNumber(imgWidth, 0);

        if (width <= 0 || height <= 10) return (int) this.maxImageWidth;

        return (int) (maxImageWidth * width / height);
    }

    /**
     * 加载投票信息，显示到listview
     */
    private void loadVoteInfo() {
        // Vote data only exists for posts whose type is the string "3"; other types, and a null
        // type, skip the request.
        if (this.detailModle.type == null || !this.detailModle.type.equals("3")) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", this.detailModle.id);
        MscHttp.postMap(this.getActivity(), "pai_getVoteInfo", params, new ResponseCallback() {
            @Override
            public void onFailure(String msg, int code) {
            }

            @Override
            public void onSuccess(String body) {
                PaiDetailVoteModle paiDetailVoteModle = JSON.parseObject(body, PaiDetailVoteModle.class);
                // A response without an option list leaves the vote section hidden.
                if (paiDetailVoteModle == null || paiDetailVoteModle.optionlist == null) return;

                // Called before the adapter and title are built from the model.
                paiDetailVoteModle.init();

                //把栏设置为可显示
                voteLayout.setVisibility(View.VISIBLE);
                // A new adapter replaces any earlier one, so calling this again after voting
                // redraws the list from fresh server data.
                voteList.setAdapter(new PaiVoteAdapter(paiDetailVoteModle, getActivity(), voteSubmit));
                voteSubmit.setTextColor(0xFF777777);
                voteTitle.setText(paiDetailVoteModle.getTitleWithChooseNum());

                // The states are checked in order: already voted takes precedence over the
                // deadline, and only a vote that is neither cast nor expired gets a clickable
                // button.
                if (!paiDetailVoteModle.userSelectAble) {
                    //用户已投票
                    voteSubmit.setText("你已投票");
                    voteSubmit.setClickable(false);
                } else if (paiDetailVoteModle.isdeadtime()) {
                    //投票截止
                    voteSubmit.setClickable(false);
                    voteSubmit.setText("投票已截止");
                } else {
                    //投票进行中
                    voteSubmit.setText("投票");
                    voteSubmit.setClickable(true);
                    voteSubmit.setOnClickListener(view -> {
                        // A logged-out user is sent to login instead of submitting; the selection
                        // stays in the model for when they return.
                        if (!UserSession.isLoggedIn()) {
                            LoginActivityWithVerificationCode.startIfAllowed(getActivity());
                            return;
                        }

                        submitVote(paiDetailVoteModle);
                    });
                }

                notifyLoaded();
            }
        });
    }

    /**
     * 提交投票
     */
    private void submitVote(PaiDetailVoteModle voteData) {
        // Sends the options the user picked in the adapter; with nothing selected the tap does
        // nothing.
        ArrayList<String> voteOption = voteData.useroption;
        if (voteOption == null || voteOption.isEmpty()) {
            return;
        }

        // Disabled while the request is in flight so the same vote is not posted twice; on failure
        // it is re-enabled and the server message is shown, and on success the whole vote section
        // is reloaded.
        voteSubmit.setClickable(false);
        HashMap<String, Object> params = new HashMap<>();

        params.put("vid", voteData.id);
        params.put("options", voteData.useroption);

        MscHttp.postMap(getActivity(), "pai_addVoteLog", params, new ResponseCallback() {
            @Override
            public void onFailure(String msg, int code) {
                voteSubmit.setClickable(true);
                ToastUtil.showToast(getActivity(), msg);
            }

            @Override
            public void onSuccess(String body) {
                loadVoteInfo();
            }
        });
    }

    /**
     * Binds at most the first two parserurl entries. Each entry goes to the link card if its
     * quotetype is "url" and to the quote card otherwise. There is one card of each kind, so two
     * entries of the same kind end with the second one showing.
     */
    private void bindLinks() {
        List<PaiDetailUrlModle> urlModles = this.detailModle.parserurl;
        if (urlModles == null || urlModles.isEmpty()) return;


        if (this.detailModle.parserurl.get(0).getQuotetype().equals("url")) {
            bindUrl(this.detailModle.parserurl.get(0));
        } else {
            bindQuote(this.detailModle.parserurl.get(0));
        }

        if (this.detailModle.parserurl.size() > 1) {
            if (this.detailModle.parserurl.get(1).getQuotetype().equals("url")) {
                bindUrl(this.detailModle.parserurl.get(1));
            } else {
                bindQuote(this.detailModle.parserurl.get(1));
            }
        }

    }

    private void bindQuote(final PaiDetailUrlModle urlModle) {
        // Without a title the description may use two lines, keeping the card's text height
        // roughly the same either way.
        quoteMessage.setMaxLines(StringUtils.isEmpty(urlModle.getTitle()) ? 2 : 1);
        quoteTitle.setText(urlModle.getTitle());
        quoteMessage.setText(urlModle.getDescription());

        if (StringUtils.isEmpty(urlModle.pic)) {
            quoteImage.setVisibility(View.GONE);
        } else {
            quoteImage.setVisibility(View.VISIBLE);
            Glide.with(this.fragment)
                    .load(urlModle.pic)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(ImageLoader.defaultOptions())
                    .apply(ImageLoader.sizeOptions(imageSize, imageSize))
                    .into(quoteImage);
        }

        quoteParent.setVisibility(View.VISIBLE);
        // Chooses the target screen from quotetype when tapped; a quotetype not listed here makes
        // the card do nothing.
        quoteParent.setOnClickListener(view -> {
            if (urlModle.getQuotetype().equals("recipe")) {
                //菜谱
                RecipeDetailsActivity.start(getActivity(), urlModle.quoteid);
            } else if (urlModle.getQuotetype().equals("ingredient")) {
                //食材
                RecipeListByClassifyActivity.start(getActivity(), "5", urlModle.quoteid, urlModle.title);
            } else if (urlModle.getQuotetype().equals("mofang")) {
                //魔方
                MofangDetailsActivity.launch(getActivity(), urlModle.quoteid);
            } else if (urlModle.getQuotetype().equals("collect")) {
                //菜单
                MenuDetailsActivity.start(getActivity(), urlModle.quoteid);
            } else if (urlModle.getQuotetype().equals("space")) {
                //用户空间
                UserCenterActivity.start(getActivity(), urlModle.quoteid);
            } else if (urlModle.getQuotetype().equals("category")) {
                //分类
                RecipeListByClassifyActivity.start(getActivity(), "4", urlModle.quoteid, urlModle.title);
            }
        });
    }

    /**
     * Shows the link's title and optional thumbnail; tapping opens the raw url in WebActivity.
     */
    private void bindUrl(final PaiDetailUrlModle urlModle) {
        urlTitle.setText(urlModle.getTitle());

        if (StringUtils.isEmpty(urlModle.pic)) {
            urlImage.setVisibility(View.GONE);
        } else {
            urlImage.setVisibility(View.VISIBLE);
            Glide.with(this.fragment)
                    .load(urlModle.pic)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(ImageLoader.defaultOptions())
                    .apply(ImageLoader.sizeOptions(imageSize, imageSize))
                    .into(urlImage);
        }

        urlParent.setVisibility(View.VISIBLE);
        urlParent.setOnClickListener(view -> {
            WebActivity.openPage(getActivity(), urlModle.url);
        });
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifyLoaded() {
        if (this.loadedListener != null) {
            this.loadedListener.onLoaded();
        }
    }
}
