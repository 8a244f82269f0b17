/*
 * Lists serial strings, each with a delete button. The button does not remove anything itself: it
 * posts a message whose what is the row position to the handler given at construction. Removal
 * happens through removeSns, which drops every matching string and refreshes the list.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.List;

public final class SnListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List snList;
    private Handler handler;

    public SnListAdapter(List snList, Context context, Handler handler) {
        this.handler = handler;
        inflater = LayoutInflater.from(context);
        this.snList = snList;
    }

    private String getSnAt(int position) {
        return (String) snList.get(position);
    }

    /**
     * removeAll drops every element equal to any entry of sns, so all copies of a duplicated
     * serial go at once. An empty sns changes nothing but still triggers a refresh.
     */
    public final void removeSns(List sns) {
        snList.removeAll(sns);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return snList.size();
    }

    @Override
    public final Object getItem(int position) {
        return getSnAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        SnHolder holder;
        if (view == null) {
            holder = new SnHolder();
            view = inflater.inflate(R.layout.lv_sn_item, null);
            holder.snText = (TextView) view.findViewById(R.id.tv_showsn);
            holder.deleteButton = (Button) view.findViewById(R.id.btn_delete_sn);
            view.setTag(holder);
        } else {
            holder = (SnHolder) view.getTag();
        }
        String str = getSnAt(position);
        holder.snText.setText(str);
        // A new listener is bound each time, so a recycled row reports its current position;
        // handler must be non-null.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Message message = new Message();
                message.what = position;
                handler.sendMessage(message);
            }
        });
        return view;
    }

    public final class SnHolder {
        TextView snText;
        Button deleteButton;
    }
}
