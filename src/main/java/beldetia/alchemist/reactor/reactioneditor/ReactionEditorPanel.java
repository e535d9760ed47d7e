/*
 * Swing editor page for a list of reaction molecules read from and written to a library file. Its
 * tabs cover the reaction scheme, rule expressions, examples, properties, per-reactant
 * standardizer settings and example testing. One list model backs both the reaction JList and the
 * JComboBox, and each ListableMolecule keeps all edited data as properties of its molecule.
 * Editing follows a save-then-refresh cycle: saveCurrentReactionToList writes the editors back
 * into the item at lastSelected, and refreshPanelInformations reloads the editors from the newly
 * selected item. Open and import read files on a worker thread while the loading flag suppresses
 * that cycle and a timer drives the progress bar. Writes report their outcome as status codes and
 * a FILE_CHANGED property event.
 */
package beldetia.alchemist.reactor.reactioneditor;

import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.configbuilder.AbstractConfigurationReader;
import beldetia.alchemist.configbuilder.ConfigBuilderPanel;
import beldetia.alchemist.configbuilder.ConfigBuilderPanelFactory;
import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.alchemist.configbuilder.ConfigElementFactory;
import beldetia.alchemist.configbuilder.standardizer.StandardizerConfigurationReader;
import beldetia.alchemist.configbuilder.standardizer.StandardizerConfigurationWriter;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooserForJChem;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.alchemist.utils.AlchemistTableSizeConfigurerComponent;
import beldetia.alchemist.utils.ListableMolecule;
import beldetia.alchemist.utils.NumberedComboBoxRenderer;
import beldetia.alchemist.utils.NumberedRenderer;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.reaction.tester.ReactionExampleTester;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.iterator.MoleculeIteratorFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Panel for editing several reaction and library files.
 */
@Deprecated
public class ReactionEditorPanel extends AlchemistPage implements PropertyChangeListener{

	//Events
	private static final String PROPERTY_VALUE_SAVE_REACTION_FILE = "Save Reaction File";
	/**
	 * Value reported in FILE_CHANGED events when the library has no output file, as after creating
	 * a new library or after a failed write.
	 */
	private static final String NO_FILE = "Untitled";

	/**
	 * Property name fired through notifier whenever the library's file changes; the new value is
	 * an absolute path, the path given to setReactionFile, or NO_FILE.
	 */
	public static final String PROPERTY_KEY_FILE_CHANGED = "ReactionEditorPanel_FileChanged";

	/**
	 * Status codes returned by writeReactionFile and interpreted by handleWriteStatus: written,
	 * declined by the user because a scheme is invalid, or an exception while writing.
	 */
	private static final int PROPERTY_VALUE_WRITE_REACTION_FILE_SUCCESS = 0;
	private static final int PROPERTY_VALUE_WRITE_REACTION_FILE_VETO = 1;
	private static final int PROPERTY_VALUE_WRITE_REACTION_FILE_FAILURE = -1;

	/**
	 * Delivers FILE_CHANGED events, with this panel as source, to the listeners passed to the
	 * constructors.
	 */
	private final SwingPropertyChangeSupport notifier = new SwingPropertyChangeSupport(this);

	private static final long serialVersionUID = 3994434556439425010L;

	/**
	 * Key under which the last used directory is read in enterPage and stored persistently in
	 * leavePage.
	 */
	private static final String PROPERTY_KEY_LAST_USED_DIR = "ReactionEditorPanel_LastUsedDir";
	private String lastUsedDir = null;

	/**
	 * Values for the mode field; embedded mode adds the Apply/Cancel button holder below the
	 * content and switches leaveAction and APPLY_ACTION on and off together with the rest of the
	 * panel.
	 */
	public static final int STANDALONE_MODE = 0;
	public static final int EMBEDDED_MODE = 1;

	/**
	 * Command texts sent to leaveAction; APPLY is followed directly by the output File's string
	 * form, so saving to /tmp/lib.mrv sends "Apply/tmp/lib.mrv".
	 */
	public static final String APPLY = "Apply";
	public static final String CANCEL = "Cancel";

	/**
	 * Prefix for names given to new reactions; ADD_REACTION_ACTION appends the lowest number not
	 * already used in the list.
	 */
	private static final String DEFAULT_REACTION_NAME = "New reaction ";

	JPopupMenu fileMenuPopup = new JPopupMenu("File Operations");

	/**
	 * Custom property keys gathered while reading files, kept sorted case-insensitively with no
	 * case-insensitive duplicates and with reserved names left out; handed to the properties panel
	 * once a read finishes.
	 */
	private final List<String> properties = new ArrayList<String>();
	private MSketchPane schemaSketch = null;

	private final UserSettings sketchUserSettings = new UserSettings("ReactionEditorPanel_Marvin.properties");
	private JScrollPane scrlpReactions = null;
	private JList lstReactions = null;
	private JTabbedPane tbdpMain = null;
	private JPanel pnlSchema = null;
	private ReactorPropertyEditorPanel pnlProperties = null;
	private JPanel pnlList = null;
	private JPanel pnlCommand = null;
	private JButton buttApply = null;
	private JButton buttCancel = null;
	private JPanel pnlButtonHolder = null;
	private AlchemistFileChooserForJChem fileChooser = null;
	private JComboBox cmbReactions = null;
	private JPanel pnlCombo = null;
	private JPanel pnlComboSwitch = null;
	private JToggleButton listToggleButton = null;

	private JLabel lblInfo = null;
	private ReactionExampleEditor exampleEditor = null;
	private JTabbedPane pnlRules = null;
	private ReactionRuleEditor ruleEditor = null;
	private JTextField nameField = null;
	/**
	 * One model shared by lstReactions and cmbReactions, so both views always list the same
	 * ListableMolecule items in the same order and an index in one is valid in the other.
	 */
	private DefaultComboBoxModel listModel = new DefaultComboBoxModel();
	private JPopupMenu configurerPopupMenu = null;

	/**
	 * Stays STANDALONE_MODE unless initialize(mode, leaveAction) overwrites it, which happens
	 * before any component is built, so the lazy getters see the final mode.
	 */
	private int mode = STANDALONE_MODE;

	/**
	 * Called when the page is left through Apply or Cancel, and used directly as the Cancel
	 * button's action.
	 */
	protected Action leaveAction = null;
	/**
	 * Format name used by Save; set from the importer after a read, and from the chosen file
	 * filter by Save As and Export.
	 */
	private String currentFormat = null;
	/**
	 * Library file that Save overwrites; null makes Save fall through to Save As and makes Apply
	 * open a file chooser.
	 */
	private File output = null;
	/**
	 * Index of the list item whose data the editors currently hold; -1 means none, and
	 * saveCurrentReactionToList then writes nothing back but only records the current selection.
	 */
	private int lastSelected = -1;

	/**
	 * Progress counters for readReactionFile: maxMolNum is the record count found in the first
	 * pass and currentMolNum the records read in the second; the refresh timer reads both.
	 */
	private int currentMolNum;
	private int maxMolNum;

	private JTextPane testPane;
	private JPanel orderButtonPanel = null;
	private JButton moveSelectionUpButton = null;
	private JButton moveSelectionDownButton = null;
	private JButton orderAlphabeticalAscButton = null;
	private JButton orderAlphabeticalDescButton = null;

	/**
	 * Tab selected before the latest tab change; the change listener uses it to save edits when
	 * the Properties tab is left.
	 */
	private int lastTabIndex = -1;

	private AlchemistTableSizeConfigurerComponent tableSizeConfigurer = null;

	/**
	 * Saves the editors first so the test runs on the reaction as currently edited; with no
	 * selected reaction only the save happens and the test pane keeps its text.
	 */
	private final Action TEST_CURRENT_REACTION_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 8847515115231649760L;

