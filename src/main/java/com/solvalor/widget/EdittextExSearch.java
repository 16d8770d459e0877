/*
 * Turns an EditText into a search box whose suggestion tips appear in a separate ListView attached
 * through bindList. Each edit is first passed to an optional external TextWatcher. Unless one
 * search is suppressed, empty text hides the list, and other text schedules a lookup 200 ms later
 * through searchHandler. performSearch sends the trimmed text and the current category to
 * CommentApi.getSearchTips, and the callback refills the inner adapter. The adapter fills the
 * shared results list with tips, or with the typed text as one hint row when there are none;
 * tapping a row hands its string to OnSearchItemListener.
 */
package com.solvalor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;

import java.util.ArrayList;

public class EdittextExSearch extends EditText implements TextWatcher {
    private ArrayList<String> results;
    private BaseActivity activity;
    private ListView listView;
    private OnSearchItemListener listener;
    private TextWatcher textWatcher;

    private SearchTipAdapter adapter;
    /**
     * When true, the next afterTextChanged skips the lookup and clears the flag. Setting it before
     * changing the text from code therefore avoids exactly one search.
     */
    private boolean suppressSearch = false;

    /**
     * Any message, whatever its what value, triggers performSearch on this handler's thread;
     * afterTextChanged only posts what = 1.
     */
    Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            performSearch();
        }
    };

    private String searchCategory = "recipe";

    public EdittextExSearch(Context context) {
        super(context);
        this.addTextChangedListener(this);
    }

    public EdittextExSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(this);
    }

    public EdittextExSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.addTextChangedListener(this);
    }

    public void set_isSearchResult(boolean issearchresult) {
        suppressSearch = issearchresult;
    }

    /**
     * Must run before any text change or search, because afterTextChanged and performSearch use
     * listView and adapter, which exist only after this call.
     */
    public void bindList(BaseActivity activity, ListView listview) {
        this.activity = activity;
        this.listView = listview;
        adapter = new SearchTipAdapter();
        listView.setAdapter(adapter);
        listView
		        .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check ignores clicks for rows no longer in results; in the hint state
                // the only row is the typed text.
                if (listener != null && position >= 0 && position < results.size()) {
                    String tip = results.get(position);
                    listener.onItemSelected(tip);
                }
            }
        });
    }

    public void set_listener(OnSearchItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置外部TextWatcher
	 */
	public void setTextWatcher(TextWatcher textWatcher) {
		this.textWatcher = textWatcher;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
        if (textWatcher != null)
            textWatcher.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (textWatcher != null) textWatcher.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        if (textWatcher != null) textWatcher.afterTextChanged(arg0);
        if (suppressSearch) {
            suppressSearch = false;
            return;
        }
        if (arg0 == null || arg0.length() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            // Typing "a", "ab", "abc" 100 ms apart removes the first two pending messages. Only
            // one lookup runs, 200 ms after the last keystroke.
            if (searchHandler.hasMessages(1)) {
                searchHandler.removeMessages(1);
            }
            searchHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    public void search(String s) {
        adapter.updateResults(null);
        // For these two values the list keeps only the hint row and the category stays unchanged.
        if (s.equals("pai") || s.equals("vip"))
		        return;

        searchCategory = s;
        performSearch();
    }

    private void performSearch() {
        // Reads the text when the message fires rather than when it was posted, so the lookup uses
        // the latest input.
        String keywords = getText().toString().trim();
        CommentApi.getSearchTips(activity, keywords, searchCategory, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Assumes the callback delivers an ArrayList<String>. An empty list is shown as
                // the hint row, just as a failure is.
                adapter.updateResults((ArrayList<String>) result);
            }

            @Override
            public void onFailure(int errorCode) {
                adapter.updateResults(null);
            }
        });
    }

    private class SearchTipAdapter extends BaseAdapter {
        private boolean showHint = false;

        public SearchTipAdapter() {
            // Allocates the outer results list, which the click listener also reads, so results
            // exists only once bindList has built the adapter.
            results = new ArrayList<>();
        }

        private void updateResults(ArrayList<String> result) {
            showHint = (result == null || result.isEmpty());
            results.clear();
            if (showHint) {
                String key = getText().toString().trim();
                results.add(key);
            } else {
                results.addAll(result);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return results == null ? 0 : (showHint ? 1 : results.size());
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
            SearchTipHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_searchtips, null);
                holder = new SearchTipHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SearchTipHolder) convertView.getTag();
            }
            // The extra label appears only on the hint row, beside the typed text.
            holder.numView.setVisibility(showHint ? View.VISIBLE : View.GONE);
            holder.nameView.setText(results.get(position));
            return convertView;
        }
    }

	private class SearchTipHolder {
		public TextView nameView;
		public TextView numView;

		public SearchTipHolder(View view) {
			this.nameView = (TextView) view.findViewById(R.id.item_searchtips_name);
			this.numView = (TextView) view.findViewById(R.id.item_searchtips_num);
			numView.setText("搜索");
		}
	}


	public interface OnSearchItemListener {
		public void onItemSelected(String text);
	}
}
