package com.zalterix.managesystem2.client.barcode.core;

/**
 * An array of bits, packed 32 to an int.
 */

public final class BitArray {
    private int size;
    private int[] bits;
    
    /**
     * An empty array: size 0 but one int of storage.
     */
    public BitArray() {
       size = 0;
       bits = new int[1]; 
    }
    
    public BitArray(int size) {
      this.size = size;
      // Rounds up to whole ints. For example, 33 bits need (33+31)>>5 = 2 ints.
      bits = new int[(size + 31) >> 5]; 
    }
    /**
     * @param i index of bit to return
     * @return true bit is set, false otherwise.
     */
	public final boolean get(int i) {
		// i>>5 selects the int and i&0x1F the bit within it; for example, bit 37 is int 1, bit 5.
		// There is no check against size.
		return (bits[i >> 5] & (1 << (i & 0x1F))) != 0;
	}

	/**
	 * @return the number of bits in the array.
	 */
    public final int getSize() {
      return size;
    }

    /**
     * Checks whether a range of bits is unset.
     * @param start start of range, inclusive.
     * @param end end of range, exclusive
     * @return true iff no bit in the range is set
     */
    public final boolean isRange(int start, int end) {
      if (end < start) {
        throw  new IllegalArgumentException();
      }
      if (end == start) {
        return true; // empty range matches
      }
      end--; // will be easier to treat this as the last actually set bit -- inclusive
      int firstInt = start >> 5;
      int lastInt = end >> 5;
      for (int i = firstInt; i <= lastInt; i++) {
        // Only the first and last ints are partly masked. For example, start 3 and end 40 test
        // bits 3..31 of int 0 and bits 0..7 of int 1.
        int firstBit = i > firstInt ? 0 : start & 0x1F;
        int lastBit = i < lastInt ? 31 : end & 0x1F; 
        int mask;
        if (firstBit == 0 && lastBit == 31) {
          mask = -1; 
        } else {   
          mask = 0;
          for (int j = firstBit; j <= lastBit; j++) {
            mask |= 1 << j;
          } 
        } 
        if ((bits[i] & mask) != 0) {
           return false;
        }
      }
      return true;
    }

    /**
     * Find the first bit set going forward
     * */
    public final int getNextSet() {
      if (size <= 0) {
        return size;
      }

      int i = 0;
      // The search always starts at bit 0. A result past size is clamped to size.
      int val = bits[i] & (~0);
      while (val == 0) {
        i++;
        if (i == bits.length) {
          return size;
        }
        val = bits[i];
      }
      int result = (i << 5) + Integer.numberOfTrailingZeros(val);
      return result > size ? size : result;
    }

    /**
     * Sets a bit.
     * @param i bit to set
     */
    public final void set(int i) {
      bits[i >> 5] |= 1 << (i & 0x1F);
    }

    /**
     * @param from  search from index
     * @return index of next unset bit, or {@code size} if none are unset
     */
    public final int getNextUnset(int from) {
      if (from >= size) {
        return size;
      }
      int i = from >> 5;
      int mask = 1 << (from & 0x1F);
      // ~(mask-1) discards bits below from. For example, from=3 gives mask 8, so bits 3..31 of the
      // first int are searched.
      int val = ~bits[i] & ~(mask - 1);
      while (val == 0) {
        i++;
        if (i == bits.length) {
          return size;
        }
        val = ~bits[i]; 
      }
      int result = (i << 5) + Integer.numberOfTrailingZeros(val);
      return result > size ? size : result; 
    }

    /**
     * Clears all bits.
     */
    public final void clear() { 
      int i;
      for (i = 0;i < bits.length;i++) {
    	  bits[i] = 0;
      }
    }

    /**
     * Reverses all bits in the array.
     */
    public final void reverse() {
      // Bit i of the result is bit size-1-i of the original, and bits at or beyond size are
      // dropped.
      int[] newBits = new int[bits.length];
      int len = size;
      for (int i = 0; i < len; i++) {
        if (get(len - i - 1)) {
          newBits[i >> 5] |= 1 << (i & 0x1F);
        }
      }
      bits = newBits;
    }

    /**
     * convert it into some readable string.
     */
    public final String toString() {
      StringBuilder result = new StringBuilder(size);
      for (int i = 0; i < size; i++) {
        // A space precedes every group of 8 bits, including the first, so the string starts with a
        // space.
        if ((i & 0x07) == 0) {
          result.append(' ');
        }
        result.append(get(i) ? 'X' : '.');
      }
      return result.toString();
    }
}
