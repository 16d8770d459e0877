/*
 * Shows an event's header (description, participant count, date range and a countdown to its
 * start) above a feed list fetched page by page from "feed_getEventFeedList". The host must call
 * setActivityDetail; the first refresh and showEventInfo then run once, from onViewReady or
 * setUserVisibleHint, whichever finds the view ready, the fragment visible and the detail set. A
 * timer thread decrements countdownMillis every second and posts message 1 to the handler, which
 * formats and shows it on the handler's thread. When the countdown runs out, message 2 opens
 * ActivityDetailsActivity for the same id and finishes the host activity. Feed paging uses
 * lastTime, the dateline of the last item received, as a cursor.
 */
package com.valdadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.adapter.FeedListAdapter;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.ActivityDetailModle;
import com.valdadex.android.modle.FeedListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.MscFoldLineTextViewEx;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityDetailInfoFragment extends MscBaseFragment {
    /**
     * \u5012\u8ba1\u65f6
     */
    private long countdownMillis;
    /**
     * Only one timer exists at a time; formatCountdown, startCountdown and onDestroy all cancel it
     * and set this to null.
     */
    private Timer mTimer;

    private RecyclerViewEx recyclerView;
    //head
    private TextView
            dateText,//\u5f00\u59cb\u65f6\u95f4
            joinCountText,//\u53c2\u4e0e\u4eba\u6570
            countdownTipText,//\u5373\u5c06\u5f00\u59cb\u65f6\u95f4\u63d0\u793a
            countdownText;//\u5373\u5c06\u5f00\u59cb\u65f6\u95f4
    private MscFoldLineTextViewEx descText;//\u63cf\u8ff0
    private FeedListAdapter feedAdapter;
    /**
     * Paging cursor sent as "lasttime"; it is 0 after a pull-to-refresh, so the first page is
     * requested without it.
     */
    private long lastTime;

    private ActivityDetailModle activityDetail;
    /**
     * Both flags together make the first load happen exactly once, whether the view or the
     * visibility hint arrives second.
     */
    private boolean viewReady = false;
    private boolean dataLoaded = false;

    /**
     * Reused for every request and cleared first, so no key from an earlier request stays in it.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 means: a timer tick, posted every second by startCountdown. What 2 means: the
            // start time has been reached, posted one second later by the tick handler or by
            // showEventInfo.
            switch (msg.what) {
                case 1:
                    String str = formatCountdown();
                    // An empty string means the countdown has run out, and formatCountdown has
                    // already cancelled the timer. The screen is reopened one second later.
                    if (StringUtils.isEmpty(str)) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                        return;
                    }
                    countdownText.setText(str);
                    break;
                case 2:
                    // Relies on activityDetail, which is always set before any countdown starts,
                    // because showEventInfo only runs with a non-null detail.
                    Intent inte = new Intent(getActivity(), ActivityDetailsActivity.class);
                    inte.putExtra("id", activityDetail.id);
                    startActivity(inte);
                    getActivity().finish();
                    break;
            }
        }
    };
    //=========================\u5012\u8ba1\u65f6=start==================
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    private long remainingMillis;
    /**
     * 86,400,000 ms per day; this and the other unit constants fit in int arithmetic before
     * widening to long.
     */
    private long dayMillis = 1000 * 60 * 60 * 24;
    private long hourMillis = 1000 * 60 * 60;
    private long minuteMillis = 1000 * 60;
    private long secondMillis = 1000;

    /**
     * Zero-pads to at least two digits: 5 gives "05", 123 stays "123".
     */
    private static String formatTwoDigits(long value) {
        return String.format("%02d", value);
    }

    /**
     * Page 1 replaces the adapter's data and any other page appends. Without an event detail the
     * refresh ends as a failure and no request is sent.
     */
    private void loadFeeds(final int pageIndex) {
        if (activityDetail == null) {
            recyclerView.finishRefreshAndLoad(false, false);
            return;
        }

        //请求数据
        requestParams.clear();
        requestParams.put("eventid", activityDetail.id);
        if (lastTime > 0){
            requestParams.put("lasttime", lastTime);
        }
        MscHttp.postMap(getActivity(), "feed_getEventFeedList", requestParams, new ResponseCallback() {

            @Override
            public void onSuccess(String text) {
                // A null parse result is treated as an empty page, so the code below never sees
                // null.
                List<FeedListModle> modleList = JSON.parseArray(text, FeedListModle.class);
                if (modleList == null)
                    modleList = new ArrayList<>();

                // Ends the refresh or load-more as a success, passing whether this page came back
                // empty before filtering.
                recyclerView.finishRefreshAndLoad(true, modleList.isEmpty());

                // Rejected items are gathered in tmpList and removed after the loop, because
                // removing from modleList inside its own for-each would throw
                // ConcurrentModificationException.
                if (modleList.size() > 0) {
                    List<FeedListModle> tmpList = null;
                    for (FeedListModle modle : modleList) {
                        // Runs before any filtering, so items later dropped still move the cursor;
                        // the last positive dateline in response order wins.
                        if (modle.getTemplate_data().getDateline() > 0){
                            lastTime = modle.getTemplate_data().getDateline();
                        }
                        // Items without an id are dropped.
                        if (StringUtils.isEmpty(modle.id)) {
                            if (tmpList == null)
                                tmpList = new ArrayList<>();
                            tmpList.add(modle);
                            continue;
                        }

                        //去重
                        if (pageIndex != 1 && feedAdapter != null && feedAdapter.getData() != null && feedAdapter.getData().size() > 0) {
                            for (FeedListModle item : feedAdapter.getData()) {
                                if (item.id.equals(modle.id)) {
                                    if (tmpList == null)
                                        tmpList = new ArrayList<>();
                                    tmpList.add(modle);
                                }
                            }
                        }

                        // Only these template ids are displayed.
                        if (Arrays.asList(("10004,10011,10033,10012,10019,10024,10030,10032,10071,10072,10073,10074," +
                                "10013," +
                                "10018").split(",")).contains(modle.template_id)) {

                        } else {
                            if (tmpList == null)
                                tmpList = new ArrayList<>();
                            tmpList.add(modle);
                        }

                    }
                    // tmpList stays null when nothing was rejected, so nothing is removed.
                    if (tmpList != null)
                        for (FeedListModle modle : tmpList) {
                            modleList.remove(modle);
                        }
                }

                if (pageIndex == 1) {
                    feedAdapter.replaceData(modleList);
                } else {
                    feedAdapter.addData(modleList);
                }
            }


            @Override
            public void onFailure(String eMsg, int errorType) {
                // On failure a toast shows the server message and the refresh is ended as failed.
                ToastUtil.showToast(getActivity(), eMsg);
                recyclerView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * Splits countdownMillis into days, hours, minutes and seconds by successive division. For
     * 90,061,000 ms: 1 day leaves 3,661,000, 1 hour leaves 61,000, 1 minute leaves 1,000, and 1
     * second remains, giving "1天 01:01:01". Under a day the day part is left out, e.g. "00:05:09".
     * At or below zero it cancels the timer and returns "", which the handler takes as expiry.
     */
    private String formatCountdown() {
        if (countdownMillis <= 0) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            return "";
        }

        String str = "";
        days = 0;
        hours = 0;
        minutes = 0;
        remainingMillis = countdownMillis;

        days = remainingMillis / dayMillis;
        remainingMillis -= days * dayMillis;

        hours = remainingMillis / hourMillis;
        remainingMillis -= hours * hourMillis;

        minutes = remainingMillis / minuteMillis;
        remainingMillis -= minutes * minuteMillis;

        seconds = remainingMillis / secondMillis;
        if (days > 0)
            str = days + "天 ";

        str += formatTwoDigits(hours) + ":" + formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
        return str;
    }
    //=========================\u5012\u8ba1\u65f6=end==================


    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Cancels a running timer first, so a second call never leaves two tasks decrementing the
        // same counter.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The timer thread is a daemon, so it does not keep the process alive by itself.
        mTimer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The first run happens with no delay, so the first value shown is already one
                // second below the computed start. For 5,000 ms the first display is "00:00:04".
                countdownMillis -= 1000;
                // The timer thread never touches views; it only posts to the handler.
                handler.sendEmptyMessage(1);
            }
        };
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Builds the header with no parent and adds it to the feed adapter, so it scrolls with the
     * list and stays shown when the feed is empty.
     */
    @Override
    protected void onViewReady(View fragmentRootView) {
        recyclerView = (RecyclerViewEx) fragmentRootView.findViewById(R.id.lay_recyclerview);

        View viewContent = getLayoutInflater().inflate(R.layout.header_activitydetailinfofragment, null);
        dateText = (TextView) viewContent.findViewById(R.id.header_activitydetailinfofragment_date);
        joinCountText = (TextView) viewContent.findViewById(R.id.header_activitydetailinfofragment_usercount);
        descText = (MscFoldLineTextViewEx) viewContent.findViewById(R.id.header_activitydetailinfofragment_message);
        countdownTipText = (TextView) viewContent.findViewById(R.id.header_activitydetailinfofragment_will_time_tip);
        countdownText = (TextView) viewContent.findViewById(R.id.header_activitydetailinfofragment_will_time);

        feedAdapter = new FeedListAdapter(fragment);
        feedAdapter.addHeaderView(viewContent);
        feedAdapter.setHeaderAndEmpty(true);

        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int pageIndex) {
                // A pull-to-refresh resets the cursor; a load-more keeps it so the next page
                // continues after the last item.
                lastTime = 0;
                loadFeeds(pageIndex);
            }

            @Override
            public void loadMore(int pageIndex) {
                loadFeeds(pageIndex);
            }
        });
        recyclerView.setAdapter(feedAdapter);

        viewReady = true;
        // If the fragment is not yet visible or has no detail, the first load waits for
        // setUserVisibleHint.
        if (getUserVisibleHint() && activityDetail != null) {
            dataLoaded = true;
            recyclerView.forceRefresh();
            showEventInfo();
        }
    }

    /**
     * Only stores the detail; it must happen before the fragment becomes visible, since this call
     * triggers no loading.
     */
    public void setActivityDetail(ActivityDetailModle activityDetail) {
        this.activityDetail = activityDetail;
    }


    private void showEventInfo() {
        descText.setText(activityDetail.descr);
        // joinnum is parsed as an int, and a non-numeric or non-positive value is shown as zero
        // participants.
        joinCountText.setText(StringUtils.toInt(activityDetail.joinnum, 0) <= 0 ? "0人参与" : activityDetail.joinnum + "人参与");
        String startStr = MscTools.formatTimestamp(activityDetail.starttime, "yyyy年MM月dd日");
        String endStr = MscTools.formatTimestamp(activityDetail.endtime, "yyyy年MM月dd日");
        // Compares the text before "年" (the year). When both dates share it, the end date loses
        // its year, giving "yyyy年MM月dd日 - MM月dd日".
        if (startStr.substring(0, startStr.indexOf("年")).equals(endStr.substring(0, endStr.indexOf("年")))) {
            dateText.setText(startStr + " - " + endStr.substring(endStr.indexOf("年") + 1));
        } else {
            dateText.setText(startStr + " - " + endStr);
        }

        // starttime is in seconds, so now is divided by 1000. Once the event has started, no
        // countdown is set up.
        if (System.currentTimeMillis() / 1000 < activityDetail.starttime) {
            countdownMillis = Long.valueOf(activityDetail.starttime) - System.currentTimeMillis() / 1000;
            // More than one second left starts the ticking countdown after scaling to
            // milliseconds; exactly one second left skips it and reopens the screen after one
            // second.
            if (countdownMillis > 1) {
                countdownTipText.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.VISIBLE);
                countdownMillis *= 1000;
                startCountdown();
            } else {
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_recyclerviewex;
    }


    /**
     * May run before onViewReady has created the adapter, hence the null check. Result 3012
     * carries a changed item's id, like count and comment count; without data, a null id and zero
     * counts are passed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (feedAdapter == null)
            return;
        if (resultCode == Activity.RESULT_OK && requestCode == 3012) {
            String recipeId = null;
            int likeCount = 0;
            int commentsCount = 0;
            if (data != null) {
                likeCount = data.getIntExtra("zan_count", 0);
                commentsCount = data.getIntExtra("count", 0);
                recipeId = data.getStringExtra("id");
            }

            feedAdapter.onRecipeChanged(recipeId, commentsCount, likeCount);
        }
        // 评论
        if (resultCode == Activity.RESULT_OK && requestCode == 423) {
            if (data != null && data.getBooleanExtra("successed", false)) {
                feedAdapter.onCommentAdded(data.getStringExtra("id"));
            }
        }
    }


    /**
     * Removes pending messages too, so a queued message 2 cannot start an activity after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Can be called before the view exists; viewReady defers the load to onViewReady in that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewReady && !dataLoaded && activityDetail != null) {
            dataLoaded = true;
            recyclerView.forceRefresh();
            showEventInfo();
        }
    }
}
