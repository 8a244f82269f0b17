/*
 * Filterable adapter that shows a list of strings as plain TextViews and narrows them by a
 * case-insensitive substring search. filteredItems starts as the very list passed in. Each filter
 * pass builds a new list of matches from the full items list and swaps it in, so later searches
 * always start from everything.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SearchableStringAdapter extends BaseAdapter implements Filterable {
    /**
     * The list the view shows; after a filter pass it is a new ArrayList, separate from items.
     */
    private List<String> filteredItems;
    private List<String> items;
    private Context context;

    public SearchableStringAdapter(Context context, List<String> list) {
        this.context = context;
        this.items = list;
        this.filteredItems = this.items;
    }

    private String itemAt(int position) {
        return this.filteredItems.get(position);
    }

    @Override
    public final int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList matches = new ArrayList();
                // A null constraint gives an empty result, not the full list. An empty string
                // matches every item, because contains("") is true.
                if (constraint != null) {
                    Iterator iterator = SearchableStringAdapter.this.items.iterator();
                    while (iterator.hasNext()) {
                        String item = (String) iterator.next();
                        // Both sides are lower-cased, so constraint "AN" matches "banana" in
                        // {"Apple", "banana"} but not "Apple".
                        if (item.toLowerCase().contains(constraint.toString().toLowerCase()))
                            matches.add(item);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after filtering, so the list is swapped and redrawn there.
                SearchableStringAdapter.this.filteredItems = ((ArrayList) results.values);
                SearchableStringAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled view is reused only as a TextView, which holds because this method makes
        // nothing else.
        if (convertView == null) {
            textView = new TextView(this.context);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(itemAt(position));
        return textView;
    }
}
