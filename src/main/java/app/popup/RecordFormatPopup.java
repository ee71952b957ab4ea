/*
 * Lets the user pick the recording format, stored as 0 or 1 under "record_format" in the "cfg"
 * preferences. The radio buttons start from the stored value, and each change is written at once
 * with commit. The confirm button only dismisses. Dismissal by any route restores the window alpha
 * and sends the SET_RECORD_SUCCESS broadcast through the given context, so receivers learn the
 * setting may have changed.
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

public class RecordFormatPopup extends PopupWindow{
	
	public View contentView;
	
	public RecordFormatPopup(final Activity activity, final Context context){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.set_record_format, null);
		// Popup width is the display width minus 60 px, e.g. 720 gives 660.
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
				// Sent even when the user changed nothing, since dismissal alone triggers it.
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
		// Defaults to 0 when unset. A stored value other than 0 or 1 leaves both buttons as the
		// layout defines them.
		int t = sp.getInt("record_format", 0);
		if (t == 0) {
			rb0.setChecked(true);
			rb1.setChecked(false);
		} else if (t == 1) {
			rb0.setChecked(false);
			rb1.setChecked(true);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				if (rb0.isChecked()) {
					final SharedPreferences.Editor editor = sp.edit();
					editor.putInt("record_format", 0);
					editor.commit();
				} else if (rb1.isChecked()) {
					final SharedPreferences.Editor editor = sp.edit();
					editor.putInt("record_format", 1);
					editor.commit();
				}
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecordFormatPopup.this.dismiss();
			}
		});
		
	}
}
