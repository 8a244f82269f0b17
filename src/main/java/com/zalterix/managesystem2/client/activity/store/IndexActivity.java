/*
 * Shows the experience-store menu, which has one entry, and fetches the ware-name string that the
 * entry passes on. onCreate builds the menu and then calls loadWareNames, which fills the
 * warenames field when the sale service replies. A tap on the entry opens DealerListActivity with
 * source "MemberinfoAppend" and those ware names. The tap does nothing until the names have loaded
 * and are non-empty.
 */
package com.zalterix.managesystem2.client.activity.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IndexActivity extends BaseActivity {
    private CornerListView cornerListView;
    /**
     * Raw ware-name string from the service; it stays null until the reply arrives.
     */
    private String warenames;
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_index);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvtitle); 
		Button btnReturn = (Button)findViewById(R.id.btnreturn); 
		tvTitle.setText(getString(R.string.i18_experience_store));
		btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				finish();
			}
	    });        
        
		//加载列表
		cornerListView = (CornerListView)findViewById(R.id.cornerListView);
		
		String[] options = new String[] {
			 getString(R.string.i18_memberinfo)
		};
		
		ArrayList<String> optionList = new ArrayList<String>(Arrays.asList(options));

	    StringListAdapter stringListAdapter = new StringListAdapter(this, optionList);
	    cornerListView.setAdapter(stringListAdapter);
	    cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      public void onItemClick(AdapterView listView, View view, int position, long id){
	    	  // Position 0 is the only entry in the menu.
	    	  switch(position) {
	    	  case 0:
	    		  // Ignores the tap while the names are missing or empty, without telling the
	    		  // user.
	    		  if(warenames != null && !warenames.equals("")) {
		    		  Intent intent = new Intent(IndexActivity.this, DealerListActivity.class);  
					  Bundle bundle = new Bundle();
					  // DealerListActivity checks this exact key to decide that a dealer click
					  // opens MemberinfoAppendActivity.
					  bundle.putString("key", "MemberinfoAppend");
					  bundle.putString("warenames", warenames);
					  intent.putExtras(bundle);
					  startActivity(intent);
	    		  }
				break;
	    	  }
	      }
	    });
	    loadWareNames();
    }

    /**
     * Loads the ware names (row 1 of the reply) that the member-info entry hands on.
     */
    private void loadWareNames() {
		showDialog(0);
		HashMap params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			// A retry issues the same request again.
			public void onRetry() {
				loadWareNames();
			}

			public void onResult(List result) {
				// Takes only element 1 of the reply and ignores the rest.
				warenames = (String)result.get(1);
			}

			public void onStart() {
				removeDialog(0);
			}
		};
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "GetWaresNameList", params, SoapClient.createResultHandler(this, callback, true));
	}
    
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this); 
		// Not cancelable, so the user cannot dismiss the dialog while a call is running.
		dialog.setCancelable(false);
		return dialog;
	}
}
