package de.syvalio.types.wufi1d;

import java.awt.Color;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The case of a WUFI 1D project as the post-processing programs use it. A new
 * case has {@link #DEFAULT_COLOR} and an empty component. Subclasses may add
 * their own XML elements; the access type is inherited as
 * {@link XmlAccessType#NONE}, so they annotate what is to be saved (or declare
 * their own access type).
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType
public class CaseType extends
		DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> {

	/**
	 * The colour of a case that has none chosen yet.
	 */
	public static final Color DEFAULT_COLOR = Color.BLACK;

	/**
	 * Creates a case with the default colour and an empty component.
	 */
	public CaseType() {
		setColor(DEFAULT_COLOR);
		setComponent(new ComponentType<>());
	}
}
