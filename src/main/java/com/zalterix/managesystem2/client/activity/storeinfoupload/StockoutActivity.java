/*
 * Lets a user build a stock-out report for one dealer and send it through SOAP calls made with
 * SoapClient. On creation it asks the service method GetWaresinfoList for wares and turns each
 * returned row into a [name, code] pair, feeding the names to the autocomplete field. Picking a
 * name sets the current item code and name, and each Add appends one "code|count||" entry to the
 * entries string while echoing a line in the result view. Report sends the whole string with the
 * dealer code through StockoutInfoUp, and stays disabled until at least one entry has been added.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 断货上报
 */
public class StockoutActivity extends BaseActivity {

	private AutoCompleteTextView searchInput;
	private EditText countInput;
	private Button addButton;
	private Button reportButton;
	private Button cancelButton;
	private TextView resultView;
	
	private ArrayAdapter adapter;
	private String currentEntry;
	private HashMap requestParams;
	List itemList =new ArrayList();
	List nameList =new ArrayList();
	private String dealerCode;
	private String itemCode;
	private String itemName;
	/**
	 * Accumulated report payload: one "code|count||" entry per successful Add, in click order;
	 * nothing in this class clears it.
	 */
	private String entries ="";
	
	private String logTag="StockoutActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.storeinfoupload_stockout_report);
		// An intent without extras makes getExtras() return null, so this line throws and the
		// activity cannot start.
		dealerCode = getIntent().getExtras().getString("dealercode");
		searchInput = (AutoCompleteTextView)findViewById(R.id.auto);
		countInput = (EditText)findViewById(R.id.stockout_report_edittext);
		addButton = (Button)findViewById(R.id.stockout_report_add_button);
		reportButton = (Button)findViewById(R.id.stockout_report_button);
		cancelButton = (Button)findViewById(R.id.stockout_report_cancle_button);
		resultView = (TextView)findViewById(R.id.stockout_report_result);


		// Progress dialog id 0 is shown here and removed by the callback's onStart.
		showDialog( 0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(this, new ResultCallback()  {

			@Override
			public void onStart()
			{	
				removeDialog(0);
			}

			@Override
			public void onResult( List results)
			{
				  // Element 0 of the results is skipped. Every later row must contain a comma,
				  // since part 1 is read unchecked: a row "X,Y" becomes {"X", "Y"}, where X is
				  // later used as itemName and Y as itemCode.
				  for(int i=1;i<results.size();i++)
				  {
					  itemList.add(new String[]{ results.get(i).toString().split(",")[0],results.get(i).toString().split(",")[1] });
					  Log.d("11111", results.get(i).toString().split(",")[0]);
				  }
				  // nameList mirrors itemList index by index, which the click listener relies on
				  // when it maps a picked name back to its pair.
				  for(int i=0;i<itemList.size();i++)
				  {
					  nameList.add(((String[]) itemList.get(i))[0]);
				  }
			}

			@Override
			public void onRetry()
			{
				
			}
			
		
		},true);
	
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_StockoutUpService), "GetWaresinfoList",requestParams, handler);
		reportButton.setEnabled(false);
		// The adapter is built over nameList itself, so names added by the GetWaresinfoList
		// callback go into the list the dropdown reads.
		adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, nameList);
		searchInput.setAdapter( adapter);
		
		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// position counts rows of the filtered dropdown, so the picked name is looked up in
				// nameList, whose order is that of itemList.
				position = nameList.indexOf(parent.getItemAtPosition(position));
				// With duplicate names indexOf finds the first match, so the code of the first
				// pair with that name is taken.
				itemCode =((String[]) itemList.get(position))[1].toString();
				itemName =((String[]) itemList.get(position))[0].toString();
			}
        }); 
		
        addButton.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				// An item must have been picked at least once and a count typed; the count is not
				// checked for being a number.
				if(itemCode == null || countInput.getText() == null || countInput.getText().toString().equals("") )
				{
					Toast.makeText(StockoutActivity.this, getString(R.string.i18_model_and_count_not_empty), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// For code A1 and count 3 the entry is "A1|3||"; adding B2 with count 5
					// afterwards makes entries "A1|3||B2|5||".
					currentEntry =itemCode+"|"+countInput.getText().toString()+"||";

					String result =resultView.getText()+itemName + "    "+countInput.getText()+"台"+"\n";
					countInput.setText("");
    				searchInput.setText("");
					resultView.setText( result);
					entries+=currentEntry;
					// Report is disabled in onCreate and enabled only here, so an empty entries
					// string is never sent.
					reportButton.setEnabled(true);
					Log.d("StockoutActivity", entries);
				}
			}
			
		});
        

        reportButton.setOnClickListener(new android.view.View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				Log.d(logTag, dealerCode+"/n"+entries);
				   	showDialog( 0);
					// A fresh map replaces the one used for the ware list and carries the token,
					// the dealer code and the accumulated entries.
					requestParams = new HashMap();
					requestParams.put("serviceToken", AppHelper.cachedString);
					requestParams.put("dealerCode", dealerCode);
					requestParams.put("waresoutInfo", entries);
					Log.i("result", "start");
					Handler handler = SoapClient.createResultHandler(StockoutActivity.this, new ResultCallback()  {

						@Override
						public void onStart()
						{	
							removeDialog(0);
						}

						@Override
						public void onResult( List results)
						{
							Log.d("Stoc", "ok");
						}

						@Override
						public void onRetry()
						{
							
						}
						
					
					},true);
				
					SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_StockoutUpService), "StockoutInfoUp",requestParams, handler);
					// IndexActivity is started right after the async call is queued, without
					// waiting for its result; this activity is not finished here.
					Intent intent = new Intent(StockoutActivity.this, IndexActivity.class);
					StockoutActivity.this.startActivity(intent);
			}
        	
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        
        
		
	}
}
