package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.view.View;

import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;
import com.zalterix.managesystem2.client.util.DealerCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callback from DealerCache.loadDealers. Each map supplies "id" and "name", which are stored as
 * String[]{id, name} so filtering and clicks can read both.
 */
final class SalesSnQuery2Activity$8 implements DealerCache.DealerCallback {
	final SalesSnQuery2Activity activity;

	SalesSnQuery2Activity$8(SalesSnQuery2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDealersLoaded(List filterDealers) {
		activity.dealerNames = new ArrayList();
		activity.dealers = new ArrayList();
		// The id is reset to "" so an empty list leaves no dealer selected. With dealers, the
		// first one is preselected.
		activity.selectedDealerId = "";
		for (int k = 0; k < filterDealers.size(); k++) {
			activity.dealers
					.add(new String[] {
							(String) ((HashMap) filterDealers.get(k)).get("id"),
							(String) ((HashMap) filterDealers.get(k)).get("name") });
			activity.dealerNames.add(((HashMap) filterDealers.get(k))
					.get("name"));
		}
		if (activity.dealers.size() > 0) {
			activity.selectedDealerId = ((String[]) activity.dealers.get(0))[0];
		}
		
		if (activity.dealers.size() > 0) {
			activity.noContentView.setVisibility(View.GONE);
			activity.dealerGridView.setVisibility(View.VISIBLE);
			final SliderMenuAdapter adapter = new SliderMenuAdapter(
					activity, activity.dealerNames);
			activity.dealerGridView.setAdapter(adapter);
			activity.dealerGridView
					.setOnItemClickListener(new SalesSnQuery2Activity$8$1(this,
							adapter));
		}else {
			// With no dealers, the no-content text shows and the grid is hidden.
			activity.noContentView.setVisibility(View.VISIBLE);
			activity.dealerGridView.setVisibility(View.GONE);
		}
		// The dealer loading dialog from onCreate is dismissed on both paths.
		activity.removeDialog(0);
	}
}
