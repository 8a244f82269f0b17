/*
 * Lists account balances per dealer type in a five-column table. onCreate fills a spinner from a
 * fixed code/label string and keeps the codes in dealerTypeCodes, parallel to the spinner entries.
 * It then loads once for the default selection, and the OK button reloads for whatever type is
 * selected. loadBalances sends the chosen code and the cached service token to the
 * GetDealerAccountBalances SOAP operation. Its callback rebuilds the table from "||"-separated
 * rows, inserts a fixed header row and makes each account-name cell open a popup with its full
 * text.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;
import com.zalterix.managesystem2.client.view.TextPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DealerAccountBalanceActivity extends BaseActivity implements
        View.OnClickListener {
    private HashMap params;
    private Button okButton;
    private Spinner warehouseSpinner;
    private TableLayout tableLayout;
    /**
     * Codes parallel to the spinner labels, so a spinner position indexes the code sent as
     * dealerType.
     */
    private String[] dealerTypeCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_account_balance);

        TextView tv_title = (TextView) this.findViewById(R.id.tvtitle);
        Button back = (Button) this.findViewById(R.id.btnreturn);

        tv_title.setText(this.getString(R.string.i18_dealer_account_balance));

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tableLayout = (TableLayout) this.findViewById(R.id.table_layout);
        warehouseSpinner = (Spinner) this.findViewById(R.id.spin_warehouse);
        okButton = (Button) this.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        // Alternates code and label separated by "||": the six tokens give codes 0, 1 and 2 at
        // even indices, each followed by its label. An odd token count would lose the last token
        // to the integer division below.
        String warehouseString ="0||全部||1||经销商||2||代理商";
        Spinner warehouseSpin = warehouseSpinner;
        String[] textKeys = warehouseString.split("\\|\\|");
        String[] warehouseData = new String[textKeys.length / 2];
        String[] warehouseCodes = new String[textKeys.length / 2];
        for (int i = 0; i < textKeys.length/2; i++) {
            warehouseCodes[i] = textKeys[i*2];
            warehouseData[i] = textKeys[i*2+1];
        }
        ArrayAdapter<String> warehouseAdapter = new ArrayAdapter<String>(
                DealerAccountBalanceActivity.this,
                android.R.layout.simple_spinner_item, new ArrayList<String>(
                Arrays.asList(warehouseData)));
        warehouseAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        warehouseSpin.setAdapter(warehouseAdapter);
        warehouseSpin.setSelection(0, true);
        // Must be assigned before loadBalances runs below, since that method looks up the selected
        // position in this array.
        dealerTypeCodes = warehouseCodes;

        loadBalances();
    }

    /**
     * Only okButton is registered with this listener, so every OK click reloads the table for the
     * current spinner choice.
     */
    @Override
    public void onClick(View v) {
        loadBalances();
    }

    private void loadBalances() {
        // Falls back to code "0", the first spinner entry, when nothing is selected.
        String selectdealerType = "0";
        if (warehouseSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            selectdealerType = dealerTypeCodes[warehouseSpinner.getSelectedItemPosition()];
        }
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        params.put("dealerType", selectdealerType);
        Handler resultHandler = SoapClient.createResultHandler(
                DealerAccountBalanceActivity.this, new ResultCallback() {

                    @Override
                    public void onStart() {
                        removeDialog(0);
                        okButton.setClickable(true);
                    }

                    @Override
                    public void onResult(List rows) {
                        if (tableLayout != null) {
                            // Old rows are cleared first so that repeated loads replace the table
                            // instead of appending to it.
                            tableLayout.removeAllViews();
                        }
                        if(rows != null && rows.size()>1) {
                            // Inserting at index 1 makes the header the first row the loop draws,
                            // since index 0 is skipped. For example, [r0, A, B] becomes [r0,
                            // header, A, B] and yields the header, A and B. The insert needs a
                            // modifiable list, and when only one row came back it is skipped and
                            // the table stays empty.
                            rows.add(1, "日期||账户名称||期初余额||当日货款||最终余额");
                        }
                        for (int i = 1; i < rows.size(); i++) {
                            TableRow tableRow = (TableRow) getLayoutInflater()
                                    .inflate(R.layout.layout_dealer_account_balance_item, null);
                            TextView tv0 = (TextView) tableRow.findViewById(R.id.tv_data1);
                            TextView tv1 = (TextView) tableRow.findViewById(R.id.tv_data2);
                            TextView tv2 = (TextView) tableRow.findViewById(R.id.tv_data3);
                            TextView tv3 = (TextView) tableRow.findViewById(R.id.tv_data4);
                            TextView tv4 = (TextView) tableRow.findViewById(R.id.tv_data5);
                            // Each row needs at least five "||"-separated fields, read in the
                            // header's order: date, account name, opening balance, day's payment
                            // and final balance. Fewer fields make the indexing below fail.
                            String[] values = ((String)rows.get(i)).split("\\|\\|");

                            tv0.setText(values[0]);
                            tv1.setText(values[1]);
                            tv2.setText(values[2]);
                            tv3.setText(values[3]);
                            tv4.setText(values[4]);

                            // The account name is stored on the cell so the click handler can show
                            // it in full in a popup above that cell.
                            tv1.setTag(values[1]);
                            tv1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    TextPopupWindow popupWindow = new TextPopupWindow(DealerAccountBalanceActivity.this);
                                    popupWindow.setContent((String)v.getTag());
                                    popupWindow.showAboveView(v);
                                }
                            });

                            tableLayout.addView(tableRow);
                        }
                    }

                    @Override
                    public void onBack() {
                    }

                    @Override
                    public void onRetry() {

                    }

                }, false);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetDealerAccountBalances",
                params, resultHandler);
    }
}
