package beldetia.alchemist.reactor;

import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooserForJChem;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistMoleculeEditor;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.iterator.MoleculeIterator;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * <p>
 * This is the panel in the reactant selector tab.
 * </p>
 *
 *
 */
@Deprecated
@SuppressWarnings("deprecation")
public class ReactorReactantPanel extends AlchemistPage implements PropertyChangeListener {

	/**
	 * Generated version id. 
	 */
	private static final long serialVersionUID = -5557537175506748756L;
	
	/**
	 * Enum for input sources.
	 */
	public enum InputSource {
		/**
		 * Input was an opened file.
		 */
		FILE,
		/**
		 * Input was built-in example.
		 */
		EXAMPLE,
		/**
		 * Input was manually inserted.
		 */
		MANUAL
	}
	
	/**
	 * Panel for the commands.
	 */
	private JPanel pnlCommand = null;
	/**
	 * Panel for the order function and advanced editing.
	 */
	private JPanel pnlOrder = null;
	/**
	 * Viewer of molecules.
	 */
	private JPanel viewerPanel = null;
	/**
	 * Molecule editor.
	 */
	private AlchemistMoleculeEditor editor = null;
	/**
	 * Dialog to open a file.
	 */
	private AlchemistFileChooserForJChem openDialog = null;
	/**
	 * Path to open the next file.
	 */
	private String openDialogPath = "";
	/**
	 * Reaction to show the examples of the chosen reactant.
	 */
	private RxnMolecule reaction = null;
	/**
	 * Chosen reactant's index in the reaction.
	 */
	private int number = 0;
	/**
	 * Defines the source of the input molecules.
	 */
	private InputSource inputSource = InputSource.MANUAL;
	/**
	 * Name of the opened file.
	 */
	private transient String reactantFileName = null;
	/**
	 * Whether the reaction is reversed or not.
	 */
	private final boolean reversed;
	/**
	 * <code>true</code> if the page is loading molecules.
	 */
	private boolean isLoading = false;
	/**
	 * Timer to control the progress bar.
	 */
	private Timer progressTimer = new Timer(500, e -> {
		// Runs every 500 ms on the Swing event thread. While the background import is running, it
		// copies the editor's progress into the bar.
		if (isLoading()) {
			updateProgressBar(getEditor().getProgressPercentage());
		}
		else {
			// When the loader thread clears the loading flag, the next tick hides the bar and text
			// and stops the timer, so nothing else has to stop it.
			hideProgressBar();
			setBottomTextVisible(false);
			getProgressTimer().stop();
		}
	});
	
