/*
 * Shows a material count check web page in a WebView, loaded by a form POST to the service URL.
 * The POST body carries the service token, the dealer id, the check order id and the language. A
 * progress dialog opens before the first load and is removed whenever a page finishes. JavaScript
 * alerts appear as native dialogs. The refresh button re-posts the same body and the back button
 * closes the screen.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 物料盘点页面
 * 
 */

public class CountCheckWebActivity extends BaseActivity {
	private WebView webView;
	private Button refreshButton;
	private Button backButton;
	/**
	 * URL-encoded form body, built once in onCreate and reused by every refresh post; it is still
	 * null until then, but a refresh click can only come after onCreate has set it.
	 */
	private String postData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_webbrowser);

		refreshButton = (Button) findViewById(R.id.btn_refresh);
		backButton = (Button) findViewById(R.id.btn_back);
		webView = (WebView) findViewById(R.id.webView1);

		// setLayerType is looked up and invoked by reflection only on SDK 11 and up; any lookup or
		// invoke failure is swallowed, and the WebView keeps its default layer.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				Method method = webView.getClass().getMethod("setLayerType",
						int.class, Paint.class);
				method.invoke(webView, 1, null);
			} catch (Exception e) {
			}
		}

		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.postUrl(AppHelper.getServiceUrl()
						+ "web/MaterialCountCheck.aspx",
						EncodingUtils.getBytes(postData, "UTF-8"));
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Dialog id 0 comes from onCreateDialog and is removed in onPageFinished, so it stays up
		// until a page has finished loading.
		showDialog(0);
		webView.getSettings().setJavaScriptEnabled(true);
		// Each value is Uri.encode-d so an '&' or '=' inside a token or id cannot split fields;
		// both extras must exist because getExtras() is used directly, and the language falls back
		// to "ch" when the setting is missing.
		postData = "servicetoken="
				+ Uri.encode(AppHelper.cachedString)
				+ "&dealerid="
				+ Uri.encode(getIntent().getExtras().getString("dealerid"))
				+ "&checkorderid="
				+ Uri.encode(getIntent().getExtras().getString("checkorderid"))
				+ "&language="
				+ Uri.encode(AppHelper.getSettings(CountCheckWebActivity.this).getString(
						"sys-language", "ch"));
		// the service token is masked in the log
		Log.i("test", "postDate:" + postData.replace(
				"servicetoken=" + Uri.encode(AppHelper.cachedString), "servicetoken=***"));
		Log.i("test",
				"postDateUTF-8:"
						+ EncodingUtils.getBytes(postData, "UTF-8").toString());

		// Posts the UTF-8 bytes of the body; the refresh button sends the same URL and bytes.
		webView.postUrl(AppHelper.getServiceUrl()
				+ "web/MaterialCountCheck.aspx",
				EncodingUtils.getBytes(postData, "UTF-8"));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(0);
			}
		});

		final Context myApp = this;

		// Returning true marks the alert as handled by this dialog; result.confirm() on OK lets
		// the page script continue, and the dialog is non-cancelable so Back cannot close it
		// without confirming.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(myApp)
						.setTitle(getString(R.string.i18_message_from_app))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			}
		});

	}

	/** Create the default progress indicator. */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every request gets this same cancelable progress dialog, which
		// Back can dismiss while the page loads.
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}
}
