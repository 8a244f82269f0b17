/*
 * Drives the OA, planning and more-function screens under Robolectric against a backend started
 * for each test, checking input validation, branch choice and how replies are shown. setUp starts
 * the server and logs a sales user in. Each test then builds a screen, fills it through the
 * OaPlanningScreens helpers and taps a button. It waits with waitForAnswer until a non-progress
 * alert shows the answer, then checks both that dialog and the server's stored rows, so a refusal
 * is shown to leave data unchanged. tearDown waits for outstanding calls before TestApp.tearDown
 * runs.
 */
package com.zalterix.managesystem2.client.oaplanning;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.TestBackend.waitForCalls;
import static com.zalterix.managesystem2.client.oaplanning.OaPlanningScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.MainIndexActivity;
import com.zalterix.managesystem2.client.activity.YXTManageSystemActivity;
import com.zalterix.managesystem2.client.activity.morefunction.ChangePasswordActivity;
import com.zalterix.managesystem2.client.activity.morefunction.ModifyPhoneNumberActivity;
import com.zalterix.managesystem2.client.activity.oa.MyWechatQRCode;
import com.zalterix.managesystem2.client.activity.planning.SalesmanPlanActivity;
import com.zalterix.managesystem2.client.activity.planning.SalesmanTodayPlanActivity;
import com.zalterix.managesystem2.client.activity.survey.SurveyCenterActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

import backend.StandInServer;

