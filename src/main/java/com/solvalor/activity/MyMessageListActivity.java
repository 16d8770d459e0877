/*
 * Shows one category of the current session user's messages, picked by the integer "type" intent
 * extra, in a RefreshListView. requestMessages fetches a page through ApiClient and fills one of
 * two lists. Type 1 fills dataItems, shown by DataAdapter; types 2 and 4 fill messages, shown by
 * MessageAdapter; other types load nothing. Tapping a row opens a detail screen (openMessage for
 * messages, DataAdapter's row listener for dataItems), and a message row's reply strip opens a
 * comment screen for that content type. The banner's right button and each row's delete icon open
 * showPopupMenu, which clears the category or deletes one item on the server and then applies the
 * change to the local list.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.MessageListItemData;
import com.solvalor.bean.MyMessageBean;
import com.solvalor.bean.PaiDetailsInfo;
import com.solvalor.bean.VideoDetailsData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the list's refresh listener (onRefresh, onLoadMore, hasMore, onItemPress) and, through
 * the overridden onClick, as the click listener for both banner buttons.
 */
public class MyMessageListActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

	/**
	 * Banner titles indexed by type. onCreate reads TITLES[type], so a type outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	public static final String[] TITLES = { "公告", "系统消息", "评论通知", "收藏列表", "其它通知" };
	/**
	 * Category keys parallel to TITLES, indexed by type and sent to ApiClient.clearMessages when
	 * the clear action runs.
	 */
	public static final String[] TYPE_KEYS = { "", "system", "comment", "", "other" };

	// 可回复评论的消息模板，按内容类型分组
	public static final ArrayList<String> PAI_TEMPLATE_IDS = new ArrayList<String>() {
		{
			add("10008");
			add("10031");
			add("comment_pai");
		}
	};

	public static final ArrayList<String> MOFANG_TEMPLATE_IDS = new ArrayList<String>() {
		{
			add("10057");
			add("10058");
			add("comment_mofang");
		}
	};

	public static final ArrayList<String> ARTICLE_TEMPLATE_IDS = new ArrayList<String>() {
		{
			add("10059");
			add("comment_article");
		}
	};

	public static final ArrayList<String> RECIPE_TEMPLATE_IDS = new ArrayList<String>() {
		{
			add("10006");
			add("10030");
			add("comment_recipe");
		}
	};

	public static final ArrayList<String> VIDEO_TEMPLATE_IDS = new ArrayList<String>() {
		{
			add("10039");
			add("10040");
			add("comment_video");
		}
	};

	public static final ArrayList<String> COLLECT_TEMPLATE_IDS = new ArrayList<String>() {
		{
			add("10055");
			add("10056");
			add("comment_collect");
		}
	};

	private RefreshListView listView;
	private MessageAdapter messageAdapter;
	private DataAdapter dataAdapter;
	/**
	 * Same object as this activity, set in onCreate; used as the Context for the invitee intent in
	 * DataAdapter.
	 */
	private BaseActivity hostActivity;
	/**
	 * Category index into TITLES and TYPE_KEYS. onCreate replaces it with the intent extra, and it
	 * does not change afterwards. The callbacks, adapters and popup read it to choose which list
	 * to act on.
	 */
	private int type = 0;
	/**
	 * Rows for types 2 and 4, filled by the shared callback in requestMessages.
	 */
	private List<MyMessageBean> messages = new ArrayList<MyMessageBean>();
	/**
	 * Rows for type 1, kept separate because that API returns a different element type.
	 */
	private ArrayList<MessageListItemData> dataItems = new ArrayList<MessageListItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_my_message_list);
		this.hostActivity = this;

		// A missing extra falls back to 1, so the system-message list is the default.
		type = getIntent().getIntExtra("type", 1);
		setupBanner(TITLES[type]);

		messageAdapter = new MessageAdapter();
		dataAdapter = new DataAdapter();
		listView = (RefreshListView) findViewById(R.id.lay_my_message_listview);
		// Only one adapter is ever attached, because type is fixed from here on; the other
		// adapter's list stays empty.
		if (type == 1)
			listView.setAdapter(dataAdapter);
		else
			listView.setAdapter(messageAdapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position includes header views, so subtracting getHeaderViewsCount
				// gives the index into messages. For example, with one header, position 3 maps to
				// messages.get(2).
				int idx = position - listView.getHeaderViewsCount();

				// Type 1 rows get their own click listener in DataAdapter.getView, so this handler
				// ignores them.
				if (type == 1) {
					return;
				}

				// Taps on headers or footers produce an adjusted index outside messages and are
				// dropped.
				if (idx < 0 || idx >= messages.size())
					return;

				openMessage(messages.get(idx));
			}
		});

		loadByType(type);
	}

	/**
	 * Back closes the activity without any extra state handling.
	 */
	@Override
	public void goBack() {
		finish();
	}

	/**
	 * 设置顶部标题和clear按钮
	 */
	public void setupBanner(String bannerTitle) {
		// Reuses banner views from the shared base layout. The right text becomes the clear
		// action, and both it and the back arrow are dispatched by view id in this activity's
		// onClick.
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView back = (ImageView) findViewById(R.id.base_banner_back_left);

		TextView clear = (TextView) findViewById(R.id.base_banner_text_right);
		clear.setVisibility(View.VISIBLE);
		clear.setTextColor(0xFFFFFFFF);
		clear.setTextSize(16.0f);
		clear.setText("清空");
		clear.setOnClickListener(this);

		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		title.setText(bannerTitle);
		back.setOnClickListener(this);
	}

	/**
	 * Any type from 0 to 4 starts a refresh of page 1 with 20 items; requestMessages then decides
	 * per type which API to call, if any.
	 */
	public void loadByType(int iType) {
		if (iType >= 0 && iType < 5) {
			requestMessages(true, 1, 20);
		}
	}

	/**
	 * isRefresh chooses how progress and errors appear. true shows the full loading state and, on
	 * failure, an error view whose tap retries with the same arguments. false, used by
	 * pull-to-refresh and load-more, reports failure through listView.loadFailed. Page 1 replaces
	 * the list; later pages append.
	 */
	public void requestMessages(final boolean isRefresh, final int page, final int pageSize) {
		String myuid = UserSession.getUid();
		if (isRefresh) {
			showLoading(STATE_LOADING);
		}
		// Shared by types 2 and 4, which both deliver MyMessageBean lists into messages.
		ResultCallback apiCallback = new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				// A null result goes to onFailure, which also ends the loading state when
				// isRefresh is set.
				if (result == null) {
					onFailure(-88);
					return;
				}
				if (isRefresh) {
					hideLoading();
				}

				@SuppressWarnings("unchecked")
				ArrayList<MyMessageBean> messageDatas = (ArrayList<MyMessageBean>) result;
				if (messageDatas == null) {
					onFailure(-88);
					return;
				}

				// Page 1 replaces earlier rows so a refresh does not duplicate them. For example,
				// page 1 and then page 2 with 20 items each leave 40 rows.
				if (page == 1) {
					messages.clear();
				}

				// Each non-null bean has fix called on it before the adapter reads it.
				for (int i = 0; i < messageDatas.size(); i++) {
					MyMessageBean blog = messageDatas.get(i);
					if (blog != null)
						blog.fix();
				}
				messages.addAll(messageDatas);
				messageAdapter.notifyDataSetChanged();

				// Passes the size of this page only, not the running total, to the list view.
				listView.setListCount(messageDatas.size());
			}

			@Override
			public void onFailure(int failureCode) {
				UiUtils.showToast(MyMessageListActivity.this, "载入消息列表失败!");
				if (isRefresh) {
					hideLoading();
					showErrorView(STATE_ERROR, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							requestMessages(isRefresh, page, pageSize);
						}
					});
				} else {
					listView.loadFailed();
				}
			}
		};

		// Only types 1, 2 and 4 make a request. For 0 and 3 the default branch just ends the
		// loading state, and the list stays empty.
		switch (type) {
		case 1:
			// Type 1 needs its own callback because its rows are MessageListItemData and go into
			// dataItems and dataAdapter, not messages.
			ApiClient.loadSystemMessages(this, myuid, String.valueOf(page), String.valueOf(pageSize), new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					if (result == null) {
						onFailure(-88);
						return;
					}
					if (isRefresh) {
						hideLoading();
					}

					@SuppressWarnings("unchecked")
					ArrayList<MessageListItemData> messageDatas = (ArrayList<MessageListItemData>) result;
					if (messageDatas == null) {
						onFailure(-88);
						return;
					}

					if (page == 1) {
						dataItems.clear();
					}

					dataItems.addAll(messageDatas);
					dataAdapter.notifyDataSetChanged();

					listView.setListCount(messageDatas.size());
				}

				@Override
				public void onFailure(int failureCode) {
					UiUtils.showToast(MyMessageListActivity.this, "载入消息列表失败!");
					if (isRefresh) {
						hideLoading();
						showErrorView(STATE_ERROR, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								requestMessages(isRefresh, page, pageSize);
							}
						});
					} else {
						listView.loadFailed();
					}
				}
			});
			break;

		case 2:
			ApiClient.loadCommentMessages(this, myuid, String.valueOf(page), String.valueOf(pageSize), apiCallback);
			break;

		case 4:
			ApiClient.loadOtherMessages(this, myuid, String.valueOf(page), String.valueOf(pageSize), apiCallback);
			break;

		default:
			if (isRefresh) {
				hideLoading();
			}
			break;
		}
	}

	/**
	 * When template_id parses to a positive number, that number picks the destination; otherwise
	 * the icon string decides. For example, "10031" becomes 10031 and opens PaiDetailsActivity
	 * with pai_id. A template_id such as "comment_pai" does not give a positive number, so the
	 * icon switch handles it. Some kinds return without starting anything.
	 */
	public void openMessage(MyMessageBean message) {
		// This local shadows the type field. Inside openMessage it holds the parsed template id,
		// not the list category.
		int type = -1;
		Intent intent = new Intent();

		type = StringUtils.parseInt(message.template_id, -1);

		if (type > 0) {

			switch (type) {
			case 10019:
				intent.setClass(this, CollectRecipeActivity.class);
				intent.putExtra("title", message.collectname);
				intent.putExtra("collection_id", message.collectid);

				break;
			case 10002:
				intent.setClass(this, UserCenterActivity.class);
				intent.putExtra("uid", message.uid);
				break;
			case 10003:
				intent.setClass(this, RecipeDetailActivity.class);
				// recipeid is parsed with a -1 fallback, so a non-numeric id still opens the
				// screen, with -1.
				intent.putExtra("id", StringUtils.parseInt(message.recipeid, -1));
				intent.putExtra("title", message.recipename);

				break;

			case 10006:
			case 10030:
			case 10010:
			case 10015:
				intent.setClass(this, RecipeDetailActivity.class);
				intent.putExtra("id", StringUtils.parseInt(message.recipeid, -1));
				intent.putExtra("title", message.recipename);
				break;

			case (10017):
			case (10031):
			case (10012):
			case (10008):
				intent.setClass(this, PaiDetailsActivity.class);
				intent.putExtra("pai_id", message.paiid);
				break;
			case 10007:
			case 10011:
			case 10016:
			case 10032:
				intent.setClass(this, BlogDetailsActivity.class);
				// blogid must be a decimal number here. Integer.parseInt has no fallback and
				// throws NumberFormatException otherwise.
				intent.putExtra("blog_id", Integer.parseInt(message.blogid));
				intent.putExtra("uid", "-1");
				break;
			case 10029:
				intent.setClass(this, DraftUnableActivity.class);
				break;

			case 10038:
			case 10014:
				intent.setClass(this, CollectRecipeActivity.class);
				intent.putExtra("title", message.collectname);
				intent.putExtra("collection_id", message.collectid);
				break;


			// These ids open nothing from a row tap; their reply strip in MessageAdapter still
			// reaches the video comment screen.
			case 10039:
			case 10040:
				return;

			case 10055:
			case 10056:
			{
				intent.setClass(this, CollectRecipeActivity.class);
				intent.putExtra("collection_id", message.collectid);
				break;
			}

			case 10057:
			case 10058:
			{
				intent.setClass(this, MofangDetailsActivity02.class);
				intent.putExtra("mfid", message.mofangid);
				break;
			}
			case 10059:
			{
				intent.setClass(this, HealthlyDetailActivity.class);
				intent.putExtra("id", message.articleid);
				break;
			}
			// This id carries the target kind in idtype and its id in mid. A missing idtype,
			// "video" or any unlisted kind opens nothing. Only the recipe branch converts mid to
			// an int.
			case 10054: {
				if (StringUtils.isEmpty(message.idtype)) {
					return;
				}

				if (message.idtype.equals("video")) {
					return;
				} else if (message.idtype.equals("zhen")) {
					intent.setClass(this, ShoppingGoodsDetailsActivity.class);
					intent.putExtra("id", message.mid);
				} else if (message.idtype.equals("pai")) {
					intent.setClass(this, PaiDetailsActivity.class);
					intent.putExtra("pai_id", message.mid);
				} else if (message.idtype.equals("recipe")) {
					intent.setClass(this, RecipeDetailActivity.class);
					intent.putExtra("id", StringUtils.parseInt(message.mid, -1));
				} else if (message.idtype.equals("collect")) {
					intent.setClass(this, CollectRecipeActivity.class);
					intent.putExtra("collection_id", message.mid);
				} else if (message.idtype.equals("mofang")) {
					intent.setClass(this, MofangDetailsActivity02.class);
					intent.putExtra("mfid", message.mid);
				} else if (message.idtype.equals("article")) {
					intent.setClass(this, HealthlyDetailActivity.class);
					intent.putExtra("id", message.mid);
				} else {
					return;
				}
				break;
			}
			// Unlisted numeric ids are ignored silently, unlike unknown icons below, which are
			// logged.
			default:
				return;
			}

		} else {
			// Reached when template_id is not a positive number. icon must be non-null because
			// equals is called on it.
			String messageIcon = message.icon;
			// 优先处理特殊情况
			if (messageIcon.equals("uncheck_recipe")) {
				intent = new Intent(this, DraftUnableActivity.class);
				startActivity(intent);

				return;
			}

			switch (messageIcon) {
			case "check_recipe":
			case "love_recipe":
			case "fav_repice":
				intent.setClass(this, RecipeDetailActivity.class);
				intent.putExtra("id", Integer.parseInt(message.recipeid));
				break;
			case "love_pai":
			case "fav_pai":
				intent.setClass(this, PaiDetailsActivity.class);
				intent.putExtra("pai_id", message.paiid);
				break;
			case "love_collect":
			case "fav_collect":
			case "addcollect_recipe":
				intent.setClass(this, CollectRecipeActivity.class);
				intent.putExtra("title", message.collectname);
				intent.putExtra("collection_id", message.collectid);
				break;
			case "love_blog":
			case "digest_blog":
			case "fav_blog":
				intent.setClass(this, BlogDetailsActivity.class);
				intent.putExtra("blog_id", Integer.parseInt(message.blogid));
				intent.putExtra("uid", "-1");
				break;
			// All three set isFromMessageList. comment_pai then switches the target to
			// PaiDetailsActivity with isComment. Blog and recipe comments open CommentActivity
			// with the id, its kind in "from" and the owner's uid.
			case "comment_blog":
			case "comment_pai":
			case "comment_recipe":
				intent.setClass(this, CommentActivity.class);
				intent.putExtra("isFromMessageList", 1);
				if (messageIcon.equals("comment_blog")) {
					intent.putExtra("id", message.blogid);
					intent.putExtra("from", "blog");
					intent.putExtra("owner_uid", message.uid);
				} else if (messageIcon.equals("comment_pai")) {
					intent.setClass(this, PaiDetailsActivity.class);
					intent.putExtra("isComment", true);
					intent.putExtra("pai_id", message.paiid);
				} else if (messageIcon.equals("comment_recipe")) {
					intent.putExtra("id", message.recipeid);
					intent.putExtra("from", "recipe");
					intent.putExtra("owner_uid", message.uid);
				} else {
					return;
				}
				break;
			case "follow_space":
				return;
			default:
				// Unknown icons are logged with the message id and icon, and nothing opens.
				Log.e("UNKNOW-MESSAGE-TYPE", message.id + ":" + message.icon);
				return;
			}
		}
		// Reached only by cases that break out of a switch after setting a target class.
		startActivity(intent);
	}

	/**
	 * mode -1 clears the whole current category; any other value is the index of the row to
	 * delete. The inflated upload layout is reused: its pai button becomes the confirm action, its
	 * cancel button stays cancel, and the recipe button is hidden.
	 */
	private void showPopupMenu(final int mode) {

		View view = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
		TextView takePhotoButton = (TextView) view.findViewById(R.id.pop_upload_pai);
		TextView selectPhotoButton = (TextView) view.findViewById(R.id.pop_upload_cancel);
		View otherButton = view.findViewById(R.id.pop_upload_recipe);
		otherButton.setVisibility(View.GONE);

		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable is set so that touches outside the focusable popup can
		// dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		popup.setAnimationStyle(R.style.AnimationPop);
		popup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);

		// maskView from BaseActivity stays visible while the popup is open. The dismiss listener
		// hides it on every dismissal path, including confirm and cancel.
		maskView.setVisibility(View.VISIBLE);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		if (mode == -1) {
			takePhotoButton.setText("清空");
		} else {
			takePhotoButton.setText("删除");
		}
		selectPhotoButton.setText("取消");

		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissed first, which also hides the mask, before any request starts.
				popup.dismiss();

				if (mode == -1) {
					showLoading(STATE_LOADING);
					// The server clear uses TYPE_KEYS[type]. On success only the list for the
					// current type is emptied, which matches the adapter in use.
					ApiClient.clearMessages(MyMessageListActivity.this, TYPE_KEYS[type], new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							hideLoading();
							if (type == 1) {
								dataItems.clear();
								dataAdapter.notifyDataSetChanged();
							} else {
								messages.clear();
								messageAdapter.notifyDataSetChanged();
							}
							UiUtils.showToast(MyMessageListActivity.this, "已清空");
						}

						@Override
						public void onFailure(int failureCode) {
							hideLoading();
							UiUtils.showToast(MyMessageListActivity.this, "请求失败!");
						}
					});
				} else {
					if (type == 1) {
						// Sends the item's id and icon. The local row is removed only after the
						// server succeeds, using the position captured when the row was bound.
						ApiClient.deleteMessage(MyMessageListActivity.this, dataItems.get(mode).id, dataItems.get(mode).icon, new ResultCallback() {
							@Override
							public void onSuccess(Object result) {
								dataItems.remove(mode);
								dataAdapter.notifyDataSetChanged();
								UiUtils.showToast(MyMessageListActivity.this, "删除消息成功!");
							}

							@Override
							public void onFailure(int failureCode) {
								UiUtils.showToast(MyMessageListActivity.this, "删除消息失败!");
							}
						});
					} else {
						ApiClient.deleteMessage(MyMessageListActivity.this, messages.get(mode).id, messages.get(mode).icon, new ResultCallback() {
							@Override
							public void onSuccess(Object result) {
								messages.remove(mode);
								messageAdapter.notifyDataSetChanged();
								UiUtils.showToast(MyMessageListActivity.this, "删除消息成功!");
							}

							@Override
							public void onFailure(int failureCode) {
								UiUtils.showToast(MyMessageListActivity.this, "删除消息失败!");
							}
						});
					}
				}
			}
		});
		selectPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.dismiss();
			}
		});
	}

	@Override
	public void onRefresh(int page, int pageSize) {
		// Pull-to-refresh and load-more both take the quiet path, so failures go to
		// listView.loadFailed instead of the error view. The page number the list passes decides
		// whether rows are replaced or appended.
		requestMessages(false, page, pageSize);
	}

	@Override
	public void onLoadMore(int page, int pageSize) {
		requestMessages(false, page, pageSize);
	}

	@Override
	public boolean hasMore() {
		// Always tells the list there are no further pages.
		return false;
	}

	@Override
	public void onItemPress(int position) {

	}

	@Override
	public void finish() {
		// Hides the list's scroll-to-top control before closing. listView is null if finish runs
		// before onCreate assigns it.
		if (listView != null) {
			listView.hideScrollToTop();
		}
		super.finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.base_banner_back_left) {
			finish();
		} else if (id == R.id.base_banner_text_right) {
			// The clear popup opens only when the list for the current type has rows.
			if (type == 1) {
				if (dataItems == null || dataItems.isEmpty()) {
					return;
				}
			} else {
				if (messages == null || messages.isEmpty()) {
					return;
				}
			}

			showPopupMenu(-1);
		}
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return true;
	}

	/**
	 * Adapter over messages for types 2 and 4. Row views are recycled, with a MessageHolder kept
	 * as each view's tag.
	 */
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (messages == null)
				return 0;
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			if (messages == null)
				return null;
			// Out-of-range positions return null instead of throwing.
			if (position < 0 || position >= messages.size())
				return null;
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MessageHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_my_message, parent, false);
				holder = new MessageHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MessageHolder) convertView.getTag();
			}

			holder.bind(messages.get(position), position);
			return convertView;
		}

		class MessageHolder {
			public UserAvatarView avatarView;
			public ImageView deleteButton;
			public TextView titleView;
			public TextView dateView;
			public TextView contentView;
			public TextView messageView;
			public TextView recommentView;
			public View recommentLayout;

			public MessageHolder(View convertView) {
				avatarView = (UserAvatarView) convertView.findViewById(R.id.item_mm_list_photo);
				deleteButton = (ImageView) convertView.findViewById(R.id.item_mm_list_delete);
				titleView = (TextView) convertView.findViewById(R.id.item_mm_list_title);
				dateView = (TextView) convertView.findViewById(R.id.item_mm_list_date);
				contentView = (TextView) convertView.findViewById(R.id.item_mm_list_content);
				messageView = (TextView) convertView.findViewById(R.id.item_mm_list_message);
				recommentView = (TextView) convertView.findViewById(R.id.item_mm_list_recomment);
				recommentLayout = convertView.findViewById(R.id.item_mm_list_recomment_lay);
			}

			/**
			 * Every view's text, visibility and listener is set on each call, including the GONE
			 * branches. A recycled row would otherwise keep the previous message's reply strip and
			 * click targets.
			 */
			public void bind(final MyMessageBean message, final int position) {
				avatarView.setAvatar(MyMessageListActivity.this, message.avatar, message.uid);
				avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyMessageListActivity.this, UserCenterActivity.class);
						intent.putExtra("uid", message.uid);
						startActivity(intent);
					}
				});
				titleView.setText(Html.fromHtml(message.get_title()));
				dateView.setText(message.dateline);

				// get_message and get_recomment must return non-null strings because length is
				// read directly. An empty string hides the matching view.
				if (message.get_message().length() < 1) {
					contentView.setVisibility(View.GONE);
				} else {
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(UiUtils.formatContent(MyMessageListActivity.this, message.get_message()));
				}
				if (message.get_recomment().length() < 1) {
					messageView.setVisibility(View.GONE);
				} else {
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(UiUtils.formatContent(MyMessageListActivity.this, message.get_recomment()));
				}

				// The template lists are checked in this order, and the first match decides the
				// comment screen. Each branch puts the message's username, uid, cid and recomment
				// text in a CommentListItemBean under _comment_item, along with the target's id.
				if (PAI_TEMPLATE_IDS.contains(message.template_id)) {
					recommentLayout.setVisibility(View.VISIBLE);
					recommentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PaiDetailsInfo paiInfo = new PaiDetailsInfo();
							paiInfo.id = message.paiid;
							// The pai info takes the session user's uid, not the message sender's.
							paiInfo.uid = UserSession.getUid();

							CommentListItemBean comment = new CommentListItemBean();
							comment.author = message.username;
							comment.authorid = message.uid;
							comment.cid = message.cid;
							comment.message = message.get_recomment();

							Intent intent = new Intent(MyMessageListActivity.this, PaiCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("_comment_item", comment);
							bundle.putSerializable("_pai_info", paiInfo);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else if (RECIPE_TEMPLATE_IDS.contains(message.template_id)) {
					recommentLayout.setVisibility(View.VISIBLE);
					recommentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommentListItemBean comment = new CommentListItemBean();
							comment.author = message.username;
							comment.authorid = message.uid;
							comment.cid = message.cid;
							comment.message = message.get_recomment();

							Intent intent = new Intent(MyMessageListActivity.this, RecipeCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("_comment_item", comment);
							bundle.putString("recipe_id", message.recipeid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else if (VIDEO_TEMPLATE_IDS.contains(message.template_id)) {
					recommentLayout.setVisibility(View.VISIBLE);
					recommentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommentListItemBean comment = new CommentListItemBean();
							comment.author = message.username;
							comment.authorid = message.uid;
							comment.cid = message.cid;
							comment.message = message.get_recomment();

							Intent intent = new Intent(MyMessageListActivity.this, VideoCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("_comment_item", comment);
							VideoDetailsData videoInfo = new VideoDetailsData();
							videoInfo.id = message.video_id;
							videoInfo.uid = "0";
							bundle.putSerializable("_video_info", videoInfo);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else if (COLLECT_TEMPLATE_IDS.contains(message.template_id)) {
					recommentLayout.setVisibility(View.VISIBLE);
					recommentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommentListItemBean comment = new CommentListItemBean();
							comment.author = message.username;
							comment.authorid = message.uid;
							comment.cid = message.cid;
							comment.message = message.get_recomment();

							Intent intent = new Intent(MyMessageListActivity.this, CollectCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("_comment_item", comment);
							bundle.putString("collect_id", message.collectid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

				} else if (MOFANG_TEMPLATE_IDS.contains(message.template_id)) {
					recommentLayout.setVisibility(View.VISIBLE);
					recommentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommentListItemBean comment = new CommentListItemBean();
							comment.author = message.username;
							comment.authorid = message.uid;
							comment.cid = message.cid;
							comment.message = message.get_recomment();

							Intent intent = new Intent(MyMessageListActivity.this, MofangCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("_comment_item", comment);
							bundle.putString("mfid", message.mofangid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

				} else if (ARTICLE_TEMPLATE_IDS.contains(message.template_id)) {
					recommentLayout.setVisibility(View.VISIBLE);
					recommentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommentListItemBean comment = new CommentListItemBean();
							comment.author = message.username;
							comment.authorid = message.uid;
							comment.cid = message.cid;
							comment.message = message.get_recomment();

							Intent intent = new Intent(MyMessageListActivity.this, HealthCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("_comment_item", comment);
							bundle.putString("id", message.articleid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

				} else {
					recommentLayout.setVisibility(View.GONE);
				}

				// The delete icon passes the bound position to showPopupMenu as the index to
				// delete.
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupMenu(position);
					}
				});
			}
		}
	}

	/**
	 * Adapter over dataItems for type 1. Unlike MessageAdapter, it sets a click listener on each
	 * row view and calls fix on the item in getView.
	 */
	class DataAdapter extends BaseAdapter {

		/**
		 * Order template ids kept as one comma-joined string. Membership is tested with
		 * String.contains, so "10046" matches as part of this text.
		 */
		private String ORDER_TEMPLATE_IDS = "10044,10045,10046,10047,10048,10049";

		@Override
		public int getCount() {
			if (dataItems == null)
				return 0;
			return dataItems.size();
		}

		@Override
		public Object getItem(int position) {
			if (dataItems == null || dataItems.isEmpty())
				return null;
			return dataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DataHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_my_message, parent, false);
				holder = new DataHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DataHolder) convertView.getTag();
			}

			final MessageListItemData item = dataItems.get(position);
			// fix runs on every getView call, so it is applied again each time the row is rebound.
			item.fix();
			holder.bind(item, position);
			// Handles the row taps that onCreate's list listener skips for type 1. Template ids
			// without a branch here do nothing when tapped.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.template_id.equals("10001") || item.template_id.equals("10053")) {
						Intent intent = new Intent(MyMessageListActivity.this, LuckySignCenterActivity.class);
						startActivity(intent);
					} else if (item.template_id.equals("10003")) {
						Intent intent = new Intent(MyMessageListActivity.this, RecipeDetailActivity.class);
						intent.putExtra("id", StringUtils.parseInt(item.template_data.id, -1));
						startActivity(intent);
					} else if (item.template_id.equals("10050") || item.template_id.equals("10051")) {
						Intent intent = new Intent(MyMessageListActivity.this, DutyMyList.class);
						startActivity(intent);
					} else if (item.template_id.equals("10052")) // 点击被邀请人，进入其个人空间
					{
						Intent intent = new Intent(hostActivity, UserCenterActivity.class);
						intent.putExtra("uid", item.template_data.inviteeuid);
						startActivity(intent);
					} else if (item.template_id.equals("10029"))
					{
						Intent intent = new Intent(MyMessageListActivity.this, DraftUnableActivity.class);
						startActivity(intent);
					} else if (item.template_id.equals("10042"))
					{
						Intent intent = new Intent(MyMessageListActivity.this, LuckySignCenterActivity.class);
						intent.putExtra("pagerIndex", 3);
						startActivity(intent);
					} else if (ORDER_TEMPLATE_IDS.contains(item.template_id)) {
						Intent intent = new Intent(MyMessageListActivity.this, OrderDetailActivity.class);
						intent.putExtra("id", item.template_data.id);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		class DataHolder {
			public UserAvatarView avatarView;
			public ImageView deleteButton;
			public TextView titleView;
			public TextView dateView;
			public TextView contentView;
			public TextView messageView;

			public DataHolder(View convertView) {
				avatarView = (UserAvatarView) convertView.findViewById(R.id.item_mm_list_photo);
				deleteButton = (ImageView) convertView.findViewById(R.id.item_mm_list_delete);
				titleView = (TextView) convertView.findViewById(R.id.item_mm_list_title);
				dateView = (TextView) convertView.findViewById(R.id.item_mm_list_date);
				contentView = (TextView) convertView.findViewById(R.id.item_mm_list_content);
				messageView = (TextView) convertView.findViewById(R.id.item_mm_list_message);
			}

			/**
			 * For type 1, rows show a fixed avatar and uid with template_data.note; otherwise they
			 * use the sender's avatar, uid and commentnote. note, commentnote and subject must be
			 * non-null because length is read directly.
			 */
			public void bind(final MessageListItemData item, final int position) {
				if (type == 1) {
					avatarView.setAvatar(MyMessageListActivity.this, "http://img.recipes.example/data/avatar/000/00/00/13_avatar_small.jpg", "13");
					if (item.template_data.note.length() < 1) {
						messageView.setVisibility(View.GONE);
					} else {
						messageView.setVisibility(View.VISIBLE);
						messageView.setText(UiUtils.formatContent(MyMessageListActivity.this, item.template_data.note));
					}
				} else {
					avatarView.setAvatar(MyMessageListActivity.this, item.template_data.avatar, item.template_data.uid);

					if (item.template_data.commentnote.length() < 1) {
						messageView.setVisibility(View.GONE);
					} else {
						messageView.setVisibility(View.VISIBLE);
						messageView.setText(UiUtils.formatContent(MyMessageListActivity.this, item.template_data.commentnote));
					}
				}

				// Tapping the avatar follows the same split, opening the fixed uid for type 1 and
				// the sender's uid otherwise.
				avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyMessageListActivity.this, UserCenterActivity.class);
						if (type == 1) {
							intent.putExtra("uid", "13");
						} else {
							intent.putExtra("uid", item.template_data.uid);
						}
						startActivity(intent);
					}
				});

				titleView.setText(Html.fromHtml(item.get_title()));

				// dateline is parsed as a long and formatted as yyyy-MM-dd; a non-numeric value
				// throws NumberFormatException.
				dateView.setText(UiUtils.formatDate(Long.valueOf(item.template_data.dateline).longValue(), "yyyy-MM-dd"));

				if (item.template_data.subject.length() < 1) {
					contentView.setVisibility(View.GONE);
				} else {
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(item.template_data.subject);
				}

				// As in MessageHolder, the bound position becomes the delete index passed to
				// showPopupMenu.
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupMenu(position);
					}
				});
			}

		}
	}
}
