/*
 * Collects a date range and an optional wares name, then opens HierarchialSaleAndStockActivity
 * with them. On create the pickers are preset to the first of the current month and today, and
 * loadWaresList fetches the wares list from the sale-handling service into waresIdsByName, which
 * also feeds the name input's suggestions. On confirm a typed name must match a key of that table
 * exactly; its id is sent as waresIds, an empty input sends "", and an unknown name shows a toast
 * and stays here.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

// 经销商客户端-层级销量与库存查询
public class HierarchialSaleAndStockDateActivity extends BaseActivity {
	private DatePicker beginDatePicker;
	private DatePicker endDatePicker;

	private Button confirmButton;
	private AutoCompleteTextView waresNameInput;
	/**
	 * Maps each wares name to its id from the last wares reply; it is rebuilt empty at the start
	 * of every load, so until a reply arrives any typed name is rejected on confirm.
	 */
	private Hashtable waresIdsByName;

	/**
	 * Values from the last confirm, kept only to be put into the launch bundle.
	 */
	private String beginDate;
	private String endDate;
	private String waresIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dealer_hierarchial_report_selectdate);

		this.beginDatePicker = (DatePicker) this.findViewById(R.id.dp_reportdate_start);
		this.endDatePicker = (DatePicker) this.findViewById(R.id.dp_reportdate_end);
		this.confirmButton = (Button) this.findViewById(R.id.btn_ok);
		this.waresNameInput = (AutoCompleteTextView) this.findViewById(R.id.actv_waressales_name);

		TextView viewTitle = (TextView) this.findViewById(R.id.tvtitle);
		Button btnreturn = (Button) this.findViewById(R.id.btnreturn);

		viewTitle.setText(this.getString(R.string.i18_hierarchialsaleandstock));
		btnreturn.setOnClickListener(new View.OnClickListener() {// 返回按钮事件
					@Override public void onClick(View view) {
					finish();
					}
				});

		AppHelper.hideKeyboardOnFocusLoss(this,this.beginDatePicker);
		AppHelper.hideKeyboardOnFocusLoss(this,this.endDatePicker);

		Calendar calendar = Calendar.getInstance();
		this.beginDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), 1);
		this.endDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Focus is cleared on both pickers first so a value still being typed is applied
				// before the dates are read.
				beginDatePicker.clearFocus();
				endDatePicker.clearFocus();

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Calendar calendar = Calendar.getInstance();

				calendar.set(beginDatePicker.getYear(),
						beginDatePicker.getMonth(),
						beginDatePicker.getDayOfMonth());
				beginDate = simpleDateFormat.format(calendar.getTime());

				calendar.set(endDatePicker.getYear(),
						endDatePicker.getMonth(),
						endDatePicker.getDayOfMonth());
				endDate = simpleDateFormat.format(calendar.getTime());

				if(!TextUtils.isEmpty(waresNameInput.getText().toString()))
				{
					String waresName = waresNameInput.getText().toString();

					// Only an exact, case-sensitive key matches; a partial name stops here with a
					// toast and starts nothing.
					if(!waresIdsByName.containsKey(waresName))
					{
						Toast.makeText(HierarchialSaleAndStockDateActivity.this, HierarchialSaleAndStockDateActivity.this.getString(R.string.i18_models_error), Toast.LENGTH_SHORT).show();
						return;
					}

					waresIds = (String)waresIdsByName.get(waresName);
				}
				else
				{
					waresIds = "";
				}
				
				// No dealerId goes into the bundle, so the first summary level sends null for it.
				Intent intent = new Intent(HierarchialSaleAndStockDateActivity.this, HierarchialSaleAndStockActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("beginDate", beginDate);
				bundle.putString("endDate", endDate);
				bundle.putString("waresIds", waresIds);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		waresNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				// When the name box loses focus the soft keyboard is hidden, as
				// hideKeyboardOnFocusLoss arranges for the pickers.
				if(hasFocus == false)
				{
					waresNameInput.clearFocus();
					InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(waresNameInput.getApplicationWindowToken(), 0);
				}
			}
		});

		this.loadWaresList();
	}

	private void loadWaresList()
	{
		this.waresIdsByName = new Hashtable();
		// The dialog is taken down in onResult after parsing, not in onStart, so it stays up until
		// the suggestions are in place.
		this.showDialog(0);

		HashMap requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);

		Handler handler = SoapClient.createResultHandler(this,
			new SoapClient.ResultCallback() {
				@Override
				public void onRetry() {
					loadWaresList();
				}

				@Override
				public void onResult(List list) {
					// Only element 1 of the reply is read: a single string holding every wares
					// entry.
					String strResult = (String)list.get(1);

					List waresNames = new ArrayList();
					// 格式: 名称||编号;名称||编号;... (末尾多一个分隔符)
					if(strResult.length() > 0) {
						// The final character is dropped before splitting on ";": "A||1;B||2;"
						// becomes "A||1;B||2", giving entries "A||1" and "B||2", so A maps to 1
						// and B to 2.
						String [] wareses = strResult.substring(0,strResult.length() - 1).split(";");

						for(int i = 0;i < wareses.length;i++) {
							String [] wares = wareses[i].split("\\|\\|");
							waresNames.add(wares[0]);

							// A repeated name keeps its latest id in the table but appears twice
							// in the suggestion list.
							waresIdsByName.put(wares[0],wares[1]);
						}
					}

					// With an empty wares string no adapter is set, so the input offers no
					// suggestions and any typed name fails the confirm check.
					if(waresNames.size() > 0) {
						ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(HierarchialSaleAndStockDateActivity.this,
								android.R.layout.simple_spinner_item, waresNames);
						waresNameInput.setAdapter(_Adapter);
						// Suggestions appear after one typed character.
						waresNameInput.setThreshold(1);
					}
					
					removeDialog(0);
				}

				@Override
				public void onStart() {
				}

				@Override
				public final void onBack() {
					finish();
				}
			}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(), this.getString(R.string.app_service_salehandle),
				"GetWaresListMixWithColor", requestParams, handler);
	}
}
