/*
 * Shows a String array as a list of single-text rows and shows a long toast with a row's text when
 * that text is tapped. The row layout is the audit detail item, but only its name text view is
 * used.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;

public final class AuditNameAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] items;

    public AuditNameAdapter(String[] items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        AuditNameHolder holder;
        if (view == null) {
            holder = new AuditNameHolder();
            view = inflater.inflate(R.layout.audit_detail_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_audit_name);
            view.setTag(holder);
        } else {
            holder = (AuditNameHolder) view.getTag();
        }
        holder.nameText.setText(items[position]);
        // A new listener is attached on every bind and replaces the one left from the view's
        // previous position, so a recycled view toasts the text of the position it now shows.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Toast.makeText(context, "" + items[position], Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

    final class AuditNameHolder {
        TextView nameText;
    }
}
