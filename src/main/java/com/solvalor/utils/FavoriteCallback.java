package com.solvalor.utils;

/** The answer of a favourite request. */
public interface FavoriteCallback {
	void onSuccess();

	void onFailure();
}
