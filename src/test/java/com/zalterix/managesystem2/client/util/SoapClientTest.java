package com.zalterix.managesystem2.client.util;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SoapClientTest {

    private Activity activity;
    private StandInServer server;

    /**
     * Records the last result list and how often onStart, onRetry and onBack ran, so the tests can
     * wait on and assert them.
     */
    static class Recorder extends SoapClient.ResultCallback {
        List result;
        int starts, retries, backs;

        @Override
        public void onStart() {
            starts++;
        }

        @Override
        public void onResult(List result) {
            this.result = result;
        }

        @Override
        public void onRetry() {
            retries++;
        }

        @Override
        public void onBack() {
            backs++;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestBackend.start(activity);
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(server);
    }

    private Recorder call(String service, String method, HashMap params, boolean showRetry) throws Exception {
        final Recorder cb = new Recorder();
        SoapClient.callSoapAsync(activity, service, method, params,
                SoapClient.createResultHandler(activity, cb, showRetry));
        // Each Recorder is new, so starts == 1 means this call's handler has begun; the tests
        // inspect results and dialogs after it.
        waitFor(() -> cb.starts == 1);
        return cb;
    }

    private static HashMap<String, String> login(String user, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", user);
        params.put("password", password);
        params.put("version", "1");
        return params;
    }

    private static AlertDialog latestDialog() {
        // The dialog shown last, where the handler puts its error or relogin prompt.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void callComesBackAsTheReplyList() throws Exception {
        Recorder cb = call(activity.getString(R.string.app_service_usermanage), "Login",
                login("sales01", "123456"), true);

        // The reply's first entry is the status, then the data: [1] holds the token JSON with the
        // user id, and [5] is SalesPromotion.
        assertEquals("OK", cb.result.get(0));
        assertTrue(cb.result.get(1).toString().contains("\"userid\":\"sales01\""));
        assertEquals("SalesPromotion", cb.result.get(5));
        // A successful call opens no dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void expiredTokenOpensReloginWhoseLoginRetriesTheCall() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceToken", server.issueToken("sales01"));
        // The token issued a line ago becomes unknown to the server, which then fails the call as
        // login expired.
        server.expireTokens();
        Recorder cb = call(activity.getString(R.string.app_service_baseinfo), "GetDealerlistForCache", params, true);

        assertNull(cb.result);
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.i18_login_failure), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, which shows the login popup.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        ((EditText) view.findViewById(R.id.userid)).setText("sales01");
        ((EditText) view.findViewById(R.id.password)).setText("123456");
        // Logging in here with a valid password makes the handler call onRetry, as awaited below.
        view.findViewById(R.id.btnlogin).performClick();

        waitFor(() -> cb.retries == 1);
        // The relogin keeps the new token both in AppHelper.cachedString and in the lastToken
        // setting, and the server knows it as sales01's.
        String token = AppHelper.cachedString;
        assertEquals("sales01", server.userOfToken(token));
        assertEquals(token, AppHelper.getSettings(activity).getString("lastToken", ""));
        // The popup closes once the login has succeeded.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void status003ShowsItsMessageAndOtherStatusesASystemError() throws Exception {
        Recorder cb = call(activity.getString(R.string.app_service_usermanage), "NoSuchMethod", new HashMap(), false);
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.i18_errorinfo), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("NoSuchMethod"));
        // Called with showRetry false, so the error dialog hides its retry button and only the
        // back button remains.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The back button leads to onBack once.
        assertEquals(1, cb.backs);

        // a wrong password is "001", which a screen's handler shows as a system error
        cb = call(activity.getString(R.string.app_service_usermanage), "Login", login("sales01", "wrong"), true);
        assertNull(cb.result);
        // Unlike the failure in the first half, this one's own message is not shown.
        assertEquals(activity.getString(R.string.i18_system_error_retry),
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void stoppedServerShowsNetworkErrorWithRetry() throws Exception {
        // With nothing listening, the request fails before any reply, which the handler shows as a
        // network error.
        server.stop();
        Recorder cb = call(activity.getString(R.string.app_service_usermanage), "Login",
                login("sales01", "123456"), true);

        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.i18_network_error_retry), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.i18_retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pressing Retry reaches onRetry once.
        assertEquals(1, cb.retries);

        cb = call(activity.getString(R.string.app_service_usermanage), "Login", login("sales01", "123456"), false);
        // The same failure with showRetry false hides the Retry button.
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }
}
