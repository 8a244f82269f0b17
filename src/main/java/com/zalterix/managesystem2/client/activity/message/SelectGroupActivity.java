/*
 * Lets the user pick message groups before writing a message. onCreate shows a single reload row
 * wired to loadGroups and starts a first load. loadGroups calls the SOAP operation GetMessageGroup
 * asynchronously with the cached service token. Its callback turns the reply into two-field rows,
 * swaps in a CheckableAdapter and removes the reload click. The OK button reads the checked ids
 * and names from that adapter and opens SendMessageActivity with them, or shows a toast when
 * nothing is checked. Dialog id 0 is the progress dialog built by onCreateDialog.
 */
package com.zalterix.managesystem2.client.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CheckableAdapter;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群组选择
 */
public class SelectGroupActivity extends BaseActivity {

    private CornerListView listView;    // 群组列表
    /**
     * Each element is a String[2] holding the first and second comma-separated fields of one
     * result line.
     */
    private List groups;
    private HashMap requestParams;    // 参数
    /**
     * Null until the first successful load, which is why the OK handler checks it before use.
     */
    CheckableAdapter groupAdapter;

    @SuppressWarnings("rawtypes")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        setContentView(R.layout.message_selectgroup);

        // 绑定控件
        listView = (CornerListView) findViewById(R.id.cornerListView);
        Button okButton = (Button) findViewById(R.id.btn_ok);// 确定按钮

        TextView labelTextView = (TextView) findViewById(R.id.tvtitle); // 页面标签
        Button backButton = (Button) findViewById(R.id.btnreturn); // 返回按钮

        labelTextView.setText(getString(R.string.i18_select_group));
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // 前往消息发送版面
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Before groups load both strings are "", so length 0 leads to the toast branch.
                String groupIds = groupAdapter == null ? "" : groupAdapter.getCheckedIds();
                String groupNames = groupAdapter == null ? "" : groupAdapter.getCheckedNames();

                if (groupIds.length() > 0) {
                    // 发送信息
                    Intent messageBoxIntent = new Intent(
                            SelectGroupActivity.this, SendMessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("groupMessageList", groupIds);
                    bundle.putString("groupMessageListName", groupNames);
                    messageBoxIntent.putExtras(bundle);
                    startActivity(messageBoxIntent);
                } else {

                        Toast.makeText(SelectGroupActivity.this, getString(R.string.i18_have_not_selected_group), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 获取自己所属的组织结构信息
        List reloadList = new ArrayList();
        reloadList.add(getString(R.string.i18_reload));
        StringListAdapter reloadAdapter = new StringListAdapter(this, reloadList);
        listView.setAdapter(reloadAdapter);
        // Until groups arrive the list holds only the reload label, so tapping that row retries
        // the load; a successful load clears this listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position,
                                    long id) {
                loadGroups();
            }
        });
        loadGroups();
    }

    /**
     * 加载组
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	private void loadGroups() {
        // showDialog(0) builds the dialog through onCreateDialog; it stays until the callback's
        // onStart calls removeDialog(0), which also discards it so the next load builds a fresh
        // one.
        showDialog(0);
        // A new map on each load, so parameters from an earlier call are not reused.
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        Log.i("result", "serviceToken set:" + (AppHelper.cachedString != null));
        String serviceUrl = getString(R.string.app_service_message);
        Log.i("result", "start");
        Handler resultHandler = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {
                    public void onStart() {
                        removeDialog(0);
                    }

                    @Override
                    public void onRetry() {

                    }

                    @SuppressWarnings("all")
                    public void onResult(List result) {


                        groups = new ArrayList();
                        // Starts at index 1, skipping the first element of the result. Each later
                        // element must contain a comma: "12,Sales" becomes {"12","Sales"}, extra
                        // fields after the second are dropped, and a line with no comma throws at
                        // split(",")[1].
                        for (int i = 1; i < result.size(); i++) {
                            groups.add(new String[]{
                                    ((String) result.get(i))
                                            .toString()
                                            .split(",")[0],
                                    ((String) result.get(i))
                                            .toString()
                                            .split(",")[1]
                            });
                        }
                        groupAdapter = new CheckableAdapter(SelectGroupActivity.this,groups);

                        listView.setAdapter(groupAdapter);
                        listView.setOnItemClickListener(null);
                    }
                }, false);
        SoapClient.callSoapAsync(getApplicationContext(), serviceUrl,
                "GetMessageGroup", requestParams,
                resultHandler);
    }

    @SuppressWarnings("rawtypes")
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog progressDialog = AppHelper.createDefaultProgressDialog(this);
        // Cancelable lets the back key dismiss the progress dialog; nothing here stops the pending
        // SOAP call, so its result still replaces the list.
        progressDialog.setCancelable(true);
        return progressDialog;
    }
}
