/*
 * Holds the text of one decoded barcode; toString returns that same text, for display or logging.
 */
package com.zalterix.managesystem2.client.barcode.core;

/**
 * A decoded barcode.
 */

public final class DecodeResult {

	private final String text;

	public DecodeResult(String text) {
		this.text = text;
	}

	public final String getText() {
		return text;
	}

	@Override
	public final String toString() {
		return text;
	}
}
