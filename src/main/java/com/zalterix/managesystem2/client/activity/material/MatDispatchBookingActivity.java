/*
 * Screen for creating a material dispatch booking between a booking dealer and a supply dealer,
 * whose names, ids and warehouse lists arrive as intent extras. Startup runs in a fixed chain:
 * onCreate fills the warehouse spinners and restores the saved auditor, loadOrderCode fetches an
 * order code, and only its success calls loadMaterialList, which fills materialMap and creates
 * selectedMaterials. The user then picks materials by typing in the autocomplete field or through
 * a server-backed search dialog (filterMaterials), and adds rows with counts to selectedMaterials.
 * The OK button validates every input, saves the auditor choice and submits the order with
 * InsertMBOrder.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.CornerListAdapter;
import com.zalterix.managesystem2.client.adapter.OrderListAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SelectAuditActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MatDispatchBookingActivity extends BaseActivity {
    /**
     * bookDealerView's trimmed text is also sent as orderDealerName by both material queries;
     * materialNameView shows field 0 of the chosen material and opens the search dialog when
     * tapped; minBookingCountView shows the chosen material's minimum count.
     */
    TextView bookDealerView, materialNameView,
            minBookingCountView;
    private TextView auditNameView;
    /**
     * Spinner positions index directly into bookWarehouseIds and supplyWarehouseIds.
     */
    Spinner bookWarehouseSpinner, supplyWarehouseSpinner;
    private EditText remarkEdit;
    EditText bookingCountEdit;
    /**
     * Shows selectedMaterials through selectedAdapter; adjustHeight is called after every change
     * to the rows.
     */
    CornerListView materialListView;
    CornerListAdapter selectedAdapter;
    /**
     * ListView inside the search dialog; filterMaterials gives it a new adapter and click listener
     * on each call.
     */
    ListView searchListView;
    /**
     * Autocomplete over the field-2 keys of materialMap; after each edit, its text is looked up in
     * materialMap to set selectedMaterialCode.
     */
    AutoCompleteTextView materialNameInput;
    private Button selectAuditButton;
    Button clearButton, addButton;
    /**
     * responseItems holds a server result without its element 0; materialList holds four-field
     * records from GetMaterialListByName and is replaced each time the search dialog is opened.
     */
    List responseItems, materialList;

    /**
     * auditId comes from saved settings or SelectAuditActivity; orderCode comes from
     * GetMBOrdercode and must be non-empty before the OK handler submits anything.
     */
    private String auditId, orderCode;
    private String searchText = "";
    /**
     * Warehouse ids parallel to the spinner entries, returned by setupWarehouseSpinner.
     */
    private String[] bookWarehouseIds, supplyWarehouseIds;
    /**
     * Records from materialList whose field 1 matches the current search text, used to map a
     * clicked label back to its full record.
     */
    private List filteredMaterials;
    /**
     * materialMap maps field 2 of each booking-list record to {field 0, field 1, field 3}; for
     * example "A,B,C,5" is stored as C -> {A, B, 5}.
     */
    HashMap requestParams, materialMap;
    private HashMap materialQueryParams;
    /**
     * "2" selects the parent-audit settings key, approvekind "h" and the parentauditer request
     * field; any other value uses the plain audit key and "g".
     */
    private String dealerType;

    Dialog searchDialog;

    /**
     * Rows of four strings {label, count, field 1 of the map value, materialMap key}, backing
     * selectedAdapter; created only when the booking material list arrives.
     */
    ArrayList selectedMaterials;

    /**
     * Key into materialMap that matches the current input text exactly, or "" when the text
     * matches no key.
     */
    String selectedMaterialCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.material_dispatchbook);

        bookDealerView = (TextView) findViewById(R.id.tv_bookdealer);
        TextView supplyDealerView = (TextView) findViewById(R.id.tv_supplydealer);
        bookWarehouseSpinner = (Spinner) findViewById(R.id.spin_bookwarehouse);
        supplyWarehouseSpinner = (Spinner) findViewById(R.id.spin_supplywarehouse);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        materialNameInput = (AutoCompleteTextView) findViewById(R.id.actv_waressales_name);
        materialNameView = (TextView) findViewById(R.id.tv_materialname);
        minBookingCountView = (TextView) findViewById(R.id.tv_min_booking_count);
        bookingCountEdit = (EditText) findViewById(R.id.et_waressales_count);
        clearButton = (Button) findViewById(R.id.btn_waressales_clear);
        addButton = (Button) findViewById(R.id.btn_waressales_add);
        materialListView = (CornerListView) findViewById(R.id.clv_waressales);
        auditNameView = (TextView) findViewById(R.id.tvAudit);
        selectAuditButton = (Button) findViewById(R.id.btnSelectAudit);
        Button okButton = (Button) findViewById(R.id.btn_ok);
        TextView titleView = (TextView) findViewById(R.id.tvtitle);
        Button returnButton = (Button) findViewById(R.id.btnreturn);

        titleView.setText(getString(R.string.i18_material_dispatchbook));

        bookDealerView.setText(getIntent().getStringExtra("bookdealer"));
        supplyDealerView.setText(getIntent().getStringExtra("supplydealer"));
        dealerType = getIntent().getStringExtra("bookdealertype");
        // Holders of privilege m107 are always treated as dealer type "2", whatever the extra
        // says.
        if (AppHelper.hasFuncPrivilege(this, "m107")) {
            dealerType = "2";
        }

        // Tapping the material name queries GetMaterialListByName (with old materials included)
        // for this booking dealer and shows the results in a searchable, non-cancelable dialog.
        materialNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Progress dialog from onCreateDialog; onStart removes it once the call finishes.
                showDialog(0);
                materialQueryParams = new HashMap();
                materialQueryParams.put("serviceToken", AppHelper.cachedString);
                materialQueryParams.put("isWithOldMaterial", "1");
                materialList = new ArrayList<String[]>();
                Log.i("result", "serviceToken:***");
                String orderDealerName = bookDealerView != null ? bookDealerView.getText().toString().trim() : "";
                materialQueryParams.put("orderDealerName", orderDealerName);
                Log.i("result", "start");
                Handler handler = SoapClient.createResultHandler(MatDispatchBookingActivity.this, new SoapClient.ResultCallback() {
                    @Override
                    public void onStart() {
                        MatDispatchBookingActivity.this.removeDialog(0);
                    }

                    @Override
                    public void onResult(List result) {
                        Log.d("", "-----------" + result);
                        // Element 0 is skipped, as in the other handlers; each remaining row must
                        // split into at least four comma-separated fields, of which only the first
                        // four are kept.
                        for (int i = 1; i < result.size(); i++) {
                            String str = (String) result.get(i);
                            String[] items = str.split(",");
                            materialList.add(new String[]{items[0], items[1], items[2], items[3]});

                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(MatDispatchBookingActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(MatDispatchBookingActivity.this);
                        View layout = inflater.inflate(R.layout.dealer_allotorder,
                                null);

                        builder.setView(layout);
                        searchDialog = builder.create();
                        // Not cancelable, so the dialog closes only through the close icon or by
                        // picking an item.
                        searchDialog.setCancelable(false);
                        searchDialog.show();

                        searchListView = (ListView) layout
                                .findViewById(R.id.lv_getdealer);
                        // This local EditText shadows the String field of the same name inside
                        // this callback.
                        EditText searchText = (EditText) layout.findViewById(R.id.et_search);
                        ImageView img_close = (ImageView) layout.findViewById(R.id.img_close);
                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                searchDialog.dismiss();
                            }
                        });

                        // Every keystroke reruns filterMaterials with the full current text.
                        searchText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                filterMaterials(charSequence.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // An empty result writes the no-data message into the search box; the
                        // watcher is already attached, so this also calls filterMaterials, which
                        // leaves the list empty.
                        if (materialList.size() > 0) {
                            searchText.setEnabled(true);
                            // Null matches every record, so the full list shows first.
                            filterMaterials(null);
                        } else {
                            searchText.setText(getString(R.string.i18_no_data));
                            searchText.setEnabled(false);
                        }
                    }

                    @Override
                    public void onRetry() {

                    }
                }, true);
                SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
                        "GetMaterialListByName", materialQueryParams, handler);
            }
        });
        // Each extra has the form "id||name||id||name"; see setupWarehouseSpinner.
        bookWarehouseIds = setupWarehouseSpinner(bookWarehouseSpinner,
                getIntent().getStringExtra("bookwarehouse"));
        supplyWarehouseIds = setupWarehouseSpinner(supplyWarehouseSpinner,
                getIntent().getStringExtra("supplywarehouse"));

        // The auditor is stored as "name;;id" under a key that depends on dealerType, so the two
        // dealer types keep separate choices.
        String auditorInfo = "";
        if (dealerType != null && dealerType.equals("2")) {
            auditorInfo = AppHelper.getSettings(this).getString(
                    "MatDispatchBookingParentAudit", "");

        } else {
            auditorInfo = AppHelper.getSettings(this).getString(
                    "MatDispatchBookingAudit", "");

        }

        if (auditorInfo != null && !auditorInfo.equals("")) {
            // The -1 limit keeps a trailing empty field, so "Ann;;" splits into two parts with an
            // empty id and is rejected, leaving both name and id unset.
            String[] infos = auditorInfo.split(";;", -1);
            if (infos.length == 2 && infos[1] != null && !infos[1].equals("")) {
                auditNameView.setText(infos[0]);
                auditId = infos[1];
            }
        }

        // Opens SelectAuditActivity with the current choice; its answer arrives in
        // onActivityResult.
        selectAuditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MatDispatchBookingActivity.this,
                        SelectAuditActivity.class);
                Bundle bl = new Bundle();
                bl.putString("auditname", auditNameView.getText().toString());
                bl.putString("auditid", auditId);
                bl.putString("approvekind", dealerType.equals("2") ? "h" : "g");

                intent.putExtras(bl);
                startActivityForResult(intent, 0);
            }

        });

        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        // Checks run in order: order code, booking dealer id, supply dealer id, both warehouses,
        // at least one material; the first failure shows a toast and stops.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                if (orderCode == null || orderCode.equals("")) {
                    Toast
                            .makeText(
                                    MatDispatchBookingActivity.this,
                                    getString(R.string.i18_get_ordercode_fail_retry),
                                    Toast.LENGTH_SHORT).show();
                    return;
                }

                String bookDealerId = getIntent().getStringExtra("bookdealerid");
                if (bookDealerId == null || bookDealerId.equals("")) {
                    Toast
                            .makeText(
                                    MatDispatchBookingActivity.this,
                                    getString(R.string.i18_get_bookdealer_fail_retry),
                                    Toast.LENGTH_SHORT).show();
                    return;
                }

                String supplyDealerId = getIntent().getStringExtra(
                        "supplydealerid");
                if (supplyDealerId == null || supplyDealerId.equals("")) {
                    Toast.makeText(
                            MatDispatchBookingActivity.this,
                            getString(R.string.i18_get_supplydealerfial_retry),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String bookWarehouseId = null;
                // Position -1 means nothing is selected; an empty id is rejected the same way.
                if (bookWarehouseSpinner.getSelectedItemPosition() != -1) {
                    bookWarehouseId = bookWarehouseIds[bookWarehouseSpinner
                            .getSelectedItemPosition()];
                }
                if (bookWarehouseId == null || bookWarehouseId.equals("")) {
                    Toast
                            .makeText(
                                    MatDispatchBookingActivity.this,
                                    getString(R.string.i18_please_select_bookwarehouse),
                                    Toast.LENGTH_SHORT).show();
                    return;
                }

                String supplyWarehouseId = null;
                if (supplyWarehouseSpinner.getSelectedItemPosition() != -1) {
                    supplyWarehouseId = supplyWarehouseIds[supplyWarehouseSpinner
                            .getSelectedItemPosition()];
                }
                if (supplyWarehouseId == null || supplyWarehouseId.equals("")) {
                    Toast
                            .makeText(
                                    MatDispatchBookingActivity.this,
                                    getString(R.string.i18_please_select_supplywarehouse),
                                    Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedMaterials.size() == 0) {
                    Toast.makeText(
                            MatDispatchBookingActivity.this,
                            getString(R.string.i18_please_add_material),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Disabling the button and showing progress blocks double submits until the
                // callback's onStart runs.
                okButton.setClickable(false);
                showDialog(0);

                // The auditor is saved before the request is sent, so it is kept whatever the
                // server answers; a null id is stored as "".
                if (dealerType != null && dealerType.equals("2")) {
                    AppHelper.getSettingsEditor(MatDispatchBookingActivity.this)
                            .putString(
                                    "MatDispatchBookingParentAudit",
                                    auditNameView.getText()
                                            + ";;" + (auditId == null ? "" : auditId)).commit();

                } else {
                    AppHelper.getSettingsEditor(MatDispatchBookingActivity.this)
                            .putString(
                                    "MatDispatchBookingAudit",
                                    auditNameView.getText()
                                            + ";;" + (auditId == null ? "" : auditId)).commit();

                }

                // Each row adds "field1,count;"; for example rows {…,"10","B","C"} and
                // {…,"4","E","F"} give "B,10;E,4;".
                String materialListString = "";

                for (String[] selectedMaterial : (ArrayList<String[]>) selectedMaterials) {
                    materialListString += selectedMaterial[2] + ","
                            + selectedMaterial[1] + ";";
                }

                requestParams = new HashMap();
                requestParams.put("serviceToken", AppHelper.cachedString);
                requestParams.put("ordercode", orderCode);
                requestParams.put("bookdealerid", bookDealerId);
                requestParams.put("bookwarehouseid", bookWarehouseId);
                requestParams.put("supplydealerid", supplyDealerId);
                requestParams.put("supplywarehouseid", supplyWarehouseId);
                requestParams.put("materialListString", materialListString);
                // For type "2", the auditor goes to parentauditer and thisauditer is sent as null;
                // otherwise it goes only to thisauditer.
                if (dealerType != null && dealerType.equals("2")) {
                    requestParams.put("thisauditer", null);
                    requestParams.put("parentauditer", auditId);
                } else {
                    requestParams.put("thisauditer", auditId);

                }

                requestParams.put("remark", remarkEdit.getText().toString());

                SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
                    @Override
                    public void onStart() {
                        MatDispatchBookingActivity.this.removeDialog(0);
                        okButton.setClickable(true);
                    }

                    @Override
                    public void onResult(List result) {
                        // Shows element 1 of the result as the message; pressing OK closes the
                        // screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                MatDispatchBookingActivity.this);
                        builder
                                .setTitle(
                                        getString(R.string.i18_message_from_app))
                                .setMessage(result.get(1).toString())
                                .setPositiveButton(
                                        getString(R.string.i18_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                finish();
                                            }
                                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    @Override
                    public void onRetry() {

                    }

                    @Override
                    public void onBack() {

                    }
                };

                Handler handler = SoapClient.createResultHandler(
                        MatDispatchBookingActivity.this, callback, false);
                SoapClient.callSoapAsync(getApplicationContext(),
                        getString(R.string.app_service_material),
                        "InsertMBOrder", requestParams, handler);
            }

        });

        // Starts the order-code, then material-list load chain.
        loadOrderCode();
    }

    /**
     * Fetches a new order code from GetMBOrdercode, takes the first element after element 0 as
     * orderCode and then starts loadMaterialList; retry calls this method again, and going back
     * closes the screen.
     */
    private void loadOrderCode() {
        showDialog(0);

        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);

        Handler handler = SoapClient.createResultHandler(
                MatDispatchBookingActivity.this,
                new SoapClient.ResultCallback() {
                    @Override
                    public void onStart() {
                        MatDispatchBookingActivity.this.removeDialog(0);
                    }

                    @Override
                    public void onResult(List result) {
                        responseItems = new ArrayList();
                        for (int i = 1; i < result.size(); i++) {
                            responseItems.add(result.get(i));
                        }

                        // Assumes the result holds at least two elements.
                        orderCode = (String) responseItems.get(0);
                        loadMaterialList();

                    }

                    @Override
                    public void onRetry() {
                        loadOrderCode();
                    }

                    @Override
                    public void onBack() {
                        finish();

                    }
                }, true);
        SoapClient.callSoapAsync(getApplicationContext(),
                getString(R.string.app_service_material), "GetMBOrdercode",
                requestParams, handler);
    }

    /**
     * Loads the bookable material list from the server and wires up the material input and buttons.
     */
    private void loadMaterialList() {
        showDialog(0);

        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        String orderDealerName = bookDealerView != null ? bookDealerView.getText().toString().trim() : "";
        requestParams.put("orderDealerName", orderDealerName);

        Handler handler = SoapClient.createResultHandler(MatDispatchBookingActivity.this, new SoapClient.ResultCallback() {
            @Override
            public void onStart() {
                MatDispatchBookingActivity.this.removeDialog(0);
            }

            @Override
            public void onResult(List result) {
                responseItems = new ArrayList();
                for (int i = 1; i < result.size(); i++) {
                    responseItems.add(result.get(i));
                }
                // The whole booking list arrives as one string of "f0,f1,f2,f3" entries separated
                // by ";"; empty entries are skipped, and each entry needs four fields.
                String str = (String) responseItems.get(0);
                String[] materials = str.split(";");
                materialMap = new HashMap();
                ArrayList<String> materialNames = new ArrayList<String>();
                for (int i = 0; i < materials.length; i++) {
                    if (!materials[i].equals("")) {
                        // With duplicate field-2 keys, both names go to the suggestion list but
                        // materialMap keeps only the later entry.
                        materialNames.add(materials[i].split(",")[2]);
                        materialMap.put(materials[i].split(",")[2], new String[]{
                                materials[i].split(",")[0],
                                materials[i].split(",")[1],
                                materials[i].split(",")[3]});
                    }
                }


                ArrayAdapter adapter = new ArrayAdapter(MatDispatchBookingActivity.this, android.R.layout.simple_spinner_item, materialNames);
                materialNameInput.setAdapter(adapter);
                // Suggestions appear after one typed character.
                materialNameInput.setThreshold(1);

                // selectedMaterials exists only from here on; the add, clear and OK handlers all
                // read it.
                selectedMaterials = new ArrayList();
                selectedAdapter = new CornerListAdapter(MatDispatchBookingActivity.this, selectedMaterials);
                materialListView.setAdapter(selectedAdapter);

            }

            @Override
            public void onRetry() {
                loadMaterialList();
            }

            @Override
            public void onBack() {
                finish();

            }
        }, true);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
                "GetMaterialListForBook", requestParams, handler);

        // The listeners are attached as soon as loading starts; the watcher and the add handler
        // read materialMap, which this request's result fills.
        materialNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An exact key match shows field 0 and the minimum count and stores the key; any
                // other text clears both views and stores "".
                String value = materialNameInput.getText().toString();
                Log.i("ttt", value);
                if (materialMap.containsKey(value)) {
                    materialNameView.setText(((String[]) materialMap.get(value))[0]);
                    minBookingCountView.setText(((String[]) materialMap.get(value))[2]);

                } else {
                    value = "";
                    materialNameView.setText("");
                    minBookingCountView.setText("");
                }

                selectedMaterialCode = value;
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the selected rows through the adapter, then resizes the list.
                selectedAdapter.clear();
                materialListView.adjustHeight();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("resut", "waressales:" + materialNameInput.getText().toString());

                // Nothing happens unless the current text is a known key and a count has been
                // typed.
                if (!materialMap.containsKey(selectedMaterialCode)) {
                    return;
                }

                if (selectedMaterialCode.equals("") || bookingCountEdit.getText().toString().equals("")) {
                    return;
                }

                int minbookcount;
                try {
                    // An empty minimum means no constraint (0); a non-numeric minimum stops with a
                    // toast.
                    minbookcount = !((String[]) materialMap.get(selectedMaterialCode))[2].equals("") ? Integer.parseInt(((String[]) materialMap.get(selectedMaterialCode))[2]) : 0;
                } catch (Exception e) {
                    Toast.makeText(MatDispatchBookingActivity.this, getString(R.string.i18_minimum_booking_count_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                int bookcount;
                try {
                    // A non-numeric count or a count of zero or less stops with a toast.
                    bookcount = Integer.parseInt(bookingCountEdit.getText().toString());
                    if (bookcount <= 0) {
                        Toast.makeText(MatDispatchBookingActivity.this, getString(R.string.i18_booking_count_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(MatDispatchBookingActivity.this, getString(R.string.i18_booking_count_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // With minimum 6: 12 passes, 4 fails (below the minimum) and 9 fails (not a
                // multiple); a minimum of 0 skips the check.
                if (minbookcount > 0 && (bookcount < minbookcount || bookcount % minbookcount != 0)) {

                    Toast.makeText(MatDispatchBookingActivity.this, getString(R.string.i18_booking_count_integer_multiple_of_minimum_count), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Row index 3 holds the key, so a material already in the list is silently ignored
                // and each material appears at most once.
                for (String[] item : (ArrayList<String[]>) selectedMaterials) {
                    if (item[3].equals(selectedMaterialCode)) {
                        return;
                    }
                }

                // Row: {field 0 plus the count label, count, field 1, key}; the OK handler sends
                // index 2 and index 1.
                selectedAdapter.addRow(new String[]{((String[]) materialMap.get(selectedMaterialCode))[0] + "   " + getString(R.string.i18_count_colon) + bookingCountEdit.getText().toString(), bookingCountEdit.getText().toString(), ((String[]) materialMap.get(selectedMaterialCode))[1], selectedMaterialCode});
                materialListView.adjustHeight();
                // Clearing the input makes the lookup below fail, which resets the name, minimum
                // count and selectedMaterialCode to empty.
                materialNameInput.setText("");
                bookingCountEdit.setText("");
                String value = materialNameInput.getText().toString();
                Log.i("ttt", value);
                if (materialMap.containsKey(value)) {
                    materialNameView.setText(((String[]) materialMap.get(value))[0]);
                    minBookingCountView.setText(((String[]) materialMap.get(value))[2]);

                } else {
                    value = "";
                    materialNameView.setText("");
                    minBookingCountView.setText("");
                }

                selectedMaterialCode = value;
            }
        });


    }

    /**
     * Rebuilds the search dialog list from materialList, keeping records whose field 1 contains
     * text (case-sensitive); null or "" keeps all. A click finds records by comparing field 1 with
     * the clicked label, so with repeated labels each match is applied in turn and the last one's
     * values remain.
     */
    final void filterMaterials(String text) {
        ArrayList allList = new ArrayList();
        filteredMaterials = new ArrayList();
        for (int i = 0; i < (materialList == null ? 0 : materialList.size()); i++) {
            if (text == null || text.equals("") ||
                    ((String[]) materialList.get(i))[1].indexOf(text) != -1) {
                filteredMaterials.add(materialList.get(i));
                allList.add(((String[]) materialList.get(i))[1]);
            }
        }
        if (materialList != null && materialList.size() > 11) {
            Log.d("", "----------" + ((String[]) materialList.get(11))[1]);
        }
        Log.i("test", "size:" + (allList.size()));
        final OrderListAdapter adapter = new OrderListAdapter(allList, MatDispatchBookingActivity.this);
        searchListView.setAdapter(adapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                String dealerName = adapter.getItem(position).toString();
                for (int i = 0; i < filteredMaterials.size(); i++) {
                    if (dealerName.equals(((String[]) filteredMaterials.get(i))[1])) {
                        // Setting the input fires its watcher, which sets selectedMaterialCode
                        // only if field 2 is also a key of the booking list; the two lines below
                        // then overwrite the views with this record's values.
                        materialNameInput.setText(((String[]) filteredMaterials.get(i))[2]);
                        minBookingCountView.setText(((String[]) filteredMaterials.get(i))[3]);
                        materialNameView.setText(dealerName);
                        searchDialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Splits on the literal "||" and pairs entries as id, name, so "1||A||2||B" gives ids [1, 2]
     * and names [A, B]; an odd trailing part is dropped by the integer division, and "" yields no
     * entries. It returns the ids, parallel to the spinner positions, and selects the first entry.
     */
    private String[] setupWarehouseSpinner(Spinner spinner, String warehouses) {
        String[] warehouseArr = warehouses.split("\\|\\|");

        String[] displayWarehouses = new String[warehouseArr.length / 2];
        String[] warehouseIds = new String[warehouseArr.length / 2];
        for (int i = 0; i < warehouseArr.length / 2; i++) {
            warehouseIds[i] = warehouseArr[i * 2];
            displayWarehouses[i] = warehouseArr[i * 2 + 1];
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new ArrayList<String>(
                Arrays.asList(displayWarehouses)));
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setSelection(0, true);

        return warehouseIds;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // SelectAuditActivity's answer uses result code 1 and carries "auditnames" and "auditids";
        // any other code leaves the auditor unchanged, and requestCode is not checked.
        if (resultCode == 1) {
            auditNameView.setText(intent.getExtras().getString("auditnames"));
            auditId = intent.getExtras().getString("auditids");
        }
    }

    /**
     * Every dialog id gets the default progress dialog; the screen uses id 0 with showDialog and
     * removeDialog, so each showDialog builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return AppHelper.createDefaultProgressDialog(this);
    }
}
