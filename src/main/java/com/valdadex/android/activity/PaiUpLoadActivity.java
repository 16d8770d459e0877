/*
 * Composes and publishes a short note ("pai") with text, up to nine images, an optional city,
 * event, link preview and quote, and reuses the same screen for recipe-edit requests, helper
 * feedback and reports, chosen by intent extras or a restored draft. publish validates the text,
 * fills the shared params map, then uploadImages and uploadPicAt send the images one at a time to
 * OSS before submitPai posts everything to the server. A failure at any stage goes through
 * onPublishFailed, which writes the params back into a local draft and opens the draft list.
 * Background threads and SDK callbacks report back through the Handler's numbered messages. The
 * resumeState and focusOnResume fields decide what onResume does after a child screen returns.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.UploadPaiImageAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.PaiDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.UploadChooseActivityItem;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.OssClientHolder;
import com.valdadex.android.util.PermissionUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Single screen whose mode comes from the intent or draft: recipeId, reportId and isHelper select
 * the non-note modes, which change the submit label, the hints and the classify value sent.
 */
public class PaiUpLoadActivity extends MscBaseActivity {

	private UploadPaiImageAdapter picAdapter;
	private EditText inputTitle;
	private EditText inputMsg;
	private TextView cityText;
	private View cityDeleteView;
	private View bottomTipIcon;
	private View bottomTipText;
	private TextView submitText;
	private TextView activityNumText;
	private TextView activityTitleText;
	private View activityJoinView;
	private View chooseUrlTipParent;
	private TextView chooseUrlTipText;

	private View urlLayout;
	private TextView urlTitleText;
	private ImageView urlImage;
	private int thumbSize;

	private String recipeId;
	private String recipeName;
	private String reportId;
	private String reportType;
	private boolean reportPrivacy;
	private boolean isHelper;
	private boolean retried;
	/**
	 * When set to 1, the next onResume resets it to 0 and posts message 5 after 500 ms, which
	 * refocuses the message box and shows the keyboard.
	 */
	private int focusOnResume = 0;
	/**
	 * 0 makes onResume post the clipboard check (message 7). -1 skips one resume and then drops
	 * back to 0. -2 becomes -1, so two resumes are skipped.
	 */
	private int resumeState = 0;//-1不处理,-2跳过处理，跳过为-2时转为跳过-1
	private LocationClient locationClient;
	private com.baidu.location.BDLocationListener locationListener;
	/**
	 * Request body built up over the screen's life. The locator, a restored draft and the
	 * clear-city button edit the four location keys, publish adds title, content, classify or
	 * hd_id and quotes, and submitPai adds pics. onPublishFailed reads it back to fill a draft.
	 */
	private HashMap<String, Object> params = new HashMap<>();
	/**
	 * OSS object keys of the uploaded images, in upload order. Stays null until the first upload
	 * succeeds, so submitPai sends no pics key for a text-only note.
	 */
	private List<String> uploadedPicUrls;
	private OSS ossClient;
	private String activityId;
	private String quoteType;
	private String quoteId;
	private String quoteTitle;
	private String quoteDesc;
	private String quotePic;
	private ImageView quoteImage;
	private TextView quoteTitleText;
	private TextView quoteMessageText;
	private View quoteLayout;
	private String linkUrl;
	private String linkTitle;
	private String linkPic;
	private String linkDesc;
	private Long draftId;
	private View deleteDraftView;
	private String tag;
	/**
	 * Guards against a second publish while one is running. It is set in publish and reset only on
	 * the validation paths that return early.
	 */
	private AtomicBoolean submitting = new AtomicBoolean(false);
	/**
	 * Set just before updateTopicSpans calls setText, so the watcher call that follows skips its
	 * work instead of recursing. afterTextChanged clears it again.
	 */
	private boolean ignoreTextChange = false;
	/**
	 * Index of a single '#' the user just typed, or -1. It becomes -2 once that '#' closes a pair,
	 * so the topic search is not opened for it.
	 */
	private int topicTipIndex = -1;
	/**
	 * Number of spans applied on the last pass. When it was above 0 and no pairs remain, the old
	 * highlighting must be cleared.
	 */
	private int topicSpanCount = 0;
	/**
	 * Each entry holds the startIndex and endIndex of one '#'-delimited topic in the message box,
	 * both pointing at '#' characters.
	 */
	private ArrayList<HashMap<String, Integer>> topicSpans = new ArrayList<>();
	/**
	 * Minimum count of characters other than spaces, tabs and newlines for a note without images:
	 * 2 for private reports, 10 otherwise (set in onCreate).
	 */
	private int minTextLength;

	// 微信 meta
	public static Pattern wechatMetaPattern = Pattern.compile("var\\s+cdn_url_1_1\\s*=\\s*\".*\";|var\\s+msg_title\\s*=\\s*\".*\";|var\\s+msg_desc\\s*=\\s*\".*\";");

	/**
	 * Brings work back onto the main thread: 1 starts the image upload at index 0, 2 fails the
	 * publish, 3 shows the parsed link, 4 reports a failed parse, 5 focuses the message box, 6
	 * posts the refresh event and finishes, 7 checks the clipboard, 8 fades out the clipboard tip.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					uploadPicAt(0);
					break;
				case 2:
					onPublishFailed(null);
					break;
				case 3:
					// A parse can finish with no linkUrl; in that case the delete-link
					// confirmation is shown instead of a preview.
					if (StringUtils.isEmpty(linkUrl)) {
						confirmDeleteLink();
					}
					else {
						urlLayout.setVisibility(View.VISIBLE);
						urlTitleText.setText(StringUtils.isEmpty(linkTitle) ? linkUrl : linkTitle);
						if (StringUtils.isEmpty(linkPic)) {
							urlImage.setImageResource(R.drawable.url_pic_default_icon);
						}
						else {
							// Loads the link thumbnail into a thumbSize square, center-cropped
							// with rounded corners, and shows the default icon until it arrives.
							Glide.with(activity).load(linkPic).apply(RequestOptions.centerCropTransform()).apply(ImageLoader.sizeOverride(thumbSize, thumbSize)).apply(ImageLoader.placeholder(R.drawable.url_pic_default_icon)).apply(ImageLoader.getCenterCropRoundedOptions()).into(urlImage);
						}
					}
					break;
				case 4:
					confirmDeleteLink();
					ToastUtil.showToast(activity, "链接解析失败！");
					break;
				case 5:
					inputMsg.requestFocus();
					MscTools.showKeyboard(inputMsg, activity);
					break;
				case 6:
					// 发送更新
					EventMessage eventMessage = new EventMessage(10012);
					eventMessage.put("type", "pai");
					EventBus.getDefault().post(eventMessage);
					finish();
					break;
				case 7:// 检查剪切板
					checkClipboardUrl();
					break;
				case 8:// 隐藏提示
					// Returns early when the inherited finished flag is set, so no animation
					// starts on a closing screen.
					if (finished) return;
					// Fades out over 500 ms, then hides the tip and restores alpha to 1 so it is
					// fully visible the next time checkClipboardUrl shows it.
					chooseUrlTipParent.animate().alpha(0).setDuration(500).withEndAction(() -> PaiUpLoadActivity.this.runOnUiThread(() -> {
						chooseUrlTipParent.setVisibility(View.GONE);
						chooseUrlTipParent.clearAnimation();
						chooseUrlTipParent.setAlpha(1);
					})).start();
					break;
			}

		}
	};

	/**
	 * Offers the first URL found in the clipboard. getPrimaryClip or getText can return null; the
	 * resulting exception is caught and leaves suggestionUrl null, and extractUrl then returns
	 * null, so nothing is shown. The tip hides itself after 3 s, and tapping it parses the URL as
	 * a link.
	 */
	private void checkClipboardUrl() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String suggestionUrl = null;
		try {
			ClipData clipData = clipboard.getPrimaryClip();
			if (clipData.getItemCount() == 0) {
				return;
			}
			ClipData.Item item = clipData.getItemAt(0);
			CharSequence text = item.getText();
			suggestionUrl = text.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String url = extractUrl(suggestionUrl);
		if (StringUtils.isEmpty(url)) return;
		chooseUrlTipText.setText(url);
		chooseUrlTipParent.setVisibility(View.VISIBLE);
		// Message 8 fades the tip out after 3000 ms if the user has not tapped it.
		handler.sendEmptyMessageDelayed(8, 3000);
		chooseUrlTipParent.setOnClickListener(v -> {
			chooseUrlTipParent.setVisibility(View.GONE);
			parseUrl(url);
		});
	}

