/*
 * Drives the report-centre screens under Robolectric, with a fresh server and login before each
 * test. A typical test opens a report from the report-centre menu using the home intent, sets
 * dates or picks filters, runs the query and compares the rows with fixed strings. Table rows come
 * from rows as cells joined by "||", and list rows come from items as two text lines joined by
 * "|". Drill-down steps usually check the class of the next started intent before starting it. The
 * private helpers at the end type a ware, jump to a page, drill one level and reach a row's detail
 * button.
 */
package com.zalterix.managesystem2.client.reportmaterial;

import static com.zalterix.managesystem2.client.TestApp.menu;
import static com.zalterix.managesystem2.client.TestApp.november;
import static com.zalterix.managesystem2.client.TestApp.pick;
import static com.zalterix.managesystem2.client.TestApp.rows;
import static com.zalterix.managesystem2.client.TestApp.settle;
import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.reportmaterial.ReportMaterialScreens.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.ShadowPostingWebView;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.ReportCenterIndexActivity;
import com.zalterix.managesystem2.client.activity.dealer.AgentInvocingReportActivity;
import com.zalterix.managesystem2.client.activity.dealer.AgentInvocingReportWebActivity;
import com.zalterix.managesystem2.client.activity.dealer.DailySalesAndStockReportDetailActivity;
import com.zalterix.managesystem2.client.activity.dealer.HierarchialSaleAndStockActivity;
import com.zalterix.managesystem2.client.activity.dealer.HierarchialSaleAndStockDetailActivity;
import com.zalterix.managesystem2.client.activity.dealer.IndexActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/** The report-centre reports, from the report-centre menu against the stand-in backend (serials of November 2026). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class ReportMaterialReportsTest {
    /**
     * Started by TestBackend before each test and handed to TestApp.tearDown after it; the web
     * test reads the posted form fields back from its data.
     */
    private StandInServer server;
    /**
     * Intent returned by TestApp.logIn, passed to each openMenuEntry call in this class.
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
    public void agentInvoicingByWareAndDealerInvoicingByColour() throws Exception {
        Activity report = TestApp.openMenuEntry(ReportCenterIndexActivity.class, home, R.string.i18_query_invoicing_data_first_agent);
        settle(report);
        november(report);
        menu(report);
        // In every table row this test checks, the third number is the sum of the last two, e.g. 7
        // = 3 + 4 and 3 = 1 + 2.
        assertEquals(Arrays.asList("North Gate Mobile||0||7||3||4", "Riverside Phones||0||3||1||2"), rows(report));

        // Picking one ware lowers both rows (7 to 3 and 3 to 1), so the ware filter applies to
        // every agent listed.
        pick(report, R.id.gv_list1, "Phone A1");
        menu(report);
        assertEquals(Arrays.asList("North Gate Mobile||0||3||1||2", "Riverside Phones||0||1||0||1"), rows(report));

        // no serial moved in November 2025
        ((DatePicker) report.findViewById(R.id.dp_begindate)).updateDate(2025, 10, 1);
        ((DatePicker) report.findViewById(R.id.dp_enddate)).updateDate(2025, 10, 30);
        menu(report);
        // An empty result shows the no-content label and hides the table instead of showing an
        // empty table.
        assertEquals(View.VISIBLE, report.findViewById(R.id.tv_table_nocontent).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.table).getVisibility());

        Activity dealers = TestApp.openMenuEntry(ReportCenterIndexActivity.class, home, R.string.i18_query_invoicing_data_dealer);
        settle(dealers);
        november(dealers);
        pick(dealers, R.id.gv_list3, "Harbour Road Store");
        menu(dealers);
        assertEquals(Arrays.asList("Harbour Road Store||0||2||1||1"), rows(dealers));
        // The check box splits the dealer's row by colour: 2||1||1 becomes 1||0||1 plus a white
        // 1||1||0, which add back to 2, 1 and 1.
        dealers.findViewById(R.id.checkBox).performClick();
        menu(dealers);
        assertEquals(Arrays.asList("Harbour Road Store||0||1||0||1", "Harbour Road Store (White)||0||1||1||0"), rows(dealers));
    }

    @Test
    public void olderWebVersionPostsTheChosenWaresToItsPage() throws Exception {
        // Built directly rather than from the menu; tapping the first entry of cornerListView must
        // start the older invoicing form.
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((ListView) index.findViewById(R.id.cornerListView)).performItemClick(null, 0, 0);
        Intent next = TestApp.nextStartedActivity();
        assertEquals(AgentInvocingReportActivity.class.getName(), next.getComponent().getClassName());
        Activity form = TestApp.start(next);
        settle(form);
        ListView chosen = form.findViewById(R.id.clv_waressales);
        // An unknown ware is not added, and a repeated ware is added once, so three more adds of
        // two distinct wares leave 2 entries.
        add(form, "Phone Z");
        assertEquals(0, chosen.getAdapter().getCount());
        add(form, "Phone A1");
        add(form, "Watch W1");
        add(form, "Phone A1");
        assertEquals(2, chosen.getAdapter().getCount());
        ((DatePicker) form.findViewById(R.id.dp_reportdate_start)).updateDate(2026, 10, 1);
        form.findViewById(R.id.btn_ok).performClick();

        next = TestApp.nextStartedActivity();
        assertEquals(AgentInvocingReportWebActivity.class.getName(), next.getComponent().getClassName());
        Activity web = TestApp.start(next);
        ShadowPostingWebView page = Shadow.extract(web.findViewById(R.id.webView1));
        assertEquals(AppHelper.getServiceUrl() + "web/AgentInvoicingReport.aspx", page.postedUrl);
        // The server keeps one row per post to the web page; row 0 holds the fields of the first
        // post.
        Map<String, String> posted = server.data().rows("web:AgentInvoicingReport").get(0);
        assertEquals("1", posted.get("type"));
        // Chosen wares are joined in the order they were added, each followed by a comma, so the
        // filter ends with a trailing comma.
        assertEquals("Phone A1,Watch W1,", posted.get("waresfilter"));
        assertEquals("2026-11-01", posted.get("startdate"));
        assertEquals(AppHelper.cachedString, posted.get("servicetoken"));
        assertTrue(page.page, page.page.contains("Phone A1,Watch W1,"));
        // Refresh posts the same form again, giving a second row for the page.
        web.findViewById(R.id.btn_refresh).performClick();
        assertEquals(2, server.data().rows("web:AgentInvoicingReport").size());
    }

    @Test
    public void waresAndByAgentInvoicing() throws Exception {
        Activity wares = TestApp.openMenuEntry(ReportCenterIndexActivity.class, home, R.string.i18_wares_invoicing_data);
        november(wares);
        menu(wares);
        // The third number is again the sum of the last two in each ware row, e.g. 3 = 1 + 2.
        assertEquals(Arrays.asList("Phone A1||0||7||3||4", "Phone A2 Pro||0||3||1||2", "Phone B5||0||3||1||2",
                "Watch W1||0||2||1||1", "Tracker T2||0||2||1||1"), rows(wares));

        // an agent counts the dealers under it; picking an agent clears the picked ware
        Activity byAgent = TestApp.openMenuEntry(ReportCenterIndexActivity.class, home, R.string.i18_byagent_invoicing_data);
        settle(byAgent);
        november(byAgent);
        menu(byAgent);
        // Agent rows include the dealers under them: the first row's 10 is its 7 from the
        // first-agent report plus the third row's 3, and the second row's 7 is its earlier 3 plus
        // the fourth row's 4.
        assertEquals(Arrays.asList("North Gate Mobile||0||10||4||6", "Riverside Phones||0||7||3||4",
                "East Market Store||0||3||1||2", "Lakeside Communications||0||4||2||2"), rows(byAgent));
        pick(byAgent, R.id.gv_list1, "Phone B5");
        pick(byAgent, R.id.gv_list3, "Riverside Phones");
        menu(byAgent);
        // The result matches the unfiltered figures for that agent, which shows that picking the
        // agent dropped the ware picked just before.
        assertEquals(Arrays.asList("Riverside Phones||0||7||3||4"), rows(byAgent));
    }

    @Test
    public void byAgentDealerInvoicingPages() throws Exception {
        Activity report = TestApp.openMenuEntry(ReportCenterIndexActivity.class, home, R.string.i18_byagent_dealer_invoicing_data);
        settle(report);
        november(report);
        // the first agent is picked already
        menu(report);
        // With no pick, the first agent's dealers fit on one page: the 3||1||2 dealer and one with
        // all zeros.
        assertEquals(Arrays.asList("East Market Store||0||3||1||2", "Old Town Telecom||0||0||0||0"), rows(report));
        assertEquals("/1", text(report, R.id.tv_total_page));

        pick(report, R.id.gv_list1, "Riverside Phones");
        menu(report);
        // The second agent has three dealers, two rows on page 1 and one on page 2, so
        // tv_total_page reads "/2".
        assertEquals(Arrays.asList("Lakeside Communications||0||2||1||1", "Harbour Road Store||0||2||1||1"), rows(report));
        assertEquals("/2", text(report, R.id.tv_total_page));
        report.findViewById(R.id.btn_next_page).performClick();
        settle(report);
        assertEquals(Arrays.asList("Hilltop Digital||0||0||0||0"), rows(report));
        assertEquals("2", text(report, R.id.et_current_page));
        report.findViewById(R.id.btn_priv_page).performClick();
        settle(report);
        assertEquals("1", text(report, R.id.et_current_page));
        jump(report, "2");
        assertEquals(Arrays.asList("Hilltop Digital||0||0||0||0"), rows(report));
        // Page text that is not a number resets the report to page 1 and reloads page 1's rows; it
        // does not stay on page 2.
        jump(report, "two");
        assertEquals("1", text(report, R.id.et_current_page));
        assertEquals(Arrays.asList("Lakeside Communications||0||2||1||1", "Harbour Road Store||0||2||1||1"), rows(report));
    }

    @Test
    public void hierarchicalSaleAndStockDrillsDownToADealersWares() throws Exception {
        Activity dates = TestApp.openMenuEntry(ReportCenterIndexActivity.class, home, R.string.i18_hierarchialsaleandstock);
        // The test waits until the ware autocomplete has an adapter, so its suggestions are in
        // place before a ware is typed and checked on OK.
        waitFor(() -> ((AutoCompleteTextView) dates.findViewById(R.id.actv_waressales_name)).getAdapter() != null);
        ((DatePicker) dates.findViewById(R.id.dp_reportdate_start)).updateDate(2026, 10, 1);
        ((DatePicker) dates.findViewById(R.id.dp_reportdate_end)).updateDate(2026, 10, 30);
        ((EditText) dates.findViewById(R.id.actv_waressales_name)).setText("Phone Z");
        dates.findViewById(R.id.btn_ok).performClick();
        // An unknown ware gives the models error toast and starts nothing.
        assertEquals(dates.getString(R.string.i18_models_error), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.nextStartedActivity());
        ((EditText) dates.findViewById(R.id.actv_waressales_name)).setText("Phone A1");
        dates.findViewById(R.id.btn_ok).performClick();

        Activity top = TestApp.start(TestApp.nextStartedActivity());
        settle(top);
        // Each second line keeps stock = stock in - sales, e.g. 4 - 1 = 3 and 3 - 2 = 1.
        assertEquals(Arrays.asList("North Gate Mobile|Stock in 4, sales 1, stock 3", "Riverside Phones|Stock in 3, sales 2, stock 1"), items(top));
        Activity riverside = drill(top, 1);
        assertEquals(Arrays.asList("Lakeside Communications|Stock in 2, sales 2, stock 0"), items(riverside));
        Activity lakeside = drill(riverside, 0);
        assertEquals(Arrays.asList("Harbour Road Store|Stock in 1, sales 1, stock 0", "Hilltop Digital|Stock in 0, sales 0, stock 0"),
                items(lakeside));
        // a dealer with none under it opens no level
        ((ListView) lakeside.findViewById(R.id.lvContent)).performItemClick(null, 0, 0);
        assertNull(TestApp.nextStartedActivity());

        // The first row's detail button opens the per-ware detail, whose two colour rows of 1 in
        // and 1 sold add up to that row's 2 and 2.
        detailButton(riverside, 0).performClick();
        Intent next = TestApp.nextStartedActivity();
        assertEquals(HierarchialSaleAndStockDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = TestApp.start(next);
        settle(detail);
        assertEquals(Arrays.asList("Phone A1 Black|Stock in 1, sales 1, stock 0", "Phone A1 White|Stock in 1, sales 1, stock 0"),
                items(detail));
        // Detail rows are the last level, so their detail button is hidden.
        assertEquals(View.GONE, detailButton(detail, 0).getVisibility());
    }

    @Test
    public void dailySalesAndStockByDayPropertyAndWare() throws Exception {
        Activity report = TestApp.openMenuEntry(ReportCenterIndexActivity.class, home, R.string.i18_daily_invoicing_data);
        settle(report);
        ((DatePicker) report.findViewById(R.id.dp_begindate)).updateDate(2025, 0, 1);
        ((DatePicker) report.findViewById(R.id.dp_enddate)).updateDate(2025, 0, 31);
        menu(report);
        // In this report an empty range is checked through the list adapter's count of 0, not
        // through a no-content label.
        assertEquals(0, ((ListView) report.findViewById(R.id.lvContent)).getAdapter().getCount());

        november(report);
        menu(report);
        List<String> days = items(report);
        assertEquals(13, days.size());
        assertEquals("2026-11-02|Stock in 2, sales 0, stock 2", days.get(0));
        assertEquals("2026-11-12|Stock in 2, sales 2, stock 10", days.get(7));

        // Row 7 breaks down by property: 2 + 0 stock in, 2 + 0 sales and 8 + 2 = 10 stock match
        // that day's row.
        detailButton(report, 7).performClick();
        Intent next = TestApp.nextStartedActivity();
        assertEquals(DailySalesAndStockReportDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity byProperty = TestApp.start(next);
        settle(byProperty);
        assertEquals(Arrays.asList("Phone|Stock in 2, sales 2, stock 8", "IoT device|Stock in 0, sales 0, stock 2"), items(byProperty));
        detailButton(byProperty, 0).performClick();
        Activity byWare = TestApp.start(TestApp.nextStartedActivity());
        settle(byWare);
        // The property row then splits by ware: 1 + 1 + 0 = 2 in, 1 + 1 + 0 = 2 sales and 4 + 2 +
        // 2 = 8 stock.
        assertEquals(Arrays.asList("Phone A1|Stock in 1, sales 1, stock 4", "Phone A2 Pro|Stock in 1, sales 1, stock 2",
                "Phone B5|Stock in 0, sales 0, stock 2"), items(byWare));
        assertEquals(View.GONE, detailButton(byWare, 0).getVisibility());
    }

    /** Opens a lower level of the hierarchical report from the row. */
    private static Activity drill(Activity level, int row) throws Exception {
        ((ListView) level.findViewById(R.id.lvContent)).performItemClick(null, row, row);
        // performItemClick passes the row as both position and id; the next level must open the
        // same hierarchical activity again.
        Intent next = TestApp.nextStartedActivity();
        assertEquals(HierarchialSaleAndStockActivity.class.getName(), next.getComponent().getClassName());
        Activity lower = TestApp.start(next);
        settle(lower);
        return lower;
    }

    /**
     * Types into the ware field and presses add; whether the ware joins the chosen list is left to
     * the form.
     */
    private static void add(Activity form, String ware) {
        ((EditText) form.findViewById(R.id.actv_waressales_name)).setText(ware);
        form.findViewById(R.id.btn_waressales_add).performClick();
    }

    /**
     * Sets the page text, presses jump and settles before the caller reads rows or the current
     * page.
     */
    private static void jump(Activity report, String page) throws Exception {
        ((EditText) report.findViewById(R.id.et_current_page)).setText(page);
        report.findViewById(R.id.btn_jump_page).performClick();
        settle(report);
    }

    private static View detailButton(Activity a, int row) {
        ListView list = a.findViewById(R.id.lvContent);
        // Asks the adapter for a new view of the row, with no view to reuse; clicks and visibility
        // therefore reflect what getView sets up for that position, not a view on screen.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.btnDetail);
    }
}
