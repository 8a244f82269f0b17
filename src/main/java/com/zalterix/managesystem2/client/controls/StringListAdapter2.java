/*
 * Shows a list of strings, one per row of the simple_list_item_1 layout. The caller can replace
 * the whole list with setItems, which redraws the list.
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

public final class StringListAdapter2 extends BaseAdapter {
	private ArrayList items;
	private Context context;
	private LayoutInflater inflater;
	private int layoutResId;

	/**
	 * Finds the android.R.id.text1 view once per inflated row and is kept in the row's tag, so
	 * recycled rows skip the lookup.
	 */
	private final class StringListViewHolder {
		TextView textView;

		StringListViewHolder(View view) {
			textView = (TextView) view.findViewById(android.R.id.text1);
		}
	}

	/**
	 * Casts each element to String, so a list holding other types fails here when the row is
	 * bound.
	 */
	private String itemAt(int position) {
		return (String) this.items.get(position);
	}

	public StringListAdapter2(Context context, ArrayList items) {
		this.context = context;

		this.layoutResId = R.layout.simple_list_item_1;
		this.items = items;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the given list itself, so later changes to it show after the next refresh.
	 */
	public final void setItems(ArrayList list) {
		this.items = list;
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
		View view = null;
		StringListViewHolder holder;
		if (convertView == null) {
			view = inflater.inflate(layoutResId, parent, false);
			holder = new StringListViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (StringListViewHolder) view.getTag();
		}
		final String value = itemAt(position);
		holder.textView.setText(value);
		return view;
	}
}
