/*
 * Builds the Swing pieces of the reaction editor and keeps one instance of each per application: a
 * reaction table, a schema canvas, an example list, two property tables and a file tree. The
 * pieces talk through the application's property change events ("SelectedSchema",
 * "SelectedExample", "DocumentPath" and the structure events) and through client properties on the
 * components, such as the loading flag and the per-example test results. Molecules are read on
 * background threads, from a document file or from a schema's EXAMPLE property, and every model
 * change is posted back to the event thread with invokeLater. A component only starts listening
 * once its getter has been called, and each later call returns the same cached object.
 */
package beldetia.alchemist.reactor.reactioneditor.ide;

import beldetia.alchemist.AlchemistApplication;
import beldetia.alchemist.reactor.reactioneditor.Properties;
import beldetia.alchemist.utils.AlchemistGraphicsUtilities;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistMoleculePainter;
import beldetia.formats.MolImporter;
import beldetia.reaction.tester.ReactionExampleTester;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Holds only static members and has a private constructor; each getter builds its component on the
 * first call for an application and returns the cached one after that.
 */
@Deprecated
class ComponentFactory {

    /**
     * Property name on the event a BackgroundMoleculeLoader posts when it finishes; the event's
     * new value is the list of molecules it read.
     */
    static final String PROPERTY_KEY_BACKGROUND_LOADER = "BGLoader";
    /**
     * Used in two ways: as a Boolean client property that marks a table or list as being refilled,
     * and as the application property fired around a document read.
     */
    static final String PROPERTY_KEY_DATA_IS_LOADING = "DataIsLoading";
    static final String PROPERTY_KEY_PENDING_SELECTION_INDEX = "PendingSelectionIndex";
    /**
     * Client property on the example list holding a String[] whose entries line up with the list
     * indexes; the cell renderer shows the entry under each example.
     */
    static final String PROPERTY_KEY_TEST_RESULTS = "ReactionTestResults";

    /**
     * Caches keyed by application, so one reaction table, one example list, one canvas and two
     * property tables exist per application.
     */
    private static final Map<AlchemistApplication, JTable> TABLE_CACHE = new WeakHashMap<AlchemistApplication, JTable>();
    private static final Map<AlchemistApplication, JList> EXAMPLE_LIST_CACHE = new WeakHashMap<AlchemistApplication, JList>();

    private static final Map<AlchemistApplication, JComponent> SCHEMA_CANVAS_CACHE = new WeakHashMap<AlchemistApplication, JComponent>();

    private static final Map<AlchemistApplication, JTable> SCHEMA_PROPERTY_TABLE_CACHE = new WeakHashMap<AlchemistApplication, JTable>();
    private static final Map<AlchemistApplication, JTable> EXAMPLE_PROPERTY_TABLE_CACHE = new WeakHashMap<AlchemistApplication, JTable>();

