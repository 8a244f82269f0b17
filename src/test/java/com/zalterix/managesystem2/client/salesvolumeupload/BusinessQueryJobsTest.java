/*
 * Drives the business-query screens under Robolectric, with a fresh server and login before each
 * test. Most tests open a query from the business-query menu using the home intent, set dates or
 * picks, run it and compare rows with fixed strings. Table cells are joined by "||" and list rows
 * are "text|subtext". The older per-dealer screens are built directly with a dealercode extra.
 * Some tests first add a sale, either through the upload screen or straight into the server's
 * rows, so a query sees it. The helpers at the end run an old text query, open the n-th tile that
 * carries a label and read the store-capacity list.
 */
package com.zalterix.managesystem2.client.salesvolumeupload;

import static com.zalterix.managesystem2.client.TestApp.dialogsClosed;
import static com.zalterix.managesystem2.client.TestApp.menu;
import static com.zalterix.managesystem2.client.TestApp.november;
import static com.zalterix.managesystem2.client.TestApp.pick;
import static com.zalterix.managesystem2.client.TestApp.rows;
import static com.zalterix.managesystem2.client.TestApp.settle;
import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.BusinessQueryIndexActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.InventoryQuantityQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.InventorySnQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.ReturnSnQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SaleUploadActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesSnQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesVolumeQueryResultActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesVolumeQueryWithEmployeeActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.StoreCapacityQueryDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/** The business-query jobs, from the business-query menu against the stand-in backend (seed data of November 2026). */
@RunWith(RobolectricTestRunner.class)
public class BusinessQueryJobsTest {
    /**
     * Started before each test and released in tearDown; the month test reads and appends its sale
     * rows.
     */
    private StandInServer server;
    /**
     * Intent from logging in; openMenuEntry receives it directly, and openNth copies its extras
     * into the index screen's intent.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        home = TestApp.logIn("sales01", "123456");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    @Test
    public void salesVolumeShowsTodaysUploadedSaleByProductType() throws Exception {
        // Uploads one serial for the dealer first; waitFor holds until the upload screen has
        // started its next activity, so the sale exists before the volume query runs.
        Activity upload = Robolectric.buildActivity(SaleUploadActivity.class,
                new Intent().putExtra("dealercode", "D1001")).setup().get();
        settle(upload);
        ((EditText) upload.findViewById(R.id.et_sn)).setText("SN10003");
        upload.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> TestApp.nextStartedActivity() != null);

        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_sale_volume_query);
        settle(query);
        menu(query);
        // Without any dates set, the default query already counts the uploaded sale as 1.
        assertEquals(Arrays.asList("North Gate Mobile||1"), rows(query));

        // the IoT type: nothing sold today
        query.findViewById(R.id.btnTopRightMenu).performClick();
        // The top-right button is pressed once to show the filter and once more, after the IoT
        // type is chosen, to run the query.
        query.findViewById(R.id.tv_priduct_type).performClick();
        query.findViewById(R.id.tv_iot).performClick();
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        assertEquals(View.VISIBLE, query.findViewById(R.id.tv_table_nocontent).getVisibility());
        assertEquals(View.GONE, query.findViewById(R.id.table).getVisibility());
    }

    @Test
    public void salesVolumeByDealerAndWare() throws Exception {
        // The sales-volume label is on more than one tile; index 1 opens the second one, whose
        // rows are dealer, ware and count.
        Activity query = openNth(R.string.i18_sale_volume_query, 1);
        settle(query);
        november(query);
        pick(query, R.id.gv_list1, "Phone A1");
        menu(query);
        assertEquals(Arrays.asList("North Gate Mobile||Phone A1||1", "Harbour Road Store||Phone A1||1",
                "Lakeside Communications||Phone A1||1"), rows(query));
    }

    @Test
    public void subordinatesSalesVolumeDrillsDownToOneEmployee() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_sub_level_sale_volume_query);
        settle(query);
        november(query);
        menu(query);
        // The last row is a total, 2 + 2 = 4.
        assertEquals(Arrays.asList("Wang Fang||2", "Liu Yang||2", "Total||4"), rows(query));

        LinearLayout names = query.findViewById(R.id.table_fix_column);
        // Child 2 of the fixed name column is the total row and starts nothing; child 0 opens that
        // employee's breakdown.
        names.getChildAt(2).performClick();
        assertNull(TestApp.nextStartedActivity());
        names.getChildAt(0).performClick();
        Intent drill = TestApp.nextStartedActivity();
        assertEquals(SalesVolumeQueryWithEmployeeActivity.class.getName(), drill.getComponent().getClassName());
        Activity employee = TestApp.start(drill);
        settle(employee);
        // The title joins the employee's name and the report label with a hyphen.
        assertEquals("Wang Fang-" + employee.getString(R.string.i18_sub_level_sale_volume_query), text(employee, R.id.tvtitle));
        // The two rows add up to the 2 shown for this employee in the summary.
        assertEquals(Arrays.asList("North Gate Mobile||Phone A2 Pro||1", "East Market Store||Watch W1||1"), rows(employee));

        // the wait cancelled before the reply comes: the reply is dropped
        Activity cancelled = TestApp.start(drill);
        // Dialog id 1 is cancelled before the server call may finish; idling the main looper then
        // delivers the reply, and the table must still be empty.
        shadowOf(cancelled).getDialogById(1).cancel();
        TestBackend.waitForCalls();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), rows(cancelled));
    }

    @Test
    public void ecardRegistrationRatePerDealerAndForASearchedDealer() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_register_result_query);
        settle(query);
        november(query);
        menu(query);
        // 33.3% is the 1 in the third cell over the 3 in the second, to one decimal; there are
        // five dealer rows.
        assertEquals("North Gate Mobile||3||1||33.3%", rows(query).get(0));
        assertEquals(5, rows(query).size());

        query.findViewById(R.id.btnTopRightMenu).performClick();
        ((EditText) query.findViewById(R.id.et_search)).setText("river");
        // The lower-case search text still matches the dealer, and the second press queries it: 1
        // of 1 gives 100.0%.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        assertEquals(Arrays.asList("Riverside Phones||1||1||100.0%"), rows(query));

        // a search without a match empties the grid and keeps the dealer: no new query
        query.findViewById(R.id.btnTopRightMenu).performClick();
        ((EditText) query.findViewById(R.id.et_search)).setText("zzz");
        // The dealer grid empties as soon as the text changes, before any press.
        assertEquals(0, ((GridView) query.findViewById(R.id.gv_dealerlist)).getAdapter().getCount());
        query.findViewById(R.id.btnTopRightMenu).performClick();
        // Pressing top-right with nothing matched closes the dialog and leaves the earlier row in
        // place.
        assertTrue(dialogsClosed(query));
        assertEquals(Arrays.asList("Riverside Phones||1||1||100.0%"), rows(query));
    }

    @Test
    public void salesSerialNumbersOfTheFirstDealer() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_sales_serial_num_query);
        settle(query);
        november(query);
        menu(query);
        assertEquals(Arrays.asList("SN90001||Phone A1||2026-11-12", "SN90002||Phone A2 Pro||2026-11-12",
                "SN90007||Tracker T2||2026-11-23"), rows(query));
    }

    @Test
    public void returnedSerialNumbersOfTheFirstDealer() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_return_serial_num_query);
        settle(query);
        november(query);
        menu(query);
        assertEquals(Arrays.asList("SN90008||Phone B5||2026-11-18"), rows(query));
    }

    @Test
    public void stockCountAtStartThenOfADealersWarehouse() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_stock_count_query);
        settle(query);
        // The screen loads 9 rows on opening, before any query press.
        assertEquals(9, rows(query).size());
        assertEquals("Phone A1||North Gate Main||2", rows(query).get(0));

        query.findViewById(R.id.btnTopRightMenu).performClick();
        pick(query, R.id.gv_list1, "North Gate Mobile");
        settle(query);
        pick(query, R.id.gv_list2, "North Gate Back Room");
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        // Only the row of the warehouse picked from gv_list2 remains.
        assertEquals(Arrays.asList("Phone A2 Pro||North Gate Back Room||1"), rows(query));
    }

    @Test
    public void stockSerialNumbersOfTheFirstDealerWithTheirCount() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_stock_serial_num_query);
        settle(query);
        menu(query);
        assertEquals(Arrays.asList("SN10001||Phone A1||North Gate Main", "SN10002||Phone A1||North Gate Main",
                "SN10003||Phone A2 Pro||North Gate Back Room", "SN10004||Watch W1||North Gate Main"), rows(query));
        // The total count label matches the 4 rows listed.
        assertEquals("4", text(query, R.id.tv_totalcount));
    }

    @Test
    public void dealerInHouseCountOfAWare() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_dealer_inhouse_query);
        settle(query);
        november(query);
        pick(query, R.id.gv_list1, "Phone A1");
        menu(query);
        assertEquals(Arrays.asList("North Gate Mobile||Phone A1||2", "Riverside Phones||Phone A1||1",
                "East Market Store||Phone A1||1"), rows(query));
    }

    @Test
    public void serialNumberInfoOfTypedAndScannedSerials() throws Exception {
        Activity input = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_serial_num_info_query);
        // OK with an empty serial field starts nothing.
        input.findViewById(R.id.btn_ok).performClick();
        assertNull(TestApp.nextStartedActivity());

        ((EditText) input.findViewById(R.id.et_sn)).setText("SN10001，SN 90008");
        input.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(input).getNextStartedActivityForResult().intent;
        // The scan is started for a result with the multiple extra set, and the barcodes come back
        // as a list.
        assertTrue(scan.getBooleanExtra("multiple", false));
        // backing out of the scanner hands back no data
        shadowOf(input).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // The barcode list is read from the data even though the result code is RESULT_CANCELED,
        // while the earlier result has no data. The field ends with the typed serials, using plain
        // commas and with the inner space dropped, followed by the two scanned ones.
        shadowOf(input).receiveResult(scan, Activity.RESULT_CANCELED,
                new Intent().putStringArrayListExtra("barcode", new ArrayList<>(Arrays.asList("SN90001", "ZZ9"))));
        assertEquals("SN10001,SN90008,SN90001,ZZ9", text(input, R.id.et_sn));

        input.findViewById(R.id.btn_ok).performClick();
        Activity result = TestApp.start(TestApp.nextStartedActivity());
        settle(result);
        // There is one row per serial, in field order; an unknown serial gets only its status, and
        // its other cells are empty.
        assertEquals(Arrays.asList("SN10001||Phone A1||North Gate Mobile||In stock||2026-11-02",
                "SN90008||Phone B5||North Gate Mobile||Returned||2026-11-18",
                "SN90001||Phone A1||North Gate Mobile||Sold||2026-11-12", "ZZ9||||||Unknown||"), rows(result));
    }

    @Test
    public void reportedStockSerialNumbersOfADay() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_query_reported_stock_sn);
        settle(query);
        ((DatePicker) query.findViewById(R.id.dp_begindate)).updateDate(2026, 10, 20);
        // Only the begin date is changed before the query.
        menu(query);
        assertEquals(Arrays.asList("SN10001||Phone A1||2026-11-20 10:15:00", "SN10004||Watch W1||2026-11-20 10:16:30"),
                rows(query));
    }

    @Test
    public void storeCapacityOverTheDealersHierarchyWithDetail() throws Exception {
        Activity time = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_storecapacity_query);
        ((DatePicker) time.findViewById(R.id.dp_storecapacity_start)).updateDate(2026, 10, 30);
        ((DatePicker) time.findViewById(R.id.dp_storecapacity_end)).updateDate(2026, 10, 1);
        time.findViewById(R.id.btn_ok).performClick();
        // A start date later than the end date is refused with the check-time toast, and nothing
        // starts.
        assertEquals(time.getString(R.string.i18_check_timetwo), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.nextStartedActivity());

        ((DatePicker) time.findViewById(R.id.dp_storecapacity_start)).updateDate(2026, 10, 1);
        ((DatePicker) time.findViewById(R.id.dp_storecapacity_end)).updateDate(2026, 10, 30);
        time.findViewById(R.id.btn_ok).performClick();
        Intent top = TestApp.nextStartedActivity();
        // The begin date passed on is built without zero padding of the day.
        assertEquals("2026-11-1", top.getStringExtra("mBeginTimeStr"));
        Activity list = TestApp.start(top);
        settle(list);
        assertEquals(Arrays.asList("North Gate Mobile|Sales: 4", "Riverside Phones|Sales: 3", "Station Square Store|Sales: 0"),
                items(list));

        ListView dealers = list.findViewById(R.id.lv_storecp_query);
        // Tapping the third row starts nothing; the second row opens the level below it.
        dealers.performItemClick(null, 2, 2);
        assertNull(TestApp.nextStartedActivity());
        dealers.performItemClick(null, 1, 1);
        Activity riverside = TestApp.start(TestApp.nextStartedActivity());
        settle(riverside);
        assertEquals(Arrays.asList("Lakeside Communications|Sales: 2"), items(riverside));

        ListView lakeside = riverside.findViewById(R.id.lv_storecp_query);
        // The detail button of a newly built row view opens the capacity detail, whose rows of 1 +
        // 1 add up to that row's sales of 2.
        lakeside.getAdapter().getView(0, null, lakeside).findViewById(R.id.btnDetail).performClick();
        Intent detail = TestApp.nextStartedActivity();
        assertEquals(StoreCapacityQueryDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity capacity = TestApp.start(detail);
        settle(capacity);
        // This rows overload reads the table with the given id instead of the default one.
        assertEquals(Arrays.asList("Lakeside Communications||Phone A1||1", "Harbour Road Store||Phone A1||1"),
                rows(capacity, R.id.tableView_capacity));
    }

    @Test
    public void oldPerDealerTextQueriesAndMonthVolume() throws Exception {
        // The old screens match the ware loosely: "a1" and "watch" in lower case still find their
        // wares, and an empty text still returns the dealer's returned serial.
        assertEquals("SN90001 Phone A1 2026-11-12\n", textQuery(SalesSnQueryActivity.class, "a1"));
        assertEquals("SN90008 Phone B5 2026-11-18\n", textQuery(ReturnSnQueryActivity.class, ""));
        assertEquals("Phone A1: 2\n", textQuery(InventoryQuantityQueryActivity.class, "Phone A1"));
        assertEquals("SN10004 Watch W1 North Gate Main\n", textQuery(InventorySnQueryActivity.class, "watch"));

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Copies the first sale row into a new map so the seeded row is left as it was, then gives
        // the copy an employee and today's date before appending it.
        Map<String, String> sale = new HashMap<>(server.data().rows("sale").get(0));
        sale.put("userid", "emp01");
        sale.put("saledate", today);
        server.data().rows("sale").add(sale);
        Activity month = Robolectric.buildActivity(SalesVolumeQueryResultActivity.class,
                new Intent().putExtra("dealercode", "D1001").putExtra("isemployee", true)).setup().get();
        settle(month);
        // With isemployee set, the result lists the employee's count and a total, both 1 from the
        // appended sale.
        assertEquals("Wang Fang: 1\nTotal: 1\n", text(month, R.id.tv_result));
    }

    // ---- helpers ----

    /** Starts an old text query screen for dealer D1001, types the ware and returns the text of the result screen it opens. */
    private static String textQuery(Class<? extends Activity> screen, String ware) throws Exception {
        Activity query = Robolectric.buildActivity(screen, new Intent().putExtra("dealercode", "D1001")).setup().get();
        ((EditText) query.findViewById(R.id.et_type)).setText(ware);
        query.findViewById(R.id.btn_ok).performClick();
        // The one-element array lets the lambda hand back the intent it found, because locals
        // captured by a lambda must be effectively final.
        Intent[] result = new Intent[1];
        waitFor(() -> (result[0] = TestApp.nextStartedActivity()) != null);
        return text(TestApp.start(result[0]), R.id.tv_result);
    }

