package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.view.View;

/**
 * Each tap on the end-date label shows or hides the end picker.
 */
final class SalesSnQuery2Activity$5 implements View.OnClickListener {
	final SalesSnQuery2Activity activity;

	SalesSnQuery2Activity$5(SalesSnQuery2Activity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.endDatePicker
				.setVisibility(activity.endDatePicker.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
	}
}
