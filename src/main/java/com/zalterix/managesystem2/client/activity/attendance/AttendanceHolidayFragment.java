/*
 * Presents a leave request form with a spinner of holiday kinds, a whole-day or part-day choice,
 * and begin and end times chosen in a 24-hour picker dialog. When the activity is created, the
 * fragment shows dialog 0 and asks the attendance SOAP service for holiday kinds.
 * HolidayKindCallback loads the reply into the shared reasonIds and reasonNames lists and into the
 * spinner. Pressing submit checks part-day times, disables the button and sends the form to
 * AddOrUpdateAttendaceHolidayInfo, whose reply HolidaySubmitCallback handles. When the fragment
 * stops being visible to the user, the form is reset to its defaults.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AttendanceHolidayFragment extends Fragment implements View.OnClickListener {
   private AlertDialog timeDialog;
   private TextView beginTimeView;
   private TextView endTimeView;
   private TimePicker timePicker;
   private String beginTime;
   private String endTime;
   /**
    * Request parameter maps, each rebuilt before its call; both carry the service token from
    * AppHelper.cachedString.
    */
   private HashMap queryParams;
   private HashMap submitParams;
   /**
    * Id of the chosen holiday kind, sent as holidayKindId; HolidayKindCallback sets it to the
    * first id, and the spinner listener updates it on each selection.
    */
   String holidayKindId;
   /**
    * Last time reported by the picker; the confirm button copies it into whichever time view
    * opened the dialog.
    */
   private String selectedTime = "00:00";
   /**
    * Parallel lists filled by HolidayKindCallback, package-private so the callback classes can
    * reach them: index i of reasonIds is the id for the spinner entry at index i of reasonNames.
    */
   ArrayList reasonNames = new ArrayList();
   ArrayList reasonIds = new ArrayList();
   Spinner reasonSpinner;
   private RadioGroup wholeDayGroup;
   private RadioButton wholeDayRadio;
   private RadioButton notWholeDayRadio;
   /**
    * "1" for a whole-day leave and "0" for part of a day, sent as isWholedayHoliday.
    */
   private String wholeDayFlag = "1";
   ArrayAdapter reasonAdapter;
   Button submitButton;
   private RelativeLayout beginTimeLayout;
   private View timeLine;
   List resultList;
   /**
    * Whole day hides the begin-time row and its separator and resets both time texts to 00:00;
    * part day shows them again but keeps the times as they are.
    */
   RadioGroup.OnCheckedChangeListener wholeDayChangeListener = new RadioGroup.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(RadioGroup group, int checkedId) {
         if(checkedId == AttendanceHolidayFragment.this.wholeDayRadio.getId()) {
            AttendanceHolidayFragment.this.beginTimeLayout.setVisibility(View.GONE);
            AttendanceHolidayFragment.this.timeLine.setVisibility(View.GONE);
            AttendanceHolidayFragment.this.selectedTime = "00:00";
            AttendanceHolidayFragment.this.beginTimeView.setText(AttendanceHolidayFragment.this.selectedTime);
            AttendanceHolidayFragment.this.endTimeView.setText(AttendanceHolidayFragment.this.selectedTime);
            AttendanceHolidayFragment.this.wholeDayFlag = "1";
         } else if(checkedId == AttendanceHolidayFragment.this.notWholeDayRadio.getId()) {
            AttendanceHolidayFragment.this.beginTimeLayout.setVisibility(View.VISIBLE);
            AttendanceHolidayFragment.this.timeLine.setVisibility(View.VISIBLE);
            AttendanceHolidayFragment.this.wholeDayFlag = "0";
         }

      }
   };
   private Button timeDialogSureButton;
   private Button timeDialogCancelButton;

   // Keeps the picked time as a zero-padded "HH:mm" string
   TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
      @Override
      public final void onTimeChanged(TimePicker picker, int h, int m) {
         AttendanceHolidayFragment fragment;
         StringBuilder builder;
         // Each branch pads the hour, the minute or both with a leading zero when below 10, so
         // h=7, m=5 gives "07:05" and h=14, m=30 gives "14:30".
         if(h < 10 && m >= 10) {
            builder = new StringBuilder("0");
            fragment = AttendanceHolidayFragment.this;
            fragment.selectedTime = builder.append(h).append(":").append(m).toString();
         } else if(h >= 10 && m < 10) {
            builder = new StringBuilder();
            fragment = AttendanceHolidayFragment.this;
            fragment.selectedTime = builder.append(h).append(":0").append(m).toString();
         } else if(h < 10 && m < 10) {
            builder = new StringBuilder("0");
            fragment = AttendanceHolidayFragment.this;
            fragment.selectedTime = builder.append(h).append(":0").append(m).toString();
         } else {
            builder = new StringBuilder();
            fragment = AttendanceHolidayFragment.this;
            fragment.selectedTime = builder.append(h).append(":").append(m).toString();
         }

      }
   };

   /**
    * Builds a new dialog on each call, with the picker in 24-hour mode reset to 0:00; target is
    * the tapped time view, and only that view receives selectedTime on confirm. Because the dialog
    * is not cancelable, back and outside touches do not close it, so its two buttons are the only
    * way out.
    */
   private void showTimeDialog(final View target) {
      AlertDialog.Builder ab = new AlertDialog.Builder(this.getActivity());
      View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.attendance_holiday_time_dialog, (ViewGroup)null);
      this.timePicker = (TimePicker)view.findViewById(R.id.mTimePicker);
      this.timePicker.setOnTimeChangedListener(this.timeChangedListener);
      this.timePicker.setCurrentHour(Integer.valueOf(0));
      this.timePicker.setCurrentMinute(Integer.valueOf(0));
      this.timeDialogSureButton = (Button)view.findViewById(R.id.btnSure);
      this.timeDialogCancelButton = (Button)view.findViewById(R.id.btnQuxiao);
      // Cancel is routed through the fragment's onClick, which dismisses timeDialog.
      this.timeDialogCancelButton.setOnClickListener(this);
      this.timePicker.setIs24HourView(Boolean.valueOf(true));
      ab.setView(view);
      ab.setCancelable(false);
      this.timeDialog = ab.create();
      this.timeDialog.show();
      // The confirm listener closes the dialog only when target is one of the two time views.
      this.timeDialogSureButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            if(target == AttendanceHolidayFragment.this.beginTimeView) {
               AttendanceHolidayFragment.this.beginTimeView.setText(AttendanceHolidayFragment.this.selectedTime);
               AttendanceHolidayFragment.this.timeDialog.dismiss();
            } else if(target == AttendanceHolidayFragment.this.endTimeView) {
               AttendanceHolidayFragment.this.endTimeView.setText(AttendanceHolidayFragment.this.selectedTime);
               AttendanceHolidayFragment.this.timeDialog.dismiss();
            }

         }
      });
   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.beginTimeView = (TextView)this.getView().findViewById(R.id.tv_beginTime);
      this.beginTimeView.setOnClickListener(this);
      this.endTimeView = (TextView)this.getView().findViewById(R.id.tv_endTime);
      this.endTimeView.setOnClickListener(this);
      this.submitButton = (Button)this.getView().findViewById(R.id.btnSureHoliday);
      this.submitButton.setOnClickListener(this);
      this.reasonSpinner = (Spinner)this.getView().findViewById(R.id.sp_holiday_reason);
      this.beginTimeLayout = (RelativeLayout)this.getView().findViewById(R.id.ll_beginTime);
      this.wholeDayGroup = (RadioGroup)this.getView().findViewById(R.id.rg_wholeDay_orNot);
      this.wholeDayGroup.setOnCheckedChangeListener(this.wholeDayChangeListener);
      this.wholeDayRadio = (RadioButton)this.getView().findViewById(R.id.rb_wholeDay);
      this.notWholeDayRadio = (RadioButton)this.getView().findViewById(R.id.rb_notWholeDay);
      this.timeLine = this.getView().findViewById(R.id.timeLine);
      // Dialog 0 stays up until HolidayKindCallback removes it in onStart or onRetry.
      this.getActivity().showDialog(Integer.valueOf(0));
      this.queryParams = new HashMap();
      this.queryParams.put("serviceToken", AppHelper.cachedString);
      Log.i("result", "start");
      HolidayKindCallback kindCallback = new HolidayKindCallback(this);
      Handler handler = SoapClient.createResultHandler(this.getActivity(), kindCallback, true);
      SoapClient.callSoapAsync(this.getActivity(), this.getString(R.string.app_service_employeeattendace), "GetHolidayKindInfo", this.queryParams, handler);
   }

   /**
    * One listener serves the two time views, the dialog's cancel button and the submit button.
    */
   @Override
   public final void onClick(View v) {
      if(v == this.beginTimeView) {
         this.showTimeDialog(v);
      }

      if(v == this.endTimeView) {
         this.showTimeDialog(v);
      }

      if(v == this.timeDialogCancelButton) {
         this.timeDialog.dismiss();
      }

      if(v == this.submitButton) {
         this.beginTime = this.beginTimeView.getText().toString().trim();
         this.endTime = this.endTimeView.getText().toString().trim();
         int checkedId = this.wholeDayGroup.getCheckedRadioButtonId();
         // Only part-day requests are checked, and the begin time must be strictly before the end
         // time. For example, 09:30 to 09:15 has equal hours and 30 >= 15, so it is rejected;
         // 08:50 to 09:10 passes because 8 < 9. Both texts must be HH:mm, or parseInt throws.
         if(checkedId == this.notWholeDayRadio.getId()) {
            String t1 = this.beginTime;
            String t2 = this.endTime;
            boolean valid = true;
            int h1 = Integer.parseInt(t1.split(":")[0]);
            int m1 = Integer.parseInt(t1.split(":")[1]);
            int h2 = Integer.parseInt(t2.split(":")[0]);
            int m2 = Integer.parseInt(t2.split(":")[1]);
            if(h1 > h2) {
               valid = false;
            }

            if(h1 == h2 && m1 >= m2) {
               valid = false;
            }

            if(!valid) {
               Toast.makeText(this.getActivity(), this.getString(R.string.i18_time_compare), Toast.LENGTH_LONG).show();
            }

            if(!valid) {
               return;
            }
         }

         // The button is disabled and greyed so the form cannot be sent again while the request is
         // pending; HolidaySubmitCallback makes it blue and clickable again in onStart or onRetry.
         this.getActivity().showDialog(Integer.valueOf(0));
         this.submitButton.setClickable(false);
         this.submitButton.setBackgroundColor(this.getActivity().getResources().getColor(R.color.lightgraytwo));
         this.submitParams = new HashMap();
         this.submitParams.put("serviceToken", AppHelper.cachedString);
         this.submitParams.put("holidayKindId", this.holidayKindId);
         this.submitParams.put("isWholedayHoliday", this.wholeDayFlag);
         this.submitParams.put("holidayStartTime", this.beginTime);
         this.submitParams.put("holidayEndTime", this.endTime);
         Log.i("result", "start");
         HolidaySubmitCallback submitCallback = new HolidaySubmitCallback(this);
         Handler handler = SoapClient.createResultHandler(this.getActivity(), submitCallback, false);
         SoapClient.callSoapAsync(this.getActivity(), this.getString(R.string.app_service_employeeattendace), "AddOrUpdateAttendaceHolidayInfo", this.submitParams, handler);
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.attendance_holiday_fragment, null);
   }

   /**
    * Each time the fragment is hidden, this resets the form to whole day, 00:00 to 00:00 and the
    * first holiday kind. The null checks cover calls made before onActivityCreated has bound the
    * views.
    */
   @Override
   public final void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      if(!isVisibleToUser) {
         if(this.wholeDayRadio != null) {
            // Checking the whole-day radio also runs wholeDayChangeListener when the selection
            // actually changes, which hides the begin-time row.
            this.wholeDayRadio.setChecked(true);
            this.wholeDayFlag = "1";
         }

         if(this.beginTimeView != null) {
            this.selectedTime = "00:00";
            this.beginTimeView.setText(this.selectedTime);
         }

         if(this.endTimeView != null) {
            this.selectedTime = "00:00";
            this.endTimeView.setText(this.selectedTime);
         }

         if(this.reasonSpinner != null) {
            this.reasonSpinner.setSelection(0);
         }
      }

   }
}
