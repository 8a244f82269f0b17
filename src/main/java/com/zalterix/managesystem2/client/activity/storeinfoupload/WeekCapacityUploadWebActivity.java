/*
 * Shows the server page WeekCapacityUpload.aspx in a WebView by POSTing a form with the service
 * token, week number and language. The refresh button posts the same body again. A progress dialog
 * stays up until a page finishes loading, and JavaScript alerts appear as native dialogs.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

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

public class WeekCapacityUploadWebActivity extends BaseActivity {
	private WebView webView;
	private Button refreshButton;
	private Button backButton;
	/**
	 * Built once in onCreate, e.g. "servicetoken=...&weeknumber=2&language=ch", and reused by
	 * refresh.
	 */
	private String postData; // post的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.common_webbrowser);

		refreshButton = (Button) this.findViewById(R.id.btn_refresh);
		backButton = (Button) this.findViewById(R.id.btn_back);
		webView = (WebView) this.findViewById(R.id.webView1);

		// setLayerType is called through reflection on API 11 and later to render the view in
		// software; any failure is ignored and the page still loads.
		if(Build.VERSION.SDK_INT >= 11) {
			// 通过反射关闭硬件加速
			try {
				Method webView_setLayerType = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
				webView_setLayerType.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
			}
		}


		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 再次post刷新内容
				webView.postUrl(AppHelper.getServiceUrl()
						+ "web/WeekCapacityUpload.aspx",
						EncodingUtils.getBytes(postData, "UTF-8"));
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The dialog is removed in onPageFinished and is cancelable, so the user can dismiss it if
		// the page never finishes.
		showDialog(0);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Form body values are URL-encoded before joining. Language falls back to "ch" when no
		// setting is stored.
		postData = "servicetoken=" + Uri.encode(AppHelper.cachedString) + "&weeknumber="
				+ getIntent().getExtras().getInt("weeknumber") + "&language="
				+ Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
		// The token value is masked before the body is logged.
		Log.i("test", "postDate:" + postData.replaceFirst("servicetoken=[^&]*", "servicetoken=***"));
		Log.i("test", "postDateUTF-8:"
				+ EncodingUtils.getBytes(postData, "UTF-8").toString());
		webView.postUrl(AppHelper.getServiceUrl()
				+ "web/WeekCapacityUpload.aspx",
				EncodingUtils.getBytes(postData, "UTF-8"));
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(0);
			}
		});
		final Context myApp = WeekCapacityUploadWebActivity.this;
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(myApp).setTitle(
						getString(R.string.i18_message_from_app)).setMessage(
						message).setPositiveButton(android.R.string.ok,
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}

}
