/*
 * Builds and submits a transfer order that moves serial-numbered items from one dealer's warehouse
 * to another's. The dealer names, ids and warehouse strings come in as intent extras from the
 * dealer picker. On creation it fills both warehouse spinners, wires up the serial list and asks
 * the dealer service for a new order code, and the OK button will not submit until that code has
 * arrived. Serials come from typed input or from the barcode scanner's result, are kept unique in
 * snList and are shown through PagedListAdapter. Submitting checks every field, joins the serials
 * and calls InsertADOrder, and the activity closes once the server's message is acknowledged.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.PagedListAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 经销商调货
 */
public class DealerAllotOrderActivity extends BaseActivity{
    /**
     * Set only by loadOrderCode's result; while it is null or empty the OK handler refuses to
     * submit.
     */
    private String orderCode;
    /**
     * Holds every element of the GetADOrdercode result after the first, and its first entry
     * becomes orderCode.
     */
    private List dealers;

    /**
     * Rebuilt for each service call, so it holds whichever request was sent last.
     */
    private HashMap requestParams;//提交参数

    private Button clearButton;
    private Button addButton;
    private Button scanButton;
    private EditText snEdit;
    private EditText remarkEdit;
    private PagedListAdapter snAdapter;
    private CornerListView snListView;
    Spinner fromSpinner;
    Spinner toSpinner;

    /**
     * Parallel to the spinner's positions: the id at index i belongs to the name shown at position
     * i.
     */
    private String[] fromWarehouseIds;//记录fromSpin中的仓库id
    private String[] toWarehouseIds;//记录toSpin中的仓库id

    /**
     * Holds unique, non-empty serial strings. The same list instance is handed to
     * PagedListAdapter, so every change is followed by notifyDataSetChanged and adjustHeight.
     */
    ArrayList snList;//记录sn号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_dealerallotorder);

        TextView allotdealerView = (TextView)findViewById(R.id.tv_allotdealer);
        TextView receivedealerView = (TextView)findViewById(R.id.tv_receivedealer);
        fromSpinner = (Spinner)findViewById(R.id.spin_allotwarehouse);
        toSpinner = (Spinner)findViewById(R.id.spin_receivewarehouse);
        remarkEdit = (EditText)findViewById(R.id.et_remark);
        snEdit = (EditText)findViewById(R.id.et_sn);
        clearButton = (Button)findViewById(R.id.btn_sn_clear);
        addButton = (Button)findViewById(R.id.btn_sn_add);
        scanButton = (Button)findViewById(R.id.btn_sn_scan);

        snListView = (CornerListView)findViewById(R.id.clv_sn);
        final Button okButton = (Button)findViewById(R.id.btn_ok);
        TextView titleTextView = (TextView)findViewById(R.id.tvtitle);
        Button btnReturn = (Button)findViewById(R.id.btnreturn);
        titleTextView.setText(getString(R.string.i18_dealer_allot_order));

        allotdealerView.setText(getIntent().getStringExtra("fromdealer"));
        receivedealerView.setText(getIntent().getStringExtra("todealer"));
        fromWarehouseIds = fillWarehouseSpinner(fromSpinner, getIntent().getStringExtra("fromwarehouse"));
        toWarehouseIds = fillWarehouseSpinner(toSpinner, getIntent().getStringExtra("towarehouse"));

