// Stand-in for the platform's InputStreamFactoryCapable: something that reads through a settable stream factory.
package com.luciad.io;

public interface InputStreamFactoryCapable {

  void setInputStreamFactory(ILcdInputStreamFactory aInputStreamFactory);
}
