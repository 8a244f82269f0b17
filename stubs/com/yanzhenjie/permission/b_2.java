// Stand-in for AndPermission (com.yanzhenjie.permission.AndPermission, obfuscated b_2), on the
// platform runtime-permission API.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public final class b_2 {

    /** with: starts a request for this activity. */
    public static PermissionRequest a(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * hasAlwaysDeniedPermission: whether one of these denied permissions can no longer be asked
     * for (the system shows no rationale for it any more, i.e. "don't ask again").
     */
    public static boolean a(Context context, List<String> deniedPermissions) {
        com.yanzhenjie.permission.e.a_2 source = new com.yanzhenjie.permission.e.a_2(context);
        for (String permission : deniedPermissions) {
            if (!source.a(permission))
                return true;
        }
        return false;
    }
}
