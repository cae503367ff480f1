package com.luciad.format.panorama;

import com.luciad.format.geojson.TLcdGeoJsonModelDecoder;
import com.luciad.format.geojson.TLcdGeoJsonModelEncoder;
import com.luciad.internal.format.panorama.TLinLuciadPanoramaModelDecoder;
import com.luciad.internal.forkjoin.ForkJoinPoolAccessor;
import com.luciad.model.ILcdModelDecoder;
import com.luciad.model.ILcdModelEncoder;
import com.luciad.model.BasicModel;
import com.luciad.model.ILcdModel;
import com.luciad.ogc.b.a.d;
import com.luciad.symbol.SymbolModelType;
import com.luciad.util.Z;
import com.luciad.util.aM;
import com.luciad.util.aa;
import com.luciad.util.bj;
import com.luciad.util.logging.Logger;
import com.luciad.util.logging.LoggerFactory;
import com.luciad.util.service.ServiceRegistration;

import java.io.IOException;
import java.util.concurrent.ForkJoinPool;

/**
 * Encoder that exports a panorama source model into a cubemap model
 * <p>
 * The panorama source model should contain one or more panorama objects
 * </p>
 * <p>
 * Save for this encoder is not supported, given the nature of this format
 * </p>
 *
 */
@ServiceRegistration(serviceClass = ILcdModelEncoder.class, priority = 20000)
public class TLcdLuciadPanoramaModelEncoder implements ILcdModelEncoder, aa  {

  /**
   * Shared with CubemapExporter, which logs through this logger.
   */
  static final Logger LOG = LoggerFactory.getLogger(TLcdLuciadPanoramaModelEncoder.class);
  final static int SAVE_INTERVAL = 10;
  /**
   * canExport rejects any output path that does not contain this text. It is also the type value
   * of every exported cubemap feature.
   */
  final static String TYPE_CUBEMAP = "cubemap";

  private final static String PARALLELISM_PROPERTY = TLcdLuciadPanoramaModelEncoder.class.getName() + ".parallelism";
  /**
   * Read from the system property named above; the default leaves one processor free but never
   * drops below one. For example, 8 processors give 7 threads. CubemapExporter lowers this further
   * when heap is short.
   */
  static final int PARALLELISM = (int) com.luciad.internal.b.a(PARALLELISM_PROPERTY,
                                                                                         Math.max(Runtime.getRuntime().availableProcessors() - 1, 1),
                                                                                         LOG).getValue();

  private final static int DEFAULT_SKIP = 0;
  /**
   * computeLimit treats any limit of zero or below as unlimited, so 0 and -1 behave the same.
   */
  private final static int NO_LIMIT = -1;
  private final static int DEFAULT_EVERY = 1;
  private final static int DEFAULT_MAX_TILE_SIZE = 350;
  private final static double DEFAULT_RESOLUTION_FACTOR = 1.0d;
  private final static int DEFAULT_RESAMPLE_GRID_SIZE = 20;
  private final static boolean DEFAULT_SMOOTH_RESAMPLING = false;
  private final static double DEFAULT_COMPRESSION_QUALITY = .75;

  final bj<TLcdLuciadPanoramaModelEncoder> statusSupport = new bj<>();

  /**
   * Field initializers give defaults before any constructor runs. The setters then swap null
   * arguments back to these defaults.
   */
  TLinLuciadPanoramaModelDecoder modelDecoder = createDefaultDecoder();
  ILcdModelEncoder modelEncoder = createDefaultEncoder();
  d featureIdProvider = null;

  int maximumTileSize = DEFAULT_MAX_TILE_SIZE;
  double resolutionFactor = DEFAULT_RESOLUTION_FACTOR;
  int resampleGridSize = DEFAULT_RESAMPLE_GRID_SIZE;
  boolean smoothResampling = DEFAULT_SMOOTH_RESAMPLING;
  int skipCount = DEFAULT_SKIP;
  long limit = NO_LIMIT;
  int every = DEFAULT_EVERY;
  double compressionQuality = DEFAULT_COMPRESSION_QUALITY;
  /**
   * Set only while export runs, so stop() from another thread can reach the running task.
   */
  private volatile CubemapExporter exportTask = null;

