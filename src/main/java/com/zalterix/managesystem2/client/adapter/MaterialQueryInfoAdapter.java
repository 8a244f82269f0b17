/*
 * Binds a list of String arrays into item_material_query_info rows for a material query. Each row
 * shows the name at index 15, the code at 16, the price at 17, the minimum quantity at 19 and the
 * count at 20, so every array needs at least 21 entries. New rows get a ViewHolder created from
 * the inflated view and kept in its tag; recycled rows reuse it.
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

/**
 * 材料单 查询适配器
 */
public final class MaterialQueryInfoAdapter extends BaseAdapter{
	private LayoutInflater inflater; // 动态布局映射
	private List items; // 表格中的数据
	private Context context; 

	public MaterialQueryInfoAdapter(List items, Context context) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	    this.context=context;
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
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// 自定义视图
	    if (convertView == null) {
		    // Inflated without a parent; the holder is built once per new row and attached as its
		    // tag.
		    convertView = inflater.inflate(R.layout.item_material_query_info, null);
		    viewHolder = new ViewHolder(convertView);
		    convertView.setTag(viewHolder);
		} else {
            // 找到缓存的布局
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		// Each element must be a String[]; a shorter array throws ArrayIndexOutOfBoundsException
		// on the index reads below.
		final String[] item = (String[]) items.get(position);
		
		viewHolder.auditNameText.setText(item[15]);         //审批名称
		// The view held as supplyDealerText shows the price label with column 17, and dealerText
		// shows the count label with column 20.
		viewHolder.supplyDealerText.setText(context.getResources().getString(R.string.i18_materialprice_colon)+item[17]);      //材料单价
		viewHolder.dealerText.setText(context.getResources().getString(R.string.i18_count_colon)+item[20]);      //数量
		viewHolder.auditCodeText.setText(context.getResources().getString(R.string.i18_code_tip)+item[16]);      //审批编码
		viewHolder.minSumText.setText(context.getResources().getString(R.string.i18_min_pre_num)+item[19]);        //最小数量
		
		return convertView;
	}

    /**
     * 封装自定义view 提高效率
     */
    final class ViewHolder {
        TextView auditNameText;
        TextView perCostText;
        TextView auditCodeText;
        TextView minSumText;
        TextView supplyDealerText;
        TextView dealerText;

        /**
         * Looks up each child once, so getView only sets text on recycled rows.
         */
        ViewHolder(View view) {
            auditNameText = (TextView) view.findViewById(R.id.tv_audit_name);
            perCostText = (TextView) view.findViewById(R.id.tv_audit_per_cost);
            auditCodeText = (TextView) view.findViewById(R.id.tv_audit_code);
            minSumText = (TextView) view.findViewById(R.id.tv_audit_min_sum);
            supplyDealerText = (TextView) view.findViewById(R.id.tv_supplydealer);
            dealerText = (TextView) view.findViewById(R.id.tv_dealer);
        }
    }

}
