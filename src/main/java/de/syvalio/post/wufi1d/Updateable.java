package de.syvalio.post.wufi1d;

/**
 * Interface for objects using an UpdateListener.
 *
 */
public interface Updateable {

  /* adds a listener for post processing */
  void addUpdateListener(UpdateListener listener);

  /* removes a listener for post processing */
  void removeUpdateListener(UpdateListener listener);

  /**
   * Removes all listeners for post processing in one call.
   */
  void removeUpdateListeners();
}
