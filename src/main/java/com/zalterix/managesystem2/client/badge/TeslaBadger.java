/*
 * Sets the badge on TeslaCoil launchers by inserting a row into that launcher's unread-count
 * content provider, keyed by this app's package and launcher activity.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class TeslaBadger extends AppBadger {

    public TeslaBadger(Context context) {
        super(context);
    }

    @Override
    public final List getSupportedLaunchers() {
        return Arrays.asList("com.teslacoilsw.launcher");
    }

    @Override
    protected final void setBadgeCount(int count) {
        // Errors are handled here, so updateCount never sees them; insert throws
        // IllegalArgumentException when no provider answers the URI, which is ignored silently,
        // while other failures are logged.
        try {
            ContentValues contentValues = new ContentValues();
            // The key is the package name, a slash, then the fully qualified launcher activity
            // class.
            contentValues.put("tag", this.getPackageName() + "/" + this.getLauncherClassName());
            contentValues.put("count", count);
            this.context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), contentValues);

        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }
}
