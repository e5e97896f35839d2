package de.syvalio.post.mould;

import de.syvalio.types.wufi1d.PostProjectType;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element of a Mould Index project file.
 */
@XmlRootElement(name = "MouldIndexProject")
public class MouldProjectType extends PostProjectType {
}
