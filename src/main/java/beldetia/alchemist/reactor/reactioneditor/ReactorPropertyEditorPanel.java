/*
 * Edits the string properties of a reaction or of one of its example molecules in a two-column
 * name/value table, next to a property generator panel. refreshInformations stores the reaction
 * and examples and fills the combo box, and choosing an entry loads that molecule's non-reserved
 * properties into the table. Table edits, row insertions, removals and up/down moves trigger a
 * model listener that trims names and values, renames duplicate or reserved names, and writes
 * every row back into the chosen molecule, dropping properties no longer shown. The shared
 * isValueChanging flag suppresses that listener while the code fills or rearranges the table
 * itself. setReactionProperties and setExampleProperties copy the edited properties out into
 * molecules the caller supplies.
 */
package beldetia.alchemist.reactor.reactioneditor;

import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.alchemist.utils.ScrollableCellEditor;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Panel containing the molecule properties table and the property generator panel. Properties are
 * displayed in a two column table of names and values, for the reaction or the example molecule chosen
 * in a combo box. A property may contain multiple lines, and can be edited by doubleclick.
 *
 */
@Deprecated
public class ReactorPropertyEditorPanel extends AlchemistPage {

    /**
     * Fired through notifier on every table selection change; the old value false and new value
     * true always differ, so listeners are notified each time.
     */
    public static final String PROPERTY_KEY_SELECTION_CHANGED = "ReactorPropertyEditorPanel_SelectionChanged";

    /**
     * Base name used by addProperty(); generateUniqueName appends 2, 3, ... when it is already
     * taken.
     */
    protected static final String DEFAULT_PROPERTY_NAME = "New_Property";

    protected static final String DEFAULT_PROPERTY_VALUE = "No_Value";

    /**
     * The minimum height of a row in the table. It is also the height of a row with one-line content.
     */
    protected static final int MINIMUM_ROW_HEIGHT = 23;

    /**
     * The maximum height of a row in the table. If there's more data, a scrollbar will read it.
     */
    protected static final int MAXIMUM_ROW_HEIGHT = 100;

    /**
     * The space size between the table cells.
     */
    protected static final Dimension INTERCELL_SPACING = new Dimension(3, 3);

    /**
     * The font of the values.
     */
    protected static final Font VALUE_FONT = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * The font of the property names with bold text.
     */
    protected static final Font PROPERTY_FONT = new Font("SansSerif", Font.BOLD, 12);

    /**
     * The notifier.
     */
    protected SwingPropertyChangeSupport notifier = null;

    private static final long serialVersionUID = -5242458354842087951L;

    private JSplitPane contentSplitPane = null;

    private JScrollPane scrlProperties = null;

    private JTable tblProperties = null;

    private ReactorPropertyGeneratorPanel pnlPropGen = null;

    /**
     * Flag for the initial placement of the split pane divider.
     */
    private boolean isInitializing = true;

    private JPanel propertiesPanel = null;

    private JPanel buttonPanel = null;

    private JButton upButton = null;

    private JButton downButton = null;

    private JComboBox moleculeChooser = null;

    /**
     * Set while this class itself writes to the table model; while true the model listener skips
     * trimming, renaming and the write-back into the molecule.
     */
    private boolean isValueChanging = false;

    /**
     * Example molecules; combo box index k greater than 0 maps to molecules[k - 1].
     */
    private Molecule molecules[];

    /**
     * Molecule edited when the combo box shows index 0, the "Reaction" entry.
     */
    private Molecule reaction;

