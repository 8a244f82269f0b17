package com.zalterix.managesystem2.client.barcode.core;

import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.oned.MultiFormatOneDReader;

/**
 * Decodes 1D barcodes (EAN/UPC, Code 39/93/128, ITF, Codabar, ...) row by row: rows are tried
 * from the middle of the image outwards, each also read right to left, and handed to zxing's
 * 1D readers.
 */

public final class BarcodeDecoder {

	/** Rows tried at most, alternating below and above the middle. */
	private static final int MAX_ROWS = 15;

	private final MultiFormatOneDReader reader = new MultiFormatOneDReader(null);

	public final DecodeResult decode(BinaryBitmap bitmap) throws NotFoundException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int middle = height / 2;
		int step = Math.max(1, height / 32);
		BitArray row = null;
		for (int n = 0; n < MAX_ROWS; n++) {
			int offset = (n + 1) / 2 * step;
			int y = (n & 1) == 0 ? middle + offset : middle - offset;
			if (y < 0 || y >= height)
				break;
			try {
				row = bitmap.getBlackRow(y, row);
			} catch (NotFoundException e) {
				continue;
			}
			for (int attempt = 0; attempt < 2; attempt++) {
				if (attempt == 1)
					row.reverse();
				com.google.zxing.common.BitArray bits = new com.google.zxing.common.BitArray(width);
				for (int x = 0; x < width && x < row.getSize(); x++) {
					if (row.get(x))
						bits.set(x);
				}
				try {
					Result result = reader.decodeRow(y, bits, null);
					return new DecodeResult(result.getText());
				} catch (ReaderException e) {
					// nothing readable in this direction
				}
			}
		}
		throw new NotFoundException();
	}
}
