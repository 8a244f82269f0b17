package com.zalterix.managesystem2.client;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.activity.MainIndexActivity;
import com.zalterix.managesystem2.client.activity.YXTManageSystemActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/** Drives the app from its start as a user would: the login screen, then a menu page's entries. */
public final class TestApp {

    private TestApp() {
    }

    /** Logs in on the login screen (pointed at the stand-in by TestBackend.start); returns the home screen's intent. */
    public static Intent logIn(String user, String password) throws Exception {
        Activity login = Robolectric.buildActivity(YXTManageSystemActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userid)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        Intent[] home = new Intent[1];
        waitFor(() -> {
            Intent next = nextStartedActivity();
            if (next != null && MainIndexActivity.class.getName().equals(next.getComponent().getClassName()))
                home[0] = next;
            return home[0] != null;
        });
        return home[0];
    }

    /** Ends a logged-in test: stops the stand-in (see TestBackend.stop) and forgets the login's function privileges. */
    public static void tearDown(StandInServer server) throws Exception {
        TestBackend.stop(server);
        AppHelper.clearFuncPrivileges();
    }

    /** Opens a menu page (DailyWorkIndexActivity, ...) with the home screen's extras and taps the entry with this label; returns the started activity. */
    public static Activity openMenuEntry(Class<? extends Activity> page, Intent home, int label) throws Exception {
        Activity index = Robolectric.buildActivity(page, new Intent().putExtras(home)).setup().get();
        String text = index.getString(label);
        ViewPager pager = index.findViewById(R.id.menuPages);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = pager.getChildAt(i).findViewById(R.id.menu);
                for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
                    if (text.equals(((Map) grid.getAdapter().getItem(pos)).get("ItemText"))) {
                        grid.performItemClick(null, pos, pos);
                        return start(nextStartedActivity());
                    }
                }
            }
        }
        fail("no menu entry " + text);
        return null;
    }

    /** Starts the activity of an intent that the app asked for, as the platform would. */
    public static Activity start(Intent intent) throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getComponent().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits until the screen has removed its progress dialogs (ids 0 and 1), i.e. its calls came
     * back. Robolectric's removeDialog forgets a dialog without dismissing it, so the shadow's
     * record tells, not isShowing.
     */
    public static void settle(Activity a) throws Exception {
        waitFor(() -> dialogsClosed(a));
    }

    public static boolean dialogsClosed(Activity a) {
        return shadowOf(a).getDialogById(0) == null && shadowOf(a).getDialogById(1) == null;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens and closes the side menu (the screen queries on closing) and waits for the reply. */
    public static void menu(Activity a) throws Exception {
        a.findViewById(R.id.btnTopRightMenu).performClick();
        a.findViewById(R.id.btnTopRightMenu).performClick();
        settle(a);
    }

    /** Sets the menu's dates to November 2026. */
    public static void november(Activity a) {
        ((DatePicker) a.findViewById(R.id.dp_begindate)).updateDate(2026, 10, 1);
        ((DatePicker) a.findViewById(R.id.dp_enddate)).updateDate(2026, 10, 30);
    }

    /** Taps the grid entry with this text. */
    public static void pick(Activity a, int gridId, String entry) {
        AdapterView<?> grid = a.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (entry.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        fail("no entry " + entry);
    }

    public static List<String> rows(Activity a) {
        return rows(a, R.id.table);
    }

    /** The table's shown rows, cells joined with "||". */
    public static List<String> rows(Activity a, int tableId) {
        MyTableView table = a.findViewById(tableId);
        LinearLayout fixed = table.findViewById(R.id.table_fix_column);
        LinearLayout content = table.findViewById(R.id.table_content);
        List<String> rows = new ArrayList<>();
        for (int i = 0; table.getVisibility() == View.VISIBLE && i < fixed.getChildCount(); i++) {
            StringBuilder row = new StringBuilder(((TextView) fixed.getChildAt(i)).getText());
            LinearLayout cells = (LinearLayout) content.getChildAt(i);
            for (int c = 0; c < cells.getChildCount(); c++)
                row.append("||").append(((TextView) cells.getChildAt(c)).getText());
            rows.add(row.toString());
        }
        return rows;
    }
}
