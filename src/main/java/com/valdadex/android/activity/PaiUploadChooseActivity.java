/*
 * Lets the user choose an ongoing event to join when uploading, and hands the choice back to the
 * calling activity. launch starts the screen for a result with request code 12. onCreate reads the
 * type and the preselected activity id, turns off paging and requests event_getDoingEventList
 * once. Events that have children become groups whose children carry their parent's subject or
 * title. finish always reports RESULT_OK and adds the id and title only for an uncancelled, valid
 * selection.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.ChooseActivityAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.UploadChooseActivityChild;
import com.valdadex.android.modle.UploadChooseActivityItem;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;
import com.valdadex.android.view.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaiUploadChooseActivity extends MscBaseActivity {


    private RecyclerViewEx recyclerView;
    private ChooseActivityAdapter adapter;

    private String type, activityId;


    /**
     * A null activity returns false. Otherwise the caller receives the result under request code
     * 12.
     */
    public static boolean launch(Activity activity, String type, String activityId) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, PaiUploadChooseActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("activityid", activityId);
        activity.startActivityForResult(intent, 12);
        return true;
    }


    private HashMap<String, Object> requestParams = new HashMap<>();

    /**
     * Builds the header from a 4 dp unit: 16 dp padding on the sides and 20 dp top and bottom (pad
     * * 5), with 8 dp above the hint text.
     */
    private void initViews() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.WRAP_CONTENT,
            AbsListView.LayoutParams.WRAP_CONTENT));
        int pad = MscTools.dpToPx(activity, 4);
        layout.setPadding(pad * 4, pad * 5, pad * 4, pad * 5);

        TextView title = new TextView(activity);
        title.setTextSize(22);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextColor(0xff111111);
        title.setText("选择参与的活动");
        TextView desc = new TextViewFixTouchConsume(activity);
        desc.setPadding(0, pad * 2, 0, 0);
        desc.setTextSize(14);
        desc.setTextColor(0xff777777);
        SpannableString spannableString = new SpannableString("点图片可查看活动详情，点此取消选择");
        // 末尾四个字可点击，取消选择并关闭
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xffff6767);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Setting cancelled makes finish leave out the selection even if the adapter holds
                // one.
                cancelled = true;
                finish();
            }
        }, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView has a link movement method. This
        // one is the variant paired with TextViewFixTouchConsume.
        desc.setMovementMethod(TextViewFixTouchConsume.FixLinkMovementMethod.getInstance());
        desc.setText(spannableString, TextView.BufferType.SPANNABLE);
        layout.addView(title);
        layout.addView(desc);
        adapter.addHeaderView(layout);
    }

    /**
     * Clears the shared map so only type is sent. On failure a reload view calls this method
     * again; on success the rows are appended to an adapter that holds no rows yet.
     */
    private void loadDoingEvents() {
        requestParams.clear();
        requestParams.put("type", type);
        showLoading();
        MscHttp.postMap(activity, "event_getDoingEventList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String message, int errorCode) {
                showReload(v -> loadDoingEvents());
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                List<UploadChooseActivityItem> list = JSON.parseArray(response, UploadChooseActivityItem.class);
                if (list == null) {
                    list = new ArrayList<>();
                }
                List<UploadChooseActivityItem> realList = new ArrayList<>();
                for (UploadChooseActivityItem item : list) {
                    List<UploadChooseActivityChild> childList = item.childlist;
                    if (childList != null && !childList.isEmpty()) {
                        // Each child receives its parent's subject or title before the list is set
                        // as sub-items. Events without children are still added, as plain rows.
                        for (int i = 0; i < item.childlist.size(); i++) {
                            item.childlist.get(i).parentSubject = item.getSubjectOrTitle();
                        }
                        item.setSubItems(item.childlist);
                    }
                    realList.add(item);
                }
                adapter.addData(realList);
            }
        });
    }

    /**
     * Set only by the cancel link in the header.
     */
    private boolean cancelled = false;

    /**
     * The result is always RESULT_OK. The id and title are added only when the screen was not
     * cancelled and the adapter has a non-empty selected id other than "-1" and a non-empty text.
     * A cancel tap or a "-1" id gives an OK result with no extras, so callers must check for
     * activityid.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        if (!cancelled && adapter != null && !StringUtils.isEmpty(adapter.getSelectedId()) && !adapter.getSelectedId().equals("-1") && !StringUtils.isEmpty(adapter.getSelectedText())) {
            intent.putExtra("activityid", adapter.getSelectedId());
            intent.putExtra("activitytitle", adapter.getSelectedText());
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_recyclerviewex);
        type = getIntent().getStringExtra("type");
        // A missing type closes the screen at once. finish then returns RESULT_OK with no extras,
        // because adapter is still null.
        if (StringUtils.isEmpty(type)) {
            finish();
            return;
        }
        setBannerTitle(null, false);
        activityId = getIntent().getStringExtra("activityid");
        recyclerView = (RecyclerViewEx) findViewById(R.id.lay_recyclerview);
        // The whole list comes from a single request, so pull-to-refresh and load-more are both
        // turned off.
        recyclerView.get_refreshLayout().setEnableLoadMore(false);
        recyclerView.get_refreshLayout().setEnableRefresh(false);
        // The incoming activity id is passed to the adapter along with a null data list.
        adapter = new ChooseActivityAdapter(activity, null, activityId);
        initViews();
        recyclerView.setAdapter(adapter);
        loadDoingEvents();
    }
}
