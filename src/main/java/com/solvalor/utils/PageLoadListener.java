package com.solvalor.utils;

/** A tab-change listener of ViewPagerWithTabTabChangeFactory under the name some screens use. */
public interface PageLoadListener extends ViewPagerWithTabTabChangeFactory.OnTabChangeListener {
}