/** The checks, branches and reply handling the OA, planning and more-function jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OaPlanningRulesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before the login so every test has a backend and a logged-in sales user; the
        // handle is kept so tests can read and change the server's data directly.
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        TestApp.logIn("sales01", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // Lets background calls a test left running finish before teardown.
        waitForCalls();
        TestApp.tearDown(server);
    }

    @Test
    public void passwordChecksComeFirstThenTheServerChecksTheOldOne() throws Exception {
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each step fills one more field and taps OK through checkMessage, so the asserted
        // messages show the order of the local checks: old password, new password, then the
        // confirmation match.
        assertEquals(change.getString(R.string.i18_old_password_not_empty), checkMessage(change));
        setText(change, R.id.et_oldpwd, "123456");
        assertEquals(change.getString(R.string.i18_new_password_not_empty), checkMessage(change));
        setText(change, R.id.et_pwd, "Spring2027");
        assertEquals(change.getString(R.string.i18_confirm_password_not_match), checkMessage(change));
        // A trailing space in the confirmation still fails the match, so the comparison is not
        // trimmed.
        setText(change, R.id.et_pwd2, "Spring2027 ");
        assertEquals(change.getString(R.string.i18_confirm_password_not_match), checkMessage(change));

        // With every local check passed, the wrong old password is refused only by the reply,
        // whose message the alert shows.
        setText(change, R.id.et_oldpwd, "654321");
        setText(change, R.id.et_pwd2, "Spring2027");
        change.findViewById(R.id.btn_ok).performClick();
        waitForAnswer();
        assertEquals("The old password of sales01 is wrong.", shadowOf(alert()).getMessage().toString());
        click(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(change.isFinishing());
        // The stored password is unchanged after the refusal.
        assertEquals("123456", server.data().find("user", "id", "sales01").get("password"));
    }

    @Test
    public void expiredPasswordAtLoginMustBeChangedFirst() throws Exception {
        // Flags the user's password as expired in the server data before the login screen is
        // built.
        server.data().find("user", "id", "biz01").put("passwordexpired", "1");
        Activity login = Robolectric.buildActivity(YXTManageSystemActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.userid)).setText("biz01");
        ((TextView) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.btnlogin).performClick();
        Intent[] next = new Intent[1];
        // The next activity starts only after the login reply, so it is polled; the one-element
        // array lets the lambda hand back the intent it found.
        waitFor(() -> (next[0] = TestApp.nextStartedActivity()) != null);
        assertEquals(ChangePasswordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(login.getString(R.string.i18_pwd_outdate_modify_tip), ShadowToast.getTextOfLatestToast());
        // The login screen finishes instead of opening the main index.
        assertTrue(login.isFinishing());

        Activity change = TestApp.start(next[0]);
        setText(change, R.id.et_oldpwd, "654321");
        setText(change, R.id.et_pwd, "Autumn2027");
        setText(change, R.id.et_pwd2, "Autumn2027");
        change.findViewById(R.id.btn_ok).performClick();
        waitForAnswer();
        // Waits for the change call so the new password is stored; logIn then reaching the main
        // index shows the expired flag no longer blocks it.
        waitForCalls();
        assertEquals(MainIndexActivity.class.getName(), TestApp.logIn("biz01", "Autumn2027").getComponent().getClassName());
    }

    @Test
    public void aPhoneNumberNotMadeOfDigitsIsRefused() throws Exception {
        Activity modify = Robolectric.buildActivity(ModifyPhoneNumberActivity.class).setup().get();
        // Dashes make the number not purely digits; the alert's message after the reply is
        // compared.
        setText(modify, R.id.et_phone, "138-0000");
        modify.findViewById(R.id.btn_update_phone_number).performClick();
        waitForAnswer();
        assertEquals("Not a phone number: 138-0000", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void weekRunsFromTheMondayBeforeOnEveryDaySundayIncluded() throws Exception {
        SalesmanPlanActivity plan = Robolectric.buildActivity(SalesmanPlanActivity.class).setup().get();
        // Walks the seven days from a Monday; getMondayOffset must give minus the days since that
        // Monday, so the seventh day (Sunday, day 6) gives -6 rather than moving on to the next
        // Monday.
        for (int day = 0; day < 7; day++) {
            // 14 December 2026 is a Monday
            ReflectionHelpers.setField(plan, "calendar", new GregorianCalendar(2026, Calendar.DECEMBER, 14 + day));
            assertEquals(-day, (int) ReflectionHelpers.callInstanceMethod(plan, "getMondayOffset"));
        }
    }

    @Test
    public void dayPlanRefusedByTheServerKeepsTheScreenOpen() throws Exception {
        Activity day = Robolectric.buildActivity(SalesmanTodayPlanActivity.class).setup().get();
        Spinner dealers = day.findViewById(R.id.salesman_today_spinner);
        // The dealer spinner fills from a backend reply, so the test waits for its six entries
        // before selecting the second.
        waitFor(() -> dealers.getCount() == 6);
        dealers.setSelection(1);
        // Idling the main looper lets the selection callback run before the add tap.
        shadowOf(Looper.getMainLooper()).idle();
        day.findViewById(R.id.salesman_today_add_button).performClick();
        // Closes dealer D1002 only after the plan line is added, so the local add succeeds and
        // just the save is refused.
        server.data().find("dealer", "code", "D1002").put("isclosed", "1");
        day.findViewById(R.id.salesman_today_save_button).performClick();
        waitForAnswer();
        assertEquals("No open dealer D1002 for the plan.", shadowOf(alert()).getMessage().toString());
        click(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(day.isFinishing());
        // No daily plan row is stored after the refusal.
        assertEquals(0, server.data().rows("dailyplan").size());
    }

    @Test
    public void onlineTestStartedWithCredentialsLogsInFirst() throws Exception {
        // Seeds the cached string with a known value so the test can show that the screen replaced
        // it.
        AppHelper.cachedString = "expired";
        Intent withLogin = new Intent().putExtra("username", "sales01").putExtra("userpwd", "123456");
        Activity center = Robolectric.buildActivity(SurveyCenterActivity.class, withLogin).setup().get();
        ListView surveys = center.findViewById(R.id.cornerListView);
        waitFor(() -> surveys.getAdapter().getCount() == 3);
        assertNotEquals("expired", AppHelper.cachedString);
        // The new token belongs to the user whose credentials came in the intent extras.
        assertEquals("sales01", server.userOfToken(AppHelper.cachedString));
    }

    @Test
    public void missingQrCodeClosesItsScreen() throws Exception {
        // Lets the setUp login's calls finish before logging in as a second user.
        waitForCalls();
        TestApp.logIn("biz01", "654321");
        Activity qr = Robolectric.buildActivity(MyWechatQRCode.class).setup().get();
        waitForAnswer();
        assertEquals("No WeChat QR code for biz01.", shadowOf(alert()).getMessage().toString());
        click(alert(), DialogInterface.BUTTON_NEGATIVE);
        // Dismissing the alert finishes the QR code screen.
        assertTrue(qr.isFinishing());
    }

    /** Taps OK and returns the message of the check's dialog; nothing is sent. */
    private static String checkMessage(Activity change) {
        change.findViewById(R.id.btn_ok).performClick();
        // Idling runs the dialog the failed check posts; no reply is waited for.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alert()).getMessage().toString();
    }
}
