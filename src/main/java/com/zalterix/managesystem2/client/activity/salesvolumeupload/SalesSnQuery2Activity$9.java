package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.view.View;
import android.widget.AdapterView;

import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;

/**
 * Click handler set by the text filter. position refers to filteredDealers, the list backing this
 * adapter.
 */
final class SalesSnQuery2Activity$9 implements AdapterView.OnItemClickListener
{
	final SalesSnQuery2Activity activity;
	final SliderMenuAdapter adapter;

	SalesSnQuery2Activity$9(SalesSnQuery2Activity activity, SliderMenuAdapter adapter)
	{
		this.activity = activity;
		this.adapter = adapter;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		adapter.setSelectedPosition(position);
		activity.selectedDealerId = ((String[])activity.filteredDealers.get(position))[0];
	}
}
