/*
 * Stand-in for the outside toolkit: prints a molecule or reaction into a rectangle of a Graphics,
 * drawn by the stand-in MolPainter. A structure without 2D coordinates is drawn from a cleaned copy.
 */
package beldetia.marvin;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class MolPrinter {

    private final MolPainter painter = new MolPainter(new MolPainterCommon());

    private final MDocument document;

    /** Color filling the rectangle before painting, none if null */
    private Color background = null;

    public MolPrinter(Molecule molecule) {
        Molecule mol = molecule;
        if (mol.getDim() == 0) {
            mol = mol.clone();
            mol.clean(2, null);
        }
        document = new MDocument(mol);
        painter.setBoundsFor(document);
    }

    public void setScale(double scale) {
        painter.setScale(scale);
    }

    public double maxScale(Dimension size) {
        return painter.maxScale(size);
    }

    public void setDispopts(int dispopts) {
        painter.getCommon().setDispopts(dispopts);
    }

    public void setBackgroundColor(Color background) {
        this.background = background;
    }

    /** Paints the structure centred in the rectangle at the current scale. */
    public void paint(Graphics g, Rectangle r) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (background != null) {
            g2.setColor(background);
            g2.fill(r);
        }
        g2.translate(r.x, r.y);
        painter.setScreen(r.getSize());
        painter.paintDocument(g2, document);
        g2.dispose();
    }
}
