package com.zalterix.managesystem2.client.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

/**
 * Opened by menu entries whose function is not available: a title bar with a back button over the
 * nofunction notice. Takes no extras.
 */
public class NoFunctionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nofunction);
		TextView titleText = (TextView) findViewById(R.id.tvtitle);
		titleText.setText(getString(R.string.i18_no_function));
		Button returnButton = (Button) findViewById(R.id.btnreturn);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
