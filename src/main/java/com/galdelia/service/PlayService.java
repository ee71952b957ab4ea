/*
 * Plays one recording at a time, driven by intents to onStartCommand. START_PLAY loads a file
 * path, starts playback and marks the file heard in the database. PLAY, PAUSE, SEEK_PLAY and
 * STOP_PLAY act on the existing player and are ignored when there is none. Progress, pause and
 * completion go out as broadcasts.
 */
package com.galdelia.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import core.record.list.ContactManager;

/**
 * 录音播放服务，进度以广播通知 NewRecordActivity
 */
public class PlayService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String PREFIX = "com.galdelia.phonerecord.";

    public MediaPlayer player;
    /**
     * Created together with the service on the main thread, so ticks run there.
     */
    public Handler handler = new Handler();
    // 播放中每 500ms 发送一次进度
    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                int time = player.getCurrentPosition();
                int duration = player.getDuration();
                Intent intent = new Intent(PREFIX + "REFRESH_DURATION");
                // Progress is a percentage: 30000 ms into 120000 ms gives 25. The long product
                // keeps time × 100 from overflowing, and a zero or unknown duration gives 0.
                intent.putExtra("duration", duration > 0 ? (int) (time * 100L / duration) : 0);
                intent.putExtra("time", time);
                sendBroadcast(intent);
                // The loop stops by itself once the player is paused, finished or gone.
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        try {
            if ((PREFIX + "START_PLAY").equals(action)) {
                String filePath = intent.getStringExtra("filePath");
                if (player == null) {
                    player = new MediaPlayer();
                    player.setOnCompletionListener(this);
                }
                // reset lets one player be reused for a new file, and prepare loads that file
                // synchronously before play.
                player.reset();
                player.setDataSource(filePath);
                player.prepare();
                play();
                // Heard is marked only after loading and starting succeed; a file that fails to
                // load stays unheard.
                ContactManager.getInstance(this).recordDao.markHeard(filePath);
                sendBroadcast(new Intent(PREFIX + "IS_LISTEN_RECORD"));
            } else if (player == null) {
                return START_NOT_STICKY;
            } else if ((PREFIX + "PLAY").equals(action)) {
                if (player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            } else if ((PREFIX + "PAUSE").equals(action)) {
                if (player.isPlaying()) {
                    pause();
                }
            } else if ((PREFIX + "SEEK_PLAY").equals(action)) {
                // The seek value is a percentage of the duration: 25 of 120000 ms seeks to 30000.
                player.seekTo(player.getDuration() * intent.getIntExtra("currentSeek", 0) / 100);
                play();
            } else if ((PREFIX + "STOP_PLAY").equals(action)) {
                handler.removeCallbacks(tick);
                player.release();// 停止并释放
                player = null;
            }
        } catch (Exception e) {
            // 无法播放的文件：静默结束
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    public void play() {
        player.start();
        // Removing first keeps a single tick loop even when play is called while already playing.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        player.pause();
        sendBroadcast(new Intent(PREFIX + "PAUSE_DURATION"));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sendBroadcast(new Intent(PREFIX + "FINISH_DURATION"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
        }
    }
}
