package com.vivo.it.allpermissions.callback;

import com.vivo.it.allpermissions.model.PermissionResult;

/**
 * Application Required DangerousPermission Listener Interface
 */
public interface RuntimeListener {

    /**
     * Permission DangerousPermission Request Results
     *
     * @param permissionResults Permission List
     */
    void onResults(PermissionResult[] permissionResults);
}
