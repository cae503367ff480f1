/*
 * Reads back an exported cubemap index. The panorama decoder refuses every source while its
 * licence is closed, so most tests decode the index with the GeoJSON decoder and wrap it in
 * CubeMapWrappedBoundedModel, which hands out CubeMapDataObject panoramas with six face image
 * sources. Other tests cover how CubeMapDataTypes converts a Pegasus type, edits and saves made
 * through the wrapper, and the round trip between tile names and their pattern. The export runs
 * once before all tests and is shared, so tests that change files work on their own copy or
 * folder.
 */
package com.luciad.internal.format.panorama;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.datamodel.TLcdDataProperty;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.format.database.TLcdPrimaryKeyAnnotation;
import com.luciad.format.geojson.TLcdGeoJsonModelDecoder;
import com.luciad.format.panorama.CubemapFixture;
import com.luciad.internal.geometry.CubeFace;
import com.luciad.model.DataModelDescriptor;
import com.luciad.model.ILcd2DBoundsIndexedModel;
import com.luciad.model.ILcdDataModelDescriptor;
import com.luciad.model.ILcdModel;
import com.luciad.ogc.b.b.m;
import com.luciad.shape.shape2D.Rectangle;
import com.luciad.shape.spatial.Point3D;
import com.luciad.symbol.ImageSource;
import com.luciad.symbol.SymbolModelType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.luciad.format.panorama.CubemapFixture.FACE_COLOURS;
import static com.luciad.format.panorama.CubemapFixture.assertColour;
import static org.junit.jupiter.api.Assertions.*;

class TLinLuciadPanoramaModelDecoderTest {

  /**
   * The direction each face camera looks at, in the order of {@link CubeFace#values()}.
   */
  private static final double[][] FACE_DIRECTIONS = {{0, 0, 1}, {-1, 0, 0}, {0, 1, 0}, {1, 0, 0}, {0, -1, 0}, {0, 0, -1}};

  @TempDir
  static Path dir;
  static Path index;

  @BeforeAll
  static void export() throws IOException {
    index = CubemapFixture.exportedIndex(dir);
  }

  @Test
  void refusesEverySourceWhileTheLicenceIsClosed() {
    // The exported index and plain cubemap names alike are refused by canDecodeSource, and decode
    // throws IOException for each.
    for (String source : List.of(index.toString(), "cubemap.json", "data/CUBEMAP.geojson")) {
      TLinLuciadPanoramaModelDecoder decoder = new TLinLuciadPanoramaModelDecoder();
      assertFalse(decoder.canDecodeSource(source));
      assertThrows(IOException.class, () -> decoder.decode(source));
    }
  }

  @Test
  void decodesAnExportedIndexBehindTheCheck() throws Exception {
    ILcdModel geoJson = new TLcdGeoJsonModelDecoder().decode(index.toString());
    // The decoded index must be compatible and bounds indexed, as the wrapper below is built on
    // such a model.
    assertTrue(CubeMapDataTypes.isCubeMapCompatible(geoJson.getModelDescriptor()));
    assertInstanceOf(ILcd2DBoundsIndexedModel.class, geoJson);
    CubeMapWrappedBoundedModel model = new CubeMapWrappedBoundedModel(geoJson);

    assertInstanceOf(SymbolModelType.class, model.getModelDescriptor());
    assertEquals("Luciad Panorama", model.getModelDescriptor().getTypeName());
    assertEquals("cubemap", model.getModelDescriptor().getDisplayName());
    List<Object> elements = Collections.list(model.elements());
    assertEquals(2, elements.size());
    for (Object element : elements) {
      CubeMapDataObject panorama = (CubeMapDataObject) element;
      // In the decoded index the id is a string property, so it is parsed to rebuild the fixture's
      // numbers.
      int id = Integer.parseInt((String) panorama.getValue("id"));
      assertEquals("p" + id + ".png", panorama.getValue("filename"));
      assertEquals("cubemap", panorama.getValue("type"));
      assertEquals(1, panorama.getValue("levelCount"));
      assertEquals(10 * id, panorama.getFocusPoint().getX());
      assertEquals(20, panorama.getFocusPoint().getY());
      List<ImageSource> sources = panorama.getImageSources();
      assertEquals(6, sources.size());
      for (CubeFace face : CubeFace.values()) {
        BufferedImage tile = (BufferedImage) sources.get(face.ordinal()).getImage();
        // A quarter from the top lies in the bright band for side faces, and top and bottom faces
        // are one colour throughout.
        assertColour(FACE_COLOURS[face.ordinal()], tile, tile.getWidth() / 2, tile.getHeight() / 4);
        double[] direction = FACE_DIRECTIONS[face.ordinal()];
        Point3D onImage = new Point3D();
        sources.get(face.ordinal()).getTransform().transform(new Point3D(direction[0], direction[1], direction[2]), onImage);
        assertEquals(0.5, onImage.getX(), 1e-9, face.toString());
        assertEquals(0.5, onImage.getY(), 1e-9, face.toString());
      }
    }
  }

