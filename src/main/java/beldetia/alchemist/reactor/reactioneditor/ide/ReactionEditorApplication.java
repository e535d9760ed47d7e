/*
 * A Swing desktop editor for reaction schemas and their example structures, each held as a
 * Molecule. A reaction table in the west lists the schemas in column 0, and a schema page and an
 * example page, each with a property table, are added to the centre. The example list's molecules
 * are stored as one serialized string in the selected schema's EXAMPLE property, and
 * saveExampleData rewrites it after each list change. Schemas and examples are edited in one
 * shared sketch pane inside a lazily built inner dialog. Accepting it fires a property change that
 * carries the edited molecule, with a null old value when the item is new. Saving the document
 * writes every table row in a background thread, and each edit path ends in modified() to flag the
 * document as changed.
 */
package beldetia.alchemist.reactor.reactioneditor.ide;

import beldetia.alchemist.AlchemistApplication;
import beldetia.alchemist.MarvinBasedAlchemistApplication;
import beldetia.alchemist.utils.AboutDialogFactory;
import beldetia.alchemist.utils.AlchemistContainer;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistInnerDialog;
import beldetia.alchemist.utils.transition.AlchemistFadeScrollPane;
import beldetia.alchemist.utils.transition.AlchemistTransitionPanel;
import beldetia.alchemist.utils.transition.AlchemistTransitionUtils;
import beldetia.formats.MolExporter;
import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.beans.splash.MarvinSplashScreen;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import com.beldetia.version.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Reaction editor.
 */
@Deprecated
public class ReactionEditorApplication extends MarvinBasedAlchemistApplication {

  /**
   * Property key to notify about the selection of a schema.
   */
  public static final String PROPERTY_KEY_SELECTED_SCHEMA = "SelectedSchema";
  
  /**
   * Property key to notify about the selection of an example.
   */
  public static final String PROPERTY_KEY_SELECTED_EXAMPLE = "SelectedExample";
  
  /**
   * Property key for a schema structure.
   * The new value is the edited molecule; the old value is null
   * if a new schema is added.
   */
  public static final String PROPERTY_KEY_SCHEMA_STRUCTURE = "ReactionEditorApplication_SchemaStructure";

  /**
   * Property key for an example structure.
   * The new value is the edited molecule; the old value is null
   * if a new example is added.
   */
  public static final String PROPERTY_KEY_EXAMPLE_STRUCTURE = "ReactionEditorApplication_ExampleStructure";
  
  static final String PROPERTY_KEY_PROPERTY_EDITOR_CONTENT = "ReactionEditorApplication_PropertyEditorContent";
  /**
   * Client-property keys set on the shared sketch pane before its dialog opens. The content key
   * tells the Accept action whether the sketch holds a schema or an example. The mode key tells it
   * whether an existing item is being edited or a new one added.
   */
  static final String PROPERTY_KEY_SKETCH_CONTENT = "ReactionEditorApplication_SkecthContent";
  static final String PROPERTY_KEY_SKETCH_MODE = "ReactionEditorApplication_SkecthMode";
  
  /**
   * Schema and Example are values for the sketch content key and are also passed to
   * PropertyEditorDialog.initializeEditor; Edit and Add are values for the sketch mode key.
   */
  static final String PROPERTY_VALUE_SCHEMA = "Schema";
  static final String PROPERTY_VALUE_EXAMPLE = "Example";
  static final String PROPERTY_VALUE_EDIT = "Edit";
  static final String PROPERTY_VALUE_ADD = "Add";
  
  /**
   * Marvin settings for the sketch pane, kept in their own properties file;
   * exitProgramActionHandler saves them before the application exits.
   */
  private final UserSettings sketchUserSettings = new UserSettings("ReactionEditorApplication_Marvin.properties");
  
  /**
   * One sketch pane serves every schema and example edit; it is built with the instance and is put
   * into the sketch dialog on the first call to getSketchDialog.
   */
  protected final MSketchPane sketch = new MSketchPane(sketchUserSettings);
  
  /**
   * Both dialogs stay null until their getters first build them; initializeUI calls
   * getPropertyEditorDialog, so that dialog exists once construction ends.
   */
  protected AlchemistInnerDialog sketchDialog = null;
  protected PropertyEditorDialog propertyEditorDialog = null;
  
  /**
   * Fade panel which shows the reaction toolbar on mouse over.
   */
  private AlchemistTransitionPanel schemaToolbarFadePanel = null;
  
  public ReactionEditorApplication() {
    super("Reaction Editor " + VersionInfo.getVersion(),
          AlchemistIconFactory.getImage("/beldetia/alchemist/images/reactor.png"),
          new AlchemistContainer());
    // The checker configuration file is set on the settings before the menu resources are loaded
    // and the UI is built.
    sketchUserSettings.setCheckerConfigFileName("ReactionEditorApplication_MarvinSketch_checkerconfig.xml");

    // initializeUI looks up toolbars and actions by name through getGuiModule, so the menu
    // resources are set before it runs.
    this.setMenuResources("beldetia/alchemist/reactor/reactioneditor/ide/resources/menu.xml");
    this.setDocumentPathInFrameTitle(true);
    initializeUI();
  }
  
