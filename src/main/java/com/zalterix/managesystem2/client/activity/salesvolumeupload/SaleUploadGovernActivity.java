/*
 * Lets a dealer report sales to a government customer. On start it calls GetGovSaleFillInfo for
 * three code/label lists, which fill the operator, customer-type and industry spinners. The OK
 * button then sends the serial numbers, government name, chosen codes and optional voucher text
 * and picture to ReportGovSales. Serial numbers can be typed, which filters them as they change,
 * or appended from the barcode scanner through onActivityResult, which also takes the gallery
 * picture. The code arrays filled by the first call are shared with the OK handler, and a submit
 * is refused until they are loaded. A reply opens SaleUploadResultActivity with its text.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SaleUploadGovernActivity extends BaseActivity {
    private EditText serialNumberInput;
    private EditText governNameInput;
    private Button okButton,backButton,uploadVoucherButton;
    private Button clearButton,scanButton;
    /**
     * Built anew on each OK press, so a submit never carries values from an earlier one.
     */
    private HashMap requestParams;
    private SoapClient.ResultCallback callback;
    /**
     * Reply strings of the last submit, with the reply's first element left out.
     */
    private List resultList;
    private String dealerCode;
    Spinner operatorSpinner;
    /**
     * Codes parallel to the operator spinner items, so a selected position indexes its code
     * directly; null until the fill-info reply arrives.
     */
    String[] operatorCodes;
    Spinner customSpinner;
    String[] customTypeCodes;
    Spinner tradeSpinner;
    String[] industryCodes;
    private ImageView voucherPicView;
    private EditText voucherInput;
    /**
     * File path of the chosen voucher picture; null means no picture, and then empty strings are
     * sent for its name and data.
     */
    private String photoPath;

    /**
	 * Fills the spinner from "code||label||code||label..." and returns the codes in item order.
	 */
    final String[] populateSpinner(Spinner spin,String itemStrings)
    {
    	// Pairs are read by position: "01||North||02||South" gives ids ["01","02"] and labels
    	// ["North","South"]. An odd trailing element is dropped by the integer division.
    	String[] values = itemStrings.split("\\|\\|");
    	String[] text = new String[values.length/2];
    	String[] ids = new String[values.length/2];
    	for(int i = 0; i < values.length / 2; i++)
    	{
    		ids[i] = values[i * 2];
    		text[i] = values[i * 2 + 1];
    	}
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,new ArrayList(Arrays.asList(text)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        // The first item is preselected, so each filled spinner has a valid position for the OK
        // handler.
        spin.setSelection(0, true);
        return ids;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 is handled as a scanner reply carrying a "barcode" string list in its
        // extras; the request code is not checked here.
        if( resultCode == 0 ) {
            Bundle bundle = data == null ? null : data.getExtras();
            if(bundle == null)
                return;
            List<String> qrCodeStrings = bundle.getStringArrayList("barcode");
            if(qrCodeStrings == null)
                return;
            String qrStringsList = "";
            // Each code is prefixed with a comma: ["A1","B2"] becomes ",A1,B2", and an empty list
            // gives "", which returns below.
            for(String qrString: qrCodeStrings)
                qrStringsList = qrStringsList +","+ qrString;

            if(qrStringsList.equals(""))
            	return;
            // The leading comma is dropped only when the field is empty, so "" becomes "A1,B2"
            // while "X9" becomes "X9,A1,B2".
            if(serialNumberInput.getText().toString().equals("")) {
                qrStringsList = qrStringsList.subSequence(1, qrStringsList.length()).toString();
            }
            serialNumberInput.setText(serialNumberInput.getText().toString() + qrStringsList);
            serialNumberInput.setSelection(serialNumberInput.length());
    	} else if (requestCode == 1&&data != null) {
    		Cursor cursor = null;
    		try {
    			Uri uri = data.getData();
    			cursor = this.getContentResolver().query(uri, null,
    					null, null, null);
    			cursor.moveToFirst();
    			// The DATA column of the picked image's row gives its file path, which is kept for
    			// later Base64 encoding at submit.
    			String document_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			// Decodes at half width and height, a quarter of the pixels, to keep the preview
    			// small.
    			options.inSampleSize = 2;
    			Bitmap bitmap = BitmapFactory.decodeFile(document_id, options);
    			voucherPicView.setImageBitmap(bitmap);
    			photoPath = document_id;
    		} catch (Exception e) {
    			Toast.makeText(this.getApplicationContext(),
    					this.getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG)
    					.show();
    		} finally {
    			if (cursor != null)
    				cursor.close();
    		}
    	}
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_salesvolumeupload_govern);
        okButton = (Button) findViewById(R.id.btn_ok);
        backButton =(Button) findViewById(R.id.btn_back);
        clearButton = (Button) findViewById(R.id.btn_clear);
        serialNumberInput = (EditText) findViewById(R.id.et_sn);
        scanButton = (Button) findViewById(R.id.btn_scan);
        operatorSpinner = (Spinner) findViewById(R.id.spin_govern_operator);
        customSpinner = (Spinner)findViewById(R.id.spin_govern_custom);
        tradeSpinner = (Spinner)findViewById(R.id.spin_govern_trade);
        governNameInput = (EditText)findViewById(R.id.et_govern_name);
        voucherInput = (EditText) findViewById(R.id.et_voucher);
        uploadVoucherButton = (Button) findViewById(R.id.btn_uploadVoucher);
        voucherPicView = (ImageView) findViewById(R.id.iv_voucherPic);
        TextView textView = (TextView) findViewById(R.id.tvtitle);
        Button btnReturn = (Button) findViewById(R.id.btnreturn);
 		textView.setText(getString(R.string.i18_sales_govern_upload));
 		btnReturn.setVisibility(View.GONE);
 		
        // Sent with every report as part of saleContent; the launching intent must carry this
        // extra.
        dealerCode = getIntent().getExtras().getString("dealercode");
        // Dialog id 1 marks the loading of the fill info; it is removed in the callback's onStart.
        showDialog(1);
        HashMap fillInfoParams = new HashMap();
        fillInfoParams.put("serviceToken", AppHelper.cachedString);
        callback = new SoapClient.ResultCallback() {
            @Override
            public void onStart() {
                removeDialog(1);
            }

            @Override
            public void onResult(final List resultList) {
            	List requested = new ArrayList();
                // Element 0 of the reply is skipped; the strings needed start at index 1.
                for(int i = 1; i < resultList.size(); i++){
                    requested.add(resultList.get(i));
                }
                // A reply with fewer than three strings is rejected. The lines below read three
                // strings, in order: operators, customer types, industries.
                if(requested.size()<3)
                {
                	Toast.makeText(SaleUploadGovernActivity.this, 
                    		R.string.i18_get_data_error, Toast.LENGTH_SHORT).show();
                	return;}
             operatorCodes= populateSpinner(operatorSpinner,(String)requested.get(0));
           customTypeCodes =  populateSpinner(customSpinner,(String)requested.get(1));
            industryCodes = populateSpinner(tradeSpinner,(String)requested.get(2));
            }
            @Override
            public void onBack() {
            }
            @Override
        	public void onRetry(){}
        };

        Handler handler = SoapClient.createResultHandler(this ,callback, false);
        SoapClient.callSoapAsync(this.getApplicationContext(),
        		getString(R.string.app_service_dealer), 
                "GetGovSaleFillInfo", fillInfoParams,
                handler);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serialNumberInput.getText().toString().equals(""))
                {
                	Toast.makeText(SaleUploadGovernActivity.this.getApplicationContext(),
                            getString(R.string.i18_serial_num_cannot_null), Toast.LENGTH_LONG).show();
                    return;
                }
                if(governNameInput.getText().toString().equals(""))
                {
                	Toast.makeText(SaleUploadGovernActivity.this.getApplicationContext(),
                            getString(R.string.i18_serial_govnern_name_cannot_null), Toast.LENGTH_LONG).show();
                    return;
                }
                // The code arrays stay null until the fill-info reply has filled all three
                // spinners, so this blocks a submit before that or after a failed load.
                if(operatorCodes == null || customTypeCodes == null || industryCodes == null
                        || operatorSpinner.getSelectedItemPosition() < 0
                        || customSpinner.getSelectedItemPosition() < 0
                        || tradeSpinner.getSelectedItemPosition() < 0)
                {
                	Toast.makeText(SaleUploadGovernActivity.this,
                            R.string.i18_get_data_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling OK and showing dialog 0 prevent a second submit while this one runs;
                // both are undone in onStart.
                okButton.setClickable(false);
                showDialog(0);
                requestParams = new HashMap();
                requestParams.put("serviceToken", AppHelper.cachedString);
                // Serials are tagged with the dealer: dealer "D01" and serials "A1,B2" give
                // "VD01:A1,B2".
                requestParams.put("saleContent", "V"+dealerCode+":"+serialNumberInput.getText().toString());
                requestParams.put("carrieroperator", operatorCodes[operatorSpinner.getSelectedItemPosition()]);
                requestParams.put("industryType",industryCodes[tradeSpinner.getSelectedItemPosition()]);
                requestParams.put("customtype", customTypeCodes[customSpinner.getSelectedItemPosition()]);
                requestParams.put("govname",governNameInput.getText().toString());
                requestParams.put("voucherinfo", voucherInput.getText().toString());
                // The file name is the current time in milliseconds plus ".jpg", built only when a
                // picture was chosen.
                requestParams.put("voucherpicfilename", photoPath == null ? "" : System.currentTimeMillis() + ".jpg");
                requestParams.put("voucherpic", photoPath == null ? "" : SaleUploadActivity.encodeImageToBase64(photoPath, SaleUploadGovernActivity.this));
                SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
                    @Override
                    public void onStart() {
                        removeDialog(0);
                        okButton.setClickable(true);
                    }

                    @Override
                    public void onResult(List result) {
                        resultList = new ArrayList();
                        for(int i = 1; i < result.size(); i++){
                            resultList.add(result.get(i));
                        }
                        if(resultList.isEmpty())
                        {
                            Toast.makeText(SaleUploadGovernActivity.this,
                                    R.string.i18_get_data_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each comma gets a line break after it, so the result screen shows one
                        // item per line.
                        String showVal = ((String) resultList.get(0)).replace(",", ",\n");
                        Intent intent = new Intent(SaleUploadGovernActivity.this,SaleUploadResultActivity.class);
                        Bundle data = new Bundle();
                        data.putString("resultString", showVal);
                        intent.putExtras(data);
                        startActivity(intent);
                    }

                    @Override
                    public void onBack() {
                    }
                };
                Handler handler = SoapClient.createResultHandler(SaleUploadGovernActivity.this ,callback, false);
                SoapClient.callSoapAsync(SaleUploadGovernActivity.this.getApplicationContext(),
                		getString(R.string.app_service_salehandle), 
                        "ReportGovSales", requestParams,
                        handler);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleUploadGovernActivity.this.finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	serialNumberInput.setText("");
            }
        });
        serialNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					// Losing focus also hides the soft keyboard for this field.
					serialNumberInput.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(serialNumberInput.getApplicationWindowToken(), 0);
				}
			}
		});
        serialNumberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("test", s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// keep only letters, digits and commas; full-width commas become ','
				boolean hasIllegalChar = false;
				String str = new String();
				// Example: "A1，B2 -" becomes "A1,B2"; the full-width comma becomes ',' and the
				// space and hyphen are dropped.
				for (Character singleC : s.toString().toCharArray())
					if ('0' <= singleC && singleC <= '9' || 'a' <= singleC && singleC <= 'z' || 'A' <= singleC && singleC <= 'Z' || ',' == singleC)
						str = str + singleC;
					else if('\uff0c' == singleC){
						hasIllegalChar = true;
						str = str + ',';
					}
					else
						hasIllegalChar = true;
				if (hasIllegalChar) {
					// setText calls this watcher again, but the filtered text has no illegal
					// characters, so the second pass changes nothing and the recursion stops.
					serialNumberInput.setText(str);
					serialNumberInput.setSelection(serialNumberInput.length());
				}
			}
		});
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_add_sn = new Intent(SaleUploadGovernActivity.this, ScanBarCodeActivity.class);
                // Asks the scanner for several codes; its reply comes back through
                // onActivityResult as the "barcode" list.
                intent_add_sn.putExtra("multiple",true);
                SaleUploadGovernActivity.this.startActivityForResult(intent_add_sn,100);
            }
        });
        uploadVoucherButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 1 routes the picked image to the gallery branch of
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The same progress dialog is built for every id, so ids 0 and 1 differ only in which step
        // removes them.
        return AppHelper.createDefaultProgressDialog(this);
    }

}
