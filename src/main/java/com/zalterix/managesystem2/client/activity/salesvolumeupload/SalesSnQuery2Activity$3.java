package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class SalesSnQuery2Activity$3 implements SlidingMenu.c
{
    final SalesSnQuery2Activity activity;

    SalesSnQuery2Activity$3(SalesSnQuery2Activity activity)
    {
        this.activity = activity;
    }

    // 菜单关闭时，若日期或经销商有变化则重新查询
    @Override
    public final void a()
    {
    	// Focus is cleared so a value still being edited in the picker is taken before the date is
    	// read.
    	activity.beginDatePicker.clearFocus();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        // The Date constructor takes the year minus 1900 and a 0-based month, the same month base
        // the picker returns.
        String begindate=dateFormat.format(new Date(activity.beginDatePicker.getYear()-1900,activity.beginDatePicker.getMonth(),activity.beginDatePicker.getDayOfMonth()));
        
        
        activity.endDatePicker.clearFocus();
        String enddate=dateFormat.format(new Date(activity.endDatePicker.getYear()-1900,activity.endDatePicker.getMonth(),activity.endDatePicker.getDayOfMonth()));
        
        // If nothing changed since the last answered query, closing the menu does not query again.
        if(begindate.equals(activity.lastBeginDate)&&enddate.equals(activity.lastEndDate)&&activity.selectedDealerId.equals(activity.lastDealerId)){
        return;
        }
    	// Dialog 1 is removed in the callback's onStart.
    	activity.showDialog(1);

    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		begindate = formatter.format(new Date(
				activity.beginDatePicker.getYear() - 1900,
				activity.beginDatePicker.getMonth(), activity.beginDatePicker.getDayOfMonth()));
		enddate = formatter.format(new Date(
				activity.endDatePicker.getYear() - 1900,
				activity.endDatePicker.getMonth(), activity.endDatePicker.getDayOfMonth()));
			
		activity.requestParams = new HashMap();
		activity.requestParams.put("serviceToken", AppHelper.serviceToken);
		activity.requestParams.put("dealerid", activity.selectedDealerId);
		activity.requestParams.put("begindate", begindate);
		activity.requestParams.put("enddate", enddate);
		// The callback gets the exact dates sent, so the recorded last values match this request.
		Handler handler = SoapClient
				.createHandler(activity,
						new SalesSnQuery2Activity$7(activity,begindate,enddate),
						false);
		SoapClient.callService(activity.getApplicationContext(), activity
				.getString(R.string.app_service_salehandle),
				"QuerySalesSn2", activity.requestParams, handler);
    }
}
