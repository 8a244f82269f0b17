package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each string of items as one row (simple_list_item_1, android.R.id.text1). The list passed
 * to the constructor is kept, not copied.
 *
 * Long lists can be fed a page at a time: setNames appends the next page of the given source list,
 * so a CornerListView's load-more can hand the same source back until it is used up. The first
 * page is added at once; later pages are added on the next pass of the main loop, and loading is
 * true until then (CornerListView starts no new scroll check while it is set). A page waits while
 * paused is set and is dropped once destroyed is set.
 */
public class StringListAdapter extends BaseAdapter {
	private static final int PAGE_SIZE = 100;

	public boolean loading = false;
	public boolean destroyed = false;
	public boolean paused = false;

	private List items;
	private LayoutInflater inflater;
	private CornerListView listView;
	private List source;
	/** Index in source of the next name to add. */
	private int offset = 0;
	private Handler handler = new Handler();

	public StringListAdapter(Context context, List items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list whose height is adjusted after each added page.
	 */
	public void attachListView(CornerListView listView) {
		this.listView = listView;
	}

	/**
	 * Appends the next page of names. A different source list than the last call starts over from
	 * its first name. Does nothing while a page is pending, after destroyed is set, or when every
	 * name of the source is already shown.
	 */
	public void setNames(List names) {
		if (destroyed || loading || names == null)
			return;
		if (names != source) {
			source = names;
			offset = 0;
			items.clear();
		}
		if (offset >= names.size())
			return;
		final List page = new ArrayList(names.subList(offset, Math.min(offset + PAGE_SIZE, names.size())));
		offset += page.size();
		if (items.isEmpty()) {
			addPage(page);
			return;
		}
		loading = true;
		handler.post(new Runnable() {
			public void run() {
				if (destroyed) {
					loading = false;
					return;
				}
				if (paused) {
					handler.postDelayed(this, 200);
					return;
				}
				addPage(page);
				loading = false;
			}
		});
	}

	private void addPage(List page) {
		items.addAll(page);
		notifyDataSetChanged();
		if (listView != null)
			listView.adjustHeight();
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
			view = inflater.inflate(R.layout.simple_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText((String) items.get(position));
		return view;
	}
}
