/*
 * Maps rows of the SQLite table "record" to and from ContactItem through one shared
 * SQLiteOpenHelper. insert writes an item and stores the new row id back on it, which deleteByKey
 * later uses. markHeard and isHeard write and read the heard flag, matched on file path rather
 * than id.
 */
package core.record.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import core.record.bean.ContactItem;

public class RecordDao {
    public SQLiteOpenHelper helper;

    public RecordDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public long insert(ContactItem item) {
        ContentValues values = new ContentValues();
        values.put("number", item.number);
        values.put("name", item.name);
        values.put("time", item.time);
        values.put("duration", item.duration);
        values.put("file_path", item.filePath);
        // SQLite has no boolean column type, so heard is stored as 1 or 0, and isHeard treats only
        // 1 as heard.
        values.put("heard", item.heard ? 1 : 0);
        // SQLiteDatabase.insert returns -1 on failure, and that value is stored on the item too.
        item.id = helper.getWritableDatabase().insert("record", null, values);
        return item.id;
    }

    public void deleteByKey(long id) {
        helper.getWritableDatabase().delete("record", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Every row with this path is updated; a path with no row changes nothing.
     */
    public void markHeard(String filePath) {
        ContentValues values = new ContentValues();
        values.put("heard", 1);
        helper.getWritableDatabase().update("record", values, "file_path = ?", new String[]{filePath});
    }

    public boolean isHeard(String filePath) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT heard FROM record WHERE file_path = ?", new String[]{filePath});
        // A path with no row reads as not heard; if several rows share it, only the first returned
        // is checked.
        boolean heard = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        return heard;
    }
}
