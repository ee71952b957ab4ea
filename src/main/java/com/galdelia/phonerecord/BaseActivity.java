/*
 * Shared base for the app's screens. It records the application context on creation, offers
 * translucent window set-up and short toasts, and passes runtime permission answers to the
 * PermissionCallback last given to requestAppPermissions.
 */
package com.galdelia.phonerecord;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.ui.permission.PermissionCallback;

/**
 * Base of the app's screens: window set-up, short toasts and runtime permission requests.
 */
public class BaseActivity extends Activity {
    public PermissionCallback permissionCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every subclass before its own set-up, so b.AppContext.context is set from the
        // first screen onward.
        b.AppContext.context = getApplicationContext();
    }

    // Translucent status and navigation bars, as SettingRecrodActivity does inline
    public void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setBackgroundDrawableResource(R.color.main_color);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // Asks (API 23+) for the permissions not yet granted; the answer goes to cb
    public void requestAppPermissions(String[] perms, PermissionCallback cb) {
        // Stored even below API 23, where nothing is asked and no answer ever comes.
        permissionCallback = cb;
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> need = new ArrayList<String>();
        for (String p : perms) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                // Only missing permissions are asked for: given RECORD_AUDIO and READ_CONTACTS
                // with contacts already granted, just RECORD_AUDIO goes out. When none is missing,
                // no dialog shows and the callback is not called.
                need.add(p);
            }
        }
        if (!need.isEmpty()) {
            requestPermissions(need.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is ignored, so every answer goes to the latest callback.
        permissionCallback.onResult(permissions, grantResults);
    }
}
