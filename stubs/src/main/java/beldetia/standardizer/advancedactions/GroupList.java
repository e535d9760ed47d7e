/*
 * Stand-in for the outside toolkit's list of abbreviation groups: a short built-in list of common
 * abbreviations, each structure read from SMILES with '*' as the attachment point.
 */
package beldetia.standardizer.advancedactions;

import beldetia.formats.MolImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupList {

    private static final String[][] DEFAULT_GROUPS = {
        {"Me", "*C"}, {"Et", "*CC"}, {"iPr", "*C(C)C"}, {"tBu", "*C(C)(C)C"}, {"Ph", "*c1ccccc1"},
        {"Bn", "*Cc1ccccc1"}, {"Ac", "*C(C)=O"}, {"OMe", "*OC"}, {"CF3", "*C(F)(F)F"},
        {"Boc", "*C(=O)OC(C)(C)C"}, {"COOH", "*C(=O)O"}, {"NO2", "*[N+](=O)[O-]"}
    };

    /**
     * @return a new list of the built-in abbreviation groups
     * @throws IOException if a structure can not be read
     */
    public static List<GroupDefinition> getDefaultAbbrevgroup() throws IOException {
        List<GroupDefinition> list = new ArrayList<>();
        for (String[] group : DEFAULT_GROUPS) {
            list.add(new GroupDefinition(group[0], MolImporter.importMol(group[1])));
        }
        return list;
    }
}
