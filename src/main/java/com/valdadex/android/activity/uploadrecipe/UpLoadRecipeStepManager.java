/*
 * Lets the user reorder and delete the recipe steps held in UpLoadRecipeMain.stepItems, then saves
 * the new order and deletions through the "uploadrecipe_recipeStepsManageSort" API. The
 * DragSortListView listener edits stepItems and records the ids of removed steps, and the adapter
 * draws one row per remaining step. Saving builds a map for each step, posts any order and
 * deletion changes, and returns the maps in the "maps" result extra. Each row can slide sideways:
 * a Timer posts ticks to a per-row Handler, which shifts the row's left padding. A later touch on
 * the list triggers a delayed refresh that slides the row back.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.ApiCallback;
import com.valdadex.android.core.ApiClient;
import com.valdadex.android.util.DensityUtil;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpLoadRecipeStepManager extends MscBaseActivity {
	private DragSortListView listView;
	/**
	 * stepItems is the list being edited; originalStepItems keeps the loaded order, so each
	 * position can still be matched to its original step index when saving.
	 */
	private ArrayList<UpLoadRecipeUtils.CreateStepItem> stepItems = new ArrayList<>();
	private ArrayList<UpLoadRecipeUtils.CreateStepItem> originalStepItems = new ArrayList<>();
	/**
	 * Holds the server ids of removed steps; steps without an id are dropped locally only.
	 */
	private ArrayList<String> deletedStepIds = new ArrayList<>();
	/**
	 * Set only by a removal, and cleared by the first bind that finds a row shifted left, which
	 * then snaps back without animating.
	 */
	private boolean changed = false;
	/**
	 * Fires 300 ms after a drag-list touch and rebuilds the rows only if a row was slid open and
	 * no refresh has happened since.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (refreshPending)
				adapter.notifyDataSetChanged();
		}
	};
	private boolean refreshPending = false;
	/**
	 * Position of the row most recently slid open; -1 when none is waiting to slide back.
	 */
	private int swipedPosition = -1;
	/**
	 * Guards against a second save request while one is in flight; both API callbacks reset it.
	 */
	private boolean saving = false;
	private HashMap<String, Object> requestParams = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_upload_recipe_step_manager);

		loadStepItems();

		// With no steps there is nothing to manage, and saving would read
		// originalStepItems.get(0), so the screen closes at once.
		if (this.stepItems.isEmpty()) {
			finish();
			return;
		}

		this.adapter = new StepAdapter();
		initBanner();
		initList();
	}

	private void loadStepItems() {
		// Both lists receive the same item references in the same order; only stepItems is changed
		// afterwards.
		stepItems.addAll(UpLoadRecipeMain.stepItems);
		originalStepItems.addAll(UpLoadRecipeMain.stepItems);
	}

	private void initBanner() {
		setBannerTitle("菜谱管理步骤");

		View back = findViewById(R.id.base_banner_back);
		back.setVisibility(View.GONE);

		TextView leftText = (TextView) findViewById(R.id.base_banner_lefttext);
		leftText.setText("取消");
		leftText.setTextSize(16);
		leftText.setVisibility(View.VISIBLE);
		leftText.setOnClickListener(this);

		TextView rightText = (TextView) findViewById(R.id.base_banner_righttext);
		rightText.setText("保存");
		rightText.setTextSize(16);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
	}

	private void initList() {
		this.listView = (DragSortListView) findViewById(android.R.id.list);
		this.listView.setDivider(null);
		this.listView.setDragSortListener(new DragSortListView.DragSortListener() {
			@Override
			public void remove(int removeFrom) {
				// only steps already saved on the server have an id to delete there
				if (!StringUtil.isEmpty(stepItems.get(removeFrom).getStepId())) {
					deletedStepIds.add(stepItems.get(removeFrom).getStepId());
				}
				// Setting changed makes the next bind reset a shifted row at once instead of
				// animating it back.
				stepItems.remove(removeFrom);
				changed = true;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void drop(int from, int to) {
				// Moves one item. For example, dropping position 2 onto 0 turns A,B,C into C,A,B.
				UpLoadRecipeUtils.CreateStepItem item = stepItems.get(from);
				stepItems.remove(from);
				stepItems.add(to, item);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void drag(int from, int to) {
			}
		});
		this.listView.set_dragSortTouchListener((view, motionEvent) -> onDragTouch(view, motionEvent));
		this.listView.setAdapter(this.adapter);
	}

	private void onDragTouch(View view, MotionEvent ev) {
		// Message 1 is only a wake-up; refreshHandler checks refreshPending to decide whether to
		// rebind.
		this.refreshHandler.sendEmptyMessageDelayed(1, 300);
	}

	private void confirmExit() {
		DensityUtil.hideSoftInput(getWindow().getDecorView(), this);
		// "Save" runs the normal save path. "Don't save" closes the screen without setting a
		// result.
		DialogUtil.showDialog(this, "", "是否保存编辑？", "保存", "不保存", new DialogUtil.DialogClickListener() {
			@Override
			public void onClick() {
				saveRecipeSteps();
			}
		}, new DialogUtil.DialogClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}, null);
	}

	private void saveRecipeSteps() {
		// Repeated taps while a request is pending are ignored.
		if (this.saving) {
			return;
		}

		final ArrayList<HashMap<String, Object>> stepMaps = new ArrayList<>();
		List deleteIds = new ArrayList<>();
		HashMap<String, Object> sortMap = new HashMap<>();
		for (int i = 0; i < stepItems.size(); i++) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("stepid", stepItems.get(i).getStepId());
			map.put("note", stepItems.get(i).getMsg());
			// idx comes from the original step at the same position, so steps take the original
			// indexes in their new order. If A,B,C had indexes 1,2,3 and are reordered to C,A,B,
			// then C gets 1, A gets 2 and B gets 3.
			map.put("idx", String.valueOf(originalStepItems.get(i).getStepIndex()));
			map.put("p800_pic", stepItems.get(i).getImgFilePath());
			map.put("pic", stepItems.get(i).getImgFilePath());
			map.put("upload_state", stepItems.get(i).getState());
			stepMaps.add(map);
			// Each loop pass adds a key, so sortMap is empty only when no steps remain; steps
			// sharing an id collapse into one entry.
			sortMap.put(stepItems.get(i).getStepId(), originalStepItems.get(i).getStepIndex());
		}
		for (int i = 0; i < deletedStepIds.size(); i++) {
			deleteIds.add(deletedStepIds.get(i));
		}

		// This branch is reached only when every step was removed and none of them had a server
		// id, so nothing is sent to the server.
		if (sortMap.isEmpty() && deleteIds.isEmpty()) {
			ToastUtil.show(this, "保存成功！");
			Intent intent = new Intent();
			intent.putExtra("maps", stepMaps);
			this.setResult(RESULT_OK, intent);
			this.finish();
			return;
		}

		requestParams.clear();
		// The recipe id is read from the first loaded step; onCreate ensures originalStepItems is
		// not empty.
		requestParams.put("id", originalStepItems.get(0).getRecipeId());

		if (!sortMap.isEmpty()) {
			requestParams.put("sort", sortMap);
		}

		if (!deleteIds.isEmpty()) {
			requestParams.put("delete", deleteIds);
		}

		saving = true;
		showLoading();
		ApiClient.request(activity, "uploadrecipe_recipeStepsManageSort", requestParams,
				new ApiCallback() {
					@Override
					public void onSuccess(String ret) {
						hideProgress();
						saving = false;

						ToastUtil.show(UpLoadRecipeStepManager.this, "保存成功！");
						Intent intent = new Intent();
						// The same step maps are returned whether or not a request was needed.
						intent.putExtra("maps", stepMaps);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailure(String ret, int errorCode) {
						hideProgress();
						// On failure the screen stays open with the edits intact, so the user can
						// save again.
						saving = false;
						ToastUtil.show(UpLoadRecipeStepManager.this, "保存失败，请重试！");
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_banner_lefttext:
				confirmExit();
				break;

			case R.id.base_banner_righttext:
				saveRecipeSteps();
				break;

			default:
				break;
		}
	}

	// 返回事件
	@Override
	public void onBackPressed() {
		confirmExit();
	}

	class StepAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stepItems.size();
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
			StepViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_upload_recipe_step_manager, null);
				holder = new StepViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (StepViewHolder) convertView.getTag();
			}
			holder.bind(position, stepItems.get(position));
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Every rebuild clears refreshPending, so a delayed refresh is skipped once the rows
			// have been rebuilt.
			refreshPending = false;
			super.notifyDataSetChanged();
		}

		class StepViewHolder {
			private TextView indexView;
			private ImageView imageView;
			private TextView msgView;
			private LinearLayout stepLayout;
			private RelativeLayout rootLayout;
			private ImageView deleteButton;
			public int imageSize;
			private Timer timer;
			private Handler handler;
			/**
			 * Current left padding of the row in pixels; it is negative while the row is slid
			 * left.
			 */
			private int offset = 0;
			private int maxPaddingLeft;
			private int maxSlideDistance;

			public StepViewHolder(View v) {
				initHandler();

				imageSize = DensityUtil.dip2px(UpLoadRecipeStepManager.this, 80);

				indexView = (TextView) v.findViewById(R.id.item_upload_recipe_step_manager_index);
				imageView = (ImageView) v.findViewById(R.id.item_upload_recipe_step_manager_img);
				msgView = (TextView) v.findViewById(R.id.item_upload_recipe_step_manager_msg);
				stepLayout = (LinearLayout) v.findViewById(R.id.item_upload_recipe_step_manager_step_lay);
				// imageSize / 8 is 10dp, so the step area is the screen width minus 10dp.
				stepLayout.getLayoutParams().width = screenWidth - imageSize / 8;
				stepLayout.requestLayout();

				rootLayout = (RelativeLayout) v.findViewById(R.id.item_upload_recipe_step_manager_root);
				maxPaddingLeft = DensityUtil.dip2px(activity, 10);
				maxSlideDistance = DensityUtil.dip2px(activity, 100);

				deleteButton = (ImageView) v.findViewById(R.id.item_upload_recipe_step_manager_step_delete);
			}

			/**
			 * Starts the slide left from maxPaddingLeft, one tick every 20 ms. If dip2px gives 20
			 * and 200 pixels, the offset steps 20, 0, -20 and so on, reaching -200 after 11 ticks
			 * (about 220 ms).
			 */
			private void openRow() {
				if (timer == null) {
					timer = new Timer();
				}

				this.offset = maxPaddingLeft;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (handler == null) {
							initHandler();
						}
						handler.sendEmptyMessage(1);
					}
				}, 20, 20);
			}

			private void closeRow() {
				if (timer == null) {
					timer = new Timer();
				}

				// Reverses the slide: starts from -maxSlideDistance and adds 20 per tick until the
				// offset reaches maxPaddingLeft.
				this.offset = -maxSlideDistance;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (handler == null) {
							initHandler();
						}
						handler.sendEmptyMessage(2);
					}
				}, 20, 20);
			}

			@SuppressLint("HandlerLeak")
			private void initHandler() {
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case 1:
								offset = offset - 20;
								// Clamps at -maxSlideDistance and cancels the timer, so no further
								// ticks change the padding.
								if (-offset >= maxSlideDistance) {
									offset = -maxSlideDistance;
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
								}
								// The padding is set on the UI thread here, because Timer tasks
								// run on their own thread and only post messages.
								rootLayout.setPadding(offset, 0, 0, 0);
								break;

							case 2:
								offset = offset + 20;
								if (offset >= maxPaddingLeft) {
									offset = maxPaddingLeft;
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
								}
								rootLayout.setPadding(offset, 0, 0, 0);
								break;

							default:
								break;
						}
					}
				};
			}

			public void bind(final int position, UpLoadRecipeUtils.CreateStepItem item) {
				// Recycled views keep their padding, so a row found shifted left is restored
				// before new data is shown.
				if (rootLayout.getPaddingLeft() < 0) {
					if (changed) {
						changed = false;
						rootLayout.setPadding(maxPaddingLeft, 0, 0, 0);
					} else if (swipedPosition == position) {
						swipedPosition = -1;
						closeRow();
					} else {
						rootLayout.setPadding(maxPaddingLeft, 0, 0, 0);
					}
				}

				ImageLoader.load(activity, item.getImgFilePath(), imageView, R.drawable.recipe_step_default_img, imageSize, imageSize);
				indexView.setText((position + 1) + "、");
				msgView.setText(item.getMsg());
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The rebuild runs first because it clears refreshPending; setting the
						// flag afterwards arms the next delayed refresh to slide this row back.
						notifyDataSetChanged();
						openRow();
						refreshPending = true;
						swipedPosition = position;
					}
				});
			}
		}
	}

	/**
	 * Created in onCreate before initList sets it on the list; the refresh handler and drag
	 * listener use it only after that.
	 */
	private StepAdapter adapter;
}
