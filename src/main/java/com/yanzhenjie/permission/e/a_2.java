/*
 * Wraps one Android Context so callers can start an activity and ask whether a permission
 * rationale should be shown. When the Context is an Activity, both go through the Activity's own
 * methods. Any other Context starts the activity in a new task, and looks for the rationale method
 * on the PackageManager by reflection.
 */
package com.yanzhenjie.permission.e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public final class a_2
  extends b
{
  private Context a;
  
  public a_2(Context context)
  {
    this.a = context;
  }
  
  @Override
  public final Context a()
  {
    return this.a;
  }
  
  @Override
  public final void a(Intent intent, int requestCode)
  {
    // Only an Activity can return a result to the caller, so the request code is used only on this
    // path.
    if ((this.a instanceof Activity))
    {
      ((Activity)this.a).startActivityForResult(intent, requestCode);
      return;
    }
    // The platform requires NEW_TASK when an activity is started from a Context that is not an
    // Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.a.startActivity(intent);
  }
  
  @Override
  public final boolean a(String permission)
  {
    // Before API 23 permissions are granted at install time, so there is never a rationale to
    // show.
    if (Build.VERSION.SDK_INT < 23) {
      return false;
    }
    if ((this.a instanceof Activity)) {
      return ((Activity)this.a).shouldShowRequestPermissionRationale(permission);
    }
    PackageManager packageManager = this.a.getPackageManager();
    Class managerClass = packageManager.getClass();
    // 非 Activity 的 Context 通过反射调用 PackageManager 的同名方法
    try
    {
      Method method = managerClass.getMethod("shouldShowRequestPermissionRationale", new Class[] { String.class });
      if (!method.isAccessible()) {
        method.setAccessible(true);
      }
      return ((Boolean)method.invoke(packageManager, new Object[] { permission })).booleanValue();
    }
    catch (Exception e)
    {
      // Any failure in the reflective lookup or call counts as "no rationale".
      return false;
    }
  }
}
