/*
 * Shows the blank cost-application form in a WebView by posting the cached service token and
 * language setting to the service's CostApplyFor.aspx page. The refresh button reposts the same
 * postData. Progress dialog 0 stays up until a page finishes loading. Page alerts are shown as
 * native dialogs that must be confirmed. Unlike the approval page, this page sets no link override
 * and no download listener.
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
import com.zalterix.managesystem2.client.util.AppHelper;

import org.apache.http.util.EncodingUtils;

public class CostApplyForWebActivity extends BaseActivity {
    private Button refreshButton;
    private Button backButton;
    private WebView webView;
    private String postData;
    /**
     * Pending file-chooser callback. onActivityResult delivers at most one result to it and then
     * clears it.
     */
    ValueCallback filePathCallback;

    //处理网页选择文件后的回调
    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        // Only request code 1 is handled; any other result is ignored.
        if(i!=1){
        	return;
        }
        if (filePathCallback == null)
	          return;
	      Uri uri = null;
	      // A missing intent or a result code other than RESULT_OK leaves uri null, and that null
	      // is what the callback receives.
	      if (intent != null) {
	          if (j == RESULT_OK)
	              uri = intent.getData();
	      }
	      filePathCallback.onReceiveValue(uri);
	      // Cleared so a later result cannot reach the same callback twice.
	      filePathCallback = null;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //不显示默认标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置使用的Layout文件
        setContentView(R.layout.common_webbrowser);
        
        //取得定义在Layout文件里的元素引用
        refreshButton= (Button)findViewById(R.id.btn_refresh);
        backButton= (Button)findViewById(R.id.btn_back);
        webView  = (WebView)findViewById(R.id.webView1);
        
        //通过反射将WebView设为软件渲染层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	try {
        	  // Any exception from the reflective call is swallowed, leaving the WebView's default
        	  // layer type.
        	  webView.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(webView, 1, null);
        	} catch (Exception e) {
        	}
        }
        //刷新按钮绑定刷新动作
        refreshButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		//刷新页面
        		webView.postUrl(AppHelper.getServiceUrl()+"web/CostApplyFor.aspx", EncodingUtils.getBytes(postData,"UTF-8")); 
        	}
        });
       
        //标题栏返回按钮绑定返回动作
        backButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		finish();
        	}
        });

      //显示进度对话框
      showDialog(0);
      
      //允许使用JavaScript
      webView.getSettings().setJavaScriptEnabled(true);
      //组装POST数据
      postData = "servicetoken=" + Uri.encode(AppHelper.cachedString) + "&language=" + Uri.encode(AppHelper.getSettings(this).getString("sys-language", "ch"));
      //对JavaScript增加此行，使JS能调用Android，参数是一个类对象和一个可以在JS定义的变量，此变量引用这个类的对象
      webView.addJavascriptInterface(new JsInterface(), "android");
      Log.i("test","postDateUTF-8:"+EncodingUtils.getBytes(postData, "UTF-8").toString());
      // postData holds only servicetoken and language, each percent-encoded with Uri.encode. The
      // language falls back to "ch" when the setting is absent.
      webView.postUrl(AppHelper.getServiceUrl()+"web/CostApplyFor.aspx", EncodingUtils.getBytes(postData,"UTF-8")); 

      //页面加载完成后关闭进度对话框
      webView.setWebViewClient(new WebViewClient() {
    	  
    	@Override
    	public void onPageFinished(WebView view, String url) {
    	    super.onPageFinished(view, url);
			// Called after every page load, including refreshes. Removing dialog 0 discards it, so
			// the refresh button opens no new spinner.
			removeDialog(0);
    	}
    	  
        });

        //绑定事件，用于显示网页的JavaScript提示框
        webView.setWebChromeClient(new WebChromeClient() 
        {
          @Override
          public boolean onJsAlert(WebView view, String url, String message,
              final JsResult result) {
            // Not cancelable, so OK is the only way to close the dialog, and OK confirms the
            // JsResult that the page script waits on.
            new AlertDialog.Builder(CostApplyForWebActivity.this)
                .setTitle(getString(R.string.i18_message_from_app))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                      }
                    }).setCancelable(false).create().show();
            // Returning true tells the WebView that this alert has been handled.
            return true;
          }
        });
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Same cancelable progress dialog for any id.
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);

		dialog.setCancelable(true);
		
		return dialog;

	}

	//为JavaScript调用用准备的java类，在JavaScript中调用android.finishadv
	final class JsInterface {
	public void finishadv(String adv) {
	}
	}
    
}
