/*
 * Shows rows of String[] data, each with a delete button that removes the row. On delete it also
 * shrinks a CornerListView parent to fit and sends message 0 to an optional Handler. The first
 * constructor shows fields 0 and 1 with a unit label, plus field 3 as a price when enabled is
 * false. The second constructor shows field 0 only.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;

/**销售单物品列表适配器
 * */
public final class ItemListAdapter extends BaseAdapter {
	private ArrayList items;
	private Handler handler;
	private Context context;
	private LayoutInflater inflater;
	private int position;
	private boolean showDetails;
	/**
	 * Read once from AppHelper.isAgentEnabled in the first constructor, and left false by the
	 * second.
	 */
	boolean enabled = false;

	public ItemListAdapter(Context context, ArrayList items) {
		this.items = items;
		this.context = context;
		this.showDetails = true;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		enabled = AppHelper.isAgentEnabled(context);
	}

	// Shows only the item name of each row.
	public ItemListAdapter(Context context, ArrayList items, byte useless) {
		this.items = items;
		this.context = context;
		this.showDetails = false;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public final void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removes by index and refreshes the list; an index outside the list throws.
	 */
	public final void removeAt(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void add(String[] itemInfo) {
		items.add(itemInfo);
		notifyDataSetChanged();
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
			view = inflater.inflate(R.layout.my_waressales_listview_item,
					parent, false);
		}
		final TextView textView = (TextView) view
				.findViewById(R.id.textview);
		final Button button = (Button) view.findViewById(R.id.button);
		if (items != null) {
			if (showDetails) {
				String info = ((String[])items.get(position))[0]
						+ "  "
						+ ((String[])items.get(position))[1]
						+ context
								.getString(R.string.i18_unit_tai);
				// The price is added only when a row has more than three fields, so shorter rows
				// skip it instead of failing.
				if (!enabled && ((String[])items.get(position)).length>3)
					info += " "+context
							.getString(R.string.i18_price)+":"
							+ ((String[])items.get(position))[3];
				textView.setText(info);

			}
			else
				textView.setText(((String[])items.get(position))[0]);
				// Only the setText above belongs to the else branch. The delete button is set up
				// in both modes.
				button.setText(context.getString(R.string.i18_delete));
				button.setOnClickListener(new View.OnClickListener() {
					// Copies the position of the getView call that created this listener, so a
					// click deletes that row even after later binds.
					private int position = ItemListAdapter.this.position;

					public void onClick(View v) {
						ItemListAdapter.this.removeAt(position);
						if (parent instanceof CornerListView) {
							((CornerListView)parent).adjustHeight();
						}
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
				});
		}
		return view;
	}
}
