/*
 * Shows the StoreTicketComment server page in a WebView, POSTing a form body built from the cached
 * service token, the intent's dealercode extra and the saved language. Refresh reposts that body,
 * and back finishes the activity. A progress dialog opened before the first load is discarded in
 * onPageFinished, and JavaScript alerts appear as non-cancelable native dialogs titled with
 * R.string.message_refresh_second.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.apache.http.util.EncodingUtils;

import java.lang.reflect.Method;

public class TicketAddWebActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Set in onCreate and read by the refresh handler; it never changes after that.
	 */
	private String postData;
	
	private Button refreshButton;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this line comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.common_webbrowser);
		
		refreshButton 	= (Button) findViewById(R.id.btn_refresh);
		backButton = (Button) findViewById(R.id.btn_back);
		webView = (WebView) findViewById(R.id.webView1);	
		
		// Switch the WebView to software rendering; setLayerType is called reflectively
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Method m = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
				m.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				
			}
		}
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh posts the same body again to the page loaded in onCreate.
				webView.postUrl(AppHelper.getServiceUrl()+ "web/StoreTicketComment.aspx",
						EncodingUtils.getBytes(postData, "UTF-8")); 
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// showDialog(0) calls onCreateDialog on first use, and the spinner stays until
		// removeDialog(0) runs in onPageFinished.
		showDialog(0);
		webView.getSettings().setJavaScriptEnabled(true);
		// Each part is percent-encoded to keep the body a valid form string; for example, a dealer
		// code A B is sent as A%20B. The activity needs intent extras that include dealercode.
		postData = "servicetoken="+Uri.encode(AppHelper.cachedString)+"&dealercode="
		+Uri.encode(this.getIntent().getExtras().getString("dealercode"))+"&language="+Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
		Log.i("test", "postDateUTF-8:"+EncodingUtils.getBytes(postData, "UTF-8").toString());
		webView.postUrl(AppHelper.getServiceUrl()+ "web/StoreTicketComment.aspx",
				EncodingUtils.getBytes(postData, "UTF-8")); 
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				TicketAddWebActivity.this.removeDialog(0);
			}
		});
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
			// Returning true means the WebView shows no alert of its own, and the page waits until
			// OK calls result.confirm().
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				new AlertDialog.Builder(activity)
						.setTitle(TicketAddWebActivity.this.getString(R.string.message_refresh_second)).setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}
		});
		
	}
	/**
	 * Returns the same kind of dialog for every id; being cancelable lets back dismiss it while
	 * the page loads.
	 */
	protected Dialog onCreateDialog(int id) {
			Dialog dialog = AppHelper.createDefaultProgressDialog(this);
			dialog.setCancelable(true);
			return dialog;
	}
}
