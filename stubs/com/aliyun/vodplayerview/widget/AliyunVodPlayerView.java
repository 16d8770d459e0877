// Plain stand-in for the Aliyun VOD player view: a FrameLayout that plays nothing. It keeps its
// settings and screen mode, reports no playback (state idle, position 0, no media info) and never
// fires the playback listeners; its screen-mode button hands the click to the app's listener.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;

public class AliyunVodPlayerView extends FrameLayout {
    /** The player's idle state (3 started, 4 paused, 6 completed are never reached here). */
    public static final int STATE_IDLE = 0;

    private final View playerView;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    private VidAuth authInfo;
    private Theme theme = Theme.Blue;
    private boolean autoPlay;
    private boolean gestureUsable = true;
    private boolean titleBarCanShow = true;
    private boolean controlBarCanShow = true;
    private boolean fullScreenButton;
    private OnScreenModeClickListener screenModeClickListener;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerView = new View(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAuthInfo(VidAuth authInfo) {
        this.authInfo = authInfo;
    }

    public void setGestureUseAble(boolean usable) {
        gestureUsable = usable;
    }

    public void setTitleBarCanShow(boolean canShow) {
        titleBarCanShow = canShow;
    }

    public void setControlBarCanShow(boolean canShow) {
        controlBarCanShow = canShow;
    }

    public void hasFullScrennBtn(boolean has) {
        fullScreenButton = has;
    }

    public View getPlayerView() {
        return playerView;
    }

    public AliyunScreenMode getScreenMode() {
        return screenMode;
    }

    /**
     * Only records the mode and ignores fromPort. The real view also switches its controls and the
     * activity's orientation for that mode.
     */
    public void changeScreenMode(AliyunScreenMode mode, boolean fromPort) {
        screenMode = mode;
    }

    /** The screen-mode button: its click goes to the app's listener. */
    public void clickScreenModeBtn() {
        if (screenModeClickListener != null) screenModeClickListener.onClick();
    }

    public boolean isPlaying() {
        return false;
    }

    public int getPlayerState() {
        return STATE_IDLE;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public MediaInfo getMediaInfo() {
        return null;
    }

    public void start() {
    }

    public void rePlay() {
    }

    public void pause() {
    }

    public void seekTo(long position) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void set_errorListener(OnErrorListener listener) {
    }

    public void setOnScreenModeClickListener(OnScreenModeClickListener listener) {
        screenModeClickListener = listener;
    }

    public void setOnTipStoplickListener(OnTipStopClickListener listener) {
    }

    /**
     * Drops the listener, as every listener setter here does apart from the screen-mode one. The
     * real view keeps each listener and calls it, this one when its back button is tapped.
     */
    public void setOnBackClickListener(OnBackClickListener listener) {
    }

    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {
    }

    public void setOnAutoPlayListener(OnAutoPlayListener listener) {
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public enum Theme {
        Blue, Green, Orange, Red
    }

    public interface OnErrorListener {
        void onError();
    }

    public interface OnScreenModeClickListener {
        void onClick();
    }

    public interface OnTipStopClickListener {
        void onClick();
    }

    public interface OnBackClickListener {
        void onClick();
    }

    public interface OnPlayStateBtnClickListener {
        void onPlayBtnClick(int playerState);
    }

    public interface OnAutoPlayListener {
        void onAutoPlay();
    }

    public interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }
}
