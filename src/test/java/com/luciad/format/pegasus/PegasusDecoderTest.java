/*
 * Builds a survey folder as Pegasus writes it, with an orientation CSV of semicolon separated
 * rows, an internal orientation file of key=value lines and one image, and checks the decoded
 * model. The first test covers the display name, the reference and data source files from a
 * supplied reference decoder, each row's values and focus point, and the spherical transform of
 * the image source. The others decode the same folder from a file URI with an encoded space and
 * from a relative path through a custom input stream factory.
 */
package com.luciad.format.pegasus;

import static org.junit.jupiter.api.Assertions.*;

import com.luciad.internal.geometry.TransformUtil;
import com.luciad.model.DataSourceFile;
import com.luciad.model.ILcdModel;
import com.luciad.model.ModelReferenceResult;
import com.luciad.projection.ProjectionFactory;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ShapePoint;
import com.luciad.shape.spatial.Point3D;
import com.luciad.symbol.ImageSource;
import com.luciad.symbol.SymbolDataObject;
import com.luciad.transformation.Transformation;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PegasusDecoderTest {

  /**
   * Fields in order, as the first test reads them back: file name, time, x, y, z, omega, phi,
   * kappa, then nine rotation matrix values.
   */
  static final String L1 = "one.png;1000.5;10;20;3;100;1;2;1;0;0;0;0;-1;0;1;0";
  static final String L2 = "two.png;1002;11;21;4;0;0;0;1;0;0;0;1;0;0;0;1";

  /** A survey folder as a new user makes it; only the first image exists. */
  static Path survey(Path aTmp) throws Exception {
    Path dir = Files.createDirectories(aTmp.resolve("survey/Track_1_Sphere"));
    // The first row ends in CRLF and the second in LF, so both line endings must parse.
    Files.writeString(dir.resolve("External Orientation.csv"), L1 + "\r\n" + L2 + "\n");
    // The key case, spaces, a section header and unknown keys such as Camera and Something must
    // not stop the decode.
    Files.writeString(dir.resolve("Internal Orientation.txt"), "[Sphere]\nwidthlimits = 0.05, 359.9\n"
        + "HeightLimits=10,170\nPanoramaHotspot=90,40\nCamera=x=y\nSomething=1\nImageSize=2000,1000\n");
    // Only one.png is written, 8 by 4 pixels; two.png stays missing on purpose.
    ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("one.png").toFile());
    return dir;
  }

  @Test
  void decodesAUserFolder(@TempDir Path aTmp) throws Exception {
    Path dir = survey(aTmp);
    String csv = dir.resolve("External Orientation.csv").toString();
    TLcdPegasusModelDecoder decoder = new TLcdPegasusModelDecoder();
    TLcdGeodeticReference ref = new TLcdGeodeticReference();
    // The stubbed reference decoder returns a fixed reference and a .prj file, so the test can
    // check both are used.
    decoder.setReferenceDecoder(s -> new ModelReferenceResult(ref, new DataSourceFile(s + ".prj", "text/plain")));
    assertTrue(decoder.canDecodeSource(csv));
    ILcdModel model = decoder.decode(csv);

    assertEquals("survey/Track_1_Sphere", model.getModelDescriptor().getDisplayName());
    assertSame(ref, model.getModelReference());
    // The .prj comes first, then the internal orientation file, then the images in row order,
    // including the missing two.png.
    assertEquals(List.of(csv + ".prj", dir.resolve("Internal Orientation.txt").toString(),
                         dir.resolve("one.png").toString(), dir.resolve("two.png").toString()),
                 model.getModelMetadata().getDataSourceFiles().stream().map(DataSourceFile::getPath).collect(Collectors.toList()));

    List<?> elements = Collections.list(model.elements());
    assertEquals(2, elements.size());
    SymbolDataObject first = (SymbolDataObject) elements.get(0);
    assertSame(TLcdPegasusModelDecoder.PEGASUS_TYPE, first.getDataType());
    assertEquals("one.png", first.getValue("filename"));
    assertEquals(1000.5, first.getValue("time"));
    assertEquals(List.of(100.0, 1.0, 2.0), List.of(first.getValue("omega"), first.getValue("phi"), first.getValue("kappa")));
    assertArrayEquals(new double[]{1, 0, 0, 0, 0, -1, 0, 1, 0}, (double[]) first.getValue("rotationMatrix"));
    ShapePoint location = (ShapePoint) first.getValue("location");
    // The location value and the focus point are the same object, not equal copies.
    assertSame(location, first.getFocusPoint());
    assertArrayEquals(new double[]{10, 20, 3}, new double[]{location.getX(), location.getY(), location.getZ()});

    ImageSource source = first.getImageSources().get(0);
    assertEquals(8, source.getImage().getWidth());
    // Limits round to 0..360 and stay 10..170; hotspot (90, 40) gives principal point (0.25, 0.1875).
    Transformation expected = ProjectionFactory.newSphericalBuilder()
        .rotate(TransformUtil.toDoubleArray(RotationMatrices.getOrientationMatrix(first)))
        .setFieldOfView(360, 160).setPrincipalPoint(0.25, 0.1875).build();
    // Three image points are inverse transformed through both transforms and compared within
    // 1e-12; for the hotspot, 90 / 360 = 0.25 and (40 - 10) / 160 = 0.1875.
    for (double[] d : new double[][]{{0.25, 0.1875}, {0.5, 0.5}, {0.9, 0.1}}) {
      Point3D want = new Point3D(), got = new Point3D();
      expected.inverseTransform(new Point3D(d[0], d[1], 0), want);
      source.getTransform().inverseTransform(new Point3D(d[0], d[1], 0), got);
      assertArrayEquals(new double[]{want.getX(), want.getY(), want.getZ()}, new double[]{got.getX(), got.getY(), got.getZ()}, 1e-12);
    }
    // The second image is missing: the decode went through, loading it fails only when asked.
    SymbolDataObject second = (SymbolDataObject) elements.get(1);
    assertThrows(IllegalStateException.class, second::getImageSources);
  }

  @Test
  void decodesAnEncodedUrl(@TempDir Path aTmp) throws Exception {
    Path dir = survey(aTmp.resolve("my data"));
    ILcdModel model = new TLcdPegasusModelDecoder().decode(dir.resolve("External Orientation.csv").toUri().toString());
    // Without a reference decoder no .prj is listed, so the first data source is the orientation
    // file, stored as a URI that resolves back to the folder with the space.
    assertEquals(dir.resolve("Internal Orientation.txt"),
                 Path.of(java.net.URI.create(model.getModelMetadata().getDataSourceFiles().get(0).getPath())));
    assertEquals(8, ((SymbolDataObject) model.elements().nextElement()).getImageSources().get(0).getImage().getWidth());
  }

  @Test
  void decodesARelativeTrackPath(@TempDir Path aTmp) throws Exception {
    Path base = survey(aTmp).getParent();
    TLcdPegasusModelDecoder decoder = new TLcdPegasusModelDecoder();
    // Relative names resolve against the survey folder only through this factory, and the paths
    // kept in the metadata stay relative.
    decoder.setInputStreamFactory(name -> Files.newInputStream(base.resolve(name)));
    ILcdModel model = decoder.decode("Track_1_Sphere/External Orientation.csv");
    assertEquals("Track_1_Sphere", model.getModelDescriptor().getDisplayName());
    assertEquals("Track_1_Sphere/Internal Orientation.txt", model.getModelMetadata().getDataSourceFiles().get(0).getPath());
    assertEquals(2, Collections.list(model.elements()).size());
  }
}
