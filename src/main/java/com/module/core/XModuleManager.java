package com.module.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The plug-in modules loaded into the app, by name ("KeywordFilter", ...). A module that is not
 * loaded is not found, and its callers go on without it.
 */
public class XModuleManager {

	private static final Map<String, XModuleInterface> modules = new HashMap<String, XModuleInterface>();

	public static synchronized XModuleInterface find_module(String name) {
		return modules.get(name);
	}
}
