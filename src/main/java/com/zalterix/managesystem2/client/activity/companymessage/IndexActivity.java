/*
 * Shows a titled screen with a one-row rounded list whose only entry opens the notice centre, and
 * a return button that closes this screen. The list rows come from string resources, and the click
 * listener picks the target by row position.
 */
package com.zalterix.managesystem2.client.activity.companymessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.notice.NoticeCenterActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexActivity extends BaseActivity {
	private CornerListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companymessage_list);
		TextView tv_title = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tv_title.setText(getString(R.string.i18_companyinfo));
		btnreturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (CornerListView) findViewById(R.id.cornerListView);

		// Row order here fixes the positions the click listener checks, so position 0 is the
		// system notice entry.
		String[] items = { getString(R.string.i18_system_notice) };

		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before it goes
		// to the adapter.
		ArrayList<String> data = new ArrayList<String>(Arrays.asList(items));

		StringListAdapter adapter = new StringListAdapter(IndexActivity.this,
				data);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only position 0 is handled, and taps on any other position do nothing.
				if (position == 0) {
					Intent intent = new Intent(IndexActivity.this,
							NoticeCenterActivity.class);
					startActivity(intent);
				}

			}

		});

	}

}
