package de.syvalio.post.wufi1d;

/**
 * Interface for simulation runnables.
 *
 */
public interface RunnableCore extends Runnable, Updateable {

  /* Stops the simulation */
  void stop();

  /* Begins the actual simulation */
  void execute();

  //Clear all references on object. Don't use this object anymore
  void delete();
}
