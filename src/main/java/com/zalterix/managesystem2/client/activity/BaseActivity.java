/*
 * Calls AppHelper.updateLocale with this activity during onCreate, after the platform's own
 * onCreate, so each subclass gets it before building its views.
 */
package com.zalterix.managesystem2.client.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zalterix.managesystem2.client.util.AppHelper;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.updateLocale(this);
    }
}
