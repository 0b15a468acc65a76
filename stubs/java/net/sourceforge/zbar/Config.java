// Stand-in for the ZBar Android bindings (net.sourceforge.zbar), written for this app; decoding
// goes through ZXing.
package net.sourceforge.zbar;

/** Scanner configuration keys used with {@link ImageScanner#setConfig(int, int, int)}. */
public class Config {
	/** Horizontal scan density: scan every n-th column. Stored, but ZXing decodes the whole crop. */
	public static final int X_DENSITY = 256;
	/** Vertical scan density: scan every n-th row. Stored, but ZXing decodes the whole crop. */
	public static final int Y_DENSITY = 257;

	private Config() {
	}
}
