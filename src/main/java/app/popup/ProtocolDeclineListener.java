package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.galdelia.phonerecord.SplashActivity;

/**
 * Stores that the protocol was accepted ("protocol_ok" false, so the popup is not shown again),
 * then restarts at the splash screen and finishes the current activity.
 */
public class ProtocolDeclineListener implements View.OnClickListener{
	public final Activity activity;
	
	public ProtocolDeclineListener(ProtocolPopup protocolPopup, Activity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//插入数据
		final SharedPreferences sp = activity.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("protocol_ok", false);
		// commit writes synchronously, so the flag is on disk before the splash screen starts.
		editor.commit();
		
		final Intent intent = new Intent(activity, SplashActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
