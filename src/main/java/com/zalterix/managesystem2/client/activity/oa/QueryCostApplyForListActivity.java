/*
 * Lists the user's own cost applications from the OA SOAP service. onCreate shows a single reload
 * entry and immediately calls loadList. loadList sends GetCostApplyForList with the cached token,
 * refills items, and rebuilds the adapter with a refresh entry appended last. Tapping a row opens
 * QueryCostApplyForWebActivity with that row's application id; tapping the last entry reloads.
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

public class QueryCostApplyForListActivity extends BaseActivity {

    private HashMap params;
    
    private CornerListView listView;
    /**
     * Shared between the callback and the click listener. Index 0 of each entry is the application
     * id and index 1 the label. It must be non-null before loadList runs, since onResult clears
     * it.
     */
    List<String[]> items;
	/**
	 * 下载数据的方法
	 */
    final void loadList() {
		showDialog(0);
		
    	params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");
		Handler d = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			
			@Override
			public void onResult (final List result) {
				// Cleared in place so that a reload does not append a second copy of the rows.
				items.clear();
				
				// Element 0 of the result is skipped. Each later element needs at least two
				// comma-separated fields; with the -1 limit, "42," still yields id "42" and an
				// empty label.
				for (int i = 1; i < result.size(); i++) {
				    	items.add(new String[] {result.get(i).toString().split(",",-1)[0],result.get(i).toString().split(",",-1)[1]});
				}
				
				//生成动态数组，加入数据
				ArrayList<String> list = new ArrayList<String>();
				for(int i=0;i<items.size();i++){
					list.add(items.get(i)[1]);
				}
				Log.i("test","size:"+list.size());
				// The refresh entry comes after the rows: with three rows, position 3 reloads and
				// positions 0 to 2 index items directly.
				list.add(getString(R.string.i18_refresh));
              StringListAdapter adapter=new StringListAdapter(QueryCostApplyForListActivity.this,list);
              listView.setAdapter(adapter);
              final ArrayList<String> listt = list;
              listView.setOnItemClickListener(new OnItemClickListener() {
              	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              		if(position == listt.size()-1){
              			loadList();
              		} else {
                  		Intent intent = new Intent(QueryCostApplyForListActivity.this, QueryCostApplyForWebActivity.class);
                  		Bundle bd = new Bundle();
                  		// Only the application id is passed on, and no approval id is sent.
                  		bd.putString("applyforid", items.get(position)[0]);
                  		intent.putExtras(bd);
                  		startActivity(intent);
              		}
              	}
              });

			}
			
			@Override
			public void onStart () {
				// Dismisses the progress dialog as soon as the callback starts.
				removeDialog(0);
			}

			@Override
			public void onRetry() {
				loadList();
			}
			
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_oa), "GetCostApplyForList", params, d);
         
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
    	 tvTitle.setText(getString(R.string.i18_querycostapplyfor));

    	 //标题栏返回按钮绑定返回动作
    	 btnReturn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			finish();
    		}
    	 });
    	 
    	 // Created before loadList below, because onResult clears this list.
    	 items= new ArrayList();
    	 
    	//生成动态数组，加入数据
    	ArrayList<String> list = new ArrayList<String>();
    	list.add(getString(R.string.i18_reload));
              StringListAdapter adapter=new StringListAdapter(QueryCostApplyForListActivity.this,list);
              listView.setAdapter(adapter);
              listView.setOnItemClickListener(new OnItemClickListener() {
              	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              		loadList();
              	}
              });
        
	    // Loads once on creation. There is no onResume reload, so returning to this screen keeps
	    // the last rows until refresh is tapped.
	    loadList();
    }
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Same cancelable progress dialog for any id. removeDialog(0) discards it, so each load
    	// builds a new one.
    	Dialog dialog = AppHelper.createDefaultProgressDialog(this);

		dialog.setCancelable(true);
		
    	return dialog;
    }
}
