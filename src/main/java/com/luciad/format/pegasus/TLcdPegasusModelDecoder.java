/*
 * Decodes a semicolon-separated list of spherical images into a BasicModel with one symbol element
 * per line. decode opens the CSV through the input stream factory, resolves a model reference,
 * turns each line into a data object placed at its 3D location, and parses the orientation file
 * into one PanoramaConfig. The model's metadata lists the reference file, the orientation file and
 * every image file. Each element gets a supplier that reads its image and builds a spherical
 * projection only when called. Both setters keep the input stream factory and the reference
 * decoder in step.
 */
package com.luciad.format.pegasus;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.datamodel.TLcdCoreDataTypes;
import com.luciad.datamodel.TLcdDataModel;
import com.luciad.datamodel.TLcdDataModelBuilder;
import com.luciad.datamodel.TLcdDataObject;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.datamodel.TLcdDataTypeBuilder;
import com.luciad.format.database.TLcdPrimaryKeyAnnotation;
import com.luciad.internal.io.InputStreamFactories;
import com.luciad.internal.geometry.TransformUtil;
import com.luciad.internal.model.ModelDecoderSupport;
import com.luciad.internal.reference.ReferenceDecoders;
import com.luciad.io.ILcdInputStreamFactory;
import com.luciad.io.InputStreamFactoryCapable;
import com.luciad.model.BasicModel;
import com.luciad.model.DataSourceFile;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelDecoder;
import com.luciad.model.ILcdModelReference;
import com.luciad.model.ILcdModelReferenceDecoder;
import com.luciad.model.MetadataCategory;
import com.luciad.model.ModelReferenceResult;
import com.luciad.projection.ProjectionFactory;
import com.luciad.symbol.ImageSource;
import com.luciad.symbol.SuppliedImageSource;
import com.luciad.symbol.SymbolDataObject;
import com.luciad.reference.TLcdCartesianReference;
import com.luciad.shape.ShapeDataTypes;
import com.luciad.shape.ShapePoint;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.util.GeometryPropertyAnnotation;
import com.luciad.util.UnitsOfMeasure;
import com.luciad.util.logging.Logger;
import com.luciad.util.logging.LoggerFactory;
import com.luciad.util.service.ServiceRegistration;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.hiranabe.vecmath.Matrix3d;
import org.hiranabe.vecmath.Point2d;

/**
 * <p>An {@code ILcdModelDecoder} for Pegasus spherical image metadata.
 * <p>
 * The decoded source is a semicolon-separated CSV file named {@code External Orientation.csv}, or a file
 * whose name matches {@code <name>_<name>_Sphere.csv}. Each line describes one spherical image: its file name,
 * time, location, omega, phi and kappa angles, and a 3x3 rotation matrix.
 * <p>
 * The accompanying orientation file ({@code Internal Orientation.txt}, or the CSV file name with a {@code .txt}
 * extension) holds the image configuration as {@code key=value} lines.
 * <p>
 * Each decoded element wraps one {@link ILcdDataObject data object} of the Pegasus data type, located at the
 * position from the CSV file, with a lazily loaded image that is oriented by its rotation matrix.
 */
@ServiceRegistration(
    serviceClass = ILcdModelDecoder.class,
    priority = 19999
)
public class TLcdPegasusModelDecoder implements InputStreamFactoryCapable, ILcdModelDecoder {
  /**
   * Also used by PanoramaConfig.validate to report asymmetric limits and off-center hotspots.
   */
  static final Logger LOGGER = LoggerFactory.getLogger(TLcdPegasusModelDecoder.class);
  /**
   * Built once in the static block and shared by PegasusModelDescriptor and every decoded data
   * object.
   */
  static final TLcdDataModel sDataModel;
  public static final String FORMAT_NAME = "Pegasus";
  static final TLcdDataType PEGASUS_TYPE;

