package com.luciad.format.panorama;

import com.luciad.format.pegasus.TLcdPegasusModelDecoder;
import com.luciad.internal.geometry.CubeFace;
import com.luciad.model.ILcdModel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A tiny Pegasus folder with 64x32 sphere images: white above 45 degrees, black below -45 degrees, and between them a
 * 90 degree band per side face (darker below the horizon), so each face of the cube map shows one colour.
 */
public class CubemapFixture {

  /**
   * The bright colour each face looks at, in the order of {@link CubeFace#values()}.
   */
  public static final int[] FACE_COLOURS = {0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x000000};

  /**
   * Writes panoramas p1.png .. pN.png at (10 * i, 20, 3) and decodes them as the example does.
   */
  public static ILcdModel pegasusModel(Path aDirectory, int aCount) throws IOException {
    BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 64; x++) {
      for (int y = 0; y < 32; y++) {
        int band = FACE_COLOURS[new int[]{4, 1, 1, 2, 2, 3, 3, 4}[x / 8]];
        image.setRGB(x, y, y < 8 ? FACE_COLOURS[0] : y >= 24 ? FACE_COLOURS[5] : y < 16 ? band : band >> 1 & 0x7f7f7f);
      }
    }
    StringBuilder csv = new StringBuilder();
    for (int i = 1; i <= aCount; i++) {
      ImageIO.write(image, "png", aDirectory.resolve("p" + i + ".png").toFile());
      csv.append("p").append(i).append(".png;").append(i).append(";").append(10 * i).append(";20;3;0;0;0;1;0;0;0;0;-1;0;1;0\n");
    }
    Files.writeString(aDirectory.resolve("T_A_Sphere.csv"), csv);
    Files.writeString(aDirectory.resolve("T_A_Sphere.txt"), "WidthLimits=0,360\nHeightLimits=0,180\nImageSize=64,32\n");
    return new TLcdPegasusModelDecoder().decode(aDirectory.resolve("T_A_Sphere.csv").toString());
  }

  /**
   * Exports two panoramas with a default encoder to cubemap/panoramas.json, much as the example does, and returns that file.
   */
  public static Path exportedIndex(Path aDirectory) throws IOException {
    ILcdModel model = pegasusModel(aDirectory, 2);
    Path output = Files.createDirectories(aDirectory.resolve("cubemap")).resolve("panoramas.json");
    new TLcdLuciadPanoramaModelEncoder().export(model, output.toString());
    return output;
  }

  /**
   * Asserts that the pixel at (x, y) has the given colour, within what JPEG compression changes.
   */
  public static void assertColour(int aExpected, BufferedImage aImage, int aX, int aY) {
    int actual = aImage.getRGB(aX, aY);
    for (int shift = 0; shift < 24; shift += 8) {
      assertTrue(Math.abs((actual >> shift & 0xff) - (aExpected >> shift & 0xff)) < 60,
                 String.format("expected %06x but was %06x", aExpected, actual & 0xffffff));
    }
  }
}
