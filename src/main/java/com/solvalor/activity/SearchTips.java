/*
 * Lets the user pick or type a tag and returns it to the caller as the "searchtip" extra with
 * RESULT_OK before finishing. While the field is empty, one list shows recent picks (at most five,
 * stored as JSON in SharedPreferences) followed by hot tips fetched from CommentApi. Typing hides
 * that list and sends a search after a 500 ms pause; replies fill a second list. requestCount,
 * lastAppliedRequest and clearCount together drop replies that are out of date. noResultPrefix
 * skips requests for keywords that extend one which already came back empty.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.SearchTipsData;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;

import java.util.ArrayList;

/**
 * 创建标签界面
 */
public class SearchTips extends BaseActivity {

    private EditText searchEdit;
    private TextView searchButton;
    private ListView historyListView;
    private ListView searchListView;

    /**
     * Backs searchListView and shares the searchResults list by reference, so that list is changed
     * in place and then notifyDataSetChanged is called.
     */
    private SearchTipsAdapter searchAdapter;
    /**
     * 没有搜索结果的前缀词
     */
    private String noResultPrefix;

    /**
     * Recent picks, newest first; the same order is written to preferences and read back into
     * historyData.
     */
    private ArrayList<String> historyList = new ArrayList<String>();
    private BaseActivity activity;
    /**
     * Cached text colour of the submit button. The translucent value also marks text that is empty
     * or contains '#', which submit() relies on.
     */
    private int buttonColor = 0x99ffffff;

    /**
     * Only message 1 is ever sent. Each edit removes the pending one and sends a new one, so
     * search() runs once, 500 ms after the last keystroke.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            search();
        }
    };


    /**
     * Set only when hot tips arrive non-empty; it stops a second load from adding them again.
     */
    private boolean hotLoaded = false;
    /**
     * Shows historyData: history rows first, then hot tips. The first row of each group carries
     * the header text.
     */
    private SearchTipsAdapter historyAdapter;
    private ArrayList<SearchTipsData> historyData = new ArrayList<SearchTipsData>();