  static {
    // The model and its only type share FORMAT_NAME, which getDeclaredType relies on to find the
    // type again.
    TLcdDataModelBuilder modelBuilder = new TLcdDataModelBuilder(FORMAT_NAME);
    TLcdDataTypeBuilder dataTypeBuilder = modelBuilder.typeBuilder(FORMAT_NAME);
    dataTypeBuilder.addProperty("filename", TLcdCoreDataTypes.STRING_TYPE);
    dataTypeBuilder.addProperty("time", TLcdCoreDataTypes.DOUBLE_TYPE);
    dataTypeBuilder.addProperty("omega", TLcdCoreDataTypes.DOUBLE_TYPE);
    dataTypeBuilder.addProperty("phi", TLcdCoreDataTypes.DOUBLE_TYPE);
    dataTypeBuilder.addProperty("kappa", TLcdCoreDataTypes.DOUBLE_TYPE);
    // Holds the nine rotation values in CSV column order; RotationMatrices passes this array to
    // the Matrix3d constructor.
    dataTypeBuilder.addProperty("rotationMatrix", TLcdCoreDataTypes.DOUBLE_ARRAY_TYPE);
    dataTypeBuilder.addProperty("location", ShapeDataTypes.POINT);
    // Marks location as the geometry and filename as the primary key of each object.
    dataTypeBuilder.annotateFromFactory(
        type -> new GeometryPropertyAnnotation(type.getProperty("location"))
    );
    dataTypeBuilder.annotateFromFactory(
        type -> new TLcdPrimaryKeyAnnotation(type.getProperty("filename"))
    );

    sDataModel = modelBuilder.createDataModel();
    PEGASUS_TYPE = sDataModel.getDeclaredType(FORMAT_NAME);
  }

  private ILcdModelReferenceDecoder referenceDecoder = ReferenceDecoders.createDefault();
  /**
   * Fallback handed to ModelDecoderSupport.decodeModelReference: a Cartesian reference with the
   * default length unit on all three axes.
   */
  private ILcdModelReference reference = new TLcdCartesianReference(UnitsOfMeasure.DEFAULT_LENGTH_UNIT, UnitsOfMeasure.DEFAULT_LENGTH_UNIT, UnitsOfMeasure.DEFAULT_LENGTH_UNIT);
  private ILcdInputStreamFactory inputStreamFactory;

  /**
   * Field initializers run first, so the setter already sees the default reference decoder and
   * passes the factory on to it when it can take one.
   */
  public TLcdPegasusModelDecoder() {
    setInputStreamFactory(
        InputStreamFactories.createDefault()
    );
  }

  public String getDisplayName() {
    return FORMAT_NAME;
  }

  @Override
  public boolean canDecodeSource(String aSource) {
    // Only the file name pattern decides, through PegasusFileSet.
    return new PegasusFileSet(aSource).isSupported();
  }

  public void setReferenceDecoder(ILcdModelReferenceDecoder aModelReferenceDecoder) {
    // A null decoder throws a NullPointerException; a new decoder that can take a stream factory
    // gets the current one, so all files are read through the same factory.
    referenceDecoder = Objects.requireNonNull(aModelReferenceDecoder);
    if (referenceDecoder instanceof InputStreamFactoryCapable) {
      ((InputStreamFactoryCapable) referenceDecoder).setInputStreamFactory(inputStreamFactory);
    }
  }

  public ILcdModelReferenceDecoder getReferenceDecoder() {
    return referenceDecoder;
  }

  public void setReference(ILcdModelReference aModelReference) {
    reference = aModelReference;
  }

  public ILcdModelReference getReference() {
    return reference;
  }

  @Override
  public void setInputStreamFactory(ILcdInputStreamFactory aInputStreamFactory) {
    // Same sync in the other direction: the current reference decoder picks up the new factory.
    inputStreamFactory = Objects.requireNonNull(aInputStreamFactory);
    if (referenceDecoder instanceof InputStreamFactoryCapable) {
      ((InputStreamFactoryCapable) referenceDecoder).setInputStreamFactory(inputStreamFactory);
    }
  }

