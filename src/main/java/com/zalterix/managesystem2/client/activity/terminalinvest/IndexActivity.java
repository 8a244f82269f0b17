/*
 * Screen whose onCreate only runs the base class setup and then shows the nofunction layout.
 */
package com.zalterix.managesystem2.client.activity.terminalinvest;

import android.os.Bundle;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;

public class IndexActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nofunction);
	}
	
}