  static {
    aM.aG(new byte[]{-117, -9, 89, 109, -13, 97, 87, 17, -83, 77, -104, -29, -104, 107});
    // exposes the fork-join pool setter
    ForkJoinPoolAccessor.setAccessor(encoder -> encoder::setForkJoinPool);
  }

  /**
   * Default constructor, creates an encoder using default values
   */
  public TLcdLuciadPanoramaModelEncoder() {
  }

  /**
   * Convenience constructor, see {@link #TLcdLuciadPanoramaModelEncoder(com.luciad.model.ILcdModelDecoder, com.luciad.model.ILcdModelEncoder, int, long, int, int, int, boolean, double)}.
   */
  public TLcdLuciadPanoramaModelEncoder(ILcdModelDecoder aDecoder, ILcdModelEncoder aEncoder) {
    // Null decoder and encoder here and in the overloads below fall back to the GeoJSON defaults
    // through the setters.
    this(aDecoder, aEncoder, DEFAULT_SKIP, NO_LIMIT, DEFAULT_EVERY, DEFAULT_MAX_TILE_SIZE, DEFAULT_RESAMPLE_GRID_SIZE, DEFAULT_SMOOTH_RESAMPLING, DEFAULT_COMPRESSION_QUALITY);
  }

  /**
   * Convenience constructor, see {@link #TLcdLuciadPanoramaModelEncoder(com.luciad.model.ILcdModelDecoder, com.luciad.model.ILcdModelEncoder, int, long, int, int, int, boolean, double)}.
   */
  public TLcdLuciadPanoramaModelEncoder(int aSkip,
                                        long aLimit,
                                        int aEvery,
                                        int aResampleGridSize,
                                        boolean aSmoothResampling,
                                        double aCompressionQuality) {
    this(null, null, aSkip, aLimit, aEvery, DEFAULT_MAX_TILE_SIZE, aResampleGridSize, aSmoothResampling, aCompressionQuality);
  }

  /**
   * Convenience constructor, see {@link #TLcdLuciadPanoramaModelEncoder(com.luciad.model.ILcdModelDecoder, com.luciad.model.ILcdModelEncoder, int, long, int, int, int, boolean, double)}.
   */
  public TLcdLuciadPanoramaModelEncoder(int aSkip,
                                        long aLimit,
                                        int aEvery,
                                        int aMaximumTileSize,
                                        int aResampleGridSize,
                                        boolean aSmoothResampling,
                                        double aCompressionQuality) {
    this(null, null, aSkip, aLimit, aEvery, aMaximumTileSize, aResampleGridSize, aSmoothResampling, aCompressionQuality);
  }

  /**
   * Convenience constructor, see: {@link #TLcdLuciadPanoramaModelEncoder(com.luciad.model.ILcdModelDecoder, com.luciad.model.ILcdModelEncoder, int, long, int, int, int, boolean, double)}.
   */
  public TLcdLuciadPanoramaModelEncoder(ILcdModelDecoder aDecoder,
                                        ILcdModelEncoder aEncoder,
                                        int aSkip,
                                        long aLimit,
                                        int aEvery,
                                        int aResampleGridSize,
                                        boolean aSmoothResampling,
                                        double aCompressionQuality) {
    this(aDecoder, aEncoder, aSkip, aLimit, aEvery, DEFAULT_MAX_TILE_SIZE, aResampleGridSize, aSmoothResampling, aCompressionQuality);
  }

  /**
   * Creates an encoder that can encode to this input type
   *
   * @param aDecoder             the decoder used to read the input
   * @param aEncoder             the encoder used to encode the output (by default GeoJson)
   * @param aSkip                number of features to skip in the original source model
   * @param aLimit               maximum number of features to decode (0 == unlimited)
   * @param aEvery               only encode every nth feature
   * @param aMaximumTileSize     maximum size in pixels in one dimension of a cubemap tile
   * @param aResampleGridSize    size in pixels of tesselation grid - smaller grid increases cubemap quality, but decreases processing performance
   * @param aSmoothResampling    smooth resampling increases quality, but has a performance hit
   * @param aCompressionQuality  JPEG compression quality, between (0-1.0)
   */
  public TLcdLuciadPanoramaModelEncoder(ILcdModelDecoder aDecoder,
                                        ILcdModelEncoder aEncoder,
                                        int aSkip,
                                        long aLimit,
                                        int aEvery,
                                        int aMaximumTileSize,
                                        int aResampleGridSize,
                                        boolean aSmoothResampling,
                                        double aCompressionQuality) {
    // Each argument then goes through its setter, so an invalid value throws
    // IllegalArgumentException during construction, as it would when set later.
    this();
    setModelDecoder(aDecoder);
    setModelEncoder(aEncoder);
    setSampling(aSkip, aLimit, aEvery);
    setMaximumTileSize(aMaximumTileSize);
    setResampleGridSize(aResampleGridSize);
    setSmoothResampling(aSmoothResampling);
    setCompressionQuality(aCompressionQuality);
  }

