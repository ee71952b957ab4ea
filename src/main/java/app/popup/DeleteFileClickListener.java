/*
 * Deletes one recording on click. The menu closes, the audio file is removed if present, its
 * database row is removed by id, and a list-refresh broadcast is sent so views showing the list
 * can reload.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import core.common.util.helper.EventLogger;
import core.record.bean.ContactItem;
import core.record.list.ContactManager;

import java.io.File;

public class DeleteFileClickListener implements View.OnClickListener {
	public final RecordMenuPopup menu;
	public final ContactItem contact;
	public final Activity activity;

	public DeleteFileClickListener(RecordMenuPopup menu,
			ContactItem contact, Activity activity) {
		this.menu = menu;
		this.contact = contact;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
		final File file = new File(contact.filePath);
		if (file.exists()) {
			file.delete();
		}
		// Runs whether or not the file existed, so a row whose file is already gone is still
		// cleared.
		ContactManager.getInstance(activity).recordDao.deleteByKey(contact.id);
		final Intent intent = new Intent();
		intent.putExtras(new Bundle());
		intent.setAction("com.galdelia.phonerecord.FERESH_LIST");
		activity.sendBroadcast(intent);
		EventLogger.logEvent(activity, "105");
	}

}
