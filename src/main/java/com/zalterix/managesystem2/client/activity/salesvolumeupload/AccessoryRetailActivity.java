/*
 * Builds and submits a retail order of accessories for a dealer chosen earlier, whose id, name and
 * warehouse list arrive as intent extras. onCreate fills the warehouse spinner, wires the OK
 * button and then calls loadOrderCode, which fetches an order code over SOAP. On success it chains
 * into loadWaresList, which fetches the sellable accessories, fills the autocomplete and creates
 * the item list and its adapter. Each item row is a String[] {name, count, id, unit price} held in
 * waresList; the add and clear buttons change it and post to refreshHandler, which recomputes the
 * total. The OK button checks its inputs, then sends the rows with the order code, dealer id and
 * warehouse id.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.ItemListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AccessoryRetailActivity extends BaseActivity {

	private TextView amountText;
	private Button okButton;
	private EditText remarkInput;

	/**
	 * Shared by every SOAP call in this activity; each call replaces it with a fresh map before
	 * filling it, so parameters from an earlier request never carry over into the next one.
	 */
	HashMap requestParams;
	
	
	/**
	 * Opens progress dialog 0 and requests the order code with only the cached service token. The
	 * wares request starts only after this one succeeds, so the two calls never overlap.
	 */
	private void loadOrderCode() {
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		Handler handler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {

					@Override
					public void onRetry() {
						loadOrderCode();
					}

					@Override
					public void onResult(List result) {
						orderCodes = new ArrayList();
						// Index 0 of the result is skipped and the payload starts at index 1; the
						// first payload entry becomes the order code that the OK button checks.
						for (int i = 1; i < result.size(); i++) {
							orderCodes.add(result.get(i));
						}
						orderCode = (String) orderCodes.get(0);
						loadWaresList();
					}

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onBack() {
						// Backing out of a failed load closes the activity, since the OK button
						// refuses to submit without an order code.
						finish();
					}
				}, true);
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_dealer),
				"GetRTOrdercode", requestParams,
				handler);
	}
	/**
	 * Warehouse ids in the same order as the spinner entries, so a selected position indexes
	 * straight into this array; onCreate sets it from fillWarehouseSpinner's return value.
	 */
	private String[] warehouseIds;
	// warehouses alternate id and name, separated by "||"
	private String[] fillWarehouseSpinner(Spinner spin,String warehouses){
		String[] warehouseNames;

		// Splits on the literal "||" and reads pairs as (id, name), so "1||North||2||South" gives
		// ids [1, 2] and names [North, South]; an odd trailing element is dropped by the integer
		// division.
		String[] warehouseStrs=warehouses.split("\\|\\|");
		warehouseNames=new String[warehouseStrs.length/2];
		String[] warehouseIds=new String[warehouseStrs.length/2];
		for(int i=0;i<warehouseStrs.length/2;i++){
			warehouseIds[i]=warehouseStrs[i*2];
			warehouseNames[i]=warehouseStrs[i*2+1];
		}
		ArrayAdapter arrayAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, new ArrayList(Arrays
						.asList(warehouseNames)));
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(arrayAdapter);
		// Preselects the first warehouse, so the OK button finds a position other than -1 whenever
		// at least one warehouse was given.
		spin.setSelection(0,true);
		return warehouseIds;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_accessoryretail);
		TextView dealer = (TextView) this.findViewById(R.id.tv_dealer);
		this.warehouseSpinner = (Spinner) this.findViewById(R.id.spin_warehouse);
		this.remarkInput = (EditText) this.findViewById(R.id.et_remark);
		this.waresNameInput = (AutoCompleteTextView) this.findViewById(R.id.actv_waressales_name);
		this.waresCountInput = (EditText) this.findViewById(R.id.et_waressales_count);
		this.clearButton = (Button) this.findViewById(R.id.btn_waressales_clear);
		this.addButton = (Button) this.findViewById(R.id.btn_waressales_add);
		this.waresListView = (CornerListView) this
				.findViewById(R.id.clv_waressales);
		this.amountText = (TextView) this.findViewById(R.id.tvAmount);
		this.okButton = (Button) this.findViewById(R.id.btn_ok);
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(this.getString(R.string.i18_accessory_retail));
		dealer.setText(":" + getIntent().getStringExtra("dealer"));
		warehouseIds = this.fillWarehouseSpinner(this.warehouseSpinner, this.getIntent().getStringExtra("warehouse"));
		btnreturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AccessoryRetailActivity.this.finish();
			}
		});
		this.okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button stays disabled while checking and submitting, so a double tap cannot
				// send the order twice. Every early return re-enables it, and so does onStart.
				okButton.setClickable(false);			
				// orderCode is set only once GetRTOrdercode has succeeded.
				if (orderCode == null || orderCode.equals("")) {
					Toast.makeText(AccessoryRetailActivity.this,
							getString(R.string.i18_get_ordercode_fail_retry),
							Toast.LENGTH_SHORT).show();
					okButton.setClickable(true);	
					return;
				}
				// The dealer id comes from the extra set by the dealer picker when a dealer is
				// clicked.
				final String dealerid = getIntent().getStringExtra("dealerid");
				if (dealerid == null || dealerid.equals("")) {
					Toast.makeText(AccessoryRetailActivity.this,
							getString(R.string.i18_get_dealer_fail_retry),
							Toast.LENGTH_SHORT).show();
					okButton.setClickable(true);	
					return;
				}
				// A position of -1 means nothing is selected, as with an empty spinner;
				// warehouseid then stays null and the check below stops the submit.
				String warehouseid = null;
				if (warehouseSpinner.getSelectedItemPosition()!=-1) {
					warehouseid =warehouseIds[warehouseSpinner.getSelectedItemPosition()];
				}
				if (warehouseid == null || warehouseid.equals("")) {
					Toast.makeText(AccessoryRetailActivity.this,
							getString(R.string.i18_please_select_warehouse),
							Toast.LENGTH_SHORT).show();
					okButton.setClickable(true);
					return;
				}
				if(waresList.size() == 0){
					Toast.makeText(AccessoryRetailActivity.this,
							getString(R.string.i18_please_add_wares),
							Toast.LENGTH_SHORT).show();
					okButton.setClickable(true);
					return;
				}
				// The progress dialog stays up until the insert callback's onStart removes it.
				showDialog(0);
				// Each row contributes "id,count;", so rows with ids 7 and 9 and counts 2 and 1
				// give "7,2;9,1;".
				String accessoryListString = "";
				for (String[] s : waresList) {
					accessoryListString = accessoryListString + s[2] + "," + s[1] + ";";
				}
				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);
				requestParams.put("ordercode", orderCode);
				requestParams.put("retaildealerid", dealerid);
				requestParams.put("retailwarehouseid", warehouseid);
				requestParams.put("accessoryListString", accessoryListString);
				requestParams.put("remark", remarkInput.getText().toString());
				SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {

					@Override
					public void onRetry() {

					}

					@Override
					public void onResult(List result) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AccessoryRetailActivity.this);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming the dialog closes the activity, whatever message the
								// server returned.
								finish();
							}
						};
						builder.setTitle(
								getString(R.string.i18_message_from_app))
								.setMessage(result.get(1).toString())
								.setPositiveButton(
										getString(R.string.i18_ok),
										listener);
						AlertDialog alert = builder.create();
						alert.show();
					}

					@Override
					public void onStart() {
						removeDialog(0);
						okButton.setClickable(true);
					}
					@Override
					public void onBack() {

					}
				};
				Handler handlerLogin = SoapClient.createResultHandler(
						AccessoryRetailActivity.this, callback, false);
				SoapClient.callSoapAsync(AccessoryRetailActivity.this
						.getApplicationContext(), AccessoryRetailActivity.this
						.getString(R.string.app_service_dealer),
						"InsertRTAccessoryOrder", requestParams, handlerLogin);
			}
		});


		
		// Recomputes the total as the sum of count times unit price over all rows. A row with
		// count 2 and price 15.5 adds 31.0, so both fields must parse as floats.
		this.refreshHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				float total = 0;
				for (String[] s : waresList) {
					total = total + Float.parseFloat(s[1]) * Float.parseFloat(s[3]);
				}
				amountText.setText(AccessoryRetailActivity.this
						.getString(R.string.i18_amount)
						+ ":" + total);
			}
		};
		loadOrderCode();
	}
	
	
	
	Spinner warehouseSpinner;
	AutoCompleteTextView waresNameInput;

	EditText waresCountInput;
	Button clearButton;
	Button addButton;
	CornerListView waresListView;

	List orderCodes;
	private String orderCode;
	ArrayList<String[]> waresList;
	ItemListAdapter waresAdapter;
	Handler refreshHandler;
	
	HashMap waresInfo;
	/**
	 * Runs only from loadOrderCode's success path, after the order code is known. Besides
	 * requesting the wares, it wires the add and clear buttons; a retry calls it again, and the
	 * new listeners replace the old ones.
	 */
	void loadWaresList(){
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		Handler handler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {

					@Override
					public void onRetry() {
						loadWaresList();
					}

					@Override
					public void onResult(List result) {
						orderCodes = new ArrayList();
						for (int i = 1; i < result.size(); i++) {
							orderCodes.add(result.get(i));
						}
						// entries "name,id,unit price" separated by ';'
						String tes = (String) orderCodes.get(0);
						String[] s1 = tes.split(";");
						waresInfo = new HashMap();
						List strings1 = new ArrayList();
						// For "Mat,7,15.5;Cover,9,20" this maps Mat to {7, 15.5} and Cover to {9,
						// 20}, and the autocomplete offers Mat and Cover; empty segments are
						// skipped.
						for (int i = 0; i < s1.length; i++) {
							if (!s1[i].equals("")) {
								strings1.add(s1[i].split(",")[0]);
								String[] strings4 = { s1[i].split(",")[1],
										s1[i].split(",")[2] };
								waresInfo.put(s1[i].split(",")[0],
										strings4);
							}
						}
						ArrayAdapter arrayAdapter = new ArrayAdapter(
								AccessoryRetailActivity.this,
								android.R.layout.simple_spinner_item, strings1);
						waresNameInput.setAdapter(arrayAdapter);
						// Suggestions appear after one typed character.
						waresNameInput.setThreshold(1);
						
						// The list and its adapter are created only here, so waresList is null
						// until the wares response has been handled.
						waresList = new ArrayList();

						waresAdapter = new ItemListAdapter(
								AccessoryRetailActivity.this,
								waresList);
						waresListView.setAdapter(waresAdapter);
						waresAdapter.setHandler(refreshHandler);
					}

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onBack() {
						finish();
					}
				}, true);
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_dealer),
				"GetAccessoryWaresList", requestParams,
				handler);
		this.addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("resut", "waressales:"
						+  AccessoryRetailActivity.this.waresNameInput.getText().toString());	
				    // A row is added only when the typed name is a known ware, a count was entered
				    // and the name is not already listed; otherwise the click does nothing and
				    // shows no message.
				    boolean isAdd = true;
					if (!waresInfo
							.containsKey(waresNameInput.getText().toString())) {
						isAdd = false;
					}
					if (waresNameInput.getText().toString().equals("")) {
						isAdd = false;
					}
					if (waresCountInput.getText().toString().equals("")) {
						isAdd = false;
					}
					for (String[] s : waresList) {
						if (s[0].equals(waresNameInput.getText().toString())) {
							isAdd = false;
						}
					}
					if (isAdd) {
						// The row layout is {name, count, id, unit price}; the OK button sends
						// indexes 2 and 1, and the total uses 1 and 3.
						String[] s = {
								waresNameInput.getText()
										.toString(),
								waresCountInput.getText()
										.toString(),
								((String[]) waresInfo
										.get(waresNameInput
												.getText()
												.toString()))[0],
								((String[]) waresInfo
										.get(waresNameInput
												.getText()
												.toString()))[1] };
						waresAdapter.add(s);
						// After the list changes, the list height is re-adjusted and a refresh
						// message is posted so the total label follows.
						waresListView.adjustHeight();
						refreshHandler.sendEmptyMessage(0);
						waresNameInput.setText("");
						waresCountInput.setText("");
					}
				}});
		this.clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing goes through the adapter and is followed by the same height and total
				// refresh as an add.
				waresAdapter.clear();
				waresListView.adjustHeight();
				refreshHandler.sendEmptyMessage(0);
			}
		});		
	}
	/**
	 * Every dialog id maps to the same default progress dialog; this activity only uses id 0,
	 * shown while a request runs and removed with removeDialog(0).
	 */
	protected Dialog onCreateDialog(int i) {
		return AppHelper.createDefaultProgressDialog(this);
	}
}
