package com.zalterix.managesystem2.client;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.activity.MainIndexActivity;
import com.zalterix.managesystem2.client.activity.YXTManageSystemActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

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
}
