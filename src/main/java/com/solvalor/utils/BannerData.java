/*
 * Pairs one banner content entry with its page, position and priority.
 */
package com.solvalor.utils;

public class BannerData {
	public BannerConfig.BannerDataConfig data;
	public long position; 
	public long priority;
	public long page;
}
