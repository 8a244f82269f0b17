/*
 * Lets a user send a serial number or a document number for a member to the member service's
 * IntegralForSale call; the code can be typed or filled in from the barcode scanner. Pressing OK
 * builds the request from the member code in the launching intent, the typed code and the spinner
 * choice, shows a progress dialog and calls the service asynchronously. The reply opens the result
 * screen when its status word is finish, or the money screen when it is money. While the activity
 * is resumed, a 500 ms timer hides the scan button when the bottom layout rises above a threshold
 * taken from the display height, and onPause cancels that timer.
 */
package com.zalterix.managesystem2.client.activity.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MemberinfoAppendOrderActivity extends BaseActivity {
    private Button btnOk;
    private Button btnBack;
    private Button btnClear;
    private Button btnScan;
    private EditText codeEdit;
    private LinearLayout bottomLayout;
    private Spinner typeSpinner;
    private TextView codeLabel;
    /**
     * Created in each onResume and cancelled in onPause, so it exists only while the activity is
     * in the foreground.
     */
    private Timer timer;
    /**
     * Stays zero until the first timer tick computes it; that tick does no visibility check.
     */
    private int heightThreshold;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Only result code 0 with data is handled, and the request code is not checked, so any
        // activity returning here is read as if it were the scanner started with code 100.
        if (resultCode == 0 && data != null) {
            Log.i("test", "activityResult");
            final Bundle extras = data.getExtras();
            final List<String> result = extras.getStringArrayList("barcode");
            String barCode = "";
            // Every pass reads index 0, so barCode ends as the first scanned value when the list
            // is non-empty and stays empty otherwise; e.g. a list of A1 and B2 yields A1.
            for (int i = 0; i < result.size(); i++) {
                barCode = result.get(0);
            }
            // An empty code leaves the current text as it was.
            if (barCode.equals("")) {
                return;
            }
            codeEdit.setText(barCode);
            // Puts the cursor after the inserted code.
            codeEdit.setSelection(codeEdit.length());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_memberorder);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnClear = (Button) findViewById(R.id.btn_clear);
        codeEdit = (EditText) findViewById(R.id.et_code);
        btnScan = (Button) findViewById(R.id.btn_scan);
        bottomLayout = (LinearLayout) findViewById(R.id.linearLayout_bottom);
        typeSpinner = (Spinner) findViewById(R.id.spin_type);
        codeLabel = (TextView) findViewById(R.id.tv_code);

        final TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
        final Button btnExit = (Button) findViewById(R.id.btnreturn);
        tvTitle.setText(getString(R.string.i18_accumulate_membercard_points));
        // The title bar's return button is hidden; btnBack is the way out of this screen.
        btnExit.setVisibility(View.GONE);

        // The label starts out matching spinner position 0, the serial-number choice.
        codeLabel.setText(getString(R.string.i18_serial_num) + ":");

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Dialog id 0 is built by onCreateDialog and removed in the callback's onStart.
                showDialog(0);
                // A new map on each press, so values from an earlier request never carry over.
                requestParams = new HashMap();
                requestParams.put("serviceToken", AppHelper.cachedString);
                // The member code is not entered here; it comes from the extras of the launching
                // intent, such as those set by the web screen's finishadv.
                requestParams.put("membercode",
                        getIntent().getStringExtra("membercode"));
                requestParams.put("code", codeEdit.getText().toString());
                // Position 0 sends type sn and position 1 sends order; any other position sends no
                // type at all.
                switch (typeSpinner.getSelectedItemPosition()) {
                case 0:
                    requestParams.put("type", "sn");
                    break;
                case 1:
                    requestParams.put("type", "order");
                    break;
                default:
                    break;
                }
                Log.i("result", "start");
                final SoapClient.ResultCallback rb = new SoapClient.ResultCallback() {
                    @Override
                    public void onResult(final List result) {
                        // Drops the first element of the service result, so resultItems[i] is
                        // result[i+1] and resultItems[0] holds the status word.
                        resultItems = new ArrayList<Object>();
                        for (int i = 1; i < result.size(); i++) {
                            resultItems.add(result.get(i));
                        }

                        // For finish, the remaining items are joined, each followed by a newline;
                        // e.g. items finish, Added 10, Total 50 give the text Added 10, newline,
                        // Total 50, newline.
                        if (((String) resultItems.get(0)).equals("finish")) {
                            String text = "";
                            for (int i = 1; i < resultItems.size(); i++) {
                                text += (String) resultItems.get(i) + "\n";
                            }
                            final Intent intent = new Intent(
                                    MemberinfoAppendOrderActivity.this,
                                    MemberinfoAppendResultActivity.class);
                            final Bundle bundle = new Bundle();
                            bundle.putString("resultString", text);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else if (((String) resultItems.get(0)).equals("money")) {
                            final Intent intent = new Intent(
                                    MemberinfoAppendOrderActivity.this,
                                    MemberinfoAppendMoneyActivity.class);
                            final Bundle bundle = new Bundle();
                            bundle.putString("dealercode", getIntent()
                                    .getExtras().getString("dealercode"));
                            bundle.putString("sn", codeEdit.getText()
                                    .toString());
                            bundle.putString("membercode", getIntent()
                                    .getStringExtra("membercode"));
                            bundle.putString("warenames", getIntent()
                                    .getStringExtra("warenames"));
                            bundle.putString("snwarename",
                                    (String) resultItems.get(1));
                            bundle.putString("reason",
                                    (String) resultItems.get(2));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onStart() {
                        // Closes the progress dialog that was opened when OK was pressed.
                        removeDialog(0);
                    }

                    @Override
                    public void onRetry() {
                    }
                };
                // The handler passes the asynchronous SOAP reply to rb on behalf of this activity.
                final Handler rh = SoapClient
                        .createResultHandler(MemberinfoAppendOrderActivity.this,
                                rb, false);
                // The service address comes from the app_service_member string, and the reply
                // arrives through rh.
                SoapClient.callSoapAsync(
                        MemberinfoAppendOrderActivity.this.getApplicationContext(),
                        getString(R.string.app_service_member),
                        "IntegralForSale", requestParams, rh);

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                MemberinfoAppendOrderActivity.this.finish();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                codeEdit.setText("");
            }
        });
        // When the code field loses focus, the soft keyboard is hidden.
        codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View view, final boolean isFocus) {
                if (!isFocus) {
                    codeEdit.clearFocus();
                    final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(
                            codeEdit.getApplicationWindowToken(), 0);
                }
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(
                        MemberinfoAppendOrderActivity.this,
                        ScanBarCodeActivity.class);
                // Asks the scanner for a single code; the result comes back in onActivityResult.
                intent.putExtra("multiple", false);
                startActivityForResult(intent, 100);
            }
        });

        // The order of these items fixes the positions that the OK handler maps to the sn and
        // order types.
        final String[] items = { getString(R.string.i18_serial_num),
                getString(R.string.i18_document_number) };
        final ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new ArrayList<String>(
                        Arrays.asList(items)));

        langAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(langAdapter);

        typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> arg0,
                    final View arg1, final int position, final long arg3) {
                // Reads the spinner's current position instead of the position argument; inside
                // this callback both hold the new choice.
                switch (typeSpinner.getSelectedItemPosition()) {
                case 0:
                    codeLabel.setText(getString(R.string.i18_serial_num) + ":");
                    break;
                case 1:
                    codeLabel.setText(getString(R.string.i18_document_number)
                            + ":");
                    break;

                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {

            }
        });

    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Every dialog id gets the default progress dialog; only id 0 is requested.
        return AppHelper.createDefaultProgressDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling task; onResume makes a new Timer because a cancelled Timer cannot
        // schedule again.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        // Runs at once and then every 500 ms; the work is posted to the UI thread because views
        // may only be changed there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick only computes the threshold, using the divisor in the
                        // smallWindowHeight_rate resource, or 2 if that does not parse; e.g. an
                        // 800-pixel display with rate 2 gives 400.
                        if (heightThreshold == 0) {
                            int rate = 2;
                            try {
                                rate = Integer.parseInt(getString(R.string.smallWindowHeight_rate));
                                } catch (Exception e) {
                                    // use the default
                            }
                            heightThreshold = getWindowManager().getDefaultDisplay()
                                    .getHeight() / rate;
                        } else {
                            Log.e("test",
                                    "changede:"
                                            + bottomLayout.getTop()
                                            + ","
                                            + heightThreshold);
                            // With a threshold of 400, a bottom layout top of 350 hides the scan
                            // button and a top of 450 shows it; visibility is set only when it
                            // differs, so unchanged ticks trigger no redraw.
                            if (bottomLayout.getTop() < heightThreshold) {
                                if (btnScan.getVisibility() != View.GONE) {
                                    btnScan.setVisibility(View.GONE);
                                    btnScan.postInvalidate();
                                }
                            } else {
                                if (btnScan.getVisibility() != View.VISIBLE) {
                                    btnScan.setVisibility(View.VISIBLE);
                                    btnScan.postInvalidate();
                                }
                            }
                        }
                    }
                });
            }
        }, 0, 500);
    }

    /**
     * Rebuilt on each OK press and passed to the SOAP call.
     */
    private HashMap requestParams;
    /**
     * The service result without its first element; replaced on every reply.
     */
    private List resultItems;
}
