package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.view.View;

/**
 * Each tap on the begin-date label shows or hides the begin picker.
 */
final class SalesSnQuery2Activity$4 implements View.OnClickListener
{
	final SalesSnQuery2Activity activity;

	SalesSnQuery2Activity$4(SalesSnQuery2Activity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.beginDatePicker.setVisibility(activity.beginDatePicker
				.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
