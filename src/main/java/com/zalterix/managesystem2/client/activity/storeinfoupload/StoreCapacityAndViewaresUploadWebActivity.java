/*
 * Shows a server web page for the capacity upload inside a WebView, loaded by a form-style POST.
 * The body carries the cached service token, the "date" and "type" extras passed by the date
 * activity, and the language setting, each URL-encoded and sent as UTF-8 bytes. A progress dialog
 * is shown before the first load and removed when a page finishes, refresh re-posts the same body,
 * and page JavaScript alerts are shown as native dialogs.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.annotation.SuppressLint;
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

/**
 * 生动化产能上报
 */
public class StoreCapacityAndViewaresUploadWebActivity extends BaseActivity{

	private Button refreshButton;
	private Button backButton;
	private String postData;
	private WebView webView;
	@SuppressLint("JavascriptInterface") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_webbrowser);
		refreshButton = (Button)findViewById(R.id.btn_refresh);
		backButton  = (Button)findViewById(R.id.btn_back);
		webView = (WebView) findViewById(R.id.webView1);

		// setLayerType is called reflectively, and only from Honeycomb on; any failure is
		// swallowed and the default layer type stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			try { 
				Method method = webView.getClass().getMethod( "setLayerType", 
						new Class[]{ int.class, Paint.class }); 
				method.invoke(webView, View.LAYER_TYPE_SOFTWARE, null); 
			} 
			catch (Exception e) { 
			} 
		} 
		
		refreshButton.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Re-sends the body built in onCreate, so a refresh repeats the same POST rather
				// than reloading by GET.
				webView.postUrl(AppHelper.getServiceUrl()+"web/UploadCapacityAndViewares.aspx", EncodingUtils.getBytes(postData, "UTF-8"));
			}
			
		});
		
		backButton.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		showDialog(0);
		webView.getSettings().setJavaScriptEnabled(true);
	    // Keys are servicetoken, date, type and language; language falls back to "ch" when the
	    // "sys-language" setting is absent.
	    postData="servicetoken="+Uri.encode(AppHelper.cachedString)+"&date="+Uri.encode(getIntent().getExtras().getString("date"))+
	    		"&type="+Uri.encode(getIntent().getExtras().getString("type"))+
	    		"&language="+Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
    	Log.i("test", "postDateUTF-8:"+EncodingUtils.getBytes(postData, "UTF-8").toString());
		webView.postUrl(AppHelper.getServiceUrl()+"web/"+"UploadCapacityAndViewares.aspx", EncodingUtils.getBytes( postData, "UTF-8"));
		webView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				removeDialog(0);
			}
			
		});
		final Activity activity =this;
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, final String message,
					final JsResult result) {
				// The dialog cannot be cancelled, so the page script waits until OK calls
				// confirm(); returning true tells the WebView the alert was handled here.
				new AlertDialog.Builder(activity)
				.setTitle( getString( R.string.i18_message_from_app))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})

				.setCancelable(false).create().show();
				return true;
			}
		});
	
		
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Backs showDialog(0); being cancelable lets the user dismiss the spinner if a page never
		// finishes loading.
		Dialog dialog =AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}
}
