/*
 * Drives the terminal-image jobs end to end under Robolectric: each test logs in, opens a menu
 * entry, walks through lists, upload screens, web pages and dialogs with the TerminalImageScreens
 * helpers, and then checks both the screen text and the rows the backend recorded. setUp starts
 * the backend with the application context before logging in, and the home intent from that login
 * is the starting point for every menu entry. Storage is marked mounted because each photo step
 * writes a JPEG into the app's image directory. Web screens are checked through
 * ShadowPostingWebView, which records the URL, body and page of each post.
 */
package com.zalterix.managesystem2.client.terminalimage;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.terminalimage.TerminalImageScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.ShadowPostingWebView;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.TerminalImageIndexActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.AdvertisingIndexActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.IndexActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import backend.StandInServer;

/** The terminal-image jobs, from the menu of the terminal-image tab against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class TerminalImageJobsTest {
    /**
     * Backend for the current test; its data() tables are where uploads, orders and web posts are
     * asserted.
     */
    private StandInServer server;
    /**
     * Intent returned by the login; every TestApp.openMenuEntry call starts from it.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        home = TestApp.logIn("sales01", "123456");
        // With mounted storage the capture button opens the camera; with storage removed the
        // upload screen shows a toast instead, as the rules test checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    /**
     * Opens the first asset ticket and checks that an upload without a photo is refused. It then
     * uploads a photo of the second picture type, checks that the type's count shows in the
     * spinner label and in the backend row, and finally opens and leaves the dealer's
     * bar-combination page.
     */
    @Test
    public void assetTicketPhotoIsUploaded() throws Exception {
        Activity tickets = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_asset_reach_store_photograph);
        ListView list = tickets.findViewById(R.id.cornerListView);
        // The list loads asynchronously; waitFor polls until the adapter holds three rows, so the
        // tap acts on loaded data.
        waitFor(() -> list.getAdapter().getCount() == 3);
        Activity upload = tap(list, 0);
        Spinner types = upload.findViewById(R.id.spin_pictype);
        // The ticket has two picture types; position 1 is picked later, and its label becomes
        // "Counter (1)" once one photo is stored.
        waitFor(() -> types.getCount() == 2);
        // The notice joins the ticket title, a newline, the localized check-detail label and the
        // detail text.
        assertEquals("Light box reached North Gate Mobile\n" + upload.getString(R.string.i18_check_detail)
                + ":Photograph the light box and the counter in place", text(upload, R.id.tv_notice));
        LinearLayout materials = upload.findViewById(R.id.table_content);
        waitFor(() -> materials.getChildCount() == 2);

        upload.findViewById(R.id.btn_upload).performClick();
        // Pressing upload before any photo is taken only opens a dialog asking for a photo.
        assertEquals(upload.getString(R.string.i18_plesse_select_photo), message());

        takePhoto(upload);
        types.setSelection(1);
        confirmUpload(upload);
        // Waiting for the relabelled spinner item also ensures that the backend row read below
        // exists.
        waitFor(() -> "Counter (1)".equals(types.getItemAtPosition(1)));
        Map<String, String> picture = server.data().rows("ticketpicture").get(0);
        assertEquals("T101", picture.get("owner"));
        // Spinner position 1 maps to type "12", so the backend stores the type's id, not the
        // position.
        assertEquals("12", picture.get("type"));

        // the bar combination page of the ticket's dealer
        upload.findViewById(R.id.btn_setbarcombine).performClick();
        // The button starts the web screen for a result; TestApp.start builds that screen from the
        // recorded intent.
        Intent page = shadowOf(upload).getNextStartedActivityForResult().intent;
        Activity web = TestApp.start(page);
        assertEquals(server.serviceUrl() + "web/SetInterminallist.aspx", posted(web).postedUrl);
        assertTrue(posted(web).page.contains("D1001"));
        web.findViewById(R.id.btnreturn).performClick();
        // Leaving the page through its return button sets result code 3 for the caller.
        assertEquals(3, shadowOf(web).getResultCode());
    }

    /**
     * Takes the same ticket upload path from the older IndexActivity menu, with a typed
     * introduction that must be stored with the picture.
     */
    @Test
    public void ticketPhotoWithIntroductionFromTheOlderMenu() throws Exception {
        Activity menu = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Row 3 of the older menu opens the background-picture tickets, as the title check below
        // confirms.
        Activity tickets = tap(menu.findViewById(R.id.cornerListView), 3);
        assertEquals(menu.getString(R.string.i18_product_area_background_picture_modify_photograph), text(tickets, R.id.tvtitle));
        ListView list = tickets.findViewById(R.id.cornerListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Activity upload = tap(list, 0);
        Spinner types = upload.findViewById(R.id.spin_pictype);
        // Only one picture type exists here, so position 0 stays selected and no setSelection is
        // needed.
        waitFor(() -> types.getCount() == 1);
        takePhoto(upload);
        ((EditText) upload.findViewById(R.id.et_introduce)).setText("Wall finished");
        confirmUpload(upload);
        waitFor(() -> "Background wall (1)".equals(types.getItemAtPosition(0)));
        // The text typed into et_introduce arrives in the picture row's introduce field.
        assertEquals("Wall finished", server.data().rows("ticketpicture").get(0).get("introduce"));
    }

    @Test
    public void storeImageRectificationSuggestionPage() throws Exception {
        Activity page = dealerPage(R.string.i18_store_image_rectify_suggestion, "Riverside Phones");
        ShadowPostingWebView web = posted(page);
        assertEquals(server.serviceUrl() + "web/StoreTicketComment.aspx", web.postedUrl);
        // The body holds other form fields around the dealer code, so only the
        // "&dealercode=D1002&language=" fragment is checked.
        assertTrue(web.postedBody.contains("&dealercode=D1002&language="));
        // Clearing postedUrl makes the next assertion prove that the refresh posts again, rather
        // than pass on the earlier value.
        web.postedUrl = null;
        page.findViewById(R.id.btn_refresh).performClick();
        assertEquals(server.serviceUrl() + "web/StoreTicketComment.aspx", web.postedUrl);
        // The backend logs each web post in a "web:" table; two rows mean the first load plus the
        // refresh.
        assertEquals(2, server.data().rows("web:StoreTicketComment").size());
    }

    @Test
    public void storeImageViewPage() throws Exception {
        Activity page = dealerPage(R.string.i18_store_image_view, "Hilltop Digital");
        assertEquals(server.serviceUrl() + "web/TerminalInfo.aspx", posted(page).postedUrl);
        // The logged post carries the code of the one dealer left by the search.
        assertEquals("D1006", server.data().rows("web:TerminalInfo").get(0).get("dealercode"));
    }

    @Test
    public void assetCountCheckPage() throws Exception {
        Activity checks = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_asset_count_check);
        ListView list = checks.findViewById(R.id.cornerListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // List rows are plain strings that join the check title and the dealer name.
        assertEquals("November asset count Lakeside Communications", list.getAdapter().getItem(1));
        Activity page = tap(list, 1);
        assertEquals(server.serviceUrl() + "web/MaterialCountCheck.aspx", posted(page).postedUrl);
        Map<String, String> fields = server.data().rows("web:MaterialCountCheck").get(0);
        // The page is posted with the dealer's numeric id and the check order id of row 1, not
        // with the dealer code.
        assertEquals("1008", fields.get("dealerid"));
        assertEquals("CC2", fields.get("checkorderid"));
    }

    @Test
    public void photographGuidePage() throws Exception {
        Activity page = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_photograph_guide);
        assertEquals(server.serviceUrl() + "web/PhotographGuide.aspx", posted(page).postedUrl);
        // The body is exactly the URL-encoded session token plus the language setting, which falls
        // back to "ch" when unset.
        assertEquals("servicetoken=" + Uri.encode(AppHelper.cachedString) + "&language=" + AppHelper.getSettings(page).getString("sys-language", "ch"),
                posted(page).postedBody);
        assertTrue(posted(page).page.contains("PhotographGuide"));
    }

    /**
     * Goes two list levels deep, orders then their lines, and uploads a photo for the first line.
     */
    @Test
    public void selfMadeAdvertisingInstallPhotoIsUploaded() throws Exception {
        Activity orders = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_self_made_advertise_install_photograph);
        ListView list = orders.findViewById(R.id.cornerListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        Activity lines = tap(list, 0);
        ListView lineList = lines.findViewById(R.id.cornerListView);
        waitFor(() -> lineList.getAdapter().getCount() == 3);
        Activity upload = tap(lineList, 0);
        assertEquals("Photograph the poster on the entrance door", text(upload, R.id.tv_notice));
        takePhoto(upload);
        ((Spinner) upload.findViewById(R.id.spin_pictype)).setSelection(1);
        confirmUpload(upload);
        // Spinner position 1 is stored as type "2".
        assertEquals("2", server.data().rows("advsupplypicture").get(0).get("type"));

        // A null view is enough for performItemClick to trigger the refresh row at position 2.
        lineList.performItemClick(null, 2, 2); // refresh
        // Each line item is a String[]; index 6 holds the photo count text, which reads "Photos:
        // 1" only after the reload.
        waitFor(() -> lineList.getAdapter().getCount() == 3
                && "Photos: 1".equals(((String[]) lineList.getAdapter().getItem(0))[6]));
    }

    @Test
    public void fitmentCheckPhotoIsUploaded() throws Exception {
        Activity orders = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_fitment_check_photo_upload);
        ListView list = orders.findViewById(R.id.cornerListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        Activity upload = tap(list, 0);
        // This notice uses the check-mind label instead of the check-detail label used for asset
        // tickets.
        assertEquals("Counter refit Riverside Phones\n" + upload.getString(R.string.i18_checkmind) + ":Redo the counter lighting",
                text(upload, R.id.tv_notice));
        Spinner kinds = upload.findViewById(R.id.spin_pictype);
        waitFor(() -> kinds.getCount() == 3);
        takePhoto(upload);
        kinds.setSelection(2);
        confirmUpload(upload);
        // Only the chosen kind at position 2 gains the "(1)" suffix after the upload.
        waitFor(() -> "Lighting (1)".equals(kinds.getItemAtPosition(2)));
    }

    @Test
    public void advertisingMaterialApplyIsSaved() throws Exception {
        Activity dealers = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_adv_apply);
        // Idles the main looper for 200 ms first, so that delayed work on the dealer screen runs
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView list = dealers.findViewById(R.id.cornerListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        ((EditText) dealers.findViewById(R.id.et_search)).setText("River");
        // The "River" search typed above leaves the wanted dealer at position 0.
        Activity apply = tap(list, 0);
        // Table row 0 is the header. In row 1, cell 1 opens the material choice, cells 2 and 3 are
        // spinners, and cells 4 to 7 are edit texts.
        TableRow row = (TableRow) ((TableLayout) apply.findViewById(R.id.tl_adv)).getChildAt(1);
        // Waits for both the generated order code and the adapter of spinner 3, since the two load
        // separately.
        waitFor(() -> text(apply, R.id.tv_ordercode_adv).startsWith("ADV") && ((Spinner) row.getChildAt(3)).getAdapter() != null);
        String code = text(apply, R.id.tv_ordercode_adv);

        // Fills only the first approver slot; confirming writes the approver's name into the apply
        // screen.
        AlertDialog approvers = openApprovers(apply);
        chooseApprover(approvers, R.id.tv_checked_person_one, 0);
        approvers.findViewById(R.id.btnSureAdv).performClick();
        assertEquals("WangLi", text(apply, R.id.tv_checked_person));
        chooseMaterial(row, 1);
        ((Spinner) row.getChildAt(2)).setSelection(2);
        ((Spinner) row.getChildAt(3)).setSelection(1);
        // Typed into cells 4 to 7 in this order; they reappear in the same order in the saved
        // detail.
        String[] cells = {"120", "80", "2", "Entrance"};
        for (int i = 0; i < 4; i++)
            ((EditText) row.getChildAt(4 + i)).setText(cells[i]);
        ((EditText) apply.findViewById(R.id.edit_address)).setText("8 River Road");
        apply.findViewById(R.id.btnAdvApply).performClick();
        // The success dialog's message begins with "Order " and the code shown on the screen.
        waitFor(() -> message().startsWith("Order " + code));

        Map<String, String> order = server.data().find("advapplyorder", "code", code);
        // The detail is comma-joined: the material code, one value per spinner, the four typed
        // cells, and a final "-".
        assertEquals("AM2,V,I,120,80,2,Entrance,-", order.get("detail"));
        // Approvers are saved as ids such as "AP1", not as the names shown on screen.
        assertEquals("AP1", order.get("approvers"));
        assertEquals("1002", order.get("dealerid"));
        // upload its pictures now
        press(AlertDialog.BUTTON_NEUTRAL);
        Activity upload = TestApp.start(TestApp.nextStartedActivity());
        assertEquals(code + "\nRiverside Phones", text(upload, R.id.tv_notice));
        assertTrue(apply.isFinishing());
        takePhoto(upload);
        confirmUpload(upload);
        // The picture row's owner is the order's backend id, which ties the photo to the order.
        assertEquals(order.get("id"), server.data().rows("advapplypicture").get(0).get("owner"));
    }

    @Test
    public void advertisingPictureUploadAndDispatchBookings() throws Exception {
        Activity orders = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_advpic_apply_upload);
        ListView list = orders.findViewById(R.id.lv_adv_ordercode);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Activity upload = tap(list, 0);
        assertEquals("ADV20261101001\nRiverside Phones\nPhotos: 0", text(upload, R.id.tv_notice));
        takePhoto(upload);
        confirmUpload(upload);
        // The owner "1" is the id of the first listed order.
        assertEquals("1", server.data().rows("advapplypicture").get(0).get("owner"));

        Activity bookings = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, R.string.i18_adv_dispatchbookingquery);
        TableLayout table = bookings.findViewById(R.id.tableAdvquery);
        waitFor(() -> table.getChildCount() == 1);
        TableRow row = (TableRow) table.getChildAt(0);
        // Each booking row has six cells; cell 2 holds the material name and cell 5 the booking
        // text.
        assertEquals(6, row.getChildCount());
        assertEquals("Door poster", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("Booked for 2026-11-20", ((TextView) row.getChildAt(5)).getText().toString());
    }

    @Test
    public void selfMadeMaterialPageHandsItsIdToThePhotoUpload() throws Exception {
        Activity menu = Robolectric.buildActivity(AdvertisingIndexActivity.class,
                new Intent().putExtra("dealercode", "D1001")).setup().get();
        Activity add = tap(menu.findViewById(R.id.cornerListView), 0);
        ShadowPostingWebView web = posted(add);
        assertEquals(server.serviceUrl() + "web/Advertising.aspx", web.postedUrl);
        assertEquals("D1001", server.data().rows("web:Advertising").get(0).get("dealercode"));
        // The page's JavaScript bridge is registered under "android"; the test calls finishadv by
        // reflection, as the page's script would.
        Object script = web.getJavascriptInterface("android");
        Method finishadv = script.getClass().getMethod("finishadv", String.class);
        // Access checks are turned off in case the bridge class is not public, so that invoke
        // succeeds.
        finishadv.setAccessible(true);
        // Without @JavascriptInterface, a WebView on API 17 and later would not expose the method
        // to the page.
        assertTrue(finishadv.isAnnotationPresent(JavascriptInterface.class));
        // "AD2" finishes the page and starts the photo upload for that material.
        finishadv.invoke(script, "AD2");
        assertTrue(add.isFinishing());
        Activity upload = TestApp.start(TestApp.nextStartedActivity());
        Spinner types = upload.findViewById(R.id.spin_pictype);
        waitFor(() -> types.getCount() == 2);
        takePhoto(upload);
        types.setSelection(1);
        confirmUpload(upload);
        waitFor(() -> "Close-up (1)".equals(types.getItemAtPosition(1)));

        // The second menu row lists the existing materials, each shown as code(name).
        Activity materials = tap(menu.findViewById(R.id.cornerListView), 1);
        ListView list = materials.findViewById(R.id.cornerListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("ZM002(Counter card)", list.getAdapter().getItem(1));
        Activity again = tap(list, 1);
        // The notice holds three localized label:value lines: number, name and content.
        assertEquals(again.getString(R.string.i18_number) + ":ZM002\n" + again.getString(R.string.i18_name) + ":Counter card\n"
                + again.getString(R.string.i18_content) + ":New phone prices", text(again, R.id.tv_notice));
    }

    @Test
    public void terminalInvestShowsItsNoFunctionPage() {
        // The fully qualified name picks the terminalinvest IndexActivity, which shares its simple
        // name with the imported terminal-image one.
        Activity invest = Robolectric.buildActivity(com.zalterix.managesystem2.client.activity.terminalinvest.IndexActivity.class)
                .setup().get();
        // The first child of the content view is the page, and its first child holds the
        // no-function text.
        ViewGroup page = (ViewGroup) ((ViewGroup) invest.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(invest.getString(R.string.i18_no_function_notice), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void taiwanSerialNumbersAreDispatched() throws Exception {
        Activity sn = TestApp.openMenuEntry(DailyWorkIndexActivity.class, home, R.string.i18_material_sn_input);
        sn.findViewById(R.id.btn_commit).performClick();
        // Committing before a receiving dealer is chosen gives a toast and sends nothing.
        assertEquals(sn.getString(R.string.i18_please_select_receivedealer), ShadowToast.getTextOfLatestToast());
        ListView dealers = openDealers(sn);
        assertEquals(6, dealers.getAdapter().getCount());
        dealers.performItemClick(null, 0, 0);
        Spinner warehouses = sn.findViewById(R.id.sp_warehouse);
        assertEquals("North Gate Back Room", warehouses.getItemAtPosition(1));
        warehouses.setSelection(1);
        ((EditText) sn.findViewById(R.id.et_sn)).setText("SN10001,SN10002，SN10003");
        // The input mixes an ASCII comma with a full-width comma; both split it, giving three
        // tags.
        sn.findViewById(R.id.btn_addsnnumber).performClick();
        assertEquals(3, ((ViewGroup) sn.findViewById(R.id.flowtag_notice)).getChildCount());
        // looking at another dealer without choosing keeps the chosen one
        openDealers(sn);
        ((EditText) dialogWith(R.id.et_search).findViewById(R.id.et_search)).setText("lake");
        // The latest dialog is the reopened dealer dialog, so its close icon dismisses it without
        // choosing.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.img_close).performClick();
        ((EditText) sn.findViewById(R.id.et_remark)).setText("Spare units");

        sn.findViewById(R.id.btn_commit).performClick();
        // The backend writes one dispatch row per serial number.
        waitFor(() -> server.data().rows("taiwandispatch").size() == 3);
        waitFor(() -> message().endsWith("3 serial numbers to North Gate Mobile, North Gate Back Room."));
        Map<String, String> first = server.data().rows("taiwandispatch").get(0);
        // Joining four fields checks them in one assertion: serial, dealer id, warehouse id and
        // remark.
        assertEquals("SN10001 1001 H102 Spare units",
                first.get("sn") + " " + first.get("dealerid") + " " + first.get("warehouseid") + " " + first.get("remark"));
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive button of the result dialog finishes the screen.
        assertTrue(sn.isFinishing());
    }

    /** Opens a dealer list entry of the menu, searches for the dealer and taps it; returns the web screen. */
    private Activity dealerPage(int label, String dealer) throws Exception {
        Activity dealers = TestApp.openMenuEntry(TerminalImageIndexActivity.class, home, label);
        ListView list = dealers.findViewById(R.id.cornerListView);
        waitFor(() -> list.getAdapter().getCount() == 6);
        ((EditText) dealers.findViewById(R.id.et_search)).setText(dealer.toLowerCase());
        // The query is lowercased, so the filter must match regardless of case; exactly one row
        // must remain.
        assertEquals(1, list.getAdapter().getCount());
        return tap(list, 0);
    }
}
