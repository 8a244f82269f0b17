/*
 * Shows the server's reply to a return serial-number upload. onCreate puts the "resultString"
 * extra, which both upload screens fill with a line break after each comma, into a
 * FreeCopyTextView. It also retitles the shared header and hides its return button, and the back
 * button finishes the activity.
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

public class ReturnUploadResultActivity extends BaseActivity {

	private Button backButton;
	private FreeCopyTextView resultText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.salesvolumeupload_result);
		backButton=(Button)findViewById(R.id.btn_back);
		resultText=(FreeCopyTextView)findViewById(R.id.tv_result);
		TextView tvBar=(TextView)this.findViewById(R.id.tvtitle);
		Button btnReturn=(Button)this.findViewById(R.id.btnreturn);
        tvBar.setText(getString(R.string.i18_return_serial_num_upload_result));
        btnReturn.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReturnUploadResultActivity.this.finish();
			}
		});
		// Both upload activities always attach this bundle with a "resultString" key.
		Bundle bundle=getIntent().getExtras();
		resultText.setText(bundle.getString("resultString"));
	}
}
