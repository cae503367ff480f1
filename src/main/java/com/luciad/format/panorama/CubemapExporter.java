/*
 * Converts the panoramas of a source model into cubemap tiles plus one output feature per
 * panorama, saved next to the tiles. The constructor opens or creates the output model, checks
 * that it can hold and save cubemap features, and computes how many panoramas the sampling keeps.
 * run then collects the sampled panoramas, processes them in parallel on a fork-join pool, and
 * saves the output at the end. CubemapTileWriter reads this object's outputDirectory, encoder and
 * checkCancelled while the tiles are built. The atomic counters and flags are shared by all worker
 * threads, and stop may be called from another thread at any time.
 */
package com.luciad.format.panorama;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.internal.cubemap.render.CubeMapBuilder;
import com.luciad.internal.cubemap.render.CubeMapResult;
import com.luciad.internal.d.i;
import com.luciad.internal.format.panorama.CubeMapDataObject;
import com.luciad.internal.format.panorama.CubeMapDataTypes;
import com.luciad.internal.util.ad;
import com.luciad.internal.util.ao;
import com.luciad.internal.util.q.l;
import com.luciad.io.TLcdInputStreamFactory;
import com.luciad.model.ILcdModelReference;
import com.luciad.model.DataModelDescriptor;
import com.luciad.model.BasicModel;
import com.luciad.model.ILcdDataModelDescriptor;
import com.luciad.model.ILcdModel;
import com.luciad.ogc.b.a.d;
import com.luciad.reference.TLcdCartesianReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ShapePoint;
import com.luciad.symbol.FocusedDataObject;
import com.luciad.util.Pair;
import com.luciad.util.bg;
import com.luciad.util.bh;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static com.luciad.format.panorama.TLcdLuciadPanoramaModelEncoder.LOG;
import static com.luciad.format.panorama.TLcdLuciadPanoramaModelEncoder.PARALLELISM;
import static com.luciad.format.panorama.TLcdLuciadPanoramaModelEncoder.SAVE_INTERVAL;
import static com.luciad.format.panorama.TLcdLuciadPanoramaModelEncoder.TYPE_CUBEMAP;

/**
 * Converter that performs the actual task.
 */
class CubemapExporter {

  /**
   * Set by stop and read by checkCancelled, which runs before each candidate, after the parallel
   * pass and for each face written by the tile writer.
   */
  private final AtomicBoolean cancelled;
  /**
   * Backs the default feature ids; it starts at the skip count, so the first id handed out is skip
   * + 1.
   */
  private final AtomicInteger idCounter;
  /**
   * Counts every element that reaches the sampling filter, so element n (counted from 0 after the
   * skip) is kept when n % every == 0.
   */
  private final AtomicInteger sampleCounter;
  /**
   * When processPanorama returns normally, it has incremented exactly one of succeeded, failed or
   * existing; handledCount is incremented once per candidate, by reportProgress.
   */
  private final AtomicInteger succeededCount;
  private final AtomicInteger failedCount;
  private final AtomicInteger existingCount;
  private final AtomicInteger handledCount;
  /**
   * Set before the save block is entered and cleared by the thread that saves inside it, so a
   * thread that finds it already cleared skips its save.
   */
  private final AtomicBoolean savePending;

  private final ILcdModel sourceModel;
  final String outputDirectory;
  private final ILcdModel outputModel;

  private final TLcdDataType dataType;
  private final CubeMapBuilder cubemapProcessor;
  private final long maxPanoramas;
  private final d featureIdProvider;

  final TLcdLuciadPanoramaModelEncoder encoder;

