package com.solvalor.fragment;

/** An entry of the home page's category row: its title, icon and group. */
class CategoryItem {
	final String title;
	final int icon;
	final String group;

	CategoryItem(String title, int icon, String group) {
		this.title = title;
		this.icon = icon;
		this.group = group;
	}
}
