package com.zalterix.managesystem2.client.barcode.core;

/**
 * Turns the luminance data of a LuminanceSource into 1-bit black-and-white
 * rows for decoding.
 */

public abstract class Binarizer {
	
	private final LuminanceSource source;
	
	  /**
	   * The source is required and fixed for the binarizer's lifetime; getBlackRow implementations
	   * read their luminance from it.
	   */
	  protected Binarizer(LuminanceSource source) {
		    if (source == null) {
		      throw new IllegalArgumentException("Source must be non-null.");
		    }
		    this.source = source;
		  }
	  /**
	   * @return The LuminanceSource this Binarizer uses.
	   */
	  public final LuminanceSource getSource() {
	    return source;
	  }

	  /**
	   * Converts one row of luminance data to 1 bit data.
	   * 
	   * @param i index of the row
	   * @param row array that may be used for the result
	   * @return A BitArray containing the row data.
	   * @throws NotFoundException
	   */
	  public abstract BitArray getBlackRow(int i, BitArray row) throws NotFoundException;
}
