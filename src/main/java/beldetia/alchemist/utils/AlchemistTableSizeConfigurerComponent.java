/*
 * Lets the user pick a table size by pointing at a grid of cells. The mouse handler turns the
 * pointer position into row and column counts and stores them through the public setters. Each
 * setter refreshes the "rows x cols" label and repaints the grid, which highlights every cell
 * inside the counts. A release fires an ActionEvent with command "setSize" and this panel as
 * source. The event carries no size, so the listener reads the choice back through
 * getCurrentRowCount and getCurrentColCount.
 */
package beldetia.alchemist.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Grid size picker (as in a popup menu): moving the mouse over the grid selects the rows and columns
 * up to the pointer, a click picks that size and notifies the listener.
 */
@Deprecated
public class AlchemistTableSizeConfigurerComponent extends JPanel {
    private static final long serialVersionUID = 4021594829514860152L;
    /**
     * Pixel side of one cell; painting, preferred size and mouse-to-cell conversion all use it, so
     * they stay in step.
     */
    private static final int CELL_SIZE = 16;

    private final JLabel sizeLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * The selected size, shared by the mouse handler, the painter and the getters; values given to
     * the constructor are stored unclamped, while mouse-driven values are clamped.
     */
    private int currentRowCount;
    private int currentColCount;

    public AlchemistTableSizeConfigurerComponent(final ActionListener listener, int rowCount, int colCount, final int maxRowCount, final int maxColCount) {
        super(new BorderLayout());
        JComponent grid = new JComponent() {
            private static final long serialVersionUID = -6283170946512925470L;

            @Override
            protected void paintComponent(Graphics g) {
                for (int row = 0; row < maxRowCount; row++) {
                    for (int col = 0; col < maxColCount; col++) {
                        // A cell is highlighted when both its row and column are below the counts,
                        // e.g. counts 2 x 3 fill rows 0-1 and columns 0-2.
                        g.setColor(row < currentRowCount && col < currentColCount ? AlchemistGraphicsUtilities.ALCHEMIST_ORANGE : Color.WHITE);
                        g.fillRect(col * CELL_SIZE, row * CELL_SIZE, CELL_SIZE, CELL_SIZE);
                        g.setColor(Color.GRAY);
                        g.drawRect(col * CELL_SIZE, row * CELL_SIZE, CELL_SIZE, CELL_SIZE);
                    }
                }
            }
        };
        // drawRect with width CELL_SIZE covers CELL_SIZE + 1 pixels, so the extra pixel keeps the
        // last right and bottom border lines visible.
        grid.setPreferredSize(new Dimension(maxColCount * CELL_SIZE + 1, maxRowCount * CELL_SIZE + 1));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Example: y = 40 gives 40 / 16 + 1 = 3 rows; the result is clamped to
                // 1..maxRowCount, so a pointer past the grid edge still yields the maximum.
                setCurrentRowCount(Math.min(maxRowCount, Math.max(1, e.getY() / CELL_SIZE + 1)));
                setCurrentColCount(Math.min(maxColCount, Math.max(1, e.getX() / CELL_SIZE + 1)));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                listener.actionPerformed(new ActionEvent(AlchemistTableSizeConfigurerComponent.this, ActionEvent.ACTION_PERFORMED, "setSize"));
            }
        };
        grid.addMouseListener(mouse);
        grid.addMouseMotionListener(mouse);
        add(grid, BorderLayout.CENTER);
        add(sizeLabel, BorderLayout.SOUTH);
        // Set through the setters so the label text and the first paint match the initial size.
        setCurrentRowCount(rowCount);
        setCurrentColCount(colCount);
    }

    public int getCurrentRowCount() {
        return currentRowCount;
    }

    public int getCurrentColCount() {
        return currentColCount;
    }

    public void setCurrentRowCount(int rowCount) {
        currentRowCount = rowCount;
        refresh();
    }

    public void setCurrentColCount(int colCount) {
        currentColCount = colCount;
        refresh();
    }

    private void refresh() {
        sizeLabel.setText(currentRowCount + " x " + currentColCount);
        repaint();
    }
}
