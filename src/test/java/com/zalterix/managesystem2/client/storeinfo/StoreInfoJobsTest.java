/*
 * Covers the store-information jobs end to end, each test following the screens a user taps
 * through and then checking screen text, toasts or rows kept by the test server. Setup and
 * teardown mirror the capacity tests: a new server, an emptied dealer cache and a fresh login for
 * each test. Several tests save data and then read it back in the same run: the daily report shows
 * uploaded marks when reopened, a located store changes its list label, and new maintenance and
 * stock-out entries appear in the date queries. openIndexEntry opens screens from the store-info
 * index, and queryDate fills in the date field that the maintenance and out-of-stock query screens
 * share.
 */
package com.zalterix.managesystem2.client.storeinfo;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.dialogMessage;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.position;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.simulateFix;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.started;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.tapRow;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.BusinessQueryIndexActivity;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.DailyInfoUploadActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.DailyInfoUploadResultActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.DailyInfoUploadSelectDateActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.IndexActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.MaintainActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.MaintainQueryActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.QueryDealerInfoResultActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.StockoutActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.StockoutQueryActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.StoresGpsActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.StoresGpsActivity2;
import com.zalterix.managesystem2.client.activity.storeinfoupload.StoresGpsResultActivity;
import com.zalterix.managesystem2.client.util.DealerCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;

