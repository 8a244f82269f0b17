/*
 * Shows the upload reply that WeeklyCapacityUploadActivity passes in the "resultString" extra,
 * already split into lines. The text goes into a FreeCopyTextView, and the back button closes the
 * screen.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

public class WeeklyCapacityUploadResultActivity extends BaseActivity {
	private Button backButton;
	private FreeCopyTextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storeinfoupload_result);
		backButton = (Button)findViewById(R.id.btn_back);
		resultText = (FreeCopyTextView)findViewById(R.id.tv_result);
		
		TextView title = (TextView)findViewById(R.id.tvtitle);
		Button retButton = (Button)findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_week_capacity_upload_result));
		// The shared title bar's return button is hidden, so the bottom back button is the only
		// exit this screen provides.
		retButton.setVisibility(View.GONE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeeklyCapacityUploadResultActivity.this.finish();
				
			}
		});
		
		// Needs the launching Intent to carry extras; the string is shown as received.
		resultText.setText(this.getIntent().getExtras().getString("resultString"));
	}
}
