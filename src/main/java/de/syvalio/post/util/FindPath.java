package de.syvalio.post.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;

import de.syvalio.post.Config;

public class FindPath {
  /**
   * Returns the folder holding the jar or class folder, ending in a separator. Returns null when
   * neither lookup gives an existing directory.
   */
  public static String findPath() {
    try {
      // directory of the jar file (or class folder) this class was loaded from
      URI uri = FindPath.class.getProtectionDomain().getCodeSource().getLocation().toURI();
      File jarFile = new File(uri);
      return jarFile.getParent() + File.separator;
    } catch (URISyntaxException | SecurityException ignored) {

    } catch (Exception ignored) {

    }
    try {
      // fall back to the parent directory of the class path entry
      String jcp = System.getProperty("java.class.path");
      File f = new File(jcp);
      f = f.getCanonicalFile().getParentFile();
      String s = f.getCanonicalPath() + File.separator;
      if (!new File(s).isDirectory()) {
        return null;
      }
      return s;
    } catch (Exception e) {

      return null;
    }

  }

  /**
   * The folder the program's log file is written to: the configuration folder.
   *
   * @return the log folder
   */
  public static Path getLogPath() {
    return Config.getInstance().getConfigHome().toPath();
  }
}
