/*
 * Keeps the fragment's holidayKindId in step with the spinner by reading reasonIds at the selected
 * position, which relies on reasonNames and reasonIds sharing indices; clearing the selection
 * leaves the last id in place.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.view.View;
import android.widget.AdapterView;

final class HolidayKindItemSelectedListener implements AdapterView.OnItemSelectedListener {
   final HolidayKindCallback callback;

   HolidayKindItemSelectedListener(HolidayKindCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
      this.callback.fragment.holidayKindId = (String)this.callback.fragment.reasonIds.get(position);
   }

   @Override
   public final void onNothingSelected(AdapterView<?> adapterView) {
   }
}
