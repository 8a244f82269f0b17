/*
 * Displays the text passed in the "resultString" extra, which ReturnSnQueryActivity builds from
 * the query rows, in a FreeCopyTextView. The back button simply finishes this screen.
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

public class ReturnSnQueryResultActivity extends BaseActivity {

	private Button backButton;
	private FreeCopyTextView resultText;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_result);
        backButton = (Button)findViewById(R.id.btn_back);
        resultText = (FreeCopyTextView)findViewById(R.id.tv_result);
        TextView title = (TextView) findViewById(R.id.tvtitle);
        Button btnReturn =  (Button) findViewById(R.id.btnreturn);
        title.setText(getString(R.string.i18_return_serial_num_query_result));
        btnReturn.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {        	
        	@Override
        	public void onClick(View v) {
        		ReturnSnQueryResultActivity.this.finish();
        	}
        });
        // Requires the launching intent to carry extras; a missing "resultString" key yields null
        // text.
        resultText.setText(this.getIntent().getExtras().getString("resultString"));      
	}
}
