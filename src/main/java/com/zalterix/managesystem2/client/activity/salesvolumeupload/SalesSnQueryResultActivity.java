/*
 * Shows the serial-number text passed in the Intent's "resultString" extra in a FreeCopyTextView
 * and finishes when the back button is pressed.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

public class SalesSnQueryResultActivity extends BaseActivity {
	private Button backButton;
	private FreeCopyTextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.salesvolumeupload_result);

		backButton = (Button) findViewById(R.id.btn_back);
		resultText = (FreeCopyTextView) findViewById(R.id.tv_result);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);

		title.setText(getString(R.string.i18_sales_serial_num_query_result));
		btnReturn.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		// Requires the starting Intent to carry extras. The text is whatever the caller put under
		// "resultString", such as the newline-separated list SalesSnQueryActivity builds.
		resultText.setText(this.getIntent().getExtras().getString("resultString"));
	}
}
