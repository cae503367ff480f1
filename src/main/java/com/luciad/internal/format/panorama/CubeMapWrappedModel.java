/*
 * Wraps a decoded model so that each element read through elements() or query is replaced by a
 * CubeMapDataObject. The wrapper is built from the element's data type, its shape's focus point
 * and the source file's directory. Edits, listeners and lifecycle calls go to the wrapped model.
 * Calls that name existing elements, such as removal and change notification, unwrap their
 * CubeMapDataObject arguments first, while add calls pass objects through unchanged. The
 * constructor replaces the descriptor, the metadata function and the encoder. The new encoder
 * unwraps models and then delegates to the wrapped model's own encoder.
 */
package com.luciad.internal.format.panorama;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.format.geojson.TLcdGeoJsonModelEncoder;
import com.luciad.symbol.SymbolModel;
import com.luciad.model.ALcdModel;
import com.luciad.model.ILcdDataModelDescriptor;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelDescriptor;
import com.luciad.model.ILcdModelEncoder;
import com.luciad.model.ILcdModelListener;
import com.luciad.model.ILcdModelReference;
import com.luciad.model.TLcdModelMetadata;
import com.luciad.model.aa;
import com.luciad.model.af;
import com.luciad.model.n;
import com.luciad.shape.ALcdShape;
import com.luciad.shape.ILcdShape;
import com.luciad.util.c.k;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base model that wraps around a decoded GeoJSON model.
 */
class CubeMapWrappedModel extends ALcdModel {

  /**
   * Delegate that receives all edits, listeners and queries; subclasses cast it to narrower model
   * interfaces.
   */
  protected final ILcdModel wrappedModel;
  /**
   * Parent directory of the wrapped model's source name, given to every wrapper; null when the
   * source name has no parent.
   */
  private final String sourceDirectory;

  CubeMapWrappedModel(ILcdModel model) {
    this.wrappedModel = model;
    this.sourceDirectory = new File(wrappedModel.getModelDescriptor().getSourceName()).getParent();

    setModelDescriptor(createDescriptor(model.getModelDescriptor()));
    setModelMetadataFunction(source -> TLcdModelMetadata.fMI().iz(source).a(af.TKh).fMK());
    setModelEncoder(new ILcdModelEncoder() {
      @Override
      public String getDisplayName() {
        return wrappedModel.getModelEncoder().getDisplayName();
      }

      @Override
      public boolean canSave(ILcdModel model) {
        // A model of this wrapper kind is reduced to its delegate, so the wrapped encoder is asked
        // about the decoded model and not the wrapper; any other model is passed unchanged. The
        // same unwrapping comes before save and export.
        ILcdModel wrappedModel = model instanceof CubeMapWrappedModel ? ((CubeMapWrappedModel) model).wrappedModel : model;
        return CubeMapWrappedModel.this.wrappedModel.getModelEncoder().canSave(wrappedModel);
      }

      @Override
      public void save(ILcdModel model) throws IllegalArgumentException, IOException {
        ILcdModel wrappedModel = model instanceof CubeMapWrappedModel ? ((CubeMapWrappedModel) model).wrappedModel : model;
        ILcdModelEncoder modelEncoder = CubeMapWrappedModel.this.wrappedModel.getModelEncoder();
        // Only a GeoJSON encoder is adjusted before saving; any other encoder saves the unwrapped
        // model directly.
        if (modelEncoder instanceof TLcdGeoJsonModelEncoder) {
          ((TLcdGeoJsonModelEncoder) modelEncoder).ba(false);
        }
        modelEncoder.save(wrappedModel);
      }

      @Override
      public boolean canExport(ILcdModel model, String destinationName) {
        ILcdModel wrappedModel = model instanceof CubeMapWrappedModel ? ((CubeMapWrappedModel) model).wrappedModel : model;
        return CubeMapWrappedModel.this.wrappedModel.getModelEncoder().canExport(wrappedModel, destinationName);
      }

      @Override
      public void export(ILcdModel model, String destinationName) throws IllegalArgumentException, IOException {
        ILcdModel wrappedModel = model instanceof CubeMapWrappedModel ? ((CubeMapWrappedModel) model).wrappedModel : model;
        CubeMapWrappedModel.this.wrappedModel.getModelEncoder().export(wrappedModel, destinationName);
      }
    });
  }

