/*
 * Queries stock-out reports for the dealer passed in the "dealercode" extra on a date typed by the
 * user. Each click of the query button sends the token, dealer code and raw date text to the SOAP
 * method GetStockoutList. The callback then fills the list view with the returned rows after
 * element 0, or shows a no-data toast and empties the list when nothing follows element 0.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
 * 断货查询
 */
public class StockoutQueryActivity extends BaseActivity {
    
	private TextView titleView;
	ListView listView;
	ArrayAdapter adapter;
	private List resultItems =new ArrayList();
	List listItems =new ArrayList();
	private HashMap requestParams;
	private EditText dateInput;
	private Button queryButton;
	private String queryTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.storeinfoupload_maintainquery);
		titleView = (TextView)findViewById(R.id.maintainquery_title);
		titleView.setText( getString( R.string.i18_out_of_stock_query));
		listView = (ListView) findViewById(R.id.listview_1);
		dateInput = (EditText)findViewById(R.id.miantainquery_date_edittext);
		queryButton = (Button)findViewById(R.id.maintainquery_button);
		queryButton.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				// The date text is sent exactly as typed, with no format or empty check.
				queryTime = dateInput.getText().toString();

				   try {
					   	showDialog( 0);
						requestParams = new HashMap();
						requestParams.put("serviceToken", AppHelper.cachedString);
						// Extras are read on every click; if the intent has none, getExtras()
						// returns null and the exception is caught by the handler below.
						requestParams.put("dealercode", getIntent().getExtras().getString("dealercode"));
						requestParams.put("querytime", queryTime);
						Log.i("result", "start");
						Handler handler = SoapClient.createResultHandler(StockoutQueryActivity.this, new ResultCallback()  {

							@Override
							public void onStart()
							{	
								removeDialog(0);
							}

							@Override
							public void onResult( List results)
							{
								// A one-element result means no report rows, so the list is
								// emptied by removing its adapter.
								if(results.size()==1){
									Toast.makeText(StockoutQueryActivity.this, getString(R.string.i18_no_out_of_stock_report_info), Toast.LENGTH_SHORT).show();
									listView.setAdapter(null);
									return;
								}
								// Each query replaces the rows of the one before.
								listItems.clear();
								for(int i=1;i<results.size();i++){
									listItems.add(results.get(i));
								}
								// The adapter wraps listItems directly, and each row object is
								// shown through its toString in the item layout.
								adapter = new ArrayAdapter<String>(StockoutQueryActivity.this, R.layout.storeinfoupload_maintainquery_item, listItems);
					            listView.setAdapter(adapter); 
							}

							@Override
							public void onRetry()
							{
								
							}
							
						
						},true);
						SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_StockoutUpService), "GetStockoutList",requestParams, handler);
					} catch (Exception e) {
						Log.d("StockoutQueryActivity", e.getMessage());
					}
			}
        	
        });
	}

}