        // PagedListAdapter is given this handler. A message's what field is read as the index of
        // the serial to remove, and the list view is then refreshed and resized.
        Handler h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                snList.remove(msg.what);
                snAdapter.notifyDataSetChanged();
                snListView.adjustHeight();
            }
        };
        snList = new ArrayList();
        snAdapter = new PagedListAdapter(this, h, snList);
        snListView.setAdapter(snAdapter);

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealerAllotOrderActivity.this.finish();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DealerAllotOrderActivity.this, ScanBarCodeActivity.class);
                // Asks the scanner for several codes, whose list is merged in onActivityResult;
                // that method switches only on the result code, not on request code 100.
                i.putExtra("multiple", true);
                startActivityForResult(i, 100);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snList.clear();
                snAdapter.notifyDataSetChanged();
                snListView.adjustHeight();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sn = snEdit.getText().toString();

                // Blank input and serials already listed are ignored, and the field is cleared
                // only when the serial is accepted.
                if (!TextUtils.isEmpty(sn) && !snList.contains(sn)) {
                    snList.add(sn);
                    snAdapter.notifyDataSetChanged();
                    snListView.adjustHeight();
                    snEdit.setText("");
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order, and the first failure shows its toast and stops: order
                // code, both dealer ids from the intent, both selected warehouses, then at least
                // one serial.
                if(orderCode == null||orderCode.equals("")){
                    Toast.makeText(DealerAllotOrderActivity.this, getString(R.string.i18_get_ordercode_fail_retry), Toast.LENGTH_SHORT).show();
                    return;
                }
                final String fromDealerid = getIntent().getStringExtra("fromdealerid");
                if(fromDealerid==null||fromDealerid.equals("")){
                    Toast.makeText(DealerAllotOrderActivity.this, getString(R.string.i18_get_allotdealer_fail_retry), Toast.LENGTH_SHORT).show();
                    return;
                }
                String toDealerid = getIntent().getStringExtra("todealerid");
                if(toDealerid==null||toDealerid.equals("")){
                    Toast.makeText(DealerAllotOrderActivity.this, getString(R.string.i18_get_receivedealer_fail_retry), Toast.LENGTH_SHORT).show();
                    return;
                }
                String fromWarehouseid = null;
                // getSelectedItemPosition returns -1 when nothing is selected, so the id lookup is
                // skipped and the null check below reports the missing warehouse.
                if(fromSpinner.getSelectedItemPosition()!=-1){
                    fromWarehouseid = fromWarehouseIds[fromSpinner.getSelectedItemPosition()];
                }
                if(fromWarehouseid==null||fromWarehouseid.equals("")){
                    Toast.makeText(DealerAllotOrderActivity.this, getString(R.string.i18_please_select_allotwarehouse), Toast.LENGTH_SHORT).show();
                    return;
                }
                String toWarehouseid = null;
                if(toSpinner.getSelectedItemPosition()!=-1){
                    toWarehouseid = toWarehouseIds[toSpinner.getSelectedItemPosition()];
                }
                if(toWarehouseid==null||toWarehouseid.equals("")){
                    Toast.makeText(DealerAllotOrderActivity.this, getString(R.string.i18_please_select_receivewarehouse), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(snList.size()==0){
                    Toast.makeText(DealerAllotOrderActivity.this, getString(R.string.i18_please_add_sn), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The button is disabled and the progress dialog shown so the order cannot be sent
                // twice while the call runs; the callback's onStart undoes both.
                okButton.setClickable(false);
                DealerAllotOrderActivity.this.showDialog(0);

                // Each serial is followed by a comma, so [A, B] becomes "A,B," with the trailing
                // comma kept.
                String snStrings = "";
                Iterator iterator = snList.iterator();
                while (iterator.hasNext()){
                    String element = (String)iterator.next();
                    snStrings += element+",";
                }

                requestParams = new HashMap();
                // AppHelper.cachedString is sent as the service token on each call from this
                // screen.
                requestParams.put("serviceToken", AppHelper.cachedString);
                requestParams.put("ordercode", orderCode);
                requestParams.put("fromDealerid", fromDealerid);
                requestParams.put("fromWarehouseid", fromWarehouseid);
                requestParams.put("toDealerid", toDealerid);
                requestParams.put("toWarehouseid", toWarehouseid);
                requestParams.put("sns", snStrings);
                requestParams.put("remark", remarkEdit.getText().toString());

                SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {
                    @Override
                    public void onResult(List result) {
                        // result.get(1) is shown as the server's message whatever it says, and
                        // confirming it closes the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DealerAllotOrderActivity.this);
                        builder.setTitle(getString(R.string.i18_message_from_app))
                                .setMessage(result.get(1).toString())
                                .setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        builder.create().show();
                    }

                    @Override
                    public void onStart() {
                        // Removing dialog 0 rather than dismissing it means the next showDialog(0)
                        // builds a fresh dialog through onCreateDialog. The OK button becomes
                        // clickable again.
                        DealerAllotOrderActivity.this.removeDialog(0);
                        okButton.setClickable(true);
                    }

                    @Override
                    public void onRetry() {

                    }

                    @Override
                    public void onBack() {

                    }
                };

                // The last argument is false here but true in loadOrderCode, and this callback's
                // onRetry and onBack do nothing.
                Handler handler = SoapClient.createResultHandler(DealerAllotOrderActivity.this, resultCallback, false);
                SoapClient.callSoapAsync(DealerAllotOrderActivity.this.getApplicationContext(),
                        DealerAllotOrderActivity.this.getString(R.string.app_service_dealer), "InsertADOrder", requestParams, handler);
            }
        });
        loadOrderCode();
    }

    /**
     * Requests a fresh order code from GetADOrdercode while the progress dialog is shown. The
     * result's first element is skipped and the rest are copied into dealers, so the element at
     * index 1 of the result becomes orderCode. onRetry sends the request again through a new call
     * to this method, and onBack closes the activity, since no order can be submitted without a
     * code.
     */
    private void loadOrderCode(){
        showDialog(0);
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);

        SoapClient.ResultCallback orderCallback =
                new SoapClient.ResultCallback() {

                    @Override
                    public void onResult(List result) {
                        dealers = new ArrayList();
                        for (int i = 1; i < result.size(); i++) {
                            dealers.add(result.get(i));
                        }
                        orderCode = (String)dealers.get(0);
                    }

                    @Override
                    public void onStart() {
                        removeDialog(0);
                    }

                    @Override
                    public void onRetry() {
                        loadOrderCode();
                    }

                    @Override
                    public void onBack() {
                        finish();
                    }

                };

        Handler handler = SoapClient.createResultHandler(DealerAllotOrderActivity.this, orderCallback,true);
        SoapClient.callSoapAsync(DealerAllotOrderActivity.this.getApplicationContext(),
                getString(R.string.app_service_dealer),"GetADOrdercode", requestParams, handler);

    }

    /**
     * Splits data on the literal "||" into alternating id and name tokens: "w1||North||w2||South"
     * gives ids {w1, w2} and names {North, South}. With an odd token count, the integer division
     * drops the last token. The names fill the spinner and the matching ids are returned, so a
     * spinner position indexes the returned array. The first entry is selected.
     */
    private String[] fillWarehouseSpinner(Spinner s, String data){//返回值是warehouse ids
        String[] datas = data.split("\\|\\|");
        String[] names = new String[datas.length / 2];
        String[] ids = new String[datas.length / 2];
        for (int i = 0; i < (datas.length / 2); i++) {
            ids[i] = datas[i*2];
            names[i] = datas[i*2+1];
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(names)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        s.setSelection(0, true);
        return ids;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id gets the default progress dialog; only id 0 is requested in this class.
        return AppHelper.createDefaultProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED with data is handled. The scanner's "barcode" string list is merged
        // into snList, skipping empty codes and ones already present, and the list is refreshed
        // after each code that is added.
        switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                if (data == null)
                    break;
                Log.i("test","activityResult");
                Bundle bundle = data.getExtras();
                ArrayList list1 = bundle.getStringArrayList("barcode");
                for(Object barcode:list1){
                    if (!TextUtils.isEmpty((String)barcode) && !snList.contains(barcode)) {
                        snList.add(barcode);
                        snAdapter.notifyDataSetChanged();
                        snListView.adjustHeight();
                    }
                }
                break;
            default:
                break;
        }
    }
}
