/*
 * Tests the message store and unread counter, which are kept per logged-in user, as read from the
 * userid in the "lastToken" setting. saveMessages writes into a SQLite database that openDatabase
 * opens for that user, and addUnreadCount adds to a per-user count, broadcasts the change and
 * passes the count to the launcher badge. Without a token there is no store.
 */
package com.zalterix.managesystem2.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.zalterix.managesystem2.client.badge.AppBadger;
import com.zalterix.managesystem2.client.model.MessageInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageCacheTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppHelper.getSettingsEditor(context).putString("lastServiceUrl", "https://localhost:8443/").commit();
        // Clears the badger's static instance by reflection so each test chooses a badge method
        // for its own device set-up instead of reusing one from an earlier test.
        Field badger = AppBadger.class.getDeclaredField("instance");
        badger.setAccessible(true);
        badger.set(null, null);
    }

    private void logIn(String userId) {
        // The token is a JSON text whose userid picks whose messages and counts are used.
        AppHelper.getSettingsEditor(context).putString("lastToken", "{\"userid\":\"" + userId + "\"}").commit();
    }

    private static MessageInfoEntity message(String id, long order) {
        MessageInfoEntity m = new MessageInfoEntity();
        m.msgid = id;
        m.content = "text " + id;
        m.sendtime = new Date();
        m.createtime = new Date();
        m.senderid = "boss";
        m.ordernumber = order;
        return m;
    }

    private int storedMessages() {
        // Opens the current user's database, so the count below changes with logIn.
        SQLiteDatabase db = MessageCache.openDatabase(context).getReadableDatabase();
        Cursor c = db.rawQuery("select msgid from msginfo", null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void messagesAndUnreadCountsArePerUser() {
        logIn("sales01");
        assertEquals(true, MessageCache.saveMessages(context, Arrays.asList(message("a", 1), message("b", 2))));
        // Saving message b again leaves two rows: a repeated msgid is not stored twice.
        MessageCache.saveMessages(context, Arrays.asList(message("b", 2)));
        assertEquals(2, storedMessages());
        MessageCache.addUnreadCount(context, 2);
        // Counts add up: sales01 now has 2 + 1 = 3 unread.
        MessageCache.addUnreadCount(context, 1);

        logIn("biz01");
        // biz01 sees an empty store and zero, so neither messages nor counts leak between users.
        assertEquals(0, storedMessages());
        assertEquals(0, MessageCache.getUnreadCount(context));
        MessageCache.addUnreadCount(context, 5);

        logIn("sales01");
        // sales01's count is still 3; the 5 added for biz01 went to biz01 only.
        assertEquals(3, MessageCache.getUnreadCount(context));
        List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
        // The count change is announced by a broadcast with this action.
        assertEquals("com.zalterix.managesystem.ACTION_RECEIVE_FORM_NOTIFY_MESSAGE_COUNT_UPDATE", sent.get(0).getAction());
    }

    @Test
    public void noTokenMeansNoMessageStore() {
        // No lastToken has been written in this test, so there is no user and no database.
        assertNull(MessageCache.openDatabase(context));
        assertEquals(false, MessageCache.saveMessages(context, Arrays.asList(message("a", 1))));
    }

    @Test
    public void launcherBadgeGetsTheUnreadCountCappedAt99() {
        // the device: a launcher that takes badge broadcasts, and this app's launcher entry
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        // The home intent resolves to this launcher, whose badge is set by the broadcast that
        // lastBadgeCount looks for.
        home.activityInfo.packageName = "com.bbk.launcher2";
        home.activityInfo.name = "com.bbk.launcher2.Launcher";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ComponentName start = new ComponentName(context.getPackageName(), context.getPackageName() + ".Start");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(start);
        // Gives the app a launcher activity, the entry whose badge the count is sent for.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(start, launcherFilter());

        logIn("sales01");
        MessageCache.addUnreadCount(context, 7);
        assertEquals(7, lastBadgeCount());
        MessageCache.addUnreadCount(context, 200);
        // 7 + 200 = 207 unread, but the badge shows at most 99.
        assertEquals(99, lastBadgeCount());
    }

    private static android.content.IntentFilter launcherFilter() {
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    private int lastBadgeCount() {
        List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
        // Walks back from the newest broadcast, so the latest badge value wins; -1 means none was
        // sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(sent.get(i).getAction()))
                return sent.get(i).getIntExtra("notificationNum", -1);
        }
        return -1;
    }
}