	/**
	 * Imports the built-in examples of the chosen reactant.
	 */
	private final Action IMPORT_EXAMPLES_ACTION = 
			new AbstractAction("",AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/importreaction.gif")) {

				/**
				 * Select example molecules from the built-in examples of
				 * the chosen reactant of the reaction.
				 */
				public void actionPerformed(ActionEvent e) {
					MolImporter importer = null;
					try {
						// The built-in examples are stored in the reaction's "EXAMPLE" property as
						// a stream of molecules. Without that property nothing is imported and the
						// input source stays as it was.
						String examples = reaction.getProperty("EXAMPLE");
						if (examples != null) {
							RxnMolecule rxn = null;
							Molecule tempMolecule = null;
							importer = new MolImporter(new ByteArrayInputStream(examples.getBytes()));
							// Examples loaded into an empty editor count as EXAMPLE input. Adding
							// them to existing structures makes the source MANUAL.
							if (getEditor().getMoleculeCount() == 0) {
								inputSource = InputSource.EXAMPLE;
							} else {
								inputSource = InputSource.MANUAL;
							}
							while ((tempMolecule = importer.read()) != null) {
								// Entries that are not reactions are skipped.
								rxn = RxnMolecule.getReaction(tempMolecule);
								if (rxn != null) {
									// An example is used only if it has the same number of
									// products (reversed) or reactants as the chosen reaction, so
									// index number picks the matching component. A clone is added
									// so the editor holds its own copy.
									if (reversed) {
										if (reaction.getProductCount() == rxn.getProductCount()) {
											getEditor().addMolecule(rxn.getProduct(number).clone());
										}
									} else if (reaction.getReactantCount() == rxn.getReactantCount()) {
										getEditor().addMolecule(rxn.getReactant(number).clone());
									}
								}
							}
						}
					} catch (IOException e1) {
						// An I/O failure ends the loop, and molecules already added stay in the
						// editor.
						AlchemistErrorDialog
								.showError("An error has occurred while trying to create tempfile for examples. Examples could not be imported.",
										e1);
					} finally {
						// Failures on close are ignored because the import result is already
						// settled.
						try {
							if (importer != null) {
								importer.close();
							}
						} catch (IOException e2) {
						}
					}
				}
			};
			
			
			/**
			 * Select a file to open from the built-in file dialogue.
			 */
			private final Action OPEN_FILE_ACTION =
					new AbstractAction("",AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/opendocument.gif")) {
		
						public void actionPerformed(ActionEvent e) {
							if(getOpenDialog() != null) {
								// Reopens the chooser in the last used directory if that directory
								// still exists. An empty path is not a directory, so the chooser
								// keeps its default.
								File lastDir = new File(getOpenDialogPath());								
								if(lastDir.isDirectory() && lastDir.exists()) {
									getOpenDialog().setCurrentDirectory(lastDir);
								}
								if(getOpenDialog().showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
		
									// The editor is cleared first, so the file replaces any
									// structures shown.
									resetViewer();
									reactantFileName = getOpenDialog().getSelectedFile().getName();
									final String reactantPath = getOpenDialog().getSelectedFile().getAbsolutePath();
									try {
										// The loading flag, progress display and timer are started
										// before the thread, so isCorrect reports false at once.
										// The false "Alchemist_Enable" event disables this panel's
										// actions and editor through propertyChange and also
										// reaches the caller's listener.
										setLoading(true);
										setBottomTextVisible(true);
										showProgressBar("Load molecules");
										getProgressTimer().start();
										getNotifier().firePropertyChange("Alchemist_Enable", true, false);
										// The import runs off the event thread, and the timer
										// polls its progress.
										Thread thread = new Thread(() -> {
											if (getEditor().getMoleculeCount() == 0) {
												inputSource = InputSource.FILE;
											} else {
												inputSource = InputSource.MANUAL;
											}
											getEditor().importMolecules(reactantPath);
											// Clearing the flag lets the timer shut itself down.
											// The re-enable event is posted to the event thread
											// because its listeners change Swing components.
											setLoading(false);
											SwingUtilities.invokeLater(() -> getNotifier().firePropertyChange("Alchemist_Enable", false, true));
										});
										// Runs below normal priority so the loader does not
										// compete with the UI thread.
										thread.setPriority(Thread.NORM_PRIORITY - 1);
										thread.start();
									} catch(Exception excp) {
										resetViewer();
										AlchemistErrorDialog.showError(excp);
									}
									// Remembers the chooser's directory for the next open and for
									// syncing across tabs. It is stored even if the load failed to
									// start.
									setOpenDialogPath(getOpenDialog().getCurrentDirectory().getAbsolutePath());
								}
							}
							getOpenDialog().clear();
						}
					};
					
					/**
					 * Removes everything from the editor.
					 */
					private final Action CLEAR_ACTION = 
							new AbstractAction("",AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/clear.gif")) {

								public void actionPerformed(ActionEvent e) {
									int rc = JOptionPane.showConfirmDialog(
											ReactorReactantPanel.this,
											"Do you want to remove all structures?", 
											"Remove structures", 
											JOptionPane.YES_NO_OPTION);
									// Structures are removed only on an explicit YES. NO or
									// closing the dialog keeps them.
									if (rc == JOptionPane.YES_OPTION) {
										resetViewer();
									}
								}
							};
	
	/**
	 * Creates the panel for a non-reversed reaction.
	 * 
	 * @param listener A <code>PropertyChangeListener</code>,
	 * 		which listens to property change events regarding the page.
	 * @param reaction The reaction of which the reactant is.
	 * @param number The index of the reactant.
	 */
	public ReactorReactantPanel(PropertyChangeListener listener, RxnMolecule reaction, int number) {
		this(listener, reaction, number, false);
	}
	
