/*
 * Exercises the panorama encoder end to end: most tests build a Pegasus model with CubemapFixture,
 * export it to a GeoJSON index with an images folder beside it, then read the index with Gson and
 * the tiles with ImageIO to check features, tile counts and face colours. Other tests cover the
 * argument checks of setters and constructors, how sampling and an id provider pick panoramas and
 * ids, which models and paths can be exported, a stop from a status listener running on an applied
 * pool, and failures on unreadable images or an existing output. The private helpers at the end
 * parse the feature array, read one tile by its generated name and count the tile files.
 */
package com.luciad.format.panorama;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luciad.datamodel.ILcdDataObject;
import com.luciad.internal.forkjoin.ForkJoinPoolAccessor;
import com.luciad.internal.geometry.CubeFace;
import com.luciad.internal.util.ao;
import com.luciad.model.BasicModel;
import com.luciad.model.ILcdModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static com.luciad.format.panorama.CubemapFixture.FACE_COLOURS;
import static com.luciad.format.panorama.CubemapFixture.assertColour;
import static com.luciad.internal.format.panorama.TLinLuciadPanoramaModelDecoder.tileImageName;
import static org.junit.jupiter.api.Assertions.*;

class TLcdLuciadPanoramaModelEncoderTest {

  /**
   * JUnit hands each test a fresh directory, so the exports of different tests, and the "a", "b"
   * and "c" folders within one test, never see each other's tiles or index files.
   */
  @TempDir
  Path dir;

  @Test
  void exportWritesTilesAndOneFeaturePerPanorama() throws Exception {
    // The fixture writes two panoramas, p1.png and p2.png, so two features are expected below.
    Path output = CubemapFixture.exportedIndex(dir);

    JsonArray features = features(output);
    assertEquals(2, features.size());
    for (JsonElement element : features) {
      JsonObject feature = element.getAsJsonObject();
      String id = feature.get("id").getAsString();
      JsonObject properties = feature.getAsJsonObject("properties");
      // The fixture gives panorama i the file name p<i>.png and the time i, so with the default
      // encoder the feature id, file name and time all carry the same number.
      assertEquals("p" + id + ".png", properties.get("filename").getAsString());
      assertEquals(Double.parseDouble(id), properties.get("time").getAsDouble());
      // The nine values are the rotation matrix columns of the fixture's CSV row, written in the
      // same order.
      assertEquals("[1.0,0.0,0.0,0.0,0.0,-1.0,0.0,1.0,0.0]", properties.get("rotationMatrix").toString());
      assertEquals("1.0", properties.get("version").getAsString());
      assertEquals("cubemap", properties.get("type").getAsString());
      // A default encoder produces one level here, with square tiles whose size the test reads
      // back instead of fixing it.
      assertEquals(1, properties.get("levelCount").getAsInt());
      int size = properties.get("tileWidth").getAsInt();
      assertEquals(size, properties.get("tileHeight").getAsInt());
      // The location columns of row i are (10 * i, 20, 3), so panorama 2 sits at (20.0, 20.0,
      // 3.0).
      assertEquals("{\"type\":\"Point\",\"coordinates\":[" + 10 * Integer.parseInt(id) + ".0,20.0,3.0]}",
                   feature.get("geometry").toString());
      // Only side faces are sampled: at (size / 2, size / 4) the pixel lies in the upper half,
      // which the fixture paints with the bright band colour of that face.
      for (CubeFace face : List.of(CubeFace.LEFT, CubeFace.FRONT, CubeFace.RIGHT)) {
        BufferedImage tile = ImageIO.read(output.resolveSibling(tileImageName(id, face, 0, 0, 0)).toFile());
        assertEquals(size, tile.getWidth());
        assertColour(FACE_COLOURS[face.ordinal()], tile, size / 2, size / 4);
      }
    }
    // Two panoramas times six faces times one tile at the single level give 12 files.
    assertEquals(12, tileCount(output));
  }