  public ILcdInputStreamFactory getInputStreamFactory() {
    return inputStreamFactory;
  }

  @Override
  public ILcdModel decode(String aSource) throws IOException {
    PegasusFileSet fileSet = new PegasusFileSet(aSource);
    // This stream is closed by readObjects once all lines are read.
    InputStream is = inputStreamFactory.createInputStream(fileSet.getFullPath());

    //Initiate model reference.
    //Get the model reference from the model decoder or from the defined reference decoder.
    ModelReferenceResult referenceResult = ModelDecoderSupport.decodeModelReference( aSource, referenceDecoder, reference, inputStreamFactory, LOGGER );

    // Locations are made from the decoded reference, so they match the model built below.
    List<ILcdDataObject> objects = readObjects(is, referenceResult.getModelReference());
    // Read and validated once; every image supplier of this model shares this config.
    PanoramaConfig panoramaConfig = parseConfig(fileSet.getOrientationUrl());

    BasicModel model = new BasicModel(referenceResult.getModelReference(), new PegasusModelDescriptor(fileSet));

    // Entries follow this order: the reference source file when there is one, then the orientation
    // file as plain text, then one entry per image in CSV order.
    List<DataSourceFile> metadata = new ArrayList<>();
    referenceResult.getSourceFile().ifPresent(metadata::add);
    metadata.add(new DataSourceFile(fileSet.getOrientationUrl(), "text/plain"));
    objects.stream()
           .map(fileSet::getImageUrl)
           .map(imageFileName -> new DataSourceFile(imageFileName, "application/octet-stream"))
           .forEach(metadata::add);

    model.setModelMetadataFunction(
        ModelDecoderSupport.createMetadataFunction(
            "text/plain",
            MetadataCategory.DEFAULT, metadata)
    );

    // Each supplier captures its own object plus the shared file set and config, so no image is
    // read until the supplier is called.
    objects.forEach(object -> {
      model.addElement(
          SymbolDataObject
              .builder()
              .setDataObject(object)
              .setFocusPoint((ShapePoint) object.getValue("location"))
              .addImageSourceSupplier(() -> createImageSource(fileSet, object, panoramaConfig))
              .build(),
          2
      );
    });
    return model;
  }