	/**
	 * This constructor gives a parameter, which specifies whether the
	 * reaction is reversed or not. For reversed reactions, this wizard page
	 * selects a reaction product as a reactant.
	 * @param listener A <code>PropertyChangeListener</code>,
	 * 		which listens to property change events regarding the page.
	 * @param reaction The reaction of which the reactant is.
	 * @param number The index of the reactant.
	 * @param reversed <code>true</code> if the reaction is reversed.
	 */
	public ReactorReactantPanel(PropertyChangeListener listener, RxnMolecule reaction, int number, boolean reversed) {
		super();
		// Tooltips are set here because the actions are created with empty names.
		OPEN_FILE_ACTION.putValue(Action.SHORT_DESCRIPTION, "Open molecule file");
		CLEAR_ACTION.putValue(Action.SHORT_DESCRIPTION, "Remove all");
		IMPORT_EXAMPLES_ACTION.putValue(Action.SHORT_DESCRIPTION, "Import Examples");
		this.reversed = reversed;
		// Both the caller's listener and this panel receive the notifier's events. This panel's
		// own handler toggles its actions on "Alchemist_Enable".
		getNotifier().addPropertyChangeListener(listener);
		getNotifier().addPropertyChangeListener(this);
		this.reaction = reaction;
		this.number = number;
		initialize();
	}

	/**
	 * This method initializes this.
	 *
	 */
	private void initialize() {
		this.setLayout(new java.awt.BorderLayout());
		this.setSize(new java.awt.Dimension(318,252));
		this.add(getPnlCommand(), java.awt.BorderLayout.NORTH);
		this.add(getPnlOrder(), java.awt.BorderLayout.EAST);
		this.add(getViewerPanel(), java.awt.BorderLayout.CENTER);
		try {
			// A failure to create the chooser is reported, and openDialog stays null.
			setOpenDialog(new AlchemistFileChooserForJChem(true));
			getOpenDialog().addDefaultOpenFileFilters();
		} catch (Exception e) {
			AlchemistErrorDialog.showError(e);
		}
	}

	/**
	 * This method initializes viewerPanel.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getViewerPanel() {
		if (viewerPanel == null) {
			viewerPanel = new javax.swing.JPanel();
			viewerPanel.setLayout(new java.awt.BorderLayout());
			viewerPanel.add(getEditor(), java.awt.BorderLayout.CENTER);
		}
		return viewerPanel;
	}

	/**
	 * This method initializes the editor.
	 * 
	 * @return beldetia.alchemist.utils.AlchemistMoleculeEditor
	 */
	protected AlchemistMoleculeEditor getEditor() {
		if (editor == null) {
			// This anonymous subclass marks every applied edit as MANUAL input, replacing FILE or
			// EXAMPLE.
			editor = new AlchemistMoleculeEditor(2, 1, 10, 10, true, this.getNotifier()) {

				private static final long serialVersionUID = -2141124723591356218L;

				/**
				 * Set input source to manual.
				 */
				public void applyChanges() {
					super.applyChanges();
					inputSource=InputSource.MANUAL;
				}
			};
			// Replaces the editor's default toolbar with add, edit and remove, followed by this
			// page's clear, example-import and open actions, in that order.
			editor.getToolBar().removeAll();
			editor.getToolBar().add(editor.getADD_MOLECULE_ACTION());
			editor.getToolBar().add(editor.getEDIT_MOLECULE_ACTION());
			editor.getToolBar().add(editor.getREMOVE_MOLECULE_ACTION());
			editor.getToolBar().add(CLEAR_ACTION);
			editor.getToolBar().add(IMPORT_EXAMPLES_ACTION);
			editor.getToolBar().add(OPEN_FILE_ACTION);
		}
		return editor;
	}
	
	
	/**
	 * Getter method for a molecule iterator.
	 * 
	 * @return The iterator of the reactant molecules.
	 */
	public MoleculeIterator getMoleculeIterator() {
		return getEditor().getMoleculeIterator();
	}

