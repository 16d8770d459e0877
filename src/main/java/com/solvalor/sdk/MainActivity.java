/*
 * Activity that only calls the platform onCreate and sets no layout.
 */
package com.solvalor.sdk;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
