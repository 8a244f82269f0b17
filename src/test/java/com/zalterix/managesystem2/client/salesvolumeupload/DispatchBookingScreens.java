/*
 * Static helpers that let the dispatch-booking and sales tests act on screens as a user would:
 * opening menu entries, tapping list entries, filling fields, faking camera and touch input, and
 * reading dialogs. Most helpers end by idling the main looper or polling with waitFor. That way
 * posted UI work and backend replies have been handled before the caller asserts. tap, takePhoto
 * and openRow read the most recently started activity, and message reads the latest alert dialog,
 * so each sees only the newest start or dialog.
 */
package com.zalterix.managesystem2.client.salesvolumeupload;

import static com.zalterix.managesystem2.client.TestApp.settle;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.util.AppStorageDirs;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps through the dispatch-booking screens as a user would, for DispatchBookingJobsTest and DispatchBookingRulesTest. */
final class DispatchBookingScreens {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DispatchBookingScreens() {
    }

    static <T> T last(List<T> rows) {
        // An empty list gives index -1 here, and get then throws instead of returning null.
        return rows.get(rows.size() - 1);
    }

    /** Opens the dealer booking from the daily-work menu, picks the booking and the supplying dealer, and waits for the wares. */
    static Activity openDealerBooking(Intent home, String bookDealer, String supplyDealer) throws Exception {
        Activity book = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_dealer_dispatchbook);
        Activity supply = tap(book.findViewById(R.id.cornerListView), bookDealer);
        Activity order = tap(supply.findViewById(R.id.cornerListView), supplyDealer);
        // The order screen counts as ready once the ware name field has its suggestion adapter,
        // which addWare relies on.
        waitFor(() -> ((AutoCompleteTextView) order.findViewById(R.id.actv_waressales_name)).getAdapter() != null);
        return order;
    }

    /**
     * Types the ware name and count, clicks add, and idles the main looper so the new line and
     * total are shown before returning. It does not wait for any backend reply.
     */
    static void addWare(Activity order, String name, String count) {
        ((TextView) order.findViewById(R.id.actv_waressales_name)).setText(name);
        ((TextView) order.findViewById(R.id.et_waressales_count)).setText(count);
        order.findViewById(R.id.btn_waressales_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the receiving-dealer dialog of the new allot order and picks the dealer. */
    static void chooseReceivingDealer(Activity order, String name) throws Exception {
        order.findViewById(R.id.tv_choosegetware).performClick();
        // Waits for both the dialog and its dealer list, since the dialog can show before its
        // content is set.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_getdealer) != null);
        ListView dealers = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_getdealer);
        // Clicks every entry whose text matches; a name that matches nothing clicks nothing and
        // raises no error.
        for (int i = 0; i < dealers.getAdapter().getCount(); i++) {
            if (name.equals(dealers.getAdapter().getItem(i)))
                dealers.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The entry string goes to the field unchanged, so splitting, duplicate and empty checks are
     * left to the screen.
     */
    static void addSn(Activity order, String sns) throws Exception {
        ((TextView) order.findViewById(R.id.et_sn)).setText(sns);
        order.findViewById(R.id.btn_addsnnumber).performClick();
        settle(order);
    }

    /**
     * The month is zero-based, as DatePickerDialog expects, so (2026, 10, 5) picks 5 November
     * 2026; the positive button confirms it.
     */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a photo with the camera app: a small JPEG is written to the file the screen named, then the camera returns. */
    static void takePhoto(Activity screen, View captureButton, String file) throws Exception {
        captureButton.performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Asserts the click asked for image capture before faking the camera's reply.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The path is the image directory joined directly to file, so file must carry whatever
        // separator the directory string lacks.
        try (FileOutputStream out = new FileOutputStream(AppStorageDirs.getInstance().getImageDir() + file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns RESULT_OK with no data, so the screen must find the photo by the file
        // name it chose itself.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void takePhoto(Activity screen, int captureButton, String file) throws Exception {
        takePhoto(screen, screen.findViewById(captureButton), file);
    }

    /** The tab's page (1-based), as the pager made it. */
    static Fragment page(FragmentActivity tabs, int number) throws Exception {
        // A one-element array lets the polling lambda hand the found fragment back.
        Fragment[] page = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                // Each fragment in the manager must carry arguments with a "page" int. Only a page
                // whose view exists counts, so the wait lasts until the pager has created it.
                if (f.getArguments().getInt("page") == number && f.getView() != null)
                    page[0] = f;
            }
            return page[0] != null;
        });
        return page[0];
    }

    static void touch(View view, int action, float... xy) {
        // xy holds x,y pairs, one pair per pointer; touch(v, ACTION_MOVE, 10, 20, 30, 40) makes
        // two pointers with ids 0 and 1, and an odd trailing value is ignored.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event is recycled after it is dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Reads the horizontal scale of the image matrix, the number zoom tests compare.
        return values[Matrix.MSCALE_X];
    }

    static float translateX(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Reads the horizontal translation of the image matrix, used to check panning.
        return values[Matrix.MTRANS_X];
    }

    /** Waits for the list to show the entry, taps it and starts the screen the tap asks for. */
    static Activity tap(AdapterView<?> list, String entry) throws Exception {
        // the allot-order dealer pickers load 100 ms after they open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Stays -1 until the entry is found; if the text appears more than once, the last matching
        // position is used.
        int[] position = {-1};
        waitFor(() -> {
            // The adapter null check sits in the loop condition so polling can begin before the
            // list has an adapter.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (entry.equals(list.getAdapter().getItem(i).toString()))
                    position[0] = i;
            }
            return position[0] >= 0;
        });
        // Passes a real row view made by the adapter rather than null, then idles so the click's
        // work runs before the started screen is looked for.
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = TestApp.nextStartedActivity()) != null);
        return TestApp.start(next[0]);
    }

    /** Taps the first cell of the query's row; returns the detail screen's intent. */
    static Intent openRow(Activity query, int row) {
        ((LinearLayout) query.findViewById(R.id.table_fix_column)).getChildAt(row).performClick();
        // Returns the intent of the detail screen started for result without starting it, so the
        // caller can check its extras first.
        return shadowOf(query).getNextStartedActivityForResult().intent;
    }

    /**
     * Joins the five data cells of the table row with "|", for example "a|b|c|d|e"; the child at
     * row must be a TableRow.
     */
    static String cells(TableLayout table, int row) {
        TableRow r = (TableRow) table.getChildAt(row);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.tv_data1, R.id.tv_data2, R.id.tv_data3, R.id.tv_data4, R.id.tv_data5})
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) r.findViewById(id)).getText());
        return sb.toString();
    }

    /** Waits for a message dialog (not a progress dialog) and returns its text. */
    static String message() throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A progress dialog also counts as the latest alert dialog, so it is skipped until a
            // showing message dialog replaces it.
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
