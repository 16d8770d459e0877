package com.valdadex.android.modle;

import java.util.HashMap;

/**
 * The message posted on EventBus between screens: a type code and named values.
 * 10001 login (posted by UserSession.login), 10002 logout, 10000 register, 10006 message counts
 * updated ("MsgNumberModle"); the other codes are agreed between the poster and its listeners.
 */
public class EventMessage {
	public static final int REGISTER = 10000;
	public static final int LOGIN = 10001;
	public static final int LOGOUT = 10002;
	public static final int UPDATE = 10006;

	private final int type;
	private final HashMap<String, Object> values = new HashMap<>();

	public EventMessage(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object v = values.get(key);
		return v == null ? null : String.valueOf(v);
	}

	public long getLong(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}

	public boolean isLoginEvent() {
		return type == LOGIN;
	}

	public boolean isLogoutEvent() {
		return type == LOGOUT;
	}

	public boolean isLoginChanged() {
		return type == LOGIN || type == LOGOUT;
	}

	public boolean isLoginSuccess() {
		return type == LOGIN;
	}

	public boolean isRegisterSuccess() {
		return type == REGISTER;
	}

	public boolean isUpdateEvent() {
		return type == UPDATE;
	}
}
