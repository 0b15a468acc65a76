// Stand-in for the ZBar Android bindings (net.sourceforge.zbar), written for this app; decoding
// goes through ZXing.
package net.sourceforge.zbar;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The symbols found by the last {@link ImageScanner#scanImage(Image)}. */
public class SymbolSet implements Iterable<Symbol> {
	static final SymbolSet EMPTY = new SymbolSet(Collections.<Symbol>emptyList());

	/**
	 * Only iterable, no size(), unlike ZBar's SymbolSet collection.
	 */
	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = Collections.unmodifiableList(symbols);
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
