/*
 * Checks the function-privilege lookup against the "funcPriv" setting: ids must match whole, and
 * the privileges read once are kept until clearFuncPrivileges runs.
 */
package com.zalterix.managesystem2.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @After
    public void tearDown() {
        AppHelper.clearFuncPrivileges();
    }

    @Test
    public void funcPrivilegeMatchesWholeMenuIdsAndIsCachedUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        AppHelper.getSettingsEditor(context).putString("funcPriv", "m7m8m56").commit();
        // Without this, privileges kept by an earlier read would hide the value just written.
        AppHelper.clearFuncPrivileges();

        assertTrue(AppHelper.hasFuncPrivilege(context, "m56"));
        assertTrue(AppHelper.hasFuncPrivilege(context, "m7"));
        // m5 appears inside m56 yet is refused, so matching is by whole ids, not by substring.
        assertFalse(AppHelper.hasFuncPrivilege(context, "m5"));
        assertFalse(AppHelper.hasFuncPrivilege(context, "m78"));

        AppHelper.getSettingsEditor(context).putString("funcPriv", "m5").commit();
        // The setting now says m5, yet the kept privileges still answer from m7m8m56.
        assertFalse(AppHelper.hasFuncPrivilege(context, "m5"));
        AppHelper.clearFuncPrivileges();
        assertTrue(AppHelper.hasFuncPrivilege(context, "m5"));
        assertFalse(AppHelper.hasFuncPrivilege(context, "m56"));
    }
}
