/*
 * Lets the user edit one menu's title, description and cover image, or delete the menu, and
 * reports the outcome to the screen that opened it. The extras passed to start are read in
 * onCreate into fields that prefill the inputs and are kept unchanged, so saveMenuInfo can compare
 * the inputs against them and skip the request when nothing changed. A picked image arrives in
 * onActivityResult as imagePath, which both counts as a change and is uploaded as a file. A
 * successful save or delete posts an EventMessage with code 10015, sets a RESULT_OK intent and
 * closes with the slide-down transition from finish.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MenuEditActivity extends MscBaseActivity {
	private TextView rightText;
	/**
	 * Server id of the menu: sent as "id" when saving and as "collectid" when deleting.
	 */
	private String collectId;
	/**
	 * These three keep the values passed in at launch and are never overwritten, so they act as
	 * the baseline for detecting edits.
	 */
	private String subject;
	private String message;
	private String imageUrl;
	private EditText titleInput;
	private EditText msgInput;

	private View imageUpdateView;
	private View imageUploadView;
	private ImageView imageView;

	private TextView msgCount;

	/**
	 * Local path of a newly picked image. It stays null until the picker returns, and any
	 * non-empty value makes a save go to the server even if the text is unchanged.
	 */
	private String imagePath;
	private int imageRequestCode = 2341;
	/**
	 * Edge length in pixels of the preview (100dp converted in onCreate), used both for the remote
	 * image and for a picked one.
	 */
	private int imageSize;

	/**
	 * The extra keys written here must match those read in onCreate. The entry animation pairs
	 * with the exit animation played in finish.
	 */
	public static void start(final Activity activity, String id, String subject, String msg,
			String imageUrl) {
		Intent intent = new Intent(activity, MenuEditActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("subject", subject);
		intent.putExtra("msg", msg);
		intent.putExtra("imgurl", imageUrl);
		activity.startActivityForResult(intent, 2342);
		activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.anim_silent);
	}

	/**
	 * Null and empty count as equal: original subject null with trimmed input "" gives true.
	 * Otherwise both must be non-empty and equal, so "a" against "" gives false.
	 */
	private boolean isSameText(String str1, String str2) {
		if (StringUtils.isEmpty(str1) && StringUtils.isEmpty(str2)) {
			return true;
		} else if (!StringUtils.isEmpty(str1) && !StringUtils.isEmpty(str2) && str1.equals(str2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The delete request is sent only from the dialog's positive button. Its result carries
	 * "delete"=true, so the caller can tell a deletion from an edit, which returns subject and
	 * message instead.
	 */
	private void confirmDeleteMenu() {
		DialogUtil.DialogClickListener positive = new DialogUtil.DialogClickListener() {
			@Override
			public void onClick() {
				HashMap<String, Object> params = new HashMap<>();
				params.put("collectid", collectId);
				MscHttp.postMap(activity, "collect_deleteCollect", params, new ResponseCallback() {
					@Override
					public void onFailure(String msg, int tag) {
						ToastUtil.showToast(activity, msg);
					}

					@Override
					public void onSuccess(String msg) {
						// Same event code as after a successful save.
						EventBus.getDefault().post(new EventMessage(10015));
						Intent intent = new Intent();
						intent.putExtra("delete", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		};
		DialogUtil.showDialog(activity, "", "确定删除菜单吗？", "确定", "取消", positive, null, null);
	}

	private void saveMenuInfo() {
		// The title is trimmed before the empty check, so a title of only spaces is rejected with
		// a toast and nothing is sent.
		final String title = titleInput.getText().toString().trim();
		if (StringUtils.isEmpty(title)) {
			ToastUtil.showToast(activity, "请填写标题");
			return;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", collectId);
		params.put("subject", title);

		final String msg = msgInput.getText().toString().trim();

		// No edited text and no new image: close without a request and without setResult, so the
		// caller receives RESULT_CANCELED. Example: original message null, description left blank,
		// title unchanged, so this branch is taken.
		if (isSameText(subject, title) && isSameText(message, msg) && StringUtils.isEmpty(imagePath)) {
			finish();
			return;
		}
		// The description goes into the request only when non-empty.
		if (!StringUtils.isEmpty(msg)) {
			params.put("message", msg);
		}
		if (!StringUtils.isEmpty(imagePath)) {
			File file = new File(imagePath);
			// If the picked file no longer exists, "pic" is left out and the request still goes
			// out with the text fields.
			if (file.exists()) {
				params.put("pic", file);
			}
		}
		MscHttp.postMap(activity, "collect_editCollectInfo", params, new ResponseCallback() {
			@Override
			public void onFailure(String msg, int tag) {
				ToastUtil.showToast(activity, msg);
			}

			@Override
			public void onSuccess(String response) {
				EventBus.getDefault().post(new EventMessage(10015));
				ToastUtil.showToast(activity, "已保存");
				Intent intent = new Intent();
				intent.putExtra("subject", title);
				intent.putExtra("message", msg);
				// This returns the local path of the picked image, not a server URL. It is null
				// when only the text changed.
				intent.putExtra("imagepath", imagePath);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Every path that closes this screen ends here, including the no-change return, so the
		// slide-down exit animation always plays.
		overridePendingTransition(R.anim.anim_silent, R.anim.activity_bottom_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			// Only the first entry of "select_result" is used. The upload prompt is then hidden
			// and the update overlay shown, as in onCreate when an image URL exists.
			ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
			if (pathList != null && !pathList.isEmpty()) {
				imagePath = pathList.get(0);
				imageUploadView.setVisibility(View.GONE);
				imageUpdateView.setVisibility(View.VISIBLE);
				ImageLoader.displayInActivity(activity, imagePath, imageView, imageSize, imageSize);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.activity_menuedit_delete:
				confirmDeleteMenu();
				break;
			case R.id.activity_menuedit_img:
			case R.id.activity_menuedit_img_update:
			// The image and both overlays open the picker with a limit of one image, passing the
			// current local path along.
			case R.id.activity_menuedit_img_upload:
				boolean multiSelect = true;
				int maxCount = 1;
				ImageSelectorStarter.start(activity, imageRequestCode, multiSelect, maxCount, imagePath);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menuedit);
		setBannerTitle("编辑菜单", false);
		rightText = findViewById(R.id.base_banner_righttext);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		// The banner's right-hand text acts as the save button.
		rightText.setOnClickListener(v -> {
			saveMenuInfo();
		});

		collectId = getIntent().getStringExtra("id");
		subject = getIntent().getStringExtra("subject");
		message = getIntent().getStringExtra("msg");
		imageUrl = getIntent().getStringExtra("imgurl");

		titleInput = findViewById(R.id.activity_menuedit_title_input);
		// Titles are capped at 50 characters and descriptions at 500. The 500 must match the
		// "/500" counter below.
		MscTools.limitInputLength(activity, titleInput, 50, "菜单名不能超过50个字符");

		msgInput = findViewById(R.id.activity_menuedit_msg_input);
		MscTools.limitInputLength(activity, msgInput, 500, "菜单描述不能超过500个字符");

		msgCount = findViewById(R.id.activity_menuedit_msg_count);
		imageView = findViewById(R.id.activity_menuedit_img);
		imageUpdateView = findViewById(R.id.activity_menuedit_img_update);
		imageUploadView = findViewById(R.id.activity_menuedit_img_upload);

		msgInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 12 characters typed shows "12/500".
				msgCount.setText(s.length() + "/500");
			}
		});

		if (!StringUtils.isEmpty(subject)) {
			titleInput.setText(subject);
			// Places the cursor after the prefilled text.
			titleInput.setSelection(subject.length());
		}

		if (!StringUtils.isEmpty(message)) {
			msgInput.setText(message);
			msgInput.setSelection(message.length());
		}

		imageSize = MscTools.dpToPx(activity, 100.0F);
		// With no existing image only the upload prompt is shown. Otherwise the update overlay is
		// shown and the remote image is loaded at imageSize × imageSize.
		if (StringUtils.isEmpty(imageUrl)) {
			imageUploadView.setVisibility(View.VISIBLE);
		} else {
			imageUpdateView.setVisibility(View.VISIBLE);
			ImageLoader.displayInActivity(activity, imageUrl, imageView, imageSize, imageSize);
		}
	}

}
