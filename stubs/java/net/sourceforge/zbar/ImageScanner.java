// Stand-in for the ZBar Android bindings (net.sourceforge.zbar), written for this app; decoding
// goes through ZXing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans an {@link Image} for QR codes, handing the decoding to ZXing's {@link QRCodeReader}.
 * Settings given to {@link #setConfig} and {@link #enableCache} are accepted but do not change
 * decoding: every call to {@link #scanImage} decodes the whole crop and reports what it finds.
 */
public class ImageScanner {
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
	private SymbolSet results = SymbolSet.EMPTY;

	public ImageScanner() {
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	public void setConfig(int symbology, int config, int value) {
	}

	public void enableCache(boolean enable) {
	}

	/**
	 * Decodes the crop of the image. Returns the number of symbols found: 0 when there is no
	 * readable QR code, or when the image has no data, too little data or an empty crop.
	 */
	public int scanImage(Image image) {
		results = SymbolSet.EMPTY;
		byte[] data = image.getData();
		if (data == null || data.length < image.getWidth() * image.getHeight()
				|| image.getCropWidth() == 0 || image.getCropHeight() == 0) {
			return 0;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, image.getWidth(),
				image.getHeight(), image.getCropX(), image.getCropY(), image.getCropWidth(),
				image.getCropHeight(), false);
		try {
			// Decodes only QR codes and at most one per call, while ZBar reports every symbol of
			// all enabled symbologies in the image.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			results = new SymbolSet(Collections.singletonList(
					new Symbol(result.getText())));
			return 1;
		} catch (NotFoundException | ChecksumException | FormatException e) {
			return 0;
		} finally {
			reader.reset();
		}
	}

	/** The symbols of the last {@link #scanImage} call; empty when it found none. */
	public SymbolSet getResults() {
		return results;
	}

	public void destroy() {
		results = SymbolSet.EMPTY;
	}
}
