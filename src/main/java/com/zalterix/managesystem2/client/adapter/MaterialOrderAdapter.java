/*
 * Binds a list of String arrays, one per material order, into rows of materialorder_item_msg. Taps
 * are reported to the supplied Handler as a Message whose what is the row position and whose obj
 * is a string tag naming the tapped control: "itenClick", "uploadAudit", "orderCode" or
 * "auditDetail". Row views are recycled through a ViewHolder kept in each row's tag.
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

/**
 * 材料单适配器
 */
public final class MaterialOrderAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 动态布局映射
	private List items; // 表格中的数据
	private Context context;
	private Handler handler;

	public MaterialOrderAdapter(List items, Context context, Handler handler) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Each element of items must be a String[]; any other type throws ClassCastException here.
	 * getView reads indexes 0 and 2 to 5, so each row needs at least six entries.
	 */
	private String[] getRow(int index) {
		return (String[]) items.get(index);

	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id; rows have no id of their own.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		// 自定义视图
		View result = null;
		final ViewHolder vh;
		// A new row is inflated and its child views are looked up once; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			vh = new ViewHolder();
			// 获取materialorder_item_msg.xml适配器数据
			result = inflater.inflate(R.layout.materialorder_item_msg, null);
			vh.itemView = result.findViewById(R.id.view_item);
			vh.orderCodeText = (TextView) result
					.findViewById(R.id.tv_material_ordercode);
			vh.countText = (TextView) result.findViewById(R.id.tv_material_count);
			vh.orderDateText = (TextView) result.findViewById(R.id.tv_orderdate);
			vh.targetDealerText = (TextView) result.findViewById(R.id.tv_targetDealerName);
			vh.sourceDealerText = (TextView) result.findViewById(R.id.tv_sourceDealerName);
			vh.uploadAuditButton = (Button) result.findViewById(R.id.btn_uploadAudit);
			vh.auditDetailButton = (Button) result.findViewById(R.id.btn_auditdetail);
			
			// 获得控件的实例后，保存在ViewHolder这个实体类中
			result.setTag(vh);
		} else {
			// 通过Tag找到缓存的布局
			result = convertView;
			vh = (ViewHolder) result.getTag();
		}

		// Reads column 0 for the order code, 4 for the count and 5 for the order date, each after
		// a localized label.
		vh.orderCodeText.setText(context.getString(R.string.i18_ordercode_adv) + getRow(position)[0]);
		vh.countText.setText(context.getString(R.string.i18_count_colon) +  getRow(position)[4]);
		vh.orderDateText.setText(context.getString(R.string.i18_orderdate) + getRow(position)[5]);
		vh.sourceDealerText.setText(getRow(position)[2]); // 供货经销商
		vh.targetDealerText.setText(getRow(position)[3]); // 预定经销商
		// Listeners are reattached on every bind because a recycled row may now show a different
		// position, which each listener captures as a final value.
		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = "itenClick";// 消息(一个对象)
				msg.what = position; // 消息的标识
				handler.sendMessage(msg);// 发送消息

			}
		});

		vh.uploadAuditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = "uploadAudit";// 消息(一个对象)
				msg.what = position; // 消息的标识
				handler.sendMessage(msg);// 发送消息
			}
		});

		// The order code opens the order's detail dialog.
		vh.orderCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Carries the same what and obj as the other messages, but takes the Message from
				// the Handler's pool instead of constructing it.
				handler.sendMessage(handler.obtainMessage(position, "orderCode"));
			}
		});

		vh.auditDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = "auditDetail";
				msg.what = position;
				handler.sendMessage(msg);
			}
		});
		
		return result;
	}

	/**
	 * 封装自定义view,提高效率
	 */
	final class ViewHolder {
		View itemView;
		TextView orderCodeText;
		TextView countText;
		TextView orderDateText;
		TextView targetDealerText;
		TextView sourceDealerText;
		Button uploadAuditButton;
		Button auditDetailButton;

	}
}
