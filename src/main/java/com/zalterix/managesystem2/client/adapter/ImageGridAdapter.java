/*
 * Shows ImageEntity items in a grid. Each cell shows the entity's image text, loads its image from
 * its URL through an AsyncImageLoader, and shades both views light gray when the entity is
 * checked. The checked state lives in the entities themselves: setCheckedPair changes it, and
 * notifyDataSetChanged redraws the cells.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loader.image.AsyncImageLoader;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.model.ImageEntity;

import java.util.List;

public final class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List items;
    /**
     * One loader is created per adapter and reused for every cell bind.
     */
    private AsyncImageLoader imageLoader;

    public ImageGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        imageLoader = new AsyncImageLoader(context);
    }

    /**
     * Sets the checked flag before clearing the other one, so if both positions are equal the item
     * ends up unchecked; for example, setCheckedPair(2, 2) leaves item 2 unchecked. Both positions
     * must be valid indexes.
     */
    public final void setCheckedPair(int checkedPosition, int uncheckedPosition) {
        ((ImageEntity) items.get(checkedPosition)).setChecked(true);
        ((ImageEntity) items.get(uncheckedPosition)).setChecked(false);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return (ImageEntity) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            holder = new ImageHolder();
            convertView = inflater.inflate(R.layout.salesvolumeupload_item_style, null);
            holder.imageView = ((ImageView) convertView.findViewById(R.id.item_iv));
            holder.photoText = ((TextView) convertView.findViewById(R.id.item_tv_photo));
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // Both branches set a background color, so a recycled cell never keeps the shading of the
        // item it showed before.
        if (((ImageEntity) items.get(position)).isChecked()) {
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.lightgraytwo));
            holder.photoText.setBackgroundColor(context.getResources().getColor(R.color.lightgraytwo));
        } else {
            holder.imageView.setBackgroundColor(Color.WHITE);
            holder.photoText.setBackgroundColor(Color.WHITE);
        }
        holder.photoText.setText(((ImageEntity) items.get(position)).getImgText());
        // A load is started on every bind with the cell's current URL, so a recycled ImageView is
        // pointed at the new item's image.
        imageLoader.loadImage(holder.imageView, ((ImageEntity) items.get(position)).getImgUrl());
        return convertView;
    }

    public final class ImageHolder {
        TextView photoText;
        ImageView imageView;
    }
}
