/*
 * Tests the main call list. Records inserted through ContactManager's RecordDao appear once the
 * refresh broadcast is handled, grouped into one row per number and ordered by newest call. Names
 * come from the contacts provider when it knows the number. The add helper inserts, broadcasts and
 * idles the main looper, so every assertion after it sees the refreshed list.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import core.common.util.helper.EventLogger;
import core.record.bean.ContactItem;
import core.record.list.ContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    Application app = RuntimeEnvironment.getApplication();

    void add(String number, String name, long time) {
        ContactItem c = new ContactItem();
        c.number = number;
        c.name = name;
        c.time = time;
        ContactManager.getInstance(app).recordDao.insert(c);
        // The broadcast is only delivered when the main looper is idled on the next line.
        app.sendBroadcast(new Intent("com.galdelia.phonerecord.FERESH_LIST"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the name of the i-th laid-out child, so it only works for rows the ListView has drawn.
     */
    String row(NewMainActivity a, int i) {
        return ((TextView) a.listView.getChildAt(i).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void showsOneRowPerNumberWithContactNames() {
        // A fake contacts provider answers every query with one row whose number contains a space.
        // The test expects it to match 95599, so spaces in contact numbers must not block the
        // match.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                // The cursor takes the caller's projection as its columns, so the two values fill
                // whichever two columns were asked for, in order.
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{"955 99", "农业银行"});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The contact cache is loaded before the activity starts, so the first row can be named
        // from it.
        EventLogger.refreshContacts(app);
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // With no records yet, the empty prompt is visible.
        assertEquals(View.VISIBLE, a.promptView.getVisibility());

        // The stored name equals the number, so the name shown must come from the contact cache.
        add("95599", "95599", 1000);
        assertEquals(View.GONE, a.promptView.getVisibility());
        assertEquals("农业银行", row(a, 0));
        // a name stored with the row shows while the cache has none
        add("95588", "工商银行", 2000);
        // An older call from 95599, at 500, joins its existing row instead of adding a third. That
        // row's newest time stays 1000, below 2000.
        add("95599", "95599", 500);
        assertEquals(2, a.listView.getCount());
        assertEquals("工商银行", row(a, 0));
        assertEquals("农业银行", row(a, 1));
    }

    @Test
    public void oneRefreshWithSeveralNumbersFillsAnEmptyList() {
        // Only the second insert broadcasts, so a single refresh must pick up both numbers,
        // including the one with no name or time.
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ContactItem c = new ContactItem();
        c.number = "10086";
        ContactManager.getInstance(app).recordDao.insert(c);
        add("10010", "10010", 1000);
        assertEquals(2, a.listView.getCount());
    }
}
