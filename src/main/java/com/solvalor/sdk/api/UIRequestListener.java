package com.solvalor.sdk.api;

/** The answer of MSCApi.ayncPostRequest: the text {"<api>": data, ...}, or why it failed. */
public interface UIRequestListener {
	void onSuccess(String result);

	void onFailure(String reason);
}
