package de.syvalio.post.mould;

import de.syvalio.post.types.WUFIPostType;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element of a post import XML file: a climate data file with the case it belongs to.
 */
@XmlRootElement(name = "WUFIPost")
public class MouldPostType extends WUFIPostType {
}
