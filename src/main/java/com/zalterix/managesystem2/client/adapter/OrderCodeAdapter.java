/*
 * Shows a list of order code strings as one text row each and recycles row views through a holder
 * kept in the view's tag. Elements are cast to String or CharSequence when read, so the list must
 * hold only strings.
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

public final class OrderCodeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList orderCodes;

    public OrderCodeAdapter(ArrayList orderCodes, Context context) {
        this.orderCodes = orderCodes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return orderCodes.size();
    }

    @Override
    public final Object getItem(int position) {
        return (String) orderCodes.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        OrderCodeHolder holder;
        if (convertView == null) {
            holder = new OrderCodeHolder();
            convertView = inflater.inflate(R.layout.salesvolumeupload_item_ordercode, null);
            holder.orderCodeText = (TextView) convertView.findViewById(R.id.mTextviewOrdercode);
            convertView.setTag(holder);
        } else {
            holder = (OrderCodeHolder) convertView.getTag();
        }
        // Text is set on every bind, so a recycled row shows the current code instead of the one
        // it held before.
        holder.orderCodeText.setText((CharSequence) orderCodes.get(position));
        return convertView;
    }

    public final class OrderCodeHolder {
        TextView orderCodeText;
    }
}
