/*
 * Lets the user choose the recording type, saved as 0 or 1 under "record_type" in the "cfg"
 * preferences. It uses the same layout, dimming and dismiss broadcast as the source and format
 * popups. Choosing type 1 also resets "record_source" and "record_format" to 0 in the same commit,
 * so those two popups then open on their first option. Every selection change is written at once,
 * and the confirm button only dismisses.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galdelia.phonerecord.R;

public class RecordTypePopup extends PopupWindow{
	
	public View contentView;
	
	public RecordTypePopup(final Activity activity, final Context context){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.set_record_type, null);
		// Width is the display width minus 60 px, e.g. 1080 gives 1020.
		final int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(contentView);
		setWidth(w-60);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
				// Sent on each dismissal, telling receivers the record settings may have changed.
				final Intent intent = new Intent();
				intent.setAction("com.galdelia.phonerecord.SET_RECORD_SUCCESS");
				context.sendBroadcast(intent);
			}
		});
		
		final RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup);
		final RadioButton rb0 = (RadioButton) contentView.findViewById(R.id.rb0);
		final RadioButton rb1 = (RadioButton) contentView.findViewById(R.id.rb1);
		final Button btnCommit = (Button) contentView.findViewById(R.id.btnCommit);
		final SharedPreferences sp = activity.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		// Every nonzero stored value selects rb1.
		if (sp.getInt("record_type", 0) == 0) {
			rb0.setChecked(true);
			rb1.setChecked(false);
		} else {
			rb0.setChecked(false);
			rb1.setChecked(true);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				// One editor per change, so the three keys for type 1 land in a single commit
				// rather than three separate writes.
				SharedPreferences.Editor editor = null;
				if (rb0.isChecked()) {
					editor = sp.edit();
					editor.putInt("record_type", 0);
				} else {
					editor = sp.edit();
					editor.putInt("record_type", 1);
					editor.putInt("record_source", 0);
					editor.putInt("record_format", 0);
				}
				editor.commit();
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecordTypePopup.this.dismiss();
			}
		});
		
	}
}
