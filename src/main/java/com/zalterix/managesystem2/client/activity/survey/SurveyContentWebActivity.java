/*
 * Loads one survey page by POSTing the service token, the "surveyid" extra and the "sys-language"
 * setting to the service's web/SurveyQuestions.aspx. The same body is reposted on refresh. A
 * progress dialog shown before the first load is removed when a page finishes loading. JavaScript
 * is enabled, and the page's alert and confirm calls are shown as native dialogs that pass the
 * user's answer back to the script.
 */
package com.zalterix.managesystem2.client.activity.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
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

public class SurveyContentWebActivity extends BaseActivity {
	private Button refreshButton;
	private Button backButton;
	private WebView webView; 
	/**
	 * Built once in onCreate and reused by the refresh button, so a refresh resends the same
	 * token, survey id and language.
	 */
	private String postData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.common_webbrowser);

		refreshButton = (Button)findViewById(R.id.btn_refresh);
		backButton = (Button)findViewById(R.id.btn_back);
		webView = (WebView)findViewById(R.id.webView1);

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads postData when clicked; by then onCreate has finished and assigned it.
				webView.postUrl(AppHelper.getServiceUrl() + "web/SurveyQuestions.aspx", EncodingUtils.getBytes(postData, "UTF-8"));
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SurveyContentWebActivity.this.finish();

			}
		});
		
		this.showDialog(0);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Each value is percent-encoded so an "&" or "=" inside it cannot split fields, e.g. "a&b"
		// becomes "a%26b". The language defaults to "ch" when the setting is absent.
		postData = "servicetoken=" + Uri.encode(AppHelper.cachedString)
				+"&SurveyQuestionId=" + Uri.encode(getIntent().getExtras().getString("surveyid"))
				+"&language=" + Uri.encode(AppHelper.getSettings(SurveyContentWebActivity.this).getString("sys-language", "ch"));

		// the post data carries the service token, so only its length is logged
		Log.i("test", "postDate length:" + postData.length());
		byte[] utf8Bytes = EncodingUtils.getBytes(postData, "UTF-8");
		Log.i("test", "postDateUTF-8:" + utf8Bytes.toString());

		webView.postUrl(AppHelper.getServiceUrl() + "web/SurveyQuestions.aspx", EncodingUtils.getBytes(postData, "UTF-8"));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Fires for every finished page, including later navigations; removing a dialog
				// that is already gone does nothing.
				removeDialog(0);
			}
		});
		
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, final  JsResult result) {
				new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.i18_message_from_app))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();

				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result){
				new AlertDialog.Builder(activity)
				.setTitle(R.string.i18_message_from_app)
				.setMessage(message)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() 
						{ 
							public void onClick(DialogInterface dialog, int which) 
							{ 
								result.cancel();
							}
						})
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() 
								{ 
									public void onClick(DialogInterface dialog, int which) 
									{ 
										result.confirm();
									} 
								})
								.setCancelable(false)
								.create()
								.show();
				return true;
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	 	Dialog d = AppHelper.createDefaultProgressDialog(this);
	 	d.setCancelable(true);
		return d;
	}

}
