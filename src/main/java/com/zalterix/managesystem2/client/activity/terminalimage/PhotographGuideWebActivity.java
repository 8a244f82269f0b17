/*
 * Shows the server's photograph guide page in a WebView. onCreate builds a form body from the
 * cached service token and the saved language, POSTs it to web/PhotographGuide.aspx under the
 * service URL, and keeps a progress dialog up until the page finishes loading. The refresh button
 * re-posts the same stored body, and JavaScript alerts from the page appear as native dialogs.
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

public class PhotographGuideWebActivity extends BaseActivity {
    private Button backButton;
    private Button refreshButton;
    private WebView webView;

    private String postData;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = AppHelper.createDefaultProgressDialog(this);
        // Made cancelable so the user can dismiss the progress dialog if the page never reports
        // finishing.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_webbrowser);
        this.refreshButton = (Button) findViewById(R.id.btn_refresh);
        this.backButton = (Button) findViewById(R.id.btn_back);
        this.webView = (WebView) findViewById(R.id.webView1);
        // On API 11 and later, setLayerType is called through reflection with layer type 1,
        // software rendering. Any reflection failure is ignored, and the view keeps its default
        // layer.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                this.webView.getClass().getMethod("setLayerType", new Class[]{Integer.TYPE, Paint.class}).invoke(this.webView, new Object[]{Integer.valueOf(1), null});
            } catch (Exception e) {
            }
        }
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotographGuideWebActivity.this.webView.postUrl(AppHelper.getServiceUrl() + "web/PhotographGuide.aspx", EncodingUtils.getBytes(PhotographGuideWebActivity.this.postData, "UTF-8"));
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotographGuideWebActivity.this.finish();
            }
        });
        showDialog(0);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Both values are URI-encoded for the form body, and language defaults to ch when the
        // setting is absent. The body is stored in postData so that refresh sends exactly the same
        // request.
        this.postData = "servicetoken=" + Uri.encode(AppHelper.cachedString) + "&language=" + Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
        this.webView.postUrl(AppHelper.getServiceUrl() + "web/PhotographGuide.aspx", EncodingUtils.getBytes(this.postData, "UTF-8"));
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Removes the initial progress dialog. Later loads, such as a refresh, show no
                // dialog but still reach this call.
                PhotographGuideWebActivity.this.removeDialog(0);
            }
        });
        final Context myApp = this;
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(myApp).setTitle(PhotographGuideWebActivity.this.getString(R.string.i18_message_from_app)).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();
                return true;
            }
        });
    }
}
