/*
 * Stand-in for the outside toolkit: a document holding one molecule and the checker marks (highlighted atoms) a painter
 * draws over it.
 */
package beldetia.struc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class MDocument {

    private final Molecule molecule;

    private final List<CheckerMark> marks = new ArrayList<>();

    public MDocument(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getPrimaryMolecule() {
        return molecule;
    }

    public Molecule getMainMoleculeGraph() {
        return molecule;
    }

    public Molecule cloneMainMolecule() {
        return molecule.clone();
    }

    public void addCheckerMark(CheckerMark mark) {
        marks.add(mark);
    }

    public void clearCheckerMarks() {
        marks.clear();
    }

    public List<CheckerMark> getCheckerMarks() {
        return marks;
    }

    /** Atoms to highlight in one colour. */
    public static class CheckerMark {

        private final MolAtom[] atoms;

        private final Color color;

        public CheckerMark(MolAtom[] atoms, MolBond[] bonds, Color color) {
            this.atoms = atoms;
            this.color = color;
        }

        public MolAtom[] getAtoms() {
            return atoms;
        }

        public Color getColor() {
            return color;
        }
    }
}
