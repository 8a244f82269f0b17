/*
 * Records either a clock-in/out or a leave request against the employee attendance SOAP service,
 * then opens a result screen with the service's reply. While started, the activity listens to a
 * shared location client from the application, and every successful fix overwrites the latitude,
 * longitude and address fields that the clock record sends. The clock radio group sets workType
 * and locks the leave controls; the leave radio group sets isWholedayHoliday and locks the clock
 * and shift radios. On creation it also loads the leave kinds into the spinner. The save button
 * checks workType: non-null sends "AddOrUpdateAttendaceUpDownWorkInfo", null sends
 * "AddOrUpdateAttendaceHolidayInfo", and both replies are shown the same way.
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
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceActivity extends BaseActivity {

    /**
     * Shared location client assigned in onStart; the cancel listener in onCreateDialog checks it
     * for null because the dialog can in principle exist before onStart runs.
     */
    private LocationManager2 locationClient;

    /**
     * Decimal strings from the last successful fix; they stay null until one arrives, and the
     * clock request sends them as they are, nulls included.
     */
    private String latitude = null;
    private String longitude = null;

    private String address = null;

    /**
     * Closes the cancellable "waiting for location" dialog (id 1) that onCreate shows when the
     * network provider is on, so the user may save once a position is known.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Only successful fix types are used, so the last good position is kept on any
                // failure. A successful fix overwrites all three values.
                if (AppHelper.isSuccessfulFix(location)) {
                    latitude = Double.toString(location.getLatitude());
                    longitude = Double.toString(location.getLongitude());
                    address = location.getAddrStr();
                    removeDialog(1);
                }
            }

        }

        public void onLocDiagnosticMessage(int arg0, int arg1, String arg2) {
            super.onLocDiagnosticMessage(arg0, arg1, arg2);
        }

        public void onConnectHotSpotMessage(String arg0, int arg1) {
            super.onConnectHotSpotMessage(arg0, arg1);
        }
    };

    private RadioGroup clockRadioGroup;
    private RadioGroup shiftRadioGroup;
    private RadioGroup leaveRadioGroup;
    private RadioButton onDutyRadio;
    private RadioButton offDutyRadio;
    private RadioButton earlyShiftRadio;
    private RadioButton middleShiftRadio;
    private RadioButton lateShiftRadio;
    private RadioButton fullDayRadio;
    private RadioButton partDayRadio;
    private EditText beginTimeEdit;
    private EditText overTimeEdit;
    private EditText remarkEdit;
    private RadioButton normalShiftRadio;
    private Button saveButton;
    private Button backButton;
    Spinner holidayKindSpinner;
    ArrayAdapter holidayKindAdapter;

    /**
     * "1" for on duty and "2" for off duty. It stays null until a clock radio is chosen, and that
     * null check alone picks which request the save button sends.
     */
    private String workType;
    /**
     * Label text of the chosen shift radio; for a salesman the shift group is hidden and has no
     * listener, so this stays null in the request.
     */
    private String workName;
    private String remark;

    private HashMap params;
    /**
     * Service reply without its first element; only index 0 of this list is shown.
     */
    List resultList;

    private HashMap holidayParams;
    /**
     * Id of the chosen leave kind: the first loaded id by default, then replaced on each spinner
     * selection; null if the list comes back empty.
     */
    String holidayKindId;
    /**
     * Parallel lists filled from the same reply row, so spinner position i maps to holidayIds
     * index i.
     */
    ArrayList holidayNames = new ArrayList();
    ArrayList holidayIds = new ArrayList();

    /**
     * "1" for a full day, "0" for part of a day, null when neither radio is checked.
     */
    private String isWholedayHoliday;
    private String holidayStartTime;
    private String holidayEndTime;
    private LinearLayout shiftLayout;
    private LinearLayout shiftLayout2;
    /**
     * Launch extra; the value "salesman" hides all shift controls.
     */
    private String attendanceType;
    private String logTag = "AttendanceActivity";

    final void log(String msg) {
        Log.d(logTag, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.attendance);

        // The launching intent must carry extras with "attendanceType"; a missing value fails
        // later at the equals call.
        attendanceType = getIntent().getExtras().getString("attendanceType");

        clockRadioGroup = (RadioGroup) findViewById(R.id.daka_radiogroup);
        shiftRadioGroup = (RadioGroup) findViewById(R.id.banci_radiogroup);
        leaveRadioGroup = (RadioGroup) findViewById(R.id.xiujia_radiogroup);
        onDutyRadio = (RadioButton) findViewById(R.id.shangban_radioButton);
        offDutyRadio = (RadioButton) findViewById(R.id.xiaban_radioButton);
        earlyShiftRadio = (RadioButton) findViewById(R.id.zaoban_RadioButton);
        middleShiftRadio = (RadioButton) findViewById(R.id.zhongban_RadioButton);
        lateShiftRadio = (RadioButton) findViewById(R.id.wanban_RadioButton);
        normalShiftRadio = (RadioButton) findViewById(R.id.tongban_RadioButton);
        fullDayRadio = (RadioButton) findViewById(R.id.quantian_RadioButton);
        partDayRadio = (RadioButton) findViewById(R.id.feiquantian_RadioButton);
        beginTimeEdit = (EditText) findViewById(R.id.timebegin_edittext);
        overTimeEdit = (EditText) findViewById(R.id.timeover_edittext);
        remarkEdit = (EditText) findViewById(R.id.remark_edittext);
        saveButton = (Button) findViewById(R.id.save_attendance_button);
        holidayKindSpinner = (Spinner) findViewById(R.id.qingjia_spinner);
        backButton = (Button) findViewById(R.id.back_attendance_button);
        shiftLayout = (LinearLayout) findViewById(R.id.banci_linear);
        shiftLayout2 = (LinearLayout) findViewById(R.id.banci_linear2);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked. If it is off, the user is offered the system
        // location settings and no waiting dialog is shown; otherwise dialog 1 waits for the first
        // fix or a cancel.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.i18_errorinfo)).setMessage(R.string.i18_please_open_location)
                    .setNegativeButton(getString(R.string.i18_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton(getString(R.string.i18_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            builder.create().show();
        } else {
            showDialog(1);
        }

        // Choosing on/off duty turns the form into a clock record: the leave controls are disabled
        // and the time fields cleared, and focus moves to the remark. Leave choices made earlier
        // are not reset, but save ignores them once workType is set.
        clockRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == onDutyRadio.getId()) {
                    workType = "1";
                } else if (checkedId == offDutyRadio.getId()) {
                    workType = "2";
                }

                fullDayRadio.setEnabled(false);
                partDayRadio.setEnabled(false);
                beginTimeEdit.setEnabled(false);
                overTimeEdit.setEnabled(false);
                holidayKindSpinner.setEnabled(false);

                beginTimeEdit.setFocusable(false);
                beginTimeEdit.setText("");

                overTimeEdit.setFocusable(false);
                overTimeEdit.setText("");

                remarkEdit.setFocusable(true);
                remarkEdit.requestFocus();
                remarkEdit.setFocusableInTouchMode(true);
            }
        });

        // For a salesman the shift layouts are hidden and no shift listener is registered, so
        // workName is never set.
        if (attendanceType.equals("salesman")) {
            shiftLayout.setVisibility(View.GONE);
            shiftLayout2.setVisibility(View.GONE);
            shiftRadioGroup.setVisibility(View.GONE);
        } else {
            // 班次选择
            shiftRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == earlyShiftRadio.getId()) {
                        workName = earlyShiftRadio.getText().toString();
                    } else if (checkedId == middleShiftRadio.getId()) {
                        workName = middleShiftRadio.getText().toString();
                    } else if (checkedId == lateShiftRadio.getId()) {
                        workName = lateShiftRadio.getText().toString();
                    } else if (checkedId == normalShiftRadio.getId()) {
                        workName = normalShiftRadio.getText().toString();
                    }

                }
            });
        }

        // 保存按钮的被按下
        saveButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View arg0) {
                // A set workType always wins. Picking a leave option afterwards disables the clock
                // radios but leaves workType as it is, so the clock record is still sent.
                if (workType != null) {
                    remark = remarkEdit.getText().toString();
                    // Non-cancellable progress dialog 0; each request's callback removes it in
                    // onStart.
                    showDialog(0);

                    params = new HashMap();

                    params.put("serviceToken", AppHelper.cachedString);
                    params.put("workType", workType);
                    params.put("workName", workName);
                    params.put("longitude", longitude);
                    params.put("latitude", latitude);
                    params.put("address", address);
                    params.put("remark", remark);
                    // Target id comes straight from the launching intent's extras.
                    params.put("targetid", getIntent().getExtras().getString("targetid"));

                    Log.i("result", "start");

                    Handler asyncHandler = SoapClient.createResultHandler(AttendanceActivity.this,
                            new SoapClient.ResultCallback() {

                                @Override
                                public void onStart() {
                                    removeDialog(0);
                                }

                                @Override
                                public void onResult(List resultData) {
                                    resultList = new ArrayList();
                                    // Element 0 of the reply is skipped. For a reply [x,
                                    // "Done,08:30"] resultList is ["Done,08:30"] and the result
                                    // screen shows "Done" and "08:30" on two lines. A reply with
                                    // fewer than two elements makes get(0) throw.
                                    for (int i = 1; i < resultData.size(); i++) {
                                        resultList.add(resultData.get(i));
                                    }

                                    String resultString = ((String) resultList.get(0)).replace(",", "\n");
                                    Intent intent = new Intent(AttendanceActivity.this, AttendanceResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("resultString", resultString);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Finishing here means Back on the result screen does not
                                    // return to this form.
                                    AttendanceActivity.this.finish();
                                }

                                @Override
                                public void onRetry() {

                                }
                            }, false);

                    SoapClient.callSoapAsync(getApplicationContext(),
                            getString(R.string.app_service_employeeattendace), "AddOrUpdateAttendaceUpDownWorkInfo",
                            params, asyncHandler);

                } else {

                    // Leave times are taken as typed, with no format check before sending.
                    holidayStartTime = beginTimeEdit.getText().toString();
                    holidayEndTime = overTimeEdit.getText().toString();

                    showDialog(0);

                    params = new HashMap();
                    params.put("serviceToken", AppHelper.cachedString);
                    params.put("holidayKindId", holidayKindId);
                    params.put("isWholedayHoliday", isWholedayHoliday);
                    params.put("holidayStartTime", holidayStartTime);
                    params.put("holidayEndTime", holidayEndTime);

                    log(holidayKindId + "\n" + isWholedayHoliday + "\n" + holidayEndTime + "\n" + holidayStartTime);

                    Log.i("result", "start");

                    Handler asyncHandler = SoapClient.createResultHandler(AttendanceActivity.this,
                            new SoapClient.ResultCallback() {

                                @Override
                                public void onStart() {
                                    removeDialog(0);
                                }

                                @Override
                                public void onResult(List resultData) {
                                    resultList = new ArrayList();
                                    for (int i = 1; i < resultData.size(); i++) {
                                        resultList.add(resultData.get(i));
                                    }

                                    String resultString = ((String) resultList.get(0)).replace(",", "\n");
                                    Intent intent = new Intent(AttendanceActivity.this, AttendanceResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("resultString", resultString);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    AttendanceActivity.this.finish();
                                }

                                @Override
                                public void onRetry() {

                                }
                            }, false);

                    SoapClient.callSoapAsync(getApplicationContext(),
                            getString(R.string.app_service_employeeattendace), "AddOrUpdateAttendaceHolidayInfo",
                            params, asyncHandler);

                }

            }
        });

        // 返回按钮被点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AttendanceActivity.this.finish();
            }
        });

        // 请假种类（spinner）的获取
        showDialog(0);
        // Leave kinds are fetched on every creation, whichever mode the user later picks, and
        // dialog 0 covers the wait.
        holidayParams = new HashMap();
        holidayParams.put("serviceToken", AppHelper.cachedString);

        Log.i("result", "start");

        Handler holidayKindHandler = SoapClient.createResultHandler(AttendanceActivity.this,
                new SoapClient.ResultCallback() {
                    @Override
                    public void onStart() {
                        removeDialog(0);
                    }

                    @Override
                    public void onResult(List resultData) {
                        // Each row is "id,name". For example "3,Annual" gives id "3" and name
                        // "Annual". A row without a comma throws at index 1.
                        for (int i = 1; i < resultData.size(); i++) {
                            holidayIds.add(resultData.get(i).toString().split(",")[0]);
                            holidayNames.add(resultData.get(i).toString().split(",")[1]);
                            log(resultData.get(i).toString().split(",")[1]);
                        }

                        // Default to the first kind so a leave request has an id even if the
                        // spinner is never touched.
                        if (holidayIds.size() > 0) {
                            holidayKindId = (String) holidayIds.get(0);
                        }
                        holidayKindAdapter = new ArrayAdapter(AttendanceActivity.this,
                                android.R.layout.simple_spinner_item, holidayNames);
                        holidayKindSpinner.setAdapter(holidayKindAdapter);
                        holidayKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                                holidayKindId = (String) holidayIds.get(pos);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {

                            }
                        });

                    }

                    @Override
                    public void onRetry() {

                    }
                }, true);

        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_employeeattendace),
                "GetHolidayKindInfo", holidayParams, holidayKindHandler);

        // Choosing full or part day disables every clock and shift radio. It does not clear
        // workType or workName.
        leaveRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == fullDayRadio.getId()) {
                    isWholedayHoliday = "1";
                } else if (checkedId == partDayRadio.getId()) {
                    isWholedayHoliday = "0";
                }
                onDutyRadio.setEnabled(false);
                offDutyRadio.setEnabled(false);
                earlyShiftRadio.setEnabled(false);
                middleShiftRadio.setEnabled(false);
                lateShiftRadio.setEnabled(false);
                normalShiftRadio.setEnabled(false);

            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 1 (location wait) is cancellable and stops the location client on cancel. Every
        // other id, such as 0 for service calls, cannot be cancelled by the user.
        Dialog dialog = AppHelper.createDefaultProgressDialog(this);
        if (1 == id) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (locationClient != null)
                        locationClient.stop();
                }
            });
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }

        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client is shared through the application, so the listener is added here and removed
        // in onStop to keep one registration per visible period.
        locationClient = ((DMSApplication) getApplication()).contextHelper;
        locationClient.addListener(locationListener);
        locationClient.setOption(locationClient.getDefaultOption());
        locationClient.start();
    }

    @Override
    protected void onStop() {
        // Unregister before stopping so no fix reaches this activity after it is hidden.
        locationClient.removeListener(locationListener);
        locationClient.stop();
        super.onStop();
    }
}
