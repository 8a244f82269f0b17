/*
 * Shows the salesmanweekplan layout and attaches no behaviour to it.
 */
package com.zalterix.managesystem2.client.activity.planning;

import android.os.Bundle;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;

public class SalesmanWeekPlanActivity extends BaseActivity
{

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.salesmanweekplan);
    }


}
