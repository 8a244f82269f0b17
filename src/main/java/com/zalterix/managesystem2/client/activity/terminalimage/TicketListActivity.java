/*
 * Lists tickets of the kind named by the "type" extra, lets the user filter them by label, and
 * opens the matching picture upload screen for the tapped ticket. The kind picks the SOAP method,
 * the title and the target activity. loadTickets fills allTickets from the response and calls
 * filterTickets, which rebuilds the list and its click listener from the search text. A "refresh"
 * row always sits last and reloads the list.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketListActivity extends BaseActivity {
	/**
	 * Each entry is a String[4]: ticket id, label, detail text and dealer code, in the order
	 * onItemClick forwards them.
	 */
	private List allTickets;
	private CornerListView listView;
	private EditText searchEdit;
	/**
	 * Row positions match this list, except for the trailing refresh row, which has no entry.
	 */
	private List filteredTickets;
	private HashMap params;
	/**
	 * Read once from the "type" extra; the values checked are "randomcheck", "agent", "asset" and
	 * "picchange".
	 */
	private String ticketType;


	/**
	 * A null or empty search keeps every ticket; otherwise the label must contain the text,
	 * ignoring case. Each call replaces the adapter and the click listener.
	 */
	private void filterTickets(String search) {
		final List labels = new ArrayList();
		filteredTickets = new ArrayList();
		for (int i = 0; i < (allTickets == null ? 0 : allTickets.size()); i++) {

			if (search == null || search.equals("")
					|| AppHelper.containsIgnoreCase(((String[])allTickets.get(i))[1], search)) {
				filteredTickets.add(allTickets.get(i));
				labels.add(((String[])allTickets.get(i))[1]);
			}
		}
		Log.i("test","size:"+labels.size());
		// Appended last, so position labels.size() - 1 is refresh; with no matches it is the only
		// row.
		labels.add(getString(R.string.i18_refresh));
		StringListAdapter adapter = new StringListAdapter(this, labels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == labels.size() - 1) {
					loadTickets();
					return;
				}
				Intent intent;
				// "asset" opens the asset upload screen; every other type uses
				// TicketPicUploadActivity.
				if(ticketType.equals("asset"))
				{
					intent = new Intent(TicketListActivity.this,
						TicketAssetPicUploadActivity.class);
				}
				else {
					intent = new Intent(TicketListActivity.this,
							TicketPicUploadActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("ticketID",
						((String[]) filteredTickets.get(position))[0]);
				// The notice is the label, a newline, then the detail caption, ":" and field 2.
				bundle.putString("notice",
						((String[]) filteredTickets.get(position))[1] + "\n"
								+ getString(R.string.i18_check_detail)+":"
								+ ((String[]) filteredTickets.get(position))[2]);
				bundle.putString("type",ticketType);
				bundle.putString("dealercode",
						((String[]) filteredTickets.get(position))[3]);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
	}

	private void loadTickets() {
		// Clearing the search text fires the watcher while allTickets is empty, so only the
		// refresh row shows until the response arrives.
		allTickets.clear();
		searchEdit.setText("");
		searchEdit.setVisibility(View.GONE);
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result","serviceToken:"+(AppHelper.cachedString == null ? "null" : "***"));
		Log.i("result", "start");
		Handler resultHanlder = SoapClient.createResultHandler(
				TicketListActivity.this, new SoapClient.ResultCallback() {



					public void onStart() {

						removeDialog(0);
					}

					public void onRetry() {
						loadTickets();
					}
					public void onResult(List array) {
						allTickets.clear();
						for (int i = 1; i < array.size(); i++) {
							// Splitting with limit -1 keeps trailing empty fields, so "a,b,,"
							// still gives four fields; a line needs at least three commas.
							allTickets.add(new String[]{((String) array.get(i))
									.toString().split(",", -1)[0], ((String) array
									.get(i)).toString().split(",", -1)[1],
									((String) array.get(i)).toString().split(
											",", -1)[2], ((String) array.get(i))
									.toString().split(",", -1)[3]});
						}
						// The search box appears only when at least one ticket came back.
						if (allTickets.size() > 0) {
							searchEdit.setVisibility(View.VISIBLE);
						}
						filterTickets(null);
					}

				}, true);
		// Any type not listed below, including an unknown one, uses GetTicketList.
		String method = "GetTicketList";
		if(ticketType.equals("randomcheck")) {
			method = "GetRandomCheckTicketList";
		}
		else if(ticketType.equals("agent"))
		{
			method = "GetAgentTicketList";
		}
		else if(ticketType.equals("asset"))
		{
			method = "GetAssetTicketList";
		}
		else if(ticketType.equals("picchange"))
		{
			method = "GetPicChangeTicketList";
		}
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
				method, params, resultHanlder);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ticketType = getIntent().getExtras().getString("type");
		setContentView(R.layout.common_list_withsearch);
		listView = (CornerListView) findViewById(R.id.cornerListView);
		searchEdit = (EditText) findViewById(R.id.et_search);
		Log.i("test","globalvariable:"+(AppHelper.cachedString == null ? "null" : "***"));
		searchEdit.setVisibility(View.GONE);
		TextView tvtitle = (TextView)findViewById(R.id.tvtitle);
		Button btnreturn = (Button)findViewById(R.id.btnreturn);
		int titlestr = R.string.i18_image_check_photograph;
		// The default title is the same as the "randomcheck" one.
		String titleString = getString(R.string.i18_image_check_photograph);
		if(ticketType.equals("randomcheck")) {
			titlestr = R.string.i18_image_check_photograph;
			titleString = getString(R.string.i18_image_check_photograph);
		}
		else if(ticketType.equals("agent"))
		{
			titlestr = R.string.i18_image_rectify_photograph;
			titleString = getString(R.string.i18_image_rectify_photograph);
		}
		else if(ticketType.equals("asset"))
		{
			titlestr = R.string.i18_asset_reach_store_photograph;
			titleString = getString(R.string.i18_asset_reach_store_photograph);
		}
		else if(ticketType.equals("picchange"))
		{
			titlestr =  R.string.i18_product_area_background_picture_modify_photograph;
			titleString = getString(R.string.i18_product_area_background_picture_modify_photograph);
		}
		tvtitle.setText(titleString);
		btnreturn.setText(getString(R.string.i18_back));
		btnreturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterTickets(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Before the first load there is one reload row, and tapping any row reloads.
		allTickets = new ArrayList();
		List newValues = new ArrayList();
		newValues.add(getString(R.string.i18_reload));
		StringListAdapter adapter = new StringListAdapter(this, newValues);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				loadTickets();
			}

		});
		loadTickets();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = AppHelper.createDefaultProgressDialog(this);
		// The user can cancel the progress dialog with back.
		dlg.setCancelable(true);
		return dlg;
	}

}
