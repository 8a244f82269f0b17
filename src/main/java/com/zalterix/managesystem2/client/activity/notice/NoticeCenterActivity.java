/*
 * Shows the server's notice list and opens a chosen notice. onResume can log in once with
 * credentials from the launching intent and cache the returned token in AppHelper.cachedString; it
 * then calls loadNotices, which fetches getNoticeList and rebuilds the list view with a refresh
 * row at the end. Tapping a notice runs openNotice, which fetches getNotice, records the notice in
 * the local historynotice table and starts NoticeContentActivity with its id, title, content and
 * receipt flag. Each request shows progress dialog 0 first, and the callback's onStart removes it.
 */
package com.zalterix.managesystem2.client.activity.notice;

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

public class NoticeCenterActivity extends BaseActivity {
	private CornerListView noticeListView;
	/**
	 * Parameters of the latest request. They are rebuilt before each call, and the static
	 * openNotice writes them through the activity reference.
	 */
	HashMap requestParams;
	/**
	 * Pairs of id and title stored as String[2], in the same order as the list rows, so a row
	 * position indexes this list; a new list is created on each onResume.
	 */
	List notices;
	/**
	 * Cleared as soon as the first login request is sent, so later resumes skip login and only
	 * reload notices.
	 */
	private boolean needLogin = true;
	private Button historyButton;

	/**
	 * Fetches the list with the cached token. On reply it replaces both the list contents and the
	 * row click listener; onRetry repeats the whole load.
	 */
	final void loadNotices() {
		notices.clear();
		showDialog(0);

		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);

