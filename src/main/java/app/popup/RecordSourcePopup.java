/*
 * Lets the user choose the recording source, kept as 0 or 1 under "record_source" in the "cfg"
 * preferences. The buttons are set from the stored value, and every selection change is committed
 * immediately. The confirm button just dismisses. Dismissing restores the window alpha and
 * broadcasts SET_RECORD_SUCCESS through the passed context. RecordTypePopup resets this key to 0
 * when type 1 is chosen.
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

public class RecordSourcePopup extends PopupWindow{

	public View contentView;
	
	public RecordSourcePopup(final Activity activity, final Context context){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.set_record_source, null);
		// Width is the display width less 60 px, e.g. 1440 gives 1380.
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
				// Fires on every dismissal, whether or not the value changed.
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
		// Any stored value other than 0 selects rb1, so a value of 2 would show as the second
		// option.
		if (sp.getInt("record_source", 0) == 0) {
			rb0.setChecked(true);
			rb1.setChecked(false);
		} else {
			rb0.setChecked(false);
			rb1.setChecked(true);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				// Unlike the format popup, the else branch writes 1 whenever rb0 is not checked.
				if (rb0.isChecked()) {
					final SharedPreferences.Editor editor = sp.edit();
					editor.putInt("record_source", 0);
					editor.commit();
				} else {
					final SharedPreferences.Editor editor = sp.edit();
					editor.putInt("record_source", 1);
					editor.commit();
				}
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecordSourcePopup.this.dismiss();
			}
		});
		
	}
}
