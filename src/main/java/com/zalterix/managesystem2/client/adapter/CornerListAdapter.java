/*
 * Lists string-array rows, each showing its element 0 and a delete button that removes the row
 * from the backing list and refreshes the list. clear, removeAt and addRow change the caller's
 * ArrayList directly and then call notifyDataSetChanged. After a delete, a CornerListView parent
 * is asked to adjust its height.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.controls.CornerListView;

import java.util.ArrayList;

public final class CornerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;
    /**
     * Holds the position bound most recently in getView; each delete listener copies it into its
     * own field when created, so later binds do not change which row a button removes.
     */
    private int selectedPosition;
    private LayoutInflater inflater;
    private Handler handler;

    public CornerListAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * position must be within 0..size-1; otherwise ArrayList.remove throws
     * IndexOutOfBoundsException.
     */
    public final void removeAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public final void addRow(String[] strings) {
        items.add(strings);
        notifyDataSetChanged();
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
    public final View getView(int position, View view, final ViewGroup parent) {
        selectedPosition = position;
        if (view == null) {
            view = (View) inflater.inflate(R.layout.my_waressales_listview_item, parent, false);
        }
        TextView text = (TextView) view.findViewById(R.id.textview);
        Button button = (Button) view.findViewById(R.id.button);
        if (items != null) {
            text.setText(((String[]) items.get(selectedPosition))[0]);
            button.setText(context.getString(R.string.i18_delete));
            button.setOnClickListener(new View.OnClickListener() {
                // Example: binding row 3 stores 3 here; binding row 4 afterwards changes
                // selectedPosition, but this listener still removes index 3.
                private int rowPosition = selectedPosition;
                @Override
                public final void onClick(View v) {
                    removeAt(rowPosition);
                    if (parent instanceof com.zalterix.managesystem2.client.controls.CornerListView) {
                        ((CornerListView) parent).adjustHeight();
                    }
                    // An empty message 0 is sent only when a handler is present, after the row has
                    // been removed.
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
        return view;
    }
}