		Log.i("result", "start");
		Handler salesQuery = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List result) {
						// Entry 0 of the reply is skipped. Each later entry must read "id,title"
						// with at least one comma. For example, "17,Meeting" gives id "17" and
						// label "Meeting". A title keeps any commas of its own.
						notices.clear();
						for (int i = 1; i < result.size(); i++) {
							notices.add(new String[] {
									result.get(i).toString().split(",", 2)[0],
									result.get(i).toString().split(",", 2)[1] });
						}
						final ArrayList labels = new ArrayList();

						for (int i = 0; i < notices.size(); i++) {
							labels.add(((String[]) notices.get(i))[1]);
						}
						Log.i("test", "size:" + labels.size());

						// last entry reloads the list
						labels.add(getString(R.string.i18_refresh));

						StringListAdapter adapter = new StringListAdapter(
								NoticeCenterActivity.this, labels);

						noticeListView.setAdapter(adapter);
						noticeListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView arg0,
											View arg1, int arg2, long arg3) {
										// With three notices, labels holds four rows: position 3
										// is the refresh row and reloads the list, while position
										// 1 opens the notice whose id is notices[1][0].
										if (arg2 == (labels.size() - 1)) {
											loadNotices();
											return;
										}
										openNotice(NoticeCenterActivity.this,
												((String[]) notices.get(arg2))[0]);
									}

								});

					}

					@Override
					public void onRetry() {
						loadNotices();
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_message), "getNoticeList",
				requestParams, salesQuery);

	}

	/**
	 * Static and given the activity explicitly. It fetches one notice by id, stores it locally,
	 * then shows it; onRetry repeats the same request.
	 */
	static void openNotice(final NoticeCenterActivity activity, final String id) {
		activity.showDialog(0);
		activity.requestParams = new HashMap();
		activity.requestParams.put("serviceToken", AppHelper.cachedString);
		activity.requestParams.put("noticeid", id);
		Log.i("result", "start");
		Handler saleDetailQuery = SoapClient.createResultHandler(activity,
				new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						activity.removeDialog(0);
					}

					@Override
					public void onResult(List result) {
						// Entries 1 to 3 are title, content and receipt flag, so a shorter reply
						// is dropped and no screen opens.
						if (result.size() < 4)
							return;

						String retTitle;
						String retContent;
						String retNeedReceipt;
						retTitle = (String) result.get(1);
						retContent = (String) result.get(2);
						retNeedReceipt = (String) result.get(3);

						SQLiteDatabase db = AppHelper
								.openHistoryDatabase(activity
										.getApplicationContext());
						// If the history database cannot be opened, the notice is still shown but
						// is not recorded.
						if (db != null) {
							// keep at most ten notices in the local history
							Cursor historyCur = db.query("historynotice",
									new String[] { "_id" }, null, null, null,
									null, "_id asc");
							// When there are ten or more rows, the row with the smallest _id (the
							// first in ascending order) is deleted before the insert. For example,
							// ten rows become nine and then ten again.
							if (historyCur.getCount() > 9) {
								if (historyCur.moveToFirst()) {
									db.execSQL("delete from historynotice where _id='"
											+ historyCur.getInt(0) + "'");
								}
							}
							// For a notice that needs a receipt, earlier rows with the same id are
							// removed first, so that notice appears only once in the history.
							if (retNeedReceipt.equals("1")) {
								db.execSQL("delete from historynotice where noticeid=?",
										new Object[] { id });
							}
							ContentValues insertValues = new ContentValues();
							insertValues.put("noticeid", id);
							insertValues.put("title", retTitle);
							insertValues.put("content", retContent);
							insertValues.put("needreceipt", retNeedReceipt);
							db.insert("historynotice", null, insertValues);
							historyCur.close();
							db.close();
						}
						// The extras carry the same four values that were stored;
						// NoticeContentActivity reads them by these keys.
						Intent intent = new Intent(activity,
								NoticeContentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("noticeid", id);
						bundle.putString("title", (String) result.get(1));
						bundle.putString("content", (String) result.get(2));
						bundle.putString("needreceipt", (String) result.get(3));
						intent.putExtras(bundle);
						activity.startActivity(intent);

					}

					@Override
					public void onRetry() {
						openNotice(activity, id);
					}
				}, true);

		SoapClient.callSoapAsync(activity.getApplicationContext(),
				activity.getString(R.string.app_service_message), "getNotice",
				activity.requestParams, saleDetailQuery);

	}

	/**
	 * Builds a cancelable progress dialog. Because the callbacks call removeDialog, a new dialog
	 * is built for each request.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog progressDialog = AppHelper
				.createDefaultProgressDialog(this);
		progressDialog.setCancelable(true);

		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.notice_center);
		noticeListView = (CornerListView) findViewById(R.id.cornerListView);

		historyButton = (Button) findViewById(R.id.btn_history);
		TextView titleText = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		titleText.setText(getString(R.string.i18_system_notice));

		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		historyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(NoticeCenterActivity.this,
						NoticeHistoryActicity.class);
				startActivity(myIntent);
			}
		});

		// Until the first reply arrives, the list holds a single reload row, and a tap on any row
		// loads the notices.
		ArrayList list = new ArrayList();
		list.add(getString(R.string.i18_reload));
		StringListAdapter adapter = new StringListAdapter(this, list);

		noticeListView.setAdapter(adapter);

		noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				loadNotices();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		notices = new ArrayList();
		Bundle extras = getIntent().getExtras();
		String username = "";
		String userpwd = "";
		// Missing extras leave both credentials empty, which skips the login.
		if (extras != null) {
			username = extras.getString("username", "");
			userpwd = extras.getString("userpwd", "");
		}

		// log in once with the credentials passed in, then load the notices
		if (!username.equals("") && !userpwd.equals("") && needLogin) {
			showDialog(0);
			this.getSystemService(TELEPHONY_SERVICE);
			requestParams = AppHelper.buildLoginParams(this, username, userpwd);
	
			Log.i("result", "start");

			Handler loginHandler = new Handler() {
				public void handleMessage(Message msg) {
					NoticeCenterActivity.this.removeDialog(0);
					// The token is cached only when the reply's first entry is OK. The notices are
					// loaded in every case, using whatever token is cached at that point.
					if (msg.what == 1) {
						Bundle bundle = msg.getData();
						List result = bundle.getStringArrayList("result");
						Log.i("result", "finish:" + (String) result.get(0));
						if (((String) result.get(0)).toString().equals("OK")) {
							AppHelper.cachedString = (String) result.get(1);
						}
					}
					loadNotices();
				}
			};

			SoapClient.callSoapAsync(getApplicationContext(),
					getString(R.string.app_service_salehandle), "Login",
					requestParams, loginHandler);
			// Set right after sending and before the reply arrives, so a resume during login does
			// not start a second login.
			needLogin = false;

		} else {
			loadNotices();
		}

	}
}
