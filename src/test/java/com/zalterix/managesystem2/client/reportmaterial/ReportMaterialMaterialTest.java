/*
 * Exercises the material booking, audit, order query, order-line edit and dispatch query screens
 * of the daily-work menu, with a sales user logged in and a backend started per test. Tests open a
 * screen through its menu entry and call settle so its loading finishes, then read adapters
 * directly. codes takes one field of each String[] row, row builds a row view so its buttons can
 * be clicked, and items, titles and spinnerItems turn adapters into strings. Side-menu queries use
 * dates, which sets days 1 to 28 of a month, and menu, which opens and closes the menu so the
 * screen searches. Results are checked on screen and in the server's stored rows.
 */
package com.zalterix.managesystem2.client.reportmaterial;

import static com.zalterix.managesystem2.client.TestApp.settle;
import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.material.MatDispatchBookingActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialDispatchOrderInfoActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialOrderCheckAuditActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialOrderCheckInfoNewActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialOrderCheckNewActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialOrderQueryInfoActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialOrderQueryInfoEditActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SelectAuditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/** The material jobs of the daily-work menu against the stand-in backend (orders of December 2026). */
@RunWith(RobolectricTestRunner.class)
public class ReportMaterialMaterialTest {
    private StandInServer server;
    /**
     * The intent logIn returns; every menu entry is opened from it.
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
    public void agentBooksMaterialThatThenShowsInTheQueryAndTheAuditList() throws Exception {
        // Opens the agent-booking entry; a single agent dealer is listed for this user.
        Activity books = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_material_dispatchbook_agent);
        settle(books);
        assertEquals(Arrays.asList("Lakeside Communications"), items(books, R.id.cornerListView));
        Activity supplies = open(books, R.id.cornerListView, 0);
        settle(supplies);
        // Two supply dealers are listed; the search text narrows them, so position 0 is the one
        // matching it, which the submitted order later names as the supplier.
        assertEquals(Arrays.asList("North Gate Mobile", "Riverside Phones"), items(supplies, R.id.cornerListView));
        ((EditText) supplies.findViewById(R.id.et_search)).setText("river");
        Intent next = tap(supplies, R.id.cornerListView, 0);
        assertEquals(MatDispatchBookingActivity.class.getName(), next.getComponent().getClassName());
        Activity booking = TestApp.start(next);
        settle(booking);
        assertEquals("Lakeside Communications", text(booking, R.id.tv_bookdealer));

        booking.findViewById(R.id.btn_ok).performClick();
        assertEquals(booking.getString(R.string.i18_please_add_material), ShadowToast.getTextOfLatestToast());
        ((EditText) booking.findViewById(R.id.actv_waressales_name)).setText("MT-PS01");
        // Typing a material code fills its name and a minimum count of 10, which the count checks
        // below use.
        assertEquals("Poster set", text(booking, R.id.tv_materialname));
        assertEquals("10", text(booking, R.id.tv_min_booking_count));
        // 15 is not a multiple of the minimum 10 and is refused; non-numeric text gets a separate
        // error.
        add(booking, "15");
        assertEquals(booking.getString(R.string.i18_booking_count_integer_multiple_of_minimum_count), ShadowToast.getTextOfLatestToast());
        add(booking, "many");
        assertEquals(booking.getString(R.string.i18_booking_count_error), ShadowToast.getTextOfLatestToast());
        add(booking, "20");
        ((EditText) booking.findViewById(R.id.actv_waressales_name)).setText("MT-PS01");
        // Adding the same material again with 30 leaves its line unchanged: the submitted order
        // still carries 20 of it.
        add(booking, "30");
        ((EditText) booking.findViewById(R.id.actv_waressales_name)).setText("MT-LB01");
        add(booking, "2");
        // Two lines remain: the poster set at 20 and the light box at 2.
        assertEquals(2, ((ListView) booking.findViewById(R.id.clv_waressales)).getAdapter().getCount());

        // an agent's booking goes to an auditor of kind "h"
        booking.findViewById(R.id.btnSelectAudit).performClick();
        // The auditor picker is started for a result; its intent carries the auditor kind the
        // booking asks for.
        Intent pickAuditor = shadowOf(booking).getNextStartedActivityForResult().intent;
        assertEquals("h", pickAuditor.getStringExtra("approvekind"));
        // The picker is built by hand from that intent, and its result is passed back with
        // receiveResult, which is how the chosen auditor reaches the booking screen here.
        Activity auditors = Robolectric.buildActivity(SelectAuditActivity.class, pickAuditor).setup().get();
        settle(auditors);
        assertEquals(Arrays.asList("ChenJing", "LiWei"), titles(auditors));
        ((ListView) auditors.findViewById(R.id.lvAuditPeople)).performItemClick(null, 1, 1);
        auditors.findViewById(R.id.btnSave).performClick();
        shadowOf(booking).receiveResult(pickAuditor, shadowOf(auditors).getResultCode(), shadowOf(auditors).getResultIntent());
        assertEquals("LiWei", text(booking, R.id.tvAudit));

        booking.findViewById(R.id.btn_ok).performClick();
        settle(booking);
        // The new order is the fourth mborder row, after the three existing orders; materials
        // holds code,count pairs, and the auditor column holds a user id, not the title shown in
        // the picker.
        Map<String, String> order = server.data().rows("mborder").get(3);
        assertEquals("M02,20;M01,2;", order.get("materials"));
        assertEquals("sales01", order.get("auditors"));
        // The success dialog counts 20 + 2 = 22 items.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Material order " + order.get("ordercode") + " submitted: Lakeside Communications books 22 items from"
                + " Riverside Phones; it waits for the audit.", shadowOf(done).getMessage().toString());
        // Confirming the dialog finishes the booking screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(booking.isFinishing());

        Activity query = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_query_material_order);
        settle(query);
        // The new code shows in the query list, whose rows keep it at field 1, and in the audit
        // list, whose rows keep it at field 0.
        assertTrue(codes(query, 1).contains(order.get("ordercode")));
        Activity check = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_material_disbooking_check);
        settle(check);
        // Its auditor being the logged-in user, the new order follows the two waiting ones in the
        // audit list.
        assertEquals(Arrays.asList("MB20261210001", "MB20261211001", order.get("ordercode")), codes(check, 0));
    }

    @Test
    public void auditorSeesAnOrdersDetailsAndAuditsItOffTheList() throws Exception {
        Activity check = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_material_disbooking_check);
        settle(check);
        // Two orders wait for this user's audit.
        assertEquals(Arrays.asList("MB20261210001", "MB20261211001"), codes(check, 0));

        // the order code opens the order's details with its materials
        row(check, 0).findViewById(R.id.tv_material_ordercode).performClick();
        // The details load after the click; settle waits for them before the latest alert's view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        settle(check);
        View details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("MB20261210001", ((TextView) details.findViewById(R.id.tv_material_order)).getText().toString());
        assertEquals("Lakeside Main", ((TextView) details.findViewById(R.id.tv_target_warehouse)).getText().toString());
        // The details grid holds the order's two material lines.
        assertEquals(2, ((GridView) details.findViewById(R.id.gv_material_detail)).getAdapter().getCount());
        // the audit-detail button shows the audit fields
        row(check, 0).findViewById(R.id.btn_auditdetail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The audit grid lists each field as its own item: the order code first and the auditor's
        // id fourth.
        GridView audit = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.gv_auditDetail);
        assertEquals("MB20261210001", audit.getAdapter().getItem(0));
        assertEquals("sales01", audit.getAdapter().getItem(3));

        // Tapping the row body opens the full order info screen.
        row(check, 0).findViewById(R.id.view_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = TestApp.nextStartedActivity();
        assertEquals(MaterialOrderCheckInfoNewActivity.class.getName(), next.getComponent().getClassName());
        Activity info = TestApp.start(next);
        // The info list fills after a backend reply, so its adapter is polled.
        waitFor(() -> ((ListView) info.findViewById(R.id.lv_material_detail)).getAdapter() != null);
        // Totals are shown with two decimals: 22 items costing 950 in all.
        assertEquals("Total quantity: 22.00", text(info, R.id.tv_material_count));
        assertEquals("Total cost: 950.00", text(info, R.id.tv_material_sum_cost));
        assertEquals("Riverside Phones", text(info, R.id.tv_disbook_agent));
        info.findViewById(R.id.btn_approval).performClick();
        next = TestApp.nextStartedActivity();
        assertEquals(MaterialOrderCheckAuditActivity.class.getName(), next.getComponent().getClassName());
        Activity audit1 = TestApp.start(next);
        ((EditText) audit1.findViewById(R.id.et_mind)).setText("Fine for December");
        audit1.findViewById(R.id.btn_upload_checkpass).performClick();
        // A passed audit starts the list screen again, so the test waits for that before reading
        // the toast and the stored order.
        waitFor(() -> shadowOf(audit1).peekNextStartedActivity() != null);
        assertEquals(audit1.getString(R.string.i18_material_audit_success), ShadowToast.getTextOfLatestToast());
        // The audited order is row 1 of mborder; state 1 and the typed opinion are stored.
        Map<String, String> order = server.data().rows("mborder").get(1);
        assertEquals("1", order.get("state"));
        assertEquals("Fine for December", order.get("opinion"));

        // back on the list (a single one), the audited row is gone
        next = TestApp.nextStartedActivity();
        assertEquals(MaterialOrderCheckNewActivity.class.getName(), next.getComponent().getClassName());
        // Hands the list intent to the already open check screen as a new intent, which reloads it
        // without the audited row.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(check, next);
        assertEquals(Arrays.asList("MB20261211001"), codes(check, 0));

        // an order audited already cannot be audited again
        Activity audit2 = Robolectric.buildActivity(MaterialOrderCheckAuditActivity.class, next).setup().get();
        audit2.findViewById(R.id.rb_checknotpass).performClick();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        audit2.findViewById(R.id.btn_upload_checkpass).performClick();
        // Waits for a dialog other than the one shown before the tap, which is the answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("Material order MB20261210001 does not wait for your audit.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stored state stays 1 after the refused second audit.
        assertEquals("1", order.get("state"));
    }

    @Test
    public void orderLineEditChangesAWaitingOrder() throws Exception {
        // nothing opens this screen: it is started with an order line's 21 fields
        String[] line = new String[21];
        // Every field starts empty, so only the few set below carry data into the screen.
        Arrays.fill(line, "");
        line[5] = "1008";
        line[7] = "H801";
        line[11] = "2";
        line[13] = "M02";
        line[20] = "20";
        Activity edit = Robolectric.buildActivity(MaterialOrderQueryInfoEditActivity.class, new Intent().putExtra("data", line)).setup().get();
        Spinner materials = edit.findViewById(R.id.sp_material);
        // The material spinner fills after a backend reply, with the line's material preselected.
        waitFor(() -> materials.getAdapter() != null);
        assertEquals(Arrays.asList("Light box 60x90", "Poster set", "Phone stand"), spinnerItems(materials));
        assertEquals("Poster set", materials.getSelectedItem());
        // Switching to the asset kind reloads the spinner with one asset; switching back restores
        // the three materials.
        edit.findViewById(R.id.rb_kind_asset).performClick();
        waitFor(() -> materials.getCount() == 1);
        assertEquals("Display counter", materials.getSelectedItem());
        edit.findViewById(R.id.rb_kind_material).performClick();
        waitFor(() -> materials.getCount() == 3);

        ((EditText) edit.findViewById(R.id.et_num)).setText("25");
        // 25 is not a multiple of the poster set's 10, so the update is refused with a dialog.
        edit.findViewById(R.id.tv_update).performClick();
        // Waits until the latest dialog is no longer the call's progress dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Book Poster set in multiples of 10.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) edit.findViewById(R.id.et_num)).setText("30");
        edit.findViewById(R.id.tv_update).performClick();
        // A multiple of 10 is saved and closes the screen; the stored materials field then reads
        // 30.
        waitFor(edit::isFinishing);
        assertEquals("Material order MB20261210001 changed: 30 items.", ShadowToast.getTextOfLatestToast());
        assertEquals("M02,30;", server.data().rows("mborder").get(1).get("materials"));
    }

    @Test
    public void materialOrderQueryOpensAnOrder() throws Exception {
        Activity query = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_query_material_order);
        settle(query);
        // A month with no orders leaves the query list empty.
        dates(query, 2025, 0);
        menu(query, R.id.btnTopRightMenu);
        assertEquals(0, codes(query, 1).size());

        dates(query, 2026, 11);
        menu(query, R.id.btnTopRightMenu);
        // Two orders fall between the 1st and the 28th of the month.
        assertEquals(Arrays.asList("MB20261205001", "MB20261210001"), codes(query, 1));
        row(query, 1).findViewById(R.id.view_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = TestApp.nextStartedActivity();
        assertEquals(MaterialOrderQueryInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = TestApp.start(next);
        // Each label is the string resource followed by the value.
        assertEquals(info.getString(R.string.i18_ordercode_adv) + "MB20261210001", text(info, R.id.tv_material_ordercode));
        assertEquals(info.getString(R.string.i18_supplydealer_colon) + "North Gate Mobile", text(info, R.id.tv_source_dealer));
        assertEquals(info.getString(R.string.i18_remark_colon) + "For the December promotion", text(info, R.id.tv_remark));
    }

    @Test
    public void dispatchOrdersShowTheirOwnStateAndFilterByAgent() throws Exception {
        Activity query = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_query_dispatch_material_order);
        settle(query);
        dates(query, 2026, 11);
        // This screen closes its side menu with tv_sure rather than the top-right button.
        menu(query, R.id.tv_sure);
        List<String> states = new ArrayList<>();
        // The first five rows hold the five dispatch states in order, so each state's text is
        // checked.
        for (int i = 0; i < 5; i++)
            states.add(((TextView) row(query, i).findViewById(R.id.tv_state)).getText().toString());
        assertEquals(Arrays.asList(query.getString(R.string.i18_dispatch_state_0), query.getString(R.string.i18_dispatch_state_1),
                query.getString(R.string.i18_dispatch_state_2), query.getString(R.string.i18_dispatch_state_3),
                query.getString(R.string.i18_dispatch_state_4)), states);
        // Row 2 lists each phone with its count and the total in one string.
        assertEquals("Phone A1 4台，Watch W1 1台，合计：5台", ((TextView) row(query, 2).findViewById(R.id.tv_material_phone)).getText().toString());

        ((EditText) query.findViewById(R.id.et_dealer)).setText("north");
        // A lowercase agent text still keeps two orders.
        menu(query, R.id.tv_sure);
        assertEquals(2, list(query).getAdapter().getCount());
        row(query, 1).findViewById(R.id.view_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = TestApp.nextStartedActivity();
        assertEquals(MaterialDispatchOrderInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = TestApp.start(next);
        assertEquals(info.getString(R.string.i18_dispatch_state_tip) + info.getString(R.string.i18_dispatch_state_1), text(info, R.id.tv_state));
        // The opened order shows its state and dealer name, each after its label.
        assertEquals(info.getString(R.string.i18_dealer_name) + "Old Town Telecom", text(info, R.id.tv_dealer_name));

        ((EditText) query.findViewById(R.id.et_dealer)).setText("nobody");
        // Text matching no agent empties the list.
        menu(query, R.id.tv_sure);
        assertEquals(0, list(query).getAdapter().getCount());
    }

    private static void add(Activity booking, String count) {
        ((EditText) booking.findViewById(R.id.et_waressales_count)).setText(count);
        // The outcome shows either as a toast or as a new line in the booking list.
        booking.findViewById(R.id.btn_waressales_add).performClick();
    }

    /** Taps the list entry and returns the intent of the screen it starts. */
    private static Intent tap(Activity a, int listId, int position) {
        ((AdapterView<?>) a.findViewById(listId)).performItemClick(null, position, position);
        return TestApp.nextStartedActivity();
    }