    /** Opens the n-th (0-based) business-query tile with this label. */
    private Activity openNth(int label, int n) throws Exception {
        // Built directly from the login extras instead of through openMenuEntry, so every tile
        // with the label can be counted.
        Activity index = Robolectric.buildActivity(BusinessQueryIndexActivity.class, new Intent().putExtras(home)).setup().get();
        String text = index.getString(label);
        ViewPager pager = index.findViewById(R.id.menuPages);
        int seen = 0;
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            // Pages are switched without animation and the main looper is idled so the page views
            // are attached before they are scanned.
            pager.setCurrentItem(p, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = pager.getChildAt(i).findViewById(R.id.menu);
                for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
                    // Tile items are maps with the label under ItemText. seen++ == n compares
                    // before incrementing, so n = 0 clicks the first match and n = 1 the second.
                    if (text.equals(((Map<?, ?>) grid.getAdapter().getItem(pos)).get("ItemText")) && seen++ == n) {
                        grid.performItemClick(null, pos, pos);
                        return TestApp.start(TestApp.nextStartedActivity());
                    }
                }
            }
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail("no tile " + n + " " + text);
        return null;
    }

    /** The store capacity list's rows as "text|subtext". */
    private static List<String> items(Activity a) {
        // Reads rows the same way as the shared items helper, but from lv_storecp_query instead of
        // lvContent.
        ListView list = a.findViewById(R.id.lv_storecp_query);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            items.add(((TextView) item.findViewById(R.id.tvInfo)).getText() + "|" + ((TextView) item.findViewById(R.id.tvInfo2)).getText());
        }
        return items;
    }
}
