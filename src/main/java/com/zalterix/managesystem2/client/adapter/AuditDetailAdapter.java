/*
 * Binds a list of String[] rows to audit detail items, building most text fields from a localized
 * prefix string plus one array element. Row views are inflated once and reused through a holder
 * that finds all six text views in its constructor and is kept in the view's tag.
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

public final class AuditDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List items;
    private Context context;

    public AuditDetailAdapter(List items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        AuditDetailHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.audit_detail_item, null);
            holder = new AuditDetailHolder(view);
            view.setTag(holder);
        } else {
            holder = (AuditDetailHolder) view.getTag();
        }
        // Index use: 0 after the category prefix, 1 as the name, 2 after the code prefix, 3 after
        // a ￥ sign, 4 after an X, and 5 after the minimum prefix. Each row must hold at least six
        // entries, or indexing throws ArrayIndexOutOfBoundsException.
        String[] strings = (String[]) items.get(position);
        holder.nameText.setText(strings[1]);
        holder.costText.setText("￥" + strings[3]);
        holder.typeText.setText(context.getResources().getString(R.string.i18_category_tio) + strings[0]);
        holder.codeText.setText(context.getResources().getString(R.string.i18_code_tip) + strings[2]);
        // An empty or null element 5 is shown as 0, so the prefix is never followed by nothing;
        // for example, a row whose element 5 is "" shows the prefix followed by 0.
        holder.minSumText.setText(context.getResources().getString(R.string.i18_min_pre_num) +
                (TextUtils.isEmpty(strings[5]) ? 0 : strings[5]));
        holder.sumText.setText("X" + strings[4]);
        return view;
    }

    final class AuditDetailHolder {
        TextView nameText;
        TextView costText;
        TextView typeText;
        TextView codeText;
        TextView minSumText;
        TextView sumText;

        /**
         * Looks up all six views once per inflated row, so later binds only set text.
         */
        AuditDetailHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_audit_name);
            costText = (TextView) view.findViewById(R.id.tv_audit_per_cost);
            typeText = (TextView) view.findViewById(R.id.tv_audit_type);
            codeText = (TextView) view.findViewById(R.id.tv_audit_code);
            minSumText = (TextView) view.findViewById(R.id.tv_audit_min_sum);
            sumText = (TextView) view.findViewById(R.id.tv_audit_sum);
        }
    }
}
