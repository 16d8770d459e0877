/*
 * Builds a pai post from a list of picture paths and a mood text, then uploads it or keeps it as a
 * draft. Paths come from a restored draft, from the gallery ids in the intent and from later picks
 * through the photo popup, and each change redraws the list of file names. upload() checks the
 * login and the pictures, then posts the fields and files. onPause stores an unsent form through
 * DraftManager and keeps the returned draftId for the next save.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallafen.tianxiameishi.android.domain.PaiUploadInfo;
import com.jallafen.tianxiameishi.android.draft.DraftManager;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A new pai: its pictures ("ids" from the gallery, or a draft's "draftId") and its mood text,
 * for an event when "hdid" is given. 发布 uploads it; leaving keeps it as a draft.
 */
public class PaiUploadActivity extends DraftUploadActivity {

	EditText moodEdit;
	LinearLayout picLayout;
	/**
	 * Picture files in the order they are numbered pic0, pic1 and so on; the first one is also the
	 * draft's cover.
	 */
	final ArrayList<String> paths = new ArrayList<String>();
	String hdid;
	String hdname;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("上传随拍");
		drafts = new DraftManager(this);
		hdid = getIntent().getStringExtra("hdid");
		hdname = getIntent().getStringExtra("hdname");
		draftId = getIntent().getStringExtra("draftId");
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(20, 20, 20, 20);
		if (hdname != null) {
			TextView event = new TextView(this);
			event.setText("活动: " + hdname);
			form.addView(event);
		}
		moodEdit = new EditText(this);
		moodEdit.setHint("说点什么吧...");
		form.addView(moodEdit);
		picLayout = new LinearLayout(this);
		picLayout.setOrientation(LinearLayout.VERTICAL);
		form.addView(picLayout);
		Button add = new Button(this);
		add.setText("添加图片");
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoPopup();
			}
		});
		form.addView(add);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(form);
		setContentView(scroll);
		// Draft pictures are read before the intent's gallery ids, so a reopened draft keeps its
		// own pictures first and any new ones follow.
		if (draftId != null) {
			for (HashMap<String, String> draft : drafts.getDrafts()) {
				if (draftId.equals(draft.get("id"))) {
					// The draft's data field holds the Gson JSON that onPause wrote from
					// buildInfo, so each step map carries one pic path.
					PaiUploadInfo info = new Gson().fromJson(draft.get("data"), PaiUploadInfo.class);
					moodEdit.setText(info.mood);
					for (HashMap<String, String> step : info.steps) {
						paths.add(step.get("pic"));
					}
				}
			}
		}
		Object ids = getIntent().getSerializableExtra("ids");
		if (ids instanceof ArrayList) {
			paths.addAll(MediaPaths.of(this, (ArrayList<Integer>) ids));
		}
		showPictures();
	}

	final void showPictures() {
		picLayout.removeAllViews();
		for (String path : paths) {
			TextView row = new TextView(this);
			row.setText(new File(path).getName());
			picLayout.addView(row);
		}
	}

	@Override
	protected void onImageIdsPicked(ArrayList<Integer> arrayList) {
		paths.addAll(MediaPaths.of(this, arrayList));
		showPictures();
	}

	@Override
	protected void onImagePathsPicked(ArrayList<String> arrayList) {
		paths.addAll(arrayList);
		showPictures();
	}

	@Override
	protected void onImagePathPicked(String path) {
		paths.add(path);
		showPictures();
	}

	PaiUploadInfo buildInfo() {
		PaiUploadInfo info = new PaiUploadInfo();
		info.os = "android";
		info.type = "pai";
		info.device = android.os.Build.MODEL;
		info.mood = moodEdit.getText().toString().trim();
		info.name = info.mood;
		// An empty list gives a null cover, for example in a draft saved with only mood text.
		info.cover = paths.isEmpty() ? null : paths.get(0);
		for (String path : paths) {
			HashMap<String, String> step = new HashMap<String, String>();
			step.put("pic", path);
			info.steps.add(step);
		}
		return info;
	}

	@Override
	final void upload() {
		if (app.userInfo.getSid() == null) {
			ToastUtil.showTextToast(this, "请先登录");
			return;
		}
		if (paths.isEmpty()) {
			ToastUtil.showTextToast(this, "请添加图片");
			return;
		}
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("mood", moodEdit.getText().toString().trim());
		fields.put("befrom", "msc_android");
		if (hdid != null) {
			fields.put("hdid", hdid);
		}
		HashMap<String, File> files = new HashMap<String, File>();
		// Each picture gets its own field name, so three paths are sent as pic0, pic1 and pic2.
		for (int i = 0; i < paths.size(); i++) {
			files.put("pic" + i, new File(paths.get(i)));
		}
		post("paiupload", fields, files);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A draft is saved only when the post was not sent and something was entered; mood text
		// with no pictures still counts.
		if (!sent && (!paths.isEmpty() || moodEdit.getText().length() > 0)) {
			PaiUploadInfo info = buildInfo();
			// The returned id is kept in draftId and passed back on the next pause.
			draftId = drafts.saveDraft(draftId, "pai", info.mood, info.cover, new Gson().toJson(info));
		}
	}
}
