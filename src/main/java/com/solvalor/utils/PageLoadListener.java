package com.solvalor.utils;

/** A tab-change listener of ViewPagerWithTabTabChangeFactory. */
public interface PageLoadListener extends ViewPagerWithTabTabChangeFactory.OnTabChangeListener {
}
