/*
 * Lists MaterialEntity items with name, code and type text and a check box that mirrors each
 * entity's checked flag. setCheckedPosition checks one entity, unchecks the one the caller names
 * as previous, and refreshes the list, so the caller must pass back the position it checked last
 * time. Views are recycled through a holder kept in the view's tag.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.model.MaterialEntity;

import java.util.List;

public final class MaterialAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List materials;

    public MaterialAdapter(List materials, Context context) {
        this.materials = materials;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Casts without checking, so each element must be a MaterialEntity.
     */
    public final MaterialEntity getMaterial(int position) {
        return ((MaterialEntity) materials.get(position));
    }

    /**
     * A previousPosition of -1 means nothing was checked before, so only the current item is set.
     * For example, (3, -1) checks item 3, and then (5, 3) checks item 5 and unchecks item 3.
     * Passing the same position for both leaves that item unchecked, because the clear runs after
     * the set.
     */
    public final void setCheckedPosition(int currentPosition, int previousPosition) {
        ((MaterialEntity) materials.get(currentPosition)).setChecked(true);
        if (previousPosition != -1) {
            ((MaterialEntity) materials.get(previousPosition)).setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return materials.size();
    }

    @Override
    public final Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        MaterialHolder holder;
        if (view == null) {
            holder = new MaterialHolder();
            view = inflater.inflate(R.layout.dialog_material_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.tvMaterialName);
            holder.codeText = (TextView) view.findViewById(R.id.tvMaterialCode);
            holder.typeText = (TextView) view.findViewById(R.id.tvMaterialType);
            holder.checkBox = (CheckBox) view.findViewById(R.id.materialChecked);
            view.setTag(holder);
        } else {
            holder = (MaterialHolder) view.getTag();
        }
        MaterialEntity entity = getMaterial(position);
        // A null or empty field clears the view's text, so a recycled row does not keep the text
        // of the row shown before.
        if (!TextUtils.isEmpty(entity.getMaterialName())) {
            holder.nameText.setText(entity.getMaterialName());
        } else {
            holder.nameText.setText("");
        }
        if (!TextUtils.isEmpty(entity.getMaterialCode())) {
            holder.codeText.setText(entity.getMaterialCode());
        } else {
            holder.codeText.setText("");
        }
        if (!TextUtils.isEmpty(entity.getMaterialType())) {
            holder.typeText.setText(entity.getMaterialType());
        } else {
            holder.typeText.setText("");
        }
        // The flag is written in both cases, so a recycled check box shows this entity's state and
        // not the previous row's.
        if (entity.isChecked()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return view;
    }

    final class MaterialHolder {
        TextView nameText;
        TextView codeText;
        CheckBox checkBox;
        TextView typeText;
    }
}
