/*
 * Dismiss listener for the protocol popup that restores the activity window's alpha to 1,
 * reversing the 0.8 applied in ProtocolPopup's constructor.
 */
package app.popup;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class ProtocolDismissListener implements PopupWindow.OnDismissListener{

	public final Activity activity;
	
	public ProtocolDismissListener(ProtocolPopup protocolPopup, Activity activity){
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);
	}

}
