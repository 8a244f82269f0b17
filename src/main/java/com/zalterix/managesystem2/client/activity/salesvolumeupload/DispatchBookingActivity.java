/*
 * Builds and submits a transfer order for a dealer. Ordering and supplying warehouses come from
 * the launching Intent, and so does the ordering account when that extra is present. The order
 * code, payment types and the supplying warehouse's ware catalogue come from SOAP calls to the
 * dealer service. Depending on the agent flags, contact addresses or receiving addresses also come
 * from that service. onCreate wires every listener and then calls loadOrderCodeAndPayTypes, while
 * choosing a supply warehouse reloads the catalogue and resets the ware list. The OK button
 * validates the form, saves the chosen auditors to settings and sends everything to InsertDOOrder
 * in one call.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.adapter.SearchableStringAdapter;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.ItemListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 经销商登记调拨订货页面
 */
public class DispatchBookingActivity extends BaseActivity {

	/**
	 * Filled from the first data entry of the GetDOOrdercodeAndPayType reply; the OK button
	 * refuses to submit while it is null or empty.
	 */
	private String orderCode;
	/**
	 * Payment type IDs, aligned by index with the entries of payTypeSpinner, so a spinner position
	 * maps straight to an ID.
	 */
	private List payTypeIds;
	/**
	 * Shared by two replies: holds the entries after the first from either the order-code load or
	 * the ware-catalogue load, whichever arrived last.
	 */
	List wareRows;
	private TextView amountView;
	Spinner bookWarehouseSpinner;
	Spinner supplyWarehouseSpinner;
	Spinner goodsAddressSpinner; // 收货地址
	Spinner bookAccountSpinner; // 订货户头
	Spinner contactAddressSpinner; // 联系地址下拉列表
	Spinner payTypeSpinner;
	private EditText contactNameEdit; // 联系人
	private EditText contactTelEdit; // 联系电话
	private EditText contactAddressEdit; // 详细地址
	private View goodsAddressView; // 收货地址容器
	private View contactNameView; // 联系人容器
	private View contactTelView; // 联系电话容器
	private View contactAddressView; // 地址容器
	private View bookAccountView; // 订货户头容器
	private EditText remarkEdit;
	private TextView auditNameView; // 审核
	private Button selectAuditButton;
	/**
	 * Arguments of the most recent SOAP call; every call builds a new map, so no request carries
	 * values left over from an earlier one.
	 */
	private HashMap params;
	/**
	 * Ordering warehouse IDs from fillPairSpinner, aligned by position with bookWarehouseSpinner's
	 * labels.
	 */
	private String[] warehouseIds;
	/**
	 * Supplying warehouse IDs, aligned by position with supplyWarehouseSpinner; read both when a
	 * warehouse is selected and when the order is submitted.
	 */
	private String[] supplyWarehouseIds;
	/**
	 * Stays null unless the Intent carries "bookdealeraccount"; onBookAccountSelected and the OK
	 * button read it only when agentEnabled is set.
	 */
	private String[] bookAccountIds;
	/**
	 * Address IDs from GetGxReceiveAddress, aligned by position with contactNames, contactPhones
	 * and contactAddresses.
	 */
	String[] contactAddressIds;
	private String[] bookDealerExtras; // 下单对象扩展信息
	String[] receiveDealerIds; // 收货地址对照的经销商ID
	String[] contactNames;
	String[] contactPhones;
	String[] contactAddresses;
	ItemListAdapter wareAdapter;
	AutoCompleteTextView wareNameView;
	EditText wareCountEdit;
	/**
	 * Maps a ware name, exactly as typed in wareNameView, to the other two fields of its catalogue
	 * row; the add button accepts only names found here.
	 */
	HashMap wareInfoMap;
	// 新增商品的信息列表(商品名称，数量，商品ID，零售价)
	ArrayList wareItems;
	/**
	 * Recomputes the total amount on any message; it is also handed to each new wareAdapter.
	 */
	Handler amountHandler;
	private Button clearButton;
	private Button addButton;
	CornerListView wareListView;
	private String auditIds; // 审核人id
	/**
	 * Copied from the "bookdealertype" extra; "2" picks the parent-audit settings key and sends
	 * the auditors as parentauditer instead of thisauditer.
	 */
	private String bookDealerType;
	private boolean agentEnabled = false; // 代理商专用，是否启用代理商专用参数
	private boolean agentRestricted = false; // 是否需要选择收货地址

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is read as a new set of auditors; any other result leaves the current
		// names and IDs unchanged.
		if (resultCode == 1) {
			// 获取审核人姓名和id
			this.auditNameView.setText(data.getExtras().getString("auditnames"));
			this.auditIds = data.getExtras().getString("auditids");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_dispatchbook);

