/*
 * Records an approve or reject decision with an optional opinion for one material order and sends
 * it through the "VerifyOrder" SOAP call. The order fields arrive from the calling screen as a
 * string array, and index 10 supplies the order id. The radio group updates isPassVerify as the
 * choice changes, and the upload button reads it together with the opinion text. When the reply's
 * status element equals "success", the screen shows a toast and opens
 * MaterialOrderCheckNewActivity with the same data and position.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.HashMap;
import java.util.List;

public class MaterialOrderCheckAuditActivity extends BaseActivity {

	private TextView titleView;
	private Button backButton;
	String[] orderData;
	/**
	 * Starts at "1", the pass value, so uploading without touching the radio group sends a pass;
	 * the listener sets "1" or "0".
	 */
	private String isPassVerify = "1";
	private EditText mindEdit;
	/**
	 * Taken from the intent with 0 as the default and handed on unchanged to the next screen.
	 */
	int position;
	/**
	 * Rebuilt on each upload click, so one request's values never carry into the next.
	 */
	private HashMap params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_audit_layout);
		orderData = this.getIntent().getStringArrayExtra("data");
		position = this.getIntent().getIntExtra("position", 0);
		titleView = (TextView) findViewById(R.id.tvtitle);
		backButton = (Button) findViewById(R.id.btnreturn);
		titleView.setText(getString(R.string.i18_material_disbooking_check));
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		mindEdit = (EditText) findViewById(R.id.et_mind);
		RadioGroup rgCheck = (RadioGroup) findViewById(R.id.rg_check);
		RadioButton rbPass = (RadioButton) findViewById(R.id.rb_checkpass);
		RadioButton rbNotpass = (RadioButton) findViewById(R.id.rb_checknotpass);
		// Any checked id other than the two buttons leaves isPassVerify at its previous value.
		rgCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {// 动态监听选择的RadioButton

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbPass.getId()) {
					isPassVerify = "1";
				}
				if (checkedId == rbNotpass.getId()) {
					isPassVerify = "0";
				}
			}
		});
		Button btnUpload = (Button) findViewById(R.id.btn_upload_checkpass);
		btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dialog id 0 stays up until the onStart callback below removes it.
				MaterialOrderCheckAuditActivity.this.showDialog(0);
				params = new HashMap();
				params.put("serviceToken", AppHelper.cachedString);
				// Index 10 is read as the order id, the same index the info screen uses for its
				// detail query.
				params.put("materialOrderId", orderData[10]);
				params.put("isPassVerify", isPassVerify);
				// The opinion is sent as typed, and an empty field sends an empty string.
				params.put("verifyMind", mindEdit.getText().toString());
				Log.i("result", "start");
				Handler mHandler = SoapClient.createResultHandler(MaterialOrderCheckAuditActivity.this,
						new ResultCallback() {
							@Override
							public void onStart() {
								MaterialOrderCheckAuditActivity.this.removeDialog(0);
							}

							@Override
							public void onRetry() {
							}

							@Override
							public void onResult(List result) {
								// Element 1 of the reply is read as the status; any value other
								// than "success" gives neither a toast nor navigation.
								if (((String) result.get(1)).equals("success")) {
									// Do something on success.
									Toast.makeText(MaterialOrderCheckAuditActivity.this,
											MaterialOrderCheckAuditActivity.this
													.getString(R.string.i18_material_audit_success),
											Toast.LENGTH_SHORT).show();
									// The same order array and position are passed on, so the next
									// screen gets the data this one received.
									Intent intent = new Intent(MaterialOrderCheckAuditActivity.this,
											MaterialOrderCheckNewActivity.class);
									intent.putExtra("data", orderData);
									intent.putExtra("position", position);
									startActivity(intent);
								}
							}
						}, true);
				SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
						"VerifyOrder", params, mHandler);

			}
		});
	}
}
