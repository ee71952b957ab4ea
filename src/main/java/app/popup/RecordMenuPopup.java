/*
 * Long-press menu for a single recording, offering multi-delete, export and delete actions. Each
 * action is a separate listener that receives this popup so it can dismiss it. The export listener
 * skips dismissal for non-VIP users. The window alpha is lowered to 0.4 here and reset by
 * MenuDismissListener.
 */
package app.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelia.phonerecord.R;

import core.record.bean.ContactItem;

public class RecordMenuPopup extends PopupWindow{
	public View contentView;
	
	public RecordMenuPopup(Activity activity, ContactItem contact){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.main_item_longclick, null);
		final int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(contentView);
		// 300 px narrower than the display, e.g. 1080 gives 780.
		setWidth(w-300);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setOnDismissListener(new MenuDismissListener(this, activity));
		
		TextView tvMultiDelete = (TextView) contentView.findViewById(R.id.tvMultiDelete);
		TextView tvExport = (TextView) contentView.findViewById(R.id.tvExport);
		TextView tvDeleteFile = (TextView) contentView.findViewById(R.id.tvDeleteFile);
		tvMultiDelete.setOnClickListener(new MultiDeleteClickListener(this, activity));
		// The argument order differs from DeleteFileClickListener's, which takes menu, contact,
		// activity.
		tvExport.setOnClickListener(new ExportClickListener(this, activity, contact));
		tvDeleteFile.setOnClickListener(new DeleteFileClickListener(this, contact, activity));
	}
	
}
