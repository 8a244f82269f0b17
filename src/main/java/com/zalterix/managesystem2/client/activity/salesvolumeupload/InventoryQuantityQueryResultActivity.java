/*
 * Displays the stock count text passed in the "resultString" extra inside a FreeCopyTextView, and
 * closes when the back button is pressed. It is opened by InventoryQuantityQueryActivity, which
 * supplies that extra.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

public class InventoryQuantityQueryResultActivity extends BaseActivity {
	
	private Button backButton;
	private FreeCopyTextView resultText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_result);
        
        backButton = (Button)findViewById(R.id.btn_back);
		resultText = (FreeCopyTextView)findViewById(R.id.tv_result);

        final TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
        final Button btnreturn = (Button) findViewById(R.id.btnreturn);
        tvtitle.setText(getString(R.string.i18_stock_count_query_result));
        // The header return button is hidden; the layout's back button is the way to close this
        // screen.
        btnreturn.setVisibility(View.GONE);
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	InventoryQuantityQueryResultActivity.this.finish();
            }
        });
        
        // Lines arrive separated by newlines, so each returned line shows on its own row; a
        // missing key gives null, which TextView displays as empty text.
        resultText.setText(getIntent().getExtras().getString("resultString"));
	}
		
}
