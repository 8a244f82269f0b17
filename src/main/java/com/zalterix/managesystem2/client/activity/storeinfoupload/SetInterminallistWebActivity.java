/*
 * Hosts a server web page for one dealer's terminal list inside a WebView, loaded by a form POST.
 * The POST carries the cached service token, the dealer code from the intent and the saved
 * language setting. A progress dialog stays up until a page finishes loading. JavaScript alerts
 * from the page appear as native dialogs. One button re-posts the same form to reload, and another
 * opens the store picture upload screen for the same dealer code.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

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

public class SetInterminallistWebActivity extends BaseActivity {
	private Button topRightButton;
	private Button returnButton;
	private WebView webView;
	
	private String postData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storeinfoupload_setinterminallist);
		topRightButton=(Button) findViewById(R.id.btnTopRight);
		returnButton=(Button) findViewById(R.id.btnreturn);
		webView=(WebView) findViewById(R.id.webView1);
		final Button btn=(Button) findViewById(R.id.btn_photo);
		topRightButton.setVisibility(View.VISIBLE);
		// On API level 11 and above, switches the WebView to software rendering. The call goes
		// through reflection so it also links on older platforms; any failure is ignored and the
		// default layer type is kept.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				webView.getClass().getMethod("setLayerType", int.class,Paint.class).invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			}catch(Exception e) { }
		}
		
		topRightButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Re-sends the same POST body built in onCreate, so a reload keeps the token,
				// dealer code and language.
				webView.postUrl(AppHelper.getServiceUrl()+ "web/SetInterminallist.aspx" , EncodingUtils.getBytes(postData, "UTF-8") );
			}
		});
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetInterminallistWebActivity.this.finish();
			}
		});
		// The dialog is removed in onPageFinished. Because onCreateDialog makes it cancelable, the
		// user can also dismiss it if the page never finishes.
		showDialog(0);
		final SetInterminallistWebActivity activity=this;
		
		
		webView.getSettings().setJavaScriptEnabled(true);
		// Form-encoded body where each value is percent-encoded by Uri.encode, so characters such
		// as '&' or '=' in the token cannot split the fields. The language falls back to "ch" when
		// the setting is absent.
		postData="servicetoken="+Uri.encode(AppHelper.cachedString)+"&dealercode="+Uri.encode(getIntent().getExtras().getString("dealercode"))+"&language="+Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
			Log.i("test", "postDateUTF-8:"+EncodingUtils.getBytes(postData, "UTF-8").toString());
			webView.postUrl(AppHelper.getServiceUrl()+ "web/SetInterminallist.aspx" , EncodingUtils.getBytes(postData, "UTF-8"));
			
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					SetInterminallistWebActivity.this.removeDialog(0);
				}
			});
			
			// Alerts from the page's JavaScript are shown with a native AlertDialog. It cannot be
			// cancelled, so the page stays blocked until OK calls result.confirm(). Returning true
			// tells the WebView the alert was handled and it should not show its own.
			webView.setWebChromeClient(new WebChromeClient() {
	               
	              
	                   //  Override javascript alert dialog
	                @Override
	                public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {  
	                        new AlertDialog.Builder(activity)
	                                .setTitle(getString(R.string.i18_message_from_app))
	                                .setMessage(message)
	                                .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() { 
	                                                        @Override
	                                                        public void onClick(DialogInterface dialog, int which) {
	                                                                result.confirm();
	                                                        }

	                                                })
	                                .setCancelable(false) 
	                                .create()
	                                .show();
	                        return true;
	                };
	        });
			
			
			// Passes the same dealer code on to the upload screen under the same "dealercode" key.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(SetInterminallistWebActivity.this,UploadStorePictureActivity.class);
					Bundle dealerCode=new Bundle();
					dealerCode.putString("dealercode", getIntent().getExtras().getString("dealercode"));
					intent.putExtras(dealerCode);
					startActivity(intent);
					
				}
			});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the default progress dialog, made cancelable so a stalled page load
		// does not lock the screen.
		Dialog d = AppHelper.createDefaultProgressDialog(this);
		d.setCancelable(true);
		return d;
	}
}
