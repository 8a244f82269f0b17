package com.vivo.it.allpermissions.callback;

/**
 * Install unknown app property callback
 */
public interface UnknownSourcesCallback {
}
