/*
 * Loads a server page into a WebView by POSTing form data built from the cached service token, the
 * reportDate extra and the saved language setting. The refresh button posts the same body again,
 * and the back button closes the screen. A cancelable progress dialog stays up until the WebView
 * reports a page finished loading. JavaScript alerts from the page are shown as non-cancelable
 * native dialogs that confirm the alert when OK is tapped.
 */
package com.zalterix.managesystem2.client.activity.customsalesvolume;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.apache.http.util.EncodingUtils;

import java.lang.reflect.Method;

public class SetFactoryPasspointActivity extends BaseActivity{
	private Button backButton;
	private Button refreshButton;
	/**
	 * Built once in onCreate and reused for every refresh, so a refresh always sends the token
	 * cached at creation time.
	 */
	private String postData;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_webbrowser);
		refreshButton=(Button) findViewById(R.id.btn_refresh);
		backButton=(Button) findViewById(R.id.btn_back);
		webView=(WebView) findViewById(R.id.webView1);
		
		// switch the WebView to software rendering, looked up by reflection
		if(Build.VERSION.SDK_INT>=11){
			// Any failure in the lookup or the call is ignored, and the WebView keeps its default
			// layer type.
			try{
				Method setLayerType=webView.getClass().getMethod("setLayerType", int.class,Paint.class);
				setLayerType.invoke(webView, WebView.LAYER_TYPE_SOFTWARE, null);
			}catch(Exception ex){
				
			}
		}
		
		
		
		refreshButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Posts the same URL and body again instead of calling reload, so the form fields
				// are sent once more.
				webView.postUrl(AppHelper.getServiceUrl()+"web/SetFactoryPasspoint.aspx",
						EncodingUtils.getBytes(postData, "UTF-8"));
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		// Dialog id 0 is removed in onPageFinished below.
		showDialog(0);
		
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);		
		
		// The screen expects to be started with extras that carry reportDate, as the
		// date-selection screen does.
		Bundle data=getIntent().getExtras();
		String reportDate=data.getString("reportDate");
		
		// Uri.encode percent-encodes each value, so a token holding & or = can't split into extra
		// fields. The body takes the form servicetoken=…&date=…&language=….
		postData="servicetoken="+Uri.encode(AppHelper.cachedString)+"&date="+Uri.encode(reportDate);
		
		// The language comes from the "sys-language" setting and falls back to "ch".
		String lang = AppHelper.getSettings(this).getString("sys-language", "ch");
	    postData+="&language="+Uri.encode(lang);
		
		Log.i("test", "postDateUTF-8:"+EncodingUtils.getBytes(postData, "UTF-8").toString());
	
		webView.postUrl(AppHelper.getServiceUrl()+"web/SetFactoryPasspoint.aspx", EncodingUtils.getBytes(postData, "UTF-8"));
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(0);				
		    }
			
		});
		
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient(){				           

	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	        {
	            new AlertDialog.Builder(activity)
	                    .setTitle(getString(R.string.i18_message_from_app))
	                    .setMessage(message)
	                    .setPositiveButton(android.R.string.ok,
	                            new AlertDialog.OnClickListener()
			            {
			                @Override
			                public void onClick(DialogInterface dialog, int which)
			                {
			                    result.confirm();
			                }
			            })
			            .setCancelable(false)
			            .create()
			            .show();

				    	return true;
				    };
			    });		
		
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {		
		Dialog dialog=AppHelper.createDefaultProgressDialog(this);
		// Cancelable, so the user can dismiss the wait if the page never finishes.
		dialog.setCancelable(true);		
		return dialog;
	}
}
