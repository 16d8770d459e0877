/*
 * Base for response holders, keeping an error code and its description.
 */
package com.jallafen.tianxiameishi.android.domain;

public class BaseInfo {

	private int error_code;
	private String error_descr;

	public int getError_code() {
		return error_code;
	}

	public String getError_descr() {
		return error_descr;
	}

	/**
	 * Parses the code from text: null, empty or non-numeric input stores 0, so "12" gives 12 and
	 * "x" gives 0.
	 */
	public void setError_code(String error_code) {
		try {
			if (error_code == null || error_code.equals(""))
				this.error_code = 0;
			else
				this.error_code = Integer.valueOf(error_code);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.error_code = 0;
		}
	}

	public void setError_descr(String error_descr) {
		this.error_descr = error_descr;
	}

}
