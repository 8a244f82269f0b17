/*
 * Shows a list of order code strings with the order list row layout, one text view per row, reused
 * through a holder stored as the view's tag.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.List;

public final class OrderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List orderCodes;

    public OrderListAdapter(List orderCodes, Context context) {
        this.orderCodes = orderCodes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return orderCodes.size();
    }

    @Override
    public final Object getItem(int position) {
        return orderCodes.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        OrderListHolder holder;
        if (convertView == null) {
            holder = new OrderListHolder();
            convertView = inflater.inflate(R.layout.salesvolumeupload_orderlist_itemstyle, null);
            holder.orderCodeText = (TextView) convertView.findViewById(R.id.tv_ordercode);
            convertView.setTag(holder);
        } else {
            holder = (OrderListHolder) convertView.getTag();
        }
        // Each element is cast to CharSequence, so a non-text element throws ClassCastException
        // here. The text is reset on every bind, so recycled rows show their own code.
        holder.orderCodeText.setText((CharSequence) orderCodes.get(position));
        return convertView;
    }

    public final class OrderListHolder {
        TextView orderCodeText;
    }
}
