/*
 * Static helpers used across the app: event and lifecycle lines written to the Android log, a
 * blocking HTTP GET parsed as JSON, the installed version name, a number-to-name cache filled from
 * the phone's contacts, and a one-read microphone probe. refreshContacts replaces contactNames as
 * a whole, and hasContactName and getContactName read whichever map is current.
 */
package core.common.util.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Event log (to the Android log), HTTP JSON, version name, contact-name cache and microphone check. */
public class EventLogger {
    public static Map<String, String> contactNames = new HashMap<>();

    public static void logEvent(Context context, String event) {
        Log.i("EventLogger", "event " + event);
    }

    public static void onPause(Activity activity) {
        Log.i("EventLogger", "pause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.i("EventLogger", "resume " + activity.getClass().getSimpleName());
    }

    /** HTTP GET; the JSONObject of the body, or null on any failure. */
    public static JSONObject fetchJson(String url) {
        try {
            InputStream in = new URL(url).openConnection().getInputStream();
            // The \A delimiter makes the whole stream a single token. An empty body makes next
            // throw, and that, like bad JSON or a network error, yields null.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // If the package lookup fails, "0" is returned.
            return "0";
        }
    }

    public static boolean hasContactName(String number) {
        return contactNames.containsKey(number);
    }

    public static String getContactName(String number) {
        return contactNames.get(number);
    }

    /** Reloads the number-to-name cache from the phone's contacts. */
    public static void refreshContacts(Context context) {
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null);
        if (c == null) {
            return;
        }
        Map<String, String> names = new HashMap<>();
        while (c.moveToNext()) {
            // Keys drop spaces and dashes, so 12 34-56 is stored as 123456; a number listed twice
            // keeps the last name read.
            names.put(c.getString(0).replaceAll("[ -]", ""), c.getString(1));
        }
        c.close();
        // The new map fills on the side and replaces the old one in a single assignment; a null
        // cursor leaves the old cache in place.
        contactNames = names;
    }

    /** Opens the microphone and reads once: 1 when it read audio, else 0. */
    public static int getCheckResult() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        try {
            record.startRecording();
            // Makes one read of a minimum-size buffer at 44100 Hz mono 16-bit. A negative error
            // code, zero bytes or an exception all give 0, and the finally block releases the
            // recorder on every path.
            return record.read(new byte[size], 0, size) > 0 ? 1 : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            record.release();
        }
    }

    public static String format(String value) {
        return value;
    }
}
