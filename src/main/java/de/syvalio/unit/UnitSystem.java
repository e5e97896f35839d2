package de.syvalio.unit;

/**
 * The system of units in which quantities are given (see {@link Dimension#getValue(UnitSystem)}).
 */
public enum UnitSystem {
	/** The International System of Units: lengths in metres. */
	SI
}
