// Part of the AndPermission stand-in (see b_2): one runtime-permission request, built as
// b_2.a(activity).a().a(permissions).a(rationale).a(onGranted).b(onDenied) and run by d_().
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionRequest implements g {

    private final Activity activity;
    private final com.yanzhenjie.permission.e.a_2 source;
    private String[] permissions = new String[0];
    private f_2 rationale;
    private a_2 onGranted;
    private a_2 onDenied;

    PermissionRequest(Activity activity) {
        this.activity = activity;
        this.source = new com.yanzhenjie.permission.e.a_2(activity);
    }

    /** runtime: a request is always for runtime permissions. */
    public PermissionRequest a() {
        return this;
    }

    /** permission */
    public PermissionRequest a(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    /** rationale */
    public PermissionRequest a(f_2 rationale) {
        this.rationale = rationale;
        return this;
    }

    /** onGranted */
    public PermissionRequest a(a_2 onGranted) {
        this.onGranted = onGranted;
        return this;
    }

    /** onDenied */
    public PermissionRequest b(a_2 onDenied) {
        this.onDenied = onDenied;
        return this;
    }

    /**
     * start: with everything granted, onGranted runs at once. Otherwise the rationale is shown
     * first for permissions the user has denied before, else the system is asked straight away.
     */
    public void d_() {
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            dispatch();
            return;
        }
        List<String> deniedBefore = new ArrayList<String>();
        for (String permission : denied) {
            if (source.a(permission))
                deniedBefore.add(permission);
        }
        if (rationale != null && !deniedBefore.isEmpty())
            rationale.a(activity, deniedBefore, this);
        else
            b();
    }

    /** execute: asks the system; the answer comes back to dispatch. */
    @Override
    public void b() {
        List<String> denied = deniedPermissions();
        PermissionFragment.request(activity, denied.toArray(new String[denied.size()]), new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    /** cancel */
    @Override
    public void c() {
        dispatch();
    }

    private void dispatch() {
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            if (onGranted != null)
                onGranted.a(Arrays.asList(permissions));
        } else if (onDenied != null) {
            onDenied.a(denied);
        }
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<String>();
        // Before Android 6 every permission is granted at install time.
        if (Build.VERSION.SDK_INT < 23)
            return denied;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        return denied;
    }
}
