/*
 * Shows the upload response, passed in the resultString extra, in a copyable text view. The shared
 * title bar's return button is hidden, and the back button finishes the screen.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

public class StoresGpsResultActivity extends BaseActivity {

	/** 按钮 */
	private Button backButton;
	/** 内容显示区域 */
	private FreeCopyTextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.storeinfoupload_result);
		backButton = (Button) this.findViewById(R.id.btn_back);
		resultText = (FreeCopyTextView) this.findViewById(R.id.tv_result);
		
		TextView tvTitle = (TextView) this.findViewById(R.id.tvtitle);
    	Button btnreturn = (Button) this.findViewById(R.id.btnreturn);
		tvTitle.setText(this.getString(R.string.i18_location_upload_result));
		btnreturn.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			/* (非 Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				StoresGpsResultActivity.this.finish();
			}
        });
        // The GPS upload screens send this text with commas already turned into line breaks.
        resultText.setText(this.getIntent().getExtras().getString("resultString"));
    }
}
