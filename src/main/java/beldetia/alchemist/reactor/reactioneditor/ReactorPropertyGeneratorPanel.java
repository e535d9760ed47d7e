/*
 * A Swing panel that lists property names as check boxes. When "Set Properties" is pressed, it
 * passes each ticked name, with the value "GENERATED", to a linked ReactorPropertyEditorPanel.
 * Names come in three ways: through setPropertyKeys, through addPropertyKeys, or through the
 * import button. The import button reads every molecule in a chosen file and collects their
 * property keys in case-insensitive sorted order, leaving out repeats and reserved names. It then
 * merges them in with addPropertyKeys. The "All Properties" box ticks or clears every entry, and
 * the accept button does nothing until setPropEd has supplied an editor panel.
 */
package beldetia.alchemist.reactor.reactioneditor;

import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooserForJChem;
import beldetia.alchemist.utils.CheckBoxList;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@Deprecated
public class ReactorPropertyGeneratorPanel extends JPanel {
	private static final long serialVersionUID = 8064981589949669857L;
	private JScrollPane scrlpPropertyList = null;
	private CheckBoxList lstPropertyList = null;
	private JPanel pnlCommand = null;
	private JButton buttAccept = null;
	private JCheckBox chkAll = null;
	private ReactorPropertyEditorPanel propEd = null;
	private JButton buttImportProperties = null;
	/**
	 * Stays null if the chooser cannot be built in initialize, and then the import button does
	 * nothing when pressed.
	 */
	private AlchemistFileChooserForJChem importFileChooser = null;

