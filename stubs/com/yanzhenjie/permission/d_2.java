// Stand-in for AndPermission's Permission helper (com.yanzhenjie.permission.Permission,
// obfuscated d_2): turns permission names into text for the user, using the labels the system
// gives them.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {

    /** transformText: one label per permission, each label once. */
    public static List<String> a(Context context, List<String> permissions) {
        PackageManager packageManager = context.getPackageManager();
        List<String> texts = new ArrayList<String>();
        for (String permission : permissions) {
            String text;
            try {
                text = packageManager.getPermissionInfo(permission, 0).loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                text = permission.substring(permission.lastIndexOf('.') + 1);
            }
            if (!texts.contains(text))
                texts.add(text);
        }
        return texts;
    }
}