    /**
     * Counts non-empty edits since the last clear; zero means the field is empty. search() takes
     * its current value as the request id.
     */
    private int requestCount = 0;
    /**
     * 完成的请求
     */
    private int lastAppliedRequest = 0;
    /**
     * 清空输入框的次数
     */
    private int clearCount = 0;
    private ArrayList<SearchTipsData> searchResults = new ArrayList<SearchTipsData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_searchtips);
        activity = this;
        // initViews also fills the history list and starts the hot-tips request.
        initViews();
    }


    /**
     * 添加搜索记录
     *
     * @param tipName
     */
    private void saveHistory(String tipName) {
        // Moves an existing name to the front instead of duplicating it. For example, [a,b,c,d,e]
        // with c gives [c,a,b,d,e]; with f, e is dropped and the result is [f,a,b,c,d].
        try {
            if (historyList.size() > 0) {
                int oldIndex = -1;
                for (int i = 0; i < historyList.size(); i++) {
                    if (historyList.get(i).equals(tipName)) {
                        oldIndex = i;
                        break;
                    }
                }
                if (oldIndex >= 0) {
                    historyList.remove(oldIndex);
                }
                // 最多保留5条记录
                if (historyList.size() >= 5) {
                    historyList.remove(4);
                }


            }
            historyList.add(0, tipName);
            SharedPreferences preferences = getSharedPreferences("search_tips_history", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The whole list is rewritten under "history" each time; apply() saves it in the
            // background.
            editor.putString("history", JsonUtils.toJson(historyList));
            editor.apply();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs historyAdapter to exist already, because it notifies it; initViews creates the adapter
     * just before calling this.
     */
    private void loadHistory() {
        try {
            SharedPreferences preferences = getSharedPreferences("search_tips_history", Context.MODE_PRIVATE);
            String historyString = preferences.getString("history", null);
            if (StringUtils.isEmpty(historyString)) {
                return;
            }
            ArrayList<String> oldList = (ArrayList<String>) JsonUtils.fromJson(historyString, new TypeToken<ArrayList<String>>() {
            }.getType());
            if (oldList != null && !oldList.isEmpty()) {
                this.historyList.addAll(oldList);
                for (String string : this.historyList) {
                    this.historyData.add(new SearchTipsData(string));
                }
                // Puts the "recent" header over the first history row only.
                this.historyData.get(0).listviewTitle = "最近使用";
                this.historyAdapter.notifyDataSetChanged();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        this.searchEdit = (EditText) findViewById(R.id.lay_searchtips_et);
        this.searchButton = (TextView) findViewById(R.id.lay_searchtips_btn);

        historyListView = (ListView) findViewById(R.id.lay_searchtips_listview_history);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 indexes historyData, which holds both history rows and hot tips, so a hot
                // tip can also be picked and saved.
                saveHistory(historyData.get(arg2).name);
                Intent intent = new Intent();
                intent.putExtra("searchtip", historyData.get(arg2).name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        searchListView = (ListView) findViewById(R.id.lay_searchtips_listview_search);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                saveHistory(searchResults.get(arg2).name);
                Intent intent = new Intent();
                intent.putExtra("searchtip", searchResults.get(arg2).name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchAdapter = new SearchTipsAdapter(searchResults);
        searchListView.setAdapter(searchAdapter);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text or a '#' dims the button; submit() and search() both refuse '#'.
                if (s.length() < 1 || s.toString().contains("#")) {
                    if (buttonColor != 0x99ffffff) {
                        searchButton.setTextColor(0x99ffffff);
                        buttonColor = 0x99ffffff;
                    }
                } else {
                    // buttonColor caches the current colour so setTextColor runs only when the
                    // state changes.
                    if (buttonColor != Color.WHITE) {
                        searchButton.setTextColor(Color.WHITE);
                        buttonColor = Color.WHITE;
                    }
                }


                // Clearing resets the request counters and bumps clearCount. Replies still in
                // flight are then discarded.
                if (StringUtils.isEmpty(s.toString())) {
                    // clear the result
                    noResultPrefix = null;
                    clearCount++;
                    requestCount = 0;
                    lastAppliedRequest = 0;
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                    searchListView.setVisibility(View.GONE);
                    historyListView.setVisibility(View.VISIBLE);
                } else {
                    // Only the first edit after a clear switches the lists; later edits just
                    // restart the delay.
                    requestCount++;
                    if (requestCount == 1) {
                        searchListView.setVisibility(View.VISIBLE);
                        historyListView.setVisibility(View.GONE);
                    }
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        });

        // Created after the watcher is attached but before loadHistory and loadHotTips, which
        // notify it.
        historyAdapter = new SearchTipsAdapter(historyData);
        historyListView.setAdapter(historyAdapter);
        loadHistory();
        loadHotTips();
    }

    private void loadHotTips() {
        if (hotLoaded) {
            return;
        }

        CommentApi.getHotTips(activity, new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                // Checked again inside the callback, because two requests may have been started
                // before either reply came back.
                if (hotLoaded) {
                    return;
                }

                ArrayList<SearchTipsData> result = (ArrayList<SearchTipsData>) obj;
                if (result != null && !result.isEmpty()) {
                    hotLoaded = true;
                    result.get(0).listviewTitle = "热门话题";
                    // Hot tips go after any history rows, so the "hot" header sits in the middle
                    // of the list.
                    historyData.addAll(result);
                    historyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorType) {

            }
        });

    }

    private void search() {
        final String keyword = searchEdit.getText().toString().trim();
        // Keywords with '#' are never sent; the user gets a toast instead.
        if (keyword.contains("#")) {
            UiUtils.showToast(activity, "包含非法字符");
            return;
        }

        // Local path with no request. For example, if "ab" returned nothing, typing "abc" renames
        // the existing new-tip row to "abc", or adds one at the top if no row matches exactly.
        if (!StringUtils.isEmpty(this.noResultPrefix)) {
            if (keyword.startsWith(this.noResultPrefix)) {
                if (!this.searchResults.isEmpty()) {
                    SearchTipsData newTip = new SearchTipsData(keyword);
                    for (SearchTipsData oldTip : this.searchResults) {
                        if (oldTip.isnewtip) {
                            oldTip.name = keyword;
                            newTip = null;
                            break;
                        } else if (oldTip.name.equals(keyword)) {
                            newTip = null;
                            break;
                        }
                    }

                    if (newTip != null) {
                        newTip.isnewtip = true;
                        this.searchResults.add(0, newTip);
                    }
                } else {
                    SearchTipsData newTip = new SearchTipsData(keyword);
                    newTip.isnewtip = true;
                    this.searchResults.add(0, newTip);
                }

                this.searchAdapter.notifyDataSetChanged();
                return;
            }
        }


        // The request id is requestCount when the delay ran out. clearCount tells a reply sent
        // before a clear from one sent after it, since requestCount restarts from zero on each
        // clear.
        final int requestId = requestCount;
        final int requestClearCount = clearCount;
        CommentApi.searchTips(activity, keyword,
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        // A count of zero or a changed clearCount means the field was cleared after
                        // this request was sent, so the reply must not be shown.
                        if (requestCount == 0 || requestClearCount != clearCount) {
                            // ignore
                            return;
                        }

                        // A reply is applied only if no later request has been applied yet. For
                        // example, if the reply for id 3 was applied, a late reply for id 2 is
                        // dropped. The same id is applied again.
                        if (lastAppliedRequest > requestId) {
                            // ignore
                            return;
                        }

                        lastAppliedRequest = requestId;
                        ArrayList<SearchTipsData> result = (ArrayList<SearchTipsData>) obj;
                        // Results are replaced, not merged. An empty reply records the keyword as
                        // the no-result prefix for later edits.
                        searchResults.clear();
                        if (result == null || result.isEmpty()) {
                            noResultPrefix = keyword;
                        } else {
                            searchResults.addAll(result);
                        }
                        addNewTip();
                    }

                    @Override
                    public void onError(int errorType) {

                    }

                    // Puts the typed keyword at the top as a new-tip row unless a result already
                    // has exactly that name.
                    private void addNewTip() {
                        SearchTipsData newTip = new SearchTipsData(keyword);
                        for (SearchTipsData tip : searchResults) {
                            if (tip.name.equals(keyword)) {
                                newTip = null;
                                break;
                            }
                        }

                        if (newTip != null) {
                            newTip.isnewtip = true;
                            searchResults.add(0, newTip);
                        }
                        searchAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Returns the trimmed text and saves it to history, just like picking a row.
     */
    private void submit() {
        String name = searchEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            return;
        }

        // The field is not empty at this point, so the dim colour can only mean the text contains
        // '#'.
        if (buttonColor == 0x99ffffff) {
            UiUtils.showToast(activity, "包含非法字符");
            return;
        }

        saveHistory(name);
        Intent intent = new Intent();
        intent.putExtra("searchtip", name);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected boolean isSlideBackEnabled() {
        return false;
    }

    @Override
    public void onTitleBack() {
        confirmExit();
    }


    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private long lastGestureTime = 0;

    @Override
    public void onFling(MotionEvent e1,
                        MotionEvent e2,
                        float velocityX, float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);

        // Flings within 400 ms of the last handled one are ignored.
        if (lastGestureTime > System.currentTimeMillis() - 400) {
            return;
        }
        lastGestureTime = System.currentTimeMillis();
        float y1 = e1.getY();
        float y2 = e2.getY();
        // Only a downward drag of more than 50 pixels hides the keyboard; an upward one has no
        // effect.
        if (y1 - y2 > 50 && (Math.abs(velocityY) > 0)) {

        } else if (y2 - y1 > 50 && (Math.abs(velocityY) > 0)) {
            UiUtils.hideKeyboard(getWindow().getDecorView(), this.activity);
        }
    }


    /**
     * Asks for confirmation only when the field has text; otherwise it closes at once.
     */
    private void confirmExit() {
        if (this.searchEdit.getText().length() > 0) {
            DialogUtils.showConfirmDialog(activity,
                    "确定不添加标签了？",
                    "确定",
                    "取消",
                    new DialogUtils.DialogClickListener() {

                        @Override
                        public void onClick() {
                            finish();
                        }
                    },
                    null
            );
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_searchtips_back:
                confirmExit();
                break;
            case R.id.lay_searchtips_btn:
                submit();
                break;
            default:
                break;
        }
    }

    private class SearchTipsAdapter extends BaseAdapter {
        private ArrayList<SearchTipsData> items;

        public SearchTipsAdapter(ArrayList<SearchTipsData> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows through the ViewHolder kept in the view's tag, so the child
            // views are looked up only once per row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_searchtips, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(items.get(position).name);

            // The header is shown only on rows with listviewTitle set, so the same row layout
            // serves as the group header.
            if (StringUtils.isEmpty(items.get(position).listviewTitle)) {
                holder.titleLayout.setVisibility(View.GONE);
            } else {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleView.setText(items.get(position).listviewTitle);
            }

            // Rows made from the typed keyword show the new-tag label instead of a follower count.
            if (items.get(position).isnewtip) {
                holder.numView.setVisibility(View.VISIBLE);
                holder.numView.setText("新标签");
            } else {
                String numString = StringUtils.toCountString(items.get(position).num);
                // A count that formats as "0" hides the label.
                if (numString.equals("0")) {
                    holder.numView.setVisibility(View.GONE);
                } else {
                    holder.numView.setVisibility(View.VISIBLE);
                    holder.numView.setText(numString + "人关注");
                }
            }

            return convertView;
        }
    }

    /**
     * Holds the four child views of one item_searchtips row.
     */
    private class ViewHolder {
        public TextView nameView;
        public TextView titleView;
        public TextView numView;
        public View titleLayout;

        public ViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.item_searchtips_name);
            this.numView = (TextView) view.findViewById(R.id.item_searchtips_num);
            this.titleView = (TextView) view.findViewById(R.id.item_searchtips_title);
            this.titleLayout = view.findViewById(R.id.item_searchtips_title_lay);
        }
    }

}
