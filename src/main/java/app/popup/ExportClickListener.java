/*
 * Exports one recording for a VIP user and offers it to other apps. The flag comes from the "cfg"
 * preferences. Without it, the user sees a prompt, is sent to PayChooseActivity, and the menu
 * stays open. With it, the recording is copied into an export folder on external storage and
 * shared through a chooser. A failed copy shows a short error toast instead.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.galdelia.phonerecord.PayChooseActivity;
import com.galdelia.phonerecord.R;

import core.common.util.helper.EventLogger;
import core.record.bean.ContactItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExportClickListener implements View.OnClickListener {
	public final Activity activity;
	public final RecordMenuPopup menu;
	public final ContactItem contact;

	public ExportClickListener(RecordMenuPopup menu, Activity activity,
			ContactItem contact) {
		this.menu = menu;
		this.activity = activity;
		this.contact = contact;
	}

	@Override
	public void onClick(View v) {
		final SharedPreferences sp = activity.getSharedPreferences("cfg", 0);
		final boolean vip2 = sp.getBoolean("com.galdelia.phonerecord.IS_VIP",
				false);
		if (vip2) {
			menu.dismiss();
			String exportFullName = null;
			InputStream iStr = null;
			OutputStream oStr = null;
			try {
				final StringBuilder sb = new StringBuilder();
				final String exportDir = Environment.getExternalStorageDirectory()
						.getPath() + "/luyin/export/";
				final File dir = new File(exportDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				// The file name has the form "<name> <yyyyMMdd HH:mm>.<suffix>", with the
				// contact's time read as epoch milliseconds.
				sb.append(exportDir).append(contact.name).append(" ")
						.append(new SimpleDateFormat("yyyyMMdd HH:mm").format(new Date(contact.time)));
				// Takes the text between the first and second dot of the path. For example,
				// "/a/rec.yalu" gives "yalu", which is exported with an mp3 extension. A path with
				// no dot throws and lands in the catch.
				String suffix = contact.filePath.split("\\.")[1];
				suffix = suffix.equals("yalu") ? "mp3" : suffix;
				sb.append(".").append(suffix);
				exportFullName = sb.toString();
				iStr = new FileInputStream(contact.filePath);
				oStr = new FileOutputStream(sb.toString());
				int all = 0;
				final byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read reports end of stream with -1.
				while ((all = iStr.read(buffer)) > 0) {
					oStr.write(buffer, 0, all);
				}
				iStr.close();
				oStr.close();
			} catch (final Exception e) {
				e.printStackTrace();
				// A null name is what selects the failure toast below.
				exportFullName = null;
				// Closes what a failed copy left open; closing a closed stream does nothing.
				for (Closeable stream : new Closeable[] {iStr, oStr}) {
					try {
						if (stream != null) stream.close();
					} catch (IOException ignored) {
					}
				}
			}
			if (exportFullName != null) {
				final File file = new File(exportFullName);
				final Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("*/*");// 此处可发送多种文件
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				activity.startActivity(Intent.createChooser(share, "导出到"));
			} else {
				Toast.makeText(activity, "录音导出失败", Toast.LENGTH_SHORT).show();
			}
			// Logged after both success and failure on the VIP path.
			EventLogger.logEvent(activity, "104");
		} else {
			Toast.makeText(activity, activity.getString(R.string.prompt_vip_two),
					Toast.LENGTH_SHORT).show();
			final Intent intent = new Intent(activity, PayChooseActivity.class);
			activity.startActivity(intent);
		}
	}

}
