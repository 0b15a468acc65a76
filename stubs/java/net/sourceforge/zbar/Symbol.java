// Stand-in for the ZBar Android bindings (net.sourceforge.zbar), written for this app; decoding
// goes through ZXing.
package net.sourceforge.zbar;

/** One decoded code. */
public class Symbol {
	/** QR Code symbology. */
	public static final int QRCODE = 64;

	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	/** The decoded text. */
	public String getData() {
		return data;
	}
}
