/*
 * Collects a dispatch booking order on one screen and sends it to the dealer SOAP service.
 * onCreate reads the dealer names and the warehouse lists from the intent, may load
 * receiving-address data depending on two AppHelper flags, and then requests the order code and
 * pay types. Choosing a supply warehouse loads that warehouse's wares into an autocomplete field.
 * The add and clear buttons build waresList, and amountHandler redraws its count-times-price
 * total. submitBooking checks the fields in a fixed order, builds requestParams and posts
 * InsertDOOrderIQOO, then handles the returned status with dialogs, a re-login path or a confirmed
 * resubmission.
 */
package com.zalterix.managesystem2.client.activity.iqoo;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingPaymentVoucherActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SelectAuditActivity;
import com.zalterix.managesystem2.client.adapter.SearchableStringAdapter;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.ItemListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Request callbacks and the static helpers below all reach back into these package-private fields,
 * so the static methods take the activity as an explicit argument.
 */
public class IQDispatchBookActivity extends BaseActivity {

    /**
     * Ids returned by populateSpinner, in the same order as the book warehouse spinner entries;
     * submitBooking indexes this array with the spinner's selected position.
     */
    String[] bookWarehouseIds;
    /**
     * Ids in the same order as the supply warehouse spinner entries; loadWaresForWarehouse also
     * reads this array each time the supply selection changes.
     */
    String[] supplyWarehouseIds;
    /**
     * Pay type ids in the same order as the payTypeSpinner entries, taken from the "name,id"
     * entries of the loadOrderCode response.
     */
    List payTypeIds;
    /**
     * Set by loadOrderCode; submitBooking refuses to send while it is null or empty.
     */
    String orderCode;
    /**
     * A response list without its first element; loadOrderCode and loadWaresForWarehouse each
     * replace it with their own response.
     */
    List orderInfoList;
    /**
     * Maps a ware name to the second and third comma fields of its ware record; the add button
     * accepts only names that are keys here.
     */
    HashMap waresPriceMap;
    /**
     * Parameters of the latest request. Each request builds a new map and assigns it here, so a
     * map already handed to SoapClient is never altered by a later request.
     */
    HashMap requestParams;
    /**
     * Recomputes the amount label from waresList whenever any message arrives; created near the
     * end of onCreate.
     */
    Handler amountHandler;
    /**
     * Rows of {name, count, first price-map value, second price-map value}; replaced with an empty
     * list each time wares are loaded for a warehouse.
     */
    ArrayList waresList = new ArrayList();
    ItemListAdapter waresAdapter;
    /**
     * Receiving address ids in the same order as the goodsAddressSpinner entries; used only when
     * goodsAddressRequired is set and contactRequired is not.
     */
    String[] receiveDealerIds;
    /**
     * Book account ids in the same order as the bookAccountSpinner entries; stays null when the
     * intent has no bookdealeraccount extra.
     */
    String[] bookAccountIds;
    Spinner bookWarehouseSpinner;
    Spinner supplyWarehouseSpinner;
    Spinner payTypeSpinner;
    EditText remarkEdit;
    private View goodsAddressView;
    Spinner goodsAddressSpinner;
    private View bookAccountView;
    Spinner bookAccountSpinner;
    private View contactNameView;
    EditText contactNameEdit;
    private View contactTelView;
    EditText contactTelEdit;
    private View contactAddressView;
    Spinner contactAddressSpinner;
    EditText contactAddressEdit;
    private TextView auditView;//审核人
    private Button selectAuditButton;//选择审核人
    AutoCompleteTextView waresNameInput;
    EditText waresCountEdit;
    private Button clearWaresButton;
    private Button addWaresButton;
    CornerListView waresListView;
    private TextView amountView;
    /**
     * Set from SelectAuditActivity's result and sent as thisauditer or parentauditer, depending on
     * bookDealerType; null until a selection comes back.
     */
    String auditIds; //审核人Ids
    /**
     * contactNames, contactPhones, contactAddressTexts and contactAddressIds are parallel arrays
     * built from the GetGxReceiveAddress rows; index i of each describes contact spinner entry i.
     */
    String[] contactNames;
    String[] contactPhones;
    String[] contactAddressTexts;
    String[] contactAddressIds;
    /**
     * The value "2" sends the audit ids as parentauditer; it is forced to "2" when the user has
     * privilege m89.
     */
    String bookDealerType;//订货单位类型
    /**
     * From AppHelper.isAgentEnabled. When true, the contact, account and address views are shown
     * and checked, and the goods-address branch is skipped even if goodsAddressRequired is also
     * true.
     */
    boolean contactRequired = false;
    /**
     * From AppHelper.isAgentRestricted; it matters only when contactRequired is false.
     */
    boolean goodsAddressRequired = false;