	/**
	 * This is the default constructor
	 */
	public ReactorPropertyGeneratorPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(413, 270));
		this.add(getScrlpPropertyList(), BorderLayout.CENTER);
		this.add(getPnlCommand(), BorderLayout.SOUTH);
		// A failure here is swallowed, so the panel still shows without import support.
		try {
			setImportFileChooser(new AlchemistFileChooserForJChem());
		} catch (Exception e) {
		}
	}

	/**
	 * This method initializes scrlpPropertyList	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrlpPropertyList() {
		if (scrlpPropertyList == null) {
			scrlpPropertyList = new JScrollPane();
			scrlpPropertyList.setViewportView(getLstPropertyList());
		}
		return scrlpPropertyList;
	}

	/**
	 * This method initializes lstPropertyList	
	 * 	
	 * @return javax.swing.JList	
	 */
	protected CheckBoxList getLstPropertyList() {
		if (lstPropertyList == null) {
			lstPropertyList = new CheckBoxList();
		}
		return lstPropertyList;
	}

	/**
	 * Replaces the whole list with new, unticked check boxes, one per name in the given order.
	 * Earlier tick states are dropped and repeated names are kept.
	 */
	public void setPropertyKeys(List<String> properties) {
		DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < properties.size(); i++) {
			model.addElement(new JCheckBox(properties.get(i)));
		}
		lstPropertyList.setModel(model);
	}
	
	/**
	 * Keeps the existing check box objects with their tick states and appends each new name. A
	 * name is skipped only if it matches, ignoring case, a name already in the list. Repeats
	 * within properties itself are not checked against each other. Example: list [logP] plus
	 * [LOGP, mw] gives [logP, mw].
	 */
	public void addPropertyKeys(List<String> properties) {
		List<JCheckBox> checkbox = new ArrayList<JCheckBox>();
		for (int i = 0; i < lstPropertyList.getModel().getSize(); i++) {
			checkbox.add((JCheckBox)lstPropertyList.getModel().getElementAt(i));
		}
		for (int i = 0; i < properties.size(); i++) {
			boolean exists = false;
			for (int j = 0; j < lstPropertyList.getModel().getSize(); j++) {
				String name = ((JCheckBox)lstPropertyList.getModel().getElementAt(j)).getText();
				if (name.equalsIgnoreCase(properties.get(i))) {
					exists = true;
				}
			}
			if (!exists) {
				checkbox.add(new JCheckBox(properties.get(i)));
			}
		}
		// Builds a new model from the merged list and swaps it in, so the list shows the appended
		// entries.
		DefaultListModel model = new DefaultListModel();
		Iterator<JCheckBox> iter = checkbox.iterator();
		while (iter.hasNext()) {
			model.addElement(iter.next());
		}
		lstPropertyList.setModel(model);
	}

	/**
	 * This method initializes pnlCommand	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlCommand() {
		// Lays out the check box at column 1, row 0, and the accept button at column 1, row 2. The
		// import button goes at column 4, row 2, on the accept button's row but further right.
		if (pnlCommand == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 4;
			gridBagConstraints3.gridy = 2;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridy = 1;
			pnlCommand = new JPanel();
			pnlCommand.setLayout(new GridBagLayout());
			pnlCommand.add(getChkAllCheckBox(), gridBagConstraints2);
			pnlCommand.add(getButtAccept(), gridBagConstraints1);
			pnlCommand.add(getButtImportProperties(), gridBagConstraints3);
		}
		return pnlCommand;
	}

	/**
	 * This method initializes buttAccept	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtAccept() {
		if (buttAccept == null) {
			buttAccept = new JButton();
			buttAccept.setText("Set Properties");
			// Entries are passed in list order. Unticked entries and a missing editor panel lead
			// to no call at all.
			buttAccept.addActionListener(e -> {
                if (getPropEd() != null) {
                    for (int i = 0; i < getLstPropertyList().getModel().getSize(); i++) {
                        JCheckBox item = (JCheckBox) getLstPropertyList().getModel()
                                .getElementAt(i);
                        if (item.isSelected()) {
                            getPropEd().addProperty(item.getText(), "GENERATED");
                        }
                    }
                }
            });
		}
		return buttAccept;
	}

	/**
	 * This method initializes chkAllCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getChkAllCheckBox() {
		// The box is created once and reused on later calls.
		if (getChkAll() == null) {
			setChkAll(new JCheckBox());
			getChkAll().setText("All Properties");
			// The box's state is pushed onto every item. Because the items are changed directly
			// and no model event fires, the list must be repainted by hand to show the new ticks.
			getChkAll().addActionListener(e -> {
                for (int i = 0; i < getLstPropertyList().getModel().getSize(); i++) {
                    ((JCheckBox) getLstPropertyList().getModel().getElementAt(i))
                            .setSelected(getChkAll().isSelected());
                }
                getLstPropertyList().repaint();
            });
		}
		return getChkAll();
	}

	/**
	 * @param propEd the propEd to set
	 */
	public void setPropEd(ReactorPropertyEditorPanel propEd) {
		this.propEd = propEd;
	}

	/**
	 * This method initializes buttImportProperties	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtImportProperties() {
		if (buttImportProperties == null) {
			buttImportProperties = new JButton();
			buttImportProperties.setText("Import Properties...");
			buttImportProperties.addActionListener(e -> {
                if (getImportFileChooser() != null) {
                    getImportFileChooser().setDialogTitle("Import Properties from File");
                    // A null parent means the dialog is not tied to this panel's window.
                    int rVal = getImportFileChooser().showOpenDialog(null);
                    if (rVal == AlchemistFileChooserForJChem.APPROVE_OPTION) {
                        readPropertiesFromFile(getImportFileChooser().getSelectedFile());
                    }
                }
            });
		}
		return buttImportProperties;
	}
	
	/**
	 * Reads molecules until read returns null. Each key is placed by a linear scan of the sorted
	 * list, and keys reserved by ReactionEditorPanel.isReservedProperty are left out. Any
	 * exception shows an error dialog, and in that case no keys are merged.
	 */
	protected void readPropertiesFromFile(File file) {
		MolImporter importer = null;
		try {
			List<String> properties = new ArrayList<String>();
			importer = new MolImporter(file, "");
			Molecule mol = importer.read();
			while (mol != null) {
				for (int i = 0; i < mol.getPropertyCount(); i++) {
					boolean exists = false;
					boolean found = false;
					int j = 0;
					// The scan stops on a case-insensitive match (the key is skipped) or on the
					// first entry greater than the key (the key is inserted there). Otherwise it
					// runs to the end and the key is appended. Example: [ACT, pKa] with "LogP"
					// moves past ACT, stops at pKa with j=1, and gives [ACT, LogP, pKa].
					while (j < properties.size() && !exists && !found) {
						if (properties.get(j).equalsIgnoreCase(mol.getPropertyKey(i))) {
							exists = true;
						} else if (properties.get(j).compareToIgnoreCase(mol.getPropertyKey(i)) > 0){
							found = true;
						} else {
							j++;
						}
					}
					if (!exists) {
						if (!ReactionEditorPanel.isReservedProperty(mol.getPropertyKey(i))) {
							// Inserting at j keeps the list sorted without ignoring case.
							properties.add(j, mol.getPropertyKey(i));
						}
					}
				}
				mol = importer.read();
			}
			// Merging happens only after the whole file has been read, so a read error part way
			// through adds nothing.
			addPropertyKeys(properties);
		} catch (Exception e) {
			AlchemistErrorDialog.showError("Error when importing properties", e);
		} finally {
			// Runs on success and on failure, and an error while closing is ignored.
			try {
				if (importer != null) {
					importer.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @param importFileChooser the importFileChooser to set
	 */
	protected void setImportFileChooser(AlchemistFileChooserForJChem importFileChooser) {
		this.importFileChooser = importFileChooser;
	}

	/**
	 * @return the importFileChooser
	 */
	protected AlchemistFileChooserForJChem getImportFileChooser() {
		return importFileChooser;
	}

	/**
	 * @param chkAll the chkAll to set
	 */
	protected void setChkAll(JCheckBox chkAll) {
		this.chkAll = chkAll;
	}

	/**
	 * @return the chkAll
	 */
	protected JCheckBox getChkAll() {
		return chkAll;
	}

	/**
	 * @return the propEd
	 */
	protected ReactorPropertyEditorPanel getPropEd() {
		return propEd;
	}
	
}
