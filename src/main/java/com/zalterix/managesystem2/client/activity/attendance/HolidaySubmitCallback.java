/*
 * Handles the reply to AddOrUpdateAttendaceHolidayInfo. onStart removes dialog 0 and re-enables
 * the submit button, and onRetry re-enables it. onResult opens AttendanceResultActivity with the
 * result text and finishes the current activity.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.List;

final class HolidaySubmitCallback extends SoapClient.ResultCallback {
   final AttendanceHolidayFragment fragment;

   HolidaySubmitCallback(AttendanceHolidayFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onRetry() {
      this.fragment.submitButton.setClickable(true);
      this.fragment.submitButton.setBackgroundColor(this.fragment.getActivity().getResources().getColor(R.color.blue));
   }

   @Override
   public final void onResult(List res) {
      this.fragment.resultList = new ArrayList();

      // Row 0 is skipped, so resultList.get(0) is res row 1; res needs at least two rows, or get
      // throws IndexOutOfBoundsException.
      for(int i = 1; i < res.size(); ++i) {
         this.fragment.resultList.add(res.get(i));
      }

      String _resultString = (String)this.fragment.resultList.get(0);
      // Commas become line breaks, so "a,b" is shown as two lines.
      _resultString = _resultString.replace(",", "\n");
      Intent _intent = new Intent(this.fragment.getActivity(), AttendanceResultActivity.class);
      Bundle _bundle = new Bundle();
      _bundle.putString("resultString", _resultString);
      _intent.putExtras(_bundle);
      this.fragment.startActivity(_intent);
      // Finishing the host activity means the form is not left behind the result screen.
      this.fragment.getActivity().finish();
   }

   @Override
   public final void onStart() {
      this.fragment.getActivity().removeDialog(Integer.valueOf(0));
      this.fragment.submitButton.setClickable(true);
      this.fragment.submitButton.setBackgroundColor(this.fragment.getActivity().getResources().getColor(R.color.blue));
   }
}
