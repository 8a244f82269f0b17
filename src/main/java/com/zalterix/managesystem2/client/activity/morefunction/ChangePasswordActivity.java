/*
 * Lets a signed-in user change their password. Three checks run in turn: the old password is not
 * empty, the new one is not empty, and the new one equals the confirmation. Each failure shows an
 * alert and stops. A valid form is sent as a ChangePassword SOAP call together with the cached
 * service token. One AlertDialog.Builder per click serves both the validation errors and the
 * server reply, and the reply gets an OK button that closes the screen. Progress dialog id 0 is
 * shown before the call and removed in the callback's onStart, and every field hides the keyboard
 * when it loses focus.
 */
package com.zalterix.managesystem2.client.activity.morefunction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import java.util.List;

public class ChangePasswordActivity extends BaseActivity {
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	/**
	 * Replaced on each valid submit; it holds the token plus the old and new passwords.
	 */
	private HashMap requestParams;
	/**
	 * Server reply without its element 0, kept as a field and overwritten on each result.
	 */
	private List responseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.morefunciton_changepassword);
		// 确定按钮
		Button btnok = (Button) findViewById(R.id.btn_ok);
		// 返回按钮
		Button btnBack = (Button) findViewById(R.id.btn_back);
		oldPasswordEdit = (EditText) findViewById(R.id.et_oldpwd);
		newPasswordEdit = (EditText) findViewById(R.id.et_pwd);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_pwd2);
		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		// 设置return按钮的不可见
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		// 设置标题的Title
		tvTitle.setText(getString(R.string.i18_change_password));
		// The layout's shared return button is hidden here; btn_back closes the screen instead.
		btnreturn.setVisibility(View.GONE);

		// modify password 'ok' button event
		btnok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 错误提示框
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						ChangePasswordActivity.this);

				// Checks run in this order and the first failing rule wins. An empty old password
				// is reported even when the new passwords also mismatch.
				if (oldPasswordEdit.getText().toString().equals("")) {
					builder.setMessage(
							getString(R.string.i18_old_password_not_empty))
							.setPositiveButton(
									getString(R.string.i18_ok),
									new DialogInterface.OnClickListener() {
										// Empty handler: OK only dismisses the alert, and the
										// entered text stays in place for correction.
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					builder.create().show();
					return;
				}
				if (newPasswordEdit.getText().toString().equals("")) {
					builder.setMessage(
							getString(R.string.i18_new_password_not_empty))
							.setPositiveButton(
									getString(R.string.i18_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					builder.create().show();
					return;
				}
				// Exact, untrimmed comparison: "abc" and "abc " do not match. An empty
				// confirmation against a non-empty new password also fails here.
				if (!newPasswordEdit.getText().toString().equals(
						confirmPasswordEdit.getText().toString())) {
					builder
							.setMessage(
									getString(R.string.i18_confirm_password_not_match))
							.setPositiveButton(
									getString(R.string.i18_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					builder.create().show();
					return;
				}

				// Reached only when all three checks pass.
				showDialog(0);
				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);
				requestParams.put("oldPassword", oldPasswordEdit.getText()
						.toString());
				requestParams.put("password", newPasswordEdit.getText()
						.toString());

				Log.i("result", "serviceToken set:" + (AppHelper.cachedString != null));
				Log.i("result", "start");
				SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
					public void onStart() {
						removeDialog(0);
					}

					public void onRetry() {

					}

					public void onResult(List response) {
						responseList = new ArrayList();
						// Skips element 0; for example, a two-item response leaves one entry,
						// which becomes the message shown.
						for (int i = 1; i < response.size(); i++) {
							responseList.add(response.get(i));
						}

						// A response of size 0 or 1 shows nothing and leaves the form open.
						if (responseList.size() > 0) {
							// setMessage and setPositiveButton replace what the builder held, so
							// this alert carries only the server text and an OK button that
							// finishes the activity.
							builder
									.setMessage((CharSequence) responseList.get(0))
									.setPositiveButton(
											getString(R.string.i18_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													ChangePasswordActivity.this
															.finish();
												}
											});
							builder.create().show();
						}
					}
				};

				Handler handler = SoapClient.createResultHandler(
						ChangePasswordActivity.this, callback, false);
				SoapClient.callSoapAsync(ChangePasswordActivity.this
						.getApplicationContext(),
						getString(R.string.app_service_usermanage),
						"ChangePassword", requestParams, handler);
			}
		});

		// 返回按钮的事件
		btnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 返回前页面
				ChangePasswordActivity.this.finish();
			}
		});
		// Each of the three fields hides the soft keyboard when it loses focus, using its own
		// window token.
		oldPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View view, boolean bFocus) {
				if (bFocus == false) {
					oldPasswordEdit.clearFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(oldPasswordEdit
									.getApplicationWindowToken(), 0);
				}
			}
		});
		newPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View view, boolean bFocus) {
				if (bFocus == false) {
					newPasswordEdit.clearFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(newPasswordEdit
									.getApplicationWindowToken(), 0);
				}
			}
		});
		confirmPasswordEdit
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					public void onFocusChange(View view, boolean bFocus) {
						if (bFocus == false) {
							confirmPasswordEdit.clearFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(confirmPasswordEdit
											.getApplicationWindowToken(), 0);
						}
					}
				});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = AppHelper.createDefaultProgressDialog(this);
		// Cancelable progress dialog; backing out dismisses only the spinner.
		d.setCancelable(true);
		return d;
	}
}
