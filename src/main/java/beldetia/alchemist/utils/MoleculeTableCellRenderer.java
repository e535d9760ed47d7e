package beldetia.alchemist.utils;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders <code>Molecule</code> cells of a table: the structure scaled to the cell, on the selection
 * background when selected. If the table's client property
 * <code>"MoleculeTableCellRenderer_isLabelVisible"</code> is <code>true</code>, the number of the
 * molecule is written in the corner; the number counts from the first shown row
 * (<code>"MoleculeTableCellRenderer_CurrentRowNum"</code>) and is followed by the number of molecules
 * (<code>"MoleculeTableCellRenderer_MoleculeCount"</code>) when the table has these properties.
 * Other cell values are rendered empty.
 */
@Deprecated
public class MoleculeTableCellRenderer extends JComponent implements TableCellRenderer {

    private static final long serialVersionUID = -2459406781186385917L;

    private int dispOpts = AlchemistMoleculePainter.DEFAULT_DISPLAY_OPTIONS;

    private Molecule molecule = null;

    private String label = null;

    public int getDispOpts() {
        return dispOpts;
    }

    public void setDispOpts(int dispOpts) {
        this.dispOpts = dispOpts;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        molecule = (value instanceof Molecule ? (Molecule) value : null);
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(table.getForeground());
        setFont(table.getFont());
        label = null;
        if (molecule != null && Boolean.TRUE.equals(table.getClientProperty("MoleculeTableCellRenderer_isLabelVisible"))) {
            Object first = table.getClientProperty("MoleculeTableCellRenderer_CurrentRowNum");
            Object count = table.getClientProperty("MoleculeTableCellRenderer_MoleculeCount");
            int number = ((first instanceof Integer ? (Integer) first : 0) + row) * table.getColumnCount() + column + 1;
            label = (count instanceof Integer ? number + "/" + count : String.valueOf(number));
        }
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (molecule == null) {
            return;
        }
        int top = 2;
        if (label != null) {
            g.setColor(getForeground());
            g.setFont(getFont());
            top += g.getFontMetrics().getHeight();
            g.drawString(label, 3, top - g.getFontMetrics().getDescent());
        }
        Dimension size = new Dimension(getWidth() - 4, getHeight() - top - 2);
        MolPrinter printer = new MolPrinter(molecule);
        printer.setScale(printer.maxScale(size));
        printer.setDispopts(dispOpts);
        AlchemistMoleculePainter.drawMolecule(2, top, printer, g, size);
    }
}
