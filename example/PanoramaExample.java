import com.luciad.format.geojson.TLcdGeoJsonModelDecoder;
import com.luciad.format.panorama.TLcdLuciadPanoramaModelEncoder;
import com.luciad.format.pegasus.TLcdPegasusModelDecoder;
import com.luciad.model.ILcdModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Stream;

/**
 * Does what a host application does with these plug-ins: decodes Pegasus panorama metadata (first argument) and
 * exports it as cubemap tiles with a GeoJSON index (second argument).
 */
public class PanoramaExample {

  public static void main(String[] args) throws Exception {
    ILcdModel model = new TLcdPegasusModelDecoder().decode(args[0]);
    System.out.println(model.getModelDescriptor().getDisplayName() + ": " + Collections.list(model.elements()).size() + " panoramas");

    Path output = Paths.get(args[1]).toAbsolutePath();
    Files.createDirectories(output.getParent());
    new TLcdLuciadPanoramaModelEncoder().export(model, output.toString());

    int features = Collections.list(new TLcdGeoJsonModelDecoder().decode(output.toString()).elements()).size();
    long tiles;
    try (Stream<Path> files = Files.walk(output.resolveSibling("images"))) {
      tiles = files.filter(Files::isRegularFile).count();
    }
    System.out.println(output + ": " + features + " features, " + tiles + " tile files under " + output.resolveSibling("images"));
  }
}
