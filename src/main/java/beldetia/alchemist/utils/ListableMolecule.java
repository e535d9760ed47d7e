package beldetia.alchemist.utils;

import beldetia.struc.Molecule;

/**
 * List and combo box item holding a molecule or reaction with the name shown for it.
 * The name is taken from the NAME property of the molecule; {@link #setName(String)}
 * changes only the shown name.
 */
@Deprecated
public class ListableMolecule {

    private Molecule molecule;

    private String name;

    /**
     * @param molecule the molecule or reaction of the item
     */
    public ListableMolecule(Molecule molecule) {
        this.molecule = molecule;
        name = molecule.getProperty("NAME") == null ? "" : molecule.getProperty("NAME");
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the shown name of the item
     */
    @Override
    public String toString() {
        return name;
    }
}
