package beldetia.alchemist.utils;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * File chooser accessory previewing the first structure of the selected file.
 */
@Deprecated
public class AlchemistMViewAccessory extends JPanel {

    private static final long serialVersionUID = 6126253367393505113L;

    private final JFileChooser chooser;

    /** The first structure of the selected file, null if there is none */
    private Molecule molecule = null;

    public AlchemistMViewAccessory(JFileChooser chooser) {
        this.chooser = chooser;
        setPreferredSize(new Dimension(200, 200));
        setBorder(BorderFactory.createEtchedBorder());
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, e -> load((File) e.getNewValue()));
    }

    /**
     * Drops the shown structure.
     */
    public void clear() {
        molecule = null;
        repaint();
    }

    /**
     * @return the first structure of the selected file, null if there is none
     */
    public Molecule getCurrentMolecule() {
        return molecule;
    }

    /**
     * Reads the structure of the chooser's selected file again.
     */
    public void forceMoleculeReload() {
        load(chooser.getSelectedFile());
    }

    private void load(File file) {
        molecule = null;
        if (file != null && file.isFile()) {
            try {
                MolImporter importer = new MolImporter(file, "");
                try {
                    molecule = importer.read();
                } finally {
                    importer.close();
                }
            } catch (Exception ex) {
                // not a structure file: nothing to preview
            }
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets();
        Dimension size = new Dimension(getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
        g.setColor(Color.WHITE);
        g.fillRect(insets.left, insets.top, size.width, size.height);
        if (molecule != null) {
            AlchemistMoleculePainter.drawMolecule(insets.left, insets.top, molecule, g, size);
        }
    }
}
