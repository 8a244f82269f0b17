/*
 * Login screen that picks a server, checks for an app update and signs the user in. onResume reads
 * server rows from the "iptable" table into ipList and fills the spinner. It then selects the
 * saved serviceUrl, or falls back to the first row, before calling checkNetwork. checkNetwork runs
 * only when ipList has entries: it either retries through a dialog or calls checkForUpdate, which
 * sends a GetLastVersion SOAP request and may offer a download. The login button sends a Login
 * request; its handler reads the positional result list into settings, restarts the background
 * services and opens MainIndexActivity. Both SOAP handlers write the shared loginResult field, and
 * the spinner listener and onResume share selectedIpIndex.
 */
package com.zalterix.managesystem2.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.morefunction.ChangePasswordActivity;
import com.zalterix.managesystem2.client.activity.morefunction.ModifyPhoneNumberActivity;
import com.zalterix.managesystem2.client.model.ServicetokenEntity;
import com.zalterix.managesystem2.client.service.CoreService;
import com.zalterix.managesystem2.client.service.MessageService;
import com.zalterix.managesystem2.client.service.NotificationService;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.DealerCache;
import com.zalterix.managesystem2.client.util.DeviceIdentifier;
import com.zalterix.managesystem2.client.util.MessageCache;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.UpdateDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields keep views and state that the button, spinner and Handler callbacks created in onCreate
 * and checkForUpdate read later.
 */
public class YXTManageSystemActivity extends BaseActivity {
	private CheckBox rememberUserIdCheckBox;
	private AlertDialog.Builder alertBuilder;
	private EditText userIdInput;
	private EditText passwordInput;
	/**
	 * Rows of String[]{_id, name, ipaddr} rebuilt on every onResume; a spinner position indexes
	 * this list directly, and element [2] is the service URL.
	 */
	private ArrayList ipList;
	private Spinner ipSpinner;
	private TelephonyManager telephonyManager;
	/**
	 * Stays -1 until onResume matches the saved URL; the spinner listener compares each new
	 * position with it to decide whether "DispatchBookingAudit" must be cleared.
	 */
	private int selectedIpIndex = -1;
	/**
	 * Positional string list from the "result" bundle entry; overwritten by whichever of the
	 * update or login responses arrives last.
	 */
	private List loginResult;
	/**
	 * Replaced with a new map on each login click, so values from an earlier attempt are not
	 * reused.
	 */
	private HashMap loginParams;

