/*
 * Lists notices from the server-side history, fetched with getHistoryNoticeList, and opens one on
 * tap. Each time a reply arrives, loadHistory rebuilds the list of id-title pairs plus a final
 * refresh row. openNotice fetches a single notice with getNotice, marked forhistory, and then
 * starts NoticeContentActivity. Opening a notice here writes nothing to the local history table
 * and always passes a receipt flag of 0, so no confirm button is offered. Progress dialog 0 is
 * shown before each request and removed in the callback's onStart.
 */
package com.zalterix.managesystem2.client.activity.notice;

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

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeHistoryActicity extends BaseActivity {
	private CornerListView historyListView;
	/**
	 * Pairs of id and title stored as String[2], in list row order, so a row position indexes this
	 * list.
	 */
	List historyItems;
	HashMap requestParams;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog progressDialog = AppHelper
				.createDefaultProgressDialog(this);
		// Cancelable, so the user can dismiss the progress dialog while a request is pending.
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.notice_history);
		historyListView = (CornerListView) findViewById(R.id.cornerListView);
		TextView titleText = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		titleText.setText(getString(R.string.i18_history_notice));

		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		historyItems = new ArrayList();

		// Before the first reply there is one reload row, and tapping it loads again; a load also
		// starts at once at the end of onCreate.
		ArrayList list = new ArrayList();
		list.add(getString(R.string.i18_reload));
		StringListAdapter adapter = new StringListAdapter(this, list);

		historyListView.setAdapter(adapter);

		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				loadHistory();

			}
		});

		loadHistory();
	}

	final void loadHistory() {
		// Items are cleared when a reply arrives, so it replaces the list rather than appending
		// to it.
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
						historyItems.clear();
						// Each entry after entry 0 must hold a comma: "5,Holiday" gives id "5" and
						// title "Holiday".
						for (int i = 1; i < result.size(); i++) {
							historyItems.add(new String[] {
									result.get(i).toString().split(",", 2)[0],
									result.get(i).toString().split(",", 2)[1] });
						}
						final ArrayList labels = new ArrayList();

						for (int i = 0; i < historyItems.size(); i++) {
							labels.add(((String[]) historyItems.get(i))[1]);
						}
						Log.i("test", "size:" + labels.size());

						// last entry reloads the list
						labels.add(getString(R.string.i18_refresh));

						StringListAdapter adapter = new StringListAdapter(
								NoticeHistoryActicity.this, labels);

						historyListView.setAdapter(adapter);
						historyListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView arg0,
											View arg1, int arg2, long arg3) {
										// Position labels.size()-1 is the refresh row; any smaller
										// position is the index of the matching pair.
										if (arg2 == (labels.size() - 1)) {
											loadHistory();
											return;
										}
										openNotice(NoticeHistoryActicity.this,
												((String[]) historyItems
														.get(arg2))[0]);
									}

								});

					}

					@Override
					public void onRetry() {
						loadHistory();
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_message),
				"getHistoryNoticeList", requestParams, salesQuery);

	}

	static void openNotice(final NoticeHistoryActicity activity, final String id) {
		activity.showDialog(0);
		activity.requestParams = new HashMap();
		activity.requestParams.put("serviceToken", AppHelper.cachedString);
		activity.requestParams.put("noticeid", id);
		// Marks this getNotice request as coming from the history list.
		activity.requestParams.put("forhistory", "1");

		Log.i("result", "start");
		Handler saleDetailQuery = SoapClient.createResultHandler(activity,
				new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						activity.removeDialog(0);
					}

					@Override
					public void onResult(List result) {
						// Entries 1 and 2 are title and content; a reply with fewer than four
						// entries is ignored.
						if (result.size() < 4)
							return;

						Intent intent = new Intent(activity,
								NoticeContentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("noticeid", id);
						bundle.putString("title", (String) result.get(1));
						bundle.putString("content", (String) result.get(2));
						// Fixed at 0 so the content screen keeps its confirm button hidden.
						bundle.putString("needreceipt", "0");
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

}
