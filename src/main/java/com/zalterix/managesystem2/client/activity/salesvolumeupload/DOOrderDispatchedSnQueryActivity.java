/*
 * Lets the user pick or type a document number and opens the dispatched-serial result screen for
 * it. On creation it shows a progress dialog and asynchronously requests the order-code list over
 * SOAP with the cached service token. The rows after the first fill the list view, and tapping one
 * copies it into the input box. The OK button passes non-empty input to
 * DOOrderDispatchedSnQueryResutActivity as the "ordercode" extra, and losing focus on the input
 * hides the soft keyboard.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.OrderCodeAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DOOrderDispatchedSnQueryActivity extends BaseActivity {
    private HashMap params;
    private EditText typeInput;
    private Button okButton;

    OrderCodeAdapter adapter;
    /**
     * Holds the selectable order codes; it stays null until the first non-empty result arrives,
     * and the item-click handler reads from it by list position.
     */
    ArrayList snList;
    ListView tiaoXingListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_salequery_with_list);
        okButton = (Button) findViewById(R.id.btn_ok);
        typeInput = (EditText) findViewById(R.id.et_type);

        tiaoXingListView = (ListView) findViewById(R.id.mTiaoXingListView);
        tiaoXingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes snList directly because the adapter was built from that
                // same list; the cast requires each returned row to be a CharSequence.
                typeInput.setText((CharSequence) snList.get(position));
            }
        });


        ((TextView) findViewById(R.id.tv_type)).setText(this.getString(R.string.i18_document_number));

        TextView tv_title = (TextView) this.findViewById(R.id.tvtitle);
        Button back = (Button) this.findViewById(R.id.btnreturn);
        tv_title.setText(this.getString(R.string.i18_bookorder_dispatched_sn_query));

        // Opens the progress dialog supplied by onCreateDialog; the callback's onStart removes it
        // again.
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);

        Handler resultHandler = SoapClient.createResultHandler(
                DOOrderDispatchedSnQueryActivity.this,
                new ResultCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // removeDialog both dismisses dialog 0 and discards it, so a later
                        // showDialog(0) would build a fresh one through onCreateDialog.
                        removeDialog(0);
                    }

                    @Override
                    public void onResult(List rows) {
                        super.onResult(rows);
                        // The row at index 0 is skipped: with three rows returned, only rows 1 and
                        // 2 become list entries, and a single returned row yields an empty list.
                        if (rows.size() > 0) {
                            snList = new ArrayList();
                            for (int i = 1; i < rows.size(); i++) {
                                snList.add(rows.get(i));
                            }
                            adapter = new OrderCodeAdapter(snList, getApplicationContext());
                            tiaoXingListView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onRetry() {
                        super.onRetry();
                    }
                }, false);

        SoapClient.callSoapAsync(DOOrderDispatchedSnQueryActivity.this,
                getString(R.string.app_service_dealer),
                "GetDOOrdercodeForQueryDispatchedSn", params, resultHandler);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input is ignored, so no result screen opens; input made only of spaces
                // still passes this check.
                if (!typeInput.getText().toString().equals("")) {
                    Intent intent = new Intent(
                            DOOrderDispatchedSnQueryActivity.this,
                            DOOrderDispatchedSnQueryResutActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("ordercode", typeInput.getText()
                            .toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        typeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // 隐藏弹出的键盘
                    typeInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(typeInput.getApplicationWindowToken(), 0);
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ignores id and returns the app's standard progress dialog, which serves the
        // showDialog(0) call in onCreate.
        return AppHelper.createDefaultProgressDialog(DOOrderDispatchedSnQueryActivity.this);
    }
}
