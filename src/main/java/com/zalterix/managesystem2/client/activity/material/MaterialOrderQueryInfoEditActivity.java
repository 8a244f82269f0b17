/*
 * Edits one material order line passed in as the string array extra "data". onCreate fills the
 * labels, count and remark from fixed indices of that array, then loadMaterialList asks the
 * material service for materials available to the order's dealer and warehouse, filtered by the
 * kind and zero radio groups, and fills the spinner with the order's current material preselected.
 * Changing either radio group reloads that list. The update button sends the selected material
 * with the typed count and remark as UpdateMaterialOrderList, and the delete button, after a
 * confirmation dialog, sends DeleteMaterialOrder; each closes the screen when its reply is handled
 * as success.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialOrderQueryInfoEditActivity extends BaseActivity {

	Spinner materialSpinner;
	TextView materialCodeView;
	TextView materialNameView;
	TextView materialPriceView;
	EditText countEdit;
	TextView minNumView;
	EditText remarkEdit;
	Button deleteButton;
	Button updateButton;

	RadioGroup kindGroup;
	RadioButton materialKindButton;
	RadioButton assetKindButton;
	RadioGroup zeroGroup;
	RadioButton zeroYesButton;
	RadioButton zeroNoButton;

	private ArrayAdapter spinnerAdapter;
	private List materialItems = new ArrayList();

	/**
	 * Order line from the intent; onCreate and the request builders read indices up to 20, so it
	 * needs at least 21 elements.
	 */
	String[] orderData;
	/**
	 * Materials from the latest reply, each eight strings; spinner positions index into it
	 * directly, so the list and the spinner's items are rebuilt together.
	 */
	ArrayList materialList;
	/**
	 * Replaced with a new map before each request.
	 */
	HashMap requestParams;


	/**
	 * Each radio group becomes a flag, "1" when the material-kind or zero-yes button is checked
	 * and "0" otherwise; dealer and warehouse come from order fields 5 and 7.
	 */
	private void loadMaterialList() {
		String materialkind = materialKindButton.isChecked() ? "1" : "0";
		final String dealercode = orderData[5];
		final String orderWarehouseid = orderData[7];
		String showzero = zeroYesButton.isChecked() ? "1" : "0";

		showDialog(0);

		requestParams = new HashMap<String, String>();
		requestParams.put("serviceToken", AppHelper.cachedString);
		requestParams.put("materialKind", materialkind);
		requestParams.put("orderDealerId", dealercode);
		requestParams.put("orderWarehouseid", orderWarehouseid);
		requestParams.put("showzero", showzero);

		Log.i("result", "serviceToken: [hidden]");

		// 处理返回消息
		Handler resultHandler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List result) {

						// Created once and then cleared, so the list object the spinner listener
						// reads is refilled in place.
						if (materialList == null) {
							materialList = new ArrayList();
						}

						materialList.clear();

						// Element 0 of the reply is skipped; each later element is split on commas
						// and must have at least eight fields.
						for (int i = 1; i < result.size(); i++) {
							String[] data = ((String)result.get(i)).split(",");

							materialList.add(
									new String[]{data[0], data[1], data[2], data[3],
											data[4], data[5], data[6], data[7]
									});
						}

						// specialIndex ends as the last material whose field 0 equals order field
						// 13, and stays 0, the first entry, when none matches.
						String materialId = orderData[13];

						List<String> displayItems = new ArrayList<String>();
						int specialIndex = 0;

						for (int i=0;i<materialList.size();i++) {
							displayItems.add(((String[])materialList.get(i))[2]);
							String code = ((String[])materialList.get(i))[0];

							if (code.equals(materialId)) {
								specialIndex = i;
							}
						}

						// The spinner shows field 2 of each material, in the same order as
						// materialList.
						spinnerAdapter = new ArrayAdapter(MaterialOrderQueryInfoEditActivity.this, R.layout.mspinnerstyle, displayItems);
						materialSpinner.setAdapter(spinnerAdapter);
						materialSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView parent, View view, int position, long ID) {
								// Shows field 3 as code, 2 as name, 7 as price and 4 as minimum
								// count, replacing the values onCreate took from orderData.
								String[] selectedMaterial = (String[])materialList.get(position);

								materialCodeView.setText(getResources().getString(R.string.i18_materialcode) + "：" + selectedMaterial[3]);
								materialNameView.setText(getResources().getString(R.string.i18_materialname_colon) + selectedMaterial[2]);
								materialPriceView.setText(getResources().getString(R.string.i18_materialprice_colon) + selectedMaterial[7]);
								minNumView.setText(getResources().getString(R.string.i18_min_pre_num) + selectedMaterial[4]);
							}

							@Override
							public void onNothingSelected(AdapterView parent) {
							}
						});

						// Selecting the order's own material makes the listener refresh the labels
						// from the service data.
						materialSpinner.setSelection(specialIndex);

					}

					@Override
					public void onRetry() {
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_material), "GetMaterialDisbookMaterialinfoBy",
				requestParams, resultHandler);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materialorder_info_edit);

		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_query_material_order_info_edit));
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		orderData = this.getIntent().getStringArrayExtra("data");
		// A missing or empty array closes the screen before any view is read.
		if (orderData == null || orderData.length == 0) {
			finish();
			return;
		}

		materialSpinner = (Spinner) this.findViewById(R.id.sp_material);

		materialCodeView = (TextView) findViewById(R.id.tv_material_code);
		materialNameView = (TextView) findViewById(R.id.tv_material_name);
		materialPriceView = (TextView) findViewById(R.id.tv_material_price);
		countEdit = (EditText) findViewById(R.id.et_num);
		minNumView = (TextView) findViewById(R.id.tv_min_num);
		remarkEdit = (EditText) findViewById(R.id.et_remark);
		deleteButton = (Button) findViewById(R.id.tv_delete);
		updateButton = (Button) findViewById(R.id.tv_update);

		kindGroup = (RadioGroup) findViewById(R.id.rg_material_kind);
		materialKindButton = (RadioButton) findViewById(R.id.rb_kind_material);
		assetKindButton = (RadioButton) findViewById(R.id.rb_kind_asset);
		zeroGroup = (RadioGroup) findViewById(R.id.rg_material_zero);
		zeroYesButton = (RadioButton) findViewById(R.id.rb_zero_yes);
		zeroNoButton = (RadioButton) findViewById(R.id.rb_zero_no);

		// Initial labels come from the order itself: field 16 code, 15 name, 17 price, 19 minimum,
		// 20 count and 10 remark.
		materialCodeView.setText(getResources().getString(R.string.i18_materialcode) + "：" + orderData[16]);
		materialNameView.setText(getResources().getString(R.string.i18_materialname_colon) + orderData[15]);
		materialPriceView.setText(getResources().getString(R.string.i18_materialprice_colon) + orderData[17]);
		minNumView.setText(getResources().getString(R.string.i18_min_pre_num) + orderData[19]);
		countEdit.setText(orderData[20]);

		remarkEdit.setText(orderData[10]);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MaterialOrderQueryInfoEditActivity.this);
				final MaterialOrderQueryInfoEditActivity activity = MaterialOrderQueryInfoEditActivity.this;
				builder
					.setTitle(activity.getString(R.string.i18_message_from_app))//设置对话框的标题
					.setMessage(R.string.i18_sure_delete)//设置对话框的内容
					//设置对话框的按钮
					.setPositiveButton(activity.getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Field 11 of the order line is the order id the service deletes.
							final String materialOrderId = orderData[11];

							showDialog(0);

							requestParams = new HashMap<String, String>();
							requestParams.put("serviceToken", AppHelper.cachedString);
							requestParams.put("materialOrderId", materialOrderId);

							Log.i("result", "serviceToken: [hidden]");

							// 处理返回消息
							Handler resultHandler = SoapClient.createResultHandler(activity,
									new SoapClient.ResultCallback() {

										@Override
										public void onStart() {
											removeDialog(0);
										}

										@Override
										public void onResult(List result) {

											// Any reply that reaches onResult is shown as a
											// successful delete and closes the screen.
											Toast.makeText(activity,
													R.string.i18_delete_success, Toast.LENGTH_SHORT).show();

											finish();
										}

										@Override
										public void onRetry() {
										}
									}, true);

							SoapClient.callSoapAsync(activity.getApplicationContext(),
									activity.getString(R.string.app_service_material), "DeleteMaterialOrder",
									requestParams, resultHandler);

						}

					});
				//使用builder创建出对话框对象
				AlertDialog dialog = builder.create();
				//显示对话框
				dialog.show();
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String materialOrderId = orderData[11];
				String remark = remarkEdit.getText().toString();
				String count = countEdit.getText().toString().trim();

				// Returns -1 when the spinner has no items, for example before the first material
				// reply arrives, and then nothing is sent.
				int selectedPosition = materialSpinner.getSelectedItemPosition();
				if (selectedPosition < 0) {
					return;
				}
				String[] selectedObj = (String[])materialList.get(selectedPosition);

				// The service takes a JSON array of material entries; this screen always sends
				// exactly one, built from fields 0, 4 and 7 of the selected material plus the
				// count as typed text.
				JsonObject selectedItem = new JsonObject();

				selectedItem.addProperty("Materialinfoid", selectedObj[0]);
				selectedItem.addProperty("Mindispatchcount", selectedObj[4]);
				selectedItem.addProperty("Materialprice", selectedObj[7]);
				selectedItem.addProperty("Materialcount", count);

				JsonArray materialListJson = new JsonArray();

				materialListJson.add(selectedItem);

				final MaterialOrderQueryInfoEditActivity activity = MaterialOrderQueryInfoEditActivity.this;
				showDialog(0);

				requestParams = new HashMap<String, String>();
				requestParams.put("serviceToken", AppHelper.cachedString);
				requestParams.put("materialOrderId", materialOrderId);
				requestParams.put("remark", remark);
				requestParams.put("materialListJson", materialListJson.toString());

				Log.i("result", "serviceToken: [hidden]");

				// 处理返回消息
				Handler resultHandler = SoapClient.createResultHandler(activity,
						new SoapClient.ResultCallback() {

							@Override
							public void onStart() {
								removeDialog(0);
							}

							@Override
							public void onResult(List result) {

								// With no element at index 1 the screen stays open; otherwise that
								// element is shown as the message and the screen closes.
								if (result == null || result.size() <= 1) {
								} else {
									Toast.makeText(activity,
											(CharSequence)result.get(1), Toast.LENGTH_SHORT).show();

									finish();
								}
							}

							@Override
							public void onRetry() {
							}
						}, true);

				SoapClient.callSoapAsync(activity.getApplicationContext(),
						activity.getString(R.string.app_service_material), "UpdateMaterialOrderList",
						requestParams, resultHandler);

			}
		});

		// Every change to either group fetches the material list again with the new flags.
		kindGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				loadMaterialList();
			}
		});

		zeroGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				loadMaterialList();
			}
		});

		// The first load uses whichever radio buttons the layout leaves checked.
		loadMaterialList();
	}

}
