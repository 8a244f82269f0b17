/*
 * Collects a date range and a list of ware names, then opens AgentInvocingReportWebActivity with
 * them. Known ware names are fetched once from the sale-handling service and feed an autocomplete
 * field. The add and clear buttons are wired only when that reply arrives, and add accepts only
 * names from the fetched list that are not yet selected. Pressing OK formats both pickers as
 * yyyy-MM-dd, joins the selected names into a comma-terminated filter, and passes these with the
 * incoming agenttype extra to the web report.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.ItemListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 代理商进销存查询
 */
public class AgentInvocingReportActivity extends BaseActivity {
	
	private DatePicker startDatePicker;
	private DatePicker endDatePicker;	
	private AutoCompleteTextView wareNameInput;
	private Button clearButton;
	private Button addButton;
	private CornerListView wareListView;
	private Button backButton;
	private Button okButton;
	
	private String startDate;
	private String endDate;
	private HashMap requestParams;
	private List wareList;
	private String[] wareNameOptions;
	private ArrayList selectedWares;
	private ItemListAdapter selectedWaresAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dealer_agentinvocingreport);
		
		startDatePicker=(DatePicker)findViewById(R.id.dp_reportdate_start);
		endDatePicker=(DatePicker)findViewById(R.id.dp_reportdate_end);
		wareNameInput=(AutoCompleteTextView)findViewById(R.id.actv_waressales_name);
		clearButton=(Button)findViewById(R.id.btn_waressales_clear);
		addButton=(Button)findViewById(R.id.btn_waressales_add);
		
		wareListView=(CornerListView)findViewById(R.id.clv_waressales);
		backButton=(Button)findViewById(R.id.btn_back);
		okButton=(Button)findViewById(R.id.btn_ok);
		
		TextView titleView = (TextView) findViewById(R.id.tvtitle);
		Button returnButton = (Button) findViewById(R.id.btnreturn);				
		// The agenttype extra must be present. The value "1" picks the first_agent title string,
		// and any other value picks the second_agent one.
		titleView.setText(getString(getIntent().getStringExtra("agenttype").equals("1")?R.string.i18_query_invoicing_data_first_agent:R.string.i18_query_invoicing_data_second_agent));
		returnButton.setVisibility(View.GONE); //不显示返回
		
		loadWareNames();
		AppHelper.hideKeyboardOnFocusLoss(this,startDatePicker );
		AppHelper.hideKeyboardOnFocusLoss(this,endDatePicker );
		
		// Losing focus hides the soft keyboard, so moving from the name field to a picker or
		// button does not leave the keyboard covering the form.
		wareNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus==false){   
					wareNameInput.clearFocus();
					   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					    imm.hideSoftInputFromWindow(wareNameInput.getApplicationWindowToken(),0); 
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startDatePicker.clearFocus();
				endDatePicker.clearFocus();				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// Date wants years since 1900 and the same zero-based month DatePicker reports, so
				// each picker's month passes through unchanged.
				startDate = simpleDateFormat.format(new Date(startDatePicker.getYear() - 1900, startDatePicker
						.getMonth(), startDatePicker.getDayOfMonth()));
				endDate = simpleDateFormat.format(new Date(endDatePicker.getYear() - 1900, endDatePicker
						.getMonth(), endDatePicker.getDayOfMonth()));
				// Each selected entry contributes its element 0 plus a comma, so names A and B
				// give "A,B,". With none selected, or when the list was never created, the filter
				// is the empty string.
				String waresFilter="";
				if(selectedWares!=null)
				for(String[] ware : (ArrayList<String[]>)selectedWares)
				{
					waresFilter+=ware[0] + ",";
				}
				
				Intent intent = new Intent(AgentInvocingReportActivity.this, AgentInvocingReportWebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("agenttype", getIntent().getStringExtra("agenttype"));
				bundle.putString("startdate", startDate);
				bundle.putString("enddate", endDate);
				bundle.putString("waresfilter",waresFilter);				
				intent.putExtras(bundle);
				startActivity(intent);				
			}
		});
	}

	/**
	 * One progress dialog serves id 0, the only id this activity shows.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
	
	/**
	 * 加载商品名称数据
	 */
	private void loadWareNames()
	{
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		Log.i("result","start");
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onResult(List data) {
				wareList = new ArrayList();
				for (int i=1;i<data.size();i++)
				{
					wareList.add(data.get(i));
				}
				// Row 0 is dropped, and the next row carries every ware name in one string ending
				// in a separator. For example, "A,B," loses its last character and splits to
				// {"A","B"}.
				String strs=((String)wareList.get(0));
				// An empty name string leaves wareNameOptions, selectedWares and the adapter null;
				// the button handlers below check for that and return early.
				if(strs.length()>0)
				{
					wareNameOptions=strs.substring(0,strs.length()-1).split(",");
					ArrayAdapter<String> adapter=new ArrayAdapter<String>(AgentInvocingReportActivity.this,android.R.layout.simple_spinner_item,wareNameOptions);

					wareNameInput.setAdapter(adapter);
					// Threshold 1 makes suggestions appear after the first typed character.
					wareNameInput.setThreshold(1);
					
					selectedWares=new ArrayList();
					selectedWaresAdapter=new ItemListAdapter(
						AgentInvocingReportActivity.this,
						selectedWares,(byte) 0);
					wareListView.setAdapter(selectedWaresAdapter);
				}
				// Both handlers are set here, inside the reply, so they exist only after the names
				// have arrived.
				clearButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(selectedWaresAdapter==null) return;
						selectedWaresAdapter.clear();
						wareListView.adjustHeight();
					}
				});
				
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						  Log.i("resut","waressales:"+wareNameInput.getText().toString());
						  // 只有输入的是已知商品名且尚未添加时才加入
						  if(wareNameOptions==null) return;
						  boolean bol= false;
						  for(String temp : wareNameOptions)
						  {
							  // A match needs the exact text, case included, of one fetched name.
							  // The match then turns back to false if any selected entry already
							  // has that name in element 0.
							  if(wareNameInput.getText().toString().equals(temp) &&  !wareNameInput.getText().toString().equals(""))
							  {									
								  bol = true;
								  for(String[] str: (ArrayList<String[]>)selectedWares)
								  {
									  if(str[0].equals(wareNameInput.getText().toString()))
									  {
										 bol = false;									  
									  }
								  }
								  
							  }
						  }
						 
						  // The new entry is a one-element array, matching the element-0 reads in
						  // the duplicate check above and in the OK handler's filter.
						  if(bol)
						  {
							  //  可以添加加入
							  selectedWaresAdapter.add(new String[]{wareNameInput.getText().toString()});
							  wareListView.adjustHeight();
						  }
					}
				});
				
			}

			@Override
			public void onRetry() {
				// Retrying reruns the whole request, including the progress dialog and a fresh
				// reply parse.
				loadWareNames();
			}

			@Override
			public void onBack() {
				finish();
			}
		}, false);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "GetWaresNameList", requestParams, handler);
	}
}
