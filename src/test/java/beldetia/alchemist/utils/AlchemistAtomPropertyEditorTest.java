package beldetia.alchemist.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class AlchemistAtomPropertyEditorTest {

    @Test
    void setsAndRemovesAnAtomPropertyOfTheShownMolecule() throws Exception {
        AlchemistAtomPropertyEditor editor = new AlchemistAtomPropertyEditor();
        Molecule molecule = MolImporter.importMol("CCO");
        editor.setMolecule(molecule);

        editor.addProperty("site");
        editor.setAtomProperty(2, "site", "acceptor");
        assertEquals("acceptor", editor.getAtomProperty(2, "site"));
        assertEquals("acceptor", molecule.getAtom(2).getProperty("site"));
        assertNull(editor.getAtomProperty(0, "site"));

        editor.removeProperty("site", true);
        assertNull(molecule.getAtom(2).getProperty("site"));
    }
}
