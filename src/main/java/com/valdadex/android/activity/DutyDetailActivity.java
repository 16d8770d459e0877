/*
 * Shows one task's details, fetched by the id passed in the launching Intent, and lets the user
 * submit, ignore or restore it. onCreate reads the id, builds the views, then loadTaskDetail posts
 * task_getTaskInfo. On success the parsed model is kept in duty, and bindTaskDetail fills the
 * text, reward rows, HTML body and button states. Submit, ignore and restore each post a request
 * and then reload the detail or close the screen. They share one requestParams map and the
 * requesting flag, which lets only one of those three run at a time, and a login event from
 * EventBus triggers a fresh load.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.DutyDetailModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.util.UriRouter;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Module : 任务详情
 */
public class DutyDetailActivity extends MscBaseActivity {
	
	/**
	 * True while a submit, ignore or restore request is in flight. Each of those checks it first,
	 * shows a wait toast and returns, and each of their callback paths clears it; loadTaskDetail
	 * neither checks nor sets it.
	 */
	private boolean requesting = false;
	/**
	 * Reused by every request: each caller clears it before putting its own keys, so entries never
	 * carry over between calls.
	 */
	private HashMap<String, Object> requestParams = new HashMap<String, Object>();
	private String taskId;
	/**
	 * Null until the first successful load and replaced on each reload, so handlers read the most
	 * recently fetched state.
	 */
	private DutyDetailModle duty;
	
	private View finishIcon;
	private TextView titleText;
	private TextView datelineText;
	private TextView messageText;
	private TextView creditNumText;
	private TextView cloverNumText;
	private TextView meiliNumText;
	
	private View creditNumLayout;
	private View cloverNumLayout;
	private View meiliNumLayout;
	
	private WebView contentWebView;
	private TextView ignoreButton;
	private TextView submitButton;
	
	
	/**
	 * Returns false without starting anything when the context is null or the id is empty, so
	 * callers can tell whether navigation happened. The id travels as the "id" extra that onCreate
	 * reads.
	 */
	public static boolean launch(Context context, String taskId) {
		if (context == null) {
			return false;
		}
		
		if (StringUtils.isEmpty(taskId)) {
			return false;
		}
		
		Intent intent = new Intent(context, DutyDetailActivity.class);
		intent.putExtra("id", taskId);
		context.startActivity(intent);
		return true;
	}
	
