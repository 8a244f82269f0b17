package com.zalterix.managesystem2.client.barcode.core;

/**
 * Greyscale pixels of an image to decode, one byte (0 black .. 255 white) per pixel, read row by
 * row by a Binarizer.
 */

public abstract class LuminanceSource {

	private final int width;
	private final int height;

	protected LuminanceSource(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * Returns row y, width bytes. row is filled and returned when it is large enough, otherwise a
	 * new array is.
	 */
	public abstract byte[] getRow(int y, byte[] row);
}
