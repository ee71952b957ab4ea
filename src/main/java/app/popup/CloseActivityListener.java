/*
 * Click listener that finishes the activity given at construction, ending the screen the protocol
 * popup sits on.
 */
package app.popup;

import android.app.Activity;
import android.view.View;

public class CloseActivityListener implements View.OnClickListener{
	public final Activity activity;
	
	public CloseActivityListener(ProtocolPopup protocolPopup, Activity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
