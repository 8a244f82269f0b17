/*
 * Shows the payment info screen as tabs, one UploadPageFragment per page, for the order in the
 * "orderid" extra. It reads orderid, info, accountList and accountNameList from the intent. If
 * either list is missing or empty, it shows a toast and finishes before building any UI. Tab count
 * and titles come from the upload_image_titles string array, and each page gets the same order
 * data and lists plus its own 1-based page number.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.controls.TabPageIndicator;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;

/**
 * @类功能说明:  付款信息上传
 */
public class DispatchBookingPaymentInfoUploadGXActivity extends FragmentActivity{
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	TabPagerAdapter pagerAdapter;
	private String orderId;//订单号
	private String info;
	/**
	 * The initializers are replaced by the intent extras in onCreate and may become null there.
	 */
	ArrayList accountList = new ArrayList();//账户信息列表行
	ArrayList accountNameList = new ArrayList();//账户信息列表名称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.salesvolumeupload_paymentinfo_upload_gx);
	    orderId = this.getIntent().getExtras().getString("orderid");
		info = this.getIntent().getExtras().getString("info");
		//收款列表		
		accountList = (ArrayList) getIntent().getSerializableExtra("accountList");
		//收款名称列表
		accountNameList = getIntent().getStringArrayListExtra("accountNameList");
		//如果收款账户信息不存在
		if (accountList == null || accountList.size() == 0 || accountNameList == null || accountNameList.size() == 0){
			Toast.makeText(this, R.string.i18_account_num_exception, Toast.LENGTH_SHORT).show();
			// Finishes without setting up the pager, so no views below are touched.
			finish();
		} else {
		    TextView title = (TextView)findViewById(R.id.tvtitle);
			Button btnreturn = (Button)findViewById(R.id.btnreturn);
	
			//UI相关操作
			title.setText(getString(R.string.i18_paymentinfo));
			btnreturn.setOnClickListener(new View.OnClickListener(){
				 public void onClick(View v) {
					 finish();
				 }
			});			
			tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);	
			// Removes any listeners before the indicator attaches its own.
			viewPager.clearOnPageChangeListeners();
			tabIndicator.setViewPager(viewPager);
			// The remaining calls only set the indicator's layout mode and colours.
			tabIndicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME);
			tabIndicator.setSelectedColor(Color.parseColor("#32a6ef"));
			tabIndicator.setIndicatorColor(Color.parseColor("#32a6ef"));
			tabIndicator.setTextColor(Color.parseColor("#797979"));
		} 
	}
	//标题页面适配器
	final class TabPagerAdapter extends FragmentPagerAdapter {   
	        String[] titles;    
	        public TabPagerAdapter(Context ctx, FragmentManager fm){
	            super(fm);   
	            titles = ctx.getResources().getStringArray(R.array.upload_image_titles);   
	        }    
	        //重写getItem方法，返回fragment
	        @Override   
	        public Fragment getItem(int position) {   
	            // Pages are numbered from 1: position 0 gets 1, position 1 gets 2.
	            return UploadPageFragment.newInstance(position+1, orderId, info, accountList, accountNameList);  
	        }   
	        //重写getCount方法，返回页卡数量   
	        @Override   
	        public int getCount() {     
	            // The page count always equals the number of titles in the resource array.
	            return titles.length;   
	        }   
	        //重写getPageTitle方法，返回页卡标题   
	        @Override   
	        public CharSequence getPageTitle(int position) {   
	            return titles[position];   
	        } 
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns the shared progress dialog for any id.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
