// Stand-in for the platform's licence check aM. It never reads its argument and always answers false: no licence
// is granted here, so whatever the check guards stays closed.
package com.luciad.util;

public final class aM {

  private aM() {
  }

  public static boolean aG(byte[] aEncoded) {
    return false;
  }
}
