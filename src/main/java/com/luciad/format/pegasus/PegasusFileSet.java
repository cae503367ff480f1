/*
 * Splits a source path into directory and file name, and sorts the file name into one of two
 * kinds: an external orientation CSV or a sphere CSV. That kind also fixes the name of the
 * orientation file that sits beside it. The decoder uses it to accept sources, to resolve the
 * orientation and image files against the same directory, and to build the model's display name.
 * All fields are set once in the constructor and never change.
 */
package com.luciad.format.pegasus;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.internal.io.UrlNormalizer;
import com.luciad.io.FilePaths;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Represents a set of files related to the Pegasus file format.
 */
final class PegasusFileSet {

  /**
   * Matches the plain space and its URL-encoded form, in any letter case, so "External
   * Orientation.csv" and "external%20orientation.CSV" are both accepted.
   */
  private static final Pattern EXTERNAL_ORIENTATION_PATTERN = Pattern.compile("^External(%20| )Orientation\\.csv$", Pattern.CASE_INSENSITIVE);
  private static final String INTERNAL_ORIENTATION_FILE = "Internal Orientation.txt";
  /**
   * Case-sensitive; the first group is greedy, so "A_B_C_Sphere.csv" gives group 1 "A_B" and group
   * 2 "C".
   */
  private static final Pattern SPHERE_FILE_PATTERN = Pattern.compile("^(.*)_(.*)_Sphere.csv$");

  final String directory;
  final String fileName;
  final String orientationFileName;

  PegasusFileSet(String aFullPath) {
    directory = FilePaths.getDirectory(aFullPath);
    fileName = FilePaths.getFileName(aFullPath);
    if (isExternalOrientationFile()) {
      orientationFileName = INTERNAL_ORIENTATION_FILE;
    } else if (isSphereFile()) {
      // Keeps everything before the final ".csv", so "A_B_Sphere.csv" pairs with "A_B_Sphere.txt".
      orientationFileName = fileName.replaceFirst("^(.*)\\.csv$", "$1.txt");
    } else{
      orientationFileName = null;
    }
  }

  private boolean isExternalOrientationFile() {
    return EXTERNAL_ORIENTATION_PATTERN.matcher(fileName).matches();
  }

  private boolean isSphereFile() {
    return SPHERE_FILE_PATTERN.matcher(fileName).matches();
  }

  public boolean isSupported() {
    // True only when one of the two patterns matched in the constructor.
    return orientationFileName != null;
  }

  String getFullPath() {
    return directory + fileName;
  }

  String getOrientationUrl() {
    return toUrl(orientationFileName);
  }

  String getImageUrl(ILcdDataObject aPanorama) {
    return toUrl((String) aPanorama.getValue("filename"));
  }

  /**
   * Joins the name to the directory; a result that parses as a URL is normalized, while a plain
   * path such as "/data/x.jpg", which has no protocol, is returned as built.
   */
  private String toUrl(String aFileName) {
    String path = directory + aFileName;
    try {
      new URL(path);
      return UrlNormalizer.normalize(path).toString();
    } catch (MalformedURLException e) {
      return path; // path is not a URL
    }
  }

  String getDisplayName() {
    if (isExternalOrientationFile()) {
      // Start at the last folder that is not a Track_*Sphere* folder:
      // An empty directory splits into one empty part, so it is tested apart.
      String[] parts = directory.split("[/\\\\]+");
      if (directory.isEmpty() || parts.length == 0) {
        return fileName;
      }
      // When every folder is a Track_*Sphere* folder, the name starts at the first one.
      int index = parts.length - 1;
      // For the directory "/data/Run1/Track_01_Sphere/" the parts are "", "data", "Run1",
      // "Track_01_Sphere"; the loop stops at "Run1", giving "Run1/Track_01_Sphere".
      while (index > 0 && parts[index].matches("Track_.*Sphere.*")) {
        index--;
      }
      return Arrays.stream(parts, index, parts.length).collect(Collectors.joining("/"));
    }
    if (isSphereFile()) {
      Matcher matcher = SPHERE_FILE_PATTERN.matcher(fileName);
      if (matcher.matches()) {
        return matcher.group(1) + "/" + matcher.group(2);
      }
    }
    throw new IllegalStateException("Can't derive display name for " + this);
  }

  @Override
  public String toString() {
    return "PegasusFileSet(" + directory + fileName + ")";
  }
}