    /**
     * Swaps the selected row with the row below it, e.g. rows [A=1, B=2] with row 0 selected
     * become [B=2, A=1] with row 1 selected.
     */
    private final AbstractAction MOVE_DOWN_PROPERTY_ACTION = new AbstractAction() {
        private static final long serialVersionUID = -8018473279548522991L;

        public void actionPerformed(ActionEvent e) {
            // Nothing happens for the last row; the button is disabled with no selection, so the
            // row index is expected to be valid here.
            if (getTblProperties().getSelectedRow() != getTblProperties().getRowCount() - 1) {
                // During the four-cell swap the same name briefly sits in two rows; without the
                // guard the listener would see a duplicate and rename it.
                setValueChanging(true);
                int selectedIndex = getTblProperties().getSelectedRow();
                //swap the property
                TableModel model = getTblProperties().getModel();
                Object name = model.getValueAt(selectedIndex, 0);
                Object value = model.getValueAt(selectedIndex, 1);
                model.setValueAt(model.getValueAt(selectedIndex + 1, 0), selectedIndex, 0);
                model.setValueAt(model.getValueAt(selectedIndex + 1, 1), selectedIndex, 1);
                model.setValueAt(name, selectedIndex + 1, 0);
                model.setValueAt(value, selectedIndex + 1, 1);
                // In SINGLE_SELECTION mode adding an interval replaces the old selection, so the
                // highlight follows the moved row.
                getTblProperties().addRowSelectionInterval(selectedIndex + 1, selectedIndex + 1);
                setValueChanging(false);
                // Called once after the guard is lifted, so the molecule is rewritten with the
                // rows in their new order rather than once per cell.
                setProperties();
            }
        }
    };

    /**
     * Mirror of the move-down action: swaps the selected row with the row above it.
     */
    private final AbstractAction MOVE_UP_PROPERTY_ACTION = new AbstractAction() {
        private static final long serialVersionUID = -2715412294310719108L;

        public void actionPerformed(ActionEvent e) {
            // Row 0 cannot move up; with no selection the button is disabled.
            if (getTblProperties().getSelectedRow() != 0) {
                setValueChanging(true);
                int selectedIndex = getTblProperties().getSelectedRow();
                //swap the property
                TableModel model = getTblProperties().getModel();
                Object name = model.getValueAt(selectedIndex, 0);
                Object value = model.getValueAt(selectedIndex, 1);
                model.setValueAt(model.getValueAt(selectedIndex - 1, 0), selectedIndex, 0);
                model.setValueAt(model.getValueAt(selectedIndex - 1, 1), selectedIndex, 1);
                model.setValueAt(name, selectedIndex - 1, 0);
                model.setValueAt(value, selectedIndex - 1, 1);
                getTblProperties().addRowSelectionInterval(selectedIndex - 1, selectedIndex - 1);
                setValueChanging(false);
                setProperties();
            }
        }
    };

    private JPanel propertyHolderPanel = null;

    private JPanel reactionProperties = null;

    /**
     * Default constructor.
     */
    public ReactorPropertyEditorPanel() {
        super();
        // Builds the whole component tree, including the table, on construction.
        initialize();
    }

    /**
     * Set propertyKeys in this panel
     *
     * @param properties              propertykeys
     */
    public void setPropertyKeys(List<String> properties) {
        // Only forwarded; the generator panel uses these keys.
        getPnlPropGen().setPropertyKeys(properties);
    }

    /**
     * Adds a property to the table.
     *
     * @param propertyName  the name of the property.
     * @param propertyValue the value of the property.
     */
    public void addProperty(String propertyName, String propertyValue) {
        ((DefaultTableModel) tblProperties.getModel()).addRow(new String[]{propertyName.trim(), propertyValue.trim()});
    }

    /**
     * Removes a property from the table. If the table doesn't contain a property with the specified name, no modification is performed on the table.
     *
     * @param propertyName the name of the property to remove.
     */
    public void removeProperty(String propertyName) {
        // Compares names exactly and case-sensitively, unlike the case-insensitive uniqueness
        // check, and removes only the first match; the DELETE event then updates the molecule
        // through the model listener.
        for (int i = 0; i < tblProperties.getRowCount(); i++) {
            List data = ((DefaultTableModel) tblProperties.getModel()).getDataVector();
            String propName = ((List) data.get(i)).get(0).toString();
            if (propName.equals(propertyName)) {
                removeProperty(i);
                return;
            }
        }
    }

