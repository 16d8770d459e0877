/*
 * Shows the header for an event: its description clamped to three lines with a show-all control,
 * its participant count, its date range and, before the event starts, a live countdown. After the
 * start it fills the list according to the event's classtype. Classtype "1" or "2" gives a paged
 * recipe or pai list in the main RefreshListView. Classtype "3" gives two five-item sections built
 * in code inside the header, fetched one after the other with retries. setEventData must run
 * before initView, which reads eventDetail through showEventInfo. A daemon Timer lowers the
 * remaining time each second and posts to a Handler, which updates the text and, at zero, starts
 * ActivityDetailsNew for the same event and finishes the host activity.
 */
package com.solvalor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.ActivityDetailsNew;
import com.solvalor.activity.BaseActivity;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.adapter.PaiListAdapter;
import com.solvalor.adapter.RecipeListAdapter;
import com.solvalor.bean.EventDetailInfo;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.widget.RefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailInfoFragment extends BaseFragment {

	/**
	 * Callback for the "查看更多作品" button of a section; workType is "recipe" or "pai", matching that
	 * section.
	 */
	public static interface OnMoreClickListener {
		public void onMoreClick(String workType);
	}

	/**
	 * Holds the seconds left until the start right after updateCountdown computes it, then
	 * milliseconds once multiplied by 1000; the timer thread lowers it by 1000 per tick and the
	 * handler reads it through buildCountdownText.
	 */
	private long remainingMillis;
	/**
	 * Daemon timer that drives the countdown; cancelled when the countdown reaches zero, when it
	 * is restarted, or in onDestroy.
	 */
	private Timer countdownTimer;
	/**
	 * Retries left for the current loadWorksByType request, shared by the recipe and pai requests;
	 * it is reset to 3 before every pai request starts.
	 */
	private int retryCount = 3;

	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	private static final long HOUR_MILLIS = 60 * 60 * 1000;
	private static final long MINUTE_MILLIS = 60 * 1000;
	private static final long SECOND_MILLIS = 1000;

	/**
	 * Scratch values for buildCountdownText, overwritten on each call.
	 */
	private long days = 0;
	private long hours = 0;
	private long minutes = 0;
	private long seconds = 0;
	private long leaveTimePoint;

	private RefreshListView listView;
	private RecipeListAdapter recipeAdapter;
	private PaiListAdapter paiAdapter;

	private TextView dateText;
	private TextView userCountText;
	private TextView messageText;
	private View showAllView;
	private LinearLayout listLayout;
	private View listTitleLayout;
	private RelativeLayout willLayout;
	private TextView willTimeText;
	/**
	 * May stay null, in which case the section buttons do nothing.
	 */
	private OnMoreClickListener moreListener;
	private BaseActivity activity;

	public void setMoreListener(OnMoreClickListener listener) {
		moreListener = listener;
	}

	@Override
	public int getLayoutId() {
		return R.layout.lay_listview_home;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		listView = (RefreshListView) rootView.findViewById(R.id.home_listview_id);
		listView.setHasScrollToTopView(false);
		// The header holds all event info and the listLayout into which addWorksSection puts its
		// sections, so all of it scrolls with the list.
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_activity_detail_new, null);
		listView.addHeaderView(headerView);

		dateText = (TextView) headerView.findViewById(R.id.activity_detsil_date_text_new);
		userCountText = (TextView) headerView.findViewById(R.id.activity_detsil_usercount_text_new);
		messageText = (TextView) headerView.findViewById(R.id.activity_detsil_message_text_new);
		// Kept INVISIBLE rather than GONE so the text is still laid out and its line count can be
		// measured before it is shown.
		messageText.setVisibility(View.INVISIBLE);
		showAllView = headerView.findViewById(R.id.activity_detsil_message_text_new_showall);
		showAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lifts the three-line clamp set in showEventInfo; the control then hides itself,
				// since it is only needed once.
				messageText.setMaxLines(1000);
				showAllView.setVisibility(View.GONE);
			}
		});
		TextViewHelper.init(messageText);
		willLayout = (RelativeLayout) headerView.findViewById(R.id.activity_detsil_will_lay_new);
		willTimeText = (TextView) headerView.findViewById(R.id.activity_detsil_will_time_new);
		listLayout = (LinearLayout) headerView.findViewById(R.id.activity_detsil_home_list_lay_new);
		listTitleLayout = headerView.findViewById(R.id.activity_detsil_list_title_lay);
		showEventInfo();
	}

	private EventDetailInfo eventDetail;

	/**
	 * Must be called before the view is created, because initView reads eventDetail at once and
	 * the adapters take this activity.
	 */
	public void setEventData(BaseActivity activity, EventDetailInfo eventDetail) {
		this.activity = activity;
		this.eventDetail = eventDetail;
	}

	private void showEventInfo() {
		messageText.setText(StringUtils.formatText(eventDetail.descr));
		// The line count is read 500 ms later, after layout. More than three lines clamps the text
		// to three and shows the show-all control; otherwise the control stays hidden. Either way
		// the text becomes visible only then.
		messageText.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (messageText.getLineCount() > 3) {
					messageText.setMaxLines(3);
					showAllView.setVisibility(View.VISIBLE);
				} else {
					showAllView.setVisibility(View.GONE);
				}
				messageText.setVisibility(View.VISIBLE);
			}
		}, 500);
		// A missing, non-numeric or non-positive count falls back to the parse default of 0, so
		// the label never shows a negative number.
		if (StringUtils.parseInt(eventDetail.usercount, 0) <= 0) {
			userCountText.setText("0人参与");
		} else {
			userCountText.setText(eventDetail.usercount + "人参与");
		}
		String startTime = UiUtils.formatTime(eventDetail.starttime, "yyyy年MM月dd日");
		String endTime = UiUtils.formatTime(eventDetail.endtime, "yyyy年MM月dd日");
		// Both dates are formatted with the year before "年", so the prefix up to that character is
		// the year.
		String startTimeYear = startTime.substring(0, startTime.indexOf("年"));
		String endTimeYear = endTime.substring(0, endTime.indexOf("年"));

		// When both years match, the end date is shown only from after "年", so the year appears
		// once, on the start date.
		if (startTimeYear.equals(endTimeYear)) {
			dateText.setText(startTime + " - " + endTime.substring(endTime.indexOf("年") + 1));
		} else {
			dateText.setText(startTime + " - " + endTime);
		}
		// starttime is compared with the current time in whole seconds, so it is taken to be in
		// seconds.
		if (System.currentTimeMillis() / 1000 < eventDetail.starttime) {
			// 活动还未开始，显示倒计时
			updateCountdown();
			// Before the start no works are shown; the empty adapter leaves only the header in the
			// list.
			showEmptyList();

		} else {
			listLayout.setVisibility(View.VISIBLE);
			// classtype picks the list. "1" means recipes and "2" means pai, both shown in the
			// main paged list. "3" means both, shown as header sections. An empty or any other
			// value shows no works.
			if (StringUtils.isEmpty(eventDetail.classtype)) {
				// 无作品
				showEmptyList();
			} else if (eventDetail.classtype.equals("1")) {
				// 只有菜谱作品
				listTitleLayout.setVisibility(View.VISIBLE);
				// The adapter starts without data; loadWorksPage(1) fills the first page.
				recipeAdapter = new RecipeListAdapter(null, activity);

				listView.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {

					@Override
					public void onItemClick(int position) {
						Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
						// Recipe ids must be numeric strings, since they are parsed into an int
						// extra.
						intent.putExtra("id", Integer.parseInt(recipeAdapter.getItemData(position).id));
						intent.putExtra("title", recipeAdapter.getItemData(position).title);
						startActivity(intent);
					}

					@Override
					public boolean onItemLongClick(int position) {
						return false;
					}
				});
				// Pull-to-refresh and load-more both go through loadWorksPage with the page number
				// the list supplies.
				listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
					@Override
					public void onItemPress(int position) {
						// nothing
					}

					@Override
					public void onRefresh(int page, int pageSize) {
						loadWorksPage(page);
					}

					@Override
					public boolean hasMore() {
						return false;
					}

					@Override
					public void onLoadMore(int page, int pageSize) {
						loadWorksPage(page);
					}
				});
				listView.setAdapter(recipeAdapter);
				loadWorksPage(1);
			} else if (eventDetail.classtype.equals("2")) {
				// 只有话题作品
				listTitleLayout.setVisibility(View.VISIBLE);
				paiAdapter = new PaiListAdapter(activity, null);
				listView.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {

					@Override
					public void onItemClick(int position) {
						Intent intent = new Intent(getActivity(), PaiDetailsActivity.class);
						intent.putExtra("pai_id", paiAdapter.getItemData(position).id);
						startActivity(intent);
					}

					@Override
					public boolean onItemLongClick(int position) {
						return false;
					}
				});
				listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
					@Override
					public void onItemPress(int position) {
					}

					@Override
					public void onRefresh(int page, int pageSize) {

						loadWorksPage(page);
					}

					@Override
					public boolean hasMore() {
						return false;
					}

					@Override
					public void onLoadMore(int page, int pageSize) {
						loadWorksPage(page);
					}
				});

				listView.setAdapter(paiAdapter);
				loadWorksPage(1);
			} else if (eventDetail.classtype.equals("3")) {
				// 两种作品都有
				loadWorksByType("recipe");
				showEmptyList();
			} else {
				showEmptyList();

			}
		}
	}

	/**
	 * Builds one section inside listLayout: a title row, a non-scrolling list without header and
	 * footer, and a "查看更多作品" button. Exactly one argument is expected to be non-null. A null
	 * listData selects the recipe variant for the adapter, click target, title and the workType
	 * passed to moreListener.
	 */
	private void addWorksSection(final ArrayList<PaiItemData> listData, final ArrayList<RecipeItemData> listDataRecipe) {

		RefreshListView mListView = RefreshListView.create(getActivity());
		mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Scrolling is turned off because the section sits inside the header of the outer list,
		// which does the scrolling.
		mListView.setScrollAble(false);
		mListView.setHasScrollToTopView(false);
		mListView.removeHeader();
		mListView.removeFooter();
		if (listData == null) {
			mListView.setAdapter(new RecipeListAdapter(listDataRecipe, activity));
			mListView.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {

				@Override
				public void onItemClick(int position) {
					Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
					intent.putExtra("id", Integer.parseInt(listDataRecipe.get(position).id));
					intent.putExtra("title", listDataRecipe.get(position).title);
					startActivity(intent);
				}

				@Override
				public boolean onItemLongClick(int position) {
					return false;
				}
			});
		} else {
			mListView.setAdapter(new PaiListAdapter(activity, listData));
			mListView.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {

				@Override
				public void onItemClick(int position) {
					Intent intent = new Intent(getActivity(), PaiDetailsActivity.class);
					intent.putExtra("pai_id", listData.get(position).id);
					startActivity(intent);
				}

				@Override
				public boolean onItemLongClick(int position) {
					return false;
				}
			});
		}
		LinearLayout titleLay = new LinearLayout(getActivity());
		LinearLayout.LayoutParams titleLayLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayLParams.topMargin = UiUtils.dip2px(getActivity(), 15F);
		titleLay.setLayoutParams(titleLayLParams);
		titleLay.setOrientation(LinearLayout.HORIZONTAL);
		ImageView icon = new ImageView(getActivity());
		LinearLayout.LayoutParams iconLParams = new LinearLayout.LayoutParams(UiUtils.dip2px(getActivity(), 15F),
				UiUtils.dip2px(getActivity(), 15F));
		iconLParams.leftMargin = UiUtils.dip2px(getActivity(), 10F);
		iconLParams.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(iconLParams);
		icon.setImageResource(R.drawable.shopping_title_icon);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		titleLay.addView(icon);
		TextView textView = new TextView(getActivity());
		LinearLayout.LayoutParams textViewLParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewLParams.leftMargin = UiUtils.dip2px(getActivity(), 10F);
		textViewLParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(textViewLParams);
		textView.setTextSize(14F);
		textView.setTextColor(0xff111111);
		textView.setText(listData == null ? "菜谱作品" : "话题作品");
		titleLay.addView(textView);
		LinearLayout lableLay = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lableLayLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lableLay.setLayoutParams(lableLayLParams);
		lableLay.setOrientation(LinearLayout.VERTICAL);
		lableLay.addView(titleLay);

		lableLay.addView(mListView);
		TextView click = new TextView(getActivity());
		// The button is two thirds of screenWidth wide (720 px gives 480 px) and 40 dp high.
		LinearLayout.LayoutParams clickParams = new LinearLayout.LayoutParams(screenWidth * 2 / 3,
				UiUtils.dip2px(getActivity(), 40F));
		clickParams.gravity = Gravity.CENTER_HORIZONTAL;
		clickParams.topMargin = UiUtils.dip2px(getActivity(), 20F);
		clickParams.bottomMargin = UiUtils.dip2px(getActivity(), 20F);
		click.setLayoutParams(clickParams);
		click.setBackgroundResource(R.drawable.home_all_recipe_btn);
		click.setTextSize(14F);
		click.setTextColor(0xffff6767);
		click.setGravity(Gravity.CENTER);
		click.setText("查看更多作品");
		click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreListener == null) {
					return;
				}
				moreListener.onMoreClick(listData == null ? "recipe" : "pai");
			}
		});
		lableLay.addView(click);
		// Sections stack in call order below any added before.
		listLayout.addView(lableLay);
	}

	/**
	 * Loads the first works of the given type; after the recipe works the pai works are loaded.
	 * Failed requests are retried while retries are left.
	 */
	public void loadWorksByType(final String worktype) {
		// Asks for page "1" with five items of the given type.
		ApiClient.getEventWorkList(getActivity(), eventDetail.id, worktype, "1", "5",
				new ResultCallback() {
					@Override
					public void onSuccess(Object obj) {
						try {
							final JSONObject jsonOb = new JSONObject(obj.toString());
							if (worktype.equals("pai")) {
								Type type = new TypeToken<ArrayList<PaiItemData>>() {
								}.getType();
								final ArrayList<PaiItemData> listData = JsonUtils.fromJson(
										jsonOb.getString("event_getEventItemWorkTypeList"), type);
								if (listData != null && !listData.isEmpty()) {
									// A null or empty result adds no section.
									addWorksSection(listData, null);
								}

							} else if (worktype.equals("recipe")) {
								Type typeRecipe = new TypeToken<ArrayList<RecipeItemData>>() {
								}.getType();
								final ArrayList<RecipeItemData> listDataRecipe = JsonUtils.fromJson(
										jsonOb.getString("event_getEventItemWorkTypeList"), typeRecipe);
								if (listDataRecipe != null && !listDataRecipe.isEmpty()) {
									addWorksSection(null, listDataRecipe);
								}
								// A recipe success resets the retry budget and moves on to pai; a
								// pai success ends the chain.
								retryCount = 3;
								loadWorksByType("pai");
							}
						} catch (JSONException e) {
							// A JSON parse error is only logged and ends the chain, so after a bad
							// recipe response pai is never requested.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int status) {
						// Each type gets one first attempt plus up to three retries: with
						// retryCount at 3, failures take it to 2, 1 and 0, and the fourth failure
						// sees 0 and gives up. Giving up on recipe still starts pai with a fresh
						// count; giving up on pai stops.
						if (retryCount <= 0) {
							if (worktype.equals("recipe")) {
								retryCount = 3;
								loadWorksByType("pai");
							}
							return;
						}
						retryCount--;
						loadWorksByType(worktype);
					}
				});
	}

	/**
	 * Fetches one page of 20 works for the main list. The type is "recipe" for classtype "1" and
	 * "pai" otherwise. showEventInfo calls this only for classtypes "1" and "2", so the matching
	 * adapter exists.
	 */
	public void loadWorksPage(final int page) {
		ApiClient.getEventWorkList(getActivity(), eventDetail.id, eventDetail.classtype.equals("1") ? "recipe"
				: "pai", String.valueOf(page), "20", new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				final JSONObject jsonOb;
				try {
					jsonOb = new JSONObject(obj.toString());

					if (eventDetail.classtype.equals("2")) {
						Type type = new TypeToken<ArrayList<PaiItemData>>() {
						}.getType();
						ArrayList<PaiItemData> listData = JsonUtils.fromJson(
								jsonOb.getString("event_getEventItemWorkTypeList"), type);
						// A null parse result becomes an empty list, so the adapter still receives
						// a zero-sized page for this page number.
						if (listData == null) {
							listData = new ArrayList<PaiItemData>();
						}
						paiAdapter.setPageData(page, listData);
						// Reports this page's item count to the list.
						listView.setPageResult(listData.size(), " ");
					} else if (eventDetail.classtype.equals("1")) {
						Type typeRecipe = new TypeToken<ArrayList<RecipeItemData>>() {
						}.getType();
						ArrayList<RecipeItemData> listData = JsonUtils.fromJson(
								jsonOb.getString("event_getEventItemWorkTypeList"), typeRecipe);
						if (listData == null) {
							listData = new ArrayList<RecipeItemData>();
						}
						recipeAdapter.setPageData(page, listData);

						listView.setPageResult(listData.size(), " ");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response marks the load as failed on the list.
					listView.loadFailed();
				}
			}

			@Override
			public void onFailure(int status) {
				// A failing page 1 request changes nothing on screen.
				if (page > 1) {
					// 说明是上拉加载更多
					listView.loadFailed();
				}
			}
		});

	}

	/**
	 * Built without a Looper, so it runs on the looper of the thread that constructs the fragment.
	 * Message 1 refreshes the countdown text or, once the time is used up, schedules message 2 a
	 * second later. Message 2 starts ActivityDetailsNew for the same event id and finishes the
	 * host activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				String time = buildCountdownText();
				if (StringUtils.isEmpty(time)) {
					handler.sendEmptyMessageDelayed(2, 1000);
				} else {
					willTimeText.setText(time);
				}
			} else if (msg.what == 2) {
				Intent intent = new Intent(getActivity(), ActivityDetailsNew.class);
				intent.putExtra("id", eventDetail.id);
				startActivity(intent);
				getActivity().finish();
			}
		}
	};

	private void updateCountdown() {
		// Seconds left: start time minus now, both in seconds.
		this.remainingMillis = Long.valueOf(eventDetail.starttime) - System.currentTimeMillis() / 1000;
		// Only more than one second left starts the countdown. One second or less, including a
		// start already passed, goes straight to the reload one second later.
		if (remainingMillis > 1) {
			willLayout.setVisibility(View.VISIBLE);
			// Converted to milliseconds for buildCountdownText, e.g. 3661 s becomes 3661000 ms.
			remainingMillis = remainingMillis * 1000;
			startCountdownTimer();
		} else {
			handler.sendEmptyMessageDelayed(2, 1000);
		}

	}

	private void startCountdownTimer() {
		// Cancels any running timer so that two timers never lower remainingMillis at the same
		// time.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		// A daemon timer, so its thread does not keep the process alive.
		countdownTimer = new Timer(true);
		// The first tick runs at once and subtracts 1000 before the first display, so a start at
		// 5000 ms first shows 00:00:04. The text itself is built on the handler's thread, not on
		// this timer thread.
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				remainingMillis = remainingMillis - 1000;
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	@Override
	public void onDestroy() {
		// Stops the timer and drops pending messages, so no tick or delayed reload reaches a
		// destroyed fragment.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Once the time is used up, cancels the timer and returns "", which the handler takes as the
	 * signal to reload. Otherwise it splits remainingMillis into days, hours, minutes and seconds.
	 * For example, 90061000 ms gives 1 day, leaving 3661000, then 1 hour, 1 minute and 1 second,
	 * shown as "1天 01:01:01". The days part is left out when it is zero.
	 */
	private String buildCountdownText() {
		if (remainingMillis <= 0) {
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			return "";
		}

		days = hours = minutes = seconds = 0;
		leaveTimePoint = remainingMillis;
		days = leaveTimePoint / DAY_MILLIS;
		leaveTimePoint -= days * DAY_MILLIS;
		hours = leaveTimePoint / HOUR_MILLIS;
		leaveTimePoint -= hours * HOUR_MILLIS;
		minutes = leaveTimePoint / MINUTE_MILLIS;
		leaveTimePoint -= minutes * MINUTE_MILLIS;
		seconds = leaveTimePoint / SECOND_MILLIS;
		String strDays = "";
		if (days > 0) {
			strDays = days + "天" + " ";
		}
		return strDays + padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
	}

	/**
	 * Pads to at least two digits, e.g. 5 becomes "05".
	 */
	private static String padTwoDigits(long value) {
		return String.format("%02d", value);
	}

	/**
	 * An adapter with no items, so the list shows only its header; used whenever there are no
	 * works to page through.
	 */
	private void showEmptyList() {
		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = new TextView(getActivity());
				textView.setText(" ");
				return textView;
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
}
