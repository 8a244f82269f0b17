/*
 * Displays the reply of a transfer sale in a FreeCopyTextView. AllocateUploadActivity passes that
 * reply in the "resultString" extra, already broken into lines after each comma; the back button
 * just finishes.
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

public class AllocateUploadResultActivity extends BaseActivity {

	private FreeCopyTextView resultText;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_result);
		backButton = (Button) findViewById(R.id.btn_back);
		resultText = (FreeCopyTextView) findViewById(R.id.tv_result);

		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(getString(R.string.i18_transfer_sales_result));
		// The title bar's return button is hidden; the bottom back button closes the screen
		// instead.
		btnreturn.setVisibility(View.GONE);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		// The intent must carry extras holding resultString, or getExtras() is null and this line
		// throws.
		Bundle bundle = getIntent().getExtras();
		String result = bundle.getString("resultString");
		resultText.setText(result);
	}

}
