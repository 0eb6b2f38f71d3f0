/*
 * Stand-in for the phone's SMS provider (authority "sms"), which Robolectric doesn't have: the URIs
 * and columns that the app uses, in an in-memory SQLite database. Each address gets its own
 * thread_id, an SMS inserted under content://sms/<folder> gets that folder's type (inbox 1, sent 2,
 * outbox 4), and every change notifies content observers. The tests and the start register it.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;

public class SmsProvider extends ContentProvider {
    /** Folder names by their Sms.TYPE value. */
    private static final List<String> FOLDERS = Arrays.asList("", "inbox", "sent", "draft", "outbox");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " body TEXT, date INTEGER, read INTEGER NOT NULL DEFAULT 0, type INTEGER)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Pair<String, String[]> where = where(uri, selection, selectionArgs);
        Cursor cursor = db.query("sms", projection, where.first, where.second, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String folder = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (!row.containsKey(Sms.TYPE) && FOLDERS.indexOf(folder) > 0) {
            row.put(Sms.TYPE, FOLDERS.indexOf(folder));
        }
        if (!row.containsKey(Sms.THREAD_ID)) {
            row.put(Sms.THREAD_ID, threadId(row.getAsString(Sms.ADDRESS)));
        }
        // A row inserted without a date keeps a null date in this stub, while the platform's SMS
        // provider fills in the current time.
        long id = db.insert("sms", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(Sms.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Pair<String, String[]> where = where(uri, selection, selectionArgs);
        int count = db.update("sms", values, where.first, where.second);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Pair<String, String[]> where = where(uri, selection, selectionArgs);
        int count = db.delete("sms", where.first, where.second);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, unlike the platform's SMS provider, which returns a
        // directory or item MIME type.
        return null;
    }

    private long threadId(String address) {
        try (Cursor cursor = db.query("threads", new String[]{"_id"}, "address = ?", new String[]{address}, null, null, null)) {
            if (cursor.moveToFirst()) return cursor.getLong(0);
        }
        ContentValues thread = new ContentValues();
        thread.put("address", address);
        return db.insert("threads", null, thread);
    }

    /**
     * The selection narrowed by the URI's folder (content://sms/inbox) and id (content://sms/5),
     * with its arguments.
     */
    private static Pair<String, String[]> where(Uri uri, String selection, String[] selectionArgs) {
        for (String segment : uri.getPathSegments()) {
            boolean id = TextUtils.isDigitsOnly(segment);
            selection = DatabaseUtils.concatenateWhere(selection, (id ? Sms._ID : Sms.TYPE) + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{id ? segment : Integer.toString(FOLDERS.indexOf(segment))});
        }
        return Pair.create(selection, selectionArgs);
    }
}
