package com.zalterix.managesystem2.client.terminalimage;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TableRow;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.ShadowPostingWebView;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.util.AppStorageDirs;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** Steps through the terminal-image, advertising and Taiwan serial-number screens as a user does. */
final class TerminalImageScreens {

    private TerminalImageScreens() {
    }

    /** Taps the list row and starts the screen it asks for. */
    static Activity tap(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return TestApp.start(TestApp.nextStartedActivity());
    }

    /** The message of the latest dialog ("" for none). */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    /** Presses a button of the latest dialog. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog once it is one with the view (a progress dialog may come first). */
    static AlertDialog dialogWith(int viewId) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(viewId) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What the screen's web view posted and the page it got. */
    static ShadowPostingWebView posted(Activity web) {
        return Shadow.extract(web.findViewById(R.id.webView1));
    }

    /** Takes a photo with the camera app: the screen's capture intent gets a small JPEG written where the screen expects it. */
    static void takePhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_capture).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg")) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Presses Upload and confirms; waits for the success toast. */
    static void confirmUpload(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_upload).performClick();
        assertEquals(screen.getString(R.string.i18_confirm_upload), message());
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> screen.getString(R.string.i18_photo_upload_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the receiving dealer; returns the list of the dealer dialog once it is filled. */
    static ListView openDealers(Activity sn) throws Exception {
        sn.findViewById(R.id.tv_choosegetware).performClick();
        return dialogWith(R.id.lv_getdealer).findViewById(R.id.lv_getdealer);
    }

    /** Taps the approvers; returns their dialog. */
    static AlertDialog openApprovers(Activity apply) throws Exception {
        apply.findViewById(R.id.tv_checked_person).performClick();
        return dialogWith(R.id.btnSureAdv);
    }

    /** In the approvers dialog, taps the slot and picks the approver at the position. */
    static void chooseApprover(AlertDialog approvers, int slot, int position) throws Exception {
        approvers.findViewById(slot).performClick();
        AlertDialog choose = dialogWith(R.id.lv_choose_checkperson);
        ((ListView) choose.findViewById(R.id.lv_choose_checkperson)).performItemClick(null, position, position);
        choose.findViewById(R.id.btnChooseCheck).performClick();
    }

    /** Taps the row's material cell and picks the material at the position. */
    static void chooseMaterial(TableRow row, int position) throws Exception {
        row.getChildAt(1).performClick();
        AlertDialog choose = dialogWith(R.id.lv_choose_material);
        ((ListView) choose.findViewById(R.id.lv_choose_material)).performItemClick(null, position, position);
        choose.findViewById(R.id.btnChooseMaterial).performClick();
    }
}
