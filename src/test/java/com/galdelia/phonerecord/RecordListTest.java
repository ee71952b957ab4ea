/*
 * Tests the screen that lists one number's recordings. add writes a three-byte file under luyin
 * and a row for 95501; open starts NewRecordActivity for that number. The other helpers tap rows,
 * pick long-press menu entries and read started activities. The tests cover order and title count,
 * the unheard mark, single and multi delete, export gated on the VIP flag, and the playback limit
 * for non-VIP users.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import core.record.bean.ContactItem;
import core.record.list.ContactManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest {
    Application app = RuntimeEnvironment.getApplication();
    ContactManager db = ContactManager.getInstance(app);

    /**
     * The file is real so that deletes and exports can be checked on disk. Duration is in
     * milliseconds: 65000 shows as 01:05.
     */
    ContactItem add(long time, long duration, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "luyin/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ContactItem c = new ContactItem();
        c.number = "95501";
        c.time = time;
        c.duration = duration;
        c.filePath = file.getPath();
        db.recordDao.insert(c);
        return c;
    }

    NewRecordActivity open() {
        return Robolectric.buildActivity(NewRecordActivity.class,
                new Intent(app, NewRecordActivity.class).putExtra("phone_number", "95501")).setup().get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(NewRecordActivity a, int i) {
        // Runs the list's item listener as a tap would, passing i as both position and id.
        a.recordList.performItemClick(a.recordList.getChildAt(i), i, i);
        idle();
    }

    void menu(NewRecordActivity a, int id) {
        // Long-presses row 0, the newest record, then clicks the chosen entry in the popup that
        // opened.
        a.recordList.getOnItemLongClickListener().onItemLongClick(a.recordList, a.recordList.getChildAt(0), 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    View row(NewRecordActivity a, int i, int id) {
        return a.recordList.getChildAt(i).findViewById(id);
    }

    String started(NewRecordActivity a) {
        // Each call takes the next recorded start off the queue, so two calls see two different
        // starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsTheNumbersRecordsNewestFirst() throws Exception {
        add(1000, 65000, "a.amr");
        ContactItem newest = add(3000, 5000, "b.amr");
        // This row belongs to another number and must be neither listed nor counted.
        ContactItem other = new ContactItem();
        other.number = "95502";
        db.recordDao.insert(other);
        NewRecordActivity a = open();
        // The title is the number followed by the record count in brackets.
        assertEquals("95501(2)", a.titleView.getText().toString());
        assertEquals(2, a.recordList.getCount());
        // Time 3000 is the newest, so it is row 0.
        assertEquals(newest.id, a.recordAdapter.getRecord(0).id);
        // Row 1 is the older record: 65000 ms is 65 s, shown as 01:05.
        assertEquals("01:05", ((TextView) row(a, 1, R.id.tvLength)).getText().toString());
        assertEquals(View.VISIBLE, row(a, 0, R.id.tvUnheard).getVisibility());
        db.recordDao.markHeard(newest.filePath);
        // The flag is changed in the database before the broadcast, so the redraw the broadcast
        // triggers sees it.
        app.sendBroadcast(new Intent("com.galdelia.phonerecord.IS_LISTEN_RECORD"));
        idle();
        assertEquals(View.GONE, row(a, 0, R.id.tvUnheard).getVisibility());
    }

    @Test
    public void deleteOneRemovesFileAndRow() throws Exception {
        add(1000, 5000, "a.amr");
        ContactItem newest = add(2000, 5000, "b.amr");
        NewRecordActivity a = open();
        // Deletes row 0, b.amr; its file, database row, title count and list row all go.
        menu(a, R.id.tvDeleteFile);
        assertFalse(new File(newest.filePath).exists());
        assertEquals(1, db.getRecords("95501").size());
        assertEquals("95501(1)", a.titleView.getText().toString());
        assertEquals(1, a.recordList.getCount());
    }

    @Test
    public void exportOpensPayForNonVipAndCopiesForVip() throws Exception {
        // The source file ends in .yalu; the exported copy must end in .mp3 and keep the three
        // bytes.
        add(1000, 5000, "a.yalu");
        NewRecordActivity a = open();
        menu(a, R.id.tvExport);
        // Without the VIP flag, export opens the pay screen instead.
        assertEquals(PayChooseActivity.class.getName(), started(a));
        // commit writes the flag before the next tap, so the same entry now exports and shares.
        app.getSharedPreferences("cfg", 0).edit().putBoolean("com.galdelia.phonerecord.IS_VIP", true).commit();
        menu(a, R.id.tvExport);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        // Exactly one file must land in luyin/export.
        File[] out = new File(Environment.getExternalStorageDirectory(), "luyin/export").listFiles();
        assertEquals(1, out.length);
        assertTrue(out[0].getName().endsWith(".mp3"));
        assertEquals(3, out[0].length());
    }

    @Test
    public void multiDeleteDeletesExactlyTheSelected() throws Exception {
        add(1000, 5000, "a.amr");
        ContactItem picked = add(2000, 5000, "b.amr");
        add(3000, 5000, "c.amr");
        NewRecordActivity a = open();
        // In multi-delete mode, row taps tick rows and callButton deletes the ticked ones.
        menu(a, R.id.tvMultiDelete);
        // Row 1 is the middle record, time 2000.
        click(a, 1);
        a.callButton.performClick();
        idle();
        List<ContactItem> left = db.getRecords("95501");
        assertEquals(2, left.size());
        // The remaining records come back newest first: 3000, then 1000.
        assertEquals(3000, left.get(0).time);
        assertEquals(1000, left.get(1).time);
        assertFalse(new File(picked.filePath).exists());
        assertEquals(2, a.recordList.getCount());
    }

    @Test
    public void selectAllThenDeselectOne() throws Exception {
        add(1000, 5000, "a.amr");
        add(2000, 5000, "b.amr");
        add(3000, 5000, "c.amr");
        NewRecordActivity a = open();
        // Enters multi-delete mode through its broadcast rather than the menu.
        app.sendBroadcast(new Intent("com.galdelia.phonerecord.MULTI_DELETE_RECORD"));
        idle();
        // Ticks row 0. settingView then selects every row, and the second tap on row 0 unticks it,
        // leaving rows 1 and 2, hence the label count 2.
        click(a, 0);
        a.settingView.performClick();
        idle();
        click(a, 0);
        assertEquals("删除(2)", a.callButton.getText().toString());
        assertEquals(2, a.selectedRecords.size());
        // The selection is kept by record in selectedRecords, not only in the checkboxes.
        assertFalse(a.selectedRecords.contains(a.recordAdapter.getRecord(0)));
        // rows redrawn, as when the list scrolls, keep their ticks
        a.recordAdapter.notifyDataSetChanged();
        idle();
        // Ticks are rebound from selectedRecords, so row 0 stays unticked and row 1 stays ticked.
        assertFalse(((CheckBox) row(a, 0, R.id.checkBox)).isChecked());
        assertTrue(((CheckBox) row(a, 1, R.id.checkBox)).isChecked());
        a.callButton.performClick();
        idle();
        // Deleting two of the three records leaves one.
        assertEquals(1, db.getRecords("95501").size());
    }

    @Test
    public void twoMinuteGateForNonVipAndWavRefused() throws Exception {
        // Newest first: row 0 lasts 119999 ms, just under two minutes; row 1 lasts exactly 120000
        // ms; row 2 is a wav file.
        add(3000, 119999, "a.amr");
        add(2000, 120000, "b.amr");
        add(1000, 1000, "c.wav");
        NewRecordActivity a = open();
        // At exactly 120000 ms a non-VIP user is sent to pay, so only records under two minutes
        // play.
        click(a, 1);
        assertEquals(PayChooseActivity.class.getName(), started(a));
        // A wav file is refused with a toast and starts no playback service.
        click(a, 2);
        assertEquals("请联系客服，该文件为wav格式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedService());
        click(a, 0);
        // Playback is a started service whose intent carries the file path.
        Intent play = shadowOf(a).getNextStartedService();
        assertEquals("com.galdelia.phonerecord.START_PLAY", play.getAction());
        assertTrue(play.getStringExtra("filePath").endsWith("a.amr"));
    }
}
