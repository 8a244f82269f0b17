/*
 * Shows a list of material transfer orders waiting for confirmation, loaded once from the material
 * SOAP service, and lets the user open each row in one of several ways. The list adapter gets
 * messageHandler and posts messages to it whose obj is a tag string and whose what is the row
 * position. The handler either shows an audit-detail dialog, shows an order-detail dialog whose
 * material lines come from a second SOAP call, or opens the audit or confirm activity for that
 * row. When one of those activities comes back through onNewIntent with a position, that row is
 * dropped from the list.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * <p>
 * 此Activity是显示配件单据的确认
 * </p>
 */
public class MaterialOrderCheckNewActivity extends BaseActivity {
	/**
	 * 页面标题
	 */
	private TextView titleView;
	private Button  returnButton;
	/**
	 * Parameters for the current SOAP call; it is replaced with a new map before each request, so
	 * the list query and the detail query never share entries.
	 */
	private HashMap requestParams;
	MaterialOrderAdapter orderAdapter;
	
	AuditDetailAdapter materialDetailAdapter;
	
	GridView materialDetailGrid;
	View dialogView;
	ListView messageListView;
	
	private GridView auditDetailGrid;
	private AuditNameAdapter auditDetailAdapter;
	private Dialog dialog;
	/**
	 * A new builder is made for every handled message; showDetailDialog reads it together with
	 * dialogView, so both must belong to the same message when the dialog is shown.
	 */
	private AlertDialog.Builder dialogBuilder;
	private LinearLayout.LayoutParams detailLayoutParams;

