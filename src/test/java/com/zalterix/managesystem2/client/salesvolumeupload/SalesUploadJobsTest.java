package com.zalterix.managesystem2.client.salesvolumeupload;

import static com.zalterix.managesystem2.client.TestApp.text;
import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.ShadowPostingWebView;
import com.zalterix.managesystem2.client.TestApp;
import com.zalterix.managesystem2.client.TestBackend;
import com.zalterix.managesystem2.client.activity.DailyWorkIndexActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.ConsumerInfoUploadActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DealerListActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.IndexActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.ReturnUploadWithNotExistActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SaleUploadGovernActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.StandInServer;

/** The sales-upload jobs of the daily-work menu (m7-m12, m99, m220) and the old per-dealer menu, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SalesUploadJobsTest {
    /**
     * Computed once when the class loads, in the yyyy-MM-dd form that the stored sale, return and
     * date fields are compared with.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        AppHelper.emptyString = "";
        // Registers Photos under the authority used by the content URI that pickPhoto returns, so
        // the screen's lookup of the picked picture reaches it.
        Robolectric.setupContentProvider(Photos.class, "salesupload.photos");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown(server);
    }

    @Test
    public void salesUploadWithContractType() throws Exception {
        Activity picker = menu(R.string.i18_normal_salesvolumn_upload);
        // the sales uploads list neither stores nor closed dealers
        assertEquals(Arrays.asList("North Gate Mobile", "Riverside Phones", "Hilltop Digital", "Lakeside Communications"), names(picker));
        Activity upload = tap(picker, "North Gate Mobile");
        // Submitting with no serial is refused locally with a toast, before anything is sent.
        upload.findViewById(R.id.btn_ok).performClick();
        assertEquals(upload.getString(R.string.i18_serial_num_cannot_null), ShadowToast.getTextOfLatestToast());

        type(upload, R.id.et_sn, "SN10001");
        // Scanned codes are added after the typed one, so three serials go up, each reported
        // separately in the result.
        scan(upload, "SN10002", "SN90001");
        ((Spinner) upload.findViewById(R.id.spin_hytype)).setSelection(1);
        Activity result = submit(upload);
        // Each serial gets its own "sn:outcome" entry, joined by ",\n"; SN90001 was sold before,
        // so it is reported instead of uploaded.
        assertEquals("SN10001:sale uploaded,\nSN10002:sale uploaded,\nSN90001:sold already by North Gate Mobile", text(result, R.id.tv_result));
        Map<String, String> sale = server.data().find("sale", "sn", "SN10002");
        assertEquals("1001 YD sales01 " + TODAY, sale.get("dealerid") + " " + sale.get("hytype") + " " + sale.get("userid") + " " + sale.get("saledate"));
    }

    @Test
    public void salesUploadWithoutContractTypeWithConsumerAndVoucher() throws Exception {
        // With these two settings changed, the same screen hides the type spinner and shows the
        // consumer fields, so hytype is stored empty.
        server.data().find("setting", "key", "showcontractphone").put("value", "0");
        server.data().find("setting", "key", "region").put("value", "India");
        Activity upload = tap(menu(R.string.i18_normal_salesvolumn_upload), "Riverside Phones");
        assertEquals(View.GONE, upload.findViewById(R.id.spin_hytype).getVisibility());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.et_consumer_name).getVisibility());
        // The voucher field turns visible only after the dealer's data arrives, so the test polls
        // instead of asserting at once.
        waitFor(() -> upload.findViewById(R.id.et_voucher).getVisibility() == View.VISIBLE);
        type(upload, R.id.et_sn, "SN20002");
        type(upload, R.id.et_consumer_name, "Asha");
        type(upload, R.id.et_consumer_telephone, "98100");
        type(upload, R.id.et_voucher, "Bill 9");
        pickPhoto(upload);
        assertEquals("SN20002:sale uploaded", text(submit(upload), R.id.tv_result));
        Map<String, String> sale = server.data().find("sale", "sn", "SN20002");
        assertEquals("[] Asha 98100 Bill 9", "[" + sale.get("hytype") + "] " + sale.get("consumername") + " "
                + sale.get("consumertelephone") + " " + sale.get("voucherinfo"));
        // The picture is uploaded first, and the sale row keeps the path the voucherpic table
        // stored for it.
        assertEquals(server.data().rows("voucherpic").get(0).get("path"), sale.get("voucherpic"));
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class)
    public void consumerInfoUploadPostsVoucherToWebPage() throws Exception {
        Activity upload = tap(menu(R.string.i18_salesvolumn_upload_with_consumer), "Riverside Phones");
        // Riverside Phones needs a retail voucher
        waitFor(() -> upload.findViewById(R.id.btn_uploadVoucher).getVisibility() == View.VISIBLE);
        upload.findViewById(R.id.btn_ok).performClick();
        assertEquals(upload.getString(R.string.i18_serial_num_cannot_null), ShadowToast.getTextOfLatestToast());

        type(upload, R.id.et_sn, "SN20001");
        type(upload, R.id.et_voucher, "Receipt 778");
        pickPhoto(upload);
        ((Spinner) upload.findViewById(R.id.spin_hytype)).setSelection(3);
        Activity web = submit(upload);
        ShadowPostingWebView page = Shadow.extract(web.findViewById(R.id.webView1));
        assertEquals(AppHelper.getServiceUrl() + "web/ConsumeInfoUpload.aspx", page.postedUrl);
        // The page text is the failure message, which shows what was actually posted.
        assertTrue(page.page, page.page.contains("<td>sn</td><td>SN20001</td>"));
        Map<String, String> posted = server.data().rows("web:ConsumeInfoUpload").get(0);
        assertEquals("D1002 DX Receipt 778", posted.get("dealercode") + " " + posted.get("hytype") + " " + posted.get("voucherinfo"));
        // the picture went up first, and the page got its path
        assertEquals(server.data().rows("voucherpic").get(0).get("path"), posted.get("voucherpic"));
        // The posted form carries the cached service token as servicetoken.
        assertEquals(AppHelper.cachedString, posted.get("servicetoken"));
    }

    @Test
    public void transferSalesUpload() throws Exception {
        Activity upload = tap(menu(R.string.i18_transfer_sales), "Riverside Phones");
        upload.findViewById(R.id.btn_ok).performClick();
        assertEquals(upload.getString(R.string.i18_serial_num_cannot_null), ShadowToast.getTextOfLatestToast());
        // the field keeps letters, digits and commas, a full-width comma becoming ","
        type(upload, R.id.et_sn, "SN20002， sn-404");
        // "SN20002， sn-404" becomes "SN20002,sn404": the full-width comma turns into ",", the
        // space and hyphen are dropped, and letter case is kept.
        assertEquals("SN20002,sn404", text(upload, R.id.et_sn));
        Activity result = submit(upload);
        // sn404 is not in stock, so it gets its own outcome while SN20002 still uploads.
        assertEquals("SN20002:sale uploaded,\nsn404:not in stock", text(result, R.id.tv_result));
        assertEquals("transfer", server.data().find("sale", "sn", "SN20002").get("kind"));
    }

    @Test
    public void retailReturnUpload() throws Exception {
        Activity upload = tap(menu(R.string.i18_retail_return_upload), "North Gate Mobile");
        upload.findViewById(R.id.btn_ok).performClick();
        assertEquals(upload.getString(R.string.i18_serial_num_cannot_null), ShadowToast.getTextOfLatestToast());
        type(upload, R.id.et_sn, "SN90001,SN90003,SN10001");
        Activity result = submit(upload);
        // The three serials give three outcomes: returned, sold by another dealer, and never sold.
        assertEquals("SN90001:return uploaded,\nSN90003:sold by Riverside Phones,\nSN10001:not sold", text(result, R.id.tv_result));
        // A successful return removes the sale row and adds a salereturn row with the dealer and
        // today's date.
        assertEquals(null, server.data().find("sale", "sn", "SN90001"));
        assertEquals("1001 " + TODAY, server.data().find("salereturn", "sn", "SN90001").get("dealerid") + " "
                + server.data().find("salereturn", "sn", "SN90001").get("returndate"));
    }

    @Test
    public void returnOfSerialTheSystemLacksWhereTheLoginAllowsIt() throws Exception {
        // With this setting on, picking a dealer for a retail return forwards to the screen for
        // serials the system lacks.
        server.data().find("setting", "key", "enablebacknoexistssn").put("value", "1");
        Activity forward = tap(menu(R.string.i18_retail_return_upload), "Lakeside Communications");
        // The screen the tap opened finishes at once and starts ReturnUploadWithNotExistActivity,
        // which is started next.
        assertTrue(forward.isFinishing());
        Activity upload = TestApp.start(TestApp.nextStartedActivity());
        assertTrue(upload instanceof ReturnUploadWithNotExistActivity);
        waitFor(() -> ((AutoCompleteTextView) upload.findViewById(R.id.actv_waresname)).getAdapter() != null);
        type(upload, R.id.et_sn, "SN-77,777");
        // This field drops commas as well: "SN-77,777" becomes the single serial "SN77777".
        assertEquals("SN77777", text(upload, R.id.et_sn));
        type(upload, R.id.actv_waresname, "Phone Z");
        upload.findViewById(R.id.btn_ok).performClick();
        // A ware name missing from the model list is refused locally; a listed one is then
        // accepted and stored with the return.
        assertEquals(upload.getString(R.string.i18_models_error), ShadowToast.getTextOfLatestToast());
        type(upload, R.id.actv_waresname, "Phone B5");
        assertEquals("SN77777:return uploaded", text(submit(upload), R.id.tv_result));
        assertEquals("Phone B5 1008", server.data().find("salereturn", "sn", "SN77777").get("wares") + " "
                + server.data().find("salereturn", "sn", "SN77777").get("dealerid"));
    }

    @Test
    public void stockSerialNumberUpload() throws Exception {
        Activity picker = menu(R.string.i18_stock_serial_num_upload);
        // this upload lists the stores too
        assertEquals(6, names(picker).size());
        Activity upload = tap(picker, "East Market Store");
        upload.findViewById(R.id.btn_ok).performClick();
        assertEquals(upload.getString(R.string.i18_serial_num_cannot_null), ShadowToast.getTextOfLatestToast());
        type(upload, R.id.et_sn, "SN30001,SN90004");
        assertEquals("SN30001:stock uploaded,\nSN90004:sold by East Market Store", text(submit(upload), R.id.tv_result));
        List<Map<String, String>> reports = server.data().rows("stockreport");
        // Only the last stockreport row is checked, the one this upload added for SN30001.
        assertEquals("SN30001 Phone A1 1003", reports.get(reports.size() - 1).get("sn") + " "
                + reports.get(reports.size() - 1).get("wares") + " " + reports.get(reports.size() - 1).get("dealerid"));
    }

    @Test
    public void accessoryRetailOrder() throws Exception {
        Activity picker = menu(R.string.i18_accessory_retail);
        // The accessory picker loads its dealers 100 ms after opening, so the clock is advanced
        // before tapping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity order = tap(picker, "Riverside Phones");
        waitFor(() -> ((AutoCompleteTextView) order.findViewById(R.id.actv_waressales_name)).getAdapter() != null);
        order.findViewById(R.id.btn_ok).performClick();
        assertEquals(order.getString(R.string.i18_please_add_wares), ShadowToast.getTextOfLatestToast());

        addWare(order, "Charger C1", "3");
        addWare(order, "Charger C1", "5");   // listed already: ignored
        addWare(order, "Phone A1", "1");     // no accessory: ignored
        // Only the first Charger C1 line counts, so 177.0 is the amount of those three pieces
        // alone.
        assertEquals(order.getString(R.string.i18_amount) + ":177.0", text(order, R.id.tvAmount));
        type(order, R.id.et_remark, "walk-in");
        order.findViewById(R.id.btn_ok).performClick();
        // Waits until the latest dialog is no longer a progress dialog, then reads the saved-order
        // message.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        Map<String, String> saved = server.data().rows("rtorder").get(0);
        assertEquals("Accessory retail order " + saved.get("ordercode") + " saved: 3 pieces sold at Riverside Phones (Riverside Main), amount 177.",
                message);
        // The stored list holds the ware code and count 3 followed by ";", and the remark follows
        // it.
        assertEquals("W06,3; walk-in", saved.get("accessories") + " " + saved.get("remark"));
        // Confirming the message closes the order screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(order.isFinishing());
    }

    @Test
    public void governmentCustomerSalesUpload() throws Exception {
        Activity upload = tap(menu(R.string.i18_normal_govern_upload), "North Gate Mobile");
        assertTrue(upload instanceof SaleUploadGovernActivity);
        Spinner industry = upload.findViewById(R.id.spin_govern_trade);
        waitFor(() -> industry.getAdapter() != null);
        // The industry list loads from the server, so the test waits for its adapter before
        // reading position 1.
        assertEquals("Health care", industry.getAdapter().getItem(1));
        type(upload, R.id.et_sn, "SN10004");
        upload.findViewById(R.id.btn_ok).performClick();
        // A serial alone is not enough here: the government customer's name is required first.
        assertEquals(upload.getString(R.string.i18_serial_govnern_name_cannot_null), ShadowToast.getTextOfLatestToast());

        type(upload, R.id.et_govern_name, "City Hall");
        industry.setSelection(1);
        type(upload, R.id.et_voucher, "Contract 12");
        pickPhoto(upload);
        assertEquals("SN10004:sale uploaded", text(submit(upload), R.id.tv_result));
        Map<String, String> sale = server.data().find("sale", "sn", "SN10004");
        // The stored sale is kind "gov" and keeps the customer name, carrieroperator,
        // industrytype, customtype and voucher text.
        assertEquals("gov City Hall YD I02 G1 Contract 12", sale.get("kind") + " " + sale.get("govname") + " " + sale.get("carrieroperator")
                + " " + sale.get("industrytype") + " " + sale.get("customtype") + " " + sale.get("voucherinfo"));
        assertEquals(server.data().rows("voucherpic").get(0).get("path"), sale.get("voucherpic"));
    }

    @Test
    public void dealerPickerSearchesAndRefreshesOnce() throws Exception {
        DealerListActivity picker = (DealerListActivity) menu(R.string.i18_normal_salesvolumn_upload);
        names(picker);
        // The uppercase "SIDE" matches Riverside and Lakeside, so the search ignores case and
        // matches inside names.
        type(picker, R.id.et_search, "SIDE");
        assertEquals(Arrays.asList("Riverside Phones", "Lakeside Communications"), names(picker));
        type(picker, R.id.et_search, "");

        // a dealer closes on the server; pulling the list down reloads it, each dealer once
        server.data().find("dealer", "id", "1006").put("isclosed", "1");
        View scroll = picker.findViewById(R.id.rootView);
        // A pull-down gesture at x 10: press at y 0, move to 600 and then 900, release at 900.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}})
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        waitFor(() -> names(picker).size() == 3);
        // After the reload Hilltop Digital is gone and no dealer appears twice, so the reload
        // replaces the list instead of appending to it.
        assertEquals(Arrays.asList("North Gate Mobile", "Riverside Phones", "Lakeside Communications"), names(picker));
    }

    @Test
    public void dealerPickerOpensTheOnlyDealerAtOnce() throws Exception {
        // Removing every dealer row except 1008 leaves the picker a single dealer.
        server.data().rows("dealer").removeIf(d -> !d.get("id").equals("1008"));
        Activity picker = menu(R.string.i18_salesvolumn_upload_with_consumer);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = TestApp.nextStartedActivity()) != null);
        // The picker opens that dealer's consumer upload at once with dealercode D1008, and
        // finishes itself.
        assertEquals(ConsumerInfoUploadActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("D1008", next[0].getStringExtra("dealercode"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void perDealerMenuUploadsAndQueries() throws Exception {
        TestApp.logIn("sales01", "123456");
        Activity index = Robolectric.buildActivity(IndexActivity.class, new Intent().putExtra("dealercode", "D1001")).setup().get();
        AdapterView<?> rows = index.findViewById(R.id.cornerListView);
        // The per-dealer index lists 12 jobs; the test uses positions 0, 7, 8 and 6.
        assertEquals(12, rows.getAdapter().getCount());
        Activity upload = open(rows, 0);
        type(upload, R.id.et_sn, "SN10003");
        assertEquals("SN10003:sale uploaded", text(submit(upload), R.id.tv_result));

        Activity salesSn = open(rows, 7);
        // "pro" matches ware names containing "Pro", and the list includes SN10003, which was
        // uploaded earlier in this test and is dated today.
        type(salesSn, R.id.et_type, "pro");
        assertEquals("SN90002 Phone A2 Pro 2026-11-12\nSN10003 Phone A2 Pro " + TODAY + "\n", text(submit(salesSn), R.id.tv_result));
        Activity stockCount = open(rows, 8);
        assertEquals("Phone A1: 2\nWatch W1: 1\n", text(submit(stockCount), R.id.tv_result));
        Activity employees = open(rows, 6);
        // The employee count loads without a submit, so the test polls until the result text is
        // filled.
        waitFor(() -> text(employees, R.id.tv_result).length() > 0);
        assertEquals("Li Wei: 1\nTotal: 1\n", text(employees, R.id.tv_result));
    }

    // ---- helpers ----

    /** Logs in as sales01 and opens the daily-work menu entry. */
    private static Activity menu(int label) throws Exception {
        return TestApp.openMenuEntry(DailyWorkIndexActivity.class, TestApp.logIn("sales01", "123456"), label);
    }

    /** The names a dealer list shows, once it has some. */
    private static List<String> names(Activity picker) throws Exception {
        AdapterView<?> list = picker.findViewById(R.id.cornerListView);
        // Waits until the list has an adapter with at least one entry, then copies each entry's
        // text.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(list.getAdapter().getItem(i).toString());
        return names;
    }

    /** Taps the dealer in the picker, once it is listed, and starts the screen the tap asks for. */
    private static Activity tap(Activity picker, String dealer) throws Exception {
        waitFor(() -> names(picker).contains(dealer));
        // names is read again after the wait, and its index is the list position to tap.
        return open(picker.findViewById(R.id.cornerListView), names(picker).indexOf(dealer));
    }

    private static Activity open(AdapterView<?> list, int position) throws Exception {
        // Clicks with a real row view, idles so the click's start is recorded, and starts the
        // screen the click asked for.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return TestApp.start(TestApp.nextStartedActivity());
    }

    /** Taps OK and starts the screen the reply opens. */
    private static Activity submit(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_ok).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = TestApp.nextStartedActivity()) != null);
        return TestApp.start(next[0]);
    }

    /** The scanner hands back its codes as the "barcode" list with result code 0. */
    private static void scan(Activity screen, String... codes) {
        screen.findViewById(R.id.btn_scan).performClick();
        Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The scanner start is also taken from TestApp's record of started screens, so a later
        // submit, which polls that record, gets the result screen and not the scanner.
        TestApp.nextStartedActivity();
        // The screen must ask the scanner for several codes at once.
        assertTrue(scanner.getBooleanExtra("multiple", false));
        shadowOf(screen).receiveResult(scanner, 0, new Intent().putStringArrayListExtra("barcode", new ArrayList<String>(Arrays.asList(codes))));
    }

    /** Picks a small JPEG in the gallery the voucher button opens. */
    private static void pickPhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_uploadVoucher).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery start is taken from TestApp's record too, for the same reason as in scan.
        TestApp.nextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(screen.getCacheDir(), "voucher.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set before the result is delivered, so the provider's query returns this file when the
        // screen looks up the URI.
        Photos.path = file.getPath();
        // The URI uses the authority registered in setUp, so the screen's lookup is answered by
        // Photos.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://salesupload.photos/1")));
        // The screen shows a failure toast if it cannot read the picked picture; none may appear.
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.i18_get_photo_fail)));
    }

    private static void addWare(Activity order, String name, String count) {
        // Fills both fields through type, so both must be EditText views; AutoCompleteTextView is
        // one.
        type(order, R.id.actv_waressales_name, name);
        type(order, R.id.et_waressales_count, count);
        order.findViewById(R.id.btn_waressales_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The gallery: one picture, whose file is at path. */
    public static class Photos extends ContentProvider {
        /**
         * Shared by every query; pickPhoto sets it for each pick.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI, projection and selection, and always returns one row whose DATA
            // column is path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read-only here, so insert returns null and delete and update change
            // nothing, returning 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
