package com.solvalor.sdk.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON helpers: beans and lists from JSON, JSON from
 * beans and maps, and a JSON object as a map of texts. Text that is no JSON gives null.
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Type type) {
		try {
			return json == null ? null : (T) gson.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return fromJson(json, (Type) type);
	}

	/** As fromJson, but text that is no JSON of the bean is an error. */
	public static <T> T parse(String json, Class<T> type) throws org.json.JSONException {
		try {
			return json == null ? null : gson.fromJson(json, type);
		} catch (RuntimeException e) {
			throw new org.json.JSONException(String.valueOf(e.getMessage()));
		}
	}

	public static <T> T parseObject(String json, Class<T> type) {
		return fromJson(json, type);
	}

	public static <T> T parserJson2Object(String json, Type type) {
		return fromJson(json, type);
	}

	public static <T> T parserJson2Object(String json, Class<T> type) {
		return fromJson(json, type);
	}

	public static String toJson(Object value) {
		return gson.toJson(value);
	}

	public static String mapToJson(Map<String, ?> map) {
		return gson.toJson(map);
	}

	public static String objectToJsonString(Object value) {
		return gson.toJson(value);
	}

	public static String build(Map<String, ?> params) {
		return gson.toJson(params);
	}

	/** The fields of a JSON object, each as text (a nested value as its JSON); null when it is none. */
	public static HashMap<String, String> parseToMap(String json) {
		if (json == null)
			return null;
		try {
			JsonElement root = JsonParser.parseString(json);
			if (!root.isJsonObject())
				return null;
			HashMap<String, String> map = new HashMap<String, String>();
			for (Map.Entry<String, JsonElement> e : ((JsonObject) root).entrySet()) {
				JsonElement v = e.getValue();
				map.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
			return map;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static HashMap<String, String> parseMap(String json) {
		return parseToMap(json);
	}

	public static HashMap<String, String> toMap(String json) {
		return parseToMap(json);
	}

	public static HashMap<String, String> json2HashMap(String json) {
		return parseToMap(json);
	}
}
