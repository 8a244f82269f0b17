/*
 * Shows a one-entry task menu whose only item opens AppraisalTaskCenterActivity. The title bar's
 * back button closes the screen.
 */
package com.zalterix.managesystem2.client.activity.planning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
	private CornerListView taskListView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		TextView tv = (TextView) findViewById(R.id.tvtitle);
		Button back = (Button) findViewById(R.id.btnreturn);
		tv.setText(getString(R.string.i18_task_management));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		taskListView = (CornerListView) findViewById(R.id.cornerListView);

		// Entries appear in array order, so the appraisal task item sits at position 0.
		String[] str = new String[] { getString(R.string.i18_appraisal_task) };
		ArrayList copyList = new ArrayList(Arrays.asList(str));
		StringListAdapter adapter = new StringListAdapter(this, copyList);
		taskListView.setAdapter(adapter);
		taskListView.setOnItemClickListener(new CornerListView.OnItemClickListener() {
	
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Only position 0 does anything; any entry added to str needs its own branch here.
				if (position == 0) {
					Intent intent = new Intent(IndexActivity.this,
							AppraisalTaskCenterActivity.class);
					IndexActivity.this.startActivity(intent);
				}
			}
		});	
	}
}