		// The flags choose one of three layouts: agentEnabled shows contact and account fields,
		// agentRestricted (checked only when agentEnabled is off) shows the receiving-address
		// spinner, and with neither flag all of these stay hidden.
		agentEnabled = AppHelper.isAgentEnabled(this);
		agentRestricted = AppHelper.isAgentRestricted(this);

		TextView bookDealerTextView = (TextView) findViewById(R.id.tv_bookdealer);
		TextView supplyDealerTextView = (TextView) findViewById(R.id.tv_supplydealer);
		bookWarehouseSpinner = (Spinner) findViewById(R.id.spin_bookwarehouse);
		supplyWarehouseSpinner = (Spinner) findViewById(R.id.spin_supplywarehouse);
		payTypeSpinner = (Spinner) findViewById(R.id.spin_paytype);
		remarkEdit = (EditText) findViewById(R.id.et_remark);
		goodsAddressSpinner = (Spinner) findViewById(R.id.spin_goods_address);
		goodsAddressView = (View) findViewById(R.id.view_goods_address);
		contactNameView = findViewById(R.id.view_contact_name);
		contactTelView = findViewById(R.id.view_contact_tel);
		contactAddressView = findViewById(R.id.view_contact_address);
		bookAccountView = findViewById(R.id.view_book_acount);
		bookAccountSpinner = (Spinner) findViewById(R.id.spin_book_account);
		contactAddressSpinner = (Spinner) findViewById(R.id.spin_contact_address);
		contactNameEdit = (EditText) findViewById(R.id.et_contact_name);
		contactTelEdit = (EditText) findViewById(R.id.et_contact_tel);
		contactAddressEdit = (EditText) findViewById(R.id.et_contact_address);

		if (agentEnabled) { // 新的代理商客户,需要显示联系人、地址等信息
			contactNameView.setVisibility(View.VISIBLE);
			contactTelView.setVisibility(View.VISIBLE);
			contactAddressView.setVisibility(View.VISIBLE);
			bookAccountView.setVisibility(View.VISIBLE);

			bookAccountSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView parent,
								View view, int position, long id) {
							onBookAccountSelected(position);
						}

