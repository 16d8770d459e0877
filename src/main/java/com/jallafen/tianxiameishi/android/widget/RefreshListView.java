/*
 * A ListView with a pull-down header that triggers a refresh and a footer that asks for more rows
 * when the end of the list is reached. init inflates both, measures the header and hides it with a
 * negative top padding equal to its height. onTouchEvent is active only after
 * setOnRefreshListener; it moves through the state constants as the finger drags, and
 * updateHeaderState applies each state to the header views. A release past the threshold starts
 * RefreshTask on a new thread until onRefreshComplete returns to DONE. onScroll calls the same
 * listener's loadMore whether or not pull refresh is on.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;

import java.util.Date;

public class RefreshListView extends ListView implements
		AbsListView.OnScrollListener
{
	/**
	 * Header states. LOADING blocks touch handling the same way REFRESHING does.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;
	/**
	 * Divisor for drag distance: the header is revealed by one pixel for every three pixels the
	 * finger moves.
	 */
	private final static int RATIO = 3;
	private LayoutInflater inflater;
	private LinearLayout headerView;
	/**
	 * 滚动题提示文字控件。
	 */
	private TextView headerTipsText;
	private TextView headerTimeText;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;
	/**
	 * True while a drag that began with the first row visible is being tracked; startY holds where
	 * it began.
	 */
	private boolean pulling;
	private int headerWidth;
	private int headerHeight;
	private int startY;
	/**
	 * Cached from onScroll so onTouchEvent can tell whether the list is at its top.
	 */
	private int firstVisibleItem;
	private int state;
	/**
	 * Set when the arrow has been rotated up, so returning to PULL_To_REFRESH plays the down
	 * rotation once.
	 */
	private boolean flipped;
	private boolean pullRefreshEnabled;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	Object userData = null;
	Handler handler = new RefreshHandler(this);

	public RefreshListView(Context context)
	{
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		this.inflater = LayoutInflater.from(context);
		this.headerView = ((LinearLayout) this.inflater.inflate(
				R.layout.refresh_list_header, null));
		this.headerArrow = ((ImageView) this.headerView
				.findViewById(R.id.head_arrowImageView));
		this.headerArrow.setMinimumWidth(70);
		this.headerArrow.setMinimumHeight(50);
		this.headerProgress = ((ProgressBar) this.headerView
				.findViewById(R.id.head_progressBar));
		this.headerTipsText = ((TextView) this.headerView
				.findViewById(R.id.head_tipsTextView));
		this.headerTimeText = ((TextView) this.headerView
				.findViewById(R.id.head_lastUpdatedTextView));

		ViewGroup.LayoutParams layoutParams = this.headerView.getLayoutParams();
		if (layoutParams == null)
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		// The header is measured before it is attached so its height is known. A positive fixed
		// height is measured exactly; otherwise it takes its natural height.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int height = layoutParams.height;
		int heightSpec;
		if (height > 0)
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		else
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		this.headerView.measure(widthSpec, heightSpec);
		this.headerHeight = this.headerView.getMeasuredHeight();
		this.headerWidth = this.headerView.getMeasuredWidth();
		// A top padding of minus the header height, for example -60 for a 60-pixel header, pushes
		// the header fully out of sight.
		this.headerView.setPadding(0, 0 - this.headerHeight, 0, 0);
		this.headerView.invalidate();
		// The header is added as not selectable, so it never takes list selection.
		addHeaderView(this.headerView, null, false);
		setOnScrollListener(this);
		// The pivot is RELATIVE_TO_SELF, so the arrow turns about its own centre.
		// setFillAfter keeps it flipped once the animation ends.
		this.rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		this.rotateUpAnimation.setInterpolator(new LinearInterpolator());
		this.rotateUpAnimation.setDuration(250L);
		this.rotateUpAnimation.setFillAfter(true);
		this.rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		this.rotateDownAnimation.setInterpolator(new LinearInterpolator());
		this.rotateDownAnimation.setDuration(200L);
		this.rotateDownAnimation.setFillAfter(true);
		// Starts idle with pull refresh off; only setOnRefreshListener turns it on.
		this.state = DONE;
		this.pullRefreshEnabled = false;

		this.footerView = LayoutInflater.from(context).inflate(R.layout.refresh_list_footer, null);
		this.footerView.setVisibility(View.VISIBLE);
		this.footerProgress = ((ProgressBar) this.footerView
				.findViewById(R.id.pull_to_refresh_progress));
		this.footerText = ((TextView) this.footerView.findViewById(R.id.load_more));
		addFooterView(this.footerView);
	}

	/**
	 * Applies the current state to the header. Only REFRESHING and DONE change the padding; while
	 * dragging, onTouchEvent sets the padding itself.
	 */
	private void updateHeaderState()
	{
		switch (this.state)
		{
		case RELEASE_To_REFRESH:
			this.headerArrow.setVisibility(View.VISIBLE);
			this.headerProgress.setVisibility(View.GONE);
			this.headerTipsText.setVisibility(View.VISIBLE);
			this.headerTimeText.setVisibility(View.VISIBLE);
			this.headerArrow.clearAnimation();
			this.headerArrow.startAnimation(this.rotateUpAnimation);
			this.headerTipsText.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			this.headerProgress.setVisibility(View.GONE);
			this.headerTipsText.setVisibility(View.VISIBLE);
			this.headerTimeText.setVisibility(View.VISIBLE);
			this.headerArrow.clearAnimation();
			this.headerArrow.setVisibility(View.VISIBLE);
			// The down rotation plays only after a release state. Without this check, every move
			// event in PULL_To_REFRESH would restart the animation.
			if (this.flipped)
			{
				this.flipped = false;
				this.headerArrow.clearAnimation();
				this.headerArrow.startAnimation(this.rotateDownAnimation);
				this.headerTipsText.setText("下拉刷新");
			} else
			{
				this.headerTipsText.setText("下拉刷新");
			}
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			this.headerView.setPadding(0, 0, 0, 0);
			this.headerProgress.setVisibility(View.VISIBLE);
			this.headerArrow.clearAnimation();
			this.headerArrow.setVisibility(View.GONE);
			this.headerTipsText.setText("正在刷新...");
			this.headerTimeText.setVisibility(View.VISIBLE);
			break;
		case DONE:
			this.headerView.setPadding(0, 0 - this.headerHeight, 0, 0);
			this.headerProgress.setVisibility(View.GONE);
			this.headerArrow.clearAnimation();
			this.headerArrow.setImageResource(R.drawable.refresh_list_arrow);
			this.headerTipsText.setText("下拉刷新");
			this.headerTimeText.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Meant to be called when a refresh finishes. It stamps the update time in the device locale
	 * and hides the header again.
	 */
	public final void onRefreshComplete()
	{
		this.state = DONE;
		this.headerTimeText.setText("最近更新:" + new Date().toLocaleString());
		updateHeaderState();
	}

	public final void setAdapterWithTime(BaseAdapter adapter)
	{
		this.headerTimeText.setText("最近更新:" + new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	/**
	 * One listener serves both paging and refresh, so setting either listener replaces the other.
	 * The setter that was called last decides whether pull refresh is on.
	 */
	LoadMoreListener listener = null;

	public final void setOnLoadMoreListener(LoadMoreListener listener)
	{
		this.listener = listener;
		this.pullRefreshEnabled = false;
	}

	/**
	 * Puts the "more" text back, which is the condition onScroll checks, so paging can trigger
	 * again.
	 */
	public final void resetLoadMoreFooter()
	{
		this.footerProgress.setVisibility(View.GONE);
		this.footerText.setVisibility(View.VISIBLE);
		this.footerText.setText(R.string.app_list_footer_more);
	}

	public final void setOnRefreshListener(LoadMoreListener listener) {
		this.listener = listener;
		this.pullRefreshEnabled = true;
	}

	/**
	 * Paging stays stopped as long as the completion string differs from the "more" string,
	 * because onScroll compares the footer text exactly.
	 */
	public final void setLoadMoreComplete()
	{
		this.footerProgress.setVisibility(View.GONE);
		this.footerText.setText(R.string.app_list_footer_complete);
	}

	public final void onLoadMoreReset()
	{
		resetLoadMoreFooter();
	}

	public final void hideLoadMoreFooter()
	{
		this.footerProgress.setVisibility(View.GONE);
		this.footerText.setVisibility(View.GONE);
	}

	public void onScroll(AbsListView view,
			int firstVisibleItem,
			int visibleItemCount,
			int totalItemCount)
	{
		this.firstVisibleItem = firstVisibleItem;
		// 触发分页的前提条件：
		// 1) 列表需要是可滚动的
		// 2) 最后一项View可见
		// 3) footer上的文案是“加载更多”
		if ((visibleItemCount < totalItemCount) && (this.firstVisibleItem + visibleItemCount == totalItemCount)
				&& (this.footerText != null) && this.getResources().getString(R.string.app_list_footer_more).equals(this.footerText.getText()))
		{
			// Switching to the loading text makes the text check fail on later scroll events, so
			// loadMore is called once until the footer is reset.
			this.footerProgress.setVisibility(View.VISIBLE);
			this.footerText.setText(R.string.app_list_footer_loading);
			if (this.listener != null) {
				// 启动分页
				this.listener.loadMore();
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The event is always passed to the ListView afterwards, so normal scrolling and clicks keep
	 * working while the header is dragged.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (this.pullRefreshEnabled) {
			switch (event.getAction()) {
			default:
				break;
			case MotionEvent.ACTION_DOWN:
				// A drag only counts when it starts with the first row visible; otherwise the
				// gesture is treated as normal scrolling.
				if ((this.firstVisibleItem == 0) && (!this.pulling)) {
					this.pulling = true;
					this.startY = ((int) event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release, PULL_To_REFRESH falls back to DONE, and RELEASE_To_REFRESH becomes
				// REFRESHING and starts RefreshTask on a separate thread.
				if ((this.state != REFRESHING) && (this.state != LOADING)) {
					if (this.state == PULL_To_REFRESH) {
						this.state = DONE;
						updateHeaderState();
					}
					if (this.state == RELEASE_To_REFRESH) {
						this.state = REFRESHING;
						updateHeaderState();
						new Thread(new RefreshTask(this)).start();
					}
				}
				this.pulling = false;
				this.flipped = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int curMotionEventY = (int) event.getY();
				if (!this.pulling && this.firstVisibleItem == 0)
				{
					this.pulling = true;
					this.startY = curMotionEventY;
				}

				if ((this.state != REFRESHING) && (this.pulling) && (this.state != LOADING))
				{
					if (this.state == RELEASE_To_REFRESH) {
						// Keeps the list pinned to its first row while the header is being pulled.
						setSelection(0);
						// Moving back below the threshold (distance divided by RATIO is less than
						// the header height) returns to the pull state; moving above the start
						// point ends the drag.
						if (((curMotionEventY - this.startY) / RATIO < this.headerHeight)
								&& (curMotionEventY - this.startY > 0)) {
							this.state = PULL_To_REFRESH;
							updateHeaderState();
						} else if (curMotionEventY - this.startY <= 0) {
							this.state = DONE;
							updateHeaderState();
						}
					}
					if (this.state == PULL_To_REFRESH) {
						setSelection(0);
						// With a 60-pixel header, a drag of 180 pixels gives 180/3 = 60, which
						// reaches the threshold, so the arrow flips to release.
						if ((curMotionEventY - this.startY) / RATIO >= this.headerHeight)	{
							this.state = RELEASE_To_REFRESH;
							this.flipped = true;
							updateHeaderState();
						} else if (curMotionEventY - this.startY <= 0) {
							this.state = DONE;
							updateHeaderState();
						}
					}
					// A drag from rest that moves down by even one pixel starts a pull.
					if ((this.state == DONE) && (curMotionEventY - this.startY > 0)) {
						this.state = PULL_To_REFRESH;
						updateHeaderState();
					}
					if (this.state == PULL_To_REFRESH)
						this.headerView.setPadding(0, 0 - this.headerHeight + (curMotionEventY - this.startY) / RATIO, 0, 0);
					if (this.state == RELEASE_To_REFRESH)
						this.headerView.setPadding(0, (curMotionEventY - this.startY) / RATIO - this.headerHeight, 0, 0);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
