/*
 * Sets the badge on BBK launchers by broadcasting a change-notification-number intent that carries
 * the count, this app's package name and its launcher activity class.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public class BbkLauncherBadger extends AppBadger {

    public BbkLauncherBadger(Context context) {
        super(context);
    }

    @Override
    public final List getSupportedLaunchers() {
        return Arrays.asList("com.bbk.launcher2", "com.bbk.launcher");
    }

    @Override
    protected final void setBadgeCount(int count) {
        // The intent has no package or component set, so it is delivered to any receiver
        // registered for this action.
        Intent i = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        i.putExtra("notificationNum", count);
        i.putExtra("packageName", this.getPackageName());
        i.putExtra("className", this.getLauncherClassName());
        this.context.sendBroadcast(i);
    }
}
