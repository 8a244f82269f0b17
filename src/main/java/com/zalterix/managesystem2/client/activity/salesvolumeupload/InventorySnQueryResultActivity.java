/*
 * Shows the text passed under the "resultString" extra in a copyable text view, with a stock
 * serial-number query result title and a back button that closes the screen.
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

public class InventorySnQueryResultActivity extends BaseActivity {
	private Button backButton;
	private FreeCopyTextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_result);
		backButton = (Button) findViewById(R.id.btn_back);
		resultText = (FreeCopyTextView) findViewById(R.id.tv_result);
		TextView title = (TextView) findViewById(R.id.tvtitle); 
		Button backButton1 = (Button)findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_stock_serial_num_query_result));
		// The layout's second return button is hidden, so btn_back is the only way back.
		backButton1.setVisibility(View.GONE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Expects the launching intent to carry extras, since getExtras returns null otherwise.
		Bundle b = getIntent().getExtras();
		resultText.setText(b.getString("resultString"));
	}
}
