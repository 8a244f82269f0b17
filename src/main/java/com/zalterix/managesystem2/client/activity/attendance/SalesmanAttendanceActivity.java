/*
 * Lets a salesperson either clock in or out with the current location, or file a leave request,
 * through SOAP calls on the employee attendance service. onCreate wires the views, warns if
 * network location is off, and otherwise shows a progress dialog until the first successful
 * location fix. It also loads the leave kinds into a spinner. The save button sends a clock record
 * if a clock radio was chosen, or else a leave request, then passes the server's reply to
 * AttendanceResultActivity and closes. The location listener is attached in onStart and detached
 * in onStop, and it fills the coordinates and address that a clock record sends.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.zalterix.managesystem2.client.DMSApplication;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.location.LocationManager2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 业务员考勤界面展示
 */
public class SalesmanAttendanceActivity extends BaseActivity {
	/**
	 * Set in onStart from the application object and shared with the rest of the app, so this
	 * screen only adds and removes its own listener.
	 */
	private LocationManager2 locationClient;
	private RadioGroup leaveGroup, dakaGroup;
	private RadioButton shangbanRadio, xiabanRadio, quantianRadio,
			feiquantianRadio;
	private Button saveButton, backButton;
	/**
	 * workType stays null until a clock radio is checked. The save button uses that null to choose
	 * the leave request instead of the clock record.
	 */
	private String workType, workName, longitude, latitude, address, remark,
			wholeDayHoliday, holidayStart, holidayEnd, holidayKindId;
	private EditText timeBeginEdit, timeOverEdit, remarkEdit;
	List attendanceResults;
	/**
	 * Parallel lists filled by the same loop, so a spinner position indexes the matching id and
	 * name.
	 */
	ArrayList holidayKindIds = new ArrayList(), holidayKindNames = new ArrayList();
	ArrayAdapter leaveAdapter;
	Spinner leaveSpinner;
	private HashMap requestParams, holidayParams;
	private String logTag = "AttendanceActivity";

