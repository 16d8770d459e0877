/*
 * Shows recipe rows with a large cover image and, for recipes that have a video, an inline player
 * inside the row, keeping at most one row marked as playing. Tapping the video icon or the
 * player-state button marks any current row as stopped, then posts a handler message that marks
 * the tapped row as playing and rebinds only that row. On that rebind, convert sees
 * _isPlayingStateChanged and either resumes the loaded source, fetches a vid and play-auth from
 * the server and starts it, or stops the player and shows the saved progress. playingPosition is
 * the shared record of the active row, and player callbacks compare it with the holder's adapter
 * position so late callbacks for a changed row stop themselves. Full-screen mode moves the player
 * view into a container in MainActivity and back into the row.
 */
package com.valdadex.android.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.source.VidAuth;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.MainActivity;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TextSizeUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.MscListIconView;
import com.valdadex.android.view.RecyclerViewEx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class RecipeVideoBigPicAdapter extends BaseQuickAdapter<RecipeListModle, BaseViewHolder> {
    private MscBaseFragment fragment;
    private RecyclerViewEx recyclerView;
    /**
     * Computed once in the constructor and used for the cover image, the player height and the
     * image loader size.
     */
    public int imageWidth, imageHeight;
    /**
     * Starts playback for the row in msg.arg1. arg1 is an item index, so the header count is added
     * to get the adapter position. Passing the item as a payload rebinds just that row, and
     * convert then sees the flag and starts the player.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getItem(msg.arg1)._isPlaying = true;
            getItem(msg.arg1)._isPlayingStateChanged = true;
            notifyItemRangeChanged(msg.arg1 + getHeaderLayoutCount(), 1, getItem(msg.arg1));
        }
    };
    /**
     * Item index of the row last opened by a click, so onFavZanChanged can update its counts
     * later. -1 means no row is waiting for an update.
     */
    int selectedPosition = -1;
    /**
     * Position of the row whose player is active, or -1 when none is. Every start, stop,
     * completion and error path reads or resets it.
     */
    private int playingPosition = -1;
    /**
     * True while the player sits in the activity's full-screen container. While it is set,
     * onViewDetachedFromWindow leaves playback running.
     */
    private boolean fullScreen = false;

    public RecipeVideoBigPicAdapter(MscBaseFragment _context, RecyclerViewEx _recyclerView) {
        super(R.layout.item_recipevideo_bigpic);

        fragment = _context;
        recyclerView = _recyclerView;
        // 重新计算imageView的长和宽.
        imageWidth = fragment.screenWidth - MscTools.dpToPx(fragment.getActivity(), 32);
        // Keeps a 16:9 ratio. For example, a screen 1080 px wide at density 3 gives 1080 - 96 =
        // 984 wide, and 984 * 9 / 16 = 553 high after integer division.
        imageHeight = imageWidth * 9 / 16;


        // Records the clicked index before opening the detail screen, so counts changed there can
        // be written back into this row.
        setOnItemClickListener((adapter, view, position) -> {
            selectedPosition = position;
            RecipeDetailsActivity.startFromFragment(_context, getItem(position).id);
        });

        //点赞和收藏
        setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.item_recipevideo_bigpic_zan: {//给菜谱点赞, 如果已经赞过,避免多次请求, 直接返回
                    if (UserLocalCache.isRecipeLiked(getItem(position).id)) {
                        return;
                    }

                    // The adapter and position go to the callback so it can update this row once
                    // the request finishes.
                    RecipeFavoriteHelper.likeRecipe(_context.getActivity(), getItem(position).id, new VideoBigPicZanAction(this, position));
                }
                break;
                case R.id.item_recipevideo_bigpic_fav: {//收藏到菜单
                    // Clearing the selection means a later onFavZanChanged call changes no row
                    // until another row is opened by a click.
                    selectedPosition = -1;
                    // The current favored state is passed in, so the helper knows whether the
                    // recipe is already collected.
                    RecipeFavoriteHelper.collectRecipeToMenuFromFragment(_context, getItem(position).id, UserLocalCache.isRecipeFavored(getItem(position).id), null, new RecipeVideoFavCallback(this, position));
                }
                break;
                case R.id.item_recipevideo_bigpic_videoicon:
                case R.id.item_recipevideo_bigpic_player_state: {
                    // Zero when nothing is playing, so the new row starts on the next message
                    // loop.
                    int delaytime = 0;
                    // First marks the playing row as stopped and rebinds it, so convert saves its
                    // position and stops its player. The new start is then posted 200 ms later
                    // instead of at once.
                    if (playingPosition > -1) {
                        getItem(playingPosition)._isPlaying = false;
                        getItem(playingPosition)._isPlayingStateChanged = true;
                        notifyItemRangeChanged(playingPosition + getHeaderLayoutCount(), 1, getItem(playingPosition));
                        delaytime = 200;
                    }
                    Message msg = playHandler.obtainMessage(0);
                    msg.arg1 = position;
                    playHandler.sendMessageDelayed(msg, delaytime);
                }
                break;
            }
        });
    }

    /**
     * 获取视频播放的信息
     *
     * @param recipeid 菜谱ID
     * @param callback 回调
     */
    private void fetchVideoAuth(String recipeid, AuthCallback callback) {
        fragment.showProgress();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", recipeid);
        MscHttp.postMap(fragment.getActivity(), "recipe_getPlayVideoVid", params, new ResponseCallback() {
            @Override
            public void onFailure(String errStr, int errno) {
                fragment.hideProgress();
                ToastUtil.showToast(fragment.getActivity(), errStr);
            }

            @Override
            public void onSuccess(String responseString) {
                fragment.hideProgress();
                // A null parse result, or a missing field, falls through to the failure toast
                // below.
                JSONObject object = com.alibaba.fastjson.JSON.parseObject(responseString);
                if (object != null) {
                    String vid = object.getString("aliyunvid");
                    String playauth = object.getString("playauth");
                    if (!StringUtils.isEmpty(vid) && !StringUtils.isEmpty(playauth)) {
                        callback.onAuthInfo(vid, playauth);
                        return;
                    }
                }
                onFailure("获取视频信息失败！", 0);
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindProgress(BaseViewHolder holder, RecipeListModle item) {
        if (holder == null || item == null) {
            return;
        }
        if (item._videoDurationCount > 0 && item._videoDuration > 0) {
            holder.setGone(R.id.item_recipevideo_bigpic_seekbar_parent, true);
            holder.setText(R.id.item_recipevideo_bigpic_position, formatTime(item._videoDuration, "mm:ss"));
            holder.setText(R.id.item_recipevideo_bigpic_duration, formatTime(item._videoDurationCount, "mm:ss"));
            SeekBar seekBar = holder.getView(R.id.item_recipevideo_bigpic_seekbar);
            seekBar.setMax(item._videoDurationCount);
            seekBar.setProgress(item._videoDuration);
        } else {
            holder.setGone(R.id.item_recipevideo_bigpic_seekbar_parent, false);
        }
    }

    /**
     * Formats a millisecond count as a Date with the given pattern. A time of zero or less, or a
     * null format, returns "". With "mm:ss" an hour or more shows as H:mm:ss.
     */
    public String formatTime(long time, String format) {
        if (time <= 0) {
            return "";
        }
        if (format == null) {
            return "";
        }
        // The millisecond count is treated as an instant after the epoch. Formatting it in UTC
        // below makes the fields read as an elapsed time, with no shift from the device time zone.
        Date date = new Date(time);
        // Without this switch, mm:ss would drop the hours. 3725000 ms would show as 02:05, but as
        // H:mm:ss it shows 1:02:05.
        if (time >= 3600 * 1000 && "mm:ss".equals(format)) {
            format = "H:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * 视频停止
     */
    public void stopPlaying() {
        if (playingPosition > -1) {
            getItem(playingPosition)._isPlaying = false;
            //停止播放
            AliyunVodPlayerView player = (AliyunVodPlayerView) getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_videoplayerview);
            if (player != null) {
                if (player.isPlaying()) {
                    getItem(playingPosition)._videoDuration = (int) player.getCurrentPosition();
                }
                if (getItem(playingPosition)._videoDuration > 0 && getItem(playingPosition)._videoDurationCount > 0) {
                    TextView tv_position = ((TextView) getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_position));
                    TextView tv_duration = ((TextView) getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_duration));
                    SeekBar seekBar = ((SeekBar) getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_seekbar));
                    getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_seekbar_parent).setVisibility(View.VISIBLE);
                    tv_position.setText(formatTime(getItem(playingPosition)._videoDuration, "mm:ss"));
                    tv_duration.setText(formatTime(getItem(playingPosition)._videoDurationCount, "mm:ss"));
                    seekBar.setMax(getItem(playingPosition)._videoDurationCount);
                    seekBar.setProgress(getItem(playingPosition)._videoDuration);
                }

                player.onStop();
                player.setVisibility(View.GONE);
            }

            playingPosition = -1;
        }
    }

    /**
     * Runs when a row scrolls out of view. If it is the playing row, this stops it, saves the
     * position and binds the progress bar into the same holder, so the row shows where it stopped
     * when it comes back.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (fullScreen) {
            return;
        }
        if (playingPosition > -1 && playingPosition == holder.getAdapterPosition()) {
            getItem(playingPosition)._isPlaying = false;
            //停止播放
            AliyunVodPlayerView player = holder.getView(R.id.item_recipevideo_bigpic_videoplayerview);
            if (player != null) {
                if (player.isPlaying()) {
                    getItem(playingPosition)._videoDuration = (int) player.getCurrentPosition();
                }
                player.onStop();
                player.setVisibility(View.GONE);
            }

            bindProgress(holder, getItem(playingPosition));
            playingPosition = -1;
        }
    }

    /**
     * Has three paths. A play-state change handles the player and returns early, so it skips the
     * count refresh at the end. A count-only notify skips the cover, title and progress binding.
     * Otherwise the row is fully bound. Both of the last two paths then refresh the favorite and
     * like icons.
     */
    @Override
    protected void convert(BaseViewHolder holder, RecipeListModle item) {
        // The flag is cleared at once, so later rebinds of this row fall through to the normal
        // binding.
        if (item._isPlayingStateChanged) {//播放和暂停
            item._isPlayingStateChanged = false;
            AliyunVodPlayerView player = holder.getView(R.id.item_recipevideo_bigpic_videoplayerview);
            // On a player error, posts the active row's index again with no delay, which sends the
            // row back through the start path.
            player.set_errorListener(() -> {
                if (playingPosition > -1) {
                    Message msg = playHandler.obtainMessage(0);
                    msg.arg1 = playingPosition;
                    playHandler.sendMessage(msg);
                }
            });
            // Acts only when the host is MainActivity, which holds the full-screen container. The
            // player is detached from its current parent first, because a view can have only one
            // parent. Small mode puts it back into the row at imageHeight with gestures and the
            // title bar off, and hides the full-screen container. Full mode clears the container,
            // fills it, and turns gestures and the title bar on.
            player.setOnScreenModeClickListener(() -> {
                if (fragment.getActivity() != null && fragment.getActivity() instanceof MainActivity) {
                    ViewGroup parent = (ViewGroup) player.getParent();
                    if (parent == null) {
                        return;
                    }
                    parent.removeView(player);
                    if (player.getScreenMode() == AliyunScreenMode.Small) {
                        fullScreen = false;
                        //小屏幕
                        ((RelativeLayout) holder.getView(R.id.item_recipevideo_bigpic_image_parent)).addView(player);
                        parent.setVisibility(View.GONE);
                        ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
                        layoutParams.height = imageHeight;
                        player.requestLayout();
                        player.setGestureUseAble(false);
                        player.setTitleBarCanShow(false);
                    } else if (player.getScreenMode() == AliyunScreenMode.Full) {
                        fullScreen = true;
                        RelativeLayout rl = fragment.getActivity().findViewById(R.id.activity_main_videoview);
                        rl.removeAllViews();
                        rl.addView(player);
                        player.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        player.requestLayout();
                        rl.setVisibility(View.VISIBLE);
                        player.setGestureUseAble(true);
                        player.setTitleBarCanShow(true);
                    }
                }


            });

            // Resets this row to the not-playing state with progress zero. If the player is full
            // screen, it is moved back into the row first. If the player has no parent, the early
            // return also skips hiding it and binding the progress.
            player.setOnTipStoplickListener(() -> {
                item._videoDuration = 0;
                holder.setText(R.id.item_recipevideo_bigpic_title, item.subject);
                item._isPlaying = false;
                item._isPlayingStateChanged = false;
                playingPosition = -1;
                if (player.getScreenMode() == AliyunScreenMode.Full) {
                    fullScreen = false;
                    ViewGroup parent = (ViewGroup) player.getParent();
                    if (parent == null) {
                        return;
                    }
                    parent.removeView(player);
                    ((RelativeLayout) holder.getView(R.id.item_recipevideo_bigpic_image_parent)).addView(player);
                    parent.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
                    layoutParams.height = imageHeight;
                    player.requestLayout();
                    player.setGestureUseAble(false);
                    player.changeScreenMode(AliyunScreenMode.Small, false);
                }

                player.setVisibility(View.GONE);
                bindProgress(holder, item);
            });
            // Always returns the player to its small in-row layout. changeScreenMode is called
            // with false here, and the view is moved by hand above.
            player.setOnBackClickListener(() -> {
                ViewGroup parent = (ViewGroup) player.getParent();
                if (parent == null) {
                    return;
                }
                parent.removeView(player);
                fullScreen = false;
                //小屏幕
                ((RelativeLayout) holder.getView(R.id.item_recipevideo_bigpic_image_parent)).addView(player);
                parent.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
                layoutParams.height = imageHeight;
                player.requestLayout();
                player.setGestureUseAble(false);
                player.setTitleBarCanShow(false);
                player.changeScreenMode(AliyunScreenMode.Small, false);
            });
            // State 4 stops the row at playingPosition, with the same steps as stopPlaying, and
            // then takes over as the active row. State 3 saves the current position, hides this
            // player, shows the progress bar and clears playingPosition.
            player.setOnPlayStateBtnClickListener(state -> {
                if (state == 4) {
                    if (playingPosition > -1) {
                        getItem(playingPosition)._isPlaying = false;
                        //停止播放
                        AliyunVodPlayerView pre_player = (AliyunVodPlayerView) getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_videoplayerview);
                        if (pre_player != null) {
                            if (pre_player.isPlaying()) {
                                getItem(playingPosition)._videoDuration = (int) pre_player.getCurrentPosition();
                            }
                            if (getItem(playingPosition)._videoDuration > 0 && getItem(playingPosition)._videoDurationCount > 0) {
                                TextView tv_position = ((TextView) getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_position));
                                TextView tv_duration = ((TextView) getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_duration));
                                SeekBar seekBar = ((SeekBar) getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_seekbar));
                                getViewByPosition(recyclerView.get_recyclerview(), playingPosition, R.id.item_recipevideo_bigpic_seekbar_parent).setVisibility(View.VISIBLE);
                                tv_position.setText(formatTime(getItem(playingPosition)._videoDuration, "mm:ss"));
                                tv_duration.setText(formatTime(getItem(playingPosition)._videoDurationCount, "mm:ss"));
                                seekBar.setMax(getItem(playingPosition)._videoDurationCount);
                                seekBar.setProgress(getItem(playingPosition)._videoDuration);
                            }
                            pre_player.onStop();
                            pre_player.setVisibility(View.GONE);
                        }
                    }
                    playingPosition = holder.getAdapterPosition();
                } else if (state == 3) {
                    item._videoDuration = (int) player.getCurrentPosition();
                    bindProgress(holder, item);
                    player.setVisibility(View.GONE);
                    playingPosition = -1;
                }

            });
            // The full-screen button is what leads to the screen-mode click listener above.
            player.hasFullScrennBtn(true);
            // Reached from the delayed handler message. The tag holds the recipe id of the source
            // last loaded into this player, set after a fetch succeeds.
            if (item._isPlaying) {//开始播放
                playingPosition = holder.getAdapterPosition();
                String currentVid = null;
                if (player.getTag() != null) {
                    currentVid = (String) player.getTag();
                }
                // The same recipe is already loaded, so player state 4 resumes with start() and
                // state 6 restarts with rePlay(), both without a new auth request.
                if (currentVid != null && currentVid.equals(item.id)) {
                    int status = player.getPlayerState();
                    if (status == 4) {
                        player.start();
                        player.setVisibility(View.VISIBLE);
                        player.getPlayerView().setVisibility(View.VISIBLE);
                        return;
                    } else if (status == 6) {
                        player.rePlay();
                        player.setVisibility(View.VISIBLE);
                        player.getPlayerView().setVisibility(View.VISIBLE);
                        return;
                    }
                }

                // Clears the old source before the request, so the player does not keep playing
                // the previous recipe while the new auth loads.
                player.setAuthInfo(null);
                // The request is asynchronous. If playingPosition was cleared or moved to another
                // row before the response came back, the result is dropped.
                fetchVideoAuth(item.id, (vid, playAuth) -> {
                    int currentPlayingPosition = playingPosition;
                    if (currentPlayingPosition < 0 || currentPlayingPosition != holder.getAdapterPosition()) {
                        return;
                    }
                    // The inner view stays invisible until the first frame, so the player area
                    // does not show before the video starts.
                    player.getPlayerView().setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
                    layoutParams.height = imageHeight;
                    player.requestLayout();
                    player.setTheme(AliyunVodPlayerView.Theme.Red);
                    player.setControlBarCanShow(true);
                    player.setTitleBarCanShow(false);
                    player.setGestureUseAble(false);
                    player.setAutoPlay(true);
                    // Checks again whether this row is still active. If not, it stops right away
                    // and shows the saved progress. Otherwise it records the media length in
                    // milliseconds, which bindProgress and the seek bar use as the total.
                    player.setOnAutoPlayListener(() -> {
                        int latestPosition = playingPosition;
                        if (latestPosition < 0 || latestPosition != holder.getAdapterPosition()) {
                            player.onStop();
                            player.setVisibility(View.GONE);
                            bindProgress(holder, item);
                            return;
                        }
                        item._videoDurationCount = (int) player.getMediaInfo().getDuration();
                    });
                    // Resumes near the saved spot, rounded down to a 10-second multiple. For
                    // example, 73500 ms seeks to 70000, while 9000 ms is not above 10000, so
                    // playback starts from 0.
                    player.setOnFirstFrameStartListener(() -> {
                        int latestPosition = playingPosition;
                        if (latestPosition < 0 || latestPosition != holder.getAdapterPosition()) {
                            player.onStop();
                            player.setVisibility(View.GONE);
                            bindProgress(holder, item);
                            return;
                        }
                        if (item._videoDuration > 10000) {
                            player.seekTo((item._videoDuration / 10000) * 10000);
                        }
                        player.getPlayerView().setVisibility(View.VISIBLE);

                    });
                    // At the end, progress is reset to zero and the row returns to its cover. Full
                    // screen is undone the same way as in the tip-stop listener.
                    player.setOnCompletionListener(() -> {
                        item._videoDuration = 0;
                        item._isPlaying = false;
                        item._isPlayingStateChanged = false;
                        playingPosition = -1;
                        if (player.getScreenMode() == AliyunScreenMode.Full) {
                            fullScreen = false;
                            ViewGroup parent = (ViewGroup) player.getParent();
                            if (parent == null) {
                                return;
                            }
                            parent.removeView(player);
                            ((RelativeLayout) holder.getView(R.id.item_recipevideo_bigpic_image_parent)).addView(player);
                            parent.setVisibility(View.GONE);
                            ViewGroup.LayoutParams layoutParams1 = player.getLayoutParams();
                            layoutParams1.height = imageHeight;
                            player.requestLayout();
                            player.setGestureUseAble(false);
                            player.changeScreenMode(AliyunScreenMode.Small, false);
                        }
                        player.getPlayerView().setVisibility(View.INVISIBLE);
                        player.setVisibility(View.GONE);
                        bindProgress(holder, item);
                    });
                    // The tag is set only after auth succeeds. A later rebind for the same recipe
                    // can then take the resume path above.
                    VidAuth vidAuth = new VidAuth();
                    vidAuth.setVid(vid);
                    vidAuth.setPlayAuth(playAuth);
                    player.setAuthInfo(vidAuth);
                    player.setTag(item.id);
                    player.setVisibility(View.VISIBLE);
                });
            } else {//停止播放
                item._videoDuration = (int) player.getCurrentPosition();
                player.onStop();
                player.setVisibility(View.GONE);
                bindProgress(holder, item);
                playingPosition = -1;
            }
            // Skips the icon refresh below. Counts do not change on a play-state bind.
            return;
        }
        // Set by onFavZanChanged, so this rebind only refreshes the count icons and does not
        // reload the image.
        if (item._isNotify) {
            item._isNotify = false;
        } else {
            bindProgress(holder, item);
            TextSizeUtil.setHeadingSize(((TextView) holder.getView(R.id.item_recipevideo_bigpic_title)));
            holder.setText(R.id.item_recipevideo_bigpic_title, item.subject);
            ImageView imageview = holder.getView(R.id.item_recipevideo_bigpic_image);
            // The layout height is set before loading, so the loader gets a view already sized to
            // imageWidth by imageHeight.
            imageview.getLayoutParams().height = imageHeight;
            imageview.requestLayout();
            ImageLoader.displayInFragmentWithSize(fragment, item.sosopic, imageview, imageWidth, imageHeight);
            //显示视频
            if (item.hasVideo()) {
                // The child click listeners are added only on video rows, so only those rows can
                // reach the play branch of the constructor's child-click handler.
                holder.setGone(R.id.item_recipevideo_bigpic_videoicon, true);
                holder.addOnClickListener(R.id.item_recipevideo_bigpic_videoicon);
                holder.addOnClickListener(R.id.item_recipevideo_bigpic_player_state);
            } else {
                holder.setGone(R.id.item_recipevideo_bigpic_videoicon, false);
            }
        }


        // Counts come from the item, and the selected states come from the local cache, so a like
        // or favorite shows even before the server counts change.
        MscListIconView iconFav = holder.getView(R.id.item_recipevideo_bigpic_fav);
        MscListIconView iconZan = holder.getView(R.id.item_recipevideo_bigpic_zan);
        iconFav.setText(item.getFavCount());
        iconZan.setText(item.getZanCount());
        iconFav.setSelected(UserLocalCache.isRecipeFavored(item.id));
        iconZan.setSelected(UserLocalCache.isRecipeLiked(item.id));
        holder.addOnClickListener(R.id.item_recipevideo_bigpic_fav);
        holder.addOnClickListener(R.id.item_recipevideo_bigpic_zan);
    }

    //刷新选中菜谱的收藏和点赞数
    public void onFavZanChanged(String rid, int addFavNum, int addZanNum) {
        // Applies only when the given id matches the recipe at the selected index. The deltas are
        // added, for example addFavNum 1 and addZanNum 0, and _isNotify makes the rebind refresh
        // only the icons.
        if (selectedPosition >= 0 && !StringUtils.isEmpty(rid) && getItem(selectedPosition) != null
                && rid.equals(getItem(selectedPosition).id)) {
            getItem(selectedPosition).addFavNum(addFavNum);
            getItem(selectedPosition).addZanNum(addZanNum);
            getItem(selectedPosition)._isNotify = true;
            notifyItemRangeChanged(selectedPosition + getHeaderLayoutCount(), 1, getItem(selectedPosition));
        }
        // Always cleared, so a repeated call does nothing until another row is clicked.
        selectedPosition = -1;
    }

    /**
     * Receives the video id and play auth from fetchVideoAuth. It is called only when both are
     * non-empty.
     */
    public interface AuthCallback {
        void onAuthInfo(String videoId, String auth);
    }
}