  /**
   * Builds the west schema table with its fading toolbar and wires the DataIsLoading listener. It
   * then adds the schema and example pages and creates the property editor dialog eagerly, so that
   * dialog is registered as an inner dialog from the start.
   */
  private void initializeUI() {
    ((AlchemistContainer)getContentPane()).setWestResizable(true);
    
    JPanel schemaTableHolder = new JPanel(new BorderLayout());
    // schema table west
    final JTable reactionTable = ComponentFactory.getReactionTable(this);
    JScrollPane westScroll = new JScrollPane(reactionTable);
    westScroll.getViewport().setBackground(Color.WHITE);
    // The preferred and minimum size are both 200x400, so a resize of the west area cannot squeeze
    // the table below that.
    westScroll.setPreferredSize(new Dimension(200, 400));
    westScroll.setMinimumSize(new Dimension(200, 400));
    schemaTableHolder.add(westScroll);
    getContentPane().add(schemaTableHolder, BorderLayout.WEST);
    
    // The table header is handed to the fade panel and then removed from the table. The header is
    // therefore shown only inside the panel, next to the schema toolbar, and the scroll pane does
    // not also show it as its column header.
    schemaToolbarFadePanel = new AlchemistTransitionPanel(getGuiModule().getToolBar("schemaToolbar"), reactionTable.getTableHeader());
    reactionTable.setTableHeader(null);
    AlchemistTransitionUtils.transitionOnMouseOver(schemaToolbarFadePanel, schemaTableHolder);
    schemaToolbarFadePanel.setBackground(Color.WHITE);
    schemaTableHolder.add(schemaToolbarFadePanel, BorderLayout.NORTH);
    
    // handle data loading
    addPropertyChangeListener("DataIsLoading", evt -> {
        // Only Boolean values count; true disables the content, false re-enables it and selects
        // the first row. Both changes are queued with invokeLater so they run on the Swing event
        // thread, whichever thread fires the event.
        if (evt.getNewValue() instanceof Boolean) {
            Boolean value = (Boolean) evt.getNewValue();
            if (value.booleanValue()) {
                SwingUtilities.invokeLater(() -> disableContent(true));
            } else {
                // select first row and enable
                SwingUtilities.invokeLater(() -> {
                    enableContent();
                    JTable table = ComponentFactory.getReactionTable(ReactionEditorApplication.this);
                    // An empty table is left with no selection, because setSelectionInterval(0, 0)
                    // on zero rows would select nothing meaningful.
                    if (table.getRowCount() > 0) {
                        table.getSelectionModel().setSelectionInterval(0, 0);
                    }
                });
            }
        }
    });

    initSchemaPage();
    initExamplePage();
    getPropertyEditorDialog();
  }
  
  private void initSchemaPage() {
    // schema editor center
    JSplitPane schemaPage = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // A resize weight of 1.0 gives all extra width to the left canvas, so the property panel on
    // the right keeps its size when the window grows.
    schemaPage.setResizeWeight(1.00);
    schemaPage.setName("Scheme");
    JPanel schemaParent = new JPanel(new BorderLayout());
    schemaParent.add(ComponentFactory.getSchemaCanvas(this), BorderLayout.CENTER);
    final JTable schemaTable = ComponentFactory.getReactionTable(this);
    
    // (de)activates the actions and toolbar icons depending on the current context
    schemaTable.getSelectionModel().addListSelectionListener(e -> {
        // Runs once a selection gesture has settled. With 3 rows and row 2 selected, remove is on,
        // up is on (2 > 0) and down is off (2 < 2 fails); with no row selected (-1), all three are
        // off.
        if (!e.getValueIsAdjusting()) {
            getGuiModule().getActions().getAction("removeSchema").setEnabled(schemaTable.getSelectedRow() != -1);
            getGuiModule().getActions().getAction("moveSchemaUpwards").setEnabled(schemaTable.getSelectedRow() > 0);
            getGuiModule().getActions().getAction("moveSchemaDownwards").setEnabled(schemaTable.getSelectedRow() > -1 && schemaTable.getSelectedRow() < schemaTable.getRowCount() - 1);
        }
    });
    
    final JTable schemaPropertyTable = ComponentFactory.getSchemaPropertyEditorTable(this);
    JScrollPane schemaPropertyScroll = new JScrollPane(schemaPropertyTable);
    schemaPropertyScroll.setPreferredSize(new Dimension(200, 400));
    schemaPropertyScroll.setMinimumSize(new Dimension(200, 400));
    schemaPropertyScroll.getViewport().setBackground(Color.WHITE);

    JPanel schemaPropertyPanel = new JPanel(new BorderLayout());
    AlchemistTransitionPanel schemaPropertyTableHeader = new AlchemistTransitionPanel(getGuiModule().getToolBar("schemaPropertyToolbar"), schemaPropertyTable.getTableHeader());
    AlchemistTransitionUtils.transitionOnMouseOver(schemaPropertyTableHeader, schemaPropertyPanel);
    schemaPropertyTable.setTableHeader(null);
    schemaPropertyPanel.add(schemaPropertyTableHeader, BorderLayout.NORTH);
    schemaPropertyPanel.add(schemaPropertyScroll, BorderLayout.CENTER);
    
    schemaPage.setLeftComponent(schemaParent);
    schemaPage.setRightComponent(schemaPropertyPanel);
    schemaPage.setDividerLocation(0.75d);     
    
    getContentPane().add(schemaPage, BorderLayout.CENTER);
    
    // Sets the starting action states, since the listener above only fires on a later selection
    // change. The property down check uses getRowCount() - 2 because property tables end in a
    // blank row that addProperty keeps. With 4 rows, rows 0 to 2 hold properties and only rows 0
    // and 1 can move down.
    getGuiModule().getActions().getAction("addSchema").setEnabled(true);
    getGuiModule().getActions().getAction("removeSchema").setEnabled(schemaTable.getSelectedRow() != -1);
    getGuiModule().getActions().getAction("moveSchemaUpwards").setEnabled(schemaTable.getSelectedRow() > 0);
    getGuiModule().getActions().getAction("moveSchemaDownwards").setEnabled(schemaTable.getSelectedRow() > -1 && schemaTable.getSelectedRow() < schemaTable.getRowCount() - 1);    
    getGuiModule().getActions().getAction("addSchemaProperty").setEnabled(schemaTable.getSelectedRow() != -1);
    getGuiModule().getActions().getAction("removeSchemaProperty").setEnabled(schemaPropertyTable.getSelectedRow() != -1);
    getGuiModule().getActions().getAction("moveSchemaPropertyUpwards").setEnabled(schemaPropertyTable.getSelectedRow() > 0);
    getGuiModule().getActions().getAction("moveSchemaPropertyDownwards").setEnabled(schemaPropertyTable.getSelectedRow() > -1 && schemaPropertyTable.getSelectedRow() < schemaPropertyTable.getRowCount() - 2);
  }
  
