/*
 * Hosts six feature screens as tabs in a TabActivity and switches between them with a radio group
 * instead of the standard tab bar. onCreate registers one tab per screen under a string tag; the
 * radio group listener maps each radio button id to one of those tags. Checking the radio button
 * held in firstRadioButton at the end of onCreate fires that listener, so the first tab shown
 * comes from that button. The back key and the single options-menu item both ask for confirmation
 * before closing.
 */
package com.zalterix.managesystem2.client.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.companymessage.IndexActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DealerListActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

public class MainActivity extends TabActivity {
	private TabHost tabHost;
	private RadioGroup radioGroup;
	private RadioButton firstRadioButton,secondRadioButton;
	
	/**
	 * Back is caught here, on the key-down event with no repeat, so holding the key or its key-up
	 * event opens no second dialog.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
			alertBuilder.setMessage("确定要退出吗？")
			.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							//返回
						}

					})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									// Confirming finishes only this Activity; unlike the menu
									// exit, AppHelper.exit is not called.
									MainActivity.this.finish();
								}
							});
			AlertDialog ad=alertBuilder.create();
			ad.show();
			// Returning true consumes the back press, so it does not pass to super.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Each tab's content is an Intent, so each tab runs its own Activity inside this one.
	 */
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(R.layout.main);
		radioGroup=(RadioGroup)findViewById(R.id.radio_group);
		firstRadioButton=(RadioButton)findViewById(R.id.radio_button1);
		secondRadioButton=(RadioButton)findViewById(R.id.radio_button2);
		
		// The tag strings given here are the same ones the radio listener passes to
		// setCurrentTabByTag, so a tag must be changed in both places.
		tabHost=this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec("companymessage").setIndicator("公司消息")
				.setContent(new Intent(this,IndexActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("salesvolumeupload").setIndicator("销量上报")
				.setContent(new Intent(this,DealerListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("storeinfoupload").setIndicator("门店信息上报")
				.setContent(new Intent(this,com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("terminalinvest").setIndicator("终端投入")
				.setContent(new Intent(this,com.zalterix.managesystem2.client.activity.terminalinvest.IndexActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("terminalimage").setIndicator("终端形象")
				.setContent(new Intent(this,com.zalterix.managesystem2.client.activity.terminalimage.IndexActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("morefunction").setIndicator("更多…")
				.setContent(new Intent(this,com.zalterix.managesystem2.client.activity.morefunction.IndexActivity.class)));
		// A radio id not listed in the switch leaves the current tab as it is.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The selected state on secondRadioButton is cleared on every change and set again
				// only when radio_button2 is checked.
				secondRadioButton.setSelected(false);
				switch(checkedId){
				case R.id.radio_button0:
					tabHost.setCurrentTabByTag("companymessage");
					break;
				case R.id.radio_button1:
					tabHost.setCurrentTabByTag("salesvolumeupload");
					break;
				case R.id.radio_button2:
					tabHost.setCurrentTabByTag("storeinfoupload");
					secondRadioButton.setSelected(true);
					break;
				case R.id.radio_button3:
					tabHost.setCurrentTabByTag("terminalinvest");
					break;
				case R.id.radio_button4:
					tabHost.setCurrentTabByTag("terminalimage");
					break;
				case R.id.radio_button5:
					tabHost.setCurrentTabByTag("morefunction");;
					break;
				}
			}
		});
		// Must follow the listener registration: checking radio_button1 fires the listener and
		// opens the "salesvolumeupload" tab as the first tab shown.
		firstRadioButton.setChecked(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "退出");
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the item with id 1 from onCreateOptionsMenu opens the exit dialog; true is returned
		// for every item.
		if(item.getItemId()==1){
			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
			alertBuilder.setMessage("确定要退出吗？")
			.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							//返回
						}

					})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									AppHelper.exit(MainActivity.this);
									MainActivity.this.finish();
								}
							});
			AlertDialog ad=alertBuilder.create();
			ad.show();
		}
		return true;
	}
	
}
