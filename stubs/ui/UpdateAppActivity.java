// Stand-in for the update screen of an in-app update library that no registry serves.
package ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import b.AppContext;
import com.galdelia.phonerecord.R;
import g.UpdateState;
import g.a.DeviceStateChecker;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import l.UpdateConfig;
import unnamed.AppUpdateClickListener;

public class UpdateAppActivity extends Activity {
    public static final Starter STARTER = new Starter();
    public View updateButton;
    private UpdateConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app);
        config = UpdateState.INSTANCE.getInfo().config;
        ((TextView) findViewById(R.id.tvUpdateTitle)).setText(UpdateState.INSTANCE.getInfo().title);
        ((TextView) findViewById(R.id.tvUpdateContent)).setText(UpdateState.INSTANCE.getInfo().content);
        updateButton = findViewById(R.id.btnUpdate);
        updateButton.setOnClickListener(new AppUpdateClickListener(1, this));
        findViewById(R.id.btnUpdateCancel).setOnClickListener(new AppUpdateClickListener(0, this));
    }

    public UpdateConfig getUpdateConfig() {
        return config;
    }

    public UiConfig getUiConfig() {
        UiConfig uiConfig = new UiConfig();
        uiConfig.updatingText = getString(R.string.update_updating);
        return uiConfig;
    }

    // downloads the file into the app's files dir, then hands it to the package installer
    public void startUpdate() {
        DeviceStateChecker.running = true;
        new Thread(() -> {
            File file = new File(getFilesDir(), "update.apk");
            try (InputStream in = new URL(UpdateState.INSTANCE.getInfo().apkUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                file = null;
            }
            DeviceStateChecker.running = false;
            File apk = file;
            runOnUiThread(() -> {
                if (apk == null) {
                    Toast.makeText(this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            });
        }).start();
    }

    public static class UiConfig {
        public String updatingText;
    }

    public static class Starter {
        public void launch() {
            AppContext.context.startActivity(new Intent(AppContext.context, UpdateAppActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