  private void initExamplePage() {
    // example editor center
    JSplitPane examplePage = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // As on the schema page, the left side (the example list) takes all extra width.
    examplePage.setResizeWeight(1.00);
    examplePage.setName("Examples");
    final JList exampleList =  ComponentFactory.getExampleList(this);
    
    JPanel exampleParent = new JPanel(new BorderLayout());
    // The example list sits in a fading scroll pane whose white viewport and missing border match
    // the other panels.
    final AlchemistFadeScrollPane exampleListScroll = new AlchemistFadeScrollPane(exampleList, 20, 31);
    exampleListScroll.getViewport().setBackground(Color.WHITE);
    exampleListScroll.setBorder(null);
    
    exampleListScroll.addComponentListener(new ComponentAdapter() {
        
        @Override
        public void componentResized(ComponentEvent e) {
            // The list width follows the visible rectangle. The unit and block increments are both
            // set to the visible height, so with a 300-pixel viewport one arrow click or one page
            // step scrolls a full 300 pixels.
            Rectangle rect = exampleList.getVisibleRect();
            exampleList.setSize((int) (rect.getWidth() - rect.getX()), exampleList.getHeight());
            // scroll by the visible height
            exampleListScroll.getVerticalScrollBar().setUnitIncrement((int) rect.getHeight());
            exampleListScroll.getVerticalScrollBar().setBlockIncrement((int) rect.getHeight());
        }
        
    });
    // select the first visible example (or the pending one) on scrolling
    exampleListScroll.getVerticalScrollBar().addAdjustmentListener(e -> {
        // After each scroll the first visible example becomes selected; getFirstVisibleIndex is -1
        // for an empty list, and then nothing changes.
        int index = exampleList.getFirstVisibleIndex();
        if (index != -1) {
            
            // A pending index stored on the list wins over the first visible one, once. It is
            // cleared right away, so the next scroll uses the first visible index again. For
            // example, with pending 4 and first visible 2, index 4 is selected and scrolled into
            // view.
            if (exampleList.getClientProperty("PendingSelectionIndex") != null) {
                index = (Integer) exampleList.getClientProperty("PendingSelectionIndex");
                exampleList.putClientProperty("PendingSelectionIndex", null);
            }
        
            // setSelectedIndex is skipped when the index is already selected, which avoids firing
            // a selection event with no change.
            if (exampleList.getSelectedIndex() != index) {
                exampleList.setSelectedIndex(index);
            }
            exampleList.ensureIndexIsVisible(index);
        }
    });
    AlchemistTransitionPanel exampleToolbarFadePanel = new AlchemistTransitionPanel(getGuiModule().getToolBar("exampleToolbar"));
    // Both the list's scroll pane and the toolbar fade panel react to the mouse entering
    // exampleParent.
    AlchemistTransitionUtils.transitionOnMouseOver(exampleListScroll, exampleParent);
    AlchemistTransitionUtils.transitionOnMouseOver(exampleToolbarFadePanel, exampleParent);
    exampleToolbarFadePanel.setBackground(Color.WHITE);
    exampleList.setBorder(null);
    exampleParent.add(exampleToolbarFadePanel, BorderLayout.NORTH);
    exampleParent.add(exampleListScroll, BorderLayout.CENTER);
    examplePage.setLeftComponent(exampleParent);
    
    final JTable examplePropertyTable = ComponentFactory.getExamplePropertyEditorTable(this);
    JScrollPane examplePropertyScroll = new JScrollPane(examplePropertyTable);
    examplePropertyScroll.setPreferredSize(new Dimension(200, 400));
    examplePropertyScroll.setMinimumSize(new Dimension(200, 400));
    examplePropertyScroll.getViewport().setBackground(Color.WHITE);
    JPanel examplePropertyPanel = new JPanel(new BorderLayout());
    AlchemistTransitionPanel examplePropertyTableHeader = new AlchemistTransitionPanel(getGuiModule().getToolBar("examplePropertyToolbar"), examplePropertyTable.getTableHeader());
    AlchemistTransitionUtils.transitionOnMouseOver(examplePropertyTableHeader, examplePropertyPanel);
    examplePropertyTable.setTableHeader(null);
    examplePropertyPanel.add(examplePropertyTableHeader, BorderLayout.NORTH);
    examplePropertyPanel.add(examplePropertyScroll, BorderLayout.CENTER);
    examplePage.setRightComponent(examplePropertyPanel);
 
    getContentPane().add(examplePage, BorderLayout.CENTER);
    
    
    // Adding an example needs a selected reaction in the reaction table. The example property
    // actions take their starting state from the example list's selection, and the down check
    // again leaves room for a trailing blank row with getSize() - 2.
    getGuiModule().getActions().getAction("addExample").setEnabled(ComponentFactory.getReactionTable(this).getSelectedRow() != -1);
    getGuiModule().getActions().getAction("removeExample").setEnabled(exampleList.getSelectedIndex() != -1);
    getGuiModule().getActions().getAction("moveExampleUpwards").setEnabled(exampleList.getSelectedIndex() > 0);
    getGuiModule().getActions().getAction("moveExampleDownwards").setEnabled(exampleList.getSelectedIndex() > -1 && exampleList.getSelectedIndex() < exampleList.getModel().getSize() - 1);   
    getGuiModule().getActions().getAction("addExampleProperty").setEnabled(exampleList.getSelectedIndex() != -1);
    getGuiModule().getActions().getAction("removeExampleProperty").setEnabled(exampleList.getSelectedIndex() != -1);
    getGuiModule().getActions().getAction("moveExamplePropertyUpwards").setEnabled(exampleList.getSelectedIndex() > 0);
    getGuiModule().getActions().getAction("moveExamplePropertyDownwards").setEnabled(exampleList.getSelectedIndex() > -1 && exampleList.getSelectedIndex() < exampleList.getModel().getSize() - 2);
    
  }
  
