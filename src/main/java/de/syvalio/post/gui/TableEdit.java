/*
 * Panel that places a WUFIXYTable over a WUFITableModel, with New, Delete, Copy and Insert buttons
 * stacked to its right. actionPerformed tells the buttons apart by action command, edits the
 * model's dataset, and then resets the table selection. setReadOnly passes the flag to the model
 * and enables or disables every button.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.translation.Translator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

public class TableEdit extends JPanel implements ActionListener
{
   private static final long serialVersionUID = -7591332640579438178L;
   private WUFITableModel tableModel;
	private JTable table;
	private static final String DELETE = "delete";
	private static final String INSERT = "insert";
	private static final String NEW = "new";
	private static final String COPY = "copy";
	
	public TableEdit(DefaultWUFIXYDataset dataset, WUFITableAdaptor adaptor)
	{
		super(new GridBagLayout());
		
		GridBagLayout l= (GridBagLayout)getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.ipady = 4;
		c.insets=new Insets(4,4,4,4);
		c.fill = GridBagConstraints.BOTH;
		
		
		tableModel=new WUFITableModel(dataset,Translator.translate("number"));
		tableModel.setTableAdaptor(adaptor);
		table = new WUFIXYTable(tableModel);
		JScrollPane sp = new JScrollPane(table,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		Dimension ps = table.getPreferredSize();
		ps.height += 2;
		sp.setPreferredSize(ps);
		add(sp);
		// The scroll pane spans five rows, one for each of the four buttons and one for the
		// spacer. setConstraints after add replaces the constraints stored for each component.
		c.gridheight=5;
		c.weightx=1.0;
		c.weighty=1.0;
		l.setConstraints(sp, c);
		
		
		
		JButton bnew = new JButton(Translator.translate("new")); 
		bnew.addActionListener(this);
		bnew.setActionCommand(NEW);
		add(bnew);
		c.gridy=0;
		c.gridx++;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0.0;
		l.setConstraints(bnew, c);
		
		JButton delete = new JButton(Translator.translate("delete")); 
		delete.addActionListener(this);
		delete.setActionCommand(DELETE);
		add(delete);
		c.gridy++;
		l.setConstraints(delete, c);

		JButton copy = new JButton(Translator.translate("copy")); 
		copy.addActionListener(this);
		copy.setActionCommand(COPY);
		add(copy);
		c.gridy++;
		l.setConstraints(copy, c);
		
		
		JButton insert = new JButton(Translator.translate("insert")); 
		insert.addActionListener(this);
		insert.setActionCommand(INSERT);
		add(insert);
		c.gridy++;
		l.setConstraints(insert, c);
		
		JComponent spacer = new JComponent() {};
		add(spacer);
		c.gridy++;
		c.weighty=1.0;
		l.setConstraints(spacer, c);
	
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// The old selected index is kept so that after a delete the same position is selected
		// again. Deleting the last row moves the selection up one: with 3 rows, deleting row 2
		// selects row 1. When no rows remain, nothing is selected.
		if (DELETE.compareTo(cmd)==0)
		{
			int row = table.getSelectedRow();
			tableModel.getDataset().deleteRow(table.getSelectedRow());
			if (row >= table.getRowCount())
				row--;
			if (row > -1)
				table.setRowSelectionInterval(row, row);
		}
		else if (INSERT.compareTo(cmd)==0)
		{
			// Inserts at the selected row, or at row 0 when nothing is selected, and selects that
			// position.
			int row = Math.max(table.getSelectedRow(), 0);
			tableModel.getDataset().insertRow(row);
			table.setRowSelectionInterval(row, row);
            
		}else if (NEW.compareTo(cmd)==0)
		{
			// Appends a row at the end and selects the new last row.
			tableModel.getDataset().insertRow(table.getRowCount());
			table.setRowSelectionInterval(table.getRowCount()-1,table.getRowCount()-1);
		}else if (COPY.compareTo(cmd)==0)
		{
			// Copies the selected row and leaves the selection as it is.
			tableModel.getDataset().copyRow(table.getSelectedRow());
		}
		
	}

	public void setReadOnly(boolean readOnly)
	{
		tableModel.setReadOnly(readOnly);
		for(int i=0;i< getComponentCount();i++)
		{
			Component c = getComponent(i);
			if (c instanceof JButton)
			{
				JButton b = (JButton)c;
				b.setEnabled(!readOnly);
			}
		}
	}

	public void setDataset(DefaultWUFIXYDataset xyDataset) {
		tableModel.setDataset(xyDataset);
		
	}
	
}
