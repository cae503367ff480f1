/*
 * Decodes panorama sources by delegating to another decoder, GeoJSON by default, and wrapping the
 * result so its elements come back as CubeMapDataObject wrappers. A source is accepted only when
 * the enabled flag is set, its name contains "cubemap" in any letter case, and the delegate
 * accepts it. decode then rejects any model that does not have exactly one element type carrying
 * the cube-map properties.
 */
package com.luciad.internal.format.panorama;

import com.luciad.format.geojson.TLcdGeoJsonModelDecoder;
import com.luciad.internal.geometry.CubeFace;
import com.luciad.model.ILcd2DBoundsIndexedModel;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelDecoder;
import com.luciad.util.aM;
import com.luciad.util.service.ServiceRegistration;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ServiceRegistration(serviceClass = ILcdModelDecoder.class, priority = 19999)
public class TLinLuciadPanoramaModelDecoder implements ILcdModelDecoder {

  /**
   * Computed once at class load from a byte array; when it is false, canDecodeSource rejects every
   * source.
   */
  private static final boolean enabled = aM.aG(new byte[]{
      -25, -117, -9,
      89,
      109,
      -13,
      97, 87, 17,
      -83, 77,
      -104, -29, -104, 107
  });

  public static final String DISPLAY_NAME = "Luciad Panorama";
  public static final String CUBEMAP_MARKER = "cubemap";

  public static String tileImageName(String id, CubeFace face, int level, int x, int y) {
    // Builds a relative path such as images/abc/<face>-2-3-1.jpg, with the face name lowercased;
    // matchTileImageName reads the same layout back into the named groups id, face, level, x and
    // y.
    return String.format("images/%s/%s-%d-%d-%d.jpg", id, face.toString().toLowerCase(), level, x, y);
  }

  public static Matcher matchTileImageName(String locationName) {
    Pattern tileImageNamePattern = Pattern.compile(".*images/(?<id>\\w+)/(?<face>\\w+)-(?<level>\\d+)-(?<x>\\d+)-(?<y>\\d+).jpg$");
    return tileImageNamePattern.matcher(locationName);
  }

  private final ILcdModelDecoder delegate;

  public TLinLuciadPanoramaModelDecoder() {
    this(new TLcdGeoJsonModelDecoder());
  }

  public TLinLuciadPanoramaModelDecoder(ILcdModelDecoder delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  @Override
  public boolean canDecodeSource(String aString) {
    return enabled && aString.toLowerCase().contains(CUBEMAP_MARKER) && delegate.canDecodeSource(aString);
  }

  @Override
  public ILcdModel decode(String aString) throws IOException {
    if (!canDecodeSource(aString)) {
      throw new IOException("Cannot decode " + aString);
    }
    ILcdModel model = delegate.decode(aString);
    if (!CubeMapDataTypes.isCubeMapCompatible(model.getModelDescriptor())) {
      throw new IllegalArgumentException("Decoded model is not compliant with the Luciad Panorama data model");
    }
    // The bounded wrapper is used only when the decoded model supports 2D bounds queries, because
    // it casts its delegate to that interface.
    if (model instanceof ILcd2DBoundsIndexedModel) {
      return new CubeMapWrappedBoundedModel(model);
    } else {
      return new CubeMapWrappedModel(model);
    }
  }
}
