/*
 * Lists menu strings in a drawer and marks one selected row with the pressed background; all other
 * rows get the normal one. The selection starts at 0 and changes through setSelectedPosition,
 * which redraws the list.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.ArrayList;

/**
 * 抽屉菜单
 * */
public final class SliderMenuAdapter extends BaseAdapter { 
	private Context context;
	private ArrayList items;
	private int selectedPosition;
	private LayoutInflater inflater;
	private int layoutResId;

	/**
	 * Stored in each inflated row's tag, so findViewById runs only once per view and recycled rows
	 * reuse it.
	 */
	public final class SliderMenuViewHolder {
		public TextView textView;
	}

	private String itemAt(int position) {
		return (String) this.items.get(position);
	}

	public SliderMenuAdapter(Context context, ArrayList items) {
		this.context = context;
	
		this.layoutResId = R.layout.slider_menu_menulist_item;
		this.items = items;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPosition = 0;
	}

	//设置选中位置
	public final void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return itemAt(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		SliderMenuViewHolder holder = null;
		View v = null;
		final String value = itemAt(position);
		if (convertView == null) {
			v = inflater.inflate(layoutResId, parent,false);
			holder = new SliderMenuViewHolder();
			holder.textView = (TextView) v.findViewById(R.id.textItem);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (SliderMenuViewHolder) v.getTag();
		}
		holder.textView.setText(value);
		// Both backgrounds are set on purpose, because a recycled view may still carry the
		// highlight of the row it showed before.
		if (position == selectedPosition) {
			holder.textView
					.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
		} else {
			holder.textView
					.setBackgroundResource(R.drawable.slider_menu_menulist_item);
		}
		return v;
	}
}
