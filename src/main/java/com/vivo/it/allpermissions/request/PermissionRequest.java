package com.vivo.it.allpermissions.request;

import android.annotation.TargetApi;
import android.os.Build;

import com.vivo.it.allpermissions.callback.RuntimeListener;
import com.vivo.it.allpermissions.callback.SettingsCallback;

/**
 * Permission Request
 */
public interface PermissionRequest {

    /**
     * jump setting
     *
     * @param callback callback
     */
    void launchSettings(SettingsCallback callback);

    /**
     * apply for runtime permissions
     *
     * @param permissions     Permission Group
     * @param runtimeListener The calling end implements a listener to the request permission result
     */
    @TargetApi(Build.VERSION_CODES.M)
    void requestRuntimePermissions(String[] permissions, RuntimeListener runtimeListener);

}
