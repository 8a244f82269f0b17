/*
 * Builds and submits an exchange/return order between a refund dealer and an exchange dealer
 * passed in as intent extras. Two warehouse spinners are filled from "||"-separated id/name
 * strings, and each returned id array is indexed by spinner position. An auditor comes back from
 * SelectAuditActivity (request 0), and serial numbers are typed in or appended from
 * ScanBarCodeActivity (request 100). onCreate first fetches an order code with GetDOOrdercodeIQOO.
 * The OK button refuses to submit until that code and every other input are present, then calls
 * InsertExchangeBackOrderIQOO and shows the reply before finishing.
 */
package com.zalterix.managesystem2.client.activity.iqoo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SelectAuditActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IQExchangeBookActivity extends BaseActivity {

    Spinner refundSpinner;
    Spinner exchangeSpinner;
    private TextView auditView;
    private Button auditButton;
    private Button scanButton;
    private EditText serialEdit;
    private HashMap requestParams;
    /**
     * Stays null until the GetDOOrdercodeIQOO result arrives; OK checks it first.
     */
    String orderCode;
    /**
     * Set only by a successful auditor selection in onActivityResult, and required before
     * submission.
     */
    private String auditId;
    /**
     * Warehouse ids parallel to the refund spinner's entries, so spinner position i maps to
     * element i.
     */
    private String[] refundWarehouseIds;
    private String[] exchangeWarehouseIds;
    /**
     * The text alternates id and name. For example "W1||North||W2||South" gives ids [W1, W2] and
     * names [North, South]. With an odd element count the last element is dropped, since 5/2 is 2.
     * Names go to the spinner and ids are returned, so the two stay aligned by index.
     */
    private String[] fillWarehouseSpinner(Spinner spinner, String warehouseText){
        String[] warehouseArray = warehouseText.split("\\|\\|");
        String[] warehouseHelper = new String[warehouseArray.length / 2];
        String[] warehouseIdHelper = new String[warehouseArray.length / 2];
        for(int i = 0; i< (warehouseArray.length/2); i++) {
            warehouseIdHelper[i] = warehouseArray[i * 2];
            warehouseHelper[i] = warehouseArray[i * 2 + 1]; }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(warehouseHelper)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Selects the first warehouse up front, so a filled spinner never reports position -1.
        spinner.setSelection(0, true);
        return warehouseIdHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the auditor picker; only result code 1 carries "auditnames" and "auditids".
        if (requestCode == 0) {
            if (resultCode == 1) {
                auditView.setText(data.getExtras().getString("auditnames"));
                auditId = data.getExtras().getString("auditids");
            }
        } else if (requestCode == 100) { // button扫描
            if (resultCode == 0 && data != null) {
                Log.i("test","activityResult");
                List<String> barcodeStringList = data.getExtras().getStringArrayList("barcode");
                String barcode = "";
                // Each code gets a leading comma, so ["A1", "B2"] becomes ",A1,B2". An empty list
                // leaves "" and the method returns.
                for(String s : barcodeStringList) barcode += (","+s);
                if(barcode.equals("")) return;
                // With an empty field the leading comma is cut, giving "A1,B2". Otherwise the
                // codes are appended, so "X9" becomes "X9,A1,B2".
                if (serialEdit.getText().toString().equals("")) barcode = barcode.subSequence(1, barcode.length()).toString();
                serialEdit.setText(serialEdit.getText().toString() + barcode);
                // Moves the caret to the end after the codes are appended.
                serialEdit.setSelection(serialEdit.length());
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_iq_exchange_book);

        TextView refundDealerView = (TextView) findViewById(R.id.tv_refund_dealer);
        TextView exchangeDealerView = (TextView) findViewById(R.id.tv_exchange_dealer);
        refundSpinner = (Spinner) findViewById(R.id.spin_refundwarehouse);
        exchangeSpinner = (Spinner) findViewById(R.id.spin_exchangewarehouse);
        auditView = (TextView) findViewById(R.id.tvAudit);
        auditButton = (Button) findViewById(R.id.btnSelectAudit);
        serialEdit = (EditText) findViewById(R.id.et_sn);
        scanButton = (Button) findViewById(R.id.btn_scan);
        Button btnOK = (Button) findViewById(R.id.btn_ok);
        TextView title = (TextView) findViewById(R.id.tvtitle);
        Button backBtn = (Button) findViewById(R.id.btnreturn);

        title.setText(getString(R.string.i18_refund_wares_order));

        refundDealerView.setText(getIntent().getStringExtra("refunddealer"));
        exchangeDealerView.setText(getIntent().getStringExtra("exchangedealer"));
        refundWarehouseIds = fillWarehouseSpinner(refundSpinner, getIntent().getStringExtra("refundwarehouse"));
        exchangeWarehouseIds = fillWarehouseSpinner(exchangeSpinner, getIntent().getStringExtra("exchangewarehouse"));

        auditButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(IQExchangeBookActivity.this, SelectAuditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("auditname", auditView.getText().toString());
                bundle.putString("auditid", auditId);
                bundle.putString("exchangedealerid", getIntent().getStringExtra("exchangedealerid"));
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }});

        // When the serial field loses focus, the soft keyboard is hidden.
        serialEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    //hide ime
                    serialEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(serialEdit.getApplicationWindowToken(), 0);
                }
            }
        });

        serialEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {Log.i("test",s.toString());}
            // Keeps ASCII letters, digits and ',', turns the full-width comma '，' into ',', and
            // drops anything else. For example "ab 1，2" becomes "ab1,2".
            public void afterTextChanged(Editable s) {
                //只允许字母和數字，标点符号
                String str = s.toString();
                String filteredString = new String();
                boolean changed = false;
                for (char c:str.toCharArray()){
                    if ((c>='0' && c<='9') || (c>='a' && c<='z') || (c>='A' && c<='Z') || c==',') filteredString+=c;
                    else if (c=='，') {filteredString+=',';changed = true;}
                    else {changed = true;}
                }
                // setText fires this watcher again, but the filtered text contains nothing to
                // change, so the second pass leaves it alone; writing only on change stops the
                // loop.
                if (changed) {
                    serialEdit.setText(filteredString);
                    serialEdit.setSelection(serialEdit.length());
                }
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(IQExchangeBookActivity.this, ScanBarCodeActivity.class);
                intent.putExtra("multiple", true);
                startActivityForResult(intent, 100);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IQExchangeBookActivity.this.finish();
            }
        });

        // Checks run in this order: order code, refund dealer, exchange dealer, refund warehouse,
        // exchange warehouse, auditor, serials. The first failure shows its toast and returns
        // without sending.
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(orderCode==null || orderCode.equals("")){Toast.makeText(IQExchangeBookActivity.this, getString(R.string.i18_get_ordercode_fail_retry), Toast.LENGTH_SHORT).show(); return;}
                String refundDealerId = getIntent().getStringExtra("refunddealerid");
                if(refundDealerId==null || refundDealerId.equals("")){Toast.makeText(IQExchangeBookActivity.this, getString(R.string.i18_get_refunddealer_fail_retry), Toast.LENGTH_SHORT).show(); return;}
                String exchangeDealerId = getIntent().getStringExtra("exchangedealerid");
                if(exchangeDealerId==null || exchangeDealerId.equals("")){Toast.makeText(IQExchangeBookActivity.this, getString(R.string.i18_get_exchangedealerfial_retry), Toast.LENGTH_SHORT).show(); return;}
                // Position -1 means no selection. Any other position indexes the id array returned
                // by fillWarehouseSpinner.
                String refundWarehouseId = refundSpinner.getSelectedItemPosition() == -1 ? null : refundWarehouseIds[refundSpinner.getSelectedItemPosition()];
                if(refundWarehouseId==null || refundWarehouseId.equals("")){Toast.makeText(IQExchangeBookActivity.this, getString(R.string.i18_please_select_refundwarehouse), Toast.LENGTH_SHORT).show(); return;}
                String exchangeWarehouseId = exchangeSpinner.getSelectedItemPosition() == -1 ? null : exchangeWarehouseIds[exchangeSpinner.getSelectedItemPosition()];
                if(exchangeWarehouseId==null || exchangeWarehouseId.equals("")){Toast.makeText(IQExchangeBookActivity.this, getString(R.string.i18_please_select_exchangewarehouse), Toast.LENGTH_SHORT).show(); return;}
                if (TextUtils.isEmpty(auditId)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.i18_please_select_audit), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(serialEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.i18_serial_num_cannot_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A fresh map replaces the one left by the order-code request, which shares this
                // field.
                requestParams = new HashMap();
                requestParams.put("serviceToken", AppHelper.cachedString);
                requestParams.put("ordercode", orderCode);
                requestParams.put("returndealerid", refundDealerId);
                requestParams.put("returnwarehouseid", refundWarehouseId);
                requestParams.put("exchangedealerid", exchangeDealerId);
                requestParams.put("exchangewarehouseid", exchangeWarehouseId);
                // Sent as the raw comma-separated serial text from the field.
                requestParams.put("saleContent", serialEdit.getText().toString());
                requestParams.put("remark", "");
                requestParams.put("thisauditer", auditId);

                // The progress dialog stays up until the callback's onStart, onBack or onRetry
                // removes it.
                showDialog(0);
                SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
                    @Override
                    public void onStart() {
                        removeDialog(0);
                    }

                    @Override
                    public void onResult(List result) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(IQExchangeBookActivity.this);
                        // Element 1 of the result is shown as the message, and confirming it
                        // closes this screen.
                        builder.setTitle(getString(R.string.i18_message_from_app)).setMessage((CharSequence) result.get(1)).setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IQExchangeBookActivity.this.finish();
                            }
                        });
                        builder.create().show();
                    }

                    @Override
                    public void onBack(){
                        removeDialog(0);
                    }

                    @Override
                    public void onRetry() {
                        removeDialog(0);
                    }
                };
                Handler resultHandler = SoapClient.createResultHandler(IQExchangeBookActivity.this, callback, false);
                SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "InsertExchangeBackOrderIQOO", requestParams, resultHandler);
            }
        });
        //GetDOOrdercodeIQOO
        showDialog(0);
        // Started at the end of onCreate; until its onResult sets orderCode, OK refuses to submit.
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
            @Override
            public void onStart() {
                removeDialog(0);
            }

            @Override
            public void onResult(List result) {
                // Index 1 of the result is the order code that submission requires.
                orderCode = (String)result.get(1);
            }

            @Override
            public void onBack(){
                removeDialog(0);
            }

            @Override
            public void onRetry() {
                removeDialog(0);
            }
        };
        Handler resultHandler = SoapClient.createResultHandler(this, callback, false);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetDOOrdercodeIQOO", requestParams, resultHandler);

    }

    /**
     * Returns the same progress dialog for any id; showDialog and removeDialog here only ever use
     * id 0.
     */
    protected Dialog onCreateDialog(int id) {
        return AppHelper.createDefaultProgressDialog(this);
    }
}
