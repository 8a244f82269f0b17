/*
 * Drives the capacity, terminal-list and photo screens end to end under Robolectric against a
 * local test server. Each test starts from a fresh server, an emptied dealer cache and a logged-in
 * home intent, taps through real activities, then checks what reached the server: the URL and form
 * body a web page posted, the rows the server stored, or the screens' own text. Server replies
 * arrive asynchronously, so checks on loaded data go through waitFor, while a freshly opened
 * screen is picked up with started. ShadowPostingWebView records what each embedded page posted
 * and what it received back.
 */
package com.zalterix.managesystem2.client.storeinfo;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.dialogMessage;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.simulateFix;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.started;
import static com.zalterix.managesystem2.client.storeinfo.StoreInfoScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.ShadowPostingWebView;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.BusinessQueryIndexActivity;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.TerminalImageIndexActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.IndexActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.SetInterminallistWebActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.StoreCapacityAndViewaresUploadWebActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.UploadStorePictureActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.WeekCapacityUploadDateActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.WeekCapacityUploadWebActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.WeeklyCapacityUploadActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.WeeklyCapacityUploadResultActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;
import com.zalterix.managesystem2.client.util.DealerCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import backend.StandInServer;

/** Capacity uploads (web pages and per dealer), the month capacity query, the terminal list page and the store photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class StoreInfoCapacityAndPhotoTest {
    /**
     * Recreated for every test, so rows saved by one test never reach the next.
     */
    private StandInServer server;
    /**
     * Intent returned by the login; openMenuEntry takes it to open menu screens as the logged-in
     * user.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        // Server first, then an empty dealer cache, then login, so dealer lists are fetched anew
        // from this server rather than taken from an earlier test.
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        DealerCache.clearDealerCache(RuntimeEnvironment.getApplication());
        home = TestApp.logIn("sales01", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server and resets the app, so the next setUp can start a new one.
        TestApp.tearDown(server);
    }

    @Test
    public void weekCapacityPageOpensForTheChosenWeek() throws Exception {
        // The store-info index is built directly rather than reached through the menu.
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        tapRow(index.findViewById(R.id.cornerListView), index.getString(R.string.i18_week_capacity_upload));
        WeekCapacityUploadDateActivity weeks = started(WeekCapacityUploadDateActivity.class);
        AdapterView<?> list = weeks.findViewById(R.id.cornerListView);
        // Only the current year and month are built, so the week labels expected below follow the
        // date the test runs on.
        String month = new SimpleDateFormat("yyyy-MM-", Locale.US).format(new Date());
        // Picks the row for the 15th to the 21st of this month, which is the third row and later
        // shows up as weeknumber=3 in the posted body.
        tapRow(list, month + "15 ~ " + month + "21");
        // The week list holds five rows for the current month.
        assertEquals(5, list.getCount());
        ShadowPostingWebView page = page(started(WeekCapacityUploadWebActivity.class));
        assertEquals(server.serviceUrl() + "web/WeekCapacityUpload.aspx", page.postedUrl);
        // The posted body is the session token from AppHelper.cachedString (URL-encoded), the week
        // number and the language setting, falling back to "ch" when none is stored.
        assertEquals("servicetoken=" + Uri.encode(AppHelper.cachedString) + "&weeknumber=3&language="
                + AppHelper.getSettings(weeks).getString("sys-language", "ch"), page.postedBody);
        // The echo of weeknumber in the returned page shows the server read the posted form, not
        // just the URL.
        assertTrue(page.page.contains("<td>weeknumber</td><td>3</td>"));
    }

    @Test
    public void capacityAndDisplayPageOpensForTheWeekOrDay() throws Exception {
        Activity weekly = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_week_capacity_upload);
        // Opened from the week-capacity menu entry, the screen hides its OK button, so the only
        // way forward is to tap a week row.
        assertEquals(View.GONE, weekly.findViewById(R.id.btn_ok).getVisibility());
        ((DatePicker) weekly.findViewById(R.id.dp_reportdate)).updateDate(2026, 7, 20);
        tapRow(weekly.findViewById(R.id.lv_week), weekly.getString(R.string.i18_2nd_week));
        // updateDate takes a zero-based month, so month 7 is August; the second-week row posts day
        // 01 of that month rather than the picked 20th, and type=2.
        assertTrue(page(started(StoreCapacityAndViewaresUploadWebActivity.class)).postedBody.contains("&date=2026-8-01&type=2&"));

        Activity daily = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_daily_capacity_upload);
        ((DatePicker) daily.findViewById(R.id.dp_reportdate)).updateDate(2026, 7, 5);
        // From the daily entry the OK button is shown and posts the picked date itself: August 5
        // goes out as 2026-8-5, with no zero padding, and type=6.
        daily.findViewById(R.id.btn_ok).performClick();
        ShadowPostingWebView page = page(started(StoreCapacityAndViewaresUploadWebActivity.class));
        assertTrue(page.postedBody.contains("&date=2026-8-5&type=6&"));
        assertTrue(page.page.contains("<td>type</td><td>6</td>"));
    }

    @Test
    public void weeklyCapacityOfADealerShowsInTheMonthQuery() throws Exception {
        WeeklyCapacityUploadActivity upload = Robolectric.buildActivity(WeeklyCapacityUploadActivity.class,
                new Intent().putExtra("dealercode", "D1003")).setup().get();
        // Pressing OK with every week field empty is refused before anything is saved.
        upload.findViewById(R.id.btn_ok).performClick();
        assertEquals("Enter the capacity of at least one week.", dialogMessage());
        ((EditText) upload.findViewById(R.id.etweek1)).setText("30");
        ((EditText) upload.findViewById(R.id.etweek3)).setText("45");
        upload.findViewById(R.id.btn_ok).performClick();
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        // Only the filled weeks are listed, in week order: week 1 then week 3.
        assertEquals("Capacity of East Market Store for " + month + " saved\nWeek 1: 30\nWeek 3: 45",
                text(started(WeeklyCapacityUploadResultActivity.class), R.id.tv_result));
        WeeklyCapacityUploadActivity again = Robolectric.buildActivity(WeeklyCapacityUploadActivity.class,
                new Intent().putExtra("dealercode", "D1003")).setup().get();
        String uploaded = "(" + again.getString(R.string.i18_uploaded) + ")";
        // A second screen for the same dealer loads its saved weeks from the server; waiting on
        // week 3 gives the reply time to arrive before weeks 1 and 2 are checked.
        waitFor(() -> text(again, R.id.tvweek3).endsWith(uploaded));
        assertTrue(text(again, R.id.tvweek1).endsWith(uploaded));
        // Week 2 was left empty, so it carries no uploaded mark.
        assertTrue(!text(again, R.id.tvweek2).endsWith(uploaded));

        Activity query = TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_week_capacity_query);
        AdapterView<?> dealers = query.findViewById(R.id.gv_list2);
        // Waits for the seven dealers to load before changing the filter.
        waitFor(() -> dealers.getAdapter() != null && dealers.getCount() == 7);
        // The top-right button is pressed before picking a district and again after, and the
        // second press is what brings up the empty-table or table view waited on below.
        query.findViewById(R.id.btnTopRightMenu).performClick();
        tapRow(query.findViewById(R.id.gv_list1), "South District");
        query.findViewById(R.id.btnTopRightMenu).performClick();
        // D1003 is not in the South District, so the query shows the no-content view rather than a
        // table.
        waitFor(() -> query.findViewById(R.id.tv_table_nocontent).getVisibility() == View.VISIBLE);

        query.findViewById(R.id.btnTopRightMenu).performClick();
        tapRow(query.findViewById(R.id.gv_list1), "North District");
        query.findViewById(R.id.btnTopRightMenu).performClick();
        LinearLayout rows = query.findViewById(R.id.table_content);
        // In the North District only East Market Store has capacity this month, so one data row
        // appears, with its name in the fixed column.
        waitFor(() -> query.findViewById(R.id.table).getVisibility() == View.VISIBLE && rows.getChildCount() == 1);
        assertEquals("East Market Store", ((TextView) ((LinearLayout) query.findViewById(R.id.table_fix_column)).getChildAt(0)).getText());
        LinearLayout row = (LinearLayout) rows.getChildAt(0);
        assertEquals("30", ((TextView) row.getChildAt(0)).getText());
        assertEquals("45", ((TextView) row.getChildAt(2)).getText());
        // Cells 0 and 2 hold weeks 1 and 3, and cell 4 holds their total: 30 + 45 = 75.
        assertEquals("75", ((TextView) row.getChildAt(4)).getText());
    }

    @Test
    public void terminalListPageAndStorePhotoAreUploaded() throws Exception {
        Activity dealers = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_store_image_phtograph);
        tapRow(dealers.findViewById(R.id.cornerListView), "Riverside Phones");
        SetInterminallistWebActivity web = started(SetInterminallistWebActivity.class);
        ShadowPostingWebView page = page(web);
        assertEquals(server.serviceUrl() + "web/SetInterminallist.aspx", page.postedUrl);
        // Tapping Riverside Phones posts its code, D1002, to the terminal list page.
        assertTrue(page.page.contains("<td>dealercode</td><td>D1002</td>"));
        web.findViewById(R.id.btn_photo).performClick();
        UploadStorePictureActivity photo = started(UploadStorePictureActivity.class);
        Spinner types = photo.findViewById(R.id.spin_pictype);
        // The picture-type spinner fills from the server with three types; the upload below picks
        // index 1.
        waitFor(() -> types.getAdapter() != null && types.getCount() == 3);
        // sales01 lacks m65: no gallery, the camera only
        assertEquals(View.GONE, photo.findViewById(R.id.btn_selectpic).getVisibility());
        photo.findViewById(R.id.btn_upload).performClick();
        // Uploading before any photo exists brings up a dialog, which is dismissed so later
        // dialogs are read afresh.
        assertEquals(photo.getString(R.string.i18_plesse_select_photo), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        photo.findViewById(R.id.btn_capture).performClick();
        // Capture is refused with a toast until external storage is reported mounted.
        assertEquals(photo.getString(R.string.i18_temporarily_not_take_picture), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo.findViewById(R.id.btn_capture).performClick();
        Intent capture;
        do { // the screens started before are listed first
            // getNextStartedActivityForResult removes each intent as it reads it, so the loop
            // discards earlier entries until it reaches the camera request.
            capture = shadowOf(photo).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        // The test writes a real 40×30 blue JPEG to the image folder under the name the screen
        // expects from the camera, and does so before the result arrives so the screen can read
        // the file.
        File shot = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The screen needs a location fix, shown as a non-empty address text, before it will
        // upload.
        simulateFix(22.54, 114.06);
        waitFor(() -> text(photo, R.id.storegps_textview).length() > 0);
        types.setSelection(1);
        photo.findViewById(R.id.btn_upload).performClick();
        // Upload asks for confirmation, and the positive button sends the photo.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted main-thread work so the upload reply is handled and the screen can
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(photo::isFinishing);
        assertEquals(photo.getString(R.string.i18_photo_upload_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = server.data().rows("storepicture").get(0);
        assertEquals("D1002", stored.get("dealercode"));
        // Spinner index 1 is stored as the type "Counter".
        assertEquals("Counter", stored.get("type"));
        // The stored file name is a run of digits plus .jpg, not the temporary name written above.
        assertTrue(stored.get("filename").matches("\\d+\\.jpg"));
        // The address saved with the photo is the text the screen showed for the fix, without its
        // surrounding whitespace.
        assertEquals(text(photo, R.id.storegps_textview).trim(), stored.get("address"));
    }

    /**
     * Takes the shadow of the screen's web view and waits until the posted page has come back, so
     * postedUrl, postedBody and page can then be read together.
     */
    private static ShadowPostingWebView page(Activity web) throws Exception {
        ShadowPostingWebView page = Shadow.extract(web.findViewById(R.id.webView1));
        waitFor(() -> page.page != null);
        return page;
    }
}
