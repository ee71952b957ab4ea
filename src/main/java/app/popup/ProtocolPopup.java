/*
 * Shows the protocol text at full width over a partly transparent activity window, with two choice
 * buttons wired to listeners in this package. Links in the text become clickable through a
 * movement method kept in a static field, so every popup after the first reuses it. Unlike the
 * other popups here, it does not call setFocusable or setOutsideTouchable.
 */
package app.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelia.phonerecord.R;

import app.record.util.TextLinkMovement;

public class ProtocolPopup extends PopupWindow{
	public View contentView;
	
	public ProtocolPopup(Activity activity){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_protocol, null);
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Alpha 0.8 stays on the window until ProtocolDismissListener resets it.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.8f;
		activity.getWindow().setAttributes(lp);
		update();
		setOnDismissListener(new ProtocolDismissListener(this, activity));
		
		TextView btnNo = (TextView) contentView.findViewById(R.id.btnNo);
		TextView btnContinue = (TextView) contentView.findViewById(R.id.btnContinue);
		TextView tvContent = (TextView) contentView.findViewById(R.id.tvContent);
		// shared movement method instance, created on first use
		if (TextLinkMovement.instance == null) {
			TextLinkMovement.instance = new TextLinkMovement(activity);
		}
		tvContent.setMovementMethod(TextLinkMovement.instance); 
		// Agreeing clears "protocol_ok" and returns to the splash screen. Disagreeing only
		// finishes the activity.
		btnContinue.setOnClickListener(new ProtocolDeclineListener(this, activity));
		btnNo.setOnClickListener(new CloseActivityListener(this, activity));
	}
	
}
