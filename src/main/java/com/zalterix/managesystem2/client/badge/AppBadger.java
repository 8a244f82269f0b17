/*
 * Picks one launcher-specific writer for the app icon's unread badge and caches it for the whole
 * process. resolveBadger asks the package manager which package handles the home intent. On Xiaomi
 * devices it returns the Xiaomi writer whatever the launcher is. Otherwise it builds each
 * registered subclass through its Context constructor and keeps the first whose supported-launcher
 * list contains that package, falling back to DefaultBadger. Callers then use updateCount, which
 * delegates to the subclass's setBadgeCount and logs failures instead of throwing.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("SameParameterValue")
public abstract class AppBadger {

    protected static final String TAG = "g";

    /**
     * Order matters because the first match wins, and every class listed needs a public (Context)
     * constructor, since resolveBadger creates them by reflection.
     */
    private static final List BADGERS = new LinkedList<Class<? extends AppBadger>>();

    static {
        BADGERS.add(SamsungBadger.class);
        BADGERS.add(HtcBadger.class);
        BADGERS.add(SonyBadger.class);
        BADGERS.add(TeslaBadger.class);
        BADGERS.add(ApexBadger.class);
        BADGERS.add(NovaBadger.class);
        BADGERS.add(XiaomiBadger.class);
        BADGERS.add(AdwBadger.class);
        BADGERS.add(BbkLauncherBadger.class);
    }

    /**
     * Set on the first resolution; the context passed to later getBadger calls is ignored.
     */
    private static AppBadger instance;
    protected Context context;

    private AppBadger() {
    }

    protected AppBadger(final Context context) {
        this.context = context;
    }

    public static AppBadger getBadger(final Context context) {
        return resolveBadger(context);
    }

    private static AppBadger resolveBadger(final Context context) {

        // Returning early means the launcher is detected only once per process.
        if (instance != null)
            return instance;

        Log.d(TAG, "Finding badger");

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // resolveActivity returns null when no home activity matches; the resulting exception
            // lands in the catch below and DefaultBadger is used.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String currentLauncher = resolveInfo.activityInfo.packageName;

            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
                return instance = new XiaomiBadger(context);

            for (Iterator iterator = BADGERS.iterator(); iterator.hasNext(); ) {

                Class badgerClass = (Class) iterator.next();
                // Any reflection or constructor failure ends the whole scan through the catch, so
                // later entries in the list are never tried.
                AppBadger badger = (AppBadger) badgerClass.getConstructor(Context.class).newInstance(context);
                if (badger.getSupportedLaunchers().contains(currentLauncher)) {
                    instance = badger;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        if (instance == null)
            instance = new DefaultBadger(context);

        Log.d(TAG, instance.getClass().getCanonicalName());
        return instance;
    }

    protected abstract List getSupportedLaunchers();

    protected abstract void setBadgeCount(int count);

    protected final String getLauncherClassName() {
        // Yields the fully qualified class name of this app's launcher activity; if the package
        // has no launch intent the call chain throws, which updateCount catches.
        String className = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName()).getComponent().getClassName();
        return className;
    }

    /**
     * Swallows and logs anything setBadgeCount throws, so a badge failure never reaches the
     * caller.
     */
    public final void updateCount(int count) {
        try {
            this.setBadgeCount(count);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    protected final String getPackageName() {
        return this.context.getPackageName();
    }
}
