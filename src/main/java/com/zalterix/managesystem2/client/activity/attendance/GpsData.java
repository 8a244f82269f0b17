/*
 * Declares an activity with null latitude and longitude string fields and nothing else.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import com.zalterix.managesystem2.client.activity.BaseActivity;

public class GpsData extends BaseActivity {

    private String latitude=null;
	private String longitude=null;

}
