package de.syvalio.post.wufi1d;

import java.nio.DoubleBuffer;

/**
 * Listener for post processing actions.
 *
 */
public interface UpdateListener {

  /* Initializes post processing actions */
  void calcStarted();

  /* Executed when the calculation is finished */
  void calcFinished(boolean success);

  /* Executed when a timestep is completed */
  void stepPerformed(double time, DoubleBuffer temperature, DoubleBuffer moisture, DoubleBuffer heatFlux,
      int phase, double balErr, double stepSize, int nIter);

  /* Executed before a timestep is performed */
  void stepInitiated(double time, DoubleBuffer temperature, DoubleBuffer moisture);

  /* collect boundary conditions */
  void getBoundaryConditions(DoubleBuffer boundary);
}
