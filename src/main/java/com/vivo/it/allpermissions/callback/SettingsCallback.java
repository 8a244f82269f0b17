package com.vivo.it.allpermissions.callback;

/**
 * systemSettings property callback
 */
public interface SettingsCallback {

    /**
     * Called when returning from the app detail settings
     */
    void onSettingsReturn();
}
