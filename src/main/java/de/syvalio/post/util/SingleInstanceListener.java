/*
 * Callback interface whose one method receives an array of argument strings.
 */
package de.syvalio.post.util;

public interface SingleInstanceListener {
  void newActivation(final String[] args);
}
