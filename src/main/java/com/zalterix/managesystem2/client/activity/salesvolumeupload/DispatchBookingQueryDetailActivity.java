/*
 * Shows the details of one dispatch order and lets users with function privilege "m94" delete it.
 * On create it reads the "ordercode" extra and calls QueryDOOrderDetail, which sets orderId from
 * result entry 1 and the shown text from entry 2. The delete button opens a confirm dialog, and
 * confirming sends orderId to DeleteDOOrder. A reply of "1" sets RESULT_OK and finishes, so the
 * list screen queries again.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DispatchBookingQueryDetailActivity extends BaseActivity {
	private FreeCopyTextView resultText;
	/**
	 * confirmButton and cancelButton are replaced each time the confirm dialog is built.
	 * clickListener tells them apart by comparing references against these fields.
	 */
	private Button deleteButton, confirmButton, cancelButton, backButton;
	AlertDialog confirmDialog;
	/**
	 * Set only when a detail result with more than two entries arrives. The delete request sends
	 * whatever value it holds at that moment.
	 */
	private String orderId;

	private HashMap queryParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_result);
		backButton = (Button) findViewById(R.id.btn_back);
		resultText = (FreeCopyTextView) findViewById(R.id.tv_result);
		deleteButton = (Button) findViewById(R.id.btn_delete_order);

		// The delete button is shown only when the user holds privilege "m94".
		if (AppHelper.hasFuncPrivilege(getApplicationContext(), "m94")) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		TextView titleTextView = (TextView) findViewById(R.id.tvtitle);
		Button leftButton = (Button) findViewById(R.id.btnreturn);
		titleTextView.setText(getString(R.string.i18_dispatchbook_query));
		leftButton.setVisibility(View.GONE);

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialogShown();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});


		queryOrderDetail();
	}

	/**
	 * Builds a new dialog on each call and makes it non-cancelable, so only its two buttons close
	 * it. The shared listener is attached after the fields point at the new buttons.
	 */
	private void confirmDialogShown() {
		AlertDialog.Builder confirmSubmitDialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.common_isdelete, null);

		confirmButton = (Button) view.findViewById(R.id.btn_common_sure);
		cancelButton = (Button) view.findViewById(R.id.btn_common_cancel);
		confirmSubmitDialogBuilder.setView(view);
		confirmDialog = confirmSubmitDialogBuilder.create();
		confirmDialog.setCancelable(false);
		confirmDialog.show();

		confirmButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A reference check against the buttons of the most recently built confirm dialog.
			if (v == confirmButton) {
				showDialog(1);
				queryParams = new HashMap();
				queryParams.put("serviceToken", AppHelper.cachedString);
				queryParams.put("orderid", orderId);
				Handler query_handler = SoapClient.createResultHandler(
						DispatchBookingQueryDetailActivity.this,
						new SoapClient.ResultCallback() {
							@Override
							public void onResult(List result) {
								final List list = new ArrayList();
								// Entry 0 is skipped, and the first remaining entry is the status.
								// "1" means success; any other value is shown as the message. If
								// the list is empty, nothing happens and the confirm dialog stays
								// open.
								for (int i = 1; i < result.size(); i++) {
									list.add(result.get(i));
								}
								if (list.size() > 0) {
									String data = (String) list.get(0);
									if ("1".equals(data)) {
										Toast.makeText(
												getApplicationContext(),
												R.string.i18_form_delete_success,
												Toast.LENGTH_SHORT).show();
										confirmDialog.dismiss();
										Intent orderCode = new Intent(
												DispatchBookingQueryDetailActivity.this,
												DispatchBookingQueryActivity.class);
										// RESULT_OK makes the list activity's onActivityResult run
										// its query again.
										setResult(RESULT_OK, orderCode);
										finish();
									} else {
										Toast.makeText(getApplicationContext(),
												data, Toast.LENGTH_SHORT).show();
										confirmDialog.dismiss();
									}

								}

							}

							// Unlike the detail load, back here does not finish the screen.
							@Override
							public void onBack() {
							}

							@Override
							public void onRetry() {
								// Retry sends the delete again.
								clickListener.onClick(confirmButton);
							}

							@Override
							public void onStart() {
								removeDialog(1);
							}
						}, true);

				SoapClient.callSoapAsync(getApplicationContext(),
						getString(R.string.app_service_dealer),
						"DeleteDOOrder", queryParams, query_handler);
			}

			if (v == cancelButton) {
				confirmDialog.dismiss();
			}
		}
	};

	final void queryOrderDetail() {
		showDialog(1);
		queryParams = new HashMap();
		queryParams.put("serviceToken", AppHelper.cachedString);
		// Relies on the "ordercode" extra that the list screen puts in its bundle when a row is
		// clicked.
		Bundle extra = getIntent().getExtras();
		String orderCode = extra.getString("ordercode");
		queryParams.put("ordercode", orderCode);
		Handler query_handler = SoapClient.createResultHandler(
				DispatchBookingQueryDetailActivity.this,
				new SoapClient.ResultCallback() {
					@Override
					public void onResult(List result) {
						// The result needs at least three entries: entry 1 is the order id and
						// entry 2 the detail text. A shorter result leaves orderId and the text
						// unchanged.
						if (result.size() > 2) {
							orderId = (String) result.get(1);
							resultText.setText((CharSequence) result.get(2));
						}

					}

					@Override
					public void onBack() {
						finish();
					}

					@Override
					public void onRetry() {
						queryOrderDetail();
					}

					@Override
					public void onStart() {
						removeDialog(1);
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_dealer), "QueryDOOrderDetail",
				queryParams, query_handler);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns a default progress dialog for any id. Each callback's onStart removes id 1, so
		// the next showDialog builds a fresh one.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
