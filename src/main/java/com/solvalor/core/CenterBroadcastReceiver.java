/*
 * Routes in-app broadcasts for a fixed list of actions to listeners registered by action index.
 * One shared instance registers with a Context for every action in ACTIONS and keeps a map from
 * each action string to its listener list. onReceive passes each matching intent to dispatch,
 * which calls that action's listeners with the action's index. getInstance(Context) must run
 * before requireInstance or its aliases. setContext moves the registration to a new Context and
 * keeps the listeners. Senders build intents with getIntent, using the same indices.
 */
package com.solvalor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CenterBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Listener ids and the index passed to onAction are positions in this array. New actions
	 * should be appended, because inserting or reordering shifts every id that callers use.
	 */
	public static final String ACTIONS[] = new String[] {
		"com.solvalor.login.receive", 			// 登录成功			0
		"com.solvalor.login.failed.receive", 	// 登录失败 		1
		"com.solvalor.login.cancel.receive", 	// 取消登录 		2
		"com.solvalor.logout.receive", 			// 注销成功 		3
		"com.solvalor.update.userinfo.receive", 	// 刷新头像、签名、昵称		4
		"com.solvalor.bindthird.receive", 		// 第三方帐号绑定成功 	5
		"com.solvalor.gallery.receiver", 		// 发表话题 			6
		"com.solvalor.gallery.pai", 				// 菜谱详情页发表话题	7
		"com.solvalor.privately.income", 		// 新的私信 			8
		"com.solvalor.privately.handled", 		// 私信处理完毕 		9
		"com.solvalor.message.income", 			// 新的消息 			10
		"com.solvalor.message.handled", 			// 消息处理完毕 		11
		"com.solvalor.activity.RecipeDetailActivity.backmain", // RecipeDetailActivity返回主页  12
		"com.solvalor.bindthird.receive.failed",               // 第三方帐号绑定失败           13
		"com.solvalor.activity.RecipeDetailActivity.backmain.pai",		// RecipeDetailActivity返回主页（话题） 14
		"com.solvalor.public_message",				// 消息发生变化			15
		"com.solvalor.OrderDetailActivity.order_list_update"	// 订单状态发生变化, 需要刷新订单列表	16
	};
	
	private Context context = null;
	/**
	 * registerActions fills in an empty list for each action. addListener does nothing for an
	 * action that has no list yet, so listeners only stick after the first registration.
	 */
	private Map<String, List<ReceiveListener>> listeners = new HashMap<String, List<ReceiveListener>>();
	
	public static CenterBroadcastReceiver instance = null;
	/**
	 * A later call reuses the existing instance, logs an error and moves its registration through
	 * setContext. The first call only stores the Context, so registerActions still has to run
	 * before broadcasts or listeners take effect.
	 */
	public static CenterBroadcastReceiver getInstance(Context context) {
		if (instance != null) {
			Log.e("CenterBroadcastReceiver", "re-create!");
			instance.setContext(context);
			return instance;
		}
		instance = new CenterBroadcastReceiver(context);
		return instance;
	}
	/**
	 * The assert only fires when Java assertions are enabled; otherwise this returns null until
	 * getInstance(Context) has created the instance.
	 */
	public static CenterBroadcastReceiver requireInstance() {
		assert (instance != null);
		return instance;
	}
	public CenterBroadcastReceiver(Context context) {
		this.context = context;
	}
	public void setContext(Context context) {
		// The old registration is removed before the new one is made, so the receiver is never
		// registered on two Contexts at once.
		if (this.context != null) {
			// Re-registering with the new context keeps the existing listener lists, so listeners
			// added earlier still receive broadcasts.
			this.context.unregisterReceiver(this);
		}
		this.context = context;
		// A null Context leaves the receiver unregistered, which is how setContext(null) detaches
		// it.
		if (context != null) {
			this.registerActions();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without an action are ignored.
		String action = (intent == null) ? null : intent.getAction();
		if (action == null) return;
		this.dispatch(action, intent);
	}

	public void registerActions() {
		if (context == null) return;
		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < ACTIONS.length; i ++) {
			// Puts in an empty list only where none exists, keeping existing listeners.
			if (!listeners.containsKey(ACTIONS[i])) {
				listeners.put(ACTIONS[i], new ArrayList<ReceiveListener>());
			}
			filter.addAction(ACTIONS[i]);
		}
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it. Older versions use the plain form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}
	/**
	 * The listener map is kept, so a later setContext re-registration delivers to the same
	 * listeners.
	 */
	public void unregister() {
		if (context != null) {
			context.unregisterReceiver(this);
			context = null;
		}
	}
	
	/**
	 * Out-of-range ids and null listeners are ignored. Removing the listener first keeps it at
	 * most once per action, so adding the same object twice still gives one call per broadcast.
	 */
	public void addListener(int actionid, ReceiveListener listener) {
		if (actionid < 0 || actionid >= ACTIONS.length) return;
		if (listener == null) return;
		if (listeners == null) return;
		
		this.removeListener(actionid, listener);
		
		List<ReceiveListener> actionListeners = listeners.get(ACTIONS[actionid]);
		if (actionListeners == null) return;
		actionListeners.add(listener);
	}
	
	/**
	 * Matches by identity and removes only the first match, which is enough because addListener
	 * keeps entries unique.
	 */
	private void removeListener(List<ReceiveListener> pool, ReceiveListener listener) {
		if (pool == null) return;
		if (listener == null) return;
		if (pool.isEmpty()) return;
		for (int i = 0; i < pool.size(); i ++) {
			if (pool.get(i) == listener) {
				pool.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Removes the listener from every action's list in one call.
	 */
	public void removeListener(ReceiveListener listener) {
		if (listener == null) return;
		if (listeners == null) return;
		Set<String> keys = listeners.keySet();
		for (Object key : keys) {
			this.removeListener(listeners.get(key), listener);
		}
	}

	public void removeListener(int actionid, ReceiveListener listener) {
		if (actionid < 0 || actionid >= ACTIONS.length) return;
		if (listener == null) return;
		if (listeners == null) return;
		
		this.removeListener(listeners.get(ACTIONS[actionid]), listener);
	}

	/**
	 * Returns a new intent for the action at the given index, or null when the index is out of
	 * range.
	 */
	public Intent getIntent(int index) {
		if (index < 0 || index >= ACTIONS.length) return null;
		return new Intent(ACTIONS[index]);
	}
	
	/**
	 * A null or empty action gives -1 and an unknown action gives -2. For example,
	 * "com.solvalor.logout.receive" gives 3.
	 */
	public int getActionIndex(String action) {
		if (action == null || action.length() <= 0) return -1;
		for (int i = 0; i < ACTIONS.length; i ++) {
			if (ACTIONS[i].equals(action)) return i;
		}
		return -2;
	}
	
	private void dispatch(String action, Intent intent) {
		if (listeners == null) return;
		if (listeners.isEmpty()) return;
		List<ReceiveListener> actionListeners = listeners.get(action);
		if (actionListeners == null) return;
		if (actionListeners.isEmpty()) return;
		// Every key in the map comes from ACTIONS, so the index here is always a valid position in
		// that array.
		int index = getActionIndex(action);
		// Listeners are called on a copy of the list. A listener that adds or removes itself
		// inside onAction does not disturb this loop, and its change applies from the next
		// broadcast.
		List<ReceiveListener> snapshot = new ArrayList<ReceiveListener>(actionListeners);
		for (int i = 0; i < snapshot.size(); i ++) {
			snapshot.get(i).onAction(index, intent);
		}
	}

	/**
	 * The index tells which ACTIONS entry fired, so one listener registered for several actions
	 * can branch on it.
	 */
	public static interface ReceiveListener {
		void onAction(int index, Intent intent);
	}

	// ---- the same, as other screens name them --------------------------------------------------

	public static CenterBroadcastReceiver instance() {
		// Behaves like requireInstance, so it yields null before getInstance(Context) has run.
		return requireInstance();
	}

	public static CenterBroadcastReceiver getInstance() {
		return requireInstance();
	}

	/**
	 * add_listener and register both forward to addListener, with the same id checks and duplicate
	 * removal.
	 */
	public void add_listener(int actionid, ReceiveListener listener) {
		addListener(actionid, listener);
	}

	public void register(int actionid, ReceiveListener listener) {
		addListener(actionid, listener);
	}

	/**
	 * Removes the listener from every action, unlike removeListener(int, listener).
	 */
	public void remove_listener(ReceiveListener listener) {
		removeListener(listener);
	}

	/**
	 * Unlike unregister(), which detaches the whole receiver from its Context, this overload only
	 * removes one listener.
	 */
	public void unregister(ReceiveListener listener) {
		removeListener(listener);
	}

	public Intent get_new_intent(int index) {
		return getIntent(index);
	}

	/** A ReceiveListener whose handler is center_broadcast_handler. */
	public static interface CenterBroadcastListener extends ReceiveListener {
		void center_broadcast_handler(int index, Intent intent);

		/**
		 * Implementers only write center_broadcast_handler; this default onAction forwards to it
		 * with the same arguments.
		 */
		@Override
		default void onAction(int index, Intent intent) {
			center_broadcast_handler(index, intent);
		}
	}
}
