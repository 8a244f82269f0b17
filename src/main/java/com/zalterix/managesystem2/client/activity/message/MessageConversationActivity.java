/*
 * Chat-style message screen. onCreate builds a ConversationAdapter over a pull-to-load list and
 * registers a receiver that appends incoming message lists to it and stops the broadcast there.
 * onResume resets the current user's unread count, broadcasts a count update, refreshes the app
 * badge and stores "1" as CURRENT_CONVERSATION_ID. onPause and onDestroy store an empty string in
 * that key. The clean button wipes the message cache and the adapter, then shows the cache size
 * again.
 */
package com.zalterix.managesystem2.client.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.ConversationAdapter;
import com.zalterix.managesystem2.client.controls.TopLoadListView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.MessageCache;

import java.util.List;

/**
 * 消息聊天页面
 */
public class MessageConversationActivity extends BaseActivity {

    // 响应消息广播
    MessageReceiver receiver;

    ConversationAdapter conversationAdapter;         // 消息的Adapter
    TopLoadListView messageList;     // 消息ListView
    Button cleanButton; // 清除聊天记录按钮
    TextView sizeText;  // 记录大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_conversation);

        // 绑定控件
        messageList = (TopLoadListView) findViewById(R.id.tllvMessage);
        sizeText = (TextView) findViewById(R.id.tvButtomTip);
        cleanButton = (Button) findViewById(R.id.btnCleanMsg);

        // 页面标签及返回按钮
        TextView labelTextView = (TextView) findViewById(R.id.tvtitle);
        Button backButton = (Button) findViewById(R.id.btnreturn);

        labelTextView.setText(getString(R.string.i18_message));
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        // This listener uses conversationAdapter, which is assigned further down; that works
        // because a click can only arrive after onCreate has returned.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清除聊天记录
                MessageCache.clearCache(MessageConversationActivity.this);
                conversationAdapter.clearMessages();
                // The size is read again after clearing, so the footer shows what the cache
                // reports now.
                sizeText.setText(getString(R.string.i18_message_record_size)
                        + ":" + MessageCache.getCacheSize(MessageConversationActivity.this) + " Mb");
            }
        });

        // 聊天消息初始化
        conversationAdapter = new ConversationAdapter(this, messageList);
        messageList.setAdapter(conversationAdapter);
        messageList.setOnRefreshListener(refreshListener);

        // 注册消息接收广播
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalterix.managesystem.ACTION_RECEIVE_FORM_NOTIFY_NEW_MESSAGE");
        // Priority 200 orders this receiver ahead of lower-priority receivers of the same ordered
        // broadcast, so abortBroadcast in MessageReceiver can hold new messages back from them
        // while this screen is registered.
        filter.setPriority(200);
        // 本应用内的广播：API 33 起须注明不对外导出（targetSdk 34 不注明会抛出 SecurityException）
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        AppHelper.getSettingsEditor(this).putString("CURRENT_CONVERSATION_ID", "").commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the screen is in the foreground the key holds "1"; once it is paused it holds an
        // empty string.
        AppHelper.getSettingsEditor(this).putString("CURRENT_CONVERSATION_ID", "").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sizeText.setText(getString(R.string.i18_message_record_size)
                + ":" + MessageCache.getCacheSize(this) + " Mb");

        // A null or empty user id falls back to "", so the key becomes "msg_unread_count_" rather
        // than "msg_unread_count_null".
        String userId = AppHelper.getLastUserId(this);
        if(TextUtils.isEmpty(userId)) {
            userId = "";
        }
        AppHelper.getMsgSettingsEditor(this).putInt("msg_unread_count_" + userId, 0).commit();
        // Sent after commit(), which writes synchronously, so a receiver reading the count already
        // sees 0.
        Intent notifyIntent = new Intent("com.zalterix.managesystem.ACTION_RECEIVE_FORM_NOTIFY_MESSAGE_COUNT_UPDATE");
        sendBroadcast(notifyIntent);
        // 刷新App badge
        MessageCache.refreshAppBadge(this);

        AppHelper.getSettingsEditor(this).putString("CURRENT_CONVERSATION_ID", "1").commit();
    }

    /**
     * Run when the list asks for older content; the Handler is created on the UI thread, and any
     * message it gets ends the list's refresh indicator through onRefreshComplete.
     */
    private TopLoadListView.OnRefreshListener refreshListener = new TopLoadListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            conversationAdapter.refreshMessages(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    messageList.onRefreshComplete();
                }
            });
        }
    };

    /**
     * 消息广播接收类
     */
    private final class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.zalterix.managesystem.ACTION_RECEIVE_FORM_NOTIFY_NEW_MESSAGE")) {
                // The "msglist" extra is a serialized List that is handed to the adapter as-is.
                List msgList = (List) intent.getSerializableExtra("msglist");

                conversationAdapter.addMessages(msgList);
                // 阻止消息继续往下分发
                abortBroadcast();
            }
        }
    }
}