  /**
   * Sets the decoder to decode the input with
   * Default input is GeoJson with properties (supports TLcdGeoJsonModelEncoder format)
   *
   * @param aDecoder ILcdModelDecoder thats able to decode a panorama description file
   */
  public void setModelDecoder(ILcdModelDecoder aDecoder) {
    // A supplied decoder is wrapped rather than used directly. Null restores the default
    // GeoJSON-based decoder.
    modelDecoder = aDecoder == null ? createDefaultDecoder() : new TLinLuciadPanoramaModelDecoder(aDecoder);
  }

  private static TLinLuciadPanoramaModelDecoder createDefaultDecoder() {
    return new TLinLuciadPanoramaModelDecoder(new TLcdGeoJsonModelDecoder());
  }

  /**
   * Sets the encoder to use
   * Default output is GeoJson with properties (supports TLcdGeoJsonModelDecoder format)
   *
   * @param aEncoder ILcdModelEncoder to use for output
   */
  public void setModelEncoder(ILcdModelEncoder aEncoder) {
    // Null restores the default GeoJSON encoder instead of leaving the field null.
    modelEncoder = (aEncoder == null ? createDefaultEncoder() : aEncoder);
  }

  private static ILcdModelEncoder createDefaultEncoder() {
    TLcdGeoJsonModelEncoder encoder = new TLcdGeoJsonModelEncoder();
    encoder.ba(false);
    return encoder;
  }

  /**
   * Sets the id provider to use for naming output file(s)
   * Default is null, in which case sequential ids are used
   *
   * @param aProvider The id provider, or null
   */
  public void setFeatureIdProvider(d aProvider) {
    // Without a provider, the exporter numbers features from the skip count upward.
    featureIdProvider = aProvider;
  }

  /**
   * Sets the size of each tile of a cubemap
   * Higher numbers leads to bigger tiles, and fewer tiles leading to improved performance
   * Must be at least 1, the default is 350
   *
   * @param aMaximumTileSize maximum size in pixels in one dimension of a cubemap tile
   */
  public void setMaximumTileSize(int aMaximumTileSize) {
    // The accepted minimum is 1, so a value of 1 is allowed.
    if (aMaximumTileSize < 1) {
      throw new IllegalArgumentException("aMaximumTileSize must be larger than 1 but is " + aMaximumTileSize);
    }
    this.maximumTileSize = aMaximumTileSize;
  }

  /**
   * Sets a factor for the resolution of every tile in the cubemap
   * 1.0 means that the highest resolution in the tile will be equal to the highest resolution of the panorama images
   * Higher values increase the quality of the tile, but can reduce performance
   * Must be larger than zero, the default is 1.0
   *
   * @param aResolutionFactor factor > 0 that determines output resolution
   */
  public void setResolutionFactor(double aResolutionFactor) {
    if (aResolutionFactor <= 0) {
      throw new IllegalArgumentException("aResolutionFactor must be larger than 0 but is " + aResolutionFactor);
    }
    this.resolutionFactor = aResolutionFactor;
  }

  /**
   * Sets the size of the tesselation grid of a cubemap tile.
   * Smaller numbers create a finer grid, increasing resolution, but costing performance
   * The default is 20
   *
   * @param aResampleGridSize size in pixels of tesselation grid - smaller grid increases cubemap quality, but decreases processing performance
   */
  public void setResampleGridSize(int aResampleGridSize) {
    // Zero or negative grid sizes are rejected; 1 is the smallest accepted value.
    if (aResampleGridSize < 1) {
      throw new IllegalArgumentException("aResampleGridSize must be larger than 0 but is " + aResampleGridSize);
    }
    this.resampleGridSize = aResampleGridSize;
  }

