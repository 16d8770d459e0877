/*
 * Defines the contract for a pluggable module: it is set up with the Application, reports whether
 * it is usable, runs execute with free-form parameters, returns values by integer key through
 * get_data, receives activity lifecycle events through activity_trigger, and is released. The
 * constants are the keys passed to get_data and the event codes passed as act_event.
 */
package com.module.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public interface XModuleInterface {
	
	public static final int XMODULE_DATA_NAME = 1;
	public static final int XMODULE_DATA_VERSION = 2;
	public static final int XMODULE_DATA_URL = 3;
	public static final int XMODULE_DATA_EXTRA = 4;
	
	public static final int ACTIVITY_TRIGGER_EVENT_ONCREATE = 1;
	public static final int ACTIVITY_TRIGGER_EVENT_ONRESTART = 2;
	public static final int ACTIVITY_TRIGGER_EVENT_ONPAUSE = 3;
	public static final int ACTIVITY_TRIGGER_EVENT_ONRESUME = 4;
	public static final int ACTIVITY_TRIGGER_EVENT_ONDESTROY = 5;
	public static final int ACTIVITY_TRIGGER_EVENT_ONFINISH = 6;
	public static final int ACTIVITY_TRIGGER_EVENT_ONBACK = 7;
	public static final int ACTIVITY_TRIGGER_EVENT_ONSTARTACTIVITY = 8;
	public static final int ACTIVITY_TRIGGER_EVENT_ONSTARTACTIVITYFORRESULT = 9;
	
	public int initialize(Application app);
	public boolean is_invalid();
	public int execute(Object[] param);
	public Object get_data(int name);
	public int activity_trigger(Activity act, int act_event, Intent intent);
	public void release();
	
}
