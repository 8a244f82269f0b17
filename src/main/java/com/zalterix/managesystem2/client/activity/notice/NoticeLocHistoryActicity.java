/*
 * Shows the notices stored on the device in the historynotice table, newest first, and opens a
 * tapped one in NoticeContentActivity without contacting the server. The rows are read once in
 * onCreate into historyRows, and only the titles are shown. There is no refresh row, so a row
 * position indexes historyRows directly. The stored receipt flag is passed on, so a notice saved
 * with flag 1 still shows the confirm button.
 */
package com.zalterix.managesystem2.client.activity.notice;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class NoticeLocHistoryActicity extends BaseActivity {
	private CornerListView localListView;
	List historyRows;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.notice_history);
		localListView = (CornerListView) findViewById(R.id.cornerListView);
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleText = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		titleText.setText(getString(R.string.i18_history_notice));
		// The header's return button is hidden; the back button closes the screen.
		btnReturn.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		historyRows = new ArrayList();
		SQLiteDatabase db = AppHelper.openHistoryDatabase(getApplicationContext());
		// If the database cannot be opened, no adapter is set and the list stays empty.
		if (db != null) {
			// Ordering by _id descending puts the most recently inserted notice at position 0.
			Cursor historyCur = db.query("historynotice", new String[] { "noticeid", "title", "content", "needreceipt" },  null,null, null, null, "_id desc");
			// moveToFirst returns false on an empty table, so the loop then adds nothing.
			boolean hasNext=historyCur.moveToFirst();
			while (hasNext) {
				historyRows.add(new String[] {historyCur.getString(0), historyCur.getString(1), historyCur.getString(2),historyCur.getString(3)});
				hasNext=historyCur.moveToNext();
			}
			historyCur.close();
			db.close();
			
			Log.i("test", "noticeInfoSize:" + historyRows.size());
			ArrayList noticesArr = new ArrayList();
			for (int idx = 0; idx < historyRows.size(); idx++) {
				noticesArr.add(((String[]) historyRows.get(idx))[1]);
			}
			StringListAdapter adapter = new StringListAdapter(this, noticesArr);
			localListView.setAdapter(adapter);
			localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView arg0, View arg1, int arg2,
						long arg3) {
					
					// The four stored columns go into the same extras keys the notice center uses
					// when it opens a fetched notice.
					Intent intent = new Intent(NoticeLocHistoryActicity.this,
							NoticeContentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("noticeid", ((String[]) historyRows.get(arg2))[0]);
					bundle.putString("title", ((String[]) historyRows.get(arg2))[1]);
					bundle.putString("content",((String[]) historyRows.get(arg2))[2]);
					bundle.putString("needreceipt",((String[]) historyRows.get(arg2))[3]);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}

			});
		}
	}
}
