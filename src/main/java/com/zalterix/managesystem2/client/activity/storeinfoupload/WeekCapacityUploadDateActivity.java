/*
 * Loads the list of week dates from GetWeekCapacityDateInfo and shows them with a refresh row at
 * the end. Tapping a date opens WeekCapacityUploadWebActivity with a week number derived from the
 * row position. Until the first response arrives, the list holds a single reload row, and
 * loadDates both starts and repeats the request.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.List;

public class WeekCapacityUploadDateActivity extends BaseActivity {
    
	private CornerListView listView;
    private java.util.HashMap requestParams;
    /**
     * Each element is a one-element String[] holding one date text from the response.
     */
    private List dateList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.common_list);

		listView = (CornerListView) this.findViewById(R.id.cornerListView);
        
		Log.i("test","globalvariable:"+(AppHelper.cachedString == null ? "null" : "***"));
		
		TextView tvTitle = (TextView) this.findViewById(R.id.tvtitle);
		Button btnReturn = (Button) this.findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_week_capacity_upload));
		btnReturn.setText(getString(R.string.i18_back));
		btnReturn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// The placeholder row lets the user reload if the first request fails or never returns;
		// any tap calls loadDates.
		dateList = new ArrayList();
        ArrayList<String> aryTemp = new ArrayList<String>();
        aryTemp.add(getString(R.string.i18_reload));
        StringListAdapter adapter = new StringListAdapter(this, aryTemp);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				//重新加载
				loadDates();						
			}
		});
        
		loadDates();
	}
	
	@Override	
	protected Dialog onCreateDialog(int id) {
		// Cancelable, so the user can dismiss the loading indicator while the request is still
		// pending.
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}
    
	/**
	 * 加载日期列表
	 */
	final void loadDates()
	{
		dateList.clear();
		showDialog(0);
    	requestParams = new java.util.HashMap();

    	requestParams.put("serviceToken",AppHelper.cachedString);	
    	
    	Log.i("result","serviceToken:"+(AppHelper.cachedString == null ? "null" : "***"));	
    	
    	Log.i("result","start");
    	final Handler resultHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {	
    			@Override
    			public void onStart() {
    				removeDialog(0);
    			}

    			@Override
    			public void onResult(List result) {				
    				dateList.clear();
    				// Element 0 of the response is skipped; every later element becomes one date
    				// row.
    				for(int i=1;i<result.size();i++)
    				{
    					dateList.add(new String[]{((String) result.get(i)).toString()});
    				}
					final ArrayList<String> aryTemp = new ArrayList<String>();
					for(int i=0;i<dateList.size();i++){
						aryTemp.add(((String[])dateList.get(i))[0]);
					}
					Log.i("test", "size:" + aryTemp.size());
					//刷新按钮
					aryTemp.add(getString(R.string.i18_refresh));
			        final StringListAdapter adapter = new StringListAdapter(WeekCapacityUploadDateActivity.this, aryTemp);
			        listView.setAdapter(adapter);
			        listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view,int position, long id) {
							//刷新点击
							if(position==aryTemp.size()-1)
							{
							  loadDates();	
							  return;
							}
							Intent intent = new Intent(WeekCapacityUploadDateActivity.this,WeekCapacityUploadWebActivity.class);
							Bundle bundle = new Bundle();
							// The week number comes from the row position, not the date text, so
							// the first date row sends 1.
							bundle.putInt("weeknumber", position+1);
							intent.putExtras(bundle);
							startActivity(intent);						
						}
					});
    			}

				@Override
				public void onRetry() {
					WeekCapacityUploadDateActivity.this.loadDates();
				}
    		} ,true);
    	
    	SoapClient.callSoapAsync(this.getApplicationContext(), this.getString(R.string.app_service_salehandle), "GetWeekCapacityDateInfo", requestParams, resultHandler);
    }
}
