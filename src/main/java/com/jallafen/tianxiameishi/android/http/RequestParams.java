/*
 * Keeps one request's form fields and files in insertion order, which is the order AsyncHttpClient
 * writes them. A null key, value or file is dropped silently. A repeated key replaces the earlier
 * value but keeps its first position.
 */
package com.jallafen.tianxiameishi.android.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields (and optional file parts) of one POST made by AsyncHttpClient or HttpFileUpTool.
 */
public class RequestParams {

	final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

	public RequestParams() {
	}

	/**
	 * Copies through put, so null entries from the source map are skipped.
	 */
	public RequestParams(Map<String, String> source) {
		if (source != null) {
			for (Map.Entry<String, String> e : source.entrySet()) {
				put(e.getKey(), e.getValue());
			}
		}
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			fields.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			files.put(key, file);
		}
	}
}
