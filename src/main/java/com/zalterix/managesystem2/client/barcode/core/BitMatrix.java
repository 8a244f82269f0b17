/*
 * Holds a packed bit grid in public fields and gives it value equality, hashing and a text dump.
 * Bit x of row y lives in bits[y * rowSize + (x >> 5)] at bit position x & 31.
 */
package com.zalterix.managesystem2.client.barcode.core;

/**
 * A 2D matrix of bits, stored row by row with rowSize ints per row.
 */

public final class BitMatrix {
	public int width;
	public int height;
	public int rowSize;
	public int[] bits;

	  public final  boolean equals(Object o) {
	    if (!(o instanceof BitMatrix)) {
	      return false;
	    }
	    BitMatrix other = (BitMatrix) o;
	    // Two matrices are equal only when all three size fields, the array length and every
	    // packed int match. So grids with the same visible bits but a different rowSize are not
	    // equal.
	    if (this.width != other.width || this.height != other.height || this.rowSize != other.rowSize ||
	        this.bits.length != other.bits.length) {
	      return false;
	    }
	    for (int y = 0; y < bits.length; y++) {
	      if (bits[y] != other.bits[y]) {
	        return false;
	      }
	    }
	    return true;
	  }

	  
	  public final int hashCode() {
	    int hash = width;
	    hash = 31 * hash + width;
	    hash = 31 * hash + height;
	    hash = 31 * hash + rowSize;
	    for (int y = 0; y < bits.length; y++) {
	      hash = 31 * hash + bits[y];
	    }
	    return hash;
	  }

	  
	  public final String toString() {
	    StringBuffer result = new StringBuffer(height * (width + 1));
	    for (int y = 0; y < height; y++) {
	      for (int x = 0; x < width; x++) {
	        // Example: x = 37 reads int 1 of row y and takes bit 5, since 37 >> 5 = 1 and 37 & 31
	        // = 5. A set bit prints as "X " and a clear bit as two spaces.
	        boolean bit = (bits[y * rowSize + (x >> 5)] >>> (x & 0x1f) & 1) != 0;
	        result.append(bit ? "X " : "  ");
	      }
	      result.append('\n');
	    }
	    return result.toString();
	  }
 
}
