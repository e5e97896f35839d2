/*
 * Picks a charset that can decode a whole file and notes whether its first line starts with a
 * double quote, treating that line as a header. detect is the only way to build an instance; it
 * tries candidates in a fixed order and the first full decode wins. Readers then take the charset
 * from it and, through skipLines, how many leading lines to pass over.
 */
package de.syvalio.post.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCharsetHelper {
  private static final Logger logger = LoggerFactory.getLogger(FileCharsetHelper.class);
  private final Charset charset;
  private final boolean hasHeaderLine;
  @Nullable private final String headerLine;

  private FileCharsetHelper(Charset charset, @Nullable String headerLine) {
    this.charset = charset;
    this.hasHeaderLine = headerLine != null;
    this.headerLine = headerLine;
  }

  /**
   * One when a header line was found, otherwise zero.
   */
  public int skipLines() {
    return hasHeaderLine ? 1 : 0;
  }

  public Charset charset() {
    return charset;
  }

  public boolean hasHeaderLine() {
    return hasHeaderLine;
  }

  @Nullable public String headerLine() {
    return headerLine;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof FileCharsetHelper)) {
      return false;
    }
    FileCharsetHelper that = (FileCharsetHelper) obj;
    return Objects.equals(charset, that.charset) && Objects.equals(headerLine, that.headerLine);
  }

  @Override
  public int hashCode() {
    // Mirrors equals, with a null header hashing as zero; hasHeaderLine follows from headerLine,
    // so it adds nothing.
    return 31 * charset.hashCode() + (headerLine == null ? 0 : headerLine.hashCode());
  }

  @Override
  public String toString() {
    return "ExportType[" + "skipLines=" + (hasHeaderLine ? 1 : 0) + ", " + "charset=" + charset + ", "
           + "hasHeaderLine=" + hasHeaderLine + ']';
  }

  public static FileCharsetHelper detect(Path path) throws IOException {
    Charset charset = StandardCharsets.UTF_8;
    String headerLine = null;
    final String loggingFormat = "not {} trying next";
    for (Charset candidate : Arrays
            .asList(StandardCharsets.UTF_8, StandardCharsets.ISO_8859_1, Charset.defaultCharset(),
                    Charset.forName("windows-1252"))) {
      try {
        List<String> lines = Files.readAllLines(path, candidate);
        // An empty file has no first line, so the header stays null and skipLines returns zero.
        headerLine = lines.stream().findFirst().filter(s -> s.startsWith("\"")).orElse(null);
        charset = candidate;
      } catch (MalformedInputException e) {
        logger.trace(loggingFormat, candidate.name());
        continue;
      } catch (UncheckedIOException e) {
        // Wrapped malformed input also moves on to the next candidate; any other unchecked I/O
        // failure is rethrown.
        if (e.getCause() instanceof MalformedInputException) {
          logger.trace(loggingFormat, candidate.name());
          continue;
        }
        throw e;
      }
      // Reached only after a successful read, which ends the search with that candidate.
      break;
    }
    return new FileCharsetHelper(charset, headerLine);
  }
}
