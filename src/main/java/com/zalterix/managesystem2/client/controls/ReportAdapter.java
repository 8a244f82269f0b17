/*
 * Shows report rows, each a String[]. The text at valueColumn goes in the first line, and when
 * detailColumn is zero or more, the text at detailColumn goes in a second line. A detail button
 * appears only when a listener is set and column 0 of the row is non-empty, and a click reports
 * the row position to OnDetailClickListener.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.ArrayList;

public final class ReportAdapter extends BaseAdapter {
	private ArrayList rows;
	private Context context;
	private LayoutInflater inflater;
	private int valueColumn;
	private int detailColumn;
	private OnDetailClickListener listener;

	/**
	 * Implemented by the caller to act on the detail button of the row at the given position.
	 */
	public interface OnDetailClickListener {
		void onDetailClick(int position);
	}

	public ReportAdapter(Context context, ArrayList rows, int valueColumn, int detailColumn) {
		this.rows = rows;
		this.context = context;
		this.valueColumn = valueColumn;
		this.detailColumn = detailColumn;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Affects only rows bound after this call, since getView checks the listener while binding.
	 */
	public final void setListener(OnDetailClickListener listener) {
		this.listener = listener;
	}
	
	public final int getCount() {
		return rows.size();
	}

	public final Object getItem(int position) {
		return rows.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.my_hierarchialreport_listview_item,
					parent, false);
		}
		final TextView textView = (TextView) view
				.findViewById(R.id.tvInfo);
		final TextView textView2 = (TextView) view
				.findViewById(R.id.tvInfo2);
		final Button button = (Button) view
				.findViewById(R.id.btnDetail);
		if (rows != null) {
			textView.setText(((String[])rows.get(position))[valueColumn]);
			if (detailColumn >= 0) {
				textView2.setText(((String[])rows.get(position))[detailColumn]);
				textView2.setVisibility(View.VISIBLE);
			} else {
				textView2.setVisibility(View.GONE);
			}
			// The else branch hides the button so a recycled view does not show a button for a row
			// that has none.
			if (listener != null && !TextUtils.isEmpty(((String[])rows.get(position))[0])) {
				button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Uses the position passed to this getView call, so the click reports the
						// row the view was bound for.
						listener.onDetailClick(position);
					}
					
				});
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