	/**
	 * With a null or empty server list nothing happens, so no update check or dialog appears until
	 * a server row exists.
	 */
	private void checkNetwork() {
		if (ipList != null && ipList.size() != 0) {
			if (AppHelper.isNetworkAvailable(getApplicationContext()))
				checkForUpdate();
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						YXTManageSystemActivity.this);

				builder.setMessage(getString(R.string.i18_not_detect_network))
						.setNegativeButton(
								getString(R.string.i18_exit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
                                                        int which) {
										finish();
									}
								})
						.setPositiveButton(
								getString(R.string.i18_retry),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
                                                        int which) {
										// Retry calls this method again, so each press re-tests
										// connectivity and may show a fresh dialog.
										checkNetwork();
									}
								});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	private void checkForUpdate() {
		Log.i("test", "updatechkstart");
		// UI - 检查升级异常。
		final String version;
		try {
			// versionName fills the "{$version}" placeholder and is sent to the server; if the
			// package cannot be found the update check is skipped entirely.
			version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// what == 1 means the SOAP call returned a result list; any other value is
					// reported as a network failure.
					if (msg.what == 1) {
						loginResult = msg.getData().getStringArrayList("result");

						// GetLastVersion result layout: [0] status "OK", [1] latest version code
						// as a decimal string, [2] APK URL, [3] HTML notice. Example: server "12"
						// against an installed versionCode of 11 gives 12 > 11, so the prompt
						// appears; "11" shows nothing.
						if (loginResult.get(0).equals("OK")) {
							try {
								if (Integer.parseInt((String) loginResult.get(1)) > getPackageManager()
										.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode) {
									// From Android 8.0 an APK can only be installed once the user
									// allows this app to install unknown apps, so settings are
									// opened instead and the prompt waits for a later onResume,
									// which runs the check again.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
											!getPackageManager().canRequestPackageInstalls()) {
										Toast.makeText(YXTManageSystemActivity.this, R.string.permission_install_tip, Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										return;
									}
									final String apkUrl = (String) loginResult.get(2);
									AlertDialog.Builder builder = new AlertDialog.Builder(
											YXTManageSystemActivity.this);

									// The installed versionName replaces the placeholder before
									// the HTML is rendered; for example "Your version: {$version}"
									// with versionName 2.3 becomes "Your version: 2.3".
									builder.setTitle(
											getString(R.string.i18_find_new_version_update))
											.setMessage(
													Html.fromHtml(((String) loginResult.get(3))
															.replace("{$version}",
																	version)))
											.setNegativeButton(
													getString(R.string.i18_update_later),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
														}
													})
											.setPositiveButton(
													getString(R.string.i18_update_now),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															// Choosing "update now" hands the URL from result
															// [2] to the downloader; "later" only closes the
															// dialog.
															UpdateDownloader.downloadApk(
																	YXTManageSystemActivity.this,
																	apkUrl);
														}
													});
									AlertDialog dialog2 = builder.create();
									dialog2.show();
								}
							} catch (NumberFormatException e) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.i18_system_excption_not_get_latest_version),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							} catch (NameNotFoundException e) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.i18_system_excption_not_get_latest_version),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.i18_network_excption_not_get_latest_version),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.i18_network_excption_not_get_latest_version),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
				}
			}
		};
		// Only the versionName is sent; the server's reply decides whether an update is offered.
		HashMap checkForUpdateParams = new HashMap();
		checkForUpdateParams.put("version", version);
		// The Handler is built on the main thread, so handleMessage and its dialogs run on the UI
		// thread once the asynchronous call ends.
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_base), "GetLastVersion",
				checkForUpdateParams, handler);
	}

	public void onCreate(Bundle savedInstanceState) {
		// Dealer and web caches are cleared each time the login screen is created, before any
		// session data is loaded.
		DealerCache.clearDealerCache(this);
		DealerCache.clearWebCache(this);
		super.onCreate(savedInstanceState);

		// Title and status bar flags are set before setContentView, as Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		setContentView(R.layout.login);

		Button btnlogin = (Button) findViewById(R.id.btnlogin);
		Button btnexit = (Button) findViewById(R.id.btnexit);
		Button btnsetting = (Button) findViewById(R.id.btnsetting);

		userIdInput = ((EditText) findViewById(R.id.userid));
		passwordInput = ((EditText) findViewById(R.id.password));
		rememberUserIdCheckBox = ((CheckBox) findViewById(R.id.cbuserid));
		ipSpinner = ((Spinner) findViewById(R.id.spinIpList));

		// A saved user id pre-fills the field and ticks the remember box; an empty or missing
		// value leaves it unticked.
		String oldusername = AppHelper.getSettings(this).getString("userid",
				"");
		userIdInput.setText(oldusername);

		if (oldusername.equals(""))
			rememberUserIdCheckBox.setChecked(false);
		else {
			rememberUserIdCheckBox.setChecked(true);
		}

		userIdInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					// Losing focus hides the soft keyboard for that field; the password field
					// below does the same.
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							userIdInput.clearFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(userIdInput
									.getApplicationWindowToken(), 0);
						}
					}
				});
		passwordInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							passwordInput.clearFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(passwordInput
									.getApplicationWindowToken(), 0);
						}
					}
				});
		alertBuilder = new AlertDialog.Builder(this);

		btnlogin.setOnClickListener(new View.OnClickListener() {
			// Only the password is checked for emptiness; an empty user id is still sent to the
			// server.
			public void onClick(View v) {
				// UI - 密码不能为空。
				if (TextUtils.isEmpty(passwordInput.getText().toString())) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_password_not_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Dialog id 0 maps to the non-cancelable progress dialog from onCreateDialog and
				// is removed first thing in the handler.
				showDialog(0);

				loginParams = new HashMap();

				loginParams
						.put("userName", userIdInput.getText().toString());
				loginParams
						.put("password", passwordInput.getText().toString());
				DeviceIdentifier.getDeviceImei(YXTManageSystemActivity.this);
				String version;
				// versionCode is sent as text; if the lookup fails the "version" key is simply
				// left out of the request.
				try {
					version = getPackageManager()
							.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode
							+ "";
					loginParams.put("version", version);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				String mockLocationStr = AppHelper
						.detectMockLocation(YXTManageSystemActivity.this);
				// Diagnostic string "received,failed,mock"; with 5 received and 1 failed message
				// it begins "5,1," followed by the mock-location text.
				String errStr = MessageCache.getRecvCount(YXTManageSystemActivity.this)
						+ ","
						+ MessageCache.getRecvFailCount(YXTManageSystemActivity.this)
						+ "," + mockLocationStr;
				loginParams.put("msgerrinfo", errStr);
				Log.i("result", "start");
				// UI - 登录出现异常。
				final Handler loginHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The progress dialog is removed on every outcome, success or failure.
						removeDialog(0);
						if (msg.what == 1) {
							loginResult = msg.getData().getStringArrayList("result");

							// Login result layout: [0] status, [1] token JSON, [2] and [3] receive
							// times for NotificationService, [4] to [9] settings flags, with [5]
							// the user type. Positions 10 to 14 are optional, and an "OK" reply
							// must carry at least ten entries.
							if (loginResult.get(0).equals("OK")) {
								// The user id is remembered only when the box is ticked; unticking
								// removes any saved value.
								if (rememberUserIdCheckBox.isChecked()) {
									AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("userid", userIdInput.getText().toString()).commit();
								}
								else {
									AppHelper.getSettingsEditor(YXTManageSystemActivity.this).remove("userid").commit();
								}

								// The token JSON stays in memory for later calls and is parsed
								// below only to obtain the user id.
								AppHelper.cachedString = (String) loginResult.get(1);
								AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("showcontractphone", (String) loginResult.get(4)).commit();

								AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("hystring", (String) loginResult.get(6)).commit();

								// In-memory privileges are cleared so the newly stored funcPriv
								// string is the one used from now on.
								AppHelper.clearFuncPrivileges();
								AppHelper.getSettingsEditor(YXTManageSystemActivity.this).remove("funcPriv").putString("funcPriv", (String) loginResult.get(7)).commit();
								AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("enablebacknoexistssn", (String) loginResult.get(8)).commit();
								// Stored as true only when result [9] is exactly "1".
								AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putBoolean("QueryIsWithClosedDealer", loginResult.get(9).equals("1")).commit();

								Gson gson = new Gson();
								ServicetokenEntity servicetokenEntity = gson.fromJson(AppHelper.cachedString, ServicetokenEntity.class);

								// Records the server chosen in the spinner, which onResume or the
								// listener put into AppHelper.
								AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("lastServiceUrl", AppHelper.getServiceUrl()).commit();
								if (loginResult.size() > 10) {
									AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("lastServicePushPort", (String) loginResult.get(10)).commit();
								}

								// 表示密码过期，必须修改密码
								if (loginResult.size() > 11 && loginResult.get(11).equals("1")) {
									Toast.makeText(YXTManageSystemActivity.this, R.string.i18_pwd_outdate_modify_tip, Toast.LENGTH_LONG).show();
									Intent intent = new Intent(YXTManageSystemActivity.this, ChangePasswordActivity.class);
									startActivity(intent);
									finish();
									return;
								}

								// An empty agent URL is stored as "0" and an empty image flag
								// below as "1", so the keys are always written when those
								// positions exist.
								if (loginResult.size() > 12) {
									String s = (String) loginResult.get(12);
									if (!TextUtils.isEmpty(s)) {
										AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString(AppHelper.agentUrl, s).commit();
									} else {
										AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString(AppHelper.agentUrl, "0").commit();
									}
								}
								if (loginResult.size() > 13) {
									String s = (String) loginResult.get(13);
									if (!TextUtils.isEmpty(s)) {
										AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString(AppHelper.attendanceNeedImageFlag, s).commit();
									} else {
										AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString(AppHelper.attendanceNeedImageFlag, "1").commit();
									}
								}
								// emptyString is reset to "" when the reply is too short, so a
								// value from an earlier login does not carry over.
								if (loginResult.size() > 14) {
									AppHelper.emptyString = (String) loginResult.get(14);
								} else {
									AppHelper.emptyString = "";
								}
								AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("lastToken", AppHelper.cachedString).commit();

								// 重置消息统计信息
								MessageCache.resetRecvCounts(YXTManageSystemActivity.this);
								// Clears the stored conversation id so no earlier conversation is
								// treated as current.
								AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("CURRENT_CONVERSATION_ID", "").commit();

								// 更新应用的Badge信息
								MessageCache.refreshAppBadge(YXTManageSystemActivity.this);

								// NotificationService receives the credentials, user id and
								// receive times as extras; it is stopped and restarted below so
								// the new extras take effect.
								Intent savedconnectionIntent = new Intent(YXTManageSystemActivity.this, NotificationService.class);
								Bundle mBundle = new Bundle();
								mBundle.putString("username", userIdInput.getText().toString());
								mBundle.putString("userpwd", passwordInput.getText().toString());
								mBundle.putString("userid", servicetokenEntity.getUserid());
								mBundle.putString("customsalesRecevieTime", (String) loginResult.get(2));
								mBundle.putString("agentersalespointRecevieTime", (String) loginResult.get(3));
								savedconnectionIntent.putExtras(mBundle);
								// MessageService is restarted, while CoreService is only started
								// and keeps running if it already was.
								Intent messageServiceIntent = new Intent(YXTManageSystemActivity.this, MessageService.class);
								stopService(messageServiceIntent);
								startService(messageServiceIntent);

								Intent coreServiceIntent = new Intent(YXTManageSystemActivity.this, CoreService.class);
								startService(coreServiceIntent);

								stopService(savedconnectionIntent);
								startService(savedconnectionIntent);

								Intent intent = new Intent(YXTManageSystemActivity.this,
										MainIndexActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("username",
										userIdInput.getText().toString());
								bundle.putString("userid", servicetokenEntity.getUserid());
								bundle.putString("usertype", (String) loginResult.get(5));
								intent.putExtras(bundle);
								// CLEAR_TOP plus finish removes the login screen, so Back does not
								// return to it.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								new Intent(YXTManageSystemActivity.this, ModifyPhoneNumberActivity.class);
								finish();
							} else {
								AlertDialog.Builder builder;
								// A new builder for each failure keeps the "003" title from
								// appearing on later messages.
								alertBuilder = new AlertDialog.Builder(YXTManageSystemActivity.this);
								// "001" shows the fixed wrong-credentials text, "003" shows the
								// server's text from result [1], and any other code shows a
								// generic retry message.
								if (loginResult.get(0).equals("001")) {
									builder = alertBuilder.setMessage(getString(R.string.i18_incorrect_username_or_password));
									builder.setNegativeButton(getString(R.string.i18_back), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
								} else if (loginResult.get(0).equals("003")) {
									builder = alertBuilder.setTitle(getString(R.string.i18_errorinfo)).setMessage((loginResult.get(1)).toString());
									builder.setNegativeButton(getString(R.string.i18_back), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
								} else {
									builder = alertBuilder.setMessage(getString(R.string.i18_system_error_retry));
									builder.setNegativeButton(getString(R.string.i18_back), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}

									});
								}
								alertBuilder.create().show();
							}
						} else {
							// UI - 网络异常， 登录失败。
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.i18_network_error_retry),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				};
				// Login goes to the user-management service, while the update check uses the base
				// service.
				SoapClient.callSoapAsync(getApplicationContext(),
						getString(R.string.app_service_usermanage), "Login",
						loginParams, loginHandler);
			}
		});
		btnexit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// IPSettingActivity edits the server list, which onResume reloads when this screen
		// returns.
		btnsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(YXTManageSystemActivity.this,
						IPSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});
		btnlogin.requestFocus();

		// The chosen row's URL is saved and applied at once, so the next request goes to that
		// server.
		ipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view,
                                       int position, long id) {
				String newIpaddr = ((String[]) (String[]) ipList
						.get(ipSpinner.getSelectedItemPosition()))[2];
				SharedPreferences.Editor mysettings = AppHelper.getSettingsEditor(YXTManageSystemActivity.this);

				mysettings.putString("serviceUrl", newIpaddr);
				mysettings.commit();

				AppHelper.setServiceUrl(newIpaddr);
				// "DispatchBookingAudit" is cleared only when the position really changes;
				// onResume sets selectedIpIndex before selecting so restoring the saved server
				// keeps it.
				if (selectedIpIndex != ipSpinner.getSelectedItemPosition())
					AppHelper.getSettingsEditor(YXTManageSystemActivity.this).putString("DispatchBookingAudit", "").commit();
				selectedIpIndex = ipSpinner.getSelectedItemPosition();
			}

			public void onNothingSelected(AdapterView parent) {
			}
		});
	}

	/**
	 * Every dialog id gets the same progress dialog; it is not cancelable so the login request
	 * cannot be dismissed mid-flight.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);

		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * The server list and selection are rebuilt on every resume, picking up edits made in
	 * IPSettingActivity.
	 */
	protected void onResume() {
		super.onResume();
		String ipaddr = AppHelper.getSettings(this).getString("serviceUrl", "");
		Log.i("result", "serviceUrl:" + ipaddr);
		// i ends as the index of the row matching the saved URL. Example: rows A, B, C with C
		// saved gives i = 1 after A, 2 after B, and stays 2 at C.
		int i = 0;
		boolean isfound = false;
		ipList = new ArrayList();

		// With no database the list stays empty, and checkNetwork below then does nothing.
		SQLiteDatabase db = AppHelper.openHistoryDatabase(getApplicationContext());
		if (db != null) {
			Cursor cursor = db.query("iptable", new String[]{"_id", "name",
							"ipaddr"}, null, null, null, null, "_id asc");

			if (cursor.moveToFirst()) {
				if ((!ipaddr.equals("")) && (ipaddr.equals(cursor.getString(2)))) {
					isfound = true;
					i = 0;
				} else {
					i = 1;
				}
				ipList.add(new String[]{cursor.getString(0),
						cursor.getString(1), cursor.getString(2)});

				while (cursor.moveToNext()) {
					// Once a match is found, i stops counting while the remaining rows are still
					// added to the list.
					if ((!isfound) && (!ipaddr.equals("")) && (ipaddr.equals(cursor.getString(2)))) {
						isfound = true;

					} else if (!isfound) {
						i++;
					}
					ipList.add(new String[]{cursor.getString(0),
							cursor.getString(1), cursor.getString(2)});
				}
			}
			cursor.close();
			db.close();

			ArrayList ipNameList = new ArrayList();
			for (int j = 0; j < ipList.size(); j++) {
				ipNameList.add(((String[]) ipList.get(j))[1]);
			}

			// 实例化一个ArrayAdapter适配器
			ArrayAdapter adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, ipNameList);
			// 设定下拉列表风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Spinner绑定Adapter
			ipSpinner.setAdapter(adapter);
			// The saved server is restored, and the stored index lets the spinner listener see no
			// change.
			if (isfound) {
				selectedIpIndex = i;
				ipSpinner.setSelection(i, true);
				AppHelper.setServiceUrl(ipaddr);
			} else if (ipList.size() > 0) {
				SharedPreferences.Editor mysettings = AppHelper.getSettingsEditor(this);

				mysettings.putString("serviceUrl", ((String[]) ipList.get(0))[2]);
				mysettings.commit();
				ipaddr = ((String[]) ipList.get(0))[2];
				AppHelper.setServiceUrl(ipaddr);
			}
		}
		File file = new File(getFilesDir().toString());
		file.delete();
		// Called last because it needs the rebuilt ipList.
		checkNetwork();
	}
}
