/*
 * Sends a text message to a group picked by the screen that started this one. The group's display
 * name and identifier arrive as intent extras, and the user types only the body. The send button
 * posts a SendMessage call through SoapClient without blocking the screen. A progress dialog with
 * id 0 is shown before the call and removed in the callback's onStart. On a non-empty reply, the
 * first item after index 0 is toasted and the screen closes.
 */
package com.zalterix.managesystem2.client.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendMessageActivity extends BaseActivity
{
	private TextView groupNameView;
	private EditText titleEdit;
	private EditText contentEdit;
	
	/**
	 * Rebuilt on every send press, so each request carries the body text read at that moment.
	 */
	private HashMap requestParams;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.message_send);
		
		groupNameView = (TextView) findViewById(R.id.tv_group);
		titleEdit = (EditText) findViewById(R.id.et_title);
		contentEdit = (EditText) findViewById(R.id.et_content);
		Button sendBtn = (Button) findViewById(R.id.btn_ok);
		
		// The title field stays hidden, so the title sent to the server comes from a fixed string
		// resource instead.
		titleEdit.setVisibility(View.GONE);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
        Button btnreturn = (Button) findViewById(R.id.btnreturn);
        
        tvTitle.setText(getString(R.string.i18_send_group_message));
		// Reads only the display name; the identifier sent with the request comes from the
		// separate groupMessageList extra.
		groupNameView.setText(getString(R.string.i18_to_group) + "："
				+ getIntent().getExtras().getString("groupMessageListName"));
        
        // Hides the soft keyboard when this field loses focus, using the field's window token.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View view, boolean bFocus) {
				if (bFocus == false) {
					titleEdit.clearFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(titleEdit
									.getApplicationWindowToken(), 0);
				}
			}
		});
        // Same keyboard hiding as the title field, applied to the body.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View view, boolean bFocus) {
				if (bFocus == false) {
					contentEdit.clearFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(contentEdit
							.getApplicationWindowToken(), 0);
				}
			}
		});
        
        //返回按钮的事件
        btnreturn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				SendMessageActivity.this.finish();
			}
        });
        //发送按钮的触发
        sendBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// Dialog id 0 maps to the progress dialog built in onCreateDialog, and onStart
				// below removes it.
				showDialog(0);
				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);
				requestParams.put("groupMessageList", getIntent().getExtras().getString("groupMessageList"));
				requestParams.put("title", getString(R.string.i18_mobile_group_message));
				requestParams.put("content", contentEdit.getText().toString());

				Log.i("result", "serviceToken set:" + (AppHelper.cachedString != null));
				Log.i("result", "start");
				SoapClient.ResultCallback callback = new SoapClient.ResultCallback()
				{
					 public void onStart()
					    {
						    // removeDialog discards the cached dialog instance, so the next
						    // showDialog(0) builds a fresh one.
						    removeDialog(0);
						}
						
						
						public void onRetry()
						{
							
							
						}
						
						public void onResult(List response)
						{
							final List list=new ArrayList();  
						
							// Element 0 of the response is skipped. For example, a three-item
							// response yields a two-item list whose first entry is the response's
							// index 1.
							for (int i = 1; i < response.size(); i++)
							{
								list.add(response.get(i));
							}
							
							
							// A response of size 0 or 1 leaves the list empty, so nothing is shown
							// and the screen stays open.
							if (list.size() > 0)
							{
								Toast.makeText(SendMessageActivity.this, (CharSequence) list.get(0), Toast.LENGTH_SHORT).show();
								
								SendMessageActivity.this.finish();
							}
							
							}
				
					
				};
				
				Handler handler = SoapClient.createResultHandler(SendMessageActivity.this, callback, true);
				SoapClient.callSoapAsync(SendMessageActivity.this.getApplicationContext(),
						getString(R.string.app_service_message), "SendMessage", requestParams, handler);

			}
		});

	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog d = AppHelper.createDefaultProgressDialog(this);
		// Cancelable, so pressing back dismisses the spinner.
		d.setCancelable(true);
		return d;
	}
	
        
	}
