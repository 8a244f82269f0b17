/*
 * Lets the user pick dealers for a material dispatch booking by running this same screen twice.
 * The first pass has no booking dealer id in its intent and lists booking dealers. Choosing one
 * relaunches the activity with that dealer's id, name and warehouse, which puts the new instance
 * in supply mode. Supply mode lists dealers under that booking dealer and hands both choices to
 * MatDispatchBookingActivity. Each pass loads rows through SoapClient into dealers, and
 * filterDealers rebuilds the visible list from the search box text, keeping filterDealers aligned
 * with list positions.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

/**
 * 选择dealer列表界面
 */
public class MatDispatchBookingSelectDealerActivity extends BaseActivity {
    private ListView cornerListView;
    private HashMap requestParameters;
    /**
     * Every parsed row, as a String[] of id, name and warehouse; it is created once in onCreate
     * and loadDealers adds to it.
     */
    private List dealers;
    /**
     * The rows currently shown, in the same order as the adapter's names, so a clicked position
     * indexes straight into it.
     */
    private List filterDealers;
    private EditText et_search;// 搜索输入框
    private TextView tv_tip;

    /**
     * Either "book" or "supply", fixed in onCreate by whether the intent carries a non-empty
     * bookdealerid; it picks the request parameters and what a click launches.
     */
    private String mode;
    private String dealerType;
    /**
     * Only the exact value "yes" switches loadDealers to
     * GetMatDealerWithWarehouseNoContainIsStore; null or any other value keeps
     * GetMatDealerWithWarehouse.
     */
    private String isNewMethod;

    private void loadDealers() {
        // Progress dialog 0 comes from onCreateDialog and is taken down in onStart of the callback
        // below.
        showDialog(0);

        requestParameters = new HashMap();
        requestParameters.put("serviceToken", AppHelper.cachedString);

        // Book mode asks for dealers of the given type with no parent; supply mode sends an empty
        // type and the chosen booking dealer's id as parent.
        if (mode.equals("book")) {
            requestParameters.put("dealerType", dealerType);
            requestParameters.put("dealeridForParent", "");
        } else {
            requestParameters.put("dealerType", "");
            requestParameters.put("dealeridForParent", getIntent().getStringExtra("bookdealerid"));
        }

        Log.i("result", "start");
        Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {

            @Override
            public void onStart() {
                removeDialog(0);
            }

            @Override
            public void onRetry() {
                // A retry rebuilds the parameters and calls the service again through this same
                // method.
                loadDealers();
            }

            @Override
            public void onResult(List result) {
                // Index 0 of the result is skipped; each later row is a comma list whose first
                // three fields are id, name and warehouse. The -1 limit keeps trailing empty
                // fields, so "D01,Alpha," still yields three fields with an empty warehouse
                // instead of throwing on index 2.
                for (int i = 1; i < result.size(); i++) {
                    dealers.add(new String[]{((String) result.get(i)).split(",", -1)[0], ((String) result.get(i)).split(",", -1)[1], ((String) result.get(i)).split(",", -1)[2]});
                }

                // The search box stays hidden until a result has arrived.
                et_search.setVisibility(View.VISIBLE);

                // A null query shows every dealer and replaces the reload entry's adapter and
                // click listener.
                filterDealers(null);
            }
        }, true);

