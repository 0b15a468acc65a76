// Stand-in for the ZBar Android bindings (net.sourceforge.zbar), written for this app; decoding
// goes through ZXing.
package net.sourceforge.zbar;

/**
 * A gray image to scan. Only "Y800" (alias "GREY") is supported: 8-bit luminance, one byte a
 * pixel, row after row. A camera NV21 frame qualifies, since its Y plane comes first.
 */
public class Image {
	private final int width;
	private final int height;
	private int cropX;
	private int cropY;
	private int cropWidth;
	private int cropHeight;
	private byte[] data;

	public Image(int width, int height, String format) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("bad image size " + width + "x" + height);
		}
		// Other formats throw here, while ZBar's Image accepts any fourcc format name.
		if (!"Y800".equals(format) && !"GREY".equals(format)) {
			throw new IllegalArgumentException("unsupported format " + format);
		}
		this.width = width;
		this.height = height;
		setCrop(0, 0, width, height);
	}

	/** Limits scanning to the rectangle at (x, y) of the given size, clamped to the image. */
	public void setCrop(int x, int y, int width, int height) {
		int left = Math.max(0, Math.min(x, this.width));
		int top = Math.max(0, Math.min(y, this.height));
		int right = Math.max(left, Math.min(x + Math.max(0, width), this.width));
		int bottom = Math.max(top, Math.min(y + Math.max(0, height), this.height));
		cropX = left;
		cropY = top;
		cropWidth = right - left;
		cropHeight = bottom - top;
	}

	/** The pixels; at least width * height bytes. Extra bytes (e.g. NV21 chroma) are ignored. */
	public void setData(byte[] data) {
		this.data = data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	int getCropX() {
		return cropX;
	}

	int getCropY() {
		return cropY;
	}

	int getCropWidth() {
		return cropWidth;
	}

	int getCropHeight() {
		return cropHeight;
	}

	byte[] getData() {
		return data;
	}
}
