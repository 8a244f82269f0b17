/*
 * Shows a two-entry menu and opens AgentInvocingReportActivity for the chosen entry, passing along
 * which entry was picked. The entries come from two string resources in list order. The click
 * position is mapped to an "agenttype" extra of "1" or "2", put in a Bundle attached to the
 * Intent.
 */
package com.zalterix.managesystem2.client.activity.dealer;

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

public class IndexActivity extends BaseActivity {

	private CornerListView menuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_index);

		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_query_invoicing_data));
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		menuList = (CornerListView) findViewById(R.id.cornerListView);

		String[] listValues = {
				getString(R.string.i18_query_invoicing_data_first_agent),
				getString(R.string.i18_query_invoicing_data_second_agent) };
		ArrayList<String> list = new ArrayList<String>(
				Arrays.asList(listValues));
		StringListAdapter adapter = new StringListAdapter(this, list);
		menuList.setAdapter(adapter);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions follow the order of listValues: position 0 is the first-agent entry
				// and sends "1", and position 1 is the second-agent entry and sends "2". Any other
				// position starts nothing.
				switch (position) {
				case 0:
					Intent agentIntent = new Intent(IndexActivity.this,
							AgentInvocingReportActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("agenttype", "1");
					agentIntent.putExtras(bundle);
					startActivity(agentIntent);
					break;
				case 1:
					agentIntent = new Intent(IndexActivity.this,
							AgentInvocingReportActivity.class);
					bundle = new Bundle();
					bundle.putString("agenttype", "2");
					agentIntent.putExtras(bundle);
					startActivity(agentIntent);
					break;
				}

			}
		});
	}

}
