/*
 * Closes the record menu, broadcasts a multi-delete action with no extras and logs an event. The
 * actual selection and deletion are left to receivers of that action.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import core.common.util.helper.EventLogger;

public class MultiDeleteClickListener implements View.OnClickListener{
	public final Activity activity;
	public final RecordMenuPopup menu;
	
	public MultiDeleteClickListener(RecordMenuPopup menu, Activity activity){
		this.menu = menu;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
		final Intent intent = new Intent();
		intent.setAction("com.galdelia.phonerecord.MULTI_DELETE_RECORD");
		activity.sendBroadcast(intent);
		EventLogger.logEvent(activity, "110");
	}

}