/** The store information menu's jobs: daily store report, dealer info, locations, maintenance, out of stock. */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoJobsTest {
    /**
     * A new server per test, so the maintenance and stock-out queries see only seeded rows plus
     * what the running test saved.
     */
    private StandInServer server;
    /**
     * Home intent from the login, used to open menu entries as sales01.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        DealerCache.clearDealerCache(RuntimeEnvironment.getApplication());
        home = TestApp.logIn("sales01", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down the server started in setUp.
        TestApp.tearDown(server);
    }

    @Test
    public void dailyStoreReportIsSavedAndMarkedUploaded() throws Exception {
        Activity dealers = openIndexEntry(R.string.i18_daily_store_upload, DealerListActivity.class);
        tapRow(dealers.findViewById(R.id.cornerListView), "East Market Store");
        DailyInfoUploadSelectDateActivity pick = started(DailyInfoUploadSelectDateActivity.class);
        ((DatePicker) pick.findViewById(R.id.dp_reportdate)).updateDate(2026, 11, 15);
        pick.findViewById(R.id.btn_ok).performClick();
        DailyInfoUploadActivity form = started(DailyInfoUploadActivity.class);
        // The form labels its display-ware rows from the server; the fourth display field is
        // hidden, so this dealer has fewer than four display wares.
        assertEquals("Display phones", text(form, R.id.tv_viewares1));
        assertEquals(View.GONE, form.findViewById(R.id.et_viewares4).getVisibility());

        // nothing entered: the server refuses the report
        form.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialogMessage().startsWith("Nothing to report"));

        // a name that is no ware is not added
        addWareSales(form, "Phone X", "2");
        // Phone A1 is a known ware and is added, so after both tries the list holds exactly one
        // line.
        addWareSales(form, "Phone A1", "4");
        assertEquals(1, ((AdapterView<?>) form.findViewById(R.id.clv_waressales)).getCount());
        ((EditText) form.findViewById(R.id.et_capacity)).setText("35");
        ((EditText) form.findViewById(R.id.et_viewares1)).setText("5");
        ((EditText) form.findViewById(R.id.et_totailwaressales)).setText("4");
        form.findViewById(R.id.btn_ok).performClick();
        // The result lists only the fields that were filled: capacity 35, one display ware with
        // count 5, sales total 4 and one ware line.
        assertEquals("Daily report of East Market Store for 2026-12-15 saved\nCapacity: 35\n"
                + "Display wares: Display phones 5\nSales total: 4\nSales by ware: Phone A1 4",
                text(started(DailyInfoUploadResultActivity.class), R.id.tv_result));

        // The picker still holds 2026-12-15, so pressing OK again reopens the form for the same
        // day.
        pick.findViewById(R.id.btn_ok).performClick();
        form = started(DailyInfoUploadActivity.class);
        String uploaded = "(" + form.getString(R.string.i18_uploaded) + ")";
        assertTrue(text(form, R.id.tv_capacity).endsWith(uploaded));
        assertEquals("Display phones" + uploaded, text(form, R.id.tv_viewares1));
        // Nothing was entered for the second display ware, so it has no uploaded mark.
        assertEquals("Demo watches", text(form, R.id.tv_viewares2));
        assertTrue(text(form, R.id.tv_waressales).endsWith(uploaded));
    }

    @Test
    public void dealerInfoIsFoundBySearchAndShown() throws Exception {
        Activity dealers = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_query_storeinfo);
        AdapterView<?> list = dealers.findViewById(R.id.cornerListView);
        // Six dealers load before the search is typed.
        waitFor(() -> list.getCount() == 6);
        ((EditText) dealers.findViewById(R.id.et_search)).setText("NORTH");
        // The search matches North Gate Mobile despite the upper-case "NORTH", so the filter
        // ignores case.
        assertEquals(1, list.getCount());
        tapRow(list, "North Gate Mobile");
        Activity info = started(QueryDealerInfoResultActivity.class);
        waitFor(() -> text(info, R.id.tv_result).length() > 0);
        // Location is printed with six decimals followed by the address, and the last daily report
        // is the seeded one for 2026-12-14.
        assertEquals("Code: D1001\nName: North Gate Mobile\nLevel: 1\nStore: no\n"
                + "Location: 22.543100 114.057900 8 North Gate Road\nLast daily report: 2026-12-14 capacity 40",
                text(info, R.id.tv_result));
    }

    @Test
    public void storeLocationIsUploadedFromTheCurrentFix() throws Exception {
        Activity dealers = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_store_location_upload);
        AdapterView<?> list = dealers.findViewById(R.id.cornerListView);
        // The list labels each store by whether it has a location yet, so this tap picks the
        // unlocated East Market Store.
        tapRow(list, "East Market Store (not located)");
        StoresGpsActivity gps = started(StoresGpsActivity.class);
        assertEquals(gps.getString(R.string.i18_store_location_upload), text(gps, R.id.tvtitle));
        gps.findViewById(R.id.uploadgps_button).performClick();
        // Uploading before any fix shows a toast instead of sending.
        assertEquals(gps.getString(R.string.i18_tude_address_notempty), ShadowToast.getTextOfLatestToast());

        simulateFix(31.2304, 121.4737);
        waitFor(() -> text(gps, R.id.storegps_textview).length() > 0);
        // The fix is shown as a latitude line that starts with 31.23.
        assertTrue(text(gps, R.id.storegps_textview).startsWith(gps.getString(R.string.i18_latitude_colon) + "31.23"));
        gps.findViewById(R.id.uploadgps_button).performClick();
        String result = text(started(StoresGpsResultActivity.class), R.id.tv_result);
        assertTrue(result, result.startsWith("Location of East Market Store uploaded\nLatitude: 31.23"));
        // A successful upload opens the result and closes the location screen.
        assertTrue(gps.isFinishing());

        Activity again = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_store_location_upload);
        // A newly opened list relabels the store as located, which shows the upload reached the
        // server.
        waitFor(() -> position(again.findViewById(R.id.cornerListView), "East Market Store (located)") >= 0);
    }

    @Test
    public void companyAndCustomerLocationsAreUploaded() throws Exception {
        // the platform-location variant of the screen stops its location updates when it closes
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<StoresGpsActivity2> variant = Robolectric.buildActivity(StoresGpsActivity2.class,
                new Intent().putExtra("dealercode", "")).setup();
        // Setting up the screen registers exactly one GPS request.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        variant.get().findViewById(R.id.canclegps_button).performClick();
        // After cancel and the full shutdown, no GPS request remains.
        variant.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // The company entry opens the same StoresGpsActivity as the store entry, without a list to
        // pick from.
        StoresGpsActivity company = (StoresGpsActivity) TestApp.openMenuEntry(DailyWorkIndexActivity.class, home,
                R.string.i18_company_location_upload);
        simulateFix(22.5, 114.1);
        waitFor(() -> text(company, R.id.storegps_textview).length() > 0);
        company.findViewById(R.id.uploadgps_button).performClick();
        assertTrue(text(started(StoresGpsResultActivity.class), R.id.tv_result).startsWith("Location of the company uploaded"));

        Activity customers = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_custom_location_upload);
        ListView list = customers.findViewById(R.id.cornerListView);
        // Two customers load before the search.
        waitFor(() -> list.getCount() == 2);
        ((EditText) customers.findViewById(R.id.et_search)).setText("library");
        // "library" in lower case still finds City Library.
        assertEquals(1, list.getCount());
        tapRow(list, "City Library");
        StoresGpsActivity gps = started(StoresGpsActivity.class);
        assertEquals(gps.getString(R.string.i18_custom_location_upload), text(gps, R.id.tvtitle));
        simulateFix(22.6, 114.2);
        waitFor(() -> text(gps, R.id.storegps_textview).length() > 0);
        gps.findViewById(R.id.uploadgps_button).performClick();
        assertTrue(text(started(StoresGpsResultActivity.class), R.id.tv_result).startsWith("Location of City Library uploaded"));
        // The last stored location row is the customer's, kept under the code CU2.
        assertEquals("CU2", server.data().rows("storegps").get(server.data().rows("storegps").size() - 1).get("code"));
    }

    @Test
    public void maintenanceReportIsQueriedByDate() throws Exception {
        MaintainActivity report = openIndexEntry(R.string.i18_maintain_report, MaintainActivity.class);
        // The spinner fills with six entries from the server.
        waitFor(() -> ((AdapterView<?>) report.findViewById(R.id.maintain_report_spinner)).getCount() == 6);
        report.findViewById(R.id.maintain_report_button).performClick();
        // An empty report text is refused with a toast.
        assertEquals(report.getString(R.string.i18_data_not_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.maintain_report_edittext)).setText("Cleaned the light box");
        report.findViewById(R.id.maintain_report_button).performClick();
        // A saved report closes the screen, and a success toast follows.
        waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.i18_upload_success), ShadowToast.getTextOfLatestToast());

        Activity dealers = openIndexEntry(R.string.i18_maintain_query, DealerListActivity.class);
        tapRow(dealers.findViewById(R.id.cornerListView), "North Gate Mobile");
        MaintainQueryActivity query = started(MaintainQueryActivity.class);
        ListView rows = query.findViewById(R.id.listview_1);
        // A month prefix finds the seeded December report for North Gate Mobile.
        queryDate(query, "2026-12");
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("2026-12-10 Li Wei: Replaced the demo phone stand", rows.getAdapter().getItem(0));
        // Today's date finds only the report saved above, so this query must run after that
        // upload.
        queryDate(query, today());
        waitFor(() -> rows.getAdapter().getItem(0).toString().startsWith(today()));
        assertEquals(1, rows.getCount());
        assertEquals(today() + " Li Wei: Cleaned the light box", rows.getAdapter().getItem(0));
        queryDate(query, "2025");
        // A year with no reports clears the list adapter and shows a no-report toast.
        waitFor(() -> rows.getAdapter() == null);
        assertEquals(query.getString(R.string.i18_no_maintain_report_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outOfStockReportIsQueriedByDate() throws Exception {
        Activity dealers = openIndexEntry(R.string.i18_out_of_stock_report, DealerListActivity.class);
        tapRow(dealers.findViewById(R.id.cornerListView), "East Market Store");
        StockoutActivity report = started(StockoutActivity.class);
        AutoCompleteTextView ware = report.findViewById(R.id.auto);
        // Six wares load into the autocomplete before anything is typed.
        waitFor(() -> ware.getAdapter().getCount() == 6);
        report.findViewById(R.id.stockout_report_add_button).performClick();
        assertEquals(report.getString(R.string.i18_model_and_count_not_empty), ShadowToast.getTextOfLatestToast());
        // The submit button stays disabled until at least one line has been added.
        assertFalse(report.findViewById(R.id.stockout_report_button).isEnabled());

        // the dropdown offers the wares that match the text; the user picks the only one left
        ((ArrayAdapter<?>) ware.getAdapter()).getFilter().filter("Watch");
        waitFor(() -> ware.getAdapter().getCount() == 1);
        // A plain ListView with the filtered adapter is handed to the click listener, so position
        // 0 is read from the one ware left after filtering.
        ListView dropdown = new ListView(report);
        dropdown.setAdapter(ware.getAdapter());
        ware.getOnItemClickListener().onItemClick(dropdown, null, 0, 0);
        ((EditText) report.findViewById(R.id.stockout_report_edittext)).setText("2");
        report.findViewById(R.id.stockout_report_add_button).performClick();
        // The added line is the ware name, four spaces, then the count and the unit 台.
        assertEquals("Watch W1    2台\n", text(report, R.id.stockout_report_result));
        report.findViewById(R.id.stockout_report_button).performClick();
        // Submitting the report goes back to the store-info index.
        Activity index = started(IndexActivity.class);

        tapRow(index.findViewById(R.id.cornerListView), index.getString(R.string.i18_out_of_stock_query));
        tapRow(started(DealerListActivity.class).findViewById(R.id.cornerListView), "East Market Store");
        StockoutQueryActivity query = started(StockoutQueryActivity.class);
        ListView rows = query.findViewById(R.id.listview_1);
        // An empty date returns every report for the dealer: a seeded one plus the new one.
        queryDate(query, "");
        waitFor(() -> rows.getCount() == 2);
        // The new report is the second row, at index 1, dated today.
        assertEquals(today() + " Watch W1: 2", rows.getAdapter().getItem(1));
    }

    /**
     * A fresh index is built on each call, so a test can open several entries one after another
     * without going back through earlier screens.
     */
    private <T extends Activity> T openIndexEntry(int label, Class<T> screen) throws Exception {
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        tapRow(index.findViewById(R.id.cornerListView), index.getString(label));
        return started(screen);
    }

    /**
     * Fills in a ware name and count and presses add; whether a line appears depends on the name
     * matching a known ware.
     */
    private static void addWareSales(Activity form, String name, String count) {
        ((EditText) form.findViewById(R.id.actv_waressales_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_waressales_count)).setText(count);
        form.findViewById(R.id.btn_waressales_add).performClick();
    }

    /**
     * The maintenance and out-of-stock query screens share these view ids, so one helper serves
     * both; the date may be a full day, a month, a year or empty.
     */
    private static void queryDate(Activity query, String date) {
        ((EditText) query.findViewById(R.id.miantainquery_date_edittext)).setText(date);
        query.findViewById(R.id.maintainquery_button).performClick();
    }
}
