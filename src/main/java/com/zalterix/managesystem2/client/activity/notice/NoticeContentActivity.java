/*
 * Displays one notice passed in through intent extras: the title goes to the header and the HTML
 * content goes into a web view. When the receipt flag is 1, a confirm button is shown. It sends
 * confirmNotice with the cached token and the notice id, and closes the screen once the server
 * replies with a message.
 */
package com.zalterix.managesystem2.client.activity.notice;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeContentActivity extends BaseActivity {
	private Button backButton;
	private WebView contentView;
	private Button confirmButton;
	private HashMap requestParams;
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog progressDialog = AppHelper
				.createDefaultProgressDialog(this);

		return progressDialog;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.notice_content);
		backButton = (Button) findViewById(R.id.btn_back);
		contentView = (WebView) findViewById(R.id.web_result);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		TextView titleText = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		// The shared header's return button is hidden; the separate back button closes the screen.
		btnReturn.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = getIntent().getExtras();
				// An empty notice id ends the screen with a failure toast and sends no request.
				if ((bundle.getString("noticeid")).equals("")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_confirm_notice_fail_retry),
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				showDialog(0);

				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);
				requestParams.put("noticeid", getIntent().getExtras()
						.getString("noticeid"));
				Log.i("result", "start");

				SoapClient.ResultCallback confirmationCallBack = new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List result) {
						// Entry 0 of the reply is skipped. The first later entry is shown as a
						// toast and the screen closes; a reply holding only entry 0 leaves the
						// screen open with nothing shown.
						List returnInfo = new ArrayList();

						for (int i = 1; i < result.size(); i++) {
							returnInfo.add(result.get(i));
						}
						if (returnInfo.size() > 0) {
							Toast.makeText(NoticeContentActivity.this,
									(CharSequence) returnInfo.get(0),
									Toast.LENGTH_SHORT).show();
							finish();
						}

					}

					// Retry does nothing here, so confirming again takes another tap on the
					// button.
					@Override
					public void onRetry() {

					}

				};

				Handler confirmation = SoapClient.createResultHandler(
						NoticeContentActivity.this, confirmationCallBack, true);

				SoapClient.callSoapAsync(getApplicationContext(),
						getString(R.string.app_service_message),
						"confirmNotice", requestParams, confirmation);

			}

		});
		// the confirm button is only shown for notices that need a receipt
		confirmButton.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if ((bundle.getString("needreceipt")).equals("1")) {
			confirmButton.setVisibility(View.VISIBLE);
		}

		String content = getIntent().getExtras().getString("content");
		titleText.setText(getIntent().getExtras().getString("title"));
		// The charset is given both as the default encoding and in the MIME type, so UTF-8 content
		// is decoded as UTF-8.
		contentView.getSettings().setDefaultTextEncodingName("UTF-8");
		contentView.loadData(content, "text/html;charset=utf-8", "UTF-8");
	}

}
