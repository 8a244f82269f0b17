package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.content.Intent;
import android.os.Bundle;

/**
 * Dealer picker of the government-customer sales upload. It lists the dealers the way
 * DealerListActivity does for the sales upload (function "SaleUpload", opening at once when there
 * is only one dealer), but the picked dealer's code opens SaleUploadGovernActivity.
 */
public class DealerListGovernActivity extends DealerListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("function", "SaleUpload");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void startActivity(Intent intent) {
		// The only screen this list starts is the sales upload.
		super.startActivity(intent.setClass(this, SaleUploadGovernActivity.class));
	}
}
