/*
 * Shows the dispatched serial numbers for one order code in a table. onCreate wires the title bar
 * and table, then loadData reads the "ordercode" extra supplied by the query screen, shows a
 * progress dialog and calls the GetBookOrderDispatchedSn SOAP operation with that code and the
 * cached service token. The result callback drops the row at index 0 and either fills the table
 * under localized headers or shows the no-content view. A retry reruns loadData, and a back action
 * closes the screen.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DOOrderDispatchedSnQueryResutActivity extends BaseActivity {
    private MyTableView table;
    private HashMap params;
    private TextView emptyView;

    /**
     * Can be called repeatedly: each call rebuilds params from scratch and reopens the progress
     * dialog, which is how onRetry repeats the request.
     */
    private void loadData() {
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        Intent intent = this.getIntent();
        // Requires the launching intent to carry extras; without them bundle is null and the
        // getString call below would fail.
        Bundle bundle = intent.getExtras();
        params.put("ordercode", bundle.getString("ordercode"));
        Handler resultHandler = SoapClient.createResultHandler(
                DOOrderDispatchedSnQueryResutActivity.this,
                new ResultCallback() {

                    @Override
                    public void onStart() {
                        removeDialog(0);
                    }

                    @Override
                    public void onResult(List rows) {
                        // Copies every row after index 0, so four returned rows give a three-row
                        // table, while zero or one row gives an empty list and the no-content
                        // view.
                        List list = new ArrayList();
                        for (int i = 1; i < rows.size(); i++) {
                            list.add(rows.get(i));
                        }
                        if (list.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            table.setVisibility(View.VISIBLE);
                            table.setHeaders(DOOrderDispatchedSnQueryResutActivity.this.getString(R.string.i18_bookingorderdispatchedsnquery_titles));
                            try {
                                // A ServiceException from setRows is reported as a short toast;
                                // the header and visibility changes above stay applied.
                                table.setRows(list);
                            } catch (ServiceException e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            table.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRetry() {
                        loadData();
                    }


                    @Override
                    public void onBack() {
                        finish();
                    }
                }, true);
        SoapClient.callSoapAsync(getApplicationContext(),
                getString(R.string.app_service_dealer),
                "GetBookOrderDispatchedSn", params, resultHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_reporttable);
        TextView tv_title = (TextView) this.findViewById(R.id.tvtitle);
        Button back = (Button) this.findViewById(R.id.btnreturn);
        Button right = (Button) this.findViewById(R.id.btnTopRightMenu);
        emptyView = (TextView) findViewById(R.id.tv_table_nocontent);

        tv_title.setText(this.getString(R.string.i18_bookorder_dispatched_sn_query));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        right.setVisibility(View.GONE);
        table = (MyTableView) findViewById(R.id.table);
        // The table's own empty view is hidden so that emptyView alone signals an empty result.
        table.hideEmptyView();
        // Called last because the callbacks use emptyView and table, which must already be
        // assigned.
        loadData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return AppHelper.createDefaultProgressDialog(
                DOOrderDispatchedSnQueryResutActivity.this);
    }

}
