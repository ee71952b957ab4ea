package com.galdelia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galdelia.phonerecord.NewRecordActivity;

import core.record.bean.ContactItem;
import core.record.list.ContactManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    PlayService service = Robolectric.buildService(PlayService.class).create().get();
    String path = "/sdcard/luyin/95501_20240101120000.amr";

    public PlayServiceTest() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    void send(String action, Intent intent) {
        service.onStartCommand(intent.setAction("com.galdelia.phonerecord." + action), 0, 1);
    }

    void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    boolean sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> ("com.galdelia.phonerecord." + action).equals(i.getAction()));
    }

    @Test
    public void tappingARecordPlaysItWithProgress() {
        ContactItem item = new ContactItem();
        item.number = "95501";
        item.duration = 10000;
        item.filePath = path;
        ContactManager.getInstance(app).recordDao.insert(item);
        NewRecordActivity a = Robolectric.buildActivity(NewRecordActivity.class,
                new Intent(app, NewRecordActivity.class).putExtra("phone_number", "95501")).setup().get();
        a.recordList.performItemClick(a.recordList.getChildAt(0), 0, 0);
        idleFor(0);
        service.onStartCommand(shadowOf(a).getNextStartedService(), 0, 1);
        idleFor(2000);
        assertEquals("00:02", a.durationView.getText().toString());
        assertEquals(20, a.progressBar.getProgress());
        assertTrue(ContactManager.getInstance(app).getRecords("95501").get(0).heard && sent("IS_LISTEN_RECORD"));
    }

    @Test
    public void playTogglesSeekLandsAndTheEndFinishes() {
        send("START_PLAY", new Intent().putExtra("filePath", path));
        send("PLAY", new Intent());
        assertTrue(!service.player.isPlaying() && sent("PAUSE_DURATION"));
        send("PLAY", new Intent());
        assertTrue(service.player.isPlaying());
        send("SEEK_PLAY", new Intent().putExtra("currentSeek", 50));
        idleFor(0);
        assertEquals(5000, service.player.getCurrentPosition());
        assertTrue(service.player.isPlaying());
        idleFor(5000);
        assertTrue(sent("FINISH_DURATION"));
    }

    @Test
    public void aFileThatCannotBePlayedEndsQuietly() {
        send("START_PLAY", new Intent().putExtra("filePath", "/sdcard/luyin/missing.amr"));
        assertFalse(service.player.isPlaying() || sent("IS_LISTEN_RECORD"));
    }
}
