package de.syvalio.types.wufi1d;

/**
 * A scalar value of a WUFI 1D project. The post-processing programs use it only
 * as a type argument of the case and component types.
 */
public class ScalarType {

	/**
	 * Creates an empty scalar.
	 */
	public ScalarType() {
		// nothing to initialise
	}
}
