/*
 * Shows the upload result text passed as the resultString extra in a FreeCopyTextView under a
 * fixed title. The header back button is hidden, and the bottom back button closes the screen.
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

public class StockSnUploadResultActivity extends BaseActivity {
	private Button backButton;
	private FreeCopyTextView resultText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_result);
		backButton=(Button)findViewById(R.id.btn_back);
		resultText=(FreeCopyTextView)findViewById(R.id.tv_result);
		TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
		Button    btnBack= (Button)findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_stock_serial_num_upload_result));
		btnBack.setVisibility(View.GONE);
		
		backButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The text arrives already split into lines by StockSnUploadActivity, so it is shown as
		// is.
		Bundle bundle = getIntent().getExtras();
		resultText.setText(bundle.getString("resultString"));
	}
}
