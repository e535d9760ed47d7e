/*
 * A single text area and its scroll pane are reused for every cell. getTableCellEditorComponent
 * loads the cell value as text, and the table shows the scroll pane. When editing stops,
 * getCellEditorValue returns the area's current text. Events that are not mouse events, such as
 * keystrokes, start editing at once.
 */
package beldetia.alchemist.utils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for multi-line text: a wrapping text area in a scroll pane, started by a double-click.
 */
@Deprecated
public class ScrollableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 7810384123955612460L;

    private final JTextArea textArea = new JTextArea();
    private final JScrollPane scrollPane = new JScrollPane(textArea);

    public ScrollableCellEditor() {
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // A single click has count 1 and is refused; a null event is not a MouseEvent, so it
        // starts editing.
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
    }

    @Override
    public Object getCellEditorValue() {
        return textArea.getText();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Null cells start empty; the edited value returned is a String whatever the cell's
        // original type.
        textArea.setText(value == null ? "" : value.toString());
        return scrollPane;
    }
}
