/*
 * Shows one blog post. The post body loads into a WebView from a URL built from the "blog_id"
 * extra, while loadBlog fetches the post's metadata through ApiClient and passes it to the
 * handler. The handler fills the header, marks the like and collect buttons and sets up the follow
 * button. onClick routes taps on the back arrow, follow button, avatar and bottom bar (like,
 * collect, comment, share). The static like, collect and comment helpers take any Context and can
 * be used from other screens, but their failure callbacks reset this page's buttons only when that
 * Context is a BlogDetailsActivity.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.BlogItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.widget.MyScrollView;
import com.solvalor.widget.UserAvatarView;

/**
 * 日志
 * 
 */
public class BlogDetailsActivity extends BaseActivity implements MyScrollView.ScrollViewListener {
	private MyScrollView scrollView;
	private WebView webView;
	
	private TextView titleView;
	private UserAvatarView avatarView;
	private TextView userNameView;
	private TextView timeView;

	private LinearLayout bottomLayout;
	private View likeView;
	private View collectView;
	private View commentView;
	private View shareView;
	
	private TextView attentionView;

	private BlogItemData blogData;
	private String blogId;
	private MSCApp mscApp;
	ThirdPlatformUtils shareUtils;
	
	/**
	 * Time in milliseconds of the last sent collect request or confirmed uncollect. onClick
	 * rejects collect taps within 3000 ms of it, and the starting value of 0 lets the first tap
	 * through.
	 */
	private long lastCollectClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_blog_details);
		mscApp = (MSCApp) getApplicationContext();
		// Runs after setContentView because it looks up views in the inflated layout.
		initTitleBar();
		// The metadata request below runs only for a non-empty id, while the WebView load further
		// down runs in every case.
		blogId = getIntent().getStringExtra("blog_id");
		// Assigns webView and the other fields, so it must run before loadBlog and before the
		// WebView settings are touched.
		initViews();
		if (!StringUtils.isEmpty(blogId)) {
			loadBlog();
		}

		shareUtils = new ThirdPlatformUtils(getApplicationContext());
		final String url = "http://appstatic.cookbook.example/blog/" + blogId + "/";
		// JavaScript is switched on before loadUrl so the page's scripts run on its first load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	public void initViews() {
		avatarView = (UserAvatarView) findViewById(R.id.blog_user_icon);
		userNameView = (TextView) findViewById(R.id.blog_user_name);
		timeView = (TextView) findViewById(R.id.blog_time);

		bottomLayout = (LinearLayout) findViewById(R.id.blog_details_buttom_lay);
		likeView = findViewById(R.id.blog_details_like_text);
		collectView = findViewById(R.id.blog_details_cang_text);
		commentView = findViewById(R.id.blog_details_ping_text);
		shareView = findViewById(R.id.blog_details_share_text);

		scrollView = (MyScrollView) findViewById(R.id.blog_details_scrollview);
		webView = (WebView) findViewById(R.id.blog_webview);

		attentionView = (TextView) findViewById(R.id.blog_attention);
		// The activity is the single listener for these views, and onClick tells them apart by
		// view id.
		likeView.setOnClickListener(this);
		collectView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		
		scrollView.setScrollViewListener(this);
		attentionView.setOnClickListener(this);

	}

	/**
	 * Likes the blog for the signed-in user: true when the like was sent (the reply is not
	 * awaited); a signed-out user is sent to login and gets false.
	 */
	public static boolean addBlogToLike(Context context, String blogId) {
		if (!UserSession.isLogin()) {
			context.startActivity(new Intent(context, LoginActivity.class));
			return false;
		}
		// An empty id returns false silently here, whereas likeBlog shows a failure toast in the
		// same case.
		if (StringUtils.isEmpty(blogId))
			return false;
		ApiClient.addBlogLike(context, UserSession.getUid(), blogId, likeResult(context));
		return true;
	}

	/** Reports a like's outcome; on a blog's own page a failure also restores the like button. */
	private static ResultCallback likeResult(final Context context) {
		return new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				UiUtils.showToast(context, "添加成功！");
			}

			@Override
			public void onError(int error) {
				UiUtils.showToast(context, "添加失败！");
				if (context instanceof BlogDetailsActivity) {
					BlogDetailsActivity activity = (BlogDetailsActivity) context;
					// Re-enables the button, because a successful like tap in onClick removes its
					// listener.
					activity.likeView.setSelected(false);
					activity.likeView.setOnClickListener(activity);
				}
			}
		};
	}

	/**
	 * When signed in, a null id does nothing and any other id opens the comment screen tagged with
	 * "from" = "blog". A null mscApp or a signed-out user goes to login instead.
	 */
	public static void startComment(Context context, MSCApp mscApp, String id, String owerId) {
		if (mscApp != null && UserSession.isLoggedIn()) {
			if (id != null) {
				Intent commentIntent = new Intent(context, CommentActivity.class);
				commentIntent.putExtra("id", id);
				commentIntent.putExtra("owner_uid", owerId);
				commentIntent.putExtra("from", "blog");
				context.startActivity(commentIntent);
			}
		} else {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}

	/**
	 * The null check only guards direct calls, because onCreate already skips empty ids.
	 */
	public void loadBlog() {
		if (blogId == null) {
			setPageState(STATE_EMPTY);
			setEmptyText("居然有人，把这页面都给吃了！");
			return;
		}
		setPageState(STATE_LOADING);
		// The reply is cast to BlogItemData and stored in the field before message 1 is posted.
		// The handler then reads that field on the main thread's queue.
		ApiClient.getBlogDetail(this, blogId, new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				clearPageState();
				blogData = (BlogItemData) result;
				if (blogData != null) {
					handler.sendEmptyMessage(1);
				} else {
					setPageState(STATE_EMPTY);
					setEmptyText("居然有人，把这页面都给吃了！");
				}
			}

			@Override
			public void onError(int error) {
				clearPageState();
				// The retry clears the error state and calls loadBlog again, which shows the
				// loading state once more.
				showErrorState(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearPageState();
						loadBlog();
					}
				});
			}

		});
	}

	/**
	 * 添加到喜欢列表
	 */
	public static boolean likeBlog(final Context context, String blogId) {
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return false;
		}

		if (StringUtils.isEmpty(blogId)) {
			UiUtils.showToast(context, "添加失败！");
			return false;
		}

		// Checked after the login redirect, so a signed-out user is sent to login before this test
		// is reached.
		if (context == null) {
			UiUtils.showToast(context, "添加失败！");
			return false;
		}

		// The true return happens without waiting for the request. The callbacks report the
		// outcome, and a failure restores the like button.
		ApiClient.addBlogLike(context, UserSession.getUid(), blogId, likeResult(context));
		return true;
	}

	/**
	 * 添加到收藏
	 */
	public static boolean collectBlog(final Context context, String blogId) {
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return false;
		}

		if (StringUtils.isEmpty(blogId)) {
			UiUtils.showToast(context, "添加失败！");
			return false;
		}

		if (context == null) {
			UiUtils.showToast(context, "添加失败！");
			return false;
		}

		// On failure this deselects the collect button on this page, but lastCollectClickTime
		// keeps the value set in onClick.
		ApiClient.addBlogCollect(context, UserSession.getUid(), blogId, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				UiUtils.showToast(context, "添加成功！");
			}

			@Override
			public void onError(int error) {
				UiUtils.showToast(context, "添加失败！");
				if (context instanceof BlogDetailsActivity) {
					((BlogDetailsActivity) context).collectView.setSelected(false);
				}
			}
		});
		return true;
	}

	/**
	 * 取消收藏
	 */
	public void cancelCollect(final Context context, final String albumId) {
		// Needs both a post id and a signed-in uid. Otherwise only the failure toast appears and
		// no dialog is shown.
		if (StringUtils.isEmpty(albumId) || StringUtils.isEmpty(UserSession.getUid())) {
			UiUtils.showToast(context, "取消收藏失败！");
		} else {
			DialogUtils.showConfirmDialog(context, "是否取消收藏？", "确定", "取消", new DialogUtils.DialogClickListener() {
				@Override
				public void onClick() {
					// Stamped before the request, so the 3-second guard in onClick also covers the
					// request while it is still running.
					lastCollectClickTime = System.currentTimeMillis();
					ApiClient.removeBlogCollect(context, UserSession.getUid(), albumId, new ResultCallback() {
						
						@Override
						public void onSuccess(Object result) {
							if (result == null) {
								UiUtils.showToast(context, "取消收藏失败！");
								return;
							}
							// 取消收藏后的handler
							if ("1".equals(result.toString())) {
								collectView.setSelected(false);
								UiUtils.showToast(context, "取消收藏成功！");
							} else {
								UiUtils.showToast(context, "取消收藏失败！");
							}
						}
						
						@Override
						public void onError(int error) {
							UiUtils.showToast(context, "取消收藏失败！");
						}
						
					});
				}
			}, null);
		}
	}

	public void initTitleBar() {
		titleView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backView = (ImageView) findViewById(R.id.base_banner_back_left);

		backView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("日志详情");
		backView.setOnClickListener(this);
	}

	/**
	 * Returns true without touching views, because initTitleBar does the banner setup from
	 * onCreate.
	 */
	protected boolean initBanner() {
		return true;
	}

	@Override
	public void onBack() {
		finish();
	}

	/**
	 * 异步消息处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			titleView.setText(blogData.subject);
			userNameView.setText(blogData.username);
			avatarView.setAvatar(BlogDetailsActivity.this, blogData.avatar, blogData.uid);
			try {
				// A dateline that is not a number or is missing is caught here, and the time text
				// keeps its layout value.
				timeView.setText(UiUtils.formatTime(Long.valueOf(blogData.dateline)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (!StringUtils.isEmpty(blogData.isfav)) {
				if ("1".equals(blogData.isfav)) {
					collectView.setSelected(true);
				}
			}

			if (!StringUtils.isEmpty(blogData.islike)) {
				// A post the user already likes is shown selected, and its listener is removed so
				// the like cannot be sent twice.
				if ("1".equals(blogData.islike + "")) {
					likeView.setSelected(true);
					likeView.setOnClickListener(null);
				}
			}

			// 自己的日志不显示关注按钮
			if (UserSession.isLoggedIn() && UserSession.getUid().equals(blogData.uid)) {
				attentionView.setVisibility(View.INVISIBLE);
			} else {
				PaiDetailsActivity.followUser(BlogDetailsActivity.this, mscApp, blogData.uid, attentionView);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.blog_attention:
			if (blogData != null) {
				PaiDetailsActivity.changeFollowState(this, mscApp, blogData.uid, attentionView);
			}

			break;
		case R.id.blog_details_like_text:
			// The button is selected and disabled as soon as the request is sent. If the request
			// fails, likeResult undoes both.
			if (likeBlog(BlogDetailsActivity.this, blogId)) {
				likeView.setSelected(true);
				likeView.setOnClickListener(null);
			}

			break;
		case R.id.blog_details_cang_text:
			// Example: a collect at 10000 ms blocks a tap at 12000 ms (13000 > 12000) and lets one
			// through at 13500 ms.
			if (lastCollectClickTime + 3000 > System.currentTimeMillis()) {
				UiUtils.showToast(this, "您点的太快了！");
				return;
			}
			// The button is selected before the server answers, so its state decides between
			// uncollect and collect.
			if (collectView.isSelected()) {
				// 取消收藏
				cancelCollect(this, blogId);
			} else {
				// 收藏
				if (collectBlog(BlogDetailsActivity.this, blogId)) {
					collectView.setSelected(true);
					lastCollectClickTime = System.currentTimeMillis();
				}
			}

			break;
		case R.id.blog_details_ping_text:
			// Waits for the metadata, because the comment screen needs the post owner's uid.
			if (blogData != null) {
				startComment(this, mscApp, blogId, blogData.uid);
			}

			break;
		case R.id.blog_details_share_text:
			if (blogData != null) {
				// The share text embeds the subject and this URL, and the picture comes from the
				// "pic" intent extra.
				String url = "http://home.cookbook.example/wap.php?ac=blog&id=" + blogId + "#utm_source=app_icate_android";
				shareUtils.show_share_pop(this, blogData.subject, "#好菜谱#【" + blogData.subject + "】好东西要与大家一起分享，吃货们快来围观～" + url + "@好菜谱" , getIntent().getStringExtra("pic"), null, url);
			}

			break;
		case R.id.blog_user_icon:
			if (blogData != null) {
				Intent intent = new Intent(this, UserCenterActivity.class);
				intent.putExtra("uid", blogData.uid);
				startActivity(intent);
			}

			break;
		}
	}

	@Override
	public void onScrollChanged(ScrollView scrollView, boolean isBottom) {
		// Shows the bottom action bar when the scroll view reports the bottom and removes it from
		// layout otherwise.
		if (isBottom) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}

}
