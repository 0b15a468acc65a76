// Stand-in for the ZBar Android bindings (net.sourceforge.zbar), written for this app; decoding
// goes through ZXing.
package net.sourceforge.zbar;

/** One decoded code: its symbology and its text. */
public class Symbol {
	/** QR Code symbology. */
	public static final int QRCODE = 64;

	private final int type;
	private final String data;

	Symbol(int type, String data) {
		this.type = type;
		this.data = data;
	}

	/** The symbology of this symbol, e.g. {@link #QRCODE}. */
	public int getType() {
		return type;
	}

	/** The decoded text. */
	public String getData() {
		return data;
	}
}
