/*
 * Builds a purchase prompt popup that dims the calling activity's window and offers a single
 * button. When toPay is true, the button shows the ok string and, after dismissing, opens
 * PayChooseActivity. Otherwise it shows back and only dismisses. The window alpha is lowered when
 * the popup is built, not when it is shown, and the dismiss listener restores it, so closing by
 * button, outside touch or back key undoes it.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galdelia.phonerecord.PayChooseActivity;
import com.galdelia.phonerecord.R;

public class BuyPopup extends PopupWindow {
	public View contentView;

	public BuyPopup(final Activity activity, final boolean toPay){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.buy, null);
		// Display width in pixels. The popup is 60 px narrower, e.g. 1080 gives 1020.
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
			}
		});
		
		final Button btnCommit = (Button) contentView.findViewById(R.id.btnCommit);
		btnCommit.setText(activity.getString(toPay ? R.string.ok : R.string.back));
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BuyPopup.this.dismiss();
				if (toPay) {
					final Intent intent = new Intent(activity, PayChooseActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		
	}
}
