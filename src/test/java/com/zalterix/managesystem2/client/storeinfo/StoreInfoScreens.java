/*
 * Shared steps for the store info tests, built on TestBackend.waitFor polling and Robolectric
 * shadows. The wait helpers poll until an alert message dialog shows, a labelled list row exists,
 * or the app has asked to start a given screen, and then read, tap or start it. today formats the
 * current date, and simulateFix hands the location service a GPS fix at given coordinates.
 */
package com.zalterix.managesystem2.client.storeinfo;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AdapterView;

import com.zalterix.managesystem2.client.TestApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Steps the store information tests take on the app's screens. */
final class StoreInfoScreens {

    private StoreInfoScreens() {
    }

    /** Waits for a message dialog (not a progress dialog) and gives its message. */
    static String dialogMessage() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String today() {
        // Locale.US keeps the digits and separators fixed whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static int position(AdapterView<?> list, String label) {
        // The adapter is read again on every pass, and a missing adapter or label gives -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i))))
                return i;
        }
        return -1;
    }

    /** Waits for the row with this label and taps it. */
    static void tapRow(AdapterView<?> list, String label) throws Exception {
        waitFor(() -> position(list, label) >= 0);
        // The position is looked up again after the wait, because waitFor returns only a yes or
        // no.
        int p = position(list, label);
        // There is no row view, and the position also serves as the item id.
        list.performItemClick(null, p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app asks to start this screen (skipping other screens it started) and starts it. */
    static <T extends Activity> T started(Class<T> screen) throws Exception {
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            // Started screens that do not match are drained and dropped, so they cannot be found
            // by a later call.
            for (Intent next; (next = TestApp.nextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    intent[0] = next;
                    return true;
                }
            }
            return false;
        });
        return screen.cast(TestApp.start(intent[0]));
    }

    static void simulateFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time, so it looks fresh to the app.
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
