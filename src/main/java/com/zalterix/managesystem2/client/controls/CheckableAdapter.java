/*
 * Backs a list of String[] rows, with an id at index 0 and a display name at index 1, each shown
 * next to a check box. Checked rows are kept in a separate list and matched by id, so checks
 * survive view recycling. getCheckedIds and getCheckedNames join that list in the order the rows
 * were checked.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CheckableAdapter extends BaseAdapter{
	private List items;
	private LayoutInflater inflater;
	/**
	 * Holds the position from the latest getView call. Each click listener copies it when created
	 * so it remembers its own row.
	 */
	private int position;
	private ArrayList checked;
	
	public CheckableAdapter(Context context, List items) {
		this.items = items;
		this.inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checked = new ArrayList();
	}
	
	/**
	 * Joins the ids with commas, so checked ids 3 and 7 give "3,7". Returns an empty string when
	 * nothing is checked.
	 */
	public final String getCheckedIds() {
		String s = "";
		for(Iterator iterator = checked.iterator();iterator.hasNext();) {
			String[] obj = (String[])iterator.next();
			s += obj[0] + ",";
		}
		if (s.length() > 0)
			return s.substring(0, s.length() - 1);
		else
			return s;
	}
	
	public final String getCheckedNames() {
		String s = "";
		for(Iterator iterator = checked.iterator();iterator.hasNext();) {
			String[] obj = (String[])iterator.next();
			s += obj[1] + ",";
		}
		if (s.length() > 0)
			return s.substring(0, s.length() - 1);
		else
			return s;
	}
	
	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		this.position = position;
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.my_messagegroup_listview_item,
					parent, false);
		}
		final TextView textView = (TextView) view
				.findViewById(R.id.textview);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		if (items != null) {
			textView.setText(((String[])items.get(position))[1]);
			// The check state is rebuilt from the checked list on every bind, because a recycled
			// view may still show another row's check.
			boolean isRowChecked = false;
			for(Iterator iterator = checked.iterator();iterator.hasNext();) {
				if (((String[])iterator.next())[0].equals(((String[])items.get(position))[0])) {
					isRowChecked = true;
					break;
				}
			}
			checkBox.setChecked(isRowChecked);
			checkBox.setOnClickListener(new View.OnClickListener(){
				private int position = CheckableAdapter.this.position;
				public void onClick(View v) {
					if (checkBox.isChecked()){
						boolean isObjectExist = false;
						for(Iterator iterator = checked.iterator();iterator.hasNext();) {
							String[] tag = (String[])iterator.next();
							if (tag[0].equals(((String[])items.get(position))[0])) {
								isObjectExist = true;
								break;
							}
						}
						// Adds the row only if no entry with the same id is present, so repeated
						// clicks never duplicate it.
						if (!isObjectExist)
							checked.add(items.get(position));
					} else {
						// Removes only the first entry whose id matches this row's id.
						for(int i = 0; i < checked.size(); i ++) {
							if (((String[])checked.get(i))[0].equals(((String[])items.get(position))[0])) {
								checked.remove(i);
								break;
							}
						}
					}
				}
			});
		}
		return view;
	}
}
