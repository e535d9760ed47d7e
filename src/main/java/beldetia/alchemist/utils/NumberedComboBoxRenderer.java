package beldetia.alchemist.utils;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * {@link NumberedRenderer} for a combo box: the closed combo box shows the number of the selected item.
 */
@Deprecated
@SuppressWarnings("rawtypes")
public class NumberedComboBoxRenderer extends NumberedRenderer {

    private final JComboBox combo;

    public NumberedComboBoxRenderer(ListCellRenderer delegate, JComboBox combo) {
        super(delegate);
        this.combo = combo;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, value, index == -1 ? combo.getSelectedIndex() : index, isSelected, cellHasFocus);
    }
}
