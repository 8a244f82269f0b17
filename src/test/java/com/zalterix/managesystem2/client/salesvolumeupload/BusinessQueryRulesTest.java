/*
 * Checks the rules behind the business-query screens against a server that TestBackend starts for
 * each test and TestApp.tearDown stops. Each test builds one screen with Robolectric, lets it load
 * through settle, and then drives its top-right menu, date pickers or error dialog. It asserts on
 * the rows that rows returns (fields joined by "||"), on view visibility, on toasts or on the
 * started activity. Tests that need data change server.data() tables directly, so the screen's
 * next query sees the change with no upload step.
 */
package com.zalterix.managesystem2.client.salesvolumeupload;

import static com.zalterix.managesystem2.client.TestApp.menu;
import static com.zalterix.managesystem2.client.TestApp.november;
import static com.zalterix.managesystem2.client.TestApp.rows;
import static com.zalterix.managesystem2.client.TestApp.settle;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.InventorySnQuery2Activity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.QuerySnInfoResultActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesSnQuery2Activity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesVolumeQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.StoreCapacityQueryTimeActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/** The rules the business queries rest on: when the side menu queries, headers, no-filter choices, date checks, failures. */
@RunWith(RobolectricTestRunner.class)
public class BusinessQueryRulesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        // The token issued for sales01 is stored in AppHelper.cachedString before any activity is
        // built, so every screen here queries as that user without a login.
        AppHelper.cachedString = server.issueToken("sales01");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    @Test
    public void closingTheMenuQueriesAgainOnlyWhenAChoiceChanged() throws Exception {
        Activity query = Robolectric.buildActivity(SalesVolumeQueryActivity.class).setup().get();
        settle(query);
        menu(query);
        // With the default choices the first query finds nothing and the no-content view shows;
        // the later steps are compared against this.
        assertEquals(View.VISIBLE, query.findViewById(R.id.tv_table_nocontent).getVisibility());

        // an IoT ware sold today: the unchanged choices (phones) do not query again
        Map<String, String> sale = new HashMap<>(server.data().rows("sale").get(6));
        // Copying the map leaves seeded row 6 as it was; only the copy gets today's date, in the
        // yyyy-MM-dd form the seeded dates use.
        sale.put("saledate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        server.data().rows("sale").add(sale);
        menu(query);
        assertEquals(View.VISIBLE, query.findViewById(R.id.tv_table_nocontent).getVisibility());

        // Opening the menu, choosing tv_all and closing it changes a choice, so this close must
        // query, and the added sale appears counted once for North Gate Mobile.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        query.findViewById(R.id.tv_all).performClick();
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        assertEquals(Arrays.asList("North Gate Mobile||1"), rows(query));
    }

    @Test
    public void salesVolumeShowsTheAmountOnlyWithPrivilegeM91() throws Exception {
        // The privilege string "m11m91" contains m91; it is written, then clearFuncPrivileges is
        // called, both before the screen is built.
        AppHelper.getSettingsEditor(RuntimeEnvironment.getApplication()).putString("funcPriv", "m11m91").commit();
        AppHelper.clearFuncPrivileges();
        Activity query = Robolectric.buildActivity(SalesVolumeQueryActivity.class).setup().get();
        settle(query);
        november(query);
        menu(query);
        LinearLayout titles = query.findViewById(R.id.table_title);
        // With m91 the title bar holds two views and the second shows the fifth comma-separated
        // title of i18_salesvolumequery_titles2; the first row then carries the amount 3798 after
        // the count 2.
        assertEquals(2, titles.getChildCount());
        assertEquals(query.getString(R.string.i18_salesvolumequery_titles2).split(",")[4],
                ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals("North Gate Mobile||2||3798", rows(query).get(0));
    }

    @Test
    public void withoutDealersTheSalesSerialQueryShowsEveryDealersSalesWithTheirDealer() throws Exception {
        // The dealer rows are copied out before the list is cleared, so the screen loads while the
        // server has no dealers and they can be put back afterwards.
        List<Map<String, String>> dealers = new ArrayList<>(server.data().rows("dealer"));
        server.data().rows("dealer").clear();
        Activity query = Robolectric.buildActivity(SalesSnQuery2Activity.class).setup().get();
        settle(query);
        // The dealers return only after the first load, which has already shown no content; the
        // November query then lists seven sales, each with its dealer in the second field.
        server.data().rows("dealer").addAll(dealers);
        assertEquals(View.VISIBLE, query.findViewById(R.id.tv_nocontent).getVisibility());
        november(query);
        menu(query);
        assertEquals(7, rows(query).size());
        assertEquals("SN90001||North Gate Mobile||Phone A1||2026-11-12", rows(query).get(0));
    }

    @Test
    public void clearingTheWaresSearchChoosesNoWaresFilterAgain() throws Exception {
        Activity query = Robolectric.buildActivity(InventorySnQuery2Activity.class).setup().get();
        settle(query);
        query.findViewById(R.id.btnTopRightMenu).performClick();
        ((EditText) query.findViewById(R.id.et_search2)).setText("watch");
        // Typing "watch" and closing the menu narrows the list to the one matching serial,
        // SN10004.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        assertEquals(Arrays.asList("SN10004||Watch W1||North Gate Main"), rows(query));

        query.findViewById(R.id.btnTopRightMenu).performClick();
        ((EditText) query.findViewById(R.id.et_search2)).setText("");
        // An empty search text counts as no wares filter, so closing the menu brings back all four
        // rows.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        settle(query);
        assertEquals(4, rows(query).size());
    }

    @Test
    public void storeCapacityRangeMustEndByTodayWithinOneMonth() throws Exception {
        Activity time = Robolectric.buildActivity(StoreCapacityQueryTimeActivity.class).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Calendar.MONTH is zero-based, as updateDate expects, so tomorrow passes straight
        // through; a range ending after today is refused with i18_check_timeone.
        dates(time, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE),
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        assertEquals(time.getString(R.string.i18_check_timeone), ShadowToast.getTextOfLatestToast());
        // Months are zero-based here: 9 is October and 10 is November, so this range runs from
        // 2026-10-31 to 2026-11-01 and is refused with i18_check_timethree.
        dates(time, 2026, 9, 31, 2026, 10, 1);
        assertEquals(time.getString(R.string.i18_check_timethree), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.nextStartedActivity());
    }

    @Test
    public void aFailedLoadOffersRetryAndBackWhichClosesTheScreen() throws Exception {
        // The service URL points at port 1 on localhost, where nothing is expected to listen, so
        // the load fails.
        AppHelper.setServiceUrl("https://localhost:1/");
        Activity result = Robolectric.buildActivity(QuerySnInfoResultActivity.class,
                new Intent().putExtra("sn", "SN10001")).setup().get();
        // A progress dialog shows first; once the latest dialog is something else, the failed load
        // has put up its error dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(result.getString(R.string.i18_network_error_retry), shadowOf(error).getMessage().toString());
        assertEquals(result.getString(R.string.i18_retry), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Back is the negative button; the main looper is then idled so whatever the click posts
        // runs before finishing is checked.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
    }

    /**
     * Sets the start and end pickers (month zero-based) and presses OK, so each call runs the
     * screen's date checks once.
     */
    private static void dates(Activity time, int y1, int m1, int d1, int y2, int m2, int d2) {
        ((DatePicker) time.findViewById(R.id.dp_storecapacity_start)).updateDate(y1, m1, d1);
        ((DatePicker) time.findViewById(R.id.dp_storecapacity_end)).updateDate(y2, m2, d2);
        time.findViewById(R.id.btn_ok).performClick();
    }
}