  @Test
  void everyLevelHasItsTilesShowingWhatTheirFaceLooksAt() throws Exception {
    // Constructor arguments as the argument checks below place them: the fourth is the maximum
    // tile size (10) and the fifth the resample grid size (1).
    Path output = dir.resolve("cubemap.json");
    // tiles of at most 10 pixels give two levels of 9 pixel tiles; grid 1 renders every pixel exactly
    new TLcdLuciadPanoramaModelEncoder(0, 0, 1, 10, 1, false, 1).export(CubemapFixture.pegasusModel(dir, 1), output.toString());

    // Two levels: level 0 has one tile per face and level 1 a 2 by 2 grid per face, which is why
    // six faces times (1 + 4) tiles are counted.
    assertEquals(2, features(output).get(0).getAsJsonObject().getAsJsonObject("properties").get("levelCount").getAsInt());
    assertEquals(6 * (1 + 4), tileCount(output));
    for (CubeFace face : CubeFace.values()) {
      // Pixel (4, 2) of a 9 pixel tile is in its upper middle, above the horizon for side faces,
      // so each face shows its bright colour.
      assertColour(FACE_COLOURS[face.ordinal()], tile(output, face, 0, 0, 0), 4, 2);
    }
    // y counts tile rows from the bottom: the upper front tiles show the band above the horizon
    for (int x = 0; x < 2; x++) {
      // The lower row holds the darker band, computed by the fixture as 0x00ff00 >> 1 & 0x7f7f7f =
      // 0x007f00.
      assertColour(0x00ff00, tile(output, CubeFace.FRONT, 1, x, 1), 4, 4);
      assertColour(0x007f00, tile(output, CubeFace.FRONT, 1, x, 0), 4, 4);
    }
  }

  @Test
  void tilesOfABareOutputNameGoToTheWorkingDirectory() throws Exception {
    // Only the constructor runs: a bare file name has no parent, so the exporter falls back to the
    // absolute working directory, which new File("") resolves to.
    CubemapExporter exporter = new CubemapExporter(new TLcdLuciadPanoramaModelEncoder(), CubemapFixture.pegasusModel(dir, 1), "cubemap-absent.json");
    assertEquals(new File("").getAbsolutePath(), exporter.outputDirectory);
  }

  @Test
  void settersAndConstructorsRejectWhatTheirChecksReject() {
    TLcdLuciadPanoramaModelEncoder encoder = new TLcdLuciadPanoramaModelEncoder();
    // Each check must throw IllegalArgumentException with exactly this text; the accepted boundary
    // values follow in the block below.
    assertRejects("aMaximumTileSize must be larger than 1 but is 0", () -> encoder.setMaximumTileSize(0));
    assertRejects("aResolutionFactor must be larger than 0 but is 0.0", () -> encoder.setResolutionFactor(0));
    assertRejects("aResampleGridSize must be larger than 0 but is 0", () -> encoder.setResampleGridSize(0));
    assertRejects("aSkip must be positive but is -1", () -> encoder.setSampling(-1, 0, 1));
    assertRejects("aEvery must be larger than 0 but is 0", () -> encoder.setSampling(0, 0, 0));
    assertRejects("aCompressionQuality must be in the range (0,1) but is -0.1", () -> encoder.setCompressionQuality(-0.1));
    assertRejects("aCompressionQuality must be in the range (0,1) but is 1.1", () -> encoder.setCompressionQuality(1.1));
    // These values pass: 1 as tile size and grid size, -1 as the middle sampling value, and both 0
    // and 1 as compression quality.
    assertDoesNotThrow(() -> {
      encoder.setMaximumTileSize(1);
      encoder.setResampleGridSize(1);
      encoder.setSampling(0, -1, 1);
      encoder.setCompressionQuality(0);
      encoder.setCompressionQuality(1);
    });
    // The constructors run the same checks with the same messages; the rejected value is the
    // fourth argument of the six and seven argument forms, the fifth of the eight argument form
    // and the last of the nine argument form.
    assertRejects("aResampleGridSize must be larger than 0 but is 0", () -> new TLcdLuciadPanoramaModelEncoder(0, 0, 1, 0, false, 1));
    assertRejects("aMaximumTileSize must be larger than 1 but is 0", () -> new TLcdLuciadPanoramaModelEncoder(0, 0, 1, 0, 1, false, 1));
    assertRejects("aEvery must be larger than 0 but is 0", () -> new TLcdLuciadPanoramaModelEncoder(null, null, 0, 0, 0, 1, false, 1));
    assertRejects("aCompressionQuality must be in the range (0,1) but is 2.0", () -> new TLcdLuciadPanoramaModelEncoder(null, null, 0, 0, 1, 1, 1, false, 2));
  }