  /**
   * Every line, including a blank one or a header, must split on ';' into at least 17 fields, with
   * fields 1 to 16 parseable as doubles. Otherwise an ArrayIndexOutOfBoundsException or
   * NumberFormatException ends decoding; extra fields are ignored.
   */
  private List<ILcdDataObject> readObjects(InputStream aInputStream, ILcdModelReference aModelReference) throws IOException {
    List<ILcdDataObject> objects = new ArrayList<>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(aInputStream))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] parts = line.split(";");
        String filename = parts[0];
        double timeCode = Double.parseDouble(parts[1]);
        double xCoord = Double.parseDouble(parts[2]);
        double yCoord = Double.parseDouble(parts[3]);
        double zCoord = Double.parseDouble(parts[4]);
        double omega = Double.parseDouble(parts[5]);
        double phi = Double.parseDouble(parts[6]);
        double kappa = Double.parseDouble(parts[7]);
        // Fields 8 to 16 form the rotation matrix, kept as one flat array of nine values.
        double[] rotationMatrixElements = new double[]{
            Double.parseDouble(parts[8]), Double.parseDouble(parts[9]), Double.parseDouble(parts[10]),
            Double.parseDouble(parts[11]), Double.parseDouble(parts[12]), Double.parseDouble(parts[13]),
            Double.parseDouble(parts[14]), Double.parseDouble(parts[15]), Double.parseDouble(parts[16])
        };

        // The reference's point is copied as an editable 3D point so move3D can also set the z
        // value.
        ModelPoint location = aModelReference.makeModelPoint().cloneAs3DEditablePoint();
        location.move3D(xCoord, yCoord, zCoord);

        TLcdDataObject object = new TLcdDataObject(PEGASUS_TYPE);
        object.setValue("filename", filename);
        object.setValue("time", timeCode);
        object.setValue("omega", omega);
        object.setValue("phi", phi);
        object.setValue("kappa", kappa);
        object.setValue("rotationMatrix", rotationMatrixElements);
        object.setValue("location", location);
        objects.add(object);
      }
    }
    return objects;
  }

  /**
   * Starts from the PanoramaConfig defaults and overrides only the keys found. Keys are trimmed
   * and matched in any letter case, unknown keys are skipped, and a repeated key keeps its last
   * value.
   */
  private PanoramaConfig parseConfig(String aConfigFileName) throws IOException {
    PanoramaConfig config = new PanoramaConfig();
    InputStream is = inputStreamFactory.createInputStream(aConfigFileName);
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] keyValue = line.split("=");
        // Lines without exactly one '=' are skipped: "a=b=c" splits into three parts, and "Key="
        // into one because split drops trailing empty strings.
        if (keyValue.length == 2) {
          String key = keyValue[0].trim();
          String value = keyValue[1].trim();
          if (key.equalsIgnoreCase("PanoramaHotspot")) {
            String[] commaValues = value.split(",");
            // Pair values are "x, y", so "WidthLimits = 10, 350" gives limits (10, 350); a single
            // number throws an ArrayIndexOutOfBoundsException.
            config.hotspot = new Point2d(Double.parseDouble(commaValues[0].trim()), Double.parseDouble(commaValues[1].trim()));
          }
          if (key.equalsIgnoreCase("WidthLimits")) {
            String[] commaValues = value.split(",");
            config.widthLimits = new Point2d(Double.parseDouble(commaValues[0].trim()), Double.parseDouble(commaValues[1].trim()));
          }
          if (key.equalsIgnoreCase("HeightLimits")) {
            String[] commaValues = value.split(",");
            config.heightLimits = new Point2d(Double.parseDouble(commaValues[0].trim()), Double.parseDouble(commaValues[1].trim()));
          }
          if (key.equalsIgnoreCase("SphereRadius")) {
            config.sphereRadius = Double.parseDouble(value);
          }
          if (key.equalsIgnoreCase("ImageSize")) {
            String[] commaValues = value.split(",");
            config.imageSize = new Point2d(Double.parseDouble(commaValues[0].trim()), Double.parseDouble(commaValues[1].trim()));
          }
        }
      }
    }
    // validate moves a limit to the nearest whole number outward when it is less than one pixel
    // away, and otherwise only logs warnings, so uneven limits still decode.
    config.validate();
    return config;
  }

  /**
   * Runs when an element's image supplier is called. It reads the image file named by the object,
   * builds the orientation from the stored rotation matrix, and wraps both in a spherical
   * projection. With the default config the field of view is 360 by 180 and the principal point is
   * ((180 − 0) / 360, (90 − 0) / 180) = (0.5, 0.5).
   */
  private ImageSource createImageSource(PegasusFileSet aFileSet, ILcdDataObject aObject, PanoramaConfig aConfig) {
    try {
      String url = aFileSet.getImageUrl(aObject);
      BufferedImage image;
      try (InputStream is = inputStreamFactory.createInputStream(url)) {
        image = ImageIO.read(is);
      }
      Matrix3d orientationMatrix = RotationMatrices.getOrientationMatrix(aObject);
      return new SuppliedImageSource(
          ProjectionFactory.newSphericalBuilder()
                                      .rotate(TransformUtil.toDoubleArray(orientationMatrix))
                                      .setFieldOfView(aConfig.getWidthRange(), aConfig.getHeightRange())
                                      .setPrincipalPoint(aConfig.getHotspotU(), aConfig.getHotspotV())
                                      .build(),
          image
      );
    } catch (IOException aE) {
      // Rethrown unchecked so the method declares no checked exception and can be called from the
      // supplier lambda in decode.
      throw new IllegalStateException(aE);
    }
  }
}
