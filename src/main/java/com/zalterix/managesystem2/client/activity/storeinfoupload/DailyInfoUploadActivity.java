/*
 * Builds the daily store report form for one dealer, submits it to the SOAP operation
 * ReportDailyStoreInfo, and shows the reply in DailyInfoUploadResultActivity. All input comes from
 * intent extras: the report date, two uploaded flags, the display-item ("vieware") descriptors,
 * the allowed ware names and the dealer code. onCreate binds the views, adds a red "uploaded"
 * suffix to sections already reported, and calls showViewareInfo. That call reveals one label/edit
 * pair per descriptor and fills viewareInfos and viewareCount, which the submit handler later
 * reads. The add button grows waressalesList through its adapter, and submit serializes every
 * field into comma/semicolon strings.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.ItemListAdapter;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyInfoUploadActivity extends BaseActivity {

    private TextView reportDateText;
    private TextView capacityText;
    private TextView viewareLabel;
    /**
     * Paired by index with viewareEdits; both are sized 5 to match the five rows in the layout.
     */
    private TextView[] viewareTexts;
    private TextView waressalesLabel;
    
    EditText capacityEdit;
    EditText[] viewareEdits;
    EditText waressalesTotalEdit;
    AutoCompleteTextView waressalesNameInput;
    EditText waressalesCountEdit;
    
    private Button clearButton;
    private Button addButton;
    
    CornerListView waressalesListView;
    ItemListAdapter waressalesAdapter;
    
    /**
     * Allowed ware names, parsed once from the "warenames" extra; they feed auto-complete and the
     * add check.
     */
    String[] wareNames;
    /**
     * Holds String[]{name, count} entries and is passed to ItemListAdapter. Adds and clears go
     * through the adapter, while the duplicate check and submit read this list.
     */
    ArrayList waressalesList;
    
    /**
     * Between 0 and 5; it stays 0 when viewaresinfo is empty, which leaves every vieware row
     * hidden and the submitted viewares string empty.
     */
    int viewareCount;
    private String[] viewareInfos;
    
    /**
     * Response rows after the first, copied in by the submit callback.
     */
    private List resultList;
  
    private HashMap params;
    
    private void showViewareInfo(){
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Entries are separated by ";", and each is "label,code,flag": the label is shown, the
        // code is sent on submit, and flag "1" marks it uploaded.
        String dealerViewareInfos = extras.getString("viewaresinfo");
        
        if(dealerViewareInfos.equals("")){
            return;
        }
        
        viewareInfos = dealerViewareInfos.split(";");
        
        // Capped at five because only five label/edit pairs exist. For example, seven entries show
        // five, and entries 6 and 7 are neither shown nor submitted.
        viewareCount = viewareInfos.length<=5?viewareInfos.length:5;
        
        Log.i("result", "vieWaresCount:"+viewareCount);
        
        if(viewareCount > 0){
            viewareLabel.setVisibility(View.VISIBLE);
        }
        
        for(int i=0; i<viewareCount; i++){
            // Each entry needs at least three comma fields, or the flag lookup below throws.
            viewareTexts[i].setText(viewareInfos[i].split(",")[0]);
            
            //field is reported
            if(viewareInfos[i].split(",")[2].equals("1")){
                Log.i("result", "waressalesReported");
                
                SpannableString ss = new SpannableString(viewareTexts[i].getText()+"("+getString(R.string.i18_uploaded)+")");

                // The span starts at the plain label's length, which is read before the next line
                // replaces the text, so only the appended suffix is coloured.
                ss.setSpan(new ForegroundColorSpan(0xFFFF0000), viewareTexts[i].length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //show the appended "uploaded" mark in red
                this.viewareTexts[i].setText(ss);
            }
            
            viewareTexts[i].setVisibility(View.VISIBLE);
            viewareEdits[i].setVisibility(View.VISIBLE); 
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.storeinfoupload_dailyinfoupload);
        
        reportDateText = (TextView)findViewById(R.id.tv_reportdate);
        viewareEdits = new EditText[5];
        viewareTexts = new TextView[5];
        capacityText = (TextView)findViewById(R.id.tv_capacity);
        capacityEdit = (EditText)findViewById(R.id.et_capacity);
        viewareLabel = (TextView)findViewById(R.id.tv_vieware);
        
        viewareEdits[0] = (EditText)findViewById(R.id.et_viewares1);
        viewareEdits[1] = (EditText)findViewById(R.id.et_viewares2);
        viewareEdits[2] = (EditText)findViewById(R.id.et_viewares3);
        viewareEdits[3] = (EditText)findViewById(R.id.et_viewares4);
        viewareEdits[4] = (EditText)findViewById(R.id.et_viewares5);
        
        viewareTexts[0] = (TextView)findViewById(R.id.tv_viewares1);
        viewareTexts[1] = (TextView)findViewById(R.id.tv_viewares2);
        viewareTexts[2] = (TextView)findViewById(R.id.tv_viewares3);
        viewareTexts[3] = (TextView)findViewById(R.id.tv_viewares4);
        viewareTexts[4] = (TextView)findViewById(R.id.tv_viewares5);
        
        waressalesLabel = (TextView)findViewById(R.id.tv_waressales);
        waressalesTotalEdit = (EditText)findViewById(R.id.et_totailwaressales);
        waressalesNameInput = (AutoCompleteTextView)findViewById(R.id.actv_waressales_name);
        waressalesCountEdit = (EditText)findViewById(R.id.et_waressales_count);
        
        clearButton = (Button)findViewById(R.id.btn_waressales_clear);
        addButton = (Button)findViewById(R.id.btn_waressales_add);
        
        waressalesListView = (CornerListView)findViewById(R.id.clv_waressales);
        
        TextView ti = (TextView)findViewById(R.id.tvtitle);
        Button backButton = (Button)findViewById(R.id.btnreturn);
        
        ti.setText(getString(R.string.i18_daily_store_upload));
        // The header's back button is hidden; leaving happens through the btn_back button at the
        // bottom of the form.
        backButton.setVisibility(View.GONE);
        
        // This and the focus listeners below all do the same thing: when a field loses focus they
        // drop its focus and hide the soft keyboard.
        capacityEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
        
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false){
                    capacityEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(capacityEdit.getApplicationWindowToken(), 0);                        
                }
            }
        });
        
        waressalesTotalEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false){
                    waressalesTotalEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(waressalesTotalEdit.getApplicationWindowToken(), 0);                        
                }
            }
        });
        
        waressalesNameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false){
                    waressalesNameInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(waressalesNameInput.getApplicationWindowToken(), 0);                        
                }
            }
        });
        
        waressalesCountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false){
                    waressalesCountEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(waressalesCountEdit.getApplicationWindowToken(), 0);                        
                }
            }
        });
        
        for(int i=0; i<5; i++){
            // A final copy is needed because the anonymous listener captures the index, and the
            // loop variable cannot be captured.
            final int index = i;
            viewareEdits[index].setOnFocusChangeListener(new OnFocusChangeListener() {
                
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus == false){
                        viewareEdits[index].clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewareEdits[index].getApplicationWindowToken(), 0);                        
                    }
                }
            });
        }
        
        Intent intent = this.getIntent();
        reportDateText.setText(intent.getExtras().getString("reportdate"));
        
        // Two flags, capacity then ware sales; "1,0" marks only capacity. Java's split drops
        // trailing empty fields, so a value like "1," gives one element and the [1] lookup throws.
        String[] capacityAndWaressalesReported = intent.getExtras().getString("capacityandwaressalesinfo").split(",");
        
        //capacity field is reported
        if(capacityAndWaressalesReported[0].equals("1")){
            Log.i("result", "capacityReported");
            SpannableString ss = new SpannableString(capacityText.getText()+"("+getString(R.string.i18_uploaded)+")");

            ss.setSpan(new ForegroundColorSpan(0xFFFF0000), capacityText.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //show the appended "uploaded" mark in red
            capacityText.setText(ss);
        }
        
        //waressales field is reported
        if(capacityAndWaressalesReported[1].equals("1")){
            Log.i("result", "waressalesReported");
            SpannableString ss = new SpannableString(waressalesLabel.getText()+"("+getString(R.string.i18_uploaded)+")");

            ss.setSpan(new ForegroundColorSpan(0xFFFF0000), waressalesLabel.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //show the appended "uploaded" mark in red
            waressalesLabel.setText(ss);
        }
        
        // Must run before submit, since it sets viewareInfos and viewareCount.
        showViewareInfo();
        
	    String waressalesNamesInfo = intent.getExtras().getString("warenames");
	    // Drops one trailing separator character: "Tea,Milk," gives {"Tea","Milk"}. An empty extra
	    // makes substring(0, -1) throw.
	    wareNames = waressalesNamesInfo.substring(0, waressalesNamesInfo.length()-1).split(",");
	    
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wareNames);
        
	    waressalesNameInput.setAdapter(adapter);
	    // Suggestions appear after the first typed character.
	    waressalesNameInput.setThreshold(1);
	    
	    waressalesList = new ArrayList();
        
	    waressalesAdapter = new ItemListAdapter(this, waressalesList);
        waressalesListView.setAdapter(waressalesAdapter);

        clearButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                waressalesAdapter.clear();
                // adjustHeight is called after every change to the adapter's contents.
                waressalesListView.adjustHeight();
            }
            
        });
        
        addButton.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                boolean isInputCanAdd = false;
                
                Log.i("resut", "waressales:"+waressalesNameInput.getText().toString());
                
                //current input must be one of the existing waressales names and not yet in the waressales list
                for(String wareName:wareNames){
                    // The match is exact and case-sensitive, and the count only has to be
                    // non-empty, not numeric. For example, with {"Tea","3"} already listed, "Tea"
                    // with count 5 is rejected, while "Milk" with count 2 is added as
                    // {"Milk","2"}.
                    if(waressalesNameInput.getText().toString().equals(wareName)
                            && !waressalesNameInput.getText().toString().equals("")
                            && !waressalesCountEdit.getText().toString().equals("")){
                        boolean notInList = true;
                        // The raw list is cast to String[] entries; only String[] pairs are ever
                        // added through the add button.
                        for(String[] item:(ArrayList<String[]>)waressalesList){
                            if(item[0].equals(waressalesNameInput.getText().toString())){
                                notInList = false;
                            }
                        }
                        isInputCanAdd = notInList;
                    }
                }
                
                if(isInputCanAdd){
                    waressalesAdapter.add(new String[]{waressalesNameInput.getText().toString(), waressalesCountEdit.getText().toString()});
                    waressalesListView.adjustHeight();
                }
                
            }
            
        });
	    
	    Button submitButton = (Button)findViewById(R.id.btn_ok);
	    Button exitButton = (Button)findViewById(R.id.btn_back);
	    
	    submitButton.setOnClickListener(new OnClickListener() {        
            public void onClick(View v) {
                
                // Progress dialog id 0; the callback's onStart removes it.
                showDialog(0);
                
                params = new HashMap();
                    params.put("serviceToken", AppHelper.cachedString);
                    // The dealer code and report date are re-read from the launching intent, not
                    // from the on-screen date text.
                    params.put("dealerCode", getIntent().getExtras().getString("dealercode"));
                    params.put("reportDate", getIntent().getExtras().getString("reportdate"));
                    params.put("capacity", capacityEdit.getText().toString());
                    
                    String viewares = "";
                    // Uses each shown row's code plus its typed value: rows A1 with "3" and B2
                    // left blank give "A1,3;B2,;".
                    for(int i=0; i<viewareCount; i++){
                        viewares += viewareInfos[i].split(",")[1]+","+viewareEdits[i].getText().toString()+";";
                    }
                    
                    params.put("viewares", viewares);
                    
                    String waressalesSource = "";
                    for(String[] item:(ArrayList<String[]>)waressalesList){
                        waressalesSource += (item[0]+","+item[1]+";");
                    }
                    
                    
                    // An empty name slot carries the total, followed by the item pairs: total 10
                    // with {"Tea","3"} gives ",10;Tea,3;".
                    params.put("waressales", ","+waressalesTotalEdit.getText().toString()+";"+waressalesSource);
                    
                    Log.i("result", "serviceToken:"+(AppHelper.cachedString == null ? "null" : "***"));
                    Log.i("result", "start");
                    
                    SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
                        
                        public void onStart() {
                            removeDialog(0);
                        }
                        
                        // Does nothing, so a retry does not resend the report.
                        public void onRetry() {
                        }
                        
                        public void onResult(List resultList) {
                            
                            DailyInfoUploadActivity.this.resultList = new ArrayList();
                            
                            // Skips the first row, matching the target list screen; a reply with
                            // only that row leaves the list empty.
                            for(int i=1; i<resultList.size(); i++){
                                DailyInfoUploadActivity.this.resultList.add(resultList.get(i));
                            }
                            
                            // Falls back to the upload-failed resource string. Otherwise the first
                            // kept row is shown with commas turned into line breaks: "OK,Saved"
                            // becomes "OK\nSaved".
                            String result = getString(R.string.i18_system_error_upload_fail);
                            if(DailyInfoUploadActivity.this.resultList.size() > 0){
                                result = ((String)DailyInfoUploadActivity.this.resultList.get(0)).replace(",", "\n");
                            }
                                
                            
                            Intent intent = new Intent(DailyInfoUploadActivity.this, DailyInfoUploadResultActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("resultString", result);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        
                    };
                    
                    Handler toHandler = SoapClient.createResultHandler(DailyInfoUploadActivity.this, callback, false);
                    
                    SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "ReportDailyStoreInfo", params, toHandler);
                    
            }
        });
	    
	    exitButton.setOnClickListener(new OnClickListener() {        
            public void onClick(View v) {
                finish();
            }
        });
        
    }
    
    /**
     * Every dialog id gets the same progress dialog; this class only uses id 0.
     */
    protected Dialog onCreateDialog(int id) {

        return AppHelper.createDefaultProgressDialog(this); 
    }

}
