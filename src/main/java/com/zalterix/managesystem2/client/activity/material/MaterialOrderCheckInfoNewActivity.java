/*
 * Displays one material order from a string array passed in the intent and loads its detail lines
 * from the material service. Each header field is put in its own TextView, and tapping most of
 * them shows the full value in a long toast, so text cut off by the layout can still be read. An
 * array of exactly 18 entries triggers "GetMaterialDisbookDetailByid" with the id at index 10. The
 * reply becomes eight-field rows for AuditDetailAdapter, plus totals of quantity and of price
 * times quantity. The approval button forwards the same array and position to
 * MaterialOrderCheckAuditActivity.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.AuditDetailAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialOrderCheckInfoNewActivity extends BaseActivity {
	private TextView titleView;
	private Button backButton;
	TextView costView;
	TextView countView;
	private TextView approvalUserView;
	private TextView approvalDateView;
	private TextView approvalOpinionView;
	ListView detailList;
	/**
	 * Positional order fields from the caller: index 10 is the id sent to the service, and the
	 * others fill the header views.
	 */
	String[] orderData;
	/**
	 * Holds String[8] rows parsed from the service reply; it stays null until a reply arrives.
	 */
	ArrayList detailRows;
	AuditDetailAdapter adapter;
	/**
	 * Defaults to 0 when absent; passed through unchanged to the audit screen.
	 */
	int position;
	private HashMap params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materialorder_check_info);
		titleView = (TextView) findViewById(R.id.tvtitle);
		backButton = (Button) findViewById(R.id.btnreturn);
		titleView.setText(getString(R.string.i18_material_disbooking_check));
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		orderData = this.getIntent().getStringArrayExtra("data");
		position = this.getIntent().getIntExtra("position", 0);
		detailList = (ListView) findViewById(R.id.lv_material_detail);
		countView = (TextView) findViewById(R.id.tv_material_count);
		costView = (TextView) findViewById(R.id.tv_material_sum_cost);
		approvalUserView = (TextView) findViewById(R.id.lv_approval_user);
		approvalDateView = (TextView) findViewById(R.id.lv_approval_date);
		approvalOpinionView = (TextView) findViewById(R.id.tv_approval_opinion);

		TextView orderNumber = (TextView) findViewById(R.id.tv_material_order);
		orderNumber.setText(orderData[0]);
		orderNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[0], Toast.LENGTH_LONG).show();
			}
		});
		TextView orderDate = (TextView) findViewById(R.id.tv_material_orderdate);
		orderDate.setText(orderData[5]);
		orderDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[5], Toast.LENGTH_LONG).show();
			}
		});
		TextView makeDate = (TextView) findViewById(R.id.tv_material_makedate);
		makeDate.setText(orderData[16]);
		makeDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[16], Toast.LENGTH_LONG).show();
			}
		});
		TextView makePerson = (TextView) findViewById(R.id.tv_makeperson);
		// The creator value is placed into the i18_material_creator format string instead of being
		// shown bare.
		makePerson.setText(getString(R.string.i18_material_creator, orderData[11]));
		makePerson.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[11], Toast.LENGTH_LONG).show();
			}
		});
		TextView sourceDealer = (TextView) findViewById(R.id.tv_sourcedealer_name);
		sourceDealer.setText(orderData[2]);
		sourceDealer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[2], Toast.LENGTH_LONG).show();
			}
		});
		TextView sourceWarehouse = (TextView) findViewById(R.id.tv_sourcewarehouse_name);
		sourceWarehouse.setText(orderData[13]);
		sourceWarehouse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[13], Toast.LENGTH_LONG).show();
			}
		});
		TextView handerEmployee = (TextView) findViewById(R.id.tv_handler_employee);
		handerEmployee.setText(orderData[15]);
		handerEmployee.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[15], Toast.LENGTH_LONG).show();
			}
		});
		TextView checkedPerson = (TextView) findViewById(R.id.tv_checked_person);
		checkedPerson.setText(orderData[7]);
		checkedPerson.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[7], Toast.LENGTH_LONG).show();
			}
		});
		TextView targetDealer = (TextView) findViewById(R.id.tv_target_dealer);
		targetDealer.setText(orderData[3]);
		targetDealer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[3], Toast.LENGTH_LONG).show();
			}
		});
		TextView targetWarehouse = (TextView) findViewById(R.id.tv_target_warehouse);
		targetWarehouse.setText(orderData[14]);
		targetWarehouse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[14], Toast.LENGTH_LONG).show();
			}
		});
		findViewById(R.id.tv_parent_check);
		TextView disbookAgent = (TextView) findViewById(R.id.tv_disbook_agent);
		disbookAgent.setText(orderData[17]);
		TextView remark = (TextView) findViewById(R.id.tv_remark);
		remark.setText(orderData[12]);
		remark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MaterialOrderCheckInfoNewActivity.this, orderData[12], Toast.LENGTH_LONG).show();
			}
		});
		// Shows index 7 followed by index 6 in parentheses, so "A" and "B" display as "A(B)".
		approvalUserView.setText(orderData[7] + "(" + orderData[6] + ")");
		approvalDateView.setText(orderData[1]);
		approvalOpinionView.setText(orderData[8]);

		/***********************************************
		 * Function : 增加对应初始化detailRows
		 ***********************************************/
		if (orderData.length == 18) {
			String materialOrderId = orderData[10];
			// Dialog id 0 stays up until the onStart callback removes it.
			MaterialOrderCheckInfoNewActivity.this.showDialog(0);
			params = new HashMap();
			params.put("serviceToken", AppHelper.cachedString);
			params.put("materialOrderId", materialOrderId);
			Handler mHandler = SoapClient.createResultHandler(MaterialOrderCheckInfoNewActivity.this,
					new ResultCallback() {
						@Override
						public void onStart() {
							MaterialOrderCheckInfoNewActivity.this.removeDialog(0);
						}

						@Override
						public void onRetry() {
						}

						@Override
						public void onResult(List result) {
							// A new list is built for each reply, so rows from an earlier reply
							// are not kept.
							detailRows = new ArrayList<String[]>();
							// Element 0 of the reply is not parsed as a row, and rows start at
							// index 1.
							for (int i = 1; i < result.size(); ++i) {
								// Each reply string is split on commas into eight fields, so it
								// needs at least eight parts; any parts after the eighth are
								// dropped.
								String[] detailRow = new String[8];
								detailRow[0] = ((String) result.get(i)).split(",")[0];
								detailRow[1] = ((String) result.get(i)).split(",")[1];
								detailRow[2] = ((String) result.get(i)).split(",")[2];
								detailRow[3] = ((String) result.get(i)).split(",")[3];
								detailRow[4] = ((String) result.get(i)).split(",")[4];
								detailRow[5] = ((String) result.get(i)).split(",")[5];
								detailRow[6] = ((String) result.get(i)).split(",")[6];
								detailRow[7] = ((String) result.get(i)).split(",")[7];
								detailRows.add(detailRow);
							}

							// With no rows, the list and both totals stay as the layout left them.
							if (detailRows.size() > 0) {
								// The adapter is set before the totals are computed, so the list
								// still shows when a total fails to parse.
								adapter = new AuditDetailAdapter(detailRows, MaterialOrderCheckInfoNewActivity.this);
								detailList.setAdapter(adapter);
								// Index 4 is summed as the quantity, and index 3 times index 4 as
								// the cost. Rows ("2.5","4") and ("10","1") at [3],[4] give 5.00
								// and 20.00.
								float sumCount = 0;
								float sumCost = 0;
								try {
									for (Object obj : detailRows) {
										sumCount += Float.valueOf(((String[]) obj)[4]);
										sumCost += Float.valueOf(((String[]) obj)[3])
												* Float.valueOf(((String[]) obj)[4]);
									}
									countView.setText(MaterialOrderCheckInfoNewActivity.this.getString(
											R.string.i18_material_count, String.format("%.2f", sumCount)));
									costView.setText(MaterialOrderCheckInfoNewActivity.this
											.getString(R.string.i18_material_sum_cost, String.format("%.2f", sumCost)));
								} catch (Exception ex) {
									countView.setText(MaterialOrderCheckInfoNewActivity.this.getString(
											R.string.i18_material_count, "--"));
									costView.setText(MaterialOrderCheckInfoNewActivity.this
											.getString(R.string.i18_material_sum_cost, "--"));
								}
							}
						}
					}, true);
			SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
					"GetMaterialDisbookDetailByid", params, mHandler);

		} else {
			Toast.makeText(MaterialOrderCheckInfoNewActivity.this, getString(R.string.i18_errorinfo), Toast.LENGTH_LONG)
					.show();
		}
		TextView btnApproval = (TextView) findViewById(R.id.btn_approval);
		btnApproval.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the same order array and position to the audit screen, which reads index
				// 10 as the order id.
				Intent intent1 = new Intent(MaterialOrderCheckInfoNewActivity.this,
						MaterialOrderCheckAuditActivity.class);
				intent1.putExtra("data", orderData);
				intent1.putExtra("position", position);
				startActivity(intent1);

			}
		});

	}
}
