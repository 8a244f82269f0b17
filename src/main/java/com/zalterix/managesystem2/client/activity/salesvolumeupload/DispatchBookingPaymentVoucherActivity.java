/*
 * Lists booking orders that need a payment voucher and routes a chosen order to an upload screen.
 * onCreate shows one reload row and calls loadVouchers, which asks the dealer service for
 * GetDOOrderListForPaymentVoucher. The reply rebuilds the rows, and tapping the trailing refresh
 * row reloads. When AppHelper.isAgentEnabled is true, tapping an order first sends a
 * GetRecvAccountInfo request and then opens DispatchBookingPaymentInfoUploadGXActivity. Otherwise
 * it opens DispatchBookingPaymentInfoUploadActivity directly. Both screens receive the order's id
 * and text as "orderid" and "info".
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DispatchBookingPaymentVoucherActivity extends BaseActivity {

	private CornerListView voucherListView;
	List voucherItems;
	
	private HashMap params;

	/**
	 * Requests GetDOOrderListForPaymentVoucher again; the reply clears voucherItems, so each call
	 * rebuilds the list instead of appending to it.
	 */
	final void loadVouchers() {
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");
		
		Handler resultHandler = SoapClient.createResultHandler(this,new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List resultList) {
						voucherItems.clear();
						// Index 0 is skipped. Each remaining element is split on commas with limit
						// -1, which keeps empty fields, so "7,Order seven" yields id "7" and text
						// "Order seven".
						for (int i = 1; i < resultList.size(); i++) {
							voucherItems.add(new String[] {((String) resultList.get(i)).toString().split(",", -1)[0],((String) resultList.get(i)).toString().split(",", -1)[1] });
						}

						final ArrayList lists = new ArrayList();
						for (int i = 0; i < voucherItems.size(); i++) {
							lists.add(((String[]) voucherItems.get(i))[1]);
						}
						Log.i("test", "size:" + lists.size());
						// The refresh entry is appended last, so position lists.size() - 1 means
						// reload. Every smaller position indexes voucherItems, which lists mirrors
						// one to one.
						lists.add(getString(R.string.i18_refresh));
						StringListAdapter adapter = new StringListAdapter(DispatchBookingPaymentVoucherActivity.this, lists);
						voucherListView.setAdapter(adapter);

						voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0,View view, int position, long id) {
								if (position == lists.size() - 1) {
									loadVouchers();
								} else {
									if(AppHelper.isAgentEnabled(DispatchBookingPaymentVoucherActivity.this))
					                {
										showDialog(0);
										// Id and text are held in finals so the nested callback
										// can still read them when the account reply comes back.
										final String orderId = ((String[]) voucherItems.get(position))[0];
										final String info = ((String[]) voucherItems.get(position))[1];
										
										// A local params map is used here, which leaves the params
										// field set by loadVouchers untouched.
										HashMap params = new HashMap();
										params.put("serviceToken", AppHelper.cachedString);
										params.put("orderID", orderId);
										Handler resultHandler = SoapClient.createResultHandler(DispatchBookingPaymentVoucherActivity.this,new SoapClient.ResultCallback() {
												@Override
												public void onStart() {
													removeDialog(0);
												}
					
												@Override
												public void onResult(List resultList) {
													ArrayList<String[]> receActData = new ArrayList();
													ArrayList<String> receActName = new ArrayList<String>();
													// Account rows start at index 2, so the reply's
													// first two elements are skipped. Each row is split
													// on semicolons with limit -1; the whole array goes
													// to receActData and field 0 to receActName, so
													// "A;x;y" adds ["A","x","y"] and "A".
													for (int i = 2; i < resultList.size(); i++) {
														receActData.add(((String)resultList.get(i)).toString().split(";", -1));
														receActName.add(((String)resultList.get(i)).toString().split(";", -1)[0]);
													}
													// A blank entry is inserted at position 0 of both
													// lists. This keeps the lists aligned, so index n
													// names the same account in each, and index 0 is an
													// empty choice.
													receActData.add(0, new String[]{"",""});
													receActName.add(0, "");
													Intent intent = new Intent(DispatchBookingPaymentVoucherActivity.this,DispatchBookingPaymentInfoUploadGXActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("orderid",orderId);
													bundle.putString("info",info);
													// ArrayList is Serializable, so the list of arrays
													// can travel in the Bundle.
													bundle.putSerializable("accountList",receActData);
													bundle.putStringArrayList("accountNameList",receActName);
													intent.putExtras(bundle);
													startActivity(intent);
												}
												@Override
												public void onBack() {
												}
											}, true);
										// The progress dialog shown above is removed by this
										// request's onStart.
										SoapClient.callSoapAsync(DispatchBookingPaymentVoucherActivity.this,
														getString(R.string.app_service_dealer), "GetRecvAccountInfo",
														params, resultHandler);
					                }
					                else
					                {
					                	Intent  intent = new Intent(DispatchBookingPaymentVoucherActivity.this,DispatchBookingPaymentInfoUploadActivity.class);
										Bundle   bundle=new Bundle();
					                	bundle.putString("orderid",((String[]) voucherItems.get(position))[0]);
					                	bundle.putString("info", ((String[]) voucherItems.get(position))[1]);
					                	intent.putExtras(bundle);
					                	startActivity(intent);
					                }
								}
							}
						});
					}
					@Override
					public void onBack() {
						loadVouchers();
					}
				}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(),
				getString(R.string.app_service_dealer), "GetDOOrderListForPaymentVoucher", params,
				resultHandler);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_list);

		voucherListView = (CornerListView) findViewById(R.id.cornerListView);

		TextView titleText = (TextView) this.findViewById(R.id.tvtitle);
		Button returnButton = (Button) this.findViewById(R.id.btnreturn);
		titleText.setText(getString(R.string.i18_bookingorder_paymentinfo_and_attachment));
		returnButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// voucherItems must exist before loadVouchers runs, because its reply clears it and then
		// fills it.
		voucherItems = new ArrayList();

		ArrayList lists = new ArrayList();
		lists.add(getString(R.string.i18_reload));
		StringListAdapter adapter = new StringListAdapter(this, lists);
		voucherListView.setAdapter(adapter);

		// Until the first reply arrives, the single row is the reload entry, so any tap reloads.
		voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				loadVouchers();
			}
		});
		loadVouchers();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored: every showDialog(0) in this class gets a cancelable progress dialog,
		// and removeDialog(0) in the callbacks discards it.
		Dialog progress = AppHelper.createDefaultProgressDialog(this);
		progress.setCancelable(true);
		return progress;
	}

}
