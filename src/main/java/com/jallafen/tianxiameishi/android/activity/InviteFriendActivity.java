/*
 * Lists the signed-in user's Sina Weibo or QQ friends for inviting, with the platform taken from
 * the type extra, and pages through them with the list's load-more footer. loadFriends dispatches
 * to the platform's request, passing SinaFriendListCallback or QqFriendListCallback.
 * showSinaFriends and showQqFriends render friendList.data and adjust the footer from the paging
 * state: page and page_count for Sina, page and hasMore for QQ. shareToSina and shareToQq post a
 * status with a picture that @-mentions the friend at a given list position.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.domain.ListInfo;
import com.jallafen.tianxiameishi.android.widget.LoadMoreListener;
import com.jallafen.tianxiameishi.android.widget.RefreshListView;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends TempletActivity implements
		LoadMoreListener
{
	RefreshListView listView;
	InviteFriendAdapter adapter;
	LoginStateReceiver loginReceiver;
	LoginChecker loginHelper;

	/**
	 * Cache directory for the shared picture; assigned on each shareToSina call.
	 */
	String sharePicDir;
	/**
	 * Its data list backs the adapter; getTotal drives the Sina page count.
	 */
	ListInfo friendList = new ListInfo();
	String platform;
	/**
	 * page is 1-based; page_count is only used for Sina, and each request asks for page_size (20)
	 * friends.
	 */
	int page = 1, page_count = 1, page_size = 20;
	/**
	 * Continuation flag for QQ paging, in place of a page count.
	 */
	boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle("邀请好友");

		Intent intent = getIntent();
		// Expected to be sina or qq; any other value makes loadFriends and loadMore do nothing.
		platform = intent.getStringExtra("type");

		this.setContentView(R.layout.invite_friend_list_layout);
		this.listView = (RefreshListView) this
				.findViewById(R.id.invite_friend_list_listview_id);
		listView.setOnLoadMoreListener(this);

		// Maps each row's name value to the username view; the list only receives the adapter when
		// page 1 is shown.
		adapter = new InviteFriendAdapter(this, this, friendList.data,
				new String[]
				{ "name" }, new int[]
				{ R.id.invite_friend_list_item_username });
		// 腾讯、微博登陆帮助类
		loginHelper = new LoginChecker(this);

		// Registered for the login broadcast action; onDestroy unregisters it.
		this.loginReceiver = new LoginStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jallafen.tianxiameishi.android.home.login.receiver");
		this.registerReceiver(this.loginReceiver, filter);

		loadFriends(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 0 is the 完成 action that onOptionsItemSelected checks for.
		MenuItem submit = menu.add(0, 0, 0, "完成");
		submit.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.unregisterReceiver(this.loginReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == 0){
			// Requests the signed-in user's user-center data with a null callback, then closes the
			// screen.
			app.requestUserCenter(app.userInfo.getuId(), null);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onDataLoaded(Object data)
	{

	}

	@Override
	public final void loadMore()
	{
		// Sina advances while page < page_count; QQ advances while hasMore. When there is nothing
		// left, the footer is hidden instead of requesting.
		if ("sina".equals(platform))
		{
			if (page < page_count)
			{
				page++;
				loadFriends(true);
			} else
			{
				listView.hideLoadMoreFooter();
			}
		} else if ("qq".equals(platform))
		{
			if (hasMore)
			{
				page++;
				loadFriends(true);
			} else
			{
				listView.hideLoadMoreFooter();
			}
		}
	}

	@Override
	public final Object loadData()
	{
		return null;
	}

	private void loadFriends(boolean loadMore)
	{
		if ("sina".equals(platform))
		{
			loadSinaFriends(loadMore);
		} else if ("qq".equals(platform))
		{
			loadQqFriends(loadMore);
		}
	}

	final void loadSinaFriends(boolean loadMore)
	{
		HashMap<String, String> sinaInfoMap = app
				.loadThirdPartyInfo("com.jallafen.tianxiameishi.android.sinainfo");

		WeiboParameters weiboParams = new WeiboParameters();
		weiboParams.add("source", "YOUR_SINA_APP_KEY");
		weiboParams.add("access_token", sinaInfoMap.get("token"));
		weiboParams.add("uid", sinaInfoMap.get("openid"));
		weiboParams.add("count", page_size);
		// cursor is the zero-based offset of the page, for example page 3 gives (3 - 1) * 20 = 40.
		weiboParams.add("cursor", (page - 1) * page_size);

		// The full progress view is only for the first load; later pages show progress in the list
		// footer.
		if (!loadMore)
		{
			showProgressView();
		}

		AsyncWeiboRunner.request(
				"https://api.weibo.com/2/friendships/friends.json",
				weiboParams, "GET", new SinaFriendListCallback(this, this));
	}

	final void loadQqFriends(boolean loadMore)
	{
		if (!loadMore)
		{
			showProgressView();
		}
		HashMap<String, String> infoMap = app
				.loadThirdPartyInfo("com.jallafen.tianxiameishi.android.qqinfo");

		Bundle params = new Bundle();
		params.putString("format", "json");
		params.putString("reqnum", page_size + "");
		// Same zero-based offset as the Sina cursor, sent as a string.
		params.putString("startindex", (page - 1) * page_size + "");
		params.putString("access_token", infoMap.get("token"));
		params.putString("openid", infoMap.get("openid"));
		params.putString("oauth_consumer_key", "YOUR_QQ_APP_ID");

		LoginChecker.getTencent(this).requestAsync(
				"https://graph.qq.com/relation/get_idollist", params, "GET",
				new QqFriendListCallback(this, this), null);
	}

	// 将分享图片复制到缓存目录后，发带图微博邀请新浪好友
	final void shareToSina(int position)
	{
		showProgressDialog();
		sharePicDir = getCacheDir().getAbsolutePath() + "/foodapp/sharepic/";
		File dir = new File(sharePicDir);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		File picFile = new File(sharePicDir + "weibo_share.png");
		// The asset is copied into the cache only once and reused on later shares.
		if (!picFile.exists())
		{
			InputStream in = null;
			FileOutputStream out = null;
			try
			{
				in = getAssets().open("weibo_share.png");
				out = new FileOutputStream(picFile);
				byte[] buffer = new byte[1024];
				// Copies in 1 KB chunks; on an IOException both streams are closed and the partial
				// file is deleted, so a later call copies again.
				while (true)
				{
					int read = in.read(buffer);
					if (read == -1)
					{
						in.close();
						out.close();
						break;
					}
					out.write(buffer, 0, read);
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				closeQuietly(in);
				closeQuietly(out);
				picFile.delete();
			}
		}
		// The Sina text mentions the friend by the name value.
		String text = "我正在玩厨房日记，随时随地分享你的美食生活，@"
				+ friendList.data.get(position).get("name")
				+ " 邀请你也来玩玩 http://www.foodapp.example/wap.php?ac=app&type=msc 很有意思哦~~";
		HashMap<String, String> sinaInfoMap = app
				.loadThirdPartyInfo("com.jallafen.tianxiameishi.android.sinainfo");

		WeiboParameters weiboParams = new WeiboParameters();
		weiboParams.add("source", "YOUR_SINA_APP_KEY");
		weiboParams.add("access_token", sinaInfoMap.get("token"));
		// URLEncoder.encode(String) uses the platform default charset.
		weiboParams.add("status", URLEncoder.encode(text));
		weiboParams.add("pic", picFile.getAbsolutePath());

		AsyncWeiboRunner.request(
				"https://upload.api.weibo.com/2/statuses/upload.json",
				weiboParams, "POST", new SinaShareCallback(this, this));
	}

	/**
	 * Closes a stream, ignoring null; a close failure is only printed.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
		{
			return;
		}
		try
		{
			c.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// 发带图的腾讯微博邀请QQ好友
	final void shareToQq(int position)
	{
		showProgressDialog();
		ByteArrayOutputStream picStream = null;
		try
		{
			// Reads the whole asset into memory, because the Tencent request sends the picture as
			// bytes rather than a file path.
			InputStream in = getAssets().open("weibo_share.png");
			picStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (true)
			{
				int read = in.read(buffer);
				if (read == -1)
				{
					in.close();
					picStream.close();
					break;
				}
				picStream.write(buffer, 0, read);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// The QQ text mentions the friend by the zhanghao value, not name.
		String text = "我正在玩厨房日记，随时随地分享你的美食生活，@"
				+ friendList.data.get(position).get("zhanghao")
				+ " 邀请你也来玩玩 http://www.foodapp.example/wap.php?ac=app&type=msc 很有意思哦~~";
		HashMap<String, String> infoMap = app
				.loadThirdPartyInfo("com.jallafen.tianxiameishi.android.qqinfo");

		Bundle params = new Bundle();
		params.putString("format", "json");
		params.putString("access_token", infoMap.get("token"));
		params.putString("openid", infoMap.get("openid"));
		params.putString("oauth_consumer_key", "YOUR_QQ_APP_ID");
		params.putString("content", text);
		// The picture is attached only if reading the asset got as far as creating the stream.
		if (picStream != null && picStream.toByteArray() != null)
		{
			params.putByteArray("pic", picStream.toByteArray());
		}

		LoginChecker.getTencent(this).requestAsync("t/add_pic_t", params,
				"POST", new QqShareCallback(this, this), null);
	}

	// 显示QQ好友列表
	final void showQqFriends()
	{
		adapter.setData(friendList.data);
		// Page 1 attaches the adapter to the list; later pages only notify it of the grown data.
		if (page == 1)
		{
			listView.setAdapterWithTime(adapter);
		} else
		{
			adapter.notifyDataSetChanged();
		}
		// The footer is hidden when hasMore is false and reset for another load otherwise.
		if (!hasMore)
		{
			listView.hideLoadMoreFooter();
		} else
		{
			listView.resetLoadMoreFooter();
		}
	}

	// 根据总数计算页数并显示新浪好友列表
	final void showSinaFriends()
	{
		// Pages = total/page_size rounded up, so total 0 gives 0 and total equal to page_size gives
		// 1. For example, 45 gives 3 and 20 gives 1.
		page_count = (friendList.getTotal() + page_size - 1) / page_size;
		adapter.setData(friendList.data);
		if (page == 1)
		{
			if (friendList.getTotal() < page_size)
			{
				friendList.data.size();
			}
			if (friendList.getTotal() > 0)
			{
				friendList.data.size();
			}
			listView.setAdapterWithTime(adapter);
		} else
		{
			adapter.notifyDataSetChanged();
		}
		// No friends gives page_count 0 and hides the footer. On the last page the footer is left
		// as it is; for example, a total of 45 gives 3 pages, and on page 3 the next loadMore
		// finds page < page_count false and hides it.
		if (page_count == 0)
		{
			listView.hideLoadMoreFooter();
		} else if (page != page_count)
		{
			listView.resetLoadMoreFooter();
		}
	}
}
