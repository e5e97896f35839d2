/*
 * Holds INI-style text as ordered sections of key/value strings and reads or writes it as UTF-8.
 * The methods here lowercase section names and keys, so lookups ignore case, while values keep
 * theirs. Loading merges into the sections already held, and a value can only be set in an
 * existing section, so callers addSection before setKeyValue. Read and load failures are logged
 * and turned into null, defaults or partial content, while save rethrows.
 */
package de.syvalio.post.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalDouble;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IniFile {
  private static final Logger logger = LoggerFactory.getLogger(IniFile.class);
  /**
   * LinkedHashMap keeps insertion order, which save reproduces in the written file.
   */
  Map<String, Map<String, String>> sections = new LinkedHashMap<>();

  public IniFile() {
  }

  public IniFile(String filename) throws FileNotFoundException {
    this();
    load(filename);
  }

  public IniFile(URL url) throws IOException {
    this(url.openStream());
  }

  public IniFile(InputStream input) throws IOException {
    this();
    load(input);
  }

  public void setKeyValue(String section, String key, String value) {
    // A missing section makes getSection return null; the resulting NullPointerException is logged
    // and nothing is stored.
    try {
      getSection(section).put(key.toLowerCase(), value);
    } catch (NullPointerException e) {
      logger.error(e.getMessage(), e);
    }
  }

  public Map<String, Map<String, String>> getSections() {
    return sections;
  }

  @Nullable
  public Map<String, String> getSection(String section) {
    return sections.get(section.toLowerCase());
  }

  public boolean isNullOrEmpty(String section, String key) {
    String value = getKeyValue(section, key);
    return value == null || value.length() == 0;
  }

  public String getKeyValue(String section, String key) {
    try {
      // Null when either the section or the key is absent.
      return getSection(section).get(key.toLowerCase());
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * get a key value as {@link OptionalDouble}. It will be not present if the
   * section or key does not exist or the value is not a number.
   */
  public OptionalDouble asDouble(String section, String key) {
    if (!isNullOrEmpty(section, key)) {
      try {
        return OptionalDouble.of(getDoubleValue(section, key));
      } catch (NumberFormatException ignore) {
      }
    }
    return OptionalDouble.empty();
  }

  public double getDoubleValue(String section, String key) throws NumberFormatException {
    return Double.parseDouble(getKeyValue(section, key));
  }

  public int getKeyIntValue(String section, String key) {
    return getKeyIntValue(section, key, 0);
  }

  public int getKeyIntValue(String section, String key, int defaultValue) {
    // A missing key and text that is not a whole number both yield the default, so a value like
    // 2.5 returns defaultValue.
    final String value = getKeyValue(section, key.toLowerCase());
    if (value == null) {
      return defaultValue;
    } else {
      try {
        return Integer.parseInt(value);
      } catch (NumberFormatException e) {
        return defaultValue;
      }
    }
  }

  public void load(String filename) throws FileNotFoundException {
    // Files.newInputStream reports a missing file as NoSuchFileException, converted here to the
    // declared FileNotFoundException; other I/O errors are only logged.
    try (InputStream in = Files.newInputStream(Paths.get(filename))) {
      load(in);
    } catch (FileNotFoundException e) {
      throw e;
    } catch (NoSuchFileException e) {
      throw new FileNotFoundException(e.getMessage());
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
  }

  public void save(final String filename) throws IOException {
    try (BufferedWriter output = Files.newBufferedWriter(Paths.get(filename),
                                                         StandardCharsets.UTF_8)) {
      for (Map.Entry<String, Map<String, String>> entry : sections.entrySet()) {
        Map<String, String> section = entry.getValue();
        // Entries are written as key=value without spaces, which load splits again at the first
        // equals sign.
        output.write("[" + entry.getKey() + "]");
        output.newLine();
        for (Map.Entry<String, String> item : section.entrySet()) {
          output.write(item.getKey() + "=" + item.getValue());
          output.newLine();
        }
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      // The error is logged and still passed to the caller, unlike load.
      throw e;
    }
  }

  public void load(InputStream in) {
    // Closing the reader also closes the given stream; any failure is logged, and lines read up to
    // it stay loaded.
    try (BufferedReader input = new BufferedReader(
            new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String read;
      Map<String, String> section = null;
      int equalsIndex;
      while ((read = input.readLine()) != null) {
        if (read.startsWith(";") || read.startsWith("#")) {
          continue;
        }
        if (read.startsWith("[")) {
          final int end = read.indexOf(']');
          // The name runs to the first closing bracket, or to the line end if there is none; a
          // repeated header reuses the earlier section.
          final String sectionName = read.substring(1, end < 0 ? read.length() : end).toLowerCase();
          section = sections.computeIfAbsent(sectionName, k -> new LinkedHashMap<>());
        } else {
          // Lines before any section header or without an equals sign are dropped; a repeated key
          // overwrites the earlier value.
          if (section != null) {
            if ((equalsIndex = read.indexOf('=')) != -1) {
              final String key = read.substring(0, equalsIndex).trim().toLowerCase();
              final String value = read.substring(equalsIndex + 1).trim();
              section.put(key, value);
            }
          }
        }
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  public void addSection(String section) {
    // Replaces any existing section of that name with an empty one.
    sections.put(section.toLowerCase(), new LinkedHashMap<>());
  }

  public void removeSection(String section) {
    sections.remove(section.toLowerCase());
  }

}
