/*
 * Records a purchase against a member card: the user picks a ware name from a fixed list, enters
 * an amount and a retail date, and the result is shown in MemberinfoAppendResultActivity. The ware
 * list comes from the "warenames" extra, and membercode, sn and dealercode are taken unchanged
 * from this activity's intent. OK first checks the ware name, then calls IntegralForSaleSn on the
 * member service with all the fields. It then joins the reply rows into one text for the result
 * screen.
 */
package com.zalterix.managesystem2.client.activity.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MemberinfoAppendMoneyActivity extends BaseActivity {
	private EditText moneyField;
	private AutoCompleteTextView wareNameField;
	private DatePicker reportDatePicker;
	private Button okButton;
	private Button backButton;

	/**
	 * The allowed ware names; the OK check accepts only an exact match against these.
	 */
	private String[] wareNames;
	
	private HashMap params;
	private List resultLines;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_appendmoney);
		
		moneyField = (EditText)findViewById(R.id.et_money);
		wareNameField = (AutoCompleteTextView)findViewById(R.id.actv_warename);
		reportDatePicker = (DatePicker)findViewById(R.id.dp_reportdate);
		okButton = (Button)findViewById(R.id.btn_ok);
		backButton = (Button)findViewById(R.id.btn_back);
		TextView tvTitle = (TextView)findViewById(R.id.tvtitle); 
		Button btnReturn = (Button)findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_accumulate_membercard_points));
        btnReturn.setVisibility(View.GONE);
        
        //生成wareNames
        String warenamesString = getIntent().getStringExtra("warenames");
        // Drops the last character and splits on commas, so "Tea,Coffee," gives {"Tea", "Coffee"}.
        // The extra must be non-null and non-empty, or this line throws.
        wareNames = warenamesString.substring(0, warenamesString.length() - 1).split(",");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wareNames); 
        wareNameField.setAdapter(arrayAdapter);
        // Suggestions start after one typed character.
        wareNameField.setThreshold(1);
        
        //设置隐藏键盘
        AppHelper.hideKeyboardOnFocusLoss(this, reportDatePicker);
        moneyField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点，隐藏键盘
				if(hasFocus == false) {
					moneyField.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(moneyField.getApplicationWindowToken(), 0);
				}
			}
		});

        wareNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点，隐藏键盘
				if(hasFocus == false) {
					wareNameField.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(wareNameField.getApplicationWindowToken(), 0);
				}
			}
		});
        
        //设置按钮监听器
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	//检查名称是否合法
            	boolean warenameLegal = false;
            	for(String wareName : wareNames) {
            		// The match is exact and case-sensitive, and empty text is always rejected.
            		if(wareNameField.getText().toString().equals(wareName) && !wareNameField.getText().toString().equals("")) {
            			warenameLegal = true;
            			break;
            		}
            	}
            	
            	if(!warenameLegal) {
            		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.i18_waresname_not_correct), Toast.LENGTH_LONG);
            		toast.show();
		    		return;
            	}
            	
            	reportDatePicker.clearFocus();
                // Locale.US keeps the digits in the yyyy-MM-dd string ASCII whatever the device
                // locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Date takes the year minus 1900 and a zero-based month, which is what DatePicker
                // returns; month index 2 with day 7 formats as "…-03-07".
                String reportDate = dateFormat.format(new Date(reportDatePicker.getYear() - 1900, reportDatePicker.getMonth(), reportDatePicker.getDayOfMonth()));
            	//新增数据接口调用
			    //添加progress dialog
				showDialog(0);
			
				//构造参数
				params = new HashMap();
				params.put("serviceToken", AppHelper.cachedString);
				params.put("membercode", getIntent().getStringExtra("membercode"));
				params.put("sn", getIntent().getStringExtra("sn"));
				params.put("dealercode", getIntent().getStringExtra("dealercode"));
				// The ware name is sent exactly as typed, which the check above ensures equals a
				// listed name.
				params.put("warename", wareNameField.getText().toString());
				params.put("money", moneyField.getText().toString());
				params.put("retailDate", reportDate);	
				Log.i("result", "start");
				
				//构造callback
				SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
					// A retry does nothing, so the user has to press OK again.
					public void onRetry() {
					}
					
					public void onResult(List result) {
						//循环展示list中内容
				        resultLines = new ArrayList();
					    // Element 0 of the reply is skipped, as in the other screens.
					    for(int i = 1; i < result.size(); i++) {
					    	resultLines.add(result.get(i));
					    }
					    
					    String resultString = "";
					    for(String resultLine : (List<String>)resultLines) {
					    	// Each row is followed by "\n", so the text ends with a newline; if
					    	// there are no rows it stays "".
					    	resultString += resultLine + "\n";
					    }

					    Intent intent = new Intent(MemberinfoAppendMoneyActivity.this, MemberinfoAppendResultActivity.class);
			    		Bundle bundle = new Bundle();
			    		bundle.putString("resultString", resultString);
			    		intent.putExtras(bundle);
			    		startActivity(intent);
					}
					
					public void onStart() {
						//移除progress dialog
						removeDialog(0);
					}
			    };
				
				// Passes false as the third argument, like the phone lookup in
				// MemberinfoAppendActivity.
				Handler resultHandler = SoapClient.createResultHandler(MemberinfoAppendMoneyActivity.this, callback, false);

			    SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_member), "IntegralForSaleSn", params, resultHandler);
			}
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				finish();
			}
        });
        
	}
	
	/**
	 * Every id gets the same default progress dialog; only id 0 is used.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this); 

	    return dialog;
	}
}