    /**
     * Wires the views, picks one of three address modes from the two flags, fills the warehouse
     * and account spinners from intent extras, and requests the order code last. The early returns
     * taken when bookdealerid is missing leave the rest of the screen unwired, including the
     * submit button, and skip loadOrderCode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_iq_dispatch_book);
        contactRequired = AppHelper.isAgentEnabled(this);
        goodsAddressRequired = AppHelper.isAgentRestricted(this);
        TextView bookDealerTV = (TextView) findViewById(R.id.tv_bookdealer);
        TextView supplyDealer = (TextView) findViewById(R.id.tv_supplydealer);//这个地方是供货单位
        bookWarehouseSpinner = (Spinner) findViewById(R.id.spin_bookwarehouse);
        supplyWarehouseSpinner = (Spinner) findViewById(R.id.spin_supplywarehouse);
        payTypeSpinner = (Spinner) findViewById(R.id.spin_paytype);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        goodsAddressView = findViewById(R.id.view_goods_address);
        goodsAddressSpinner = (Spinner) findViewById(R.id.spin_goods_address);
        bookAccountView = findViewById(R.id.view_book_acount);
        bookAccountSpinner = (Spinner) findViewById(R.id.spin_book_account);
        contactNameView = findViewById(R.id.view_contact_name);
        contactTelView = findViewById(R.id.view_contact_tel);
        contactAddressView = findViewById(R.id.view_contact_address);
        contactAddressSpinner = (Spinner) findViewById(R.id.spin_contact_address);
        contactNameEdit = (EditText) findViewById(R.id.et_contact_name);
        contactTelEdit = (EditText) findViewById(R.id.et_contact_tel);
        contactAddressEdit = (EditText) findViewById(R.id.et_contact_address);
        // Contact mode: shows the contact and book account views and loads the dealer's receiving
        // contacts. Choosing a contact fills in its name and phone.
        if (contactRequired) {
            contactNameView.setVisibility(View.VISIBLE);
            contactTelView.setVisibility(View.VISIBLE);
            contactAddressView.setVisibility(View.VISIBLE);
            bookAccountView.setVisibility(View.VISIBLE);

            contactAddressSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // The arrays stay null until GetGxReceiveAddress returns, and the length
                        // checks keep any position beyond them from being read.
                        if (contactNames != null && contactNames.length > arg2
                            && contactPhones != null && contactPhones.length > arg2) {
                            contactNameEdit.setText(contactNames[arg2]);
                            contactTelEdit.setText(contactPhones[arg2]);
                        }
                    }

                });
            // Both address modes need the booking dealer id from the intent for their request.
            String stringExtra = getIntent().getStringExtra("bookdealerid");
            if (TextUtils.isEmpty(stringExtra)) {
                Toast.makeText(this, "订货单位id获取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // Progress dialog 0 is removed again in the callback's onStart.
            showDialog(0);
            requestParams = new HashMap();
            // Every request carries the cached service token, which the 002 re-login path in
            // submitBooking replaces.
            requestParams.put("serviceToken", AppHelper.cachedString);
            requestParams.put("receivedealerid", stringExtra);
            SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {

                @Override
                public void onStart() {
                    removeDialog(0);
                }

                @Override
                public void onBack() {
                    finish();
                }

                @Override
                public void onResult(List resultList) {
                    // Element 0 is not a contact row, so a list of size 1 means no contacts. The
                    // spinner then has no adapter, and submitBooking skips the address check.
                    if (resultList != null && resultList.size() > 1) {
                        // 每行: id||联系人||电话||地址
                        contactAddressIds = new String[resultList.size() - 1];
                        contactNames = new String[resultList.size() - 1];
                        contactPhones = new String[resultList.size() - 1];
                        contactAddressTexts = new String[resultList.size() - 1];
                        for (int i = 1; i < resultList.size(); i++) {
                            // Each row splits on "||" into id, name, phone and address text. For
                            // example "a1||Contact||555||Road 5" gives id a1, shown as "Road 5". A
                            // row with fewer than four parts throws
                            // ArrayIndexOutOfBoundsException.
                            String[] parts = ((String) resultList.get(i)).split("\\|\\|");
                            contactAddressIds[i - 1] = parts[0];
                            contactNames[i - 1] = parts[1];
                            contactPhones[i - 1] = parts[2];
                            contactAddressTexts[i - 1] = parts[3];
                        }

                        // Only the address text is shown; the id at the same index is what
                        // submitBooking sends as recivieaddressid.
                        ArrayAdapter spinAdapter = new ArrayAdapter(
                                IQDispatchBookActivity.this,
                                R.layout.item_spinner_multi_line,
                                R.id.tv_content,
                                contactAddressTexts);
                        spinAdapter.setDropDownViewResource(R.layout.item_spinner_multi_line);

                        contactAddressSpinner.setAdapter(spinAdapter);
                    }

                }

                @Override
                public void onRetry() {

                }
            };
            Handler resultHandler = SoapClient.createResultHandler(this, callback, true);
            SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetGxReceiveAddress", requestParams, resultHandler);

        } else if (!goodsAddressRequired) {
            bookAccountView.setVisibility(View.GONE);
            contactNameView.setVisibility(View.GONE);
            contactTelView.setVisibility(View.GONE);
            contactAddressView.setVisibility(View.GONE);
            goodsAddressView.setVisibility(View.GONE);

        } else {
            // Goods-address mode: loads the receiving addresses without first showing a progress
            // dialog. If any addresses arrive, submitBooking later requires one of them to be
            // selected.
            goodsAddressView.setVisibility(View.VISIBLE);

            String stringExtra = getIntent().getStringExtra("bookdealerid");
            if (TextUtils.isEmpty(stringExtra)) {
                Toast.makeText(this, "订货单位id获取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            requestParams = new HashMap();
            requestParams.put("serviceToken", AppHelper.cachedString);
            requestParams.put("receivedealerid", stringExtra);
            SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
                @Override
                public void onStart() {
                    removeDialog(0);
                }

                // Unlike the contact branch, onBack does nothing here, so the screen stays open.
                @Override
                public void onBack() {

                }

                @Override
                public void onResult(List resultList) {
                    if (resultList != null && resultList.size() > 1) {
                        // Only element 1 is used; it carries every address as "id,name" rows
                        // joined by "||".
                        String data = (String) resultList.get(1);
                        receiveDealerIds = populateMultiLineSpinner(IQDispatchBookActivity.this, goodsAddressSpinner, data);
                    }

                }

                @Override
                public void onRetry() {

                }
            };
            Handler resultHandler = SoapClient.createResultHandler(this, callback, false);
            SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetReceiveAddress", requestParams, resultHandler);

        }

        // This listener is attached before populateSpinner fills the supply spinner, so the
        // initial selection is reported to it and starts the first wares load. Each later change
        // reloads the wares and discards those already added.
        supplyWarehouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                loadWaresForWarehouse(IQDispatchBookActivity.this);
            }

        });
        auditView = (TextView) findViewById(R.id.tvAudit);
        selectAuditButton = (Button) findViewById(R.id.btnSelectAudit);
        waresNameInput = (AutoCompleteTextView) findViewById(R.id.actv_waressales_name);
        waresCountEdit = (EditText) findViewById(R.id.et_waressales_count);
        clearWaresButton = (Button) findViewById(R.id.btn_waressales_clear);
        addWaresButton = (Button) findViewById(R.id.btn_waressales_add);
        waresListView = (CornerListView) findViewById(R.id.clv_waressales);
        amountView = (TextView) findViewById(R.id.tvAmount);
        Button okButton = (Button) findViewById(R.id.btn_ok);//提交按钮
        TextView titleView = (TextView) findViewById(R.id.tvtitle);
        Button backButton = (Button) findViewById(R.id.btnreturn);
        // The dealer names are only displayed; submitBooking reads the dealer ids from the
        // separate bookdealerid and supplydealerid extras.
        titleView.setText(getString(R.string.i18_dispatchbook_order));
        bookDealerTV.setText(getIntent().getStringExtra("bookdealer"));
        supplyDealer.setText(getIntent().getStringExtra("supplydealer"));
        bookDealerType = getIntent().getStringExtra("bookdealertype");
        // Privilege m89 overrides the intent's dealer type, so the audit ids go to parentauditer.
        if (AppHelper.hasFuncPrivilege(this, "m89"))
            bookDealerType = "2";
        // Each extra is an "id||name||id||name" string; the returned ids line up with the spinner
        // positions.
        bookWarehouseIds = populateSpinner(
                bookWarehouseSpinner,
                getIntent().getStringExtra("bookwarehouse"));
        supplyWarehouseIds = populateSpinner(
                supplyWarehouseSpinner,
                getIntent().getStringExtra("supplywarehouse"));
        // Without this extra, bookAccountSpinner has no adapter and bookAccountIds stays null.
        // submitBooking then sees position -1 and never indexes the array.
        if (getIntent().hasExtra("bookdealeraccount"))
            bookAccountIds = populateSpinner(
                    bookAccountSpinner,
                    getIntent().getStringExtra("bookdealeraccount"));

        selectAuditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current audit names, ids and dealer type. The choice comes back to
                // onActivityResult under request code 0.
                Intent i = new Intent(IQDispatchBookActivity.this,
                        SelectAuditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("auditname", auditView.getText().toString());
                bundle.putString("auditid", auditIds);
                bundle.putString("bookdealertype", bookDealerType);
                i.putExtras(bundle);
                startActivityForResult(i, 0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true is sent as ischeck "0". Only the resubmission after a "003" reply
                // containing DOS uses false.
                submitBooking(IQDispatchBookActivity.this, true);
            }
        });

        // Any message triggers a full recount, so senders only call sendEmptyMessage(0). Each row
        // adds count times its last element: rows {A,2,W01,5.5} and {B,1,W02,10} show 21.0. Both
        // fields must parse as floats, or parseFloat throws NumberFormatException.
        amountHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                float totalAmount = 0;
                for (Object object : waresList) {
                    String[] waresData = (String[]) object;
                    totalAmount += Float.parseFloat(waresData[1])
                        * Float.parseFloat(waresData[3]);
                }
                amountView.setText(getString(R.string.i18_amount)
                    + ":" + totalAmount);
            }

        };

        // Runs after all the views and handlers above are set up.
        loadOrderCode();

    }

    /**
     * Every dialog id maps to the same progress dialog; the code only ever passes id 0 to
     * showDialog and removeDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return AppHelper.createDefaultProgressDialog(this);
    }

    /**
     * Requests the order code and pay types. The response holds a skipped first element, then the
     * order code, then any number of "name,id" pay type entries. For example [x, "DO1", "Cash,1",
     * "Card,2"] gives orderCode DO1, spinner entries Cash and Card, and payTypeIds 1 and 2. The
     * order code must be present, since orderInfoList.get(0) is read unconditionally.
     */
    private void loadOrderCode() {
        showDialog(0);
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {

            @Override
            public void onStart() {
                removeDialog(0);
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onResult(List resultList) {
                int count = resultList.size();
                orderInfoList = new ArrayList();
                for (int i = 1; i < count; i++) {
                    orderInfoList.add(resultList.get(i));
                }
                orderCode = (String) orderInfoList.get(0);
                List payTypeStrings = new ArrayList();
                payTypeIds = new ArrayList();
                for (int j = 1; j < orderInfoList.size(); j++) {
                    // Each entry must be "name,id"; an entry without a comma throws
                    // ArrayIndexOutOfBoundsException when index 1 is read.
                    payTypeStrings.add(((String) orderInfoList.get(j))
                        .split(",")[0]);
                    payTypeIds.add(((String) orderInfoList.get(j)).split(",")[1]);
                }
                String[] payTypes = new String[payTypeStrings.size()];
                payTypeStrings.toArray(payTypes);
                ArrayAdapter spinAdapter = new ArrayAdapter(
                        IQDispatchBookActivity.this,
                        android.R.layout.simple_spinner_item,
                        new ArrayList(Arrays.asList(payTypes)));
                spinAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                payTypeSpinner.setAdapter(spinAdapter);

            }

            @Override
            public void onRetry() {
                // A retry repeats the whole request, with a fresh requestParams map.
                loadOrderCode();
            }
        };
        Handler resultHandler = SoapClient.createResultHandler(this, callback,
                true);
        SoapClient.callSoapAsync(this.getApplicationContext(),
                getString(R.string.app_service_dealer),
                "GetDOOrdercodeAndPayType", requestParams, resultHandler);

    }

    /**
     * Used by the OK button and by the DOS confirmation, which repeats the whole validation with
     * ischeck false. Checks run in a fixed order: order code, book dealer id, supply dealer id,
     * book warehouse, supply warehouse. The first missing value shows its toast from the matching
     * else branch at the end. The pay type may stay empty.
     */
    static void submitBooking(final IQDispatchBookActivity activity, final boolean ischeck) {
        if (activity.orderCode != null
            && !activity.orderCode.equals("")) {
            String bookdealerid = activity.getIntent().getStringExtra("bookdealerid");
            if (bookdealerid != null && !bookdealerid.equals("")) {
                String supplydealerid = activity.getIntent().getStringExtra("supplydealerid");
                if (supplydealerid != null && !supplydealerid.equals("")) {
                    String bookwarehouseid = null;
                    // Position -1 means nothing is selected, for example an empty spinner. The id
                    // then stays null and fails the next check.
                    if (activity.bookWarehouseSpinner.getSelectedItemPosition() != -1)
                        bookwarehouseid = activity.bookWarehouseIds[activity.bookWarehouseSpinner.getSelectedItemPosition()];
                    if (bookwarehouseid != null
                        && !bookwarehouseid.equals("")) {
                        String supplywarehouseid = null;
                        if (activity.supplyWarehouseSpinner.getSelectedItemPosition() != -1)
                            supplywarehouseid = activity.supplyWarehouseIds[activity.supplyWarehouseSpinner
                                .getSelectedItemPosition()];
                        if (supplywarehouseid != null
                            && !supplywarehouseid.equals("")) {
                            String paytypeid = "";
                            // Unlike the warehouses, an unselected pay type is not rejected; it is
                            // sent as an empty string.
                            if (activity.payTypeSpinner.getSelectedItemPosition() != -1)
                                paytypeid = (String) activity.payTypeIds
                                    .get(activity.payTypeSpinner
                                        .getSelectedItemPosition());
                            // Emptiness is read from waresList, the list the add button fills.
                            if (activity.waresList.size() == 0) {
                                Toast.makeText(activity,
                                        activity.getString(R.string.i18_please_add_wares),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String bookAccountId = "";
                            String recivieaddressid = "";
                            // In contact mode, an account and a receiving address are required
                            // only when their spinners actually have entries; with no entries, the
                            // ids are sent empty.
                            if (activity.contactRequired) {
                                if (activity.bookAccountSpinner
                                        .getSelectedItemPosition() != -1)
                                    bookAccountId = activity.bookAccountIds[activity.bookAccountSpinner
                                        .getSelectedItemPosition()];
                                if (TextUtils.isEmpty(bookAccountId)
                                    && activity.bookAccountSpinner.getAdapter() != null
                                    && activity.bookAccountSpinner.getAdapter().getCount() > 0) {
                                    Toast.makeText(activity,
                                            R.string.i18_please_select_bookaccount,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // contactAddressIds is null until contacts load, but until then
                                // the spinner has no adapter and its position is -1, so the array
                                // is not indexed.
                                if (activity.contactAddressSpinner
                                        .getSelectedItemPosition() != -1)
                                    recivieaddressid = activity.contactAddressIds[activity.contactAddressSpinner
                                        .getSelectedItemPosition()];
                                if (TextUtils.isEmpty(recivieaddressid)
                                    && activity.contactAddressSpinner.getAdapter() != null
                                    && activity.contactAddressSpinner.getAdapter().getCount() > 0) {
                                    Toast.makeText(activity,
                                            R.string.i18_phone_address_null,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Builds "second field,count;" for each row in add order. Rows
                            // {A,2,W01,5.5} and {B,1,W02,10} give "W01,2;W02,1;", with a trailing
                            // semicolon.
                            String waresstring = "";
                            for (Object object : activity.waresList) {
                                String[] waresData = (String[]) object;
                                waresstring += waresData[2] + "," + waresData[1]
                                    + ";";
                            }
                            activity.requestParams = new HashMap();
                            activity.requestParams.put("serviceToken",
                                AppHelper.cachedString);
                            activity.requestParams.put("ordercode",
                                activity.orderCode);
                            activity.requestParams.put("bookdealerid",
                                bookdealerid);
                            activity.requestParams.put("bookwarehouseid",
                                bookwarehouseid);
                            activity.requestParams.put("supplydealerid",
                                supplydealerid);
                            activity.requestParams.put("supplywarehouseid",
                                supplywarehouseid);
                            activity.requestParams.put("paytypeid", paytypeid);
                            activity.requestParams.put("wareListString",
                                waresstring);
                            // The flag is inverted when sent: ischeck true becomes "0" and false
                            // becomes "1".
                            activity.requestParams.put("ischeck", ischeck ? "0"
                                    : "1");
                            // Dealer type "2" sends a null thisauditer and the chosen ids as
                            // parentauditer. Any other type, including null, sends the ids as
                            // thisauditer.
                            if (activity.bookDealerType != null
                                && activity.bookDealerType.equals("2")) {
                                activity.requestParams.put("thisauditer", null);
                                activity.requestParams.put("parentauditer",
                                    activity.auditIds);
                            } else {
                                activity.requestParams.put("thisauditer",
                                    activity.auditIds);
                            }
                            activity.requestParams.put("remark", activity.remarkEdit.getText()
                                .toString());
                            if (activity.contactRequired) {
                                String encdong = "";
                                try {
                                    // Only the free-text address is URL-encoded as UTF-8; name and
                                    // phone are sent trimmed, as typed. The catch would leave the
                                    // address empty, but every Java platform must support UTF-8.
                                    encdong = URLEncoder.encode(activity.contactAddressEdit.getText().toString().trim(), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                activity.requestParams.put("contactname", activity.contactNameEdit.getText().toString().trim());
                                activity.requestParams.put("contactphone", activity.contactTelEdit.getText().toString().trim());
                                activity.requestParams.put("contactaddress", encdong);
                                activity.requestParams.put("Orderaccountid", bookAccountId);
                                activity.requestParams.put("recivieaddressid", recivieaddressid);
                            } else if (activity.goodsAddressRequired) {
                                if (activity.receiveDealerIds != null && activity.receiveDealerIds.length > 0) {
                                    if (activity.goodsAddressSpinner
                                            .getSelectedItemPosition() == -1) {
                                        Toast.makeText(activity,
                                                "请选择收货地址",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String receivedealerid = activity.receiveDealerIds[activity.goodsAddressSpinner
                                            .getSelectedItemPosition()];
                                    activity.requestParams.put("receivedealerid", receivedealerid);
                                } else {
                                    activity.requestParams.put("receivedealerid", "");

                                }
                            }
                            // Dialog 0 stays up until the reply handler removes it, whatever the
                            // outcome.
                            activity.showDialog(0);
                            // A plain Handler: msg.what 1 carries a "result" string list whose
                            // element 0 is a status and element 1 a message. Any other what value
                            // is treated as a network failure.
                            Handler resultHandler = new Handler() {
                                public void handleMessage(Message msg) {
                                    activity.removeDialog(0);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            activity);
                                    if (msg.what == 1) {
                                        List result = msg.getData()
                                            .getStringArrayList("result");
                                        // OK means the order was created. Both buttons finish the
                                        // activity; the negative one first opens the payment
                                        // voucher screen.
                                        if (result.get(0).equals("OK")) {
                                            builder.setTitle(
                                                activity.getString(R.string.i18_message_from_app))
                                                    .setMessage(
                                                            (CharSequence) result
                                                                    .get(1))
                                                    .setNegativeButton(
                                                        activity.getString(R.string.i18_upload_attachment),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                Intent intent = new Intent(
                                                                    activity,
                                                                    DispatchBookingPaymentVoucherActivity.class);

                                                                activity.startActivity(intent);
                                                                activity.finish();
                                                            }
                                                        })
                                                    .setPositiveButton(activity.getString(R.string.i18_ok),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    activity.finish();
                                                                }
                                                            });
                                            builder.create().show();
                                        } else if (result.get(0).equals("002")) {
                                            builder.setMessage(
                                                activity.getString(R.string.i18_login_failure))
                                                    .setPositiveButton(
                                                        activity.getString(R.string.i18_relogin),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // Stores the new token in AppHelper.cachedString and
                                                                // persists it as lastToken. The booking is not
                                                                // resent here, so the user has to press submit
                                                                // again.
                                                                Handler loginHandler = new Handler() {
                                                                    public void handleMessage(
                                                                            Message msg) {
                                                                        super.handleMessage(msg);
                                                                        AppHelper.cachedString = msg
                                                                            .getData()
                                                                            .getString("servicetokenEntityJSON");
                                                                        AppHelper
                                                                            .getSettingsEditor(
                                                                                activity
                                                                                    .getApplicationContext())
                                                                            .putString(
                                                                                "lastToken",
                                                                                AppHelper.cachedString)
                                                                            .commit();
                                                                    }
                                                                };
                                                                AppHelper.showLoginPopup(
                                                                        activity,
                                                                        loginHandler);
                                                            }
                                                        })
                                                    .setNegativeButton(
                                                        activity.getString(R.string.i18_exit_system),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {

                                                                AppHelper
                                                                    .restartApp(activity);

                                                            }
                                                        });
                                            builder.create().show();
                                        } else if (result.get(0).equals("003")) {
                                            builder.setTitle(
                                                activity.getString(R.string.i18_errorinfo))
                                                    .setMessage(
                                                            (CharSequence) result
                                                                    .get(1))
                                                    .setNegativeButton(
                                                        activity.getString(R.string.i18_back),
                                                        null);
                                            if (((String) result.get(1))
                                                .contains("DOS"))
                                                builder.setPositiveButton(
                                                    R.string.i18_ok,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            submitBooking(activity, false);
                                                        }
                                                    });
                                            builder.create().show();
                                        } else {
                                            // Any other status shows a generic retry message.
                                            builder.setMessage(activity.getString(R.string.i18_system_error_retry))
                                                    .setNegativeButton(activity.getString(R.string.i18_back), null);
                                            builder.create().show();
                                        }
                                    } else {
                                        Toast.makeText(
                                                activity.getApplicationContext(),
                                            activity.getString(R.string.i18_network_error_retry),
                                            Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            SoapClient.callSoapAsync(activity.getApplicationContext(),
                                activity.getString(R.string.app_service_dealer), "InsertDOOrderIQOO",
                                activity.requestParams, resultHandler);
                        } else {
                            Toast.makeText(activity,
                                activity.getString(R.string.i18_please_select_supplywarehouse),
                                Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity,
                            activity.getString(R.string.i18_please_select_bookwarehouse),
                            Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity,
                        activity.getString(R.string.i18_get_supplydealerfial_retry),
                        Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity,
                    activity.getString(R.string.i18_get_bookdealer_fail_retry),
                    Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity,
                activity.getString(R.string.i18_get_ordercode_fail_retry),
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns "id||name||id||name..." into spinner entries and returns the ids by position. For
     * example "w1||Main||w2||Spare" gives names Main and Spare and ids w1 and w2. An odd trailing
     * element is dropped by the integer division. The first entry is selected at once. A null
     * string throws NullPointerException at split.
     */
    private String[] populateSpinner(Spinner spinner, String datastring) {
        int count;
        String data = datastring;
        String[] rows = data.split("\\|\\|");
        count = rows.length / 2;
        String[] name = new String[count];
        String[] id = new String[count];
        for (int i = 0; i < rows.length / 2; i++) {
            id[i] = rows[i * 2];
            name[i] = rows[i * 2 + 1];
        }
        ArrayAdapter spinAdapter = new ArrayAdapter(
                IQDispatchBookActivity.this,
                android.R.layout.simple_spinner_item, new ArrayList(
                Arrays.asList(name)));
        spinAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinAdapter);
        spinner.setSelection(0, true);
        return id;

    }

    /**
     * Parses "id,name||id,name" rows into a multi-line spinner and returns the ids by position;
     * "r1,Addr A||r2,Addr B" gives ids r1 and r2. Only the text between the first and second comma
     * is shown, and a row with no comma throws ArrayIndexOutOfBoundsException. Selection is forced
     * only when exactly one address arrives.
     */
    static String[] populateMultiLineSpinner(IQDispatchBookActivity activity, Spinner spinner, String datastring) {
        String data = datastring;

        String[] rows = data.split("\\|\\|");
        String[] name = new String[rows.length];
        String[] id = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] part = rows[i].split(",");
            id[i] = part[0];
            name[i] = part[1];
        }
        ArrayAdapter spinAdapter = new ArrayAdapter(
                activity,
                R.layout.item_spinner_multi_line,
                R.id.tv_content,
                new ArrayList(
                        Arrays.asList(name)));
        spinAdapter
                .setDropDownViewResource(R.layout.item_spinner_multi_line);
        spinner.setAdapter(spinAdapter);
        if (name.length == 1) {
            spinner.setSelection(0, true);
        }
        return id;

    }

    /**
     * Runs on each supply warehouse selection. It requests that warehouse's wares for the book
     * dealer, rebuilds the autocomplete and the price map, resets the wares list, and rebinds the
     * clear and add buttons. The selected position is read without a -1 check; the listener only
     * calls this for an actual selection.
     */
    static void loadWaresForWarehouse(final IQDispatchBookActivity activity) {
        activity.showDialog(0);
        String supplywarehouseid = activity.supplyWarehouseIds[activity.supplyWarehouseSpinner
            .getSelectedItemPosition()];
        String dealerid = activity.getIntent().getStringExtra("bookdealerid");
        activity.requestParams = new HashMap();
        activity.requestParams.put("serviceToken", AppHelper.cachedString);
        activity.requestParams.put("dealerid", dealerid);
        activity.requestParams.put("warehouseid", supplywarehouseid);
        SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
            @Override
            public void onStart() {

                activity.removeDialog(0);
            }

            @Override
            public void onBack() {

                activity.finish();
            }

            @Override
            public void onResult(List resultList) {
                // Element 0 of the response is skipped. Element 1 holds all the wares as
                // "name,a,b" records separated by ";". For "Phone,W01,999;Case,W02,20" the
                // autocomplete offers Phone and Case, and the map holds Phone mapped to {W01,
                // 999}.
                int count = resultList.size();
                activity.orderInfoList = new ArrayList();
                for (int i = 1; i < count; i++) {
                    activity.orderInfoList.add(resultList.get(i));
                }
                String waresInfo = (String) activity.orderInfoList
                    .get(0);
                String[] waresArray = waresInfo.split(";");
                activity.waresPriceMap = new HashMap();
                List waresNameList = new ArrayList();
                for (int i = 0; i < waresArray.length; i++) {
                    // 有一些是空的所以判斷一下
                    if (!waresArray[i].equals("")) {
                        waresNameList.add(waresArray[i].split(",")[0]);
                        activity.waresPriceMap.put(
                            waresArray[i].split(",")[0], new String[]{
                                waresArray[i].split(",")[1],
                                waresArray[i].split(",")[2]});
                    }

                }
                SearchableStringAdapter adapter = new SearchableStringAdapter(
                    activity,
                    waresNameList);
                activity.waresNameInput.setAdapter(adapter);
                // Suggestions appear after one typed character.
                activity.waresNameInput.setThreshold(1);
                // The fresh list and adapter drop any wares added for the previous warehouse, and
                // the new adapter is handed amountHandler.
                activity.waresList = new ArrayList();
                activity.waresAdapter = new ItemListAdapter(
                    activity,
                    activity.waresList);
                activity.waresListView.setAdapter(activity.waresAdapter);
                activity.waresAdapter.setHandler(activity.amountHandler);
            }

            @Override
            public void onRetry() {

            }
        };
        Handler resultHandler = SoapClient.createResultHandler(activity, callback,
            true);
        SoapClient.callSoapAsync(activity.getApplicationContext(),
            activity.getString(R.string.app_service_dealer), "GetWaresListForBookByWareshouseidIQOO",
            activity.requestParams, resultHandler);

        // setOnClickListener replaces the previous listener, so reloading for another warehouse
        // does not stack handlers; the listeners read the activity's current fields.
        activity.clearWaresButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears through the adapter, then resizes the list view and triggers a recount of
                // the amount.
                activity.waresAdapter.clear();
                activity.waresListView.adjustHeight();
                activity.amountHandler.sendEmptyMessage(0);

            }
        });

        // 添加
        activity.addWaresButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("resut",
                    "waressales:"
                        + activity.waresNameInput
                        .getText().toString());
                // A ware is accepted only when the typed name exactly matches a map key and some
                // count was entered; whether the count is numeric is not checked here.
                boolean isOK = ((activity.waresPriceMap
                    .containsKey(activity.waresNameInput.getText()
                        .toString()))
                    && !activity.waresNameInput.getText()
                    .toString().equals("") && !activity.waresCountEdit
                    .getText().toString().equals(""));
                if (isOK) {
                    // 检查不能有相同的
                    for (Object o : activity.waresList) {
                        String[] row = (String[]) o;
                        if (row[0].equals(activity.waresNameInput
                            .getText().toString())) {
                            isOK = false;
                        }

                    }
                }

                if (isOK) {
                    // submitBooking and amountHandler both index into this row order: {name,
                    // count, map value 0, map value 1}.
                    activity.waresAdapter
                        .add(new String[]{
                            activity.waresNameInput
                                .getText().toString(),
                            activity.waresCountEdit
                                .getText().toString(),
                            ((String[]) activity.waresPriceMap
                                .get(activity.waresNameInput
                                    .getText()
                                    .toString()))[0],
                            ((String[]) activity.waresPriceMap
                                .get(activity.waresNameInput
                                    .getText()
                                    .toString()))[1]});
                    activity.waresListView.adjustHeight();
                    activity.amountHandler.sendEmptyMessage(0);
                    // The inputs are cleared only after a successful add, so a rejected entry
                    // stays on screen for correction.
                    activity.waresNameInput.setText("");
                    activity.waresCountEdit.setText("");

                }

            }
        });

    }

    /**
     * Accepts any request code. Only resultCode 1 copies back the audit names, for display, and
     * the ids, for submission. Any other result keeps the previous audit choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == 1) {
            auditView.setText(data.getExtras().getString("auditnames"));
            auditIds = data.getExtras().getString("auditids");

        }
    }


}
