/*
 * Fetches the user's WeChat QR image path from the OA SOAP service and shows it in an image view.
 * loadQrCode opens progress dialog 0, calls GetMyWechatQR with the cached token, and passes the
 * resulting URL and qrImageView to qrCodeLoader.a. Back in the callback or in the title bar
 * finishes the activity, and retry repeats the whole request.
 */
package com.zalterix.managesystem2.client.activity.oa;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a_2;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.HashMap;
import java.util.List;

public class MyWechatQRCode extends BaseActivity {

    /**
     * Rebuilt on every loadQrCode call, so a retry reads the current cached token.
     */
    HashMap params;
	private ImageView qrImageView;
	a_2 qrCodeLoader;

    private void loadQrCode() {
    	showDialog(0);
    	params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        Handler d = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			
			@Override
			public void onResult (final List result) {
		        // Element 1 of the result must be a String path relative to the service URL. Its
		        // non-ASCII characters pass through AppHelper.urlEncodeNonAscii before the service
		        // URL is prefixed.
		        qrCodeLoader.a(qrImageView, AppHelper.getServiceUrl() + AppHelper.urlEncodeNonAscii((String)result.get(1)));
			}
			
			@Override
			public void onStart () {
				// Dismisses the progress dialog once the callback starts, before the image is
				// requested.
				removeDialog(0);
			}
			
			@Override
			public void onBack () {
				// Leaving from the result handler closes this screen, because nothing else is
				// shown without the QR code.
				finish();
			}

			@Override
			public void onRetry() {
				// Retry reopens the progress dialog and sends a fresh request.
				loadQrCode();
			}
			
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_oa), "GetMyWechatQR", params, d);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_oa_mywechatqr);
        TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
        Button btnReturn = (Button)findViewById(R.id.btnreturn);
        tvTitle.setText(getString(R.string.i18_mywechatqr));

        //Binding return action to return button in title bar
        btnReturn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
              finish();
          }
        });
        qrImageView = (ImageView) findViewById(R.id.imageView);
        // qrCodeLoader and qrImageView must be set before loadQrCode, since onResult uses both.
        qrCodeLoader = new a_2(this);
        
        //Load QR code
        loadQrCode();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
      Dialog dialog = AppHelper.createDefaultProgressDialog(this);

      // Cancelable, so the user can dismiss the spinner while the request runs.
      dialog.setCancelable(true);
    
      return dialog;
    }

}
