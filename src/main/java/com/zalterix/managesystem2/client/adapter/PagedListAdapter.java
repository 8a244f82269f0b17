/*
 * Adapter that shows a growing list of strings by copying slices of a source list into its own
 * item list. loadPage tracks the next index in offset and sets finished once the source is used
 * up. The first slice is added at once and later slices after a 500 ms delay, and toasts report
 * loading and completion. Each row's button sends that row's position to the handler passed to the
 * constructor.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.controls.CornerListView;

import java.util.ArrayList;
import java.util.List;

public final class PagedListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private int itemLayout;
    private ArrayList<String> items;
    private Handler callbackHandler;
    /**
     * Index in the source list where the next slice starts. Since it is public, a caller that
     * reuses the adapter must reset it along with finished.
     */
    public int offset = 0;
    public boolean finished = false;
    private CornerListView listView;
    public boolean pagingEnabled = false;
    private boolean paused = false;
    /**
     * Created on the thread that builds the adapter, so delayed slices are added on that thread. A
     * message's obj must be the source List<String>, and each message loads a slice of 300.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            PagedListAdapter.this.loadPage(300, (List) message.obj);
        }
    };
    public boolean showLongToast = false;

    public PagedListAdapter(Context context, Handler handler, ArrayList<String> list) {
        this.context = context;
        this.itemLayout = R.layout.my_sn_listview_item;
        this.items = list;
        this.callbackHandler = handler;
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    private String itemAt(int position) {
        return this.items.get(position);
    }

    /**
     * Returns at once after the last slice. For a source of 2000: offset 0 copies 0–299 and offset
     * becomes 300. Once offset passes 1000 the slice grows to 600: offset 1200 copies 1200–1799,
     * then offset 1800 copies the remaining 200 and finishes.
     */
    public final synchronized void loadPage(final int pageSize, List<String> list) {
        if (this.finished) {
            return ;
        }


        // The loading toast is skipped for the first slice.
        if (this.offset != 0) {
            Toast.makeText(this.context.getApplicationContext(), this.context.getString(R.string.i18_loading), Toast.LENGTH_SHORT).show();
        }

        //加载数据个数
        int mPageSize = pageSize;
        // Integer half of the source size; the first call never takes this branch, because 0 is
        // never greater than it.
        if (this.offset > list.size() / 2) {
            mPageSize = 600;
        }

        Log.i("ttt", listView != null && listView.scrolling ? "t" : "f");

        final ArrayList<String> pageItems = new ArrayList();

        // Stops at the end of the source, so the last slice may be shorter than mPageSize.
        for (int i = this.offset; (i < this.offset + mPageSize) && (i < list.size()); i++) {
            pageItems.add(list.get(i));
        }


        // Advances by the full slice size even for a short last slice, so offset can pass the
        // source size; it is only compared with the size afterwards.
        this.offset += mPageSize;
        if (this.offset >= list.size()) {
            Toast toast;
            if (!this.showLongToast) {
                toast = Toast.makeText(this.context.getApplicationContext(), this.context.getString(R.string.i18_load_finish), Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(this.context.getApplicationContext(), this.context.getString(R.string.i18_load_finish), Toast.LENGTH_LONG);
            }
            toast.show();
            this.finished = true;
        }

        // offset equals mPageSize only right after a first call from offset 0, so the first slice
        // and every call with showLongToast set are added at once.
        if ((this.showLongToast) || (this.offset == mPageSize)) {
            addItems(pageItems);
            if (this.listView != null) {
                this.listView.adjustHeight();
            }
        } else {
            // pageItems is captured by the Runnable, so later calls cannot change this slice
            // before it is added.
            this.loadHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    PagedListAdapter.this.addItems(pageItems);

                    if (PagedListAdapter.this.listView != null) {
                        PagedListAdapter.this.listView.adjustHeight();
                    }
                }
            }, 500);
        }
    }

    public final void addItems(List<String> list) {
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("aaa", "v");
        if (convertView == null) {
            convertView = this.inflater.inflate(this.itemLayout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textview)).setText(itemAt(position));
        ((Button) convertView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is replaced on each bind, so a recycled button sends the row it now
                // shows, as the message's what value.
                if (PagedListAdapter.this.callbackHandler != null) {
                    PagedListAdapter.this.callbackHandler.sendEmptyMessage(position);
                }
            }
        });
        return convertView;
    }
}
