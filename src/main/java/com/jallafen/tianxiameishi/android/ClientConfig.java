package com.jallafen.tianxiameishi.android;

/** Values set at start and sent with every API request. */
public class ClientConfig {

	public static String clientCid = "";
}
