/*
 * Shows the text a daily upload returned, taken from the "resultString" extra into a
 * FreeCopyTextView under a fixed title. The header back button is hidden; the bottom button
 * finishes the activity, returning to the upload form.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

public class DailyInfoUploadResultActivity extends BaseActivity {

    private Button backButton;
    private FreeCopyTextView resultText;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.storeinfoupload_result);
        
        backButton = (Button)findViewById(R.id.btn_back);
        resultText = (FreeCopyTextView)findViewById(R.id.tv_result);
        
        TextView ti = (TextView)findViewById(R.id.tvtitle);
        Button bButton = (Button)findViewById(R.id.btnreturn);
        
        ti.setText(getString(R.string.i18_daily_store_upload_result));
        bButton.setVisibility(View.GONE);
        
        backButton.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                finish();
            }
        });
        
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // DailyInfoUploadActivity always sets this key, either to the server reply with commas
        // turned into line breaks or to its upload-failed fallback.
        String result = bundle.getString("resultString");
        
        resultText.setText(result);
    }
    
}