	private String defaultValue="1";
	/**
	 * 查询结果集
	 */
	List orders;
	/**
	 * One String[8] per material line of the order last opened in the detail dialog; it is rebuilt
	 * on each detail result.
	 */
	ArrayList materialDetailRows;
	/**
	 * 选择的当前Row
	 */
	private String[] selectedRow;
	/**
	 * Row of orders opened in the detail dialog; the click listeners read it when they are
	 * clicked, not when they are made.
	 */
	String[] selectedOrder;
	/**
	 * Runs on the main thread; msg.what is the position in orders and msg.obj picks the action,
	 * with any unmatched tag taken as a request to open the confirm page.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			dialogBuilder = new AlertDialog.Builder(MaterialOrderCheckNewActivity.this);
			
			// Audit-detail branch: it only needs the row already held in orders, so no network
			// call is made.
			if (msg.obj == "auditDetail") {
				
				dialogView = LayoutInflater.from(
						MaterialOrderCheckNewActivity.this).inflate(
						R.layout.query_auditmessage_item, null);
				
				// The grid is fixed to a third of the screen height, e.g. 1920 px tall gives a 640
				// px grid.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dm.heightPixels / 3);
				
				auditDetailGrid = (GridView) dialogView
						.findViewById(R.id.gv_auditDetail);
				auditDetailGrid.setLayoutParams(params);
				selectedRow = (String[]) (orders.get(msg.what));
				
				// Seven of the 18 row columns are passed: indexes 0, 1 and 5 to 9, i.e. source
				// fields 2, 3, 7, 9, 11, 12 and 14 as mapped in onCreate.
				auditDetailAdapter  = new AuditNameAdapter(new String[]{selectedRow[0],
						selectedRow[1],selectedRow[5],selectedRow[6],selectedRow[7],selectedRow[8],selectedRow[9]},MaterialOrderCheckNewActivity.this);
				
				auditDetailGrid.setAdapter(auditDetailAdapter);
				showDetailDialog();
			}else if (msg.obj == "orderCode") {
				
				// Order-detail branch: it fills the header fields from the stored row, then
				// fetches the material lines by order id before showing the dialog.
				dialogView = LayoutInflater.from(
						MaterialOrderCheckNewActivity.this).inflate(
						R.layout.material_disbooking_detail, null);
				
				materialDetailGrid = (GridView) dialogView
						.findViewById(R.id.gv_material_detail);
				
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				detailLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dm.heightPixels / 3);
                
				materialDetailGrid.setLayoutParams(detailLayoutParams);
				
				selectedOrder = (String[]) (orders.get(msg.what));
				
				// The same variable is reused for each header field, and every field shows its
				// full value in a long toast when tapped, for text that is cut off in the layout.
				TextView  number = (TextView) dialogView.findViewById(R.id.tv_material_order);
				number.setText(selectedOrder[0]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[0],Toast.LENGTH_LONG).show();
					}
				});
				number = (TextView) dialogView.findViewById(R.id.tv_material_orderdate);
				number.setText(selectedOrder[5]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[5],Toast.LENGTH_LONG).show();
					}
				});
				number = (TextView) dialogView.findViewById(R.id.tv_material_makedate);
				number.setText(selectedOrder[16]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[16],Toast.LENGTH_LONG).show();
					}
				});
				number = (TextView) dialogView.findViewById(R.id.tv_makeperson);
				number.setText(selectedOrder[11]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[11],Toast.LENGTH_LONG).show();
					}
				});
				number = (TextView) dialogView.findViewById(R.id.tv_sourcedealer_name);
				number.setText(selectedOrder[2]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[2],Toast.LENGTH_LONG).show();
					}
				});
				number = (TextView) dialogView.findViewById(R.id.tv_sourcewarehouse_name);
				number.setText(selectedOrder[13]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[13],Toast.LENGTH_LONG).show();
					}
				});
				number = (TextView) dialogView.findViewById(R.id.tv_handler_employee);
				number.setText(selectedOrder[15]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[15],Toast.LENGTH_LONG).show();
					}
				});
				number = (TextView) dialogView.findViewById(R.id.tv_checked_person);
				number.setText(selectedOrder[7]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[7],Toast.LENGTH_LONG).show();
					}
				});
				number =(TextView)dialogView.findViewById(R.id.tv_target_dealer);
				number.setText(selectedOrder[3]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[3],Toast.LENGTH_LONG).show();
					}
				});
				number =(TextView)dialogView.findViewById(R.id.tv_target_warehouse);
				number.setText(selectedOrder[14]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[14],Toast.LENGTH_LONG).show();
					}
				});
				number =(TextView)dialogView.findViewById(R.id.tv_parent_check);
				number =(TextView)dialogView.findViewById(R.id.tv_remark);
				number.setText(selectedOrder[12]);
				number.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(MaterialOrderCheckNewActivity.this, selectedOrder[12],Toast.LENGTH_LONG).show();
					}
				});
				// Rows built in onCreate have exactly 18 entries; any other length shows the error
				// toast and skips both the request and the dialog.
				if (selectedOrder.length==18) {
					
				
				// Index 10 holds source field 0, which is sent as materialOrderId.
				String id = selectedOrder[10];
				showDialog(0);
				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);
				requestParams.put("materialOrderId", id);
				
				Log.i("result", "serviceToken: ***");
				
				Log.i("result", "start");	
				// onStart closes progress dialog 0, which was opened just before; removeDialog
				// discards it, so the next showDialog(0) builds a fresh one through
				// onCreateDialog.
				Handler resultHandler = SoapClient.createResultHandler(
						MaterialOrderCheckNewActivity.this, new ResultCallback() {
							
							@Override
							public void onStart() {
								MaterialOrderCheckNewActivity.this.removeDialog(0);								
							}
							
							@Override
							public void onRetry() {
								
							}
							
							@Override
							public void onResult(List result) {
								 materialDetailRows = new ArrayList();
								// Entry 0 of the result is skipped and each later entry is a
								// comma-separated line whose first eight fields are kept in order.
								for (int i = 1; i < result.size(); i++) {
									materialDetailRows.add(new String[]{
											((String)result.get(i)).split(",")[0],	//材料code
											((String)result.get(i)).split(",")[1],	//材料名称									
											((String)result.get(i)).split(",")[2],	//订货数量
											((String)result.get(i)).split(",")[3],	//单位
											((String)result.get(i)).split(",")[4], 	//本店库存
											((String)result.get(i)).split(",")[5],	//调配金额
											((String)result.get(i)).split(",")[6],	//调拨方代码
											((String)result.get(i)).split(",")[7]	//材料id
									});
								}
								
								// With no material lines the grid keeps no adapter, but the dialog
								// is still shown with the header fields only.
								if (materialDetailRows.size() > 0) {
										
									materialDetailAdapter = new AuditDetailAdapter(materialDetailRows, MaterialOrderCheckNewActivity.this);
									materialDetailGrid.setAdapter(materialDetailAdapter);
									
								}
								
								// The dialog is shown only after the result arrives, using
								// whichever dialogView and dialogBuilder the fields hold at that
								// moment.
								showDetailDialog();
							}
						}, true);


				SoapClient.callSoapAsync(
						getApplicationContext(),
						getString(R.string.app_service_material),
						"GetMaterialDisbookDetailByid",
						requestParams,
						resultHandler);
				}else {
					Toast.makeText(MaterialOrderCheckNewActivity.this, getString(R.string.i18_errorinfo), Toast.LENGTH_LONG).show();
				}
			} else if(msg.obj == "uploadAudit"){
				// 跳转审核页面
				int pos = msg.what;
				
				// Passes the whole 18-entry row and its position; the position is what onNewIntent
				// later uses to remove the row.
				Intent intent = new Intent(
						MaterialOrderCheckNewActivity.this,
						MaterialOrderCheckAuditActivity.class);
				intent.putExtra("data", (String[]) (orders.get(pos)));
				intent.putExtra("position", pos);
				startActivity(intent);
			}else {
				// 跳转到确认页面
				int pos = msg.what;
				// Same extras as the audit page, so both target activities can report a position
				// back.
				Intent intent = new Intent(
						MaterialOrderCheckNewActivity.this,
						MaterialOrderCheckInfoNewActivity.class);
				intent.putExtra("data", (String[]) (orders.get(pos)));
				intent.putExtra("position", pos);
				startActivity(intent);
			}
			
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.materialorder_check);
		
		messageListView = (ListView) findViewById(R.id.lv_materialorder_message);
		
		titleView = (TextView) findViewById(R.id.tvtitle);
		returnButton = (Button) findViewById(R.id.btnreturn);
		titleView.setText(getString(R.string.i18_material_disbooking_check));
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The non-cancelable progress dialog stays until the SOAP client calls onStart.
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "serviceToken: ***");
		
		Log.i("result", "start");	
		Handler resultHandler = SoapClient.createResultHandler(
				MaterialOrderCheckNewActivity.this, new ResultCallback() {
					
					@Override
					public void onStart() {
						MaterialOrderCheckNewActivity.this.removeDialog(0);								
					}
					
					@Override
					public void onRetry() {
						
					}
					
					@Override
					public void onResult(List result) {
						// The list is rebuilt from scratch, so rows removed earlier by onNewIntent
						// are not carried over.
						orders = new ArrayList();
						for (int i = 1; i < result.size(); i++) {
							// Each line is split once and remapped into 18 columns: fields 2 to 7,
							// 9, 11, 12, 14, 0, 16 to 20, 8, then 21. A line with only 21 fields
							// gives "" as the last column, and a line with fewer fields throws at
							// index 20.
							String[] values = ((String)result.get(i)).split(",");
							orders.add(new String[]{
									values[2],
									values[3],									
									values[4],
									values[5],
									values[6], 	
									values[7],	
									values[9],
									values[11],
									values[12],
									values[14],
									values[0],
									values[16],
									values[17],
									values[18],
									values[19],
									values[20],
									values[8],
									values.length < 22 ? "" : values[21]
							});
						}
				
						// The adapter gets messageHandler so that taps on a row come back as
						// tagged messages with the row position.
						orderAdapter = new MaterialOrderAdapter(orders, MaterialOrderCheckNewActivity.this, messageHandler);
						
						messageListView.setAdapter(orderAdapter);
					}
				}, true);


		SoapClient.callSoapAsync(
				getApplicationContext(),
				getString(R.string.app_service_material),
				"GetAuditMaterialDisbooking",
				requestParams,
				resultHandler);
		
	}
	/**
	 * The dialog field keeps only the latest dialog, so an earlier detail dialog is no longer
	 * referenced once another one is created.
	 */
	final void showDetailDialog(){
		dialogBuilder.setView(dialogView);
		dialog = dialogBuilder.create();
		dialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id passed to showDialog gets the same non-cancelable progress dialog; only id 0 is
		// used.
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(false);
		return dialog;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// -1 is the default when no position was sent, and it leaves the list unchanged.
			int position = intent.getIntExtra("position", -1);
			if (position >= 0) {
				// The argument is an int, so this removes by index. If orders is still null or the
				// index is out of range, the exception is caught and printed and the list stays as
				// it was.
				orders.remove(position);
				orderAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
