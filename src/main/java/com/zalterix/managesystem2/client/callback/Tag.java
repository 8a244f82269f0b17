package com.zalterix.managesystem2.client.callback;

/**
 * Marker interface.
 */
public interface Tag {
}
