/*
 * Handles the server's answer to a sub-employee sales volume query for
 * SalesVolumeQueryWithSubEmployeeActivity, reading and writing that activity's package-visible
 * fields directly. The activity creates one callback per request and passes it to
 * SoapClient.createResultHandler. onResult splits each returned entry into an employee id and a
 * table row, fills the result table, and makes rows open a per-employee screen. It then stores the
 * queried parameters in the activity's last* fields, so closing the menu again unchanged sends no
 * request. onRetry rebuilds the request from the activity's current pickers and selections.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

final class SalesVolumeCallback extends SoapClient.ResultCallback {

  /**
   * The dates of the request this callback answers are passed in rather than re-read, so the
   * per-employee screen gets the range that was actually queried.
   */
  final String beginDate;
  final String endDate;
  final String dealerId;
  final String wares;
  final SalesVolumeQueryWithSubEmployeeActivity activity;

  SalesVolumeCallback(SalesVolumeQueryWithSubEmployeeActivity activity,
      String beginDate, String endDate) {
    this.activity = activity;
    this.beginDate = beginDate;
    this.endDate = endDate;
    // Dealer and wares are captured when the request is issued, so onResult records what was
    // queried even if the menu selection changed while waiting.
    this.dealerId = activity.selectedDealerId;
    this.wares = activity.selectedWares;
  }

  @Override
  public void onStart() {
    // Discards the sales query progress dialog (id 1) so that the next showDialog(1) creates a new
    // one.
    activity.removeDialog(1);
  }

  @Override
  public void onRetry() {
    activity.showDialog(1);
    // A retry uses whatever the menu currently shows, not the values this callback was built with,
    // and installs a fresh callback in the activity for the new request.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    // The Date constructor takes the year minus 1900 and a zero-based month, which matches
    // DatePicker.getMonth(); the day is the picker's day of month.
    String beginDate = dateFormat.format(new Date(activity.beginDatePicker.getYear()-1900,
        activity.beginDatePicker.getMonth(), activity.beginDatePicker.getDayOfMonth()));
    String endDate = dateFormat.format(new Date(activity.endDatePicker.getYear()-1900,
        activity.endDatePicker.getMonth(), activity.endDatePicker.getDayOfMonth()));
    activity.queryParams = new HashMap();
    activity.queryParams.put("serviceToken", AppHelper.cachedString);
    activity.queryParams.put("dealerid", activity.selectedDealerId);
    activity.queryParams.put("waresName", activity.selectedWares);
    activity.queryParams.put("begindate", beginDate);
    activity.queryParams.put("enddate", endDate);
    activity.salesVolumeCallback = new SalesVolumeCallback(activity, beginDate, endDate);
    final Handler resultHandler = SoapClient
        .createResultHandler(activity, activity.salesVolumeCallback, false);
    SoapClient.callSoapAsync(activity.getApplicationContext(), activity
        .getString(R.string.app_service_salehandle),
        "QuerySubEmployeeSalesVolume", activity.queryParams, resultHandler);
  }

  @Override
  public void onBack() { }

  @Override
  @SuppressWarnings( { "unchecked", "unchecked" })
  public void onResult(List queryResult) {
    // Results that arrive after onDestroy are dropped, so no view of a finished activity is
    // touched.
    if (activity.destroyed) return;
    List data = new ArrayList();
    List ids = new ArrayList();
    // Entries after the first are "employeeId||row data"
    for (int i = 1; i < queryResult.size(); i++) {
      // Limit 2 splits at the first "||" only: the entry "7||Name||120" gives id "7" and row
      // "Name||120", and a row click later takes the name from that row's first field.
      ids.add(((String) queryResult.get(i)).split("\\|\\|", 2)[0]);
      data.add(((String) queryResult.get(i)).split("\\|\\|", 2)[1]);
    }
    // An empty result still records the queried parameters, so closing the menu again with the
    // same choices does not repeat the empty query.
    if (data.size() <= 0) {
      activity.tableNoContentView.setVisibility(View.VISIBLE);
      activity.resultTable.setVisibility(View.GONE);
      activity.lastDealerId = dealerId;
      activity.lastWares = wares;
      activity.lastBeginDate = beginDate;
      activity.lastEndDate = endDate;
      return;
    }
    activity.tableNoContentView.setVisibility(View.GONE);
    activity.resultTable.setVisibility(View.VISIBLE);
    activity.resultTable.setHeaders(activity
        .getString(R.string.i18_salesvolumequerywith_sub_employee_titles));
    // If setRows throws, a toast shows the message and the last* fields stay unchanged, so the
    // next menu close sends the query again.
    try {
      activity.resultTable.setRows(data);
      activity.resultTable.setRowClickListener(new MyTableView.OnRowClickListener() {

        @Override
        public void onRowClick(int position) {
          final String employeeId = (String) ids.get(position);
          // Rows with an empty employee id do nothing when clicked.
          if (employeeId == null || employeeId.equals("")) return;
          String employeeName = ((String) data.get(position)).split("\\|\\|", 2)[0];
          // The per-employee screen receives this query's dates but the wares name that is
          // selected in the activity at click time.
          Intent intent = new Intent(activity, SalesVolumeQueryWithEmployeeActivity.class);
          Bundle data = new Bundle();
          data.putString("employeeid", employeeId);
          data.putString("employeename", employeeName);
          data.putString("waresname", activity.selectedWares);
          data.putString("begindate", beginDate);
          data.putString("enddate", endDate);
          intent.putExtras(data);
          activity.startActivity(intent);
        }
      });
      activity.lastDealerId = dealerId;
      activity.lastWares = wares;
      activity.lastBeginDate = beginDate;
      activity.lastEndDate = endDate;
    } catch (ServiceException e) {
      Toast.makeText(activity.getApplicationContext(), e.getMessage(),
          Toast.LENGTH_SHORT).show();
    }
  }
}
