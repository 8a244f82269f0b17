package com.zalterix.managesystem2.client.barcode.core;

/**
 * The scan window of a camera frame. data holds the frame's luminance plane, dataWidth by
 * dataHeight bytes (the Y plane a YUV preview frame starts with); the window is width by height
 * pixels from (left, top). prepare() copies the window out of the frame.
 */

public final class CroppedLuminanceSource extends LuminanceSource {

	private final byte[] data;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;
	private byte[] pixels;

	public CroppedLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);
		this.data = data;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	/**
	 * Copies the window into its own array. Parts of the window outside the frame stay black.
	 */
	public final void prepare() {
		int width = getWidth();
		int height = getHeight();
		pixels = new byte[width * height];
		int fromX = Math.max(0, left);
		int toX = Math.min(dataWidth, left + width);
		if (toX <= fromX)
			return;
		for (int y = 0; y < height; y++) {
			int sourceY = top + y;
			if (sourceY < 0 || sourceY >= dataHeight)
				continue;
			System.arraycopy(data, sourceY * dataWidth + fromX, pixels, y * width + fromX - left, toX - fromX);
		}
	}

	@Override
	public final byte[] getRow(int y, byte[] row) {
		if (pixels == null)
			prepare();
		int width = getWidth();
		if (row == null || row.length < width)
			row = new byte[width];
		System.arraycopy(pixels, y * width, row, 0, width);
		return row;
	}
}
