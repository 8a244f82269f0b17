/*
 * Displays the text passed in the "resultString" extra in a FreeCopyTextView. The title bar's
 * return button is hidden, and an exit button labelled Back finishes the screen.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

public class DealerEntryResultActivity extends BaseActivity 
{
	private Button exitButton;
	private FreeCopyTextView resultView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_showtextinfo);
        
        exitButton=(Button)findViewById(R.id.btn_exit);
        resultView=(FreeCopyTextView)findViewById(R.id.tv_textinfo);         
    	
    	TextView title=(TextView) findViewById(R.id.tvtitle);
    	Button btnReturn=(Button) findViewById(R.id.btnreturn);
    	title.setText(getString(R.string.i18_enter_store_record_result));
    	btnReturn.setVisibility(View.GONE);
    	
        exitButton.setText(getString(R.string.i18_back));
    	exitButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) {
				finish();
			}
    		
    	});
    	
    	Bundle bundle=getIntent().getExtras();
    	// DealerEntryActivity sends its first reply line here, with commas replaced by newlines.
    	resultView.setText(bundle.getString("resultString"));
    	 	
	}

}
