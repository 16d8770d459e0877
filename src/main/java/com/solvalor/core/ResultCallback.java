package com.solvalor.core;

/**
 * The answer of one request of the API clients, delivered on the main thread. A
 * caller overrides onSuccess/onFailure or onResult/onError; by default the first pair hands on to
 * the second.
 */
public interface ResultCallback {

	default void onSuccess(Object result) {
		onResult(result);
	}

	/** error: the server's nonzero "error", or a negative code when no answer could be read. */
	default void onFailure(int error) {
		onError(error);
	}

	default void onResult(Object result) {
	}

	default void onError(int error) {
	}
}