  /**
   * If true, the resampler will use a more expensive smoothing algorithm
   * This increases quality, but may reduce performance, disabled by default
   *
   * @param aSmoothResampling When true, more expensive smoothing is applied
   */
  public void setSmoothResampling(boolean aSmoothResampling) {
    this.smoothResampling = aSmoothResampling;
  }

  /**
   * Sets the sampling parameters for the encoder
   *
   * @param aSkip  Only encode panoramas skip or higher, in order in the input file
   * @param aLimit Optional: limits number of panoramas to read
   * @param aEvery Only process 1 out of every <aEvery> panorama, skips the rest
   */
  public void setSampling(int aSkip, long aLimit, int aEvery) {
    // Skip may be 0. Limit is not checked: zero or below means unlimited. Example: 10 panoramas
    // with skip 2 and every 3 encode positions 2, 5 and 8, so three cubemaps.
    if (aSkip < 0) {
      throw new IllegalArgumentException("aSkip must be positive but is " + aSkip);
    }
    if (aEvery < 1) {
      throw new IllegalArgumentException("aEvery must be larger than 0 but is " + aEvery);
    }
    this.skipCount = aSkip;
    this.limit = aLimit;
    this.every = aEvery;
  }

  /**
   * Sets the jpeg compression quality
   * Compression quality is in range (0-1.0), a higher number means better quality, but larger output files
   */
  public void setCompressionQuality(double aCompressionQuality) {
    // Both ends are accepted, so 0 and 1.0 are valid.
    if (aCompressionQuality < 0 || aCompressionQuality > 1) {
      throw new IllegalArgumentException("aCompressionQuality must be in the range (0,1) but is " + aCompressionQuality);
    }
    this.compressionQuality = aCompressionQuality;
  }

  @Override
  public String getDisplayName() {
    // Also used as the display name of newly created output model descriptors.
    return "Luciad Panorama";
  }

  @Override
  public boolean canSave(ILcdModel aModel) {
    // Always false, matching save, which never succeeds.
    return false;
  }

  public void addStatusListener(Z aListener) {
    this.statusSupport.addStatusListener(aListener);
  }

  public void removeStatusListener(Z aListener) {
    this.statusSupport.removeStatusListener(aListener);
  }

  /**
   * Cannot be implemented in a sensible way for Luciad Panorama
   * @param aModel
   * @throws IllegalArgumentException
   */
  @Override
  public void save(ILcdModel aModel) throws IllegalArgumentException {
    // Always throws, whatever the model; use export instead.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean canExport(ILcdModel aModel, String aOutputFile) {
    // The source model must hold panorama objects, as shown by its descriptor type.
    if (!(aModel.getModelDescriptor() instanceof SymbolModelType)) {
      return false;
    }

    // The configured output encoder must itself accept the destination file.
    if (!modelEncoder.canExport(new BasicModel(), aOutputFile)) {
      return false;
    }

    if (!aOutputFile.contains(TYPE_CUBEMAP)) {
      return false;
    }
    return true;
  }

  /**
   * Attempts to stop the model encoder, if it is active
   */
  public void stop() {
    // Only flags cancellation. Workers stop at their next check, and the final save is then
    // skipped.
    if (exportTask != null) {
      exportTask.stop();
    }
  }

  @Override
  public void export(ILcdModel aModel, String aOutputFile) throws IllegalArgumentException, IOException {
    try {
      // If construction throws, the finally block still clears the task.
      exportTask = new CubemapExporter(this, aModel, aOutputFile);
      exportTask.run();
    } finally {
      // Cleared so stop() after export finishes has no effect.
      exportTask = null;
    }
  }

  ForkJoinPool getForkJoinPool() {
    return forkJoinPool;
  }

  /**
   * Reached through the registration in the static block. When unset, each export builds its own
   * pool.
   */
  void setForkJoinPool(ForkJoinPool aForkJoinPool) {
    forkJoinPool = aForkJoinPool;
  }
  private ForkJoinPool forkJoinPool;
}