  /**
   * Disables the frame until the sketch dialog's Accept or Cancel enables it again. The sketch
   * gets a clone of the selected schema in Edit mode, or an empty Molecule in Add mode when no row
   * is selected.
   */
  public void editSelectedSchema() {
    setEnabled(false);
    sketch.setMol(getSelectedSchema() == null ? new Molecule() : getSelectedSchema().clone());
    sketch.putClientProperty(PROPERTY_KEY_SKETCH_MODE, getSelectedSchema() == null ? PROPERTY_VALUE_ADD : PROPERTY_VALUE_EDIT);
    sketch.putClientProperty(PROPERTY_KEY_SKETCH_CONTENT, PROPERTY_VALUE_SCHEMA);
    getSketchDialog().setText("Edit Schema");
    getSketchDialog().setVisible(true);
  }
  
  /**
   * Works like editSelectedSchema for the selected example. With no example selected it opens an
   * empty Molecule in Add mode.
   */
  void editSelectedExample() {
    setEnabled(false);
    sketch.setMol(getSelectedExample() == null ? new Molecule() : getSelectedExample().clone());
    sketch.putClientProperty(PROPERTY_KEY_SKETCH_MODE, getSelectedExample() == null ? PROPERTY_VALUE_ADD : PROPERTY_VALUE_EDIT);
    sketch.putClientProperty(PROPERTY_KEY_SKETCH_CONTENT, PROPERTY_VALUE_EXAMPLE);
    getSketchDialog().setText("Edit Example");
    getSketchDialog().setVisible(true);
  }
  
  /**
   * Opens the sketch on an empty Molecule in Add mode for a new example of the selected schema.
   * With no schema selected it does nothing, and the frame stays enabled.
   */
  public void addExample() {
    if (getSelectedSchema() != null) {
      setEnabled(false);
      sketch.setMol(new Molecule());
      sketch.putClientProperty(PROPERTY_KEY_SKETCH_MODE, PROPERTY_VALUE_ADD);
      sketch.putClientProperty(PROPERTY_KEY_SKETCH_CONTENT, PROPERTY_VALUE_EXAMPLE);
      getSketchDialog().setText("Edit Example");
      getSketchDialog().setVisible(true);
    }
  }
  
  /**
   * Removes the selected example and then selects the first visible entry. It recomputes the test
   * results for the selected reaction and stores them on the list as a client property.
   * saveExampleData then writes the shortened list back into the schema's EXAMPLE property.
   */
  public void removeExample() {
    JList list = ComponentFactory.getExampleList(this);
    if (list.getSelectedIndex() != -1) {
      ((DefaultListModel)list.getModel()).remove(list.getSelectedIndex());
      list.setSelectedIndex(list.getFirstVisibleIndex());
      list.putClientProperty(ComponentFactory.PROPERTY_KEY_TEST_RESULTS, ComponentFactory.testSelectedReaction(this));
      saveExampleData();
    }
  }

