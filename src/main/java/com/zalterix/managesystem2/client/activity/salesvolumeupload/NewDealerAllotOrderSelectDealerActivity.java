/*
 * Builds a dealer allocation order: the user picks a receiving dealer and one of its warehouses,
 * collects serial numbers by typing or scanning, has them validated by the dealer web service, and
 * submits the order. Each step is an asynchronous SOAP call through SoapClient, and its callbacks
 * drive the next step. loadOrderCode runs at start, loadDealers feeds the dealer dialog and
 * filterDealers, and checkSn gates what enters snList and warehouseIds. The commit button runs
 * getDealerByWarehouse and then insertOrder. Shared fields carry state between these callbacks,
 * and each call shows progress dialog 0, which the callback's onStart removes.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.adapter.OrderListAdapter;
import com.zalterix.managesystem2.client.adapter.SnListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewDealerAllotOrderSelectDealerActivity extends BaseActivity {

    private Button backButton;
    private TextView titleView;
    Button commitButton;
    TextView receiveDealerView;
    EditText snInput;
    EditText remarkInput;
    private Button scanButton, clearSnButton, addSnButton;

    ListView snListView;
    SnListAdapter snAdapter;
    /**
     * Serial numbers accepted by checkSn, in display order; messageHandler removes entries by
     * index from this list and warehouseIds together.
     */
    List snList;
    /**
     * Warehouse ids returned by checkSn, appended one per returned entry; index 0 is sent as the
     * source warehouse on commit.
     */
    List warehouseIds;
    /**
     * Request map; every call replaces it with a new map before filling it, so one request's
     * parameters never carry into the next.
     */
    HashMap params;
    /**
     * Comma-terminated serial numbers awaiting checkSn, e.g. "A1,B2,"; emptied again once the
     * check starts or finishes.
     */
    String snStr = "";
    /**
     * All of snList joined with trailing commas at commit time; the insertOrder callbacks empty
     * it.
     */
    String snsParam = "";
    /**
     * Rows of {id, name, warehouses} from loadDealers; filteredDealers is the subset currently
     * listed in the dialog, in the same order as its rows.
     */
    List dealers, filteredDealers;
    ListView dealerListView;
    Dialog dealerDialog;
    private Spinner warehouseSpinner;
    /**
     * First value after index 0 of the GetADOrdercode result, or null when the service returned
     * nothing past index 0.
     */
    String orderCode;

    /**
     * Id of the warehouse chosen in the spinner; reset to null whenever a new receiving dealer is
     * picked.
     */
    String toWarehouseId;
    /**
     * {id, name} pairs whose positions match the spinner's rows, since the spinner adapter is
     * built from the names in the same order.
     */
    List warehouseOptions;
    private ArrayAdapter warehouseAdapter;
    // Removes the SN at index msg.what together with its warehouse id
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            int indexToRemove = msg.what;
            snList.remove(indexToRemove);
            snAdapter.notifyDataSetChanged();
            warehouseIds.remove(indexToRemove);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newdealer_snnumber);
        backButton = (Button) this.findViewById(R.id.btnreturn);
        titleView = (TextView) this.findViewById(R.id.tvtitle);
        commitButton = (Button) this.findViewById(R.id.btn_commit);
        receiveDealerView = (TextView) this.findViewById(R.id.tv_choosegetware);
        snInput = (EditText) this.findViewById(R.id.et_sn);
        remarkInput = (EditText) this.findViewById(R.id.et_remark);
        scanButton = (Button) this.findViewById(R.id.btn_scan);
        clearSnButton = (Button) this.findViewById(R.id.btn_clearsn);
        addSnButton = (Button) this.findViewById(R.id.btn_addsnnumber);
        snListView = (ListView) this.findViewById(R.id.lv_showsn);
        warehouseSpinner = (Spinner) this.findViewById(R.id.sp_warehouse);
        snList = new ArrayList();
        warehouseIds = new ArrayList();
        titleView.setText(getString(R.string.i18_dealer_allot_order_new));

        warehouseSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position indexes warehouseOptions directly because the spinner rows were built
                // in the same order; element 0 is the warehouse id.
                toWarehouseId = ((String[]) warehouseOptions.get(position))[0];
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        scanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it2 = new Intent(NewDealerAllotOrderSelectDealerActivity.this, ScanBarCodeActivity.class);
                // onActivityResult does not check this request code; it reads the "barcode" string
                // list from whatever result arrives.
                it2.putExtra("multiple", true);
                startActivityForResult(it2, 100);
            }
        });

        addSnButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(snInput.getText().toString())) {
                    return;
                }
                // Full-width commas are normalised first, so "A1，B2" and "A1,B2" both give
                // ["A1","B2"]; split drops trailing empty pieces.
                String[] sns = snInput.getText().toString()
                        .replace("，", ",").split(",");

                // Reject input that contains the same SN twice
                for (int i = 0; i < sns.length - 1; i++) {
                    for (int j = i + 1; j < sns.length; j++) {
                        if (sns[i].equals(sns[j])) {
                            Toast.makeText(getApplicationContext(), getString(R.string.i18_serial_num_issame), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Reset so snStr holds only this input; for "A1,,B2" the empty piece is skipped
                // and snStr becomes "A1,B2,".
                snStr = "";
                for (int i = 0; i < sns.length; i++) {
                    // One serial number already in the list rejects the whole input, nothing from
                    // it is added.
                    if (snList.contains(sns[i])) {
                        Toast.makeText(getApplicationContext(), getString(R.string.i18_serial_num_exits), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!TextUtils.isEmpty(sns[i])) {
                        snStr += sns[i] + ",";
                    }
                }
                // Input made only of separators, such as ",,", leaves snStr empty.
                if (TextUtils.isEmpty(snStr)) {
                    Toast.makeText(getApplicationContext(), getString
                            (R.string.i18_serial_num_cannot_null), Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // SNs reach snList only from checkSn's success callback, not here.
                checkSn();
            }
        });

        clearSnButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // snAdapter stays null until the first successful add, so the guard is needed on
                // an early clear.
                if (snAdapter != null)
                    snAdapter.removeSns(snList);
                snList.clear();
                snStr = "";
                warehouseIds.clear();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        commitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dealer text is set only by picking a row in the dealer dialog, so an empty
                // view means no receiving dealer was chosen.
                if (TextUtils.isEmpty(receiveDealerView.getText().toString())) {
                    Toast.makeText(getApplicationContext(), getString(R.string
                            .i18_please_select_receivedealer), Toast.LENGTH_LONG).show();
                    return;
                }
                if (snList.size() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string
                            .i18_please_add_sn), Toast.LENGTH_LONG).show();
                    return;
                }
                // Rebuilt on each commit; for snList [A1, B2] snsParam becomes "A1,B2,".
                snsParam = "";
                for (int i = 0; i < snList.size(); i++) {
                    snsParam += (String) snList.get(i) + ",";
                }
                // The order is inserted only after the service confirms that the SNs' owning
                // dealer is among the loaded dealers.
                getDealerByWarehouse();
            }
        });
        receiveDealerView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                loadDealers();
            }
        });

        // The order code is fetched once here; insertOrder sends whatever value orderCode holds at
        // commit.
        loadOrderCode();
    }

    private void loadOrderCode() {
        // Paired with removeDialog(0) in onStart; onCreateDialog supplies the progress dialog.
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        Handler rh = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {

                    public void onStart() {
                        removeDialog(0);
                    }

                    public void onRetry() {
                        loadOrderCode();
                    }

                    public void onBack() {
                        finish();
                    }

                    public void onResult(List result) {
                        // Index 0 of a result is skipped here, as in every callback in this class;
                        // values start at index 1.
                        List<String> results = new ArrayList<String>();
                        for (int i = 1; i < result.size(); i++) {
                            results.add((String) result.get(i));
                        }
                        orderCode = results.isEmpty() ? null : results.get(0);
                    }
                }, true);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer),
                "GetADOrdercode", params, rh);
    }

    private void getDealerByWarehouse() {
        // Kept unclickable until onStart re-enables it, so repeated taps don't send parallel
        // requests.
        commitButton.setClickable(false);
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        // Index 0 stands for all SNs, since checkSn only admits SNs whose warehouse equals every
        // stored id; without any warehouse id none is sent.
        if (warehouseIds.size() != 0) {
            params.put("wareHouseid", this.warehouseIds.get(0));
        }
        Log.i("result", "serviceToken:" + AppHelper.cachedString);
        Log.i("result", "start");
        Handler rh = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {

                    public void onStart() {
                        commitButton.setClickable(true);
                        removeDialog(0);
                    }

                    public void onRetry() {
                        getDealerByWarehouse();
                    }

                    public void onResult(List result) {

                        List<String> results = new ArrayList<String>();
                        // A result with nothing past index 0 ends the commit silently, without a
                        // message.
                        if (result.size() > 1) {
                            // Ids are taken from the full loaded dealer list, not the filtered
                            // one.
                            for (int i = 0; i < dealers.size(); i++) {
                                String[] dealer = (String[]) dealers.get(i);
                                results.add(dealer[0]);
                            }
                            // The SNs' owning dealer must be one of the loaded dealers
                            String fromDealerid = ((String) result.get(1)).split(",")[0];
                            if (results.contains(fromDealerid)) {
                                insertOrder(result);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.i18_not_serial_num_dealer), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, true);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer),
                "getDealerbyWareid", params, rh);
    }

    /**
     * Assembles InsertADOrder parameters from state gathered earlier: order code, source warehouse
     * and dealer, receiving dealer and warehouse, the SNs and the remark.
     */
    private void insertOrder(List result) {
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        params.put("ordercode", orderCode);
        if (warehouseIds.size() != 0) {
            params.put("fromWarehouseid", this.warehouseIds.get(0));
        }
        // Same first comma-separated field of result[1] that getDealerByWarehouse checked.
        params.put("fromDealerid", ((String) result.get(1)).split(",")[0]);
        String receiveDealer = receiveDealerView.getText().toString();
        // The receiving dealer id is found by display name within filteredDealers as last
        // filtered; if no name matches no toDealerid is sent, and if several match the last one
        // wins.
        for (int i = 0; i < filteredDealers.size(); i++) {
            String[] dealer = (String[]) filteredDealers.get(i);
            if (receiveDealer.equals(dealer[1])) {
                params.put("toDealerid", dealer[0]);
            }
        }
        // Holds null when no spinner selection has been made since the dealer was picked.
        params.put("toWarehouseid", toWarehouseId);
        params.put("sns", snsParam);
        params.put("remark", remarkInput.getText().toString());
        Log.i("result", "serviceToken:" + AppHelper.cachedString);
        Log.i("result", "start");
        Handler rh = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {

                    public void onStart() {
                        removeDialog(0);
                        snsParam = "";
                        commitButton.setClickable(true);
                    }

                    public void onRetry() {
                        snsParam = "";
                        // Retrying re-runs the whole commit path, including its checks and
                        // getDealerByWarehouse, not just this insert.
                        commitButton.performClick();
                    }

                    public void onResult(List result) {

                        snsParam = "";
                        // The service's message at index 1 is shown, and confirming it closes the
                        // screen.
                        AlertDialog.Builder adb = new AlertDialog.Builder(
                                NewDealerAllotOrderSelectDealerActivity.this);
                        adb.setTitle(getString(R.string.i18_message_from_app))
                                .setMessage(((String) result.get(1)).toString())
                                .setPositiveButton(getString(R.string.i18_ok),
                                        new Dialog.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                finish();
                                            }
                                        });
                        AlertDialog ad = adb.create();
                        ad.show();
                    }
                }, true);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer),
                "InsertADOrder", params, rh);
    }

    /**
     * Rebuilds filteredDealers and the dialog list; a null or empty filter keeps every dealer,
     * otherwise names are matched by case-insensitive substring. The search box watcher calls it
     * on each text change.
     */
    final void filterDealers(String filter) {
        ArrayList<String> dealerStrList = new ArrayList<String>();
        filteredDealers = new ArrayList();
        for (int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
            if (filter == null || filter.equals("")
                    || AppHelper.containsIgnoreCase(((String[]) dealers.get(i))[1], filter)) {
                filteredDealers.add(dealers.get(i));
                dealerStrList.add(((String[]) dealers.get(i))[1]);
            }
        }
        Log.i("test", "size:" + dealerStrList.size());
        // A fresh adapter and click listener are set on every call so row positions line up with
        // the new filteredDealers.
        final OrderListAdapter adapter = new OrderListAdapter(dealerStrList, this);
        dealerListView.setAdapter(adapter);
        dealerListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String item = adapter.getItem(position).toString();
                // Options are rebuilt from scratch, replacing the previous dealer's warehouses.
                warehouseOptions = new ArrayList();
                List warehouseNames = new ArrayList();
                for (int i = 0; i < filteredDealers.size(); i++) {
                    String[] dealer = (String[]) filteredDealers.get(i);
                    if (item.equals(dealer[1])) {
                        receiveDealerView.setText(dealer[1]);
                        // Warehouses come as "id||name||id||name..."
                        String[] dTemp = dealer[2].split("\\|\\|");
                        toWarehouseId = null;
                        // Pairs are read two pieces at a time: "w1||Main||w2||Spare" gives 4
                        // pieces and 2 pairs; with an odd count the last piece is dropped, and an
                        // empty field gives one empty piece and no pairs.
                        for (int j = 0; j < dTemp.length / 2; j++) {
                            warehouseOptions.add(new String[]{dTemp[j * 2], dTemp[j * 2 + 1]});
                            warehouseNames.add(dTemp[j * 2 + 1]);
                        }
                        // Setting a new adapter replaces the spinner's rows with this dealer's
                        // warehouse names.
                        warehouseAdapter = new ArrayAdapter(getApplication(), R.layout.mspinnerstyle, warehouseNames);
                        warehouseSpinner.setAdapter(warehouseAdapter);
                        dealerDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Sends the pending snStr to the checkSn service; on success it records the returned
     * warehouses and moves the SNs from the input box into snList.
     */
    private void checkSn() {
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        params.put("snStr", snStr);
        // onStart clears snStr, so a retry restores the SNs this request sent.
        final String sentSnStr = snStr;
        Log.i("result", "serviceToken:" + AppHelper.cachedString);
        Log.i("result", "start");
        Handler rh = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {

                    public void onStart() {
                        removeDialog(0);
                        snStr = "";
                    }

                    public void onRetry() {
                        // checkSn copies snStr into params and sentSnStr before returning, so
                        // emptying snStr afterwards doesn't alter the repeated request.
                        snStr = sentSnStr;
                        checkSn();
                        snStr = "";
                    }

                    public void onResult(List result) {

                        // Every returned warehouse must match the warehouses already added
                        for (int i = 1; i < result.size(); i++) {
                            String ware = (String) result.get(i);
                            // Example: result [x, "w1", "w2"] passes at i = 1 and fails at i = 2,
                            // so nothing is added.
                            if (!ware.equals(result.get(1))) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.i18_serial_num_isnot_onewarehouse), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Returned warehouses must equal each other and every stored id.
                            for (int j = 0; j < warehouseIds.size(); j++) {
                                String warid = (String) warehouseIds.get(j);
                                // Example: with warehouseIds ["w1"], any returned "w2" is
                                // rejected; an empty warehouseIds accepts any single warehouse.
                                if (!ware.equals(warid)) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.i18_serial_num_isnot_onewarehouse), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // Ids are added only after all checks pass; warehouseIds ["w1"] with
                        // result [x, w1, w1] becomes [w1, w1, w1].
                        for (int i = 1; i < result.size(); i++) {
                            warehouseIds.add(result.get(i));
                        }
                        // The box is reset to the SNs this request sent, so only checked SNs are
                        // added.
                        snInput.setText(sentSnStr);
                        addSnsFromInput();
                    }

                }, true);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer),
                "checkSn", params, rh);
    }

    private void loadDealers() {
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        // Fixed request values: dealer type "1" and an empty parent dealer id.
        params.put("dealerType", "1");
        params.put("dealeridForParent", "");
        // The list is replaced before the call, so each tap on the dealer view discards the
        // earlier list.
        dealers = new ArrayList<String[]>();
        Log.i("result", "serviceToken:" + AppHelper.cachedString);
        Log.i("result", "start");
        Handler rh = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {

                    public void onStart() {
                        removeDialog(0);
                    }

                    public void onRetry() {
                        loadDealers();
                    }

                    public void onResult(List result) {
                        for (int i = 1; i < result.size(); i++) {
                            // Limit -1 keeps trailing empty fields, so "d7,North," still gives
                            // three elements with an empty warehouse field; each row needs at
                            // least three fields.
                            String[] ts = ((String) result.get(i)).split(",", -1);
                            dealers.add(new String[]{ts[0], ts[1], ts[2]});
                        }
                        showDealerDialog();
                    }
                }, true);
        SoapClient.callSoapAsync(getApplicationContext(),
                getString(R.string.app_service_dealer),
                "GetDealerNoContainIsStoreWithWarehouse", params, rh);

    }

    /**
     * Re-splits the box text that checkSn set, using the same comma normalisation as the add
     * button.
     */
    private void addSnsFromInput() {
        String[] sns = snInput.getText().toString().replace("，", ",").split(",");
        for (int i = 0; i < sns.length; i++) {
            if (!TextUtils.isEmpty(sns[i])) {
                snList.add(sns[i]);
            }
        }
        // A new adapter is built on every add, sharing snList and messageHandler so row removal
        // updates both lists.
        snAdapter = new SnListAdapter(snList, this, messageHandler);
        snListView.setAdapter(snAdapter);
        snInput.setText("");
        // Input box and pending string are emptied together so the next add starts clean.
        snStr = "";
    }

    private void showDealerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dealer_allotorder, null);
        builder.setView(view);
        dealerDialog = builder.create();
        // The dialog can't be cancelled with back; only the close icon or picking a dealer
        // dismisses it.
        dealerDialog.setCancelable(false);
        dealerDialog.show();
        dealerListView = (ListView) view.findViewById(R.id.lv_getdealer);
        final EditText searchBox = (EditText) view.findViewById(R.id.et_search);
        ImageView btCloseDialog = (ImageView) view
                .findViewById(R.id.img_close);
        btCloseDialog.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dealerDialog.dismiss();
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Filters the list on every keystroke.
                filterDealers(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is already attached, so the setText below also fires it, filtering an empty
        // list and showing no rows.
        if (dealers.size() > 0) {
            searchBox.setEnabled(true);
            filterDealers(null);
        } else {
            searchBox.setText(getString(R.string.i18_no_data));
            searchBox.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 with data is handled; the request code is not examined.
        if (resultCode == 0 && data != null) {
            List list = null;
            Log.i("test", "activityResult");
            // data is non-null here.
            Bundle extras = data.getExtras();
            list = (List) extras.getStringArrayList("barcode");
            String s = "";
            if (list != null && list.size() > 0) {
                // Scanned codes are comma-joined: ["B2", "C3"] gives "B2,C3".
                s = TextUtils.join(",", list);
            }
            String oldInputText = snInput.getText().toString();
            if (TextUtils.isEmpty(oldInputText)) {
                snInput.setText(s);
            } else {
                // An empty scan leaves existing box text unchanged.
                if (!TextUtils.isEmpty(s)) {
                    // A separator is added only when missing: "A1" plus "B2,C3" gives "A1,B2,C3",
                    // while "A1，" gets no extra comma because the add step normalises full-width
                    // commas.
                    if (!oldInputText.endsWith(",") && !oldInputText.endsWith("，")) {
                        oldInputText += ",";
                    }
                    oldInputText += s;
                    snInput.setText(oldInputText);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id yields the same cancelable progress dialog; the code here only ever
        // requests id 0.
        Dialog m_pDialog = AppHelper.createDefaultProgressDialog(this);
        m_pDialog.setCancelable(true);
        return m_pDialog;
    }

}
