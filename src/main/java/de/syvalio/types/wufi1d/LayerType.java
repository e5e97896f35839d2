package de.syvalio.types.wufi1d;

/**
 * A layer of a WUFI 1D component. The post-processing programs use it only as a
 * type argument of the component and case types.
 *
 * @param <S> the scalar type of the layer's values
 * @param <M> the material type of the layer
 */
public class LayerType<S, M> {

	/**
	 * Creates an empty layer.
	 */
	public LayerType() {
		// nothing to initialise
	}
}
