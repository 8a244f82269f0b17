/*
 * Serves dealer lists from a local SQLite cache that is filled from a SOAP service when empty, and
 * also holds a static in-memory key/value map and a web cache cleaner. Every public load method
 * narrows to loadDealersOrFetch, which checks a settings flag for the cache type. If the flag is
 * set, a worker thread queries dealercache and posts the rows back through a Handler. If not,
 * fetchDealers calls the service, stores the rows in one transaction, sets the flag and re-enters
 * loadDealersOrFetch to read them. Database work is serialised by locking on the class.
 */
package com.zalterix.managesystem2.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalterix.managesystem2.client.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DealerCache {

    /**
     * Raw static map shared by all callers without locking. get returns null both for a missing
     * key and for a key stored with null.
     */
    private static HashMap memoryCache = new HashMap();

    public static Object get(String key) {
        if (memoryCache.containsKey(key))
            return memoryCache.get(key);
        return null;
    }

    public static void put(String key, Object value) {
        memoryCache.put(key, value);
    }

    public static void remove(String key) {
        memoryCache.remove(key);
    }

    /**
     * Removes the "0" and "99" cache types and clears both flags, so the next load of either
     * fetches again; rows of other types stay.
     */
    public static void clearDealerCache(Context context) {
        synchronized (DealerCache.class) {
            CacheDbHelper helper = new CacheDbHelper(context, CacheDbHelper.DbType.CACHE);
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("dealercache", "cachetype='0' or cachetype='99' ", null);
            db.close();
            AppHelper.getSettingsEditor(context).putBoolean("dealer_0_cached", false).commit();
            AppHelper.getSettingsEditor(context).putBoolean("dealer_99_cached", false).commit();
        }
    }

    public interface DealerCallback {
        public abstract void onDealersLoaded(List result);
    }

    /**
     * loadDealers passes loadClosed false. Both it and loadDealersWithClosed reach
     * loadDealersFiltered with loadEntity false, and loadDealersFiltered fixes the cache type as
     * "0". The OfType variants take a cache type but always pass loadEntity false.
     */
    public static void loadDealers(Context context, DealerCallback callback, String type) {
        loadDealersWithClosed(context, callback, type, false);
    }


    public static void loadDealersOfType(Context context, DealerCallback callback, String type, String cacheType) {
        loadDealersWithClosedOfType(context, callback, type, false, cacheType);
    }

    public static void loadDealersWithClosed(Context context, DealerCallback callback, String type, boolean loadClosed) {
        loadDealersFiltered(context, callback, type, loadClosed, false);
    }

    public static void loadDealersWithClosedOfType(Context context, DealerCallback callback, String type, boolean loadClosed, String cacheType) {
        loadDealersOrFetch(context, callback, type, loadClosed, false, cacheType);
    }

    public static void loadDealersFiltered(Context context, DealerCallback callback, String type, boolean loadClosed, boolean loadEntity) {
        loadDealersOrFetch(context, callback, type, loadClosed, loadEntity, "0");
    }

    private static void loadDealersOrFetch(final Context context, final DealerCallback callback, final String type, final boolean loadClosed, final boolean loadEntity, final String cacheType) {
        synchronized (DealerCache.class) {
            // new Handler() binds to the calling thread's Looper, so the callback runs on that
            // thread, and the caller needs a Looper, such as the main thread.
            Handler handler = new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    callback.onDealersLoaded((List) msg.obj);
                }
            };

            SharedPreferences preferences;
            String key;

            // Every cache type other than "99" shares the "dealer_0_cached" flag.
            if ("99".equals(cacheType)) {
                preferences = AppHelper.getSettings(context);
                key = "dealer_99_cached";
            } else {
                preferences = AppHelper.getSettings(context);
                key = "dealer_0_cached";
            }

            if (preferences.getBoolean(key, false)) {
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (DealerCache.class) {
                            // values are bound as query arguments, not concatenated into the SQL
                            List<String> args = new ArrayList<String>();
                            args.add(String.valueOf(cacheType));
                            String where = "";
                            // Example: cacheType "0", type "2", loadEntity true and loadClosed
                            // false give "cachetype=? and type=? and isentitydealer='1' and
                            // isclosed='0'" with args ["0", "2"]. A null or empty type drops the
                            // type filter.
                            if (type != null && !type.equals("")) {
                                where += " and type=? ";
                                args.add(type);
                            }
                            if (loadEntity) {
                                where += " and isentitydealer='1' ";
                            }
                            if (!loadClosed)
                                where += " and isclosed='0' ";
                            CacheDbHelper helper = new CacheDbHelper(context, CacheDbHelper.DbType.CACHE);
                            SQLiteDatabase db = helper.getReadableDatabase();
                            Cursor cursor = db.rawQuery("select * from dealercache where cachetype=? " + where + " order by _id asc", args.toArray(new String[0]));
                            Log.i("111", cursor.getCount() + "");
                            List list = new ArrayList();
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                HashMap record = new HashMap();
                                // Every column, _id included, is read as a string, so callers get
                                // each row as a map from column name to text.
                                for (int i = 0; i < cursor.getColumnCount(); i++) {
                                    record.put(cursor.getColumnName(i), cursor.getString(i));
                                }
                                list.add(record);
                                cursor.moveToNext();
                            }
                            cursor.close();
                            db.close();
                            Message msg = handler.obtainMessage();
                            msg.obj = list;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            } else {
                fetchDealers(context, callback, type, loadClosed, loadEntity, cacheType);//从网络加载经销商数据后，同时缓存到数据库中
            }
        }
    }

    private static void fetchDealers(final Context context, final DealerCallback callback, final String type, final boolean loadClosed, final boolean loadEntity, final String cacheType) {
        synchronized (DealerCache.class) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("serviceToken", AppHelper.cachedString);

            Log.i("result", "serviceToken:***");

            Log.i("result", "start");

            Handler handler = SoapClient.createResultHandler(context, new SoapClient.ResultCallback() {
                @Override
                public final void onResult(final List results) {
                    // The reply holds dealer rows from index 2 on, and index 1 is the server
                    // create time stored on every row. Two or fewer entries means no dealers,
                    // answered with an empty list without touching the database or the flag.
                    if (results.size() <= 2) {
                        callback.onDealersLoaded(new ArrayList());
                        return;
                    }
                    new AsyncTask<Void, Void, Void>() {
                        private boolean saved = false;

                        @Override
                        protected final Void doInBackground(Void... params) {
                            String createTime = (String) results.get(1);
                            // Local insert time in "yyyy-MM-dd HH:mm:ss" form, with the US locale
                            // fixing the digits and separators.
                            String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
                            synchronized (DealerCache.class) {
                                CacheDbHelper helper = new CacheDbHelper(context, CacheDbHelper.DbType.CACHE);
                                SQLiteDatabase db = helper.getWritableDatabase();
                                db.beginTransaction();
                                try {
                                    // Each row is CSV "id,code,name,type,isclosed,isentitydealer",
                                    // e.g. "D1,C01,North,2,0,1". split with limit -1 keeps
                                    // trailing empty fields, so "D1,C01,North,2,0," still gives
                                    // six parts. A row with fewer fields throws, which rolls back
                                    // the whole batch.
                                    for (int i = 2; i < results.size(); i++) {
                                        ContentValues values = new ContentValues();
                                        values.put("cachetype", cacheType);
                                        values.put("id", ((String) results.get(i)).split(",", -1)[0]);
                                        values.put("code", ((String) results.get(i)).split(",", -1)[1]);
                                        values.put("name", ((String) results.get(i)).split(",", -1)[2]);
                                        values.put("type", ((String) results.get(i)).split(",", -1)[3]);
                                        values.put("isclosed", ((String) results.get(i)).split(",", -1)[4]);
                                        values.put("isentitydealer", ((String) results.get(i)).split(",", -1)[5]);
                                        values.put("createtime", createTime);
                                        values.put("localtime", nowTime);
                                        db.insert("dealercache", null, values);
                                    }
                                    db.setTransactionSuccessful();
                                    saved = true;
                                } catch (Exception e) {
                                    Log.e("result", "dealer cache write failed", e);
                                } finally {
                                    // Without setTransactionSuccessful, endTransaction rolls back,
                                    // so a failure leaves no partial rows and saved stays false.
                                    db.endTransaction();
                                }
                                db.close();
                                // The flag is set only after a committed insert, so a failed write
                                // makes the next load try the service again.
                                if (saved) {
                                    if ("99".equals(cacheType)) {
                                        AppHelper.getSettingsEditor(context).putBoolean("dealer_99_cached", true).commit();
                                    } else {
                                        AppHelper.getSettingsEditor(context).putBoolean("dealer_0_cached", true).commit();
                                    }
                                }
                            }
                            return null;
                        }

                        @Override
                        protected final void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            if (!saved) {
                                callback.onDealersLoaded(new ArrayList());
                                return;
                            }
                            loadDealersOrFetch(context, callback, type, loadClosed, loadEntity, cacheType);
                        }
                    }.execute();
                }

                @Override
                public final void onRetry() {

                }

                @Override
                public final void onStart() {

                }
            }, true);
            String messageString;
            // "99" selects its own service method; every other cache type uses the default
            // listing.
            if ("99".equals(cacheType))
                messageString = "GetDealerlistNoContainIsStoreForCache";
            else
                messageString = "GetDealerlistForCache";
            SoapClient.callSoapAsync(context.getApplicationContext(), context.getString(R.string.app_service_baseinfo), messageString, params, handler);
        }
    }

    // Deletes a file or directory tree, leaving directories with the given name in place
    private static void deleteTreeExcept(File deletedFile, String path) {
        // Files are removed outright. A directory whose name equals path, the starting one
        // included, is left with all its contents. Any other directory is emptied recursively
        // before its own delete, which fails and leaves it standing if a kept folder remains
        // inside.
        if (deletedFile.exists()) {
            if (deletedFile.isFile())
                deletedFile.delete();
            else if (deletedFile.isDirectory()) {
                if (deletedFile.getName().equals(path))
                    return;
                File filelist[] = deletedFile.listFiles();
                for (int i = 0; i < filelist.length; i++) {
                    deleteTreeExcept(filelist[i], path);
                }
            }
            deletedFile.delete();
        }
    }

    public static void clearWebCache(Context context) {
        // Drops the WebView databases and the internal cache tree but keeps any "db" folder, which
        // is where DbPathContextWrapper stores the cache databases when external storage is not
        // mounted.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        File file = new File(context.getCacheDir().getAbsolutePath());
        if (file.exists())
            deleteTreeExcept(file, "db");
    }

}
