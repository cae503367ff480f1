/*
 * Checks SymbolDataObject and its builder: a built object takes the type and values of a given
 * data object, shows its focus point as point bounds, and lists image sources that were added
 * directly, as a list or through suppliers. A static model declares a Photo type with name and
 * count and a Label type with name only; photo() fills a Photo with the given name and a count of
 * 3.
 */
package com.luciad.symbol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.luciad.datamodel.TLcdCoreDataTypes;
import com.luciad.datamodel.TLcdDataModel;
import com.luciad.datamodel.TLcdDataModelBuilder;
import com.luciad.datamodel.TLcdDataObject;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.projection.ProjectionFactory;
import com.luciad.shape.Shape;
import com.luciad.shape.editable.EditableBounds;
import com.luciad.shape.spatial.Point3D;
import com.luciad.transformation.Transformation;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class SymbolDataObjectTest {

  private static final TLcdDataModel MODEL;

  static {
    TLcdDataModelBuilder builder = new TLcdDataModelBuilder("Test");
    builder.typeBuilder("Photo").addProperty("name", TLcdCoreDataTypes.STRING_TYPE).addProperty("count", TLcdCoreDataTypes.INTEGER_TYPE);
    builder.typeBuilder("Label").addProperty("name", TLcdCoreDataTypes.STRING_TYPE);
    MODEL = builder.createDataModel();
  }

  private static TLcdDataObject photo(String name) {
    TLcdDataObject photo = new TLcdDataObject(MODEL.getDeclaredType("Photo"));
    photo.setValue("name", name);
    photo.setValue("count", 3);
    return photo;
  }

  @Test
  void builtObjectHasTheDataObjectsValuesFocusPointAndImageSources() {
    Transformation camera = ProjectionFactory.newSphericalBuilder().build();
    BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
    TLcdDataObject source = photo("north");

    SymbolDataObject object = SymbolDataObject.builder().setDataObject(source).setFocusPoint(new Point3D(4, 51, 2))
                                              .addImageSource(new SuppliedImageSource(camera, image)).build();
    // Changing the source after build does not reach the built object, which still reads "north"
    // below.
    source.setValue("name", "changed");

    assertSame(MODEL.getDeclaredType("Photo"), object.getDataType());
    assertEquals("north", object.getValue("name"));
    assertEquals(3, object.getValue("count"));
    assertEquals(51, object.getFocusPoint().getY());
    Shape bounds = object.getBounds();
    // A focus point of (4, 51, 2) gives bounds that collapse to that point: min equals max in both
    // x and y.
    assertEquals(List.of(4.0, 4.0, 51.0, 51.0), List.of(bounds.getMinX(), bounds.getMaxX(), bounds.getMinY(), bounds.getMaxY()));
    ImageSource imageSource = object.getImageSources().get(0);
    // The image source returns the same camera and image instances that were passed in.
    assertSame(camera, imageSource.getTransform());
    assertSame(image, imageSource.getImage());
  }

  @Test
  void dataObjectTypeIsTakenOnlyWhileTheTypeIsTheDefault() {
    TLcdDataType label = MODEL.getDeclaredType("Label");
    // A type set before the data object stays, but the values still come from the Photo object.
    SymbolDataObject typeFirst = SymbolDataObject.builder().setType(label).setDataObject(photo("a")).build();
    assertSame(label, typeFirst.getDataType());
    assertEquals("a", typeFirst.getValue("name"));
    // A type set after the data object also wins.
    assertSame(label, SymbolDataObject.builder().setDataObject(photo("b")).setType(label).build().getDataType());

    TLcdDataObject labelObject = new TLcdDataObject(label);
    labelObject.setValue("name", "c");
    SymbolDataObject photoType = SymbolDataObject.builder().setType(MODEL.getDeclaredType("Photo")).setDataObject(labelObject).build();
    // The name of a Label object still comes through under the Photo type set first.
    assertEquals("c", photoType.getValue("name"));
  }

  @Test
  void suppliersAreSharedWithBuiltObjectsAndRunOnEveryCall() {
    // Each call of the outer supplier makes a new source, and that source's image is supplied anew
    // on each call as well.
    SymbolDataObjectBuilder builder = SymbolDataObject.builder().addImageSourceSupplier(
        () -> new SuppliedImageSource(null, () -> new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)));
    SymbolDataObject object = builder.build();

    ImageSource first = object.getImageSources().get(0);
    // Each call of getImageSources runs the supplier again, so the two results are different
    // instances.
    assertNotSame(first, object.getImageSources().get(0));
    assertNotSame(first.getImage(), first.getImage());

    builder.addImageSources(List.of(first, first));
    // Sources added to the builder after build still show in the built object: one supplier plus
    // the same source added twice gives 3.
    assertEquals(3, object.getImageSources().size());
    // Built without a focus point.
    assertTrue(((EditableBounds) object.getBounds()).isEmpty());
  }
}
