/*
 * Checked exception with an optional message and no extra state.
 */
package com.zalterix.managesystem2.client.util;

public final class ServiceException extends Exception {
    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }
}
