package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;

final class SalesSnQuery2Activity$6 implements TextWatcher {
	final SalesSnQuery2Activity activity;

	SalesSnQuery2Activity$6(SalesSnQuery2Activity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable e) {
	}

	public final void beforeTextChanged(CharSequence c, int start, int count,
			int after) {
	}

	/**
	 * The grid is rebuilt from the full dealers list on every keystroke. Empty text keeps all
	 * dealers. Index 1 is the name and index 0 is the id.
	 */
	public final void onTextChanged(CharSequence c, int start, int count,
			int after) {
		String filterText = c.toString();
		ArrayList dealerNames = new ArrayList();
		activity.filteredDealers = new ArrayList();
		// dealers is null until loading finishes, so typing before then gives an empty grid.
		for (int i = 0; i < (activity.dealers == null ? 0 : activity.dealers.size()); i++) {
			if (filterText == null || filterText.equals("")
					|| AppHelper.matchesFilter(((String[]) activity.dealers.get(i))[1],filterText)) {
				activity.filteredDealers.add(activity.dealers.get(i));
				dealerNames.add(((String[]) activity.dealers.get(i))[1]);
			}
		}
		// The selection moves to the first match. If nothing matches, the previous selection
		// stays.
		if (activity.filteredDealers.size() > 0) {
			activity.selectedDealerId = ((String[]) activity.filteredDealers
					.get(0))[0];
		}
		final SliderMenuAdapter adapter = new SliderMenuAdapter(
				activity, dealerNames);
		activity.dealerGridView.setAdapter(adapter);
		// This listener indexes filteredDealers, which lines up with this adapter's positions.
		activity.dealerGridView.setOnItemClickListener(new SalesSnQuery2Activity$9(activity,adapter));
	}
}
