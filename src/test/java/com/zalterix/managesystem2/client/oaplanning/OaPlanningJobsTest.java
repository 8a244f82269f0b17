/*
 * Exercises the office, appraisal, planning, test and more-function screens end to end, each test
 * logged in as sales01 against the StandInServer. Screens are opened directly or through a home
 * menu and driven with the OaPlanningScreens helpers. The tests check both what the screen shows
 * and what the server recorded in server.data(). ShadowPostingWebView captures pages that screens
 * post into a WebView, and the tests compare its postedUrl, postedBody and page with the server's
 * "web:" request tables. The private helpers find home-menu entries, add plan visits, toggle the
 * sliding employee menu and read the two-part table into rows of cell text.
 */
package com.zalterix.managesystem2.client.oaplanning;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.TestBackend.waitForCalls;
import static com.zalterix.managesystem2.client.oaplanning.OaPlanningScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.ShadowPostingWebView;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.BusinessQueryIndexActivity;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.Main1Activity;
import com.zalterix.managesystem2.client.activity.MainIndexActivity;
import com.zalterix.managesystem2.client.activity.morefunction.ModifyPhoneNumberActivity;
import com.zalterix.managesystem2.client.activity.morefunction.UnbindPhoneActivity;
import com.zalterix.managesystem2.client.activity.oa.ApprovalCostApplyForListActivity;
import com.zalterix.managesystem2.client.activity.oa.CostApplyForIndexActivity;
import com.zalterix.managesystem2.client.activity.oa.MyWechatQRCode;
import com.zalterix.managesystem2.client.activity.oa.SHRServiceWebActivity;
import com.zalterix.managesystem2.client.activity.planning.AppraisalTaskCenterActivity;
import com.zalterix.managesystem2.client.activity.planning.SalesmanPlanActivity;
import com.zalterix.managesystem2.client.activity.planning.SalesmanWeekPlanActivity;
import com.zalterix.managesystem2.client.activity.sales.GetAppraisalTaskListActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/** The OA, appraisal, planning, online test and more-function jobs, from login on against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class OaPlanningJobsTest {
    private StandInServer server;
    private Intent home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        home = TestApp.logIn("sales01", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // Lets outstanding requests finish so their replies don't land in the next test.
        waitForCalls();
        TestApp.tearDown(server);
    }

    @Test
    public void changedPasswordFromTheMoreTabWorksAtTheNextLogin() throws Exception {
        MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class, home).setup().get();
        // The content intent of the tab tagged radio_button5 leads to the more-function list; its
        // first entry opens the password change.
        Intent moreTab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(String.valueOf(R.id.radio_button5))).getContentAsIntent();
        Activity change = tap(TestApp.start(moreTab).findViewById(R.id.cornerListView), 0);
        setText(change, R.id.et_oldpwd, "123456");
        setText(change, R.id.et_pwd, "Spring2027");
        setText(change, R.id.et_pwd2, "Spring2027");
        change.findViewById(R.id.btn_ok).performClick();
        waitForAnswer();
        // The result comes back as an alert, and its positive button closes the change screen.
        assertEquals("Password of Li Wei changed.", shadowOf(alert()).getMessage().toString());
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());

        // The change must reach the server before logging in again with the new password.
        waitForCalls();
        assertEquals(MainIndexActivity.class.getName(), TestApp.logIn("sales01", "Spring2027").getComponent().getClassName());
    }

    @Test
    public void ownPhoneNumberIsChangedAndAPhoneIsUnbound() throws Exception {
        Activity modify = Robolectric.buildActivity(ModifyPhoneNumberActivity.class).setup().get();
        modify.findViewById(R.id.btn_update_phone_number).performClick();
        // An empty number only brings a tip toast.
        assertEquals(modify.getString(R.string.i18_modify_phone_tips), ShadowToast.getTextOfLatestToast());
        setText(modify, R.id.et_phone, " 13912345678 ");
        modify.findViewById(R.id.btn_update_phone_number).performClick();
        waitFor(() -> "Phone number of Li Wei set to 13912345678.".equals(ShadowToast.getTextOfLatestToast()));
        // Spaces around the entered number are trimmed before it is stored for sales01.
        assertEquals("13912345678", server.data().find("userphone", "user", "sales01").get("phone"));

        Activity unbind = Robolectric.buildActivity(UnbindPhoneActivity.class).setup().get();
        ListView users = unbind.findViewById(R.id.listview_user);
        setText(unbind, R.id.et_username, "zhang");
        // A lower-case part of a name is enough to find the single matching user.
        unbind.findViewById(R.id.btn_find).performClick();
        waitFor(() -> users.getAdapter() != null);
        assertEquals(1, users.getAdapter().getCount());
        View row = users.getAdapter().getView(0, null, users);
        assertEquals("Zhang Min", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("860000000000002", ((TextView) row.findViewById(R.id.tv_imei)).getText().toString());
        // Reset clears the IMEI on the server, and the reloaded row then shows it empty.
        row.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> "".equals(server.data().find("userphone", "user", "biz01").get("imei")));
        waitFor(() -> "".equals(((TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.tv_imei)).getText().toString()));
    }

    @Test
    public void appraisalTaskIsReadAndConfirmed() throws Exception {
        Activity center = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_appraisal_confirm);
        ListView tasks = center.findViewById(R.id.cornerListView);
        waitFor(() -> tasks.getAdapter().getCount() == 3);
        assertEquals("Sell 40 Z1 Pro phones", tasks.getItemAtPosition(1));
        Activity content = tapAndWait(tasks, 0);
        // tapAndWait opens the task after its reply arrives, and the task's HTML body travels as
        // the "content" extra.
        assertEquals("<p>Check the <b>Z1</b> display at North Gate Mobile.</p><p>Photograph it by 20 December.</p>",
                content.getIntent().getStringExtra("content"));
        assertEquals(View.VISIBLE, content.findViewById(R.id.linelayout_confirm).getVisibility());
        // Spaces around the remark are trimmed before it is stored for task T01.
        setText(content, R.id.et_remark, " Done on Monday ");
        content.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "Confirmed: Display check North Gate".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content.isFinishing());
        assertEquals("Done on Monday", server.data().find("appraisalconfirm", "task", "T01").get("remark"));

        // once confirmed, the task asks for nothing more
        Activity again = tapAndWait(tasks, 0);
        // Opening the same task again hides the confirm area.
        assertEquals(View.GONE, again.findViewById(R.id.linelayout_confirm).getVisibility());
    }

    @Test
    public void appraisalTasksAreQueriedAndEnteredOnTheirPages() throws Exception {
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_appraisal_query);
        ListView tasks = query.findViewById(R.id.cornerListView);
        // the user's and the staff's tasks, unlike the confirmation list's getAppraisalTaskList
        waitFor(() -> tasks.getAdapter().getCount() == 4);
        assertEquals("Display check Riverside (Wang Fang)", tasks.getItemAtPosition(2));
        // The page is posted with the URL-encoded service token, the task id and the UI language.
        ShadowPostingWebView page = posted(tap(tasks, 2));
        assertEquals(server.serviceUrl() + "web/QueryAppraisalTask.aspx", page.postedUrl);
        assertEquals("servicetoken=" + Uri.encode(AppHelper.cachedString) + "&appraisaltaskid=T03&language=" + language(), page.postedBody);
        assertTrue(page.page.contains("<td>appraisaltaskid</td><td>T03</td>"));

        Activity entry = Robolectric.buildActivity(GetAppraisalTaskListActivity.class).setup().get();
        ListView items = entry.findViewById(R.id.cornerListView);
        waitFor(() -> items.getAdapter().getCount() == 3);
        assertEquals("Year-end sales drive", items.getItemAtPosition(1));
        // The entry screen posts AddAppraisalTask, and the server logs the chosen appraisal as its
        // first request row.
        page = posted(tap(items, 1));
        assertEquals(server.serviceUrl() + "web/AddAppraisalTask.aspx", page.postedUrl);
        assertEquals("A02", server.data().rows("web:AddAppraisalTask").get(0).get("appraisalid"));
    }

    @Test
    public void completionRatesAreShownPerEmployee() throws Exception {
        Activity list = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_complete_rate_query);
        ListView items = list.findViewById(R.id.cornerListView);
        waitFor(() -> items.getAdapter().getCount() == 3);
        Activity rates = tap(items, 0);
        waitFor(() -> tableRows(rates).size() == 1);
        // The last cell is the third divided by the second: 3 of 4 gives 75%, and later 2 of 2
        // gives 100%.
        assertEquals("[Display check North Gate, 4, 3, 75%]", tableRows(rates).get(0).toString());
        GridView employees = rates.findViewById(R.id.gv_dealerlist);
        assertEquals(3, employees.getAdapter().getCount());

        // After choosing the second employee, opening and closing the menu reloads the table for
        // that employee.
        employees.performItemClick(null, 1, 1);
        toggleMenu(rates);
        toggleMenu(rates);
        waitFor(() -> tableRows(rates).get(0).get(0).equals("Display check Riverside"));
        assertEquals("[Display check Riverside, 2, 2, 100%]", tableRows(rates).get(0).toString());

        // the name filter picks the first match; Liu Yang has no task under this appraisal
        setText(rates, R.id.et_search, "Liu");
        // Typing narrows the grid to the one matching employee.
        assertEquals(1, employees.getAdapter().getCount());
        toggleMenu(rates);
        toggleMenu(rates);
        // With no task rows, the no-content label is shown instead.
        waitFor(() -> rates.findViewById(R.id.tv_table_nocontent).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dayPlanIsSavedAndTheWeekShownIsTheCurrentOne() throws Exception {
        Activity plan = Robolectric.buildActivity(SalesmanPlanActivity.class).setup().get();
        // The screen uses the device clock, so the expected strings are built from today.
        LocalDate today = LocalDate.now();
        DateTimeFormatter md = DateTimeFormatter.ofPattern("MM-dd");
        // The day label ends with a dash after the date.
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy-MM-dd-")), text(plan, R.id.today_datestr_tv));
        // The week shown runs from Monday to Sunday around today.
        assertEquals(today.with(DayOfWeek.MONDAY).format(md) + "-" + today.with(DayOfWeek.SUNDAY).format(md),
                text(plan, R.id.week_datestr_tv));
        plan.findViewById(R.id.week_row_rl).performClick();
        assertEquals(SalesmanWeekPlanActivity.class.getName(), TestApp.nextStartedActivity().getComponent().getClassName());

        plan.findViewById(R.id.today_row_rl).performClick();
        Activity day = TestApp.start(TestApp.nextStartedActivity());
        Spinner dealers = day.findViewById(R.id.salesman_today_spinner);
        // Six dealer entries once loaded; saving stays disabled until a visit is added.
        waitFor(() -> dealers.getCount() == 6);
        assertFalse(day.findViewById(R.id.salesman_today_save_button).isEnabled());
        // Positions 1 and 5 come out as dealers D1002 and D1008 in the saved plan.
        addVisit(day, dealers, 1, "Posters");
        addVisit(day, dealers, 5, "Stock count");
        setText(day, R.id.salesman_today_other_edittext, "Back by 5");
        day.findViewById(R.id.salesman_today_save_button).performClick();
        waitFor(day::isFinishing);
        // Saving returns to the plan overview.
        assertEquals(SalesmanPlanActivity.class.getName(), TestApp.nextStartedActivity().getComponent().getClassName());
        Map<String, String> saved = server.data().rows("dailyplan").get(0);
        // Each visit is dealer|text, visits are joined by ||, and the other-notes text follows
        // |||.
        assertEquals("D1002|Posters||D1008|Stock count|||Back by 5", saved.get("plan"));
        assertEquals(today.toString(), saved.get("date"));
    }

    @Test
    public void onlineTestOpensItsQuestionsPage() throws Exception {
        Activity center = main1Entry(R.string.i18_online_test);
        ListView surveys = center.findViewById(R.id.cornerListView);
        // S03 is taken already
        waitFor(() -> surveys.getAdapter().getCount() == 3);
        assertEquals("Store safety rules", surveys.getItemAtPosition(1));
        // The questions page is posted with the survey id and the token, as the server's
        // web:SurveyQuestions log shows.
        ShadowPostingWebView page = posted(tap(surveys, 1));
        assertEquals(server.serviceUrl() + "web/SurveyQuestions.aspx", page.postedUrl);
        assertEquals("S02", server.data().rows("web:SurveyQuestions").get(0).get("SurveyQuestionId"));
        assertEquals(AppHelper.cachedString, server.data().rows("web:SurveyQuestions").get(0).get("servicetoken"));
        center.findViewById(R.id.btn_exit).performClick();
        assertTrue(center.isFinishing());

        // the same home list's task management leads to the appraisal tasks
        main1Entry(R.string.i18_task_management).<ListView>findViewById(R.id.cornerListView).performItemClick(null, 0, 0);
        // The first task-management entry opens the appraisal task center.
        assertEquals(AppraisalTaskCenterActivity.class.getName(), TestApp.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void costApplicationsAreMadeQueriedAndApproved() throws Exception {
        Activity index = Robolectric.buildActivity(CostApplyForIndexActivity.class).setup().get();
        ListView menu = index.findViewById(R.id.cornerListView);
        // The first menu entry posts the application form with only the token and the language.
        ShadowPostingWebView page = posted(tap(menu, 0));
        assertEquals(server.serviceUrl() + "web/CostApplyFor.aspx", page.postedUrl);
        assertEquals("servicetoken=" + Uri.encode(AppHelper.cachedString) + "&language=" + language(), page.postedBody);

        ListView mine = tap(menu, 1).findViewById(R.id.cornerListView);
        waitFor(() -> mine.getAdapter().getCount() == 3);
        assertEquals("2026-12-09 Posters for East Market Store 180.50 Pending", mine.getItemAtPosition(1));
        posted(tap(mine, 1));
        // Index 1 is the second CostApplyFor request; the first came from the form posted above.
        assertEquals("CA02", server.data().rows("web:CostApplyFor").get(1).get("applyforid"));

        ListView waiting = Robolectric.buildActivity(ApprovalCostApplyForListActivity.class).setup().get().findViewById(R.id.cornerListView);
        waitFor(() -> waiting.getAdapter().getCount() == 2);
        assertEquals("Zhang Min 2026-12-05 Dinner with North Gate Mobile 460.00", waiting.getItemAtPosition(0));
        page = posted(tap(waiting, 0));
        assertEquals(server.serviceUrl() + "web/ApproveCostApplyFor.aspx", page.postedUrl);
        // Approving posts both the application id and its approval id.
        assertTrue(page.postedBody.contains("&applyforid=CA03&approvalid=AP03&"));
    }

    @Test
    public void myWechatQrCodeLoadsAndTheHrServiceScreenOpens() throws Exception {
        Activity qr = Robolectric.buildActivity(MyWechatQRCode.class).setup().get();
        ImageView image = qr.findViewById(R.id.imageView);
        // The image loads in the background, so the test waits for a drawable.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(29, image.getDrawable().getIntrinsicWidth());

        // The HR screen stays open after setup.
        assertFalse(Robolectric.buildActivity(SHRServiceWebActivity.class).setup().get().isFinishing());
    }

    /** Taps the entry with this label on the home list of the older home screen. */
    private Activity main1Entry(int label) throws Exception {
        // Passes the login intent's extras on to the older home screen.
        Activity main1 = Robolectric.buildActivity(Main1Activity.class, new Intent().putExtras(home)).setup().get();
        ListView menu = main1.findViewById(R.id.listview);
        int entry = 0;
        // Compares each entry map's name with the label's string; the label has to be in the list.
        while (!main1.getString(label).equals(((Map) menu.getItemAtPosition(entry)).get("name")))
            entry++;
        return tap(menu, entry);
    }

    private static void addVisit(Activity day, Spinner dealers, int position, String text) {
        dealers.setSelection(position);
        // Lets the spinner's selection callback run before the text field and the add button are
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        setText(day, R.id.salesman_today_edittext, text);
        day.findViewById(R.id.salesman_today_add_button).performClick();
    }

    /** Opens or closes the employee menu (the sliding menu the screen put around its content). */
    private static void toggleMenu(Activity rates) {
        // The sliding menu is the first child of the activity's content frame.
        ViewGroup content = rates.findViewById(android.R.id.content);
        ((com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu) content.getChildAt(0)).toggle();
    }

    private static List<List<String>> tableRows(Activity rates) {
        // The fixed column gives each row's first cell and the row count. Content row r supplies
        // the other cells, so both parts must hold the same number of rows.
        LinearLayout first = rates.findViewById(R.id.table_fix_column);
        LinearLayout rest = rates.findViewById(R.id.table_content);
        List<List<String>> rows = new ArrayList<>();
        for (int r = 0; r < first.getChildCount(); r++) {
            List<String> cells = new ArrayList<>();
            cells.add(((TextView) first.getChildAt(r)).getText().toString());
            ViewGroup row = (ViewGroup) rest.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
                cells.add(((TextView) row.getChildAt(c)).getText().toString());
            rows.add(cells);
        }
        return rows;
    }
}
