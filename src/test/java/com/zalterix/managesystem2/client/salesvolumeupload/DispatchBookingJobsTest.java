/*
 * Runs the dispatch-booking jobs end to end: each test logs in through TestApp.logIn, opens an
 * entry from the daily-work or business-query menu, and drives the screens with the
 * DispatchBookingScreens helpers. It then checks both what the app shows and the rows the server
 * wrote into its doorder, adorder, stock and dophoto tables. Screens started for a result are
 * built by hand from the captured intent, and their result is handed back with receiveResult,
 * because Robolectric records started activities but neither runs them nor delivers their results.
 * Many steps use waitFor, since lists and replies arrive after the click returns.
 */
package com.zalterix.managesystem2.client.salesvolumeupload;

import static com.zalterix.managesystem2.client.TestApp.rows;
import static com.zalterix.managesystem2.client.TestApp.settle;
import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.addSn;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.addWare;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.cells;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.chooseReceivingDealer;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.last;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.openDealerBooking;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.message;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.openRow;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.page;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.pickDate;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.scale;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.takePhoto;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.tap;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.touch;
import static com.zalterix.managesystem2.client.salesvolumeupload.DispatchBookingScreens.translateX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.BusinessQueryIndexActivity;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import backend.StandInServer;

/** The dispatch-booking jobs (booking, allot orders, payments and their photos, queries), from the menus against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DispatchBookingJobsTest {
    /**
     * Set in setUp before each test and passed to TestApp.tearDown after it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        // External storage is reported as mounted, so the screens that take and upload photos see
        // it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    @Test
    public void dealerBooksWaresWithAuditors() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity order = openDealerBooking(home, "Riverside Phones", "North Gate Mobile");
        assertEquals("Riverside Phones", text(order, R.id.tv_bookdealer));
        order.findViewById(R.id.btn_ok).performClick();
        // Pressing OK before any ware is added is refused with a toast and submits nothing.
        assertEquals(order.getString(R.string.i18_please_add_wares), ShadowToast.getTextOfLatestToast());
        addWare(order, "Phone A1", "2");
        addWare(order, "Charger C1", "3");
        // The amount sums both ware lines and is shown as a double, hence "2775.0", while the
        // server's reply and the query later show 2775.
        assertEquals(order.getString(R.string.i18_amount) + ":2775.0", text(order, R.id.tvAmount));

        order.findViewById(R.id.btnSelectAudit).performClick();
        // The auditor screen is started for a result; its intent is captured here and the screen
        // is built from it by hand.
        Intent auditIntent = shadowOf(order).getNextStartedActivityForResult().intent;
        Activity audit = TestApp.start(auditIntent);
        ListView auditors = audit.findViewById(R.id.lvAuditPeople);
        // Four auditors are offered to this dealer; the list fills after the server replies, so
        // the clicks wait for it.
        waitFor(() -> auditors.getAdapter() != null && auditors.getAdapter().getCount() == 4);
        auditors.performItemClick(null, 0, 0);
        // Items 0 and 2 are chosen; the order screen shows their names, ChenJing and HeJun, while
        // the booking stores their ids lead01 and mgr03 in thisauditer.
        auditors.performItemClick(null, 2, 2);
        audit.findViewById(R.id.btnSave).performClick();
        // The result is passed back explicitly; without this call the order screen would never see
        // the chosen auditors.
        shadowOf(order).receiveResult(auditIntent, shadowOf(audit).getResultCode(), shadowOf(audit).getResultIntent());
        assertEquals("ChenJing,HeJun", text(order, R.id.tvAudit));

        order.findViewById(R.id.btn_ok).performClick();
        // message returns the reply text, which quotes the new order code, so the expected text is
        // built from the last doorder row.
        String reply = message();
        Map<String, String> row = last(server.data().rows("doorder"));
        assertEquals("Booking order " + row.get("ordercode") + " submitted: Riverside Phones books 2775 from North Gate Mobile.", reply);
        // Wares are stored as "code,quantity;" pairs: two of W01 and three of W06, matching the
        // two lines added above in that order.
        assertEquals("W01,2;W06,3;", row.get("wares"));
        assertEquals("lead01,mgr03", row.get("thisauditer"));
        // the next booking starts with the same auditors
        Activity next = TestApp.start(new Intent(order.getIntent()));
        assertEquals("ChenJing,HeJun", text(next, R.id.tvAudit));

        // the booking query of the last ten days shows it
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_dispatchbook_query);
        settle(query);
        // The menu is opened and closed without changes; the row is matched on the date and code
        // the server stored, as date||dealer||code||supplier||amount||status.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        assertTrue(rows(query).contains(row.get("date") + "||Riverside Phones||" + row.get("ordercode") + "||North Gate Mobile||2775||Submitted"));
    }

    @Test
    public void agentBooksOnItsAccountAndTheBalanceShowsIt() throws Exception {
        Intent home = TestApp.logIn("agent01", "111111");
        Activity book = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_dealer_dispatchbookbyagent);
        // The agent chooses the dealer it books for and then the supplier; tap returns the screen
        // each list item opens.
        Activity supply = tap(book.findViewById(R.id.cornerListView), "Lakeside Communications");
        Activity order = tap(supply.findViewById(R.id.cornerListView), "North Gate Mobile");
        Spinner addresses = order.findViewById(R.id.spin_contact_address);
        // Both the address spinner and the ware autocomplete fill from the server, so the test
        // waits for both adapters before choosing an address or adding a ware.
        waitFor(() -> addresses.getAdapter() != null && ((AutoCompleteTextView) order.findViewById(R.id.actv_waressales_name)).getAdapter() != null);
        // Choosing address 1 fills the contact name and phone; idling the main looper lets the
        // selection listener run before they are read.
        addresses.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Zhao Lei 13800000002", text(order, R.id.et_contact_name) + " " + text(order, R.id.et_contact_tel));
        ((TextView) order.findViewById(R.id.et_contact_address)).setText("Gate 2, Hill Street");
        ((Spinner) order.findViewById(R.id.spin_book_account)).setSelection(1);
        // The address field was overwritten by hand just above, so the stored contactaddress is
        // the typed text.
        addWare(order, "Phone A1", "1");

        order.findViewById(R.id.btnSelectAudit).performClick();
        Intent auditIntent = shadowOf(order).getNextStartedActivityForResult().intent;
        Activity audit = TestApp.start(auditIntent);
        ListView auditors = audit.findViewById(R.id.lvAuditPeople);
        // Only two auditors are offered on the agent's path.
        waitFor(() -> auditors.getAdapter() != null && auditors.getAdapter().getCount() == 2);
        auditors.performItemClick(null, 1, 1);
        audit.findViewById(R.id.btnSave).performClick();
        shadowOf(order).receiveResult(auditIntent, shadowOf(audit).getResultCode(), shadowOf(audit).getResultIntent());
        order.findViewById(R.id.btn_ok).performClick();
        message();
        Map<String, String> row = last(server.data().rows("doorder"));
        // On this path the chosen auditor, mgr05, goes into parentauditer and thisauditer stays
        // empty; account A802 and receive address R2 follow the spinner choices at position 1.
        assertEquals(Arrays.asList("", "mgr05", "A802", "R2", "Zhao Lei", "Gate 2, Hill Street"), Arrays.asList(row.get("thisauditer"),
                row.get("parentauditer"), row.get("accountid"), row.get("receiveaddressid"), row.get("contactname"), row.get("contactaddress")));

        Activity balances = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_dealer_account_balance);
        ((Spinner) balances.findViewById(R.id.spin_warehouse)).setSelection(2);
        // Spinner item 2 is chosen before OK; the listing then has three table rows, the third
        // being the Lakeside credit line.
        balances.findViewById(R.id.btn_ok).performClick();
        TableLayout table = balances.findViewById(R.id.table_layout);
        waitFor(() -> table.getChildCount() == 3);
        // The credit line of 20000 carries today's booking of 1299, so 20000 - 1299 = 18701; with
        // no booking the same row reads 20000|0|20000, as the balances test checks.
        assertTrue(cells(table, 2).endsWith("|Lakeside credit line|20000|1299|18701"));
    }

    @Test
    public void allotOrderMovesSerialNumbersToTheReceivingWarehouse() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity from = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_dealer_allot_order);
        // The allotting dealer is chosen first, then the receiving one.
        Activity to = tap(from.findViewById(R.id.cornerListView), "North Gate Mobile");
        Activity order = tap(to.findViewById(R.id.cornerListView), "Riverside Phones");
        settle(order);
        order.findViewById(R.id.btn_ok).performClick();
        // OK with no serial numbers is refused with a toast.
        assertEquals(order.getString(R.string.i18_please_add_sn), ShadowToast.getTextOfLatestToast());
        // SN10001 is entered twice, yet the list holds two entries, so the repeat is dropped.
        for (String sn : new String[] {"SN10001", "SN10002", "SN10001"}) {
            ((TextView) order.findViewById(R.id.et_sn)).setText(sn);
            order.findViewById(R.id.btn_sn_add).performClick();
        }
        assertEquals(2, ((ListView) order.findViewById(R.id.clv_sn)).getAdapter().getCount());

        order.findViewById(R.id.btn_ok).performClick();
        String reply = message();
        String code = last(server.data().rows("adorder")).get("ordercode");
        assertEquals("Allot order " + code + " saved: 2 serial numbers moved from North Gate Mobile (North Gate Main)"
                + " to Riverside Phones (Riverside Main).", reply);
        // SN10002's stock row now carries warehouse H201, on the receiving side.
        assertEquals("H201", server.data().find("stock", "sn", "SN10002").get("warehouseid"));
    }

    @Test
    public void newAllotOrderChecksSerialNumbersAndRetryResends() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity order = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_dealer_allot_order_new);
        settle(order);
        // Receiving and allotting dealer are both North Gate Mobile, so only the warehouse tells
        // the two sides apart.
        chooseReceivingDealer(order, "North Gate Mobile");
        addSn(order, "SN10001");
        assertEquals(1, ((ListView) order.findViewById(R.id.lv_showsn)).getAdapter().getCount());

        // the receiving warehouse is at first the allotting one: refused, then Retry sends the new choice
        order.findViewById(R.id.btn_commit).performClick();
        assertEquals("The receiving warehouse is the allotting one.", message());
        ((Spinner) order.findViewById(R.id.sp_warehouse)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the new warehouse choice reach the screen; the dialog's positive button is
        // Retry and resends the order with that choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The order is saved only after the retry, so the test waits for the adorder row.
        String code = waitForRow("adorder").get("ordercode");
        assertEquals("Allot order " + code + " saved: 1 serial numbers moved from North Gate Mobile (North Gate Main)"
                + " to North Gate Mobile (North Gate Back Room).", message());
        // SN10001 is now in H102, the back-room warehouse of the same dealer.
        assertEquals("H102", server.data().find("stock", "sn", "SN10001").get("warehouseid"));
    }

    @Test
    public void paymentInfoThenVoucherPhotoAreUploaded() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity orders = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_bookingorder_paymentinfo_and_attachment);
        Activity info = tap(orders.findViewById(R.id.cornerListView), "DO20261105001 Riverside Phones 2499");
        Spinner accounts = info.findViewById(R.id.spin_receiveAccount);
        // The receiving accounts load from the server; two entries means the list is in.
        waitFor(() -> accounts.getCount() == 2);
        accounts.setSelection(1);
        // After account 1 is chosen, idling lets its account numbers fill; two are offered and the
        // second, 6222002, is stored.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner numbers = info.findViewById(R.id.spin_receiveAccountNum);
        assertEquals(2, numbers.getCount());
        numbers.setSelection(1);
        // pickDate takes a zero-based month: 10 becomes November, stored as 2026-11-20.
        pickDate(info.findViewById(R.id.et_paydate), 2026, 10, 20);
        ((TextView) info.findViewById(R.id.et_payamount)).setText("2499");
        info.findViewById(R.id.btn_upload).performClick();
        // The success toast arrives after the click returns, so the test waits for it before
        // reading the order row.
        waitFor(() -> info.getString(R.string.i18_paymentinfo_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> order = server.data().find("doorder", "id", "2");
        assertEquals(Arrays.asList("2026-11-20", "2499", "6222002"), Arrays.asList(order.get("paydate"), order.get("payamount"), order.get("recvaccountnum")));

        // A successful upload starts the voucher screen, built here from the intent it left.
        Activity voucher = TestApp.start(TestApp.nextStartedActivity());
        Spinner types = voucher.findViewById(R.id.spin_pictype);
        // The photo types load from the server.
        waitFor(() -> types.getCount() == 2);
        voucher.findViewById(R.id.btn_upload).performClick();
        // Uploading before a photo is taken is refused with i18_plesse_select_photo.
        assertEquals(voucher.getString(R.string.i18_plesse_select_photo), message());
        // The photo is taken through btn_capture with the file name yxttemp.jpg.
        takePhoto(voucher, R.id.btn_capture, "yxttemp.jpg");
        voucher.findViewById(R.id.btn_upload).performClick();
        // Upload asks for confirmation; its positive button sends the photo.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the upload the first type's label counts its photos, "Voucher (1)".
        waitFor(() -> "Voucher (1)".equals(types.getItemAtPosition(0)));
        assertEquals(voucher.getString(R.string.i18_photo_upload_success), ShadowToast.getTextOfLatestToast());

        // the photo is then among the order's payment photos
        Activity photoOrders = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_query_order_options);
        // The same order in the order-photo query now has one photo page, whose image must load.
        ViewPager pager = tap(photoOrders.findViewById(R.id.lv_orderid), "DO20261105001 Riverside Phones 2499").findViewById(R.id.vp_order_photo);
        waitFor(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void agentUploadsPaymentInfoAndPhotoOnATab() throws Exception {
        Intent home = TestApp.logIn("agent01", "111111");
        Activity orders = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_bookingorder_paymentinfo_and_attachment);
        FragmentActivity tabs = (FragmentActivity) tap(orders.findViewById(R.id.cornerListView), "DO20261201001 Lakeside Communications 1299");
        // The order opens as two tabs; page 1 holds the payment form and names the chosen order in
        // its notice.
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.viewPager)).getAdapter().getCount());
        View page = page(tabs, 1).getView();
        assertEquals("DO20261201001 Lakeside Communications 1299", ((TextView) page.findViewById(R.id.tv_notice)).getText().toString());
        ((Spinner) page.findViewById(R.id.spin_receiveAccount)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) page.findViewById(R.id.et_payamount)).setText("1299");
        // The capture button lives in the tab's fragment view, so takePhoto gets the activity and
        // that button view.
        takePhoto(tabs, page.findViewById(R.id.btn_capture), "yxttemp1.jpg");

        // the payment date is missing: the server's word is shown
        page.findViewById(R.id.btn_upload).performClick();
        // The missing date is not caught on the device; the server's reply text is shown as the
        // toast.
        waitFor(() -> "Please choose the payment date.".equals(ShadowToast.getTextOfLatestToast()));
        // Month 11 is December; the date is stored unpadded as "2026-12-2", unlike "2026-11-20"
        // above.
        pickDate(page.findViewById(R.id.et_paydate), 2026, 11, 2);
        page.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> tabs.getString(R.string.i18_photo_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2026-12-2", server.data().find("doorder", "id", "3").get("paydate"));
        // The tab's photo is stored with type "1".
        assertEquals("1", last(server.data().rows("dophoto")).get("type"));
    }

    @Test
    public void paymentPhotoIsLoadedZoomedPannedAndClosedByATap() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity orders = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_query_order_options);
        Activity photos = tap(orders.findViewById(R.id.lv_orderid), "DO20261101001 Lakeside Communications 2893");
        ViewPager pager = photos.findViewById(R.id.vp_order_photo);
        waitFor(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // One photo is listed for this order, both in the pager and in the grid.
        assertEquals(1, ((android.widget.GridView) photos.findViewById(R.id.gridView)).getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent zoomIntent = TestApp.nextStartedActivity();
        // Tapping the page starts the zoom screen with the photo's URL, the service URL plus
        // Upload/DOPayment/1/1_seed.png.
        assertEquals(server.serviceUrl() + "Upload/DOPayment/1/1_seed.png", zoomIntent.getStringExtra("imgUrl"));

        Activity zoom = TestApp.start(zoomIntent);
        ImageView photo = zoom.findViewById(R.id.Siv);
        // The zoom screen loads the picture itself; idling after the bitmap arrives lets pending
        // work run before the scale is read.
        waitFor(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idle();
        float before = scale(photo);
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // The second pointer goes down with index 1 packed into the action; the fingers start 50
        // px apart, at x 100 and 150.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        // The fingers move to x 50 and 200, 150 px apart, so the pinch scales by 150 / 50 = 3.
        touch(photo, MotionEvent.ACTION_MOVE, 50, 100, 200, 100);
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 200, 100);
        touch(photo, MotionEvent.ACTION_UP, 50, 100);
        assertEquals(before * 3, scale(photo), 0.01f);
        // A one-finger drag from x 200 to 160 moves the image left by 40 px and must not close the
        // screen.
        float left = translateX(photo);
        touch(photo, MotionEvent.ACTION_DOWN, 200, 200);
        touch(photo, MotionEvent.ACTION_MOVE, 160, 200);
        touch(photo, MotionEvent.ACTION_UP, 160, 200);
        assertEquals(left - 40, translateX(photo), 0.01f);
        assertTrue(!zoom.isFinishing());
        // Moving only 1 px between down and up counts as a tap, which closes the zoom screen.
        touch(photo, MotionEvent.ACTION_DOWN, 120, 120);
        touch(photo, MotionEvent.ACTION_UP, 121, 120);
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void bookingsAreQueriedAndDeletedFromTheDetail() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_dispatchbook_query);
        settle(query);
        // The menu is opened, the range set to 2026-11-01 through 2026-11-30 (month 10 is
        // November) and the menu closed to run the query.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        ((android.widget.DatePicker) query.findViewById(R.id.dp_begindate)).updateDate(2026, 10, 1);
        ((android.widget.DatePicker) query.findViewById(R.id.dp_enddate)).updateDate(2026, 10, 30);
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        // Two orders fall in the range, listed by date.
        assertEquals(Arrays.asList("2026-11-01||Lakeside Communications||DO20261101001||North Gate Mobile||2893||Dispatched",
                "2026-11-05||Riverside Phones||DO20261105001||North Gate Mobile||2499||Submitted"), rows(query));

        // openRow returns the intent the second row starts, kept so the result can be passed back
        // against it.
        Intent detailIntent = openRow(query, 1);
        Activity detail = TestApp.start(detailIntent);
        // The detail text fills from the server reply, starting with code, date and status and
        // then listing the wares and amount.
        waitFor(() -> text(detail, R.id.tv_result).startsWith("Order: DO20261105001\nDate: 2026-11-05\nStatus: Submitted"));
        assertTrue(text(detail, R.id.tv_result).contains("\nPhone A2 Pro x 1 @ 2499\nAmount: 2499"));
        detail.findViewById(R.id.btn_delete_order).performClick();
        // The confirm dialog's sure button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_sure).performClick();
        // A successful delete finishes the detail screen and shows i18_form_delete_success.
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.i18_form_delete_success), ShadowToast.getTextOfLatestToast());
        // Once the detail's result is passed back and the query screen has idled and settled, only
        // the dispatched order remains.
        shadowOf(query).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        settle(query);
        assertEquals(1, rows(query).size());

        // a dispatched order stays
        Activity dispatched = TestApp.start(openRow(query, 0));
        settle(dispatched);
        dispatched.findViewById(R.id.btn_delete_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_sure).performClick();
        // The server refuses to delete a dispatched order; its reply is the toast and the screen
        // stays open.
        waitFor(() -> "Order DO20261101001 is dispatched and cannot be deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!dispatched.isFinishing());
    }

    @Test
    public void dispatchedSerialNumbersOfAnOrderAreListed() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_bookorder_dispatched_sn_query);
        ListView codes = query.findViewById(R.id.mTiaoXingListView);
        // The order codes load from the server; only one order has dispatched serial numbers.
        waitFor(() -> codes.getAdapter() != null);
        assertEquals(1, codes.getAdapter().getCount());
        // OK with no order code chosen starts nothing.
        query.findViewById(R.id.btn_ok).performClick();
        assertNull(TestApp.nextStartedActivity());

        // Choosing the code fills et_type; OK then opens the result listing that order's two
        // serial numbers.
        codes.performItemClick(null, 0, 0);
        assertEquals("DO20261101001", text(query, R.id.et_type));
        query.findViewById(R.id.btn_ok).performClick();
        Activity result = TestApp.start(TestApp.nextStartedActivity());
        settle(result);
        assertEquals(Arrays.asList("DO20261101001||Phone A1||SN91001||2026-11-03", "DO20261101001||Phone A1||SN91002||2026-11-03"), rows(result));
    }

    @Test
    public void accountBalancesAreListedByDealerType() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity balances = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_dealer_account_balance);
        TableLayout table = balances.findViewById(R.id.table_layout);
        // Five rows: the header plus four balance rows for the first listing.
        waitFor(() -> table.getChildCount() == 5);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals("日期|账户名称|期初余额|当日货款|最终余额", cells(table, 0));
        // Rows are dated today and, with no booking made, show 0 for the day's goods payment, so
        // the final balance equals the opening one.
        assertEquals(today + "|North Gate goods account|80000|0|80000", cells(table, 1));

        ((Spinner) balances.findViewById(R.id.spin_warehouse)).setSelection(2);
        // Spinner item 2 is chosen before OK; the table then has three rows.
        balances.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> table.getChildCount() == 3);
        assertEquals(today + "|Lakeside credit line|20000|0|20000", cells(table, 2));
        ((TableRow) table.getChildAt(2)).findViewById(R.id.tv_data2).performClick();
        // Tapping the tv_data2 cell of a row opens a popup that shows that row's account name.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Lakeside credit line", ((TextView) popup.getContentView().findViewById(R.id.tv_popup_content)).getText().toString());
    }

    /**
     * Returns the last row once the table has any row, so it only waits for a new row when the
     * table starts empty.
     */
    private Map<String, String> waitForRow(String table) throws Exception {
        waitFor(() -> !server.data().rows(table).isEmpty());
        return last(server.data().rows(table));
    }
}
