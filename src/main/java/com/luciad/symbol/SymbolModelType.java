package com.luciad.symbol;

import com.luciad.model.ILcdModelDescriptor;

/**
 * Model type implemented by {@link SymbolModel}.
 */
public interface SymbolModelType extends ILcdModelDescriptor {
}
