/*
 * Lets the user pick two dealers in turn, first a refund dealer and then an exchange dealer, by
 * running this same screen twice. onCreate sets the mode from the incoming refund dealer id.
 * loadDealers then fetches the matching dealer rows through SoapClient, and filterDealers rebuilds
 * the visible name list from those rows each time the search text changes. The first pick starts a
 * new instance of this activity with the refund dealer's id, name and warehouse. The second pick
 * forwards those values, plus the chosen exchange dealer, to IQExchangeBookActivity.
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

public class IQExchangeBookSelectDealerActivity extends BaseActivity {
    private HashMap params;
    /**
     * Each element is a String[] of {id, name, warehouse}, appended in server order by onResult.
     */
    private List dealers;
    StringListAdapter2 adapter;
    private ListView listView;
    private EditText searchEditText;
    private TextView tipTextView;

    /**
     * Either "refund" or "exchange". It is set in onCreate before loadDealers runs, since
     * loadDealers and the click handler both compare it.
     */
    private String mode;

    /**
     * Builds the request for the current mode and starts the call. Progress dialog 0 is shown here
     * and removed in the callback's onStart.
     */
    private void loadDealers() {
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        // Refund dealers are requested as type 1 with an empty parent. Exchange dealers are type
        // 2, under the refund dealer picked on the previous screen.
        if (mode.equals("refund")) {
            params.put("dealerType", "1");
            params.put("dealeridForParent", "");
        } else {
            params.put("dealerType", "2");
            params.put("dealeridForParent", getIntent().getStringExtra("refunddealerid"));
        }

        Handler handler = SoapClient.createResultHandler(IQExchangeBookSelectDealerActivity.this, new SoapClient.ResultCallback() {
            @Override
            public final void onRetry() {
            }

            @Override
            public final void onResult(List data) {
                // the first row is skipped
                for (int i = 1; i < data.size(); i++) {
                    // Each row is id, name, warehouse. The negative limit keeps trailing empty
                    // strings, so an empty warehouse field still yields items[2].
                    String[] items = ((String) data.get(i)).toString().split(",", -1);
                    dealers.add(new String[]{items[0], items[1], items[2]});
                }
                // The search box is hidden in onCreate and shown only here, once rows have
                // arrived.
                searchEditText.setVisibility(View.VISIBLE);
                // A null key keeps every row, so the full list replaces the single reload row and
                // its listener.
                filterDealers(null);
            }

            @Override
            public final void onStart() {
                removeDialog(0);
            }
        }, true);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetDealerWithWarehouseIQOO", params, handler);
    }

    /**
     * Parallel to the adapter's items: list position i is filteredDealers.get(i), which is how a
     * click maps back to a dealer row.
     */
    List filteredDealers;

    /**
     * Keeps rows whose name contains key, ignoring case. For example, with names "North" and
     * "South", key "or" keeps only North, at position 0. It uses adapter and listView, so both
     * must be set before it runs.
     */
    private void filterDealers(String key) {
        ArrayList strings = new ArrayList();
        filteredDealers = new ArrayList();
        // A null dealers list counts as empty.
        for (int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
            if (key == null || key.equals("") || AppHelper.containsIgnoreCase(((String[]) dealers.get(i))[1], key)) {
                filteredDealers.add(dealers.get(i));
                strings.add(((String[]) dealers.get(i))[1]);
            }
        }
        adapter.setItems(strings);
        // The listener is replaced on every filter, so clicks reach the filtered dealers instead
        // of the reload handler set in onCreate.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
                Intent intent;
                Bundle bundle = new Bundle();
                // In refund mode a pick opens this activity again. If the picked id is non-empty,
                // the new instance chooses exchange mode.
                if (mode.equals("refund")) {
                    intent = new Intent(IQExchangeBookSelectDealerActivity.this, IQExchangeBookSelectDealerActivity.class);

                    String[] items = (String[]) filteredDealers.get(i);
                    bundle.putString("refunddealerid", items[0]);
                    bundle.putString("refunddealer", items[1]);
                    bundle.putString("refundwarehouse", items[2]);
                } else {
                    // In exchange mode the refund values received from the previous instance are
                    // passed on unchanged, alongside the new pick.
                    intent = new Intent(IQExchangeBookSelectDealerActivity.this, IQExchangeBookActivity.class);
                    bundle.putString("refunddealerid", IQExchangeBookSelectDealerActivity.this.getIntent().getStringExtra("refunddealerid"));
                    bundle.putString("refunddealer", IQExchangeBookSelectDealerActivity.this.getIntent().getStringExtra("refunddealer"));
                    bundle.putString("refundwarehouse", IQExchangeBookSelectDealerActivity.this.getIntent().getStringExtra("refundwarehouse"));
                    String[] items = (String[]) filteredDealers.get(i);
                    bundle.putString("exchangedealerid", items[0]);
                    bundle.putString("exchangedealer", items[1]);
                    bundle.putString("exchangewarehouse", items[2]);
                }
                intent.putExtras(bundle);
                IQExchangeBookSelectDealerActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_iq_exchange_book_select_dealer);
        TextView titleTextview = (TextView) findViewById(R.id.tvtitle);
        Button returnFromResultBtn = (Button) findViewById(R.id.btnreturn);
        titleTextview.setText(getString(R.string.i18_dealer));

        returnFromResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.cornerListView);
        searchEditText = (EditText) findViewById(R.id.et_search);
        tipTextView = (TextView) findViewById(R.id.tv_tip);

        searchEditText.setVisibility(View.GONE);

        // A null or empty refund dealer id means no refund dealer has been chosen yet.
        String refundDealerId = getIntent().getStringExtra("refunddealerid");
        if ((refundDealerId != null) && !refundDealerId.equals("")) {
            mode = "exchange";
            tipTextView.setText(getString(R.string.i18_please_select_exchange_dealer));
        } else {
            mode = "refund";
            tipTextView.setText(getString(R.string.i18_please_select_refund_dealer));
        }

        dealers = new ArrayList();
        loadDealers();

        // Until dealers arrive, the list shows one reload row, and tapping it calls loadDealers
        // again.
        ArrayList retryItems = new ArrayList();
        retryItems.add(getString(R.string.i18_reload));
        adapter = new StringListAdapter2(this, retryItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
                loadDealers();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

            }

            @Override
            public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
                // Refilters on each text change, so filteredDealers always matches the current
                // search text.
                filterDealers(charsequence.toString());
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id gets the same progress dialog; this screen only uses id 0.
        return AppHelper.createDefaultProgressDialog(this);
    }
}
