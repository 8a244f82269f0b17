/*
 * Lists appraisal tasks fetched over SOAP and opens a chosen one in AppraisalTaskContentActivity.
 * On each resume taskList is reset. If the intent carries a username and password, a one-time
 * Login call stores the returned token in AppHelper.cachedString before loadTaskList runs;
 * otherwise the list loads straight away. loadTaskList turns each "id,title" row into a pair, and
 * showTaskList shows the titles with a trailing refresh entry. Clicking a title calls loadTask
 * with its id, which fetches the task body and passes it on. Progress dialog 0 is shown before
 * each request and removed in the callback's onStart.
 */
package com.zalterix.managesystem2.client.activity.planning;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class AppraisalTaskCenterActivity extends BaseActivity {

	private Button exitButton;

	private CornerListView taskListView;

	/**
	 * Each request method builds a new map, so a later call does not alter the map handed to an
	 * earlier one.
	 */
	HashMap requestParams;

	/**
	 * Set false once the first login request is sent, so later resumes skip login even when that
	 * request did not return OK.
	 */
	private boolean needLogin = true;

	/**
	 * Holds String[]{id, title} pairs; recreated in onResume.
	 */
	List taskList;

	final void loadTaskList() {

		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);

		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(
				AppraisalTaskCenterActivity.this,
				new SoapClient.ResultCallback() {
					// Sends the same request again with the currently cached token.
					public void onRetry() {
						loadTaskList();
					}

					public void onResult(List result) {
						// Row 0 is skipped, and each later row must contain a comma: "17,Quarter
						// review" becomes {"17", "Quarter review"}. A row without a comma throws,
						// and any text after a second comma is dropped.
						taskList.clear();
						// get value from webservice

						for (int i = 1; i < result.size(); ++i) {
							taskList.add(new String[] {
									result.get(i).toString().split(",")[0],
									result.get(i).toString().split(",")[1] });
						}
						showTaskList();
					}

					public void onStart() {
						removeDialog(0);
					}
				}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(),
				getString(R.string.app_service_planning),
				"getAppraisalTaskList", requestParams, handler);
	}

	void loadTask(final String taskId) {
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		requestParams.put("appraisaltasklistid", taskId);

		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(
				AppraisalTaskCenterActivity.this,
				new SoapClient.ResultCallback() {
					public void onRetry() {
						loadTask(taskId);
					}

					public void onResult(List result) {
						// get value from webservice
						if (result.size() < 2) {
							return;
						}
						String content = "";
						// Elements from index 2 on are joined with no separator into the HTML
						// body; with four elements the content is result[2] + result[3].
						for (int i = 2; i < result.size(); ++i) {
							content += result.get(i);
						}
						Intent intent = new Intent(
								AppraisalTaskCenterActivity.this,
								AppraisalTaskContentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("appraisaltasklistid", taskId);
						bundle.putString("content", content);
						// Element 1 is the receipt flag; the content screen shows its confirm
						// section only when this equals "1".
						bundle.putString("needreceipt", (String) result.get(1));// 是否需要确认
						intent.putExtras(bundle);
						startActivity(intent);
					}

					public void onStart() {
						removeDialog(0);
					}
				}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(),
				getString(R.string.app_service_planning), "getAppraisalTask",
				requestParams, handler);
	}

	void showTaskList() {
		// Titles are copied in taskList order, so adapter position i matches taskList entry i.
		ArrayList copyList = new ArrayList();
		for (int i = 0; i < taskList.size(); ++i) {
			copyList.add(((String[]) taskList.get(i))[1]);
		}
		Log.i("test", "size:" + copyList.size());
		// The refresh entry always comes last: with three tasks, positions 0-2 open tasks and
		// position 3 reloads.
		copyList.add(getString(R.string.i18_refresh));
		final ArrayList changelyCopyList = copyList;
		StringListAdapter adapter = new StringListAdapter(this, changelyCopyList);

		this.taskListView.setAdapter(adapter);

		// Snapshot of the pairs behind this adapter, so a click still maps to the right id if a
		// reload clears taskList before the new list is shown.
		final List shownTasks = new ArrayList(taskList);
		this.taskListView
				.setOnItemClickListener(new CornerListView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {

						// click to load data
						if (position == changelyCopyList.size() - 1) {
							loadTaskList();
						} else {
							// load the selected task by its id
							loadTask(((String[]) shownTasks.get(position))[0]);
						}
					}
				});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.planning_appraisaltask_center);
		taskListView = (CornerListView) findViewById(R.id.cornerListView);
		exitButton = (Button) findViewById(R.id.btn_exit);

		TextView tv = (TextView) findViewById(R.id.tvtitle);
		Button back = (Button) findViewById(R.id.btnreturn);
		tv.setText(getString(R.string.i18_appraisal_task));
		// The title bar's own back button is hidden, and exitButton closes the screen instead.
		back.setVisibility(View.GONE);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList copyList = new ArrayList();
		// Until a list has loaded, the only entry is a reload item, and any click fetches the
		// list.
		copyList.add(getString(R.string.i18_reload));

		StringListAdapter adapter = new StringListAdapter(this, copyList);

		this.taskListView.setAdapter(adapter);

		this.taskListView
				.setOnItemClickListener(new CornerListView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						loadTaskList();
					}
				});

	}

	protected Dialog onCreateDialog(int id) {
		Dialog progressDialog = AppHelper
				.createDefaultProgressDialog(this);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reset before any load so rows from an earlier visit are not repeated.
		this.taskList = new ArrayList();

		Bundle extras = getIntent().getExtras();
		String username = "";
		String userpwd = "";
		if (extras != null) {
			username = extras.getString("username", "");
			userpwd = extras.getString("userpwd", "");
		}

		// credentials were passed in, need to login
		if (!username.equals("") && !userpwd.equals("") && this.needLogin) {
			this.showDialog(0);

			// GET MOBILE PHONE INFO
			getSystemService(Context.TELEPHONY_SERVICE);

			this.requestParams = AppHelper.buildLoginParams(this, username,
					userpwd);
			Log.i("result", "start");
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					removeDialog(0);
					// Only what == 1 carries a result. For any message the list is reloaded
					// afterwards, using whatever token is cached.
					switch (msg.what) {
					case 1:
						// get value from webservice
						Bundle b = msg.getData();
						List result = b.getStringArrayList("result");
						Log.i("result", "finish:" + result.get(0));

						// When element 0 is "OK", element 1 is kept as the new token.
						if (result.get(0).toString().equals("OK")) {
							// save token to globalvariable
							AppHelper.cachedString = (String) result.get(1);
						}
					}
					// just reload the listview
					loadTaskList();
				}
			};
			SoapClient.callSoapAsync(this.getApplicationContext(),
					getString(R.string.app_service_salehandle), "Login",
					this.requestParams, handler);
			this.needLogin = false;

		} else {
			// get latest data
			this.loadTaskList();

		}

	}
}
