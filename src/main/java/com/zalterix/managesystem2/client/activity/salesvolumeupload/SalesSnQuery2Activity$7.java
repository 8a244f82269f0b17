package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Result handler for QuerySalesSn2. It keeps the dates it was sent with, so the recorded query
 * matches the request even if the pickers move meanwhile.
 */
final class SalesSnQuery2Activity$7 extends SoapClient.ResultCallback {
	final SalesSnQuery2Activity activity;
	final String beginDate;
	final String endDate;

	SalesSnQuery2Activity$7(SalesSnQuery2Activity activity,
			String beginDate, String endDate) {
		this.activity = activity;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	@Override
	public final void onStart() {
		// This dismisses dialog 1, shown before the call.
		activity.removeDialog(1);
	}

	@Override
	public final void onResult(List result) {
		List tempData = new ArrayList();
		// The first element of result is skipped and rows from index 1 go to the table. A result
		// of zero or one element shows the no-content view.
		for (int i = 1; i < result.size(); i++) {
			tempData.add(result.get(i));
		}
		if ((tempData != null) && (tempData.size() > 0)) {
			activity.tableNoContentView.setVisibility(View.GONE);
			activity.resultTable.setVisibility(View.VISIBLE);
			// An empty dealer id uses the titles2 column set. Otherwise the per-dealer titles are
			// used.
			if ((activity.selectedDealerId == null)
					|| (activity.selectedDealerId.equals(""))) {
				activity.resultTable.setTitles(activity
						.getString(R.string.i18_salessnquery_titles2));
			} else {
				activity.resultTable.setTitles(activity
						.getString(R.string.i18_salessnquery_titles));
			}
			try {
				activity.resultTable.setData(tempData);
				// The last values are recorded only after setData succeeds. If it throws, they
				// stay unchanged and the next menu close queries again.
				activity.lastDealerId = activity.selectedDealerId;
				activity.lastBeginDate = beginDate;
				activity.lastEndDate = endDate;
			} catch (ServiceException e) {
				Toast.makeText(activity.getApplicationContext(),
						e.getMessage(), 0).show();
			}
		} else {
			activity.tableNoContentView.setVisibility(View.VISIBLE);
			activity.resultTable.setVisibility(View.GONE);
			// An empty answer is recorded too, so reopening and closing the menu with the same
			// choices does not repeat the query.
			activity.lastDealerId = activity.selectedDealerId;
			activity.lastBeginDate = beginDate;
			activity.lastEndDate = endDate;
		}
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onRetry() {
		// Retry builds the request from the current pickers and dealer, not from the dates this
		// callback holds. It shows dialog 1 again.
		activity.showDialog(1);
		/*
		 * SoapClient 根据日期查询每个商家销售串号
		 */
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String begindate = dateformat
				.format(new Date(activity.beginDatePicker.getYear() - 1900,
						activity.beginDatePicker.getMonth(),
						activity.beginDatePicker.getDayOfMonth()));
		String enddate = dateformat
				.format(new Date(activity.endDatePicker.getYear() - 1900,
						activity.endDatePicker.getMonth(),
						activity.endDatePicker.getDayOfMonth()));

		activity.requestParams = new HashMap();
		activity.requestParams.put("serviceToken", AppHelper.serviceToken);
		activity.requestParams.put("dealerid", activity.selectedDealerId);
		activity.requestParams.put("begindate", begindate);
		activity.requestParams.put("enddate", enddate);
		Handler handler = SoapClient
				.createHandler(activity,
						new SalesSnQuery2Activity$7(activity,begindate,enddate),
						false);

		SoapClient.callService(activity.getApplicationContext(), activity
				.getString(R.string.app_service_salehandle),
				"QuerySalesSn2", activity.requestParams, handler);
	}
}
