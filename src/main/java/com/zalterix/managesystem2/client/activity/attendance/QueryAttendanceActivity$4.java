package com.zalterix.managesystem2.client.activity.attendance;

import android.view.View;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Result callback for queryAttendance. It holds the date range the request was sent with.
 */
final class QueryAttendanceActivity$4 extends SoapClient.ResultCallback
{
	final QueryAttendanceActivity activity;
	final String beginDate, endDate;
	
	QueryAttendanceActivity$4(QueryAttendanceActivity activity, String beginDate, String endDate) 
	{
		this.activity = activity;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}
	
	@Override
	public void onRetry() {
		// A retry re-reads the pickers instead of reusing the stored range.
		activity.queryAttendance();
	}

	@Override
	public void onResult(List result) {
		if(activity.destroyed)
		{
			return;
		}
		
		List items = new ArrayList();
		
		// Element 0 is skipped; the remaining elements are table rows.
		for (int i = 1; i < result.size(); i++){
			items.add(result.get(i));
		}
		
		if(items.size() > 0)
		{
			activity.emptyView.setVisibility(View.GONE);
			activity.tableView.setVisibility(View.VISIBLE);
			activity.tableView.setHeaders(activity.getString(R.string.i18_queryattendace_titles));
			
			try 
			{
				activity.tableView.setRows(items);													
				
				// The range is recorded only after setRows succeeds, so a failed render lets the
				// same range be queried again.
				activity.lastBeginDate = beginDate;
				activity.lastEndDate = endDate;
			} 
			catch (ServiceException e) 
			{
				Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			activity.emptyView.setVisibility(View.VISIBLE);
			activity.tableView.setVisibility(View.GONE);
			
			activity.lastBeginDate = beginDate;
			activity.lastEndDate = endDate;
		}
	}

	@Override
	public void onBack() {
		
	}

	@Override
	public void onStart() {
		activity.removeDialog(1);
	}
}
