/*
 * Routes permission and settings requests from an Activity to a fragment with no UI, attached
 * under one fixed tag and reused while it stays attached. A FragmentActivity gets the androidx
 * SupportPermissionFragment through its support fragment manager. Any other Activity gets the
 * platform PermissionFragment. Each call looks the fragment up again, so the fragment, not this
 * object, holds the caller's callback until the system answers.
 */
package com.vivo.it.allpermissions.request;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vivo.it.allpermissions.callback.RuntimeListener;
import com.vivo.it.allpermissions.callback.SettingsCallback;
import com.vivo.it.allpermissions.request.fragment.PermissionFragment;
import com.vivo.it.allpermissions.request.fragment.SupportPermissionFragment;

public class ActivityPermissionRequest implements PermissionRequest {
    private static final String TAG = "b";
    private Activity activity;

    private ActivityPermissionRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * The only way to build an instance; the activity is stored as given and read on every later
     * call.
     */
    public static ActivityPermissionRequest of(Activity activity) {
        return new ActivityPermissionRequest(activity);
    }

    @Override
    public final void launchSettings(SettingsCallback callback) {
        getFragment().launchSettings(callback);
    }

    @Override
    public final void requestRuntimePermissions(String[] permissions, RuntimeListener runtimeListener) {
        getFragment().requestRuntimePermissions(permissions, runtimeListener);
    }

    /**
     * Finds or attaches the headless fragment that performs the request.
     */
    private PermissionRequest getFragment() {
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            SupportPermissionFragment fragment = (SupportPermissionFragment) fragmentManager.findFragmentByTag("tag_fragment_no_ui_request_permission_specially");
            if (null == fragment) {
                fragment = new SupportPermissionFragment();
                fragmentManager.beginTransaction().add(fragment, "tag_fragment_no_ui_request_permission_specially").d();
            }
            return fragment;
        } else {
            // Activities that are not a FragmentActivity fall back to the platform fragment
            // manager and the platform fragment class.
            android.app.FragmentManager fragmentManager1 = activity.getFragmentManager();
            PermissionFragment fragment = (PermissionFragment) fragmentManager1.findFragmentByTag("tag_fragment_no_ui_request_permission_specially");
            if (null == fragment) {
                fragment = new PermissionFragment();
                fragmentManager1.beginTransaction().add(fragment, "tag_fragment_no_ui_request_permission_specially")
                        .commitAllowingStateLoss();
                // Runs the add at once, so the fragment is attached before the caller's request is
                // made on it.
                fragmentManager1.executePendingTransactions();
            }
            return fragment;
        }
    }
}
