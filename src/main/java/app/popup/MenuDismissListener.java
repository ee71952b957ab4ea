/*
 * Dismiss listener for the record menu that sets the activity's window alpha back to fully opaque,
 * undoing the 0.4 applied when RecordMenuPopup is built.
 */
package app.popup;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MenuDismissListener implements PopupWindow.OnDismissListener{

	public final Activity activity;
	
	public MenuDismissListener(RecordMenuPopup menu, Activity activity){
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);
	}

}
