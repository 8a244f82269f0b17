/*
 * androidx version of the platform permission fragment, used when the host is a FragmentActivity.
 * It runs a runtime permission request or a trip to the app detail settings, reports through the
 * stored listener, and then removes itself. It uses the same request codes, result branches and
 * PermissionResult building as the platform version. It also asks to be retained across
 * configuration changes, so the stored listener survives the host activity being recreated while a
 * request is pending.
 */
package com.vivo.it.allpermissions.request.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.vivo.it.allpermissions.SettingsLauncher;
import com.vivo.it.allpermissions.callback.NotificationCallback;
import com.vivo.it.allpermissions.callback.RuntimeListener;
import com.vivo.it.allpermissions.callback.SettingsCallback;
import com.vivo.it.allpermissions.callback.SystemAlertCallback;
import com.vivo.it.allpermissions.callback.UnknownSourcesCallback;
import com.vivo.it.allpermissions.model.PermissionResult;
import com.vivo.it.allpermissions.request.PermissionRequest;

public class SupportPermissionFragment extends Fragment implements PermissionRequest {
    private static final String TAG = "a";
    private SettingsCallback settingsCallback;
    private SystemAlertCallback systemAlertCallback;
    private UnknownSourcesCallback unknownSourcesCallback;
    private NotificationCallback notificationCallback;
    private RuntimeListener runtimeListener;

    /**
     * Called at the end of both result handlers, so the fragment lives for only one request.
     */
    private void finishFragment() {
        this.getFragmentManager().beginTransaction().a(this).c();
        this.getFragmentManager().b();
    }


    @Override
    public final void launchSettings(SettingsCallback callback) {
        this.settingsCallback = callback;
        Intent intent = SettingsLauncher.getAppDetailSettingsIntent(this.getActivity());
        // onActivityResult matches this request code before calling settingsCallback.
        startActivityForResult(intent, 19930304);
    }

    @TargetApi(23)
    @Override
    public final void requestRuntimePermissions(String[] permissions, RuntimeListener runtimeListener) {
        // The request is started first and the listener stored next; onRequestPermissionsResult
        // reads the listener when the answer arrives.
        this.requestPermissions(permissions, 19930303);
        this.runtimeListener = runtimeListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each check is independent, and a given code satisfies at most one, so the other branches
        // log an error. Only the settings branch reaches the caller directly.
        if (requestCode == 19930304 && settingsCallback != null) {
            settingsCallback.onSettingsReturn();
        } else {
            Log.e(TAG, "requestCode == Constants.REQUEST_CODE_APP_DETAIL_SETTINGS-----Not invoke the callback");
        }

        if (requestCode == 19930305 && systemAlertCallback != null) {
            SettingsLauncher.handleSystemAlertResult(this.getActivity());
        } else {
            Log.e(TAG, "requestCode == Constants.REQUEST_CODE_SYSTEM_ALERT-----Not invoke the callback");
        }

        if (requestCode == 19930306 && unknownSourcesCallback != null) {
            SettingsLauncher.handleUnknownAppSourcesResult(this.getActivity());
        } else {
            Log.e(TAG, "requestCode == Constants.REQUEST_CODE_UNKNOWN_APP_SOURCES-----Not invoke the callback");
        }

        if (requestCode == 19930307 && notificationCallback != null) {
            SettingsLauncher.handleNotificationResult(this.getActivity());
        } else {
            Log.e(TAG, "requestCode == Constants.REQUEST_CODE_NOTIFICATION-----Not invoke the callback");
        }
        // The fragment is removed after every activity result, matched or not.
        finishFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the listener fields, when the activity is recreated
        // during a pending request.
        setRetainInstance(true);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // No listener call happens here; the fragment is just removed.
        if (null == permissions || null == grantResults) {
            Log.e(TAG, "onRequestPermissionsResult-----null == permissions || null == grantResults-------return");
            finishFragment();
            return;
        }

        // Entries stay null unless the request code is the runtime permission code.
        PermissionResult[] permissionResults = new PermissionResult[permissions.length];
        if (requestCode == 19930303) {
            for (int i = 0; i < permissions.length; i++) {
                // Example: grantResults {PERMISSION_DENIED} for one permission gives granted
                // false, with isRetry taken from the rationale check below.
                boolean result = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                // True after a plain denial; false once the permission is granted or the user has
                // blocked further prompts.
                boolean isRetry = shouldShowRequestPermissionRationale(permissions[i]);
                permissionResults[i] = new PermissionResult(permissions[i], result, isRetry);
            }
        }

        if (null != runtimeListener) {
            runtimeListener.onResults(permissionResults);
        } else {
            Log.e(TAG, "onRequestPermissionsResult-----null == runtimeListener");
        }

        finishFragment();
    }
}
