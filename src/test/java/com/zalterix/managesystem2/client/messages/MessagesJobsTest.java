/*
 * Drives messages, notices, reminders and the launcher badge end to end under Robolectric, with
 * each test logged in as sales01 against the StandInServer. The tests edit its tables through
 * server.data(). Replies arrive off the main thread, so assertions poll with TestBackend.waitFor,
 * and idleFor advances main-looper time to bring on timed fetches and reminders. Notifications are
 * read from the shadow NotificationManager by id: 100 for the new-message notice, and 0 and 1 for
 * the two reminders. The badge count is read from the last badge broadcast the app sent.
 */
package com.zalterix.managesystem2.client.messages;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.TestBackend.waitForCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.MainIndexActivity;
import com.zalterix.managesystem2.client.activity.message.MessageCenterActivity;
import com.zalterix.managesystem2.client.activity.notice.NoticeLocHistoryActicity;
import com.zalterix.managesystem2.client.badge.AppBadger;
import com.zalterix.managesystem2.client.model.MessageInfoEntity;
import com.zalterix.managesystem2.client.service.CoreService;
import com.zalterix.managesystem2.client.service.MessageService;
import com.zalterix.managesystem2.client.service.NotificationService;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.MessageCache;
import com.zalterix.managesystem2.client.util.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/** Messages, notices, the background services and the launcher badge, from login on. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
    private Application app;
    private NotificationManager notifications;
    private StandInServer server;
    /**
     * Intent returned by logging in; the notice test opens MainIndexActivity with it.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears AppBadger's static instance so that no object kept from an earlier test is reused
        // here.
        ReflectionHelpers.setStaticField(AppBadger.class, "instance", null);
        ResolveInfo launcher = new ResolveInfo();   // a launcher that takes badge broadcasts
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.bbk.launcher2";
        launcher.activityInfo.name = "com.bbk.launcher2.Launcher";
        // Makes that activity the answer to the home-screen intent, so code that resolves the
        // current launcher finds it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        server = TestBackend.start(app);
        home = TestApp.logIn("sales01", "123456");
    }

    @After
    public void tearDown() throws Exception {
        waitForCalls();   // replies end here, not in the next test's looper
        TestApp.tearDown(server);
    }

    @Test
    public void receivedMessagesAreSavedNotifiedAndCounted() throws Exception {
        // a message whose send time can't be read is skipped; the rest of the batch is kept
        chatMessage("M1", 20, "Unreadable");
        // Replaces the send time chatMessage just set with text that can't be read as a time.
        server.data().find("chatmsg", "id", "M1").put("sendtime", "yesterday");
        // Logging in already queued the message service. Draining the queue here means the next
        // started service read below is the one CoreService starts.
        assertEquals(MessageService.class.getName(), startedServices().get(0).getComponent().getClassName());
        // the keep-alive service starts the message service, which fetches at once
        Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        Intent messageService = shadowOf(app).getNextStartedService();
        // The service is built from the intent CoreService sent, so it gets whatever extras that
        // start carried.
        Robolectric.buildService(MessageService.class, messageService).create().startCommand(0, 1);

        // M1 is dropped, so only the two messages the server already held are counted, and the
        // text reads 2.
        Notification n = waitForNotification(100);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationHelper.CHANNEL_ID, n.getChannelId());   // shown on the targeted SDK
        assertEquals("You have 2 new messages", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, MessageCache.getUnreadCount(app));
        assertEquals(2, lastBadgeCount());
        // A fetched message is marked confirmed on the server, as C002 shows.
        assertEquals("1", server.data().find("chatmsg", "id", "C002").get("confirmed"));

        // Opens the screen that the notification's content intent points to.
        ListView list = TestApp.start(shadowOf(n.contentIntent).getSavedIntent()).findViewById(R.id.tllvMessage);
        waitFor(() -> list.getAdapter().getCount() == 3);   // the pull header and two messages
        assertEquals("Good morning, the team meeting is at 10:00.", message(list, 1).content);
        assertEquals("Chen Jing", message(list, 2).sendername);
        // Opening the conversation zeroes both the cached unread count and the badge.
        assertEquals(0, MessageCache.getUnreadCount(app));
        assertEquals(0, lastBadgeCount());
    }

    @Test
    public void conversationLoadsOlderMessagesOnPullAndAddsNewOnes() throws Exception {
        // Twelve messages with orders 11 to 22, giving send-time minutes 21 to 32. With the two
        // messages already held, that makes 14 new.
        for (int i = 1; i <= 12; i++)
            chatMessage("M" + i, 10 + i, "Stock figure " + i);
        startMessageService();
        Notification n = waitForNotification(100);
        assertEquals("You have 14 new messages", n.extras.getString(Notification.EXTRA_TEXT));

        ListView list = TestApp.start(shadowOf(n.contentIntent).getSavedIntent()).findViewById(R.id.tllvMessage);
        waitFor(() -> list.getAdapter().getCount() == 11);   // the newest ten
        // The newest ten of the 14 are figures 3 to 12, listed oldest first after the header, so
        // position 1 holds figure 3.
        assertEquals("Stock figure 3", message(list, 1).content);
        pullDown(list);
        // Pulling loads the four older messages: the header plus all 14.
        waitFor(() -> list.getAdapter().getCount() == 15);
        assertEquals("Good morning, the team meeting is at 10:00.", message(list, 1).content);

        // a message that arrives while the conversation is open joins it, with no notification
        notifications.cancelAll();
        // The cancel above clears the earlier notice, so the zero count at the end covers only
        // this message.
        chatMessage("M13", 30, "See you at the meeting.");
        // Five minutes of main-looper time brings the next timed fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> list.getAdapter().getCount() == 16);
        assertEquals("See you at the meeting.", message(list, 15).content);
        assertEquals(0, notifications.getActiveNotifications().length);
        assertEquals(0, MessageCache.getUnreadCount(app));
    }

    @Test
    public void unreadMessagesOpenAndStayInTheLocalHistory() throws Exception {
        // Three rows: the two unread messages plus the last row, which refreshes the list when
        // clicked.
        Activity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.cornerListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Dealer visit", list.getItemAtPosition(1));
        // Position 0 is the stock-count message, which opens in the content screen.
        list.performItemClick(null, 0, 0);
        Activity content = startNext();
        assertEquals("Chen Jing", text(content, R.id.tvtitle));
        assertEquals("Count the Phone A1 stock of your stores by Friday.", text(content, R.id.tv_result));

        list.performItemClick(null, 2, 2);   // refresh: the opened message is read
        // After the refresh, only the unopened message and the refresh row remain.
        waitFor(() -> list.getAdapter().getCount() == 2);
        center.findViewById(R.id.btn_history).performClick();
        // The local history still holds the opened message, though the unread list no longer shows
        // it.
        ListView history = startNext().findViewById(R.id.cornerListView);
        assertEquals("Stock count", history.getItemAtPosition(0));
        history.performItemClick(null, 0, 0);
        assertEquals("Count the Phone A1 stock of your stores by Friday.", text(startNext(), R.id.tv_result));
    }

    @Test
    public void groupMessageGoesToTheChosenGroups() throws Exception {
        Activity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        center.findViewById(R.id.btn_send_msg).performClick();
        Activity select = startNext();
        ListView groups = select.findViewById(R.id.cornerListView);
        waitFor(() -> groups.getAdapter().getCount() == 2);
        // OK with no group ticked only shows a toast and starts nothing.
        select.findViewById(R.id.btn_ok).performClick();
        assertEquals(select.getString(R.string.i18_have_not_selected_group), ShadowToast.getTextOfLatestToast());

        // Runs pending main-looper work so the list's rows exist before getChildAt(0).
        shadowOf(Looper.getMainLooper()).idle();
        groups.getChildAt(0).findViewById(R.id.checkBox).performClick();   // North sales team
        select.findViewById(R.id.btn_ok).performClick();
        Activity send = startNext();
        // The label and the group name are joined by a full-width colon, matched here exactly.
        assertEquals(send.getString(R.string.i18_to_group) + "：North sales team", text(send, R.id.tv_group));
        ((TextView) send.findViewById(R.id.et_content)).setText("Posters arrive on Monday.");
        send.findViewById(R.id.btn_ok).performClick();
        // The send screen closes once the server replies, and the toast gives how many people
        // received the message.
        waitFor(send::isFinishing);
        assertEquals("Message sent to 2 people.", ShadowToast.getTextOfLatestToast());

        ListView unread = center.findViewById(R.id.cornerListView);
        // The last row is the refresh row. Afterwards the message just sent raises the count to 4.
        unread.performItemClick(null, unread.getCount() - 1, 0);   // refresh
        waitFor(() -> unread.getAdapter().getCount() == 4);
        // Position 2 is the message just sent, shown with the logged-in user as its sender.
        unread.performItemClick(null, 2, 2);
        Activity content = startNext();
        assertEquals("Li Wei", text(content, R.id.tvtitle));
        assertEquals("Posters arrive on Monday.", text(content, R.id.tv_result));
    }

    @Test
    public void noticesAreReadConfirmedAndKeptInHistory() throws Exception {
        // Opens the main screen with the login intent, picks the first tab and starts the activity
        // behind that tab's spec by hand.
        MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class, home).setup().get();
        main.findViewById(R.id.radio_button0).performClick();
        Activity company = TestApp.start(shadowOf(shadowOf(main.getTabHost())
                .getSpecByTag(String.valueOf(R.id.radio_button0))).getContentAsIntent());
        ((ListView) company.findViewById(R.id.cornerListView)).performItemClick(null, 0, 0);
        Activity center = startNext();
        ListView list = center.findViewById(R.id.cornerListView);
        // Two notices plus the refresh row.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("New price list", list.getItemAtPosition(0));
        assertEquals("Stock count, year end", list.getItemAtPosition(1));

        // The notice body is loaded into a WebView as data, which is checked for its deadline
        // text.
        list.performItemClick(null, 1, 1);
        Activity notice = startNext();
        assertEquals("Stock count, year end", text(notice, R.id.tvtitle));
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.web_result)).getLastLoadData().data.contains("28 December"));
        // Confirming sends the receipt, and the screen closes once the server answers.
        notice.findViewById(R.id.btn_confirm).performClick();
        waitFor(notice::isFinishing);
        assertEquals("Receipt of \"Stock count, year end\" confirmed.", ShadowToast.getTextOfLatestToast());
        // The last row refreshes the list; the confirmed notice is no longer listed.
        list.performItemClick(null, 2, 2);   // refresh: the confirmed notice has gone
        waitFor(() -> list.getAdapter().getCount() == 2);

        center.findViewById(R.id.btn_history).performClick();
        ListView history = startNext().findViewById(R.id.cornerListView);
        waitFor(() -> history.getAdapter().getCount() == 2);
        assertEquals("Stock count, year end", history.getItemAtPosition(0));
        history.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        notice = startNext();
        assertEquals("Stock count, year end", text(notice, R.id.tvtitle));
        // A notice opened from the server history is already confirmed, so it shows no confirm
        // button.
        assertEquals(View.GONE, notice.findViewById(R.id.btn_confirm).getVisibility());

        // the copy kept on the phone still asks for the receipt it asked for when opened
        ListView local = Robolectric.buildActivity(NoticeLocHistoryActicity.class).setup().get().findViewById(R.id.cornerListView);
        // The copy kept on the phone was saved when the notice was opened, so it still shows the
        // confirm button.
        assertEquals("Stock count, year end", local.getItemAtPosition(0));
        local.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, startNext().findViewById(R.id.btn_confirm).getVisibility());
    }

    @Test
    public void remindersOpenTheirReportsWhichLogInAgain() throws Exception {
        // Index 2 of the services queued at login is the reminder service, started with the user
        // id as an extra.
        Intent reminders = startedServices().get(2);
        assertEquals(NotificationService.class.getName(), reminders.getComponent().getClassName());
        assertEquals("sales01", reminders.getStringExtra("userid"));
        Robolectric.buildService(NotificationService.class, reminders).create().startCommand(0, 1);
        // A day of main-looper time lets the reminder's scheduled check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        // Id 0 carries the sales-volume count and id 1 the sales-point count.
        Notification sales = waitForNotification(0);
        Notification points = waitForNotification(1);
        assertEquals("You have 1 new custom sales volume records.", sales.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("You have 4 new agent sales point records.", points.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationHelper.CHANNEL_ID, points.getChannelId());

        AppHelper.cachedString = null;   // the reports log in with the passed user and password
        Activity report = TestApp.start(shadowOf(sales.contentIntent).getSavedIntent());
        waitFor(() -> text(report, R.id.tv_textinfo).contains("North Gate Mobile: 9"));
        // Cleared again so the second report also logs in with what its own intent passes, not a
        // value the first report left.
        AppHelper.cachedString = null;
        Activity scores = TestApp.start(shadowOf(points.contentIntent).getSavedIntent());
        waitFor(() -> text(scores, R.id.tv_textinfo).contains("West Station - Phone A1: 2 sold"));
    }

    @Test
    public void messageServiceFetchesEveryFiveMinutesUntilTheTokenIsRefused() throws Exception {
        startMessageService();
        // The first fetch posts at once. Four more minutes bring no other fetch, so one receive is
        // counted.
        waitForNotification(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(1, MessageCache.getRecvCount(app));
        notifications.cancelAll();
        // The fifth minute brings the second fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // nothing new: counted as a failed receive, nothing posted
        waitFor(() -> MessageCache.getRecvFailCount(app) == 1);
        assertEquals(2, MessageCache.getRecvCount(app));
        assertEquals(0, notifications.getActiveNotifications().length);

        // From here the server refuses the current token. The new message is added to show it
        // never gets fetched.
        server.expireTokens();
        chatMessage("M1", 20, "Lost?");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> MessageCache.getRecvFailCount(app) == 2);
        // Thirty more minutes add no receive, so the count stays at 3 after the refused token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(3, MessageCache.getRecvCount(app));
        assertEquals(0, notifications.getActiveNotifications().length);
        // M1 was never delivered, so it stays unconfirmed on the server.
        assertEquals("0", server.data().find("chatmsg", "id", "M1").get("confirmed"));
    }

    @Test
    public void remindersPostOnlyCountsAboveZero() throws Exception {
        // biz01 has reported no store sales: only the sales point scores are announced
        Intent reminders = startedServices().get(2);
        // Swaps the user id in the queued intent before the service reads it.
        reminders.putExtra("userid", "biz01");
        Robolectric.buildService(NotificationService.class, reminders).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        waitForNotification(1);
        // Waits for every outstanding call and for pending looper work, so a late id 0
        // notification would have been posted before the null check.
        waitForCalls();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(0));
    }

    private void startMessageService() {
        // Builds the service directly, without going through CoreService.
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
    }

    /**
     * Polls until a notification with this id has been posted, then returns it.
     */
    private Notification waitForNotification(int id) throws Exception {
        waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    /**
     * Drains Robolectric's queue of started services in start order. Each call consumes them, so a
     * later call returns only services started since.
     */
    private List<Intent> startedServices() {
        List<Intent> started = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            started.add(i);
        return started;
    }

    /** The office sends the user a chat message. */
    private void chatMessage(String id, int order, String text) {
        // Keys match the chatmsg rows the server serves. "confirmed" starts at 0 and reads 1 once
        // the app has fetched the row.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("to", "sales01");
        m.put("ordernumber", String.valueOf(order));
        // The order sets the minute: order 20 gives 11:30:00.000, and orders 0 to 49 keep the
        // minute between 10 and 59.
        m.put("sendtime", "2026-12-14 11:" + (10 + order) + ":00.000");
        m.put("senderid", "biz01");
        m.put("sendername", "Zhang Min");
        m.put("senderavatar", "");
        m.put("content", text);
        m.put("confirmed", "0");
        // Appends straight to the server's table, so the app sees the row on its next fetch.
        server.data().rows("chatmsg").add(m);
    }

    /** A finger drawn down the list: it scrolls to the top, then pulls the header out. */
    private static void pullDown(ListView list) {
        // Every event shares down time t, and each move is timed at t plus its y. That gives 100
        // moves, from 10 to 1990, 20 px apart and 20 ms apart.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 10; y <= 2000; y += 20)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    private static MessageInfoEntity message(ListView list, int position) {
        // Position 0 is the pull header, so messages start at 1.
        return (MessageInfoEntity) list.getItemAtPosition(position);
    }

    /** Starts the screen the app asked for, once the reply that opens it has come. */
    private static Activity startNext() throws Exception {
        // Peeks without consuming, so TestApp.nextStartedActivity can still take the intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return TestApp.start(TestApp.nextStartedActivity());
    }

    private int lastBadgeCount() {
        // Walks the broadcasts newest first and returns the count extra of the latest badge
        // broadcast. It returns -1 if none was sent or the extra is absent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(sent.get(i).getAction()))
                return sent.get(i).getIntExtra("notificationNum", -1);
        }
        return -1;
    }
}
