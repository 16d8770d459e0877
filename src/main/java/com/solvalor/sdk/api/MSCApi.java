package com.solvalor.sdk.api;

import android.content.Context;

import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;

import java.util.List;
import java.util.Map;

/**
 * Asks API names with their params as a list (in the order of UrlJsonManager's builders), sent as
 * "p0", "p1", ...; each name is asked in turn and the answers are joined into one text
 * {"<api>": data, ...}.
 */
public class MSCApi {

	public static void ayncPostRequest(Context context, Map<String, Object> methods, final UIRequestListener listener) {
		final com.alibaba.fastjson.JSONObject all = new com.alibaba.fastjson.JSONObject(true);
		final String[] names = methods.keySet().toArray(new String[0]);
		final Object[][] params = new Object[names.length][];
		for (int i = 0; i < names.length; i++) {
			Object p = methods.get(names[i]);
			List<?> list = p instanceof List ? (List<?>) p : null;
			int n = list == null ? 0 : list.size();
			params[i] = new Object[n * 2];
			for (int k = 0; k < n; k++) {
				params[i][2 * k] = "p" + k;
				params[i][2 * k + 1] = list.get(k);
			}
		}
		next(context, names, params, 0, all, listener);
	}

	private static void next(final Context context, final String[] names, final Object[][] params, final int i,
			final com.alibaba.fastjson.JSONObject all, final UIRequestListener listener) {
		if (i >= names.length) {
			listener.onSuccess(all.toJSONString());
			return;
		}
		ApiClient.post(context, names[i], params[i], ApiClient.RAW, null, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				all.putAll(com.alibaba.fastjson.JSON.parseObject((String) result));
				next(context, names, params, i + 1, all, listener);
			}

			@Override
			public void onFailure(int error) {
				listener.onFailure(String.valueOf(error));
			}
		});
	}
}
