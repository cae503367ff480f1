// Stand-in for the platform's ILcdModel: a container of domain objects with a reference, descriptor and encoder.
package com.luciad.model;

import java.util.Enumeration;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface ILcdModel extends AutoCloseable {

  /**
   * The query for all elements.
   */
  static n fMm() {
    return new n(element -> true);
  }

  /**
   * The query for the elements that the condition accepts.
   */
  static n s(Predicate<Object> aCondition) {
    return new n(aCondition);
  }

  ILcdModelReference getModelReference();

  ILcdModelDescriptor getModelDescriptor();

  ILcdModelEncoder getModelEncoder();

  TLcdModelMetadata getModelMetadata();

  Enumeration elements();

  <T> Stream<T> query(n aQuery);

  void addElement(Object aElement, int aEventMode);

  boolean canAddElement(Object aElement);

  void addElements(Vector<?> aElements, int aEventMode);

  void removeElement(Object aElement, int aEventMode);

  boolean canRemoveElement(Object aElement);

  void removeElements(Vector<?> aElements, int aEventMode);

  void removeAllElements(int aEventMode);

  void elementChanged(Object aElement, int aEventMode);

  void elementsChanged(Vector<?> aElements, int aEventMode);

  void fireCollectedModelChanges();

  void addModelListener(ILcdModelListener aListener);

  void removeModelListener(ILcdModelListener aListener);

  void dispose();
}
