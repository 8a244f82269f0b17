/*
 * Keeps per-account message data on the device in three places: a message database, the files
 * under the cache directories, and counters in shared preferences. openDatabase chooses the
 * database from the saved server URL and token, and saveMessages writes a batch into it. The
 * unread count is read through getUnreadCount and feeds both the in-app BadgeView and the launcher
 * badge. addUnreadCount changes that count, then broadcasts the change and refreshes the launcher
 * badge. getCacheSize and clearCache both work on the db/msg folder of the internal cache and,
 * when external storage is mounted, of the external cache.
 */
package com.zalterix.managesystem2.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalterix.managesystem2.client.badge.AppBadger;
import com.zalterix.managesystem2.client.controls.BadgeView;
import com.zalterix.managesystem2.client.model.MessageInfoEntity;
import com.zalterix.managesystem2.client.model.ServicetokenEntity;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * 消息缓存中心
 */
public final class MessageCache {

    /**
     * Returns megabytes rounded half-up to two places. For example, 1.234 MB internal plus 0.5 MB
     * external gives 1.734, returned as 1.73.
     */
    public static double getCacheSize(Context context) {
        final boolean sdcard = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        String path = context.getCacheDir().getAbsolutePath();
        double sdcardSize = computeFileSize(new File(path + "/db/msg"));
        if (sdcard) {
            path = context.getExternalCacheDir().getAbsolutePath();
            sdcardSize = sdcardSize
                    + computeFileSize(new File(path + "/db/msg"));
        }

        BigDecimal bigSize = new BigDecimal(sdcardSize);
        return bigSize.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Recursively sums file sizes under a path, in megabytes. A missing path counts as 0, and a
     * 1,572,864-byte file counts as 1.5.
     */
    private static double computeFileSize(File file) {
        File[] list;
        double size = 0;
        if (file.exists()) {
            Log.i("file", "exist");

            if (file.isDirectory()) {
                list = file.listFiles();
                for (File f : list) {
                    size = size + computeFileSize(f);
                }
            } else {
                size = (double) file.length() / 1024 / 1024;
            }
        }
        return size; // 以MB为单位
    }

    /**
     * Returns false for a null list or when openDatabase gives null. All rows go into one
     * transaction, so an exception on any message, such as a null sendtime, rolls back the whole
     * batch and returns false. An empty list returns true.
     */
    public static Boolean saveMessages(Context context, List<MessageInfoEntity> datalist) {
        if (datalist == null) return false;

        CacheDbHelper dbHelper = openDatabase(context);
        if (dbHelper == null) return false;

        Boolean result = true;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            for (MessageInfoEntity msg : datalist) {
                ContentValues values = new ContentValues();
                values.put("msgid", msg.msgid);
                // Every saved message gets type "1" and is marked read, whatever the incoming
                // entity holds.
                values.put("msgtype", "1");
                values.put("content", msg.content);
                values.put("sendtime", msg.sendtime.getTime());
                values.put("createtime", msg.createtime.getTime());
                values.put("isreaded", 1);
                values.put("senderid", msg.senderid);
                values.put("ordernumber", msg.ordernumber);
                values.put("sendername", msg.sendername);
                values.put("senderavatar", msg.senderavatar);

                // replace inserts the row. If it conflicts with a unique constraint, it deletes
                // the old row first instead of failing the batch.
                db.replace("msginfo", null, values);
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            result = false;
        } finally {
            db.endTransaction();
        }

        db.close();

        return result;
    }

    /**
     * Does a read-modify-write of the count stored under the last user id; an empty id uses the
     * bare key prefix. The method is synchronized on the class, so concurrent calls to it do not
     * interleave. A negative add lowers the count: 5 plus -2 stores 3. After the commit, a
     * broadcast announces the change and the launcher badge is refreshed.
     */
    public static synchronized void addUnreadCount(Context context, int add) {
        String lastUserId = AppHelper.getLastUserId(context);
        if (TextUtils.isEmpty(lastUserId)) {
            lastUserId = "";
        }
        int lastCount = getUnreadCount(context);

        AppHelper.getMsgSettingsEditor(context)
                .putInt("msg_unread_count_" + String.valueOf(lastUserId), lastCount + add)
                .commit();
        Intent intent = new Intent("com.zalterix.managesystem.ACTION_RECEIVE_FORM_NOTIFY_MESSAGE_COUNT_UPDATE");
        context.sendBroadcast(intent);

        refreshAppBadge(context);
    }

    /**
     * A null view is ignored. A count of 0 or less hides the badge, 1 to 99 shows the number, and
     * anything above 99 shows "99+".
     */
    public static void updateBadgeView(Context context, BadgeView badgeView) {
        if (badgeView == null) return;

        int count = getUnreadCount(context);
        if (count > 0) {
            badgeView.setText(String.valueOf(count));
            if (count > 99) {
                badgeView.setText("99+");
            }
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Returns null when the last server URL or token is missing, when the token JSON has no user
     * id, or when parsing throws. The file name joins the user id with the MD5 hex of the server
     * URL, so each user and server pair gets its own message database.
     */
    public static CacheDbHelper openDatabase(Context context) {
        try {
            String lastServerUrl = AppHelper.getSettings(context).getString("lastServiceUrl", "");
            String lastToken = AppHelper.getSettings(context).getString("lastToken", "");

            if (TextUtils.isEmpty(lastServerUrl) || TextUtils.isEmpty(lastToken))
                return null;

            ServicetokenEntity st = new Gson().fromJson(lastToken, ServicetokenEntity.class);

            if (st == null || TextUtils.isEmpty(st.getUserid()))
                return null;

            String userid = st.getUserid();
            String fileName = userid + "_" + AppHelper.md5Hex(lastServerUrl);

            return new CacheDbHelper(context, CacheDbHelper.DbType.MESSAGE, fileName);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be removed, returning false and
     * leaving the rest. A path that does not exist also yields false.
     */
    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return file.delete();
    }

    public static void clearCache(Context context) {
        final boolean sdcard = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        String path = context.getCacheDir().getAbsolutePath();
        deleteRecursive(new File(path + "/db/msg"));
        if (sdcard) {
            path = context.getExternalCacheDir().getAbsolutePath();
            deleteRecursive(new File(path + "/db/msg"));
        }
    }

    public static int getUnreadCount(Context context) {
        String lastUserId = AppHelper.getLastUserId(context);
        if (TextUtils.isEmpty(lastUserId)) {
            lastUserId = "";
        }
        return AppHelper.getMsgSettings(context).getInt("msg_unread_count_" + String.valueOf(lastUserId), 0);

    }

    /**
     * Caps the launcher badge at 99, so 150 unread shows 99.
     */
    public static void refreshAppBadge(Context context) {
        int unreadCount = MessageCache.getUnreadCount(context);
        int maxBadgeCount = 99;
        if (unreadCount > maxBadgeCount) {
            unreadCount = maxBadgeCount;
        }
        AppBadger.getBadger(context.getApplicationContext()).updateCount(unreadCount);
    }

    /**
     * The receive counters are read, incremented and committed under the class lock, the same lock
     * that addUnreadCount holds.
     */
    public synchronized static void increaseRecvFail(Context context) {
        int t = getRecvFailCount(context) + 1;
        AppHelper.getSettingsEditor(context).putInt("msg_recv_fail_t", t).commit();
    }

    public synchronized static void increaseRecv(Context context) {
        int t = getRecvCount(context) + 1;
        AppHelper.getSettingsEditor(context).putInt("msg_recv_t", t).commit();
    }

    public static void resetRecvCounts(Context context) {
        AppHelper.getSettingsEditor(context).putInt("msg_recv_fail_t", 0).commit();
        AppHelper.getSettingsEditor(context).putInt("msg_recv_t", 0).commit();
    }

    public static int getRecvFailCount(Context context) {
        return AppHelper.getSettings(context).getInt("msg_recv_fail_t", 0);
    }

    public static int getRecvCount(Context context) {
        return AppHelper.getSettings(context).getInt("msg_recv_t", 0);
    }
}
