package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalor.core.MSCApp;
import com.solvalor.sdk.utils.UiUtils;

/**
 * The message centre: private messages and the user's message lists (comments, likes and
 * follows, system notices), each with its unread count; and the push setting with the reminder
 * to turn pushes on.
 */
public class MessageActivity extends BaseActivity {

	private static final String PREFS = "msc_message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		addRow(list, "私信", MSCApp.messageCounter.getCount(), new Intent(this, PrivatelyActivity.class));
		int total = getIntent().getIntExtra("total", MSCApp.instance == null ? 0 : MSCApp.instance.getMessageCount());
		addRow(list, "评论和@我的", total, messageList(2));
		addRow(list, "赞和关注", 0, messageList(4));
		addRow(list, "系统通知", 0, messageList(1));
		setContentView(list);
	}

	private Intent messageList(int type) {
		Intent intent = new Intent(this, MyMessageListActivity.class);
		intent.putExtra("type", type);
		return intent;
	}

	private void addRow(LinearLayout list, String title, int count, final Intent target) {
		TextView row = new TextView(this);
		int pad = UiUtils.dip2px(this, 16);
		row.setPadding(pad, pad, pad, pad);
		row.setTextSize(16);
		row.setText(count > 0 ? title + " (" + count + ")" : title);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(target);
			}
		});
		list.addView(row);
	}

	/** Whether the user turned the app's pushes on (on until turned off). */
	public static boolean isPushEnabled(Context context) {
		return "1".equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("push", "1"));
	}

	/** value "1" turns pushes on, "0" off. */
	public static void pushSetting(Context context, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("push", value).commit();
	}

	/**
	 * Whether to remind the user that pushes are off: until the reminder was seen once. seen: the
	 * reminder is showing now, so it is not shown again.
	 */
	public static boolean shouldShowPushReminder(Context context, boolean seen) {
		android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		boolean show = !isPushEnabled(context) && !prefs.getBoolean("reminded", false);
		if (seen)
			prefs.edit().putBoolean("reminded", true).commit();
		return show;
	}

	/** Whether the message centre has something new: unread messages or the push reminder. */
	public static boolean hasUnreadMessages(Context context, boolean seen) {
		return (MSCApp.instance != null && MSCApp.instance.getMessageCount() > 0) || shouldShowPushReminder(context, seen);
	}
}
