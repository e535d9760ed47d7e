/*
 * A Swing application that loads a molecule file into a grid editor, lets the user add, edit and
 * remove molecules, and saves the grid back. main schedules createAndShowGUI on the event thread;
 * the constructor's initialize wires the menus, a property-change notifier shared with the
 * AlchemistMoleculeEditor, and the saved grid size. Each static action class fetches the
 * application from its own value map and delegates to a method here. "Alchemist_Enable"
 * notifications from the editor switch the enabled actions between browsing and in-cell editing.
 * Saving goes through a temporary file and then reloads the editor from the saved document.
 */
package beldetia.alchemist.moleculeeditor;

import beldetia.alchemist.MarvinBasedAlchemistApplication;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooserForMarvin;
import beldetia.alchemist.utils.AlchemistLaunchable;
import beldetia.alchemist.utils.AlchemistMoleculeEditor;
import beldetia.alchemist.utils.AlchemistTableSizeConfigurerComponent;
import beldetia.license.LicenseHandler;
import beldetia.util.DotfileUtil;

import com.beldetia.version.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.SwingPropertyChangeSupport;

@Deprecated
public class MoleculeFileEditorAlchemist extends MarvinBasedAlchemistApplication implements AlchemistLaunchable
{
	/**
	 * Keys for the grid column and row counts in application state: read in initialize and written
	 * when the size popup applies new values.
	 */
	private static final String PROPERTY_KEY_COLUMN_COUNT = "AlchemistMoleculeFileEditor_ColumnCount";

	private static final String PROPERTY_KEY_ROW_COUNT = "AlchemistMoleculeFileEditor_RowCount";

	/*--------------------------------------------------------------------------*/

	private static final String PERSISTENT_PROPERTY_PATH = "/alchemist/.moleculefileeditor";

	/**
	 * Menu layout resource and its message bundle, both passed to setMenuResources in initialize.
	 */
	private static final String MENU_CONFIGURATION_PATH = "beldetia/alchemist/moleculeeditor/MoleculeFileEditorAlchemistMenuConfiguration.xml";

	private static final String MENU_BUNDLE_BASENAME = "beldetia/alchemist/moleculeeditor/MoleculeFileEditorAlchemistMenuProperties";

	/**
	 * Toolbar id looked up by getToolBar.
	 */
	private static final String DEFAULT_TOOLBAR = "mainToolBar";


	/*--------------------------------------------------------------------------*/
	/*                                 Actions                                  */
	/*--------------------------------------------------------------------------*/
	public static class AddMoleculeAction extends AbstractAction
	{
		public static final String ACTION_ID = "addMolecule";