  @Test
  void cubeMapTypesKeepCompatibleTypesAndBuildTheOthers() throws Exception {
    // The Pegasus model gets its own temporary folder so its files don't mix with the shared
    // export.
    ILcdDataModelDescriptor pegasus = (ILcdDataModelDescriptor) CubemapFixture.pegasusModel(Files.createTempDirectory(dir, "p"), 1).getModelDescriptor();
    TLcdDataType pegasusType = pegasus.getModelElementTypes().iterator().next();
    assertFalse(CubeMapDataTypes.isCubeMapCompatible(pegasus));

    // The new type keeps the Pegasus properties, appends the cubemap ones ending in id, and makes
    // id its primary key.
    TLcdDataType type = CubeMapDataTypes.createCubeMapType(pegasusType);
    assertEquals("Pegasus_cubemap", type.getName());
    assertEquals(List.of("filename", "time", "omega", "phi", "kappa", "rotationMatrix",
                         "version", "type", "levelCount", "tileWidth", "tileHeight", "id"),
                 type.getProperties().stream().map(TLcdDataProperty::getName).collect(Collectors.toList()));
    assertSame(type.getProperty("id"), type.getAnnotation(TLcdPrimaryKeyAnnotation.class).getProperty());
    // A type that is already a cubemap type is returned as the same object.
    assertSame(type, CubeMapDataTypes.createCubeMapType(type));
    assertTrue(CubeMapDataTypes.isCubeMapCompatible(new DataModelDescriptor("a", "b", "c", type.getDataModel(), Set.of(type), null)));
    // A descriptor that lists the Pegasus type beside the cubemap type is not compatible.
    assertFalse(CubeMapDataTypes.isCubeMapCompatible(new DataModelDescriptor("a", "b", "c", type.getDataModel(), Set.of(type, pegasusType), null)));
  }

  @Test
  void wrappedModelHandsOutCubeMapObjectsAndWritesThroughTheWrappedModel() throws Exception {
    // Saving below rewrites the index, so the shared export is copied first.
    Path copy = Files.copy(index, Files.createTempDirectory(dir, "copy").resolve("cubemap.json"));
    ILcdModel geoJson = new TLcdGeoJsonModelDecoder().decode(copy.toString());
    CubeMapWrappedBoundedModel model = new CubeMapWrappedBoundedModel(geoJson);

    List<Object> found = new ArrayList<>();
    // The rectangle spans x 5..15 and y 15..25, which covers panorama 1 at (10, 20) but not
    // panorama 2 at (20, 20).
    assertEquals(1, model.applyOnInteract2DBounds(new Rectangle(5, 15, 10, 10), false, found::add, 0, 0));
    assertEquals("1", ((CubeMapDataObject) found.get(0)).getValue("id"));
    CubeMapDataObject second = model.<CubeMapDataObject>query(ILcdModel.s(m.ix(new String[]{"2"}))).findFirst().orElseThrow();
    assertEquals("p2.png", second.getValue("filename"));

    // Changing the id to 3 and adding the object gives the wrapped GeoJSON model a third element,
    // and saving writes it to the copy, as the decode after it shows.
    second.setValue("id", "3");
    model.addElement(second, 0);
    assertEquals(3, Collections.list(geoJson.elements()).size());
    model.getModelEncoder().save(model);
    assertEquals(Set.of("1", "2", "3"), new TLcdGeoJsonModelDecoder().decode(copy.toString()).query(ILcdModel.fMm())
        .map(element -> ((ILcdDataObject) element).getValue("id")).collect(Collectors.toSet()));

    // Removing through the wrapper removes the element from the wrapped model too: 3 becomes 2.
    model.removeElement(found.get(0), 0);
    assertEquals(2, Collections.list(geoJson.elements()).size());
  }

  @Test
  void tileImageNamesMatchTheExportedTiles() throws IOException {
    List<Path> tiles;
    try (Stream<Path> files = Files.walk(index.resolveSibling("images"))) {
      tiles = files.filter(Files::isRegularFile).collect(Collectors.toList());
    }
    // Two panoramas times six faces at one level give 12 tiles.
    assertEquals(12, tiles.size());
    for (Path tile : tiles) {
      String name = index.getParent().relativize(tile).toString();
      Matcher matcher = TLinLuciadPanoramaModelDecoder.matchTileImageName(name);
      assertTrue(matcher.matches(), name);
      // Rebuilding each name from its captured id, face, level, x and y must give the same
      // relative path, so the name and the pattern agree; the face is written in lower case.
      assertEquals(name, TLinLuciadPanoramaModelDecoder.tileImageName(matcher.group("id"), CubeFace.valueOf(matcher.group("face").toUpperCase()),
                                                                      Integer.parseInt(matcher.group("level")), Integer.parseInt(matcher.group("x")),
                                                                      Integer.parseInt(matcher.group("y"))));
    }
    // A leading directory still matches, while a name with only two numbers after the face is
    // refused.
    assertTrue(TLinLuciadPanoramaModelDecoder.matchTileImageName("/data/" + TLinLuciadPanoramaModelDecoder.tileImageName("p7", CubeFace.BACK, 2, 3, 1)).matches());
    assertFalse(TLinLuciadPanoramaModelDecoder.matchTileImageName("images/1/front-0-0.jpg").matches());
  }
}
