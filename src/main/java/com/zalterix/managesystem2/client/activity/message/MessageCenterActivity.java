package com.zalterix.managesystem2.client.activity.message;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心Activity
 */
public class MessageCenterActivity extends BaseActivity {

    private CornerListView listView;
    private Button historyButton;   // 历史按钮
    List messageItems;
    HashMap requestParams;
    private boolean loginPending = true;    // 是否尚未尝试登陆

    @SuppressWarnings("rawtypes")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        setContentView(R.layout.message_center);

        listView = (CornerListView) findViewById(R.id.cornerListView);
        Log.i("test", "globalvariable set:" + (AppHelper.cachedString != null));
        Button sendMessageButton = (Button) findViewById(R.id.btn_send_msg);// 发送消息按钮
        this.historyButton = (Button) findViewById(R.id.btn_history);
        // 页面标签及返回按钮
        TextView labelTextView = (TextView) findViewById(R.id.tvtitle);
        Button backButton = (Button) findViewById(R.id.btnreturn);
        labelTextView.setText(getString(R.string.i18_groupinfo));


        // 前往发送消息版面
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent selectGroupIntent = new Intent(MessageCenterActivity.this, SelectGroupActivity.class);
                startActivity(selectGroupIntent);
            }
        });
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // 前往历史记录版面
        this.historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent historyActivity = new Intent(MessageCenterActivity.this, MessageHistoryActivity.class);
                startActivity(historyActivity);
            }
        });
        List reloadList = new ArrayList();
        reloadList.add(getString(R.string.i18_reload));
        StringListAdapter reloadAdapter = new StringListAdapter(this, reloadList);
        listView.setAdapter(reloadAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                loadUnreadMessages();
            }
        });
    }

    @SuppressWarnings("rawtypes")
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog progressDialog = AppHelper.createDefaultProgressDialog(this);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    @SuppressWarnings("rawtypes")
	@Override
    protected void onResume() {
        super.onResume();
        messageItems = new ArrayList();
        // 取得登陆用的用户名和密码
        Bundle bundle = getIntent().getExtras();
        String username = "", userpwd = "";
        if (bundle != null) {
            username = bundle.getString("username", "");
            userpwd = bundle.getString("userpwd", "");
        }
        // 尝试使用前面接收到的用户名和密码登陆
        if (username.equals("") || userpwd.equals("") || !loginPending) {
            loadUnreadMessages();
        } else {
            showDialog(0);
            requestParams = AppHelper.buildLoginParams(
                    MessageCenterActivity.this, username, userpwd);
            String serviceUrl = getString(R.string.app_service_salehandle);
            Log.i("result", "start");
            Handler resultHandler = new Handler() {
                public void handleMessage(Message msg) {
                    removeDialog(0);
                    if (msg.what == 1) {
                        Bundle data = msg.getData();
                        List result = data.getStringArrayList("result");
                        Log.i("result", "finish:" + (String) result.get(0));
                        if (((String) result.get(0)).toString().equals("OK")) {
                            AppHelper.cachedString = (String) result.get(1);
                        }
                    }
                    loadUnreadMessages();
                }
            };
            SoapClient.callSoapAsync(getApplicationContext(), serviceUrl,
                    "Login", requestParams, resultHandler);
            loginPending = false;
        }

    }

    /**
     * 加载未读消息
     */
    @SuppressWarnings("unchecked")
	final void loadUnreadMessages() {
        // 显示进度条Dialog
        showDialog(0);
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        Log.i("result", "serviceToken set:" + (AppHelper.cachedString != null));
        String serviceUrl = getString(R.string.app_service_message);
        Log.i("result", "start");
        final List labelList = new ArrayList();
        Handler resultHandler = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {
            public void onResult(List result) {
                messageItems.clear();
                for (int i = 1; i < result.size(); i++) {
                    messageItems.add(new String[]{(((String) result
                            .get(i)).toString().split(",", -1))[0],
                            (((String) result.get(i)).toString()
                                    .split(",", -1))[1]});
                }
                labelList.clear();
                for (int i = 0; i < messageItems.size(); i++) {
                    labelList.add(((String[]) messageItems.get(i))[1]);
                }

                Log.i("test", "size:" + labelList.size());
                labelList.add(getString(R.string.i18_refresh));
                StringListAdapter dataAdapter = new StringListAdapter(
                        MessageCenterActivity.this, labelList);
                listView.setAdapter(dataAdapter);
                final List shownItems = new ArrayList(messageItems);
                listView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView parent, View v,
                                                    int position, long id) {
                                // 最后一项为刷新，其余前往消息内容版面
                                if (position == labelList.size() - 1)
                                    loadUnreadMessages();
                                else
                                    loadMessageDetail(((String[]) shownItems
                                            .get(position))[0]);
                            }
                        });
            }
            public void onStart() {

                removeDialog(0);
            }
            public void onRetry() {
                loadUnreadMessages();
            }
        }, true);
        SoapClient.callSoapAsync(getApplicationContext(), serviceUrl,
                "GetUnreadMessageList", requestParams,
                resultHandler);
    }

    /**
     * 加载消息内容
     *
     * @param messageId
     */
    @SuppressWarnings("unchecked")
	private void loadMessageDetail(final String messageId) {
        showDialog(0);
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        requestParams.put("messageid", messageId);
        Log.i("result", "serviceToken set:" + (AppHelper.cachedString != null));
        String serviceUrl = getString(R.string.app_service_message);
        Log.i("result", "start");
        Handler resultHandler = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {
            public void onResult(List result) {

                if (result.size() < 4) {

                    return;
                }
                String title = (String) result.get(1);
                String msg = (String) result.get(2);
                String employeename = (String) result.get(3);

                // 历史msg存储器，最多保留10条
                SQLiteDatabase historymsgdb = AppHelper.openHistoryDatabase(getApplicationContext());
                if (historymsgdb != null) {

                    Cursor checkPointCursor = historymsgdb.query("historymsg", new String[]{"_id"},
                            null, null, null, null, "_id asc");
                    if (checkPointCursor.getCount() > 9) {
                        if (checkPointCursor.moveToFirst()) {
                            historymsgdb.execSQL("delete from historymsg"
                                    + " where _id='"
                                    + checkPointCursor.getInt(0)
                                    + "'");
                        }
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("title", title);
                    cv.put("message", msg);
                    cv.put("employeename", employeename);
                    historymsgdb.insert("historymsg", null,
                            cv);

                    checkPointCursor.close();
                    historymsgdb.close();
                }

                // 前往消息内容版面
                Intent messageContentIntent = new Intent(
                        MessageCenterActivity.this,
                        MessageContentActivity.class);
                Bundle result_Bundle = new Bundle();
                result_Bundle.putString("title", (String) result.get(3));
                result_Bundle.putString("message", (String) result.get(2));
                messageContentIntent.putExtras(result_Bundle);
                startActivity(messageContentIntent);
            }
            public void onStart() {

                removeDialog(0);
            }
            public void onRetry() {
                loadMessageDetail(messageId);
            }
        }, true);

        SoapClient.callSoapAsync(getApplicationContext(), serviceUrl,
                "GetMessage", requestParams, resultHandler);
    }
}
