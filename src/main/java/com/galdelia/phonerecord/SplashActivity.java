package com.galdelia.phonerecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import app.popup.ProtocolPopup;

/**
 * Launcher: shows the protocol popup until "protocol_ok" is false, then goes on to the main list.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        initWindow();
        if (getSharedPreferences("cfg", MODE_PRIVATE).getBoolean("protocol_ok", true)) {
            final View root = getWindow().getDecorView();
            // Posted so it runs once the window is attached and has a token
            root.post(new Runnable() {
                @Override
                public void run() {
                    new ProtocolPopup(SplashActivity.this).showAtLocation(root, Gravity.CENTER, 0, 0);
                }
            });
        } else {
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
        }
    }
}
