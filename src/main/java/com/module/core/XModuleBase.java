/*
 * Keeps process-wide static state shared by every module instance: a private library directory, an
 * ABI name chosen from os.arch, and the Application. initialize fills the directory and ABI once
 * and stores the Application, and extract_library builds paths from that directory, so it needs
 * initialize first. The other interface methods are defaults that do nothing and return 0 or null.
 */
package com.module.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;

public class XModuleBase implements XModuleInterface {
	
	
	/**
	 * Builds the library path from the class's simple name, e.g. class Foo gives <library
	 * dir>/libFoo.so; _library_path is used as it stands, so call this after initialize.
	 */
	public static String extract_library(Class<?> cls) {
		String lib_name = "lib"+cls.getSimpleName()+".so";
		return _library_path + File.separator + lib_name;
	}
	
	/**
	 * Walks from the window decor view to the android.R.id.content frame, returning null if the
	 * activity or either view is absent.
	 */
	public static View get_activity_root_view(Activity act) {
		if (act == null) return null;
		View window_decor_view = act.getWindow().getDecorView();
		if (window_decor_view == null) return null;
		View window_content_frame = window_decor_view.findViewById(android.R.id.content);
		if (window_content_frame == null) return null;
		return window_content_frame;
	}	
	
	public static String _library_path = null;
	public static String _library_type = null;
	public static Application _app = null;

	
	@Override
	public int initialize(Application app) {
		if (app == null) return -1;
		if (_library_path == null) {
			// getDir creates the private "libs" directory if needed; the path is cached in a
			// static, so later instances reuse it.
			_library_path = app.getDir("libs", Context.MODE_PRIVATE).getPath();
		}
		if (_library_path == null) return -2;
		if (_library_type == null) {
			// Checked by substring in this order, e.g. "x86_64" contains "86" and maps to "x86";
			// any unmatched value falls back to "armeabi".
			String lib_type = System.getProperty("os.arch");
			if (lib_type.indexOf("armv8") != -1 || lib_type.indexOf("aarch64") != -1) {
				_library_type = "arm64-v8a";
			} else if (lib_type.indexOf("armv7") != -1) {
				_library_type = "armeabi-v7a";
			} else if (lib_type.indexOf("86") != -1) {
				_library_type = "x86";
			} else if (lib_type.indexOf("mips") != -1) {
				_library_type = "mips";
			} else {
				_library_type = "armeabi";
			}
		}
		// Stored only after both checks pass, so is_invalid stays true after an early error
		// return.
		_app = app;
		return 0;
	}

	@Override
	public boolean is_invalid() {
		return (_app == null);
	}

	
	@Override
	public int execute(Object[] param) {
		return 0;
	}
	
	@Override
	public Object get_data(int key) {
		return null;
	}
	
	@Override
	public int activity_trigger(Activity act, int act_event, Intent intent) {
		return 0;
	}
	
	@Override
	public void release() {
		// Only _app is cleared; the library path and ABI stay cached for the next initialize.
		_app = null;
	}

}
