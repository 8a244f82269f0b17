/*
 * CacheDbHelper passes this wrapper to SQLiteOpenHelper as its context so that database names
 * resolve here. The storage choice is made on every call, by whether external storage is mounted.
 * Both openOrCreateDatabase overloads open whatever File getDatabasePath returns.
 */
package com.zalterix.managesystem2.client.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

// Keeps database files under the "db" folder of the external (or internal) cache directory
final class DbPathContextWrapper extends ContextWrapper {
    private Context context;

    public DbPathContextWrapper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The name "msg/u42" yields <cache>/db/msg/u42. Missing parent folders are made and an empty
     * file is created, which SQLite then treats as a new database. Returns null for an empty name
     * or when the file can't be created.
     */
    @Override
    public final File getDatabasePath(String name) {
        if (TextUtils.isEmpty(name))
            return null;
        String cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir().getAbsolutePath() : context.getCacheDir().getAbsolutePath();
        cacheDir = cacheDir + "/db";
        String path = cacheDir + "/" + name;
        Log.i("rest", path);
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        boolean result = false;
        if (!file.exists()) {
            try {
                result = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = true;
        }
        if (result)
            return file;
        return null;
    }

    /**
     * The mode, cursor factory and error handler arguments are ignored; only the resolved path is
     * used, and the other overload below does the same.
     */
    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
