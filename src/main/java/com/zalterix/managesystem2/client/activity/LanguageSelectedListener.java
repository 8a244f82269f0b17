/*
 * Handles picks in IPSettingActivity's language spinner: each pick commits that entry's code under
 * "language" and applies it through AppHelper.updateLocale. When the code differs from the one in
 * use when the screen was built, the listener shows the activity's dim popup and starts its fade,
 * whose end recreates the activity.
 */
package com.zalterix.managesystem2.client.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;

final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
    final IPSettingActivity activity;
    /**
     * List of String[]{label, code}, indexed by spinner position.
     */
    final ArrayList arr;
    final String languageUsing;

    LanguageSelectedListener(IPSettingActivity activity, ArrayList arr, String languageUsing) {
        this.activity = activity;
        this.arr = arr;
        this.languageUsing = languageUsing;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view,
                               int position, long id) {
        AppHelper.getSettingsEditor(this.activity).putString("language",
                ((String[]) this.arr.get(position))[1]).commit();
        AppHelper.updateLocale(this.activity);

        // a different language was picked: dim the screen and restart the activity
        if (!this.languageUsing.equals(((String[]) this.arr.get(position))[1])) {
            this.activity.popupWindow.showAtLocation(
                    this.activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
            this.activity.popupWindow.getContentView().startAnimation(this.activity.fadeOutAnimation);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

}
