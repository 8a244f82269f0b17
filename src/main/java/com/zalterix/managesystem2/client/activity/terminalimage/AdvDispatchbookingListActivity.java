/*
 * Fetches "GetAdvDetailMessage" from the material service once when the screen opens. It shows
 * each reply line after the first as one table row, with one single-line cell per comma-separated
 * field. A retry from the result handler runs the request again.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.HashMap;
import java.util.List;

public class AdvDispatchbookingListActivity extends BaseActivity {

	private TextView titleText;
	private Button returnButton;
	/**
	 * Rows are only ever appended to this table; nothing here removes them.
	 */
	private TableLayout tableLayout;
	private HashMap params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalimage_advdispatchbooking_activity);
		tableLayout = (TableLayout) this.findViewById(R.id.tableAdvquery);
		titleText = (TextView) this.findViewById(R.id.tvtitle);
		returnButton = (Button) this.findViewById(R.id.btnreturn);
		titleText.setText(R.string.i18_adv_dispatchbookingquery);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdvDispatchbookingListActivity.this.finish();
			}
		});
		loadBookings();
	}

	/**
	 * Dialog 0 stays up until the callback's onStart removes it; the request sends only the token.
	 */
	private void loadBookings() {
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "serviceToken: ***");
		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {

			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				Log.d("", "---------" + result);
				addBookingRows(result);
			}

			@Override
			public void onRetry() {
				loadBookings();
			}

		}, true);

		SoapClient.callSoapAsync(AdvDispatchbookingListActivity.this.getApplicationContext(), getString(R.string.app_service_material), "GetAdvDetailMessage", params, handler);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

	/**
	 * Skips the first reply element and adds one TableRow per remaining line, so rows may differ
	 * in cell count.
	 */
	void addBookingRows(List result) {
		for (int i = 1; i < result.size(); i++) {
			TableRow row = new TableRow(this);
			// split without a limit drops trailing empty fields, so "A,B,," gives two cells, while
			// "A,,B" keeps an empty middle cell and the later columns stay aligned.
			String[] msg = ((String) result.get(i)).split(",");
			
			for (int j = 0; j < msg.length; j++) {
				TextView tv = new TextView(this);
				// Wrap-content width lets the table size each column to its widest cell.
				tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				tv.setPadding(10, 10, 10, 10);
				tv.setGravity(Gravity.TOP);
				tv.setBackgroundResource(R.drawable.edittext_bg_round_nocorners);
				tv.setSingleLine();
				tv.setText(!TextUtils.isEmpty(msg[j]) ? msg[j] : "");
				row.addView(tv);
			}

			tableLayout.addView(row);
		}
	}
}
