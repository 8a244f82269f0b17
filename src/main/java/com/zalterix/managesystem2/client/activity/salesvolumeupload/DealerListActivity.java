/*
 * Shows a searchable list of dealers and opens the screen chosen by the "function" intent extra
 * for the tapped dealer, passing its code as "dealercode". onCreate loads dealers once through
 * DealerCache and turns each HashMap into a {code, name} String array in the shared dealers list.
 * showDealers then reveals the search box and calls filterDealers, which rebuilds filteredDealers,
 * filteredNames and a fresh adapter. Typing in the search box re-filters, and pull-to-refresh
 * clears the cache and reloads. When exactly one dealer arrives for SaleUpload or
 * ConsumerInfoUpload, it jumps straight on and finishes.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.DealerCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @类功能说明:  经销商列表选择
 */

public class DealerListActivity extends BaseActivity{
	/**
	 * Rows are String[] with [0] the code and [1] the name; filled by the load callbacks and read
	 * by filterDealers.
	 */
	List dealers;
	EditText searchBox;
	private CornerListView listView;
	/**
	 * Value of the "function" extra; it picks both the cache type and the screen a tap opens.
	 */
	String function;	
	private StringListAdapter dealerAdapter;
	/**
	 * Kept in step with filteredNames, so a list position picks the matching dealer's code.
	 */
	private List filteredDealers;
	private List filteredNames;
	private boolean useServiceType = false;//是否用服务类型
	/**
	 * Sent as the type only when useServiceType is true; otherwise "0" is sent.
	 */
	private String serviceType = "99";//服务类型
	
