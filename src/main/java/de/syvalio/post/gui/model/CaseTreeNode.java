/*
 * Holds the label, icon, tool tip and dialog container for one tree entry. The shown name joins a
 * fixed name with an optional case name that is set later.
 */
package de.syvalio.post.gui.model;

import java.awt.Container;

import javax.swing.ImageIcon;

public class CaseTreeNode {
	private ImageIcon icon;
	private final String name;
	private String caseName="";
	private String toolTipText="";
	private final Container dialog;

	CaseTreeNode(String name,ImageIcon icon,Container dialog,String comment) {
		this.name=name;
		this.icon=icon;
		this.dialog=dialog;
		this.toolTipText=comment;
	}
	public String getName() {
		// For example, the fixed name "Case" with the case name "Wall" gives "Case: Wall", and an
		// empty case name shows only the fixed name.
		if(caseName.isEmpty()) {
			return name;
		} else {
			return name+": "+caseName;
		}
	}
	
	/**
	 * Changes only the case-name suffix; the fixed name given to the constructor stays.
	 */
	public void setName(String name) {
		this.caseName=name;
	}
	
	public CaseTreeNode(String name,ImageIcon icon,Container dialog) {
		this(name,icon,dialog,null);
	}
	public ImageIcon getIcon() {
		return icon;
	}
	public void setIcon(ImageIcon icon) {
		this.icon=icon;
	}
	public String getToolTipText() {
		return toolTipText;
	}
	public void setToolTipText(String toolTipText) {
		this.toolTipText=toolTipText;
	}
	public String toString() {
		return getName();
	}
	public Container getDialog() {
		return dialog;
	}
	
}