		private static final long serialVersionUID = 3016950506284985619L;


		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The application comes from this action's value map under
			// "AlchemistApplication_AppInstance"; if no value was stored there, app is null and
			// the call throws NullPointerException.
			MoleculeFileEditorAlchemist app = (MoleculeFileEditorAlchemist) getValue("AlchemistApplication_AppInstance");
			app.addMolecule();
		}
	}


	public static class EditMoleculeAction extends AbstractAction
	{
		public static final String ACTION_ID = "editMolecule";

		private static final long serialVersionUID = -1317692050311589609L;


		@Override
		public void actionPerformed(ActionEvent e)
		{
			MoleculeFileEditorAlchemist app = (MoleculeFileEditorAlchemist) getValue("AlchemistApplication_AppInstance");
			app.editMolecule();
		}
	}


	public static class RemoveMoleculeAction extends AbstractAction
	{
		public static final String ACTION_ID = "removeMolecule";

		private static final long serialVersionUID = -1525070555184015680L;


		@Override
		public void actionPerformed(ActionEvent e)
		{
			MoleculeFileEditorAlchemist app = (MoleculeFileEditorAlchemist) getValue("AlchemistApplication_AppInstance");
			app.removeMolecule();
		}
	}


	public static class ApplyChangesAction extends AbstractAction
	{
		public static final String ACTION_ID = "applyChanges";

		private static final long serialVersionUID = -6118415171587742295L;


		@Override
		public void actionPerformed(ActionEvent e)
		{
			MoleculeFileEditorAlchemist app = (MoleculeFileEditorAlchemist) getValue("AlchemistApplication_AppInstance");
			app.applyChanges();
		}
	}


	public static class DiscardChangesAction extends AbstractAction
	{
		public static final String ACTION_ID = "discardChanges";

		private static final long serialVersionUID = 6754981040160223782L;


		@Override
		public void actionPerformed(ActionEvent e)
		{
			MoleculeFileEditorAlchemist app = (MoleculeFileEditorAlchemist) getValue("AlchemistApplication_AppInstance");
			app.discardChanges();
		}
	}


	public static class SetGridSizeAction extends AbstractAction
	{
		private static final long serialVersionUID = 2273241870765561241L;

		public static final String ACTION_ID = "setGridSize";


		@Override
		public void actionPerformed(ActionEvent e)
		{
			MoleculeFileEditorAlchemist app = (MoleculeFileEditorAlchemist) getValue("AlchemistApplication_AppInstance");
			// The event is passed on because setGridSize positions the size popup under the
			// component that fired it.
			app.setGridSize(e);
		}
	}


	/*--------------------------------------------------------------------------*/
	/*                                   Start                                  */
	/*--------------------------------------------------------------------------*/
	public static void createAndShowGUI()
	{
		// The license environment and look-and-feel are set before the application object is
		// constructed.
		LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldeTiaGUILicenseEnvironment");
		setLookAndFeel();

		MoleculeFileEditorAlchemist app = new MoleculeFileEditorAlchemist();
		app.show();
	}


	/**
	 * Launches the <code>MoleculeFileEditorAlchemist</code> application.
	 * 
	 * @param args Command-line arguments.
	 */
	public static void main(final String[] args)
	{
		// The GUI is built on the event dispatch thread; args are not read.
		SwingUtilities.invokeLater(new Runnable() {

			public void run()
			{
				createAndShowGUI();
			}
		});
	}


	/*--------------------------------------------------------------------------*/
	/*                                Constructors                              */
	/*--------------------------------------------------------------------------*/
	private static final String APP_TITLE = "Alchemist Molecule File Editor " + VersionInfo.getVersion();


	/** @return the default window size of the application. */
	protected Dimension getDefaultWindowSize()
	{
		return new Dimension(800, 600);
	}


	/** Creates a <code>MoleculeFileEditorAlchemist</code> instance. */
	public MoleculeFileEditorAlchemist()
	{
		// The superclass is given the title first; initialize then builds content on top of it.
		super(APP_TITLE);
		initialize();
	}


	private void initialize()
	{
		setDocumentPathInFrameTitle(true);
		setMenuResources(MENU_CONFIGURATION_PATH, MENU_BUNDLE_BASENAME, new DefaultActionConfigurer(this));
		fileChooser = new AlchemistFileChooserForMarvin(true);
		// The notifier must exist before getMainPanel runs below, because getEditor hands it to
		// the editor and registers a listener on it; with a null notifier that registration throws
		// NullPointerException.
		notifier = new SwingPropertyChangeSupport(this);
		// A Boolean true disables Apply and Discard and false enables them; values that are not
		// Boolean are ignored.
		notifier.addPropertyChangeListener("Alchemist_Enable", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getNewValue() instanceof Boolean)
				{
					boolean value = ((Boolean) evt.getNewValue()).booleanValue();
					setActionEnabled(ApplyChangesAction.ACTION_ID, !value);
					setActionEnabled(DiscardChangesAction.ACTION_ID, !value);
				}
			}
		});

		getContentPane().setLayout(new BorderLayout());
		// This call creates the editor through getMainPanel, so the editor field is set before any
		// document handler uses it.
		getContentPane().add(getMainPanel(), BorderLayout.CENTER);
		getContentPane().add(getToolBar(), BorderLayout.NORTH);
		getApplicationFrame().setTitle(APP_TITLE + " - " + "Untitled");

		// The casts expect Integer values; a missing key leaves the size the editor was
		// constructed with.
		Integer colCount = (Integer) getApplicationState().getProperty(PROPERTY_KEY_COLUMN_COUNT);
		Integer rowCount = (Integer) getApplicationState().getProperty(PROPERTY_KEY_ROW_COUNT);
		if (colCount != null)
			getEditor().setColCount(colCount.intValue());
		if (rowCount != null)
			getEditor().setRowCount(rowCount.intValue());
	}


	/*--------------------------------------------------------------------------*/
	/*                                   Toolbar                                */
	/*--------------------------------------------------------------------------*/
	private JToolBar toolBar = null;


	private JToolBar getToolBar()
	{
		if (toolBar == null)
		{
			// If no toolbar has this id, the field stays null and the lookup is repeated on the
			// next call.
			toolBar = getToolbar(DEFAULT_TOOLBAR);
			if (toolBar != null)
				toolBar.setFloatable(false);
		}
		return toolBar;
	}


	/*--------------------------------------------------------------------------*/
	/*                                   Editor                                 */
	/*--------------------------------------------------------------------------*/
	private AlchemistMoleculeEditor editor = null;

	private SwingPropertyChangeSupport notifier = null;


	protected AlchemistMoleculeEditor getEditor()
	{
		if (editor == null)
		{
			// Created once; Apply and Discard start disabled until the editor reports an edit
			// state.
			editor = new AlchemistMoleculeEditor(3, 1, false, notifier);
			setActionEnabled(ApplyChangesAction.ACTION_ID, false);
			setActionEnabled(DiscardChangesAction.ACTION_ID, false);
			// This listener casts the new value directly, so the event must carry a Boolean. A
			// true value gives setActionsEditMode(false), enabling document, add and grid-size
			// actions; false disables them while the listener in initialize enables Apply and
			// Discard.
			notifier.addPropertyChangeListener("Alchemist_Enable", new PropertyChangeListener() {

				@Override
            public void propertyChange(PropertyChangeEvent evt)
				{
					setActionsEditMode(!((Boolean) evt.getNewValue()).booleanValue());
				}
			});
			editor.addListSelectionListener(new ListSelectionListener() {

				@Override
            public void valueChanged(ListSelectionEvent e)
				{
					// Intermediate events during a drag are skipped; Edit and Remove are enabled
					// only when a non-empty cell is selected.
					if (!e.getValueIsAdjusting())
					{
						setActionEnabled(EditMoleculeAction.ACTION_ID, editor.isNonEmptyCellSelected());
						setActionEnabled(RemoveMoleculeAction.ACTION_ID, editor.isNonEmptyCellSelected());
					}
				}
			});
			// Sets the initial Edit and Remove state for the current selection, because no
			// selection event has fired yet.
			setActionEnabled(EditMoleculeAction.ACTION_ID, editor.isNonEmptyCellSelected());
			setActionEnabled(RemoveMoleculeAction.ACTION_ID, editor.isNonEmptyCellSelected());
		}
		return editor;
	}


	/*--------------------------------------------------------------------------*/
	/*                                   Main panel                             */
	/*--------------------------------------------------------------------------*/
	private JPanel mainPanel = null;


	private JPanel getMainPanel()
	{
		if (mainPanel == null)
		{
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());

			mainPanel.add(getEditor(), BorderLayout.CENTER);
		}
		return mainPanel;
	}


	/*--------------------------------------------------------------------------*/
	/*                              Size configuration                          */
	/*--------------------------------------------------------------------------*/
	private AlchemistTableSizeConfigurerComponent tableSizeConfigurer = null;

	private JPopupMenu configurerPopupMenu = null;


	protected AlchemistTableSizeConfigurerComponent getTableSizeConfigurer()
	{
		if (tableSizeConfigurer == null)
		{
			// Acts only while the popup is showing: it hides the popup, copies any changed column
			// or row count to the editor, then stores the editor's resulting counts in application
			// state.
			ActionListener listener = new ActionListener() {

				@Override
            public void actionPerformed(ActionEvent e)
				{
					if ((getConfigurerPopupMenu() != null) && (getConfigurerPopupMenu().isVisible()))
					{
						getConfigurerPopupMenu().setVisible(false);

						// setting table dimensions
						if (getEditor().getColCount() != (getTableSizeConfigurer().getCurrentColCount()))
							getEditor().setColCount(getTableSizeConfigurer().getCurrentColCount());
						if (getEditor().getRowCount() != (getTableSizeConfigurer().getCurrentRowCount()))
							getEditor().setRowCount(getTableSizeConfigurer().getCurrentRowCount());

						// saving table dimensions
						getApplicationState().setPersistentProperty(PROPERTY_KEY_COLUMN_COUNT, Integer.valueOf(getEditor().getColCount()));
						getApplicationState().setPersistentProperty(PROPERTY_KEY_ROW_COUNT, Integer.valueOf(getEditor().getRowCount()));
					}
				}
			};

			// The configurer is seeded with the editor's current and maximum counts; note the
			// argument order is rows before columns.
			tableSizeConfigurer = new AlchemistTableSizeConfigurerComponent(listener, getEditor().getRowCount(), getEditor().getColCount(), getEditor().getMaxRowCount(), getEditor().getMaxColCount());
		}
		return tableSizeConfigurer;
	}


	protected JPopupMenu getConfigurerPopupMenu()
	{
		if (configurerPopupMenu == null)
		{
			configurerPopupMenu = new JPopupMenu();
			configurerPopupMenu.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
			// Popup and configurer are each created once and reused for every later setGridSize.
			configurerPopupMenu.add(getTableSizeConfigurer());
		}
		return configurerPopupMenu;
	}


	/*--------------------------------------------------------------------------*/
	/*                              Document operations                         */
	/*--------------------------------------------------------------------------*/
	protected String getOpenFileChooserTitle()
	{
		return "Open Molecule File";
	}


	protected String getPropertyFilePath()
	{
		// The state file path is resolved through DotfileUtil from the fixed relative path.
		return DotfileUtil.getDotFile(PERSISTENT_PROPERTY_PATH).getAbsolutePath();
	}


	protected String getSaveFileChooserTitle()
	{
		return "Save Molecule File";
	}


	protected void newDocumentActionHandler()
	{
		// The superclass handler runs first; the editor is then emptied to match the new document.
		super.newDocumentActionHandler();
		editor.clear();
		refreshDocumentHeader();
	}


	protected void openDocumentActionHandler(String path)
	{
		super.openDocumentActionHandler(path);
		// The file at path is imported into the editor after the superclass handler has run.
		editor.importMolecules(path);
		refreshDocumentHeader();
	}


	protected void saveDocumentActionHandler()
	{
		super.saveDocumentActionHandler();

		try
		{
			// deleteOnExit removes the temp file at exit if the explicit delete below is never
			// reached.
			File tmpFile = File.createTempFile("moleculefileeditor", ".tmp");
			tmpFile.deleteOnExit();
			// The scroll position is kept because the editor is cleared and reloaded, which would
			// otherwise lose the view.
			int position = editor.getScrollPosition();
			// The grid is written in the current document format to the temp file before the
			// document file is touched, so a failed copy does not lose data.
			editor.writeToFile(tmpFile, getDocumentFormat());
			editor.clear();

			try (FileInputStream istream = new FileInputStream(tmpFile);
					FileOutputStream ostream = new FileOutputStream(getDocumentPath()))
			{
				FileChannel input = istream.getChannel();
				FileChannel output = ostream.getChannel();
				// Copies the temp file's bytes from offset 0 into the document file through its
				// channel.
				input.transferTo(0, input.size(), output);
			}
			catch (IOException e)
			{
				// the molecules are not lost: the editor shows them from the temporary file
				editor.importMolecules(tmpFile.getPath());
				// Rethrown so the outer handler reports the failure and marks the document
				// changed.
				throw e;
			}
			// Reached only after a successful copy; on failure the temp file stays, since the
			// editor was reloaded from it.
			tmpFile.delete();

			// Reloading from the saved file makes the grid show what was actually written; the old
			// scroll position is then restored.
			editor.importMolecules(getDocumentPath());
			editor.setScrollPosition(position);
		}
		catch (IOException e)
		{
			// After an error the document is marked changed so it still counts as unsaved.
			AlchemistErrorDialog.showError(getApplicationFrame(), "Save Failed", e);
			setDocumentChanged(true);
		}
		// Runs after both success and failure.
		refreshDocumentHeader();
	}


	/*--------------------------------------------------------------------------*/
	/*                             Editing operations                           */
	/*--------------------------------------------------------------------------*/
	protected void setActionsEditMode(boolean value)
	{
		// true switches to in-cell editing: document, add and grid-size actions are disabled; Edit
		// and Remove also require a non-empty selected cell when value is false.
		setActionEnabled("newDocument", !value);
		setActionEnabled("openDocument", !value);
		setActionEnabled("saveDocument", !value);
		setActionEnabled("saveDocumentAs", !value);
		setActionEnabled(AddMoleculeAction.ACTION_ID, !value);
		setActionEnabled(SetGridSizeAction.ACTION_ID, !value);
		setActionEnabled(EditMoleculeAction.ACTION_ID, (!value) && editor.isNonEmptyCellSelected());
		setActionEnabled(RemoveMoleculeAction.ACTION_ID, (!value) && editor.isNonEmptyCellSelected());
	}


	protected void addMolecule()
	{
		editor.addMolecule();
	}


	protected void editMolecule()
	{
		editor.editMolecule();
	}


	protected void removeMolecule()
	{
		editor.removeMolecule();
	}


	protected void applyChanges()
	{
		// The document is marked changed before the editor commits its pending edits.
		setDocumentChanged(true);
		editor.applyChanges();
	}


	protected void discardChanges()
	{
		// Discarding leaves the document's changed flag as it was.
		editor.cancelChanges();
	}


	protected void setGridSize(ActionEvent e)
	{
		// The configurer is refreshed with the editor's current counts so the popup never shows
		// stale values; it opens at x 0, y bounds.height relative to the source, just below that
		// component.
		Rectangle bounds = ((JComponent) e.getSource()).getBounds();
		getTableSizeConfigurer().setCurrentColCount(getEditor().getColCount());
		getTableSizeConfigurer().setCurrentRowCount(getEditor().getRowCount());
		getConfigurerPopupMenu().show((JComponent) e.getSource(), 0, bounds.height);
	}


	public void launch()
	{
		// main ignores its argument, so null is accepted; the GUI is built later on the event
		// thread.
		main(null);
	}

}
