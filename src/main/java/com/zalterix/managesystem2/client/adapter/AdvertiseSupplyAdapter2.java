/*
 * Shows each row of a list of string arrays as one list item with three text fields: element 0 as
 * the dealer text, element 1 as the width and element 2 as the check text. Views are recycled
 * through a holder stored in the view's tag, so findViewById runs once per inflated row.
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

public final class AdvertiseSupplyAdapter2 extends BaseAdapter {

    /**
     * Each element must be a String[] with at least three entries; getRow casts without checking,
     * so any other element type throws ClassCastException when its row is bound.
     */
    private List rows;
    private LayoutInflater inflater;

    public AdvertiseSupplyAdapter2(List rows, Context context) {
        this.rows = rows;
        inflater = LayoutInflater.from(context);
    }

    private String[] getRow(int position) {
        return (String[]) rows.get(position);
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        AdvertiseSupplyHolder holder;
        // A null view means no recycled row is available, so a new one is inflated and its three
        // text views are cached in a holder.
        if (view == null) {
            holder = new AdvertiseSupplyHolder();
            view = inflater.inflate(R.layout.advertise_supply_listview, null);
            holder.dealerText = (TextView) view.findViewById(R.id.tv_dealerandmaterial);
            holder.widthText = (TextView) view.findViewById(R.id.tv_width);
            holder.checkText=(TextView)view.findViewById(R.id.tv_check);
            view.setTag(holder);
        } else {
            holder = (AdvertiseSupplyHolder) view.getTag();
        }
        holder.dealerText.setText(getRow(position)[0]);
        // An empty or null element 1 or 2 is written as "" so that a recycled row does not keep
        // the previous row's text; element 0 is set as it is.
        if (!TextUtils.isEmpty(getRow(position)[1])) {
            holder.widthText.setText(getRow(position)[1]);
        } else {
            holder.widthText.setText("");
        }
        if(!TextUtils.isEmpty(getRow(position)[2])){
            holder.checkText.setText(getRow(position)[2]);
        }else{
            holder.checkText.setText("");
        }
        return view;
    }

    final class AdvertiseSupplyHolder {
        TextView dealerText;
        TextView widthText;
        TextView checkText;
    }
}
