package com.zalterix.managesystem2.client.oaplanning;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.ShadowPostingWebView;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the OA, planning and more-function tests. */
final class OaPlanningScreens {
    private OaPlanningScreens() {
    }

    static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for a dialog that is no progress dialog: the answer to a backend call. */
    static void waitForAnswer() throws Exception {
        waitFor(() -> alert() != null && alert().isShowing() && !(alert() instanceof ProgressDialog));
    }

    /** The language the web pages are posted with (the login screen sets it). */
    static String language() {
        return AppHelper.getSettings(RuntimeEnvironment.getApplication()).getString("sys-language", "ch");
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list row and starts the screen it asks for. */
    static Activity tap(ListView list, int position) throws Exception {
        list.performItemClick(null, position, position);
        return TestApp.start(TestApp.nextStartedActivity());
    }

    /** Taps a list row whose screen starts once a backend call answers. */
    static Activity tapAndWait(ListView list, int position) throws Exception {
        list.performItemClick(null, position, position);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = TestApp.nextStartedActivity()) != null);
        return TestApp.start(next[0]);
    }

    static ShadowPostingWebView posted(Activity web) {
        ShadowPostingWebView page = Shadow.extract(web.findViewById(R.id.webView1));
        assertNotNull(page.page);
        return page;
    }
}
