/*
 * Callback interface whose one method is handed a file name string.
 */
package de.syvalio.post.util;

public interface FileChangeListener {
  void fileChanged(String filename);
}
