/*
 * Opens the QueryAppraisalTask web page for one appraisal task id in a WebView, posting the
 * service token, id and language as a URL-encoded form body. onCreate builds postData from the
 * cached token, the appraisaltaskid extra and the sys-language setting, then posts it. The refresh
 * button posts the same body again. A progress dialog is shown before the first post and removed
 * when a page finishes loading, and JavaScript alerts appear as native dialogs.
 */
package com.zalterix.managesystem2.client.activity.sales;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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

public class QueryAppraisalTaskWebActivity extends BaseActivity {

	private Button refreshButton;
	private Button backButton;
	private WebView webView;
	private String postData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_webbrowser);

		// 在xml布局控件后，获取id
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		backButton = (Button) findViewById(R.id.btn_back);
		webView = (WebView) findViewById(R.id.webView1);
		// 为按钮控件注册点击事件Listener
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// postData is read when the button is clicked, so this uses the body assigned
				// later in onCreate.
				webView.postUrl(AppHelper.getServiceUrl()
						+ "web/QueryAppraisalTask.aspx",
						EncodingUtils.getBytes(postData, "UTF-8"));
			}
		});
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Dialog id 0 comes from onCreateDialog and is removed in onPageFinished below.
		showDialog(0);
		// 启用js，调用js方法
		webView.getSettings().setJavaScriptEnabled(true);
		// 加载响应url,调用webView.postUrl()
		postData = "servicetoken=" + Uri.encode(AppHelper.cachedString) + "&appraisaltaskid="
				+ Uri.encode(getIntent().getExtras().getString("appraisaltaskid"))
				+ "&language="
				+ Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));

		Log.i("test", "postDateUTF-8:"
				+ EncodingUtils.getBytes(postData, "UTF-8").toString());

		webView.postUrl(AppHelper.getServiceUrl()
				+ "web/QueryAppraisalTask.aspx",
				EncodingUtils.getBytes(postData, "UTF-8"));

		// 监控页面加载进度
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Runs for every finished page, including ones reached through links or the
				// refresh button.
				removeDialog(0);
			}

		});
		final Context activity = this;

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				new AlertDialog.Builder(activity)
						.setTitle(
								QueryAppraisalTaskWebActivity.this
										.getString(R.string.i18_message_from_app))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				// Returning true tells the WebView this code handles the alert. The page's alert
				// call waits until confirm runs, and because the dialog is not cancelable, OK is
				// the only way to release it.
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
