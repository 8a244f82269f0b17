/*
 * Finds users by name and clears the device IMEI bound to a chosen one. The find button calls
 * getUserImeiList, which sends GetUserIMEIInfo and parses each reply line into a UserInfoEntity
 * shown through UserInfoAdapter. The adapter receives this activity's handler. A message whose
 * what field is a row index makes resetUserImei run for that user. selectedIndex carries the row
 * from the handler to the reset callback, which clears that row's IMEI when the server answers
 * "1". Both requests are static methods that take the activity, and their onRetry sends the same
 * request again.
 */
package com.zalterix.managesystem2.client.activity.morefunction;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.adapter.UserInfoAdapter;
import com.zalterix.managesystem2.client.model.UserInfoEntity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnbindPhoneActivity extends BaseActivity {
	private Button returnButton;
	private TextView titleView;
	private ListView userListView;
	private Button findButton;
	/**
	 * Parsed result of the last search; the handler indexes into it by row position.
	 */
	List userList;
	EditText usernameEdit;
	UserInfoAdapter adapter;
	/**
	 * Set by the handler just before a reset and read when its result arrives, so it tracks the
	 * most recently chosen row.
	 */
	int selectedIndex;
	HashMap requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morefunction_unbind_phone);

		// 获取相应的控件
		returnButton = (Button) findViewById(R.id.btnreturn);
		titleView = (TextView) findViewById(R.id.tvtitle);
		usernameEdit = (EditText) findViewById(R.id.et_username);
		findButton = (Button) findViewById(R.id.btn_find);
		userListView = (ListView) findViewById(R.id.listview_user);

		titleView.setText(getString(R.string.i18_unbing_phone));

		// 返回按钮的事件
		returnButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// 返回前页面
				UnbindPhoneActivity.this.finish();
			}
		});

		findButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				getUserImeiList(UnbindPhoneActivity.this);
			}
		});

	}

	/**
	 * Rebuilds requestParams from the current text, so a retry uses whatever the username field
	 * holds at that time.
	 */
	static void getUserImeiList(final UnbindPhoneActivity activity) {
		activity.showDialog(0);

		Log.i("result", "serviceToken set:" + (AppHelper.cachedString != null));
		Log.i("result", "start");
		activity.requestParams = new HashMap();
		activity.requestParams.put("serviceToken", AppHelper.cachedString);
		activity.requestParams.put("username", activity.usernameEdit.getText()
				.toString());
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			public void onStart() {
				activity.removeDialog(0);
			}

			public void onRetry() {
				getUserImeiList(activity);
			}

			public void onResult(List response) {
				activity.userList = new ArrayList();

				// Element 0 is skipped; each later element is a comma-separated user line.
				for (int i = 1; i < response.size(); i++) {
					String userResponse = (String) response.get(i);
					// For example, "7,ann,3561" gives three tokens and a clicked entity with IMEI
					// 3561. "7,ann," gives two tokens because split drops trailing empty strings,
					// so the IMEI stays unset.
					String[] tokens = userResponse.split(",");
					UserInfoEntity entity = new UserInfoEntity();
					entity.setUserid(tokens[0]);
					entity.setUsername(tokens[1]);
					if (tokens.length == 3) {
						entity.setImei(tokens[2]);
						if (TextUtils.isEmpty(tokens[2])) {
							entity.setIsclicked(false);
						} else {
							entity.setIsclicked(true);
						}
					}
					activity.userList.add(entity);
				}
				// Builds a new adapter over the fresh list rather than updating the old one.
				activity.refreshList();
			}
		};

		Handler handler = SoapClient.createResultHandler(activity, callback,
				false);
		SoapClient.callSoapAsync(activity, activity
				.getString(R.string.app_service_oa), "GetUserIMEIInfo",
				activity.requestParams, handler);
	}

	/**
	 * Sends only the entity's user id, and retries reuse the same entity.
	 */
	static void resetUserImei(final UnbindPhoneActivity activity,
			final UserInfoEntity entity) {
		activity.showDialog(0);

		Log.i("result", "serviceToken set:" + (AppHelper.cachedString != null));
		Log.i("result", "start");
		activity.requestParams = new HashMap();
		activity.requestParams.put("serviceToken", AppHelper.cachedString);
		activity.requestParams.put("userid", entity.getUserid());
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			public void onStart() {
				activity.removeDialog(0);
			}

			public void onRetry() {
				resetUserImei(activity, entity);
			}

			public void onResult(List response) {
				Log.d("", "---------" + response);

				// Only index 1 is read. A value of "1" clears the IMEI in the row at
				// selectedIndex; any other value leaves the list unchanged.
				String r = (String) response.get(1);
				if (r.equals("1")) {
					activity.adapter.clearImei(activity.selectedIndex);
				}
			}
		};

		Handler handler = SoapClient.createResultHandler(activity, callback,
				false);
		SoapClient.callSoapAsync(activity, activity
				.getString(R.string.app_service_oa), "ResetUserIMEIInfo",
				activity.requestParams, handler);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is taken as the row index into userList, the same list the adapter was
			// built from.
			selectedIndex = msg.what;
			UserInfoEntity entity = (UserInfoEntity) userList
					.get(selectedIndex);

			resetUserImei(UnbindPhoneActivity.this, entity);

		}
	};

	public void refreshList() {
		adapter = new UserInfoAdapter(userList, this, handler);
		userListView.setAdapter(adapter);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog d = AppHelper.createDefaultProgressDialog(this);
		// Not cancelable, so the spinner blocks the screen until a callback's onStart removes it.
		d.setCancelable(false);
		return d;
	}
}
