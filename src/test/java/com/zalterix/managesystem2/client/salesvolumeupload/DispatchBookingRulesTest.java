package com.zalterix.managesystem2.client.salesvolumeupload;

import static com.zalterix.managesystem2.client.TestApp.rows;
import static com.zalterix.managesystem2.client.TestApp.settle;
import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.addSn;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.addWare;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.chooseReceivingDealer;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.last;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.message;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.openDealerBooking;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.BusinessQueryIndexActivity;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingPaymentInfoUploadGXActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingQueryDetailActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingPaymentVoucherUploadActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SelectAuditActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.StandInServer;

/** The rules and error paths the dispatch-booking jobs rest on: auditors, serial-number checks, refusals, agents, retries. */
@RunWith(RobolectricTestRunner.class)
public class DispatchBookingRulesTest {
    /**
     * Assigned in setUp before every test; tests read its tables with data().rows and data().find
     * to see what the screens actually stored.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test depends on this server being up, since all screens talk to the backend bound
        // to the application context.
        server = TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Hands the server started in setUp to TestApp.tearDown, so each test gets its own.
        TestApp.tearDown(server);
    }

    @Test
    public void auditorPickerKeepsUpToThreeDistinctAuditorsInOrder() throws Exception {
        TestApp.logIn("sales01", "123456");
        // The extras prefill two chosen auditors as parallel comma-separated name and id lists,
        // which the picker must keep in that order.
        Activity audit = Robolectric.buildActivity(SelectAuditActivity.class, new Intent()
                .putExtra("auditname", "ChenJing,HeJun").putExtra("auditid", "lead01,mgr03").putExtra("bookdealertype", "1")).setup().get();
        ListView auditors = audit.findViewById(R.id.lvAuditPeople);
        // The auditor list loads asynchronously, so the test polls until an adapter is set before
        // counting entries.
        waitFor(() -> auditors.getAdapter() != null);
        assertEquals(4, auditors.getAdapter().getCount());
        // Tapping an auditor already in a slot adds nothing. The next tap fills the third slot,
        // and the tap on position 3 would be a fourth pick, which is ignored because all three
        // slots are full.
        auditors.performItemClick(null, 0, 0); // already chosen
        auditors.performItemClick(null, 1, 1);
        auditors.performItemClick(null, 3, 3); // a fourth
        assertEquals(Arrays.asList("ChenJing", "HeJun", "GuoQiang"), slots(audit));
        // Deleting the first slot shifts the others up, so the third slot turns empty and its
        // delete button is hidden.
        audit.findViewById(R.id.btnAuditDelete1).performClick();
        assertEquals(Arrays.asList("HeJun", "GuoQiang", ""), slots(audit));
        assertEquals(View.GONE, audit.findViewById(R.id.btnAuditDelete3).getVisibility());
        audit.findViewById(R.id.btnSave).performClick();
        // The picker reports success with result code 1, not Activity.RESULT_OK.
        assertEquals(1, shadowOf(audit).getResultCode());
        Intent result = shadowOf(audit).getResultIntent();
        // Names and ids come back as comma-joined lists in slot order. After the delete, HeJun and
        // GuoQiang pair with mgr03 and mgr02; they are joined with "|" to check both in one
        // assertion.
        assertEquals("HeJun,GuoQiang|mgr03,mgr02", result.getStringExtra("auditnames") + "|" + result.getStringExtra("auditids"));
    }

    @Test
    public void newAllotOrderChecksTheSerialNumbersAndTheirDealer() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity order = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_dealer_allot_order_new);
        settle(order);
        // Committing before a receiving dealer is chosen is refused first, and committing with a
        // dealer but no serials is refused next.
        order.findViewById(R.id.btn_commit).performClick();
        assertEquals(order.getString(R.string.i18_please_select_receivedealer), ShadowToast.getTextOfLatestToast());
        chooseReceivingDealer(order, "Riverside Phones");
        order.findViewById(R.id.btn_commit).performClick();
        assertEquals(order.getString(R.string.i18_please_add_sn), ShadowToast.getTextOfLatestToast());

        // The full-width comma counts as a separator, so this entry names SN10001 twice and is
        // refused as a duplicate.
        addSn(order, "SN10001，SN10001");
        assertEquals(order.getString(R.string.i18_serial_num_issame), ShadowToast.getTextOfLatestToast());
        // Splitting ",," leaves only empty pieces, which gives the cannot-be-empty toast instead
        // of a server lookup.
        addSn(order, ",,");
        assertEquals(order.getString(R.string.i18_serial_num_cannot_null), ShadowToast.getTextOfLatestToast());
        // An unknown serial passes the local checks and is refused by the server, which answers
        // with a message dialog.
        addSn(order, "SN99999");
        assertEquals("Serial number SN99999 is not in stock.", message());
        addSn(order, "SN10001,SN10004");
        // SN10001 is already listed, so the whole entry is refused; the count of two at the end
        // shows SN10002 was not added either.
        addSn(order, "SN10002，SN10001");
        assertEquals(order.getString(R.string.i18_serial_num_exits), ShadowToast.getTextOfLatestToast());
        // SN10003 is in stock but in a different warehouse from the listed serials, so it is
        // refused.
        addSn(order, "SN10003");
        assertEquals(order.getString(R.string.i18_serial_num_isnot_onewarehouse), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ListView) order.findViewById(R.id.lv_showsn)).getAdapter().getCount());

        // serial numbers of an agent's warehouse belong to none of the dealers offered
        order.findViewById(R.id.btn_clearsn).performClick();
        addSn(order, "SN80001");
        order.findViewById(R.id.btn_commit).performClick();
        // The dealer check runs on the server during commit, so the test polls for the toast;
        // afterwards no adorder row may exist.
        waitFor(() -> order.getString(R.string.i18_not_serial_num_dealer).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.data().rows("adorder").isEmpty());
    }

    @Test
    public void secondBookingWithTheSameOrderCodeIsRefused() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity book = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_dealer_dispatchbook);
        Activity supply = tap(book.findViewById(R.id.cornerListView), "North Gate Mobile");
        Activity first = tap(supply.findViewById(R.id.cornerListView), "Riverside Phones");
        // The second screen is built from a copy of the first one's intent, so both submit the
        // same order code.
        Activity second = TestApp.start(new Intent(first.getIntent()));
        for (Activity order : new Activity[] {first, second}) {
            waitFor(() -> ((AutoCompleteTextView) order.findViewById(R.id.actv_waressales_name)).getAdapter() != null);
            addWare(order, "Phone B5", "4");
        }
        first.findViewById(R.id.btn_ok).performClick();
        // message() waits for the first booking's reply, so its doorder row is stored before the
        // code is read back.
        message();
        String code = last(server.data().rows("doorder")).get("ordercode");
        second.findViewById(R.id.btn_ok).performClick();
        // The refusal names the reused code. Its positive button is hidden, so the screen offers
        // no retry, and the doorder count stays at four because the refused booking adds no row.
        assertEquals("Order code " + code + " is missing or already used; please open the booking again.", message());
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(4, server.data().rows("doorder").size());
    }

    @Test
    public void switchingTheSupplyWarehouseEmptiesTheLinesAndTheShownTotal() throws Exception {
        Activity order = openDealerBooking(TestApp.logIn("sales01", "123456"), "Riverside Phones", "North Gate Mobile");
        addWare(order, "Phone A1", "2");
        ((Spinner) order.findViewById(R.id.spin_supplywarehouse)).setSelection(1);
        waitFor(() -> (order.getString(R.string.i18_amount) + ":0.0").equals(text(order, R.id.tvAmount)));
    }

    @Test
    public void restrictedAgentBooksForAReceivingDealerWithoutAuditors() throws Exception {
        Intent home = TestApp.logIn("agent02", "222222");
        Activity book = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_dealer_dispatchbookbyagent);
        Activity supply = tap(book.findViewById(R.id.cornerListView), "Lakeside Communications");
        Activity order = tap(supply.findViewById(R.id.cornerListView), "Riverside Phones");
        Spinner goodsAddress = order.findViewById(R.id.spin_goods_address);
        // The address, ware and pay-type lists load separately, so the test waits for all three
        // before choosing an address and adding a ware.
        waitFor(() -> goodsAddress.getAdapter() != null && ((AutoCompleteTextView) order.findViewById(R.id.actv_waressales_name)).getAdapter() != null
                && ((Spinner) order.findViewById(R.id.spin_paytype)).getAdapter() != null);
        assertEquals("3 Hill Street", goodsAddress.getAdapter().getItem(1));
        goodsAddress.setSelection(1);
        addWare(order, "Phone A1", "1");
        order.findViewById(R.id.btn_ok).performClick();
        message();
        // The agent books for receiving dealer 1006 with no auditor chosen, so parentauditer is
        // stored empty.
        assertEquals("1006|", last(server.data().rows("doorder")).get("receivedealerid") + "|" + last(server.data().rows("doorder")).get("parentauditer"));
        // no auditor is kept as none, under the agents' key
        assertEquals(";;", AppHelper.getSettings(order).getString("DispatchBookingParentAudit", null));
        // A fresh booking screen with the same intent starts the auditor picker without an
        // "auditid" extra, because no auditor was saved to prefill.
        Activity next = TestApp.start(new Intent(order.getIntent()));
        next.findViewById(R.id.btnSelectAudit).performClick();
        assertNull(shadowOf(next).getNextStartedActivityForResult().intent.getStringExtra("auditid"));

        // an agent's booking needs the booking dealer
        Robolectric.buildActivity(DispatchBookingActivity.class, new Intent()).setup();
        // Built with an empty intent, the agent booking screen cannot find the booking dealer and
        // shows this fixed toast.
        assertEquals("订货单位id获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRetriedAfterANetworkErrorIsSentAgain() throws Exception {
        TestApp.logIn("sales01", "123456");
        Activity detail = Robolectric.buildActivity(DispatchBookingQueryDetailActivity.class,
                new Intent().putExtra("ordercode", "DO20261105001")).setup().get();
        waitFor(() -> text(detail, R.id.tv_result).startsWith("Order: DO20261105001"));
        // the network is down while the delete is confirmed, and back for the retry
        AppHelper.setServiceUrl("https://localhost:1/");
        detail.findViewById(R.id.btn_delete_order).performClick();
        // Confirming happens in the screen's own dialog through its sure button; the delete then
        // fails against the unreachable URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_sure).performClick();
        assertEquals(detail.getString(R.string.i18_network_error_retry), message());
        // The real URL is restored before pressing retry, so the retried delete reaches the
        // server, removes the row and closes the screen with the success toast.
        AppHelper.setServiceUrl(server.serviceUrl());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.i18_form_delete_success), ShadowToast.getTextOfLatestToast());
        assertNull(server.data().find("doorder", "ordercode", "DO20261105001"));
    }

    @Test
    public void paymentScreensHandleUploadedInfoAndMissingAccounts() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity orders = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_bookingorder_paymentinfo_and_attachment);
        // The list row text is the order code, the dealer and the amount. This order's payment
        // info is already uploaded, so the info screen finishes at once and forwards to the
        // voucher upload with orderid "1".
        Activity info = tap(orders.findViewById(R.id.cornerListView), "DO20261101001 Lakeside Communications 2893");
        waitFor(info::isFinishing);
        assertEquals(info.getString(R.string.i18_paymentinfo_uploaded), ShadowToast.getTextOfLatestToast());
        Intent voucher = TestApp.nextStartedActivity();
        assertEquals(DispatchBookingPaymentVoucherUploadActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("1", voucher.getStringExtra("orderid"));

        // With empty account lists the multi-tab payment screen cannot proceed; it finishes during
        // setup and shows the account-number toast.
        Activity tabs = Robolectric.buildActivity(DispatchBookingPaymentInfoUploadGXActivity.class, new Intent()
                .putExtra("orderid", "1").putExtra("info", "x").putExtra("accountList", new ArrayList<String[]>())
                .putStringArrayListExtra("accountNameList", new ArrayList<String>())).setup().get();
        assertTrue(tabs.isFinishing());
        assertEquals(tabs.getString(R.string.i18_account_num_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queryShowsOnlyTheChosenBookingDealer() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_dispatchbook_query);
        settle(query);
        GridView dealers = query.findViewById(R.id.gv_dealerlist);
        // The top-right button opens the filter panel; pressing it again closes the panel and runs
        // the query.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        ((android.widget.DatePicker) query.findViewById(R.id.dp_begindate)).updateDate(2026, 10, 1);
        ((android.widget.DatePicker) query.findViewById(R.id.dp_enddate)).updateDate(2026, 10, 30);
        ((TextView) query.findViewById(R.id.et_search)).setText("riverside");
        assertEquals(1, dealers.getAdapter().getCount());
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        // Each result row is read as its cells joined with "||".
        assertEquals(Arrays.asList("2026-11-05||Riverside Phones||DO20261105001||North Gate Mobile||2499||Submitted"), rows(query));

        query.findViewById(R.id.btnTopRightMenu).performClick();
        ((TextView) query.findViewById(R.id.et_search)).setText("Hilltop");
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        assertEquals(View.VISIBLE, query.findViewById(R.id.tv_table_nocontent).getVisibility());
    }

    /**
     * Reads the three auditor slots in order; an empty slot reads as "".
     */
    private static java.util.List<String> slots(Activity audit) {
        return Arrays.asList(text(audit, R.id.tvAuditEmployee1), text(audit, R.id.tvAuditEmployee2), text(audit, R.id.tvAuditEmployee3));
    }
}
