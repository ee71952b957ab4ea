/*
 * Foreground service that records phone calls. The outgoing-call receiver and the ringing state
 * set number, the off-hook state starts a recording through Mp3Recorder or MediaRecorder, and the
 * idle state stops it, stores a ContactItem row and broadcasts a list refresh. At most one
 * recorder is held at a time, and both fields being null means nothing is recording. Each start
 * command also reloads the contact-name cache on a background thread.
 */
package com.galdelia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galdelia.phonerecord.R;

import app.recorder.Mp3Recorder;
import core.common.util.helper.EventLogger;
import core.record.bean.ContactItem;
import core.record.list.ContactManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通话录音服务：摘机开始录音，挂断停止并保存
 */
public class MainService extends Service {

    public TelephonyManager telephonyManager;
    /**
     * Reset to empty after each saved recording; it stays empty when no number was captured, which
     * gives a file name that begins with an underscore.
     */
    public String number = "";// 当前通话号码
    public long startTime;// 录音开始时间
    public String filePath;
    public MediaRecorder mediaRecorder;
    public Mp3Recorder mp3Recorder;

    // 去电号码
    public BroadcastReceiver outgoingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
    };

    public PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                number = incomingNumber;
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                startRecord();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                stopRecord();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(outgoingReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // From API 26 a foreground notification needs a channel; calling createNotificationChannel
        // again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("record", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "record");
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(1, builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText("通话录音已开启").build());
        // Contact loading runs off the main thread, between the start and finish broadcasts.
        new Thread() {
            @Override
            public void run() {
                sendBroadcast(new Intent("com.galdelia.phonerecord.START_RERESH_CONTACT"));
                EventLogger.refreshContacts(MainService.this);
                sendBroadcast(new Intent("com.galdelia.phonerecord.FINISH_RERESH_CONTACT"));
            }
        }.start();
        return START_STICKY;
    }

    public void startRecord() {
        // A second off-hook while a recorder is held is ignored.
        if (mediaRecorder != null || mp3Recorder != null) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("cfg", MODE_PRIVATE);
        boolean custom = prefs.getBoolean("switch_call_record", false);
        // Without the custom switch, MP3 is used from API 23 and AMR below that; with the switch
        // on, record_type 1 picks MP3 and record_format 1 picks 3GP.
        boolean mp3 = custom ? prefs.getInt("record_type", 0) == 1 : Build.VERSION.SDK_INT >= 23;
        int format = custom ? prefs.getInt("record_format", 0) : 0;
        File dir = new File(Environment.getExternalStorageDirectory(), "luyin");
        dir.mkdirs();
        startTime = System.currentTimeMillis();
        // 文件名只含一个点：号码_开始时间.扩展名
        String name = number + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(startTime));
        // Example: number 123 with MP3 off and format 0 gives 123_yyyyMMddHHmmss.amr in the luyin
        // folder; MP3 files get the .yalu extension.
        filePath = new File(dir, name + (mp3 ? ".yalu" : format == 1 ? ".3gp" : ".amr")).getPath();
        try {
            if (mp3) {
                mp3Recorder = new Mp3Recorder(new File(filePath));
                mp3Recorder.start();
            } else {
                mediaRecorder = new MediaRecorder();
                // VOICE_CALL is used only when the custom switch is on and record_source is 1. The
                // setters then run in the order MediaRecorder requires: source, format, encoder,
                // file, then prepare and start.
                mediaRecorder.setAudioSource(custom && prefs.getInt("record_source", 0) == 1 ? MediaRecorder.AudioSource.VOICE_CALL : MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(format == 1 ? MediaRecorder.OutputFormat.THREE_GPP : MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(filePath);
                mediaRecorder.prepare();
                mediaRecorder.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any start failure leaves both fields null, so the next idle state saves no row and
            // the next off-hook tries again.
            mediaRecorder = null;
            mp3Recorder = null;
        }
    }

    public void stopRecord() {
        if (mediaRecorder == null && mp3Recorder == null) {
            return;
        }
        if (mp3Recorder != null) {
            // 录音线程结束后由编码线程写完文件
            mp3Recorder.recording = false;
        } else {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // right after start; release still runs.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
        }
        mp3Recorder = null;
        mediaRecorder = null;
        ContactItem item = new ContactItem();
        item.number = number;
        // The cache is looked up by the number exactly as captured; when there is no hit, the
        // number itself is saved as the name.
        item.name = EventLogger.hasContactName(number) ? EventLogger.getContactName(number) : number;
        item.time = startTime;
        // Duration runs until this moment, so a call started 10,000 ms ago is saved as 10000 ms.
        item.duration = System.currentTimeMillis() - startTime;
        item.filePath = filePath;
        item.heard = false;
        ContactManager.getInstance(this).recordDao.insert(item);
        number = "";
        sendBroadcast(new Intent("com.galdelia.phonerecord.FERESH_LIST"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listening stops first, then stopRecord saves any recording still running.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(outgoingReceiver);
        stopRecord();
    }
}
