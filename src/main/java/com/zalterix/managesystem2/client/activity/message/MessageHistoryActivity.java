/*
 * Lists stored history messages. onCreate opens the history database through AppHelper and reads
 * title, message and employeename from table "historymsg", highest _id first. Each row is kept as
 * a three-string array, and only the titles are shown. Tapping a row opens MessageContentActivity
 * with that row's data. If the database cannot be opened, no adapter is set and the list shows
 * nothing.
 */
package com.zalterix.managesystem2.client.activity.message;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史消息Activity
 */
public class MessageHistoryActivity extends BaseActivity {

    private CornerListView listView;
    /**
     * Each element is a String[3] of {title, message, employeename}, in the query's column order.
     */
    List historyItems;    //  历史消息

    @SuppressWarnings("rawtypes")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        setContentView(R.layout.message_history);

        listView = (CornerListView) findViewById(R.id.cornerListView);
        // 页面标签及返回按钮
        TextView labelTextView = (TextView) findViewById(R.id.tvtitle);
        Button backButton = (Button) findViewById(R.id.btnreturn);
        labelTextView.setText(getString(R.string.i18_history_message));
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // 历史消息
        historyItems = new ArrayList();
        // 读取历史记录

            SQLiteDatabase historymsgdb = AppHelper
                    .openHistoryDatabase(getApplicationContext());
            if (historymsgdb != null) {
                // Sorting by "_id desc" puts the row with the largest _id at the top of the list.
                Cursor queryResult = historymsgdb.query(
                        "historymsg", new String[]{
                                "title", "message", "employeename"
                        }, null, null, null, null,
                        "_id desc");
                // moveToFirst returns false on an empty table, which skips the do-while; reading
                // columns on an empty cursor would throw.
                if (queryResult.moveToFirst()) {
                    do {
                        historyItems.add(new String[]{
                                queryResult.getString(0),
                                queryResult.getString(1),
                                queryResult.getString(2)
                        });
                    }
                    while (queryResult.moveToNext());
                }
                // The cursor and the database are closed here because every needed value is
                // already copied into historyItems, so clicks never touch the database.
                queryResult.close();
                historymsgdb.close();
                Log.i("test", "msgInfoSize:" + historyItems.size());
                // Labels are added in the same order as historyItems, so adapter position i maps
                // back to historyItems.get(i) in the click handler.
                final List labelList = new ArrayList();
                for (int i = 0; i < historyItems.size(); i++) {
                    labelList.add(((String[]) historyItems.get(i))[0]);
                }
                StringListAdapter reloadAdapter = new StringListAdapter(this, labelList);
                listView.setAdapter(reloadAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                        // 前往消息内容版面
                        Intent messageContentIntent = new Intent(MessageHistoryActivity.this, MessageContentActivity.class);
                        Bundle result_Bundle = new Bundle();
                        // The content screen's header gets the employeename value (index 2), not
                        // the stored title; its body gets the message (index 1).
                        result_Bundle.putString("title", ((String[]) historyItems.get(position))[2]);
                        result_Bundle.putString("message", ((String[]) historyItems.get(position))[1]);
                        messageContentIntent.putExtras(result_Bundle);
                        startActivity(messageContentIntent);

                    }
                });
            }
    }
}