	/**
	 * This method initializes pnlCommand.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlCommand() {
		if (pnlCommand == null) {
			pnlCommand = new javax.swing.JPanel();
			// The field is assigned before this call, so getPnlCommand returns it without
			// recursing.
			pnlCommand.setLayout(new javax.swing.BoxLayout(getPnlCommand(),
					javax.swing.BoxLayout.X_AXIS));
		}
		return pnlCommand;
	}

	/**
	 * This method initializes pnlOrder.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlOrder() {
		if (pnlOrder == null) {
			pnlOrder = new javax.swing.JPanel();
			pnlOrder.setLayout(new javax.swing.BoxLayout(getPnlOrder(),
					javax.swing.BoxLayout.Y_AXIS));
		}
		return pnlOrder;
	}
/**
 * Method to validate the page.
 * @return <code>true</code> if the validation is successful for the page.
 */
	@Override
	public boolean isCorrect() {
		// The page is valid only after loading has finished and while at least one structure is
		// present.
		return (!isLoading() && (getEditor().getMoleculeCount() > 0));
	}
	
	/**
	 * 
	 * @return The name of the opened file.
	 */
	public String getReactantFileName() {
		// The file name is returned only while the source is FILE. After manual edits or examples
		// it is null, although the name stays stored.
		return inputSource.equals(InputSource.FILE) ? reactantFileName : null;
	}

	/**
	 * Method, which provides the source of the input molecules.
	 * @return Enum value of the source.
	 */
	public InputSource getInputSource() {
		return inputSource;
	}

	@Override
	public void enterPage(AlchemistState state) {
		//Do nothing.
	}

	@Override
	public void leavePage(AlchemistState state) {
		//Do nothing.
	}
	
	/**
	 * 
	 * @return The path used to open a file.
	 */
	public String getOpenDialogPath() {
		return openDialogPath;
	}
	
	/**
	 * Method to set the path to open a file.
	 * @param openDialogPath The path to open the new file.
	 */
	public void setOpenDialogPath(String openDialogPath) {
		// A null path is ignored, so the field is never null.
		if(openDialogPath != null) {
			this.openDialogPath = openDialogPath;		
		}
	}
	
	/**
	 * Method to clear the values of the page.
	 */
	protected void resetViewer() {
		getEditor().clear();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// The property name is compared case-insensitively. The new value must be a Boolean, or
		// the unboxing fails.
		if (evt.getPropertyName().equalsIgnoreCase("Alchemist_Enable")) {
			boolean enabled = (Boolean)evt.getNewValue();
			this.getEditor().setEnabled(enabled);
			IMPORT_EXAMPLES_ACTION.setEnabled(enabled);
			OPEN_FILE_ACTION.setEnabled(enabled);
			CLEAR_ACTION.setEnabled(enabled);	
		}
	}

	/**
	 * Sets the open dialog.
	 *
	 * @param openDialog The dialog to be set.
	 */
	protected void setOpenDialog(AlchemistFileChooserForJChem openDialog) {
		this.openDialog = openDialog;
	}

	/**
	 * Gets the open dialog.
	 *
	 * @return The openDialog object.
	 */
	protected AlchemistFileChooserForJChem getOpenDialog(){
		return openDialog;
	}

	/**
	 * Set if the page is loading molecules.
	 *
	 * @param isLoading <code>true</code> if the page is loading at the moment.
	 */
	protected void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * Query if the page is loading.
	 *
	 * @return <code>true</code> if the page is loading at the moment.
	 */
	protected boolean isLoading() {
		return isLoading;
	}

	/**
	 * Sets the timer for progress bar.
	 *
	 * @param progressTimer The value to be set.
	 */
	protected void setProgressTimer(Timer progressTimer) {
		this.progressTimer = progressTimer;
	}

	/**
	 * Gets the timer for progress bar.
	 *
	 * @return The progressTimer object.
	 */
	protected Timer getProgressTimer(){
		return progressTimer;
	}

}
