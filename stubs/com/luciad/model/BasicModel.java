// Stand-in for the platform's BasicModel: keeps its elements in a list and finds them by their focus points.
package com.luciad.model;

import com.luciad.shape.ALcdShape;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdShape;
import com.luciad.shape.ShapePoint;
import com.luciad.shape.editable.EditableBounds;
import com.luciad.util.ILcdFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class BasicModel extends ALcdModel implements ILcd2DBoundsIndexedModel, l {

  private final List<Object> elements = new ArrayList<>();
  private final List<ILcdModelListener> listeners = new CopyOnWriteArrayList<>();
  private ILcdModelReference modelReference;

  public BasicModel() {
  }

  public BasicModel(ILcdModelReference aModelReference, ILcdModelDescriptor aModelDescriptor) {
    modelReference = aModelReference;
    setModelDescriptor(aModelDescriptor);
  }

  @Override
  public ILcdModelReference getModelReference() {
    return modelReference;
  }

  @Override
  public int size() {
    return elements.size();
  }

  @Override
  public Enumeration elements() {
    return Collections.enumeration(new ArrayList<>(elements));
  }

  @Override
  public <T> Stream<T> query(n aQuery) {
    return (Stream<T>) new ArrayList<>(elements).stream().filter(aQuery::accepts);
  }

  @Override
  public void addElement(Object aElement, int aEventMode) {
    // This stub ignores aEventMode, so no listener hears of the addition. Under the ILcdModel
    // contract, FIRE_NOW tells listeners at once and FIRE_LATER tells them at the next
    // fireCollectedModelChanges. Here only an explicit fireCollectedModelChanges reaches them.
    elements.add(aElement);
  }

  @Override
  public boolean canAddElement(Object aElement) {
    return true;
  }

  @Override
  public void addElements(Vector<?> aElements, int aEventMode) {
    elements.addAll(aElements);
  }

  @Override
  public void removeElement(Object aElement, int aEventMode) {
    elements.remove(aElement);
  }

  @Override
  public boolean canRemoveElement(Object aElement) {
    return elements.contains(aElement);
  }

  @Override
  public void removeElements(Vector<?> aElements, int aEventMode) {
    elements.removeAll(aElements);
  }

  @Override
  public void removeAllElements(int aEventMode) {
    elements.clear();
  }

  /**
   * This stub does nothing here, so no change event is fired whatever the event mode. An ILcdModel
   * normally reports the change to its listeners as the mode asks.
   */
  @Override
  public void elementChanged(Object aElement, int aEventMode) {
  }

  @Override
  public void elementsChanged(Vector<?> aElements, int aEventMode) {
  }

  @Override
  public void fireCollectedModelChanges() {
    listeners.forEach(listener -> listener.modelChanged(this));
  }

  @Override
  public void addModelListener(ILcdModelListener aListener) {
    listeners.add(aListener);
  }

  @Override
  public void removeModelListener(ILcdModelListener aListener) {
    listeners.remove(aListener);
  }

  @Override
  public void dispose() {
    elements.clear();
  }

  @Override
  public void close() {
    dispose();
  }

  @Override
  public int applyOnInteract2DBounds(ILcdBounds aBounds, boolean aAllPointsRequired, ILcdFunction aFunction,
                                     double aDistanceX, double aDistanceY,
                                     double aCandidateSpanX, double aCandidateSpanY, boolean aScaled) {
    int count = 0;
    for (Object element : new ArrayList<>(elements)) {
      ShapePoint point = focusPoint(element);
      if (point != null &&
          point.getX() >= aBounds.getMinX() - aDistanceX && point.getX() <= aBounds.getMaxX() + aDistanceX &&
          point.getY() >= aBounds.getMinY() - aDistanceY && point.getY() <= aBounds.getMaxY() + aDistanceY) {
        count++;
        if (!aFunction.applyOn(element)) {
          break;
        }
      }
    }
    return count;
  }

  @Override
  public ILcdBounds getBounds() {
    EditableBounds bounds = new EditableBounds();
    elements.stream().map(BasicModel::focusPoint).filter(point -> point != null).forEach(bounds::add);
    return bounds;
  }

  private static ShapePoint focusPoint(Object aElement) {
    ILcdShape shape = ALcdShape.fromDomainObject(aElement);
    return shape == null ? null : shape.getFocusPoint();
  }
}