  /**
   * Swaps the selected example with the one above it by removing that neighbour and reinserting it
   * relative to the current selection. It then refreshes the test results, scrolls to the
   * selection and saves the list into the schema. It does nothing for the first entry or when
   * nothing is selected.
   */
  public void moveExampleUpwards() {
    JList list = ComponentFactory.getExampleList(this);
    if (list.getSelectedIndex() > 0) {
      Object prevItem = ((DefaultListModel)list.getModel()).remove(list.getSelectedIndex() - 1);
      ((DefaultListModel)list.getModel()).add(list.getSelectedIndex() + 1, prevItem);
      list.putClientProperty(ComponentFactory.PROPERTY_KEY_TEST_RESULTS, ComponentFactory.testSelectedReaction(this));
      list.ensureIndexIsVisible(list.getSelectedIndex());
      saveExampleData();
    }
  }

  /**
   * Swaps the selected example with the one below it, then moves the selection on by one. It runs
   * only when the selection is neither empty nor the last entry, and afterwards refreshes the test
   * results and saves the list like moveExampleUpwards.
   */
  public void moveExampleDownwards() {
    JList list = ComponentFactory.getExampleList(this);
    if (list.getSelectedIndex() > -1 && list.getSelectedIndex() < list.getModel().getSize() - 1) {
      Object nextItem = ((DefaultListModel)list.getModel()).remove(list.getSelectedIndex() + 1);
      ((DefaultListModel)list.getModel()).add(list.getSelectedIndex(), nextItem);
      list.setSelectedIndex(list.getSelectedIndex() + 1);
      list.putClientProperty(ComponentFactory.PROPERTY_KEY_TEST_RESULTS, ComponentFactory.testSelectedReaction(this));
      list.ensureIndexIsVisible(list.getSelectedIndex());
      saveExampleData();
    }
  }
  
  /**
   * Creates a schema Molecule whose NAME property is "New Reaction". With no selection it is
   * appended and the last row is selected. Otherwise it is inserted at the selected row's index,
   * and the selection is set to one row above the row selected after the insert. In both cases the
   * new row is scrolled into view and the document is marked as changed.
   */
  public void addSchema() {
    final JTable table = ComponentFactory.getReactionTable(this);
    Molecule newSchema = new Molecule();
    newSchema.setProperty("NAME", "New Reaction");
    if (table.getSelectedRow() == -1) {
      ((DefaultTableModel)table.getModel()).addRow(new Object[] {newSchema});
      table.getSelectionModel().setSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
    } else {
      ((DefaultTableModel)table.getModel()).insertRow(table.getSelectedRow(), new Object[] {newSchema});
      table.getSelectionModel().setSelectionInterval(table.getSelectedRow() - 1, table.getSelectedRow() - 1);
    }
    table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
    modified();
  }
  
  /**
   * Writes a key into column 0 of the given row that no other row uses, compared
   * case-insensitively. Null cells and the row itself are skipped. A clash appends a growing
   * counter and the scan restarts. With the base "New Property" and existing keys "New Property"
   * and "new property2", the result is "New Property3".
   */
  void setPropertyTableKey(JTable table, String newKeyBase, int row) {
    int count = 1;
    // A base of EXAMPLE, in any letter case, starts straight at EXAMPLE2. A property row therefore
    // never gets the bare EXAMPLE key, which is the property saveExampleData writes.
    String newKey = "EXAMPLE".equalsIgnoreCase(newKeyBase) ? newKeyBase + ++count : newKeyBase;
    boolean match = true;
    
    while (match) {
        match = false;
        for (int i = 0; i < table.getRowCount() && !match; i++) {
            if (table.getValueAt(i, 0) != null && newKey.equalsIgnoreCase(table.getValueAt(i, 0).toString()) && (i != row)) {
                match = true;
                newKey = newKeyBase + ++count;
            }
        }
    }
    table.setValueAt(newKey, row, 0);
  }
  
  /**
   * Each schema and example property action runs the shared table helper below on its own property
   * editor table.
   */
  public void addSchemaProperty() {
    addProperty(ComponentFactory.getSchemaPropertyEditorTable(this));
  }
  
  public void removeSchemaProperty() {
    removeProperty(ComponentFactory.getSchemaPropertyEditorTable(this));
  }
  
  public void moveSchemaPropertyUpwards() {
    moveTableRowUpwards(ComponentFactory.getSchemaPropertyEditorTable(this));
  }
  
  public void moveSchemaPropertyDownwards() {
    JTable table = ComponentFactory.getSchemaPropertyEditorTable(this);
    // Stops below getRowCount() - 2, so the trailing blank row always stays last and no property
    // is moved past it.
    if (table.getSelectedRow() > -1 && table.getSelectedRow() < table.getRowCount() - 2) {
      moveTableRowDownwards(table);
    }
  }
  
  public void addExampleProperty() {
    addProperty(ComponentFactory.getExamplePropertyEditorTable(this));
  }
  
  public void removeExampleProperty() {
    removeProperty(ComponentFactory.getExamplePropertyEditorTable(this));
  }

