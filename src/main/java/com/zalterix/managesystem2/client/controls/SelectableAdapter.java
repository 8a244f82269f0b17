package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.List;

/**
 * Strings shown as slider-menu items (slider_menu_menulist_item), with one selected item drawn
 * pressed. The first item starts selected.
 */
public class SelectableAdapter extends BaseAdapter {
	private List items;
	private LayoutInflater inflater;
	private int selectedItem = 0;

	public SelectableAdapter(Context context, List items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedItem(int position) {
		selectedItem = position;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.slider_menu_menulist_item, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.textItem);
		textView.setText((String) items.get(position));
		// A recycled view may carry another row's highlight, so both cases set the background.
		textView.setBackgroundResource(position == selectedItem
				? R.drawable.slider_menu_menulist_item_pressed : R.drawable.slider_menu_menulist_item);
		return view;
	}
}
