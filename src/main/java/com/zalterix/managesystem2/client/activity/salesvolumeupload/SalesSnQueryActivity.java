/*
 * Queries sales serial numbers for a ware name typed by the user and the dealer code passed in the
 * starting Intent, then opens SalesSnQueryResultActivity with them as text. The OK button shows
 * progress dialog 0, builds the request and calls "QuerySalesSn" asynchronously. The callback
 * removes the dialog in onStart, and in onResult joins the returned entries into one string. The
 * activity must be started with an extras Bundle holding "dealercode", since each click reads it
 * from there.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
 *	按商品名称查询销售串号
 */
public class SalesSnQueryActivity extends BaseActivity {
	private Button okButton;
	private Button backButton;
	private EditText typeEditText;
	private List serialNumbers;
	private HashMap requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.salesvolumeupload_salequery);

		okButton = (Button) findViewById(R.id.btn_ok);
		backButton = (Button) findViewById(R.id.btn_back);
		typeEditText = (EditText) findViewById(R.id.et_type);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);

		title.setText(getString(R.string.i18_sales_serial_num_query));
		btnReturn.setVisibility(View.GONE);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(0);

				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);
				// The dealer code is read from the Intent on every click, and the ware name is
				// taken from the field as typed.
				requestParams.put("dealerCode", getIntent().getExtras()
						.getString("dealercode"));
				requestParams.put("waresName", typeEditText.getText()
						.toString());
				Log.i("result","start");
				SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {
					Iterator it;

					@Override
					public void onRetry() {
					}

					@Override
					public void onResult(List result) {
						serialNumbers = new ArrayList();
						// Entries from index 1 on are kept and cast to String, each followed by a
						// newline. Example: ["x","A","B"] gives "A\nB\n". A result with one
						// element or none still opens the result screen, with "".
						for (int i = 1; i < result.size(); i++) {
							serialNumbers.add(result.get(i));
						}
						String resultString = "";
						it = serialNumbers.iterator();
						while (it.hasNext()) {
							resultString += ((String) it.next() + "\n");
						}
						Intent intent;
						intent = new Intent(SalesSnQueryActivity.this,
								SalesSnQueryResultActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("resultString", resultString);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					@Override
					public void onStart() {
						removeDialog(0);
					}
				};
				Handler customHandler = SoapClient.createResultHandler(
						SalesSnQueryActivity.this, resultCallback, false);
				SoapClient
						.callSoapAsync(SalesSnQueryActivity.this.getApplicationContext(),
								SalesSnQueryActivity.this
										.getString(R.string.app_service_salehandle),
								"QuerySalesSn", requestParams, customHandler);
			}

		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		typeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// 输入框失去焦点时隐藏输入法
			public void onFocusChange(View v, boolean hasfocus) {
				if (!hasfocus) {
					typeEditText.clearFocus();
					((InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE)))
							.hideSoftInputFromWindow(typeEditText
									.getApplicationWindowToken(), 0);
				}
			}

		});
	}

	/**
	 * The same default progress dialog is returned for any id.
	 */
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
}
