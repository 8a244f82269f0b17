package com.zalterix.managesystem2.client.barcode.core;

/**
 * No barcode was found in the image (or in the row asked for).
 */

public final class NotFoundException extends Exception {

	public NotFoundException() {
		super();
	}
}
