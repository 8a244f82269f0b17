/*
 * Handles the GetDealerWithWarehouse response for DealerAllotOrderSelectDealerActivity, reading
 * and writing that activity's dealerList and requestParams directly. Rows from index 1 onward are
 * parsed into dealer entries, cached under the method name and shown through resetList. A retry
 * repeats the load, cache first and service second, with a new callback of this type.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.os.Handler;
import android.util.Log;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.DealerCache;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class DealerListCallback extends SoapClient.ResultCallback {
    final DealerAllotOrderSelectDealerActivity activity;

    DealerListCallback(final DealerAllotOrderSelectDealerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List result) {
        // Each row is split on commas with limit -1 so that trailing empty fields survive;
        // "7,East,w1||Main" gives {"7", "East", "w1||Main"}, and only the first three fields are
        // kept.
        for (int i = 1; i < result.size(); i++) {
            activity.dealerList.add(new String[] { ((String)result.get(i)).toString().split(",", -1)[0],
                    ((String)result.get(i)).toString().split(",", -1)[1],
                    ((String)result.get(i)).toString().split(",", -1)[2],});
        }
        DealerCache.put("GetDealerWithWarehouse", activity.dealerList);

        this.activity.resetList();
    }

    @Override
    public void onStart() {
        // Removing dialog 0 lets the next showDialog(0) build a new progress dialog.
        this.activity.removeDialog(0);
    }

    @Override
    public void onRetry() {//重载
        activity.dealerList = (List)DealerCache.get("GetDealerWithWarehouse");
        if (activity.dealerList != null) {
            activity.resetList();
        } else {
            activity.dealerList = new ArrayList();

            activity.showDialog(0);

            activity.requestParams = new HashMap();
            activity.requestParams.put("serviceToken", AppHelper.cachedString);
            activity.requestParams.put("dealerType", "1");
            activity.requestParams.put("dealeridForParent", "");

            Log.i("result", "serviceToken:" + (AppHelper.cachedString == null ? "null" : "***"));
            Log.i("result", "start");
            Handler handler = SoapClient.createResultHandler(activity, new DealerListCallback(activity), true);
            SoapClient.callSoapAsync(activity.getApplicationContext(), activity.getString(R.string.app_service_dealer),"GetDealerWithWarehouse", activity.requestParams, handler);
        }
    }
}
