/*
 * Shows the store information menu of ten entries and opens the screen for the tapped entry. The
 * click position is matched against the order of the menu array, so any entry that is added,
 * removed or moved must change in both the array and the switch. Six entries open
 * DealerListActivity with a "key" extra that sets its page type, and the rest start their screen
 * directly.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexActivity extends BaseActivity
{
	private CornerListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android only accepts window features
		// requested before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_index);

		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button buttonBack = (Button) findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_storeinfo_upload));
		
		buttonBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		listView = (CornerListView) findViewById(R.id.cornerListView);

		// array
		String[] menumaintainitems = { 
				getString(R.string.i18_daily_store_upload),
				getString(R.string.i18_week_capacity_upload),
				getString(R.string.i18_query_storeinfo),
				getString(R.string.i18_store_location_upload),
				getString(R.string.i18_company_location_upload),
				getString(R.string.i18_custom_location_upload),
				getString(R.string.i18_maintain_report),
				getString(R.string.i18_maintain_query),
				getString(R.string.i18_out_of_stock_report),
				getString(R.string.i18_out_of_stock_query),
		};

		// init
		ArrayList arraytist = new ArrayList(Arrays.asList(menumaintainitems));
		// Arrays.asList returns a fixed-size list, so copying it gives the adapter a resizable
		// ArrayList.
		StringListAdapter adapter = new StringListAdapter(this, arraytist);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) { // 用户单击了哪个位置
				// Positions 0, 2, 7, 8 and 9 each send their own number as the key.
				case 0: {
					Intent intent = new Intent(IndexActivity.this,
							DealerListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "0");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				case 1: {
					Intent intent = new Intent(IndexActivity.this, WeekCapacityUploadDateActivity.class);
					startActivity(intent);
					break;
				}
				case 2: {
					Intent intent = new Intent(IndexActivity.this,
							DealerListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "2");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				// Position 3 sends key "4", not "3": that page type lists dealers through the GPS
				// upload-status SOAP call and then opens StoresGpsActivity.
				case 3: {
					Intent intent = new Intent(IndexActivity.this,
							DealerListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "4");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				// This opens the GPS screen directly with an empty dealer code, without going
				// through the dealer list.
				case 4: {
					Intent intent = new Intent(IndexActivity.this,
							StoresGpsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", "");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				case 5: {
					Intent intent = new Intent(IndexActivity.this, AttendanceTargetListActivity.class);
					startActivity(intent);
					break;
				}
				// MaintainActivity gets key "6" here but no dealercode extra, unlike when it is
				// opened from the dealer list.
				case 6: {
					Intent intent = new Intent(IndexActivity.this,
							MaintainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "6");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				case 7: {
					Intent intent = new Intent(IndexActivity.this,
							DealerListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "7");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				case 8: {
					Intent intent = new Intent(IndexActivity.this,
							DealerListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "8");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				case 9: {
					Intent intent = new Intent(IndexActivity.this,
							DealerListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "9");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				}
			}
		});
	}

}
