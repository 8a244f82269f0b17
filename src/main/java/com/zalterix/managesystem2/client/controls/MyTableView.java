/*
 * Builds a scrollable grid from delimited text, with the first column in a fixed pane and the
 * other columns in a second pane; init links the two panes' scroll views. setHeaders must run
 * first: it parses "title,width" pairs, draws the header cells and records each column width.
 * setRows then reuses those widths to size every data cell, turning each "||"-separated string
 * into one row whose first cell goes to the fixed pane. Any failure while building rows is wrapped
 * in a ServiceException, and clicking a first-column cell reports the row's index to the listener
 * set by setRowClickListener.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.ServiceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyTableView extends LinearLayout{
	public interface OnRowClickListener{
		void onRowClick(int rowIndex);
	}
	
	/**
	 * 上下文
	 */
	protected Context context;
	
	private View rootView;
	
	private TextView emptyView;
	
	/**
	 * Column widths in dp, stored as Integer in header order; setHeaders clears and refills it,
	 * and setRows reads it and refuses to run while it is empty.
	 */
	private List columnWidths = new ArrayList();
	
	/**
	 * Text size in dp units, shared by header and data cells.
	 */
	private float textSize = 16.0f;
	
	private OnRowClickListener rowClickListener = null;
	
	public MyTableView(Context context){
		super(context);
		
		init(context);
	}
	
	public MyTableView(Context context,AttributeSet attrs){
		super(context,attrs);
		
		init(context);
	}
	
	private void init(Context ctx){
		this.context = ctx;
		
		this.setHorizontalScrollBarEnabled(false);
		rootView = LayoutInflater.from(ctx).inflate(R.layout.control_table, this);
		
		emptyView = (TextView)rootView.findViewById(R.id.table_nocontent);
		
		//处理行控件滚动同步
		if(!this.isInEditMode()){
			MyScrollView fixView = (MyScrollView)rootView.findViewById(R.id.msv_table_fix_column);
			MyScrollView contentView = (MyScrollView)rootView.findViewById(R.id.msv_table_content);
			fixView.setLinkedScrollView(contentView);
			contentView.setLinkedScrollView(fixView);
		}
	}
	
	public final void hideEmptyView(){
		emptyView.setVisibility(View.GONE);
	}
	
	public final void setRowClickListener(OnRowClickListener listener){
		this.rowClickListener = listener;
	}
	
	/**
	 * 设置表头
	 * @param headers 以逗号分开
	 */
	public final void setHeaders(String headers){
		emptyView.setVisibility(View.GONE);
		
		LinearLayout fixTitle = (LinearLayout)rootView.findViewById(R.id.table_fix_title);
		LinearLayout title = (LinearLayout)rootView.findViewById(R.id.table_title);
		if( fixTitle.getChildCount() > 0)fixTitle.removeAllViews();
		if(title.getChildCount() > 0)title.removeAllViews();
		
		this.columnWidths.clear();
		
		// Entries alternate title and width, e.g. "Name,80,Age,40" gives a fixed "Name" column 80
		// dp wide and a scrolling "Age" column 40 dp wide; an odd entry count throws, and a
		// non-numeric width throws NumberFormatException from parseInt.
		String[] columns = headers.split(",");
		if(columns.length % 2 != 0)throw new RuntimeException();
		//设置标题
		for(int i =0;i< columns.length / 2;i++){
			TextView columnView = new TextView(this.context);
			columnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			columnView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			columnView.setBackgroundResource(R.color.table_cell_bg);
			columnView.setTextColor(this.context.getResources().getColor(R.color.table_cell_text));
			columnView.setLines(1);
			//设置边框
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 1 dp margin on every side leaves a gap around each cell.
			int border = AppHelper.dpToPx(this.context,1f);
			params.setMargins(border, border, border, border);
			int width = Integer.parseInt(columns[i * 2 + 1].trim());
			columnView.setWidth(AppHelper.dpToPx(this.context,width));
			columnView.setText(columns[i * 2].trim());
			if(i == 0){
				fixTitle.addView(columnView, params);
			}else{
				title.addView(columnView, params);
			}
			
			this.columnWidths.add(width);
		}
	}
	
	/**
	 * 设置表格内容
	 * @param rows 一行内容一项列表项，中间以||分开
	 */
	public final void setRows(List rows) throws ServiceException {
		// Thrown before the try block, so calling this before setHeaders gives a plain
		// RuntimeException rather than a ServiceException.
		if(this.columnWidths.size() == 0)throw new RuntimeException();
		LinearLayout fixColumn = (LinearLayout)this.rootView.findViewById(R.id.table_fix_column);
		LinearLayout content = (LinearLayout)this.rootView.findViewById(R.id.table_content);
		fixColumn.setBackgroundResource(R.color.table_cell_border);
		fixColumn.removeAllViewsInLayout();
		content.removeAllViewsInLayout();
		try{
			int rowIndex = -1;
			for(Iterator it = rows.iterator();it.hasNext();){
				rowIndex++;
				String row = (String)it.next();
				// The -1 limit keeps trailing empty cells, so "Tom||" yields ["Tom", ""]; cells
				// beyond the number of columns are dropped by the loop bound.
				String[] cells = row.split("\\|\\|",-1);
				LinearLayout rowLayout = new LinearLayout(this.context);
				rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// The border colour shows through the 1 dp cell margins as grid lines.
				rowLayout.setBackgroundResource(R.color.table_cell_border);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				for(int i =0;i< cells.length && i < this.columnWidths.size();i++){
					final TextView cell = new TextView(this.context);
					// Copied into finals so the click listener captures this row's values rather
					// than the changing loop variables.
					final String firstCell = cells[0];
					final int finalRowIndex = rowIndex;
					final int finalCol = i;
					cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP,this.textSize);
					//取色值
					if((rowIndex % 2) == 0){
						cell.setBackgroundResource(R.color.table_cell_bg);
					}else{
						cell.setBackgroundResource(R.color.table_cell_bg_alter);
					}
					cell.setTextColor(this.context.getResources().getColor(R.color.table_cell_text));
					cell.setLines(1);
					//设置边框
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					int border = AppHelper.dpToPx(this.context,1f);
					params.setMargins(border,border,border,border);
					
					cell.setClickable(true);
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public final void onClick(View v) {
							// The toast pairs the row's first cell with the clicked cell's text,
							// e.g. "Tom:20"; only a column 0 click also fires the row listener.
							Toast.makeText(context ,firstCell + ":" + cell.getText(), Toast.LENGTH_SHORT).show();
							if(finalCol == 0){
								//触发行点击事件
								if(rowClickListener != null){
									rowClickListener.onRowClick(finalRowIndex);
								}
							}
						}
					});
					
					cell.setWidth(AppHelper.dpToPx(context,(Integer)this.columnWidths.get(i)));
					cell.setHeight(AppHelper.dpToPx(context,21f));
					cell.setText(cells[i]);
					
					if(i == 0){
						fixColumn.addView(cell, params);
					}else{
						rowLayout.addView(cell, params);
					}
				}
				// A single-column table has no scrolling part, so no row layouts are added to
				// content.
				if(this.columnWidths.size() > 1){
					if(rowLayout.getChildCount() == 0){
						// A row with no scrolling cells still gets one cell's height plus its top
						// and bottom margins (21 dp + 2 × 1 dp), keeping it level with its
						// fixed-column cell.
						rowLayout.setMinimumHeight(AppHelper.dpToPx(context,21f) + 2 * AppHelper.dpToPx(context,1f));
					}
					content.addView(rowLayout);
				}
			}
		}catch(Exception e){
			// Any failure while building rows, including a non-String element, becomes a
			// ServiceException carrying the localized load-failure message.
			throw new ServiceException(this.context.getString(R.string.i18_load_form_fail));
		}
	}
}
