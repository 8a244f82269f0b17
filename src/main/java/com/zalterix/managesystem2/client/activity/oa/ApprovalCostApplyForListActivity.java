/*
 * Fetches the caller's pending cost-application approvals from the OA SOAP service and shows them
 * as a tappable list. loadList opens progress dialog 0 and sends GetApprovalCostApplyForList with
 * the cached service token. Its callback rebuilds items and the adapter, with a refresh entry
 * appended last. Tapping a row opens ApprovalCostApplyForWebActivity with that row's ids. onResume
 * calls loadList, so the list is fetched on first display and again whenever the activity returns
 * to the foreground.
 */
package com.zalterix.managesystem2.client.activity.oa;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import java.util.HashMap;
import java.util.List;

public class ApprovalCostApplyForListActivity extends BaseActivity {

    private HashMap params;
    
    private CornerListView listView;
    /**
     * One entry per data row, in adapter order: index 0 is the approval id, 1 the application id
     * and 2 the label shown in the list.
     */
    List<String[]> items;
	/**
	 * 下载数据的方法
	 */
    final void loadList() {
    	// Each result fills a fresh list so a reload does not append a second copy of the
    	// rows; onResult then replaces items with that list.
		showDialog(0);
		
    	params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");
		Handler d = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			
			@Override
			public void onResult (final List result) {
				
				final List<String[]> rows = new ArrayList<String[]>();
				// Element 0 of the result is skipped, and each later element must split into at
				// least three fields. The -1 limit keeps trailing empty fields, so "7,42," yields
				// approval id "7", application id "42" and an empty label rather than a
				// two-element array.
				for (int i = 1; i < result.size(); i++) {
				    	rows.add(new String[] {result.get(i).toString().split(",",-1)[0],result.get(i).toString().split(",",-1)[1],result.get(i).toString().split(",",-1)[2]});
				}
				items = rows;
				
				//生成动态数组，加入数据
				ArrayList<String> list = new ArrayList<String>();
				for(int i=0;i<items.size();i++){
					list.add(items.get(i)[2]);
				}
				Log.i("test","size:"+list.size());
				// The refresh entry sits after the data rows: with two rows the list has three
				// entries, and position 2 triggers a reload.
				list.add(getString(R.string.i18_refresh));
              StringListAdapter adapter=new StringListAdapter(ApprovalCostApplyForListActivity.this,list);
              listView.setAdapter(adapter);
              final ArrayList<String> listt = list;
              listView.setOnItemClickListener(new OnItemClickListener() {
              	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              		if(position == listt.size()-1){
              			loadList();
              		} else {
                  		Intent intent = new Intent(ApprovalCostApplyForListActivity.this, ApprovalCostApplyForWebActivity.class);
                  		Bundle bd = new Bundle();
                  		// Positions before the refresh entry match items indices one to one,
                  		// because list was built from items in the same order.
                  		bd.putString("applyforid", items.get(position)[1]);
                  		bd.putString("approvalid", items.get(position)[0]);
                  		intent.putExtras(bd);
                  		startActivity(intent);
              		}
              	}
              });

			}
			
			@Override
			public void onStart () {
				// The progress dialog opened by loadList is dismissed as soon as the callback
				// starts, before any rows are handled.
				removeDialog(0);
			}

			@Override
			public void onRetry() {
				loadList();			
			}
			
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_oa), "GetApprovalCostApplyForList", params, d);
         
    }

    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.common_list);
        
        listView=(CornerListView)findViewById(R.id.cornerListView);
        
    	TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
    	 Button btnReturn = (Button)findViewById(R.id.btnreturn);
    	 tvTitle.setText(getString(R.string.i18_approvalcostapplyfor));

    	 //标题栏返回按钮绑定返回动作
    	 btnReturn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			finish();
    		}
    	 });
    	 
    	 items= new ArrayList();
    	 
    	//生成动态数组，加入数据
    	ArrayList<String> list = new ArrayList<String>();
    	list.add(getString(R.string.i18_reload));
              StringListAdapter adapter=new StringListAdapter(ApprovalCostApplyForListActivity.this,list);
              listView.setAdapter(adapter);
              // Until the first result arrives, the only entry is the reload label, and tapping it
              // starts a fetch.
              listView.setOnItemClickListener(new OnItemClickListener() {
              	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              		loadList();
              	}
              });
    }
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Every dialog id gets the same cancelable progress dialog. removeDialog(0) discards it,
    	// so the next showDialog(0) builds a new one here.
    	Dialog dialog = AppHelper.createDefaultProgressDialog(this);

		dialog.setCancelable(true);
		
    	return dialog;
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, and that call is what performs the first load.
		loadList();			
	}
	
	
}
