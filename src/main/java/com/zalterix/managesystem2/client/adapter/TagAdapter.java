/*
 * Adapter over a list of tag strings that it owns, shown with the flow_tag_item layout. Adding or
 * removing a tag redraws the list at once, but clearing does not. Duplicate tags are allowed, and
 * each row is identified by its position.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.ArrayList;
import java.util.List;

public final class TagAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> tags;

    public TagAdapter(Context context) {
        this.context = context;
        this.tags = new ArrayList();
    }

    /**
     * Does not call notifyDataSetChanged, so the view still shows the old tags until the next add,
     * remove or explicit notify.
     */
    public final void clearTags() {
        this.tags.clear();
    }

    public final void addTag(String tag) {
        this.tags.add(tag);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal tag; removing a tag that is absent changes nothing but still
     * redraws.
     */
    public final void removeTag(String tag) {
        this.tags.remove(tag);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.tags.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.tags.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String item = (String) getItem(position);
        TagAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.flow_tag_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TagAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(item);
        return convertView;
    }

    public final class ViewHolder {
        public TextView text;

        public ViewHolder() {
        }
    }
}
