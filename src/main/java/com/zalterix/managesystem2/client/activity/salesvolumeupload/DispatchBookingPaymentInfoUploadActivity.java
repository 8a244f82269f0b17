/*
 * Collects payment details for the order named by the "orderid" extra. On start it calls
 * GetRecvAccountInfo. If that reply says the info is already uploaded, it goes straight to the
 * voucher upload screen with orderid and info. Otherwise it fills an account spinner, and choosing
 * an account fills the account-number spinner. The upload button sends UploadPaymentInfo with
 * date, amount, account name and number, and an "OK" reply moves on to the voucher upload screen.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * @类功能说明:  付款信息上传
 */
public class DispatchBookingPaymentInfoUploadActivity extends BaseActivity{

	/**
	 * Each entry is a String[] from splitting a reply row on ";": [0] the account name, [1]
	 * comma-separated numbers. Index 0 is a blank row, so positions match accountNames and the
	 * spinner.
	 */
	ArrayList accountRows = new ArrayList();//账户信息列表行

	ArrayList accountNames = new ArrayList();//账户列表名称
	/**
	 * Rebuilt on each account selection; its positions match the number spinner.
	 */
	ArrayList accountNumbers = new ArrayList();//账号列表
	
	private EditText payDateInput;
	private EditText payAmountInput;
	private Spinner receiveAccountSpinner;
	private Spinner receiveAccountNumSpinner;
	
	/**
	 * Replaced on each call, so the lookup and the upload never share entries.
	 */
	private HashMap requestParams;
	private List uploadResult;
	