    /**
     * Puts plain files before directories and sorts within each group by String.compareTo on the
     * name, which is case-sensitive: a file "b.mol" comes before a directory "a", and a file "B"
     * comes before a file "a".
     */
    private static final Comparator<File> FILE_COMPARATOR = (o1,o2) ->{
        if (o1.isDirectory() && o2.isFile()) {
            return 1;
        } else if (o1.isFile() && o2.isDirectory()) {
            return -1;
        } else {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Value holder for a property whose cell shows a fixed placeholder instead of its text; the
     * cell editor writes edited text back into this same object, so the cell keeps the wrapper
     * type. toString returns the data, which is what the text field editor shows.
     */
    static final class PropertyWrapper {

        private String data;
        private final String rendered;

        /**
         * Uses the default placeholder that the value column shows for wrapped values.
         */
        PropertyWrapper(Object obj) {
            this(obj, "<Click to Edit>");
        }

        PropertyWrapper(Object obj, String rendered) {
            // Stores the string form of the value; a null value stays null instead of becoming
            // "null".
            this.data = obj != null ? obj.toString() : null;
            this.rendered = rendered;
        }

        void set(String data) {
            this.data = data;
        }

        String get() {
            return this.data;
        }

        String getRendered() {
            return this.rendered;
        }

        @Override
        public String toString() {
            return this.data;
        }

    }

    /**
     * One panel reused for every list cell: the "position/size" counter on top, the molecule drawn
     * in the middle and a status line at the bottom. It keeps the list's fixed cell size equal to
     * the visible area, so each example fills the whole view.
     */
    static final class MoleculeListCellRenderer extends JPanel implements ListCellRenderer {

        /**
         * Shared blank molecule drawn for any cell value that is not a Molecule.
         */
        private static final Molecule EMPTY = new Molecule();
        private Molecule molecule;
        private final JList assignedList;

        private final JComponent moleculeComponent;
        private final JLabel topComponent;
        private final JLabel bottomComponent;

        private static final long serialVersionUID = -1798448947968101596L;

        public MoleculeListCellRenderer(final JList list) {

            super();
            molecule = EMPTY;
            // Draws the molecule set by the last getListCellRendererComponent call, sized to the
            // list's fixed cell size rather than to this panel's own size.
            moleculeComponent = new JComponent() {

                @Override
                protected void paintComponent(Graphics g) {
                    AlchemistMoleculePainter.drawMolecule(molecule, g, new Dimension(assignedList
                            .getFixedCellWidth(), assignedList.getFixedCellHeight()));
                }

            };

            topComponent = new JLabel("");
            bottomComponent = new JLabel("");
            this.assignedList = list;
            // Whenever the list is resized, the fixed cell width and height are reset to its
            // visible rectangle, which makes every cell exactly one viewport in size.
            assignedList.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentResized(ComponentEvent e) {
                    Rectangle rect = assignedList.getVisibleRect();
                    Dimension dim = new Dimension(rect.width, rect.height);
                    assignedList.setFixedCellWidth(dim.width);
                    assignedList.setFixedCellHeight(dim.height);
                }

            });

            topComponent.setHorizontalAlignment(JLabel.CENTER);
            topComponent.setOpaque(false);

            bottomComponent.setHorizontalAlignment(JLabel.CENTER);
            bottomComponent.setOpaque(false);

            // Leaves 20 pixels below the status text so it does not touch the cell's bottom edge.
            bottomComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

            moleculeComponent.setOpaque(false);

            this.setLayout(new BorderLayout());
            this.add(topComponent, BorderLayout.NORTH);
            this.add(moleculeComponent, BorderLayout.CENTER);
            this.add(bottomComponent, BorderLayout.SOUTH);

            this.setBackground(assignedList.getBackground());

        }

        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // Stores the molecule in the field that paintComponent reads, because the panel is
            // painted right after this call returns.
            this.molecule = value instanceof Molecule ? (Molecule)value : EMPTY;

            // Counter is one-based: the first of three examples shows "1/3".
            this.topComponent.setText((index + 1) + "/" + list.getModel().getSize());
            // A case-insensitive "false" in ENABLED gives the gray disabled notice, and this case
            // wins over any test result.
            if ("false".equalsIgnoreCase(this.molecule.getProperty("ENABLED"))) {

                this.bottomComponent.setForeground(Color.GRAY);
                this.bottomComponent.setText("This example is disabled.");

            } else {
                // Test results come from the list's client property; if the array is shorter than
                // the index, a generic failure text is shown. An empty entry shows nothing, and
                // when no array is set the status line is cleared.
                Object obj = list.getClientProperty(PROPERTY_KEY_TEST_RESULTS);

                if (obj instanceof String[]) {

                    String[] result = (String[]) obj;
                    this.bottomComponent.setForeground(Color.RED);
                    this.bottomComponent.setText(result.length > index ? result[index] : "Example test failed.");

                } else {

                    this.bottomComponent.setText("");

                }

            }

            return this;

        }
    }

    /**
     * Serves one table column as both renderer and editor. The editor is a text field in a
     * FormLayout panel, with an optional 16x16 action button at its top right.
     */
    static final class PropertyCellHandler extends DefaultCellEditor implements TableCellRenderer {

        /**
         * One default renderer shared by every handler instance, so every call has to reset the
         * label state it changes.
         */
        private static final DefaultTableCellRenderer RENDERER = new DefaultTableCellRenderer();
        private final JPanel panel;
        private final JButton button;

        /**
         * Wrapper being edited, captured when editing starts and written back when the editor's
         * value is read; null when the cell holds a plain value.
         */
        private PropertyWrapper wrapper;

        public PropertyCellHandler(Action buttonAction) {

            super(new JTextField());
            this.wrapper = null;

            CellConstraints cc = new CellConstraints();
            // Two columns (a growing text area and a minimum-width button) and two rows; the text
            // field spans both rows and the button sits in the first row.
            this.panel = new JPanel(new FormLayout("fill:min:grow, min", "min, fill:min:grow"));

            if (buttonAction != null) {

                button = new JButton(buttonAction);
                button.setFocusable(false);
                button.setBorder(null);
                button.setMinimumSize(new Dimension(16,16));
                button.setMaximumSize(new Dimension(16,16));
                button.setPreferredSize(new Dimension(16,16));
                button.setSize(new Dimension(16,16));

                panel.add(button, cc.xy(2,1));

            } else {

                button = null;

            }

            panel.add(super.getComponent(), cc.xywh(1,1,1,2));
            // A single click is enough to start editing.
            setClickCountToStart(1);

        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {

            // The cast holds because DefaultTableCellRenderer is itself a JLabel and returns
            // itself.
            JLabel label = (JLabel) RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);

            // Resets enabled state, font and tooltip on every call; without this the shared label
            // would carry a previous cell's bold or disabled look into the next cell.
            label.setEnabled(true);
            label.setFont(label.getFont().deriveFont(Font.PLAIN));
            label.setToolTipText(createToolTip(label.getText()));

            if (column == 0) {

                // The last row is the empty row the table keeps for adding properties, so it shows
                // a greyed hint instead of its blank key.
                if (row == table.getRowCount() - 1) {

                    label.setEnabled(false);
                    label.setText("<Click to Add>");
                    label.setToolTipText("Type a property name here to add new property.");

                } else if (Properties.isReserved(label.getText())) {

                    // Reserved keys are shown in bold under their user-friendly name, and the
                    // tooltip is built again from that name.
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                    label.setText(Properties.getUserFriendlyName(label.getText()));
                    label.setToolTipText(createToolTip(label.getText()));

                }

            } else {

                // Wrapped values show their placeholder greyed out instead of the stored text.
                if (value instanceof PropertyWrapper) {

                    label.setEnabled(false);
                    label.setText(((PropertyWrapper) value).getRendered());
                    label.setToolTipText(createToolTip(label.getText()));

                }

            }

            return label;

        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, final int row, final int column) {

            // The button is hidden while the editor is set up; the posted task shows it again and
            // moves focus into the text field so typing goes there straight away.
            if (button != null) {

                button.setVisible(false);

            }

            // Only wrapped values are remembered; for anything else the editor returns the plain
            // text-field string.
            if (value instanceof PropertyWrapper) {

                this.wrapper = (PropertyWrapper) value;

            } else {

                this.wrapper = null;

            }

            super.getTableCellEditorComponent(table, value, isSelected, row, column);

            SwingUtilities.invokeLater(() -> {

                if (button != null) {

                    button.setVisible(true);

                }

                super.getComponent().requestFocus();

            });

            return panel;

        }

        /**
         * Empties the text so that stopping the edit hands an empty key to the table, which its
         * editingStopped takes as a request to remove the row.
         */
        public void clearEditor() {

            ((JTextField) super.getComponent()).setText(null);

        }

        /**
         * Puts the edited text into the same wrapper and returns it, so the cell still holds a
         * PropertyWrapper and keeps its placeholder rendering.
         */
        public Object getCellEditorValue() {
         if (this.wrapper != null) {
             this.wrapper.set((String) super.getCellEditorValue());
             return this.wrapper;
         } else {
             return super.getCellEditorValue();
         }
        }

    }

    /**
     * Tree renderer for file nodes: directories get the open or closed folder icon depending on
     * expansion, files the MolImporter could open get no icon, and other files get the leaf icon.
     * Nodes that are not FileNodes keep the default look.
     */
    private static final class FileTreeCellRenderer extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            JLabel label = (JLabel) super.getTreeCellRendererComponent( tree, value,
                    sel, expanded, leaf, row, hasFocus);

            if (value instanceof FileNode) {

                FileNode node = (FileNode) value;

                if (node.getFile().isDirectory()) {

                    label.setIcon(expanded ? getOpenIcon() : getClosedIcon());

                } else {

                    if (node.isMolFile()) {

                        label.setIcon(null);

                    } else {

                        label.setIcon(getLeafIcon());

                    }

                }

            }

            return label;

        }

    }

    /**
     * Shows a molecule by its NAME property. When NAME is missing it falls back to a zero-based
     * label, so the first row reads "Structure #0".
     */
    private static final class MoleculeNameTableCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {

            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);

            if (value instanceof Molecule) {

                String name = ((Molecule)value).getProperty("NAME");

                if (name == null) {

                    name = "Structure #" + row;

                }

                label.setText(name);
                label.setToolTipText(ComponentFactory.createToolTip(name));
                

            }

            return label;
        }

    }

    /**
     * Edits a molecule's NAME in place: the text field starts from NAME, and on commit the text is
     * written into the same Molecule, which is returned as the cell value so the cell keeps
     * holding the molecule.
     */
    private static final class MoleculeNameTableCellEditor extends DefaultCellEditor {

        /**
         * Cell value kept between getTableCellEditorComponent and getCellEditorValue.
         */
        Object value;

        public MoleculeNameTableCellEditor() {
            super(new JTextField());
            this.value = null;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            this.value = value;
            JTextField text = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);

            if (value instanceof Molecule) {

                // Replaces the text the superclass put in from toString with the NAME property.
                text.setText(((Molecule)value).getProperty("NAME"));

            }

            return text;
        }

        public Object getCellEditorValue() {

            if (value instanceof Molecule){
                ((Molecule)value).setProperty("NAME", ((JTextField)editorComponent).getText());
            }

            return value;

        }

    }

    /**
     * Placeholder child that gives a node a child before its real contents are known; the tree's
     * expansion listener removes it on the first expansion.
     */
    private static final class FakeTreeNode extends DefaultMutableTreeNode {

        public FakeTreeNode() {

            super("<Empty>");

        }

    }

    /**
     * Tree node holding a File. Directories get a placeholder child at once. For files, the
     * constructor tries to open them with MolImporter to set the mol-file flag, then starts a
     * thread that counts the records and adds a placeholder when at least one is found.
     */
    private static final class FileNode extends DefaultMutableTreeNode {

        /**
         * Volatile because the counting thread writes the count while the event thread reads the
         * node.
         */
        private volatile boolean molfile = false;
        private volatile int molecules = 0;

        public FileNode(File file) {
            super(file);

            if (file.isDirectory()) {

                this.insert(new FakeTreeNode(), 0);

            } else if (file.isFile()) {
                MolImporter importer = null;

                try {

                    // A file counts as a mol file when the importer can be built without an
                    // IOException; no record is read at this point.
                    importer = new MolImporter(new FileInputStream(getFile()));
                    molfile = true;

                } catch (IOException exc) {
                    // Not mol file
                } finally {
                    if (importer != null) {
                        try {
                            importer.close();
                        } catch (Exception exc) {
                            // Stream closing errors can be ignored
                        }
                    }
                }

                // Counts records with skipRecord until it returns false. The block is synchronized
                // on the node, and an IOException stops counting while keeping what was counted so
                // far.
                Runnable moleculeCheck = ()->{

                    synchronized (this) {
                        MolImporter countingImporter = null;
                        try {

                            countingImporter = new MolImporter(new FileInputStream(getFile()));

                            while (countingImporter.skipRecord()) {
                                molecules++;
                            }
                        } catch (IOException exc) {
                            // Not mol file
                        } finally {
                            if (countingImporter != null) {
                                try {
                                    countingImporter.close();
                                } catch (Exception exc) {
                                    // Stream closing errors can be ignored
                                }
                            }
                        }

                        // Adds a placeholder only when at least one record was counted, in the
                        // same way directories get one.
                        if (molecules > 0) {

                            insert(new FakeTreeNode(), 0);

                        }

                    }

                };

                // Starts one new thread for every file node, so listing a directory with many
                // files starts as many counting threads.
                new Thread(moleculeCheck).start();

            }

        }

        /**
         * Shows only the file's name, not its full path.
         */
        public String toString() {
            if (getUserObject() instanceof File) {

                return ((File) getUserObject()).getName();

            } else {

                return super.toString();

            }
        }

        /**
         * Returns null when the user object is not a File.
         */
        public File getFile() {

            return this.userObject instanceof File ? (File) this.userObject : null;

        }

        public boolean isMolFile() {

            return molfile;

        }

    }

    /**
     * Reads every molecule from one input stream on a worker thread and hands the list to the
     * listener on the event thread. It is reused for each schema: a new stream is set before each
     * start, and run drops its stream reference, so a run without a new stream returns at once.
     */
    private static class BackgroundMoleculeLoader implements Runnable {

        private InputStream moleculeInputStream;
        /**
         * Volatile because cancel is called from the event thread while run loops on a worker.
         */
        private volatile boolean canceled;
        private final PropertyChangeListener listener;

        public BackgroundMoleculeLoader(PropertyChangeListener listener) {
            this.moleculeInputStream = null;
            canceled = false;
            this.listener = listener;
        }

        /**
         * Synchronized with setMoleculeInputStream, so setting a new stream waits until a running
         * read has finished or been canceled; cancel itself is not synchronized and can stop the
         * loop.
         */
        public synchronized void run() {
            if (moleculeInputStream == null) {
                // an earlier run has read the stream already
                return;
            }
            // Clears any cancel from an earlier load, because the caller cancels before it sets
            // the new stream and starts this run.
            canceled = false;
            List<Molecule> exampleList = new ArrayList<Molecule>();
            MolImporter importer = null;

            try {

                importer = new MolImporter(moleculeInputStream);
                // Reference dropped as soon as the importer owns the stream, so a later run
                // started without a new stream does nothing.
                moleculeInputStream = null;
                Molecule mol = importer.read();

                // Cancellation is checked between molecules, so at most one more record is read
                // after a cancel.
                while (mol != null && !canceled) {

                    exampleList.add(mol);
                    mol = importer.read();

                }

            } catch (Exception exc) {
                // Keep the molecules read so far
            } finally {
                if (importer != null) {
                    try {
                        importer.close();
                    } catch (Exception exc) {
                        // Stream closing errors can be ignored
                    }
                }
            }

            // The canceled flag is read when this event-thread task runs, not when reading
            // stopped, so a cancel that arrives in between also delivers an empty list.
            SwingUtilities.invokeLater(()->listener.propertyChange(new PropertyChangeEvent(this,
                    PROPERTY_KEY_BACKGROUND_LOADER, null, canceled
                            ? new ArrayList<Molecule>()
                            : exampleList)));

        }

        public void cancel() {

            canceled = true;

        }

        public synchronized void setMoleculeInputStream(InputStream inputStream) {

            moleculeInputStream = inputStream;

        }

    }

    private ComponentFactory() {
        super();
    }

    /**
     * Builds a Name/Value table that is refilled from a molecule's properties whenever the
     * application fires propertyKey. It always ends with an empty row for adding a property. The
     * key column's button deletes a property, and the value column's button opens the
     * application's own property editor.
     */
    private static JTable createPropertyEditorTable(final ReactionEditorApplication app, String propertyKey) {
        Vector<String> columnNames = new Vector<String>();
        columnNames.add("Name");
        columnNames.add("Value");

        final DefaultTableModel model = new DefaultTableModel(
                columnNames, 0);

        final JTable table = new JTable(model) {
            @Override
            public boolean isCellEditable(int row, int column) {

                // Reserved keys cannot be renamed, and the value cell of the last (add) row is
                // locked until that row has a key.
                String propertyKey = (String) this.getModel().getValueAt(row, 0);

                if (column == 0) {
                    return !Properties.isReserved(propertyKey);
                } else if (column == 1 && (row + 1) == this.getModel().getRowCount()) {
                    return false;
                }
                return super.isCellEditable(row, column);

            }

            // Replaces JTable's default commit: key edits go through the application, an empty key
            // removes the row, and value edits are stored with setValueAt. After that, an empty
            // add row is kept at the end.
            @Override
            public void editingStopped(ChangeEvent e) {



                TableCellEditor editor = this
                        .getCellEditor();
                if (editor != null) {

                    Object value = editor.getCellEditorValue();
                    if (this.editingColumn == 0) {

                        // A null or empty key, which is what the delete button leaves behind,
                        // removes the whole row instead of storing an empty name.
                        if (value != null && !value.toString().equals("")) {

                            app.setPropertyTableKey(this, value
                                    .toString(), this.editingRow);

                        } else {

                            ((DefaultTableModel) (this
                                    .getModel()))
                                    .removeRow(this.editingRow);

                        }

                    } else {

                        this.setValueAt(value, this.editingRow, this.editingColumn);

                    }

                    // Only the editor is removed, because the value has already been stored above
                    // and the default editingStopped would store it a second time.
                    removeEditor();

                }

                // Once the last row's key holds a value (the user filled the add row), a new empty
                // row is appended. For example, a table with two properties plus the add row grows
                // from three to four rows.
                if (this.getRowCount() > 0 && this.getValueAt(this.getRowCount() - 1, 0) != null) {

                    ((DefaultTableModel) (this.getModel())).addRow(new Object[] { null, null });
                }

            }
        };

        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // Asks for confirmation only when the selected row has a non-empty value. An empty value,
        // or a "yes" answer, clears the key editor and stops editing, and editingStopped then
        // removes the row.
        Action deletePropertyAction = new AbstractAction("", AlchemistIconFactory
                .getIcon("/beldetia/alchemist/images/toolbar/clear.gif")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                PropertyCellHandler editor = (PropertyCellHandler) table
                        .getCellEditor();
                if (editor != null) {
                    if (table.getValueAt(
                                    table
                                            .getSelectedRow(),
                                    1) != null &&
                                    table.getValueAt(
                                                    table
                                                            .getSelectedRow(),
                                                    1).toString().length() > 0 && (JOptionPane
                                    .showConfirmDialog(app.getApplicationFrame(),
                                            "Do you want to delete the selected property?", "Delete Property",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)) {
                        return;
                    }
                    editor.clearEditor();
                    editor.stopCellEditing();
                }

            }

        };

        // Commits the current edit, or cancels it when it cannot be committed, then opens the
        // schema or example property editor, based on the content tag set by the two table
        // getters. It does nothing on the add row, whose key is null.
        Action showValueInEditorAction = new AbstractAction("",
                AlchemistIconFactory.getIcon("/beldetia/alchemist/images/more.gif")) {

            @Override
            public void actionPerformed(ActionEvent e) {

                TableCellEditor editor = table.getCellEditor();
                if (editor != null && !editor.stopCellEditing()) {
                    editor.cancelCellEditing();

                }


                if (table.getValueAt(table.getSelectedRow(), 0) != null)
                    if ("Schema".equals(table
                            .getClientProperty("ReactionEditorApplication_PropertyEditorContent"))) {

                        app.editSelectedSchemaProperty();

                    } else if ("Example".equals(table
                            .getClientProperty("ReactionEditorApplication_PropertyEditorContent"))) {

                        app.editSelectedExampleProperty();

                    }
            }

        };

        PropertyCellHandler propertyKeyColumnHandler = new PropertyCellHandler(deletePropertyAction);
        table.getColumnModel().getColumn(0)
                .setCellRenderer(propertyKeyColumnHandler);
        table.getColumnModel().getColumn(0)
                .setCellEditor(propertyKeyColumnHandler);

        PropertyCellHandler propertyValueColumnHandler = new PropertyCellHandler(showValueInEditorAction);
        table.getColumnModel().getColumn(1)
                .setCellRenderer(propertyValueColumnHandler);
        table.getColumnModel().getColumn(1)
                .setCellEditor(propertyValueColumnHandler);

        // Sets the loading flag before the refill so the model listeners added by the getters do
        // not write half-built rows back into the molecule. The EXAMPLE property is never listed.
        // A new value that is not a Molecule leaves the table empty, without an add row.
        app.addPropertyChangeListener(propertyKey,
                evt -> {

                    table.putClientProperty(PROPERTY_KEY_DATA_IS_LOADING, Boolean.TRUE);
                    model.setRowCount(0);

                    if (evt.getNewValue() instanceof Molecule) {

                        Molecule mol = (Molecule) evt.getNewValue();
                        for (int i = 0; i < mol.getPropertyCount(); i++) {
                            String key = mol.getPropertyKey(i);
                            if (!"EXAMPLE".equalsIgnoreCase(key)) {
                                // STANDARDIZATION arrives here already wrapped by getPropertyRow,
                                // so it renders as a placeholder.
                                model.addRow(getPropertyRow(key, mol));
                            }
                        }

                        ((DefaultTableModel) table.getModel()).addRow(new Object[]{null, null});

                    }

                    table.putClientProperty(PROPERTY_KEY_DATA_IS_LOADING, Boolean.FALSE);

                });

        // When editing moves to a wrapped value that has a button, the value column's button
        // action is fired once the edit has started. Wrapped values therefore open in the external
        // editor instead of inline.
        table.addPropertyChangeListener("tableCellEditor",
                evt -> {

                    if (evt.getNewValue() instanceof PropertyCellHandler) {

                        final PropertyCellHandler handler = (PropertyCellHandler) evt
                                .getNewValue();
                        if (handler.wrapper != null && handler.button != null) {

                            SwingUtilities.invokeLater(() -> {

                                if (table.getEditingColumn() == 1) {
                                    handler.button.getAction().actionPerformed(null);
                                }

                            });

                        }
                    }

                });

        // Only one row can be selected at a time, which the selection listeners and the button
        // actions rely on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return table;

    }

    /**
     * Cached schema property table tagged "Schema". On every model change made by the user, the
     * selected schema's properties are rebuilt from the rows, and the move and remove actions
     * follow the selected row.
     */
    static JTable getSchemaPropertyEditorTable(final ReactionEditorApplication app) {
        if (SCHEMA_PROPERTY_TABLE_CACHE.containsKey(app)) {

            return SCHEMA_PROPERTY_TABLE_CACHE.get(app);

        }

        final JTable table = createPropertyEditorTable(app, "SelectedSchema");
        table.putClientProperty("ReactionEditorApplication_PropertyEditorContent", "Schema");

        SCHEMA_PROPERTY_TABLE_CACHE.put(app, table);

        // Outside a refill, every change clears all of the schema's properties and writes them
        // again in row order. Rows with a null key (the add row) are skipped and null values
        // become "". EXAMPLE is never written from the rows; saveExampleData runs after the
        // rewrite.
        table.getModel().addTableModelListener(e -> {

            Boolean value = (Boolean) table.getClientProperty(PROPERTY_KEY_DATA_IS_LOADING);
            if (!Boolean.TRUE.equals(value)) {

                Molecule mol = app.getSelectedSchema();
                if (mol != null) {
                    mol.clearProperties();
                    for (int i = 0; i < table.getRowCount(); i++) {

                        if (table.getModel().getValueAt(i, 0) != null) {

                            String propertyKey = table.getModel()
                                    .getValueAt(i, 0).toString();

                            if (!"EXAMPLE".equalsIgnoreCase(propertyKey)) {

                                String propertyValue = table
                                        .getModel()
                                        .getValueAt(i, 1) == null
                                        ? ""
                                        : table.getModel()
                                        .getValueAt(i, 1).toString();
                                mol.setProperty(propertyKey, propertyValue);

                            }
                        }
                    }
                    app.saveExampleData();
                    app.modified();
                }
            }
        });

        // The down action stops two rows before the end because the last row is the add row: with
        // three properties and the add row (four rows), row 1 can move down but row 2 cannot.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {

                SwingUtilities.invokeLater(() -> {
                    app.getGUIModule().getActions().getAction("removeSchemaProperty").setEnabled(table.getSelectedRow() != -1);
                    app.getGUIModule().getActions().getAction("moveSchemaPropertyUpwards").setEnabled(table.getSelectedRow() > 0);
                    app.getGUIModule().getActions().getAction("moveSchemaPropertyDownwards").setEnabled(table.getSelectedRow() > -1 && table.getSelectedRow() < table.getRowCount() - 2);

                });

            }
        });

        // Makes rows about 15 percent taller; the product is cut to an int, so a 16-pixel row
        // becomes 18.
        table.setRowHeight((int) (table.getRowHeight() * 1.15f));
        return table;
    }

    /**
     * Same as the schema table but tagged "Example" and bound to the selected example. EXAMPLE
     * keys are written back here, and modified is called even when no example is selected.
     */
    static JTable getExamplePropertyEditorTable(final ReactionEditorApplication app) {
        if (EXAMPLE_PROPERTY_TABLE_CACHE.containsKey(app)) {

            return EXAMPLE_PROPERTY_TABLE_CACHE.get(app);

        }

        final JTable table = createPropertyEditorTable(app, "SelectedExample");
        table.putClientProperty("ReactionEditorApplication_PropertyEditorContent", "Example");

        EXAMPLE_PROPERTY_TABLE_CACHE.put(app, table);

        table.getModel().addTableModelListener(e -> {

            Boolean value = (Boolean) table.getClientProperty(PROPERTY_KEY_DATA_IS_LOADING);
            if (!Boolean.TRUE.equals(value)) {

                Molecule mol = app.getSelectedExample();
                if (mol != null) {
                    mol.clearProperties();
                    for (int i = 0; i < table.getRowCount(); i++) {


                        if (table.getModel().getValueAt(i, 0) != null) {

                            String propertyKey = table.getModel()
                                    .getValueAt(i, 0).toString();
                            String propertyValue = table
                                    .getModel()
                                    .getValueAt(i, 1) == null
                                    ? ""
                                    : table.getModel()
                                    .getValueAt(i, 1).toString();
                            mol.setProperty(propertyKey, propertyValue);

                        }
                    }

                    app.saveExampleData();

                }

                // Runs after every change made outside a refill, whether or not an example was
                // selected.
                app.modified();

            }
        });

        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {

                SwingUtilities.invokeLater(() -> {
                    app.getGUIModule().getActions().getAction("removeExampleProperty").setEnabled(table.getSelectedRow() != -1);
                    app.getGUIModule().getActions().getAction("moveExamplePropertyUpwards").setEnabled(table.getSelectedRow() > 0);
                    app.getGUIModule().getActions().getAction("moveExamplePropertyDownwards").setEnabled(table.getSelectedRow() > -1 && table.getSelectedRow() < table.getRowCount() - 2);

                });

            }
        });
        table.setRowHeight((int) (table.getRowHeight() * 1.15f));

        return table;

    }

    /**
     * With no start path, the tree lists the filesystem roots.
     */
    static JTree createSuperTree() {

        return createSuperTree(null);

    }

    /**
     * Sorts the array in place and inserts the nodes through the model, so the tree is notified. A
     * null listing, which listFiles returns for an unreadable directory, adds nothing.
     */
    private static void addFilesToNode(DefaultTreeModel model, File[] files,
            MutableTreeNode root) {
        // Unreadable directories have no listing
        if (files == null) {
            return;
        }
        Arrays.sort(files, FILE_COMPARATOR);
        for (var i = 0; i < files.length; i++) {

            model.insertNodeInto(new FileNode(files[i]), root, i);

        }
    }

    /**
     * Builds a tree that loads lazily, starting from the nearest existing directory at or above
     * treeRoot, or from the filesystem roots when there is none. Placeholder children are swapped
     * for real listings the first time a node is expanded.
     */
    static JTree createSuperTree(File treeRoot) {

        File root = treeRoot;

        MutableTreeNode rootNode = new DefaultMutableTreeNode();

        final DefaultTreeModel model = new DefaultTreeModel(rootNode);
        JTree tree = new JTree(model);
        tree.setRootVisible(false);
        tree.setCellRenderer(new FileTreeCellRenderer());

        // Walks up to a directory: "/data/run.mol" starts at "/data". A path that does not exist
        // is not a directory either, so the walk keeps going up through its parents.
        while (root != null && !root.isDirectory()) {
            root = root.getParentFile();
        }

        File[] topFiles = null;

        if (root != null && root.isDirectory()) {

            topFiles = root.listFiles();

        } else {

            topFiles = File.listRoots();

        }

        addFilesToNode(model, topFiles, rootNode);

        // The root itself is hidden; expanding it makes the top entries visible.
        tree.expandPath(new TreePath(rootNode));
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {

            // Acts only when the first child is a placeholder, so each node is loaded on its first
            // expansion only. Directories get their listing; for mol-file nodes the placeholder is
            // removed and nothing is added.
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException  {
                if (event.getPath().getLastPathComponent() instanceof MutableTreeNode) {

                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();

                    if (parent.getChildCount() > 0 && parent.getChildAt(0) instanceof FakeTreeNode) {

                        model.removeNodeFromParent((MutableTreeNode)parent.getChildAt(0));

                        if (parent.getUserObject() instanceof File) {
                            File file = (File) parent.getUserObject();
                            if (file.isDirectory()) {

                                addFilesToNode(model, file.listFiles(), parent);

                            }
                        }
                    }
                }
            }

            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                // Nothing to do on collapse
            }
        });

        // A single top entry, such as a lone filesystem root, is expanded right away, which fires
        // the listener above and loads its contents.
        if (rootNode.getChildCount() == 1) {

            tree.expandPath(new TreePath(new Object[] { rootNode, rootNode.getChildAt(0) }));

        }

        tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        return tree;

    }

    /**
     * Cached one-column table of schema molecules, shown by NAME. It is filled from the document
     * on a background thread, and it publishes the selected row as "SelectedSchema".
     */
    static JTable getReactionTable(final ReactionEditorApplication app) {
        if (TABLE_CACHE.containsKey(app)) {

            return TABLE_CACHE.get(app);

        }

        final JTable table = new JTable(new DefaultTableModel(
                new Object[] { "Reactions" }, 0));

        table.getColumnModel().getColumn(0).setCellRenderer(
                new MoleculeNameTableCellRenderer());
        table.getColumnModel().getColumn(0).setCellEditor(
                new MoleculeNameTableCellEditor());
        // After a cell update, such as a NAME edit, copies the new NAME into the matching row of
        // the schema property table. That write fires the property table's own listener, which
        // rewrites the selected schema's properties.
        table.getModel().addTableModelListener(e -> {

            if (e.getType() == TableModelEvent.UPDATE) {

                JTable propTable = getSchemaPropertyEditorTable(app);

                for (int i = 0; i < propTable.getRowCount(); i++) {

                    if ("NAME".equals(propTable.getValueAt(i, 0))) {
                        Molecule mol = (Molecule) table.getValueAt(e.getFirstRow(), e.getColumn());
                        propTable.getModel().setValueAt(mol.getProperty("NAME"), i, 1);
                        break;
                    }
                }
            }
        });

        // For a readable document path, fires the loading flag and reads every molecule on a new
        // thread. Locking on the table makes a second load wait until the current read has
        // finished.
        app.addPropertyChangeListener("DocumentPath",
                evt -> {

                    synchronized (table) {

                        final File file = evt.getNewValue() != null ? new File(evt.getNewValue().toString())
                                : null;

                        if (file != null && file.canRead()) {

                            app.firePropertyChange(PROPERTY_KEY_DATA_IS_LOADING,
                                    false, true);

                            Runnable moleculeRead = ()->{

                                synchronized (table) {
                                    DefaultTableModel model = (DefaultTableModel) table.getModel();
                                    // invokeLater tasks run in the order they are posted, so the
                                    // clear always comes before the rows added below.
                                    SwingUtilities.invokeLater(() -> model.setRowCount(0));
                                    MolImporter importer = null;

                                    try {

                                        importer = new MolImporter(new FileInputStream(file));

                                        Molecule mol = importer.read();

                                        while (mol != null) {

                                            // A new array for each molecule, captured by its own
                                            // posted task.
                                            Object[] row = new Object[] { mol };
                                            SwingUtilities.invokeLater(() -> model.addRow(row));
                                            mol = importer.read();

                                        }

                                    } catch (IOException exc) {
                                        // Not mol file
                                    } finally {
                                        if (importer != null) {
                                            try {
                                                importer.close();
                                            } catch (Exception exc) {
                                                // Stream closing errors can be ignored
                                            }
                                        }
                                    }

                                    // The end-of-loading event is fired from the reader thread
                                    // after all rows are posted, not from the event thread.
                                    app.firePropertyChange(PROPERTY_KEY_DATA_IS_LOADING,
                                            true, false);
                                }
                            };
                            new Thread(moleculeRead).start();
                        }
                    }

                });

        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Publishes the selected molecule, or null when nothing is selected, as "SelectedSchema"
        // with the previous value as old value. It then updates the schema and example actions on
        // the event thread.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                    private Object oldValue = null;

                    public void valueChanged(ListSelectionEvent e) {
                        if (!e.getValueIsAdjusting()) {

                            final Object selectedValue = table.getSelectedRow() == -1 ? null
                                    : table.getValueAt(table.getSelectedRow(), 0);
                            app.firePropertyChange("SelectedSchema",
                                    this.oldValue, selectedValue);
                            this.oldValue = selectedValue;

                            SwingUtilities.invokeLater(() -> {

                                    app.getGUIModule().getActions().getAction("addSchema")
                                            .setEnabled(true);
                                    app.getGUIModule().getActions().getAction("addExample")
                                            .setEnabled(table.getSelectedRow() != -1);
                                    app.getGUIModule().getActions().getAction("removeSchema")
                                            .setEnabled(table.getSelectedRow() != -1);
                                    app.getGUIModule().getActions().getAction("moveSchemaUpwards")
                                            .setEnabled(table.getSelectedRow() > 0);
                                    // This table has no add row, so down is allowed on every row
                                    // except the last.
                                    app.getGUIModule().getActions().getAction("moveSchemaDownwards")
                                            .setEnabled(table.getSelectedRow() > -1 && table.getSelectedRow() < table.getRowCount() - 1);


                                    app.getGUIModule().getActions().getAction("addSchemaProperty")
                                            .setEnabled(table.getSelectedRow() != -1);
                                    app.getGUIModule().getActions().getAction("removeSchemaProperty")
                                            .setEnabled(getSchemaPropertyEditorTable(app).getSelectedRow() != -1);

                                    });
                            }
                    }
            });

        app.addPropertyChangeListener("ReactionEditorApplication_SchemaStructure",
                evt -> {
                    final int row = table.getSelectedRow();

                    // A new structure replaces the selected row's molecule, or is appended when
                    // nothing is selected.
                    if (row != -1) {

                        table.getModel().setValueAt(evt.getNewValue(), row,
                                0);

                    } else {

                        ((DefaultTableModel) table.getModel()).addRow(new Object[] { evt
                                .getNewValue() });

                    }

                });

        TABLE_CACHE.put(app, table);

        return table;

    }

    /**
     * Cached canvas that clears to white and draws the selected schema inside a 15-pixel margin: a
     * 300x200 canvas draws into 270x170 at (15,15). It repaints on schema selection and structure
     * changes, and a left double-click opens the schema editor.
     */
    static JComponent getSchemaCanvas(final ReactionEditorApplication app) {
        if (SCHEMA_CANVAS_CACHE.containsKey(app)) {

            return SCHEMA_CANVAS_CACHE.get(app);

        }

        final JComponent component = new JComponent() {

                @Override
                protected void paintComponent(Graphics g) {

                    // Paints through a disposable copy so the color change does not leak into the
                    // Graphics passed in.
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setColor(Color.WHITE);
                    g2.fillRect(0,0, this.getWidth(), this.getHeight());
                    g2.dispose();

                    if (app.getSelectedSchema() != null) {
                        // Draw the selected schema
                        AlchemistMoleculePainter.drawMolecule(15, 15, app.getSelectedSchema() ,
                                g, new Dimension(this.getWidth() - 30, this
                                        .getHeight() - 30));
                    }
                }

        };

        PropertyChangeListener schemaListener = evt -> component.repaint();

        app.addPropertyChangeListener("SelectedSchema", schemaListener);
        app.addPropertyChangeListener("ReactionEditorApplication_SchemaStructure", schemaListener);
        component.addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {

                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {

                    app.editSelectedSchema();

                }

            };

        });
        SCHEMA_CANVAS_CACHE.put(app, component);

        return component;

    }

    /**
     * Cached list of the selected schema's examples. It is loaded in the background from the
     * schema's EXAMPLE text, shows each example with its test result, and publishes the selection
     * as "SelectedExample".
     */
    static JList getExampleList(final ReactionEditorApplication app) {

        if (EXAMPLE_LIST_CACHE.containsKey(app)) {

            return EXAMPLE_LIST_CACHE.get(app);

        }

        final DefaultListModel model = new DefaultListModel<Molecule>();
        // While the loading flag is set, a "Loading..." message is painted instead of the cells.
        final JList list = new JList(model) {

            private static final long serialVersionUID = -5718350951057398918L;

            @Override
            protected void paintComponent(Graphics g) {
                if (Boolean.TRUE.equals(this
                        .getClientProperty(PROPERTY_KEY_DATA_IS_LOADING))) {

                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setColor(Color.WHITE);
                    g2.fillRect(0,0,this.getWidth(), this.getHeight());
                    AlchemistGraphicsUtilities.renderMessageOnComponent(g2, "Loading...", Color.GRAY, this.getWidth(), this.getHeight());
                    g2.dispose();

                } else {

                    super.paintComponent(g);

                }
            }

        };

        // When the selection becomes empty while the list has items, the first visible item is
        // selected; the listener then fires "SelectedExample" and updates the example actions.
        list.addListSelectionListener(new ListSelectionListener() {

                    private Object oldValue = null;

                    public void valueChanged(ListSelectionEvent e) {
                        if (!e.getValueIsAdjusting()) {

                            if (list.getSelectedIndex() == -1 && list.getModel().getSize() > 0) {

                                list.setSelectedIndex(list.getFirstVisibleIndex());

                            }

                            app.firePropertyChange("SelectedExample", this.oldValue,
                                    list.getSelectedValue());

                            this.oldValue = list.getSelectedValue();

                            SwingUtilities.invokeLater(() -> {

                                    app.getGUIModule().getActions().getAction("addExample").setEnabled(getReactionTable(app).getSelectedRow() != -1);
                                    app.getGUIModule().getActions().getAction("removeExample").setEnabled(list.getSelectedIndex() != -1);
                                    app.getGUIModule().getActions().getAction("moveExampleUpwards").setEnabled(list.getSelectedIndex() > 0);
                                    app.getGUIModule().getActions().getAction("moveExampleDownwards").setEnabled(list.getSelectedIndex() > -1 && list.getSelectedIndex() < list.getModel().getSize() - 1);


                                    app.getGUIModule().getActions().getAction("addExampleProperty").setEnabled(list.getSelectedIndex() != -1);
                                    app.getGUIModule().getActions().getAction("removeExampleProperty").setEnabled(getExamplePropertyEditorTable(app).getSelectedRow() != -1);
                                });
                            }
                    }
            });

        list.setCellRenderer(new MoleculeListCellRenderer(list));

        // Runs on the event thread: replaces the list contents with the loaded molecules, then
        // computes test results. The order matters because the tests read the list model. Finally
        // it clears the loading flag and repaints.
        final BackgroundMoleculeLoader loader = new BackgroundMoleculeLoader(new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent evt) {
                        DefaultListModel model = (DefaultListModel) list.getModel();
                        model.removeAllElements();
                        if (evt.getNewValue() instanceof List<?>) {

                            for (Molecule mol : (List<Molecule>) evt.getNewValue()) {

                                model.addElement(mol);

                            }

                        }

                        list.putClientProperty(PROPERTY_KEY_TEST_RESULTS, testSelectedReaction(app));
                        list.putClientProperty(PROPERTY_KEY_DATA_IS_LOADING, Boolean.FALSE);
                        list.repaint();

                    }

            });

        // A left double-click opens the selected example in the editor.
        list.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                            app.editSelectedExample();
                        }
                    }
            });

        // On a new schema selection the list is emptied and any load in progress is canceled. If
        // the schema has an EXAMPLE property, its text (encoded with the platform default charset)
        // is handed to the same loader and read on a new thread. Without EXAMPLE the list stays
        // empty and no loading flag is set.
        PropertyChangeListener schemaListener =
                  evt -> {
                      DefaultListModel listModel = (DefaultListModel) list.getModel();
                      listModel.removeAllElements();
                      if (evt.getNewValue() instanceof Molecule) {
                          String examples = ((Molecule) evt.getNewValue()).getProperty("EXAMPLE");
                          loader.cancel();
                          if (examples != null) {
                              loader.setMoleculeInputStream(new ByteArrayInputStream(
                                      examples.getBytes()));
                              list.putClientProperty(PROPERTY_KEY_DATA_IS_LOADING,
                                      Boolean.TRUE);
                              new Thread(loader).start();

                          }
                      } else {
                          loader.cancel();
                      }
                  };

        app.addPropertyChangeListener("SelectedSchema", schemaListener);

        // A changed example replaces the selected item when there is both a selection and an old
        // value; otherwise it is appended and selected. Tests are then run again and the example
        // data is saved.
        app.addPropertyChangeListener(
                "ReactionEditorApplication_ExampleStructure", evt -> {
                    final int index = list.getSelectedIndex();
                    if (index != -1 && evt.getOldValue() != null) {

                        ((DefaultListModel) list.getModel()).setElementAt(evt.getNewValue(), index);

                    } else {

                        ((DefaultListModel) list.getModel()).addElement(evt.getNewValue());
                        list.setSelectedIndex(list.getModel().getSize() - 1);

                    }

                    list.putClientProperty(PROPERTY_KEY_TEST_RESULTS, testSelectedReaction(app));
                    list.repaint();
                    app.saveExampleData();

                });

        EXAMPLE_LIST_CACHE.put(app, list);

        return list;

    }

    /**
     * Builds one property table row; STANDARDIZATION values are wrapped so they show a placeholder
     * and are edited through the value button.
     */
    private static final Object[] getPropertyRow(String key, Molecule mol) {

        Object value = mol.getProperty(key);
        if ("STANDARDIZATION".equals(key)) {

            value = new PropertyWrapper(value);

        }

        return new Object[] { key,
                value };

    }

    /**
     * Turns text into an HTML tooltip: null or empty gives no tooltip, text longer than 300
     * characters is cut and gets "...", and words split on spaces and newlines are wrapped at
     * about 400 pixels in a plain JLabel's font. Angle brackets are escaped and line breaks become
     * br tags.
     */
    private static final String createToolTip(String toolTipText) {

        String text = toolTipText;
        JLabel label = new JLabel();

        if (text == null || "".equals(text)){

            return null;

        }

        // A 350-character text becomes its first 300 characters plus "...", 303 characters in all.
        if (text.length() > 300) {
            text = text.substring(0,300) + "...";
        }

        String[] words = text.split(" |\n");
        StringBuffer textBuff = new StringBuffer();
        StringBuffer lineBuff = new StringBuffer();
        // The width is checked before a word is added, so a line can run one word past 400 pixels.
        // The first line starts with a space, while lines after a break start directly with their
        // word.
        for (int i = 0; i < words.length; i++) {
            if (SwingUtilities.computeStringWidth(label.getFontMetrics(label.getFont()),
                    lineBuff.toString()) < 400) {

                lineBuff.append(' ').append(words[i]);

            } else {

                textBuff.append(lineBuff.toString()).append('\n');
                lineBuff = new StringBuffer(words[i]);

            }
        }

        textBuff.append(lineBuff.toString());
        text = textBuff.toString();
        text = text.replaceAll("<", "&lt;");
        text = text.replaceAll(">", "&gt;");
        text = text.replaceAll("\n", "<br>");

        return "<html>" + text + "</html>";

    }

    /**
     * Tests each item of the example list against the selected schema's reaction. It returns one
     * message per list index, which the list renderer shows: "" for a passing reaction example,
     * one text for a failing one and another for an item that is not a reaction.
     */
    static final String[] testSelectedReaction(ReactionEditorApplication app) {

        List<String> result = new ArrayList<String>();

        JList list = getExampleList(app);
        Molecule example = null;

        RxnMolecule reaction = RxnMolecule.getReaction(app.getSelectedSchema());

        for (int i = 0; i < list.getModel().getSize(); i++) {

            example = ((Molecule) list.getModel().getElementAt(i));

            if (example.isReaction()) {

                // A non-null result from the tester counts as a failure; null means the example
                // passed.
                if (ReactionExampleTester.testReactionExamples(reaction,
                        Arrays.asList((RxnMolecule) example), true, false) != null) {

                    result.add("This example is not working!");

                } else {

                    result.add("");

                }

            } else {

                result.add("This example is not a reaction!");

            }

        }

        return result.toArray(new String[result.size()]);

    }

}
