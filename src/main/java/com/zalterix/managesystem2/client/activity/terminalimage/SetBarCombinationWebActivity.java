/*
 * Opens a server page in a WebView by POSTing a form body that carries the cached service token,
 * the dealer code from the launching intent and the stored language, and lets the top-right button
 * post that body again. A progress dialog covers the first load until a page finishes. JavaScript
 * alerts from the page appear as native dialogs, and the return button closes the screen with
 * result code 3.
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

public class SetBarCombinationWebActivity extends BaseActivity {
	private final String pageUrl= "web/SetInterminallist.aspx";
	private WebView webView;
	/**
	 * URL-encoded form body built once in onCreate and reused unchanged by the top-right button.
	 */
	private String postData;
	
	private Button topRightButton;
	private Button returnButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because the platform rejects window features requested
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storeinfoupload_setinterminallist);

		topRightButton 	= (Button) findViewById(R.id.btnTopRight);
		returnButton = (Button) findViewById(R.id.btnreturn);
		webView = (WebView) findViewById(R.id.webView1);	
		Button photoButton = (Button) findViewById(R.id.btn_photo);
		// Switch the WebView to software rendering; setLayerType is called reflectively
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Method m = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
				m.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				
			}
		}
		photoButton.setVisibility(View.GONE);
		topRightButton.setVisibility(View.VISIBLE);
		topRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.postUrl(AppHelper.getServiceUrl()+ pageUrl,
						EncodingUtils.getBytes(postData, "UTF-8")); 
			}
		});
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(3);
				finish();
			}
		});
		showDialog(0);
		webView.getSettings().setJavaScriptEnabled(true);
		// Each value goes through Uri.encode so characters such as & or = cannot split fields; for
		// example, a dealer code A&B is sent as A%26B. The intent must carry extras, and the
		// language falls back to ch when the setting is absent.
		postData = "servicetoken="+Uri.encode(AppHelper.cachedString)+"&dealercode="
		+Uri.encode(this.getIntent().getExtras().getString("dealercode"))+"&language="+Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
		Log.i("test", "postDateUTF-8:"+EncodingUtils.getBytes(postData, "UTF-8").toString());
		webView.postUrl(AppHelper.getServiceUrl()+ pageUrl,
				EncodingUtils.getBytes(postData, "UTF-8")); 
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				SetBarCombinationWebActivity.this.removeDialog(0);
			}
		});
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
			// Returning true tells the WebView the alert is handled here. The page's script waits
			// until result.confirm() runs from the OK button, and the dialog is not cancelable, so
			// OK is the only way out.
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				new AlertDialog.Builder(activity)
						.setTitle(SetBarCombinationWebActivity.this.getString(R.string.i18_message_from_app))
						.setMessage(message)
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
	 * Any dialog id yields the default progress dialog; it is cancelable, so the user can dismiss
	 * it with back before the page finishes.
	 */
	protected Dialog onCreateDialog(int id) {
			Dialog dialog = AppHelper.createDefaultProgressDialog(this);
			dialog.setCancelable(true);
			return dialog;
	}
}