	/**
	 * Runs the account lookup and, from its reply, either leaves the screen or builds the two
	 * spinners.
	 */
	private void loadAccountInfo() {
		//启动进度对话框
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken",AppHelper.cachedString);
		Log.i("result","serviceToken:"+(AppHelper.cachedString != null ? "***" : null));
		// Relies on the launching intent carrying extras with "orderid".
		requestParams.put("orderid",getIntent().getExtras().getString("orderid"));
		
		Log.i("result","start");
		final Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
	    	public final void onResult(List returnStrings) {
				// Element 1 is the status; "1" means payment info exists, so the form is skipped.
				if(returnStrings.get(1).toString().equals("1")){
					Toast.makeText(getApplicationContext(), getString(R.string.i18_paymentinfo_uploaded), Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent(DispatchBookingPaymentInfoUploadActivity.this, DispatchBookingPaymentVoucherUploadActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderid", getIntent().getExtras().getString("orderid"));
					bundle.putString("info", getIntent().getExtras().getString("info"));
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {//根据收款账户列表和收款账号列表信息弹出框供选择
					// Rows start at index 2. Splitting with -1 keeps empty fields, e.g. "Bank
					// A;111,222" gives {"Bank A","111,222"} and "Bank A;" gives {"Bank A",""}.
					for(int i = 2;i < returnStrings.size();i++){
						accountRows.add(returnStrings.get(i).toString().split(";",-1));
						accountNames.add(returnStrings.get(i).toString().split(";",-1)[0]);
					}
					//增加 空选项
					accountRows.add(0,  new String[] {"",""});
					accountNames.add(0,  "");	
					//绑定收款账户信息下拉框
					ArrayAdapter<String> accountAdapter;
					accountAdapter = new ArrayAdapter<String>(DispatchBookingPaymentInfoUploadActivity.this, android.R.layout.simple_spinner_item, accountNames);
					accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					receiveAccountSpinner.setAdapter(accountAdapter);			
					//如果选择收款账户，则将收款账号显示到收款账号列表中
					receiveAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							accountNumbers.clear();
							// For example, "111,222" gives the two choices "111" and "222".
							for (String str : ((String[]) accountRows.get(position))[1].split(",", -1)){
								accountNumbers.add(str);
							};
							//绑定收款账号信息下拉框
							ArrayAdapter<String> numberAdapter;
							numberAdapter = new ArrayAdapter<String>(DispatchBookingPaymentInfoUploadActivity.this, android.R.layout.simple_spinner_item, accountNumbers);
							numberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							receiveAccountNumSpinner.setAdapter(numberAdapter);	
						}
						
						public void onNothingSelected(AdapterView<?> parent) {}
					});					
				}
	    	}
	    	//重试
	    	public void onRetry() {
	    		// Retrying reruns the whole lookup, dialog included.
	    		loadAccountInfo();
	    	}
	    	//连接完成
	    	public void onStart() {
	    		//连接完成则关闭进度对话框
				 removeDialog(0);
	    	}
	    	//返回
	    	public void onBack() {
	    		finish();
	    	}
	    },true);
		// The reply reaches the callbacks above through handler, not through this call.
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetRecvAccountInfo", requestParams, handler);	
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.salesvolumeupload_paymentinfo_upload);
	    TextView title = (TextView)findViewById(R.id.tvtitle);
		Button btnreturn = (Button)findViewById(R.id.btnreturn);

		//UI相关操作
		title.setText(getString(R.string.i18_paymentinfo));
		btnreturn.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v) {
				 finish();
			 }
		});
		
		final Button uploadButton = (Button) findViewById(R.id.btn_upload);
		//控件初始化
		payDateInput = (EditText) findViewById(R.id.et_paydate);
		payAmountInput = (EditText) findViewById(R.id.et_payamount);
		receiveAccountSpinner = (Spinner) findViewById(R.id.spin_receiveAccount);
		receiveAccountNumSpinner = (Spinner) findViewById(R.id.spin_receiveAccountNum);
		//加载账户信息
		loadAccountInfo();
		// The field takes no typing; the date is set only through the picker below.
		payDateInput.setFocusable(false);
		payDateInput.setFocusableInTouchMode(false);
		//如果点击上报日期，显示日期的日历控件
		final Calendar now = Calendar.getInstance();
		@SuppressLint("SimpleDateFormat") final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		payDateInput.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					try {
						if (!payDateInput.getText().toString().equals("")){
							// The field is parsed as "yyyy-MM-dd"; on a parse failure now keeps
							// its previous value and the trace is printed.
							now.setTime(dateFormat.parse(payDateInput.getText().toString()));
						} else {
							now.setTime(new Date());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					//显示日历选择窗
					DatePickerDialog dialog = new DatePickerDialog(DispatchBookingPaymentInfoUploadActivity.this, new DatePickerDialog.OnDateSetListener(){
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// DatePicker months count from 0, hence +1. Parts are not zero-padded:
							// month index 2 and day 5 give "-3-5", which the parser above still
							// reads back.
							payDateInput.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}					
					}, 
					now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
					dialog.show();
			}			
		});		
		//单击上报后，发起异步提交
		uploadButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
							// A spinner reports -1 while it has no items, e.g. before the lookup
							// reply arrives; the tap is then ignored.
							int accountPos = receiveAccountSpinner.getSelectedItemPosition();
							int numberPos = receiveAccountNumSpinner.getSelectedItemPosition();
							if (accountPos < 0 || numberPos < 0) {
								return;
							}

							//禁用按钮
							uploadButton.setClickable(false);
							showDialog(0);
							//参数
							requestParams = new HashMap();
							requestParams.put("serviceToken", AppHelper.cachedString);
							requestParams.put("orderid",getIntent().getExtras().getString("orderid"));
							requestParams.put("payDate", payDateInput.getText().toString());
							requestParams.put("payAmount", payAmountInput.getText().toString());
							// Sends the name from accountNames, not the whole row.
							String recvAccount = (String) accountNames.get(accountPos);
							requestParams.put("recvAccount", recvAccount);
							String recvAccountNum = (String) accountNumbers.get(numberPos);
							requestParams.put("recvAccountNum", recvAccountNum);
							
							//结果处理方法
							final SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {
								public void onResult(List returnStrings) {	
									// Copies from index 1, so uploadResult[0] is the status.
									uploadResult = new ArrayList();
									for(int i = 1; i < returnStrings.size(); i++) {
										uploadResult.add(returnStrings.get(i));
									}
									//OK表示成功
									if(((String) uploadResult.get(0)).toUpperCase().equals("OK")) {
										Toast.makeText(getApplicationContext(), DispatchBookingPaymentInfoUploadActivity.this.getString(R.string.i18_paymentinfo_upload_success),Toast.LENGTH_LONG).show();
										Intent intent = new Intent(DispatchBookingPaymentInfoUploadActivity.this, DispatchBookingPaymentVoucherUploadActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("orderid", getIntent().getExtras().getString("orderid"));
										bundle.putString("info", getIntent().getExtras().getString("info"));
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
									}
								}

								// No retry for the upload; the user can tap again.
								public void onRetry() {
									
								}

								public void onStart() {
									DispatchBookingPaymentInfoUploadActivity.this.removeDialog(0);
									//启用按钮
									uploadButton.setClickable(true);
								}
								
							};
							Handler handler = SoapClient.createResultHandler(DispatchBookingPaymentInfoUploadActivity.this, resultCallback , false);
							SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "UploadPaymentInfo", requestParams, handler);
				
			}
		});		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
}