  @Test
  void samplingAndIdProviderChooseThePanoramasAndTheirIds() throws Exception {
    ILcdModel model = CubemapFixture.pegasusModel(dir, 5);
    TLcdLuciadPanoramaModelEncoder encoder = new TLcdLuciadPanoramaModelEncoder(1, 0, 2, 20, false, 1);
    // The listener can be called on pool worker threads, as the stop test shows, so the list must
    // take concurrent adds.
    List<Double> progress = new CopyOnWriteArrayList<>();
    encoder.addStatusListener((source, message, value) -> progress.add(value));
    assertEquals(Set.of("2=p2.png", "4=p4.png"), exportedIds(model, encoder, "a"));
    // Two panoramas are exported, so the distinct progress values are 0, 1/2 and 1; repeats are
    // allowed, but the first call must report 0 and the last 1.
    assertEquals(List.of(0.0, 0.5, 1.0), progress.stream().distinct().sorted().collect(Collectors.toList()));
    assertEquals(0.0, progress.get(0));
    assertEquals(1.0, progress.get(progress.size() - 1));
    // Skip 0, middle value 2 and every 1 keep only p1 and p2 of the five panoramas.
    assertEquals(Set.of("1=p1.png", "2=p2.png"), exportedIds(model, new TLcdLuciadPanoramaModelEncoder(0, 2, 1, 20, false, 1), "b"));
    encoder = new TLcdLuciadPanoramaModelEncoder(2, 0, 2, 20, false, 1);
    encoder.setFeatureIdProvider(panorama -> ((String) ((ILcdDataObject) panorama).getValue("filename")).replace(".png", ""));
    assertEquals(Set.of("p3=p3.png", "p5=p5.png"), exportedIds(model, encoder, "c"));
    assertTrue(Files.isDirectory(dir.resolve("c/images/p5")));
  }

  @Test
  void canExportOnlyPanoramaModelsToCubemapGeoJsonAndSaveIsRefused() throws Exception {
    TLcdLuciadPanoramaModelEncoder encoder = new TLcdLuciadPanoramaModelEncoder();
    ILcdModel model = CubemapFixture.pegasusModel(dir, 1);
    // Only this case is accepted; a .txt extension, a path without cubemap in it, or an empty
    // BasicModel are each refused.
    assertTrue(encoder.canExport(model, "out/cubemap/index.json"));
    assertFalse(encoder.canExport(model, "out/cubemap/index.txt"));
    assertFalse(encoder.canExport(model, "out/panoramas/index.json"));
    assertFalse(encoder.canExport(new BasicModel(), "out/cubemap/index.json"));
    // Saving in place is not supported: canSave is false and save throws.
    assertFalse(encoder.canSave(model));
    assertThrows(UnsupportedOperationException.class, () -> encoder.save(model));
  }