	private boolean hasTaskTime(DutyDetailModle taskdetail) {
		// Both timestamps must be positive; a zero or negative value on either side leaves the
		// date line unshown.
		if (taskdetail.starttime > 0 && taskdetail.endtime > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps a result state to UI. State 1 shows a dialog whose dismissal closes with RESULT_OK, 2
	 * shows a dialog with no follow-up, and 3 shows a dialog whose dismissal reloads the detail.
	 * State 4 shows a toast and closes without a dialog, and any other value, including 0, does
	 * nothing.
	 */
	private void showStateDialog(int state) {
		MscBaseActivity activity = this.activity;
		DialogInterface.OnDismissListener onDismissListener = null;
		String title;
		String message;
		if (state == 1) {
			onDismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finishWithResult();
				}
			};
			title = "完成任务";
			message = "辛苦您啦！任务完成，奖励已加入福利社，快去看看吧。";
			
		} else if (state == 2) {
			title = "哎呀";
			message = "您确定做完任务了吗？\n我怎么没找到呢？";
			
		} else if (state == 3) {
			onDismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					loadTaskDetail();
				}
			};
			title = "待审核";
			message = "辛苦您啦！您的任务会由小美审核，通过后奖励会加入福利社，请耐心等待通知";
			
		} else if (state == 4) {
			ToastUtil.showToast(activity, "已完成");
			finish();
			return;
			
		} else {
			return;
		}
		
		DialogUtil.showDialog(activity, title, message, "知道了", null, null, null, onDismissListener);
	}
	
	private void openWebPage(String url) {
		Intent intentActive = new Intent(new Intent(activity, WebActivity.class));
		intentActive.putExtra("url", url);
		startActivity(intentActive);
	}
	
	
	@Override
	public void finish() {
		// Posted on every finish, including the early exit in onCreate, so subscribers hear about
		// each close of this screen.
		EventBus.getDefault().post(new EventMessage(10016));
		super.finish();
	}
	
	private void initViews() {
		ignoreButton = (TextView) findViewById(R.id.lay_duty_detail_ignore);
		ignoreButton.setTextSize(16);
		ignoreButton.setText("忽略");
		ignoreButton.setOnClickListener(this);
		
		finishIcon = findViewById(R.id.lay_duty_detail_finish_icon);
		
		titleText = (TextView) findViewById(R.id.lay_duty_detail_title);
		datelineText = (TextView) findViewById(R.id.lay_duty_detail_dateline);
		messageText = (TextView) findViewById(R.id.lay_duty_detail_message);
		
		creditNumText = (TextView) findViewById(R.id.lay_duty_detail_creditNum);
		cloverNumText = (TextView) findViewById(R.id.lay_duty_detail_cloverNum);
		meiliNumText = (TextView) findViewById(R.id.lay_duty_detail_meiliNum);
		
		creditNumLayout = findViewById(R.id.lay_duty_detail_creditNum_lay);
		cloverNumLayout = findViewById(R.id.lay_duty_detail_cloverNum_lay);
		meiliNumLayout = findViewById(R.id.lay_duty_detail_meiliNum_lay);
		
		contentWebView = (WebView) findViewById(R.id.lay_duty_detail_web);
		
		submitButton = (TextView) findViewById(R.id.lay_duty_detail_submit);
		
		// JavaScript is enabled for the task HTML, and text zoom is pinned at 100 so system font
		// scaling does not resize it.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setTextZoom(100);
		
		String uaString = contentWebView.getSettings().getUserAgentString();
		// Appends a marker with the app's version code to the default user agent string.
		uaString += "/beautifulfoodsMs(" + UserSession.getVersionCode() + ")";
		
		contentWebView.getSettings().setUserAgentString(uaString);
		
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// App-scheme links go to the in-app router; tel links only open the dialer.
				if (url.startsWith("beautifulfoods:")) {
					UriRouter.openUrl(activity, url);
					return true;
				}
				
				Intent intent;
				if (url.startsWith("tel:")) {
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					
				} else if (url.startsWith("mailto:")) {
					// Strips the scheme to get the address; the rfc822 type steers the chooser
					// toward mail apps.
					String email = url.replace("mailto:", "");
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822"); // 设置邮件格式
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
					startActivity(Intent.createChooser(emailIntent, "send"));
					return true;
					
				} else {
					// Any other link, including plain web pages, opens in a separate WebActivity.
					intent = new Intent(activity, WebActivity.class);
					intent.putExtra("url", url);
				}
				
				startActivity(intent);
				return true;
			}
		});
	}
	
	private void finishWithResult() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	
	/**
	 * Only ever sets the button visible; callers that need it hidden set GONE themselves.
	 */
	private void showIgnoreIfLoggedIn() {
		if (UserSession.isLoggedIn()) {
			ignoreButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void confirmRestoreTask() {
		// Asks for confirmation first, and the request runs only from the positive button. A
		// success reloads the detail so the buttons reflect the restored state.
		DialogUtil.showDialog(activity, "", "是否恢复本任务", "恢复", "取消", new DialogUtil.DialogClickListener() {
			@Override
			public void onClick() {
				if (requesting) {
					ToastUtil.showToast(activity, "请稍后……");
					return;
				}
				requesting = true;
				
				requestParams.clear();
				requestParams.put("taskid", taskId);
				MscHttp.postMap(activity, "task_cancelIgnoreTask", requestParams, new ResponseCallback() {
					@Override
					public void onFailure(String error, int errorCode) {
						requesting = false;
						ToastUtil.showToast(activity, error);
					}
					
					@Override
					public void onSuccess(String result) {
						requesting = false;
						loadTaskDetail();
					}
				});
			}
		}, null, null);
	}
	
	/**
	 * Requires duty to be loaded; onClick reaches here only after checking login and logstate.
	 */
	private void submitTask() {
		if (requesting) {
			ToastUtil.showToast(activity, "请稍后……");
			return;
		}
		requesting = true;
		showLoading();
		
		requestParams.clear();
		requestParams.put("username", UserSession.getUsername());
		requestParams.put("taskid", taskId);
		// The task's auditing, type and subject are sent back as received in the detail.
		requestParams.put("auditing", duty.auditing);
		requestParams.put("type", duty.type);
		requestParams.put("subject", duty.subject);
		
		MscHttp.postMap(activity, "task_doTask", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String error, int errorCode) {
				hideProgress();
				requesting = false;
				ToastUtil.showToast(activity, error);
			}
			
			@Override
			public void onSuccess(String result) {
				hideProgress();
				requesting = false;
				int dialogState = 0;
				
				// A "1" or "0" body is interpreted; any other body goes to onFailure with -98 and
				// returns before any dialog.
				if (result.equals("1")) {
					// Auditing "1" gives state 1, so the success dialog closes the screen with
					// RESULT_OK. For "2" or "3", an ismessage outside the set opens the state-3
					// dialog directly and leaves dialogState at 0, so the final call adds nothing;
					// otherwise state 4 toasts and finishes.
					if (duty.auditing.equals("1")) {
						dialogState = 1;
						
					} else if (duty.auditing.equals("2")) {
						// contains is a substring test, so "2" or "1,2" both count as inside the
						// set.
						if (StringUtils.isEmpty(duty.ismessage) || !"1,2,3".contains(duty.ismessage)) {
							showStateDialog(3);
						} else {
							dialogState = 4;
						}
						
					} else if (duty.auditing.equals("3")) {
						if (StringUtils.isEmpty(duty.ismessage) || !"1,2,3".contains(duty.ismessage)) {
							showStateDialog(3);
						} else {
							dialogState = 4;
						}
					}
					
				} else if (result.equals("0")) {
					
					// A "0" reply with auditing "1" or "2" shows the state-2 dialog. With "3" it
					// goes through onFailure and the state stays 0, so the final call shows
					// nothing.
					if (duty.auditing.equals("1") || duty.auditing.equals("2")) {
						dialogState = 2;
						
					} else if (duty.auditing.equals("3")) {
						result = "操作失败，请重试！";
						onFailure(result, -97);
					}
					
				} else {
					result = "操作失败，请重试！";
					onFailure(result, -98);
					return;
				}
				
				// 状态 0 不弹出任何对话框
				showStateDialog(dialogState);
			}
		});
	}
	
	/**
	 * Not guarded by requesting. It is called after successful submit, ignore and restore, on
	 * state-3 dismissal, from the reload view and on login events.
	 */
	private void loadTaskDetail() {
		showLoading();
		
		requestParams.clear();
		requestParams.put("taskid", taskId);
		MscHttp.postMap(activity, "task_getTaskInfo", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String error, int errorCode) {
				// Failure replaces the content with a reload view whose click retries the same
				// load.
				showReload(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadTaskDetail();
					}
				});
			}
			
			@Override
			public void onSuccess(String json) {
				//	解析
				duty = JSON.parseObject(json, DutyDetailModle.class);
				// A null parse result is routed to onFailure with -99, so it gets the same reload
				// view as a request failure.
				if (duty == null) {
					String error = "数据异常";
					onFailure(error, -99);
					return;
				}
				
				// Progress is hidden only here; on failure the reload view takes over instead.
				hideProgress();
				bindTaskDetail();
			}
		});
	}
	
	/**
	 * Needs duty for its type, and onClick calls it only after a null check. Success reloads so
	 * the button switches to the ignored state.
	 */
	private void ignoreTask() {
		if (requesting) {
			ToastUtil.showToast(activity, "请稍后……");
			return;
		}
		requesting = true;
		
		requestParams.clear();
		requestParams.put("taskid", taskId);
		requestParams.put("type", duty.type);
		requestParams.put("username", UserSession.getUsername());
		MscHttp.postMap(activity, "task_ignoreTask", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String error, int errorCode) {
				requesting = false;
				ToastUtil.showToast(activity, error);
			}
			
			@Override
			public void onSuccess(String result) {
				requesting = false;
				ToastUtil.showToast(activity, "已忽略这个任务");
				loadTaskDetail();
			}
		});
	}
	
	private void bindTaskDetail() {
		titleText.setText(duty.subject);
		messageText.setText(duty.note);
		
		if (hasTaskTime(duty)) {
			datelineText.setVisibility(View.VISIBLE);
			
			String sTimeStr = MscTools.formatTimestamp(duty.starttime, "yyyy年MM月dd日");
			String eTimeStr = MscTools.formatTimestamp(duty.endtime, "yyyy年MM月dd日");
			
			// Both strings share the yyyy年MM月dd日 pattern, so the text before 年 is the year. When
			// the start and end years match, the end drops its year and keeps only month and day.
			String sYearStr = sTimeStr.substring(0, sTimeStr.indexOf("年"));
			String eYearStr = eTimeStr.substring(0, eTimeStr.indexOf("年"));
			if (sYearStr.equals(eYearStr)) {
				eTimeStr = eTimeStr.substring(eTimeStr.indexOf("年") + 1);
			}
			
			String allTimeStr = "任务时间：" + sTimeStr + " - " + eTimeStr;
			datelineText.setText(allTimeStr);
		}
		
		
		// Each reward row shows only when its string parses to a positive int; empty, non-numeric
		// or zero values fall back to 0 and hide the row.
		if (StringUtils.parseIntOrDefault(duty.credit, 0) > 0) {
			creditNumLayout.setVisibility(View.VISIBLE);
			creditNumText.setText(duty.credit);
		} else {
			creditNumLayout.setVisibility(View.GONE);
		}
		
		if (StringUtils.parseIntOrDefault(duty.luckdraw, 0) > 0) {
			cloverNumLayout.setVisibility(View.VISIBLE);
			cloverNumText.setText(duty.luckdraw);
		} else {
			cloverNumLayout.setVisibility(View.GONE);
		}
		
		if (StringUtils.parseIntOrDefault(duty.gold, 0) > 0) {
			meiliNumLayout.setVisibility(View.VISIBLE);
			meiliNumText.setText(duty.gold);
		} else {
			meiliNumLayout.setVisibility(View.GONE);
		}
		
		// The placeholder token in the body becomes a space before loading, and the fixed base URL
		// lets relative links and assets in the HTML resolve.
		String content = duty.content.replace("$kongge$", " ");
		contentWebView.loadDataWithBaseURL("https://static.recipes.example/", content, "text/html", "utf-8", null);
		
		// The label and the background both come from the model's logstate.
		submitButton.setText(duty.getLogStateName());
		submitButton.setBackgroundResource(duty.getLogStateBackgroud());
		
		// logstate "1" marks the task ignored, "2" hides the ignore button, and "5" also shows the
		// finish icon and hides the whole bottom bar. Other values reset the label and show the
		// button for logged-in users.
		if (duty.logstate.equals("1")) {// 已忽略
			ignoreButton.setText("已忽略");
			showIgnoreIfLoggedIn();
			
		} else if (duty.logstate.equals("2")) {// 直接判断等于2的时候，隐藏忽略按钮
			ignoreButton.setVisibility(View.GONE);
			
		} else if (duty.logstate.equals("5")) {
			ignoreButton.setVisibility(View.GONE);
			finishIcon.setVisibility(View.VISIBLE);
			findViewById(R.id.lay_duty_detail_bottom_lay).setVisibility(View.GONE);
			
		} else {
			ignoreButton.setText("忽略");
			showIgnoreIfLoggedIn();
		}
	}
	
	@Override
	public void onClick(View v) {
		String url;
		switch (v.getId()) {
			case R.id.lay_duty_detail_ignore:
				// Ignoring is refused before the first load, for an already ignored task, and for
				// any logstate that the substring test finds inside "2,5".
				if (duty == null || duty.logstate.equals("1")) {// 这是一条已忽略的
					return;
				}
				
				if ("2,5".contains(duty.logstate)) {
					return;
				}
				ignoreTask();
				break;
			
			case R.id.lay_duty_detail_submit:
				// Logged-out users are sent to login; the login event later reloads this screen.
				if (!UserSession.isLoggedIn()) {
					LoginActivityWithVerificationCode.startIfAllowed(activity);
					return;
				}
				
				// An ignored task turns submit into a restore prompt, and logstates "2" and "5"
				// make submit do nothing.
				if (duty.logstate.equals("1")) {
					confirmRestoreTask();
					return;
					
				} else if (duty.logstate.equals("2")) {
					return;
					
				} else if (duty.logstate.equals("5")) {
					return;
				}
				
				// Same substring test as in submitTask: a matching ismessage skips the request and
				// goes straight to state 4.
				if (!StringUtils.isEmpty(duty.ismessage) && "1,2,3".contains(duty.ismessage)) {
					showStateDialog(4);
					return;
				}
				submitTask();
				break;
			
			// Each reward row opens its own help page in WebActivity.
			case R.id.lay_duty_detail_creditNum_lay:
				url = "https://static.recipes.example/v6/help/1_2.html";
				openWebPage(url);
				break;
			
			case R.id.lay_duty_detail_cloverNum_lay:
				url = "https://static.recipes.example/v6/help/2_2.html";
				openWebPage(url);
				break;
			
			case R.id.lay_duty_detail_meiliNum_lay:
				url = "https://static.recipes.example/v6/help/2_3.html";
				openWebPage(url);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * 初始化界面
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An empty id finishes before the layout is set or EventBus is registered, so the rest of
		// onCreate never runs.
		taskId = getIntent().getStringExtra("id");
		if (StringUtils.isEmpty(taskId)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_dutydetail);
		
		EventBus.getDefault().register(this);
		setBannerTitle(null);
		initViews();
		showIgnoreIfLoggedIn();
		loadTaskDetail();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Null when onCreate exited early; destroying the WebView releases its resources.
		if (contentWebView != null) {
			contentWebView.destroy();
		}
		super.onDestroy();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(EventMessage message) {
		if (message == null) {
			return;
		}
		
		// Login changes what the detail shows, so it is fetched again.
		if (message.isLoginEvent()) {
			loadTaskDetail();
			return;
		}
	}
	
	
}
