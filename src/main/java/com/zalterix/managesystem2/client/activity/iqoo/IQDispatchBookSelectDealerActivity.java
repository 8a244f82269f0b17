/*
 * Lets the user pick dealers in two steps. Without a non-empty "bookdealerid" extra it runs in
 * "book" mode: it lists dealers of dealerType, and a tap reopens this same activity with the
 * chosen dealer as extras. With that extra it runs in "supply" mode: it lists type "2" dealers
 * under that dealer, and a tap starts IQDispatchBookActivity with both the book and the supply
 * dealer. Rows come from the GetDealerWithWarehouseIQOO SOAP call into `dealers`, and
 * filterDealers rebuilds `filteredDealers` and the adapter's name list together, so a list
 * position always indexes `filteredDealers`.
 */
package com.zalterix.managesystem2.client.activity.iqoo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.StringListAdapter2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IQDispatchBookSelectDealerActivity extends BaseActivity {

    private ListView dealerListView;
    private EditText searchEdit;
    /**
     * Every entry is a String[] of 3, 4 or 5 fields: id, name, warehouse, then optional extra and
     * account values.
     */
    private List dealers;
    private List filteredDealers;
    /**
     * Either "book" or "supply", decided once in onCreate from the incoming intent and checked in
     * loadDealers and in the item-click handler.
     */
    private String bookMode;
    private HashMap requestParams;
    /**
     * Set from AppHelper.isAgentEnabled in onCreate; only when true is a fifth (account) field
     * kept and forwarded.
     */
    private boolean withAccount = false;
    private TextView tipView;
    /**
     * Sent as the requested type in book mode, and forwarded as "bookdealertype" from both modes.
     */
    private String dealerType = "1";
    StringListAdapter2 dealerAdapter;

    /**
     * Builds the request for the current mode and starts the call; rows arriving in onResult are
     * appended to `dealers`, which onCreate creates before the first call.
     */
    private void loadDealers() {
        // Dialog id 0 is the progress dialog from onCreateDialog; the callback's onStart and
        // onBack remove it.
        showDialog(0);
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        if(bookMode.equals("book")){
            requestParams.put("dealerType", dealerType);
            requestParams.put("dealeridForParent", "");
        } else {
            // Supply mode asks for type "2" dealers whose parent is the book dealer chosen on the
            // previous screen.
            requestParams.put("dealerType", "2");
            requestParams.put("dealeridForParent", getIntent().getStringExtra("bookdealerid"));
        }
        SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
            @Override
            public void onStart() {
                removeDialog(0);
            }

            @Override
            public void onResult(List result) {

                // Element 0 of the result is skipped; each later element is read as one
                // comma-separated dealer row.
                for (int i = 1; i < result.size(); i++) {
                    String dealerRow = result.get(i).toString();
                    // String.split drops trailing empty strings, so "D1,Shop,WH,," yields 3 fields
                    // and takes the short branch. "D1,Shop,WH,X,AC" yields 5 fields, which are all
                    // kept when withAccount is true and cut to 4 otherwise. A row with only two
                    // fields is stored with "" as its warehouse.
                    String[] fields = dealerRow.split(",");
                    if(fields.length > 3){
                        if (withAccount){
                            if(fields.length > 4){
                                dealers.add(new String[]{fields[0], fields[1], fields[2], fields[3], fields[4]});
                            } else {
                                dealers.add(new String[]{fields[0], fields[1], fields[2], fields[3]});
                            }}
                        else {
                            dealers.add(new String[]{fields[0], fields[1], fields[2], fields[3]});
                        }} else{ dealers.add(new String[]{fields[0], fields[1], fields.length > 2 ? fields[2] : ""}); }
                }
                // The search box stays hidden from onCreate until data has arrived.
                searchEdit.setVisibility(View.VISIBLE);
                // A null pattern lists every dealer, and it also replaces the reload click
                // listener with the selection listener.
                filterDealers(null);
            }

            @Override
            public void onBack() {
                removeDialog(0);
            }
        };
        Handler resultHandler = SoapClient.createResultHandler(this, callback, true);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetDealerWithWarehouseIQOO", requestParams, resultHandler);
    }

    /**
     * Matches the pattern against the name field (index 1) through AppHelper.containsIgnoreCase. A
     * null or empty pattern keeps all rows. Dealers and names are added in the same step, so the
     * adapter's positions line up with `filteredDealers`.
     */
    private void filterDealers(String pattern) {
        ArrayList filteredString = new ArrayList();
        filteredDealers = new ArrayList();
        for (int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
            if (pattern == null || pattern.equals("") || AppHelper.containsIgnoreCase(((String[]) dealers.get(i))[1], pattern)) {
                filteredDealers.add(dealers.get(i));
                filteredString.add(((String[]) dealers.get(i))[1]);
            }
        }
        dealerAdapter.setItems(filteredString);

        // The listener is replaced on each filter pass so that clicks resolve against the freshly
        // built `filteredDealers`.
        dealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Intent intent;
                // Book mode relaunches this activity. Because the bundle carries the chosen id as
                // "bookdealerid", the new instance starts in supply mode when that id is
                // non-empty.
                if (bookMode.equals("book")) intent = new Intent(IQDispatchBookSelectDealerActivity.this, IQDispatchBookSelectDealerActivity.class);
                else intent = new Intent(IQDispatchBookSelectDealerActivity.this, IQDispatchBookActivity.class);
                Bundle bundle = new Bundle();

                if (bookMode.equals("book")) {
                    bundle.putString("bookdealertype", dealerType);
                    String[] bookdealer = ((String[]) filteredDealers.get(position));
                    bundle.putString("bookdealerid", bookdealer[0]);
                    bundle.putString("bookdealer", bookdealer[1]);
                    bundle.putString("bookwarehouse", bookdealer[2]);
                    // The extra is forwarded only for rows of 4 or more fields. The account needs
                    // withAccount and a 5-field row, since rows are cut to 4 fields when
                    // withAccount is false.
                    if (bookdealer.length > 3){
                        bundle.putString("bookdealerextra", bookdealer[3]);
                        if (withAccount && bookdealer.length>4) bundle.putString("bookdealeraccount", bookdealer[4]);}
                } else {
                    // Supply mode passes on the book-dealer extras it received unchanged and adds
                    // the tapped dealer as the supply dealer.
                    bundle.putString("bookdealertype", dealerType);
                    bundle.putString("bookdealerid", getIntent().getStringExtra("bookdealerid"));
                    bundle.putString("bookdealer", getIntent().getStringExtra("bookdealer"));
                    bundle.putString("bookwarehouse", getIntent().getStringExtra("bookwarehouse"));
                    if (getIntent().hasExtra("bookdealerextra")) bundle.putString("bookdealerextra", getIntent().getStringExtra("bookdealerextra"));
                    if (getIntent().hasExtra("bookdealeraccount")) bundle.putString("bookdealeraccount", getIntent().getStringExtra("bookdealeraccount"));
                    String[] supplydealer = ((String[]) filteredDealers.get(position));
                    bundle.putString("supplydealerid", supplydealer[0]);
                    bundle.putString("supplydealer", supplydealer[1]);
                    // Index 2 always exists, because onResult stores at least three fields per
                    // row.
                    bundle.putString("supplywarehouse", supplydealer[2]);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_iq_dispatch_book_select_dealer);
        withAccount = AppHelper.isAgentEnabled(this);

        TextView title = (TextView) findViewById(R.id.tvtitle);
        Button backBtn = (Button) findViewById(R.id.btnreturn);

        title.setText(getString(R.string.i18_dealer));

        backBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                IQDispatchBookSelectDealerActivity.this.finish();
            }});

        dealerListView = (ListView) findViewById(R.id.cornerListView);
        searchEdit = (EditText)findViewById(R.id.et_search);
        tipView = (TextView)findViewById(R.id.tv_tip);
        searchEdit.setVisibility(View.GONE);

        // A null or empty "bookdealerid" selects book mode; any other value selects supply mode.
        String bookdealer = getIntent().getStringExtra("bookdealerid");
        if(bookdealer != null && !bookdealer.equals("")){
            bookMode = "supply";
            tipView.setText(getString(R.string.i18_please_select_supplydealer));
        }
        else{
            bookMode = "book";
            tipView.setText(getString(R.string.i18_please_select_bookdealer));
        }

        // Created before loadDealers, because the result callback appends to this list.
        dealers = new ArrayList();

        loadDealers();

        // Until data arrives, the list shows one reload entry whose click re-runs loadDealers.
        ArrayList tempList = new ArrayList();
        //record count==0时，刷新Item
        tempList.add(getString(R.string.i18_reload));
        dealerAdapter = new StringListAdapter2(this, tempList);
        dealerListView.setAdapter(dealerAdapter);
        dealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                loadDealers();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // The list is re-filtered on every text change, using the whole current text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {filterDealers(s.toString());}
            public void afterTextChanged(Editable s) {}});

    }

    /**
     * The same progress dialog is built for any id; this class only ever uses id 0.
     */
    protected Dialog onCreateDialog(int id) {
        return AppHelper.createDefaultProgressDialog(this);
    }

}