  @Test
  @Timeout(20)
  void stopFromAListenerEndsTheExportOnTheAppliedPoolWithoutSaving() throws Exception {
    ILcdModel model = CubemapFixture.pegasusModel(dir, 3);
    // One worker whose thread names start with "applied-", so the listener can tell the applied
    // pool apart from the common pool.
    ForkJoinPool pool = new ForkJoinPool(1, p -> {
      ForkJoinWorkerThread thread = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(p);
      thread.setName("applied-" + thread.getName());
      return thread;
    }, null, false);
    TLcdLuciadPanoramaModelEncoder encoder = new TLcdLuciadPanoramaModelEncoder();
    // The pool must be applied before export, since the export's work and its status events are
    // expected to run on it.
    ForkJoinPoolAccessor.applyPool(encoder, pool);
    List<String> threads = new CopyOnWriteArrayList<>();
    encoder.addStatusListener((source, message, progress) -> {
      // Progress strictly between 0 and 1 first arrives after one of the three panoramas; stopping
      // there leaves work undone.
      if (progress > 0 && progress < 1) {
        threads.add(Thread.currentThread().getName());
        encoder.stop();
      }
    });
    Path output = dir.resolve("cubemap.json");

    // Either exception type is accepted here; the next assertion ties it to the cancellation.
    Exception thrown = assertThrows(Exception.class, () -> encoder.export(model, output.toString()));
    assertTrue(thrown instanceof CancellationException || thrown instanceof IOException, thrown.toString());
    assertInstanceOf(CancellationException.class, ao.getBaseThrowable(thrown));
    // Exactly one in-between event is seen, on an applied pool thread, and no index is written
    // after the stop.
    assertEquals(1, threads.size());
    assertTrue(threads.get(0).startsWith("applied-"), threads.get(0));
    assertFalse(Files.exists(output));
    // The test created this pool, so it shuts it down; the timeout above guards against an export
    // that never ends.
    pool.shutdown();
  }

  @Test
  void unreadableImagesFailAndAnExistingOutputIsRefused() throws Exception {
    ILcdModel model = CubemapFixture.pegasusModel(dir, 2);
    // With p1.png gone, the export still succeeds and writes only panorama 2.
    Files.delete(dir.resolve("p1.png"));
    Path output = dir.resolve("cubemap.json");
    new TLcdLuciadPanoramaModelEncoder().export(model, output.toString());
    assertEquals(1, features(output).size());
    assertEquals("2", features(output).get(0).getAsJsonObject().get("id").getAsString());

    // The output from the first export now exists, so a second export to the same path fails with
    // IOException.
    assertThrows(IOException.class, () -> new TLcdLuciadPanoramaModelEncoder().export(model, output.toString()));

    Files.delete(dir.resolve("p2.png"));
    // With no readable image left and a new output path, the export fails as a whole with this
    // message.
    RuntimeException thrown = assertThrows(RuntimeException.class,
                                           () -> new TLcdLuciadPanoramaModelEncoder().export(model, dir.resolve("other.json").toString()));
    assertEquals("No cubemaps were generated, all failed", thrown.getMessage());
  }

  private static void assertRejects(String aMessage, Runnable aSetting) {
    assertEquals(aMessage, assertThrows(IllegalArgumentException.class, aSetting::run).getMessage());
  }

  /**
   * Each call exports into its own folder so its tiles and index are counted apart; the result
   * pairs each id with its file name, such as "2=p2.png".
   */
  private Set<String> exportedIds(ILcdModel aModel, TLcdLuciadPanoramaModelEncoder aEncoder, String aFolder) throws IOException {
    Path output = Files.createDirectories(dir.resolve(aFolder)).resolve("cubemap.json");
    aEncoder.export(aModel, output.toString());
    Set<String> ids = new TreeSet<>();
    for (JsonElement feature : features(output)) {
      ids.add(feature.getAsJsonObject().get("id").getAsString() + "=" + feature.getAsJsonObject().getAsJsonObject("properties").get("filename").getAsString());
    }
    return ids;
  }

  private static JsonArray features(Path aOutput) throws IOException {
    // The index is a FeatureCollection object; only its "features" array is checked.
    return JsonParser.parseString(Files.readString(aOutput)).getAsJsonObject().getAsJsonArray("features");
  }

  private static BufferedImage tile(Path aOutput, CubeFace aFace, int aLevel, int aX, int aY) throws IOException {
    // The id is fixed to "1", so this helper only fits exports of one panorama with default ids.
    return ImageIO.read(new File(aOutput.getParent().toFile(), tileImageName("1", aFace, aLevel, aX, aY)));
  }

  private static long tileCount(Path aOutput) throws IOException {
    // Files.walk holds open directory handles, so the stream is closed by try-with-resources.
    try (Stream<Path> files = Files.walk(aOutput.resolveSibling("images"))) {
      return files.filter(Files::isRegularFile).count();
    }
  }
}
