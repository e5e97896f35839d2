package de.syvalio.types.wufi1d;

/**
 * A material of a WUFI 1D project. The post-processing programs use it only as
 * a type argument of the layer, component and case types.
 *
 * @param <S> the scalar type of the material's values
 */
public class MaterialType<S> {

	/**
	 * Creates an empty material.
	 */
	public MaterialType() {
		// nothing to initialise
	}
}
