/*
 * Lets the user choose auditors for the exchange dealer passed in and returns them to the caller.
 * onCreate wires three fixed slots, each a name view plus a delete button, preloads any ids and
 * names it was given, and calls loadAuditors to fetch the candidate employees. Tapping a candidate
 * appends it to auditors (at most three this way), and refreshAuditors redraws the slots from that
 * list. Saving joins the chosen ids and names into comma-separated strings and finishes with
 * result code 1.
 */
package com.zalterix.managesystem2.client.activity.iqoo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IQExchangeSelectAuditActivity extends BaseActivity {

    /**
     * Slot k shows auditors.get(k). Both arrays have a fixed length of three.
     */
    private TextView[] employeeViews;
    private Button deleteButtons[];
    private Button saveButton;
    private ListView listView;
    /**
     * Chosen auditors in slot order, each {id, name}. refreshAuditors indexes the slot arrays by
     * position, so this must hold at most three entries.
     */
    java.util.List<String[]> auditors;
    private HashMap params;
    /**
     * Candidate rows from the last result, each holding the split fields of one row. List position
     * i in the candidate list is employees.get(i).
     */
    private ArrayList<String[]> employees;
    /**
     * Kept in a field so onCreateDialog can hand it to the progress dialog.
     */
    private SoapClient.ResultCallback callback;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_iq_exchange_select_audit);
        saveButton = (Button) findViewById(R.id.btnSave);
        listView = (ListView) findViewById(R.id.lvAuditPeople);
        employeeViews = new TextView[3];
        deleteButtons = new Button[3];
        employeeViews[0] = (TextView) findViewById(R.id.tvAuditEmployee1);
        employeeViews[1] = (TextView) findViewById(R.id.tvAuditEmployee2);
        employeeViews[2] = (TextView) findViewById(R.id.tvAuditEmployee3);
        deleteButtons[0] = (Button) findViewById(R.id.btnAuditDelete1);
        deleteButtons[1] = (Button) findViewById(R.id.btnAuditDelete2);
        deleteButtons[2] = (Button) findViewById(R.id.btnAuditDelete3);
        TextView textview = (TextView) findViewById(R.id.tvtitle);
        Button button = (Button) findViewById(R.id.btnreturn);
        textview.setText(getString(R.string.i18_select_auditor));
        button.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                finish();
            }

        });
        saveButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                String s = "";
                String s1 = "";
                // Each pass prepends a comma, so both strings start with one extra separator. With
                // auditors {7,A} and {9,B}, s1 becomes ",7,9" and s becomes ",A,B".
                for (int i = 0; i < auditors.size(); i++) {
                    s = (new StringBuilder(String.valueOf(s))).append(",").
                        append(
                        ((String[]) auditors.get(i))[1]).toString();
                    s1 = (new StringBuilder(String.valueOf(s1))).append(",").
                        append(((String[]) auditors.get(i))[0]).toString();
                }
                // Strips that leading comma, giving "7,9" and "A,B". With no auditors, both
                // strings stay empty and are returned as empty.
                if (!s1.equals("")) {
                    s = s.substring(1);
                    s1 = s1.substring(1);
                }
                Intent intent = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putString("auditnames", s);
                bundle1.putString("auditids", s1);
                intent.putExtras(bundle1);
                // The caller receives result code 1 with extras auditnames and auditids, both in
                // the same order.
                setResult(1, intent);
                finish();
            }

        });
        auditors = new java.util.ArrayList();
        // Each delete button removes its slot's entry only if that slot is filled. refreshAuditors
        // then shifts later entries up: deleting the second of three moves the third auditor into
        // the second slot.
        deleteButtons[0].setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                if (auditors.size() > 0) {
                    auditors.remove(0);
                }
                refreshAuditors();
            }

        });
        deleteButtons[1].setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                if (auditors.size() >= 2) {
                    auditors.remove(1);
                }
                refreshAuditors();
            }

        });
        deleteButtons[2].setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                if (auditors.size() >= 3) {
                    auditors.remove(2);
                }
                refreshAuditors();
            }

        });
        // A preselection arrives as parallel comma-separated auditid and auditname strings. The
        // negative limit keeps empty fields so indexes stay aligned, and empty ids are skipped.
        // auditname must have at least as many fields as auditid.
        if (getIntent() != null &&
            getIntent().getStringExtra("auditid") != null &&
            !getIntent().getStringExtra("auditid").equals("")) {
            String as[] = getIntent().getStringExtra("auditname").split(",", -1);
            String as1[] = getIntent().getStringExtra("auditid").split(",", -1);
            for (int i = 0; i < as1.length; i++) {
                if (!as1[i].equals("")) {
                    auditors.add(new String[] {
                                     as1[i], as[i]
                                 });
                }
            }

            refreshAuditors();
        }
        loadAuditors();
    }

    /**
     * Clears all three slots, then fills one slot and shows its delete button for each auditor, so
     * freed slots go blank.
     */
    final void refreshAuditors() {
        employeeViews[0].setText("");
        employeeViews[1].setText("");
        employeeViews[2].setText("");
        deleteButtons[0].setVisibility(View.GONE);
        deleteButtons[1].setVisibility(View.GONE);
        deleteButtons[2].setVisibility(View.GONE);
        for (int i = 0; i < auditors.size(); i++) {
            employeeViews[i].setText(((String[]) auditors.get(i))[1]);
            deleteButtons[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the employees allowed to approve for the dealer passed in as exchangedealerid, with
     * approvekind 0.
     */
    private void loadAuditors() {
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        params.put("approvekind", "0");
        params.put("dealerid",
                   getIntent().getStringExtra("exchangedealerid"));
        // Assigned before showDialog(0) below, because onCreateDialog passes this callback to the
        // progress dialog.
        callback = new SoapClient.ResultCallback() {

            public final void onRetry() {
                // A retry repeats the whole request, building a new callback and showing the
                // dialog again.
                loadAuditors();
            }

            public final void onResult(java.util.List list) {
                java.util.List list1 = new java.util.ArrayList();
                IQExchangeSelectAuditActivity.this.employees = new ArrayList();
                // the first row is skipped
                for (int i = 1; i < list.size(); i++) {
                    // Each row needs at least three fields: [0] is the id, [1] is shown as the
                    // title and [2] as the second line.
                    String as[] = ((String) list.get(i)).split(",", -1);
                    IQExchangeSelectAuditActivity.this.employees.add(as);
                    java.util.Map map = new HashMap();
                    map.put("title", as[1]);
                    map.put("info", as[2]);
                    list1.add(map);
                }

                SimpleAdapter simpleadapter = new SimpleAdapter(
                    IQExchangeSelectAuditActivity.this, list1,
                    R.layout.simple_list_item_2,
                    new String[] {
                        "title", "info"},
                    new int[] {
                        0x1020014, 0x1020015});
                listView.setAdapter(simpleadapter);
                listView.setOnItemClickListener(new android.widget.AdapterView.
                                                OnItemClickListener() {

                    public final void onItemClick(android.widget.AdapterView adapterview, View view, int i,
                                                  long l) {
                        // at most three auditors, no duplicates
                        if (auditors.size() < 3) {
                            boolean flag = false;
                            // Duplicates are found by id only. Index i is valid for employees
                            // because the adapter was built from the same rows in the same order.
                            for (int j = 0; j < auditors.size();
                                 j++) {
                                if (((String[]) auditors.get(
                                    j))[0].equals(((String[]) employees.get(
                                    i))[0])) {
                                    flag = true;
                                    break;
                                }
                            }

                            if (!flag) {
                                auditors.add(new String[] {
                                                 ((String[]) employees.get(i))[0],
                                                 ((String[]) employees.get(i))[1]
                                             });
                            }
                        }
                        // Redraws even when nothing was added, for example when three auditors are
                        // already chosen.
                        refreshAuditors();
                    }

                });
            }

            public final void onStart() {
                // removeDialog rather than dismiss makes the next showDialog(0) call
                // onCreateDialog again, so a retry's dialog gets the new callback.
                removeDialog(0);

            }

            @Override
            public final void onBack() {
                // Backing out of the request closes the screen without calling setResult.
                finish();
            }
        };

        showDialog(0);
        Handler resultHandler = SoapClient.createResultHandler(this, callback, true);
        SoapClient.callSoapAsync(getApplicationContext(),
                                 getString(R.string.app_service_dealer),
                                 "GetApprovePrivilegeEmployeeIQOO",
                                 params,
                                 resultHandler);
    }

    protected Dialog onCreateDialog(int id) {
        return AppHelper.createProgressDialog(IQExchangeSelectAuditActivity.this, callback);
    }
}
