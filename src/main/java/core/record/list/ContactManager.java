/*
 * Owns the SQLite database record.db, which holds a single table of recordings, and hands out one
 * shared instance per application context. getContactList and getRecords build SQL that query
 * runs, and query turns each row into a ContactItem by column position. recordDao is built over
 * this helper.
 */
package core.record.list;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.record.bean.ContactItem;

import java.util.ArrayList;
import java.util.List;

/** The database of recordings, one instance per application. */
public class ContactManager extends SQLiteOpenHelper {
    public static ContactManager instance;
    public Context context;
    public RecordDao recordDao;

    public ContactManager(Context context) {
        super(context, "record.db", null, 1);
        this.context = context;
        recordDao = new RecordDao(this);
    }

    public static synchronized ContactManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // a new application (each test has its own) gets its own instance
        if (instance == null || instance.context != app) {
            if (instance != null) {
                // The old helper is closed before it is replaced, so its database connection is
                // not left open.
                instance.close();
            }
            instance = new ContactManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is the order query reads by index: id, number, name, time, duration,
        // file_path, heard.
        db.execSQL("CREATE TABLE record (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                + " time INTEGER, duration INTEGER, file_path TEXT, heard INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The newest recording of each number, newest first. */
    public List<ContactItem> getContactList() {
        // For each number, the subquery picks the row with the latest time, with the higher id
        // breaking ties, so rows id 1 and id 2 that share a time yield id 2. Rows with a null
        // number never match number = r.number and are left out.
        return query("SELECT * FROM record r WHERE id = (SELECT id FROM record WHERE number = r.number"
                + " ORDER BY time DESC, id DESC LIMIT 1) ORDER BY time DESC");
    }

    public List<ContactItem> getRecords(String number) {
        return query("SELECT * FROM record WHERE number = ? ORDER BY time DESC, id DESC", number);
    }

    public List<ContactItem> query(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        List<ContactItem> list = new ArrayList<>();
        while (c.moveToNext()) {
            ContactItem item = new ContactItem();
            item.id = c.getLong(0);
            item.number = c.getString(1);
            item.name = c.getString(2);
            item.time = c.getLong(3);
            item.duration = c.getLong(4);
            item.filePath = c.getString(5);
            // Any heard value other than 1 reads as false.
            item.heard = c.getInt(6) == 1;
            list.add(item);
        }
        c.close();
        return list;
    }
}
