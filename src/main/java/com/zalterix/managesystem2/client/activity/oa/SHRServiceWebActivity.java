/*
 * An empty BaseActivity subclass that declares no members of its own.
 */
package com.zalterix.managesystem2.client.activity.oa;

import com.zalterix.managesystem2.client.activity.BaseActivity;

public class SHRServiceWebActivity extends BaseActivity {

}
