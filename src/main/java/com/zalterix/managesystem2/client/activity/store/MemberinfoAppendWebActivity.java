/*
 * Opens a server web page for adding member details by posting a form body to
 * web/AddMemberInfo.aspx under the service URL; the body holds the service token, dealer code,
 * member code, phone and language. A progress dialog stays up until a page finishes loading,
 * JavaScript alerts from the page appear as native dialogs, and Refresh posts the same body again.
 * The page hands control back through a JavaScript object named android; its finishadv call opens
 * the order screen for the returned member code and closes this one.
 */
package com.zalterix.managesystem2.client.activity.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class MemberinfoAppendWebActivity extends BaseActivity {
    private WebView webView;
    private Button btnRefresh;
    private Button btnBack;
    private String postData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_webbrowser);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnBack = (Button) findViewById(R.id.btn_back);
        webView = (WebView) findViewById(R.id.webView1);
        // On API 11 and above, setLayerType is called through reflection with layer type 1, the
        // software layer; any failure is ignored and the default layer is kept.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try{
            java.lang.reflect.Method method1 = webView.getClass()
                    .getMethod("setLayerType", new Class[] { Integer.TYPE,
                            Paint.class });
            method1.invoke(webView, new Object[] { Integer.valueOf(1), null });
            } catch(Exception ex) {
                
            }
        }
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Sends the body built in onCreate again, so the page reloads with the original
                // parameters.
                webView.postUrl(AppHelper.getServiceUrl()
                        + "web/AddMemberInfo.aspx",
                        EncodingUtils.getBytes(postData, "UTF-8"));

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                MemberinfoAppendWebActivity.this.finish();
            }
        });
        // Dialog id 0 is removed in onPageFinished.
        showDialog(0);
        webView.getSettings().setJavaScriptEnabled(true); // 设置支持Javascript

        // Each value is URL-encoded so characters such as & or = cannot split the fields; language
        // falls back to ch when the setting is absent.
        postData = "servicetoken=" + Uri.encode(AppHelper.cachedString) + "&dealercode="
                + Uri.encode(getIntent().getExtras().getString("dealercode"))
                + "&membercode="
                + Uri.encode(getIntent().getExtras().getString("membercode")) + "&phone="
                + Uri.encode(getIntent().getStringExtra("phone")) + "&language="
                + Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));

        final WebJsInterface win = new WebJsInterface();
        // Registered before the page loads so that the page's script can call android.finishadv.
        webView.addJavascriptInterface(win, "android");

        Log.i("test",
                "postDateUTF-8:"
                        + EncodingUtils.getBytes(postData, "UTF-8").toString());
        webView.postUrl(AppHelper.getServiceUrl() + "web/AddMemberInfo.aspx",
                EncodingUtils.getBytes(postData, "UTF-8"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Closes the progress dialog whenever a page finishes loading.
                removeDialog(0);
            }
        });

        final MemberinfoAppendWebActivity activity = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, final String url,
                    final String message, final JsResult result) {
                // The alert cannot be cancelled, so the page's script waits until OK confirms the
                // result; returning true tells the WebView the alert has been handled.
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.i18_message_from_app))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();

                return true;
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog progressDialog = AppHelper.createDefaultProgressDialog(this);
        // Cancelable, so the user can dismiss the wait if the page never finishes loading.
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * Methods need the JavascriptInterface annotation to be callable from page script on API 17
     * and above.
     */
    final class WebJsInterface {
        @android.webkit.JavascriptInterface
        public void finishadv(final String membercode) {
            final Intent intent = new Intent(
                    MemberinfoAppendWebActivity.this,
                    MemberinfoAppendOrderActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("membercode", membercode);
            bundle.putString("warenames", getIntent().getStringExtra("warenames"));
            // The dealer code and ware names are forwarded from this screen's intent, because the
            // order screen passes them on to the money screen.
            bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing this screen takes the web page off the back stack, so pressing back on the
            // order screen does not come back here.
            MemberinfoAppendWebActivity.this.finish();
        }
    }
}