		public void actionPerformed(final ActionEvent e) {
			saveCurrentReactionToList();
			if (getLstReactions().getSelectedValue() != null) {
				Molecule reaction = ((ListableMolecule) getLstReactions().getSelectedValue()).getMolecule();
				getTestPane().setText(ReactionExampleTester.testReactionExamples(reaction, true));
			}
		}
	};

	/**
	 * Saves the current edits, then tests every reaction in list order and shows the report in the
	 * test pane.
	 */
	private final Action TEST_LIBRARY_ACTION = new AbstractAction() {
		private static final long serialVersionUID = -8839426959838912987L;

		public void actionPerformed(final ActionEvent e) {
			saveCurrentReactionToList();
			List<Molecule> reactions = new LinkedList<Molecule>();
			for (int i = 0; i < getListModel().getSize(); i++) {
				reactions.add(((ListableMolecule) getListModel().getElementAt(i)).getMolecule());
			}
			getTestPane().setText(ReactionExampleTester.testReactionExamples(MoleculeIteratorFactory.createMoleculeIterator(reactions)));
		}
	};

	/**
	 * Opens the grid-size popup below the pressed button; enabled only while the Examples tab is
	 * shown.
	 */
	private final Action EXAMPLE_EDITOR_RESIZE_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 7335989167206112344L;

		public void actionPerformed(final ActionEvent e) {
			setGridSize(e);
		}
	};



	private JPanel testPanel = null;
	private final JButton testCurrentReaction = new JButton(TEST_CURRENT_REACTION_ACTION);
	private final JButton testLibrary = new JButton(TEST_LIBRARY_ACTION);
	private JButton exampleEditorResizeButton = null;
	/**
	 * Every 100 ms posts a progress update computed as currentMolNum / (maxMolNum + 1) * 100; for
	 * 3 records read out of 9 that gives 3 / 10 * 100 = 30, and the +1 keeps the divisor above
	 * zero when no records were counted.
	 */
	private Timer loadProgressBarRefreshTimer = new Timer(100,e -> {
		SwingUtilities.invokeLater(() -> {
			updateProgressBar((int) (((float) getCurrentMolNum() / (getMaxMolNum()+1)) * 100f));
		});
	});

	/**
	 * Reorders the properties of every reaction so that keys follow the order shown in the
	 * properties panel, with keys not shown there placed after them.
	 */
	private final Action SORT_LIBRARY_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 7613441568611787319L;

		public void actionPerformed(final ActionEvent e) {
			saveCurrentReactionToList();
			// An empty molecule filled by the properties panel yields the template key order
			// without touching any real reaction.
			Molecule templateMolecule = new Molecule();
			getPnlProperties().setReactionProperties(templateMolecule);
			String[] templateKeys = templateMolecule.properties().getKeys();
			for(int it = 0;it < getListModel().getSize();it++){
				Molecule currentMolecule = ((ListableMolecule) getListModel().getElementAt(it)).getMolecule();
				MPropertyContainer oldProperties = currentMolecule.properties();
				MPropertyContainer orderedProperties = new MPropertyContainer();
				// Keys present in both the template and the reaction are moved into the new
				// container in template order and set to null in the old one, so the next pass
				// only sees the remaining keys.
				for(int i = 0;i < templateKeys.length;i++){
					if(oldProperties.get(templateKeys[i]) != null){
						orderedProperties.set(templateKeys[i], oldProperties.get(templateKeys[i]));
						oldProperties.set(templateKeys[i], null);
					}
				}
				// Remaining keys keep their relative order and go after the template keys; for
				// template [A, B] and a reaction with C, B, A the order becomes A, B, C.
				String[] keysLeft = oldProperties.getKeys();
				for(int j = 0;j < keysLeft.length;j++){
					orderedProperties.set(keysLeft[j], oldProperties.get(keysLeft[j]));
					oldProperties.set(keysLeft[j], null);
				}
				// The reordered values are written back into the reaction's own container, so the
				// ListableMolecule keeps the same molecule object.
				String[] allKeys = orderedProperties.getKeys();
				for(int k = 0;k < allKeys.length;k++){
					oldProperties.set(allKeys[k], orderedProperties.get(allKeys[k]));
				}
			}
		}
	};
	/**
	 * Apply button handler: saves the current edits, writes the whole library and on a successful
	 * write calls leaveAction with APPLY plus the file; NO sends CANCEL and the dialog's Cancel
	 * stays on the page.
	 */
	private final Action APPLY_ACTION = new AbstractAction() {
		private static final long serialVersionUID = -2048415516713231576L;

		public void actionPerformed(final ActionEvent e) {
			saveCurrentReactionToList();
			// With a known output file the overwrite question is asked even though the file is not
			// checked for existence.
			if (getOutput() != null) {
				int leaveOption = JOptionPane.showConfirmDialog(ReactionEditorPanel.this, "File exists. Do You want to Overwrite?", PROPERTY_VALUE_SAVE_REACTION_FILE, JOptionPane.YES_NO_CANCEL_OPTION);
				if (leaveOption == JOptionPane.YES_OPTION) {
					// Posted to run after this handler, so the editors are refreshed once the
					// write and the leave action have been processed.
					SwingUtilities.invokeLater(() -> refreshPanelInformations());
					int status = writeReactionFile(getOutput(), getCurrentFormat());
					if (status == PROPERTY_VALUE_WRITE_REACTION_FILE_SUCCESS) {
						leaveAction.actionPerformed(new ActionEvent(ReactionEditorPanel.this, 0, APPLY + getOutput()));
					}
				} else if (leaveOption == JOptionPane.NO_OPTION) {
					leaveAction.actionPerformed(new ActionEvent(ReactionEditorPanel.this, 0, CANCEL));
				}
			} else if (getFileChooser() != null) {
				getFileChooser().clearChoosableFileFilters();
				getFileChooser().addReactionLibrarySaveFileFilters();
				getFileChooser().setDialogTitle(PROPERTY_VALUE_SAVE_REACTION_FILE);
				final int rVal = getFileChooser().showSaveDialog(ReactionEditorPanel.this);
				if (rVal == JFileChooser.APPROVE_OPTION) {
					setOutput(getFileChooser().getSelectedFile());
					String path = getOutput().getAbsolutePath();
					setLastUsedDir(getFileChooser().getCurrentDirectory().getAbsolutePath());
					String extension = ((MolFileFilter) getFileChooser().getFileFilter()).getExtension();
					// The extension is appended only when the path does not already end with it;
					// "lib" with a filter extension "mrv" becomes "lib.mrv".
					if (!path.endsWith(extension)) {
						path = path + "." + extension;
						setOutput(new File(path));
					}
					if (getOutput().exists()) {
						int leaveOption = JOptionPane.showConfirmDialog(ReactionEditorPanel.this, "File exists. Do You want to Overwrite?", PROPERTY_VALUE_SAVE_REACTION_FILE, JOptionPane.YES_NO_CANCEL_OPTION);
						if (leaveOption == JOptionPane.YES_OPTION) {
							// Writes in the chosen filter's format rather than currentFormat,
							// which this branch leaves unchanged.
							int status = writeReactionFile(getOutput(), ((MolFileFilter) getFileChooser().getFileFilter()).getFormat());
							if (status == PROPERTY_VALUE_WRITE_REACTION_FILE_SUCCESS) {
								leaveAction.actionPerformed(new ActionEvent(ReactionEditorPanel.this, 0, APPLY + getOutput()));
							}
						} else if (leaveOption == JOptionPane.NO_OPTION) {
							leaveAction.actionPerformed(new ActionEvent(ReactionEditorPanel.this, 0, CANCEL));
						}
					} else {
						int status = writeReactionFile(getOutput(), ((MolFileFilter) getFileChooser().getFileFilter()).getFormat());
						if (status == PROPERTY_VALUE_WRITE_REACTION_FILE_SUCCESS) {
							leaveAction.actionPerformed(new ActionEvent(ReactionEditorPanel.this, 0, APPLY + getOutput()));
						}
					}
				}
			}
		}
	};
	/**
	 * Appends an empty reaction named with the first free number and selects it.
	 */
	private final Action ADD_REACTION_ACTION = new AbstractAction() {
		private static final long serialVersionUID = -1668170655229986803L;

		public void actionPerformed(final ActionEvent e) {
			int count = 1;
			for (int i = 0; i < getCmbReactions().getItemCount(); i++) {
				if (getCmbReactions().getItemAt(i).toString().equalsIgnoreCase(DEFAULT_REACTION_NAME + count)) {
					count++;
					// Setting i to -1 restarts the scan after each hit; with "New reaction 1" and
					// "New reaction 2" present in any order, count ends at 3. The name comparison
					// ignores case.
					i = -1;
				}
			}
			ListableMolecule molecule = new ListableMolecule(new Molecule());
			molecule.setName(DEFAULT_REACTION_NAME + count);
			getListModel().addElement(molecule);
			// Selecting the new last item lets the list's selection listener save the previous
			// reaction and load the new one.
			getLstReactions().setSelectedIndex(getListModel().getSize() - 1);
		}
	};
	/**
	 * Removes the selected block after confirmation and selects the item now at the first removed
	 * index, or the one before it when the block was at the end.
	 */
	private final Action REMOVE_REACTION_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 5646945320193118153L;

		public void actionPerformed(final ActionEvent e) {
			int[] selectedIndexes = getLstReactions().getSelectedIndices();
			// The values are taken before removing because each removal shifts the indices of
			// later items.
			Object[] selected = getLstReactions().getSelectedValues();
			if ((selectedIndexes.length > 0) && JOptionPane.showConfirmDialog(ReactionEditorPanel.this, "Delete selected " + (selectedIndexes.length > 1 ? "Reactions" : "Reaction") + " from the list?", "Reaction Editor", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Cleared first so no save triggered while the list changes writes the editors
				// into a shifted or removed index.
				setLastSelected(-1);
				for (int i = 0; i < selected.length; i++) {
					getListModel().removeElement(selected[i]);
				}
				// Example: with 5 items and indices 3 and 4 removed, 3 is not below the new size
				// 3, so index 2 is selected; removing indices 1 and 2 leaves index 1 valid and
				// selects it.
				if (getListModel().getSize() != 0) {
					if (selectedIndexes[0] < getListModel().getSize()) {
						getLstReactions().setSelectedIndex(selectedIndexes[0]);
						getCmbReactions().setSelectedIndex(selectedIndexes[0]);
						setLastSelected(selectedIndexes[0]);
					} else {
						getLstReactions().setSelectedIndex(selectedIndexes[0] - 1);
						getCmbReactions().setSelectedIndex(selectedIndexes[0] - 1);
						setLastSelected(selectedIndexes[0] - 1);
					}
					refreshPanelInformations();
				} else {
					// An emptied list is replaced by a fresh library holding one empty reaction,
					// with no output file.
					SwingUtilities.invokeLater(() -> {
						clearEditor();
						setReactionFile("", 0);
						getCmbReactions().setSelectedIndex(0);
					});
				}
			}
		}
	};
	/**
	 * Opens a library file chosen by the user on a lower-priority worker thread so the event
	 * thread stays free for the progress bar.
	 */
	private final Action OPEN_REACTION_FILE_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 8511826577780552817L;

		public void actionPerformed(final ActionEvent e) {
			if (getFileChooser() != null) {
				getFileChooser().clearChoosableFileFilters();
				getFileChooser().addReactionLibraryOpenFileFilters();
				getFileChooser().setDialogTitle("Open Reaction File");
				int rVal = getFileChooser().showOpenDialog(ReactionEditorPanel.this);
				if (rVal == JFileChooser.APPROVE_OPTION) {
					setLastUsedDir(getFileChooser().getCurrentDirectory().getAbsolutePath());
					Thread thread = new Thread(() -> {
						// setReactionFile replaces the list and resets lastSelected to -1;
						// selecting 0 is queued on the event thread and lastSelected is set to 0
						// to match that selection.
						setReactionFile(getFileChooser().getSelectedFile().getAbsolutePath());
						setSelectedReaction(0);
						setLastSelected(0);
					});
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					thread.start();
				}
			}
		}
	};
	/**
	 * Save: stores the current edits, refreshes the editors, then writes to the output file or
	 * falls back to Save As.
	 */
	private final Action SAVE_REACTION_FILE_ACTION = new AbstractAction() {
		private static final long serialVersionUID = -5489237236610082960L;

		public void actionPerformed(final ActionEvent e) {
			saveCurrentReactionToList();
			refreshPanelInformations();
			saveReactionFile();
		}
	};
	/**
	 * Save As runs later on the event thread, after the action event has been handled.
	 */
	private final Action SAVE_REACTION_FILE_AS_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 6917466982866041344L;

		public void actionPerformed(final ActionEvent e) {
			SwingUtilities.invokeLater(() -> {
				saveCurrentReactionToList();
				refreshPanelInformations();
				saveReactionFileAs();
			});
		}
	};
	/**
	 * Appends the reactions of a chosen file to the current list on a worker thread, keeping the
	 * editors on the reaction that was selected.
	 */
	private final Action IMPORT_REACTIONS_FROM_FILE_ACTION = new AbstractAction() {
		private static final long serialVersionUID = -9193913744578095107L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (getFileChooser() != null) {
				getFileChooser().clearChoosableFileFilters();
				getFileChooser().addReactionLibraryOpenFileFilters();
				getFileChooser().setDialogTitle("Import Reactions from File");
				final int rVal = getFileChooser().showOpenDialog(ReactionEditorPanel.this);
				if (rVal == JFileChooser.APPROVE_OPTION) {
					setLastUsedDir(getFileChooser().getCurrentDirectory().getAbsolutePath());
					Thread thread = new Thread(() -> {
						readReactionFile(getFileChooser().getSelectedFile(), true);
						// The selection index is read after the append, clearing is queued, and
						// setSelectedReaction queues the reselection after it, so the same
						// reaction is selected and reloaded again.
						int selectedReaction = getLstReactions().getSelectedIndex();
						SwingUtilities.invokeLater(() -> getLstReactions().clearSelection());
						setSelectedReaction(selectedReaction);
					});
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					thread.start();
				}
			}
		}
	};
	/**
	 * Saves the current edits and writes only the selected reaction to a file chosen by the user.
	 */
	private final Action EXPORT_REACTIONS_TO_FILE_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 6080582983290529892L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			saveCurrentReactionToList();
			refreshPanelInformations();
			exportReactionToFile();
		}
	};
	/**
	 * Starts a new library holding one empty reaction; confirmation is asked only when the list
	 * has items, since unsaved changes are dropped.
	 */
	private final Action NEW_REACTION_LIBRARY_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 1946432548704198766L;

		public void actionPerformed(final ActionEvent e) {
			if (getListModel().getSize() > 0) {
				if (JOptionPane.showConfirmDialog(ReactionEditorPanel.this, "Are you sure?\nAll unsaved changes will be lost!", "New Reaction File", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					clearEditor();
					setReactionFile("");
				}
			} else {
				clearEditor();
				setReactionFile("");
			}
		}
	};
	/**
	 * Taken from the example editor in initialize, so the toolbar buttons and the tab logic drive
	 * the example editor's own actions.
	 */
	private AbstractAction ADD_EXAMPLE_ACTION;
	private AbstractAction APPLY_EDIT_EXAMPLE_ACTION;
	private AbstractAction CANCEL_EDIT_EXAMPLE_ACTION;
	private AbstractAction REMOVE_EXAMPLE_ACTION;
	private AbstractAction EDIT_EXAMPLE_ACTION;
	private final AbstractAction ADD_PROPERTY_ACTION = new AbstractAction() {
		private static final long serialVersionUID = -4769895469789262137L;

		public void actionPerformed(final ActionEvent e) {
			getPnlProperties().addProperty();
		}
	};
	private final AbstractAction REMOVE_PROPERTY_ACTION = new AbstractAction() {
		private static final long serialVersionUID = 7192275407628311099L;

		public void actionPerformed(final ActionEvent e) {
			getPnlProperties().removeProperty();
		}
	};

	/**
	 * Moves the selected block up one place by taking the item just above it and reinserting it
	 * after the block; selection 2..3 (pos 2, length 2) moves the item at 1 to index 3.
	 */
	protected final AbstractAction SELECTION_UP = new AbstractAction() {
		private static final long serialVersionUID = 8310890280658316114L;

		public void actionPerformed(final ActionEvent e) {
			int pos = getLstReactions().getSelectedIndex();
			int length = getLstReactions().getSelectedIndices().length;
			if (pos > 0) {
				ListableMolecule element = (ListableMolecule) getListModel().getElementAt(pos - 1);
				getListModel().removeElement(element);
				getListModel().insertElementAt(element, pos + length - 1);
				// lastSelected follows the moved block so later saves still land on the reaction
				// whose data the editors show.
				setLastSelected(getLastSelected() - 1);
			}
			// Up is possible only when the block does not start at 0; down only when its last
			// index, selected index + length - 1, is below the last list index.
			SELECTION_UP.setEnabled(getLstReactions().getSelectedIndex() > 0);
			SELECTION_DOWN.setEnabled((getLstReactions().getSelectedIndex() > -1) && ((getLstReactions().getSelectedIndex() + length - 1) < (getLstReactions().getModel().getSize() - 1)));
		}
	};

	/**
	 * Moves the selected block down one place by taking the item just below it and reinserting it
	 * at the block's start; selection 2..3 moves the item at 4 to index 2 and reselects 3..4.
	 */
	protected final AbstractAction SELECTION_DOWN = new AbstractAction() {
		private static final long serialVersionUID = 206597427211792282L;

		public void actionPerformed(final ActionEvent e) {
			int pos = getLstReactions().getSelectedIndex();
			int length = getLstReactions().getSelectedIndices().length;
			if ((pos + length - 1) < (getListModel().getSize() - 1)) {
				ListableMolecule element = (ListableMolecule) getListModel().getElementAt(pos + length);
				getListModel().removeElement(element);
				getListModel().insertElementAt(element, pos);
				setLastSelected(getLastSelected() + 1);
				getLstReactions().setSelectionInterval(pos + 1, pos + length);
			}
			SELECTION_UP.setEnabled(getLstReactions().getSelectedIndex() > 0);
			SELECTION_DOWN.setEnabled((getLstReactions().getSelectedIndex() > -1) && ((getLstReactions().getSelectedIndex() + length - 1) < (getLstReactions().getModel().getSize() - 1)));
		}
	};

	/**
	 * Sorts the reactions by name A to Z; the descending variant below passes true.
	 */
	private final AbstractAction REACTION_ALPHABETIC_ASC = new AbstractAction() {
		private static final long serialVersionUID = 7281607587057283794L;

		public void actionPerformed(final ActionEvent e) {
			sortReactionList(false);
		}
	};

	private final AbstractAction REACTION_ALPHABETIC_DESC = new AbstractAction() {
		private static final long serialVersionUID = 3181615622806887077L;

		public void actionPerformed(final ActionEvent e) {
			sortReactionList(true);
		}
	};

	private JPanel northPanel = null;
	private JToolBar mainToolBar = null;
	private JButton addReactionToolButton = null;
	private JButton removeReactionToolButton = null;
	private JButton openFileToolButton = null;
	private JButton saveFileToolButton = null;
	private JButton saveFileAsToolButton = null;
	private JButton importReactionsToolButton = null;
	private JButton exportReactionToFileToolButton = null;
	private JButton addExampleToolButton = null;
	private JButton applyEditExampleToolButton = null;
	private JButton cancelEditExampleToolButton = null;
	private JButton editExampleToolButton = null;
	private JButton removeExampleToolButton = null;
	private JButton addPropertyToolButton = null;
	private JButton removePropertyToolButton = null;
	private JButton newLibraryToolButton = null;
	private JButton sortLibraryToolButton = null;
	private JPanel northSectionPanel = null;
	private JPanel reactionStandardizationPanel = null;

	/**
	 * Standardizer panels in use: one per reactant when the separate-standardization box is
	 * checked, otherwise a single shared panel at index 0; null when the selected reaction has no
	 * stored standardization.
	 */
	private ConfigBuilderPanel[] configBuilderPanels = null;
	/**
	 * Checked means each reactant has its own standardizer configuration; it is created checked.
	 */
	private JCheckBox separatedConfigBuilders = null;
	/**
	 * Replaced with a new tabbed pane on every getConfigPane call; refreshStandardizationPanel
	 * swaps it in the standardization tab.
	 */
	private JTabbedPane configPane = new JTabbedPane();
	private static final String REACTANT = "reactant";
	/**
	 * True while a file is being read or a selection is being set programmatically;
	 * saveCurrentReactionToList and refreshPanelInformations do nothing while it is set.
	 */
	private boolean loading = false;
	private JPanel contentPanel = null;

	/**
	 * This method creates a ReactionEditorPanel instance.
	 */
	public ReactionEditorPanel() {
		initialize();
	}

	/**
	 * This method creates a ReactionEditorPanel instance with an added
	 * PropertyChangeListener.
	 *
	 * @param listener
	 *            PropertyChangeListener notified of the panel's changes;
	 * @see PropertyChangeListener
	 *
	 */
	public ReactionEditorPanel(final PropertyChangeListener listener) {
		// The listener is registered before initialize so it also receives the FILE_CHANGED event
		// fired while a standalone panel sets up its first empty library.
		notifier.addPropertyChangeListener(listener);
		initialize();
	}

	/**
	 * This method creates a ReactionEditorPanel instance in mode STANDALONE_MODE or
	 * EMBEDDED_MODE, with a leaveAction instance.
	 *
	 * @param mode
	 *            Mode of the ReactionEditorPanel instance;
	 * @param leaveAction
	 *            Action associated with the leaving this page.
	 */
	public ReactionEditorPanel(final int mode, final Action leaveAction) {
		// initialize(mode, leaveAction) stores both before building the components, since several
		// getters branch on mode.
		initialize(mode, leaveAction);
	}

	/**
	 * This method creates a ReactionEditorPanel instance in mode
	 * STANDALONE_MODE or EMBEDDED_MODE, with a leaveAction instance and an added
	 * PropertyChangeListener.
	 *
	 * @param mode
	 *            Mode of the ReactionEditorPanel instance;
	 * @param leaveAction
	 *            Action associated with the leaving this page;
	 * @param listener
	 *            PropertyChangeListener notified of the panel's changes;
	 * @see PropertyChangeListener
	 */
	public ReactionEditorPanel(final int mode, final Action leaveAction, final PropertyChangeListener listener) {
		notifier.addPropertyChangeListener(listener);
		initialize(mode, leaveAction);
	}

	/**
	 * This method initializes the ReactionEditorPanel instance.
	 */
	private void initialize() {
		// Without a file chooser the open, save, import and export actions quietly do nothing.
		try {
			setFileChooser(new AlchemistFileChooserForJChem(true));
		} catch (Exception ex) {
			// The file chooser stays null if it can't be created
		}

		// The example editor must exist before its actions are fetched and before the content
		// panel adds its examples tab.
		setExampleEditor(new ReactionExampleEditor(this));

		ADD_EXAMPLE_ACTION = getExampleEditor().getADD_MOLECULE_ACTION();
		APPLY_EDIT_EXAMPLE_ACTION = getExampleEditor().getAPPLY_MOLECULE_EDIT_ACTION();
		// Apply and Cancel of example editing stay disabled until an Alchemist_Enable event with
		// value false starts an edit.
		APPLY_EDIT_EXAMPLE_ACTION.setEnabled(false);

		CANCEL_EDIT_EXAMPLE_ACTION = getExampleEditor().getCANCEL_MOLECULE_EDIT_ACTION();
		CANCEL_EDIT_EXAMPLE_ACTION.setEnabled(false);

		EDIT_EXAMPLE_ACTION = getExampleEditor().getEDIT_MOLECULE_ACTION();
		REMOVE_EXAMPLE_ACTION = getExampleEditor().getREMOVE_MOLECULE_ACTION();
		// Created before the content panel because the Rules tab is taken from this editor.
		ruleEditor = new ReactionRuleEditor();

		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(545, 315));

		// Building the content panel builds every tab and, in standalone mode, loads an empty
		// library, which disables and re-enables the actions assigned above.
		this.add(getContentPanel(), BorderLayout.CENTER);

		// Builds the reaction list panel without adding it; the list toggle button adds it to the
		// west side on demand.
		getPnlList();

		testCurrentReaction.setText("Test current reaction");
		testLibrary.setText("Test all reactions");
		// Disabled until the Examples tab is selected, where setToolBarButtonStates turns it on.
		EXAMPLE_EDITOR_RESIZE_ACTION.setEnabled(false);

	}

	/**
	 * This method initializes moveSelectionUpButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getMoveSelectionUpButton() {
		if (moveSelectionUpButton == null) {
			moveSelectionUpButton = new JButton(SELECTION_UP);
			moveSelectionUpButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/up.gif"));
			moveSelectionUpButton.setPreferredSize(new Dimension(24, 24));
		}
		return moveSelectionUpButton;
	}

	/**
	 * This method initializes moveSelectionDownButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getMoveSelectionDownButton() {
		if (moveSelectionDownButton == null) {
			moveSelectionDownButton = new JButton(SELECTION_DOWN);
			moveSelectionDownButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/down.gif"));
			moveSelectionDownButton.setPreferredSize(new Dimension(24, 24));
		}
		return moveSelectionDownButton;
	}

	/**
	 * This method initialize orderAlphabeticalAsc
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getOrderAlphabeticalAsc() {
		if (orderAlphabeticalAscButton == null) {
			orderAlphabeticalAscButton = new JButton(REACTION_ALPHABETIC_ASC);
			orderAlphabeticalAscButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/sortlibrary.gif"));
			orderAlphabeticalAscButton.setPreferredSize(new Dimension(24, 24));
		}
		return orderAlphabeticalAscButton;
	}

	/**
	 * The method initializes orderAlphabeticalDesc
	 * @return javax.swing.JButton
	 */
	private JButton getOrderAlphabeticalDesc() {
		if (orderAlphabeticalDescButton == null) {
			orderAlphabeticalDescButton = new JButton(REACTION_ALPHABETIC_DESC);
			orderAlphabeticalDescButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/sortlibrarydesc.gif"));
			orderAlphabeticalDescButton.setPreferredSize(new Dimension(24, 24));
		}
		return orderAlphabeticalDescButton;
	}

	private JPanel getOrderButtonPanel() {
		if (orderButtonPanel == null) {
			// Glue on both sides keeps the four ordering buttons centered above the reaction list.
			orderButtonPanel = new JPanel();
			orderButtonPanel.setLayout(new BoxLayout(orderButtonPanel, BoxLayout.X_AXIS));
			orderButtonPanel.add(Box.createHorizontalGlue());
			orderButtonPanel.add(getMoveSelectionUpButton());
			orderButtonPanel.add(getMoveSelectionDownButton());
			orderButtonPanel.add(getOrderAlphabeticalAsc());
			orderButtonPanel.add(getOrderAlphabeticalDesc());
			orderButtonPanel.add(Box.createHorizontalGlue());
		}
		return orderButtonPanel;
	}

	/**
	 * This method initializes the ReactionEditorPanel instance in mode
	 * STANDALONE_MODE or EMBEDDED_MODE with leave action.
	 *
	 * @param mode
	 *            Mode of the ReactionEditorPanel instance;
	 * @param leaveAction
	 *            Action associated with the leaving this page.
	 */
	private void initialize(final int mode, final Action leaveAction) {
		// Mode and leaveAction are stored before initialize, because the components built there
		// read them.
		this.mode = mode;
		this.leaveAction = leaveAction;
		initialize();
	}

	/**
	 * This method returns true.
	 *
	 * @return True.
	 */
	@Override
	public boolean isCorrect() {
		return true;
	}

	/**
	 * This method returns a scroll panel to display the loaded reaction list.
	 *
	 * @return JScrollPane instance.
	 */
	private JScrollPane getScrlpReactions() {
		if (scrlpReactions == null) {
			scrlpReactions = new JScrollPane();
			// Width capped at 250 so the list column stays narrow when it is shown beside the
			// tabs.
			scrlpReactions.setMaximumSize(new Dimension(250, Short.MAX_VALUE));
			scrlpReactions.setPreferredSize(new Dimension(250, 130));
			scrlpReactions.setViewportView(getLstReactions());
		}
		return scrlpReactions;
	}

	/**
	 * This method returns and initializes the list of loaded reactions.
	 *
	 * @return JList instance.
	 */
	protected JList getLstReactions() {
		if (lstReactions == null) {
			lstReactions = new JList(getListModel());
			// Keeps the combo box on the same index as the list and, when they differ, runs
			// save-then-refresh; the work is posted to the event queue so it runs after the
			// selection change completes.
			lstReactions.addListSelectionListener(e -> SwingUtilities.invokeLater(() -> {
				if (getCmbReactions().getSelectedIndex() != getLstReactions().getSelectedIndex() && getLstReactions().getModel().getSize() != 0) {
					getCmbReactions().setSelectedIndex(getLstReactions().getSelectedIndex());
					saveCurrentReactionToList();
					refreshPanelInformations();
				}
				SELECTION_UP.setEnabled(getLstReactions().getSelectedIndex() > 0);
				// Example: with 5 items and selection 3..4, 3 + 2 - 1 = 4 is not below 4, so
				// moving down is disabled.
				SELECTION_DOWN.setEnabled((getLstReactions().getSelectedIndex() > -1) && ((getLstReactions().getSelectedIndex() + getLstReactions().getSelectedIndices().length - 1) < (getLstReactions().getModel().getSize() - 1)));
			}));
			// A single contiguous interval is required by the move up and down actions, which
			// treat the selection as one block starting at the selected index.
			lstReactions.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			lstReactions.setCellRenderer( new NumberedRenderer(lstReactions.getCellRenderer()));
		}
		return lstReactions;
	}

	/**
	 * This method initializes the Test tab panel and returns it.
	 * @return The Test tab panel.
	 */
	private JPanel getTestPanel() {
		if (testPanel == null) {
			testPanel = new JPanel(new BorderLayout());
			JPanel buttonHolderPanel = new JPanel();
			buttonHolderPanel.setLayout(new BoxLayout(buttonHolderPanel, BoxLayout.X_AXIS));
			buttonHolderPanel.add(testCurrentReaction);
			buttonHolderPanel.add(testLibrary);
			setTestPane(new JTextPane());
			getTestPane().setEditable(false);
			JScrollPane scrollPane = new JScrollPane(getTestPane());
			testPanel.add(buttonHolderPanel, BorderLayout.SOUTH);
			testPanel.add(scrollPane, BorderLayout.CENTER);
		}
		return testPanel;
	}

	/**
	 * This method sets the toolBarButtons states according to the selected tab page.
	 */
	protected void setToolBarButtonStates() {
		// Tab indices follow the addTab order in getTbdpMain: 2 is Examples and 3 is Properties;
		// editing and removing need a selected example or property.
		final int index = tbdpMain.getSelectedIndex();
		ADD_EXAMPLE_ACTION.setEnabled(index == 2);
		EDIT_EXAMPLE_ACTION.setEnabled(index == 2 && getExampleEditor().isExampleSelected());
		REMOVE_EXAMPLE_ACTION.setEnabled(index == 2 && getExampleEditor().isExampleSelected());
		EXAMPLE_EDITOR_RESIZE_ACTION.setEnabled(index == 2);
		ADD_PROPERTY_ACTION.setEnabled(index == 3);
		REMOVE_PROPERTY_ACTION.setEnabled(index == 3 && getPnlProperties().isPropertySelected());
		SORT_LIBRARY_ACTION.setEnabled(index == 3);
	}

	/**
	 * This method returns the main JTabbedPane of ReactionEditorPanel instance.
	 *
	 * @return The main JTabbedPane of ReactionEditorPanel instance.
	 */
	protected JTabbedPane getTbdpMain() {
		if (tbdpMain == null) {
			tbdpMain = new JTabbedPane();
			// Each tab change updates panel visibility and tool states, rebuilds the
			// standardization tab when it is entered, and saves plus reloads when the Properties
			// tab (index 3) is left.
			tbdpMain.addChangeListener(e -> {
				getTbdpMain().requestFocus();
				setTabVisibility(getTbdpMain().getSelectedIndex());
				setToolBarButtonStates();
				if (getTbdpMain().getSelectedIndex() == 4) {
					refreshStandardizationPanel();
				}
				// Saving on leaving Properties puts the edited property table into the reaction
				// before another tab reads it.
				if (getLastTabIndex() == 3) {
					saveCurrentReactionToList();
					refreshPanelInformations();
				}

				// Recorded last so the next change can tell which tab was left.
				setLastTabIndex(getTbdpMain().getSelectedIndex());
			});
			tbdpMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			tbdpMain.addTab("Scheme", null, getPnlSchema(), null);
			tbdpMain.addTab("Rules", null, getPnlRules(), null);
			tbdpMain.addTab("Examples", null, getExampleEditor().getExamplePanel(), null);
			tbdpMain.addTab("Properties", null, getPnlProperties(), null);
			tbdpMain.addTab("Reactant standardization", null, getReactionStandardizationPanel(), null);
			tbdpMain.addTab("Test", null, getTestPanel(), null);
			tbdpMain.setFont(new Font("SansSerif", Font.PLAIN, 12));
		}
		return tbdpMain;
	}

	/**
	 * This method sets the visibility states of ReactionEditorPanel instance's
	 * data editing panels.
	 *
	 * @param selectedTabIndex
	 *            Index of the selected tab page.
	 */
	protected void setTabVisibility(final int selectedTabIndex) {
		// Index order must match the tabs added in getTbdpMain.
		getPnlSchema().setVisible(selectedTabIndex == 0);
		getPnlRules().setVisible(selectedTabIndex == 1);
		getExampleEditor().getExamplePanel().setVisible(selectedTabIndex == 2);
		getPnlProperties().setVisible(selectedTabIndex == 3);
		getReactionStandardizationPanel().setVisible(selectedTabIndex == 4);
		getTestPanel().setVisible(selectedTabIndex == 5);
	}

	/**
	 * This method returns panel to edit the chemical scheme part of reactions.
	 *
	 * @return JPanel instance.
	 */
	private JPanel getPnlSchema() {
		if (pnlSchema == null) {
			pnlSchema = new JPanel();
			pnlSchema.setLayout(new BorderLayout());
			sketchUserSettings.setCheckerConfigFileName("ReactionEditorPanel_MarvinSketch_checkerconfig.xml");
			// The sketch's settings persist in sketchUserSettings, which leavePage saves.
			schemaSketch = new MSketchPane(sketchUserSettings);
			schemaSketch.setParams("implicitH=off");
			schemaSketch.setAutoScale(true);
			schemaSketch.setValenceErrorVisible(true);

			pnlSchema.add(schemaSketch, BorderLayout.CENTER);
			pnlSchema.add(getPnlCommand(), BorderLayout.SOUTH);
			pnlSchema.add(getNamePanel(), BorderLayout.NORTH);
		}
		return pnlSchema;
	}

	/**
	 * The method creates the name editor panel and returns it.
	 * @return The name editor panel.
	 */
	private JPanel getNamePanel() {
		// Builds a new panel on each call; only getPnlSchema calls it, once.
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		JLabel nameLabel = new JLabel("Reaction name: ");
		namePanel.add(nameLabel);
		namePanel.add(getNameField());
		return namePanel;
	}

	/**
	 * This method returns the JTextField for editing reaction name.
	 *
	 * @return JTextField instance.
	 */
	protected JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField();
			// Every text change renames the selected reaction at once, so the list and combo show
			// the new name while typing.
			nameField.getDocument().addDocumentListener(new DocumentListener() {

				public void changedUpdate(final DocumentEvent e) {
					handleChange();
				}

				public void insertUpdate(final DocumentEvent e) {
					handleChange();
				}

				public void removeUpdate(final DocumentEvent e) {
					handleChange();
				}

				private void handleChange() {
					JList reactionList = getLstReactions();
					ListableMolecule reaction = (ListableMolecule) reactionList.getSelectedValue();
					if (reaction != null) {
						// A blank or whitespace-only name is stored as "[empty name]"; other names
						// are trimmed.
						reaction.setName(getNameField().getText().trim().equalsIgnoreCase("") ? "[empty name]" : getNameField().getText().trim());
						updateUI();
					}
				}
			});
		}
		return nameField;
	}

	/**
	 * This method returns the properties editor panel.
	 *
	 * @return Properties editor panel.
	 */
	protected ReactorPropertyEditorPanel getPnlProperties() {
		if (pnlProperties == null) {
			pnlProperties = new ReactorPropertyEditorPanel();
			// This panel listens to the properties editor so selection and row changes there
			// update the toolbar and the properties table.
			pnlProperties.notifier.addPropertyChangeListener(this);
		}
		return pnlProperties;
	}

	/**
	 * This method initializes the list of loaded reactions and returns the list's JPanel container.
	 *
	 * @return JPanel instance.
	 */
	protected JPanel getPnlList() {
		if (pnlList == null) {
			pnlList = new JPanel();
			pnlList.setLayout(new BorderLayout());
			pnlList.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			pnlList.add(getScrlpReactions(), BorderLayout.CENTER);
			pnlList.add(getOrderButtonPanel(), BorderLayout.NORTH);
		}
		return pnlList;
	}

	/**
	 * This method returns the JPanel instance with the Apply and Cancel buttons.
	 *
	 * @return JPanel instance.
	 */
	private JPanel getPnlCommand() {
		if (pnlCommand == null) {
			pnlCommand = new JPanel();
			pnlCommand.setLayout(new BorderLayout());
			pnlCommand.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			pnlCommand.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			if (mode == STANDALONE_MODE) {
				pnlCommand.add(getPnlButtonHolder(), BorderLayout.EAST);
			}
		}
		return pnlCommand;
	}

	/**
	 * This method returns the Apply button.
	 *
	 * @return Button instance.
	 */
	private JButton getButtApply() {
		if (buttApply == null) {
			buttApply = new JButton(APPLY_ACTION);
			buttApply.setText(APPLY);
		}
		return buttApply;
	}

	/**
	 * This method returns the Cancel button.
	 *
	 * @return Button instance.
	 */
	private JButton getButtCancel() {
		if (buttCancel == null) {
			buttCancel = new JButton(leaveAction);
			buttCancel.setText(CANCEL);
		}
		return buttCancel;
	}

	/**
	 * This method returns The panel containing the Apply and Cancel buttons.
	 *
	 * @return Panel with buttons.
	 */
	private JPanel getPnlButtonHolder() {
		if (pnlButtonHolder == null) {
			pnlButtonHolder = new JPanel();
			// The inner getPnlButtonHolder call returns the field assigned on the line above, so
			// it does not recurse.
			pnlButtonHolder.setLayout(new BoxLayout(getPnlButtonHolder(), BoxLayout.X_AXIS));
			if (mode == EMBEDDED_MODE) {
				pnlButtonHolder.add(getButtApply(), null);
				pnlButtonHolder.add(getButtCancel(), null);
			}
		}
		return pnlButtonHolder;
	}

	/**
	 * This method checks whether a property name is a reserved Beldetia
	 * property.
	 *
	 * @param propertyName
	 *            Property name to be checked;
	 * @see Properties#BELDETIA_RESERVED_PROPERTIES
	 * @return Return true if the property is reserved.
	 */
	public static boolean isReservedProperty(final String propertyName) {
		// Linear, case-insensitive search of the reserved name list that stops at the first match.
		boolean reserved = false;
		int i = 0;
		while ((i < Properties.BELDETIA_RESERVED_PROPERTIES.length) && (!reserved)) {
			if (propertyName.equalsIgnoreCase(Properties.BELDETIA_RESERVED_PROPERTIES[i])) {
				reserved = true;
			} else {
				i++;
			}
		}
		return reserved;
	}

	/**
	 * This method checks whether an array of property name contains
	 * non-reserved Beldetia property.
	 *
	 * @param propKeys
	 *            String array to be checked;
	 * @see Properties#BELDETIA_RESERVED_PROPERTIES
	 * @return Return true if at least one property is not reserved.
	 */
	public static boolean hasCustomProperty(final String[] propKeys) {
		// Returns true at the first non-reserved key; an empty array gives false.
		for (int i = 0; i < propKeys.length; i++) {
			if (!isReservedProperty(propKeys[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method calls writeReactionFile and handle the operation's result status.
	 *
	 * @param oldOutput Old value of the output file.
	 * @param newOutput New value of the output file.
	 * @param format File format of the output file.
	 */
	protected void writeReactionFile(final File oldOutput,final File newOutput, final String format) {
		// Writes the file, then updates output and listeners according to the returned status.
		int status = writeReactionFile(newOutput, format);
		handleWriteStatus(oldOutput, status);
	}

	/**
	 * This method handles the results of writing the reaction file and fire an event.
	 * @param oldOutput Old output file.
	 * @param status Result of the save operation.
	 */
	private void handleWriteStatus(final File oldOutput, final int status) {
		// Failure forgets the output file and reports NO_FILE; success reports the output path; a
		// veto puts back the output that was in use before the save.
		if (status == PROPERTY_VALUE_WRITE_REACTION_FILE_FAILURE) {
			setOutput(null);
			notifier.firePropertyChange(PROPERTY_KEY_FILE_CHANGED, null, NO_FILE);
		} else if (status == PROPERTY_VALUE_WRITE_REACTION_FILE_SUCCESS) {
			notifier.firePropertyChange(PROPERTY_KEY_FILE_CHANGED, null, getOutput().getAbsolutePath());
		} else if (status == PROPERTY_VALUE_WRITE_REACTION_FILE_VETO) {
			setOutput(oldOutput);
		}
	}

	/**
	 * This method writes the whole loaded list of reactions to a file.
	 *
	 * @param fileToWrite Output file to write to.
	 * @param format File format of the output file.
	 * @return 0 if there is no errors, 1 if the save was rejected and -1 if there are errors.
	 */
	protected int writeReactionFile(final File fileToWrite, final String format) {
		// do some sanity checking on the reactions
		for (int i = 0; i < getListModel().getSize(); i++) {
			// Each reaction whose molecule gives no reaction object raises its own warning; one NO
			// cancels the whole save before any file is opened, while YES moves on to the next
			// reaction.
			if (RxnMolecule.getReaction(((ListableMolecule) getListModel().getElementAt(i)).getMolecule()) == null) {
				int option = JOptionPane.showConfirmDialog(this, "WARNING: Your reaction scheme is invalid at reaction #" + (i + 1) + ".\n Invalid reactions schemes can cause several problems until correction!\n Do you really want to save the library?", "Warning!", JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.NO_OPTION) {
					return PROPERTY_VALUE_WRITE_REACTION_FILE_VETO;
				}
			}
		}

		// The stream is closed by try-with-resources as well; an exception anywhere shows an error
		// dialog and returns the failure status.
		try (FileOutputStream ostream = new FileOutputStream(fileToWrite)) {
			final MolExporter exporter = new MolExporter(ostream, format);
			for (int i = 0; i < getListModel().getSize(); i++) {
				exporter.write(((ListableMolecule) getListModel().getElementAt(i)).getMolecule());
			}
			exporter.close();
			ostream.close();
		} catch (final Exception e) {
			AlchemistErrorDialog.showError("Error when writing file", e);
			return PROPERTY_VALUE_WRITE_REACTION_FILE_FAILURE;
		}
		return PROPERTY_VALUE_WRITE_REACTION_FILE_SUCCESS;
	}

	/**
	 * This method writes the currently selected reaction of the list to a file.
	 *
	 * @param fileToExport Output file to write to.
	 * @param format File format of the output file.
	 */
	private void exportReactionFile(final File fileToExport, final String format) {
		// Exports only the selected list item; an error is shown in a dialog and nothing is
		// returned to the caller.
		try (FileOutputStream ostream = new FileOutputStream(fileToExport)) {
			final MolExporter exporter = new MolExporter(ostream, format);

			exporter.write(((ListableMolecule) lstReactions.getSelectedValue()).getMolecule());
			exporter.close();
			ostream.close();
		} catch (Exception e) {
			AlchemistErrorDialog.showError("Error when writing file", e);
		}

	}

	/**
	 * This method loads a reaction or library file.
	 *
	 * @param fileToRead Input file to work with.
	 * @param appendToList If true, loaded reactions will be added to the existing list.
	 */
	protected void readReactionFile(final File fileToRead, final boolean appendToList) {
		// An empty file is ignored before any UI change, so the list and loading state stay as
		// they were.
		if (fileToRead.length() == 0) {
			return;
		}

		MolImporter importer = null;
		// The label lets a file with no records leave the try early while the finally block still
		// restores the UI.
		mainLogic:try {
			// UI changes are posted to the event thread, since this method runs on a worker thread
			// when called from open or import.
			SwingUtilities.invokeLater(() -> {
				setLoading(true);
				setEnabled(false);
				setBottomTextVisible(true);
				showProgressBar("Loading...");
				getLoadProgressBarRefreshTimer().start();
			});

			setMaxMolNum(0);
			// First pass counts the records by skipping them, giving the total the progress bar
			// divides by.
			importer = new MolImporter(fileToRead, "");
			while (importer.skipRecord()) {
				setMaxMolNum(getMaxMolNum() + 1);
			}

			// With zero records the current list is kept, since it is cleared only after this
			// check.
			if(getMaxMolNum() == 0){
				break mainLogic;
			}

			// Without append the editor is cleared on the event thread, and the wait makes sure
			// the clear finishes before new items are added.
			if (!appendToList) {
				SwingUtilities.invokeAndWait(this::clearEditor);
			}
			setCurrentMolNum(0);
			// The importer is reopened so the second pass reads from the first record.
			importer.close();
			importer = new MolImporter(fileToRead, "");

			Molecule mol = importer.read();
			while (mol != null) {
				ListableMolecule item = new ListableMolecule(mol);
				// Each item is added on the event thread, and waiting keeps the list order equal
				// to the file order.
				SwingUtilities.invokeAndWait(() -> getListModel().addElement(item));
				// Insertion keeps properties sorted: for [ALPHA, GAMMA] and key "beta", ALPHA
				// sorts before it so j becomes 1, GAMMA sorts after it so it is inserted at 1; a
				// key "gamma" matches GAMMA and is skipped.
				for (int i = 0; i < mol.getPropertyCount(); i++) {
					// Sorted insert

					// Check whether the current property does not
					// exist and supplant it to the good position
					boolean exists = false;
					boolean found = false;
					int j = 0;
					while ((j < properties.size()) && (!exists) && (!found)) {
						if ((properties.get(j)).equalsIgnoreCase(mol.getPropertyKey(i))) {
							exists = true;
						} else if (properties.get(j).compareToIgnoreCase(mol.getPropertyKey(i)) > 0) {
							found = true;
						} else {
							j++;
						}
					}
					if ((!exists) && (!isReservedProperty(mol.getPropertyKey(i)))) {
						properties.add(j, mol.getPropertyKey(i));
					}
				}

				mol = importer.read();
				// Counted after each read so the timer reports records loaded so far.
				setCurrentMolNum(getCurrentMolNum() + 1);
			}
			setCurrentMolNum(0);
			// The file's detected format becomes the format Save uses later.
			setCurrentFormat(importer.getFormat());
			importer.close();
			SwingUtilities.invokeLater(() -> getPnlProperties().setPropertyKeys(properties));
		} catch (IOException | InterruptedException | InvocationTargetException ex) {
			SwingUtilities.invokeLater(this::clearEditor);
			AlchemistErrorDialog.showError("Error occurred while opening file", ex);
			if(importer != null){
				try{
					importer.close();
				}catch (IOException closeEx) {
					importer = null;
					AlchemistErrorDialog.showError("Error occurred while closing file. Resource can be locked");
				}
			}
		} finally {
			// Closing failures are ignored here because the reading result is already decided.
			try{
				if(importer != null){
					importer.close();
				}
			}catch(IOException ex){
				// Close failures are ignored
			}
			// Posted after all earlier UI updates from this read, so the progress bar is hidden
			// and the panel re-enabled last.
			SwingUtilities.invokeLater(() -> {
				setLoading(false);
				getLoadProgressBarRefreshTimer().stop();
				hideProgressBar();
				setBottomTextVisible(false);
				setEnabled(true);
			});
		}
	}

	/**
	 * This method Clears all information in the editor.
	 */
	protected void clearEditor() {
		// Resets every editor and the list; selecting tab 0 fires the tab change listener, which
		// saves first if the Properties tab was the last one.
		schemaSketch.setMol(new Molecule());
		getListModel().removeAllElements();
		properties.clear();
		getPnlProperties().clearTable();
		ruleEditor.clearAll();
		getExampleEditor().refreshInformations(null);
		getNameField().setText("");
		getTbdpMain().setSelectedIndex(0);
		getTestPane().setText("");
	}

	/**
	 * This method saves the information from the editor to the selected internal molecule representation.
	 */
	protected void saveCurrentReactionToList() {
		// Writes the editors' state into the item at lastSelected, then records the list's current
		// selection as the new lastSelected; must run before refreshPanelInformations loads
		// another reaction, or the edits are lost.
		if (!isLoading()) {
			Molecule lastEdited = schemaSketch.getMol();
			// The sketch's current molecule is stored as the reaction itself; all other data is
			// attached to it as properties.
			if (lastEdited == null) {
				lastEdited = schemaSketch.getMol() == null ? new RxnMolecule() : schemaSketch.getMol();
			}
			if (getLastSelected() != -1) {
				// Properties
				getPnlProperties().setReactionProperties(lastEdited);

				// Rules
				lastEdited.setProperty("REACTIVITY", !ruleEditor.getReactivity().equalsIgnoreCase("") ? ruleEditor.getReactivity().trim() : null);
				// Empty reactivity, exclude and selectivity rules are stored as null, while
				// explanations and tolerance are stored trimmed even when empty.
				lastEdited.setProperty("EXPLAIN_REACTIVITY", ruleEditor.getReactivityExplanation().trim());
				lastEdited.setProperty("EXCLUDE", !ruleEditor.getExclude().equalsIgnoreCase("") ? ruleEditor.getExclude().trim() : null);
				lastEdited.setProperty("EXPLAIN_EXCLUDE", ruleEditor.getExcludeExplanation().trim());
				lastEdited.setProperty("SELECTIVITY", !ruleEditor.getSelectivity().equalsIgnoreCase("") ? ruleEditor.getSelectivity().trim() : null);
				lastEdited.setProperty("EXPLAIN_SELECTIVITY", ruleEditor.getSelectivityExplanation().trim());
				lastEdited.setProperty("TOLERANCE", ruleEditor.getTolerance().trim());
				lastEdited.setProperty("EXPLAIN_TOLERANCE", ruleEditor.getToleranceExplanation().trim());

				// Name
				lastEdited.setProperty("NAME", getCmbReactions().getItemAt(getLastSelected()).toString().trim());

				// Reaction standardization
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// With one shared standardizer the first panel's configuration is stored as it is;
				// otherwise the per-reactant configurations are merged into a single text.
				if ((!separatedConfigBuilders.isSelected()) && (configBuilderPanels != null)) {
					StandardizerConfigurationWriter writer = new StandardizerConfigurationWriter(outputStream);
					try {
						writer.writeConfiguration(configBuilderPanels[0].getConfiguration());
						outputStream.flush();
					} catch (IOException e) {
						AlchemistErrorDialog.showError("Error when saving standardizer configuration", e);
					}
					lastEdited.setProperty("STANDARDIZATION", outputStream.toString());
				} else {
					String[][] groupnameArray = getGroupnameArray();
					if ((groupnameArray != null) && (configBuilderPanels != null) && (configBuilderPanels.length > 0)) {
						List<ConfigElement> configItems = new ArrayList<ConfigElement>();
						ConfigElement[] items;
						// Each element is tagged with its reactant group; elements of the second
						// panel get "reactant2", which refreshPanelInformations uses to load them
						// back into the second panel.
						for (int i = 0; i < configBuilderPanels.length; i++) {
							items = configBuilderPanels[i].getConfiguration();
							for (int j = 0; j < items.length; j++) {
								items[j].addGroup(REACTANT + (i + 1));
								configItems.add(items[j]);
							}
						}
						StandardizerConfigurationWriter writer = new StandardizerConfigurationWriter(outputStream);
						try {
							writer.writeConfiguration(configItems.toArray(new ConfigElement[0]));
							outputStream.flush();
						} catch (IOException e) {
							AlchemistErrorDialog.showError("Error when merging and saving standardizer configuration", e);
						}
						lastEdited.setProperty("STANDARDIZATION", outputStream.toString());
					}
				}

				// Example reactions
				Molecule[] exampleMolecules = getExampleEditor().getMolecules();
				// The properties panel takes the example molecules before they are stored, keeping
				// the two views in step.
				getPnlProperties().setExampleProperties(exampleMolecules);
				if (exampleMolecules.length != 0) {
					// Examples are stored as one multi-record text in the EXAMPLE property;
					// without examples the property is set to null.
					final ByteArrayOutputStream examples = new ByteArrayOutputStream();
					MolExporter exporter;
					try {
						exporter = new MolExporter(examples, "mrv");
						for (int i = 0; i < exampleMolecules.length; i++) {
							exporter.write(exampleMolecules[i]);
						}
						exporter.close();
					} catch (Exception e) {
						AlchemistErrorDialog.showError(e);
					}
					lastEdited.setProperty("EXAMPLE", examples.toString());
				} else {
					lastEdited.setProperty("EXAMPLE", null);
				}

				// Chemical scheme is saved directly
				((ListableMolecule) getListModel().getElementAt(getLastSelected())).setMolecule(lastEdited);
				// Keeps the combo box on the list's index after the item's molecule has been
				// replaced.
				cmbReactions.setSelectedIndex(lstReactions.getSelectedIndex());
			}
			// Runs even when nothing was saved, so the first call after a reset starts tracking
			// the current selection.
			setLastSelected(lstReactions.getSelectedIndex());
		}
	}

	/**
	 * This method refreshes the informations in the editor based off the internal molecule representation.
	 */
	protected void refreshPanelInformations() {
		// Loads the selected reaction's molecule and properties into the scheme, rules,
		// standardizer, examples, properties and name editors; with no selection the scheme,
		// examples and properties are emptied.
		if (!isLoading()) {
			if (lstReactions.getSelectedIndex() != -1) {
				// Set up reaction
				Molecule mol = ((ListableMolecule) lstReactions.getSelectedValue()).getMolecule();
				// The sketch shows the stored molecule object itself, which
				// saveCurrentReactionToList later reads back through getMol.
				schemaSketch.setMol(mol);

				// Set up reaction rules
				ruleEditor.setExclude(mol.getProperty("EXCLUDE"));
				ruleEditor.setExcludeExplanation(mol.getProperty("EXPLAIN_EXCLUDE"));
				ruleEditor.setReactivity(mol.getProperty("REACTIVITY"));
				ruleEditor.setReactivityExplanation(mol.getProperty("EXPLAIN_REACTIVITY"));
				ruleEditor.setSelectivity(mol.getProperty("SELECTIVITY"));
				ruleEditor.setSelectivityExplanation(mol.getProperty("EXPLAIN_SELECTIVITY"));
				ruleEditor.setTolerance(mol.getProperty("TOLERANCE"));
				ruleEditor.setToleranceExplanation(mol.getProperty("EXPLAIN_TOLERANCE"));

				// Load standardizer properties
				if (mol.getProperty("STANDARDIZATION") != null) {
					// Standardizer panels are loaded only when the molecule is a valid reaction.
					RxnMolecule reaction = RxnMolecule.getReaction(mol);
					if (reaction != null) {
						// Create config panels if necessary
						if ((configBuilderPanels == null) || (configBuilderPanels.length < reaction.getReactantCount())) {
							// New panels are created only when there are fewer than reactants; if
							// creation fails part way, the error is shown and the rest stay null.
							configBuilderPanels = new ConfigBuilderPanel[reaction.getReactantCount()];
							int i = 0;
							try {
								for (; i < configBuilderPanels.length; i++) {
									configBuilderPanels[i] = ConfigBuilderPanelFactory.createStandardizerPanel();
									configBuilderPanels[i].setIgnoreMissingLicense(true);
								}
							} catch (Exception e) {
								AlchemistErrorDialog.showError("Could not load standardization for reaction", e);
							}
						}
						// Read the configuration for each reactant
						String standardization = mol.getProperty("STANDARDIZATION");
						if (standardization == null) {
							standardization = "";
						}
						// The loop stops at the first null panel; each panel reads the whole
						// stored text but only the default group and its own "reactantN" group.
						for (int i = 0; i < reaction.getReactantCount() && configBuilderPanels[i] != null; i++) {
							InputStream inputStream = new ByteArrayInputStream(standardization.getBytes());
							AbstractConfigurationReader reader = new StandardizerConfigurationReader(
									new ConfigElementFactory(ConfigBuilderPanelFactory.DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH), inputStream);
							configBuilderPanels[i].readConfiguration(reader, new String[] { "", REACTANT + (i + 1) });
						}
					}
				} else {
					// Without a stored configuration the panels are dropped, so getConfigPane
					// builds fresh ones for this reaction.
					configBuilderPanels = null;
				}

				// Load reaction examples
				getExampleEditor().refreshInformations(mol);

				// Load reaction properties
				getPnlProperties().refreshInformations(mol, getExampleEditor().getMolecules());

				// Load standardizer panel
				refreshStandardizationPanel();

				// Reset name field
				if (getLstReactions().getSelectedValue() != null) {
					// Setting the field fires its document listener, which writes the same name
					// back into the selected item.
					getNameField().setText(getLstReactions().getSelectedValue().toString());
				}

				// Reset test pane
				getTestPane().setText("");
			} else {
				// Nothing is selected: the editors are emptied, while rules and name keep their
				// previous text.
				schemaSketch.setMol(new Molecule());
				getExampleEditor().clearInformations();
				getPnlProperties().clearTable();
				refreshStandardizationPanel();
			}
		}
	}

	/**
	 * This method returns a combo box for easier views.
	 *
	 * @return Combo box containing the list of reactions.
	 */
	protected JComboBox getCmbReactions() {
		if (cmbReactions == null) {
			cmbReactions = new JComboBox(getListModel());
			cmbReactions.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
			cmbReactions.setPreferredSize(new Dimension(250, 20));
			// Mirrors a combo selection into the list and runs save-then-refresh when the two
			// indices differ, in the same way as the list listener.
			cmbReactions.addItemListener(e -> SwingUtilities.invokeLater(() -> {
				if (getLstReactions().getSelectedIndex() != getCmbReactions().getSelectedIndex() && getLstReactions().getModel().getSize() != 0) {
					getLstReactions().setSelectedIndex(getCmbReactions().getSelectedIndex());
					saveCurrentReactionToList();
					refreshPanelInformations();
				}
			}));
			cmbReactions.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(final KeyEvent event) {
					// Enter ends in-place editing and renames the selected reaction to the typed
					// text, also copying it into the name field.
					if (event.getKeyCode() == KeyEvent.VK_ENTER) {
						getCmbReactions().setEditable(false);
						int selected = getCmbReactions().getSelectedIndex();
						ListableMolecule molecule = ((ListableMolecule) getListModel().getElementAt(selected));
						String newName = (String) getCmbReactions().getEditor().getItem();
						molecule.setName(newName);
						getNameField().setText(newName);
						updateUI();
					} else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
						// Escape and focus loss leave editing without taking the typed text, but
						// still save the current reaction.
						getCmbReactions().setEditable(false);
						saveCurrentReactionToList();
						updateUI();
					}
				}
			});
			cmbReactions.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(final FocusEvent event) {
					getCmbReactions().setEditable(false);
					saveCurrentReactionToList();
					updateUI();
				}
			});
			cmbReactions.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(final MouseEvent event) {
					// A double left click turns the combo box editable for in-place renaming.
					if (event.getButton() == MouseEvent.BUTTON1) {
						if (event.getClickCount() > 1) {
							getCmbReactions().setEditable(true);
						}
					}
				}
			});
			cmbReactions.setRenderer(new NumberedComboBoxRenderer(cmbReactions.getRenderer(),cmbReactions));
		}
		return cmbReactions;
	}

	/**
	 * This method initializes the panel containing the ComboBox and the collapsible panel
	 * for easier navigation. Returns the panel.
	 *
	 * @return The panel.
	 */
	private JPanel getPnlCombo() {
		if (pnlCombo == null) {
			pnlCombo = new JPanel();
			pnlCombo.setLayout(new BorderLayout());
			pnlCombo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			pnlCombo.add(getCmbReactions(), BorderLayout.WEST);
			pnlCombo.add(getPnlComboSwitch(), BorderLayout.CENTER);

		}
		return pnlCombo;
	}

	/**
	 * This method returns a panel which controls the toggle button and that information label.
	 * @return The panel.
	 */
	private JPanel getPnlComboSwitch() {
		if (pnlComboSwitch == null) {
			setLblInfo(new JLabel());
			getLblInfo().setText("Select a reaction");
			getLblInfo().setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			pnlComboSwitch = new JPanel();
			pnlComboSwitch.setLayout(new BorderLayout());
			pnlComboSwitch.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			pnlComboSwitch.add(getListToggleButton(), BorderLayout.WEST);
			pnlComboSwitch.add(getLblInfo(), BorderLayout.CENTER);

		}
		return pnlComboSwitch;
	}

	/**
	 * This method initializes the toggle button for collapsing the panel containing the list of reactions.
	 * @return The toggle button.
	 */
	protected JToggleButton getListToggleButton() {
		if (listToggleButton == null) {
			listToggleButton = new JToggleButton();
			listToggleButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/down.gif"));
			listToggleButton.addActionListener(e -> {
				if (getListToggleButton().isSelected()) {
					// Selected shows the reaction list at the west side of this panel; the combo
					// box is then disabled and the info label hidden, since the list takes over
					// navigation.
					add(getPnlList(), BorderLayout.WEST);
					getListToggleButton().setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/up.gif"));
				} else {
					remove(getPnlList());
					getListToggleButton().setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/down.gif"));
				}
				getLblInfo().setVisible(!(getListToggleButton().isSelected()));
				getCmbReactions().setEnabled(!(getListToggleButton().isSelected()));
				updateUI();
			});
		}
		return listToggleButton;
	}

	/**
	 * This method returns the rule editor panel.
	 *
	 * @return The rule editor panel.
	 */
	private JTabbedPane getPnlRules() {
		if (pnlRules == null) {
			pnlRules = ruleEditor.getRuleEditor();
		}
		return pnlRules;
	}

	/**
	 * This method gets the last used directory name.
	 *
	 * @see beldetia.alchemist.AlchemistPage#enterPage(beldetia.alchemist.utils.AlchemistState)
	 */
	@Override
	public void enterPage(final AlchemistState state) {
		// Restores the last used directory from the state and points the file chooser to it only
		// when it still exists as a directory.
		setLastUsedDir((String) state.getProperty(PROPERTY_KEY_LAST_USED_DIR));
		if (getLastUsedDir() != null) {
			if (getFileChooser() != null) {
				File lastFile = new File(getLastUsedDir());
				if (lastFile.isDirectory()) {
					getFileChooser().setCurrentDirectory(new File(getLastUsedDir()));
				}
			}
		}
	}

	/**
	 * This method saves the sketch settings and stores the last used directory property.
	 *
	 * @see beldetia.alchemist.AlchemistPage#leavePage(beldetia.alchemist.utils.AlchemistState)
	 */
	@Override
	public void leavePage(final AlchemistState state) {
		try {
			// Saves the sketch settings; a failure is ignored so the directory is still stored.
			sketchUserSettings.save("Save");
		} catch (IOException ex) {
			// Do nothing
		}
		state.setPersistentProperty(PROPERTY_KEY_LAST_USED_DIR, getLastUsedDir());
	}

	/**
	 * This method load the reactions from a file.
	 * @param path Path to the file to load.
	 */
	public void setReactionFile(final String path) {
		// A non-empty path replaces the list with the file's reactions, reading on the calling
		// thread; an empty path starts a new library with one reaction named "empty reaction" and
		// no output file.
		setLastSelected(-1);
		if (!"".equalsIgnoreCase(path)) {
			setOutput(new File(path));
			readReactionFile(getOutput(), false);
		} else {
			// The panel is disabled and re-enabled around the change, which also resets the tool
			// actions through setEnabled.
			setEnabled(false);
			setLastSelected(0);
			ListableMolecule molecule = new ListableMolecule(new Molecule());
			molecule.setName("empty reaction");
			getListModel().addElement(molecule);
			setLoading(false);
			setEnabled(true);
			setOutput(null);
			setSelectedReaction(0);
		}
		// Reports the path as given, or NO_FILE for an empty path; listeners see this before any
		// posted selection is applied.
		notifier.firePropertyChange(PROPERTY_KEY_FILE_CHANGED, null, "".equals(path) ? NO_FILE : path);
	}

	/**
	 * This method loads the a reaction from a file and and selects a given reaction.
	 *
	 * @param path Path to the file to load.
	 * @param selectedIndex Reaction to select from the loaded reactions.
	 */
	public void setReactionFile(final String path, final int selectedIndex) {
		// The selection is posted after the load and any event-thread work it has queued, then the
		// editors are filled from that reaction.
		setReactionFile(path);
		SwingUtilities.invokeLater(() -> {
			setLoading(true);
			getLstReactions().setSelectedIndex(selectedIndex);
			setLoading(false);
			refreshPanelInformations();
		});
	}

	/**
	 * This method selects a reaction from the list and refreshes the informations on the editor.
	 *
	 * @param index Index of the selected reaction.
	 */
	public void setSelectedReaction(final int index) {
		// loading is true only while the index is set, then refreshPanelInformations loads the
		// selected reaction; lastSelected is left for the caller to set.
		SwingUtilities.invokeLater(() -> {
			setLoading(true);
			getLstReactions().setSelectedIndex(index);
			setLoading(false);
			refreshPanelInformations();

		});
	}

	/**
	 * This method returns the panel on the north side containing the combo box and the toolBar.
	 *
	 * @return The panel on the north side.
	 */
	private JPanel getNorthPanel() {
		if (northPanel == null) {
			northPanel = new JPanel();
			northPanel.setLayout(new BorderLayout());
			northPanel.add(getPnlCombo(), BorderLayout.CENTER);
			northPanel.add(getMainToolBar(), BorderLayout.NORTH);
		}
		return northPanel;
	}

	/**
	 * This method creates and returns the toolBar.
	 *
	 * @return The toolBar.
	 */
	private JToolBar getMainToolBar() {
		// Buttons are grouped as file, reaction, example and property operations; each takes its
		// enabled state from its action.
		if (mainToolBar == null) {
			mainToolBar = new JToolBar();
			mainToolBar.setFloatable(false);
			mainToolBar.setRollover(true);

			mainToolBar.add(getNewLibraryToolButton());
			mainToolBar.add(getOpenFileToolButton());
			mainToolBar.add(getSaveFileToolButton());
			mainToolBar.add(getSaveFileAsToolButton());

			mainToolBar.addSeparator();
			mainToolBar.add(getAddReactionToolButton());
			mainToolBar.add(getRemoveReactionToolButton());
			mainToolBar.add(getImportReactionsToolButton());
			mainToolBar.add(getExportReactionToFileToolButton());

			mainToolBar.addSeparator();
			mainToolBar.add(getAddExampleToolButton());
			mainToolBar.add(getEditExampleToolButton());
			mainToolBar.add(getRemoveExampleToolButton());
			mainToolBar.add(getSetExampleGridSizeToolButton());
			mainToolBar.add(getApplyEditExampleToolButton());
			mainToolBar.add(getCancelEditExampleToolButton());

			mainToolBar.addSeparator();
			mainToolBar.add(getAddPropertyToolButton());
			mainToolBar.add(getRemovePropertyToolButton());
			mainToolBar.add(getSortLibraryToolButton());
		}
		return mainToolBar;
	}

	/**
	 * This method initializes the addReaction toolBar button.
	 *
	 * @return The addReaction button.
	 */
	private JButton getAddReactionToolButton() {
		if (addReactionToolButton == null) {
			addReactionToolButton = new JButton(ADD_REACTION_ACTION);
			addReactionToolButton.setToolTipText("Add New Reaction to Library");
			addReactionToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/addreaction.gif")));
		}
		return addReactionToolButton;
	}

	/**
	 * This method initializes the removeReaction toolBar button.
	 *
	 * @return The removeReaction button.
	 */
	private JButton getRemoveReactionToolButton() {
		if (removeReactionToolButton == null) {
			removeReactionToolButton = new JButton(REMOVE_REACTION_ACTION);
			removeReactionToolButton.setToolTipText("Remove Reaction from Library");
			removeReactionToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/removereaction.gif")));
		}
		return removeReactionToolButton;
	}

	/**
	 * This method initializes the openFile toolBar button.
	 *
	 * @return The openFile button.
	 */
	private JButton getOpenFileToolButton() {
		if (openFileToolButton == null) {
			openFileToolButton = new JButton(OPEN_REACTION_FILE_ACTION);
			openFileToolButton.setToolTipText("Open Reaction Library");
			openFileToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/opendocument.gif")));
		}
		return openFileToolButton;
	}

	/**
	 * This method initializes the saveFile toolBar button.
	 *
	 * @return The saveFile button.
	 */
	private JButton getSaveFileToolButton() {
		if (saveFileToolButton == null) {
			saveFileToolButton = new JButton(SAVE_REACTION_FILE_ACTION);
			saveFileToolButton.setToolTipText("Save Current Library");
			saveFileToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/savedocument.gif")));
		}
		return saveFileToolButton;
	}

	/**
	 * This method initializes the saveAs toolBar button.
	 * @return The saveAs button.
	 */
	private JButton getSaveFileAsToolButton() {
		if (saveFileAsToolButton == null) {
			saveFileAsToolButton = new JButton(SAVE_REACTION_FILE_AS_ACTION);
			saveFileAsToolButton.setToolTipText("Save Library As...");
			saveFileAsToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/savedocumentas.gif")));
		}
		return saveFileAsToolButton;
	}

	/**
	 * This method initializes the importReactions toolBar button.
	 *
	 * @return The importReactions button.
	 */
	private JButton getImportReactionsToolButton() {
		if (importReactionsToolButton == null) {
			importReactionsToolButton = new JButton(IMPORT_REACTIONS_FROM_FILE_ACTION);
			importReactionsToolButton.setToolTipText("Import Reactions from File...");
			importReactionsToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/importreaction.gif")));
		}
		return importReactionsToolButton;
	}

	/**
	 * This method initializes the exportReactionsToFile toolBar button.
	 *
	 * @return The exportReactionsToFile button.
	 */
	private JButton getExportReactionToFileToolButton() {
		if (exportReactionToFileToolButton == null) {
			exportReactionToFileToolButton = new JButton(EXPORT_REACTIONS_TO_FILE_ACTION);
			exportReactionToFileToolButton.setToolTipText("Export current reaction to File...");
			exportReactionToFileToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/exportreaction.gif")));
		}
		return exportReactionToFileToolButton;
	}

	/**
	 * This method initializes the addExample toolBar button.
	 *
	 * @return The addExample button.
	 */
	private JButton getAddExampleToolButton() {
		if (addExampleToolButton == null) {
			addExampleToolButton = new JButton(ADD_EXAMPLE_ACTION);
			addExampleToolButton.setToolTipText("Add new Example to current Reaction");
			addExampleToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/addexample.gif")));
		}
		return addExampleToolButton;
	}

	/**
	 * This method initializes the applyEditExample toolBar button.
	 *
	 * @return The applyEditExample button.
	 */
	private JButton getApplyEditExampleToolButton() {
		if (applyEditExampleToolButton == null) {
			applyEditExampleToolButton = new JButton(APPLY_EDIT_EXAMPLE_ACTION);
			applyEditExampleToolButton.setToolTipText("Apply example editing");
			applyEditExampleToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/accept.gif")));
		}
		return applyEditExampleToolButton;
	}

	/**
	 * This method initializes the cancelEditExample toolBar button.
	 *
	 * @return The cancelEditExample button.
	 */
	private JButton getCancelEditExampleToolButton() {
		if (cancelEditExampleToolButton == null) {
			cancelEditExampleToolButton = new JButton(CANCEL_EDIT_EXAMPLE_ACTION);
			cancelEditExampleToolButton.setToolTipText("Cancel example editing");
			cancelEditExampleToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/cancel.gif")));
		}
		return cancelEditExampleToolButton;
	}

	/**
	 * This method initializes the editExample toolBar button.
	 *
	 * @return The editExample button.
	 */
	private JButton getEditExampleToolButton() {
		if (editExampleToolButton == null) {
			editExampleToolButton = new JButton(EDIT_EXAMPLE_ACTION);
			editExampleToolButton.setToolTipText("Edit selected Example");
			editExampleToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/editexample.gif")));
		}
		return editExampleToolButton;
	}

	/**
	 * This method initializes the removeExample toolBar button.
	 *
	 * @return The removeExample button.
	 */
	private JButton getRemoveExampleToolButton() {
		if (removeExampleToolButton == null) {
			removeExampleToolButton = new JButton(REMOVE_EXAMPLE_ACTION);
			removeExampleToolButton.setToolTipText("Delete selected Example from current Reaction");
			removeExampleToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/removeexample.gif")));
		}
		return removeExampleToolButton;
	}

	/**
	 * This method initializes the setExampleGridSize toolBar button.
	 *
	 * @return The setExampleGridSize button.
	 */
	private JButton getSetExampleGridSizeToolButton() {
		if (exampleEditorResizeButton == null) {
			exampleEditorResizeButton = new JButton(EXAMPLE_EDITOR_RESIZE_ACTION);
			exampleEditorResizeButton.setToolTipText("Set up examples grid size");
			exampleEditorResizeButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/setgridsize.gif")));
		}
		return exampleEditorResizeButton;
	}

	/**
	 * This method initializes the newLibrary toolBar button.
	 *
	 * @return The newLibrary button.
	 */
	private JButton getNewLibraryToolButton() {
		if (newLibraryToolButton == null) {
			newLibraryToolButton = new JButton(NEW_REACTION_LIBRARY_ACTION);
			newLibraryToolButton.setToolTipText("Create a new Reaction Library");
			newLibraryToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/newdocument.gif")));
		}
		return newLibraryToolButton;
	}

	/**
	 * This method initializes the addProperty toolBar button.
	 *
	 * @return The addProperty button.
	 */
	private JButton getAddPropertyToolButton() {
		if (addPropertyToolButton == null) {
			addPropertyToolButton = new JButton(ADD_PROPERTY_ACTION);
			addPropertyToolButton.setToolTipText("Add new Property");
			addPropertyToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/addproperty.gif")));
		}
		return addPropertyToolButton;
	}

	/**
	 * This method initializes the removeProperty toolBar button.
	 *
	 * @return The removeProperty button.
	 */
	private JButton getRemovePropertyToolButton() {
		if (removePropertyToolButton == null) {
			removePropertyToolButton = new JButton(REMOVE_PROPERTY_ACTION);
			removePropertyToolButton.setToolTipText("Remove selected Property");
			removePropertyToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/removeproperty.gif")));
		}
		return removePropertyToolButton;
	}

	/**
	 * This method initializes the toolBar button for sorting the properties.
	 *
	 * @return The button.
	 */
	private JButton getSortLibraryToolButton() {
		if (sortLibraryToolButton == null) {
			sortLibraryToolButton = new JButton(SORT_LIBRARY_ACTION);
			sortLibraryToolButton.setToolTipText("Sort all reactions' properties as current's order");
			sortLibraryToolButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/toolbar/sortlibrary.gif")));
		}
		return sortLibraryToolButton;
	}

	/**
	 * This method reacts to the changes of the sub-panels and refreshes the ToolBar button states.
	 *
	 * @see PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(final PropertyChangeEvent evt) {
		// Reacts to events from the properties panel, the example editor and this panel's tab
		// pane; apart from the selection events, each branch assumes a reaction is selected.
		if (evt.getPropertyName().equals("ReactorPropertyEditorPanel_SelectionChanged")) {
			setToolBarButtonStates();
		} else if (evt.getPropertyName().equals("Alchemist_Enable") &&
				evt.getNewValue().equals(Boolean.TRUE)) {
			// Alchemist_Enable true ends example editing: the panel is re-enabled, then the
			// example Apply and Cancel are disabled after enablePanel has run.
			setEnabled(true);
			APPLY_EDIT_EXAMPLE_ACTION.setEnabled(false);
			CANCEL_EDIT_EXAMPLE_ACTION.setEnabled(false);
			Molecule mol = ((ListableMolecule) lstReactions.getSelectedValue()).getMolecule();
			getPnlProperties().refreshInformations(mol, getExampleEditor().getMolecules());
			tbdpMain.updateUI();
		} else if (evt.getPropertyName().equals("Alchemist_Enable") &&
				evt.getNewValue().equals(Boolean.FALSE)) {
			// Alchemist_Enable false starts example editing: everything else is disabled and only
			// the example Apply and Cancel stay on.
			setEnabled(false);
			APPLY_EDIT_EXAMPLE_ACTION.setEnabled(true);
			CANCEL_EDIT_EXAMPLE_ACTION.setEnabled(true);
			Molecule mol = ((ListableMolecule) lstReactions.getSelectedValue()).getMolecule();
			getPnlProperties().refreshInformations(mol, getExampleEditor().getMolecules());
			tbdpMain.updateUI();
		} else if (evt.getPropertyName().equals("ReactionExampleEditor_ExampleAdded") ||
					evt.getPropertyName().equals("ReactionExampleEditor_ExampleEdited")) {
			Molecule mol = ((ListableMolecule) lstReactions.getSelectedValue()).getMolecule();
			getPnlProperties().refreshInformations(mol, getExampleEditor().getMolecules());
		} else if (evt.getPropertyName().equalsIgnoreCase("selectedIndex")) {
			setToolBarButtonStates();
		}

		// Row additions, removals and reordering in the properties panel reload its table from the
		// selected reaction and its examples.
		if (evt.getPropertyName().equals("Added") ||
			evt.getPropertyName().equals("Removed") ||
			evt.getPropertyName().equals("OrderChanged")) {
			getPnlProperties().refreshInformations(((ListableMolecule) lstReactions.getSelectedValue()).getMolecule(), getExampleEditor().getMolecules());
		}
	}

	/**
	 * This method returns the panel on the north side containing the toolBar
	 * and the left panel.
	 *
	 * @return The panel at the north side containing the toolBar and the left side panel.
	 */
	private JPanel getNorthSectionPanel() {
		if (northSectionPanel == null) {
			northSectionPanel = new JPanel();
			northSectionPanel.setLayout(new BorderLayout());
			northSectionPanel.add(getNorthPanel(), BorderLayout.CENTER);
		}
		return northSectionPanel;
	}

	/**
	 * Displays chooser to select where to save library file.
	 */
	protected void saveReactionFileAs() {
		// Asks for a target file and writes the library there; if the user declines to overwrite
		// an existing file, or the write is vetoed, the previous output file is kept.
		if (getFileChooser() != null) {
			getFileChooser().setDialogTitle(PROPERTY_VALUE_SAVE_REACTION_FILE + " As");
			getFileChooser().clearChoosableFileFilters();
			getFileChooser().addReactionLibrarySaveFileFilters();
			getFileChooser().setSelectedFile(getOutput());
			int rVal = getFileChooser().showSaveDialog(this);
			if (rVal == JFileChooser.APPROVE_OPTION) {
				// The chosen filter's format becomes currentFormat before writing, even if the
				// user later declines to overwrite.
				setCurrentFormat(((MolFileFilter) getFileChooser().getFileFilter()).getFormat());
				File oldOutput = getOutput();
				setOutput(getFileChooser().getSelectedFile());
				String path = getOutput().getAbsolutePath();
				setLastUsedDir(getFileChooser().getCurrentDirectory().getAbsolutePath());
				String extension = ((MolFileFilter) getFileChooser().getFileFilter()).getExtension();

				// Same extension rule as Apply: "lib" with extension "mrv" becomes "lib.mrv".
				if (!path.endsWith(extension)) {
					path = path + "." + extension;
					setOutput(new File(path));
				}

				if (getOutput().exists()) {
					if (JOptionPane.showConfirmDialog(this, "File exists. Do You want to Overwrite?", PROPERTY_VALUE_SAVE_REACTION_FILE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// Passing oldOutput lets handleWriteStatus put it back after a veto.
						writeReactionFile(oldOutput, getOutput(), getCurrentFormat());
					} else {
						setOutput(oldOutput);
					}
				} else {
					writeReactionFile(oldOutput, getOutput(), getCurrentFormat());
				}
			}
		}
	}

	/**
	 * Displays chooser to select a destination file to export the selected reaction.
	 */
	protected void exportReactionToFile() {
		if (getFileChooser() != null) {
			getFileChooser().clearChoosableFileFilters();
			getFileChooser().addReactionLibrarySaveFileFilters();
			getFileChooser().setDialogTitle("Export reaction to file");
			// The reaction name is offered as file name, or "UnnamedReaction" when the name field
			// is blank.
			String fname = getNameField().getText().trim();
			if ("".equals(fname)) {
				fname = "UnnamedReaction";
			}

			// Without an earlier chosen file the suggestion is placed in the user's home
			// directory; otherwise in that file's directory.
			File file = getFileChooser().getSelectedFile();
			if (file == null) {
				file = new File(System.getProperty("user.home"), fname);
			}

			// The name replaces the file part of the previous choice while keeping its directory.
			getFileChooser().setSelectedFile(new File(file.getParentFile().getAbsolutePath() + File.separatorChar + fname));
			int rVal = getFileChooser().showSaveDialog(this);
			if (rVal == JFileChooser.APPROVE_OPTION) {
				setCurrentFormat(((MolFileFilter) getFileChooser().getFileFilter()).getFormat());
				File output = getFileChooser().getSelectedFile();
				String path = output.getAbsolutePath();
				String extension = ((MolFileFilter) getFileChooser().getFileFilter()).getExtension();

				if (!path.endsWith(extension)) {
					path = path + "." + extension;
					output = new File(path);
				}

				if (output.exists()) {
					if (JOptionPane.showConfirmDialog(this, "File exists. Do You want to overwrite?", "Export Reaction to File", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						exportReactionFile(output, getCurrentFormat());
					}
				} else {
					exportReactionFile(output, getCurrentFormat());
				}
			}
		}
	}

	/**
	 * This method calls the writeReactionFile method to overwrite the current file.
	 */
	protected void saveReactionFile() {
		// Overwrites the current output file with the same file as old and new output, so a veto
		// leaves it unchanged; without an output file Save As runs.
		if (getOutput() != null) {
			SwingUtilities.invokeLater(() -> writeReactionFile(getOutput(), getOutput(), getCurrentFormat()));
		} else {
			SwingUtilities.invokeLater(() -> saveReactionFileAs());
		}
	}

	/**
	 * This method initializes the tab panel for reaction standardization.
	 *
	 * @return The tab panel for reaction standardization.
	 */
	private JPanel getReactionStandardizationPanel() {
		if (reactionStandardizationPanel == null) {
			reactionStandardizationPanel = new JPanel();
			reactionStandardizationPanel.setLayout(new BorderLayout());
			// The checkbox rebuilds the configuration tabs whenever it is toggled.
			separatedConfigBuilders = new JCheckBox("Different standardization for reactants");
			separatedConfigBuilders.addActionListener(e -> refreshStandardizationPanel());
			separatedConfigBuilders.setSelected(true);
			reactionStandardizationPanel.add(separatedConfigBuilders, BorderLayout.NORTH);
			reactionStandardizationPanel.add(getConfigPane(), BorderLayout.CENTER);
		}
		return reactionStandardizationPanel;
	}

	/**
	 * This method returns the panel for single or multiple reactant
	 * standardization.
	 *
	 * @return The panel for reaction standardization.
	 */
	private JTabbedPane getConfigPane() {
		// Builds a new tabbed pane of standardizer panels for the reaction shown in the sketch,
		// reusing existing panels where possible, and stores the resulting panels in
		// configBuilderPanels.
		ConfigBuilderPanel[] newBuilders;

		configPane = new JTabbedPane();
		// A sketch that is not a valid reaction gives an empty pane and leaves configBuilderPanels
		// unchanged.
		RxnMolecule reaction = RxnMolecule.getReaction(schemaSketch.getMol());
		if (reaction == null) {
			return configPane;
		}

		try {
			if (!separatedConfigBuilders.isSelected()) {
				// In shared mode only the first existing panel is kept, so unchecking the box
				// drops the other reactants' panels.
				if ((configBuilderPanels != null) && (configBuilderPanels.length > 0) && (configBuilderPanels[0] != null)) {
					newBuilders = new ConfigBuilderPanel[] { configBuilderPanels[0] };
				} else {
					newBuilders = new ConfigBuilderPanel[] { ConfigBuilderPanelFactory.createStandardizerPanel() };
				}
			} else {
				// In separate mode each reactant gets its existing panel or a new one; for a
				// reaction with 3 reactants and 2 stored panels, only the third panel is created.
				newBuilders = new ConfigBuilderPanel[reaction.getReactantCount()];
				for (int i = 0; i < newBuilders.length; i++) {
					if ((configBuilderPanels != null) && (i < configBuilderPanels.length)) {
						if (configBuilderPanels[i] != null) {
							newBuilders[i] = configBuilderPanels[i];
						} else {
							newBuilders[i] = ConfigBuilderPanelFactory.createStandardizerPanel();
						}
					} else {
						newBuilders[i] = ConfigBuilderPanelFactory.createStandardizerPanel();
					}
				}
			}

			// Assigned before the tabs are built; the tabs are named reactant1, reactant2 and so
			// on, matching the group names used when saving.
			configBuilderPanels = newBuilders;
			for (int i = 0; i < configBuilderPanels.length; i++) {
				configPane.addTab(REACTANT + (i + 1), configBuilderPanels[i]);
			}

		} catch (Exception e) {
			AlchemistErrorDialog.showError(e);
		}
		return configPane;
	}

	/**
	 * This method refreshes the reactant standardization tab panel.
	 */
	protected void refreshStandardizationPanel() {
		// The old pane is swapped for a freshly built one; this needs the standardization tab to
		// exist already.
		reactionStandardizationPanel.remove(configPane);
		reactionStandardizationPanel.add(getConfigPane(), BorderLayout.CENTER);
		reactionStandardizationPanel.updateUI();
	}

	/**
	 * This method returns the array of groupnames.
	 *
	 * @return Array of groupnames.
	 */
	private String[][] getGroupnameArray() {
		// Gives one group name per reactant, reactant1 up to reactantN, or null when the sketch is
		// not a valid reaction.
		RxnMolecule reaction = RxnMolecule.getReaction(schemaSketch.getMol());
		if (reaction == null) {
			return null;
		}
		String[][] groupnameArray = new String[reaction.getReactantCount()][];
		for (int i = 0; i < groupnameArray.length; i++) {
			groupnameArray[i] = new String[] { REACTANT + (i + 1) };
		}
		return groupnameArray;
	}

	/**
	 * This method disables all the buttons and controls on the panels.
	 */
	private void disablePanel() {
		// Disables navigation, editing and every tool action; leaveAction and Apply are included
		// only in embedded mode.
		schemaSketch.setEnabled(false);

		getCmbReactions().setEnabled(false);

		getLstReactions().setEnabled(false);
		getListToggleButton().setEnabled(false);

		getTbdpMain().setEnabled(false);
		getNameField().setEnabled(false);

		ADD_EXAMPLE_ACTION.setEnabled(false);
		ADD_PROPERTY_ACTION.setEnabled(false);
		ADD_REACTION_ACTION.setEnabled(false);
		EDIT_EXAMPLE_ACTION.setEnabled(false);
		EXPORT_REACTIONS_TO_FILE_ACTION.setEnabled(false);
		IMPORT_REACTIONS_FROM_FILE_ACTION.setEnabled(false);
		SAVE_REACTION_FILE_ACTION.setEnabled(false);
		SAVE_REACTION_FILE_AS_ACTION.setEnabled(false);
		REMOVE_EXAMPLE_ACTION.setEnabled(false);
		REMOVE_PROPERTY_ACTION.setEnabled(false);
		REMOVE_REACTION_ACTION.setEnabled(false);
		NEW_REACTION_LIBRARY_ACTION.setEnabled(false);
		OPEN_REACTION_FILE_ACTION.setEnabled(false);

		if (mode == EMBEDDED_MODE) {
			leaveAction.setEnabled(false);
			APPLY_ACTION.setEnabled(false);
		}
	}

	/**
	 * This method re-enables all the buttons which are disabled on the panels.
	 */
	private void enablePanel() {
		schemaSketch.setEnabled(true);
		getCmbReactions().setEnabled(true);
		getLstReactions().setEnabled(true);
		getListToggleButton().setEnabled(true);
		getTbdpMain().setEnabled(true);
		getNameField().setEnabled(true);
		ADD_PROPERTY_ACTION.setEnabled(true);
		ADD_REACTION_ACTION.setEnabled(true);
		EXPORT_REACTIONS_TO_FILE_ACTION.setEnabled(true);
		IMPORT_REACTIONS_FROM_FILE_ACTION.setEnabled(true);
		SAVE_REACTION_FILE_ACTION.setEnabled(true);
		SAVE_REACTION_FILE_AS_ACTION.setEnabled(true);
		REMOVE_REACTION_ACTION.setEnabled(true);
		NEW_REACTION_LIBRARY_ACTION.setEnabled(true);
		OPEN_REACTION_FILE_ACTION.setEnabled(true);

		// Example and property actions that depend on the selected tab or item are set from the
		// current tab instead of being switched on unconditionally.
		setToolBarButtonStates();

		if (mode == EMBEDDED_MODE) {
			leaveAction.setEnabled(true);
			APPLY_ACTION.setEnabled(true);
		}
	}

	public void clear() {
		// Resetting the last tab first keeps the switch to tab 0 inside clearEditor from running
		// the leaving-Properties save on an emptied list.
		setLastTabIndex(-1);
		clearEditor();
	}

	public void refresh() {
		// Posted to the event queue, so it runs after pending selection changes.
		SwingUtilities.invokeLater(() -> refreshPanelInformations());
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Routes through enablePanel or disablePanel, so enabling the panel also resets every tool
		// action.
		super.setEnabled(enabled);
		if (enabled) {
			enablePanel();
		} else {
			disablePanel();
		}
	}

	/**
	 * This method returns the main panels.
	 *
	 * @return Main panels.
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getTbdpMain(), BorderLayout.CENTER);
			contentPanel.add(getNorthSectionPanel(), BorderLayout.NORTH);
			// Embedded pages get Apply/Cancel at the bottom; standalone pages start with a new
			// library holding one empty reaction.
			if (mode == EMBEDDED_MODE) {
				contentPanel.add(getPnlButtonHolder(), BorderLayout.SOUTH);
			} else {
				setReactionFile("", 0);
			}
		}
		return contentPanel;
	}

	/**
	 * This method orders the reactions according to their names.
	 *
	 * @param descending
	 *            If true then it orders the names z-a. Otherwise it orders the
	 *            names a-z.
	 */
	protected void sortReactionList(final boolean descending) {
		// The save first puts the current combo name into the reaction's NAME property, which is
		// the sort key.
		saveCurrentReactionToList();
		List<ListableMolecule> itemList = new ArrayList<>(getListModel().getSize());
		for (int i = 0; i < getListModel().getSize(); i++) {
			itemList.add((ListableMolecule) getListModel().getElementAt(i));
		}
		ListableMolecule[] items = itemList.toArray(new ListableMolecule[0]);
		// Compares NAME with String.compareTo, so the order is case-sensitive and uppercase
		// letters sort before lowercase; a missing name counts as empty and sorts first in
		// ascending order.
		Arrays.sort(items, (Object o1,Object o2) ->{
			String name1 = null;
			String name2 = null;
			if (o1 != null) {
				name1 = ((ListableMolecule) o1).getMolecule().getProperty("NAME");
				if (name1 == null) {
					name1 = "";
				}
			}
			if (o2 != null) {
				name2 = (((ListableMolecule) o2).getMolecule()).getProperty("NAME");
				if (name2 == null) {
					name2 = "";
				}
			}
			int c = name1.compareTo(name2);
			if (descending) {
				c *= -1;
			}
			return c;
		});

		// The selected item is found again after sorting by comparing the objects; with
		// lastSelected -1 the model gives null, nothing matches and the list selection is cleared.
		Object selectedElement = getListModel().getElementAt(getLastSelected());
		getListModel().removeAllElements();
		for (int i = 0; i < items.length; i++) {
			getListModel().addElement(items[i]);
			if (items[i].equals(selectedElement)) {
				setLastSelected(i);
			}
		}
		getLstReactions().setSelectedIndex(getLastSelected());
	}

	protected AlchemistTableSizeConfigurerComponent getTableSizeConfigurer() {
		if (tableSizeConfigurer == null) {
			// Applies the chosen column and row counts only while the popup is open, then closes
			// it; counts that did not change are not set again.
			ActionListener listener = e -> {
				if ((getConfigurerPopupMenu() != null) && (getConfigurerPopupMenu().isVisible())) {
					getConfigurerPopupMenu().setVisible(false);
					if (getExampleEditor().moleculeEditor.getColCount() != getTableSizeConfigurer().getCurrentColCount()) {
						getExampleEditor().moleculeEditor.setColCount(getTableSizeConfigurer().getCurrentColCount());
					}
					if (getExampleEditor().moleculeEditor.getRowCount() != getTableSizeConfigurer().getCurrentRowCount()) {
						getExampleEditor().moleculeEditor.setRowCount(getTableSizeConfigurer().getCurrentRowCount());
					}
				}
			};
			// Starts from the example editor's current grid and uses its maximum sizes as the
			// limits.
			tableSizeConfigurer = new AlchemistTableSizeConfigurerComponent(listener, getExampleEditor().moleculeEditor.getRowCount(), getExampleEditor().moleculeEditor.getColCount(), getExampleEditor().moleculeEditor.getMaxRowCount(), getExampleEditor().moleculeEditor.getMaxColCount());
		}
		return tableSizeConfigurer;
	}

	protected JPopupMenu getConfigurerPopupMenu() {
		if (configurerPopupMenu == null) {
			configurerPopupMenu = new JPopupMenu();
			configurerPopupMenu.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
			configurerPopupMenu.add(getTableSizeConfigurer());
		}
		return configurerPopupMenu;
	}

	protected void setGridSize(final ActionEvent e) {
		// The popup opens just below the pressed button after the configurer is set to the
		// editor's current grid size.
		Rectangle bounds = ((JComponent) e.getSource()).getBounds();
		getTableSizeConfigurer().setCurrentColCount(getExampleEditor().moleculeEditor.getColCount());
		getTableSizeConfigurer().setCurrentRowCount(getExampleEditor().moleculeEditor.getRowCount());
		getConfigurerPopupMenu().show((JComponent) e.getSource(), 0, bounds.height);
	}

	/**
	 * @param testPane the testPane to set
	 */
	protected void setTestPane(final JTextPane testPane) {
		this.testPane = testPane;
	}

	/**
	 * @return the testPane
	 */
	protected JTextPane getTestPane() {
		return testPane;
	}

	/**
	 * @param listModel the listModel to set
	 */
	protected void setListModel(final DefaultComboBoxModel listModel) {
		this.listModel = listModel;
	}

	/**
	 * @return the listModel
	 */
	protected DefaultComboBoxModel getListModel() {
		return listModel;
	}

	/**
	 * @param currentMolNum the currentMolNum to set
	 */
	protected void setCurrentMolNum(final int currentMolNum) {
		this.currentMolNum = currentMolNum;
	}

	/**
	 * @return the currentMolNum
	 */
	protected int getCurrentMolNum() {
		return currentMolNum;
	}

	/**
	 * @param maxMolNum the maxMolNum to set
	 */
	protected void setMaxMolNum(final int maxMolNum) {
		this.maxMolNum = maxMolNum;
	}

	/**
	 * @return the maxMolNum
	 */
	protected int getMaxMolNum() {
		return maxMolNum;
	}

	/**
	 * @param output the output to set
	 */
	protected void setOutput(final File output) {
		this.output = output;
	}

	/**
	 * @return the output
	 */
	protected File getOutput() {
		return output;
	}

	/**
	 * @param currentFormat the currentFormat to set
	 */
	protected void setCurrentFormat(final String currentFormat) {
		this.currentFormat = currentFormat;
	}

	/**
	 * @return the currentFormat
	 */
	protected String getCurrentFormat() {
		return currentFormat;
	}

	/**
	 * @param fileChooser the fileChooser to set
	 */
	protected void setFileChooser(final AlchemistFileChooserForJChem fileChooser) {
		this.fileChooser = fileChooser;
	}

	/**
	 * @return the fileChooser
	 */
	protected AlchemistFileChooserForJChem getFileChooser() {
		return fileChooser;
	}

	protected void setLastUsedDir(final String lastUsedDir) {
		this.lastUsedDir = lastUsedDir;
	}

	protected String getLastUsedDir() {
		return lastUsedDir;
	}

	public void setLastSelected(final int lastSelected) {
		this.lastSelected = lastSelected;
	}

	protected int getLastSelected() {
		return lastSelected;
	}

	/**
	 * @param exampleEditor the exampleEditor to set
	 */
	protected void setExampleEditor(final ReactionExampleEditor exampleEditor) {
		this.exampleEditor = exampleEditor;
	}

	/**
	 * @return the exampleEditor
	 */
	protected ReactionExampleEditor getExampleEditor() {
		return exampleEditor;
	}

	/**
	 * @param value the lastTabIndex to set
	 */
	protected void setLastTabIndex(final int value) {
		lastTabIndex = value;
	}

	/**
	 * @return the lastTabIndex
	 */
	protected int getLastTabIndex() {
		return lastTabIndex;
	}

	/**
	 * @param loadProgressBarRefreshTimer the loadProgressBarRefreshTimer to
	 *            set
	 */
	protected void setLoadProgressBarRefreshTimer(final Timer loadProgressBarRefreshTimer) {
		this.loadProgressBarRefreshTimer = loadProgressBarRefreshTimer;
	}

	/**
	 * @return the loadProgressBarRefreshTimer
	 */
	protected Timer getLoadProgressBarRefreshTimer() {
		return loadProgressBarRefreshTimer;
	}

	/**
	 * @param loading the loading to set
	 */
	protected void setLoading(final boolean loading) {
		this.loading = loading;
	}

	/**
	 * @return the loading
	 */
	protected boolean isLoading() {
		return loading;
	}

	/**
	 * @param lblInfo the lblInfo to set
	 */
	protected void setLblInfo(final JLabel lblInfo) {
		this.lblInfo = lblInfo;
	}

	/**
	 * @return the lblInfo
	 */
	protected JLabel getLblInfo() {
		return lblInfo;
	}
}
