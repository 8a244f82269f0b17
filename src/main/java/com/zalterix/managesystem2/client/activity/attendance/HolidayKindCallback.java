/*
 * Handles the reply to GetHolidayKindInfo for AttendanceHolidayFragment. It fills the fragment's
 * reasonIds and reasonNames, picks the first id as the default kind, and binds the spinner with a
 * listener that tracks the selection. Both onStart and onRetry only remove dialog 0 from the
 * fragment's activity.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.widget.ArrayAdapter;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.List;

final class HolidayKindCallback extends SoapClient.ResultCallback {
   final AttendanceHolidayFragment fragment;

   HolidayKindCallback(AttendanceHolidayFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onRetry() {
      this.fragment.getActivity().removeDialog(Integer.valueOf(0));
   }

   @Override
   public final void onResult(List res) {
      // Each row after the first is "id,name"
      for(int i = 1; i < res.size(); ++i) {
         // A row "3,Annual" adds "3" to reasonIds and "Annual" to reasonNames; the lists are
         // appended to, not cleared.
         this.fragment.reasonIds.add(((String)res.get(i)).toString().split(",")[0]);
         this.fragment.reasonNames.add(((String)res.get(i)).toString().split(",")[1]);
      }

      if(this.fragment.reasonIds.size() > 0) {
         this.fragment.holidayKindId = (String)this.fragment.reasonIds.get(0);
      }

      this.fragment.reasonAdapter = new ArrayAdapter(this.fragment.getActivity(), R.layout.mspinnerstyle, this.fragment.reasonNames);
      this.fragment.reasonSpinner.setAdapter(this.fragment.reasonAdapter);
      this.fragment.reasonSpinner.setOnItemSelectedListener(new HolidayKindItemSelectedListener(this));
   }

   @Override
   public final void onStart() {
      this.fragment.getActivity().removeDialog(Integer.valueOf(0));
   }
}
