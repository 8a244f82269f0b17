/*
 * Robolectric tests drive the second-brand dispatch-booking and exchange screens from dealer
 * choice to the stored order. setUp starts a fresh server for each test and tearDown stops it.
 * Each test logs in either through the menu or by placing a server-issued token in
 * AppHelper.cachedString and building a screen directly with extras. The helpers share one rhythm:
 * click, poll with waitFor until the asynchronous reply lands, then read the latest alert, toast
 * or screen text, and finally check the server's stored rows through order(code). Wares can be
 * added only after waitForLoads has seen the pay-type and ware adapters filled.
 */
package com.zalterix.managesystem2.client.attendance;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.activity.iqoo.IQDispatchBookActivity;
import com.zalterix.managesystem2.client.activity.iqoo.IQDispatchBookSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.iqoo.IQExchangeBookActivity;
import com.zalterix.managesystem2.client.activity.iqoo.IQExchangeBookSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.iqoo.IQExchangeSelectAuditActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingPaymentVoucherActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SelectAuditActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/** Second-brand booking and exchange orders against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceSecondBrandJobsTest {
    /**
     * One server per test, created in setUp and handed to TestApp.tearDown; tests read its data
     * tables and ask it for login tokens.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    @Test
    public void dispatchBookingConfirmsAnOrderAboveTheStockDays() throws Exception {
        // The returned home intent is what openMenuEntry needs to reach the daily-work menu.
        Intent home = TestApp.logIn("sales01", "123456");
        Activity books = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_iqoo_dispatchbook);
        assertEquals(books.getString(R.string.i18_please_select_bookdealer), text(books, R.id.tv_tip));
        Activity supplies = pick(books, "North Gate Mobile", IQDispatchBookSelectDealerActivity.class);
        assertEquals(supplies.getString(R.string.i18_please_select_supplydealer), text(supplies, R.id.tv_tip));
        Activity book = pick(supplies, "Riverside Phones", IQDispatchBookActivity.class);
        assertEquals("North Gate Mobile", text(book, R.id.tv_bookdealer));
        assertEquals("Riverside Main", ((Spinner) book.findViewById(R.id.spin_supplywarehouse)).getSelectedItem());
        // The ware name field gets its suggestions only once the supply warehouse's wares arrive,
        // so addWares before this would find nothing to match.
        waitForLoads(book);
        assertEquals(View.GONE, book.findViewById(R.id.view_contact_name).getVisibility());

        // With no wares the screen stops at a local toast and nothing is sent.
        book.findViewById(R.id.btn_ok).performClick();
        assertEquals(book.getString(R.string.i18_please_add_wares), ShadowToast.getTextOfLatestToast());
        // The saved order below holds Q01 at 5 and Q02 at 20, 25 units in all: the second Z1 line
        // keeps the first count of 5, and Z9 adds no row, so the list shows 2 rows.
        addWares(book, "Z1 Phone", "5");
        addWares(book, "Z1 Phone", "7");
        addWares(book, "Z9 Phone", "1");
        addWares(book, "Z1 Pro Phone", "20");
        assertEquals(2, ((ListView) book.findViewById(R.id.clv_waressales)).getAdapter().getCount());
        assertEquals(book.getString(R.string.i18_amount) + ":53975.0", text(book, R.id.tvAmount));

        book.findViewById(R.id.btn_ok).performClick();
        // The auditor check comes back in the server's reply, not as a local toast, so the test
        // waits for the reply alert.
        assertEquals("Please choose an auditor.", alertAfterReply(book));
        chooseAuditor(book, "GuoQiang");
        assertEquals("GuoQiang", text(book, R.id.tvAudit));
        book.findViewById(R.id.btn_ok).performClick();
        // 25 units exceed the 20 the stock-days rule allows, so the server asks for confirmation;
        // the positive button resends the order as confirmed.
        assertTrue(alertAfterReply(book).startsWith("DOS: 25 units are more than the 20"));
        press(AlertDialog.BUTTON_POSITIVE);
        String done = alertAfterReply(book);
        // The reply reads "Order <code> submitted: ...", so the second space-separated word is the
        // order code.
        String code = done.split(" ")[1];
        assertTrue(done, done.startsWith("Order DO") && done.endsWith(" submitted: North Gate Mobile books 25 units (53975) from Riverside Phones."));
        // The negative button opens the payment voucher screen and closes the booking screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(DispatchBookingPaymentVoucherActivity.class.getName(), TestApp.nextStartedActivity().getComponent().getClassName());
        assertTrue(book.isFinishing());

        // Wares are stored as "id,count;" pairs; the auditor is stored by employee id (mgr02 for
        // GuoQiang) and the warehouse by the id before "||" in the warehouse extra.
        Map<String, String> order = order(code);
        assertEquals("Q01,5;Q02,20;", order.get("wares"));
        assertEquals("mgr02", order.get("auditors"));
        assertEquals("H101", order.get("bookwarehouseid"));
    }

    @Test
    public void dispatchBookingAfterAFailedWaresLoadAsksForWares() throws Exception {
        // A token placed in the cache lets the screen call the server without the login screen;
        // warehouse and account extras use the "id||name" form.
        AppHelper.cachedString = server.issueToken("sales01");
        Activity book = Robolectric.buildActivity(IQDispatchBookActivity.class, new Intent()
                .putExtra("bookdealerid", "9999").putExtra("bookdealer", "Gone Dealer").putExtra("bookwarehouse", "H999||Gone")
                .putExtra("supplydealerid", "1002").putExtra("supplydealer", "Riverside Phones")
                .putExtra("supplywarehouse", "H201||Riverside Main").putExtra("bookdealertype", "1")).setup().get();
        // Dealer 9999 is unknown, so the wares load fails with this alert; only the pay types are
        // then waited for, because the ware adapter never fills.
        waitFor(() -> "No dealer 9999.".equals(alert()));
        waitFor(() -> ((Spinner) book.findViewById(R.id.spin_paytype)).getAdapter() != null);
        book.findViewById(R.id.btn_ok).performClick();
        assertEquals(book.getString(R.string.i18_please_add_wares), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dispatchBookingForAgentsTakesTheContactOrTheGoodsAddress() throws Exception {
        AppHelper.cachedString = server.issueToken("sales01");
        // Dealer type 2 gives the agent fields; the account extra lists id/name pairs, so
        // selection 1 below is A802.
        Intent extras = new Intent().putExtra("bookdealerid", "1008").putExtra("bookdealer", "Lakeside Communications")
                .putExtra("bookwarehouse", "H801||Lakeside Main").putExtra("bookdealertype", "2")
                .putExtra("bookdealeraccount", "A801||Lakeside own account||A802||Lakeside credit line")
                .putExtra("supplydealerid", "1002").putExtra("supplydealer", "Riverside Phones")
                .putExtra("supplywarehouse", "H201||Riverside Main");
        // The preference is committed before the screen is built, so onCreate already sees mode 1,
        // the contact-address layout.
        agentMode("1");
        Activity contact = Robolectric.buildActivity(IQDispatchBookActivity.class, extras).setup().get();
        Spinner addresses = contact.findViewById(R.id.spin_contact_address);
        waitForLoads(contact);
        // Picking the address fills the contact name; the looper must idle for the spinner's
        // selection listener to run.
        assertEquals("3 Hill Street", addresses.getAdapter().getItem(1));
        addresses.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Zhao Lei", ((EditText) contact.findViewById(R.id.et_contact_name)).getText().toString());
        ((Spinner) contact.findViewById(R.id.spin_book_account)).setSelection(1);
        ((EditText) contact.findViewById(R.id.et_contact_address)).setText("3 Hill Street, back door");
        addWares(contact, "Z1 Pro Phone", "2");
        chooseAuditor(contact, "TangYu");
        contact.findViewById(R.id.btn_ok).performClick();
        String done = alertAfterReply(contact);
        Map<String, String> order = order(done.split(" ")[1]);
        // The order keeps the chosen account, the address row's id R2, the filled contact name and
        // the edited address text rather than the listed one.
        assertEquals(Arrays.asList("A802", "R2", "Zhao Lei", "3 Hill Street, back door"), Arrays.asList(order.get("accountid"),
                order.get("receiveaddressid"), order.get("contactname"), order.get("contactaddress")));

        // Mode 2 hides the contact name and sends a receiving dealer picked from the goods-address
        // list.
        agentMode("2");
        Activity goods = Robolectric.buildActivity(IQDispatchBookActivity.class, extras).setup().get();
        Spinner goodsAddresses = goods.findViewById(R.id.spin_goods_address);
        waitForLoads(goods);
        // The goods-address list loads on its own request, after the adapters waitForLoads checks.
        waitFor(() -> goodsAddresses.getAdapter() != null);
        assertEquals(View.GONE, goods.findViewById(R.id.view_contact_name).getVisibility());
        addWares(goods, "Z1 Phone", "1");
        chooseAuditor(goods, "TangYu");
        goodsAddresses.setSelection(1);
        goods.findViewById(R.id.btn_ok).performClick();
        // Goods address 1 is stored as receiving dealer 1006.
        assertEquals("1006", order(alertAfterReply(goods).split(" ")[1]).get("receivedealerid"));
    }

    @Test
    public void exchangeSendsTheOrderCodeTheReplyGave() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity refunds = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_iqoo_exchange_wares);
        assertEquals(refunds.getString(R.string.i18_please_select_refund_dealer), text(refunds, R.id.tv_tip));
        Activity exchanges = pick(refunds, "North Gate Mobile", IQExchangeBookSelectDealerActivity.class);
        Activity exchange = pick(exchanges, "Riverside Phones", IQExchangeBookActivity.class);
        // Progress dialog 0 closing means the screen has fetched its order code, which the server
        // also keeps in iqordercode.
        waitFor(() -> shadowOf(exchange).getDialogById(0) == null);
        String code = server.data().rows("iqordercode").get(0).get("ordercode");

        EditText serials = exchange.findViewById(R.id.et_sn);
        // The field rewrites input as it is typed: the full-width comma becomes ",", and the space
        // and "#" are dropped.
        serials.setText("sn1001，SN1002 #");
        assertEquals("sn1001,SN1002", serials.getText().toString());
        // The scan button asks for several codes at once; the scanned list is appended after a
        // comma.
        exchange.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(exchange).getNextStartedActivityForResult();
        assertEquals(ScanBarCodeActivity.class.getName(), TestApp.nextStartedActivity().getComponent().getClassName());
        assertTrue(scan.intent.getBooleanExtra("multiple", false));
        // Result code 0 is passed and the codes are still appended.
        shadowOf(exchange).receiveResult(scan.intent, 0,
                new Intent().putStringArrayListExtra("barcode", new ArrayList<>(Arrays.asList("SN1003"))));
        assertEquals("sn1001,SN1002,SN1003", serials.getText().toString());

        exchange.findViewById(R.id.btn_ok).performClick();
        // Unlike dispatch booking, a missing auditor is caught on screen before any request.
        assertEquals(exchange.getString(R.string.i18_please_select_audit), ShadowToast.getTextOfLatestToast());
        chooseAuditor(exchange, "ChenJing");
        exchange.findViewById(R.id.btn_ok).performClick();
        // The submitted order carries the code fetched when the screen opened, not one made at
        // submit time.
        assertTrue(alertAfterReply(exchange).startsWith("Exchange order " + code + " submitted: 3 units from North Gate Mobile"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(exchange.isFinishing());
        // The server stores one row per serial, so three serials give three rows, the scanned one
        // last.
        List<Map<String, String>> rows = server.data().rows("iqexchange");
        assertEquals(3, rows.size());
        assertEquals(code, rows.get(2).get("ordercode"));
        assertEquals("SN1003", rows.get(2).get("sn"));
        assertEquals("lead01", rows.get(2).get("auditors"));
    }

    @Test
    public void exchangeAuditorPickerKeepsUpToThreeAuditors() throws Exception {
        AppHelper.cachedString = server.issueToken("sales01");
        // The picker opens with ChenJing (lead01) already in the first of its three slots.
        Activity picker = Robolectric.buildActivity(IQExchangeSelectAuditActivity.class, new Intent()
                .putExtra("exchangedealerid", "1002").putExtra("auditname", "ChenJing").putExtra("auditid", "lead01")).setup().get();
        ListView people = picker.findViewById(R.id.lvAuditPeople);
        waitFor(() -> people.getAdapter() != null);
        assertNull(shadowOf(picker).getDialogById(0));
        assertEquals(2, people.getAdapter().getCount());
        assertEquals("ChenJing", text(picker, R.id.tvAuditEmployee1));
        // After both row clicks slot 2 holds TangYu and slot 3 stays empty, so one click added no
        // new auditor.
        people.performItemClick(null, 0, 0);
        people.performItemClick(null, 1, 1);
        assertEquals("TangYu", text(picker, R.id.tvAuditEmployee2));
        assertEquals("", text(picker, R.id.tvAuditEmployee3));
        // Deleting slot 1 moves the later slots up, leaving TangYu first.
        picker.findViewById(R.id.btnAuditDelete1).performClick();
        assertEquals("TangYu", text(picker, R.id.tvAuditEmployee1));
        // Save returns result code 1 with the remaining ids and names.
        picker.findViewById(R.id.btnSave).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("mgr05", shadowOf(picker).getResultIntent().getStringExtra("auditids"));
        assertEquals("TangYu", shadowOf(picker).getResultIntent().getStringExtra("auditnames"));
    }

    /** The latest second-brand order with this code. */
    private Map<String, String> order(String code) {
        // Scans every iqorder row so the last matching row wins; returns null when no row has this
        // code.
        Map<String, String> order = null;
        for (Map<String, String> row : server.data().rows("iqorder")) {
            if (row.get("ordercode").equals(code))
                order = row;
        }
        return order;
    }

    /** Waits for the dealer list, checks the progress dialog is gone, taps the dealer and opens the next screen. */
    private static Activity pick(Activity list, String dealer, Class<? extends Activity> next) throws Exception {
        // The search field becomes visible once the dealer list has loaded, so it serves as the
        // load signal.
        ListView dealers = list.findViewById(R.id.cornerListView);
        waitFor(() -> list.findViewById(R.id.et_search).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(list).getDialogById(0));
        // The last row whose text equals the dealer name is clicked.
        int row = -1;
        for (int i = 0; i < dealers.getAdapter().getCount(); i++) {
            if (dealer.equals(dealers.getAdapter().getItem(i)))
                row = i;
        }
        dealers.performItemClick(null, row, row);
        Intent intent = TestApp.nextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The list screen only records the next intent; TestApp.start builds the next screen from
        // it.
        return TestApp.start(intent);
    }

    /** Waits for the order code and pay types and for the supply warehouse's wares. */
    private static void waitForLoads(Activity book) throws Exception {
        // Both adapters are set only when their replies arrive, so a null adapter means still
        // loading.
        waitFor(() -> ((Spinner) book.findViewById(R.id.spin_paytype)).getAdapter() != null
                && ((AutoCompleteTextView) book.findViewById(R.id.actv_waressales_name)).getAdapter() != null);
    }

    private static void addWares(Activity book, String name, String count) {
        ((TextView) book.findViewById(R.id.actv_waressales_name)).setText(name);
        ((EditText) book.findViewById(R.id.et_waressales_count)).setText(count);
        // Idling the main looper lets work the add button posts run before the next addWares.
        book.findViewById(R.id.btn_waressales_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the auditor in the shared auditor screen and hands its result back to the order screen. */
    private static void chooseAuditor(Activity order, String name) throws Exception {
        // Both order screens start the same SelectAuditActivity for a result.
        order.findViewById(R.id.btnSelectAudit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(SelectAuditActivity.class.getName(), TestApp.nextStartedActivity().getComponent().getClassName());
        Activity select = TestApp.start(started.intent);
        ListView people = select.findViewById(R.id.lvAuditPeople);
        waitFor(() -> people.getAdapter() != null);
        // Rows are maps whose "title" is the auditor's name; every matching row is clicked.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (name.equals(((Map) people.getAdapter().getItem(i)).get("title")))
                people.performItemClick(null, i, i);
        }
        select.findViewById(R.id.btnSave).performClick();
        // Robolectric does not pass results between screens, so the picker's code and intent are
        // handed back here.
        shadowOf(order).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Waits for the order screen's answer dialog and returns its message. */
    private static String alertAfterReply(Activity screen) throws Exception {
        // Progress dialog 0 closed and a showing alert with a message together mean the server's
        // answer has been displayed.
        waitFor(() -> shadowOf(screen).getDialogById(0) == null && !alert().isEmpty());
        return alert();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when there is no dialog, it is closed, or it has no message, so callers can
        // test isEmpty().
        return dialog == null || !dialog.isShowing() || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    private static void agentMode(String mode) {
        // commit() writes at once, so a screen built right after reads the new mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("system_setting", Context.MODE_PRIVATE).edit()
                .putString(AppHelper.agentUrl, mode).commit();
    }
}
