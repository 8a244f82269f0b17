/*
 * Robolectric tests that drive the store app's report centre, its pushed info screens and the
 * member points flow against a StandInServer that is started before each test and handed to
 * TestApp.tearDown after it. Each test logs in through TestApp, opens a screen, triggers a load
 * through taps, date pickers or intent extras, and then polls with waitFor, because the screens
 * fill their views asynchronously. Some tests also edit the server's data or the app's saved
 * settings before logging in, and one stops the server. The private helpers at the end press the
 * report menu button, fill in the phone lookup and flatten a report table into one list of cell
 * texts.
 */
package com.zalterix.managesystem2.client.storeinfo;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.dialogMessage;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.started;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.ShadowPostingWebView;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.ReportCenterIndexActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.activity.customsalesvolume.AgenterSalespointInfoActivity;
import com.zalterix.managesystem2.client.activity.customsalesvolume.CustomSaleVolumeInfoActivity;
import com.zalterix.managesystem2.client.activity.customsalesvolume.SetFactoryPasspointActivity;
import com.zalterix.managesystem2.client.activity.store.DealerListActivity;
import com.zalterix.managesystem2.client.activity.store.IndexActivity;
import com.zalterix.managesystem2.client.activity.store.MemberinfoAppendActivity;
import com.zalterix.managesystem2.client.activity.store.MemberinfoAppendMoneyActivity;
import com.zalterix.managesystem2.client.activity.store.MemberinfoAppendOrderActivity;
import com.zalterix.managesystem2.client.activity.store.MemberinfoAppendResultActivity;
import com.zalterix.managesystem2.client.activity.store.MemberinfoAppendWebActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import backend.StandInServer;

