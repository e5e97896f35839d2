/*
 * Renders tree rows whose node carries a CaseTreeNode, using its icon and turning its multi-line
 * comment into an HTML tool tip. Rows with any other content keep the default rendering and have
 * no tool tip.
 */
package de.syvalio.post.gui.model;

import java.awt.Color;
import java.awt.Component;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CasesCellRenderer extends DefaultTreeCellRenderer{
	private static final long serialVersionUID = -8094693665839475260L;

	/**
	 * LITERAL makes the pattern match the newline as plain text.
	 */
	private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n",Pattern.LITERAL);
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof DefaultMutableTreeNode){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value; 
			Object o = node.getUserObject(); 
			if (o instanceof CaseTreeNode){
				CaseTreeNode item = (CaseTreeNode)o;
				
				setIcon(item.getIcon());
				if(item.getToolTipText()!=null && !item.getToolTipText().isEmpty()){
					// For example, "a\nb" becomes "<html>a<br>b</html>"; quoteReplacement keeps
					// the replacement text literal.
					setToolTipText("<html>"+ NEWLINE_PATTERN.matcher(item.getToolTipText()).replaceAll(Matcher.quoteReplacement("<br>"))+"</html>");
				} else {
					// The renderer component is reused for every row, so the tool tip must be
					// cleared here or the previous row's tool tip would carry over.
					setToolTipText(null);
				}
			} else {
				setToolTipText(null);
			}
		} else {
			setToolTipText(null);
		}
		return this;
	}
	
	@Override
    public Color getBackgroundNonSelectionColor()
    {
        // With both this colour and getBackground null, DefaultTreeCellRenderer fills nothing
        // behind unselected rows, so the tree's own background shows through.
        return (null);
    }
	
	@Override
    public Color getBackgroundSelectionColor()
    {
        return (super.getBackgroundSelectionColor());
    }
	
	@Override
    public Color getBackground()
    {
        return (null);
    }
}
