/*
 * Turns a LuminanceSource's rows into black and white bit rows for BarcodeDecoder. SourceAdapter
 * lets zxing's HybridBinarizer read the app's source. getBlackRow asks zxing for a row, maps
 * zxing's not-found to the app's NotFoundException, and copies the bits into the app's BitArray,
 * reusing the caller's row when the sizes match.
 */
package com.zalterix.managesystem2.client.barcode.core;

/**
 * Binarizes rows with zxing's HybridBinarizer (a threshold from each row's luminance histogram),
 * reading the app's LuminanceSource through a small zxing adapter.
 */

public final class ImageBinarizer extends Binarizer {

	private final com.google.zxing.Binarizer binarizer;

	public ImageBinarizer(LuminanceSource source) {
		super(source);
		binarizer = new com.google.zxing.common.HybridBinarizer(new SourceAdapter(source));
	}

	@Override
	public final BitArray getBlackRow(int i, BitArray row) throws NotFoundException {
		com.google.zxing.common.BitArray bits;
		try {
			// zxing gets null for its row, so it allocates a new one on each call.
			bits = binarizer.getBlackRow(i, null);
		} catch (com.google.zxing.NotFoundException e) {
			throw new NotFoundException();
		}
		int size = bits.getSize();
		// The caller's row is reused only at the same size, and it is cleared first so bits from
		// an earlier row do not stay set.
		if (row == null || row.getSize() != size)
			row = new BitArray(size);
		else
			row.clear();
		for (int x = 0; x < size; x++) {
			if (bits.get(x))
				row.set(x);
		}
		return row;
	}

	/**
	 * The app's LuminanceSource seen as a zxing one.
	 */
	private static final class SourceAdapter extends com.google.zxing.LuminanceSource {

		private final LuminanceSource source;

		SourceAdapter(LuminanceSource source) {
			super(source.getWidth(), source.getHeight());
			this.source = source;
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			return source.getRow(y, row);
		}

		@Override
		public byte[] getMatrix() {
			int width = getWidth();
			// The whole image is assembled one row at a time through the source's getRow, reusing
			// a single row buffer.
			byte[] matrix = new byte[width * getHeight()];
			byte[] row = new byte[width];
			for (int y = 0; y < getHeight(); y++)
				System.arraycopy(source.getRow(y, row), 0, matrix, y * width, width);
			return matrix;
		}
	}
}
