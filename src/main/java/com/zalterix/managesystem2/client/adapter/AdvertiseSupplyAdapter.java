/*
 * Adapter that shows each String[] row in a list item with a dealer/material line, a length, a
 * width, a quantity and a check text. Views are inflated once and then recycled through a
 * ViewHolder kept in the view's tag. Only indices 0, 3, 4, 5 and 6 are read, so every row needs at
 * least seven elements.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.List;

public final class AdvertiseSupplyAdapter extends BaseAdapter {
    private List<String[]> rows;
    private LayoutInflater inflater;

    public AdvertiseSupplyAdapter(List<String[]> list, Context context) {
        this.rows = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * No bounds check here; positions come from the list view and stay below getCount().
     */
    private String[] rowAt(int position) {
        return (String[]) this.rows.get(position);
    }

    @Override
    public final int getCount() {
        return this.rows.size();
    }

    @Override
    public final Object getItem(int position) {
        return rowAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the row id, so ids move when rows are inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AdvertiseSupplyAdapter.ViewHolder holder;
        // Inflate and look up the child views only for a new view; a recycled view brings its
        // holder back through getTag.
        if (convertView == null) {
            holder = new AdvertiseSupplyAdapter.ViewHolder();
            convertView = this.inflater.inflate(R.layout.advertise_supply_listview, null);
            holder.dealerAndMaterial = ((TextView) convertView.findViewById(R.id.tv_dealerandmaterial));
            holder.width = ((TextView) convertView.findViewById(R.id.tv_width));
            holder.height = ((TextView) convertView.findViewById(R.id.tv_height));
            holder.count = ((TextView) convertView.findViewById(R.id.tv_count));
            holder.check = ((TextView) convertView.findViewById(R.id.tv_check));
            convertView.setTag(holder);
        } else {
            holder = (AdvertiseSupplyAdapter.ViewHolder) convertView.getTag();
        }
        holder.dealerAndMaterial.setText(rowAt(position)[0]);
        TextView textView;
        String text;
        // A null or empty value sets empty text rather than a bare label, and each field is
        // rewritten on every bind so a recycled view keeps no old text. For example, the row
        // {"A","","","120","","3",""} shows "长:120" in the width view, nothing in the height view
        // and "数量:3" in the count view.
        if (!TextUtils.isEmpty(rowAt(position)[3])) {
            textView = holder.width;
            text = "长:" + rowAt(position)[3];
        } else {
            textView = holder.width;
            text = "";
        }
        textView.setText(text);
        if (!TextUtils.isEmpty(rowAt(position)[4])) {
            textView = holder.height;
            text = "宽:" + rowAt(position)[4];
        } else {
            textView = holder.height;
            text = "";
        }
        textView.setText(text);
        if (!TextUtils.isEmpty(rowAt(position)[5])) {
            textView = holder.count;
            text = "数量:" + rowAt(position)[5];
        } else {
            textView = holder.count;
            text = "";
        }
        textView.setText(text);
        // The check text at index 6 is shown as is, with no label.
        if (!TextUtils.isEmpty(rowAt(position)[6])) {
            holder.check.setText(rowAt(position)[6]);
        } else {
            holder.check.setText("");
        }
        return convertView;
    }

    final class ViewHolder {
        TextView dealerAndMaterial;
        TextView width;
        TextView height;
        TextView count;
        TextView check;
    }
}
