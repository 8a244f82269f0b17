/*
 * Lists attendance targets fetched from a SOAP service and opens a follow-up activity for the
 * tapped one. onCreate reads the "type" and optional "userType" extras, shows a single reload row
 * and calls loadTargets. When the reply arrives, its rows are parsed into string arrays appended
 * to the shared targets list, the search box is revealed, and filterTargets(null) builds the list.
 * Each search keystroke reruns filterTargets. filterTargets keeps filteredTargets index-aligned
 * with the shown names, so a tapped position maps back to its full row.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

public class AttendanceTargetListActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Each element is a String[] with the id at 0, the name at 1, a flag at 2, and an optional
	 * fourth flag at 3 that the promoter check reads.
	 */
	private List targets;
	private EditText searchEdit;
	/**
	 * Built in the same loop as the adapter's names, so adapter position pos is the same index
	 * here.
	 */
	private List filteredTargets;
	private String userType;
	private String targetType;
	private HashMap requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dealer_list_withsearch2);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_dealer));
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.cornerListView);
		searchEdit = (EditText) findViewById(R.id.et_search);
		Log.i("test", "globalvariable:" + (AppHelper.cachedString != null ? "***" : "null"));
		// Stays hidden until a successful load has filled targets.
		searchEdit.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		this.targetType = bundle.getString("type");
		if (getIntent().hasExtra("userType")) {
			userType = getIntent().getStringExtra("userType");
		}
		targets = new ArrayList();
		loadTargets();
		// Placeholder single row; until data arrives, tapping it calls loadTargets again, and
		// filterTargets later replaces both this adapter and this click listener.
		ArrayList list = new ArrayList();
		list.add(getString(R.string.i18_reload));
		StringListAdapter2 adapter = new StringListAdapter2(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				loadTargets();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterTargets(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		default:
			return AppHelper.createDefaultProgressDialog(this);
		}
	}

	private void loadTargets() {
		// Dialog id 0 becomes the progress dialog from onCreateDialog; the callback's onStart
		// removes it.
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		// A missing type is sent as an empty string rather than null.
		requestParams.put("type", this.targetType != null ? this.targetType
				: "");

		Log.i("result", "serviceToken:" + (AppHelper.cachedString != null ? "***" : "null"));
		Log.i("result", "start");

		Handler resultHandler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List result) {
						// Element 0 of the reply is skipped. Each later row needs at least three
						// comma-separated fields: "17,Shop A,1" becomes {"17","Shop A","1"}, and
						// "17,Shop A,0,1" keeps four fields. Any fields after the fourth are
						// dropped.
						for (int i = 1; i < result.size(); i++) {
							String[] vals = result.get(i).toString().split(",");
							if (vals.length > 3) {
								targets.add(new String[] { vals[0], vals[1],
										vals[2], vals[3] });
							} else {
								targets.add(new String[] { vals[0], vals[1],
										vals[2] });
							}
						}
						searchEdit.setVisibility(View.VISIBLE);
						filterTargets(null);
					}

					@Override
					public void onRetry() {
						// A retry repeats the whole request, including showing the progress
						// dialog.
						loadTargets();
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_employeeattendace),
				"GetAttendanceTargetListByUser", requestParams, resultHandler);
	}

	/**
	 * A null or empty filter keeps every target; otherwise only rows whose name field passes
	 * AppHelper.containsIgnoreCase against the filter are kept.
	 */
	private void filterTargets(String filter) {
		ArrayList<String> filteredList = new ArrayList();
		filteredTargets = new ArrayList();
		int size = targets == null ? 0 : targets.size();
		for (int i = 0; i < size; i++) {
			if (filter == null || filter.equals("") == true
					|| AppHelper.containsIgnoreCase(((String[]) targets.get(i))[1], filter)) {
				filteredTargets.add(targets.get(i));
				filteredList.add(((String[]) targets.get(i))[1]);
			}
		}
		Log.i("test", "size:" + filteredList.size());
		StringListAdapter2 adapter = new StringListAdapter2(this, filteredList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				String[] selectTarget = (String[]) filteredTargets.get(pos);
				Intent intent = null;				
				Bundle bundle = new Bundle();
				// A "dealerentry" list always opens DealerEntryActivity. Otherwise, a row whose
				// flag at index 2 is "1" opens PhotoAtteancdActitvity, and all other rows open
				// AttendanceNewActivity.
				if (targetType != null && targetType.equals("dealerentry")) {
					intent = new Intent(AttendanceTargetListActivity.this,
							DealerEntryActivity.class);
				}else if (selectTarget[2].equals("1")) {
					intent = new Intent(AttendanceTargetListActivity.this,
							PhotoAtteancdActitvity.class);
				} else {
					intent = new Intent(AttendanceTargetListActivity.this,
							AttendanceNewActivity.class);
					// A null userType gives false, "SalesPromotion" gives true and "BusinessMan"
					// gives false. Any other userType is true only when the row has a fourth field
					// equal to "1". For example, "Other" with {"17","Shop","0","1"} sends "Y".
					boolean isPormoter=userType!=null
							?(userType.equals("SalesPromotion")?true:(userType.equals("BusinessMan")?false:(selectTarget.length > 3 && selectTarget[3].equals("1") ? true : false)))
							: false;
					bundle.putString("banciVisible",
							isPormoter == true ? "Y" : "N");
					
				}
				// Set on every branch, so each target activity receives the id and name.
				bundle.putString("targetid", selectTarget[0]);
				bundle.putString("targetname", selectTarget[1]);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
