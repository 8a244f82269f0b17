/*
 * Checks the rules and failure paths of the ticket list, ticket photo upload, advertising apply
 * and Taiwan serial-number screens, each built directly from an intent with Robolectric rather
 * than reached through the menus. setUp starts the backend and caches a token it issued for the
 * sales user, so the screens run with a session without a login. Network failures come from
 * serverDown, which stops the server, and serverUp, which restarts it on the same port with a
 * newly issued token. For that reason server and port are mutable fields shared by the tests and
 * their helpers.
 */
package com.zalterix.managesystem2.client.terminalimage;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static com.zalterix.managesystem2.client.terminalimage.TerminalImageScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.taiwan.TaiwanSnInsertSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.AdvApplyActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.TicketListActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.TicketPicUploadActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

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

import backend.StandInServer;

/** The rules and error paths of the terminal-image, advertising apply and Taiwan serial-number screens. */
@RunWith(RobolectricTestRunner.class)
public class TerminalImageRulesTest {
    /**
     * serverUp replaces this field after a simulated outage; tearDown stops whichever instance is
     * current.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        AppHelper.cachedString = server.issueToken("sales01");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(server);
    }

    /**
     * Uses type "all", whose title is the image-check one, and checks that the search filters
     * titles but is dropped when the list is refreshed.
     */
    @Test
    public void ticketListOfAnyTypeSearchesTheTitles() throws Exception {
        Activity tickets = Robolectric.buildActivity(TicketListActivity.class, new Intent().putExtra("type", "all")).setup().get();
        assertEquals(tickets.getString(R.string.i18_image_check_photograph), text(tickets, R.id.tvtitle));
        EditText search = tickets.findViewById(R.id.et_search);
        ListView list = tickets.findViewById(R.id.cornerListView);
        // Six rows, counting the refresh row at the end.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("LIGHT");
        // The search ignores case: "LIGHT" matches one title, and the refresh row stays last,
        // giving two rows.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Light box reached North Gate Mobile", list.getAdapter().getItem(0));
        assertEquals(tickets.getString(R.string.i18_refresh), list.getAdapter().getItem(1));
        // Tapping the refresh row clears and hides the search field, then reloads the full list.
        list.performItemClick(null, 1, 1);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, search.getVisibility());
        waitFor(() -> list.getAdapter().getCount() == 6);
    }

    @Test
    public void ticketUploadShowsWhatGoesWrong() throws Exception {
        Activity missing = upload("T999");
        // An unknown ticket id brings the backend's message in a dialog; its negative button
        // closes the screen.
        waitFor(() -> "No ticket T999.".equals(message()));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(missing.isFinishing());

        Activity upload = upload("T301");
        waitFor(() -> upload.<Spinner>findViewById(R.id.spin_pictype).getCount() == 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        upload.findViewById(R.id.btn_capture).performClick();
        // With storage removed, the capture button only shows a toast; storage is mounted again
        // before the real photo.
        assertEquals(upload.getString(R.string.i18_temporarily_not_take_picture), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        takePhoto(upload);
        // the ticket's picture types are withdrawn meanwhile: the reason comes as a toast
        server.data().rows("ticketpictype").clear();
        upload.findViewById(R.id.btn_upload).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // 31 is the type id behind the spinner's default selection for ticket T301.
        waitFor(() -> "No picture type 31 for this ticket.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Saving needs an approver and a material in every row. Approver slots must be filled in
     * order, rows can be added only once a material is chosen, and cell 0 removes a row.
     */
    @Test
    public void advertisingApplyNeedsApproversInOrderAndMaterials() throws Exception {
        Activity apply = apply();
        apply.findViewById(R.id.btnAdvApply).performClick();
        assertEquals(apply.getString(R.string.i18_cannot_empty_checked), ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.img_addRow).performClick();
        assertEquals(apply.getString(R.string.i18_choose_material_first), ShadowToast.getTextOfLatestToast());

        AlertDialog approvers = openApprovers(apply);
        // The second slot will not open until the first slot has an approver.
        approvers.findViewById(R.id.tv_checked_person_two).performClick();
        assertEquals(apply.getString(R.string.i18_choose_last_checked), ShadowToast.getTextOfLatestToast());
        chooseApprover(approvers, R.id.tv_checked_person_one, 0);
        approvers.findViewById(R.id.btnSureAdv).performClick();
        TableLayout table = apply.findViewById(R.id.tl_adv);
        chooseMaterial((TableRow) table.getChildAt(1), 0);
        apply.findViewById(R.id.img_addRow).performClick();
        // The header plus two material rows.
        assertEquals(3, table.getChildCount());
        apply.findViewById(R.id.btnAdvApply).performClick();
        // The new, empty row blocks saving even though the first row has a material.
        assertEquals(apply.getString(R.string.i18_material_cannot_empty), ShadowToast.getTextOfLatestToast());
        ((TableRow) table.getChildAt(2)).getChildAt(0).performClick();
        // Cell 0 removed the second row, leaving the header and the first row.
        assertEquals(2, table.getChildCount());
    }

    @Test
    public void clearedApproversAreNotSent() throws Exception {
        Activity apply = apply();
        AlertDialog approvers = openApprovers(apply);
        chooseApprover(approvers, R.id.tv_checked_person_one, 0);
        chooseApprover(approvers, R.id.tv_checked_person_two, 0);
        approvers.findViewById(R.id.btnSureAdv).performClick();
        // Both chosen approvers appear, joined by a comma.
        assertEquals("WangLi,LiuMei", text(apply, R.id.tv_checked_person));
        approvers = openApprovers(apply);
        // Clear empties both slots, so only the approver chosen next is kept.
        approvers.findViewById(R.id.btnClearAdv).performClick();
        chooseApprover(approvers, R.id.tv_checked_person_one, 1);
        approvers.findViewById(R.id.btnSureAdv).performClick();
        assertEquals("ChenHao", text(apply, R.id.tv_checked_person));
        chooseMaterial((TableRow) ((TableLayout) apply.findViewById(R.id.tl_adv)).getChildAt(1), 0);
        apply.findViewById(R.id.btnAdvApply).performClick();
        // The backend already held one order, so the new order is the second row.
        waitFor(() -> server.data().rows("advapplyorder").size() == 2);
        // Only AP2, the approver at list position 1, is sent; the cleared approvers are not.
        assertEquals("AP2", server.data().rows("advapplyorder").get(1).get("approvers"));
    }

    @Test
    public void retryAfterAFailedSaveResendsTheOrder() throws Exception {
        Activity apply = apply();
        AlertDialog approvers = openApprovers(apply);
        chooseApprover(approvers, R.id.tv_checked_person_one, 0);
        approvers.findViewById(R.id.btnSureAdv).performClick();
        chooseMaterial((TableRow) ((TableLayout) apply.findViewById(R.id.tl_adv)).getChildAt(1), 2);
        // With the server stopped, the save fails and a dialog offers a retry; its positive button
        // resends the order only after serverUp.
        serverDown();
        apply.findViewById(R.id.btnAdvApply).performClick();
        waitFor(() -> apply.getString(R.string.i18_network_error_retry).equals(message()));
        serverUp();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Order " + text(apply, R.id.tv_ordercode_adv)));
        // Untouched spinners and cells are sent as single spaces, so all fields are still present
        // between the commas.
        assertEquals("AM3, , , , , , ,-", server.data().rows("advapplyorder").get(1).get("detail"));
    }

    @Test
    public void serialNumbersAreCheckedBeforeTheyAreAdded() throws Exception {
        Activity sn = Robolectric.buildActivity(TaiwanSnInsertSelectDealerActivity.class).setup().get();
        EditText input = sn.findViewById(R.id.et_sn);
        ViewGroup tags = sn.findViewById(R.id.flowtag_notice);
        // A serial repeated within one input is rejected, whichever comma separates the copies.
        add(sn, "A1,B2，A1");
        assertEquals(sn.getString(R.string.i18_serial_num_issame), ShadowToast.getTextOfLatestToast());
        // Input made only of separators counts as empty.
        add(sn, ",，");
        assertEquals(sn.getString(R.string.i18_serial_num_cannot_null), ShadowToast.getTextOfLatestToast());
        // Valid serials become tags, and the input field is cleared.
        add(sn, "A1,B2");
        assertEquals(2, tags.getChildCount());
        assertEquals("", input.getText().toString());
        add(sn, "C3,B2");
        // Because B2 is already a tag, the whole input is rejected, so C3 is not added either.
        assertEquals(sn.getString(R.string.i18_serial_num_exits), ShadowToast.getTextOfLatestToast());
        // Tapping a tag removes only that tag; btn_clearsn then removes all of them.
        tags.getChildAt(0).performClick();
        assertEquals(1, tags.getChildCount());
        sn.findViewById(R.id.btn_clearsn).performClick();
        assertEquals(0, tags.getChildCount());

        openDealers(sn).performItemClick(null, 1, 1);
        sn.findViewById(R.id.btn_commit).performClick();
        // With a dealer chosen but no serials, the commit is refused with a toast.
        assertEquals(sn.getString(R.string.i18_please_add_sn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryAfterAFailedDispatchResendsIt() throws Exception {
        Activity sn = Robolectric.buildActivity(TaiwanSnInsertSelectDealerActivity.class).setup().get();
        openDealers(sn).performItemClick(null, 1, 1);
        add(sn, "SN20001");
        serverDown();
        sn.findViewById(R.id.btn_commit).performClick();
        // The failed dispatch shows the network retry dialog; pressing its positive button after
        // serverUp sends the serial once.
        waitFor(() -> sn.getString(R.string.i18_network_error_retry).equals(message()));
        serverUp();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.data().rows("taiwandispatch").size() == 1);
        // Dealer position 1 in the dialog maps to dealer id 1002.
        assertEquals("1002", server.data().rows("taiwandispatch").get(0).get("dealerid"));
    }

    /**
     * Builds the upload screen for a random-check ticket of a fixed dealer; only the ticket id
     * varies.
     */
    private Activity upload(String ticket) {
        Intent intent = new Intent().putExtra("type", "randomcheck").putExtra("ticketID", ticket)
                .putExtra("notice", "Check").putExtra("dealercode", "D1006");
        return Robolectric.buildActivity(TicketPicUploadActivity.class, intent).setup().get();
    }

    private Activity apply() throws Exception {
        Intent intent = new Intent().putExtra("dealerid", "1001").putExtra("dealer", "North Gate Mobile");
        Activity apply = Robolectric.buildActivity(AdvApplyActivity.class, intent).setup().get();
        TableRow row = (TableRow) ((TableLayout) apply.findViewById(R.id.tl_adv)).getChildAt(1);
        // Returns only once the order code and the first row's spinner adapter have loaded, so the
        // tests can act on the row.
        waitFor(() -> text(apply, R.id.tv_ordercode_adv).startsWith("ADV") && ((Spinner) row.getChildAt(3)).getAdapter() != null);
        return apply;
    }

    private static void add(Activity sn, String serials) {
        ((EditText) sn.findViewById(R.id.et_sn)).setText(serials);
        sn.findViewById(R.id.btn_addsnnumber).performClick();
    }

    /**
     * Port of the stopped server, kept so that serverUp reopens at the address the app already
     * uses.
     */
    private int port;

    /** The backend goes away (a network failure for the app). */
    private void serverDown() {
        port = server.port();
        server.stop();
    }

    /** The backend is back at the same address; the user's session is renewed. */
    private void serverUp() throws Exception {
        server = StandInServer.start(port);
        AppHelper.cachedString = server.issueToken("sales01");
    }
}
