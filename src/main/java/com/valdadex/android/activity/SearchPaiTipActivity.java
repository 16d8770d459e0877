/*
 * Lets the user choose a tag, called a tip. While the input is empty it shows saved history and a
 * server hot list, and while the user types it shows live suggestions. A chosen tip is moved to
 * the front of the history in SharedPreferences and returned as the "tip" extra with RESULT_OK,
 * while leaving without a choice asks for confirmation first. Suggestion requests go through a
 * three-state machine, so at most one runs at a time and edits made during a request cause one
 * more search once it ends.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiTipAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiTipListModle;
import com.valdadex.android.modle.SearchPaitipItem;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPaiTipActivity extends MscBaseActivity {

	private EditText searchInput;
	private View clearButton;
	private RecyclerView resultList;
	private RecyclerView historyList;
	private RecyclerView hotList;
	private View historyTitle;
	private View hotTitle;
	private View hotRoot;
	/**
	 * STATE_REQUESTING means a suggestion request is in flight; STATE_RERUN means the text changed
	 * during it and another search is owed.
	 */
	private final static int STATE_IDLE = 0;
	private final static int STATE_REQUESTING = 1;
	private final static int STATE_RERUN = 2;
	private SearchTipAdapter historyAdapter;
	private SearchTipAdapter resultAdapter;
	private int searchState = STATE_IDLE;
	private final HashMap<String, Object> requestParams = new HashMap<>();
	/**
	 * Set only after a hot-list response parses, so a failed load is retried the next time the
	 * input is emptied.
	 */
	private boolean hotLoaded = false;
	private PaiTipAdapter paiTipAdapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchpaitip);
		findViewById(R.id.activity_searchpaitip_cancle).setOnClickListener(v->{
			finishWithTip(null);
		});
		searchInput = (EditText) findViewById(R.id.activity_searchpaitip_input);
		clearButton = findViewById(R.id.activity_searchpaitip_input_clear);
		clearButton.setOnClickListener(v->{
			searchInput.setText("");
		});
		resultList = (RecyclerView) findViewById(R.id.activity_searchpaitip_result);
		historyList = (RecyclerView) findViewById(R.id.activity_searchpaitip_history_recyclerview);
		hotList = (RecyclerView) findViewById(R.id.activity_searchpaitip_hot_recyclerview);
		hotRoot = findViewById(R.id.activity_searchpaitip_hot_rootview);
		historyTitle = findViewById(R.id.activity_searchpaitip_history_title);
		hotTitle = findViewById(R.id.activity_searchpaitip_hot_title);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		resultList.setLayoutManager(linearLayoutManager);
		linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		historyList.setLayoutManager(linearLayoutManager);
		historyList.setNestedScrollingEnabled(false);
		linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		hotList.setLayoutManager(linearLayoutManager);
		hotList.setNestedScrollingEnabled(false);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override public void afterTextChanged(Editable s) {
				// Emptying the input swaps the results for the history and hot area and retries
				// the hot list if it has not loaded yet.
				if (null == s || s.length() == 0) {
					clearButton.setVisibility(View.GONE);
					resultList.setVisibility(View.GONE);
					hotRoot.setVisibility(View.VISIBLE);
					loadHotTips();
				} else {
					clearButton.setVisibility(View.VISIBLE);
					// The result list is swapped back in only when the hot area is showing, so
					// typing more characters does not reset visibility each time.
					if (hotRoot.getVisibility() == View.VISIBLE) {
						resultList.setVisibility(View.VISIBLE);
						hotRoot.setVisibility(View.GONE);
					}
					// Text containing '#' shows a toast and starts no search, because the tag is
					// displayed wrapped in '#'.
					if (s.toString().indexOf('#')>=0) {
						ToastUtil.showToast(activity, "标签内不可以包含 #");
						return;
					}
					searchTips();
				}
			}
		});
		loadHotTips();
		loadHistoryTips();
	}

	@Override public void onBackPressed() {
		finishWithTip(null);
	}

	/**
	 * An empty or null tip finishes only after the user confirms the dialog. Cancel and back both
	 * pass null, so both ask first.
	 */
	private void finishWithTip(String tip) {
		if (StringUtils.isEmpty(tip)) {
			DialogUtil.showConfirmDialog(activity, null, "确定不添加标签了？", "确定", "取消", this::finish, null, null);
		} else {
			saveHistory(tip);
			Intent intent = new Intent();
			intent.putExtra("tip", tip);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Used for both history and suggestions; tapping a row returns that row's name as the chosen
	 * tip.
	 */
	private class SearchTipAdapter extends BaseQuickAdapter<SearchPaitipItem, BaseViewHolder> {

		public SearchTipAdapter() {
			super(R.layout.item_paitiplist);
			setOnItemClickListener((adapter,view,position)->{
				finishWithTip(getItem(position).name);
			});
		}

		@Override protected void convert(BaseViewHolder helper, SearchPaitipItem item) {
			helper.setText(R.id.item_paitiplist_text, "#"+item.name+"#");
		}
	}

	// Shows the saved tip history
	private void loadHistoryTips() {
		try {
			// History is a JSON array of strings under "history", newest first. The history title
			// and list become visible only if at least one entry parses; on any error they stay as
			// they were.
			SharedPreferences sharedPreferences = getSharedPreferences("search_tips_history", Context.MODE_PRIVATE);
			String historyTips = sharedPreferences.getString("history", null);
			if (StringUtils.isEmpty(historyTips)) {
				return;
			}
			List<String> historyInfo = JSON.parseArray(historyTips, String.class);
			if (null == historyInfo || historyInfo.isEmpty()) {
				return;
			}
			List<SearchPaitipItem> historyTip = new ArrayList<>();
			for (String s : historyInfo) {
				historyTip.add(new SearchPaitipItem(s));
			}
			historyTitle.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.VISIBLE);
			historyAdapter = new SearchTipAdapter();
			historyAdapter.setNewData(historyTip);
			historyList.setAdapter(historyAdapter);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Puts the typed keyword at the top of the result list
	private void addToResults(String keyword) {
		// If the keyword is already first, nothing changes. If it appears later, it is moved to
		// the top: [x, k, y] with keyword k becomes [k, x, y]. Otherwise a new item is inserted at
		// index 0.
		if (resultAdapter.getData() == null || resultAdapter.getData().isEmpty()) {
			resultAdapter.addData(new SearchPaitipItem(keyword));
		} else {
			SearchPaitipItem searchPaitipItem = null;
			int removePosition = -1;
			for (int i = 0; i < resultAdapter.getData().size(); i++) {
				if (resultAdapter.getItem(i).name.equals(keyword)) {
					removePosition = i;
					break;
				}
			}
			if (removePosition == -1) {
				searchPaitipItem = new SearchPaitipItem(keyword);
			} else if (removePosition != 0) {
				searchPaitipItem = resultAdapter.getItem(removePosition);
				resultAdapter.remove(removePosition);
			}
			if (searchPaitipItem != null) {
				resultAdapter.addData(0, searchPaitipItem);
			}
		}
	}

	/**
	 * An empty tip is never stored.
	 */
	private void saveHistory(String tip) {
		if (StringUtils.isEmpty(tip)) {
			return;
		}
		try {
			SharedPreferences sharedPreferences = getSharedPreferences("search_tips_history", Context.MODE_PRIVATE);
			String historyTips = sharedPreferences.getString("history", null);
			List<String> historyTip = JSON.parseArray(historyTips, String.class);
			// Any earlier copy of the tip is removed before it is inserted at index 0, so the list
			// holds no duplicates and the last choice comes first.
			if (null == historyTip)
				historyTip = new ArrayList<>();
			else if (historyTip.contains(tip)) {
				historyTip.remove(tip);
			}
			historyTip.add(0, tip);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("history", JSON.toJSONString(historyTip));
			// apply() writes the preferences in the background, so finish() right after does not
			// wait for the disk.
			editor.apply();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Loads the hot tip list once
	private void loadHotTips() {
		if (hotLoaded) {
			return;
		}
		// requestParams is shared with searchTips, so it is cleared before only the page index is
		// set.
		requestParams.clear();
		requestParams.put("pageindex", 1);
		MscHttp.postMap(activity, "pai_getTipsList", requestParams, new ResponseCallback() {

			@Override public void onSuccess(String response) {
				List<PaiTipListModle> paiTipListModles = JSON.parseArray(response, PaiTipListModle.class);
				if (paiTipListModles == null) {
					return;
				}
				hotLoaded = true;
				paiTipAdapter = new PaiTipAdapter(activity);
				paiTipAdapter.setOnItemClickListener((adapter, view, position) -> {
					PaiTipListModle paiTipListModle = paiTipAdapter.getItem(position);
					// Hot items return their tipname field, whereas history and suggestion rows
					// return name.
					finishWithTip(paiTipListModle.tipname);
				});
				paiTipAdapter.setNewData(paiTipListModles);
				hotTitle.setVisibility(View.VISIBLE);
				hotList.setVisibility(View.VISIBLE);
				hotList.setAdapter(paiTipAdapter);
			}

			@Override public void onFailure(String msg, int code) {
			}
		});
	}

	private void searchTips() {
		// The suggestion adapter is created on the first search, not in onCreate.
		if (resultAdapter == null) {
			resultAdapter = new SearchTipAdapter();
			resultList.setAdapter(resultAdapter);
		}
		String keyword = searchInput.getText().toString().trim();
		// The '#' check is repeated here because a rerun reads the current text, which may have
		// gained a '#' since the last check.
		if (keyword.indexOf('#') >= 0) {
			return;
		}
		// The typed keyword appears at the top at once, before the server answers.
		addToResults(keyword);
		if (searchState == STATE_IDLE) {
			searchState = STATE_REQUESTING;
			requestParams.clear();
			requestParams.put("keyword", keyword);
			MscHttp.postMap(activity, "pai_tipsSearch", requestParams, new ResponseCallback() {
				@Override public void onSuccess(String response) {
					List<SearchPaitipItem> tags = JSON.parseArray(response, SearchPaitipItem.class);
					if (tags == null) {
						tags = new ArrayList<>();
					}
					// Server suggestions replace the list, then the request's own keyword is put
					// back on top, or moved there if the server also returned it.
					resultAdapter.setNewData(tags);
					addToResults(keyword);
					// When the text changed during the request, the state must be reset to idle
					// before searchTips runs again with the current text; otherwise the new call
					// would only mark another rerun.
					if (searchState == STATE_RERUN) {
						searchState = STATE_IDLE;
						searchTips();
					} else {
						searchState = STATE_IDLE;
					}
				}
				@Override public void onFailure(String msg, int code) {
					// A failure also honours a pending rerun, so the last edit is searched even if
					// the earlier request failed.
					if (searchState == STATE_RERUN) {
						searchState = STATE_IDLE;
						searchTips();
					} else {
						searchState = STATE_IDLE;
					}
				}
			});
		} else if (searchState == STATE_REQUESTING) {
			// Text changed while a request is running: search again when it ends
			searchState = STATE_RERUN;
		}
	}
}
