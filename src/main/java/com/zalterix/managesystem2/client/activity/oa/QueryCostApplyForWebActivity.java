/*
 * Loads a server page for one cost application into a WebView by POSTing a form-encoded body that
 * holds the service token, the application id and the language, and keeps a progress dialog up
 * until a page finishes. onCreate builds that body once into postData, and the refresh button
 * posts the same body to the same URL again. A WebViewClient rewrites links that would open new
 * windows so they go to an external viewer instead. A WebChromeClient turns page alerts into
 * native dialogs, and onActivityResult hands a returned Uri back through filePathCallback.
 */
package com.zalterix.managesystem2.client.activity.oa;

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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.ViewDownloadListener;
import com.zalterix.managesystem2.client.util.AppHelper;

import org.apache.http.util.EncodingUtils;

public class QueryCostApplyForWebActivity extends BaseActivity
{
	/**
	 * Registered with the WebView in onCreate as the script object named android.
	 */
	final class JsBridge
	{
		public final void finishadv(String uri)
		{
		}
	}
	
	/**
	 * Pending callback for a chooser request; onActivityResult answers it once and then clears it.
	 */
	ValueCallback filePathCallback;
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent)
	{
	    // Only request code 1 is treated as a chooser reply; other codes are ignored.
	    if (requestCode == 1)
	    {
	        if (filePathCallback == null)		
	            return;
	 
	        Uri selectedImage = null;
	        // A cancelled or empty result passes null, which still completes the pending request.
	        if (intent != null && resultCode == RESULT_OK)
	    		selectedImage = intent.getData();
	        filePathCallback.onReceiveValue(selectedImage);
	        // Cleared so the same callback is never answered twice.
	        filePathCallback = null;
	    }
	}

	private WebView webView;
	private Button refreshButton;
	private Button backButton;
	/**
	 * URL-encoded form body, built once in onCreate and reused by the refresh button.
	 */
	private String postData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_webbrowser);
        
        this.refreshButton = ((Button) this.findViewById(R.id.btn_refresh));
        this.backButton = ((Button) this.findViewById(R.id.btn_back));
        this.webView = (WebView)this.findViewById(R.id.webView1);
        
        // switch the WebView to a software layer via reflection
        if(Build.VERSION.SDK_INT >= 11) {
		    try
		    {
		        // The call is made by reflection and any failure is swallowed, so the page still
		        // loads on the default layer.
		        this.webView.getClass().getMethod( "setLayerType", int.class, Paint.class)
		                .invoke( this.webView,  View.LAYER_TYPE_SOFTWARE, null);
		    }
		    catch( Exception e )
		    {
		        // can't help this one
		    }
		}
        
        this.refreshButton.setOnClickListener(new android.view.View.OnClickListener()
        {
			// Reads postData at click time, so the body built later in onCreate is the one sent.
			public final void onClick(View v) {
				QueryCostApplyForWebActivity.this.webView.postUrl(
						AppHelper.getServiceUrl() + "web/CostApplyFor.aspx",
						EncodingUtils.getBytes(QueryCostApplyForWebActivity.this.postData, "UTF-8"));
			}
        });
        
        this.backButton.setOnClickListener(new android.view.View.OnClickListener()
        {
			public final void onClick(View v) {
				finish();
			}
        });
        
        // Dialog 0 comes from onCreateDialog and is removed in onPageFinished.
        this.showDialog(0);
		
		// 启用javascript
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Each value goes through Uri.encode so an & or = inside it cannot split the form, and the
		// language falls back to "ch" when the setting is absent. getExtras() must be non-null, so
		// the launching intent has to carry an applyforid extra.
		this.postData = "servicetoken=" + Uri.encode(AppHelper.cachedString) + 
				"&applyforid=" + Uri.encode(this.getIntent().getExtras().getString("applyforid")) +
				"&language=" + Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
		
		// 释放出JsBridge对象
		this.webView.addJavascriptInterface(new JsBridge(), "android");
		Log.i("test", "postDateUTF-8:" + EncodingUtils.getBytes(this.postData, "UTF-8").toString());
		
		this.webView.postUrl(
				AppHelper.getServiceUrl() + "web/CostApplyFor.aspx",
				EncodingUtils.getBytes(this.postData, "UTF-8"));
		
		// 处理target="_blank"在webview中打开新窗口的问题
		this.webView.setWebViewClient(new WebViewClient()
		{
		    @Override
		    public void onPageFinished(WebView view, String url)
		    {
		        super.onPageFinished(view, url);
		        // Runs after every finished page. Links with target _blank are switched to _self
		        // and get a "newtab:" prefix on their href, so a click on them reaches
		        // shouldOverrideUrlLoading below instead of opening a new window.
		        view.loadUrl("javascript: " +
                        "var allLinks = document.getElementsByTagName('a'); " +
                    	"if (allLinks) {" +
                    	"var i;" +
                        "for (i=0; i<allLinks.length; i++) {" +
                        "var link = allLinks[i];" +
                        "var target = link.getAttribute('target'); " +
                        "if (target && target == '_blank') {" +
                        "link.setAttribute('target','_self');" +
                        "link.href = 'newtab:'+link.href;" +
                        "}" +
                        "}" +
                        "}");
		        QueryCostApplyForWebActivity.this.removeDialog(0);
		    }
	
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        System.out.println(url); //This is to see all url's loaded.
		        // A rewritten link, "newtab:" followed by the page address, has its 7-character
		        // prefix stripped. The address is then opened by whatever app handles ACTION_VIEW
		        // for it.
		        if (url.startsWith("newtab:"))
		        {
		        	String newUrl = url.substring(7, url.length());
		        	Intent i = new Intent(Intent.ACTION_VIEW);
		            i.setData(Uri.parse(newUrl));
		            QueryCostApplyForWebActivity.this.startActivity(i);
		        }
		        else
		        {
		        	// Other URLs stay in this WebView; returning true tells WebView the app has
		        	// handled the load itself.
		        	view.loadUrl(url);
		        }
		        return true;
		    }
		});
		
		// 用于处理下载链接
		this.webView.setDownloadListener(new ViewDownloadListener(this));
		
		QueryCostApplyForWebActivity activity = this;
		// 让alert窗口正常显示
		this.webView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	        {
	        	// Builds a native dialog from the page's message. It cannot be cancelled, so OK is
	        	// the only way out, and OK confirms the JsResult so the script's alert call
	        	// returns.
	        	new AlertDialog.Builder(activity)
		             .setTitle(QueryCostApplyForWebActivity.this.getString(R.string.i18_message_from_app))
		             .setMessage(message)
		             .setPositiveButton(android.R.string.ok,
		                     new AlertDialog.OnClickListener()
		                     {
		                         public void onClick(DialogInterface dialog, int which)
		                         {
		                             result.confirm();
		                         }
		                     })
		                    .setCancelable(false)
		                    .create()
		                    .show();

		             // True tells WebView not to show its own alert.
		             return true;
	        };
	    });
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Every dialog id gets the same cancelable progress dialog.
		Dialog progressDialog = AppHelper.createDefaultProgressDialog(this);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
}
