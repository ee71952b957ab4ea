package app.ui.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Takes the answer to a permission request and tells the user about each refused permission.
 */
public class PermissionCallback {
    public final Activity activity;

    public PermissionCallback(Activity activity) {
        this.activity = activity;
    }

    public void onResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String name = permissions[i].substring(permissions[i].lastIndexOf('.') + 1);
                Toast.makeText(activity, "未授予" + name + "权限，通话录音需要此权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