  /**
   * Constructs a new instance for the given [source] model using the settings of the given
   * encoder.
   */
  public CubemapExporter(TLcdLuciadPanoramaModelEncoder aEncoder, ILcdModel aSourceModel, String aDestination) throws IOException {
    encoder = aEncoder;

    cancelled = new AtomicBoolean(false);
    idCounter = new AtomicInteger(0);
    sampleCounter = new AtomicInteger(0);
    succeededCount = new AtomicInteger(0);
    failedCount = new AtomicInteger(0);
    existingCount = new AtomicInteger(0);
    handledCount = new AtomicInteger(0);
    savePending = new AtomicBoolean(false);

    sourceModel = aSourceModel;
    // Tiles are written under the folder that contains the destination file, resolved to an
    // absolute path.
    outputDirectory = new File(aDestination).getAbsoluteFile().getParent();
    outputModel = openOrCreateOutput(aDestination, sourceModel);

    // Both checks matter later: new features are added as cubemap data objects, and run and
    // saveIfDue save the output through its own encoder.
    ad.checkTrue(CubeMapDataTypes.isCubeMapCompatible(outputModel.getModelDescriptor()),
                            "Output model is not compliant for saving Luciad Panorama information");
    ad.checkTrue(outputModel.getModelEncoder().canSave(outputModel),
                            "Output model cannot be saved by encoder " + outputModel.getModelEncoder().getDisplayName());

    // New features use the first element type of the output descriptor; for a newly created
    // output, this is the single cubemap type built in openOrCreateOutput.
    dataType = ((ILcdDataModelDescriptor) outputModel.getModelDescriptor()).getModelElementTypes().iterator().next();
    cubemapProcessor = new CubeMapBuilder(sourceModel.getModelReference(), outputModel.getModelReference(),
                                                          aEncoder.maximumTileSize, aEncoder.resolutionFactor,
                                                          aEncoder.resampleGridSize, aEncoder.smoothResampling);

    maxPanoramas = computeLimit(sourceModel, aEncoder.skipCount, aEncoder.limit, aEncoder.every);

    // without a provider, ids are counted up from the skip count
    idCounter.set(aEncoder.skipCount);
    // The default provider yields "skip+1", "skip+2" and so on, in the order ids are requested.
    featureIdProvider = aEncoder.featureIdProvider != null ? aEncoder.featureIdProvider :
                        aPanorama -> "" + idCounter.incrementAndGet();
  }

  /**
   * Asynchronously request to stop the converter.
   */
  void stop() {
    // Only sets the flag; work in progress stops at its next checkCancelled, and tiles or features
    // written before that are not removed.
    cancelled.set(true);
  }

  /**
   * Executes the conversion task.
   */
  void run() throws IOException {

    LOG.logLazily(() -> "Exporting cubemaps to " + outputDirectory);

    try {
      // subscribe to progress
      try (bh progress = bg.a(encoder.statusSupport.asListener(), encoder, "encoding cubemaps")) {

        // An id is requested for every element after the skip, before the every-n filter, so with
        // every = 3 and the default provider the kept elements get ids skip+1, skip+4, skip+7;
        // limit ends the pipeline after maxPanoramas kept elements.
        List<Pair<String, FocusedDataObject>> candidates =
                sourceModel.query(ILcdModel.fMm())
                    .skip(encoder.skipCount)
                    .map(FocusedDataObject.class::cast)
                    .map(p -> new Pair<>(featureIdProvider.retrieveFeatureID(p), p))
                    .filter(candidate -> sampleCounter.getAndIncrement() % encoder.every == 0)
                    .limit(maxPanoramas)
                    .collect(Collectors.toList());

        // A pool set on the encoder is used as it is; otherwise a new pool is sized by the memory
        // that is still available.
        ForkJoinPool pool = encoder.getForkJoinPool();

        if (pool == null) {
          pool = new ForkJoinPool(computeThreadCount());
        }

        // get blocks until every candidate has been handled, and a failure of the submitted task
        // surfaces as the ExecutionException caught below.
        pool.submit(() -> candidates.parallelStream()
                .forEach(l.a(candidate -> {
                  // A candidate started after stop throws here instead of being processed.
                  checkCancelled();

                  // handle next
                  processPanorama(candidate.getKey(), candidate.getValue());

                  // save periodically
                  saveIfDue();

                  // report progress
                  reportProgress(progress, candidates.size());
                })))
                .get();
        LOG.info(String.format("cubemap processing finished: handled %d panoramas, of which %d succeeded, %d already existed and %d failed.",//
                               handledCount.get(), succeededCount.get(), existingCount.get(), failedCount.get()));
        // Only a run that had failures and neither wrote nor found any cubemap is an error; for
        // example, 0 succeeded, 3 existing and 2 failed passes, and an empty candidate list passes
        // with every count at zero.
        if (failedCount.get() > 0 && succeededCount.get() == 0 && existingCount.get() == 0) {
          // at least one cubemap should have been generated, did not expect complete fail
          throw new RuntimeException("No cubemaps were generated, all failed");
        }

        // A stop that arrives during the pass prevents the final save.
        checkCancelled();

        //flush changes to disk
        try (com.luciad.util.b.c lockableLock = com.luciad.util.b.b.ne(outputModel)) {
          outputModel.getModelEncoder().save(outputModel);
        }
      }
    } catch (InterruptedException e) {
      LOG.debug("cubemap fork-join pool interrupted", e);
      // Interruption while waiting on the pool is reported as an InterruptedIOException that
      // carries only the message.
      throw new InterruptedIOException(e.getMessage());
    } catch (ExecutionException e) {
      LOG.debug("cubemap fork-join pool failed", e);
      throw new IOException(e.getMessage(), e);
    }

  }

