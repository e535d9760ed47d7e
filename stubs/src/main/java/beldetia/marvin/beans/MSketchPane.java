/*
 * Stand-in for the outside toolkit's structure sketcher. It is a panel that draws the structure (with the
 * stand-in MolPrinter) and lets the user edit it as SMILES or reaction SMILES text. getMol() parses the
 * text (keeping the molecule properties of the structure last given to setMol) into a new structure, a copy
 * of the structure given to setMol when the text is unchanged or can not be read (what a drawing editor would
 * still hold); setMol() shows a structure as SMILES text.
 */
package beldetia.marvin.beans;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.MolPrinter;
import beldetia.marvin.common.UserSettings;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MSketchPane extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextField textField = new JTextField();

    private final JComponent preview = new JComponent() {
        private static final long serialVersionUID = 1L;

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (shown == null) {
                g.setColor(Color.RED);
                g.drawString("The text is not a valid SMILES.", 10, 20);
            } else if (!shown.isEmpty()) {
                MolPrinter printer = new MolPrinter(shown);
                printer.setScale(printer.maxScale(getSize()));
                printer.paint(g, new Rectangle(getSize()));
            }
        }
    };

    /** The structure last given to setMol */
    private Molecule mol = null;

    /** The text shown for {@link #mol} */
    private String molText = null;

    /** The structure drawn: read from the text, null if the text can not be read */
    private Molecule shown = null;

    private String params = null;

    private boolean autoScale = true;

    private boolean valenceErrorVisible = true;

    public MSketchPane() {
        super(new BorderLayout());
        JPanel textPanel = new JPanel(new BorderLayout(5, 0));
        textPanel.add(new JLabel("SMILES:"), BorderLayout.WEST);
        textPanel.add(textField, BorderLayout.CENTER);
        add(preview, BorderLayout.CENTER);
        add(textPanel, BorderLayout.SOUTH);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                textChanged();
            }
        });
        textChanged();
    }

    /** The stand-in keeps no sketcher settings. */
    public MSketchPane(UserSettings settings) {
        this();
    }

    private void textChanged() {
        shown = textField.getText().equals(molText) ? mol : read(textField.getText());
        preview.repaint();
    }

    /** Reads a structure from SMILES text; empty text is an empty molecule, unreadable text null. */
    private static Molecule read(String text) {
        if (text.trim().isEmpty()) {
            return new Molecule();
        }
        try {
            Molecule m = MolImporter.importMol(text.trim());
            m.clean(2, null);
            return m;
        } catch (IOException | RuntimeException ex) {
            // CDK can't lay out the query structures that some unfinished SMARTS text gives
            return null;
        }
    }

    /**
     * @return the structure being edited, with the properties of the structure given to setMol; a copy of that
     * structure (an empty one if none was given) while the text is unchanged or can not be read
     */
    public Molecule getMol() {
        Molecule m = textField.getText().equals(molText) ? null : read(textField.getText());
        if (m == null) {
            return mol == null ? new Molecule() : mol.clone();
        }
        for (int i = 0; mol != null && i < mol.getPropertyCount(); i++) {
            m.setProperty(mol.getPropertyKey(i), mol.getProperty(mol.getPropertyKey(i)));
        }
        return m;
    }

    public void setMol(Molecule m) {
        mol = m;
        try {
            molText = m == null ? "" : MolExporter.exportToFormat(m, "smiles");
        } catch (IOException ex) {
            molText = "";
        }
        textField.setText(molText);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    public MDocument getDocument() {
        return new MDocument(getMol());
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    public void setValenceErrorVisible(boolean valenceErrorVisible) {
        this.valenceErrorVisible = valenceErrorVisible;
    }
}