						@Override
						public void onNothingSelected(AdapterView parent) {
						}
					});

			contactAddressSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView parent,
								View view, int position, long id) {
							// Fills the contact name and phone only when the parallel arrays reach
							// the selected position.
							if (contactAddressSpinner != null
									&& contactNames.length > position
									&& contactPhones != null
									&& contactPhones.length > position) {
								// 填入所选地址对应的联系人和联系电话
								contactNameEdit.setText(contactNames[position]);
								contactTelEdit.setText(contactPhones[position]);
							}
						}

						@Override
						public void onNothingSelected(AdapterView parent) {
						}
					});

			String bookdealerid = getIntent().getStringExtra("bookdealerid");
			// Returning here skips the rest of onCreate, including the ware widgets, the OK button
			// and the order-code load.
			if (TextUtils.isEmpty(bookdealerid)) {
				Toast.makeText(this, "订货单位id获取失败", Toast.LENGTH_SHORT).show();
				return;
			}

			showDialog(0);
			this.params = new HashMap();
			this.params
					.put("serviceToken", AppHelper.cachedString);
			this.params.put("receivedealerid", bookdealerid);
			Handler handler = SoapClient.createResultHandler(this,
					new SoapClient.ResultCallback() {
						@Override
						public void onStart() {
							removeDialog(0);
						}

						@Override
						public void onRetry() {
						};

						@Override
						public void onResult(List list) {
							// Each entry after the first is "id||name||phone||address"; an entry
							// "A7||n||t||addr" puts A7 in contactAddressIds[0] and addr in the
							// spinner's first row. A reply with no data entries keeps the previous
							// arrays and adapter.
							if (list != null && list.size() > 1) {
								contactAddressIds = new String[list.size() - 1];
								contactNames = new String[list.size() - 1];
								contactPhones = new String[list.size() - 1];
								contactAddresses = new String[list.size() - 1];
								for (int i = 1; i < list.size(); i++) {
									String data = (String) list.get(i);
									String[] attrs = data.split("\\|\\|");
									contactAddressIds[i - 1] = attrs[0];
									contactNames[i - 1] = attrs[1];
									contactPhones[i - 1] = attrs[2];
									contactAddresses[i - 1] = attrs[3];
								}
								// The spinner shows full addresses, and its selected position
								// indexes all four parallel arrays.
								ArrayAdapter adapter = new ArrayAdapter(
										DispatchBookingActivity.this,
										R.layout.item_spinner_multi_line,
										R.id.tv_content, contactAddresses);
								adapter.setDropDownViewResource(R.layout.item_spinner_multi_line);
								contactAddressSpinner.setAdapter(adapter);
							}
						}

						@Override
						public void onBack() {
							finish();
						}
					}, true);
			SoapClient.callSoapAsync(getApplicationContext(),
					getString(R.string.app_service_dealer),
					"GetGxReceiveAddress", this.params, handler);
		} else if (agentRestricted) {
			goodsAddressView.setVisibility(View.VISIBLE);
			String bookdealerid = getIntent().getStringExtra("bookdealerid");
			if (TextUtils.isEmpty(bookdealerid)) {
				Toast.makeText(this, "订货单位id获取失败", Toast.LENGTH_SHORT).show();
				return;
			}

			this.params = new HashMap();
			this.params
					.put("serviceToken", AppHelper.cachedString);
			this.params.put("receivedealerid", bookdealerid);
			Handler handler = SoapClient.createResultHandler(this,
					new SoapClient.ResultCallback() {
						@Override
						public void onStart() {
							removeDialog(0);
						}

						@Override
						public void onRetry() {
						};

						@Override
						public void onResult(List list) {
							// Reply entry 1 holds every receiving address in one string, which
							// fillPairSpinnerIds parses into labels and dealer IDs.
							if (list != null && list.size() > 1) {
								// [1]为收货地址
								String receiveAddress = (String) list.get(1);
								receiveDealerIds = fillPairSpinnerIds(
										goodsAddressSpinner, receiveAddress);
							}
						}

						@Override
						public void onBack() {
						}
					}, false);
			SoapClient.callSoapAsync(getApplicationContext(),
					getString(R.string.app_service_dealer),
					"GetReceiveAddress", this.params, handler);
		} else {
			contactNameView.setVisibility(View.GONE);
			contactTelView.setVisibility(View.GONE);
			contactAddressView.setVisibility(View.GONE);
			bookAccountView.setVisibility(View.GONE);
			goodsAddressView.setVisibility(View.GONE);
		}

		// Attached before the spinner is filled further down; each selection reloads the ware
		// catalogue for the chosen warehouse.
		supplyWarehouseSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView parent, View view,
							int position, long id) {
						showDialog(0);
						// The ID is taken by the spinner's current position from
						// supplyWarehouseIds.
						String warehouseid = supplyWarehouseIds[supplyWarehouseSpinner
								.getSelectedItemPosition()];
						String bookdealerid = getIntent().getStringExtra(
								"bookdealerid");
						params = new HashMap();
						params.put("serviceToken",
								AppHelper.cachedString);
						params.put("dealerid", bookdealerid);
						params.put("warehouseid", warehouseid);
						Handler handler = SoapClient.createResultHandler(
								DispatchBookingActivity.this,
								new SoapClient.ResultCallback() {
									@Override
									public void onStart() {
										removeDialog(0);
									}

									@Override
									public void onRetry() {
									};

									@Override
									public void onResult(List list) {
										// Only the first data entry is used: a ';'-separated list
										// of "name,field1,field2" rows. For example
										// "Tea,W01,12.5;Rice,W02,3;" gives the suggestions [Tea,
										// Rice] and maps Tea to [W01, 12.5]. The empty piece after
										// a trailing ';' is skipped.
										wareRows = new ArrayList();
										for (int i = 1; i < list.size(); i++) {
											wareRows.add(list.get(i));
										}
										String[] warehouseRows = ((String) wareRows
												.get(0)).split(";");
										wareInfoMap = new HashMap();
										ArrayList list3 = new ArrayList();
										for (int i = 0; i < warehouseRows.length; i++) {
											if (!warehouseRows[i].equals("")) {
												list3.add(warehouseRows[i]
														.split(",")[0]);
												wareInfoMap
														.put(warehouseRows[i]
																.split(",")[0],
																new String[] {
																		warehouseRows[i]
																				.split(",")[1],
																		warehouseRows[i]
																				.split(",")[2] });
											}
										}
										SearchableStringAdapter wareadapter = new SearchableStringAdapter(
												DispatchBookingActivity.this,
												list3);
										wareNameView.setAdapter(wareadapter);
										// A threshold of 1 shows suggestions from the first typed
										// character.
										wareNameView.setThreshold(1);

										// A new catalogue discards the wares added so far: a fresh
										// wareItems list and adapter replace the old ones, and the
										// total is recomputed to zero.
										wareItems = new ArrayList();
										wareAdapter = new ItemListAdapter(
												DispatchBookingActivity.this,
												wareItems);
										wareListView.setAdapter(wareAdapter);
										wareAdapter.setHandler(amountHandler);
										amountHandler.sendEmptyMessage(0);
									}

									@Override
									public void onBack() {
										finish();
									}
								}, true);
						SoapClient.callSoapAsync(
								getApplicationContext(),
								getString(R.string.app_service_dealer),
								"GetWaresListForBookByWareshouseid", params,
								handler);

						// The clear and add listeners are set inside the selection handler, so the
						// buttons only get them once a supply warehouse has been selected, and
						// each later selection replaces them.
						clearButton
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										wareAdapter.clear();
										wareListView.adjustHeight();
										amountHandler.sendEmptyMessage(0); // 更新总金额
									}
								});

						addButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// 不允许重复添加同一商品
								boolean waresalesNameIsRepeat = true;
								Log.i("resut", "waressales:"
										+ wareNameView.getText().toString());

								// 判断是否合法
								if (!wareInfoMap.containsKey(wareNameView
										.getText().toString())
										|| wareNameView.getText()
												.toString().equals("")
										|| wareCountEdit.getText().toString()
												.equals("")) {
									waresalesNameIsRepeat = false;// 条件不满足,不会导致下面的for循环判断
								} else {
									for (String[] item : (ArrayList<String[]>) wareItems) {
										// 如果已有该商品则不能再加入
										if (item[0].equals(wareNameView
												.getText().toString()))
											waresalesNameIsRepeat = false;// 若存在相同项
									}
								}

								if (waresalesNameIsRepeat) {
									// Each row is [name, count, catalogue field 1, catalogue field
									// 2]. The OK button sends index 2 with the count, and
									// amountHandler multiplies the count by index 3.
									wareAdapter
											.add(new String[] {
													wareNameView.getText()
															.toString(),
													wareCountEdit.getText()
															.toString(),
													((String[]) wareInfoMap
															.get(wareNameView
																	.getText()
																	.toString()))[0],
													((String[]) wareInfoMap
															.get(wareNameView
																	.getText()
																	.toString()))[1] });
									wareListView.adjustHeight();
									amountHandler.sendEmptyMessage(0);
									// 每次添加完成后清空商品名称框和数量框
									wareNameView.setText("");
									wareCountEdit.setText("");
								}

							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView parent) {
					}
				});
		String bookDealerExtra = getIntent()
				.getStringExtra("bookdealerextra");
		// Split on "||" into groups of four entries per account, which onBookAccountSelected reads
		// by position.
		if (bookDealerExtra != null && !bookDealerExtra.isEmpty()) {
			bookDealerExtras = bookDealerExtra.split("\\|\\|");
		}

		wareNameView = (AutoCompleteTextView) findViewById(R.id.actv_waressales_name);
		wareCountEdit = (EditText) findViewById(R.id.et_waressales_count);
		clearButton = (Button) findViewById(R.id.btn_waressales_clear);
		addButton = (Button) findViewById(R.id.btn_waressales_add);
		wareListView = (CornerListView) findViewById(R.id.clv_waressales);

		auditNameView = (TextView) findViewById(R.id.tvAudit);
		selectAuditButton = (Button) findViewById(R.id.btnSelectAudit);
		amountView = (TextView) findViewById(R.id.tvAmount);

		final Button btnok = (Button) findViewById(R.id.btn_ok);
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnretrun = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(this.getString(R.string.i18_dispatchbook_order));

		bookDealerTextView.setText(getIntent().getStringExtra("bookdealer"));
		supplyDealerTextView.setText(getIntent().getStringExtra("supplydealer"));
		this.bookDealerType = getIntent().getStringExtra("bookdealertype");

		// The m89 privilege overrides the type given in the Intent.
		if(AppHelper.hasFuncPrivilege(this, "m89")){
			this.bookDealerType = "2";
		}
		
		
		// Both extras are required here, because fillPairSpinner calls split on its argument
		// directly.
		warehouseIds = fillPairSpinner(bookWarehouseSpinner, getIntent()
				.getStringExtra("bookwarehouse"));
		supplyWarehouseIds = fillPairSpinner(supplyWarehouseSpinner,
				getIntent().getStringExtra("supplywarehouse"));

		if (getIntent().hasExtra("bookdealeraccount")) {
			bookAccountIds = fillPairSpinner(bookAccountSpinner, getIntent()
					.getStringExtra("bookdealeraccount"));
		}
		// Runs for the first account before the user touches the spinner; it returns at once when
		// agentEnabled is off or no accounts were loaded.
		onBookAccountSelected(0);

		String prevAudits = "";

		// Saved auditors are kept apart for type "2" and for other types, under
		// DispatchBookingParentAudit and DispatchBookingAudit.
		if (bookDealerType != null && bookDealerType.equals("2")) {
			prevAudits = AppHelper.getSettings(DispatchBookingActivity.this)
					.getString("DispatchBookingParentAudit", "");
		} else {
			prevAudits = AppHelper.getSettings(DispatchBookingActivity.this)
					.getString("DispatchBookingAudit", "");
		}
		String[] arrays;
		if (prevAudits != null && !prevAudits.equals("")) {
			// Stored as "names;;ids". The limit -1 keeps a trailing empty piece, so "X;;" gives
			// ["X", ""] and is ignored, while "X;;12" restores the name X and the id 12.
			arrays = prevAudits.split(";;", -1);
			if (arrays.length == 2 && arrays[1] != null
					&& !arrays[1].equals("")) {
				auditNameView.setText(arrays[0]);
				auditIds = arrays[1];
			}
		}

		this.selectAuditButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(DispatchBookingActivity.this,
						SelectAuditActivity.class);
				Bundle bundle = new Bundle();
				// The current names, IDs and dealer type go to SelectAuditActivity; its answer
				// comes back through onActivityResult under request code 0.
				bundle.putString("auditname", auditNameView.getText()
						.toString());
				bundle.putString("auditid", auditIds);
				bundle.putString("bookdealertype", bookDealerType);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			}
		});

		btnretrun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View viewClicked) {
				// Checks run in order and stop at the first failure with a toast: order code,
				// ordering dealer, supplying dealer, both warehouses, at least one ware, then the
				// agent-only account and address.
				if (orderCode == null || orderCode.equals("")) {
					Toast.makeText(
							DispatchBookingActivity.this,
							DispatchBookingActivity.this
									.getString(R.string.i18_get_ordercode_fail_retry),
							Toast.LENGTH_SHORT).show();
					return;
				}
				String bookdealerid = getIntent().getStringExtra("bookdealerid");
				if (bookdealerid == null || bookdealerid.equals("")) {
					Toast.makeText(
							DispatchBookingActivity.this,
							DispatchBookingActivity.this
									.getString(R.string.i18_get_bookdealer_fail_retry),
							Toast.LENGTH_SHORT).show();
					return;
				}
				final String supplyDealerId = getIntent().getStringExtra(
						"supplydealerid");
				if (supplyDealerId == null || supplyDealerId.equals("")) {
					Toast.makeText(
							DispatchBookingActivity.this,
							DispatchBookingActivity.this
									.getString(R.string.i18_get_supplydealerfial_retry),
							Toast.LENGTH_SHORT).show();
					return;
				}
				final String bookWarehouseId = bookWarehouseSpinner
						.getSelectedItemPosition() != -1 ? warehouseIds[bookWarehouseSpinner
						.getSelectedItemPosition()] : null;
				if (bookWarehouseId == null || bookWarehouseId.equals("")) {
					Toast.makeText(
							DispatchBookingActivity.this,
							DispatchBookingActivity.this
									.getString(R.string.i18_please_select_bookwarehouse),
							Toast.LENGTH_SHORT).show();
					return;
				}
				final String supplyWarehouseId = supplyWarehouseSpinner
						.getSelectedItemPosition() != -1 ? supplyWarehouseIds[supplyWarehouseSpinner
						.getSelectedItemPosition()] : null;
				if (supplyWarehouseId == null || supplyWarehouseId.equals("")) {
					Toast.makeText(
							DispatchBookingActivity.this,
							DispatchBookingActivity.this
									.getString(R.string.i18_please_select_supplywarehouse),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// An unselected payment type does not block submission; it is sent as "".
				String payTypeId = payTypeSpinner.getSelectedItemPosition() != -1 ? (String) payTypeIds
						.get(payTypeSpinner.getSelectedItemPosition()) : "";

				if (wareItems.size() == 0) {
					Toast.makeText(
							DispatchBookingActivity.this,
							DispatchBookingActivity.this
									.getString(R.string.i18_please_add_wares),
							Toast.LENGTH_SHORT).show();
					return;
				}

				String bookAccountId = ""; // 订货户头id
				String receiveAddressId = "";
				if (agentEnabled) {
					bookAccountId = bookAccountSpinner
							.getSelectedItemPosition() != -1 ? bookAccountIds[bookAccountSpinner
							.getSelectedItemPosition()] : "";

					// An empty account ID blocks submission only when the spinner has entries;
					// with no accounts, "" is sent.
					if (TextUtils.isEmpty(bookAccountId)
							&& bookAccountSpinner.getAdapter() != null
							&& bookAccountSpinner.getAdapter().getCount() > 0) {
						Toast.makeText(DispatchBookingActivity.this,
								R.string.i18_please_select_bookaccount,
								Toast.LENGTH_SHORT).show();
						return;
					}

					receiveAddressId = contactAddressSpinner
							.getSelectedItemPosition() != -1 ? contactAddressIds[contactAddressSpinner
							.getSelectedItemPosition()] : "";
					// The same rule as for the account: the address is required only when the
					// address spinner has entries.
					if (TextUtils.isEmpty(receiveAddressId)
							&& contactAddressSpinner.getAdapter() != null
							&& contactAddressSpinner.getAdapter().getCount() > 0) {
						Toast.makeText(DispatchBookingActivity.this,
								R.string.i18_phone_address_null,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// Auditors are saved before the request is sent, so they are restored next time
				// even if the submission fails.
				SharedPreferences.Editor auditEditor = null;
				if (bookDealerType != null && bookDealerType.equals("2")) {
					auditEditor = AppHelper
							.getSettingsEditor(DispatchBookingActivity.this);
					auditEditor.putString("DispatchBookingParentAudit",
							auditNameView.getText() + ";;" + (auditIds == null ? "" : auditIds)).commit();
				} else {
					auditEditor = AppHelper
							.getSettingsEditor(DispatchBookingActivity.this);
					auditEditor.putString("DispatchBookingAudit",
							auditNameView.getText() + ";;" + (auditIds == null ? "" : auditIds)).commit();
				}

				String wareListString = "";
				// Each ware becomes "id,count;", so two wares give a string such as
				// "W01,3;W02,1;".
				for (String[] item : (ArrayList<String[]>) wareItems) {
					wareListString += item[2] + "," + item[1] + ";";
				}

				params = new HashMap();
				params.put("serviceToken",
						AppHelper.cachedString);
				params.put("ordercode", orderCode);
				params.put("bookdealerid", bookdealerid);
				params.put("bookwarehouseid", bookWarehouseId);
				params.put("supplydealerid", supplyDealerId);
				params.put("supplywarehouseid", supplyWarehouseId);
				params.put("paytypeid", payTypeId);
				params.put("wareListString", wareListString);

				// For type "2", thisauditer is put explicitly as null and the auditors go to
				// parentauditer.
				if (bookDealerType != null && bookDealerType.equals("2")) {
					params.put("thisauditer", null);
					params.put("parentauditer", auditIds);
				} else {
					params.put("thisauditer", auditIds);
				}

				// 如果用户没有填写备注，则赋值为空
				params.put("remark", remarkEdit.getText().toString());
				if (agentEnabled) { // 代理商特殊参数
					String address = "";
					try {
						// The address is URL-encoded as UTF-8; if encoding throws, "" is sent
						// instead.
						address = URLEncoder.encode(contactAddressEdit
								.getText().toString().trim(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params.put("contactname", contactNameEdit.getText()
							.toString().trim());
					params.put("contactphone", contactTelEdit.getText()
							.toString().trim());
					params.put("contactaddress", address);
					params.put("Orderaccountid", bookAccountId);
					params.put("recivieaddressid", receiveAddressId);
				} else if (agentRestricted) {
					// When no receiving addresses were loaded, an empty receivedealerid is sent;
					// when there are some, one must be selected.
					if (receiveDealerIds != null && receiveDealerIds.length > 0) {
						int position = goodsAddressSpinner
								.getSelectedItemPosition();
						if (position == -1) {
							Toast.makeText(DispatchBookingActivity.this, "请选择收货地址",
									Toast.LENGTH_SHORT).show();
							return;
						}
						String receiveDealerId = receiveDealerIds[position];
						params.put("receivedealerid", receiveDealerId);
					} else {
						params.put("receivedealerid", "");
					}
				}

				DispatchBookingActivity.this.showDialog(0);
				Handler handler = SoapClient.createResultHandler(
						DispatchBookingActivity.this,
						new SoapClient.ResultCallback() {
							@Override
							public void onStart() {
								removeDialog(0);
								btnok.setClickable(true);
							}

							@Override
							public void onRetry() {
								removeDialog(0);
							}

							@Override
							public void onResult(List list) {
								// The reply's entry 1 is shown as a message. Either button closes
								// this screen, and the negative one first opens
								// DispatchBookingPaymentVoucherActivity.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										DispatchBookingActivity.this);
								builder.setTitle(
										getString(R.string.i18_message_from_app))
										.setMessage(((String) list.get(1)).toString())
										.setNegativeButton(getString(R.string.i18_upload_attachment), new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												Intent intent = new Intent(DispatchBookingActivity.this, DispatchBookingPaymentVoucherActivity.class);
												startActivity(intent);
												finish();												
											}
										})
										.setPositiveButton(
												getString(R.string.i18_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														finish();
													}
												});

								builder.create().show();
							}

							@Override
							public void onBack() {
								removeDialog(0);
							}
						}, false);
				SoapClient.callSoapAsync(
						DispatchBookingActivity.this.getApplicationContext(),
						DispatchBookingActivity.this
								.getString(R.string.app_service_dealer),
						"InsertDOOrder", DispatchBookingActivity.this.params,
						handler);
			}
		});

		// Created on the main thread in onCreate, so handleMessage runs there and may update
		// amountView. The total is the sum of count times price, e.g. 3 × 12.5 plus 2 × 4 gives
		// 45.5.
		amountHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				float totalAmount = 0;
				for (String[] item : (ArrayList<String[]>) wareItems) {
					totalAmount += Float.parseFloat(item[1])
							* Float.parseFloat(item[3]);
				}
				amountView.setText(getString(R.string.i18_amount) + ":"
						+ totalAmount);
			}
		};

		// Called last, after every widget and listener has been wired.
		loadOrderCodeAndPayTypes();
	}

	/**
	 * The input alternates id and label: "a||A||b||B" gives ids [a, b] and labels [A, B]. An odd
	 * trailing piece is dropped because length / 2 rounds down, and the first item is always
	 * selected.
	 */
	private String[] fillPairSpinner(Spinner spin, String data) {
		String[] accountAttrs = data.split("\\|\\|");
		String[] contents = new String[accountAttrs.length / 2];
		String[] ids = new String[accountAttrs.length / 2];
		for (int i = 0; i < accountAttrs.length / 2; i++) {
			ids[i] = accountAttrs[i * 2];
			contents[i] = accountAttrs[i * 2 + 1];
		}
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, new ArrayList(
						Arrays.asList(contents)));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		spin.setSelection(0, true);
		return ids;
	}

	// 每项为"id,名称"，以||分隔，只有一项时默认选中
	private String[] fillPairSpinnerIds(Spinner spin, String data) {
		String[] rows = data.split("\\|\\|");
		String[] contents = new String[rows.length];
		String[] ids = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			String[] attrs = rows[i].split(",");
			ids[i] = attrs[0];
			contents[i] = attrs[1];
		}
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.item_spinner_multi_line, R.id.tv_content,
				new ArrayList(Arrays.asList(contents)));
		adapter.setDropDownViewResource(R.layout.item_spinner_multi_line);
		spin.setAdapter(adapter);
		if (contents.length == 1) {
			spin.setSelection(0, true);
		}
		// The returned IDs line up with spinner positions, which the OK button uses to pick
		// receivedealerid.
		return ids;
	}

	/**
	 * bookDealerExtras holds four entries per account, so position p needs at least 4(p+1) entries
	 * and compares against entry 4p. The local index ends at 0 when the selected ID equals that
	 * entry, 1 when it matches the first entry of another group, and -1 otherwise.
	 */
	private void onBookAccountSelected(int position) {
		if (!agentEnabled || bookAccountIds == null
				|| bookAccountIds.length <= position
				|| bookDealerExtras == null
				|| bookDealerExtras.length < ((position + 1) * 4))
			return;
		String selectedBookAccount = bookAccountIds[position];
		String defaultAccount = bookDealerExtras[4 * position];
		int index = -1;
		if (!TextUtils.isEmpty(selectedBookAccount)) {
			if (selectedBookAccount.equals(defaultAccount)) {
				index = 0;
			} else {
				for (int i = 0; i < Math.floor(bookDealerExtras.length / 4); i++) {
					if (selectedBookAccount.equals(bookDealerExtras[4 * i])) {
						index = 1;
						break;
					}
				}
			}
		}
	}

	/**
	 * Also called again from onRetry; each call shows the progress dialog and builds a fresh
	 * params map.
	 */
	private void loadOrderCodeAndPayTypes() {
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Handler handler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onRetry() {
						loadOrderCodeAndPayTypes();
					};

					@Override
					public void onResult(List list) {
						// The first data entry is the order code and every later one is "name,id".
						// For example the data entries "DO001", "Cash,1" give the order code DO001
						// and one payment type, Cash, with id 1.
						wareRows = new ArrayList();
						for (int i = 1; i < list.size(); i++) {
							wareRows.add(list.get(i));
						}
						orderCode = (String) wareRows.get(0);

						ArrayList<String> payTypes = new ArrayList(); // 付款方式
						payTypeIds = new ArrayList();

						for (int i = 1; i < wareRows.size(); i++) {
							payTypes.add(((String) wareRows.get(i)).split(",")[0]);
							payTypeIds.add(((String) wareRows.get(i)).split(",")[1]);
						}

						String[] contents = (String[]) payTypes
								.toArray(new String[payTypes.size()]);
						ArrayAdapter adapter = new ArrayAdapter(
								DispatchBookingActivity.this,
								android.R.layout.simple_spinner_item,
								new ArrayList(Arrays.asList(contents)));
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						payTypeSpinner.setAdapter(adapter);

					}

					@Override
					public void onBack() {
						finish();
					}
				}, true);
		SoapClient.callSoapAsync(DispatchBookingActivity.this
				.getApplicationContext(), DispatchBookingActivity.this
				.getString(R.string.app_service_dealer),
				"GetDOOrdercodeAndPayType", params, handler);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns the same progress dialog for every id; all callers here use id 0 and dismiss it
		// with removeDialog(0).
		return AppHelper.createDefaultProgressDialog(this);
	}

}
