package com.solvalor.db;

/**
 * A topic draft (kept in the upload backup table): its folder, cover picture, text, type and when
 * it was saved; title and imagePath are the text and cover as the draft list shows them.
 */
public class DraftItem {
	public int id;
	public String path;
	public String cover;
	public String content;
	public String type;
	public String time;
	public String title;
	public String imagePath;
	public String date;
	public int state;
}
