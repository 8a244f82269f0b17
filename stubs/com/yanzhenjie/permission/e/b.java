// Stand-in for AndPermission's Source (com.yanzhenjie.permission.source.Source, obfuscated e.b):
// what a permission request runs against. e.a_2 is the Context-backed one.
package com.yanzhenjie.permission.e;

import android.content.Context;
import android.content.Intent;

public abstract class b {

    public abstract Context a();

    /** startActivityForResult where possible. */
    public abstract void a(Intent intent, int requestCode);

    /** shouldShowRequestPermissionRationale. */
    public abstract boolean a(String permission);
}
