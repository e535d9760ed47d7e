/*
 * Stand-in for the outside toolkit's abbreviation group definition: an abbreviation and the
 * structure of the group.
 */
package beldetia.standardizer.advancedactions;

import beldetia.struc.Molecule;

public class GroupDefinition {

    private final String abbreviation;

    private final Molecule original;

    public GroupDefinition(String abbreviation, Molecule structure) {
        this.abbreviation = abbreviation;
        this.original = structure;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public Molecule getOriginal() {
        return original;
    }
}
