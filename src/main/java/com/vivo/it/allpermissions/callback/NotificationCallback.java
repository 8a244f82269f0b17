package com.vivo.it.allpermissions.callback;

/**
 * notification property callback
 */
public interface NotificationCallback {
}
