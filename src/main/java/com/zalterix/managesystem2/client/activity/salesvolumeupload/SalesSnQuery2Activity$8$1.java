package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.view.View;
import android.widget.AdapterView;

import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;

/**
 * Grid click handler set after the first load. position indexes the full dealers list, which backs
 * the unfiltered adapter built with it.
 */
final class SalesSnQuery2Activity$8$1 implements AdapterView.OnItemClickListener
{
	final SalesSnQuery2Activity$8 owner;
	final SliderMenuAdapter adapter;

	SalesSnQuery2Activity$8$1(SalesSnQuery2Activity$8 owner, SliderMenuAdapter adapter)
	{
		this.owner = owner;
		this.adapter = adapter;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// This marks the tapped entry in the grid.
		adapter.setSelectedPosition(position);
		owner.activity.selectedDealerId=((String[])owner.activity.dealers.get(position))[0];
	}
}
