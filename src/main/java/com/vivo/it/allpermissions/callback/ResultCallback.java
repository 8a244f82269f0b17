/*
 * Callback contract with three hooks: final permission results, results to retry, and completion.
 */
package com.vivo.it.allpermissions.callback;

import com.vivo.it.allpermissions.model.PermissionResult;

public interface ResultCallback {
    void onResult(PermissionResult[] permissionResultArr);

    void onRetry(PermissionResult[] permissionResultArr);

    void onComplete();
}
