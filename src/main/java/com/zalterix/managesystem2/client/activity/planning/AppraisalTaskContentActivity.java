/*
 * Shows the HTML body of one appraisal task and, when the task needs a receipt, lets the user
 * confirm it with a remark. The intent extras must carry appraisaltasklistid, content and
 * needreceipt, and a missing one throws where it is read. Confirming sends confirmAppraisalTask
 * with the cached token, the task id and the trimmed remark. The first message in the reply is
 * shown as a toast before the screen closes.
 */
package com.zalterix.managesystem2.client.activity.planning;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppraisalTaskContentActivity extends BaseActivity {
	private Button backButton;

	private WebView resultWebView;

	private Button confirmButton;

	private EditText remarkInput;

	private LinearLayout receiptLayout;

	private HashMap requestParams;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.planning_appraisaltask_content);
		backButton = ((Button) findViewById(R.id.btn_back));
		resultWebView = ((WebView) findViewById(R.id.web_result));
		confirmButton = ((Button) findViewById(R.id.btn_confirm));
		receiptLayout = ((LinearLayout) findViewById(R.id.linelayout_confirm));
		remarkInput = (EditText)this.findViewById(R.id.et_remark);

		TextView tv = (TextView) findViewById(R.id.tvtitle);
		Button back = (Button) findViewById(R.id.btnreturn);
		back.setVisibility(View.GONE);
		tv.setText(getString(R.string.i18_appraisal_task));
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty task id cannot be confirmed, so the user is told to retry and the
				// screen closes without sending a request.
				if (AppraisalTaskContentActivity.this.getIntent().getExtras()
						.getString("appraisaltasklistid").equals("")) {
					Toast.makeText(AppraisalTaskContentActivity.this
							.getApplicationContext(),
							getString(R.string.i18_confirm_task_fail_retry), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// ask confirm
					AppraisalTaskContentActivity.this.showDialog(0);
					AppraisalTaskContentActivity.this.requestParams = new HashMap();
					AppraisalTaskContentActivity.this.requestParams.put(
							"serviceToken", AppHelper.cachedString);
					AppraisalTaskContentActivity.this.requestParams
							.put("appraisaltasklistid",
									AppraisalTaskContentActivity.this
											.getIntent().getExtras()
											.getString("appraisaltasklistid"));
					AppraisalTaskContentActivity.this.requestParams
					.put("remark",
							AppraisalTaskContentActivity.this.remarkInput.getText().toString().trim());

					Log.i("result", "start");
					SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
						public void onRetry() {
						}

						public void onResult(List result) {
							// get value from webservice
							List message = new ArrayList();
							// Element 0 is skipped. For a reply like [first, "Confirmed"] the list
							// holds only "Confirmed", which is shown before the screen closes. If
							// the reply has only element 0, nothing is shown and the screen stays
							// open.
							for (int i = 1; i < result.size(); ++i) {
								message.add(result.get(i));
							}
							if (message.size() > 0) {
								Toast.makeText(
										AppraisalTaskContentActivity.this,
										(CharSequence) message.get(0), Toast.LENGTH_SHORT).show();

								finish();
							}
						}

						public void onStart() {
							removeDialog(0);
						}
					};
					Handler handler = SoapClient.createResultHandler(
							AppraisalTaskContentActivity.this,
							callback, true);
					SoapClient.callSoapAsync(AppraisalTaskContentActivity.this
							.getApplicationContext(), AppraisalTaskContentActivity.this
							.getString(R.string.app_service_planning),
							"confirmAppraisalTask",
							AppraisalTaskContentActivity.this.requestParams,
							handler);
				}
			}
		});

		// Hidden by default and shown only when needreceipt is exactly "1".
		this.receiptLayout.setVisibility(View.GONE);

		if (getIntent().getExtras().getString("needreceipt").equals("1")) {
			this.receiptLayout.setVisibility(View.VISIBLE);
		}

		String content = getIntent().getExtras().getString("content");
		this.resultWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The extra is rendered as UTF-8 HTML with a null base URL.
		this.resultWebView.loadDataWithBaseURL(null, content, "text/html;charset=utf-8", "UTF-8", null);
	}

	protected Dialog onCreateDialog(int id) {
		// Unlike the list screen, this leaves cancelability as the helper sets it.
		Dialog progressDialog = AppHelper
				.createDefaultProgressDialog(this);
		return progressDialog;
	}
}
