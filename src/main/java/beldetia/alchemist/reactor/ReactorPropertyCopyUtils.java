package beldetia.alchemist.reactor;

import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Creates and reads the table that tells which reactant properties the reactor copies to the products.
 * <p>
 * Each row is one copy rule: the reactant (1-based), the reactant property and the product property it is copied to.
 * A reactant property containing one <code>*</code> is a pattern: it copies every matching property of the reactant,
 * the <code>*</code> of the product property name standing for the text the pattern's <code>*</code> matched
 * (<code>*</code> to <code>R1 *</code> copies all properties of the reactant with an "R1 " prefix). Rows with neither
 * a reactant nor a product property are ignored; the table always ends with such a row to add a rule in.
 * <p>
 * The table puts the client property {@link #PROPERTY_KEY_VALID} (a Boolean) after every change: the rules are valid when
 * every row is complete, patterns have one <code>*</code> and a <code>*</code> in their product property, and no two rows
 * have the same product property.
 */
@Deprecated
public final class ReactorPropertyCopyUtils {

    /** The table's client property (and property change) telling whether the rules are valid */
    public static final String PROPERTY_KEY_VALID = "PropertyCopyValid";

    private static final int REACTANT_COLUMN = 0;
    private static final int SOURCE_COLUMN = 1;
    private static final int TARGET_COLUMN = 2;

    private ReactorPropertyCopyUtils() {
    }

    /**
     * Creates the property copy table.
     *
     * @param reactants the reactants whose property names the editors offer, or <code>null</code> if not known yet
     * @return the table; its model is a {@link DefaultTableModel}
     */
    @SuppressWarnings("unchecked")
    public static JTable createCopyPropertyTable(Iterator<Molecule>[] reactants) {
        final DefaultTableModel model = new DefaultTableModel(
                new Object[] {"Reactant", "Reactant property", "Product property"}, 0);
        final JTable table = new JTable(model);
        // When focus leaves, the edit is stopped, so typed text reaches the model and the
        // validation.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // An empty set of rules is valid.
        table.putClientProperty(PROPERTY_KEY_VALID, Boolean.TRUE);
        // The viewport is about six rows high.
        table.setPreferredScrollableViewportSize(new Dimension(450, 6 * table.getRowHeight()));
        model.addTableModelListener(e -> {
            // This listener also runs for its own setValueAt and addRow calls, so each of those
            // re-enters it.
            final int row = e.getFirstRow();
            // When a reactant property is set and the product property is empty, the same name is
            // proposed for the product. The row checks skip header events (row -1) and rows
            // already removed.
            if (e.getColumn() == SOURCE_COLUMN && row >= 0 && row < model.getRowCount()
                    && isBlank(model.getValueAt(row, TARGET_COLUMN))) {
                // The nested event is for TARGET_COLUMN, so this step does not repeat.
                model.setValueAt(model.getValueAt(row, SOURCE_COLUMN), row, TARGET_COLUMN);
            }
            // The table always ends with a blank row. The nested event sees a blank last row and
            // adds no further row.
            if (model.getRowCount() == 0 || !isBlankRow(model, model.getRowCount() - 1)) {
                model.addRow(new Object[] {1, "", ""});
            }
            // The outermost call validates last, so the flag reflects the final rows.
            final String error = findError(model);
            table.setToolTipText(error);
            table.putClientProperty(PROPERTY_KEY_VALID, error == null);
        });
        // The listener is attached first, so the first row added by updateEditors is already
        // validated.
        updateEditors(reactants == null ? new Iterator[0] : reactants, table);
        return table;
    }

    /**
     * Fills the cell editors of the table with the reactant count and the property names of each reactant.
     *
     * @param reactants one iterator for each reactant; a <code>null</code> slot offers no names
     * @param table a table made by {@link #createCopyPropertyTable}
     */
    public static void updateEditors(Iterator<Molecule>[] reactants, JTable table) {
        // The reactant combo offers 1..n, matching the 1-based reactant column.
        final Integer[] indexes = new Integer[reactants.length];
        final String[][] names = new String[reactants.length][];
        for (int i = 0; i < reactants.length; ++i) {
            indexes[i] = i + 1;
            final Set<String> found = new TreeSet<String>();
            // The iterators are consumed. A null slot offers only "*".
            while (reactants[i] != null && reactants[i].hasNext()) {
                final Molecule molecule = reactants[i].next();
                for (int k = 0; k < molecule.getPropertyCount(); ++k) {
                    found.add(molecule.getPropertyKey(k));
                }
            }
            // "*" is always offered, to copy all properties of the reactant; the other names come
            // sorted and without duplicates.
            found.add("*");
            names[i] = found.toArray(new String[0]);
        }
        table.getColumnModel().getColumn(REACTANT_COLUMN).setCellEditor(new DefaultCellEditor(new JComboBox<Integer>(indexes)));
        table.getColumnModel().getColumn(SOURCE_COLUMN).setCellEditor(new PropertyNameEditor(names));
        final DefaultTableModel model = (DefaultTableModel) table.getModel();
        // A row is added only to an empty table; existing rules are kept when the editors are
        // refreshed.
        if (model.getRowCount() == 0) {
            model.addRow(new Object[] {1, "", ""});
        }
    }

    /**
     * @return the reactant property names copied by name, one array for each reactant (0-based), or <code>null</code> if none
     */
    public static String[][] getSourcePropertyNames(JTable table) {
        return getNames(table, SOURCE_COLUMN);
    }

    /**
     * @return the product property names of {@link #getSourcePropertyNames}, at the same indexes, or <code>null</code> if none
     */
    public static String[][] getTargetPropertyNames(JTable table) {
        return getNames(table, TARGET_COLUMN);
    }

    /**
     * @return the pattern rules: reactant index (0-based, Integer) to a map of reactant property pattern to product
     * property name (both with one <code>*</code>, in the order of the rows), or <code>null</code> if there is none
     */
    public static Map getPatternBasedPropertyData(JTable table) {
        final DefaultTableModel model = (DefaultTableModel) table.getModel();
        final Map<Integer, Map<String, String>> data = new LinkedHashMap<Integer, Map<String, String>>();
        for (int row = 0; row < model.getRowCount(); ++row) {
            if (isComplete(model, row) && isPattern(model.getValueAt(row, SOURCE_COLUMN))) {
                data.computeIfAbsent(reactant(model, row), k -> new LinkedHashMap<String, String>())
                        .put(text(model, row, SOURCE_COLUMN), text(model, row, TARGET_COLUMN));
            }
        }
        return data.isEmpty() ? null : data;
    }

    private static String[][] getNames(JTable table, int column) {
        final DefaultTableModel model = (DefaultTableModel) table.getModel();
        final List<List<String>> names = new ArrayList<List<String>>();
        // count is the number of reactants, so when any by-name rule exists every reactant gets an
        // array. With 3 reactants and one rule for reactant 1, the result is [["a"], [], []].
        final int count = ((PropertyNameEditor) table.getColumnModel().getColumn(SOURCE_COLUMN).getCellEditor()).names.length;
        for (int row = 0; row < model.getRowCount(); ++row) {
            // Pattern rows are left out here; getPatternBasedPropertyData returns them.
            if (isComplete(model, row) && !isPattern(model.getValueAt(row, SOURCE_COLUMN))) {
                while (names.size() <= Math.max(reactant(model, row), count - 1)) {
                    names.add(new ArrayList<String>());
                }
                // Both columns are gathered in row order, so source and target names line up by
                // index.
                names.get(reactant(model, row)).add(text(model, row, column));
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        final String[][] result = new String[names.size()][];
        for (int i = 0; i < result.length; ++i) {
            result[i] = names.get(i).toArray(new String[0]);
        }
        return result;
    }

    /**
     * @return why the rules are not valid, or <code>null</code> if they are
     */
    private static String findError(DefaultTableModel model) {
        // Product names must be unique across both pattern and by-name rules, compared after
        // trimming.
        final Set<String> targets = new HashSet<String>();
        for (int row = 0; row < model.getRowCount(); ++row) {
            // Blank rows, including the trailing one, are skipped. Only the first error is
            // reported.
            if (isBlankRow(model, row)) {
                continue;
            }
            if (!isComplete(model, row)) {
                return "Row " + (row + 1) + ": both the reactant property and the product property must be given.";
            }
            final String source = text(model, row, SOURCE_COLUMN);
            // "R*x*" fails because it has two stars, and "*" to "R1" fails because the target has
            // none. "*" to "R1 *" passes.
            if (isPattern(source) && (source.indexOf('*') != source.lastIndexOf('*')
                    || text(model, row, TARGET_COLUMN).indexOf('*') < 0)) {
                return "Row " + (row + 1) + ": a pattern has one * and its product property must have a * too.";
            }
            if (!targets.add(text(model, row, TARGET_COLUMN))) {
                return "Row " + (row + 1) + ": another row copies to the same product property.";
            }
        }
        return null;
    }

    private static boolean isBlankRow(DefaultTableModel model, int row) {
        return isBlank(model.getValueAt(row, SOURCE_COLUMN)) && isBlank(model.getValueAt(row, TARGET_COLUMN));
    }

    private static boolean isComplete(DefaultTableModel model, int row) {
        return !isBlank(model.getValueAt(row, SOURCE_COLUMN)) && !isBlank(model.getValueAt(row, TARGET_COLUMN));
    }

    /**
     * Whitespace-only text counts as blank.
     */
    private static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static boolean isPattern(Object source) {
        return source.toString().indexOf('*') >= 0;
    }

    private static int reactant(DefaultTableModel model, int row) {
        // The reactant column holds an Integer, from the combo or from addRow. It is converted
        // here from 1-based to 0-based.
        return ((Integer) model.getValueAt(row, REACTANT_COLUMN)) - 1;
    }

    private static String text(DefaultTableModel model, int row, int column) {
        // Values are trimmed, so " a " and "a" are the same property.
        return model.getValueAt(row, column).toString().trim();
    }

    /**
     * An editable combo box offering the property names of the reactant chosen in the edited row.
     */
    private static final class PropertyNameEditor extends DefaultCellEditor {

        private final String[][] names;

        PropertyNameEditor(String[][] names) {
            super(new JComboBox<String>());
            this.names = names;
            ((JComboBox<?>) getComponent()).setEditable(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            final JComboBox<String> combo = (JComboBox<String>) getComponent();
            // The list is rebuilt for every edit, because each row may name a different reactant.
            combo.removeAllItems();
            final int reactant = ((Integer) table.getValueAt(row, REACTANT_COLUMN)) - 1;
            // For a reactant with no names array, the list stays empty, but a name can still be
            // typed.
            if (reactant < names.length) {
                for (String name : names[reactant]) {
                    combo.addItem(name);
                }
            }
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }
}
