/*
 * Checks that the atom property editor reads and writes properties on the atoms of the molecule it
 * shows, not on a copy. It also checks that a cell edit made after the user reorders the table's
 * columns lands in the property of that column.
 */
package beldetia.alchemist.utils;

import static beldetia.alchemist.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class AlchemistAtomPropertyEditorTest {

    @Test
    void setsAndRemovesAnAtomPropertyOfTheShownMolecule() throws Exception {
        AlchemistAtomPropertyEditor editor = new AlchemistAtomPropertyEditor();
        // CCO gives three atoms with the hydrogens implicit, so atom indexes 0 to 2 are valid.
        Molecule molecule = MolImporter.importMol("CCO");
        editor.setMolecule(molecule);

        editor.addProperty("site");
        editor.setAtomProperty(2, "site", "acceptor");
        assertEquals("acceptor", editor.getAtomProperty(2, "site"));
        // Reading the atom itself proves the editor wrote through to the molecule instead of
        // keeping the value only in its table.
        assertEquals("acceptor", molecule.getAtom(2).getProperty("site"));
        assertNull(editor.getAtomProperty(0, "site"));

        editor.removeProperty("site", true);
        assertNull(molecule.getAtom(2).getProperty("site"));
    }

    @Test
    void showsValuesThatAreNotTextAndEditsTheRightPropertyInMovedColumns() throws Exception {
        Molecule molecule = MolImporter.importMol("CCO");
        molecule.getAtom(0).putProperty("charge", 1);
        molecule.getAtom(0).putProperty("site", "donor");
        AlchemistAtomPropertyEditor editor = new AlchemistAtomPropertyEditor();
        editor.setMolecule(molecule);
        JTable table = find(editor, JTable.class);
        assertEquals("1", table.getValueAt(0, 1).toString());

        // the user drags the site column before the charge column, then edits a site cell
        table.moveColumn(2, 1);
        // JTable.setValueAt takes a view column, so view column 1, which now shows site, maps back
        // to the site column of the model; row 1 is atom 1, so atom 1's charge must stay unset.
        table.setValueAt("acceptor", 1, 1);
        assertEquals("acceptor", molecule.getAtom(1).getProperty("site"));
        assertNull(molecule.getAtom(1).getProperty("charge"));
    }
}
