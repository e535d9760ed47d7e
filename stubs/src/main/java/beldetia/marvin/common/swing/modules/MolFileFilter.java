/*
 * Stand-in for the outside toolkit's file filter of a structure file format: accepts directories and
 * the file extensions of the format ("ALL_STRUCTURE_FILES" accepts those of every format).
 */
package beldetia.marvin.common.swing.modules;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class MolFileFilter extends FileFilter {

    private static final String ALL = "ALL_STRUCTURE_FILES";

    /** format, description, extensions */
    private static final String[][] FORMATS = {
        {"mrv", "Marvin Document", "mrv"},
        {"csrdf", "Compressed RDfile", "csrdf"},
        {"cssdf", "Compressed SDfile", "csdf"},
        {"csmol", "Compressed Molfile", "csmol"},
        {"csrxn", "Compressed Rxnfile", "csrxn"},
        {"smiles", "SMILES", "smiles", "smi"},
        {"cxsmiles", "Extended SMILES", "cxsmiles", "cxsmi"},
        {"smarts", "SMARTS", "smarts", "sma"},
        {"cxsmarts", "Extended SMARTS", "cxsmarts", "cxsma"},
        {"cml", "Chemical Markup Language", "cml"},
        {"cdx", "ChemDraw", "cdx"},
        {"mol", "MDL Molfile", "mol", "mdl"},
        {"mol:V3", "MDL Molfile V3000", "mol"},
        {"mol2", "Tripos Mol2", "mol2"},
        {"sybyl", "Sybyl", "syb"},
        {"rxn", "MDL Rxnfile", "rxn"},
        {"rxn:V3", "MDL Rxnfile V3000", "rxn"},
        {"sdf", "MDL SDfile", "sdf", "sd"},
        {"rdf", "MDL RDfile", "rdf", "rd"},
        {"pdb", "Protein Data Bank", "pdb", "ent"},
        {"pov", "POV-Ray", "pov"},
        {"xyz", "XYZ", "xyz"},
        {"cube", "Gaussian Cube", "cube"},
        {"inchi", "InChI", "inchi"},
        {"name", "IUPAC Name", "name"},
        {"abbrevgroup", "Abbreviated Groups", "abbrevgroup"},
        {"gzip", "Gzip Compressed", "gz"}};

    private final String format;
    private final String description;
    private final List<String> extensions = new ArrayList<>();

    public MolFileFilter(String format) {
        this.format = format;
        String label = format;
        for (String[] f : FORMATS) {
            if (ALL.equals(format) || f[0].equals(format)) {
                label = ALL.equals(format) ? "All structure files" : f[1];
                for (String ext : Arrays.copyOfRange(f, 2, f.length)) {
                    if (!extensions.contains(ext)) {
                        extensions.add(ext);
                    }
                }
            }
        }
        if (extensions.isEmpty()) {
            extensions.add(format);
        }
        description = ALL.equals(format) ? label : label + " (*." + String.join(", *.", extensions) + ")";
    }

    public String getFormat() {
        return format;
    }

    /** The first extension of the format, without a dot. */
    public String getExtension() {
        return extensions.get(0);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }
}