  /**
   * Allows one thread per 500 MiB of heap still obtainable (maximum heap minus heap in use), with
   * at least 1 and at most PARALLELISM; for example, 1.8 GiB available gives floor(1843 / 500) = 3
   * threads.
   */
  private int computeThreadCount() {
    Runtime runtime = Runtime.getRuntime();
    long allocatedMem = (runtime.totalMemory() - runtime.freeMemory());
    long availableMem = runtime.maxMemory() - allocatedMem;
    long minMem = 500 * 1024 * 1024;
    int nThreads = Math.max(1, (int) Math.floor((double) availableMem / (double) minMem));
    if (nThreads < PARALLELISM) {
      LOG.logLazily(() -> "Using " + nThreads + " concurrent threads because of limited memory, use -Xmx=<X> to override.");
      return nThreads;
    }

    LOG.logLazily(() -> "Using " + PARALLELISM + " concurrent threads, use -Dcom.luciad.format.panorama.TLcdLuciadPanoramaModelEncoder.parallelism=X to override.");
    return PARALLELISM;
  }

  /**
   * Exceptions thrown while building or adding a cubemap are counted and logged, not rethrown, so
   * one bad panorama does not end the run; isAlreadyProcessed runs outside the try, so its
   * exceptions propagate.
   */
  private void processPanorama(String featureId, FocusedDataObject panorama) {
    if (!isAlreadyProcessed(featureId)) {
      try {
        LOG.logLazily(() -> "Processing " + featureId);
        writeCubemap(featureId, panorama);
        succeededCount.incrementAndGet();
        LOG.logLazily(() -> "Processed " + featureId);
      } catch (Exception e) {
        failedCount.incrementAndGet();
        String detail = " / " + ao.getBaseThrowable(e).getMessage();
        LOG.warn(() -> String.format("Error while transforming %s to cubemap: %s%s", featureId, e.getMessage(), detail));
        LOG.debug(e.getMessage(), e);
      }
    } else {
      existingCount.incrementAndGet();
      LOG.trace("Already processed " + featureId);
    }
  }

  /**
   * True when the query built from featureId returns any element of the output model; such
   * panoramas are counted as existing and are not rebuilt.
   */
  private boolean isAlreadyProcessed(String featureId) {
    try (com.luciad.util.b.c lockableLock = com.luciad.util.b.b.ne(outputModel)) {
      return outputModel.query(ILcdModel.s(com.luciad.ogc.b.b.m.ix(new String[]{featureId}))).count() > 0;
    }
  }

  /**
   * The builder writes tiles through the tile writer before the feature is added, so a failure
   * during the build adds no feature, although tiles written before the failure stay on disk.
   */
  private void writeCubemap(String featureId, FocusedDataObject panorama) {
    CubeMapResult result = cubemapProcessor.build(panorama, new CubemapTileWriter(this, featureId));
    try (com.luciad.util.b.c lockableLock = com.luciad.util.b.b.ng(outputModel)) {
      outputModel.addElement(createCubemapFeature(featureId, result.focusPoint, dataType, panorama, result, outputDirectory),
                             2);
    }
  }

  /**
   * Fires when succeededCount % SAVE_INTERVAL == SAVE_INTERVAL - 1, which for an interval of 10
   * means 9, 19, 29 and so on; the check runs after every candidate, so while the count stays on
   * such a value (for example, when later candidates already exist or fail) each candidate saves
   * again.
   */
  private void saveIfDue() throws IOException {
    // save after every 10 successfully written panoramas
    if (succeededCount.get() % SAVE_INTERVAL == SAVE_INTERVAL - 1) {
      savePending.set(true);
      try (com.luciad.util.b.c lockableLock = com.luciad.util.b.b.ng(outputModel)) {
        if (savePending.getAndSet(false)) {
          LOG.trace("Save destination file");
          outputModel.getModelEncoder().save(outputModel);
        }
      }
    }
  }

