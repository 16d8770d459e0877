/*
 * Callback pair: onSuccess takes an untyped result, and onFailer takes an int error code.
 */
package com.solvalor.core;

public interface MyUIRequestListener {
	
	void onSuccess(Object dataBase);

	void onFailer(int errorCode);
}
