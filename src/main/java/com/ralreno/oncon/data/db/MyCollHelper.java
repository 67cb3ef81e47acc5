/*
 * Stores messages the user collects in a SQLite table named coll inside a per-user database file,
 * coll_<username>.db, opened with the application context. insertMessage adds one row stamped with
 * the current time, and queryAllMessageOfThread reads all rows back newest first, filling only id
 * and text.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MyCollData;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's collected messages, one database per user.
 */
public class MyCollHelper extends SQLiteOpenHelper {

    public MyCollHelper(String username) {
        super(MyApplication.getInstance(), "coll_" + username + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or uniqueness rule, so inserting the same message twice keeps two
        // rows.
        db.execSQL("CREATE TABLE coll (id TEXT, thread_id TEXT, is_group INTEGER, text TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every collected message, the latest first. */
    public List<MyCollData> queryAllMessageOfThread() {
        List<MyCollData> list = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading throws; the thread and group
        // columns are not selected, so each MyCollData comes back with only id and text set.
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, text FROM coll ORDER BY time DESC", null)) {
            while (c.moveToNext()) {
                MyCollData data = new MyCollData();
                data.id = c.getString(0);
                data.text = c.getString(1);
                list.add(data);
            }
        }
        return list;
    }

    public void insertMessage(String threadId, boolean isGroup, SIXmppMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.id);
        values.put("thread_id", threadId);
        values.put("is_group", isGroup ? 1 : 0);
        values.put("text", message.textContent);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("coll", null, values);
    }
}
