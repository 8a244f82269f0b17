/*
 * Drives the attendance screens end to end under Robolectric against a StandInServer started
 * before every test, then checks what the screens show and which rows the server stored. Each test
 * either logs in and walks from a menu entry through the target list, or puts a token in
 * AppHelper.cachedString and builds a screen directly with the intent extras it reads. Position
 * fixes go in through the shadowed LocationManager. Camera results are simulated by writing a JPEG
 * into the image directory before delivering RESULT_OK. Asynchronous replies are awaited with
 * waitFor, and the server field is the only state shared between a test and its setup and
 * teardown.
 */
package com.zalterix.managesystem2.client.attendance;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.BusinessQueryIndexActivity;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.attendance.AttendanceActivity;
import com.zalterix.managesystem2.client.activity.attendance.AttendanceNewActivity;
import com.zalterix.managesystem2.client.activity.attendance.AttendanceResultActivity;
import com.zalterix.managesystem2.client.activity.attendance.AttendanceTargetListActivity;
import com.zalterix.managesystem2.client.activity.attendance.DealerEntryActivity;
import com.zalterix.managesystem2.client.activity.attendance.DealerEntryResultActivity;
import com.zalterix.managesystem2.client.activity.attendance.PhotoAtteancdActitvity;
import com.zalterix.managesystem2.client.activity.attendance.SalesmanAttendanceActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/**
 * Attendance jobs against the stand-in backend: clock-in/out with position and photo, leave, photo
 * attendance, store entry, the attendance query and the older attendance forms. The position comes
 * from the platform location the test sets; photos are handed back as the camera's result.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
    /**
     * Set in setUp before every test. The target-list test stops the server and assigns a new one,
     * so tearDown always gets the instance that is running at the end.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any screen is built, because logIn and issueToken both
        // go through it.
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        // Both location permissions are granted up front, so no screen stops at a permission
        // prompt before it asks for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only the network provider is enabled, which matches the provider named by the fixes that
        // locate injects.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // External storage is reported as mounted, so any code that checks the storage state finds
        // it available before photos are written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    @Test
    public void clockOutWithPositionAndPhotoShowsInTheQuery() throws Exception {
        // The returned home intent is kept and reused later to open the attendance query from the
        // same session.
        Intent home = TestApp.logIn("sales01", "123456");
        Activity list = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_daily_attendance);
        // Waits until the list holds three targets, then taps the first one, which must start the
        // new attendance screen.
        Activity attendance = openTarget(list, 3, 0, AttendanceNewActivity.class);
        locate(39.9, 116.4);
        // The work tab's latitude field stays null until the injected fix arrives, so waiting on
        // it keeps the first submit from racing the position.
        waitFor(() -> fragmentLatitude(attendance) != null);

        attendance.findViewById(R.id.btnSureWork).performClick();
        // Submitting before any photo is taken stops with the missing-photo toast, so the photo
        // check runs before the request is sent.
        assertEquals(attendance.getString(R.string.i18_attendance_pic_is_null), ShadowToast.getTextOfLatestToast());

        // Writes the JPEG under the name this screen reads back after the camera returns.
        takePhoto(attendance, "yxttemp_attendance.jpg");
        // The type button clicked here is what makes the result read as off duty, as asserted
        // below.
        attendance.findViewById(R.id.rb_xiaban).performClick();
        // The label text of this shift button is stored verbatim as the row's "shift" value, which
        // the assertion below compares against.
        attendance.findViewById(R.id.rb_wanban).performClick();
        ((EditText) attendance.findViewById(R.id.dt_beizhu_work)).setText("  left at six  ");
        // This second submit has a photo, type, shift and remark in place, so it goes through and
        // opens the result screen.
        attendance.findViewById(R.id.btnSureWork).performClick();
        Activity result = finishedWith(attendance, AttendanceResultActivity.class);
        String text = ((TextView) result.findViewById(R.id.tv_textinfo)).getText().toString();
        assertTrue(text, text.startsWith("Off duty recorded"));
        assertTrue(text, text.contains("\nPlace: North Gate Mobile counter"));

        // The newest stored attendance row belongs to this submit, because the screen opened after
        // the server replied.
        Map<String, String> row = last(server.data().rows("attendance"));
        assertEquals(((TextView) attendance.findViewById(R.id.rb_wanban)).getText().toString(), row.get("shift"));
        // The stored remark has no surrounding spaces, so the screen trims the field before
        // sending it.
        assertEquals("left at six", row.get("remark"));
        // The server stores the photo under a numeric name, not under the temporary file name the
        // camera wrote.
        assertTrue(row.get("photo").matches("[0-9]+\\.jpg"));
        // The 0.05 tolerance allows for rounding of the sent coordinate.
        assertEquals(39.9, Double.parseDouble(row.get("latitude")), 0.05);

        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_query_attendance);
        // The first click on the top-right menu opens the date-range panel.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        // The second click closes the panel and runs the query.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        List<String[]> rows = tableRows(query);
        // Index 0 is the fixed date column, so index 2 is the place and index 3 the attendance
        // type of the newest row.
        assertEquals("North Gate Mobile counter", rows.get(rows.size() - 1)[2]);
        assertEquals("Off duty", rows.get(rows.size() - 1)[3]);
    }

    @Test
    public void leaveRequestChecksThePartDayTimes() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity list = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_daily_attendance);
        Activity attendance = openTarget(list, 3, 2, AttendanceNewActivity.class);
        // The pager and the two checked views must move together: each tab click switches the page
        // and leaves exactly one view checked.
        ViewPager pager = attendance.findViewById(R.id.mViewPager);
        CheckedTextView work = attendance.findViewById(R.id.ct_work);
        CheckedTextView holiday = attendance.findViewById(R.id.ct_holiday);
        holiday.performClick();
        // Idling the main looper lets the pager finish the page change before its current item is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(holiday.isChecked() && !work.isChecked());
        work.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(work.isChecked() && !holiday.isChecked());
        holiday.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner kinds = attendance.findViewById(R.id.sp_holiday_reason);
        // The leave kinds spinner is filled only after a reply arrives, so its adapter is null
        // until then.
        waitFor(() -> kinds.getAdapter() != null);
        assertEquals("Sick leave", kinds.getAdapter().getItem(1));
        kinds.setSelection(1);
        // The begin-time row is hidden while whole-day leave is selected, and it appears once
        // part-day is chosen.
        assertEquals(View.GONE, attendance.findViewById(R.id.ll_beginTime).getVisibility());
        attendance.findViewById(R.id.rb_notWholeDay).performClick();
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.ll_beginTime).getVisibility());
        pickTime(attendance.findViewById(R.id.tv_beginTime), 14, 5);
        // An end of 09:30 before a begin of 14:05 makes the submit stop with the time-compare
        // toast.
        pickTime(attendance.findViewById(R.id.tv_endTime), 9, 30);
        assertEquals("14:05", ((TextView) attendance.findViewById(R.id.tv_beginTime)).getText().toString());
        attendance.findViewById(R.id.btnSureHoliday).performClick();
        assertEquals(attendance.getString(R.string.i18_time_compare), ShadowToast.getTextOfLatestToast());

        // Moving the end to 17:00, after the begin time, lets the same submit go through.
        pickTime(attendance.findViewById(R.id.tv_endTime), 17, 0);
        attendance.findViewById(R.id.btnSureHoliday).performClick();
        Activity result = finishedWith(attendance, AttendanceResultActivity.class);
        // The date part of the result text is matched loosely with digits and dashes, while the
        // time range must match exactly.
        assertTrue(((TextView) result.findViewById(R.id.tv_textinfo)).getText().toString()
                .matches("Sick leave recorded: [0-9-]+\nTime: 14:05-17:00"));
    }

    @Test
    public void photoAttendanceUploadsThePhoto() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity list = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_daily_attendance);
        // Row 1 of the same three-row list opens the photo attendance screen.
        Activity photo = openTarget(list, 3, 1, PhotoAtteancdActitvity.class);

        photo.findViewById(R.id.btn_upload).performClick();
        // Uploading without a photo raises an alert dialog rather than a toast.
        assertEquals(photo.getString(R.string.i18_plesse_select_photo), message(ShadowAlertDialog.getLatestAlertDialog()));

        takePhoto(photo, "yxttemp.jpg");
        confirmUpload(photo);
        // With a photo but no work type chosen, the confirmed upload stops with a toast.
        assertEquals(photo.getString(R.string.i18_please_select_worktype), ShadowToast.getTextOfLatestToast());
        // No progress dialog (id 0) is left up after that early stop.
        assertNull(progressShowing(photo, 0));

        photo.findViewById(R.id.shangban_radioButton).performClick();
        confirmUpload(photo);
        // A successful upload finishes the screen, and the success toast is checked after that.
        waitFor(photo::isFinishing);
        assertEquals(photo.getString(R.string.i18_photoatendance_success), ShadowToast.getTextOfLatestToast());
        assertNull(progressShowing(photo, 0));
        Map<String, String> row = last(server.data().rows("attendance"));
        // The stored target name and type come from the tapped list row and the chosen radio
        // button.
        assertEquals("Riverside Phones counter", row.get("target"));
        assertEquals("On duty", row.get("type"));
    }

    @Test
    public void photoAttendanceClosesTheProgressDialogOnAFailedReply() throws Exception {
        // Skipping the login screen, a token is issued and cached directly, so the screen can be
        // built straight from an intent carrying only targetid.
        AppHelper.cachedString = server.issueToken("sales01");
        Activity photo = Robolectric.buildActivity(PhotoAtteancdActitvity.class,
                new Intent().putExtra("targetid", "2002")).setup().get();
        takePhoto(photo, "yxttemp.jpg");
        photo.findViewById(R.id.xiaban_radioButton).performClick();
        // Expiring the tokens after the form is filled makes the upload reply fail with the
        // login-failure message.
        server.expireTokens();
        confirmUpload(photo);
        waitFor(() -> photo.getString(R.string.i18_login_failure).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        // After that failed reply the progress dialog is gone and the screen stays open, so the
        // user can try again.
        assertNull(progressShowing(photo, 0));
        assertFalse(photo.isFinishing());
    }

    @Test
    public void storeEntryNeedsAPosition() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity list = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_enter_store_record);
        // The store-entry list holds two targets, and row 1 opens the dealer entry screen.
        Activity entry = openTarget(list, 2, 1, DealerEntryActivity.class);

        entry.findViewById(R.id.btn_upload).performClick();
        // Uploading before any fix has arrived yields an alert whose message starts with "No
        // position was sent", and the screen does not finish.
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("No position was sent"));
        assertFalse(entry.isFinishing());

        locate(22.3, 114.2);
        TextView position = entry.findViewById(R.id.tv_result);
        // The position text is filled only once the fix arrives. It holds the target label and
        // name, then the latitude line.
        waitFor(() -> position.getText().length() > 0);
        assertTrue(position.getText().toString().startsWith(entry.getString(R.string.i18_enter_store_target) + "Harbour Road Store\n"
                + entry.getString(R.string.i18_latitude) + ":22.3"));
        ((EditText) entry.findViewById(R.id.et_remark)).setText("Shelf check");
        entry.findViewById(R.id.btn_upload).performClick();
        // With a fix and a remark the upload finishes this screen and opens the entry result.
        Activity result = finishedWith(entry, DealerEntryResultActivity.class);
        assertTrue(((TextView) result.findViewById(R.id.tv_textinfo)).getText().toString().startsWith("Entered Harbour Road Store\nTime: "));
        Map<String, String> row = last(server.data().rows("dealerentry"));
        assertEquals("Shelf check", row.get("remark"));
        // The stored longitude comes from the injected fix, within rounding.
        assertEquals(114.2, Double.parseDouble(row.get("longitude")), 0.05);
    }

    @Test
    public void attendanceQueryRunsWhenTheRangeChanges() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_query_attendance);
        // After opening and idling, no query progress dialog (id 1) is showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(progressShowing(query, 1));
        View menu = query.findViewById(R.id.btnTopRightMenu);
        menu.performClick();
        ((DatePicker) query.findViewById(R.id.dp_begindate)).updateDate(2020, 2, 1);
        ((DatePicker) query.findViewById(R.id.dp_enddate)).updateDate(2020, 2, 31);
        // DatePicker months are zero-based, so the values set above pick the third month of the
        // year. Closing the panel with a new range runs the query.
        menu.performClick();
        List<String[]> rows = tableRows(query);
        // Exactly two rows fall within that range.
        assertEquals(2, rows.size());
        assertEquals("2020-03-02", rows.get(0)[0]);
        assertEquals("Li Wei", rows.get(0)[1]);
        assertEquals("On duty", rows.get(0)[3]);
        // Index 5 of the second row holds a clock time.
        assertEquals("17:31:40", rows.get(1)[5]);

        // the same range again asks nothing
        menu.performClick();
        menu.performClick();
        // Reopening and closing the panel with an unchanged range shows no progress dialog.
        assertNull(progressShowing(query, 1));

        menu.performClick();
        ((DatePicker) query.findViewById(R.id.dp_begindate)).updateDate(2020, 3, 1);
        ((DatePicker) query.findViewById(R.id.dp_enddate)).updateDate(2020, 3, 30);
        // This range has no attendance at all.
        menu.performClick();
        // An empty answer shows the no-content view and hides the table, instead of leaving the
        // old rows up.
        waitFor(() -> query.findViewById(R.id.tv_table_nocontent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, query.findViewById(R.id.table).getVisibility());
    }

    @Test
    public void targetListPicksTheScreenAndTheShiftRow() throws Exception {
        // A lead account with the Manager user type gets three targets and a visible search field.
        AppHelper.cachedString = server.issueToken("lead01");
        Activity list = Robolectric.buildActivity(AttendanceTargetListActivity.class,
                new Intent().putExtra("userType", "Manager")).setup().get();
        ListView targets = list.findViewById(R.id.cornerListView);
        waitFor(() -> targets.getAdapter().getCount() == 3);
        EditText search = list.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("OFFICE");
        // Typing filters the adapter right away, so the count drops without waiting for a reply.
        assertEquals(1, targets.getAdapter().getCount());
        targets.performItemClick(null, 0, 0);
        // Both taps use position 0, yet the banciVisible extra differs, so it follows the row
        // shown at that position in the filtered list.
        assertEquals("N", TestApp.nextStartedActivity().getStringExtra("banciVisible"));
        search.setText("");
        targets.performItemClick(null, 0, 0);
        assertEquals("Y", TestApp.nextStartedActivity().getStringExtra("banciVisible"));

        Activity salesman = Robolectric.buildActivity(AttendanceTargetListActivity.class,
                new Intent().putExtra("type", "salesman").putExtra("userType", "BusinessMan")).setup().get();
        ListView rows = salesman.findViewById(R.id.cornerListView);
        // For the salesman type the first row is the office target, and tapping it sends
        // banciVisible "N".
        waitFor(() -> rows.getAdapter().getItem(0).equals("Regional office (sales)"));
        rows.performItemClick(null, 0, 0);
        assertEquals("N", TestApp.nextStartedActivity().getStringExtra("banciVisible"));

        // before the first answer the list has one row that loads again
        server.stop();
        // With the server stopped, the list shows a single reload row right away and then raises
        // the network-error alert.
        Activity offline = Robolectric.buildActivity(AttendanceTargetListActivity.class, new Intent().putExtra("type", "")).setup().get();
        ListView reload = offline.findViewById(R.id.cornerListView);
        assertEquals(offline.getString(R.string.i18_reload), reload.getAdapter().getItem(0));
        waitFor(() -> offline.getString(R.string.i18_network_error_retry).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        // A new server is started and a token is cached again before the reload row is tapped, so
        // the retried request can succeed.
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        AppHelper.cachedString = server.issueToken("sales01");
        reload.performItemClick(null, 0, 0);
        // Tapping the reload row fetches the targets again and replaces the placeholder with three
        // rows.
        waitFor(() -> reload.getAdapter().getCount() == 3);
    }

    @Test
    public void clockInWithoutShiftsOrPhotoSendsNeither() throws Exception {
        // Setting the image flag to "0" hides the photo section.
        AppHelper.getSettingsEditor(RuntimeEnvironment.getApplication()).putString(AppHelper.attendanceNeedImageFlag, "0").commit();
        AppHelper.cachedString = server.issueToken("biz01");
        // banciVisible "N" hides the shift row, so the clock-in can be sent with only a position.
        Activity attendance = Robolectric.buildActivity(AttendanceNewActivity.class,
                new Intent().putExtra("banciVisible", "N").putExtra("targetid", "2003")).setup().get();
        assertEquals(View.GONE, attendance.findViewById(R.id.ll_image).getVisibility());
        assertEquals(View.GONE, attendance.findViewById(R.id.linear_banci).getVisibility());
        locate(39.9, 116.4);
        waitFor(() -> fragmentLatitude(attendance) != null);
        attendance.findViewById(R.id.btnSureWork).performClick();
        finishedWith(attendance, AttendanceResultActivity.class);
        Map<String, String> row = last(server.data().rows("attendance"));
        assertEquals("biz01", row.get("user"));
        assertEquals("On duty", row.get("type"));
        // With shifts and photo hidden, both are stored as empty strings, not left out of the row.
        assertEquals("", row.get("shift"));
        assertEquals("", row.get("photo"));
    }

    @Test
    public void olderAttendanceFormsClockInAndRequestLeave() throws Exception {
        AppHelper.cachedString = server.issueToken("sales01");
        Activity clock = Robolectric.buildActivity(AttendanceActivity.class,
                new Intent().putExtra("attendanceType", "promoter").putExtra("targetid", "2001")).setup().get();
        // The older clock-in form shows progress dialog id 1 while it waits for a fix.
        assertNotNull(progressShowing(clock, 1));
        locate(39.9, 116.4);
        // The progress dialog closes once the injected fix arrives, and only then is the form
        // filled.
        waitFor(() -> progressShowing(clock, 1) == null);
        clock.findViewById(R.id.shangban_radioButton).performClick();
        clock.findViewById(R.id.zhongban_RadioButton).performClick();
        clock.findViewById(R.id.save_attendance_button).performClick();
        finishedWith(clock, AttendanceResultActivity.class);
        // As on the newer screen, the stored shift is the label text of the chosen shift button.
        assertEquals(((TextView) clock.findViewById(R.id.zhongban_RadioButton)).getText().toString(),
                last(server.data().rows("attendance")).get("shift"));

        Activity leave = Robolectric.buildActivity(SalesmanAttendanceActivity.class, new Intent().putExtra("targetid", "2101")).setup().get();
        Spinner kinds = leave.findViewById(R.id.qingjia_spinner);
        waitFor(() -> kinds.getAdapter() != null);
        // Index 2 of the older leave spinner is stored as personal leave.
        kinds.setSelection(2);
        leave.findViewById(R.id.feiquantian_RadioButton).performClick();
        // Choosing part-day leave disables the on-duty radio button on this form.
        assertFalse(leave.findViewById(R.id.shangban_radioButton).isEnabled());
        ((EditText) leave.findViewById(R.id.timebegin_edittext)).setText("09:00");
        ((EditText) leave.findViewById(R.id.timeover_edittext)).setText("11:30");
        leave.findViewById(R.id.save_attendance_button).performClick();
        Activity result = finishedWith(leave, AttendanceResultActivity.class);
        assertTrue(((TextView) result.findViewById(R.id.tv_textinfo)).getText().toString().endsWith("\nTime: 09:00-11:30"));
        assertEquals("Personal leave", last(server.data().rows("attendance")).get("type"));
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The platform location that the location stand-in hands on as a fix. */
    private static void locate(double latitude, double longitude) {
        // The fix names the network provider, matching the one enabled in setUp.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /** The latitude the work tab took from its last fix (its address stays empty: no geocoder here). */
    private static Object fragmentLatitude(Activity attendance) {
        // Reads the private "latitude" field of the first fragment by reflection, so this assumes
        // the work tab is fragment 0. It returns null until a fix has been taken.
        return ReflectionHelpers.getField(((FragmentActivity) attendance).getSupportFragmentManager().getFragments().get(0), "latitude");
    }

    /** Waits for the target list, taps a row and opens the screen it starts. */
    private static Activity openTarget(Activity list, int count, int row, Class<? extends Activity> screen) throws Exception {
        ListView targets = list.findViewById(R.id.cornerListView);
        waitFor(() -> targets.getAdapter().getCount() == count);
        // Both the position and the id passed are the row index.
        targets.performItemClick(null, row, row);
        Intent next = TestApp.nextStartedActivity();
        // Checking the class name of the started intent makes a wrong route fail here, before the
        // screen is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return TestApp.start(next);
    }

    /** Taps the capture button and hands back a photo the camera wrote to the file the screen asked for. */
    private static void takePhoto(Activity screen, String file) throws Exception {
        screen.findViewById(R.id.btn_capture).performClick();
        // peek leaves the request in place, and receiveResult later matches this same intent to
        // find the request code.
        Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture content does not matter; the screen only needs a readable JPEG at the path
        // it expects.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // The path is a plain concatenation, so the image directory string must end with a
        // separator.
        try (FileOutputStream out = new FileOutputStream(AppStorageDirs.getInstance().getImageDir() + file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the screen must read the photo from the file
        // rather than from extras.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Idling runs the work the result posted, such as showing the preview, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmUpload(Activity photo) {
        photo.findViewById(R.id.btn_upload).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Every upload passes through this confirm dialog, and its positive button is what sends
        // the request.
        assertEquals(photo.getString(R.string.i18_confirm_upload), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = dialog.findViewById(R.id.mTimePicker);
        // setHour and setMinute set the picker directly, without touching its spinners.
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btnSure).performClick();
        // Pressing the sure button must close the picker dialog.
        assertFalse(dialog.isShowing());
    }

    /** Waits for the screen to finish after starting the next one, and opens that. */
    private static Activity finishedWith(Activity screen, Class<? extends Activity> next) throws Exception {
        // Waiting on isFinishing first means the next started intent has already been recorded
        // when it is read.
        waitFor(screen::isFinishing);
        Intent intent = TestApp.nextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return TestApp.start(intent);
    }

    /** The query table's rows, cell by cell, once it shows some. */
    private static List<String[]> tableRows(Activity query) throws Exception {
        LinearLayout fixed = query.findViewById(R.id.table_fix_column);
        LinearLayout content = query.findViewById(R.id.table_content);
        // Waits until the table is visible and the fixed column has at least one child, so empty
        // results never reach the loop.
        waitFor(() -> query.findViewById(R.id.table).getVisibility() == View.VISIBLE && fixed.getChildCount() > 0);
        List<String[]> rows = new ArrayList<>();
        // Rows are counted from the fixed column, and each content row at the same index supplies
        // the remaining cells.
        for (int r = 0; r < fixed.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) content.getChildAt(r);
            // One extra slot holds the fixed-column cell at index 0, so content cell c lands at
            // index c + 1.
            String[] cells = new String[row.getChildCount() + 1];
            cells[0] = ((TextView) fixed.getChildAt(r)).getText().toString();
            for (int c = 0; c < row.getChildCount(); c++)
                cells[c + 1] = ((TextView) row.getChildAt(c)).getText().toString();
            rows.add(cells);
        }
        return rows;
    }

    private static String message(AlertDialog dialog) {
        // Returns "" for a missing dialog or a null message, so the startsWith and equals checks
        // inside waitFor never hit a null.
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /**
     * The screen's managed dialog with this id while it is up (under Robolectric removeDialog drops
     * it without dismissing it).
     */
    private static Dialog progressShowing(Activity screen, int id) {
        // The photo screens use managed dialog id 0, while the query and older forms use id 1.
        Dialog dialog = shadowOf(screen).getDialogById(id);
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        // Throws IndexOutOfBoundsException when the table has no rows.
        return rows.get(rows.size() - 1);
    }
}
