/*
 * Lets the user pick the sending dealer and then the receiving dealer for a transfer order, using
 * the same screen twice. Without a fromdealerid extra it runs in "from" mode and clears the cached
 * dealer list, and a pick relaunches this activity with the sender's id, name and warehouse
 * string. With that extra it runs in "to" mode, and a pick opens DealerAllotOrderActivity with
 * both dealers. Dealers come from DealerCache or, when the cache has none, from
 * GetDealerWithWarehouse through DealerListCallback, which fills dealerList and calls resetList.
 * Typing in the search box filters the names shown.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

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
import com.zalterix.managesystem2.client.util.DealerCache;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选调货经销商和收货经销商和单
 */
public class DealerAllotOrderSelectDealerActivity extends BaseActivity{
    /**
     * Either "from" or "to", fixed in onCreate by whether a sending dealer id was passed in.
     */
    private String mode;
    private EditText searchBox;
    private ListView listView;
    HashMap requestParams;
    /**
     * Each entry is a String[] of dealer id, name and warehouse string. DealerListCallback fills
     * this list, and the same instance is stored in DealerCache.
     */
    List dealerList;
    private TextView tipTextView;
    /**
     * Kept parallel to the names shown in the list, so a clicked position i maps to
     * filteredDealers.get(i).
     */
    private List filteredDealers;

    /**
     * Shows the search box, which stays hidden until a dealer list is available, and lists every
     * dealer. DealerListCallback calls this after a load.
     */
    final void resetList() {
        searchBox.setVisibility(View.VISIBLE);
        filterDealers(null);
    }

    /**
     * A null or empty filter keeps every dealer; otherwise a dealer is kept when
     * AppHelper.containsIgnoreCase matches its name against the filter. The new adapter and click
     * listener replace the ones set for the reload item.
     */
    private void filterDealers(String filterBy) {
        ArrayList names = new ArrayList();
        filteredDealers = new ArrayList();

        for (int i = 0; i < (dealerList == null ? 0 : dealerList.size()); i++) {
            if (filterBy == null || (filterBy.equals("") || AppHelper.containsIgnoreCase(((String[])dealerList.get(i))[1], filterBy))) {
                filteredDealers.add(dealerList.get(i));
                names.add(((String[]) dealerList.get(i))[1]);
            }
        }
        Log.i("test","size:"+names.size());
        StringListAdapter2 adapter = new StringListAdapter2(this, names);
        listView.setAdapter(adapter);
        // In "from" mode the sender's fields come from the clicked entry. In "to" mode they are
        // copied forward from this activity's own intent, and the receiver's fields come from the
        // entry.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                Intent intent;
                if(mode.equals("from")){
                    intent = new Intent(DealerAllotOrderSelectDealerActivity.this,DealerAllotOrderSelectDealerActivity.class);
                }else{
                    intent = new Intent(DealerAllotOrderSelectDealerActivity.this,DealerAllotOrderActivity.class);
                }
                Bundle bundle = new Bundle();
                if(mode.equals("from")){
                    bundle.putString("fromdealerid", ((String[])filteredDealers.get(i))[0]);
                    bundle.putString("fromdealer", ((String[])filteredDealers.get(i))[1]);
                    bundle.putString("fromwarehouse", ((String[])filteredDealers.get(i))[2]);
                }else{
                    bundle.putString("fromdealerid", getIntent().getStringExtra("fromdealerid"));
                    bundle.putString("fromdealer", getIntent().getStringExtra("fromdealer"));
                    bundle.putString("fromwarehouse", getIntent().getStringExtra("fromwarehouse"));

                    bundle.putString("todealerid", ((String[])filteredDealers.get(i))[0]);
                    bundle.putString("todealer", ((String[])filteredDealers.get(i))[1]);
                    bundle.putString("towarehouse", ((String[])filteredDealers.get(i))[2]);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dealer_list_withsearch2);

        TextView titleTextView = (TextView)findViewById(R.id.tvtitle);
        Button btnReturn = (Button)findViewById(R.id.btnreturn);
        titleTextView.setText(getString(R.string.i18_dealer));
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealerAllotOrderSelectDealerActivity.this.finish();
            }
        });

        this.listView = (ListView)findViewById(R.id.cornerListView);
        this.searchBox = (EditText)findViewById(R.id.et_search);
        tipTextView = (TextView)findViewById(R.id.tv_tip);
        searchBox.setVisibility(View.GONE);

        final String fromDealerid = getIntent().getStringExtra("fromdealerid");
        if(fromDealerid==null||fromDealerid.equals("")){
            mode = "from";
            tipTextView.setText(getString(R.string.i18_please_select_allotdealer));
            // Clearing the cache makes the sending-dealer step fetch a fresh list, and the
            // receiving step then reuses the list that fetch stored.
            DealerCache.remove("GetDealerWithWarehouse");
        }else{
            mode = "to";
            tipTextView.setText(getString(R.string.i18_please_select_receivedealer));
        }

        // Until the dealers load, the list holds a single reload item. Clicking it runs the same
        // load, cache first and service second, as the delayed runnable below.
        ArrayList<String> l = new ArrayList<String>();
        l.add(getString(R.string.i18_reload));

        StringListAdapter2 adapter = new StringListAdapter2(this, l);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                dealerList = (List)DealerCache.get("GetDealerWithWarehouse");
                if (dealerList != null) {
                    resetList();
                } else {
                    // An empty list is set before the call because DealerListCallback appends into
                    // activity.dealerList.
                    dealerList = new ArrayList();

                    DealerAllotOrderSelectDealerActivity.this.showDialog(0);

                    requestParams = new HashMap();
                    requestParams.put("serviceToken", AppHelper.cachedString);
                    requestParams.put("dealerType", "1");
                    requestParams.put("dealeridForParent", "");

                    Log.i("result", "serviceToken:" + (AppHelper.cachedString == null ? "null" : "***"));
                    Log.i("result", "start");
                    Handler handler = SoapClient.createResultHandler(DealerAllotOrderSelectDealerActivity.this, new DealerListCallback(DealerAllotOrderSelectDealerActivity.this), true);
                    SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer),"GetDealerWithWarehouse", requestParams, handler);
                }
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterDealers(s.toString());
            }
        });

        // Loads the dealers 100 ms after onCreate, reading the cache first and calling the service
        // only when the cache has none.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        dealerList = (List)DealerCache.get("GetDealerWithWarehouse");
                        if (dealerList != null) {
                            resetList();
                        } else {
                            dealerList = new ArrayList();

                            DealerAllotOrderSelectDealerActivity.this.showDialog(0);

                            requestParams = new HashMap();
                            requestParams.put("serviceToken", AppHelper.cachedString);
                            requestParams.put("dealerType", "1");
                            requestParams.put("dealeridForParent", "");

                            Log.i("result", "serviceToken:" + (AppHelper.cachedString == null ? "null" : "***"));
                            Log.i("result", "start");
                            Handler handler = SoapClient.createResultHandler(DealerAllotOrderSelectDealerActivity.this, new DealerListCallback(DealerAllotOrderSelectDealerActivity.this), true);
                            SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer),"GetDealerWithWarehouse", requestParams, handler);
                        }
                    }
                }, 100);
    }

    /**
     * Any dialog id yields the default progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return AppHelper.createDefaultProgressDialog(this);
    }
}
