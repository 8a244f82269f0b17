/*
 * Shows the consumer-info web form for the serial passed from ConsumerInfoUploadActivity. It POSTs
 * a form-encoded body to web/ConsumeInfoUpload.aspx under the service URL. The body is built once
 * in onCreate from the service token, the intent extras and the language setting, and the refresh
 * button posts the same body again. Progress dialog 0 is shown before the first load and removed
 * when a page finishes loading.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.apache.http.util.EncodingUtils;

public class ConsumerInfoWebActivity extends BaseActivity {

	private Button refreshButton;
	private WebView webView;
	private Button backButton;
	private String postData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_webbrowser);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		backButton = (Button) findViewById(R.id.btn_back);
		webView = (WebView) findViewById(R.id.webView1);
		
		// On API 11 and later the WebView is switched to a software layer through reflection; any
		// failure is ignored and the default layer stays.
		if (Build.VERSION.SDK_INT >= 11) {
			 try {
				    webView.getClass().getMethod("setLayerType", int.class, Paint.class) .invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
			}
		}

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh reposts the stored body rather than reloading, so the server receives
				// the same fields again.
				webView.postUrl(AppHelper.getServiceUrl()
						+ "web/ConsumeInfoUpload.aspx",
						EncodingUtils.getBytes(postData, "UTF-8"));

			}

		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		showDialog(0);

		// JavaScript is enabled for the served form page.
		webView.getSettings().setJavaScriptEnabled(true);
		// Values from the extras are URL-encoded here, except voucherpic, which was URL-encoded by the
		// previous screen. The language defaults to "ch".
		postData="servicetoken="
				+ Uri.encode(AppHelper.cachedString)
				+ "&dealercode="
				+ Uri.encode(getIntent().getExtras().getString("dealercode"))
				+ "&sn="
				+ Uri.encode(getIntent().getExtras().getString("sn"))
				+ "&hytype="
				+ Uri.encode(getIntent().getExtras().getString("hytype"))
				+ "&voucherinfo="
				+ Uri.encode(getIntent().getExtras().getString("voucherinfo"))
				+ "&voucherpic="
				+ getIntent().getExtras().getString("uploadedpic")
				+ "&language="
				+ Uri.encode(AppHelper.getSettings(ConsumerInfoWebActivity.this).getString(
						"sys-language", "ch"));
		Log.i("test", "postDateUTF-8:" + EncodingUtils.getBytes(postData,"UTF-8").toString());

		webView.postUrl(AppHelper.getServiceUrl()
				+ "web/ConsumeInfoUpload.aspx",
				EncodingUtils.getBytes(postData, "UTF-8"));

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(0);
			}

		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		// Cancelable so the user can dismiss the spinner if no page ever finishes loading.
		dialog.setCancelable(true);
		return dialog;
	}
}
