/*
 * Menu for self-made advertising material with two entries: creating a new item through
 * AdvertisingAddWebActivity, and listing uploaded items through AdvertisingListActivity. The
 * dealer code from the launching intent's extras is forwarded to whichever screen is opened.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class AdvertisingIndexActivity extends BaseActivity {
	private CornerListView listView;
	private String dealerCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_index);
		TextView tv = (TextView) findViewById(R.id.tvtitle);
		Button btn = (Button) findViewById(R.id.btnreturn);
		tv.setText(getString(R.string.i18_seft_made_material));
				btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listView = (CornerListView) findViewById(R.id.cornerListView);
		// Requires a "dealercode" extra, kept in a field so the click handler can forward it.
		dealerCode = getIntent().getExtras().getString("dealercode");
		Log.i("result",
				"dealercode:" + getIntent().getExtras().getString("dealercode"));

		// Entry order fixes the positions the switch below relies on: 0 creates an item, 1 lists
		// them.
		ArrayList<String> temp = new ArrayList<String>(Arrays.asList(
				getString(R.string.i18_new_seft_made_material),
				getString(R.string.i18_seft_made_material_photo_upload)));
		StringListAdapter adapter = new StringListAdapter(
				AdvertisingIndexActivity.this, temp);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					Intent intent = new Intent(AdvertisingIndexActivity.this,
							AdvertisingAddWebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", dealerCode);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 1:
					// intent was declared in case 0, but the switch body is one scope, so case 1
					// reuses the variable without redeclaring it.
					intent = new Intent(AdvertisingIndexActivity.this,
							AdvertisingListActivity.class);
					Bundle historyBundle = new Bundle();
					historyBundle.putString("dealercode", dealerCode);
					intent.putExtras(historyBundle);
					startActivity(intent);
					break;
				}

			}

		});
	}
}