  public void moveExamplePropertyUpwards() {
    moveTableRowUpwards(ComponentFactory.getExamplePropertyEditorTable(this));
  }

  public void moveExamplePropertyDownwards() {
    JTable table = ComponentFactory.getExamplePropertyEditorTable(this);
    if (table.getSelectedRow() > -1 && table.getSelectedRow() < table.getRowCount() - 2) {
      moveTableRowDownwards(table);
    }
  }
  
  /**
   * Deletes the selected reaction row without asking and marks the document as changed. With no
   * selection it does nothing.
   */
  public void removeSchema() {
      JTable table = ComponentFactory.getReactionTable(this);
      if (table.getSelectedRow() != -1) {
          ((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow());
          modified();
      }
  }

  /**
   * Moving schemas reuses the generic row-moving helpers; those helpers check the bounds
   * themselves.
   */
  public void moveSchemaUpwards() {
    moveTableRowUpwards(ComponentFactory.getReactionTable(this));
  }

  public void moveSchemaDownwards() {
    moveTableRowDownwards(ComponentFactory.getReactionTable(this));
  }
  
  /**
   * Disables the frame and then, on the event thread, prepares the shared property editor dialog
   * for schema properties. The dialog is packed, centered and shown.
   */
  void editSelectedSchemaProperty() {
    setEnabled(false);
    SwingUtilities.invokeLater(() -> {
        getPropertyEditorDialog().initializeEditor(ReactionEditorApplication.PROPERTY_VALUE_SCHEMA);
        getPropertyEditorDialog().pack();
        AlchemistInnerDialog.setCentered(getPropertyEditorDialog());
        getPropertyEditorDialog().setVisible(true);
    });
  }
  
  /**
   * Works like editSelectedSchemaProperty, except that the dialog is prepared for example
   * properties.
   */
  void editSelectedExampleProperty() {
    setEnabled(false);
    SwingUtilities.invokeLater(() -> {
        getPropertyEditorDialog().initializeEditor(ReactionEditorApplication.PROPERTY_VALUE_EXAMPLE);
        getPropertyEditorDialog().pack();
        AlchemistInnerDialog.setCentered(getPropertyEditorDialog());
        getPropertyEditorDialog().setVisible(true);
    });
  }
  
  /**
   * Enables the mouse over effect on the reaction toolbar if enabled is true.
   * Disables the toolbar effect and makes the toolbar visible otherwise.
   * 
   * @param enabled whether the toolbar effect is enabled
   */
  public void setReactionToolbarEffectEnabled(boolean enabled) {
    if (enabled) {
      schemaToolbarFadePanel.startTransition();
    } else {
      schemaToolbarFadePanel.startTransitionReversed();
    }
    schemaToolbarFadePanel.setEffectEnabled(enabled);
  }
  
  /**
   * Returns true if mouse over event triggers the toolbar effect.
   * 
   * @return whether the toolbar effect is enabled
   */
  public boolean isReactionToolbarEffectEnabled() {
    return schemaToolbarFadePanel.isEffectEnabled();
  }
  
  public static void main(String[] args) {
    // The splash screen is shown first. The application is built on a separate single-thread
    // executor, and the splash is removed in finally, whether construction succeeds or throws.
    MarvinSplashScreen.splash(
        ReactionEditorApplication.class.getResource("/beldetia/alchemist/images/reactor_splash.png"));

    Executors.newSingleThreadExecutor().execute(() -> {
        try {
            AlchemistApplication.setLookAndFeel();
            ReactionEditorApplication app = new ReactionEditorApplication();
            app.show();
        } catch (Exception e){
            // Any exception from setting the look and feel or from construction is shown in an
            // error dialog instead of ending the program silently.
            AlchemistErrorDialog.showError(e);
        } finally {
            MarvinSplashScreen.disposeSplash();
        }
    });
  }
  
  /**
   * Builds the sketch dialog on first use and returns the same instance afterwards. Callers change
   * its title with setText before showing it.
   */
  protected AlchemistInnerDialog getSketchDialog() {
    if (sketchDialog == null) {
      AbstractAction acceptAction = new AbstractAction("Accept") {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The sketch content decides which event fires. In Edit mode the old value is the
          // currently selected item; in Add mode it is null, and that null tells listeners the
          // molecule is new. The new value is the sketch's molecule.
          if (PROPERTY_VALUE_SCHEMA.equals(sketch.getClientProperty(PROPERTY_KEY_SKETCH_CONTENT))) {
            Object oldValue = PROPERTY_VALUE_EDIT.equals(sketch.getClientProperty(PROPERTY_KEY_SKETCH_MODE)) ? getSelectedSchema() : null;
            ReactionEditorApplication.this.firePropertyChange(PROPERTY_KEY_SCHEMA_STRUCTURE, oldValue, sketch.getMol());
          } else if (PROPERTY_VALUE_EXAMPLE.equals(sketch.getClientProperty(PROPERTY_KEY_SKETCH_CONTENT))) {
            Object oldValue = PROPERTY_VALUE_EDIT.equals(sketch.getClientProperty(PROPERTY_KEY_SKETCH_MODE)) ? getSelectedExample() : null;
            ReactionEditorApplication.this.firePropertyChange(PROPERTY_KEY_EXAMPLE_STRUCTURE, oldValue, sketch.getMol());
          }
          // After either event the dialog hides, the frame is enabled again and the document is
          // marked as changed. Cancel below does the same, except that it fires no event and
          // leaves the document flag alone.
          sketchDialog.setVisible(false);
          ReactionEditorApplication.this.setEnabled(true);
          modified();
        }
      };
      AbstractAction cancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
          sketchDialog.setVisible(false);
          ReactionEditorApplication.this.setEnabled(true);
        }
      };
      
