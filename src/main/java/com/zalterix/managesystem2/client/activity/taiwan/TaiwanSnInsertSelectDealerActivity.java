/*
 * Collects serial numbers, typed or scanned, shows them as removable tags, lets the user pick a
 * receiving dealer and warehouse from a SOAP-loaded list, and submits a dispatch order. Scanned
 * codes come back through onActivityResult into the serial field. The add button checks them, and
 * addSnNumbers moves them into snList and the tag adapter. Tapping the dealer view runs
 * loadDealers, then showDealerDialog, then filterDealers, whose item click sets the dealer name
 * and fills the warehouse spinner. The spinner sets selectedWarehouseId, and the commit button
 * sends everything through submitDispatch, which maps the shown dealer name back to its id.
 */
package com.zalterix.managesystem2.client.activity.taiwan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.OrderListAdapter;
import com.zalterix.managesystem2.client.adapter.TagAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.callback.ValueListener;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.view.FlowTagLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaiwanSnInsertSelectDealerActivity extends BaseActivity {
	
	private Button backButton;
	private TextView titleView;
	Button commitButton;
	TextView receiveDealerView;
	EditText snEditText;
	/**
	 * Request map rebuilt by each SOAP call; loadDealers and submitDispatch both replace it.
	 */
	HashMap params;
	/**
	 * Each entry is a String[3] of id, name and the raw warehouse string; recreated empty at the
	 * start of every loadDealers call.
	 */
	List dealers;
	/**
	 * Dealers matching the current search, in the same order as the list adapter rows.
	 */
	List filteredDealers;
	ListView dealerListView;
	Dialog dealerDialog;
	EditText remarkEditText;
	private Button scanButton;
	private Button clearButton;
	private Button addButton;
	private Spinner warehouseSpinner;
	/**
	 * Entries are String[2] of id and name, in the same order as the spinner items, so a spinner
	 * position indexes it directly.
	 */
	List warehouseIds;
	private ArrayAdapter warehouseAdapter;
	/**
	 * Set to null whenever a dealer is picked, and set again only when the spinner reports a
	 * selection.
	 */
	String selectedWarehouseId;
	FlowTagLayout flowTagLayout;
	TagAdapter snAdapter;
	/**
	 * Comma-joined codes gathered by the add button's checks; only tested for emptiness, and reset
	 * by addSnNumbers and the clear button.
	 */
	String pendingSn="";
	/**
	 * Serial numbers accepted so far; kept in step with the tags in snAdapter.
	 */
	List snList=new ArrayList();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not inspected, so any result with code 0 and data reaches this path.
		if(resultCode==0 && data!=null){
			Log.i("test","activityResult");
			Bundle bundle=data.getExtras();
			List<String> tempList=bundle.getStringArrayList("barcode");
			if(tempList==null||tempList.size()==0){
				return;
			}
			StringBuffer sb=new StringBuffer();
			String originalText=snEditText.getText().toString().trim();
			// Existing text is kept and a separator is added unless it already ends in an ASCII or
			// full-width comma, so "A1" plus scanned [B2, C3] becomes "A1,B2,C3".
			if(!TextUtils.isEmpty(originalText)){
				if(!originalText.endsWith(",")&&!originalText.endsWith("，")){
					sb.append(originalText);
					sb.append(",");
				}else{
					sb.append(originalText);
				}
			}
			for (int i = 0; i < tempList.size(); i++) {
				String sn=tempList.get(i);
				if(TextUtils.isEmpty(sn)){
					continue;
				}
				// An empty last entry leaves a trailing comma, e.g. [B2, ""] gives "B2,"; later
				// splitting drops that empty piece.
				if(i!=(tempList.size()-1)){
					sb.append(sn).append(",");
				}else{
					sb.append(sn);
				}
			}
			this.snEditText.setText(sb.toString());
			// Puts the cursor after the appended codes.
			this.snEditText.setSelection(sb.length());
		}
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taiwan_snnumber);
		backButton=(Button) findViewById(R.id.btnreturn);
		titleView=(TextView) findViewById(R.id.tvtitle);
		commitButton=(Button) this.findViewById(R.id.btn_commit);
		receiveDealerView=(TextView) this.findViewById(R.id.tv_choosegetware);
		snEditText=(EditText) this.findViewById(R.id.et_sn);
		remarkEditText=(EditText) this.findViewById(R.id.et_remark);
		scanButton=(Button) this.findViewById(R.id.btn_scan);
		clearButton=(Button) this.findViewById(R.id.btn_clearsn);
		addButton=(Button) this.findViewById(R.id.btn_addsnnumber);
		warehouseSpinner=(Spinner) findViewById(R.id.sp_warehouse);
		flowTagLayout=(FlowTagLayout) this.findViewById(R.id.flowtag_notice);
		snAdapter = new TagAdapter(this);
		flowTagLayout.resetTags();
		flowTagLayout.setAdapter(snAdapter);
		// tapping a tag removes that serial number
		flowTagLayout.setOnTagClickListener(new ValueListener() {
			
			@Override
			public void onChanged(int index) {
				// Looks up the tag text at the tapped index and removes the first equal string
				// from both snList and the adapter.
				String sn = (String) snAdapter.getItem(index);
				snList.remove(sn);
				snAdapter.removeTag(sn);
			}
		});
		titleView.setText(getString(R.string.i18_material_sn_input));
		
		warehouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Element 0 of the warehouse pair is the id sent on submit.
				selectedWarehouseId=((String[])warehouseIds.get(position))[0];
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		scanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TaiwanSnInsertSelectDealerActivity.this, ScanBarCodeActivity.class);
				intent.putExtra("multiple", true);
				// Asks the scanner for several codes at once; they arrive in onActivityResult.
				startActivityForResult(intent, 100);
				
			}
		});
		
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(snEditText.getText().toString())){
					return;
				}
				// Full-width commas are normalized first; split drops trailing empty strings.
				String[] sn_entered_all=snEditText.getText().toString().replace("，", ",").split(",");
				// Pairwise comparison of the input; any repeated non-empty value, e.g. "A,B,A",
				// stops the whole add with a toast.
				for (int i = 0; i < sn_entered_all.length-1; i++) {
					for (int j = i+1; j < sn_entered_all.length; j++) {
						if(!TextUtils.isEmpty(sn_entered_all[i])&&sn_entered_all[i].equals(sn_entered_all[j])){
							Toast.makeText(getApplicationContext(), getString(R.string.i18_serial_num_issame), Toast.LENGTH_SHORT).show();
							return;
						};
					}
				}
				// Any code already in snList stops the add; non-empty new codes are appended to
				// pendingSn.
				for (int i = 0; i < sn_entered_all.length; i++) {
					if (snList.contains(sn_entered_all[i])) {
						Toast.makeText(getApplicationContext(), getString(R.string.i18_serial_num_exits), Toast.LENGTH_SHORT).show();
						return;
					}else{
						if(!TextUtils.isEmpty(sn_entered_all[i])){
							pendingSn+=sn_entered_all[i]+",";
						}
					}
				}
				// Input made only of separators, such as ",,", leaves pendingSn empty and is
				// rejected here.
				if(TextUtils.isEmpty(pendingSn)){
					Toast.makeText(getApplicationContext(), getString(R.string.i18_serial_num_cannot_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// addSnNumbers re-splits the edit text itself rather than reading pendingSn.
				addSnNumbers();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				snList.clear();
				pendingSn="";
				// Both the layout and the adapter are reset so no stale tags remain.
				flowTagLayout.resetTags();
				snAdapter.clearTags();
				snAdapter.notifyDataSetChanged();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Submission needs a dealer name and at least one accepted serial number.
				if(TextUtils.isEmpty(receiveDealerView.getText().toString())){
					Toast.makeText(getApplicationContext(), getString(R.string.i18_please_select_receivedealer), Toast.LENGTH_LONG).show();
					return;
				}
				if(snList.size()==0){
					Toast.makeText(getApplicationContext(), getString(R.string.i18_please_add_sn), Toast.LENGTH_LONG).show();
					return;
				}
				submitDispatch();
			}
		});
		
		receiveDealerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadDealers();
				
			}
		});
		
	}
	
	private void addSnNumbers() {
		// Uses the same comma normalization as the add button, then empties the input and
		// pendingSn.
		String[] sn = snEditText.getText().toString().replace("，", ",").split(",");
		for (int i = 0; i < sn.length; i++) {
			if(!TextUtils.isEmpty(sn[i])){
				snList.add(sn[i]);
				snAdapter.addTag(sn[i]);
			}
		}
		snEditText.setText("");
		pendingSn="";
		snAdapter.notifyDataSetChanged();
	}

	
	private void submitDispatch() {
		// Progress dialog comes from onCreateDialog and is removed in the callback's onStart.
		showDialog(0);
		params=new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		// Carries null if the spinner has not reported a selection since the last dealer pick.
		params.put("ReceiveWarehouseid", selectedWarehouseId);
		String sn_string="";
		for (int i = 0; i < snList.size(); i++) {
			// Joins with commas and no trailing separator, e.g. [A, B, C] gives "A,B,C".
			sn_string+=i==snList.size()-1?snList.get(i):snList.get(i)+",";
		}
		params.put("snnumber", sn_string);
		params.put("remark", remarkEditText.getText().toString());
		// If no loaded dealer has this name, no ReceiveDealerid entry is put.
		String receiveDealerName=receiveDealerView.getText().toString();
		// The dealer id is found by matching the shown name against the loaded list. If several
		// names match, the last one wins.
		for (int i = 0; i < dealers.size(); i++) {
			if(receiveDealerName.equals(((String[])dealers.get(i))[1])){
				params.put("ReceiveDealerid", ((String[])dealers.get(i))[0]);
			}
		}
		// Logs only whether a token exists, never its value.
		Log.i("result", "serviceToken:"+(AppHelper.cachedString==null?"null":"***"));
        Log.i("result", "start");
        Handler taiwanDispatchHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {

            @Override
            public void onStart() {
                // Runs first in the callback: hides progress and re-enables the commit button.
                removeDialog(0);
                commitButton.setClickable(true);
            }

            @Override
            public void onResult(List result) {
            	AlertDialog.Builder builder=new AlertDialog.Builder(TaiwanSnInsertSelectDealerActivity.this);
    			// Element 1 of the result is shown as the message; pressing OK closes the
    			// activity.
    			builder.setTitle(getString(R.string.i18_message_from_app)).setMessage(((String) result.get(1)).toString()).setPositiveButton(
    					getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
    						
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							TaiwanSnInsertSelectDealerActivity.this.finish();
    						}
    					});
    			builder.create().show();
            	
            }

            @Override
            public void onRetry() {
                // Retry rebuilds params and repeats the whole submit.
                submitDispatch();
            }
        }, true);
        SoapClient.callSoapAsync(this.getApplicationContext(), getString(R.string.app_service_dealer), "InsertTaiwanDispatchorder", params, taiwanDispatchHandler);

	}
	
	public void loadDealers(){
		showDialog(0);
		params=new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("dealerType", "");
        params.put("dealeridForParent","");
        // Cleared before the request, so the dialog only ever lists the latest response.
        dealers=new ArrayList();
        Log.i("result", "serviceToken:"+(AppHelper.cachedString==null?"null":"***"));
        Log.i("result", "start");
        Handler getDealerHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {

            @Override
            public void onStart() {
                removeDialog(0);
            }

            @Override
            public void onResult(List result) {
                // Element 0 is skipped; each later row must hold at least three comma fields, and
                // -1 keeps empty ones, so "7,North," gives ["7","North",""].
                for (int i = 1; i < result.size(); ++i) {
                    String tmp[] = ((String)result.get(i)).split(",", -1);
                    dealers.add(new String[]{tmp[0],tmp[1],tmp[2]});
                }
                // The dialog is built only after the list is filled.
                showDealerDialog();
            }

            @Override
            public void onRetry() {
                loadDealers();
            }
        }, true);
        SoapClient.callSoapAsync(this.getApplicationContext(), getString(R.string.app_service_dealer), "GetDealerWithWarehouse", params, getDealerHandler);    
    }
	
	public void showDealerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dealer_allotorder, null);
        builder.setView(view);
        dealerDialog = builder.create();
        // Closed only by the close icon or by picking a dealer.
        dealerDialog.setCancelable(false);
        dealerDialog.show();
        dealerListView = (ListView) view.findViewById(R.id.lv_getdealer);
        final EditText searchEt = (EditText) view.findViewById(R.id.et_search);
        ImageView imgClose = (ImageView) view.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealerDialog.dismiss();
				
			}
		});
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke rebuilds filteredDealers and installs a new adapter.
                filterDealers(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // With no dealers, the search field shows the no-data text and is disabled, and the list
        // gets no adapter.
        if(dealers.size()>0){
        	searchEt.setEnabled(true);
        	filterDealers(null);
        }else{
        	searchEt.setText(getString(R.string.i18_no_data));
        	searchEt.setEnabled(false);
        }

    }
	
	final void filterDealers(String s) {
        List data = new ArrayList();
        filteredDealers = new ArrayList();
        for (int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
            // A null or empty query keeps every dealer; otherwise the name is matched with
            // AppHelper.containsIgnoreCase.
            if ((s == null) || (s.equals("")) || (AppHelper.containsIgnoreCase(((String[]) dealers.get(i))[1], s))) {
                filteredDealers.add(dealers.get(i));
                data.add(((String[]) dealers.get(i))[1]);
            }

        }
        Log.i("test", "size:" + data.size());
        final OrderListAdapter adapter = new OrderListAdapter(data, this);
        dealerListView.setAdapter(adapter);
        dealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String name = adapter.getItem(position).toString();
                // Warehouse state is reset before rebuilding, so a previous dealer's warehouse id
                // cannot carry over.
                warehouseIds=new ArrayList();
                selectedWarehouseId=null;
                List<String> warehouseNames=new ArrayList();
                // Every filtered dealer with this name is applied in turn, so with duplicate names
                // the last one sets the spinner.
                for (int i = 0; i < filteredDealers.size(); i++) {
                    if (name.equals(((String[]) filteredDealers.get(i))[1])) {
                        receiveDealerView.setText(((String[]) filteredDealers.get(i))[1]);
                        
                        // warehouses come as "id||name||id||name..."
                        String[] strs=((String[]) filteredDealers.get(i))[2].split("\\|\\|");
                        // Takes length/2 id–name pairs, ignoring an odd trailing piece, e.g.
                        // "3||Main||5||Spare" gives [3,Main] and [5,Spare]; an empty field gives
                        // no pairs.
                        for (int j = 0; j < strs.length/2; j++) {
                        	warehouseIds.add(new String[]{strs[2*j],strs[2*j+1]});
                        	warehouseNames.add(strs[2*j+1]);
						}
                        warehouseAdapter = new ArrayAdapter<String>(TaiwanSnInsertSelectDealerActivity.this.getApplication(), R.layout.mspinnerstyle, warehouseNames);
                        warehouseSpinner.setAdapter(warehouseAdapter);
                        dealerDialog.dismiss();
                    }
                }
            }
        });
    }


	@Override
	protected Dialog onCreateDialog(int id) {
	 	// Progress dialog used by showDialog(0); cancelable, so the back key can hide it while a
	 	// call runs.
	 	Dialog dialog = AppHelper.createDefaultProgressDialog(this);
        dialog.setCancelable(true);
        return dialog;
	}

}
