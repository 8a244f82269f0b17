/*
 * Lists material dispatch records, each a String[], as summary items. Each item shows the order
 * code and date with localized prefixes, receiver details, a line of material names with counts
 * followed by a total, and a state label. A tap on the whole item posts a message to the handler
 * given at construction, with "itemClick" as obj and the row position as what, and the handler's
 * owner acts on the selection.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.List;

public final class MaterialDispatchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List rows;
    /**
     * Receives item-tap messages; it must be non-null, because the click listener sends to it
     * without checking.
     */
    private Handler handler;

    public MaterialDispatchAdapter(List rows, Context context, Handler handler) {
        this.rows = rows;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.handler = handler;
    }

    /**
     * Each row must be a String[] with at least 13 entries, because fields up to index 12 are
     * read.
     */
    private String[] getRowArray(int position) {
        return (String[]) rows.get(position);
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final Object getItem(int position) {
        return getRowArray(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        MaterialDispatchHolder holder;
        if (view == null) {
            holder = new MaterialDispatchHolder();
            view = inflater.inflate(R.layout.materialorder_dispatch_query_item_msg, null);
            holder.itemView = view.findViewById(R.id.view_item);
            holder.orderCodeText = (TextView) view.findViewById(R.id.tv_material_ordercode);
            holder.countText = (TextView) view.findViewById(R.id.tv_material_count);
            holder.phoneText = (TextView) view.findViewById(R.id.tv_material_phone);
            holder.dateText = (TextView) view.findViewById(R.id.tv_orderdate);
            holder.agentText = (TextView) view.findViewById(R.id.tv_agent_name);
            holder.dealerText = (TextView) view.findViewById(R.id.tv_dealer_name);
            holder.dealerAddressText = (TextView) view.findViewById(R.id.tv_dealer_address);
            holder.receiverText = (TextView) view.findViewById(R.id.tv_receiver_info);
            holder.auditorText = (TextView) view.findViewById(R.id.tv_auditor);
            holder.stateText = (TextView) view.findViewById(R.id.tv_state);
            view.setTag(holder);
        } else {
            holder = (MaterialDispatchHolder) view.getTag();
        }
        // Fields read: 1 after the order-code prefix, 0 after the date prefix, 6 and 7 after the
        // receiver prefix joined by two spaces, 11 and 12 as paired name and count lists, 2 as the
        // total, and 9 as the state code.
        holder.orderCodeText.setText(context.getString(R.string.i18_ordercode_adv) + getRowArray(position)[1]);
        holder.dateText.setText(context.getString(R.string.i18_dispatch_date) + getRowArray(position)[0]);
        holder.receiverText.setText(context.getString(R.string.i18_goods_user) + getRowArray(position)[6] + "  " + getRowArray(position)[7]);
        // Names and counts are paired by index, so field 12 needs at least as many comma-separated
        // parts as field 11. Example: "A,B" and "2,5" with field 2 set to "7" build "A 2台，B
        // 5台，合计：7台".
        String[] materialName = getRowArray(position)[11].split(",");
        String[] materialCount = getRowArray(position)[12].split(",");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < materialName.length; i++) {
            buffer.append(materialName[i]).append(" ").append(materialCount[i]).append("台，");
        }
        buffer.append("合计：" + getRowArray(position)[2] + "台");
        holder.phoneText.setText(buffer.toString());
        String strStateType = getRowArray(position)[9];
        // Only the exact strings "0" to "4" map to a state key; any other value leaves -1. A null
        // field 9 throws NullPointerException in the switch on a String.
        int stateKey = -1;
        switch (strStateType) {
            case "0":
                stateKey = 0;
                break;

            case "1":
                stateKey = 1;
                break;

            case "2":
                stateKey = 2;
                break;

            case "3":
                stateKey = 3;
                break;

            case "4":
                stateKey = 4;
                break;
        }
        // Each state key shows its own label; an unknown state (-1) shows state 0's.
        int[] stateLabels = {R.string.i18_dispatch_state_0, R.string.i18_dispatch_state_1,
                R.string.i18_dispatch_state_2, R.string.i18_dispatch_state_3, R.string.i18_dispatch_state_4};
        String stateStr = context.getString(stateLabels[Math.max(stateKey, 0)]);
        holder.stateText.setText(stateStr);
        // The listener is replaced on every bind, so a recycled item reports the position it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Message message = new Message();
                message.obj = "itemClick";
                message.what = position;
                handler.sendMessage(message);
            }
        });
        return view;
    }
    final class MaterialDispatchHolder {
        TextView orderCodeText;
        TextView agentText;
        TextView dealerText;
        TextView dealerAddressText;
        TextView receiverText;
        TextView auditorText;
        TextView countText;
        TextView phoneText;
        TextView dateText;
        TextView stateText;
        View itemView;
    }

}
