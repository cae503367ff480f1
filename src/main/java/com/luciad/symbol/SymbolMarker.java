package com.luciad.symbol;

/**
 * Marker interface.
 */
interface SymbolMarker {
}
