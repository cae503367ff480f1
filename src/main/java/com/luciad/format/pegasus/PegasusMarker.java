/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.luciad.format.pegasus;

interface PegasusMarker {
}
