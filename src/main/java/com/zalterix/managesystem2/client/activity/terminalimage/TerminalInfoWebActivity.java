/*
 * Loads the TerminalInfo server page into a WebView with a POST whose form body carries the cached
 * service token, the dealer code passed in the intent and the saved language. The refresh button
 * posts that same body again, and the back button simply finishes. A progress dialog with id 0
 * covers the first load until onPageFinished removes it, and page alert() calls become native
 * dialogs.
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

public class TerminalInfoWebActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Built once in onCreate before the user can touch a button, so the refresh handler always
	 * finds it set.
	 */
	private String postData;
	
	private Button refreshButton;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called ahead of setContentView as the platform requires; requesting the feature later
		// throws.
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
				webView.postUrl(AppHelper.getServiceUrl()+ "web/TerminalInfo.aspx",
						EncodingUtils.getBytes(postData, "UTF-8")); 
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showDialog(0);
		webView.getSettings().setJavaScriptEnabled(true);
		// Uri.encode keeps a value containing & or = inside its own field. getExtras() must not be
		// null, so the launcher has to supply a dealercode extra, and a missing language setting
		// defaults to ch.
		postData = "servicetoken="+Uri.encode(AppHelper.cachedString)+"&dealercode="
		+Uri.encode(this.getIntent().getExtras().getString("dealercode"))+"&language="+Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
		Log.i("test", "postDateUTF-8:"+EncodingUtils.getBytes(postData, "UTF-8").toString());
		webView.postUrl(AppHelper.getServiceUrl()+ "web/TerminalInfo.aspx",
				EncodingUtils.getBytes(postData, "UTF-8")); 
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				TerminalInfoWebActivity.this.removeDialog(0);
			}
		});
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The OK button confirms the JsResult, which lets the page's script continue;
				// setCancelable(false) keeps the back key from leaving it pending.
				new AlertDialog.Builder(activity)
						.setTitle(TerminalInfoWebActivity.this.getString(R.string.i18_message_from_app)).setMessage(message)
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
	 * The id is ignored. showDialog(0) lands here once, and removeDialog(0) later discards the
	 * instance, so a new one would be built next time.
	 */
	protected Dialog onCreateDialog(int id) {
			Dialog dialog = AppHelper.createDefaultProgressDialog(this);
			dialog.setCancelable(true);
			return dialog;
	}
}
