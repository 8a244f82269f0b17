/*
 * Builds the main screen as six tabs driven by a radio group rather than the TabHost's own tab
 * strip. onCreate registers each tab under a tag equal to its radio button's id, so the group's
 * change listener can switch tabs straight by that id. Checking radio button 1 last fires the
 * listener and opens the daily work tab. The back key asks for confirmation before finishing.
 */
package com.zalterix.managesystem2.client.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.zalterix.managesystem2.client.R;

/**
 * 主页: six tabs switched by the radio buttons of layout main, opening on daily work. Each page
 * gets this screen's extras (username, userid, usertype from login).
 */
public class MainIndexActivity extends TabActivity {
	private TabHost tabHost;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first press-down of back is caught, so holding the key opens one dialog;
		// returning true consumes it so the default back handling does not also run.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
			alertBuilder.setMessage(getString(R.string.i18_confim_exit))
					.setNegativeButton(getString(R.string.i18_back), null)
					.setPositiveButton(getString(R.string.i18_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									MainIndexActivity.this.finish();
								}
							});
			alertBuilder.create().show();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(R.layout.main);
		tabHost=this.getTabHost();
		addTab(R.id.radio_button0, R.string.i18_companyinfo, com.zalterix.managesystem2.client.activity.companymessage.IndexActivity.class);
		addTab(R.id.radio_button1, R.string.i18_dailywork, DailyWorkIndexActivity.class);
		addTab(R.id.radio_button2, R.string.i18_businessquery, BusinessQueryIndexActivity.class);
		addTab(R.id.radio_button3, R.string.i18_reportcenter, ReportCenterIndexActivity.class);
		addTab(R.id.radio_button4, R.string.i18_terminal_image, TerminalImageIndexActivity.class);
		addTab(R.id.radio_button5, R.string.i18_more, com.zalterix.managesystem2.client.activity.morefunction.IndexActivity.class);
		((RadioGroup)findViewById(R.id.radio_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is a radio button id, and addTab tagged each tab with String.valueOf
				// of that id, so the two strings match.
				tabHost.setCurrentTabByTag(String.valueOf(checkedId));
			}
		});
		((RadioButton)findViewById(R.id.radio_button1)).setChecked(true);
	}

	/** A tab tagged with its radio button's id, labelled with its page's title. */
	private void addTab(int buttonId, int titleId, Class page){
		((RadioButton)findViewById(buttonId)).setText(titleId);
		// The tag must be the button id as a string; the listener in onCreate looks tabs up by
		// exactly this value.
		tabHost.addTab(tabHost.newTabSpec(String.valueOf(buttonId)).setIndicator(getString(titleId))
				.setContent(new Intent(this,page).putExtras(getIntent())));
	}
}
