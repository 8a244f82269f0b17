/*
 * Shows the reply of a sales upload, passed in the "resultString" extra, in a copyable text view,
 * with a back button that closes the screen.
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

public class SaleUploadResultActivity extends BaseActivity {
    private FreeCopyTextView resultText;
    private Button backButton;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_result);
        backButton = (Button) findViewById(R.id.btn_back);
        resultText = (FreeCopyTextView) findViewById(R.id.tv_result);
        TextView textView = (TextView) findViewById(R.id.tvtitle);
        Button btnReturn = (Button) findViewById(R.id.btnreturn);
 		textView.setText(getString(R.string.i18_sales_serial_num_upload_result));
 		btnReturn.setVisibility(View.GONE);
 		
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleUploadResultActivity.this.finish();
            }
        });
        // The launching intent must carry extras; SaleUploadGovernActivity puts the reply text
        // there, already broken into lines after each comma.
        Bundle data = getIntent().getExtras();
        resultText.setText(data.getString("resultString"));
    }
}