	/**
	 * Binds views and listeners. It must run before loadDraft and loadQuoteFromIntent, which write
	 * into these views.
	 */
	private void initViews() {
		picAdapter = new UploadPaiImageAdapter(activity);
		// 删除草稿
		deleteDraftView = findViewById(R.id.activity_pai_upload_delete_draft);
		deleteDraftView.setOnClickListener(v -> confirmDeleteDraft());
		// 活动
		activityTitleText = findViewById(R.id.activity_pai_upload_activity_title);
		activityNumText = findViewById(R.id.activity_pai_upload_activity_num);
		// 链接选项
		chooseUrlTipParent = findViewById(R.id.activity_pai_upload_bottom_chooseurl_tipparent);
		chooseUrlTipText = findViewById(R.id.activity_pai_upload_bottom_chooseurl_tip);
		// 引用
		quoteLayout = findViewById(R.id.activity_pai_upload_quote_lay);
		quoteTitleText = findViewById(R.id.activity_pai_upload_quote_title);
		quoteMessageText = findViewById(R.id.activity_pai_upload_quote_message);
		quoteImage = findViewById(R.id.activity_pai_upload_quote_image);
		// 链接显示
		urlLayout = findViewById(R.id.activity_pai_upload_url_lay);
		urlLayout.setOnClickListener(v -> PaiUploadChooseUrl.launchWithUrl(activity, linkUrl));
		urlTitleText = findViewById(R.id.activity_pai_upload_url_title);
		urlImage = findViewById(R.id.activity_pai_upload_url_image);
		// Thumbnail edge for link and quote images: 60 dp converted to pixels.
		thumbSize = MscTools.dpToPx(activity, 60);
		activityJoinView = findViewById(R.id.activity_pai_upload_activity_join);
		cityText = findViewById(R.id.activity_pai_upload_local);
		cityText.setOnClickListener(view -> chooseLocation());
		cityDeleteView = findViewById(R.id.activity_pai_upload_local_delete_pic);
		bottomTipIcon = findViewById(R.id.activity_pai_upload_bottom_tip_icon);
		bottomTipText = findViewById(R.id.activity_pai_upload_bottom_tip_text);
		// Removes all four location keys so neither the submit nor a saved draft carries a
		// location, and restores the placeholder text.
		cityDeleteView.setOnClickListener(view -> {
			params.remove("county");
			params.remove("city");
			params.remove("province");
			params.remove("seat");
			// This exact placeholder text is what locateCity checks before it starts locating, so
			// the two must stay identical.
			cityText.setText("显示城市");
			cityDeleteView.setVisibility(View.GONE);
		});

		inputMsg = findViewById(R.id.activity_pai_upload_inputmsg);
		inputMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				if (ignoreTextChange) return;
				// Records the position only when exactly one character was inserted and it is '#'.
				// Any other edit resets the index to -1.
				if (count == 1 && charSequence.charAt(start) == '#') topicTipIndex = start;
				else topicTipIndex = -1;
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (ignoreTextChange) {
					ignoreTextChange = false;
					return;
				}
				updateSubmitState();
				// Topic highlighting runs only when the topic button is visible, which onCreate
				// does only in plain note mode.
				if (bottomTipIcon.getVisibility() == View.VISIBLE) updateTopicSpans(editable);
			}
		});
		inputTitle = findViewById(R.id.activity_pai_upload_input_title);
		MscTools.limitInputLength(activity, inputTitle, 50, "标题最多50个字符");
	}

	/**
	 * Shows a quote passed in the intent. It needs both quotetype and quoteid, otherwise it
	 * returns false and leaves the quote hidden. Without a title the description may use two lines
	 * instead of one.
	 */
	private boolean loadQuoteFromIntent() {
		String type = getIntent().getStringExtra("quotetype");
		if (StringUtils.isEmpty(type)) return false;
		String id = getIntent().getStringExtra("quoteid");
		if (StringUtils.isEmpty(id)) return false;
		quoteId = id;
		quoteType = type;
		quoteTitle = getIntent().getStringExtra("quotetitle");
		quoteDesc = getIntent().getStringExtra("quotedesc");
		quotePic = getIntent().getStringExtra("quotepic");
		if (StringUtils.isEmpty(quoteTitle)) {
			quoteMessageText.setMaxLines(2);
		}
		else {
			quoteMessageText.setMaxLines(1);
			quoteTitleText.setText(quoteTitle);
		}
		if (!StringUtils.isEmpty(quoteDesc)) quoteMessageText.setText(quoteDesc);
		if (!StringUtils.isEmpty(quotePic)) {
			ImageLoader.displayInActivity(activity, quotePic, quoteImage, thumbSize, thumbSize);
		}
		quoteLayout.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Fetches the events that are currently running. On success it shows their count, shows the
	 * subject of the one matching activityId, and reveals the join row. A failure retries once,
	 * gated by the retried flag. The local params map here is separate from the field.
	 */
	private void loadDoingEvents() {

		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "pai");
		MscHttp.postMap(activity, "event_getDoingEventList", params, new ResponseCallback() {
			@Override
			public void onSuccess(String data) {
				List<UploadChooseActivityItem> activitys = JSON.parseArray(data, UploadChooseActivityItem.class);
				if (activitys == null || activitys.isEmpty()) return;
				activityNumText.setText(String.valueOf(activitys.size()));
				for (UploadChooseActivityItem item : activitys) {
					// activityId may be null; equals then returns false, so no event is
					// preselected.
					if (!item.id.equals(activityId)) continue;
					activityTitleText.setTextColor(0xFF111111);
					activityNumText.setVisibility(View.GONE);
					activityTitleText.setText(item.getSubject());
				}
				activityJoinView.setVisibility(View.VISIBLE);
				activityJoinView.setOnClickListener(view -> {
					// Returning from the event picker should not trigger the clipboard check.
					resumeState = -1;
					PaiUploadChooseActivity.launch(activity, "pai", activityId);
				});
			}

			@Override
			public void onFailure(String errMsg, int errCode) {
				if (retried) return;
				retried = true;
				loadDoingEvents();
			}
		});
	}

	/**
	 * Restores a saved draft into the screen. Image paths whose files no longer exist are dropped,
	 * and the classid decides which mode is restored: empty means a plain note, "97" a report, a
	 * missing recipeid helper feedback, and anything else a recipe edit.
	 */
	private void loadDraft() {
		PaiDraftDB draft = UserLocalCache.findPaiDraft(draftId);
		if (draft == null) return;
		deleteDraftView.setVisibility(View.VISIBLE);
		if (!StringUtils.isEmpty(draft.getTitle())) {
			inputTitle.setText(draft.getTitle());
			inputTitle.setSelection(draft.getTitle().length());
		}
		if (!StringUtils.isEmpty(draft.getPics())) {
			List<String> pics = JSON.parseArray(draft.getPics(), String.class);
			if (pics != null && !pics.isEmpty()) {
				List<Integer> deleteIndex = new ArrayList<>();
				for (int i = 0; i < pics.size(); i++) {
					File file = new File(pics.get(i));
					if (!file.exists()) deleteIndex.add(i);
				}
				if (!deleteIndex.isEmpty()) {
					// Removes from the highest index down so earlier removals do not shift later
					// ones. For example, with files 1 and 3 of 5 missing, 3 is removed before 1.
					for (int i = deleteIndex.size() - 1; i >= 0; i--) {
						// intValue() selects remove(int index); passing the Integer would call
						// remove(Object) instead.
						pics.remove(deleteIndex.get(i).intValue());
					}
				}
				picAdapter.setData(pics);
			}
		}
		if (!StringUtils.isEmpty(draft.getCity())) {
			cityText.setText(draft.getCity());
			params.put("county", draft.getCounty());
			params.put("city", draft.getCity());
			params.put("province", draft.getProvince());
			params.put("seat", draft.getSeat());
			cityDeleteView.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(draft.getClassid())) {
			if (!StringUtils.isEmpty(draft.getContent())) inputMsg.setText(draft.getContent());
		}
		else {
			submitText.setText("提交");
			if (draft.getClassid().equals("97")) {// 举报
				reportId = draft.getRecipeid();
				reportType = draft.getRecipeName();
				if (reportType != null && reportType.equals("私信")) {
					reportPrivacy = true;
				}
				inputTitle.setEnabled(false);
				inputTitle.setFocusable(false);
				inputMsg.setHint("举报详细说明（必填）");
				if (!StringUtils.isEmpty(draft.getContent())) {
					// The saved content includes the prefix that buildContent added, so it is cut
					// out here to leave only the user's text. This string has to match
					// buildContent's report prefix exactly.
					inputMsg.setText(draft.getContent().replace(
							(reportPrivacy ? "被举报用户uid：" + reportId : "https://m.recipes.example/pai/" + reportId + "/") + "\n【" + reportType + "】\n", ""));
				}
			}
			else if (StringUtils.isEmpty(draft.getRecipeid())) {
				isHelper = true;
			}
			else {// 修改菜谱
				recipeId = draft.getRecipeid();
				recipeName = draft.getRecipeName();
				inputTitle.setEnabled(false);
				inputTitle.setFocusable(false);
				inputMsg.setHint("请填写您需要修改的位置和修改内容，如需修改图片，直接点击下方加号上传图片即可。");
				if (!StringUtils.isEmpty(draft.getContent())) {
					// Removes the recipe-ID line that buildContent prepends in recipe-edit mode.
					inputMsg.setText(draft.getContent().replace("菜谱ID：" + recipeId + "\n", ""));
				}
			}
		}
		if (!StringUtils.isEmpty(draft.getUrl())) {
			linkUrl = draft.getUrl();
			linkTitle = draft.getUrltitle();
			linkDesc = draft.getUrldesc();
			linkPic = draft.getUrlpic();
			// Message 3 renders the restored link preview on the next loop pass.
			handler.sendEmptyMessage(3);
		}
		if (!StringUtils.isEmpty(draft.getQuoteid()) && !StringUtils.isEmpty(draft.getQuotetype())) {
			quoteId = draft.getQuoteid();
			quoteType = draft.getQuotetype();
			quoteTitle = draft.getQuotetitle();
			quoteDesc = draft.getQuotedesc();
			quotePic = draft.getQuotepic();
			if (StringUtils.isEmpty(quoteTitle)) {
				quoteMessageText.setMaxLines(2);
			}
			else {
				quoteMessageText.setMaxLines(1);
				quoteTitleText.setText(quoteTitle);
			}
			if (!StringUtils.isEmpty(quoteDesc)) quoteMessageText.setText(quoteDesc);
			if (!StringUtils.isEmpty(quotePic)) {
				ImageLoader.displayInActivity(activity, quotePic, quoteImage, thumbSize, thumbSize);
			}
			quoteLayout.setVisibility(View.VISIBLE);
		}
		// Recomputes the submit button state now that the text and images are restored.
		updateSubmitState();
	}

	/**
	 * Matches http or https followed by non-space characters and then whitespace. The required
	 * trailing whitespace is why extractUrl appends a space: a URL at the very end of the text
	 * would not match otherwise.
	 */
	private static Pattern urlPattern = Pattern.compile("http(s?)://\\S{3,}?\\s+?", Pattern.CASE_INSENSITIVE);
	/**
	 * Searched anywhere in the match and case-insensitive, so any URL containing .jpg, .jpeg or
	 * .png is rejected.
	 */
	private static Pattern imageExtPattern = Pattern.compile("\\.jpg|\\.jpeg|\\.png", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns the first URL in the text with whitespace removed, or null for empty input, no
	 * match, or an image URL.
	 */
	public static String extractUrl(String input) {
		if (StringUtils.isEmpty(input)) return null;
		input = input + " ";
		Matcher matcher = urlPattern.matcher(input);
		if (matcher.find()) {
			String match = matcher.group(0);
			match = match.replaceAll("\\s", "");
			if (imageExtPattern.matcher(match).find()) return null;// 过滤图片
			return match;
		}
		return null;
	}

	/***
	 * 选择拍
	 */
	public static boolean launch(Activity context) {
		// Every launcher returns false without starting anything when the context is null or the
		// user is not logged in; in the second case it also opens the login screen.
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		context.startActivity(intent);
		return true;
	}

	/***
	 * 选择拍
	 */
	public static boolean launchDraft(Activity context, Long draftId) {
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		// onCreate reads this with a default of 0, so launching without an id skips loadDraft.
		if (draftId != null) intent.putExtra("id", draftId);
		context.startActivity(intent);
		return true;
	}

	/***
	 * 选择拍和活动
	 */
	public static boolean launchWithEvent(Activity context, String eventinfo) {
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		if (!StringUtils.isEmpty(eventinfo)) intent.putExtra("eventinfo", eventinfo);
		context.startActivity(intent);
		return true;
	}

	/***
	 * 选择拍和活动
	 */
	public static boolean launchWithTag(Context context, String eventinfo, String tag) {
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		if (!StringUtils.isEmpty(tag)) intent.putExtra("tag", tag);
		if (!StringUtils.isEmpty(eventinfo)) intent.putExtra("eventinfo", eventinfo);
		context.startActivity(intent);
		return true;
	}

	public static boolean launchHelper(Activity context) {
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		intent.putExtra("isHelper", true);
		context.startActivity(intent);
		return true;
	}

	public static boolean launchReport(Context context, String reportId, String reportType) {
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		intent.putExtra("report_id", reportId);
		intent.putExtra("report_type", reportType);
		context.startActivity(intent);
		return true;
	}

	public static boolean launchPrivateReport(Context context, String reportId, String reportType) {
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		intent.putExtra("report_id", reportId);
		intent.putExtra("report_type", reportType);
		// The key is spelled the same way onCreate reads it; renaming one side breaks
		// private-report mode.
		intent.putExtra("reportPrivaty", true);
		context.startActivity(intent);
		return true;
	}

	public static boolean launchRecipeEdit(Context context, String recipeId, String recipeName) {
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		intent.putExtra("recipe_id", recipeId);
		intent.putExtra("recipe_title", recipeName);
		context.startActivity(intent);
		return true;
	}

	public static boolean launchQuote(Activity context, String quoteType, String quoteId, String quoteTitle, String quoteDesc, String quotePic) {
		if (context == null) return false;
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(context);
			return false;
		}
		Intent intent = new Intent(context, PaiUpLoadActivity.class);
		intent.putExtra("quotetype", quoteType);
		intent.putExtra("quoteid", quoteId);
		intent.putExtra("quotetitle", quoteTitle);
		intent.putExtra("quotedesc", quoteDesc);
		intent.putExtra("quotepic", quotePic);
		context.startActivity(intent);
		return true;
	}

	// 图片增加
	private void pickImages() {
		// The picked list comes back to onActivityResult under request code 1. The current images
		// are passed along, and 9 is the cap. resumeState -1 skips the clipboard check on return.
		resumeState = -1;
		ImageSelectorStarter.start(activity, 1, false, 9, picAdapter.getImageList());
	}

	// 确认退出
	private void confirmExit() {
		// Ignored while a publish is running. With no images, title or message it finishes without
		// asking. Otherwise it confirms, using the report wording when reportId is set.
		if (submitting.get()) return;
		if (picAdapter.getCount() == 0 && StringUtils.isEmpty(inputTitle.getText().toString()) && StringUtils.isEmpty(inputMsg.getText().toString())) {
			finish();
			return;
		}
		DialogUtil.showConfirmDialog(activity, null, StringUtils.isEmpty(reportId) ? "确定不发布了？" : "确定不举报了？", "确定", "取消", new DialogUtil.DialogClickListener() {

			@Override
			public void onClick() {
				finish();
			}

		}, null, null);
	}

	// 确认删除草稿
	private void confirmDeleteDraft() {
		// Deletes the draft, then message 6 posts the refresh event and finishes after 500 ms
		// while the loading view is shown.
		DialogUtil.showConfirmDialog(activity, "", "确认删除草稿", "确认", "取消", () -> {
			UserLocalCache.deletePaiDraft(draftId);
			showLoading();
			// 发送更新
			handler.sendEmptyMessageDelayed(6, 500);

		}, null, null);
	}

	// 确认删除引用
	private void confirmDeleteQuote() {
		DialogUtil.showConfirmDialog(activity, "", "确定要删除引用吗？", "删除", "取消", new DialogUtil.DialogClickListener() {

			@Override
			public void onClick() {
				quoteTitleText.setText("");
				quoteMessageText.setText("");
				quoteImage.setImageBitmap(null);
				quoteLayout.setVisibility(View.GONE);
				quoteId = null;
				quoteType = null;
				quoteTitle = null;
				quoteDesc = null;
				quotePic = null;
			}

		}, null, null);
	}

	// 确认删除链接
	private void confirmDeleteLink() {
		DialogUtil.showConfirmDialog(activity, "", "确定要删除引用吗？", "删除", "取消", new DialogUtil.DialogClickListener() {

			@Override
			public void onClick() {
				// Only linkUrl is cleared. Every place that sends or saves the link checks linkUrl
				// first, so the leftover title, description and pic are not used.
				linkUrl = null;
				urlTitleText.setText("");
				urlImage.setImageBitmap(null);
				urlLayout.setVisibility(View.GONE);
			}

		}, null, null);
	}

	/**
	 * 手机是否开启位置服务
	 */
	public static boolean isLocationEnabled(Context context) {
		// True when either the GPS or the network provider is enabled.
		boolean isAvailable;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		isAvailable = gpsEnabled || networkEnabled;
		return isAvailable;

	}

	/**
	 * Without a location provider, offers the system location settings. Otherwise the permission
	 * request is handed to PaiUploadLocationPermission, and onRequestPermissionsResult forwards
	 * the result back to it.
	 */
	public void chooseLocation() {
		if (!isLocationEnabled(activity)) {
			// 定位服务未开启，引导用户至系统定位设置
			DialogUtil.showConfirmDialog(activity, null, "您需要开启定位服务才可使用此功能", "设置", "取消", new DialogUtil.DialogClickListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					PaiUpLoadActivity.this.startActivity(intent);
				}
			}, null, null);
			return;
		}
		PaiUploadLocationPermission.requestLocationPermission(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PaiUploadLocationPermission.handleLocationPermissionResult(this, requestCode, grantResults);
	}

	void startLocating() {
		locateCity();
	}

	void onLocationPermissionDenied() {
		showLocationPermissionDialog();
	}

	void onLocationRationale() {
		showLocationPermissionDialog();
	}

	private void showLocationPermissionDialog() {
		DialogUtil.showConfirmDialog(activity,
				"需要开启定位权限",
				"在系统“设置” > “应用管理” 选择 “厨房日记” > “权限”，打开定位权限方可使用此功能。",
				"去开启",
				"取消",
				() -> PermissionUtil.openAppSettings(activity),
				null,
				null);
	}

	// 城市定位
	private void locateCity() {
		// Runs only while the placeholder is shown, so it does not overwrite a chosen city and
		// ignores taps while "locating" text is displayed. The client and listener are created
		// once and kept so onDestroy can unregister and stop them.
		if (!cityText.getText().toString().equals("显示城市")) return;

		cityText.setText("正在定位……");

		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(locationListener = new com.baidu.location.BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null) return;
					String city = location.getCity();
					if (!StringUtils.isEmpty(city)) {
						cityText.setText(city);
						String country = location.getDistrict();
						String state = location.getProvince();
						params.put("county", country);
						params.put("city", city);
						params.put("province", state);
						// Stored as "latitude,longitude" in the bd09ll coordinates requested
						// below.
						params.put("seat", location.getLatitude() + "," + location.getLongitude());
						cityDeleteView.setVisibility(View.VISIBLE);
					}
					else {
						ToastUtil.showToast(activity, "定位失败");
						// Restoring the placeholder lets a later tap on the city text try again.
						cityText.setText("显示城市");
					}

				}

			});

			// 设置定位参数
			LocationClientOption option = new LocationClientOption();
			option.setIsNeedAddress(true);

			option.setCoorType("bd09ll");

			option.setOpenGps(true);

			option.setLocationNotify(true);

			locationClient.setLocOption(option);
		}

		// A running client is asked for a fresh fix, and a stopped one is started. Its first
		// result arrives in the listener either way.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		}
		else {
			locationClient.start();
		}

	}

	/**
	 * Prepends a mode-specific prefix to the trimmed message: the recipe-ID line for recipe edits,
	 * and for reports either the user-uid line (private) or the note page address, followed by the
	 * report type in brackets. Topic spacing is then stripped. loadDraft removes these same
	 * prefixes.
	 */
	private String buildContent() {

		// 组合内容start
		StringBuilder sb = new StringBuilder();
		String contentPrefix;
		if (StringUtils.isEmpty(reportId)) {
			if (!StringUtils.isEmpty(recipeId)) {
				contentPrefix = "菜谱ID：" + recipeId + "\n";
			}
			else {
				contentPrefix = "";
			}
		}
		else {
			contentPrefix = (reportPrivacy ? "被举报用户uid：" + reportId : "https://m.recipes.example/pai/" + reportId + "/") + "\n【" + reportType + "】\n";
		}
		sb.append(contentPrefix).append(inputMsg.getText().toString().trim());
		String content = sb.toString();
		content = stripTopicSpaces(content);
		// 组合内容End
		return content;
	}

	/**
	 * Validates, builds the params and starts the upload chain. Empty text is always rejected. A
	 * note without images also needs minTextLength characters other than spaces, tabs and
	 * newlines; a note with images only needs non-empty text.
	 */
	private void publish() {
		if (submitting.get()) return;
		submitting.set(true);

		// 收起键盘
		MscTools.hideKeyboard(getWindow().getDecorView(), activity);

		String inputContent = stripTopicSpaces(inputMsg.getText().toString().trim());
		if (StringUtils.isEmpty(inputContent)) {
			submitting.set(false);
			ToastUtil.showToast(activity, "描述不能为空!");
			return;
		}
		boolean isPlainText = picAdapter.getImageList() == null || picAdapter.getImageList().isEmpty();
		// Example: with minTextLength 10 and no images, "ab cd\nef" counts 6 characters and is
		// rejected with the minimum-length toast.
		if (!isPlainText || inputContent.replace(" ", "").replace("\t", "").replace("\n", "").length() >= minTextLength) {
			if (!UserSession.isNetworkConnected()) {
				submitting.set(false);
				ToastUtil.showToast(activity, "网络不可用!");
				return;
			}

			String content = buildContent();
			Log.e("mschttp", "report: " + content);

			// 其他参数准备start
			String title = inputTitle.getText().toString().trim();
			if (!StringUtils.isEmpty(title)) params.put("title", title);

			if (!StringUtils.isEmpty(content)) params.put("content", content);
			// 提交其他数据：活动、菜谱、举报
			if (!StringUtils.isEmpty(activityId)) {// 活动
				params.put("hd_id", activityId);
			}
			else {
				if (isHelper) {
					params.put("classify", 99);
				}
				else if (!StringUtils.isEmpty(recipeId)) {// 菜谱
					params.put("classify", 91);
				}
				else if (!StringUtils.isEmpty(reportId)) {// 举报
					params.put("classify", 97);
				}
			}

			// The link entry, when present, comes before the quote entry. Both use type and
			// primarykey, with title, desc and pic added only when non-empty.
			List<HashMap<String, Object>> quotes = null;
			// 链接
			if (!StringUtils.isEmpty(linkUrl)) {
				quotes = new ArrayList<>();
				HashMap<String, Object> quoteMap = new HashMap<>();
				quoteMap.put("type", "url");
				quoteMap.put("primarykey", linkUrl);
				if (!StringUtils.isEmpty(linkTitle)) quoteMap.put("title", linkTitle);
				if (!StringUtils.isEmpty(linkDesc)) quoteMap.put("desc", linkDesc);
				if (!StringUtils.isEmpty(linkPic)) quoteMap.put("pic", linkPic);
				quotes.add(quoteMap);
			}
			// 引用
			if (!StringUtils.isEmpty(quoteId) && !StringUtils.isEmpty(quoteType)) {
				if (quotes == null) quotes = new ArrayList<>();
				HashMap<String, Object> quoteMap = new HashMap<>();
				quoteMap.put("type", quoteType);
				quoteMap.put("primarykey", quoteId);
				if (!StringUtils.isEmpty(quoteTitle)) quoteMap.put("title", quoteTitle);
				if (!StringUtils.isEmpty(quoteDesc)) quoteMap.put("desc", quoteDesc);
				// Only the quote pic has its query cut at the first '&'; the link pic is sent
				// unchanged.
				if (!StringUtils.isEmpty(quotePic)) quoteMap.put("pic", trimUrlParams(quotePic));
				quotes.add(quoteMap);
			}
			if (quotes != null) params.put("quotes", quotes);

			// 提交start
			showProgress("正在上传…");
			// submitting stays true from here on: success and failure both finish the activity.
			uploadImages();
		}
		else {
			submitting.set(false);
			ToastUtil.showToast(activity, "纯文字笔记，至少需要" + minTextLength + "字");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择结果处理
		if (resultCode != android.app.Activity.RESULT_OK) return;
		if (data == null) return;
		switch (requestCode) {
			case 1:// 选择图片
				// 将所选图片显示
				List<String> selectedPics = data.getStringArrayListExtra("select_result");
				picAdapter.setData(selectedPics);
				updateSubmitState();
				break;
			case 12:// 选择活动
				String activityTitle = data.getStringExtra("activitytitle");
				activityId = data.getStringExtra("activityid");
				// The event is kept only when both id and title came back; otherwise the selection
				// is cleared and the count is shown again.
				if (StringUtils.isEmpty(activityId) || StringUtils.isEmpty(activityTitle)) {
					activityTitleText.setTextColor(0xFF777777);
					activityTitleText.setText("");
					activityNumText.setVisibility(View.VISIBLE);
					activityId = null;
				}
				else {
					activityTitleText.setTextColor(0xFF111111);
					activityNumText.setVisibility(View.GONE);
					activityTitleText.setText(activityTitle);
				}
				break;
			case 3001:
				insertTipText(data, "");
				break;
			case 2:// 选择链接
				String url = data.getStringExtra("url");
				if (!StringUtils.isEmpty(url)) parseUrl(url);
				break;
			case 3002:
				insertTipText(data, "#");
				break;
		}

	}

	/**
	 * Inserts wrap + topic + "# " at the cursor and moves the cursor after the trailing space.
	 * Example: with wrap "#" and topic "abc", it inserts "#abc# " (6 chars) and the cursor moves
	 * by 3+2+1. With wrap "", the user's typed '#' already opens the topic.
	 */
	private void insertTipText(Intent data, String wrap) {
		if (data == null) return;
		String topic = data.getStringExtra("tip");
		if (StringUtils.isEmpty(topic)) return;

		if (wrap == null) wrap = "";
		int currentPosition = inputMsg.getSelectionStart();
		inputMsg.getEditableText().insert(currentPosition, wrap + topic + "# ");
		inputMsg.setSelection(currentPosition + topic.length() + 2 + wrap.length());
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.base_banner_lefttext:// 退出
				confirmExit();
				break;
			case R.id.base_banner_righttext:// 发布
				publish();
				break;
			case R.id.activity_pai_upload_url_delete:// 删除链接
				confirmDeleteLink();
				break;
			case R.id.activity_pai_upload_quote_delete:// 删除引用
				confirmDeleteQuote();
				break;
			case R.id.activity_pai_upload_bottom_pic_icon:// 添加图片
			case R.id.activity_pai_upload_bottom_pic_text:// 添加图片
			case R.id.item_uploadpai_img_defult_lay:// 添加图片
				pickImages();
				break;
			case R.id.activity_pai_upload_bottom_url_icon:// 添加链接
			case R.id.activity_pai_upload_bottom_url_text:// 添加链接
				resumeState = -1;
				PaiUploadChooseUrl.launch(activity);
				break;
			case R.id.activity_pai_upload_bottom_tip_icon:// 添加话题
			case R.id.activity_pai_upload_bottom_tip_text:// 添加话题
				openTipSearch(true);
				break;
		}
	}

	/**
	 * user=true (topic button) uses 3002, which inserts a leading '#'. user=false (typed '#') uses
	 * 3001, which relies on the '#' already typed. The message box is refocused on return.
	 */
	private void openTipSearch(boolean user) {
		focusOnResume = 1;
		resumeState = -1;
		startActivityForResult(new Intent(activity, SearchPaiTipActivity.class), user ? 3002 : 3001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pai_upload);
		setBannerTitle(null);
		findViewById(R.id.base_banner_back).setVisibility(View.GONE);
		TextView exitText = (TextView) findViewById(R.id.base_banner_lefttext);
		exitText.setTextColor(0xFF777777);
		exitText.setText("取消");
		exitText.setVisibility(View.VISIBLE);
		exitText.setOnClickListener(this);
		submitText = (TextView) findViewById(R.id.base_banner_righttext);
		submitText.setText("发布");
		submitText.setVisibility(View.VISIBLE);
		ColorStateList colors = getResources().getColorStateList(R.color.textcolor_gray_red);
		submitText.setTextColor(colors);
		submitText.setOnClickListener(this);

		// getLongExtra autoboxes a default of 0, so draftId is 0 rather than null when no draft id
		// was passed.
		draftId = getIntent().getLongExtra("id", 0);
		recipeId = getIntent().getStringExtra("recipe_id");
		recipeName = getIntent().getStringExtra("recipe_title");
		reportId = getIntent().getStringExtra("report_id");
		reportType = getIntent().getStringExtra("report_type");
		reportPrivacy = getIntent().getBooleanExtra("reportPrivaty", false);
		isHelper = getIntent().getBooleanExtra("isHelper", false);
		if (reportPrivacy) minTextLength = 2;
		else minTextLength = 10;
		tag = getIntent().getStringExtra("tag");
		activityId = getIntent().getStringExtra("eventinfo");

		// 初始化视图
		initViews();
		// 数据加载
		if (draftId != null && draftId > 0) {// 草稿发布
			loadDraft();
		}
		else if (getIntent().getBooleanExtra("choosePic", false)) {
			pickImages();
		}
		else if (getIntent().getBooleanExtra("chooseUrl", false)) {
			// -2 skips the clipboard check both on this first resume and on the return from the
			// link chooser.
			resumeState = -2;
			PaiUploadChooseUrl.launch(activity);
		}
		else if (!StringUtils.isEmpty(tag)) {
			// Example: tag "abc" gives "#abc#" with the cursor at 5, just after the closing '#'.
			inputMsg.setText("#" + tag + "#");
			inputMsg.setSelection(tag.length() + 2);
		}
		else {
			if (!StringUtils.isEmpty(recipeName) && !StringUtils.isEmpty(recipeId)) {// 菜谱修改
				inputTitle.setText("修改菜谱：" + recipeName);
				inputTitle.setEnabled(false);
				inputTitle.setFocusable(false);
				inputMsg.setHint("请填写您需要修改的位置和修改内容，如需修改图片，直接点击下方加号上传图片即可。");
			}
			else if (!StringUtils.isEmpty(reportId) && !StringUtils.isEmpty(reportType)) {// 举报
				inputTitle.setText("举报：" + reportType);
				inputTitle.setEnabled(false);
				inputTitle.setFocusable(false);
				inputMsg.setHint("举报详细说明（必填）");
			}
			else {
				loadQuoteFromIntent();
			}
		}

		// Recipe, report and helper modes relabel the button and keep the topic controls hidden.
		// Plain notes show them, which also turns on topic highlighting, and load running events.
		if (isHelper || !StringUtils.isEmpty(recipeId) || !StringUtils.isEmpty(reportId)) {
			submitText.setText("提交");
		}
		else {
			bottomTipIcon.setVisibility(View.VISIBLE);
			bottomTipText.setVisibility(View.VISIBLE);
			loadDoingEvents();
		}
	}

	/**
	 * Returns false for URLs outside the hard-coded article prefix. For matching URLs it returns
	 * true at once and fetches the page on a worker thread with a 10 s timeout, scanning script
	 * tags for three variable assignments. It sends message 3 even when nothing was found (the
	 * preview then shows the bare URL) and message 4 on an I/O error.
	 */
	private boolean parseWechatUrl(String url) {
		if (!url.startsWith("https://mp.weixin.qq.com/")) return false;
		new Thread() {
			@Override
			public void run() {
				super.run();
				String pic = null;
				String title = null;
				String depict = null;
				try {
					Connection conn = Jsoup.connect(url);
					conn.timeout(10000);
					conn.ignoreContentType(true);

					// 获取页面中script元素
					ArrayList<Element> scripts = conn.get().getElementsByTag("script");
					if (scripts != null && scripts.size() > 0) {
						for (Element element : scripts) {
							String scriptString = element.toString();
							Matcher metaGroup = wechatMetaPattern.matcher(scriptString);
							while (metaGroup.find()) {
								String meta = metaGroup.group(0);
								// Removes the declaration up to the opening quote and the closing
								// quote with its semicolon, leaving only the quoted value.
								if (meta.matches("var\\s+cdn_url_1_1\\s*=\\s*\".*\";")) pic = meta.replaceAll("var\\s+cdn_url_1_1\\s*=\\s*\"|\";", "");
								else if (meta.matches("var\\s+msg_title\\s*=\\s*\".*\";"))
									title = meta.replaceAll("var\\s+msg_title\\s*=\\s*\"|\";", "");
								else if (meta.matches("var\\s+msg_desc\\s*=\\s*\".*\";"))
									depict = meta.replaceAll("var\\s+msg_desc\\s*=\\s*\"|\";", "");
							}
						}
					}

					// These fields are written on the worker thread and read on the main thread
					// once the handler message arrives.
					linkTitle = title;
					linkPic = pic;
					linkDesc = depict;
					linkUrl = url;
					handler.sendEmptyMessage(3);
					return;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(4);
			}

		}.start();
		return true;
	}

	// 处理选中
	private void parseUrl(String url) {
		// linkUrl is cleared first so a publish during parsing does not send the previous link;
		// the parse callbacks set it again.
		linkUrl = null;
		urlTitleText.setText("正在解析…");
		urlImage.setImageBitmap(null);
		urlLayout.setVisibility(View.VISIBLE);
		// 解析
		if (!parseWechatUrl(url)) {
			parseUrlRemote(url);
		}
	}

	/**
	 * Asks the server to parse the URL. A reply without a url key is routed to onFailure with code
	 * -23. onFailure hides the preview and shows the error message.
	 */
	private void parseUrlRemote(String url) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("url", url);
		MscHttp.postMap(activity, "urlparser_index", params, new ResponseCallback() {
			@Override
			public void onSuccess(String data) {
				// 解析url结果
				JSONObject urlObj = JSON.parseObject(data);
				if (urlObj == null || !urlObj.containsKey("url")) {
					this.onFailure("链接解析失败！", -23);
					return;
				}
				linkTitle = urlObj.getString("title");
				linkPic = urlObj.getString("pic");
				linkDesc = urlObj.getString("description");
				linkUrl = urlObj.getString("url");

				handler.sendEmptyMessage(3);
			}

			@Override
			public void onFailure(String errMsg, int errCode) {
				urlLayout.setVisibility(View.GONE);
				ToastUtil.showToast(activity, errMsg);
			}
		});
	}

	/**
	 * Cuts the string at the first '&' when it appears after index 0. Example: "a.jpg?w=1&h=2"
	 * becomes "a.jpg?w=1".
	 */
	private String trimUrlParams(String url) {
		if (StringUtils.isEmpty(url)) return url;
		int paramsIndex = url.indexOf('&');
		if (paramsIndex > 0) url = url.substring(0, paramsIndex);
		return url;
	}

	/**
	 * Removes whitespace strictly inside a topic span when it touches a '#' or another whitespace
	 * already marked. Example: "# ab #" becomes "#ab#". The forward pass removes from the end so
	 * indexes stay valid. The backward pass catches runs the forward pass missed, as in "#a  #",
	 * where only the space next to the closing '#' is marked at first. Span indexes come from the
	 * last updateTopicSpans run.
	 */
	private String stripTopicSpaces(String content) {
		if (StringUtils.isEmpty(content)) return content;
		if (topicSpans.isEmpty()) return content;
		ArrayList<Integer> spaces = new ArrayList<>();
		for (int i = 0; i < content.length(); i++) {
			char current = content.charAt(i);
			if (current != ' ' && current != '\t' && current != '\n') continue;
			for (int j = topicSpans.size() - 1; j >= 0; j--) {
				if (topicSpans.get(j).get("startIndex") >= i || topicSpans.get(j).get("endIndex") <= i) continue;
				if (content.charAt(i - 1) != '#' && content.charAt(i + 1) != '#' && !spaces.contains(i - 1) && !spaces.contains(i + 1)) continue;
				spaces.add(i);
			}
		}
		if (!spaces.isEmpty()) {
			for (int i = spaces.size() - 1; i >= 0; i--) {
				content = content.substring(0, spaces.get(i)) + content.substring(spaces.get(i) + 1, content.length());
			}
		}
		spaces.clear();
		for (int i = content.length() - 1; i >= 0; i--) {
			char current = content.charAt(i);
			if (current != ' ' && current != '\t' && current != '\n') continue;
			for (int j = topicSpans.size() - 1; j >= 0; j--) {
				if (topicSpans.get(j).get("startIndex") >= i || topicSpans.get(j).get("endIndex") <= i) continue;
				if (content.charAt(i - 1) != '#' && content.charAt(i + 1) != '#' && !spaces.contains(i - 1) && !spaces.contains(i + 1)) continue;
				spaces.add(i);
			}
		}
		if (!spaces.isEmpty()) {
			for (int i = 0; i < spaces.size(); i++) {
				content = content.substring(0, spaces.get(i)) + content.substring(spaces.get(i) + 1, content.length());
			}
		}
		return content;
	}

	/**
	 * Pairs '#' characters from left to right and highlights each pair. Adjacent "##" does not
	 * pair: the second '#' becomes the new opener. Example: "#a#b#" pairs positions 0 and 2 and
	 * leaves 4 unpaired. A single '#' just typed opens the topic search.
	 */
	private void updateTopicSpans(Editable editable) {
		topicSpans.clear();
		if (editable == null || editable.length() < 1) {
			topicSpanCount = 0;
			return;
		}
		int singleIndex = -1;
		for (int i = 0; i < editable.length(); i++) {
			if (editable.charAt(i) == '#') {
				if (singleIndex >= 0 && singleIndex != i - 1) {// double index
					final HashMap<String, Integer> data = new HashMap<>();
					data.put("startIndex", singleIndex);
					data.put("endIndex", i);
					topicSpans.add(data);
					// The typed '#' closed a pair, so it is a topic's end rather than a request
					// for the topic search.
					if (topicTipIndex == singleIndex || topicTipIndex == i) topicTipIndex = -2;
					singleIndex = -1;
				}
				else singleIndex = i;
			}
		}
		int lastCursorIndex = inputMsg.getSelectionStart();
		if (topicSpans.size() < 1) {
			if (topicSpanCount > 0) {
				topicSpanCount = 0;
				ignoreTextChange = true;
				editable.clearSpans();
				// Reapplying the text fires the watcher again; ignoreTextChange, set above, makes
				// that call return without rebuilding.
				inputMsg.setText(editable);
				inputMsg.setSelection(lastCursorIndex);
			}
			if (topicTipIndex >= 0) {
				topicTipIndex = -1;
				openTipSearch(false);
			}
		}
		else {
			topicSpanCount = topicSpans.size();
			editable.clearSpans();
			for (final HashMap<String, Integer> span : topicSpans) {
				editable.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xFFFF6767);
						ds.setUnderlineText(false);
					}

				}, span.get("startIndex"), span.get("endIndex") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			ignoreTextChange = true;
			inputMsg.setText(editable);
			inputMsg.setSelection(lastCursorIndex);
			if (topicTipIndex >= 0) {
				topicTipIndex = -1;
				openTipSearch(false);
			}
		}
	}

	/**
	 * 更新提交按钮状态
	 */
	private void updateSubmitState() {
		// Marks the button selected under the same rule publish enforces: non-blank text, plus
		// images or at least minTextLength characters that are not spaces, tabs or newlines.
		submitText.setSelected(!StringUtils.isEmpty(inputMsg.getText().toString().trim()) && (!picAdapter.getImageList().isEmpty() || inputMsg.getText().toString().replace(" ", "").replace("\t", "").replace("\n", "").length() >= minTextLength));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clipboard check after 200 ms only when no skip is pending; see resumeState for the skip
		// states.
		if (resumeState == 0) {
			handler.sendEmptyMessageDelayed(7, 200);
		}
		else if (resumeState == -2) {// 跨越一次
			resumeState = -1;
		}
		else if (resumeState == -1) {
			resumeState = 0;
		}
		if (focusOnResume == 0) return;
		if (focusOnResume == 1) {
			focusOnResume = 0;
			handler.sendEmptyMessageDelayed(5, 500);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener and stops the client only if locating was ever started.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Text-only notes go straight to submitPai. Otherwise the OSS client is obtained once on a
	 * worker thread, which sends message 1 to start uploading or message 2 to fail.
	 */
	public void uploadImages() {
		if (picAdapter.getImageList() == null || picAdapter.getImageList().isEmpty()) {
			submitPai();
			return;
		}
		if (ossClient == null) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// oss
						ossClient = OssClientHolder.getOssClient();
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			}.start();
		}
		else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Uploads image index and, on success, chains to the next one; after the last it calls
	 * submitPai, so uploads run strictly one after another. A missing file or any upload failure
	 * ends the publish through onPublishFailed. CRC64 checking is turned on for each put.
	 */
	private void uploadPicAt(final int index) {
		String entryTag = "pai";
		final String objectKey = OssClientHolder.buildAttachmentPath(picAdapter.getImageList().get(index), entryTag);
		File file = new File(picAdapter.getImageList().get(index));
		if (!file.exists()) {
			onPublishFailed(null);
			ToastUtil.showToast(MscApp.instance, "获取图片文件失败");
			return;
		}

		PutObjectRequest put = new PutObjectRequest("valdadex", objectKey, picAdapter.getImageList().get(index));
		put.setCRC64(OSSRequest.CRC64Config.YES);
		ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				if (uploadedPicUrls == null) uploadedPicUrls = new ArrayList<>();
				// Because uploads run in sequence, keys are appended in the same order as the
				// image list.
				uploadedPicUrls.add(objectKey);
				if (index < picAdapter.getImageList().size() - 1) {
					uploadPicAt(index + 1);
				}
				else {
					submitPai();
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				onPublishFailed(null);
			}
		});
	}

	/**
	 * Uses the application context for the request so the callback does not depend on this
	 * activity.
	 */
	private void submitPai() {
		if (uploadedPicUrls != null) params.put("pics", uploadedPicUrls);
		MscHttp.postMap(MscApp.instance, "pai_uploadPai", params, new ResponseCallback() {
			@Override
			public void onSuccess(String data) {
				onPublishSuccess();
			}

			@Override
			public void onFailure(String errMsg, int errCode) {
				onPublishFailed(errMsg);
			}

		});
	}

	/**
	 * Deletes the source draft and posts the refresh event before finishing. The message reads
	 * "submitted" in the special modes and "note published" otherwise.
	 */
	private void onPublishSuccess() {
		String msg = isHelper || !StringUtils.isEmpty(recipeId) || !StringUtils.isEmpty(reportId) ? "提交成功" : "笔记发布成功";
		showProgress(msg);
		ToastUtil.showToast(MscApp.instance, msg);
		if (draftId != null) {
			UserLocalCache.deletePaiDraft(draftId);
			// 发送更新
			notifyPaiChanged();
		}
		finish();
	}

	/**
	 * With no server message, the default text says the note was saved to drafts. The existing
	 * draft is updated when draftId is non-zero, otherwise a new one is made. Link and quote are
	 * saved only if publish built the quotes entry. Recipe and report data share the recipeid and
	 * recipeName columns, which loadDraft tells apart by classid.
	 */
	private void onPublishFailed(String msg) {
		String msg1 = msg == null ? "笔记发布失败，已保存到草稿箱" : msg;
		showProgress(msg1);
		ToastUtil.showToast(MscApp.instance, msg1);
		// 存入数据库
		PaiDraftDB draft = (draftId != null && draftId != 0) ? UserLocalCache.findPaiDraft(draftId) : null;
		if (draft == null) draft = new PaiDraftDB();
		// 基本
		if (params.containsKey("title")) draft.setTitle(params.get("title").toString());
		if (params.containsKey("content")) draft.setContent(params.get("content").toString());
		if (params.containsKey("county")) draft.setCounty(params.get("county").toString());
		if (params.containsKey("city")) draft.setCity(params.get("city").toString());
		if (params.containsKey("province")) draft.setProvince(params.get("province").toString());
		if (params.containsKey("seat")) draft.setSeat(params.get("seat").toString());
		if (params.containsKey("classify")) draft.setClassid(params.get("classify").toString());
		// 引用
		if (params.containsKey("quotes")) {
			if (!StringUtils.isEmpty(linkUrl)) {
				draft.setUrl(linkUrl);
				draft.setUrltitle(linkTitle);
				draft.setUrldesc(linkDesc);
				draft.setUrlpic(linkPic);
			}
			if (!StringUtils.isEmpty(quoteId) && !StringUtils.isEmpty(quoteType)) {
				draft.setQuoteid(quoteId);
				draft.setQuotetype(quoteType);
				draft.setQuotetitle(quoteTitle);
				draft.setQuotedesc(quoteDesc);
				draft.setQuotepic(quotePic);
			}
		}
		// 菜谱及举报
		if (!StringUtils.isEmpty(recipeId) && !StringUtils.isEmpty(recipeName)) {
			draft.setRecipeid(recipeId);
			draft.setRecipeName(recipeName);
		}
		else if (!StringUtils.isEmpty(reportId) && !StringUtils.isEmpty(reportType)) {
			draft.setRecipeid(reportId);
			draft.setRecipeName(reportType);
		}
		// 图片追加
		if (picAdapter.getImageList() != null && !picAdapter.getImageList().isEmpty()) draft.setPics(JSON.toJSONString(picAdapter.getImageList()));
		UserLocalCache.savePaiDraft(draft);
		// 发送更新
		notifyPaiChanged();
		// 跳转到草稿箱Activity
		DraftActivity.start(activity, 1);
		finish();
	}

	/**
	 * Posts event 10012 with type "pai", the same event handler message 6 posts.
	 */
	private void notifyPaiChanged() {
		EventMessage eventMessage = new EventMessage(10012);
		eventMessage.put("type", "pai");
		EventBus.getDefault().post(eventMessage);
	}

}
