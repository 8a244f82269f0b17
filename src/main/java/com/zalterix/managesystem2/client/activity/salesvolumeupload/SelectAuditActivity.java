/*
 * Lets the user pick up to three approvers from a server list and returns them to the caller.
 * onCreate wires three fixed name slots with delete buttons, seeds the selection from the auditid
 * and auditname extras, then calls loadAuditors. loadAuditors asks GetApprovePrivilegeEmployee for
 * the candidates and fills the list. Tapping a candidate adds it to selectedAuditors and the
 * delete buttons remove entries by slot; after every change, refreshAuditViews redraws the three
 * slots from that list. Save returns comma-joined names and ids with result code 1.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAuditActivity extends BaseActivity {

	private Button saveButton;
	private ListView auditListView;
	private TextView[] employeeViews;
	private Button[] deleteButtons;
	
	private ResultCallback queryCallback;	
	private ArrayList auditData;
	/**
	 * Each entry is a two-element array of id then name; ids are compared to avoid duplicates, and
	 * list position maps to the display slot.
	 */
	List selectedAuditors;
	private HashMap queryParams;
	
	private void loadAuditors() {
		queryParams = new HashMap();
		queryParams.put("serviceToken", AppHelper.cachedString);	
		
		// An explicit approvekind extra wins; otherwise bookdealertype "2" maps to "0", and any
		// other or missing value maps to "7".
		if (getIntent().getStringExtra("approvekind")  != null) {
			queryParams.put("approvekind", getIntent().getStringExtra("approvekind"));
		} else {
			if (getIntent().getStringExtra("bookdealertype") != null && getIntent().getStringExtra("bookdealertype").equals("2")) {
				queryParams.put("approvekind", "0"); 
			} else {
				queryParams.put("approvekind", "7"); 
			}
		}
		this.queryCallback = new ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(0);
			}
			@Override
			public void onRetry() {
				loadAuditors();
			}
			@Override
			public void onResult(List result) {
				
				List list = new ArrayList<Map<String, String>>();
				auditData = new ArrayList<String[]>();
				for (int i=1;i<result.size();i++) {
					// A limit of -1 keeps trailing empty fields, so a row such as "12,N," still
					// has three fields; field 0 is the id, 1 the title and 2 the info line.
					String[] employeeRows = ((String)result.get(i)).split(",", -1);
			    	auditData.add(employeeRows);
					Map<String, String> item = new HashMap<String, String>();
					item.put("title", employeeRows[1]);
					item.put("info", employeeRows[2]);
					list.add(item);
				}
				
				 SimpleAdapter adapter = new SimpleAdapter(SelectAuditActivity.this,
		                    list, R.layout.simple_list_item_2,
		                    new String[]{"title", "info"},
		                    new int[]{android.R.id.text1, android.R.id.text2});
				auditListView.setAdapter(adapter);
				auditListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view, int position,
							long id) {
						boolean isSame = false;
						// Taps are ignored once three are chosen, and a candidate whose id is
						// already selected is not added again; the slots are redrawn either way.
						if (selectedAuditors.size() < 3) {
							for (int i=0;i<selectedAuditors.size();i++) {								
								if (((String[])selectedAuditors.get(i))[0].equals(((String [])auditData.get(position))[0])) {
									isSame = true;
									break;
								}
							}
							if (!isSame) {
								String[] selectedEmployees = new String[2];
								selectedEmployees[0] = ((String[])auditData.get(position))[0];
								selectedEmployees[1] = ((String[])auditData.get(position))[1];
								selectedAuditors.add(selectedEmployees);
							}
						}
						refreshAuditViews();
					}
				});
			}

			@Override
			public void onBack() {
				finish();
			}			
		};
		
		showDialog(0);
		SoapClient.callSoapAsync(getApplicationContext(), 
				getString(R.string.app_service_dealer), 
				"GetApprovePrivilegeEmployee", 
				queryParams, 
				SoapClient.createResultHandler(this, queryCallback, true));
	}
	
	final void refreshAuditViews() {
		// All three slots are cleared first so that a slot emptied by a removal does not keep its
		// old name or delete button.
		employeeViews[0].setText("");
		employeeViews[1].setText("");
		employeeViews[2].setText("");
		deleteButtons[0].setVisibility(View.GONE);
		deleteButtons[1].setVisibility(View.GONE);
		deleteButtons[2].setVisibility(View.GONE);
		for (int i=0;i<selectedAuditors.size();i++) {
			employeeViews[i].setText(((String[])selectedAuditors.get(i))[1]);
			deleteButtons[i].setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_select_audit);
		
		saveButton = (Button)findViewById(R.id.btnSave);
		auditListView = (ListView)findViewById(R.id.lvAuditPeople);
		employeeViews = new TextView[3];
		deleteButtons = new Button[3];
		employeeViews[0] = (TextView)findViewById(R.id.tvAuditEmployee1);
		employeeViews[1] = (TextView)findViewById(R.id.tvAuditEmployee2);
		employeeViews[2] = (TextView)findViewById(R.id.tvAuditEmployee3);
		deleteButtons[0] = (Button)findViewById(R.id.btnAuditDelete1);
		deleteButtons[1] = (Button)findViewById(R.id.btnAuditDelete2);
		deleteButtons[2] = (Button)findViewById(R.id.btnAuditDelete3);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
		Button    btnBack= (Button)findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_select_auditor));
		
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}			
		});

		saveButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				String auditNames = ""; 
				String auditIds = "";
				// Each value gets a leading comma, stripped below when anything was added: ids 12
				// and 15 give ",12,15" and then "12,15"; with nothing selected both strings stay
				// empty.
				for (int i=0;i<selectedAuditors.size();i++) {
					auditNames = auditNames + "," + ((String[])selectedAuditors.get(i))[1];
					auditIds = auditIds + "," + ((String[])selectedAuditors.get(i))[0];
				}
				if (!auditIds.equals("")) {
					auditNames = auditNames.substring(1);
					auditIds = auditIds.substring(1);
				}
				Intent i = new Intent();
        		Bundle b = new Bundle();
        		b.putString("auditnames", auditNames);
        		b.putString("auditids", auditIds);
        		i.putExtras(b);
        		setResult(1, i);
        		finish();
			}			
		});
		
		// Must exist before the preselection below and before any list tap or delete tap touches
		// it.
		selectedAuditors = new ArrayList<String[]>();
		deleteButtons[0].setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removing by index shifts later entries up, so deleting the first of three moves
				// the second and third names into the first and second slots on refresh.
				if (selectedAuditors.size() > 0) selectedAuditors.remove(0);
				refreshAuditViews();
			}			
		});
		deleteButtons[1].setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedAuditors.size() >= 2) selectedAuditors.remove(1);
				refreshAuditViews();
			}			
		});
		deleteButtons[2].setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedAuditors.size() >= 3) selectedAuditors.remove(2);
				refreshAuditViews();
			}			
		});
		
		if (getIntent() != null && 
			getIntent().getStringExtra("auditid") != null && !getIntent().getStringExtra("auditid").equals("")) {
			// Names and ids are paired by position; an empty id, as in "12,,15", is skipped
			// together with the name at the same index.
			String[] oldAuditNames = getIntent().getStringExtra("auditname").split(",", -1);
			String[] oldAuditIds = getIntent().getStringExtra("auditid").split(",", -1);
			for (int i=0;i<oldAuditIds.length;i++) {
				if (oldAuditIds[i].equals("")) continue;
				String[] employees = new String[2];
				employees[0] = oldAuditIds[i];
				employees[1] = oldAuditNames[i];
				selectedAuditors.add(employees);
			}
			refreshAuditViews();
		}
		
		loadAuditors();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; the progress dialog is built with the callback, which loadAuditors
		// assigns before calling showDialog(0).
		return AppHelper.createProgressDialog(this, queryCallback);
	}

}
