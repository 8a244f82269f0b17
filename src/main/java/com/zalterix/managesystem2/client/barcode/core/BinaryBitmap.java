/*
 * Wraps a Binarizer and forwards calls to it. Width and height come from its luminance source, and
 * row requests go to the binarizer, so callers read the image only through these three methods.
 */
package com.zalterix.managesystem2.client.barcode.core;

/**
 * An image to decode, read through its Binarizer.
 */

public final class BinaryBitmap {
	  private final Binarizer binarizer;
	  private BitMatrix matrix;

	  public BinaryBitmap(Binarizer binarizer) {
	    this.binarizer = binarizer;
	    this.matrix = null;
	  }
    public final int getWidth() {
         return binarizer.getSource().getWidth();
    }
    
    public final int getHeight() {
        return binarizer.getSource().getHeight();
    }
    public final BitArray getBlackRow(int i, BitArray row) throws NotFoundException {
        return binarizer.getBlackRow(i, row);
    }
    
}