  /**
   * With a source of type l, counts the elements the sampling keeps as ceil((size - skip) /
   * every), floored at 0; for example, size 25, skip 3 and every 5 give (25 - 3 + 4) / 5 = 5. A
   * positive limit caps this; 0 or the default -1 leaves it uncapped, and any other source starts
   * from Long.MAX_VALUE.
   */
  private long computeLimit(ILcdModel aSourceModel, int aSkip, long aLimit, long aEvery) {
    long max = Long.MAX_VALUE;
    if (aSourceModel instanceof com.luciad.model.l) {
      max = Math.max(0, (((com.luciad.model.l) aSourceModel).size() - aSkip + aEvery - 1) / aEvery);
    }
    if (aLimit > 0) {
      max = Math.min(max, aLimit);
    }

    return max;
  }

  /**
   * Wraps the source panorama in a cubemap data object placed at the built focus point and rooted
   * at the tile directory, and records the fixed version, the type and the level count; width and
   * height both take minFaceSize.
   */
  private ILcdDataObject createCubemapFeature(String aFeatureId,
                                              ShapePoint aDestinationPoint,
                                              TLcdDataType aDataType,
                                              ILcdDataObject aSourceObject,
                                              CubeMapResult aCubeMapResult,
                                              String aRootDirectory) {

    CubeMapDataObject result = new CubeMapDataObject(aDataType, aDestinationPoint, aSourceObject, aRootDirectory);
    i.a(result, aFeatureId);
    result.setValue(CubeMapDataTypes.VERSION_PROPERTY, "1.0");
    result.setValue(CubeMapDataTypes.TYPE_PROPERTY, TYPE_CUBEMAP);
    result.setValue(CubeMapDataTypes.LEVEL_COUNT_PROPERTY, aCubeMapResult.levels);
    result.setValue(CubeMapDataTypes.TILE_WIDTH_PROPERTY, aCubeMapResult.minFaceSize);
    result.setValue(CubeMapDataTypes.TILE_HEIGHT_PROPERTY, aCubeMapResult.minFaceSize);

    return result;
  }

  /**
   * An existing destination is detected by opening it as a stream, and a null stream or an
   * IOException means a new one is created; an existing destination is decoded with the encoder's
   * panorama decoder, so its features count as already processed.
   */
  private ILcdModel openOrCreateOutput(String aFileName,
                                           ILcdModel aSourceModel) throws IOException {

    boolean exists = false;
    try (InputStream in = new TLcdInputStreamFactory().createInputStream(aFileName)) {
      exists = in != null;
    } catch (IOException e) {
      // ignore
    }

    if (exists) {
      LOG.debug("Opening existing destination");
      return encoder.modelDecoder.decode(aFileName);
    } else {
      LOG.debug("Create new destination");
      ILcdModelReference reference = copyReference(aSourceModel.getModelReference());

      // The new cubemap type is derived from the first element type of the source descriptor.
      TLcdDataType dataType = CubeMapDataTypes.createCubeMapType(((ILcdDataModelDescriptor) aSourceModel.getModelDescriptor()).getModelElementTypes().iterator().next());

      DataModelDescriptor descriptor = new DataModelDescriptor(aFileName, "GeoJson", encoder.getDisplayName(), dataType.getDataModel(),
                                                       Collections.singleton(dataType), null);
      BasicModel result = new BasicModel(reference, descriptor);
      // The new model is saved through modelEncoder, because the panorama encoder's own save is
      // unsupported.
      result.setModelEncoder(encoder.modelEncoder);
      return result;
    }
  }

  /**
   * Copies a cartesian reference; any other reference is
   * replaced by a new geodetic reference.
   */
  private ILcdModelReference copyReference(ILcdModelReference aReference) {
    if (aReference instanceof TLcdCartesianReference) {
      return (ILcdModelReference) aReference.clone();
    } else {
      return new TLcdGeodeticReference();
    }
  }

  /**
   * Passes the fraction of candidates handled so far, for example 3 of 12 gives 0.25; an empty
   * total returns before dividing.
   */
  private void reportProgress(bh aProgress, int aTotal) {
    if (aTotal == 0) {
      return;
    }
    aProgress.pX((double) handledCount.incrementAndGet() / aTotal);
  }

  /**
   * When thrown from the tile writer, this lands in processPanorama's catch and counts that
   * panorama as failed; when thrown at the start of a candidate or after the pass, it leaves run.
   */
  final void checkCancelled() throws CancellationException {
    if (cancelled.get()) {
      throw new CancellationException();
    }
  }

}
