/*
 * Model elements must be JCheckBox objects, which are cast without a check. The renderer returns
 * the element itself, tinted with the list's selection or normal colors. A mouse press inside a
 * cell flips that box's checked state and repaints. The checked state lives in the box objects,
 * apart from the list's own selection.
 */
package beldetia.alchemist.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;

/**
 * List of <code>JCheckBox</code> items: each item is drawn as its check box and a click toggles it.
 */
@Deprecated
public class CheckBoxList extends JList<Object> {
    private static final long serialVersionUID = -2529414283386893236L;

    public CheckBoxList() {
        setCellRenderer((list, value, index, isSelected, cellHasFocus) -> {
            JCheckBox box = (JCheckBox) value;
            box.setBackground(isSelected ? getSelectionBackground() : getBackground());
            box.setForeground(isSelected ? getSelectionForeground() : getForeground());
            return box;
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                // locationToIndex returns the nearest cell even for a point below the last row, so
                // the bounds check keeps clicks on empty space from toggling the last item.
                if (index != -1 && getCellBounds(index, index).contains(e.getPoint())) {
                    JCheckBox box = (JCheckBox) getModel().getElementAt(index);
                    box.setSelected(!box.isSelected());
                    repaint();
                }
            }
        });
    }
}
