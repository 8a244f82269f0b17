/*
 * Lists UserInfoEntity items with a user name, an IMEI and a reset button. Tapping the name or the
 * IMEI shows it in a long toast. Tapping reset, which is clickable only when the IMEI is
 * non-empty, posts a message with the row position as what to the handler given at construction.
 * clearImei sets an entity's IMEI to an empty string and refreshes the list, so that row then
 * shows no IMEI and its reset button is turned off.
 */
package com.zalterix.managesystem2.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.model.UserInfoEntity;

import java.util.List;

public final class UserInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Handler handler;
    private Context context;
    private List users;

    public UserInfoAdapter(List users, Context context, Handler handler) {
        this.users = users;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.context = context;
    }

    public final UserInfoEntity getUser(int position) {
        return (UserInfoEntity) users.get(position);
    }

    /**
     * positon must be a valid index; after this call, the next bind of that row takes the
     * empty-IMEI branch.
     */
    public final void clearImei(int positon) {
        ((UserInfoEntity) users.get(positon)).setImei("");
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return users.size();
    }

    @Override
    public final Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        UserInfoHolder holder;
        if (view == null) {
            holder = new UserInfoHolder();
            view = inflater.inflate(R.layout.lv_userinfo_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_username);
            holder.imeiText = (TextView) view.findViewById(R.id.tv_imei);
            holder.resetButton = (Button) view.findViewById(R.id.btn_reset);
            view.setTag(holder);
        } else {
            holder = (UserInfoHolder) view.getTag();
        }
        holder.nameText.setText(getUser(position).getUsername());
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Toast.makeText(context, getUser(position).getUsername(), Toast.LENGTH_LONG).show();
            }
        });
        // An empty or null IMEI clears the text and makes the reset button unclickable; a reset
        // listener is set only when an IMEI exists.
        if (TextUtils.isEmpty(getUser(position).getImei())) {
            holder.imeiText.setText("");
            holder.resetButton.setClickable(false);
        } else {
            holder.imeiText.setText(getUser(position).getImei());
            holder.resetButton.setClickable(true);
            // Posts the row position as what; clearImei takes that same position to blank the
            // entity's IMEI.
            holder.resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Message message = new Message();
                    message.what = position;
                    handler.sendMessage(message);
                }
            });
        }
        // Attached on every bind, so a tap shows the IMEI of the row the view now displays, even
        // when that IMEI is empty.
        holder.imeiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Toast.makeText(context, getUser(position).getImei(), Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

    public final class UserInfoHolder {
        TextView nameText;
        TextView imeiText;
        Button resetButton;
    }
}
