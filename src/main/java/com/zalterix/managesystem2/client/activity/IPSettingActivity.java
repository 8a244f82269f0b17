package com.zalterix.managesystem2.client.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * 配置IP及端口Activity
 */
public class IPSettingActivity extends BaseActivity {

	private EditText nameEditText;
	private EditText ipEditText;
	private EditText portEditText;
	/**
	 * Rows of iptable as String[]{_id, name, ipaddr}, ordered by _id; rebuilt by each loadIpList
	 * call and index-aligned with ipSpinner's items.
	 */
	private ArrayList ipEntries;
	private Spinner ipSpinner;
	private Spinner languageSpinner;
	/**
	 * Full-screen black view laid over the window before the restart; package-private so
	 * LanguageSelectedListener can show it.
	 */
	PopupWindow popupWindow;
	/**
	 * Fade played on the popup's content view; its end triggers recreate.
	 */
	Animation fadeOutAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ipsetting);

		Button btnSave = (Button) findViewById(R.id.btnSave);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		nameEditText = (EditText) findViewById(R.id.etName);
		ipEditText = (EditText) findViewById(R.id.etIP);
		portEditText = (EditText) findViewById(R.id.etPort);
		ipSpinner = (Spinner) findViewById(R.id.spinIpList);
		languageSpinner = (Spinner) findViewById(R.id.spinLangList);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);

		title.setText(getString(R.string.i18_ip_and_port_config));

		// Return starts the main activity as the root of a cleared task, then finishes this
		// screen.
		btnreturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(IPSettingActivity.this,
						YXTManageSystemActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				IPSettingActivity.this.finish();
			}
		});

		// When any of the three fields loses focus, the soft keyboard is hidden; the same listener
		// is repeated below for ip and port.
		nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					nameEditText.clearFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(nameEditText.getApplicationWindowToken(), 0);
				}
			}
		});

		ipEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					ipEditText.clearFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(ipEditText.getApplicationWindowToken(), 0);
				}
			}
		});

		portEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					portEditText.clearFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(portEditText.getApplicationWindowToken(), 0);
				}
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SQLiteDatabase sqLiteDatabase = AppHelper
						.openHistoryDatabase(getApplicationContext());
				if (sqLiteDatabase == null) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.i18_software_error_retry),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The position is -1 when the spinner has nothing selected, for example when the
				// list is empty, so that case only closes the database. Otherwise element 0 of the
				// matching ipEntries row is the _id of the row to delete.
				if (ipSpinner.getSelectedItemPosition() >= 0) {
					int deleteCount = sqLiteDatabase.delete(
							"iptable",
							"_id=?",
							new String[]{((String[]) ipEntries.get(ipSpinner
									.getSelectedItemPosition()))[0]});
					sqLiteDatabase.close();
					// The list is reloaded even if nothing was deleted, so the spinner matches the
					// table; success is reported only when exactly one row was removed.
					loadIpList();
					if (deleteCount == 1) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.i18_delete_success),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					sqLiteDatabase.close();
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			// Result of the host check, shared with the worker thread: -1 pending, 1 resolved, 0
			// failed. It is volatile so the polling loop sees the worker's write.
			private volatile int checkState;

			@Override
			public void onClick(View v) {
				final String name = nameEditText.getText().toString().trim();
				// Ideographic full stops (U+3002) become ASCII dots, so a。b is checked and stored
				// as a.b.
				final String ip = ipEditText.getText().toString().trim()
						.replace('\u3002', '.');
				final String port = portEditText.getText().toString().trim();

				// The empty checks run in the order name, ip, port and stop at the first empty
				// field with that field's message.
				if (name.equals("")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_congfigname_can_not_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (ip.equals("")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_ip_request_not_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (port.equals("")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_port_request_not_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// start checking ip
				checkState = -1;
				// Android refuses network lookups on the main thread, so resolution runs on its
				// own thread. The handler waits by polling every 10 ms until checkState leaves -1,
				// and any exception from getAllByName counts as a bad address.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InetAddress
									.getAllByName(ip);
							checkState = 1;
						} catch (Exception e) {
							checkState = 0;
						}
					}
				});
				thread.start();
				while (checkState == -1) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (checkState != 1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_ip_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// end of check ip

				// begin of check port
				try {
					// The port has to parse as an int from 0 to 65535. It goes into the address
					// exactly as typed.
					int portNum = Integer.parseInt(port);
					// A parse failure or an out-of-range value reaches the same catch and shows
					// the port error; for example, 70000 parses but fails the range check.
					if (portNum < 0 || portNum > 65535) {
						throw new NumberFormatException();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_port_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// end of check port

				String ipAddr = "https://" + ip + ":" + port + "/";

				SQLiteDatabase sqLiteDatabase = AppHelper
						.openHistoryDatabase(getApplicationContext());
				if (sqLiteDatabase == null) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.i18_software_error_retry_or_reinstall),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// -1 is also what insert returns on failure, so the success toast appears only
				// when a row was written.
				long count = -1;
				if (ipAddr != null && !ipAddr.equals("")) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("name", name);
					contentValues.put("ipaddr", ipAddr);
					count = sqLiteDatabase.insert("iptable", null,
							contentValues);
				}
				sqLiteDatabase.close();
				loadIpList();

				if (count != -1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_add_success),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The address spinner is filled before the language spinner is wired.
		loadIpList();

		// 语言设置
		ArrayList arr = new ArrayList();
		// Each entry is {label shown, code stored under the language setting}; the first label
		// comes from resources.
		arr.add(new String[]{getString(R.string.i18_auto), ""});
		arr.add(new String[]{"中文", "cn"});
		arr.add(new String[]{"English", "en"});
		arr.add(new String[]{"Spanish", "es"});
		arr.add(new String[]{"Russian", "ru"});
		ArrayList ll = new ArrayList();
		String languageUsing = AppHelper.getSettings(this).getString(
				"language", "");
		// ind stays 0 when the stored code matches no entry, which selects the first entry.
		int ind = 0;
		for (int i = 0; i < arr.size(); i++) {
			ll.add(((String[]) arr.get(i))[0]);
			if (languageUsing.equals(((String[]) arr.get(i))[1])) {
				ind = i;
			}
		}
		ArrayAdapter dataAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, ll);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(dataAdapter);
		// The listener receives the code in use now, so it can tell a real change from the
		// selection made just below.
		languageSpinner
				.setOnItemSelectedListener(new LanguageSelectedListener(this,
						arr, languageUsing));
		// Selecting the stored language may call the listener, but because its code equals
		// languageUsing, no restart follows.
		languageSpinner.setSelection(ind, true);
		
		//set on dim popup window
        View view = new View(this);
        view.setBackgroundColor(Color.BLACK);
        
        // Full-screen popup with a transparent background, so only its black content view is seen
        // and faded.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        //fade out animation
        fadeOutAnimation = AnimationUtils.loadAnimation(IPSettingActivity.this, R.anim.fadeout);
		// fillAfter keeps the faded end state on screen until recreate runs.
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				//restart activity
				IPSettingActivity.this.recreate();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the main activity is started in a cleared task, the
		// same as with the return button.
		super.onBackPressed();
		Intent i = new Intent(IPSettingActivity.this,
				YXTManageSystemActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	/**
	 * Reads every iptable row by ascending _id into a fresh ipEntries, closes the cursor and
	 * database, then gives the spinner a new adapter of names. If the database cannot be opened,
	 * ipEntries stays empty and the spinner keeps its previous adapter.
	 */
	private void loadIpList() {
		// load ip list begin
		ipEntries = new ArrayList();
		SQLiteDatabase sqLiteDatabase = AppHelper
				.openHistoryDatabase(getApplicationContext());
		if (sqLiteDatabase == null) {
			return;
		}
		Cursor cursor = sqLiteDatabase.query("iptable", new String[]{
				"_id", "name", "ipaddr"}, null, null, null, null, "_id asc");
		// moveToFirst is false for an empty table, which skips the loop.
		if (cursor.moveToFirst()) {
			do {
				ipEntries.add(new String[]{cursor.getString(0),
						cursor.getString(1), cursor.getString(2)});
			} while (cursor.moveToNext());
		}
		cursor.close();
		sqLiteDatabase.close();

		// Spinner labels are the names (element 1), in ipEntries order, so positions line up for
		// delete.
		ArrayList arr = new ArrayList();
		for (int i = 0; i < ipEntries.size(); i++) {
			arr.add(((String[]) ipEntries.get(i))[1]);
		}
		ArrayAdapter dataAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, arr);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ipSpinner.setAdapter(dataAdapter);
	}

}
