/*
 * Holds three nullable strings, notiftype, params and url, with no logic.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class JpushDataModle implements Serializable {

	public String notiftype = null;
	public String params = null;
	public String url = null;
}