        String methodName = "GetMatDealerWithWarehouse";
        if (isNewMethod != null && isNewMethod.equals("yes")) {
            methodName = "GetMatDealerWithWarehouseNoContainIsStore";
        }

        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material), methodName, requestParameters, handler);
    }

    private void filterDealers(String aQuery) {
        ArrayList list1 = new ArrayList();

        // Rows and names are added together so filterDealers and list1 keep identical positions; a
        // null dealers list just gives an empty list.
        filterDealers = new ArrayList();
        for (int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
            if (aQuery == null || aQuery.equals("")) {
                filterDealers.add(dealers.get(i));
                list1.add(((String[]) dealers.get(i))[1]);
            } else {
                // Only the name field is matched, through AppHelper.containsIgnoreCase; a null or
                // empty query keeps every row.
                if (AppHelper.containsIgnoreCase(((String[]) dealers.get(i))[1], aQuery)) {
                    filterDealers.add(dealers.get(i));
                    list1.add(((String[]) dealers.get(i))[1]);
                }
            }
        }

        Log.i("test", "size:" + list1.size());
        StringListAdapter2 dealerListAdapter = new StringListAdapter2(this, list1);
        cornerListView.setAdapter(dealerListAdapter);
        cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // In book mode the screen opens itself again; the new instance sees a bookdealerid
                // and runs in supply mode, unless the chosen id was empty.
                if (mode.equals("book")) {
                    intent = new Intent(MatDispatchBookingSelectDealerActivity.this, MatDispatchBookingSelectDealerActivity.class);
                } else {
                    intent = new Intent(MatDispatchBookingSelectDealerActivity.this, MatDispatchBookingActivity.class);
                }

                Bundle bundle2 = new Bundle();

                if (mode.equals("book")) {
                    bundle2.putString("bookdealertype", dealerType);
                    bundle2.putString("bookdealerid", ((String[]) filterDealers.get(position))[0]);
                    bundle2.putString("bookdealer", ((String[]) filterDealers.get(position))[1]);
                    bundle2.putString("bookwarehouse", ((String[]) filterDealers.get(position))[2]);
                } else {
                    bundle2.putString("bookdealertype", dealerType);
                    bundle2.putString("bookdealerid", getIntent().getStringExtra("bookdealerid"));
                    bundle2.putString("bookdealer", getIntent().getStringExtra("bookdealer"));
                    bundle2.putString("bookwarehouse", getIntent().getStringExtra("bookwarehouse"));

                    bundle2.putString("supplydealerid", ((String[]) filterDealers.get(position))[0]);
                    bundle2.putString("supplydealer", ((String[]) filterDealers.get(position))[1]);
                    bundle2.putString("supplywarehouse", ((String[]) filterDealers.get(position))[2]);
                }

                // is_new_method is not put in this bundle, so a relaunched instance of this screen
                // uses GetMatDealerWithWarehouse.
                intent.putExtras(bundle2);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dealer_list_withsearch2);
        TextView tv_title = (TextView) findViewById(R.id.tvtitle);
        Button btn_back = (Button) findViewById(R.id.btnreturn);
        tv_title.setText(getString(R.string.i18_dealer));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cornerListView = (ListView) findViewById(R.id.cornerListView);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        // Hidden here and shown by onResult once there are dealers to filter.
        et_search.setVisibility(View.GONE);

        dealerType = getIntent().getStringExtra("bookdealertype");
        isNewMethod = getIntent().getStringExtra("is_new_method");
        String bookDealerId = getIntent().getStringExtra("bookdealerid");

        // A null or empty bookdealerid means the booking dealer is still to be chosen.
        if (bookDealerId != null && !bookDealerId.equals("")) {
            mode = "supply";
            tv_tip.setText(getString(R.string.i18_please_select_supplydealer));
        } else {
            mode = "book";
            tv_tip.setText(getString(R.string.i18_please_select_bookdealer));
        }

        dealers = new ArrayList();
        // The request is started asynchronously, so the single reload entry set up next is what
        // the list shows until a result replaces it; tapping that entry calls loadDealers again.
        loadDealers();

        ArrayList settingItems = new ArrayList();
        settingItems.add(getString(R.string.i18_reload));

        StringListAdapter2 dealerListAdapter = new StringListAdapter2(this, settingItems);
        cornerListView.setAdapter(dealerListAdapter);
        cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                loadDealers();
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every text change refilters the full dealers list and sets a new adapter.
                filterDealers(s.toString());
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id gets the same progress dialog; only id 0 is used here.
        return AppHelper.createDefaultProgressDialog(this);
    }
}