    private static Activity open(Activity a, int listId, int position) throws Exception {
        // Starts the screen the tapped entry asks for.
        return TestApp.start(tap(a, listId, position));
    }

    private static List<String> items(Activity a, int listId) {
        AdapterView<?> list = a.findViewById(listId);
        List<String> items = new ArrayList<>();
        // String.valueOf lets the comparison work for whatever item type the adapter holds.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }

    private static List<String> titles(Activity auditors) {
        AdapterView<?> list = auditors.findViewById(R.id.lvAuditPeople);
        List<String> titles = new ArrayList<>();
        // Each auditor entry is a map; only its title value is compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("title")));
        return titles;
    }

    private static List<String> spinnerItems(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return items;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.lv_materialorder_message);
    }

    private static View row(Activity a, int position) {
        // Builds a row view straight from the adapter, so buttons inside it can be clicked without
        // the list being laid out.
        return list(a).getAdapter().getView(position, null, list(a));
    }

    /** The order codes of a material order list (a row's field at codeIndex). */
    private static List<String> codes(Activity a, int codeIndex) {
        List<String> codes = new ArrayList<>();
        // The null check yields an empty list when no adapter has been set.
        for (int i = 0; list(a).getAdapter() != null && i < list(a).getAdapter().getCount(); i++)
            codes.add(((String[]) list(a).getAdapter().getItem(i))[codeIndex]);
        return codes;
    }

    /** Sets the side menu's dates to the whole month. */
    private static void dates(Activity a, int year, int month) {
        ((DatePicker) a.findViewById(R.id.dp_begindate)).updateDate(year, month, 1);
        ((DatePicker) a.findViewById(R.id.dp_enddate)).updateDate(year, month, 28);
    }

    /** Opens the side menu and closes it with the button (the screen queries on closing). */
    private static void menu(Activity a, int closeButton) throws Exception {
        // The closing button is clicked right after opening, and settle waits for the query that
        // closing starts.
        a.findViewById(R.id.btnTopRightMenu).performClick();
        a.findViewById(closeButton).performClick();
        settle(a);
    }
}
