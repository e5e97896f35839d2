/*
 * Presents a modal dialog that lists the installed Swing look and feels, with the current one
 * preselected, and returns the user's choice. showDialog builds and centers the dialog, then
 * blocks in setVisible until the dialog is disposed, and reads the list selection afterwards. OK
 * closes with the selection kept; Cancel, the window close button and Escape all clear the
 * selection first, so these paths yield null. The list holds LookAndFeelInfo objects, and a custom
 * renderer shows only their names.
 */
package de.syvalio.post.gui.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Dialog to select the Look And Feel
 *
 */
public class SelectUIDialog extends JDialog {

    /**
     * Generated serial-version UID
     */
    @SuppressWarnings("nls")
    private static final long serialVersionUID = 3401627683057328650L;
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JList<UIManager.LookAndFeelInfo> lookAndFeelList;

    public SelectUIDialog(Frame owner) {
        super(owner);
        setTitle("Look And Feel");

        contentPane = new JPanel();
        contentPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // The same constraints object is reused for every component; GridBagLayout stores a copy
        // on setConstraints, so later changes to c do not affect components already placed.
        c.ipady = 2;

        contentPane.setLayout(layout);
        {
            JLabel label = new JLabel();
            label.setText("Select your preferred Look And Feel");
            contentPane.add(label);
            c.gridy = 0;
            c.gridx = 0;
            // Label and list span all three columns of the button row below.
            c.gridwidth = 3;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            layout.setConstraints(label, c);
        }
        {
            lookAndFeelList = new JList<>();
            JScrollPane scrollPane = new JScrollPane(lookAndFeelList);
            contentPane.add(scrollPane);
            // Only the list row grows vertically, so extra dialog height goes to the list.
            c.weighty = 1;
            c.gridy++;
            c.fill = GridBagConstraints.BOTH;
            layout.setConstraints(scrollPane, c);
        }
         // create empty component as a spacer
        c.gridwidth = 1;
        c.ipady = 8;
        // These insets and this padding stay in c and so also apply to both buttons in the row.
        c.insets.top = 2;
        c.insets.right = 1;
        c.insets.left = 4;
        // Component is abstract, hence the empty anonymous subclass; with weight 1 in column 0 it
        // takes all spare width and pushes OK and Cancel to the right.
        Component spacer = new Component() {
        };
        contentPane.add(spacer);
        c.gridy++;
        c.weighty = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(spacer, c);

        buttonOK = new JButton();
        buttonOK.setText("OK");
        contentPane.add(buttonOK);
        c.gridx++;
        c.weightx = 0;
        // Adds 16 pixels to the button's minimum width.
        c.ipadx = 16;
        layout.setConstraints(buttonOK, c);

        buttonCancel = new JButton();
        buttonCancel.setText("Cancel");
        contentPane.add(buttonCancel);
        c.gridx++;
        c.ipadx = 16;
        layout.setConstraints(buttonCancel, c);

        setContentPane(contentPane);
        setModal(true);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(buttonOK);

        buttonOK.addActionListener(e -> onOK());

        buttonCancel.addActionListener(e -> onCancel());

// call onCancel() when cross is clicked
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

// call onCancel() on ESCAPE
        contentPane.registerKeyboardAction(e -> onCancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        DefaultListModel<UIManager.LookAndFeelInfo> dlm = new DefaultListModel<>();
        UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
        for (UIManager.LookAndFeelInfo anInfo : info) {
            dlm.addElement(anInfo);
        }
        lookAndFeelList.setModel(dlm);
        LookAndFeel laf = UIManager.getLookAndFeel();
        for (UIManager.LookAndFeelInfo anInfo : info) {
            // Matched by display name, ignoring case; if no installed entry matches the active
            // look and feel, nothing is selected and OK returns null.
            if (anInfo.getName().equalsIgnoreCase(laf.getName())) {
                // true scrolls the list so that the preselected entry is visible.
                lookAndFeelList.setSelectedValue(anInfo, true);
                break;
            }
        }
        lookAndFeelList.setCellRenderer(new DefaultListCellRenderer() {

            private static final long serialVersionUID = -8928299867644702114L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // LookAndFeelInfo entries are shown by name rather than by their toString text;
                // any other value falls back to toString.
                String sValue = value.toString();
                if (value instanceof UIManager.LookAndFeelInfo) {
                    UIManager.LookAndFeelInfo laf = (UIManager.LookAndFeelInfo) value;
                    sValue = laf.getName();
                }
                return super.getListCellRendererComponent(list, sValue, index, isSelected, cellHasFocus);
            }
        });

    }

    /**
     * Returns null when nothing is selected.
     */
    UIManager.LookAndFeelInfo getSelectedLookAndFeel() {
        return lookAndFeelList.getSelectedValue();
    }

    private void onOK() {
        // The selection is kept so that showDialog can read it after setVisible returns.
        dispose();
    }

    private void onCancel() {
        lookAndFeelList.clearSelection(); // nothing chosen
        dispose();
    }

    public static UIManager.LookAndFeelInfo showDialog(Frame f, int x, int y) {
        SelectUIDialog dialog = new SelectUIDialog(f);
        dialog.pack();
        // Centers the dialog on (x, y): a 300 by 200 dialog at (200, 200) gets its top left corner
        // at (50, 100).
        dialog.setLocation(x - dialog.getWidth() / 2, y - dialog.getHeight() / 2);
        // show dialog
        dialog.setVisible(true);
        // Reached only after the modal dialog has closed, and read before its components are
        // removed.
        UIManager.LookAndFeelInfo returnValue = dialog.getSelectedLookAndFeel();
        dialog.removeAll();
        dialog.dispose();
        return returnValue;
    }

    public static void main(String[] args) {
        UIManager.LookAndFeelInfo result;
        // Runs the dialog without a real owner frame, prints the chosen entry (null after a
        // cancel) and exits the VM.
        result = SelectUIDialog.showDialog(JOptionPane.getRootFrame(), 200, 200);
        System.out.println("main: " + result);
        System.exit(0);
    }
}
