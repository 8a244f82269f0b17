/*
 * Robolectric tests drive the barcode scanner screen the way the serial-number and member screens
 * use it: the camera permission flow, camera setup, decoding of preview frames and the list handed
 * back to the caller. A caller's scan button is tapped and its for-result intent captured,
 * TestApp.start builds the scanner, answerPermission feeds the system's answer, and startCamera
 * fires the preview surface callbacks and takes the opened camera from the screen. scan then lets
 * autofocus succeed and feeds a frame built by frame(), and returnTo hands the scanner's result to
 * the caller as the platform would. The camera must be started before frame() reads its preview
 * size. The helpers read the private fields cameraManager, camera, cropHeight and soundPool by
 * reflection, so renaming them breaks these tests.
 */
package com.zalterix.managesystem2.client.barcode;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.BusinessQueryIndexActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.activity.store.MemberinfoAppendOrderActivity;
import com.zalterix.managesystem2.client.activity.store.MemberinfoAppendResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import backend.StandInServer;

/** Barcode scanning as the serial-number screens use it: the camera screen, its permission and its decoder. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanJobsTest {

    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    @Test
    public void oneScannedCodeGoesToTheMemberPointsScreen() throws Exception {
        TestApp.logIn("sales01", "123456");
        Activity order = Robolectric.buildActivity(MemberinfoAppendOrderActivity.class, new Intent()
                .putExtra("membercode", "M0001").putExtra("dealercode", "D1005").putExtra("warenames", "Phone A1,")).setup().get();
        Intent scan = tapScan(order);
        // The member screen asks for a single code.
        assertFalse(scan.getBooleanExtra("multiple", true));
        ScanBarCodeActivity scanner = (ScanBarCodeActivity) TestApp.start(scan);
        answerPermission(scanner, true, false);
        Camera camera = startCamera(scanner);

        // In single mode the first code is counted, toasted and beeped, and the screen finishes
        // with it at once.
        scan(scanner, camera, frame("SN90004", camera, false));
        assertEquals("Scanned: 1\n", text(scanner, R.id.txtScanResultTop));
        assertEquals("Latest scans：\nSN90004\n", text(scanner, R.id.txtScanResult));
        assertEquals("Scanned", ShadowToast.getTextOfLatestToast());
        assertTrue(beeped(scanner));
        assertTrue(scanner.isFinishing());

        // The scanned code lands in the caller's code field, which OK sends to the server.
        returnTo(order, scan, scanner);
        assertEquals("SN90004", text(order, R.id.et_code));
        order.findViewById(R.id.btn_ok).performClick();
        Intent[] result = new Intent[1];
        // Polls started screens until the result screen appears, skipping others; the array holds
        // the match because the lambda can only capture effectively final variables.
        waitFor(() -> {
            Intent next = TestApp.nextStartedActivity();
            if (next != null && next.getComponent() != null && MemberinfoAppendResultActivity.class.getName().equals(next.getComponent().getClassName()))
                result[0] = next;
            return result[0] != null;
        });
        // The screen shows the server's answer for this member and serial.
        assertEquals("Member: Wang Fang (M0001)\nSale: SN90004 Watch W1 599\nPoints added: 59\nTotal points: 179\n",
                text(TestApp.start(result[0]), R.id.tv_textinfo));
    }

    @Test
    public void severalScannedCodesAreCountedListedAndHandedBack() throws Exception {
        Activity input = openSerialQuery();
        ((EditText) input.findViewById(R.id.et_sn)).setText("SN90008");
        Intent scan = tapScan(input);
        assertTrue(scan.getBooleanExtra("multiple", false));
        ScanBarCodeActivity scanner = (ScanBarCodeActivity) TestApp.start(scan);
        answerPermission(scanner, true, false);
        Camera camera = startCamera(scanner);

        // SN10001 comes twice but is counted once, so 4 codes are counted; only the latest three
        // distinct codes are listed, newest first.
        for (String code : new String[] {"SN10001", "SN90001", "SN10001", "SN10002", "SN10003"}) {
            scan(scanner, camera, frame(code, camera, false));
            assertFalse(scanner.isFinishing());
            // the screen asks for focus again half a second after each code
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // With five frames and one repeat the count reads 4.
        assertEquals("Scanned: 4\n", text(scanner, R.id.txtScanResultTop));
        assertEquals("Latest scans：\nSN10003\nSN10002\nSN90001\n", text(scanner, R.id.txtScanResult));

        // In multiple mode OK closes the screen with every distinct code.
        scanner.findViewById(R.id.btnOK).performClick();
        returnTo(input, scan, scanner);
        // Existing text stays first and scanned codes follow in scan order, joined with commas.
        assertEquals("SN90008,SN10001,SN90001,SN10002,SN10003", text(input, R.id.et_sn));
        input.findViewById(R.id.btn_ok).performClick();
        // The query screen passes the whole comma list as its "sn" extra.
        assertEquals("SN90008,SN10001,SN90001,SN10002,SN10003", TestApp.nextStartedActivity().getStringExtra("sn"));
    }

    @Test
    public void deniedCameraAsksAgainThenPointsToSettingsAndBackingOutReturnsNothing() throws Exception {
        Activity input = openSerialQuery();
        ((EditText) input.findViewById(R.id.et_sn)).setText("SN10001");

        Intent scan = tapScan(input);
        ScanBarCodeActivity scanner = (ScanBarCodeActivity) TestApp.start(scan);
        // Kept so the test can show that the first denial opens no new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        answerPermission(scanner, false, true);
        // denied once: no dialog, the screen stays without a camera
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // The screen with no camera is backed out, returning an empty list.
        backOut(input, scan, scanner);

        scan = tapScan(input);
        scanner = (ScanBarCodeActivity) TestApp.start(scan);
        // The rationale flag set by the last denial makes the screen explain itself before asking
        // again.
        assertNull(question(scanner));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(rationale).getTitle());
        assertEquals("The app needs the following permissions to continue:\nCAMERA", shadowOf(rationale).getMessage());
        // Confirming the rationale asks again; denying without a further rationale is taken as
        // permanent and leads to the settings dialog.
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        answerPermission(scanner, false, false);
        AlertDialog always = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("These permissions were denied:\nCAMERA\nPlease allow them in Settings.", shadowOf(always).getMessage());
        click(always, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(scanner).getNextStartedActivity();
        // The positive button opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", scanner.getPackageName(), null), settings.getData());
        backOut(input, scan, scanner);
    }

    @Test
    public void tappingTheScannerViewTogglesTheTorch() throws Exception {
        // Granted beforehand, so the screen asks nothing and opens the camera as soon as the
        // surface exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity input = openSerialQuery();
        // granted before: nothing is asked, the camera is set up at once
        ScanBarCodeActivity scanner = (ScanBarCodeActivity) TestApp.start(tapScan(input));
        Camera camera = startCamera(scanner);

        // The flash starts in auto; each tap on the scanner view switches between torch and auto.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.scanerView).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.scanerView).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());
    }

    /** Frames without a code are skipped and focus is asked again; a code upside down is read; silent mode neither beeps nor toasts. */
    @Test
    public void framesTheScreenReadsAndSkips() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Silent ringer mode is what turns off both the beep and the toast.
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ScanBarCodeActivity scanner = Robolectric.buildActivity(ScanBarCodeActivity.class,
                new Intent().putExtra("multiple", false)).setup().get();
        Camera camera = startCamera(scanner);

        // A blank frame decodes to nothing, so the screen stays open and asks for focus again.
        scan(scanner, camera, frame("", camera, false));
        assertFalse(scanner.isFinishing());
        // The bars are mirrored end to end, and the screen still reads the code.
        scan(scanner, camera, frame("SN10001", camera, true));
        assertEquals("Latest scans：\nSN10001\n", text(scanner, R.id.txtScanResult));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(beeped(scanner));
        // The single code is returned as a one-element list under "barcode".
        assertEquals(Collections.singletonList("SN10001"), shadowOf(scanner).getResultIntent().getStringArrayListExtra("barcode"));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraClosesTheScreenWithNothingScanned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanBarCodeActivity scanner = Robolectric.buildActivity(ScanBarCodeActivity.class,
                new Intent().putExtra("multiple", true)).setup().get();
        // Surface creation makes the screen open the camera, which BusyCamera makes fail; the
        // screen toasts, sets an empty list and finishes.
        surfaceHolder(scanner).getCallbacks().forEach(callback -> callback.surfaceCreated(surfaceHolder(scanner)));
        waitFor(scanner::isFinishing);
        assertEquals("The camera is busy or unavailable.", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), shadowOf(scanner).getResultIntent().getStringArrayListExtra("barcode"));
    }

    /** A camera another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Thrown from every open() call while this shadow is in use.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Logs in and opens the serial-number query from the business-query menu. */
    private static Activity openSerialQuery() throws Exception {
        Intent home = TestApp.logIn("sales01", "123456");
        return TestApp.openMenuEntry(BusinessQueryIndexActivity.class, home, R.string.i18_serial_num_info_query);
    }

    /** Taps the caller's scan button; returns the scanner intent it started for result 100. */
    private static Intent tapScan(Activity caller) {
        caller.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan;
        // Screens the caller started earlier (such as the menu entry) are skipped until the
        // scanner intent is reached.
        do { // the screens started before are listed first
            scan = shadowOf(caller).getNextStartedActivityForResult();
        } while (scan.intent.getComponent() == null || !ScanBarCodeActivity.class.getName().equals(scan.intent.getComponent().getClassName()));
        // Request code 100 is the one the caller's result handler expects.
        assertEquals(100, scan.requestCode);
        return scan.intent;
    }

    /** The user answers the system's permission question; askAgain: the system may still show a rationale later. */
    private static void answerPermission(Activity scanner, boolean grant, boolean askAgain) {
        // Takes the pending permission request first, so later question() calls see only new
        // requests.
        Intent question = question(scanner);
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        else
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // This flag decides what a later request shows: the rationale dialog when true, the
        // settings dialog when false after a denial.
        shadowOf(scanner.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, askAgain);
        // Delivering a result to the permission request intent is how Robolectric reports the
        // user's answer to the screen.
        shadowOf(scanner).receiveResult(question, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission question the screen has asked since the last look, if any. */
    private static Intent question(Activity scanner) {
        // Drains started-for-result intents until a permission request is found; the ones passed
        // over are consumed, and null means none was asked.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(scanner).getNextStartedActivityForResult()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction()))
                return next.intent;
        }
        return null;
    }

    private static ShadowSurfaceView.FakeSurfaceHolder surfaceHolder(Activity scanner) {
        // The scanner's SurfaceView shadow owns the surface holder whose callbacks the screen
        // registered.
        return ((ShadowSurfaceView) Shadow.extract(scanner.findViewById(R.id.sfvCamera))).getFakeSurfaceHolder();
    }

    /** The platform creates the preview surface; returns the camera the screen opened and set up. */
    private static Camera startCamera(ScanBarCodeActivity scanner) {
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder(scanner);
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        // A 320x470 surface change lets the screen start the preview and lay out its scan window.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "cameraManager"), "camera");
    }

    /** Once the screen has laid out its scan window and asked for focus, focus succeeds and the next preview frame is this one. */
    private static void scan(ScanBarCodeActivity scanner, Camera camera, byte[] frame) throws Exception {
        // cropHeight stays 0 until the scan window is laid out, and frames before a focus request
        // would go unused.
        waitFor(() -> (int) ReflectionHelpers.getField(scanner, "cropHeight") != 0 && shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * An NV21 frame of the camera's preview size whose picture, turned upright as the screen turns it, shows
     * the Code 128 bars of code across its middle (empty code: a blank frame).
     */
    private static byte[] frame(String code, Camera camera, boolean upsideDown) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes then half as many chroma bytes; a 640x480 preview
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 is colourless; luma 255 makes the whole picture white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        if (code.isEmpty())
            return frame;
        // the upright picture is size.height wide; its column x is frame row size.height-1-x
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.height * 2 / 3, 1);
        // Centres the bars; for a 480-wide upright picture and 320 bars, left is 80.
        int left = (size.height - bars.getWidth()) / 2;
        for (int x = 0; x < bars.getWidth(); x++) {
            // Upright, bar x sits at frame row height-1-left-x; left+x runs the bars the other
            // way, the picture turned half around.
            int row = upsideDown ? left + x : size.height - 1 - left - x;
            if (bars.get(x, 0))
                Arrays.fill(frame, row * size.width, (row + 1) * size.width, (byte) 0);
        }
        return frame;
    }

    private static boolean beeped(Activity scanner) {
        SoundPool sounds = ReflectionHelpers.getField(scanner, "soundPool");
        // True only if the SoundPool played the beep resource.
        return shadowOf(sounds).wasResourcePlayed(R.raw.beep);
    }

    /** Hands the scanner's result to its caller, as the platform does when the scanner closes. */
    private static void returnTo(Activity caller, Intent scan, Activity scanner) {
        assertTrue(scanner.isFinishing());
        // Robolectric does not deliver results between screens, so the scanner's code and intent
        // are passed by hand.
        shadowOf(caller).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Back pressed on the scanner (the platform finishes a screen above its caller); the caller's field is unchanged. */
    private static void backOut(Activity caller, Intent scan, Activity scanner) {
        // The screen has already set an empty list as its result before any scan, so finishing
        // returns nothing new.
        scanner.finishAfterTransition();
        assertEquals(new ArrayList<String>(), shadowOf(scanner).getResultIntent().getStringArrayListExtra("barcode"));
        returnTo(caller, scan, scanner);
        // The caller keeps its text when the list is empty.
        assertEquals("SN10001", text(caller, R.id.et_sn));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so the dialog's click handler and any work it posts have run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
