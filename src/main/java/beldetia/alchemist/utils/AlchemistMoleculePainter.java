package beldetia.alchemist.utils;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints molecules and reactions scaled to fit a rectangle.
 */
@Deprecated
public final class AlchemistMoleculePainter {

    /** Display options of the painted structures (the same as the standardizer configuration elements use) */
    public static final int DEFAULT_DISPLAY_OPTIONS = 478156100;

    private AlchemistMoleculePainter() {
    }

    /**
     * Paints the molecule scaled to fit the size at the top left corner.
     */
    public static void drawMolecule(Molecule molecule, Graphics g, Dimension size) {
        drawMolecule(0, 0, molecule, g, size);
    }

    /**
     * Paints the molecule scaled to fit the rectangle at (x, y) of the given size.
     */
    public static void drawMolecule(int x, int y, Molecule molecule, Graphics g, Dimension size) {
        MolPrinter printer = new MolPrinter(molecule);
        printer.setScale(printer.maxScale(size));
        printer.setDispopts(DEFAULT_DISPLAY_OPTIONS);
        drawMolecule(x, y, printer, g, size);
    }

    /**
     * Paints the structure of an already set up printer centred in the rectangle at (x, y) of the given size.
     */
    public static void drawMolecule(int x, int y, MolPrinter printer, Graphics g, Dimension size) {
        printer.paint(g, new Rectangle(x, y, size.width, size.height));
    }
}