/** Report-centre reports (wares retail, score data, factory pass points), the pushed info texts and member card points. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class StoreInfoReportAndMemberTest {
    /**
     * Fresh for each test; tests read and change its data store, and the member test stops it near
     * its end.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test, so each test sees its own server data.
        server = TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    /**
     * The groups list is filled asynchronously, which is why the test waits for the adapter before
     * using it.
     */
    @Test
    public void waresRetailReportNeedsAGroupAndShowsItsSales() throws Exception {
        Activity report = TestApp.openMenuEntry(ReportCenterIndexActivity.class, TestApp.logIn("sales01", "123456"),
                R.string.i18_wares_retail_data);
        AdapterView<?> groups = report.findViewById(R.id.gv_menulist);
        waitFor(() -> groups.getAdapter() != null && groups.getCount() == 2);
        // two groups and none chosen: closing the menu asks for nothing (no progress dialog)
        int dialogs = ShadowDialog.getShownDialogs().size();
        toggleMenu(report);
        toggleMenu(report);
        // Comparing against the count taken before the toggles ignores dialogs shown earlier, such
        // as during login.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        toggleMenu(report);
        tapRow(groups, "City agents");
        ((DatePicker) report.findViewById(R.id.dp_reportdate)).updateDate(2026, 11, 14);
        // Closing the menu after choosing a group runs the load that fills the table.
        toggleMenu(report);
        // Each row gives its fixed-column name first, then its cells, so two rows of name plus
        // three numbers make eight entries.
        assertEquals(Arrays.asList("Phone A1", "5", "12", "16", "Phone B5", "2", "2", "2"), tableCells(report, 2));
    }

    @Test
    public void scoreDataFollowsTheChosenKind() throws Exception {
        Activity scores = TestApp.openMenuEntry(ReportCenterIndexActivity.class, TestApp.logIn("sales01", "123456"),
                R.string.i18_score_data);
        AdapterView<?> wares = scores.findViewById(R.id.gv_menulist);
        waitFor(() -> wares.getAdapter() != null && wares.getCount() == 2);
        // sales01 lacks m61: the data source stays "system"
        assertEquals(View.GONE, scores.findViewById(R.id.tv_dataSource2_title).getVisibility());
        ((DatePicker) scores.findViewById(R.id.dp_reportdate)).updateDate(2026, 11, 14);
        // Opening and closing the menu without a new choice runs the load; the title checked below
        // shows the group, ware and date that load used.
        toggleMenu(scores);
        toggleMenu(scores);
        assertEquals(Arrays.asList("Central Square", "3", "8", "40", "20%", "West Station", "2", "2", "20", "10%"),
                tableCells(scores, 2));
        assertEquals("City agents - Phone A1 - 2026-12-14 (system, sales)", text(scores, R.id.tvTableTitle));
        // The first cell of table_title is compared with the third entry of the comma-separated
        // titles resource.
        assertEquals(scores.getString(R.string.i18_agentsalespoint_new_titles).split(",")[2], headerCell(scores, 0));

        toggleMenu(scores);
        // Picking the second data kind in the open menu takes effect when the menu closes.
        scores.findViewById(R.id.tv_dataKind2_title).performClick();
        toggleMenu(scores);
        // The old table still has two rows, so the row-count wait in tableCells would pass on
        // stale data; waiting for the title first ensures the money figures are read.
        waitFor(() -> text(scores, R.id.tvTableTitle).endsWith("(system, money)"));
        assertEquals(Arrays.asList("Central Square", "3897", "10392", "52000", "19%", "West Station", "2598", "2598", "26000", "9%"),
                tableCells(scores, 2));
        // The last filter is saved as source, kind, group code and ware name, joined by commas.
        assertEquals("system,money,G1,Phone A1",
                AppHelper.getSettings(scores).getString("AgentSalespointInfo_lastFilter", ""));
    }

    @Test
    public void scoreDataSourceAndHeadersFollowPrivilegesAndTheSavedFilter() throws Exception {
        Map<String, String> user = server.data().find("user", "id", "sales01");
        // Appending to the stored privileges string grants m61 and m92 before login reads the
        // user.
        user.put("privileges", user.get("privileges") + "m61m92");
        AppHelper.getSettingsEditor(RuntimeEnvironment.getApplication())
                .putString("AgentSalespointInfo_lastFilter", "electric,sales,G1,Phone A1").commit();
        Activity scores = TestApp.openMenuEntry(ReportCenterIndexActivity.class, TestApp.logIn("sales01", "123456"),
                R.string.i18_score_data);
        waitFor(() -> ((AdapterView<?>) scores.findViewById(R.id.gv_menulist)).getCount() == 2);
        // With m61 the second data-source choice is shown, unlike the default case in the previous
        // test.
        assertEquals(View.VISIBLE, scores.findViewById(R.id.tv_dataSource2_title).getVisibility());
        ((DatePicker) scores.findViewById(R.id.dp_reportdate)).updateDate(2026, 11, 14);
        toggleMenu(scores);
        toggleMenu(scores);
        waitFor(() -> text(scores, R.id.tvTableTitle).endsWith("(electric, sales)"));
        assertEquals(Arrays.asList("Central Square", "2", "2", "40", "5%", "West Station", "0", "0", "20", "0%"),
                tableCells(scores, 2));
        // With this setup the headers come from the second titles resource instead of the first.
        assertEquals(scores.getString(R.string.i18_agentsalespoint_new_titles2).split(",")[2], headerCell(scores, 0));
    }

    @Test
    public void factoryPasspointPageOpensForTheChosenDay() throws Exception {
        Activity pick = TestApp.openMenuEntry(ReportCenterIndexActivity.class, TestApp.logIn("sales01", "123456"),
                R.string.i18_factory_passpoint);
        ((DatePicker) pick.findViewById(R.id.dp_reportdate)).updateDate(2026, 11, 3);
        // OK starts the web screen; the shadowed WebView records the URL and body it posts instead
        // of loading them.
        pick.findViewById(R.id.btn_ok).performClick();
        ShadowPostingWebView page = Shadow.extract(started(SetFactoryPasspointActivity.class).findViewById(R.id.webView1));
        assertEquals(server.serviceUrl() + "web/SetFactoryPasspoint.aspx", page.postedUrl);
        // The chosen day appears in the page formatted as year-month-day.
        assertTrue(page.page.contains("<td>date</td><td>2026-12-03</td>"));
    }

    @Test
    public void pushedInfoScreensLogInAgainAndShowTheText() throws Exception {
        // The static cachedString is cleared before each pushed screen, as it is again before the
        // refused login below.
        AppHelper.cachedString = null;
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 7 is posted so the screen given noticeid 7 can be checked to
        // cancel it.
        notices.notify(7, new Notification());
        // The screen gets the credentials as extras and logs in by itself.
        Activity volume = Robolectric.buildActivity(CustomSaleVolumeInfoActivity.class, new Intent()
                .putExtra("username", "sales01").putExtra("userpwd", "123456").putExtra("noticeid", 7)).setup().get();
        // The text loads asynchronously, so the test waits until it is non-empty.
        waitFor(() -> text(volume, R.id.tv_textinfo).length() > 0);
        assertEquals("Sales volume of 2026-12-14:\nNorth Gate Mobile: 9 (Phone A1 5, Phone B5 4)", text(volume, R.id.tv_textinfo));
        assertNull(shadowOf(notices).getNotification(7));

        Activity electric = Robolectric.buildActivity(AgenterSalespointInfoActivity.class, new Intent()
                .putExtra("username", "sales01").putExtra("userpwd", "123456").putExtra("isElectric", "true")).setup().get();
        assertEquals(electric.getString(R.string.i18_electronic_warranty_card_score_info), text(electric, R.id.tvtitle));
        waitFor(() -> text(electric, R.id.tv_textinfo).length() > 0);
        assertEquals("Scores of 2026-12-14:\nCentral Square - Phone A1: 2 sold, 2598\n", text(electric, R.id.tv_textinfo));

        // a wrong password leaves no session: the server asks to log in again
        AppHelper.cachedString = null;
        Activity refused = Robolectric.buildActivity(CustomSaleVolumeInfoActivity.class, new Intent()
                .putExtra("username", "sales01").putExtra("userpwd", "wrong")).setup().get();
        // dialogMessage waits until the alert appears, since the refusal comes back
        // asynchronously.
        assertEquals(refused.getString(R.string.i18_login_failure), dialogMessage());
    }

    @Test
    public void memberFoundByPhoneEarnsPointsForAScannedSale() throws Exception {
        TestApp.logIn("sales01", "123456");
        Activity menu = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // the member entry opens the dealer list once the ware names are in
        waitFor(() -> shadowOf(menu).getDialogById(0) == null);
        tapRow(menu.findViewById(R.id.cornerListView), menu.getString(R.string.i18_memberinfo));
        Activity dealers = started(DealerListActivity.class);
        // The ware names reach the dealer list as one comma-joined string with a trailing comma.
        assertEquals("Phone A1,Phone A2 Pro,Phone B5,Watch W1,Tracker T2,Charger C1,", dealers.getIntent().getStringExtra("warenames"));
        AdapterView<?> list = dealers.findViewById(R.id.cornerListView);
        waitFor(() -> list.getCount() == 6);
        ((EditText) dealers.findViewById(R.id.et_search)).setText("harbour");
        // The search filter is case-sensitive and applies as soon as the text changes, so the
        // lowercase text matches no row.
        assertEquals(0, list.getCount());
        ((EditText) dealers.findViewById(R.id.et_search)).setText("Harbour");
        tapRow(list, "Harbour Road Store");
        MemberinfoAppendActivity query = started(MemberinfoAppendActivity.class);
        query.findViewById(R.id.btn_ok).performClick();
        // Pressing OK before the ware names have loaded gives the load-failure toast.
        assertEquals(query.getString(R.string.i18_load_fail_return_retry), ShadowToast.getTextOfLatestToast());
        // once the ware names are in, OK with no phone does nothing
        waitFor(() -> {
            // The reset is needed so a null toast proves that this click showed nothing.
            ShadowToast.reset();
            query.findViewById(R.id.btn_ok).performClick();
            return ShadowToast.getTextOfLatestToast() == null;
        });
        lookUpPhone(query, "123");
        // A three-digit number is not looked up as a member; the app asks for a retry.
        waitFor(() -> query.getString(R.string.i18_please_retry).equals(ShadowToast.getTextOfLatestToast()));
        lookUpPhone(query, "13700000000");
        // An unknown phone number leads to the dialog offering a new member.
        assertEquals(query.getString(R.string.i18_phone_number_no_member_whether_new_one), dialogMessage());
        lookUpPhone(query, "13800000001");

        // A known phone number moves on to the web page for that member.
        MemberinfoAppendWebActivity web = started(MemberinfoAppendWebActivity.class);
        ShadowPostingWebView page = Shadow.extract(web.findViewById(R.id.webView1));
        waitFor(() -> page.page != null);
        // The posted form carries the chosen dealer's code and the found member's code.
        assertTrue(page.postedBody.contains("&dealercode=D1005&membercode=M0001&"));
        // the page hands back to the app through its script interface
        Object script = page.getJavascriptInterface("android");
        Method finish = script.getClass().getMethod("finishadv", String.class);
        // setAccessible lets the reflective call go through even when the interface class is not
        // public.
        finish.setAccessible(true);
        finish.invoke(script, "M0001");
        // finishadv closes the web screen and lets the flow continue to the order screen.
        assertTrue(web.isFinishing());

        MemberinfoAppendOrderActivity order = started(MemberinfoAppendOrderActivity.class);
        order.findViewById(R.id.btn_scan).performClick();
        // Kept outside the loop because receiveResult needs the exact intent the scanner was
        // started with.
        Intent scan;
        do { // the screens started before are listed first
            scan = shadowOf(order).getNextStartedActivityForResult().intent;
        } while (!ScanBarCodeActivity.class.getName().equals(scan.getComponent().getClassName()));
        Intent scanned = new Intent().putStringArrayListExtra("barcode", new ArrayList<>(Arrays.asList("SN90004")));
        // The scanner's result is a list of barcodes under "barcode", and the first one fills the
        // code field.
        shadowOf(order).receiveResult(scan, 0, scanned);
        assertEquals("SN90004", text(order, R.id.et_code));
        order.findViewById(R.id.btn_ok).performClick();
        // The expected texts show points as the price divided by ten, dropping the remainder: 599
        // gives 59 here and 1299 gives 129 in the next test; 179 in total means the member already
        // held 120.
        assertEquals("Member: Wang Fang (M0001)\nSale: SN90004 Watch W1 599\nPoints added: 59\nTotal points: 179\n",
                text(started(MemberinfoAppendResultActivity.class), R.id.tv_textinfo));

        // with the stand-in stopped, the store menu's load shows the network error
        server.stop();
        Robolectric.buildActivity(IndexActivity.class).setup();
        assertEquals(menu.getString(R.string.i18_network_error_retry), dialogMessage());
    }

    @Test
    public void saleUnknownToTheSystemEarnsPointsForTheMoneyEntered() throws Exception {
        TestApp.logIn("sales01", "123456");
        // The order screen is opened directly with the member, dealer and ware names that earlier
        // screens would pass.
        Activity order = Robolectric.buildActivity(MemberinfoAppendOrderActivity.class, new Intent()
                .putExtra("membercode", "M0002").putExtra("dealercode", "D1003")
                .putExtra("warenames", "Phone A1,Phone B5,")).setup().get();
        ((EditText) order.findViewById(R.id.et_code)).setText("SN10001");
        // A serial number the server does not know leads to the money screen.
        order.findViewById(R.id.btn_ok).performClick();
        MemberinfoAppendMoneyActivity money = started(MemberinfoAppendMoneyActivity.class);
        ((EditText) money.findViewById(R.id.actv_warename)).setText("Phone Z");
        money.findViewById(R.id.btn_ok).performClick();
        // The ware name has to be one of the names passed in warenames, so "Phone Z" is refused.
        assertEquals(money.getString(R.string.i18_waresname_not_correct), ShadowToast.getTextOfLatestToast());
        ((EditText) money.findViewById(R.id.actv_warename)).setText("Phone A1");
        ((EditText) money.findViewById(R.id.et_money)).setText("1299");
        ((DatePicker) money.findViewById(R.id.dp_reportdate)).updateDate(2026, 11, 10);
        money.findViewById(R.id.btn_ok).performClick();
        assertEquals("Member: Zhou Min (M0002)\nSale: SN10001 Phone A1 1299\nPoints added: 129\nTotal points: 129\n",
                text(started(MemberinfoAppendResultActivity.class), R.id.tv_textinfo));
        // The server stores the sale with the picked date and the dealer code from the extras.
        Map<String, String> sale = server.data().find("membersale", "code", "SN10001");
        assertEquals("2026-12-10", sale.get("date"));
        assertEquals("D1003", sale.get("dealercode"));

        // the same sale earns no second time
        order.findViewById(R.id.btn_ok).performClick();
        // Pressing OK again with the same serial number gives the already-credited message instead
        // of new points.
        assertEquals("Points for SN10001 were already credited.", dialogMessage());
    }

    /**
     * Idling the main looper runs the work posted by the click before the test goes on.
     */
    private static void toggleMenu(Activity screen) {
        screen.findViewById(R.id.btnTopRightMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void lookUpPhone(Activity query, String phone) {
        ((Spinner) query.findViewById(R.id.spin_query)).setSelection(0);
        ((EditText) query.findViewById(R.id.et_query)).setText(phone);
        query.findViewById(R.id.btn_ok).performClick();
    }

    private static String headerCell(Activity screen, int i) {
        // Trimmed so surrounding whitespace in the header view does not spoil the comparison.
        return ((TextView) ((LinearLayout) screen.findViewById(R.id.table_title)).getChildAt(i)).getText().toString().trim();
    }

    /** Waits for the table's rows and gives their cells, row by row. */
    private static java.util.List<String> tableCells(Activity screen, int rows) throws Exception {
        // The fixed column holds the first cell of each row; table_content holds one LinearLayout
        // per row with the remaining cells.
        LinearLayout fixed = screen.findViewById(R.id.table_fix_column);
        LinearLayout content = screen.findViewById(R.id.table_content);
        // Only the row count is awaited, so a caller that reloads a table must wait for its new
        // content some other way.
        waitFor(() -> content.getChildCount() == rows);
        java.util.List<String> cells = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            cells.add(((TextView) fixed.getChildAt(r)).getText().toString());
            LinearLayout row = (LinearLayout) content.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
                cells.add(((TextView) row.getChildAt(c)).getText().toString());
        }
        return cells;
    }
}
