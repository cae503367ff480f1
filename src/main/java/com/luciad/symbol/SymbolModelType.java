package com.luciad.symbol;

import com.luciad.model.ModelDescriptor;

/**
 * Model type implemented by {@link SymbolModel}.
 */
public interface SymbolModelType extends ModelDescriptor {
}
