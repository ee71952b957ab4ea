package com.galdelia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.recorder.Mp3Recorder;
import core.record.bean.ContactItem;
import core.record.list.ContactManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();

    void call(String number, int state) {
        shadowOf(service.telephonyManager).setCallState(state, number);
    }

    List<ContactItem> hangUp(String number) {
        call(null, TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        return ContactManager.getInstance(app).getRecords(number);
    }

    @Test
    public void aCallIsRecordedAsMp3AndStored() throws Exception {
        // custom values are ignored while the custom-settings switch is off: SDK 35 default is MP3
        app.getSharedPreferences("cfg", 0).edit().putInt("record_type", 0).commit();
        // the microphone yields silence in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 44);
                } catch (InterruptedException e) {
                }
                return size;
            }
        });
        call("13800138000", TelephonyManager.CALL_STATE_RINGING);
        call(null, TelephonyManager.CALL_STATE_OFFHOOK);
        Mp3Recorder recorder = service.mp3Recorder;
        Thread.sleep(200);
        List<ContactItem> records = hangUp("13800138000");
        recorder.encoder.join(20000);
        assertEquals(1, records.size());
        String path = records.get(0).filePath;
        assertTrue(path.endsWith(".yalu") && !records.get(0).heard && records.get(0).duration >= 200);
        byte[] mp3 = Files.readAllBytes(new File(path).toPath());
        assertEquals(0xFFE0, (mp3[0] & 0xFF) << 8 | mp3[1] & 0xE0);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galdelia.phonerecord.FERESH_LIST".equals(i.getAction())));
    }

    @Test
    public void customSettingsPickMediaRecorderSourceAndFormat() {
        app.getSharedPreferences("cfg", 0).edit().putBoolean("switch_call_record", true)
                .putInt("record_type", 0).putInt("record_source", 1).putInt("record_format", 1).commit();
        // outgoing call: the number comes from the outgoing-call broadcast
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        shadowOf(Looper.getMainLooper()).idle();
        call(null, TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowMediaRecorder recorder = shadowOf(service.mediaRecorder);
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        String name = new File(recorder.getOutputPath()).getName();
        assertTrue(name.endsWith(".3gp") && name.indexOf('.') == name.lastIndexOf('.'));
        assertEquals(recorder.getOutputPath(), hangUp("10086").get(0).filePath);
        // a call whose number never arrives is not filed under the one before it
        call(null, TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(1, hangUp("").size());
        assertEquals(2, ContactManager.getInstance(app).getContactList().size());
    }

    @Test
    public void aFailedMp3StartDoesNotBlockTheNextOne() throws Exception {
        Mp3Recorder recorder = new Mp3Recorder(new File(app.getFilesDir(), "missing/a.yalu"));
        assertThrows(FileNotFoundException.class, recorder::start);
        recorder.outputFile = new File(app.getFilesDir(), "a.yalu");
        recorder.start();
        assertTrue(recorder.outputFile.exists());
        recorder.recording = false;
        recorder.encoder.join(20000);
    }
}
