/*
 * Binds a list of String arrays, one per material order, into rows of
 * materialorder_query_item_msg, showing the order code, date and the two dealers from columns 1,
 * 2, 4 and 5. The count view is hidden. Tapping a row sends the Handler a Message with what set to
 * the position and obj set to "itemClick"; no other control in the row has a listener set here.
 * Row views are recycled through a ViewHolder kept in each row's tag.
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
public final class MaterialOrderAdapter2 extends BaseAdapter{
	private LayoutInflater inflater; // 动态布局映射
	private List items; // 表格中的数据
	private Context context; 
	private Handler handler;

	public MaterialOrderAdapter2(List items, Context context, Handler handler) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	    this.context=context;
	    this.handler=handler;
	}

	/**
	 * Each element of items must be a String[]; getView reads up to index 5, so each row needs at
	 * least six entries.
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
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
	    View result=null;
	    final ViewHolder  vh;
		// The layout is inflated and its children looked up only for a new row; a recycled row
		// returns its stored holder.
		if (convertView == null) {
			vh=new ViewHolder();
		    // 获取materialorder_query_item_msg.xml适配器数据
		    result = inflater.inflate(R.layout.materialorder_query_item_msg, null);
		    vh.itemView=result.findViewById(R.id.view_item);
		    vh.orderCodeText=(TextView) result.findViewById(R.id.tv_material_ordercode);
		    vh.countText=(TextView) result.findViewById(R.id.tv_material_count);
		    vh.orderDateText=(TextView) result.findViewById(R.id.tv_orderdate);
		    vh.sourceDealerText=(TextView) result.findViewById(R.id.tv_source_dealer);
		    vh.targetDealerText = (TextView) result.findViewById(R.id.tv_target_dealer);
		    vh.uploadAuditButton = (Button) result.findViewById(R.id.btn_uploadAudit);
		    vh.auditDetailButton = (Button) result.findViewById(R.id.btn_auditdetail);
			
		    //获得控件的实例后，保存在ViewHolder这个实体类中
			result.setTag(vh);  
		} else {
			//通过Tag找到缓存的布局
			result = convertView;
			vh = (ViewHolder)result.getTag();
		}
		
		// Column 1 is the order code and column 2 the order date; column 0 and column 3 are not
		// shown by this adapter.
		vh.orderCodeText.setText(context.getString(R.string.i18_ordercode_adv) + getRow(position)[1]);
		vh.orderDateText.setText(context.getString(R.string.i18_orderdate) + getRow(position)[2]);
		vh.sourceDealerText.setText(context.getString(R.string.i18_supplydealer_colon) + getRow(position)[4]);  //供货经销商
		vh.targetDealerText.setText(context.getString(R.string.i18_bookdealer_colon) + getRow(position)[5]);  //预定经销商
		// Hidden on every bind, so no row ever shows the count, recycled or not.
		vh.countText.setVisibility(View.GONE);   //隐藏数量控件
		// Reattached on each bind so that the captured position matches the row currently shown.
		vh.itemView.setOnClickListener(new View.OnClickListener()
        {
	        @Override
	        public void onClick(View v)
	        {
	        	Message msg = new Message();
	    	    msg.obj = "itemClick";//消息(一个对象)
	    	    msg.what = position; //消息的标识
	    	    handler.sendMessage(msg);//发送消息
	        	
	        }
        });

		return result;
	}

	/**
	 * 封装自定义view,提高效率  
	 */
	final class ViewHolder{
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
