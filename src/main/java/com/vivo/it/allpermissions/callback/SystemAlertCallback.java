package com.vivo.it.allpermissions.callback;

/**
 * Window Top Attribute Callback
 */
public interface SystemAlertCallback {
}
