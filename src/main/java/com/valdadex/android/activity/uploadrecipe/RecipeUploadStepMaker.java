/*
 * Builds and maintains a recipe's step editor: a container of step item views, plus buttons to add
 * an empty step, pick many images, or open the step manager screen. initView must run once before
 * setData, which creates the view list and fills it. Step views are added on the main thread by
 * handler, while background threads post one message per step or image every 200 ms. Each step
 * view receives uploadNext as its callback, and the hosting activity forwards picker results and
 * upload events through handleActivityResult and updateUploadState.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.modle.RecipeUploadMamagerStepModle;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecipeUploadStepItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeUploadStepMaker extends RelativeLayout {


	private MscBaseActivity activity;

	private View contentView;
	private LinearLayout stepContainer;
	private View bannerView;
	private String recipeId;
	/**
	 * Created by setData; one entry per child of stepContainer, in the same order.
	 */
	private List<RecipeUploadStepItemView> stepViews;

	private StepListener listener;

	/**
	 * Picker request code whose results are added as a batch of image steps.
	 */
	private int requestCode = 202;

	private boolean initialized = false;

	public RecipeUploadStepMaker(Context context) {
		this(context, null);
	}

	public RecipeUploadStepMaker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecipeUploadStepMaker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void addImageStep(String imagePath) {
		RecipeUploadStepItemView suiv = new RecipeUploadStepItemView(activity);
		// stepViews.size() before the add is the new step's zero-based index.
		suiv.setup(activity, recipeId, stepViews.size(), imagePath, () -> uploadNext());
		stepViews.add(suiv);
		stepContainer.addView(suiv);
	}

	private void addStepFromMap(HashMap<String, String> data) {
		RecipeUploadStepItemView suiv = new RecipeUploadStepItemView(activity);
		suiv.setup(activity, recipeId, stepViews.size(), data, () -> uploadNext());
		stepViews.add(suiv);
		stepContainer.addView(suiv);
	}

	private void addEmptyStep() {
		RecipeUploadStepItemView suiv = new RecipeUploadStepItemView(activity);
		suiv.setup(activity, recipeId, stepViews.size(), () -> uploadNext());
		stepViews.add(suiv);
		stepContainer.addView(suiv);

		// Only a step added empty takes focus for typing.
		suiv.focusNote();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 2 only calls uploadNext. Message 1 adds a step chosen by obj type: a map
			// rebuilds a saved step, a string is an image path, anything else adds an empty step.
			if (msg.what == 2) {
				uploadNext();
				return;
			}

			if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
				addStepFromMap((HashMap<String, String>) msg.obj);
			}
			else if (msg.obj != null && msg.obj instanceof String) {
				addImageStep((String) msg.obj);
			}
			else {
				addEmptyStep();
			}
		}
	};

	/**
	 * Starts at most one upload per call: any view in image state 3 stops it, otherwise the first
	 * view in state 2 gets uploadImage. Example: states [1, 2, 2] start the second view; [3, 2]
	 * start nothing until uploadNext runs again.
	 */
	private synchronized void uploadNext() {
		if (stepViews.isEmpty()) {
			return;
		}

		for (RecipeUploadStepItemView siiv : stepViews) {
			if (siiv.getImageState() == 3) {
				return;
			}
		}

		for (RecipeUploadStepItemView siiv : stepViews) {
			if (siiv.getImageState() == 2) {
				siiv.uploadImage();
				return;
			}
		}
	}

	/**
	 * Releases each step view after detaching them; does nothing when the list is null or empty.
	 */
	public void clearSteps() {
		if (stepViews != null && stepViews.size() > 0) {
			stepContainer.removeAllViews();
			for (RecipeUploadStepItemView suiv : stepViews) {
				suiv.release();
			}
			stepViews.clear();
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode) {
			final ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
			if (imagePaths != null && !imagePaths.isEmpty()) {

				// A lone untouched step is dropped rather than kept ahead of the picked images.
				if (stepViews != null && stepViews.size() == 1 && stepViews.get(0).isStepEmpty()) {
					stepViews.clear();
					stepContainer.removeAllViews();
				}

				// Posts each path 200 ms apart, each followed by message 2 so uploadNext can start
				// a pending image; stops early once the activity is finished.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							for (String imagePath : imagePaths) {
								if (activity == null || activity.finished) {
									return;
								}
								handler.sendMessage(handler.obtainMessage(1, imagePath));
								Thread.sleep(200);
								handler.sendEmptyMessage(2);
							}
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			return;
		}

		// Codes from 1700 to 1700 + size - 1 go to one step view; e.g. 1702 goes to the third.
		if (requestCode >= 1700 && requestCode < 1700 + stepViews.size()) {
			stepViews.get(requestCode - 1700).onImagePicked(requestCode, resultCode, data);
		}
	}

	/**
	 * activity and recipeId are refreshed on every call, but inflation and listeners happen only
	 * the first time.
	 */
	public void initView(MscBaseActivity activity, String recipeId) {
		this.activity = activity;
		this.recipeId = recipeId;

		if (initialized)
			return;
		initialized = true;

		contentView = activity.getLayoutInflater().inflate(R.layout.lay_recipeupload_step, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(lp);
		addView(contentView);

		stepContainer = (LinearLayout) contentView.findViewById(R.id.lay_recipeupload_step_stepsparent);
		contentView.findViewById(R.id.lay_recipeupload_step_addone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addEmptyStep();
			}
		});


		contentView.findViewById(R.id.lay_recipeupload_step_addarray).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageSelectorStarter.start(RecipeUploadStepMaker.this.activity, requestCode, false, 50);
			}
		});

		bannerView = contentView.findViewById(R.id.lay_recipeupload_step_banner);
		bannerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<RecipeUploadMamagerStepModle> tempSteps = new ArrayList<RecipeUploadMamagerStepModle>();
				for (RecipeUploadStepItemView stepItemView : stepViews) {
					// Blocks while any image is in state 2 or 3, and sends only steps that have a
					// step id.
					if (stepItemView.getImageState() == 3 || stepItemView.getImageState() == 2) {
						ToastUtil.showToastWithGravity(RecipeUploadStepMaker.this.activity, "请等待步骤图上传完成", Gravity.CENTER, 0, 0);
						return;
					}
					
					if (!StringUtils.isEmpty(stepItemView.getStepId())) {
						tempSteps.add(stepItemView.getManagerData());
					}
				}
				
				if (tempSteps.isEmpty()) {
					return;
				}
				
				RecipeUploadManegerStep.launch(RecipeUploadStepMaker.this.activity, recipeId, JSON.toJSONString(tempSteps));
			}
		});
	}

	public void updateUploadState(EventMessage eventMessage) {
		if (activity == null || activity.finished) {
			return;
		}

		if (stepViews == null || stepViews.isEmpty()) {
			return;
		}

		// The event id is matched against each view's get_tempId; only the first match is updated.
		String taskId = eventMessage.getString("id");
		boolean isUpdateProgress = eventMessage.getBoolean("isUpdateProgress");
		// Progress events update the bar and return without reading state.
		if (isUpdateProgress) {
			long currentSize = eventMessage.getLong("currentSize");
			long totalSize = eventMessage.getLong("totalSize");

			for (int i = 0; i < stepViews.size(); i++) {
				if (stepViews.get(i).get_tempId().equals(taskId)) {
					stepViews.get(i).setProgress(currentSize, totalSize);
					break;
				}
			}

			return;
		}

		String state = eventMessage.getString("state");
		if (state != null) {
			for (int i = 0; i < stepViews.size(); i++) {
				if (stepViews.get(i).get_tempId().equals(taskId)) {
					// State "3" calls resubmitLocalImage and "2" calls retryUpload; other states
					// are ignored.
					if (state.equals("3")) {
						stepViews.get(i).resubmitLocalImage();
					}
					else if (state.equals("2")) {
						stepViews.get(i).retryUpload();
					}
					break;
				}
			}
		}
	}

	/**
	 * Fails at the first view in image state 2 or 3, at -2 after telling the listener which view,
	 * or silently at -3. -1 views are skipped and other results count. Example: results 0, -1, 0,
	 * -1, 0 count three and pass.
	 */
	public boolean validateSteps() {
		int stepCount = 0;
		for (RecipeUploadStepItemView stepItemView : stepViews) {
			if (stepItemView.getImageState() == 3 || stepItemView.getImageState() == 2) {
				//先提示图片在上传中
				ToastUtil.showToastWithGravity(activity, "请等待步骤图上传完成", Gravity.CENTER, 0, 0);
				return false;
			}

			int validResult = stepItemView.validateStep();
			if (validResult == -2) {
				//当前View错误，交给监听处理
				if (listener != null) {
					listener.onStepInvalid(stepItemView);
				}
				return false;
			}

			if (validResult == -3) {
				return false;
			}

			if (validResult == -1) {
				//不计入步骤数
				continue;
			}

			//计入有效步骤数
			stepCount++;
		}

		// Fewer than three counted steps reports the whole maker to the listener.
		if (stepCount < 3) {
			ToastUtil.showToastWithGravity(activity, "请至少添加三个步骤！", Gravity.CENTER, 0, 0);
			if (listener != null) {
				listener.onStepInvalid(this);
			}
			return false;
		}

		return true;
	}

	public boolean hasUploading() {
		for (RecipeUploadStepItemView stepItemView : stepViews) {
			if (stepItemView.getImageState() == 3 || stepItemView.getImageState() == 2) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Calls checkAndSaveNote(false) on every view and always returns true.
	 */
	public boolean cancelPendingUploads() {
		for (RecipeUploadStepItemView stepItemView : stepViews) {
			stepItemView.checkAndSaveNote(false);
		}

		return true;
	}

	public interface StepListener{
		public void onStepInvalid(View invalidView);
	}

	public void set_listener(StepListener listener) {
		this.listener = listener;
	}

	public void setData(final RecipeInfoModle data) {
		// Replaced before the thread starts, so the handler's add methods append to a fresh list;
		// stepContainer needs initView first. With no saved steps, a single empty step is added.
		stepViews = new ArrayList<RecipeUploadStepItemView>();
		stepContainer.removeAllViews();

		if (data != null && data.steps != null && !data.steps.isEmpty()) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Each saved step map goes out as message 1, 200 ms apart, stopping once the
					// activity is finished.
					for (HashMap<String, String> step : data.steps) {
						if (activity == null || activity.finished) {
							return;
						}
						try {
							handler.sendMessage(handler.obtainMessage(1, step));
							Thread.sleep(200);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			return;
		}

		addEmptyStep();
	}
}