	/**
	 * A null or empty str keeps every row; otherwise a row stays when AppHelper.containsIgnoreCase
	 * accepts its name. For example, rows {A1,"North Shop"} and {B2,"South Store"} filtered by
	 * "shop" leave only A1.
	 */
	final void filterDealers(String str)
	{
		// Flags the old adapter before it is replaced below.
		if(dealerAdapter != null) dealerAdapter.destroyed = true;
		filteredDealers = new ArrayList();
		filteredNames = new ArrayList();
		// A null dealers list gives zero passes, so the list shows empty.
		for (int i = 0; i < (dealers == null ? 0 : dealers.size()); ++i)
		{
			//过滤
			if (str == null || str.equals("") || AppHelper.containsIgnoreCase(((String[])dealers.get(i))[1], str)) {
				filteredDealers.add(dealers.get(i));
				filteredNames.add(((String[])dealers.get(i))[1]);//[0]:code,[1]:name
			}
			
		}
		// A new adapter starts empty and gets its names only after it is attached to the list
		// view.
		dealerAdapter = new StringListAdapter(this, new ArrayList());
		listView.setAdapter(dealerAdapter);
		dealerAdapter.attachListView(listView);
		//显示到过滤的列表
		dealerAdapter.setNames(filteredNames);
		//点击项目跳转到下一步
		//设置监听
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public final void onItemClick(AdapterView parent, View v,int position,long id)
    		{
    			// An unmatched or null function leaves intent null, and the tap then does nothing.
    			Intent intent = null;
    			if(function!=null && function.equals("SaleUpload")) {
    				//销售上报
	    			intent = new Intent(DealerListActivity.this, SaleUploadActivity.class);
	    		}
    			if(function!=null && function.equals("ConsumerInfoUpload")) {
    				//客户信息上报
	    			intent = new Intent(DealerListActivity.this, ConsumerInfoUploadActivity.class);
	    		}
    			if(function!=null && function.equals("AllocateUpload")) {
    				//调进，调出上报
	    			intent = new Intent(DealerListActivity.this, AllocateUploadActivity.class);
	    		}
    			if(function!=null && function.equals("ReturnUpload")) {
    				//退货上报
	    			intent = new Intent(DealerListActivity.this, ReturnUploadActivity.class);
	    		}
    			if(function!=null && function.equals("StockSnUpload")) {
    				//SN入库上报
	    			intent = new Intent(DealerListActivity.this, StockSnUploadActivity.class);
	    		}
    			if(function!=null && function.equals("SalesSnQuery")) {
    				//SN销售查询
	    			intent = new Intent(DealerListActivity.this, SalesSnQueryActivity.class);
	    		}
    			if(function!=null && function.equals("ReturnSnQuery")) {
    				//SN退货查询
	    			intent = new Intent(DealerListActivity.this, ReturnSnQueryActivity.class);
	    		}
    			if(function!=null && function.equals("InventoryQuantityQuery")) {
    				//库存数量查询
	    			intent = new Intent(DealerListActivity.this, InventoryQuantityQueryActivity.class);
	    		}
    			if(function!=null && function.equals("InventorySnQuery")) {
    				//SN库存查询
	    			intent = new Intent(DealerListActivity.this, InventorySnQueryActivity.class);
	    		}
    			// Position indexes filteredDealers, which matches the shown names because both
    			// lists are appended together.
    			Bundle bundle = new Bundle();
	    		//传经销商/代理商code
	    		bundle.putString("dealercode", ((String[])filteredDealers.get(position))[0]);
	    		if (intent != null) {
	    			intent.putExtras(bundle);
		    		startActivity(intent);
	    		}

    		}
    	});
	}
	
	//显示过滤文本和列表
	private void showDealers() {
		// Stays hidden until the first load has filled dealers.
		searchBox.setVisibility(View.VISIBLE);
		filterDealers(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.common_dealer_list_withsearch);
	    TextView title = (TextView)findViewById(R.id.tvtitle);
		Button btnreturn = (Button)findViewById(R.id.btnreturn);
		//UI相关操作
		title.setText(getString(R.string.i18_dealer));
		btnreturn.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v) {
				 finish();
			 }
		});
	    //变量初始化
		listView = (CornerListView) findViewById(R.id.cornerListView);
		searchBox = (EditText) findViewById(R.id.et_search);
		// Logs only whether the cached token exists, never its value.
		Log.i("test","globalvariable:"+(AppHelper.cachedString != null ? "***" : null));
		
		//增加头部视图并绑定事件。
		listView.attachHeader(this, (ScrollView)findViewById(R.id.rootView), new CornerListView.RefreshListener() {
			//下拉刷新
			@Override
			public void onRefresh() {
				// Dialog id 0 is built by onCreateDialog.
				showDialog(0);
				// Clears the cache first so the reload fetches again rather than reusing old rows.
				DealerCache.clearDealerCache(DealerListActivity.this);
				DealerCache.loadDealersWithClosedOfType(DealerListActivity.this, new DealerCache.DealerCallback() {
					public void onDealersLoaded(List newDealers) {
						// Cleared in place, so filterDealers keeps reading the same list object.
						dealers.clear();
						for (int i = 0; i < newDealers.size(); ++i)
							dealers.add(new String[] { (String) ((HashMap) newDealers.get(i)).get("code"), (String) ((HashMap) newDealers.get(i)).get("name") });
						listView.finishRefresh();
						//显示过滤文本和列表
						showDealers();
						//全部则关闭进度对话框
						removeDialog(0);
					}
				}, "", false, useServiceType ? serviceType : "0");
			}
			
			//自动加载更多
			@Override
			public void onLoadMore(){
				// Hands the same filtered names back, so the adapter adds their next page; no new
				// dealers are fetched here.
				dealerAdapter.setNames(filteredNames);
			}
		});
		//隐藏过滤文本
		searchBox.setVisibility(View.GONE);
		//function
		function = this.getIntent().getStringExtra("function");	
		// Only these four functions use cache type "99"; every other function uses the general
		// cache "0", as the other dealer screens do.
		if ("SaleUpload".equals(function)||"ConsumerInfoUpload".equals(function)||"AllocateUpload".equals(function)||"ReturnUpload".equals(function)) {
			useServiceType = true;
		} else {
			useServiceType = false;
		}
		//显示列表
	    dealers = new ArrayList();
	    //首次加载
	    showDialog(0);
		// Uses the same type rule as the refresh: "99" for the four upload functions, else "0".
		DealerCache.loadDealersOfType(this, new DealerCache.DealerCallback() {
			public void onDealersLoaded(List newDealers) {
				//只有一个经销商时直接跳转
				if(newDealers.size()==1) {
		    		Intent intent = null;
		    		if(function!=null && function.equals("SaleUpload")) {
		    			intent = new Intent(DealerListActivity.this, SaleUploadActivity.class);
	    			}
		    		if(function!=null && function.equals("ConsumerInfoUpload")) {
		    			intent = new Intent(DealerListActivity.this, ConsumerInfoUploadActivity.class);
	    			}
		    		if(intent!=null) {
		    			Bundle bundle = new Bundle();
						bundle.putString("dealercode",(String) ((HashMap) newDealers.get(0)).get("code"));
						intent.putExtras(bundle);
						startActivity(intent);
						removeDialog(0);
						finish();
						// Returns before filling dealers, since this screen has already finished.
						return;
		    		}
				}
				// Each HashMap is reduced to its "code" and "name" values.
				for (int i = 0; i < newDealers.size(); ++i)
					dealers.add(new String[] { (String) ((HashMap) newDealers.get(i)).get("code"), (String) ((HashMap) newDealers.get(i)).get("name") });
				showDealers();
				removeDialog(0);
			}
			
		}, "" , useServiceType ? serviceType : "0");
		//增加过滤功能
		searchBox.addTextChangedListener(new TextWatcher() {
			// Filtering runs on onTextChanged, so these two callbacks stay empty.
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			//输入框文本改变时
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//显示过滤后的列表
				filterDealers(s.toString());
			}
		});
	}

	@Override
    protected Dialog onCreateDialog(int id) {
    	// The same progress dialog is returned for any id.
    	return AppHelper.createDefaultProgressDialog(this);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the current adapter destroyed once the screen goes away.
		if(dealerAdapter != null) dealerAdapter.destroyed = true;		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paused and onResume set the adapter's paused flag, in step with the screen.
		if(dealerAdapter != null) dealerAdapter.paused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(dealerAdapter != null) dealerAdapter.paused = false;
	}
}
