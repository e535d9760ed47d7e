/*
 * Lets the wrapped renderer configure its component first and then edits that component's text.
 * The number therefore follows whatever text, colors and font the delegate chose; index 0 becomes
 * "1. ".
 */
package beldetia.alchemist.utils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List cell renderer that prefixes the text of the wrapped renderer with the row number.
 */
@Deprecated
@SuppressWarnings({"rawtypes", "unchecked"})
public class NumberedRenderer implements ListCellRenderer<Object> {

    private final ListCellRenderer delegate;

    public NumberedRenderer(ListCellRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Negative indexes, such as the -1 a combo box uses for its closed display, and components
        // that are not JLabels are returned unchanged.
        if (index >= 0 && c instanceof JLabel) {
            ((JLabel) c).setText((index + 1) + ". " + ((JLabel) c).getText());
        }
        return c;
    }
}