      // The initial title is "Edit Schema"; editSelectedExample and addExample retitle the dialog
      // before showing it.
      sketchDialog = new AlchemistInnerDialog("Edit Schema", new Action[] {acceptAction, cancelAction}, new BorderLayout());
      sketchDialog.setMaximizable(true);
      sketchDialog.setCloseAction(new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Yes runs Accept and No runs Cancel. Cancel, or closing the question box, does nothing,
          // so the editor stays open and the frame stays disabled.
          int result = JOptionPane.showConfirmDialog(sketchDialog, "Do you want to save changes?", "Close editor", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

          if (result == JOptionPane.YES_OPTION) {
            acceptAction.actionPerformed(e);
          } else if (result == JOptionPane.NO_OPTION){
            cancelAction.actionPerformed(e);
          }
        }
      });
      sketchDialog.getContentPane().add(sketch, BorderLayout.CENTER);
      sketchDialog.pack();
      // The dialog is packed and registered as an inner dialog of the application before it is
      // centered and hidden. It stays hidden until an edit method shows it.
      addInnerDialog(sketchDialog);
      AlchemistInnerDialog.setCentered(sketchDialog);
      sketchDialog.setVisible(false);
    }
    return sketchDialog;
  }
  
  protected PropertyEditorDialog getPropertyEditorDialog() {
    // Built on first use with a minimum size of 320x240, then registered, centered and hidden,
    // like the sketch dialog.
    if (propertyEditorDialog == null) {
      propertyEditorDialog = new PropertyEditorDialog(this);
      propertyEditorDialog.setMinimumSize(new Dimension(320, 240));
      propertyEditorDialog.pack();
      addInnerDialog(propertyEditorDialog);
      AlchemistInnerDialog.setCentered(propertyEditorDialog);
      propertyEditorDialog.setVisible(false);
    }
    return propertyEditorDialog;
  }
  
  // UI event handlers
  
  @Override
  protected void aboutActionHandler() {
    AboutDialogFactory.createAboutDialog(
        "Reaction Editor",
        "/beldetia/alchemist/images/about/reactioneditor-64.png", 
        VersionInfo.getVersion()).setVisible(true);
  }
  
  /**
   * The parent handler runs first. The reactions are then written to getDocumentPath in
   * getDocumentFormat on a new thread, while the content is disabled.
   */
  @Override
  protected void saveDocumentActionHandler() {
    // let parent save it
    super.saveDocumentActionHandler();
    
    // write the reactions to the document in the background
    disableContent(true);
    new Thread(() -> {
        MolExporter exporter = null;
        FileOutputStream ostream = null;
        try {
            ostream = new FileOutputStream(getDocumentPath());
            exporter = new MolExporter(ostream, getDocumentFormat());
            JTable table = ComponentFactory.getReactionTable(this);
            // Holds the table's monitor while reading the model, writing the Molecule from column
            // 0 of every model row in order.
            synchronized (table) {
                for (int i = 0; i < table.getModel().getRowCount(); i++) {
                    exporter.write((Molecule)table.getModel().getValueAt(i, 0));
                }
            }
        } catch (IOException e) {
            showError("Save failed.", e);
        } finally {
            // The exporter is closed when it was created; only if its construction failed is the
            // raw file stream closed directly. A failure to close the exporter is reported, while
            // a failure to close the raw stream is ignored.
            if (exporter != null) {
                try {
                    exporter.close();
                } catch (Exception e) {
                    showError("Save failed.", e);
                }
            } else if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                }
            }
            // Runs in finally, so the content is enabled again after a successful save and after a
            // failed one.
            enableContent();
        }
    }).start();
  }
  
  @Override
  protected String getPropertyFilePath() {
    // Application properties live in a dot file under the alchemist directory, and the absolute
    // path of that file is returned.
    return DotfileUtil.getDotFile("/alchemist/.redap").getAbsolutePath();
  }
  
  /**
   * Package-level relay to the notifier; the sketch dialog's Accept action uses it to publish
   * schema and example structure changes.
   */
  void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    notifier.firePropertyChange(propertyName, oldValue, newValue);
  }
  
  /**
   * Returns the Molecule in column 0 of the selected reaction row, or null when no row is
   * selected.
   */
  public Molecule getSelectedSchema() {
    JTable table = ComponentFactory.getReactionTable(this);
    return table.getSelectedRow() == -1 ? null : ((Molecule)table.getValueAt(table.getSelectedRow(), 0));
  }
  
  /**
   * Returns null when no example is selected.
   */
  public Molecule getSelectedExample() {
    return (Molecule) ComponentFactory.getExampleList(this).getSelectedValue();
  }
  
  void modified() {
    super.setDocumentChanged(true);
  }
  
  GUIModule getGUIModule() {
    return getGuiModule();
  }

  /**
   * Writes every molecule in the example list, in list order, to an in-memory buffer in mrv
   * format. The buffer text becomes the selected schema's EXAMPLE property. An IOException is
   * shown in a message box, the exporter and the buffer are closed quietly, and the document is
   * marked as changed in every case.
   */
  void saveExampleData() {
    JList list = ComponentFactory.getExampleList(this);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    MolExporter exporter = null;
    try {
      exporter = new MolExporter(output, "mrv");
      for (int i = 0; i < list.getModel().getSize(); i++) {
        exporter.write((Molecule) list.getModel().getElementAt(i));
      }
      getSelectedSchema().setProperty("EXAMPLE", output.toString());
    } catch (IOException e) {
      showMessageBox("Save Error", "Failed to save properties.\n\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
    } finally {
      if (exporter != null) {
        try {
          exporter.close();
        } catch (IOException e) {
        }
      }
      try {
        output.close();
      } catch (IOException e) {
      }
    }
    modified();
  }
  
  /**
   * Clears the selection before emptying the table, so selection listeners see no selected row
   * while rows are removed. It removes row 0 until the table is empty, then the parent handler
   * starts the new document.
   */
  @Override
  protected void newDocumentActionHandler() {
    JTable table = ComponentFactory.getReactionTable(this);
    table.clearSelection();
    while (table.getRowCount() > 0) {
      ((DefaultTableModel)table.getModel()).removeRow(0);
    }
    super.newDocumentActionHandler();
  }
  
  /**
   * Swaps the selected row with the row above it. The row above is copied column by column,
   * removed and inserted again relative to the current selection. It does nothing for row 0 or
   * when no row is selected.
   */
  private void moveTableRowUpwards(JTable table) {
    if (table.getSelectedRow() > 0) {
      // stop current edit session if such exists
      TableCellEditor editor = table.getCellEditor();
      if (editor != null) {
        editor.stopCellEditing();
      }
      table.removeEditor();
      
      Object[] prevData = new Object[table.getColumnCount()];
      for (int i = 0; i < prevData.length; i++) {
        prevData[i] = table.getModel().getValueAt(table.getSelectedRow() - 1, i);
      }
      ((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow() - 1);
      ((DefaultTableModel)table.getModel()).insertRow(table.getSelectedRow() + 1, prevData);
      // The selected row is scrolled into view after the move, and the document is marked as
      // changed.
      table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
      modified();
    }
  }
  
  /**
   * Mirrors moveTableRowUpwards for the row below. It runs only when a row is selected and that
   * row is not the last one.
   */
  private void moveTableRowDownwards(JTable table) {
    if (table.getSelectedRow() > -1 && table.getSelectedRow() < table.getRowCount() - 1) {
      // stop current edit session if such exists
      TableCellEditor editor = table.getCellEditor();
      if (editor != null) {
        editor.stopCellEditing();
      }
      table.removeEditor();
      
      Object[] nextData = new Object[table.getColumnCount()];
      for (int i = 0; i < nextData.length; i++) {
        nextData[i] = table.getModel().getValueAt(table.getSelectedRow() + 1, i);
      }
      ((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow() + 1);
      ((DefaultTableModel)table.getModel()).insertRow(table.getSelectedRow(), nextData);
      table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
      modified();
    }
  }
  
  /**
   * Names the table's last row, the blank trailing row, with a unique "New Property" key. If that
   * row now has a key, a new blank {null, null} row is appended, so the table again ends in an
   * empty row. The method relies on the table already ending in that blank row.
   */
  private void addProperty(JTable table) {
    setPropertyTableKey(table, "New Property", table.getRowCount() - 1);
    table.removeEditor();
    // keep an empty row at the end of the table
    if (table.getRowCount() > 0 && table.getValueAt(table.getRowCount() - 1, 0) != null) {
      ((DefaultTableModel)table.getModel()).addRow(new Object[]{null, null});
    }
  }
  
  /**
   * Does nothing when no row is selected or when the trailing blank row is selected. A property
   * whose value cell is null or empty is removed without asking. Any other property is removed
   * only after the user confirms.
   */
  private void removeProperty(JTable table) {
    if (!(table.getSelectedRow() == -1 || table.getSelectedRow() == table.getRowCount() - 1)) {
      // stop current edit session if such exists
      TableCellEditor editor = table.getCellEditor();
      if (editor != null) {
        editor.stopCellEditing();
      }
      table.removeEditor();
      if (table.getValueAt(table.getSelectedRow(), 1) == null || table.getValueAt(table.getSelectedRow(), 1).toString().length() == 0 || 
          JOptionPane.showConfirmDialog(getApplicationFrame(), 
              "Do you want to delete the selected property?",
              "Delete Property", 
              JOptionPane.YES_NO_OPTION, 
              JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
        ((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow());
      }
    }
  }
  
  @Override
  protected void exitProgramActionHandler() {
    // make sure our own settings get stored
    try {
      sketchUserSettings.save("Exit");
    } catch (IOException e) {
      // ignored on exit
    }    
    super.exitProgramActionHandler();
  }

}