	void debugLog(String s) {
		Log.d(logTag, s);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.salesman_attendance);
		dakaGroup = (RadioGroup) findViewById(R.id.daka_radiogroup);
		leaveGroup = (RadioGroup) findViewById(R.id.xiujia_radiogroup);
		shangbanRadio = (RadioButton) findViewById(R.id.shangban_radioButton);
		xiabanRadio = (RadioButton) findViewById(R.id.xiaban_radioButton);
		quantianRadio = (RadioButton) findViewById(R.id.quantian_RadioButton);
		feiquantianRadio = (RadioButton) findViewById(R.id.feiquantian_RadioButton);
		timeBeginEdit = (EditText) findViewById(R.id.timebegin_edittext);
		timeOverEdit = (EditText) findViewById(R.id.timeover_edittext);
		remarkEdit = (EditText) findViewById(R.id.remark_edittext);
		saveButton = (Button) findViewById(R.id.save_attendance_button);
		leaveSpinner = (Spinner) findViewById(R.id.qingjia_spinner);
		backButton = (Button) findViewById(R.id.back_attendance_button);
		LocationManager locationManager = (LocationManager) SalesmanAttendanceActivity.this.getSystemService(Context.LOCATION_SERVICE);
		// 判断是否开启了网络定位
		if (!locationManager.isProviderEnabled("network")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(SalesmanAttendanceActivity.this);
			dialog.setTitle(getString(R.string.i18_errorinfo)).setMessage(R.string.i18_please_open_location).setNegativeButton(getString(R.string.i18_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton(getString(R.string.i18_setting), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(
							"android.settings.LOCATION_SOURCE_SETTINGS");
					startActivity(intent);
				}
			});
			dialog.create().show();
		} else {
			// Dialog 1 is the cancelable wait-for-location dialog. The listener removes it on the
			// first successful fix, and cancelling it stops location updates.
			showDialog(1);
		}
		// 选择上下班打卡时，禁用请假相关控件
		dakaGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// "1" means clock in and "2" means clock out. workType is assigned only
						// here, so once either radio is checked, the save button always takes the
						// clock branch.
						if (checkedId == shangbanRadio.getId())
							workType = "1";
						else if (checkedId == xiabanRadio.getId())
							workType = "2";
						quantianRadio.setEnabled(false);
						feiquantianRadio.setEnabled(false);
						timeBeginEdit.setEnabled(false);
						timeOverEdit.setEnabled(false);
						leaveSpinner.setEnabled(false);
						timeBeginEdit.setFocusable(false);
						timeBeginEdit.setText("");
						timeOverEdit.setFocusable(false);
						timeOverEdit.setText("");
						// The remark stays editable because it is sent with the clock record.
						remarkEdit.setFocusable(true);
						remarkEdit.requestFocus();
						remarkEdit.setFocusableInTouchMode(true);
					}

				});
		// 为打卡按钮设置点击监听
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (workType != null) {
					remark = remarkEdit.getText().toString();
					// Dialog 0 cannot be cancelled. Only the result callback's onStart removes it.
					showDialog(0);
					requestParams = new HashMap();
					requestParams.put("serviceToken", AppHelper.cachedString);
					requestParams.put("workType", workType);
					requestParams.put("workName", workName);
					requestParams.put("longitude", longitude);
					requestParams.put("latitude", latitude);
					requestParams.put("address", address);
					requestParams.put("remark", remark);
					// The launching intent must carry extras, or getExtras() returns null and this
					// line throws.
					requestParams.put("targetid", getIntent().getExtras()
							.getString("targetid"));
					Log.i("result", "start");
					Handler resHandler = SoapClient.createResultHandler(
							SalesmanAttendanceActivity.this,
							new ResultCallback() {

								@Override
								public void onStart() {
									removeDialog(0);
								}

								@Override
								public void onResult(List values) {
									// Entry 0 of the reply is skipped, and entry 1 becomes the
									// result text. The reply must therefore hold at least two
									// entries, or get(0) throws.
									attendanceResults = new ArrayList();
									for (int i = 1; i < values.size(); i++)
										attendanceResults.add(values.get(i));
									String resultString = ((String) attendanceResults
											.get(0)).replace(",", "\n");
									Intent intent = new Intent(
											SalesmanAttendanceActivity.this,
											AttendanceResultActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("resultString",
											resultString);
									intent.putExtras(bundle);
									startActivity(intent);
									// Closing the form means back from the result screen does not
									// return to a stale form.
									finish();
								}

								@Override
								public void onRetry() {
								}

							}, false);
					SoapClient.callSoapAsync(SalesmanAttendanceActivity.this
							.getApplicationContext(), getString(R.string.app_service_employeeattendace),
							"AddOrUpdateAttendaceUpDownWorkInfo", requestParams,
							resHandler);
				} else {
					// wholeDayHoliday is null if no leave radio was checked. holidayKindId is the
					// first loaded kind unless the spinner changed it.
					holidayStart = timeBeginEdit.getText().toString();
					holidayEnd = timeOverEdit.getText().toString();
					showDialog(0);
					requestParams = new HashMap();
					requestParams.put("serviceToken", AppHelper.cachedString);
					requestParams.put("holidayKindId", holidayKindId);
					requestParams.put("isWholedayHoliday", wholeDayHoliday);
					requestParams.put("holidayStartTime", holidayStart);
					requestParams.put("holidayEndTime", holidayEnd);
					debugLog(holidayKindId + "\n" + wholeDayHoliday + "\n"
							+ holidayEnd + "\n" + holidayStart);
					Log.i("result", "start");
					Handler resHandler = SoapClient.createResultHandler(
							SalesmanAttendanceActivity.this,
							new ResultCallback() {
								@Override
								public void onStart() {
									removeDialog(0);
								}

								@Override
								public void onResult(List values) {
									attendanceResults = new ArrayList();
									for (int i = 1; i < values.size(); i++)
										attendanceResults.add(values.get(i));
									String resultString = ((String) attendanceResults
											.get(0)).replace(",", "\n");
									Intent intent = new Intent(
											SalesmanAttendanceActivity.this,
											AttendanceResultActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("resultString",
											resultString);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								}

								@Override
								public void onRetry() {
								}

							}, false);
					SoapClient.callSoapAsync(SalesmanAttendanceActivity.this
							.getApplicationContext(), getString(R.string.app_service_employeeattendace),
							"AddOrUpdateAttendaceHolidayInfo", requestParams,
							resHandler);
				}
			}

		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Blocks the screen until the leave kinds arrive. Dialog 1 may be showing at the same
		// time.
		showDialog(0);
		holidayParams = new HashMap();
		holidayParams.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");
		Handler resHandler = SoapClient.createResultHandler(
				SalesmanAttendanceActivity.this, new ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List values) {
						// Each entry from index 1 is an "id,name" row, so "3,Annual leave" adds id
						// "3" and name "Annual leave". A row without a comma throws at index [1].
						for (int i = 1; i < values.size(); i++) {
							holidayKindIds.add(values.get(i).toString().split(
									",")[0]);
							holidayKindNames.add(values.get(i).toString()
									.split(",")[1]);
							debugLog(values.get(i).toString().split(",")[1]);
						}
						// The first kind is picked by default, so a leave request carries an id
						// even if the selection listener has not fired. An empty result leaves
						// holidayKindId null.
						if (holidayKindIds.size() > 0)
							holidayKindId = (String) holidayKindIds.get(0);
						leaveAdapter = new ArrayAdapter<String>(
								SalesmanAttendanceActivity.this,
								android.R.layout.simple_spinner_item,
								holidayKindNames);
						leaveSpinner.setAdapter(leaveAdapter);
						leaveSpinner
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// position indexes holidayKindIds the same way it indexes
										// the adapter's holidayKindNames.
										holidayKindId = (String) holidayKindIds
												.get(position);
									}

									public void onNothingSelected(
											AdapterView<?> parent) {
									}

								});
					}

					@Override
					public void onRetry() {
					}

				}, true);
		SoapClient.callSoapAsync(SalesmanAttendanceActivity.this
				.getApplicationContext(), getString(R.string.app_service_employeeattendace),
				"GetHolidayKindInfo", holidayParams, resHandler);
		leaveGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// "1" means a whole-day leave and "0" means part of a day. The clock
						// radios are disabled so clock-in or clock-out can no longer be picked
						// after a leave choice.
						if (checkedId == quantianRadio.getId())
							wholeDayHoliday = "1";
						else if (checkedId == feiquantianRadio.getId())
							wholeDayHoliday = "0";
						shangbanRadio.setEnabled(false);
						xiabanRadio.setEnabled(false);
					}

				});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both ids use the same progress dialog. Only id 1 can be cancelled, and cancelling it
		// stops location updates.
		Dialog dialog = AppHelper
				.createDefaultProgressDialog(SalesmanAttendanceActivity.this);
		if (1 == id) {
			dialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// locationClient is null until onStart has run, hence the check.
							if (locationClient != null) {
								locationClient.stop();
							}
						}

					});
			dialog.setCancelable(true);
		} else {
			dialog.setCancelable(false);
		}
		return dialog;
	}

	private final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Failed fixes are ignored, so earlier coordinates are kept. Every successful fix
				// overwrites them, and the latest one is what the save button sends.
				if (AppHelper.isSuccessfulFix(location)) {
					latitude = Double.toString(location.getLatitude());
					longitude = Double.toString(location.getLongitude());
					address=location.getAddrStr();
					// Closes the wait-for-location dialog once a usable fix has filled the
					// coordinates.
					removeDialog(1);
				}
			}

		}

		// Only hands off to the base class.
		public void onConnectHotSpotMessage(String paramString,
				int paramInt) {
			super.onConnectHotSpotMessage(paramString, paramInt);
		}

		// Only hands off to the base class.
		public void onLocDiagnosticMessage(int paramInt1, int paramInt2,
				String paramString) {
			super.onLocDiagnosticMessage(paramInt1, paramInt2, paramString);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The client comes from the application object, so it outlives this activity. The options
		// are reset to the defaults before each start.
		locationClient = ((DMSApplication) getApplication()).contextHelper;
		locationClient.addListener(locationListener);
		locationClient.setOption(locationClient.getDefaultOption());
		locationClient.start();
	}

	@Override
	protected void onStop() {
		// The listener is removed before stopping, so fixes stop reaching this activity while it
		// is hidden.
		locationClient.removeListener(locationListener);
		locationClient.stop();
		super.onStop();
	}
}
