/*
 * Receives the wares name list requested after the dealers load and stores it in the activity's
 * waresList with the no-filter label first. It then shows the list in the wares grid of the side
 * menu and closes the loading dialog. onRetry sends the same request again with a new instance,
 * and onBack closes the activity.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class WaresCallback extends SoapClient.ResultCallback {

  SalesVolumeQueryWithSubEmployeeActivity activity;

  WaresCallback(SalesVolumeQueryWithSubEmployeeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onRetry() {
    // A retry shows dialog 0 again and sends the same token-only request with a new callback.
    activity.showDialog(0);
    activity.queryParams = new HashMap();
    activity.queryParams.put("serviceToken", AppHelper.cachedString);
    final Handler resultHandler = SoapClient.createResultHandler(activity,
        new WaresCallback(activity), true);
    SoapClient.callSoapAsync(activity.getApplicationContext(), activity.getString(
        R.string.app_service_salehandle), "GetWaresNameList", activity.queryParams,
        resultHandler);
  }

  @Override
  public void onBack() {
    // Going back from a failed wares load leaves the screen entirely.
    activity.finish();
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onResult(List wares) {
    activity.waresList = new ArrayList();
    activity.waresList.add(activity.getString(R.string.i18_no_filter));
    // The selection resets to no filter whenever the list is reloaded.
    activity.selectedWares = "";
    // Entry 1 holds all names as one comma-separated string whose last character is dropped before
    // splitting: "A,B," gives "A" and "B"; an empty string leaves only the no-filter entry.
    String waresStrings = (String) wares.get(1);
    if (waresStrings.length() > 0) {
      String[] waresStrings2 = waresStrings.substring(0, waresStrings.length() - 1).split(",");
      for (String s : waresStrings2)
        activity.waresList.add(s);
    }
    // 商品名称为0
    if (activity.waresList.size() <= 0) {
      activity.waresNoContentView.setVisibility(View.VISIBLE);
      activity.waresGridView.setVisibility(View.GONE);
      // 商品名称>0
    } else {
      activity.waresNoContentView.setVisibility(View.GONE);
      activity.waresGridView.setVisibility(View.VISIBLE);
      // 为商品部分加载数据和事件
      final SliderMenuAdapter adapter = new SliderMenuAdapter(activity, activity.waresList);
      activity.waresGridView.setAdapter(adapter);
      activity.waresGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public final void onItemClick(AdapterView parent, View v, int position, long id) {
          adapter.setSelectedPosition(position);
          // Position 0 is the no-filter label, stored as the empty string.
          activity.selectedWares = (String) activity.waresList.get(position);
          if (position == 0) activity.selectedWares = "";
        }
      });
    }
    // Closes the loading dialog opened when the request was sent.
    activity.removeDialog(0);
  }
}