    /**
     * Removes the property at the specified row.
     *
     * @param rowNumber the number of the row to remove.
     */
    public void removeProperty(int rowNumber) {
        ((DefaultTableModel) tblProperties.getModel()).removeRow(rowNumber);
    }

    /**
     * Clears the table content.
     */
    public void clearTable() {
        ((DefaultTableModel) tblProperties.getModel()).setRowCount(0);
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Must exist before the table is built, because the table's selection listener fires
        // through it.
        notifier = new SwingPropertyChangeSupport(this);

        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(425, 275));
        this.add(getContentSplitPane(), BorderLayout.CENTER);
        // A proportional location of 1.0 pushes the divider fully right, hiding the generator
        // panel; it only takes effect once the pane has a size, so the ancestor listener repeats
        // it.
        this.getContentSplitPane().setDividerLocation(1.0);
    }

    /**
     * Always reports the page as valid.
     */
    public boolean isCorrect() {
        return true;
    }

    /**
     * Getter for the property generator panel instance.
     *
     * @return ReactorPropertyGeneratorPanel - the property generator panel instance
     */
    private ReactorPropertyGeneratorPanel getPnlPropGen() {
        if (pnlPropGen == null) {
            pnlPropGen = new ReactorPropertyGeneratorPanel();
            pnlPropGen.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // Gives the generator panel a back-reference so it can work on this editor.
            pnlPropGen.setPropEd(this);
        }
        return pnlPropGen;
    }

    /**
     * This method initializes contentSplitPane
     *
     * @return javax.swing.JSplitPane
     */
    protected JSplitPane getContentSplitPane() {
        if (contentSplitPane == null) {
            contentSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            contentSplitPane.setOneTouchExpandable(true);
            // Weight 1.0 gives all extra width to the left side, the properties table.
            contentSplitPane.setResizeWeight(1.0);
            contentSplitPane.setBorder(null);
            contentSplitPane.setLeftComponent(getPropertiesPanel());
            contentSplitPane.setRightComponent(getPnlPropGen());
            contentSplitPane.setDividerSize(8);    //fix width
            contentSplitPane.addAncestorListener(new AncestorListener() {
                public void ancestorAdded(AncestorEvent event) {
                }

                // The first ancestor move happens after the pane is laid out, so the divider is
                // placed fully right once and the flag is cleared so later moves keep the user's
                // divider position.
                public void ancestorMoved(AncestorEvent event) {
                    if (isInitializing()) {
                        getContentSplitPane().setDividerLocation(1.0);
                        setInitializing(false);
                    }
                }

                public void ancestorRemoved(AncestorEvent event) {
                }
            });
            // tblProperties is non-null here because setLeftComponent(getPropertiesPanel()) above
            // builds the table through the panel and scroll-pane getters; the grid takes the
            // background colour so it blends in.
            tblProperties.setGridColor(contentSplitPane.getBackground());
            tblProperties.setBackground(contentSplitPane.getBackground());
        }
        return contentSplitPane;
    }

    /**
     * Helper method that generates a unique name for a row in the table.
     *
     * @param name    the base name.
     * @param skipRow the row to skip, -1 if no need to skip any row.
     * @return a new unique name in the table.
     */
    protected String generateUniqueName(String name, int skipRow) {
        // Tries name, then name2, name3, ... until no row other than skipRow holds it, ignoring
        // case. Example: with rows "New_Property" and "new_property2", count 1 collides, count 2
        // collides case-insensitively, and "New_Property3" is returned.
        boolean exists = true;
        int count = 1;
        String generatedName = name;
        // On an empty table the inner loop never runs, so the base name is returned unchanged.
        while (exists) {
            exists = false;
            for (int i = 0; i < tblProperties.getRowCount(); i++) {
                String dispName = name;
                if (count > 1) {
                    dispName += count;
                }
                generatedName = dispName;
                if (((String) tblProperties.getValueAt(i, 0)).equalsIgnoreCase(dispName)) {
                    // The row being renamed must not count as a collision with itself; -1 makes
                    // every row count.
                    if (skipRow != i) {
                        exists = true;
                        count++;
                        break;
                    }
                }
            }
        }
        return generatedName;
    }

    /**
     * This method adds a new property to the table.
     * Doesn't allow to create the same name.
     * It is named for example "New_Property?", where the ? is the smallest number (from 2) for the unique name.
     */
    public void addProperty() {
        List<String> data = new ArrayList<>();
        // skipRow -1 because the new row is not yet in the table.
        data.add(generateUniqueName(DEFAULT_PROPERTY_NAME, -1));
        data.add(DEFAULT_PROPERTY_VALUE);
        ((DefaultTableModel) tblProperties.getModel()).addRow(data.toArray());
    }

    /**
     * This method removes a selected property from the table.
     * It shows a confirm dialog if a row is selected.
     */
    public void removeProperty() {
        int selRow = tblProperties.getSelectedRow();
        if (selRow != -1) {
            // A null parent centres the dialog on the screen; only YES removes the row, and the
            // DELETE event then erases the property from the molecule.
            if (JOptionPane.showConfirmDialog(null, "Delete selected property?",
                    "Remove Property", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) ==
                    JOptionPane.YES_OPTION) {
                ((DefaultTableModel) tblProperties.getModel()).removeRow(selRow);
            }
        }
    }

    /**
     * Checks if any property is selected.
     *
     * @return true if a property is selected.
     */
    public boolean isPropertySelected() {
        // With SINGLE_SELECTION there is at most one selected row.
        return tblProperties.getSelectedRow() != -1;
    }

    private JScrollPane getScrlProperties() {
        if (scrlProperties == null) {
            scrlProperties = new JScrollPane();
            // The vertical scrollbar is always shown, so the table width does not shift when rows
            // overflow.
            scrlProperties.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrlProperties.setViewportView(getTblProperties());
        }
        return scrlProperties;
    }

    protected JTable getTblProperties() {
        if (tblProperties == null) {
            // DefaultTableModel cells are editable, so both names and values can be edited in
            // place.
            TableModel tableModel = new DefaultTableModel(new String[]{"Property Name", "Property Value"}, 0);
            // One renderer serves both columns: column 0 is a bold top-aligned label, grey when
            // selected, and column 1 is a wrapping text area in a scroll pane that also sets its
            // row's height as a side effect of painting.
            TableCellRenderer tableCellRenderer = (table, value, isSelected, hasFocus, row, column) -> {
                if (column == 0) {
                    JLabel label = new JLabel();
                    label.setText((String) value);
                    label.setFont(PROPERTY_FONT);
                    label.setBackground(Color.WHITE);
                    label.setBorder(new EmptyBorder(1, 1, 1, 1));
                    label.setVerticalTextPosition(SwingConstants.TOP);
                    label.setVerticalAlignment(SwingConstants.TOP);
                    if (isSelected) {
                        label.setOpaque(true);
                        label.setBackground(Color.LIGHT_GRAY);
                    } else {
                        label.setOpaque(false);
                    }
                    return label;
                } else {
                    JTextArea textArea = new JTextArea();
                    JScrollPane scrollPane = new JScrollPane(textArea);

                    textArea.setWrapStyleWord(true);
                    textArea.setLineWrap(true);
                    textArea.setFont(VALUE_FONT);
                    textArea.setOpaque(true);

                    textArea.setText((String) value);

                    //set width
                    textArea.setSize(table.getColumnModel().getColumn(column).getWidth(), 0);
                    textArea.getUI().getRootView(textArea).setSize(textArea.getWidth(), 0);

                    if (isSelected) {
                        textArea.setBackground(Color.LIGHT_GRAY);
                    }

                    //set height
                    double newHeight = textArea.getPreferredScrollableViewportSize().height + 2 * table.getRowMargin();
                    if (newHeight < MINIMUM_ROW_HEIGHT) {
                        newHeight = MINIMUM_ROW_HEIGHT;
                    } else if (newHeight > MAXIMUM_ROW_HEIGHT) {
                        newHeight = MAXIMUM_ROW_HEIGHT;
                    }
                    // setRowHeight relayouts and repaints the table, which runs this renderer
                    // again; changing the height only when it differs stops that from repeating on
                    // every paint.
                    if (table.getRowHeight(row) != newHeight) {
                        // Casting truncates the double; the clamped values are whole numbers.
                        table.setRowHeight(row, (int) newHeight);
                    }

                    // Text taller than MAXIMUM_ROW_HEIGHT gets a scrollbar inside the cell.
                    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                    scrollPane.invalidate();
                    return scrollPane;
                }
            };
            tblProperties = new JTable(tableModel);
            // Makes JTable stop editing when focus leaves it, so a half-typed cell reaches the
            // model and the molecule.
            tblProperties.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            // The move actions work on the one selected row.
            tblProperties.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tblProperties.setIntercellSpacing(INTERCELL_SPACING);
            // Base height for new rows; the renderer then grows each value row to fit its text.
            tblProperties.setRowHeight(MINIMUM_ROW_HEIGHT);
            tblProperties.getColumn(tblProperties.getColumnName(0)).setCellRenderer(tableCellRenderer);
            tblProperties.getColumn(tblProperties.getColumnName(1)).setCellRenderer(tableCellRenderer);
            tblProperties.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

            //edit
            tblProperties.setAutoscrolls(true);
            // Only the value column gets the scrollable multi-line editor; names use the table's
            // default editor.
            tblProperties.getColumn(tblProperties.getColumnName(1)).setCellEditor(new ScrollableCellEditor());

            tblProperties.getSelectionModel().addListSelectionListener(e -> {
                // Both buttons are enabled for any selection; the first and last row limits are
                // checked in the move actions.
                getUpButton().setEnabled(getTblProperties().getSelectedRow() != -1);
                getDownButton().setEnabled(getTblProperties().getSelectedRow() != -1);
                notifier.firePropertyChange(PROPERTY_KEY_SELECTION_CHANGED, false, true);
            });

            // Every model change runs through here: name edits are trimmed and made unique, value
            // edits are trimmed, and any event not raised under the isValueChanging guard ends in
            // setProperties.
            tblProperties.getModel().addTableModelListener(e -> {
                // Only UPDATE events on column 0 are checked; inserts and deletes go straight to
                // the write-back.
                if (e.getColumn() == 0 && e.getType() == TableModelEvent.UPDATE && !isValueChanging()) {
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        //remove spaces from the name
                        String propName = ((String) getTblProperties().getModel().getValueAt(i, e.getColumn())).trim();
                        if (!propName.equals(getTblProperties().getModel().getValueAt(i, e.getColumn()))) {
                            // The trimmed name is written under the guard, so the nested UPDATE
                            // event it fires does not re-enter the renaming or the write-back.
                            setValueChanging(true);
                            getTblProperties().getModel().setValueAt(propName, i, e.getColumn());
                            setValueChanging(false);
                        }
                        //check for uniqueness
                        String nameToAdd;
                        // A reserved name is checked with skipRow -1, so the row's own cell counts
                        // as a clash and the name is always renamed, e.g. to the name followed by
                        // 2; other names skip their own row and clash only with other rows.
                        if (ReactionEditorPanel.isReservedProperty(propName)) {
                            nameToAdd = generateUniqueName(propName, -1);
                        } else {
                            nameToAdd = generateUniqueName(propName, i);
                        }
                        if (!propName.equals(nameToAdd)) {
                            if (ReactionEditorPanel.isReservedProperty(propName)) {
                                JOptionPane.showMessageDialog(ReactorPropertyEditorPanel.this, "[" + propName + "] is a reserved property. Renamed to [" + nameToAdd + "]", "Invalid property name", JOptionPane.WARNING_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(ReactorPropertyEditorPanel.this, "[" + propName + "] already exists. Renamed to [" + nameToAdd + "]", "Invalid property name", JOptionPane.WARNING_MESSAGE);
                            }
                            // Not guarded, so this fires a nested UPDATE event; the listener
                            // re-runs on the new name, finds it unique and writes the molecule
                            // back.
                            getTblProperties().getModel().setValueAt(nameToAdd, i, e.getColumn());
                        }
                    }
                }
                // Values are only trimmed; duplicate values are allowed.
                if (e.getColumn() == 1 && e.getType() == TableModelEvent.UPDATE && !isValueChanging()) {
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        //remove spaces from the value
                        String propValue = ((String) getTblProperties().getModel().getValueAt(i, e.getColumn())).trim();
                        if (!propValue.equals(getTblProperties().getModel().getValueAt(i, e.getColumn()))) {
                            setValueChanging(true);
                            getTblProperties().getModel().setValueAt(propValue, i, e.getColumn());
                            setValueChanging(false);
                        }
                    }
                }
                // Runs for updates, inserts and deletes alike, pushing the whole table into the
                // chosen molecule.
                if (!isValueChanging()) {
                    setProperties();
                }
            });
        }
        return tblProperties;
    }

    /**
     * A molecule key may be dropped only when it is not reserved and no table row shows it,
     * compared case-insensitively, so a row "Name" keeps the key "name".
     */
    private boolean isRemovableProperty(String propertyName) {
        //reserved?
        if (ReactionEditorPanel.isReservedProperty(propertyName)) {
            return false;
        }

        //is the property displayed
        for (int i = 0; i < tblProperties.getModel().getRowCount(); i++) {
            if (((String) tblProperties.getValueAt(i, 0)).equalsIgnoreCase(propertyName)) {
                return false;
            }
        }

        return true;
    }

    private void setProperties(Molecule mol) {
        // Each row's property is cleared and then set again, in table order, with the row's text
        // as the value.
        for (int i = 0; i < tblProperties.getModel().getRowCount(); i++) {
            String name = (String) tblProperties.getValueAt(i, 0);
            String value = (String) tblProperties.getValueAt(i, 1);
            //clear property
            mol.setProperty(name, null);
            //set new property
            mol.setProperty(name, value);
        }
        //for the removed properties
        String keys[] = mol.properties().getKeys();
        for (int i = 0; i < keys.length; i++) {
            if (isRemovableProperty(keys[i].trim())) {
                mol.setProperty(keys[i], null);
            }
        }
    }

    /**
     * Page hook with no action here.
     */
    public void enterPage(AlchemistState state) {

    }

    /**
     * Page hook with no action here.
     */
    public void leavePage(AlchemistState state) {
    }

    private JPanel getPropertiesPanel() {
        if (propertiesPanel != null) {
            return propertiesPanel;
        }
        propertiesPanel = new JPanel();
        propertiesPanel.setLayout(new BorderLayout());
        // Combo box on top, move buttons on the right, table in the centre.
        propertiesPanel.add(getMoleculeChooser(), BorderLayout.NORTH);
        propertiesPanel.add(getButtonPanel(), BorderLayout.EAST);
        propertiesPanel.add(getPropertyHolderPanel(), BorderLayout.CENTER);
        return propertiesPanel;
    }

    private JPanel getButtonPanel() {
        if (buttonPanel != null) {
            return buttonPanel;
        }
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        buttonPanel.add(getUpButton());
        buttonPanel.add(getDownButton());
        return buttonPanel;
    }

    protected JButton getDownButton() {
        if (downButton != null) {
            return downButton;
        }
        // Clicking runs the move-down action; the button starts disabled until a row is selected.
        downButton = new JButton(MOVE_DOWN_PROPERTY_ACTION);
        downButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/down.gif"));
        downButton.setMinimumSize(new Dimension(23, 23));
        downButton.setMaximumSize(new Dimension(23, 23));
        downButton.setPreferredSize(new Dimension(23, 23));
        downButton.setEnabled(false);
        return downButton;
    }

    protected JButton getUpButton() {
        if (upButton != null) {
            return upButton;
        }
        // Clicking runs the move-up action; the button starts disabled until a row is selected.
        upButton = new JButton(MOVE_UP_PROPERTY_ACTION);
        upButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/up.gif"));
        upButton.setMinimumSize(new Dimension(23, 23));
        upButton.setMaximumSize(new Dimension(23, 23));
        upButton.setPreferredSize(new Dimension(23, 23));
        upButton.setEnabled(false);
        return upButton;
    }

    protected JComboBox getMoleculeChooser() {
        if (moleculeChooser == null) {
            moleculeChooser = new JComboBox();
            // Shows an entry in bold when its molecule has a custom property, as decided by
            // ReactionEditorPanel.hasCustomProperty, and in plain text otherwise.
            moleculeChooser.setRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 4087904560004967932L;

                public Component getListCellRendererComponent(JList list,
                                                              Object value, int index, boolean isSelected,
                                                              boolean cellHasFocus) {
                    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    // the closed combo box (index -1) shows the selected item
                    if (index == -1) {
                        index = getMoleculeChooser().getSelectedIndex();
                    }
                    // Indexes 1..n map to molecules[index - 1]; index 0, and -1 when nothing is
                    // selected, read the reaction.
                    if (index > 0) {
                        if (ReactionEditorPanel.hasCustomProperty(getMolecules()[index - 1].properties().getKeys())) {
                            label.setFont(label.getFont().deriveFont(Font.BOLD));
                        } else {
                            label.setFont(label.getFont().deriveFont(Font.PLAIN));
                        }
                    } else {
                        if (ReactionEditorPanel.hasCustomProperty(getReaction().properties().getKeys())) {
                            label.setFont(label.getFont().deriveFont(Font.BOLD));
                        } else {
                            label.setFont(label.getFont().deriveFont(Font.PLAIN));
                        }
                    }
                    return label;
                }
            });
            // Reloads the table for the chosen entry; index -1, which occurs after removeAllItems,
            // leaves the table untouched.
            moleculeChooser.addActionListener(e -> {
                if (getMoleculeChooser().getSelectedIndex() == 0) {
                    // Guarded because clearTable fires a DELETE event whose write-back, with an
                    // empty table, would erase every non-reserved property of the newly chosen
                    // molecule before it is read.
                    setValueChanging(true);
                    clearTable();
                    for (int i = 0; i < getReaction().getPropertyCount(); i++) {
                        String propName = getReaction().getPropertyKey(i);
                        // Reserved properties are never shown, so they cannot be edited or removed
                        // here.
                        if (!ReactionEditorPanel.isReservedProperty(propName)) {
                            addProperty(propName, getReaction().getProperty(propName));
                        }
                    }
                    setValueChanging(false);
                } else if (getMoleculeChooser().getSelectedIndex() > 0) {
                    setValueChanging(true);
                    Molecule example = getMolecules()[getMoleculeChooser().getSelectedIndex() - 1];
                    clearTable();
                    for (int i = 0; i < example.getPropertyCount(); i++) {
                        String propName = example.getPropertyKey(i);
                        if (!ReactionEditorPanel.isReservedProperty(propName)) {
                            addProperty(propName, example.getProperty(propName));
                        }
                    }
                    setValueChanging(false);
                }
            });
        }
        return moleculeChooser;
    }

    public void refreshInformations(Molecule reaction, Molecule[] molecules) {
        // Setting reaction and molecules before adding items matters: adding "Reaction" to the
        // empty box selects it, and the action listener then loads the reaction's properties.
        setValueChanging(true);
        setMolecules(molecules);
        setReaction(reaction);
        moleculeChooser.removeAllItems();
        moleculeChooser.addItem("Reaction");
        // Entries are labelled Example1..ExampleN, so entry k shows molecules[k - 1].
        for (int i = 0; i < molecules.length; i++) {
            moleculeChooser.addItem("Example" + (i + 1));
        }
        setValueChanging(false);
    }

    /**
     * Clears the given molecule and copies every property of the held reaction into it, reserved
     * ones included; does nothing if no reaction has been set.
     */
    public void setReactionProperties(Molecule reaction) {
        if (getReaction() != null) {
            reaction.clearProperties();
            for (int i = 0; i < getReaction().getPropertyCount(); i++) {
                reaction.setProperty(getReaction().getPropertyKey(i), getReaction().getProperty(getReaction().getPropertyKey(i)));
            }
        }
    }

    private JPanel getPropertyHolderPanel() {
        if (propertyHolderPanel == null) {
            propertyHolderPanel = new JPanel();
            // The field is already assigned, so this getter call returns the same panel rather
            // than recursing.
            propertyHolderPanel.setLayout(new BoxLayout(getPropertyHolderPanel(), BoxLayout.Y_AXIS));
            propertyHolderPanel.add(getReactionProperties(), null);
        }
        return propertyHolderPanel;
    }

    private JPanel getReactionProperties() {
        if (reactionProperties == null) {
            reactionProperties = new JPanel();
            reactionProperties.setLayout(new BorderLayout());
            reactionProperties.add(getScrlProperties(), BorderLayout.CENTER);
        }
        return reactionProperties;
    }

    /**
     * Writes the table into the molecule the combo box shows: index 0 is the reaction, k greater
     * than 0 is molecules[k - 1], and -1 writes nothing.
     */
    protected void setProperties() {
        if (moleculeChooser.getSelectedIndex() == 0) {
            setProperties(getReaction());
        } else if (moleculeChooser.getSelectedIndex() > 0) {
            setProperties(getMolecules()[moleculeChooser.getSelectedIndex() - 1]);
        }
    }

    /**
     * Pairs examples[i] with the held molecules[i] by position, so examples must not be longer
     * than the held array; each target is cleared and then gets every held property.
     */
    public void setExampleProperties(Molecule[] examples) {
        for (int i = 0; i < examples.length; i++) {
            examples[i].clearProperties();
            for (int j = 0; j < getMolecules()[i].getPropertyCount(); j++) {
                examples[i].setProperty(getMolecules()[i].getPropertyKey(j), getMolecules()[i].getProperty(getMolecules()[i].getPropertyKey(j)));
            }
        }
    }

    /**
     * Callers set it to true before filling or rearranging the table and back to false afterwards;
     * the model listener checks it.
     */
    protected void setValueChanging(boolean isValueChanging) {
        this.isValueChanging = isValueChanging;
    }

    protected boolean isValueChanging() {
        return isValueChanging;
    }

    protected void setReaction(Molecule reaction) {
        this.reaction = reaction;
    }

    protected Molecule getReaction() {
        return reaction;
    }

    protected void setMolecules(Molecule[] molecules) {
        this.molecules = molecules;
    }

    protected Molecule[] getMolecules() {
        return molecules;
    }

    /**
     * Cleared after the first ancestor move, once the divider has been placed fully right.
     */
    protected void setInitializing(boolean isInitializing) {
        this.isInitializing = isInitializing;
    }

    protected boolean isInitializing() {
        return isInitializing;
    }
}
