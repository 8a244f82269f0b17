/*
 * Adapter for a list of CheckedPersonEntity rows, each showing an employee name, a company name
 * and a checkbox. The checked state lives in the entities themselves, not in the views.
 * setCheckedPosition moves the tick between two positions and redraws, and getView reads the state
 * back into a recycled row on every bind.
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
import com.zalterix.managesystem2.client.model.CheckedPersonEntity;

import java.util.List;

public final class CheckPersonAdapter extends BaseAdapter {
    private List<CheckedPersonEntity> persons;
    private LayoutInflater inflater;

    public CheckPersonAdapter(List<CheckedPersonEntity> list, Context context) {
        this.persons = list;
        this.inflater = LayoutInflater.from(context);
    }

    private CheckedPersonEntity personAt(int position) {
        return (CheckedPersonEntity) this.persons.get(position);
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes to it show up only after
     * notifyDataSetChanged.
     */
    public final List<CheckedPersonEntity> getPersons() {
        return this.persons;
    }

    /**
     * Ticks checkedPosition and clears previousPosition; -1 means nothing was ticked before. The
     * order matters: calling setCheckedPosition(2, 2) ends with row 2 unchecked.
     */
    public final void setCheckedPosition(int checkedPosition, int previousPosition) {
        ((CheckedPersonEntity) this.persons.get(checkedPosition)).setChecked(true);
        if (previousPosition != -1) {
            ((CheckedPersonEntity) this.persons.get(previousPosition)).setChecked(false);
        }
        // Redraws the visible rows so their checkboxes pick up the new entity state.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.persons.size();
    }

    @Override
    public final Object getItem(int position) {
        return personAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CheckPersonAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new CheckPersonAdapter.ViewHolder();
            convertView = this.inflater.inflate(R.layout.lv_show_checkperson, null);
            holder.name = ((TextView) convertView.findViewById(R.id.tvPerson));
            holder.company = ((TextView) convertView.findViewById(R.id.tvCompany));
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.isChecked));
            convertView.setTag(holder);
        } else {
            holder = (CheckPersonAdapter.ViewHolder) convertView.getTag();
        }
        CheckedPersonEntity entity = personAt(position);
        // An empty or null name clears the view, so a recycled row does not keep the previous
        // person's text.
        if (!TextUtils.isEmpty(entity.getEmployeeName())) {
            holder.name.setText(entity.getEmployeeName());
        } else {
            holder.name.setText("");
        }
        if (!TextUtils.isEmpty(entity.getCompanyName())) {
            holder.company.setText(entity.getCompanyName());
        } else {
            holder.company.setText("");
        }
        CheckBox checkBox;
        boolean checked;
        // The checkbox is set on every bind; otherwise a recycled row would show the tick of
        // whichever person used it before.
        if (entity.isChecked()) {
            checkBox = holder.checkBox;
            checked = true;
        } else {
            checkBox = holder.checkBox;
            checked = false;
        }
        checkBox.setChecked(checked);
        return convertView;
    }

    final class ViewHolder {
        TextView name;
        TextView company;
        CheckBox checkBox;
    }
}
