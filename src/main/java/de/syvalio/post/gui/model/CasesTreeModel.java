/*
 * Builds the project tree: a root project node with one child per case. Each case holds input and
 * climate entries and, when a result dialog is given, a result entry. Listeners tie the case
 * node's name, icon and tool tip to the case's observable name, colour and comment properties.
 * Name or colour changes reload that node so the tree redraws it. Case icons are drawn in the case
 * colour.
 */
package de.syvalio.post.gui.model;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.gui.ImageLoader;
import de.syvalio.types.wufi1d.DefaultCaseType;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class CasesTreeModel extends DefaultTreeModel{
	private static final long serialVersionUID = 8010831821918600261L;

	public ImageIcon getIcon(Color color){
		// Draws a bar 2 pixels high on a transparent 16×16 image, covering rows 7–8 from x 3
		// onward; the part past the right edge is clipped.
		Image img = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(3, 7, 16, 2);
		return new ImageIcon(img);
	}
	
	public DefaultMutableTreeNode addCase(Container caseDialog, DefaultCaseType<?,?,?,?> caseType, Container inputDialog,
			Container cliDialog, Container resDialog) {
		CaseTreeNode caUser = new CaseTreeNode(Translator.translate("case"), getIcon(caseType.getColor()), caseDialog,
				caseType.getComment());
		caUser.setName(caseType.getName());
		DefaultMutableTreeNode ca = new DefaultMutableTreeNode(caUser);

		caseType.nameProperty().addListener((observable, oldValue, newValue) -> {
			caUser.setName(newValue);
			reload(ca); 
		});
		caseType.colorProperty().addListener((observable, oldValue, newValue) -> { 
			caUser.setIcon(getIcon(newValue));
			reload(ca); 
		});
		// A comment change updates only the tool tip and does not reload the node; the renderer
		// reads the new text the next time the row is drawn.
		caseType.commentProperty().addListener((observable, oldValue, newValue) -> {
			caUser.setToolTipText(newValue);
		});
		
		((DefaultMutableTreeNode)root).add(ca);
		DefaultMutableTreeNode i = new DefaultMutableTreeNode(
				new CaseTreeNode(Translator.translate("input"), ImageLoader.loadIcon("res/input16.png"), inputDialog));
		ca.add(i);
		DefaultMutableTreeNode c = new DefaultMutableTreeNode(
				new CaseTreeNode(Translator.translate("climate"), ImageLoader.loadIcon("res/climate16.png"), cliDialog));
		ca.add(c);
		if (resDialog != null) {
			DefaultMutableTreeNode r = new DefaultMutableTreeNode(
					new CaseTreeNode(Translator.translate("result"), ImageLoader.loadIcon("res/result16.png"), resDialog));
			ca.add(r);
		}
		// Reloading the root makes the tree pick up the newly added case and its children.
		reload(root);
		return ca;
	}
	
	public CasesTreeModel(Container projectDialog, ImageIcon icon) {
		super(new DefaultMutableTreeNode(new CaseTreeNode(Translator.translate("project"), icon, projectDialog)));
	}
	
	/**
	 * Sends no tree event, so the view updates only after reload is called.
	 */
	public void removeAllCases(){
		((DefaultMutableTreeNode)root).removeAllChildren();
	}
	
	public void reload() {
		super.reload();
	}
	
	
	public void reload(TreeNode treeNode) {
		super.reload(treeNode);
	}
	
}
