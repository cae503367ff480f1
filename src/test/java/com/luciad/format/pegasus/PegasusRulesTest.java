/*
 * Checks the Pegasus rules apart from a full decode: which source names are accepted, how
 * PegasusFileSet derives the orientation file and display name, how PanoramaConfig.validate snaps
 * limits and computes the hotspot, what orientation matrix a row's rotation matrix gives, and how
 * malformed lines fail the decode.
 */
package com.luciad.format.pegasus;

import static org.junit.jupiter.api.Assertions.*;

import com.luciad.datamodel.TLcdDataObject;
import com.luciad.internal.geometry.TransformUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import org.hiranabe.vecmath.Point2d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PegasusRulesTest {

  @Test
  void fileNames() {
    TLcdPegasusModelDecoder decoder = new TLcdPegasusModelDecoder();
    // Accepted names are External Orientation.csv in any case, with either separator or as a file
    // URL, or a csv named with at least two parts before _Sphere.
    for (String ok : new String[]{"a/External Orientation.csv", "file:/a/External%20Orientation.csv",
                                  "c:\\a\\external orientation.CSV", "A_B_Sphere.csv", "x/A_B_C_Sphere.csv"}) {
      assertTrue(decoder.canDecodeSource(ok), ok);
    }
    for (String no : new String[]{"a/Orientation.csv", "A_Sphere.csv", "A_B_Sphere.txt", "External Orientation.txt"}) {
      assertFalse(decoder.canDecodeSource(no), no);
      // For each refused name, asking the file set for a display name throws instead of guessing
      // one.
      assertThrows(IllegalStateException.class, () -> new PegasusFileSet(no).getDisplayName());
    }
    assertEquals("d/Internal Orientation.txt", new PegasusFileSet("d/External Orientation.csv").getOrientationUrl());
    assertEquals("d/A_B_Sphere.txt", new PegasusFileSet("d/A_B_Sphere.csv").getOrientationUrl());
    // The orientation file sits beside the CSV, and URL encoding such as %20 is kept.
    assertEquals("file:/d%20e/A_B_Sphere.txt", new PegasusFileSet("file:/d%20e/A_B_Sphere.csv").getOrientationUrl());
  }

  @Test
  void displayNames() {
    String eo = "External Orientation.csv";
    // The name starts one folder above the first _Sphere folder and keeps the folders up to the
    // file, with backslashes written as slashes; with no such folder it is just the file name.
    assertEquals("survey/Track_1_Sphere", name("/data/survey/Track_1_Sphere/" + eo));
    assertEquals("s/Track_1_Sphere/Track_2_Sphere", name("c:\\s\\Track_1_Sphere\\Track_2_Sphere\\" + eo));
    assertEquals("Track_1_Sphere", name("Track_1_Sphere/" + eo));
    assertEquals("Track_1_Sphere/Track_2_Sphere", name("Track_1_Sphere/Track_2_Sphere/" + eo));
    assertEquals(eo, name(eo));
    assertEquals(eo, name("/" + eo));
    // For an underscore name, the part before the last underscore ahead of Sphere becomes the
    // folder: A_B_C_Sphere gives A_B/C.
    assertEquals("A/B", name("/data/A_B_Sphere.csv"));
    assertEquals("A_B/C", name("A_B_C_Sphere.csv"));
  }

  private static String name(String aPath) {
    return new PegasusFileSet(aPath).getDisplayName();
  }

  @Test
  void validateRoundsLimitsWithinAPixel() {
    PanoramaConfig config = new PanoramaConfig();
    config.widthLimits = new Point2d(0.05, 359.9);
    config.heightLimits = new Point2d(0.1, 179.95);
    // The limits snap to the full 0..360 and 0..180 range, and the hotspot U defaults to 0.5.
    config.validate();
    assertEquals(new Point2d(0, 360), config.widthLimits);
    assertEquals(new Point2d(0, 180), config.heightLimits);
    assertEquals(0.5, config.getHotspotU());

    config.widthLimits = new Point2d(0.5, 359.5);
    config.heightLimits = new Point2d(10.05, 170);
    config.hotspot = new Point2d(90, 50.05);
    config.imageSize = new Point2d(20000, 10000);
    // With 20000 by 10000 pixels a pixel spans 360 / 20000 = 0.018 degrees, so offsets of 0.5 and
    // 0.05 are kept; the hotspot is (90 - 0.5) / 359 and (50.05 - 10.05) / 159.95.
    config.validate();
    assertEquals(new Point2d(0.5, 359.5), config.widthLimits);
    assertEquals(new Point2d(10.05, 170), config.heightLimits);
    assertEquals((90 - 0.5) / 359, config.getHotspotU(), 1e-12);
    assertEquals(40 / 159.95, config.getHotspotV(), 1e-12);
  }

  @Test
  void orientationMatrix() {
    TLcdDataObject object = new TLcdDataObject(TLcdPegasusModelDecoder.PEGASUS_TYPE);
    object.setValue("rotationMatrix", new double[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
    // Half turn about X, then the camera axes.
    assertArrayEquals(new double[]{0, -1, 0, 0, 0, 1, -1, 0, 0},
                      TransformUtil.toDoubleArray(RotationMatrices.getOrientationMatrix(object)), 1e-12);
    // This is the matrix the fixture rows use; it maps to a result whose last row is (0, 0, 1).
    object.setValue("rotationMatrix", new double[]{1, 0, 0, 0, 0, -1, 0, 1, 0});
    assertArrayEquals(new double[]{0, -1, 0, 1, 0, 0, 0, 0, 1},
                      TransformUtil.toDoubleArray(RotationMatrices.getOrientationMatrix(object)), 1e-12);
  }

  @Test
  void badLinesFailTheDecode(@TempDir Path aTmp) throws Exception {
    // A line with no key is skipped, so this decode still yields the one panorama.
    Files.writeString(aTmp.resolve("A_B_Sphere.txt"), "no key here\nWidthLimits=0,360\n");
    Files.writeString(aTmp.resolve("A_B_Sphere.csv"), "a.png;1;2;3;4;5;6;7;1;0;0;0;1;0;0;0;1\n");
    TLcdPegasusModelDecoder decoder = new TLcdPegasusModelDecoder();
    String csv = aTmp.resolve("A_B_Sphere.csv").toString();
    assertEquals(1, Collections.list(decoder.decode(csv).elements()).size());

    // With 16 fields instead of 17 the decode fails on the missing index; a non-numeric field
    // fails parsing, and neither exception is wrapped.
    Files.writeString(aTmp.resolve("A_B_Sphere.csv"), "a.png;1;2;3;4;5;6;7;1;0;0;0;1;0;0;0\n");
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> decoder.decode(csv));
    Files.writeString(aTmp.resolve("A_B_Sphere.csv"), "a.png;1;2;3;4;5;6;7;1;0;0;0;1;0;0;0;x\n");
    assertThrows(NumberFormatException.class, () -> decoder.decode(csv));
  }
}
