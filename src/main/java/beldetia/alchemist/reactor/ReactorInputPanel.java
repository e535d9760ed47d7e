package beldetia.alchemist.reactor;

import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.reactor.reactioneditor.ReactionEditorPanel;
import beldetia.alchemist.utils.AbstractFilterListModel;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooserForJChem;
import beldetia.alchemist.utils.AlchemistGraphicsUtilities;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.alchemist.utils.ListableMolecule;
import beldetia.alchemist.utils.NumberedRenderer;
import beldetia.alchemist.utils.SimpleAlchemistMoleculeView;
import beldetia.formats.MolImporter;
import beldetia.marvin.beans.MSketchPane;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is for receiving information about the reactions to be used for reactor.<br>
 * The user can select a file containing reactions.<br>
 * Reactions can be chosen from among those read in.
 *<br>
 *Accessible state properties:<br>
 * key: {@value #PROPERTY_KEY_RECENT_FILES_PREFIX} (X is between 1 and {@value #NUMBER_OF_RECENT_FILES}) value: type: {@link String} description: The file path of the recently opened reaction file
 * key: {@value #PROPERTY_KEY_REACTION_FILE_NAME} value: type: {@link String} description: The name of the open file (without the whole path)
 * key: {@value #PROPERTY_KEY_REACTION_INDEX} value: type: {@link Integer} description: The index of the selected reaction in the list.
 * key: {@value #PROPERTY_KEY_REACTION_LIST} value: description: The elements of the currently open reaction list.
 * key: {@value #PROPERTY_KEY_REVERSED} value: type: {@link Boolean} description: This is true, if the reactions are in reverse direction.
 * key: {@value #PROPERTY_KEY_REACTION_LAST_USED_DIR} value: type: {@link String} description: The last used directory of a file open dialog.
 * key: {@value #PROPERTY_KEY_REACTION_LAST_USED_REACTION_FILE} value: type: {@link String} description: The last used reaction file.
 * key: {@value #PROPERTY_KEY_SELECTED_REACTION} value: type: {@link Molecule} description: selected reaction.
 * key: {@value #PROPERTY_KEY_SELECTED_REACTION_NAME} value:type: {@link String} description: name of selected reaction as shown in the list.
 * key: {@value #PROPERTY_KEY_PANEL_STATE} value:type: {@link String} possible values: {@value #PANEL_DISABLED}, {@value #PANEL_NORMAL}, {@value #PANEL_EDITOR}, {@value #PANEL_SKETCH}
 *
 */
@Deprecated
public class ReactorInputPanel extends AlchemistPage {

	private static final String PROPERTY_KEY_SERIAL = "serial";

	/**
	 * Caps both the recent-file combo and the RecentFile properties that enterPage reads.
	 */
	private static final int NUMBER_OF_RECENT_FILES = 10;

	/**
	 * The key of the property storing the recently opened reaction files with X being an index starting from 1.<br>
	 * The value is a String: the path of the file
	 */
	public static final String PROPERTY_KEY_RECENT_FILES_PREFIX = "ReactorInputPanel_RecentFile";
	
	
	private final MouseAdapter doubleClickListener = new MouseAdapter(){
		@Override
		public void mouseClicked(MouseEvent e) {
			// Double left click. With a file selected, the editor opens on the selected reaction.
			// Without one, and only in manual mode, the sketcher opens on the first listed
			// reaction or on an empty molecule.
			if(e.getClickCount() == 2 && (e.getButton() == MouseEvent.BUTTON1)) {
				if(getCmbReactionFile().getSelectedItem() != null) {
					SET_STATE_ACTION.actionPerformed(
							new ActionEvent(this, 0, STATE_SHOW_EDITOR_EDIT));
				}
				else {
					if(allowManualMode) {
						getSketchPane().setMol(getLstReactions().getModel().getSize() > 0 ? 
								((ListableMolecule) getLstReactions().getModel().getElementAt(0)).getMolecule() : 
									new Molecule());
						panelState = PANEL_SKETCH;
						((CardLayout) getContentPanel().getLayout()).show(getContentPanel(), PANEL_SKETCH);
						getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, panelState);
					}
				}
			}
		}
	};

	/**
	 * The property key of this property is {@value}.<br>
	 * The type of the property is {@link String}.<br>
	 * The value of this property is the name of the reaction file currently opened.
	 */
	public static final String PROPERTY_KEY_REACTION_FILE_NAME = "ReactorInputPanel_ReactionFileName";

	/**
	 * The property key of this property is {@value}.<br>
	 * The type of the property is {@link Integer}.<br>
	 * The value of this property is the index number (starting from 1) of the selected reaction in the currently open file. 
	 */
	public static final String PROPERTY_KEY_REACTION_INDEX = "ReactorInputPanel_Index";

	/**
	 * The property key of this property is {@value}.<br>
	 * The value of this property is the elements of the reaction list loaded currently.
	 */
	public static final String PROPERTY_KEY_REACTION_LIST = "ReactorInputPanel_ReactionList";

	/**
	 * The property key of this property is {@value}.<br>
	 * The type of the property is {@link Boolean}.<br>
	 * The value of this property is true, if the reactions are in the reverse direction.
	 */
	public static final String PROPERTY_KEY_REVERSED = "ReactorInputPanel_Reversed";

	/**
	 * The property key of this property is {@value}.<br>
	 * The type of the property is {@link String}.<br>
	 * The value of this property is the last used directory.
	 */
	public static final String PROPERTY_KEY_REACTION_LAST_USED_DIR = "ReactorInputPanel_LastUsedDir";

	/**
	 * The property key of this property is {@value}.<br>
	 * The type of the property is {@link String}.<br>
	 * The value of this property is the last used reaction file.
	 */
	public static final String PROPERTY_KEY_REACTION_LAST_USED_REACTION_FILE = "ReactorInputPanel_LastUsedReactionFile";

	/**
	 * The property key of this property is {@value}.<br>
	 * The type of the property is {@link Molecule}.<br>
	 * The value of this property is the currently selected reaction.
	 */
	public static final String PROPERTY_KEY_SELECTED_REACTION = "ReactorInputPanel_SelectedReaction";

	/**
	 * The property key of this property is {@value}.<br>
	 * The type of the property is {@link String}.<br>
	 * The value of this property is the name of the currently selected reaction as shown in the list.
	 */
	public static final String PROPERTY_KEY_SELECTED_REACTION_NAME = "ReactorInputPanel_SelectedReactionName";
	
	/**
	 * If this key is fired, a property with one of the {@link #PANEL_DISABLED}, {@link #PANEL_NORMAL}, {@link #PANEL_EDITOR}, {@link #PANEL_SKETCH} values is set.
	 */
	public static final String PROPERTY_KEY_PANEL_STATE = "ReactorInputPanel_Initialized";
	
	/**
	 * The panel is not in disabled, editor or sketch mode.
	 */
	public static final String PANEL_NORMAL = "Panel_Normal";
	
	/**
	 * The panel is in disabled mode.
	 * This state is used while a reaction file is being loaded.
	 */
	public static final String PANEL_DISABLED = "Panel_Disabled";

	/**
	 * The panel is in editor mode.
	 */
	public static final String PANEL_EDITOR = "Panel_Editor";

	/**
	 * The panel is in sketch mode. The user can draw reactions.
	 */
	public static final String PANEL_SKETCH = "Panel_Sketch";

	/**
	 * Null until getContentPanel runs, then one of the PANEL_ constants.
	 */
	private String panelState = null;

	protected final static String PROPERTY_EXAMPLE = "EXAMPLE";

	protected final static String STATE_SHOW_EDITOR_EDIT = "Edit";

	protected final static String STATE_SHOW_EDITOR_NEW = "New";

	/**
	 * Preview pane; double-clicking it acts like double-clicking the list.
	 */
	private final class ClickableSimpleAlchemistMoleculeView extends SimpleAlchemistMoleculeView {

		protected ClickableSimpleAlchemistMoleculeView() {
			// A one-by-one grid, so updateReactionView only ever fills cell (0, 0).
			super(1, 1, false);
			view.addMouseListener(getDoubleClickListener());
		}

		private static final long serialVersionUID = -1261058181862222612L;

	}

	private static final long serialVersionUID=-264880069432070545L;

	private JPanel pnlContent = null;
	private JPanel disabledPanel = null;
	private JCheckBox chkReversed = null;

	private JScrollPane scrlpReactions = null;

	protected JList lstReactions = null;

	protected JComboBox cmbReactionFile = null;

	protected JPanel pnlFile = null;

	protected JLabel lblReactionFile = null;

	private JButton buttOpenFile = null;

	protected AlchemistFileChooserForJChem openDialog = null;

	private JPanel pnlInfo = null;

	private ClickableSimpleAlchemistMoleculeView mview = null;

	private ReactionEditorPanel editor = null;

	private JButton buttEdit = null;

	private JButton buttNew = null;

	private JButton clearButton = null;

	private MSketchPane sketchPane = null;
	private JPanel sketchPanel = null;

	private JTextArea filterText = null;

	private final boolean allowManualMode;

	private final Action OPEN_ACTION = new AbstractAction(){
		private static final long serialVersionUID = 8190137561307637751L;

		@Override
		public void actionPerformed(ActionEvent e) {
			if(openDialog != null) {
				int rVal = openDialog.showOpenDialog(null);
				if (rVal == JFileChooser.APPROVE_OPTION) {
					File file = openDialog.getSelectedFile();
					setReactionFilePath(file.getAbsolutePath());
				}
			}
		}
	};

	protected final Action SET_STATE_ACTION = new AbstractAction(){

		private static final long serialVersionUID = -5052201959456212554L;

		@Override
		public void actionPerformed(ActionEvent event) {
			performSetState(event);
		}
	};

	private JSplitPane splitPane = null;

	private JPanel contentPanel = null;

	/**
	 * Create a ReactorInputPanel with no route to the manual mode.
	 */
	public ReactorInputPanel(){
		this(false);
	}

	/**
	 * Create a ReactorInputPanel with an optional route to the manual mode.
	 * @param allowManualMode
	 *            true or false
	 */
	public ReactorInputPanel(boolean allowManualMode){
		super();
		this.allowManualMode = allowManualMode;
		initialize();
	}

	/**
	 * Dispatches on the action command, ignoring case. "Edit" and "New" switch to the embedded
	 * editor. Any other command returns to the normal card, and a command starting with "Apply"
	 * first reloads the list. The Edit and New buttons set no explicit command, so Swing uses
	 * their texts, which match STATE_SHOW_EDITOR_EDIT and STATE_SHOW_EDITOR_NEW.
	 */
	protected void performSetState(final ActionEvent event) {
		if(event.getActionCommand().equalsIgnoreCase(STATE_SHOW_EDITOR_EDIT) ||
				event.getActionCommand().equalsIgnoreCase(STATE_SHOW_EDITOR_NEW)){
			// The editor card exists only while editing; the leaving branch removes it again.
			getContentPanel().add(getEditor(), PANEL_EDITOR);
			final String actionCommand = event.getActionCommand();
			// Queued before the loader start below, and the event queue runs tasks in posting
			// order, so the editor is shown and disabled before loading begins.
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					setTopTextVisible(false);
					getEditor().setPreferredSize(getSize());
					getEditor().setEnabled(false);
					setPanelState(PANEL_EDITOR);
					((CardLayout) getContentPanel().getLayout()).show(getContentPanel(), PANEL_EDITOR);
					getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, getPanelState());
				}
			});
			// Loading runs off the event thread so that a large file does not freeze the
			// interface. The editor is refreshed once loading ends.
			final Thread loadThread = new Thread(new Runnable(){
				@Override
				public void run() {
					if(cmbReactionFile.getSelectedItem() != null) {
						// The list may be filtered, so the selected item is mapped back to its
						// position in the whole file. No selection gives -1, which falls back to
						// the first reaction.
						int index = ((AbstractFilterListModel) getLstReactions().getModel()).getUnfilteredIndexOf(lstReactions.getSelectedValue());
						if(index < 0) index = 0;
						// New opens the editor with an empty file name and reaction 0. Edit passes
						// the selected file and the mapped index.
						getEditor().setReactionFile(actionCommand.equalsIgnoreCase(STATE_SHOW_EDITOR_EDIT) ? 
								cmbReactionFile.getSelectedItem().toString() : "");
						getEditor().setSelectedReaction(actionCommand.equalsIgnoreCase(STATE_SHOW_EDITOR_EDIT) ? 
								index : 0);
						getEditor().setLastSelected(actionCommand.equalsIgnoreCase(STATE_SHOW_EDITOR_EDIT) ? 
								index : 0);
					}
					else {
						// Without a selected file, for example after sketching, the editor starts
						// empty.
						getEditor().clear();
						getEditor().setReactionFile("");
					}
					getEditor().refresh();
				}
			});

			// The loader starts only from the event queue, after the runnable above. Priority 4 is
			// one below Thread.NORM_PRIORITY.
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					loadThread.setPriority(4);
					loadThread.start();
				}
			});

			// Disables the rest of the wizard while the editor is open; the leaving branch enables
			// it again.
			getNotifier().firePropertyChange("Alchemist_Enable", true, false);
		}
		else{
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					setTopTextVisible(true);
					getEditor().clear();
					getEditor().setVisible(false);
					getContentPanel().remove(getEditor());
					setPanelState(PANEL_NORMAL);
					((CardLayout) getContentPanel().getLayout()).show(getContentPanel(), PANEL_NORMAL);
					getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, getPanelState());
				}
			});
			// Taken before any reload, because readReactionFile clears the list and selects the
			// first entry.
			final int selectedIndex = lstReactions.getSelectedIndex();
			if(event.getActionCommand().equalsIgnoreCase("Apply")) readReactionFile(new File(cmbReactionFile.getSelectedItem().toString()), true);
			else if(event.getActionCommand().startsWith("Apply")) {
				// The path follows the prefix: "Apply/data/r.rdf" splits into "" and
				// "/data/r.rdf". The path is then put into the recent list and selected.
				readReactionFile(new File(event.getActionCommand().split("Apply")[1]), true);
				setItemToCombo(event.getActionCommand().split("Apply")[1]);
			}
			// Restores the earlier position if the reloaded list is still long enough, else
			// selects the first entry. A previous -1 clears the selection.
			lstReactions.setSelectedIndex(lstReactions.getModel().getSize() > selectedIndex ? selectedIndex : 0);
			getNotifier().firePropertyChange("Alchemist_Enable", false, true);
			updateButtonState();
		}
	}

	/**
	 * Created on first use. The editor is given SET_STATE_ACTION so that it can return to this
	 * page.
	 */
	protected ReactionEditorPanel getEditor() {

		if(editor == null) {
			editor = new ReactionEditorPanel(ReactionEditorPanel.EMBEDDED_MODE,
					SET_STATE_ACTION);
		}

		return editor;
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(351,338));
		this.add(getContentPanel(), java.awt.BorderLayout.CENTER);

		// If the chooser cannot be created, the error is shown and openDialog stays null, which
		// OPEN_ACTION checks.
		try {
			openDialog = new AlchemistFileChooserForJChem();
			openDialog.addReactionOpenFileFilters();
			openDialog.setDialogTitle("Open reaction library");
		}
		catch(Exception ex) {
			AlchemistErrorDialog.showError(ex);
		}

	}

	/**
	 * Return true if and only if page is correct (wizard can jump to next page).
	 */
	@Override
	public boolean isCorrect() {
		// The wizard may advance only when the selection is a reaction and no editor, sketch or
		// loading card is showing.
		Object selected = getLstReactions().getSelectedValue();
		if(selected instanceof ListableMolecule){
			return ((ListableMolecule)selected).getMolecule().isReaction()
					&& PANEL_NORMAL.equals(panelState);
		}
		else{
			return false;
		}
	}

	/**
	 * This method initializes pnlContent
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlContent() {
		if(pnlContent == null) {
			pnlContent = new JPanel();
			CellConstraints cc = new CellConstraints();
			pnlContent.setLayout(new FormLayout("4dlu, fill:min:grow, 4dlu",
					"4dlu, min, 2dlu, fill:pref:grow, 2dlu, min, 2dlu, min, 4dlu"));
			pnlContent.add(getPnlFile(), cc.xy(2, 2));
			pnlContent.add(getScrlpReactions(), cc.xy(2, 4));
			pnlContent.add(getFilterText(), cc.xy(2, 6));
			pnlContent.add(getChkReversed(), cc.xy(2, 8));
		}

		return pnlContent;
	}

	/**
	 * This method initializes chkReversed
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getChkReversed() {
		if(chkReversed == null) {
			chkReversed = new JCheckBox("Reverse direction");
		}
		return chkReversed;
	}

	/**
	 * This method initializes scrlpReactions
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getScrlpReactions() {
		if(scrlpReactions == null) {
			scrlpReactions = new JScrollPane();
			scrlpReactions.setViewportView(getLstReactions());
		}

		return scrlpReactions;
	}

	/**
	 * This method initializes lstReactions
	 *
	 * @return {@link JList} of {@link ListableMolecule}
	 */
	private JList getLstReactions() {
		if(lstReactions == null) {
			lstReactions = new JList(){
				@Override
				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					// The hint appears only in manual mode, because only then does a double-click
					// on the empty list open the sketcher.
					if(allowManualMode && lstReactions.getModel().getSize() < 1){
						((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						AlchemistGraphicsUtilities.renderMessageOnComponent(g, "<Open a reaction file, or double-click here to draw a reaction>", Color.GRAY, getWidth(), getHeight());
					}
				}
			};
			lstReactions.setModel(new AbstractFilterListModel(){
				@Override
				protected boolean filter(Object element) {
					// An empty filter shows everything. Otherwise a reaction is shown if any
					// space-separated keyword occurs in its name, author or references, all
					// compared in lower case. For example, "aldol smith" keeps reactions
					// mentioning either "aldol" or "smith".
					if(getFilterText().getText().length() == 0) return true;
					Molecule molecule = ((ListableMolecule) element).getMolecule();
					StringBuilder haystack = new StringBuilder();
					haystack.append(String.valueOf(molecule.getProperty("NAME")).toLowerCase() + " ");
					haystack.append(String.valueOf(molecule.getProperty("AUTHOR")).toLowerCase() + " ");
					haystack.append(String.valueOf(molecule.getProperty("REFERENCES")).toLowerCase() + " ");
					String[] needles = getFilterText().getText().toLowerCase().split(" ");
					for(int i = 0; i < needles.length; i++) {
						if(haystack.toString().contains(needles[i])) return true;
					}
					return false;
				}
			});
			lstReactions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lstReactions.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			lstReactions.addListSelectionListener(new ListSelectionListener(){

				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateReactionView();
					updateButtonState();
					// Fired on every selection change, carrying all elements of the list model
					// rather than the selection.
					getNotifier().firePropertyChange(
							PROPERTY_KEY_REACTION_LIST,
							null,
							((AbstractFilterListModel)lstReactions.getModel()).elements());
				}
			});
			lstReactions.setCellRenderer(new NumberedRenderer(lstReactions.getCellRenderer()));
			lstReactions.addMouseListener(getDoubleClickListener());
		}

		return lstReactions;
	}

	/**
	 * Make the edit button enabled if it is possible to edit.
	 */
	protected void updateButtonState() {
		// Editing needs both a non-empty list and a selected file, so a sketched reaction alone
		// leaves Edit disabled.
		getButtEdit().setEnabled(lstReactions.getModel().getSize() != 0
				&& getCmbReactionFile().getSelectedItem() != null);

	}

	/**
	 * This method initializes filterText
	 *
	 * @return JTextArea
	 */
	private JTextArea getFilterText() {
		if(filterText == null) {
			filterText = new JTextArea(){
				@Override
				public void paint(Graphics g) {
					super.paint(g);
					// The placeholder is drawn on a copy of the graphics. The copy is disposed so
					// the field's own context keeps its settings.
					if(getFilterText().getText().length() == 0) {
						Graphics g2 = g.create();
						AlchemistGraphicsUtilities.renderMessageOnComponent(g2,
								"<Type keywords to narrow reaction list>",
								Color.GRAY, getWidth(), getHeight());
						g2.dispose();
					}
				}
			};
			filterText.getDocument().addDocumentListener(new DocumentListener(){

				// Any text change re-runs the list filter.
				private void handleChanges(DocumentEvent e) {
					((AbstractFilterListModel)getLstReactions().getModel()).filter();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					handleChanges(e);
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					handleChanges(e);
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					handleChanges(e);
				}
			});
			filterText.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		}
		return filterText;
	}

	/**
	 * This method initializes cmbReactionFile
	 *
	 * @return javax.swing.JComboBox
	 */
	protected JComboBox getCmbReactionFile() {
		if(cmbReactionFile == null) {
			cmbReactionFile = new JComboBox();
			// Fixes the preferred width whatever the path length; the tooltips carry the full
			// path.
			cmbReactionFile.setPrototypeDisplayValue("use my width");
			cmbReactionFile.setRenderer(new DefaultListCellRenderer(){

				private static final long serialVersionUID = 5556329563453275147L;

				@Override
				public Component getListCellRendererComponent(
						JList list,
						Object value,
						int index,
						boolean isSelected,
						boolean cellHasFocus) {
					JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index,
							isSelected, cellHasFocus);
					label.setToolTipText(label.getText());
					return label;
				}
			});
			cmbReactionFile.setEditable(false);
			cmbReactionFile.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent event) {
					cmbReactionFile.setToolTipText(cmbReactionFile.getSelectedItem() == null ? "No file selected" : cmbReactionFile.getSelectedItem().toString());
					// Fired on every selection change, with "" when nothing is selected, for
					// example after Clear.
					getNotifier().firePropertyChange(PROPERTY_KEY_REACTION_LAST_USED_REACTION_FILE, null, cmbReactionFile.getSelectedItem() == null ? "" : cmbReactionFile.getSelectedItem().toString());
					// While enterPage restores the combo, initializing is set, so selecting an
					// item does not start a load here.
					if(!initializing && cmbReactionFile.getSelectedItem() != null) {
						final File f = new File(cmbReactionFile.getSelectedItem().toString());
						((AbstractFilterListModel)lstReactions.getModel()).clear();
						if(!f.canRead()) {
							AlchemistErrorDialog.showError("Could not open file: " + f.getAbsolutePath());
						}
						else {
							// Snapshot of the current view, painted by the disabled card while
							// loading.
							setDisabledImage(AlchemistGraphicsUtilities.createDisabledImage(getContentPanel()));
							getNotifier().firePropertyChange("Alchemist_Enable", true, false);
							setPanelState(PANEL_DISABLED);
							((CardLayout) getContentPanel().getLayout()).show(getContentPanel(), PANEL_DISABLED);
							getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, getPanelState());
							// Reading is deferred to a later event so that the disabled card is
							// shown first.
							SwingUtilities.invokeLater(new Runnable(){

								@Override
								public void run() {
									readReactionFile(f, false);
									setPanelState(PANEL_NORMAL);
									((CardLayout) getContentPanel().getLayout()).show(getContentPanel(), PANEL_NORMAL);
									getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, getPanelState());
									getNotifier().firePropertyChange("Alchemist_Enable", false, true);
								}
							});
						}
					}
				}
			});
		}
		return cmbReactionFile;
	}

	/**
	 * This method initializes pnlFile
	 *
	 * @return javax.swing.JPanel
	 */
	protected JPanel getPnlFile() {
		if(pnlFile == null) {
			lblReactionFile = new JLabel();
			lblReactionFile.setText("Reaction File:");
			CellConstraints cc = new CellConstraints();
			pnlFile = new JPanel(new FormLayout("2dlu, min, 2dlu, fill:min:grow, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu", "4dlu, fill:pref, 4dlu"));
			pnlFile.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
			pnlFile.add(lblReactionFile, cc.xy(2, 2));
			pnlFile.add(getCmbReactionFile(), cc.xy(4, 2));
			pnlFile.add(getClearButton(), cc.xy(6, 2));
			pnlFile.add(getButtOpenFile(), cc.xy(8, 2));
			pnlFile.add(getButtNew(), cc.xy(10, 2));
			pnlFile.add(getButtEdit(), cc.xy(12, 2));
		}

		return pnlFile;
	}

	protected JButton getClearButton() {
		if(clearButton == null) {
			clearButton = new JButton(
					new AbstractAction("", 
							AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/clear.gif")){

						@Override
						public void actionPerformed(ActionEvent e) {
							((AbstractFilterListModel)lstReactions.getModel()).clear();
							getCmbReactionFile().setSelectedItem(null);
						}});
		}
		return clearButton;
	}

	/**
	 * This method initializes buttOpenFile
	 *
	 * @return javax.swing.JButton
	 */
	protected JButton getButtOpenFile() {
		if(buttOpenFile == null) {
			buttOpenFile = new JButton(OPEN_ACTION);
			buttOpenFile.setText("Open");
		}

		return buttOpenFile;
	}

	/**
	 * This method initializes buttEdit
	 *
	 * @return javax.swing.JButton
	 */
	protected JButton getButtEdit() {
		if(buttEdit == null) {
			buttEdit = new JButton(SET_STATE_ACTION);
			buttEdit.setText("Edit");
			buttEdit.setMnemonic(java.awt.event.KeyEvent.VK_E);
		}

		return buttEdit;
	}

	/**
	 * This method initializes buttNew
	 *
	 * @return JButton
	 */
	protected JButton getButtNew() {
		if(buttNew == null) {
			buttNew = new JButton(SET_STATE_ACTION);
			buttNew.setText("New");
		}
		return buttNew;
	}

	/**
	 * Replaces the list with every molecule in the file, in file order, and selects the first. On
	 * an IOException the entries read so far stay, and silent suppresses the error dialog.
	 */
	protected void readReactionFile(File fileToRead, boolean silent) {

		MolImporter importer = null;
		try {
			((AbstractFilterListModel)lstReactions.getModel()).clear();
			importer = new MolImporter(fileToRead, "");
			Molecule mol = importer.read();

			while(mol != null) {
				((AbstractFilterListModel)lstReactions.getModel()).addElement(new ListableMolecule(mol));
				mol = importer.read();
			}
			importer.close();
			if(lstReactions.getModel().getSize() != 0) {
				lstReactions.setSelectedIndex(0);
			}
			// The next Open dialog starts in the folder of the file just read.
			openDialog.setCurrentDirectory(fileToRead.getParentFile());

		}
		catch (IOException e1) {
			if(!silent){
				AlchemistErrorDialog.showError("Error occurred while opening file", e1);
			}
		}
		finally {
			try {
				if(importer != null) importer.close();
			} catch (IOException e1) {}
		}
	}

	/**
	 * This method initializes pnlInfo
	 *
	 * @return JPanel
	 */
	private JPanel getPnlInfo() {
		if(pnlInfo == null) {
			pnlInfo = new JPanel();
			pnlInfo.setPreferredSize(new Dimension(0, 100));
			pnlInfo.setLayout(new BorderLayout());
			pnlInfo.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
			mview = new ClickableSimpleAlchemistMoleculeView();
			mview.setMinimumSize(new Dimension(0, 100));
			pnlInfo.add(mview, BorderLayout.CENTER);
		}
		return pnlInfo;
	}

	protected void updateReactionView() {
		if(lstReactions.getSelectedIndex() != -1) {
			Molecule selectedMolecule = ((ListableMolecule) lstReactions.getSelectedValue()).getMolecule();
			// A reaction carrying an EXAMPLE property shows that example, parsed as a molecule, in
			// the preview instead of the reaction itself.
			if(selectedMolecule.getProperty(PROPERTY_EXAMPLE) != null) {
				String examples = selectedMolecule.getProperty(PROPERTY_EXAMPLE);

				ByteArrayInputStream bis = null;
				MolImporter imp = null;
				Molecule xmol = null;

				if(examples != null) {
					bis = new ByteArrayInputStream(examples.getBytes());
					try {
						imp = new MolImporter(bis);
						xmol = imp.read();
						imp.close();
						mview.setMolecule(0, 0, xmol);
					}
					catch(Exception e) {
						mview.setMolecule(0, 0, new Molecule());
					}
					finally {
						try {
							if(imp != null) imp.close();
						} catch (IOException e) {}
					}
				}
				else {
					try {
						mview.setMolecule(0, 0, selectedMolecule);
					}
					catch(Exception e) {
						mview.setMolecule(0, 0, new Molecule());
					}
				}
			}
			else {
				try {
					mview.setMolecule(0, 0, selectedMolecule);
				}
				catch(Exception e) {
					mview.setMolecule(0, 0, new Molecule());
				}
			}
		}
		else {
			mview.setMolecule(0, 0, new Molecule());
		}
	}

	@Override
	public void enterPage(AlchemistState state) {
		// Keeps the combo listener from loading files while the recent list and last file are
		// restored.
		setInitializing(true);
		getEditor().enterPage(state);

		// each item goes to the top: the last stored one first keeps the stored order
		int index = NUMBER_OF_RECENT_FILES;
		String recent = null;
		do{
			recent = (String) state.getProperty(PROPERTY_KEY_RECENT_FILES_PREFIX + index);
			if(recent != null){
				addItemToCombo(recent);
			}
			index--;
		}
		while(index > 0);

		String path = (String) state.getProperty(PROPERTY_KEY_REACTION_LAST_USED_DIR);
		if(path != null) {
			openDialog.setCurrentDirectory(new File(path));
		}
		//setting the state depending on last used reaction
		String lastfile = (String) state.getProperty(PROPERTY_KEY_REACTION_LAST_USED_REACTION_FILE);
		// An unreadable last file is skipped, leaving the combo without a selection.
		if(lastfile != null && new File(lastfile).canRead()) {
			setItemToCombo(lastfile);
			// The list may still hold entries from an earlier visit. The file is read only when
			// the list is empty, and without error dialogs.
			if(lstReactions.getModel().getSize() == 0){
				readReactionFile(new File(lastfile), true);
			}
		}

		// Unlike updateButtonState, this checks only that the list is non-empty.
		getButtEdit().setEnabled(lstReactions.getModel().getSize() != 0);
		setInitializing(false);
	}

	@Override
	public void leavePage(AlchemistState state) {
		getEditor().leavePage(state);

		state.setPersistentProperty(
				PROPERTY_KEY_REACTION_LAST_USED_DIR,
				openDialog.getCurrentDirectory().getAbsolutePath());

		if(getCmbReactionFile().getSelectedItem() != null) {
			state.setPersistentProperty(
					PROPERTY_KEY_REACTION_LAST_USED_REACTION_FILE,
					cmbReactionFile.getSelectedItem().toString());
			state.setProperty(PROPERTY_KEY_REACTION_FILE_NAME,
					new File(getReactionFilePath()).getName());
		}
		else{
			// With no file selected, the result is recorded as a sketched reaction.
			state.setProperty(PROPERTY_KEY_REACTION_LAST_USED_REACTION_FILE, null);
			state.setProperty(PROPERTY_KEY_REACTION_FILE_NAME, "Sketched reaction");
		}

		ListableMolecule reaction = (ListableMolecule)lstReactions.getSelectedValue();
		if(reaction != null){
			state.setProperty(PROPERTY_KEY_SELECTED_REACTION, reaction.getMolecule());
			state.setProperty(PROPERTY_KEY_SELECTED_REACTION_NAME, reaction.toString());
		}

		state.setProperty(PROPERTY_KEY_REVERSED, getChkReversed().isSelected());

		// Combo order is stored as RecentFile1 to RecentFileN, the order enterPage restores.
		for(int i = 0; i < cmbReactionFile.getModel().getSize(); i++){
			state.setPersistentProperty(PROPERTY_KEY_RECENT_FILES_PREFIX + (i + 1),
					cmbReactionFile.getItemAt(i).toString());
		}
		// Stored 1-based, so no selection stores 0.
		state.setProperty(PROPERTY_KEY_REACTION_INDEX, getLstReactions().getSelectedIndex()+1);
	}

	/**
	 * Set the path of the reaction file to open.
	 * @param path The path of the file to open
	 */
	public void setReactionFilePath(String path) {
		openReactionFile(new File(path));
	}

	/**
	 * Get the path of the currently opened reaction file.<br>
	 * If no file has been opened yet, null is returned.<br>
	 * @return path of the reaction file
	 */
	public String getReactionFilePath() {
		return getCmbReactionFile().getSelectedItem() == null ?
				null : getCmbReactionFile().getSelectedItem().toString();
	}

	/**
	 * This method initializes splitPane
	 *
	 * @return JSplitPane
	 */
	private JSplitPane getSplitPane() {
		if(splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setBorder(null);
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setName("splitPane");
			splitPane.setBottomComponent(getPnlInfo());
			splitPane.setTopComponent(getPnlContent());
			// Extra height goes to the list, while the preview keeps its preferred 100 pixels.
			splitPane.setResizeWeight(1.0D);
		}
		return splitPane;
	}

	/**
	 * The snapshot is taken on the calling thread. Everything else, including the read without
	 * error dialogs, runs as one event on the event thread under a wait cursor.
	 */
	protected synchronized void openReactionFile(final File file) {

		setDisabledImage(AlchemistGraphicsUtilities.createDisabledImage(getContentPanel()));

		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				getContentPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				((CardLayout) getContentPanel().getLayout()).show(getContentPanel(), PANEL_DISABLED);
				setPanelState(PANEL_DISABLED);
				getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, getPanelState());
				readReactionFile(file, true);
				setItemToCombo(file.getAbsolutePath());
				getButtEdit().setEnabled(lstReactions.getModel().getSize() != 0);
				((CardLayout) getContentPanel().getLayout()).show(getContentPanel(), PANEL_NORMAL);
				setPanelState(PANEL_NORMAL);
				getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, getPanelState());
				getContentPanel().setCursor(Cursor.getDefaultCursor());
			}
		});
	}

	protected void setItemToCombo(String item){
		addItemToCombo(item);
		getCmbReactionFile().setSelectedItem(item);
	}

	/**
	 * Adds a path at the top unless an equal entry exists; an existing entry keeps its place. The
	 * combo is capped at NUMBER_OF_RECENT_FILES, so inserting an eleventh path drops the last one.
	 */
	private void addItemToCombo(String item){

		boolean found = false;
		for(int i = 0; i < getCmbReactionFile().getModel().getSize() && !found; i++) {
			if(getCmbReactionFile().getItemAt(i).equals(item)) found = true;
		}
		if(!found) {
			((MutableComboBoxModel)cmbReactionFile.getModel()).insertElementAt(item, 0);
		}
		if(cmbReactionFile.getModel().getSize() > NUMBER_OF_RECENT_FILES) {
			((MutableComboBoxModel)cmbReactionFile.getModel()).removeElementAt(cmbReactionFile.getModel().getSize() - 1);
		}

	}

	private JPanel getDisabledPanel() {
		if(disabledPanel == null) {
			disabledPanel = new JPanel(){

				private static final long serialVersionUID = -4094584661561155032L;

				@Override
				public void paintComponent(Graphics g) {
					// Only the snapshot is painted, with no background, so the card looks like a
					// frozen copy of the view it replaced.
					if(getDisabledImage() != null) g.drawImage(getDisabledImage(), 0, 0, null);
				}
			};
		}

		return disabledPanel;
	}

	protected JPanel getContentPanel() {
		if(contentPanel == null) {
			contentPanel = new JPanel();
			CardLayout cl = new CardLayout();
			contentPanel.setLayout(cl);
			// The cards are NORMAL, DISABLED and SKETCH; the EDITOR card is added only while
			// editing. panelState follows the shown card and is announced through
			// PROPERTY_KEY_PANEL_STATE.
			contentPanel.add(getSplitPane(), PANEL_NORMAL);
			contentPanel.add(getDisabledPanel(), PANEL_DISABLED);
			contentPanel.add(getSketchPanel(), PANEL_SKETCH);
			cl.show(contentPanel, PANEL_NORMAL);
			setPanelState(PANEL_NORMAL);
			getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, getPanelState());
		}
		return contentPanel;
	}

	private MSketchPane getSketchPane(){
		if(sketchPane == null){
			sketchPane = new MSketchPane();
		}
		return sketchPane;
	}

	/**
	 * Both Accept and Cancel return here. The preview is refreshed because an accepted sketch may
	 * have replaced the first entry.
	 */
	private void hideSketch(){
		panelState = PANEL_NORMAL;
		((CardLayout) getContentPanel().getLayout()).show(getContentPanel(), PANEL_NORMAL);
		getNotifier().firePropertyChange(PROPERTY_KEY_PANEL_STATE, null, panelState);
		updateReactionView();
	}

	private JPanel getSketchPanel(){
		if(sketchPanel == null){
			sketchPanel = new JPanel(new BorderLayout());
			sketchPanel.add(getSketchPane(), BorderLayout.CENTER);
			JPanel southPanel = new JPanel();
			southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
			southPanel.add(Box.createHorizontalGlue());
			southPanel.add(new JButton(new AbstractAction("Accept"){
				@Override
				public void actionPerformed(ActionEvent e) {
					// A copy of the sketch, named so that the list and the saved state show it as
					// "Sketched reaction".
					Molecule mol = getSketchPane().getDocument().cloneMainMolecule();
					mol.setProperty("NAME", "Sketched reaction");
					// The sketch replaces the first entry, or is added to an empty list. The combo
					// selection is left unchanged.
					if(lstReactions.getModel().getSize() < 1){
						((AbstractFilterListModel) getLstReactions().getModel()).addElement(new ListableMolecule(mol));
					}
					else{
						((AbstractFilterListModel) getLstReactions().getModel()).setElementAt(new ListableMolecule(mol), 0);
					}
					hideSketch();
				}
			}));
			southPanel.add(new JButton(new AbstractAction("Cancel"){
				@Override
				public void actionPerformed(ActionEvent e) {
					hideSketch();
				}
			}));
			southPanel.add(Box.createHorizontalGlue());
			sketchPanel.add(southPanel, BorderLayout.SOUTH);
		}
		return sketchPanel;
	}

	/**
	 * Access all the reactions loaded so far.
	 * @return Array of reactions.
	 */
	public RxnMolecule[] getReactions(){
		// One RxnMolecule per element the list model reports, in list order.
		RxnMolecule[] reactions = new RxnMolecule[getLstReactions().getModel().getSize()];
		for(int i = 0; i < reactions.length; i++){
			reactions[i] = RxnMolecule.getReaction(((ListableMolecule)getLstReactions().getModel().getElementAt(i)).getMolecule());
		}

		return reactions;
	}

	/**
	 * Access the state of the panel.
	 * @return {@link #PANEL_NORMAL}, {@link #PANEL_DISABLED}, {@link #PANEL_EDITOR}, {@link #PANEL_SKETCH}
	 */
	public String getPanelState(){
		return panelState;
	}

	/**
	 * Set the visibility of the reverse direction check box.
	 * @param visible true or false
	 */
	public void setReverseOptionVisible(boolean visible){
		getChkReversed().setVisible(visible);
	}

	/**
	 * @return the visibility of the reverse direction check box
	 */
	public boolean isReverseOptionVisible(){
		return getChkReversed().isVisible();
	}

	private boolean initializing = false;
	private BufferedImage disabledImage = null;

	public void setInitializing(boolean b) {
		this.initializing = b;
	}

	protected MouseAdapter getDoubleClickListener() {
		return doubleClickListener;
	}

	protected void setDisabledImage(BufferedImage disabledImage) {
		this.disabledImage = disabledImage;
	}

	protected BufferedImage getDisabledImage() {
		return disabledImage;
	}

	protected void setPanelState(String panelState) {
		this.panelState = panelState;
	}

	public boolean isInitializing() {
		return initializing;
	}
}
