/*
 * Shows a recipe's existing steps in a drag-sort list, lets the user reorder and delete them, and
 * posts the changes to the server. onCreate parses the step array from the intent into two lists.
 * The drag-sort listener edits steps in place, while originalSteps keeps the starting order and
 * supplies the index values sent on save. Deleted step ids collect in deletedStepIds. Each row's
 * delete button slides the row with a Timer-driven padding animation; the list is refreshed only
 * after the next touch, through refreshHandler and needRefresh, and bind then snaps or animates
 * the row back.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecipeUploadMamagerStepModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecipeUploadManegerStep extends MscBaseActivity {
	
	private String recipeId;
	private DragSortListView listView;
	private RecipeStepAdapter stepAdapter;
	/**
	 * Working order shown by the adapter; drop and remove change it in place.
	 */
	private ArrayList<RecipeUploadMamagerStepModle> steps = new ArrayList<RecipeUploadMamagerStepModle>();
	/**
	 * Filled from the same parsed objects as steps and never reordered, so slot i still holds the
	 * step that began at position i.
	 */
	private ArrayList<RecipeUploadMamagerStepModle> originalSteps = new ArrayList<RecipeUploadMamagerStepModle>();
	/**
	 * Non-empty ids of removed rows, sent as the "delete" list on save.
	 */
	private ArrayList<String> deletedStepIds = new ArrayList<String>();
	/**
	 * Set when a row is removed so the next bind of a slid-out row snaps its padding back instead
	 * of animating.
	 */
	private boolean stepRemoved = false;
	
	/**
	 * Request code 3; the caller gets RESULT_OK only after a successful server save.
	 */
	public static void launch(Activity activity, String recipeId, String listJson) {
		Intent intent = new Intent(activity, RecipeUploadManegerStep.class);
		intent.putExtra("json", listJson);
		intent.putExtra("id", recipeId);
		activity.startActivityForResult(intent, 3);
	}
	
	private void initBanner() {
		setBannerTitle("管理步骤");
		
		findViewById(R.id.base_banner_back).setVisibility(View.GONE);
		
		TextView se_cancel = (TextView) findViewById(R.id.base_banner_lefttext);
		se_cancel.setText("取消");
		se_cancel.setTextSize(16);
		se_cancel.setVisibility(View.VISIBLE);
		se_cancel.setOnClickListener(this);
		
		TextView search = (TextView) findViewById(R.id.base_banner_righttext);
		search.setText("保存");
		search.setTextSize(16);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(this);
	}
	
	/**
	 * Set by a delete-button press and cleared by the adapter's notifyDataSetChanged, so the
	 * delayed touch message refreshes only once after a press.
	 */
	private boolean needRefresh = false;
	/**
	 * Position of the row slid out by its delete button, or -1; bind animates only that row back.
	 */
	private int swipedPosition = -1;
	/**
	 * Handles the message posted 300 ms after a list touch; rebinding the rows then lets bind
	 * reset a slid row.
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (needRefresh) {
				stepAdapter.notifyDataSetChanged();
			}
		}
	};
	private void initListView() {
		listView = (DragSortListView) findViewById(android.R.id.list);
		listView.setDivider(null);
		listView.setDragSortListener(new DragSortListView.DragSortListener() {
			@Override
			public void remove(int position) {
				// Only steps that already have a stepid are reported for deletion; rows without
				// one are just dropped from the list.
				if (!StringUtils.isEmpty(steps.get(position).stepid)) {
					deletedStepIds.add(steps.get(position).stepid);
				}
				
				steps.remove(position);
				
				stepRemoved = true;
				stepAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void drop(int from, int to) {
				// Removing before inserting means to is read against the shortened list, e.g.
				// moving from 0 to 2 in [A,B,C] gives [B,C,A].
				RecipeUploadMamagerStepModle item = steps.get(from);
				steps.remove(from);
				steps.add(to, item);
				stepAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void drag(int from, int to) {
			}
		});
		
		// Every touch on the list queues a delayed message, which the handler ignores unless
		// needRefresh is set.
		listView.set_dragSortTouchListener((view, event) -> refreshHandler.sendEmptyMessageDelayed(1, 300));
		
		listView.setAdapter(stepAdapter);
	}
	
	private void confirmExit() {
		DialogUtil.showDialog(RecipeUploadManegerStep.this, "", "是否保存编辑？", "保存", "不保存", new DialogUtil.DialogClickListener() {
			@Override
			public void onClick() {
				saveSteps();
			}
		}, new DialogUtil.DialogClickListener() {
			@Override
			public void onClick() {
				RecipeUploadManegerStep.this.finish();
			}
		}, null);
	}
	
	private boolean saving = false;
	private HashMap<String, Object> requestParams = new HashMap<String, Object>();
	private List<RecipeStepAdapter.StepViewHolder> stepHolders = new ArrayList<RecipeStepAdapter.StepViewHolder>();
	private void saveSteps() {
		// Blocks a second request while one is in flight; both callbacks clear the flag.
		if (saving) {
			return;
		}
		
		List<String> delete = new ArrayList<String>();
		HashMap<String, Integer> sort = new HashMap<String, Integer>();
		// Pairs each current position with the original index at that slot, plus one. Example: if
		// originalSteps carries indices 0, 1, 2 and the last step is dragged to the top, its id
		// maps to 1, the former first step to 2 and the former second to 3. Steps without an id
		// are skipped.
		for (int i = 0; i < steps.size(); i++) {
			if (!StringUtils.isEmpty(steps.get(i).stepid)) {
				sort.put(steps.get(i).stepid, originalSteps.get(i).index + 1);
			}
		}
		for (int i = 0; i < deletedStepIds.size(); i++) {
			delete.add(deletedStepIds.get(i));
		}
		
		// With nothing to send, the screen closes with a success toast but without setting
		// RESULT_OK.
		if (sort.isEmpty() && delete.isEmpty()) {
			ToastUtil.showToastWithGravity(this, "保存成功！", Gravity.CENTER, 0, 0);
			RecipeUploadManegerStep.this.finish();
			return;
		}
		
		// The map is reused across attempts, so clearing it drops a "sort" or "delete" key left
		// from a failed save.
		requestParams.clear();
		requestParams.put("id", recipeId);
		if (!sort.isEmpty()) {
			requestParams.put("sort", sort);
		}
		if (!delete.isEmpty()) {
			requestParams.put("delete", delete);
		}
		saving = true;
		showLoading();
		MscHttp.postMap(activity, "newrecipe_recipeStepsManageSort", requestParams, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				hideProgress();
				saving = false;
				ToastUtil.showToastWithGravity(activity, "保存成功！", Gravity.CENTER, 0, 0);
				
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				RecipeUploadManegerStep.this.finish();
			}
			
			@Override
			public void onFailure(String response, int errorNo) {
				hideProgress();
				saving = false;
				// The edits stay in place, so the user can press save again.
				ToastUtil.showToastWithGravity(activity, "保存失败，请重试！", Gravity.CENTER, 0, 0);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.base_banner_lefttext:
			confirmExit();
			break;
		
		case R.id.base_banner_righttext:
			saveSteps();
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_upload_recipe_step_manager);
		
		this.recipeId = getIntent().getStringExtra("id");
		if (StringUtils.isEmpty(recipeId)) {
			finish();
			return;
		}
		
		String listJson = getIntent().getStringExtra("json");
		if (StringUtils.isEmpty(listJson)) {
			finish();
			return;
		}
		
		// Both lists take the same parsed objects, so they share elements but not order.
		List<RecipeUploadMamagerStepModle> tempSteps = JSON.parseArray(listJson, RecipeUploadMamagerStepModle.class);
		steps.addAll(tempSteps);
		originalSteps.addAll(tempSteps);
		if (steps.isEmpty()) {
			finish();
			return;
		}
		
		stepAdapter = new RecipeStepAdapter();
		initBanner();
		initListView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every row's timer so no TimerTask keeps posting after the screen is gone;
		// stepHolders holds each holder that getView created.
		for (RecipeStepAdapter.StepViewHolder holder : stepHolders) {
			if (holder.timer != null) {
				holder.timer.cancel();
				holder.timer = null;
			}
		}
	}
	
	class RecipeStepAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return steps.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the step model.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			StepViewHolder viewHolder = null;
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_upload_recipe_step_manager, null);
				viewHolder = new StepViewHolder(convertView);
				// Holders are registered once, on creation, so onDestroy can reach their timers.
				stepHolders.add(viewHolder);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (StepViewHolder) convertView.getTag();
			}
			
			viewHolder.bind(position, steps.get(position));
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Every refresh, from a drop, a removal or a delete press, clears needRefresh so a
			// queued delayed message will not refresh again.
			needRefresh = false;
			super.notifyDataSetChanged();
		}
		
		class StepViewHolder {
			
			private ImageView image;
			private TextView indexText;
			private TextView msgText;
			private LinearLayout stepLayout;
			public int imageSize;
			private ImageView deleteButton;
			/**
			 * Farthest left slide, applied as a negative left padding; 100 dp.
			 */
			private int maxSlide;
			private RelativeLayout rootLayout;
			/**
			 * Left padding of a resting row, 10 dp.
			 */
			private int restPadding;
			private int offset = 0;
			/**
			 * Ticks every 20 ms during an animation; it is cancelled and nulled at the end, then
			 * recreated by the next animate call.
			 */
			private Timer timer;
			/**
			 * Built while getView runs on the UI thread, so ticks posted from the Timer thread
			 * change rootLayout's padding on that thread.
			 */
			private Handler timerHandler;
			
			public StepViewHolder(View convertView) {
				createHandler();
				if (timer == null) {
					timer = new Timer();
				}
				
				imageSize = MscTools.dpToPx(activity, 80);
				
				indexText = (TextView) convertView.findViewById(R.id.item_upload_recipe_step_manager_index);
				image = (ImageView) convertView.findViewById(R.id.item_upload_recipe_step_manager_img);
				msgText = (TextView) convertView.findViewById(R.id.item_upload_recipe_step_manager_msg);
				stepLayout = (LinearLayout) convertView.findViewById(R.id.item_upload_recipe_step_manager_step_lay);
				// Step block width is the screen width less an eighth of the 80 dp image size.
				stepLayout.getLayoutParams().width = screenWidth - imageSize / 8;
				stepLayout.requestLayout();
				
				rootLayout = (RelativeLayout) convertView.findViewById(R.id.item_upload_recipe_step_manager_root);
				restPadding = MscTools.dpToPx(activity, 10);
				maxSlide = MscTools.dpToPx(activity, 100);
				
				deleteButton = (ImageView) convertView.findViewById(R.id.item_upload_recipe_step_manager_step_delete);
			}
			
			/**
			 * Moves the row from -maxSlide back to restPadding by 20 px per tick.
			 */
			private void animateReset() {
				if (timer == null) {
					timer = new Timer();
				}
				offset = -maxSlide;
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (timerHandler == null) {
							createHandler();
						}
						timerHandler.sendEmptyMessage(2);
					}
				}, 20, 20);
			}
			
			@SuppressLint("HandlerLeak")
			private void createHandler() {
				timerHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Message 1 moves the row left and message 2 moves it right, 20 px each;
						// the tick that passes the limit clamps to it and stops the timer.
						// Example: with restPadding 30 and maxSlide 300 px, sliding out goes 30,
						// 10, -10 and so on, reaching -300 on the 17th tick.
						switch (msg.what) {
						case 1:
							offset -= 20;
							if (-offset >= maxSlide) {
								offset = -maxSlide;
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
							}
							break;
						case 2:
							offset += 20;
							if (offset >= restPadding) {
								offset = restPadding;
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
							}
							break;
						default:
							return;
						}
						rootLayout.setPadding(offset, 0, 0, 0);
					}
				};
			}
			
			/**
			 * Starts at the rest padding and sends message 1 every 20 ms until the row is fully
			 * out.
			 */
			private void animateSlideOut() {
				if (timer == null) {
					timer = new Timer();
				}
				offset = restPadding;
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if (timerHandler == null) {
							createHandler();
						}
						timerHandler.sendEmptyMessage(1);
					}
				}, 20, 20);
			}
			
			public void bind(int position, RecipeUploadMamagerStepModle modle) {
				
				// Negative padding means this recycled row is slid out. After a removal it snaps
				// back; the swiped row itself animates back and clears swipedPosition; any other
				// position reusing the view snaps back.
				if (rootLayout.getPaddingLeft() < 0) {
					if (stepRemoved) {
						stepRemoved = false;
						rootLayout.setPadding(restPadding, 0, 0, 0);
					}
					else {
						if (swipedPosition == position) {
							swipedPosition = -1;
							animateReset();
						}
						else {
							rootLayout.setPadding(restPadding, 0, 0, 0);
						}
					}
				}
				
				ImageLoader.displayRounded(activity, modle.img, image, R.drawable.recipe_step_default_img, imageSize, imageSize);
				// Numbers follow the current list order, so a drop or removal renumbers the rows.
				indexText.setText((position + 1) + "、");
				msgText.setText(modle.msg);
				
				deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Refreshes first, which clears needRefresh, then sets it and the swiped
						// position so the delayed touch message rebinds and restores the row.
						notifyDataSetChanged();
						animateSlideOut();
						needRefresh = true;
						swipedPosition = position;
					}
				});
			}
		}
	}
}