  private static SymbolModel createDescriptor(ILcdModelDescriptor descriptor) {
    // Assumes a data model descriptor, which the decoder checks through isCubeMapCompatible before
    // wrapping; any other descriptor throws ClassCastException.
    ILcdDataModelDescriptor objectModelDescriptor = (ILcdDataModelDescriptor) descriptor;

    // set "display name" to name of parent directory, if any
    Path path = Paths.get(descriptor.getSourceName());
    // For a file source the parent directory supplies the name. For example,
    // /data/site1/cubemap.json gives /data/site1 and the file name site1. A directory, or a bare
    // file name with no parent, is kept as it is.
    if (!Files.isDirectory(path) && path.getParent() != null) {
      path = path.getParent();
    }
    String displayName = aa.sourceNameToDisplayName(path.getFileName().toString());

    // Keeps the original source name, data model, element types and model types, and adds the
    // decoder's display name and the directory-based name.
    return new SymbolModel(
        descriptor.getSourceName(),
        TLinLuciadPanoramaModelDecoder.DISPLAY_NAME,
        displayName,
        objectModelDescriptor.getDataModel(),
        objectModelDescriptor.getModelElementTypes(),
        objectModelDescriptor.getModelTypes()
    );
  }

  /**
   * Requires an ILcdDataObject whose shape ALcdShape.fromDomainObject can supply. A new wrapper is
   * made on each call, so two reads of one element give distinct objects, and each wrapper keeps
   * the original for unwrapElement.
   */
  public CubeMapDataObject wrapElement(final Object domainObject) {
    ILcdDataObject dataObject = (ILcdDataObject) domainObject;
    ILcdShape shape = ALcdShape.fromDomainObject(dataObject);
    return new CubeMapDataObject(dataObject.getDataType(), shape.getFocusPoint(), dataObject, sourceDirectory);
  }

  /**
   * Returns the delegate's element a wrapper was made from. Accepts only CubeMapDataObject
   * instances; anything else throws ClassCastException.
   */
  public static ILcdDataObject unwrapElement(Object domainObject) {
    return ((CubeMapDataObject) domainObject).getSourceObject();
  }

  @Override
  public Enumeration elements() {
    // Both enumeration and query results pass through wrapElement, so callers never receive the
    // delegate's raw elements.
    return new k(wrappedModel.elements(), this::wrapElement);
  }

  @Override
  public <T> Stream<T> query(n query) {
    return (Stream<T>) wrappedModel.query(query).map(this::wrapElement);
  }

  @Override
  public TLcdModelMetadata getModelMetadata() {
    return super.getModelMetadata();
  }

  @Override
  public ILcdModelDescriptor getModelDescriptor() {
    return super.getModelDescriptor();
  }

  @Override
  public ILcdModelEncoder getModelEncoder() {
    return super.getModelEncoder();
  }

  @Override
  public ILcdModelReference getModelReference() {
    return wrappedModel.getModelReference();
  }

  @Override
  public void addElement(Object object, int i) {
    // Added objects go to the delegate as given, unlike removals, which expect wrappers.
    wrappedModel.addElement(object, i);
  }

  @Override
  public boolean canAddElement(Object o) {
    return wrappedModel.canAddElement(o);
  }

  @Override
  public void addElements(Vector vector, int i) {
    wrappedModel.addElements(vector, i);
  }

  @Override
  public void removeElement(Object domainObject, int i) {
    wrappedModel.removeElement(unwrapElement(domainObject), i);
  }

  @Override
  public boolean canRemoveElement(Object domainObject) {
    return wrappedModel.canRemoveElement(unwrapElement(domainObject));
  }

  @Override
  public void removeElements(Vector<?> vector, int i) {
    // Each entry must be a CubeMapDataObject; the source objects are collected in their original
    // order into a new Vector.
    Vector unwrappedVector = new Vector(vector.stream().map(domainObject -> unwrapElement(domainObject)).collect(Collectors.toList()));
    wrappedModel.removeElements(unwrappedVector, i);
  }

  @Override
  public void removeAllElements(int i) {
    wrappedModel.removeAllElements(i);
  }

  @Override
  public void elementChanged(Object object, int i) {
    wrappedModel.elementChanged(unwrapElement(object), i);
  }

  @Override
  public void elementsChanged(Vector<?> vector, int i) {
    Vector unwrappedVector = new Vector(vector.stream().map(domainObject -> unwrapElement(domainObject)).collect(Collectors.toList()));
    wrappedModel.elementsChanged(unwrappedVector, i);
  }

  @Override
  public void fireCollectedModelChanges() {
    wrappedModel.fireCollectedModelChanges();
  }

  @Override
  public void addModelListener(ILcdModelListener lcdModelListener) {
    wrappedModel.addModelListener(lcdModelListener);
  }

  @Override
  public void removeModelListener(ILcdModelListener lcdModelListener) {
    wrappedModel.removeModelListener(lcdModelListener);
  }

  @Override
  public void dispose() {
    wrappedModel.dispose();
  }

  @Override
  public void close() throws Exception {
    wrappedModel.close();
  }
}
