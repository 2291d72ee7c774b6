/*
 * Keeps event records in a private SQLite table until the upload task removes them. open() needs
 * an inited CAAgent for its context. insertRecord stores records, readRecords hands the oldest
 * batch to the uploader, and deleteRecords drops that batch after a successful post. All methods
 * synchronize on the class around the shared db handle, and while the database is not open each
 * one returns -1, 0, an empty map or nothing.
 */
package com.cocos.analytics.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.Logger;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Stores event records until they are uploaded. Every value reaches SQLite as a bound parameter.
 */
public final class EventDatabase {

  private static final String TABLE = "records";

  /**
   * Null until open() succeeds, and set back to null when opening fails, so isOpen() is false in
   * both cases.
   */
  private static SQLiteDatabase db = null;

  private EventDatabase() {
  }

  /**
   * Opens the database in the context of the inited CAAgent; isOpen() tells whether it worked.
   */
  public static synchronized void open() {
    if (isOpen()) {
      return;
    }
    CAAgent agent = CAAgent.sharedInstance();
    Context context = agent == null ? null : agent.getContext();
    if (context == null) {
      Logger.logError("EventDatabase.open, CAAgent is not inited!");
      return;
    }
    try {
      db = context.openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
      db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
          + " (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, data BLOB)");
    } catch (SQLiteException e) {
      Logger.logException(e);
      db = null;
    }
  }

  public static synchronized boolean isOpen() {
    return db != null && db.isOpen();
  }

  public static synchronized long insertRecord(String key, byte[] data) {
    if (!isOpen()) {
      return -1;
    }
    ContentValues values = new ContentValues();
    values.put("key", key);
    values.put("data", data);
    // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
    return db.insert(TABLE, null, values);
  }

  public static synchronized long getRecordCount() {
    return isOpen() ? DatabaseUtils.queryNumEntries(db, TABLE) : 0;
  }

  /**
   * Returns up to limit records, oldest first, as id to data.
   */
  static synchronized LinkedHashMap<Long, byte[]> readRecords(int limit) {
    LinkedHashMap<Long, byte[]> records = new LinkedHashMap<>();
    if (!isOpen()) {
      return records;
    }
    try (Cursor cursor = db.rawQuery("SELECT id, data FROM " + TABLE + " ORDER BY id LIMIT ?",
        new String[] {String.valueOf(limit)})) {
      while (cursor.moveToNext()) {
        // Ids come in ascending order because of ORDER BY id, and the LinkedHashMap keeps that
        // order for the upload batch.
        records.put(cursor.getLong(0), cursor.isNull(1) ? null : cursor.getBlob(1));
      }
    }
    return records;
  }

  static synchronized void deleteRecords(Collection<Long> ids) {
    if (!isOpen()) {
      return;
    }
    // The transaction makes the deletes all-or-nothing: if a delete throws, endTransaction without
    // setTransactionSuccessful rolls back the ones already done.
    db.beginTransaction();
    try {
      for (Long id : ids) {
        db.delete(TABLE, "id = ?", new String[] {String.valueOf(id)});
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
