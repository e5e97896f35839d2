/*
 * Shows the columns of a scanned text file in a table whose first row holds one combo box per
 * column. The user assigns each column to time, temperature or relative humidity (as a fraction or
 * in percent), or marks it unused. The constructor pre-selects assignments from the scanner's
 * per-column ascending flags, minima and maxima. The inner model stores each column's choice in
 * headerIndex as a position in headerItems. OK closes the dialog only once headerOk accepts the
 * assignment; afterwards getResult tells OK from cancel, and getData, getMinima and getMaxima look
 * up the chosen columns, scaling percent humidity by 0.01.
 */
package de.syvalio.post.util;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.gui.renderer.EachRowEditor;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.unit.UnitDescriptions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TextFileDataDialog extends JDialog {
	private static final long serialVersionUID = 9216358679017652637L;
	
	public static final int YES_OPTION = JOptionPane.YES_OPTION;
	public static final int NO_OPTION = JOptionPane.NO_OPTION;
	public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
	
	public static final int OK_OPTION = JOptionPane.OK_OPTION;
	public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;
	
	private TextFileScanner tfs;
	/**
	 * Stays CANCEL_OPTION unless OK passes validation, so closing the window or pressing Escape
	 * also reports cancel.
	 */
	private int result = CANCEL_OPTION;
	private DataModel dataModel;
	private AbstractAction okAction;
	private AbstractAction cancelAction;
	/**
	 * Order matters: a column's headerIndex value is a position in this list, so 0 means unused, 1
	 * time, 2 temperature, 3 humidity as a fraction and 4 humidity in percent. Detection, headerOk
	 * and getData all rely on these positions.
	 */
	private List<String> headerItems = new ArrayList<String>();
	
	/**
	 * Adds Cancel by pressing ESC key.
	 */
	private void addCancelByEscapeKey() {
		String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
		int noModifiers = 0;
		KeyStroke escapeKey = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, noModifiers, false );
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape work whichever child, such as the table,
		// holds the focus.
		InputMap inputMap = getRootPane().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		inputMap.put( escapeKey, CANCEL_ACTION_KEY );
		getRootPane().getActionMap().put( CANCEL_ACTION_KEY, cancelAction );
	}	
	
	public TextFileDataDialog(Frame owner, boolean modal, TextFileScanner tfs) {
		this(owner, tfs);
		setModal(modal);
		Image icon =  owner.getIconImage();
		setIconImage(icon);
		// Must run after this(owner, tfs), which creates cancelAction; run earlier, the action map
		// would receive null. Only this constructor registers Escape and takes the owner's icon.
		addCancelByEscapeKey();
	}
	
	public TextFileDataDialog(Frame owner, TextFileScanner tfs) {
		super(owner);
		this.tfs = tfs;
		
		headerItems.add(Translator.translate("unused"));
		headerItems.add(UnitDescriptions.full(UnitDescriptions.HOUR));
		headerItems.add(UnitDescriptions.full(UnitDescriptions.TEMPERATURE));
		headerItems.add(UnitDescriptions.full(UnitDescriptions.RELATIVE_HUMIDITY));
		headerItems.add(UnitDescriptions.full(UnitDescriptions.RELATIVE_HUMIDITY_PERCENT));
		
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel p = new JPanel(layout);
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.setContentPane(p);
		dataModel = new DataModel();
		JTable table = new JTable(dataModel) {

			private static final long serialVersionUID = -5071365876049764152L;
			// True when the latest event came from the mouse, so only keyboard moves start
			// editing; it is cleared after every selection change and on each key event.
			private boolean mouseClicked = false;

			@Override
			public  void changeSelection(int row, int column, boolean toggle, boolean extend ) {
			    super.changeSelection(row,column,toggle,extend);
			    // keyboard navigation into the header row opens its combo box
			    if (row == 0 && !mouseClicked) {
			    	editCellAt( 0, column );
			    	transferFocus();
			    }
			    mouseClicked = false;
			}
			
			@Override
			protected void processKeyEvent(KeyEvent e) {
				mouseClicked = false;
				super.processKeyEvent(e);
			}
			
			@Override
			protected void processMouseEvent(MouseEvent e) {
				mouseClicked = true;
				super.processMouseEvent(e);
			}
		};
		boolean timeDetected = false;
		boolean tempDetected = false;
		boolean rhDetected = false;
		// Makes the header row 4 pixels taller than the data rows to fit the combo boxes.
		table.setRowHeight(0, table.getRowHeight() + 4);
		for (int i = 0; i < table.getColumnCount(); i++) {
			EachRowEditor rowEditor = new EachRowEditor(table, i);
			TableColumn col = table.getColumnModel().getColumn(i);
			JComboBox<String> jcb = new JComboBox<String>();
			for (@SuppressWarnings("hiding") String item : headerItems) {
				jcb.addItem(item);
			}
			jcb.setSelectedIndex(0);
			// Each kind is guessed once, for the first column that meets its test: the first
			// ascending column becomes time, the first with a negative minimum becomes
			// temperature, and the first whose maximum is below 1.001 becomes fractional humidity.
			// The combo selection and headerIndex are set together so display and model agree.
			if (!timeDetected && tfs.asc.get(i)) {
				jcb.setSelectedIndex(1);
				dataModel.headerIndex.set(i, 1);
				timeDetected = true;
			}
			if (!tempDetected && tfs.minima.get(i) < 0) {
				jcb.setSelectedIndex(2);
				dataModel.headerIndex.set(i, 2);
				tempDetected = true;
			}
			if (!rhDetected && tfs.maxima.get(i) < 1.001) {
				jcb.setSelectedIndex(3);
				dataModel.headerIndex.set(i, 3);
				rhDetected = true;
			}
			rowEditor.setEditorAt(0, new DefaultCellEditor( jcb ));
			col.setCellEditor(rowEditor);
			col.setCellRenderer(new DefaultTableCellRenderer() {

				private static final long serialVersionUID = -3088504331033168594L;

				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					// Row 0 is drawn with the editor's own combo box so the choice stays visible
					// when not editing; other rows use the table's default renderer for Double.
					if (row == 0) {
						EachRowEditor editor = (EachRowEditor) table.getColumnModel().getColumn(column).getCellEditor();
						return editor.getTableCellEditorComponent(table, value, isSelected, 0, column);
					} else {
						return table.getDefaultRenderer(table.getColumnClass(column)).getTableCellRendererComponent(
							table, value, isSelected, hasFocus, row, column);
					}
				}
			});
		}
		JScrollPane sp = new JScrollPane(table);
		// With no table header, the combo row takes its place at the top.
		table.setTableHeader(null);
		sp.setColumnHeaderView(null);
		c.ipady = 10;
		// The scroll pane takes all extra space, while the button row below has weighty 0 and
		// keeps its height.
		c.weighty = 1;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		p.add(sp);
		layout.setConstraints(sp, c);
		
		Box b = Box.createHorizontalBox();
		p.add(b);
		c.gridy++;
		c.gridx = 0;
		c.weighty = 0;
		c.weightx = 1;
		c.gridheight = 1;
		c.gridwidth = 2;
		layout.setConstraints(b, c);
		
		okAction = new AbstractAction(Translator.translate("ok")) {
			
			private static final long serialVersionUID = -3207027240838467096L;

			@Override
			public void actionPerformed(ActionEvent e) {

				// On failure the dialog stays open and result keeps its previous value.
				if (headerOk()) {
					result = OK_OPTION;
					setVisible(false);
				} else {
					JOptionPane.showMessageDialog(null,
							Translator.translate("invalid.column.type.selected"),
							Translator.translate("error"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		JButton okButton = new JButton(okAction);
		cancelAction = new AbstractAction(Translator.translate("cancel")) {
			
			private static final long serialVersionUID = -2810361732301741727L;

			@Override
			public void actionPerformed(ActionEvent e) {
				result = CANCEL_OPTION;
				setVisible(false);
			}
		};
		JButton cancelButton = new JButton(cancelAction);
		
		b.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		b.add(Box.createHorizontalGlue());
		b.add(okButton);
		b.add(Box.createHorizontalStrut(4));
		b.add(cancelButton);
		b.add(Box.createHorizontalStrut(4));
		JButton btnHelp = new JButton(Translator.translate("help"));
		JavaHelp.enableHelpButton(btnHelp, "dialog.data.columns");
		b.add(btnHelp);
		
		// Enter triggers OK, which runs the same validation.
		getRootPane().setDefaultButton(okButton);
		this.pack();
	}

	/**
	 * @return true if content of column header is correct (if time and temperature
	 *         are found exactly once and one relative humidity column is found)
	 */
	private boolean headerOk() {
		int nrh = 0;

		// Counts how many columns chose each item position from 1 to 4. Time and temperature must
		// each appear exactly once, while fraction and percent humidity are summed and must total
		// one. For example, choices [1, 2, 4] give nrh 1 and pass, but [1, 2, 3, 4] give nrh 2 and
		// fail.
		for (int i = 1; i < headerItems.size(); i++) {
			int count = 0;
			for (int id : dataModel.headerIndex) {
				if (id == i) {
					count++;
				}
			}
			if (i < 3) {
				if (count != 1) {
					return false;
				}
			} else {
				nrh += count;
			}
		}
		return nrh == 1;
	}

	/**
	 * @return the result OK_OPTION or CANCEL_OPTION.
	 */
	public int getResult() {
		return result;
	}

	public List<ClimateDataType> getData() {
		double rhmult = 1.0;
		// indexOf finds the first column holding each choice, and headerOk guarantees uniqueness
		// after OK. If no column chose fractional humidity, the percent column is used with a
		// multiplier of 0.01, so a reading of 85 becomes 0.85.
		int idTime = dataModel.headerIndex.indexOf(1);
		int idTeta = dataModel.headerIndex.indexOf(2);
		int idFi = dataModel.headerIndex.indexOf(3);
		if (idFi < 0) {
			idFi = dataModel.headerIndex.indexOf(4);
			rhmult = 0.01;
		}
		return tfs.getAsClimateData(idTime, idTeta, idFi, rhmult);
	}
	
	public Double[] getMinima() {
		double rhmult = 1.0;
		Double[] data = new Double[3];
		
		int idTime = dataModel.headerIndex.indexOf(1);
		int idTeta = dataModel.headerIndex.indexOf(2);
		int idFi = dataModel.headerIndex.indexOf(3);
		if (idFi < 0) {
			idFi = dataModel.headerIndex.indexOf(4);
			rhmult = 0.01;
		}
		// Entries follow the order time, temperature, humidity, and only humidity is scaled, so a
		// percent column with a minimum of 40 yields 0.4.
		List<Double> v = tfs.getMinima();
		data[0] = v.get(idTime);
		data[1] = v.get(idTeta);
		data[2] = v.get(idFi) * rhmult;
		return data;
	}
	
	public Double[] getMaxima() {
		double rhmult = 1.0;
		Double[] data = new Double[3];
		
		int idTime = dataModel.headerIndex.indexOf(1);
		int idTeta = dataModel.headerIndex.indexOf(2);
		int idFi = dataModel.headerIndex.indexOf(3);
		if (idFi < 0) {
			idFi = dataModel.headerIndex.indexOf(4);
			rhmult = 0.01;
		}
		List<Double> v = tfs.getMaxima();
		// Uses the same column lookup as getMinima but reads the scanner's maxima.
		data[0] = v.get(idTime);
		data[1] = v.get(idTeta);
		data[2] = v.get(idFi) * rhmult;
		return data;
	}
	private class DataModel implements TableModel {
		
		/**
		 * Holds one entry per scanned column, all starting at 0 (unused); detection in the dialog
		 * constructor then overwrites some of them.
		 */
		private List<Integer> headerIndex= new ArrayList<Integer>(5);
		/**
		 * A copy of headerItems, used to map a combo box string back to its position.
		 */
		private List<String> header = new ArrayList<String>();

		public DataModel() {
			for (int i = 0; i < tfs.getNumberOfColumns(); i++) {
				headerIndex.add(0);
			}
			for (String item : headerItems) {
				header.add(item);
			}
		}

		@Override
		public void addTableModelListener( TableModelListener l ) { }

		@Override
		public int getRowCount() {
			// Adds one row at the top for the column choices, so model row r shows data row r - 1.
			return tfs.getData().size() + 1;
		}

		@Override
		public int getColumnCount() {
			return tfs.getNumberOfColumns();
		}

		@Override
		public String getColumnName( int columnIndex ) {
			if (columnIndex == 0) { 
				return UnitDescriptions.name(UnitDescriptions.HOUR);
			} else {
				return UnitDescriptions.name(UnitDescriptions.TEMPERATURE) + "\n" +
					   UnitDescriptions.name(UnitDescriptions.RELATIVE_HUMIDITY);
			}
		}

		@Override
		public Class<?> getColumnClass( int columnIndex ) {
			return Double.class;
		}

		@Override
		public boolean isCellEditable( int rowIndex, int columnIndex ) {
			// Every cell is editable, including data cells, whose edits are written back into the
			// scanner's data.
			return true;
		}

		@Override
		public Object getValueAt( int rowIndex, int columnIndex ) {
			try {
				// Cells outside the scanned data, including row 0 where get(-1) throws, show 0.0.
				return tfs.getData().get(rowIndex - 1).get(columnIndex);
			} catch (IndexOutOfBoundsException e) {
				return 0.0;
			}
		}

		@Override
		public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
			if (rowIndex == 0) {
				// The combo box hands back the chosen item's text, and its position in header
				// becomes the column's choice. Text not found in the list leaves the choice
				// unchanged.
				int id = header.indexOf(aValue.toString());
				if (id > -1) {
					headerIndex.set(columnIndex, id);
				}
				return;
			}
			try {
				// Overwrites the scanner's stored value for that cell; an index outside the data
				// is silently ignored.
				tfs.getData().get(rowIndex - 1).set(columnIndex, Double.parseDouble(aValue.toString()));
			} catch (IndexOutOfBoundsException e) {
			}
		}

		@Override
		public void removeTableModelListener( TableModelListener l ) { }
		
	}
}
