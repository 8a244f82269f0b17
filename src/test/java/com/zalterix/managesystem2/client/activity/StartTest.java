/*
 * Walks the app's start against a StandInServer that each test starts on a free port: the server
 * list in the settings screen, the login language, the password check, and the home screen with
 * its tabs and menu pages. Helper methods at the end fill fields, click buttons and hand each
 * intent the app starts to TestApp.start, which builds that activity as the platform would.
 * Backend replies arrive on other threads, so each step that waits on one runs
 * TestBackend.waitFor, which idles the main looper until a condition holds. The later tests check
 * the input rules, the update download and the privilege filtering these flows depend on.
 */
package com.zalterix.managesystem2.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.morefunction.ChangePasswordActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.UpdateDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

/**
 * The start, from the login screen against the stand-in backend: server list, language, log in,
 * home; then the rules these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Each test gets its own server and data, so rows a test changes through server.data() never
     * reach the next test.
     */
    private StandInServer server;

    /**
     * TestBackend.start also clears the static storage roots and stores the server's URL as the
     * app's service URL, so every screen built afterwards talks to this server.
     */
    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Waiting for calls in flight before stopping matters because a call cut off here would block
     * the next test's calls; the login's function privileges are also forgotten.
     */
    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    @Test
    public void serverListIsEditedInSettingsAndOfferedAtLogin() throws Exception {
        // next clicks the login screen's settings button and builds the activity it asked for, so
        // setting is the settings screen itself.
        Activity setting = next(Robolectric.buildActivity(YXTManageSystemActivity.class).setup().get(), R.id.btnsetting);
        // The empty name is reported before the port is looked at, so the toast names the name and
        // not the port.
        save(setting, "", "127.0.0.1", "1");
        assertEquals(setting.getString(R.string.i18_congfigname_can_not_empty), ShadowToast.getTextOfLatestToast());
        save(setting, "Stand-in", "127.0.0.1", "");
        assertEquals(setting.getString(R.string.i18_port_request_not_empty), ShadowToast.getTextOfLatestToast());
        save(setting, "Spare", "127.0.0.1", "1");
        save(setting, "Stand-in", "127.0.0.1", String.valueOf(server.port()));
        assertEquals(setting.getString(R.string.i18_add_success), ShadowToast.getTextOfLatestToast());
        // the first row is the default server (the serviceUrl setting)
        Spinner list = setting.findViewById(R.id.spinIpList);
        assertEquals(3, list.getCount());
        // Row 1 is Spare; deleting it leaves the default row and the server saved last.
        list.setSelection(1);
        setting.findViewById(R.id.btnDelete).performClick();
        assertEquals(setting.getString(R.string.i18_delete_success), ShadowToast.getTextOfLatestToast());

        // Returning builds a fresh login screen, whose spinner reads the saved list again and
        // therefore no longer shows Spare.
        Spinner servers = next(setting, R.id.btnreturn).findViewById(R.id.spinIpList);
        assertEquals(2, servers.getCount());
        assertEquals("Stand-in", servers.getItemAtPosition(1));
        servers.setSelection(1);
        // Idling the looper lets the spinner's selection callback run; it builds the service URL
        // from the row's host and port with an https scheme and a trailing slash.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://127.0.0.1:" + server.port() + "/", AppHelper.getServiceUrl());
    }

    @Test
    public void languageChangesTheScreensText() throws Exception {
        // Position 1 of the language list gives the Chinese button label and position 2 the
        // English one, each read from a newly built login screen.
        Activity login = chooseLanguage(Robolectric.buildActivity(YXTManageSystemActivity.class).setup().get(), 1);
        assertEquals("登录", ((Button) login.findViewById(R.id.btnlogin)).getText().toString());
        login = chooseLanguage(login, 2);
        assertEquals("Log in", ((Button) login.findViewById(R.id.btnlogin)).getText().toString());
    }

    @Test
    public void logInChecksThePassword() throws Exception {
        // The login screen starts an update check as it is created; waiting until its loginResult
        // field is set makes sure that reply was handled before checking that nothing was shown.
        YXTManageSystemActivity login = Robolectric.buildActivity(YXTManageSystemActivity.class).setup().get();
        // the update check's reply (the app's own version) is handled without a toast or dialog
        TestBackend.waitFor(() -> ReflectionHelpers.getField(login, "loginResult") != null);
        assertNull(ShadowToast.getLatestToast());
        assertNull(alert());

        // An empty password is refused on the screen with a toast, before any call to the backend.
        logIn(login, "sales01", "");
        assertEquals(login.getString(R.string.i18_password_not_empty), ShadowToast.getTextOfLatestToast());
        logIn(login, "sales01", "wrong");
        // A wrong password is only known from the backend's reply, which comes back as an alert
        // dialog, so the test waits for it.
        TestBackend.waitFor(() -> alert() != null);
        assertEquals(login.getString(R.string.i18_incorrect_username_or_password), shadowOf(alert()).getMessage().toString());

        // With the right password the login screen finishes and starts the home screen, passing
        // the user name and the user type from the reply as extras.
        logIn(login, "sales01", "123456");
        TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainIndexActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("sales01", home.getStringExtra("username"));
        assertEquals("SalesPromotion", home.getStringExtra("usertype"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeHoldsTheTabsAndShowsWhatTheUserMayDo() throws Exception {
        MainIndexActivity main = home("sales01", "123456");
        TabHost tabs = main.getTabHost();
        Class<?>[] pages = {com.zalterix.managesystem2.client.activity.companymessage.IndexActivity.class,
                DailyWorkIndexActivity.class, BusinessQueryIndexActivity.class, ReportCenterIndexActivity.class,
                TerminalImageIndexActivity.class, com.zalterix.managesystem2.client.activity.morefunction.IndexActivity.class};
        int[] buttons = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3,
                R.id.radio_button4, R.id.radio_button5};
        // Tab tags are the radio button ids written as strings, and the daily work tab (button 1)
        // is current before any click.
        assertEquals(String.valueOf(R.id.radio_button1), tabs.getCurrentTabTag());
        Activity dailyWork = null;
        for (int i = 0; i < pages.length; i++) {
            // Each tab's content intent must name its page class and carry the same user extras as
            // the home intent.
            Intent page = shadowOf(shadowOf(tabs).getSpecByTag(String.valueOf(buttons[i]))).getContentAsIntent();
            assertEquals(pages[i].getName(), page.getComponent().getClassName());
            assertEquals("sales01", page.getStringExtra("username"));
            assertEquals("SalesPromotion", page.getStringExtra("usertype"));
            main.findViewById(buttons[i]).performClick();
            assertEquals(String.valueOf(buttons[i]), tabs.getCurrentTabTag());
            // Each page is built by hand so its views can be inspected; the daily work page, index
            // 1, is kept for the checks below.
            Activity opened = TestApp.start(page);
            if (i == 1)
                dailyWork = opened;
        }

        // every entry for sales01, on three pages with a dot each; paging moves the focused dot
        assertEquals(32, entries(dailyWork).size());
        ViewGroup dots = dailyWork.findViewById(R.id.pageIndex);
        assertEquals(3, dots.getChildCount());
        ((ViewPager) dailyWork.findViewById(R.id.menuPages)).setCurrentItem(2, false);
        assertEquals(R.drawable.page_indicator, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());

        // an entry opens its screen with its extras (page 2, slot 11: store location upload)
        grids(dailyWork).get(1).performItemClick(null, 10, 10);
        Intent entry = TestApp.nextStartedActivity();
        assertEquals(com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity.class.getName(),
                entry.getComponent().getClassName());
        assertEquals("4", entry.getStringExtra("key"));
        TestApp.start(entry);

        // The back key does not leave at once: it asks for confirmation, and only the positive
        // button finishes the home screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.i18_confim_exit), shadowOf(alert()).getMessage().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // biz01 sees only the entries of its few privileges, on one page
        main = home("biz01", "654321");
        Intent page = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(String.valueOf(R.id.radio_button1))).getContentAsIntent();
        dailyWork = TestApp.start(page);
        assertEquals(Arrays.asList(dailyWork.getString(R.string.i18_daily_attendance),
                dailyWork.getString(R.string.i18_normal_salesvolumn_upload),
                dailyWork.getString(R.string.i18_salesvolumn_upload_with_consumer),
                dailyWork.getString(R.string.i18_transfer_sales),
                dailyWork.getString(R.string.i18_retail_return_upload),
                dailyWork.getString(R.string.i18_dealer_dispatchbook),
                dailyWork.getString(R.string.i18_dealer_dispatchbookbyagent),
                dailyWork.getString(R.string.i18_iqoo_dispatchbook),
                dailyWork.getString(R.string.i18_iqoo_exchange_wares)), entries(dailyWork));
        // Nine entries fit on one page, so only one dot is made.
        assertEquals(1, ((ViewGroup) dailyWork.findViewById(R.id.pageIndex)).getChildCount());
    }

    // the rules the jobs rest on

    @Test
    public void serverInputIsChecked() throws Exception {
        // The settings screen is built directly here, without going through the login screen.
        Activity setting = Robolectric.buildActivity(IPSettingActivity.class).setup().get();
        save(setting, "x", "", "1");
        assertEquals(setting.getString(R.string.i18_ip_request_not_empty), ShadowToast.getTextOfLatestToast());
        // A host under the reserved .invalid domain never resolves, so the address is rejected
        // with the address error rather than saved.
        save(setting, "x", "no-such-host.invalid", "1");
        assertEquals(setting.getString(R.string.i18_ip_error), ShadowToast.getTextOfLatestToast());
        // A port with a letter in it and one above 65535 both give the same port error.
        save(setting, "x", "127.0.0.1", "80a");
        assertEquals(setting.getString(R.string.i18_port_error), ShadowToast.getTextOfLatestToast());
        save(setting, "x", "127.0.0.1", "70000");
        assertEquals(setting.getString(R.string.i18_port_error), ShadowToast.getTextOfLatestToast());
        // moving from the name to the address field leaves the address field ready for typing
        setting.findViewById(R.id.etName).requestFocus();
        setting.findViewById(R.id.etIP).requestFocus();
        assertTrue(setting.findViewById(R.id.etIP).hasFocus());
        // an ideographic full stop is read as '.'
        save(setting, "x", "127\u30020\u30020\u30021", "8443");
        Spinner servers = next(setting, R.id.btnreturn).findViewById(R.id.spinIpList);
        servers.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://127.0.0.1:8443/", AppHelper.getServiceUrl());
    }

    @Test
    public void loginRepliesOtherThanOk() throws Exception {
        // an expired password leads to changing it, not home
        server.data().find("user", "id", "biz01").put("passwordexpired", "1");
        Activity login = Robolectric.buildActivity(YXTManageSystemActivity.class).setup().get();
        logIn(login, "biz01", "654321");
        TestBackend.waitFor(login::isFinishing);
        assertEquals(login.getString(R.string.i18_pwd_outdate_modify_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(ChangePasswordActivity.class.getName(), TestApp.nextStartedActivity().getComponent().getClassName());

        // no answer from the server
        String noAnswer = login.getString(R.string.i18_network_error_retry);
        Activity again = Robolectric.buildActivity(YXTManageSystemActivity.class).setup().get();
        // The service URL is changed after the screen is built, so its update check already went
        // to the working server and only the login goes to port 1, where no reply comes.
        AppHelper.setServiceUrl("https://127.0.0.1:1/");
        logIn(again, "biz01", "654321");
        TestBackend.waitFor(() -> noAnswer.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateIsOfferedForANewerVersion() throws Exception {
        // Raising the backend's latest version code to 2 makes the update check see a newer
        // version than the installed one.
        server.data().find("setting", "key", "lastVersionCode").put("value", "2");
        Activity login = Robolectric.buildActivity(YXTManageSystemActivity.class).setup().get();
        // the app may not install packages yet: the user is sent to allow it
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.permission_install_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, TestApp.nextStartedActivity().getAction());

        shadowOf(login.getPackageManager()).setCanRequestPackageInstalls(true);
        // With installs allowed, a new login screen repeats the update check and this time offers
        // the update dialog.
        Robolectric.buildActivity(YXTManageSystemActivity.class).setup();
        TestBackend.waitFor(() -> alert() != null);
        assertEquals(login.getString(R.string.i18_find_new_version_update), shadowOf(alert()).getTitle().toString());

        // "Update now" downloads the package and hands the saved file to the installer
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the download's progress dialog; it closes when the download ends,
        // whether it worked or not.
        Dialog download = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !download.isShowing());
        Intent install = TestApp.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI handed to the installer must resolve to the whole saved file, 22 bytes
        // long.
        assertEquals(22, login.getContentResolver().openInputStream(install.getData()).readAllBytes().length);

        // with no storage card, a package kept in a folder of the server is saved under that
        // folder in the app's files, readable but not writable by other apps
        Map<String, String> inFolder = new HashMap<>(server.data().find("file", "path", "/client-2.apk"));
        inFolder.put("path", "/apk/client-2.apk");
        server.data().rows("file").add(inFolder);
        // With external storage removed, the download has to fall back to the app's internal files
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UpdateDownloader.downloadApk(login, AppHelper.getServiceUrl() + "apk/client-2.apk");
        Dialog inFolderDownload = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !inFolderDownload.isShowing());
        assertEquals(Intent.ACTION_VIEW, TestApp.nextStartedActivity().getAction());
        Thread.sleep(500);   // the permissions are set by a separate process
        assertEquals(PosixFilePermissions.fromString("rw-r--r--"), Files.getPosixFilePermissions(
                new File(login.getFilesDir(), "apk/client-2.apk").toPath()));

        // a package path relative to a server that was never stored: the user is told, and the
        // download ends
        AppHelper.getSettingsEditor(login).remove("serviceUrl").commit();
        UpdateDownloader.downloadApk(login, "client-2.apk");
        Dialog noServer = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !noServer.isShowing());
        assertEquals(login.getString(R.string.i18_system_error_restart_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuPagesShowOnlyPermittedEntries() throws Exception {
        Intent home = TestApp.logIn("biz01", "654321");
        // none of the business queries: no page, no dot
        Activity query = TestApp.start(new Intent(home).setClass(RuntimeEnvironment.getApplication(), BusinessQueryIndexActivity.class));
        // A page whose every entry is filtered out gets neither a grid page nor a dot.
        assertEquals(0, entries(query).size());
        assertEquals(0, ((ViewGroup) query.findViewById(R.id.pageIndex)).getChildCount());
        // m101 gates the advertising picture upload, not the dispatch booking query after it
        Activity image = TestApp.start(new Intent(home).setClass(RuntimeEnvironment.getApplication(), TerminalImageIndexActivity.class));
        assertEquals(Arrays.asList(image.getString(R.string.i18_advpic_apply_upload)), entries(image));
    }

    /** Logs in from the login screen and opens the home screen it starts. */
    private static MainIndexActivity home(String user, String password) throws Exception {
        AppHelper.clearFuncPrivileges();
        return (MainIndexActivity) TestApp.start(TestApp.logIn(user, password));
    }

    /**
     * Unlike TestApp.logIn, this only fills the fields and taps the button; the caller decides
     * what to wait for.
     */
    private static void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.userid)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
    }

    /**
     * Fields are filled before the save button is clicked, and the caller reads the resulting
     * toast afterwards.
     */
    private static void save(Activity setting, String name, String ip, String port) {
        ((EditText) setting.findViewById(R.id.etName)).setText(name);
        ((EditText) setting.findViewById(R.id.etIP)).setText(ip);
        ((EditText) setting.findViewById(R.id.etPort)).setText(port);
        setting.findViewById(R.id.btnSave).performClick();
    }

    /** Picks the language in the login screen's settings and returns to a new login screen. */
    private static Activity chooseLanguage(Activity login, int position) throws Exception {
        Activity setting = next(login, R.id.btnsetting);
        ((Spinner) setting.findViewById(R.id.spinLangList)).setSelection(position);
        // The looper runs for two seconds of scheduled tasks, so the work the selection schedules
        // is done before the login screen is rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(setting, R.id.btnreturn);
    }

    /** Clicks the button and opens the screen it starts. */
    private static Activity next(Activity from, int button) throws Exception {
        // The intent is taken from the application's record of started activities, so it is
        // whichever one the click started last.
        from.findViewById(button).performClick();
        return TestApp.start(TestApp.nextStartedActivity());
    }

    private static List<GridView> grids(Activity page) {
        List<GridView> grids = new ArrayList<GridView>();
        // The page views are read from the activity's pageViews field by reflection; each one
        // holds a GridView with id menu.
        for (Object view : (List) ReflectionHelpers.getField(page, "pageViews"))
            grids.add((GridView) ((android.view.View) view).findViewById(R.id.menu));
        return grids;
    }

    private static List<String> entries(Activity page) {
        List<String> texts = new ArrayList<String>();
        // Labels come from each item map's ItemText, in page order and then slot order, which is
        // the order the assertions compare.
        for (GridView grid : grids(page))
            for (int i = 0; i < grid.getCount(); i++)
                texts.add((String) ((Map) grid.getItemAtPosition(i)).get("ItemText"));
        return texts;
    }

    private static AlertDialog alert() {
        // ProgressDialog is an AlertDialog too, so it is skipped; the first alert still showing is
        // returned, or null when none is.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
                return (AlertDialog) dialog;
        return null;
    }
}
