/*
 * Shows the agent invoicing report as a server page in a WebView. onCreate builds a URL-encoded
 * form body from the intent extras, the cached service token and the language setting. It posts
 * that body to the service's AgentInvoicingReport.aspx and keeps a progress dialog up until the
 * page finishes loading. The refresh button posts the same body again, and script alerts from the
 * page appear as native dialogs.
 */
package com.zalterix.managesystem2.client.activity.dealer;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.apache.http.util.EncodingUtils;

import java.lang.reflect.Method;

/**
 * 代理商进销存web报表
 */
public class AgentInvocingReportWebActivity extends BaseActivity {
	private WebView webView;
	private Button refreshButton;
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // for
																		// hardware
																		// accelerated
			try {
				// The method is looked up by reflection, so there is no direct reference to
				// setLayerType. Any failure is swallowed, and the view keeps its default layer
				// type.
				Method method = webView.getClass().getMethod(
						"setLayerType", new Class[] { int.class, Paint.class });
				method.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
			}
		}

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Refresh reposts the stored body without reopening the progress dialog.
				webView.postUrl(AppHelper.getServiceUrl() + "web/AgentInvoicingReport.aspx",
						EncodingUtils.getBytes(postData, "UTF-8"));
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The dialog is removed in onPageFinished below.
		showDialog(0);
		webView.getSettings().setJavaScriptEnabled(true);
		// Form body built from the intent extras, with each value URL-encoded. The
		// language falls back to "ch" when the setting is absent.
		postData = "servicetoken=" + Uri.encode(AppHelper.cachedString)+ 
				"&type="+	Uri.encode(getIntent().getExtras().getString("agenttype"))+
				"&waresfilter="+ Uri.encode(getIntent().getExtras().getString("waresfilter"))+
				"&startdate="+ Uri.encode(getIntent().getExtras().getString("startdate"))+
				"&enddate="+Uri.encode(getIntent().getExtras().getString("enddate"))+
				"&language=" + Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
		Log.i("test", "postDateUTF-8:" + EncodingUtils.getBytes(postData, "UTF-8").toString());
		webView.postUrl(AppHelper.getServiceUrl() + "web/AgentInvoicingReport.aspx",
				EncodingUtils.getBytes(postData, "UTF-8"));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(0);
			}
		});
		final Context activity=this;
		// Returning true from onJsAlert makes the page wait for result.confirm(). The dialog is
		// not cancelable, so OK is the only way to close it, and confirm is always reached.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(activity).setTitle(getString(R.string.i18_message_from_app)).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
				
				return true;
			}

		});
	}

	/**
	 * Any id gets a progress dialog made cancelable here, so the user can still dismiss it if the
	 * page never finishes loading.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}
}
