/*
 * Hosts the web page for creating a self-made advertising item, loaded by POSTing the service
 * token, dealer code and language to web/Advertising.aspx. When the page calls finishadv through
 * the JavaScript bridge named "android", the activity opens AdvertisingPicUploadActivity with the
 * new advertising id and closes itself. A progress dialog is shown before the first load and
 * removed when a page finishes loading. JavaScript alerts appear as native dialogs.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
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

public class AdvertisingAddWebActivity extends BaseActivity {
	private WebView webView;
	private Button refreshButton, backButton;
	/**
	 * URL-encoded form body, built once in onCreate and re-sent by the refresh button.
	 */
	private String postData;

	
	final class WebAppInterface {

		@JavascriptInterface
		public void finishadv(String advid) {
			Intent intent = new Intent(AdvertisingAddWebActivity.this,
					AdvertisingPicUploadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("advertisingID", advid);
			bundle.putString("notice", "请上传自制物料照片");
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing here means Back from the upload screen skips the web form.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_webbrowser);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		backButton = (Button) findViewById(R.id.btn_back);
		webView = (WebView) findViewById(R.id.webView1);
		// switch the web view to software rendering via reflection
		if(android.os.Build.VERSION.SDK_INT>=11){ 
			try { 
				Method m = webView.getClass().getMethod( "setLayerType", int.class,Paint.class); 
				// Any failure, including a missing method, is ignored and the default layer type
				// stays.
				m.invoke(webView , View.LAYER_TYPE_SOFTWARE,null); 
				} catch (Exception e) { 
			} 
		}
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh repeats the original POST instead of reloading the current page, so the
				// view returns to the starting form.
				webView.postUrl(
						AppHelper.getServiceUrl() + "web/Advertising.aspx",
						EncodingUtils.getBytes(postData, "UTF-8"));
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showDialog(0);
		// JavaScript must be on, both for the page itself and for calls into the bridge.
		webView.getSettings().setJavaScriptEnabled(true);


		
		// Each value is URI-encoded; the language falls back to "ch" when not set.
		postData = "servicetoken=" + Uri.encode(AppHelper.cachedString) + "&dealercode="
				+ Uri.encode(getIntent().getExtras().getString("dealercode")) + "&language="
				+ Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
		// Registered before postUrl, so the interface is present for the page about to load.
		webView.addJavascriptInterface(new WebAppInterface(), "android");
		
		Log.i("test",
				"postDateUTF-8:"
						+ EncodingUtils.getBytes(postData, "UTF-8").toString());
		webView.postUrl(AppHelper.getServiceUrl() + "web/Advertising.aspx",
				EncodingUtils.getBytes(postData, "UTF-8"));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs on every page-finished event; later pages just remove a dialog that is
				// already gone.
				removeDialog(0);
			}
		});
		final Context activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(activity)
						.setTitle(getString(R.string.i18_message_from_app))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				// Returning true tells the web view the alert is handled. The dialog cannot be
				// cancelled, so result.confirm() runs only via OK, and that releases the page's
				// script.
				return true;
			};

		});
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}
}
