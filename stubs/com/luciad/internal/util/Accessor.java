// Stand-in for the platform's Accessor: gives access to a member of an object.
package com.luciad.internal.util;

public interface Accessor<T, R> {

  R access(T aObject);
}
