/*
 * Application subclass that keeps itself as a process-wide singleton. Its onCreate creates the app
 * storage directories, a location helper and a vibrator handle, then initializes the Baidu map
 * SDK.
 */
package com.zalterix.managesystem2.client;

import android.content.Context;
import android.os.Vibrator;

import androidx.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.zalterix.managesystem2.client.location.LocationManager2;
import com.zalterix.managesystem2.client.util.AppStorageDirs;

public class DMSApplication extends MultiDexApplication {
    private static DMSApplication instance = null;
    public Vibrator vibrator = null;
    public LocationManager2 contextHelper;

    /**
     * Returns null until onCreate has run.
     */
    public static DMSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppStorageDirs.getInstance().createDirectories();
        contextHelper = new LocationManager2(getApplicationContext());
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
    }
}
