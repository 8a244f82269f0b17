/*
 * Loads material disbooking orders awaiting audit from a SOAP service, lists them, and opens
 * dialogs to view and audit them. onCreate shows progress dialog 0 and calls
 * GetAuditMaterialDisbooking. Its result becomes orderList, a list of 17-string rows shown through
 * MaterialOrderAdapter. messageHandler is also handed to that adapter. It reads msg.what as an
 * index into orderList and msg.obj as a tag that picks one of three dialogs: an audit summary, an
 * order detail with line items from GetMaterialDisbookDetailByid, or an audit form that posts
 * VerifyOrder. Each branch sets the shared dialogBuilder and dialogView, which showAuditDialog
 * turns into auditDialog.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.AuditDetailAdapter;
import com.zalterix.managesystem2.client.adapter.AuditNameAdapter;
import com.zalterix.managesystem2.client.adapter.MaterialOrderAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 物料订单审核
 * 
 */
public class MaterialOrderCheckActivity extends BaseActivity {
	/**
	 * Both are set anew by every message, and showAuditDialog reads both, so they must be assigned
	 * before it runs; the latest message wins.
	 */
	private AlertDialog.Builder dialogBuilder;
	private View dialogView;
	/**
	 * Built with the Handler(Callback) constructor during field initialisation, so it is bound to
	 * the looper of the thread that creates the activity, and its messages run there.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dialogBuilder = new AlertDialog.Builder(
					MaterialOrderCheckActivity.this);
			if (msg.obj == "auditDetail") {
				dialogView = LayoutInflater.from(
						MaterialOrderCheckActivity.this).inflate(
						R.layout.query_auditmessage_item, null);
				DisplayMetrics dm = new DisplayMetrics();
			    getWindowManager().getDefaultDisplay().getMetrics(dm);
			    // The grid takes full width and a third of the screen height; for example, a
			    // display 1920 px tall gives a 640 px grid.
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(dm.heightPixels/3));
			    auditDetailGrid = (GridView) dialogView
								.findViewById(R.id.gv_auditDetail);
							auditDetailGrid.setLayoutParams(params);
				// msg.what indexes orderList; the cast holds because onCreate adds only String[]
				// rows.
				auditRow = (String[]) orderList.get(msg.what);
				// Seven of the 17 row entries are shown; by the mapping in onCreate they are
				// server columns 2, 3, 7, 9, 11, 12 and 14.
				auditAdapter = new AuditNameAdapter(new String[] {
						auditRow[0], auditRow[1],
						auditRow[5],
						auditRow[6], auditRow[7],
						auditRow[8], auditRow[9]},
						MaterialOrderCheckActivity.this);
				auditDetailGrid.setAdapter(auditAdapter);
				showAuditDialog();
			}else if (msg.obj == "orderCode") {
				dialogView = LayoutInflater.from(
						MaterialOrderCheckActivity.this).inflate(
						R.layout.material_disbooking_detail, null);
				detailGrid = (GridView) dialogView
						.findViewById(R.id.gv_material_detail);
				DisplayMetrics dm = new DisplayMetrics();  
			    getWindowManager().getDefaultDisplay().getMetrics(dm);                  
			    // Kept in the gridParams field, sized by the same third-of-height rule as the
			    // summary grid.
			    gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(dm.heightPixels/3));
			    detailGrid.setLayoutParams(gridParams);
			    // Row entries used below and their server columns: 0 is column 2, 5 is 7, 16 is 8,
			    // 11 is 16, 2 is 4, 13 is 18, 15 is 20, 7 is 11, 3 is 5, 14 is 19 and 12 is 17.
			    detailOrder=(String[]) orderList.get(msg.what);
			    TextView tv_orderCode = (TextView) dialogView.findViewById(R.id.tv_material_order);
			    tv_orderCode.setText(detailOrder[0]);
			    // Each header value is clickable and repeats its full text in a long toast; the
			    // listeners read the detailOrder field at click time, so they show whatever row
			    // that field then holds.
			    tv_orderCode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[0], Toast.LENGTH_LONG).show();   
					}
				});
			    TextView tv_orderTime=(TextView) dialogView.findViewById(R.id.tv_material_orderdate);
			    tv_orderTime.setText(detailOrder[5]);
			    tv_orderTime.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[5], Toast.LENGTH_LONG).show();   
					}
				});
			    TextView tv_makeTime=(TextView) dialogView.findViewById(R.id.tv_material_makedate);
			    tv_makeTime.setText(detailOrder[16]);
			    tv_makeTime.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[16], Toast.LENGTH_LONG).show();   
					}
				});
			    TextView tv_makePerson = (TextView) dialogView.findViewById(R.id.tv_makeperson);
			    tv_makePerson.setText(detailOrder[11]);
			    tv_makePerson.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[11], Toast.LENGTH_LONG).show();   
					}
				});
			    TextView tv_sourceDealer=(TextView) dialogView.findViewById(R.id.tv_sourcedealer_name);
			    tv_sourceDealer.setText(detailOrder[2]);
			    tv_sourceDealer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[2], Toast.LENGTH_LONG).show();   
					}
				});
			    TextView tv_sourceWarehouse=(TextView) dialogView.findViewById(R.id.tv_sourcewarehouse_name);
			    tv_sourceWarehouse.setText(detailOrder[13]);
			    tv_sourceWarehouse.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[13], Toast.LENGTH_LONG).show();   
					}
				});
			    TextView tv_handler=(TextView) dialogView.findViewById(R.id.tv_handler_employee);
			    tv_handler.setText(detailOrder[15]);
			    tv_handler.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[15], Toast.LENGTH_LONG).show();   
					}
				});//经手人
			    TextView tv_checkPerson=(TextView) dialogView.findViewById(R.id.tv_checked_person);
			    tv_checkPerson.setText(detailOrder[7]);
			    tv_checkPerson.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[7], Toast.LENGTH_LONG).show();   
					}
				});
			    TextView tv_targetDealer=(TextView) dialogView.findViewById(R.id.tv_target_dealer);
			    tv_targetDealer.setText(detailOrder[3]);
			    tv_targetDealer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[3], Toast.LENGTH_LONG).show();   
					}
				});
			    TextView tv_targetWarehouse=(TextView) dialogView.findViewById(R.id.tv_target_warehouse);
			    tv_targetWarehouse.setText(detailOrder[14]);
			    tv_targetWarehouse.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[14], Toast.LENGTH_LONG).show();   
					}
				});
			    dialogView.findViewById(R.id.tv_parent_check);
			    TextView tv_remark=(TextView) dialogView.findViewById(R.id.tv_remark);
			    tv_remark.setText(detailOrder[12]);
			    tv_remark.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckActivity.this, detailOrder[12], Toast.LENGTH_LONG).show();   
					}
				});
			    
				// Rows built in onCreate have 17 entries; index 10 holds server column 0, sent as
				// the order id.
				if (detailOrder.length == 17) {
					String materialOrderId = detailOrder[10];
					// 打开进度栏
					showDialog(0);

					// requestParams is a shared field, replaced here before each call.
					requestParams = new HashMap();
					requestParams.put("serviceToken", AppHelper.cachedString);
					requestParams.put("materialOrderId", materialOrderId);

					// Logs a fixed mask, not the token value.
					Log.i("result", "serviceToken:***");
					Log.i("result", "start");
					Handler handShakeHandler = SoapClient.createResultHandler(
							MaterialOrderCheckActivity.this,
							new ResultCallback() {

								@Override
								public void onStart() {
									removeDialog(0);
								}

								@SuppressWarnings("unchecked")
								@Override
								public void onResult(List result) {
									detailRows = new ArrayList();
									// Element 0 of the result is skipped. Every later line needs
									// at least eight comma fields, else split(",")[7] throws;
									// String.split drops trailing empty fields, so empty values at
									// a line's end count as missing.
									for (int i = 1; i < result.size(); i++) {
										String[] row = new String[] {
												((String) result.get(i)).split(",")[0],
												((String) result.get(i)).split(",")[1],
												((String) result.get(i)).split(",")[2],
												((String) result.get(i)).split(",")[3],
												((String) result.get(i)).split(",")[4],
												((String) result.get(i)).split(",")[5],
												((String) result.get(i)).split(",")[6],
												((String) result.get(i)).split(",")[7],
										};
											detailRows.add(row);
									}
									// With no line items the grid keeps no adapter, but the dialog
									// is still shown.
									if(detailRows.size()>0){
									detailAdapter = new AuditDetailAdapter(detailRows,MaterialOrderCheckActivity.this);
									detailGrid.setAdapter(detailAdapter);}
							    	
							    	
							    	// The detail dialog appears only after the request returns,
							    	// built from the dialogBuilder and dialogView fields as they
							    	// stand at that moment.
							    	showAuditDialog();
								}
							}, true);
					SoapClient.callSoapAsync(MaterialOrderCheckActivity.this
							.getApplicationContext(),
							MaterialOrderCheckActivity.this
									.getString(R.string.app_service_material),
							"GetMaterialDisbookDetailByid",
							requestParams, handShakeHandler);
				} else {
					// Shown instead of a request when the row lacks the 17-entry shape.
					Toast.makeText(MaterialOrderCheckActivity.this,
							getString(R.string.i18_errorinfo),
							Toast.LENGTH_LONG).show();
				}
			
			}else if (msg.obj == "uploadAudit") {
				dialogView = LayoutInflater.from(
						MaterialOrderCheckActivity.this).inflate(
						R.layout.upload_audit_layout, null);
				mindEdit=(EditText) dialogView.findViewById(R.id.et_mind);
				RadioGroup rg_result=(RadioGroup) dialogView.findViewById(R.id.rg_check);
				final RadioButton rb_pass=(RadioButton) dialogView.findViewById(R.id.rb_checkpass);
				final RadioButton rb_notPass=(RadioButton) dialogView.findViewById(R.id.rb_checknotpass);
				passFlag = rg_result.getCheckedRadioButtonId() == rb_notPass.getId() ? "0" : "1";
				// Saved so the submit listener knows which row this form audits.
				selectedIndex=msg.what;
				rg_result.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// passFlag is a field that is set when each dialog opens, "1" unless the
						// not-pass button starts checked, and changes when a radio button is checked.
						if (checkedId==rb_pass.getId()) {
							passFlag="1";
						}
						if (checkedId==rb_notPass.getId()) {
							passFlag="0";
						}
					}
				});
				Button submit=(Button) dialogView.findViewById(R.id.btn_upload_checkpass);
				submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copied to a final local so the result callback removes the row that was
						// submitted, even if selectedIndex changes while the request runs.
						final int position=selectedIndex;
						showDialog(0);
						requestParams=new HashMap();
						requestParams.put("serviceToken", AppHelper.cachedString);
						// Row index 10, which is server column 0, identifies the order; passFlag
						// and the free text from mindEdit go with it.
						requestParams.put("materialOrderId", ((String[]) orderList.get(position))[10]);
						requestParams.put("isPassVerify", passFlag);
						requestParams.put("verifyMind", mindEdit.getText().toString());
						Log.i("result", "serviceToken:***");
						Log.i("result", "start");
						Handler handShakeHandler = SoapClient.createResultHandler(
								MaterialOrderCheckActivity.this,
								new ResultCallback() {
		
									@Override
									public void onStart() {
										removeDialog(0);
									}
	
									@SuppressWarnings("unchecked")
									@Override
									public void onResult(List result) {
										// Index 1 of the result must equal "success" for the row
										// to leave the list; on any other value the list stays as
										// it is and only the dialog closes.
										if (((String) result.get(1)).equals("success")) {
											// Removing from orderList shifts later rows down by
											// one index, and notifyDataSetChanged makes the list
											// view redraw from it.
											orderList.remove(position);
											orderAdapter.notifyDataSetChanged();
											Toast.makeText(MaterialOrderCheckActivity.this, getString(R.string.i18_material_audit_success), Toast.LENGTH_SHORT).show();
										}
										// Dismisses auditDialog, the most recently shown dialog,
										// whether or not the audit succeeded.
										auditDialog.dismiss();
									}
								}, true);
						SoapClient.callSoapAsync(MaterialOrderCheckActivity.this.getApplicationContext(),
								MaterialOrderCheckActivity.this.getString(R.string.app_service_material),
								"VerifyOrder",
								requestParams, handShakeHandler);
					}
				});
				showAuditDialog();
			}
			// Returning false lets the Handler's own handleMessage run as well; for a plain
			// Handler that does nothing.
			return false;
		}
	});
	private GridView auditDetailGrid;
	GridView detailGrid;
	private String[] auditRow;
	String[] detailOrder;
	private AuditNameAdapter auditAdapter;
	/**
	 * Rows of eight strings, one per line item, for the detail grid.
	 */
	ArrayList detailRows;
	AuditDetailAdapter detailAdapter;
	private Button returnButton;
	private LinearLayout.LayoutParams gridParams;
	private TextView titleView;
	Dialog auditDialog;
	int selectedIndex;
	ListView orderListView;
	MaterialOrderAdapter orderAdapter;
	EditText mindEdit;
	HashMap requestParams;
	/**
	 * Rows of 17 strings built in onCreate; null until the first list result arrives.
	 */
	List orderList;
	/**
	 * "1" is sent in isPassVerify for pass and "0" for not pass.
	 */
	String passFlag="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materialorder_check);
		orderListView = (ListView) findViewById(R.id.lv_materialorder_message);
		titleView = (TextView) findViewById(R.id.tvtitle);
		returnButton = (Button) findViewById(R.id.btnreturn);
		titleView.setText(getString(R.string.i18_material_disbooking_check));
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MaterialOrderCheckActivity.this.finish();
			}
		});
		// showDialog(0) builds the dialog through onCreateDialog; removeDialog(0) later discards
		// it, so the next showDialog builds a new one.
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);

		Log.i("result", "serviceToken:***");
		Log.i("result", "start");
		Handler handShakeHandler = SoapClient.createResultHandler(this,
				new ResultCallback() {

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onResult(List result) {
						// Each result replaces the whole list. Element 0 is skipped, and every
						// later line needs at least 21 comma fields, since field 20 is read.
						orderList = new ArrayList();
						for (int i = 1; i < result.size(); i++) {
							// Row entries 0 to 5 take server columns 2 to 7, then 9, 11, 12 and
							// 14, then 0, then 16 to 20, then 8; for example, row[10] is column 0
							// and row[16] is column 8.
							String[] row = new String[] {
									((String) result.get(i)).split(",")[2],
									((String) result.get(i)).split(",")[3],
									((String) result.get(i)).split(",")[4],
									((String) result.get(i)).split(",")[5],
									((String) result.get(i)).split(",")[6],
									((String) result.get(i)).split(",")[7],
									((String) result.get(i)).split(",")[9],
									((String) result.get(i)).split(",")[11],
									((String) result.get(i)).split(",")[12],
									((String) result.get(i)).split(",")[14],
									((String) result.get(i)).split(",")[0],
									((String) result.get(i)).split(",")[16],
									((String) result.get(i)).split(",")[17],
									((String) result.get(i)).split(",")[18],
									((String) result.get(i)).split(",")[19],
									((String) result.get(i)).split(",")[20],
									((String) result.get(i)).split(",")[8],
									};
								orderList.add(row);
						}
						// The adapter receives messageHandler along with orderList and this
						// activity.
						orderAdapter = new MaterialOrderAdapter(orderList,MaterialOrderCheckActivity.this, messageHandler);
						// 适配数据
						orderListView.setAdapter(orderAdapter);
					}
				}, true);
		// The list request carries only serviceToken.
		SoapClient.callSoapAsync(this.getApplicationContext(),
				getString(R.string.app_service_material),
				"GetAuditMaterialDisbooking", requestParams,
				handShakeHandler);
	}
	
	/**
	 * Needs dialogBuilder and dialogView already set. Each call overwrites auditDialog, so later
	 * dismiss calls act on the most recent dialog.
	 */
	final void showAuditDialog() {
		dialogBuilder.setView(dialogView);
		auditDialog = dialogBuilder.create();
		auditDialog.show();
	}	

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets a progress dialog. It cannot be cancelled, so it closes only
		// through removeDialog in onStart.
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(false);
		return dialog;
	}

}
