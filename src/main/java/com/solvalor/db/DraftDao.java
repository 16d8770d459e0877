/*
 * Maps between the upload backup table's records (UploadBackUpInfo) and DraftItems. Reads turn
 * each record into a DraftItem through toItem, and inserts build a record from a draft. The
 * update, delete and fail calls pass straight to the inherited table methods.
 */
package com.solvalor.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The drafts of the upload backup table, as DraftItems. */
public class DraftDao extends UploadBackupDadabaseService {

	public DraftDao(Context context) {
		super(context);
	}

	/**
	 * A null record gives null, so getDraft of a missing id returns null. The cover and imagePath
	 * both take coverUrl, content and title take name, and time and date take time.
	 */
	private static DraftItem toItem(UploadBackUpInfo info) {
		if (info == null)
			return null;
		DraftItem d = new DraftItem();
		d.id = info.id;
		d.path = info.backupdir;
		d.cover = d.imagePath = info.coverUrl;
		d.content = d.title = info.name;
		d.type = info.type;
		d.time = d.date = info.time;
		d.state = info.backupState;
		return d;
	}

	public List<DraftItem> queryAll() {
		ArrayList<DraftItem> items = new ArrayList<DraftItem>();
		ArrayList<UploadBackUpInfo> all = findAll();
		// A null result from findAll gives an empty list, not null.
		if (all != null)
			for (UploadBackUpInfo info : all)
				items.add(toItem(info));
		return items;
	}

	public DraftItem getDraft(int id) {
		return toItem(getBackup(id));
	}

	public void insertDraft(DraftItem draft) {
		// Only path, cover, content, type and time are copied from the draft; its id, title,
		// imagePath, date and state are not written.
		UploadBackUpInfo info = new UploadBackUpInfo();
		info.backupdir = draft.path;
		info.coverUrl = draft.cover;
		info.name = draft.content;
		info.type = draft.type;
		info.time = draft.time;
		save(info);
	}

	public void updatePath(String path, int id) {
		updateBackupdirForId(path, id);
	}

	public void deleteByPath(String path) {
		deleteForBackupdir(path);
	}

	public void markUploadFailed(String path) {
		setUploadStateFail(path);
	}
}
