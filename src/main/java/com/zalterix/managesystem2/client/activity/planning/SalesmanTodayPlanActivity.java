/*
 * Loads the user's dealers into a spinner, collects one plan line per dealer, and uploads them all
 * as a single daily plan string. In onCreate, progress dialog 0 is shown and
 * "GetDealerlistWithoutAgentByUser" is called; its result handler fills dealerList and binds the
 * spinner. The spinner listener keeps selectedDealerCode current. Add appends an item to
 * planContent and enables Save. Save sends planContent plus the "other" text through
 * "EmployeeDailyPlanUp", while Cancel discards everything and returns to SalesmanPlanActivity.
 */
package com.zalterix.managesystem2.client.activity.planning;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SalesmanTodayPlanActivity extends BaseActivity
{
    private Button addButton, cancelButton, saveButton;
    /**
     * Code column of the dealer chosen in the spinner; it is set only by the spinner's selection
     * listener and is read by Add.
     */
    String selectedDealerCode;
    Spinner spinner;
    private HashMap requestParams;
    /**
     * Each entry is a String[2] {code, name}. Its index matches dealerNames and the spinner
     * position, so a position can be looked up here directly.
     */
    List dealerList = new ArrayList();

    private List planItems = new ArrayList();
    /**
     * planContent accumulates every added item and starts as "", so the first item has nothing in
     * front of it; dailyPlanText is the final upload string built by Save.
     */
    private String planContent = "", dailyPlanText, currentPlanItem;
    private EditText planEditText, otherEditText;
    ArrayAdapter adapter;
    ArrayList dealerNames = new ArrayList();
    private String tag = "SalesmanTodayPlanActivity";

    /**
     * Logs under this activity's tag; used to trace the plan string as it grows.
     */
    public final void logMessage(String message)
    {
        Log.d(tag, message);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.salesmantodayplan);
        spinner = (Spinner) findViewById(R.id.salesman_today_spinner);
        planEditText = (EditText) findViewById(R.id.salesman_today_edittext);
        otherEditText = (EditText) findViewById(R.id.salesman_today_other_edittext);
        saveButton = (Button) findViewById(R.id.salesman_today_save_button);
        cancelButton = (Button) findViewById(R.id.salesman_today_cancle_button);
        addButton = (Button) findViewById(R.id.salesman_today_add_button);
        // Dialog 0 is built by onCreateDialog and removed in the callback's onStart.
        showDialog(0);
        requestParams = new HashMap();
        // Every request to the service carries the cached token under "serviceToken".
        requestParams.put("serviceToken", AppHelper.cachedString);
        Log.i("result", "start");
        Handler dealerHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback()
        {
            public final void onRetry()
            {
            }

            public final void onResult(List resultList)
            {
                int i;
                // Index 0 of resultList is skipped. Each later row must be "code,name"; the -1 limit
                // keeps an empty name.
                for (i = 1; i < resultList.size(); i++)
                {
                    // Only the first two fields are kept, so "D01,Shop A" becomes {"D01", "Shop
                    // A"}. A row without a comma throws at index [1].
                    dealerList.add(new String[]{
                            ((String) resultList.get(i)).toString().split(",", -1)[0],
                            ((String) resultList.get(i)).toString().split(",", -1)[1]
                    });
                    Log.d("11111", ((String) resultList.get(i)).toString().split(",")[0]);
                }
                // Names are copied in dealerList order so that spinner positions line up with
                // dealerList entries.
                for (i = 0; i < dealerList.size(); i++)
                {
                    dealerNames.add(((String[]) dealerList.get(i))[1]);
                }
                adapter = new ArrayAdapter(SalesmanTodayPlanActivity.this, android.R.layout.simple_spinner_item, dealerNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    public final void onItemSelected(AdapterView parent, View view, int position, long id)
                    {
                        // The position indexes dealerList directly because the adapter was built
                        // from dealerNames in the same order.
                        selectedDealerCode = ((String[]) dealerList.get(position))[0];
                    }

                    public final void onNothingSelected(AdapterView adapterview)
                    {
                    }
                });
            }

            public final void onStart()
            {
                SalesmanTodayPlanActivity.this.removeDialog(0);
            }

        }
        , true);
        SoapClient.callSoapAsync(getApplicationContext(), SalesmanTodayPlanActivity.this.getString(R.string.app_service_salehandle), "GetDealerlistWithoutAgentByUser", requestParams, dealerHandler);
        // Save stays disabled until at least one item has been added.
        saveButton.setEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                // Each item is "code|text||": dealer "D01" with text "visit" gives "D01|visit||".
                // The edit box is then cleared for the next item.
                currentPlanItem = (new StringBuilder()).append(selectedDealerCode).append("|").append(planEditText.getText().toString()).append("||").toString();
                planEditText.setText("");
                // Items are concatenated with no extra separator, so two adds give
                // "D01|a||D02|b||".
                planContent = (new StringBuilder()).append(planContent).append(currentPlanItem).toString();
                logMessage((new StringBuilder()).append(planContent).append("-------------").toString());
                saveButton.setEnabled(true);
            }

        });
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                // Continuing the example, with other text "extra" the upload string is
                // "D01|a||D02|b|||extra".
                dailyPlanText = (new StringBuilder()).append(planContent).append("|").append(otherEditText.getText().toString()).toString();
                logMessage((new StringBuilder()).append(dailyPlanText).append("------5555555-------").toString());
                showDialog(0);
                // A fresh map replaces the dealer request's parameters, so only the token and
                // "dailyPlanInfo" are sent.
                requestParams = new HashMap();
                requestParams.put("serviceToken", AppHelper.cachedString);
                requestParams.put("dailyPlanInfo", dailyPlanText);
                Log.i("result", "start");
                Handler success = SoapClient.createResultHandler(SalesmanTodayPlanActivity.this, new SoapClient.ResultCallback()
                {
                    public final void onRetry()
                    {
                    }

                    public final void onResult(List resultList)
                    {
                        Log.d("SalemanTodayPlanActivity", "\u4E0A\u4F20\u6210\u529F");
                        Intent intent = new Intent(SalesmanTodayPlanActivity.this, com.zalterix.managesystem2.client.activity.planning.SalesmanPlanActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    public final void onStart()
                    {
                        SalesmanTodayPlanActivity.this.removeDialog(0);
                    }

                }
                , true);
                // The screen returns to SalesmanPlanActivity once the upload succeeds (onResult).
                SoapClient.callSoapAsync(getApplicationContext(), SalesmanTodayPlanActivity.this.getString(R.string.app_service_employeeattendace), "EmployeeDailyPlanUp", requestParams, success);
            }

        });
        // Leaves without uploading; items already added in planContent are dropped when the
        // activity finishes.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                planEditText.setText("");
                otherEditText.setText("");
                Intent intent = new Intent(SalesmanTodayPlanActivity.this, com.zalterix.managesystem2.client.activity.planning.SalesmanPlanActivity.class);
                startActivity(intent);
                finish();
            }

        });
    }

    /**
     * Every dialog id gets the same default progress dialog.
     */
    protected Dialog onCreateDialog(int id)
    {
        return AppHelper.createDefaultProgressDialog(this);
    }
}
