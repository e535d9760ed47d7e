package beldetia.alchemist.utils;

import beldetia.marvin.common.swing.modules.MolFileFilter;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * A subclass of <code>AlchemistFileChooserForMarvin</code> which also offers
 * FileFilters for reaction files.
 */

@Deprecated
public class AlchemistFileChooserForJChem extends AlchemistFileChooserForMarvin {
    /**
     * Kept fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 6072442218773486214L;
    private final static String PROPERTY_VALUE_MRV = "mrv";
    private final static String PROPERTY_VALUE_RDF = "rdf";

    /**
     * Accepts directories and files with a reaction file extension.
     */
    private static FileFilter reactionFilter = new javax.swing.filechooser.FileFilter() {
        // One static instance shared by every chooser and every array from
        // getReactionOpenFileFilters(). It has no equals override, so hasFileFilter() matches it
        // only by identity.
        private final String desc = "All reaction files";
        // Entries must be lowercase and include the leading dot, because they are matched as
        // suffixes of the lowercased name. For example, "A.RXN" matches ".rxn". A "*" entry would
        // accept every file.
        private final String[] exts = { ".mrv", ".csrdf", ".rdf", ".csrxn",
                ".rxn", ".rd", ".cml", ".cdx", ".smi", ".cxsmi", ".smiles",
                ".cxsmiles", ".cxsma", ".cxsmarts", ".sma", ".smarts" };

        @Override
        public boolean accept(File f) {
            // Directories are always accepted so the user can navigate into them.
            if (f == null) {
                return false;
            }
            if (f.isDirectory()) {
                return true;
            }
            String s = f.getName().toLowerCase();

            for (int i = 0; i < exts.length; i++) {
                String ext = exts[i];
                if (s.endsWith(ext) || ("*".equals(ext))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            return desc;
        }
    };

    public AlchemistFileChooserForJChem() {
        super();
    }

    public AlchemistFileChooserForJChem(boolean setMViewAccessory) {
        super(setMViewAccessory);
    }

    public AlchemistFileChooserForJChem(File currentDirectory,
            FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public AlchemistFileChooserForJChem(File currentDirectory) {
        super(currentDirectory);
    }

    public AlchemistFileChooserForJChem(FileSystemView fsv) {
        super(fsv);
    }

    public AlchemistFileChooserForJChem(String currentDirectoryPath,
            FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    public AlchemistFileChooserForJChem(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    /**
     * Adds FileFilters to be used when open a reaction file.
     */
    public void addReactionOpenFileFilters() {
        // Open dialogs keep the accept-all filter. The save variants below turn it off so that a
        // concrete format is always selected.
        setAcceptAllFileFilterUsed(true);
        addFileFilters(getReactionOpenFileFilters());
    }

    /**
     * Adds FileFilters to be used when save a reaction file.
     */
    public void addReactionSaveFileFilters() {
        // Without accept-all, getSelectedFile() in the superclass always finds a MolFileFilter
        // whose extension it can append.
        setAcceptAllFileFilterUsed(false);
        addFileFilters(getReactionSaveFileFilters());
    }

    /**
     * Adds FileFilters to be used when open a reaction library file.
     */
    public void addReactionLibraryOpenFileFilters() {
        setAcceptAllFileFilterUsed(true);
        // Filters are added to the ones already registered; nothing is cleared first.
        FileFilter[] filters = { new MolFileFilter(PROPERTY_VALUE_RDF),
                new MolFileFilter(PROPERTY_VALUE_MRV) };
        addFileFilters(filters);
    }

    /**
     * Adds FileFilters to be used when save a reaction library file.
     */
    public void addReactionLibrarySaveFileFilters() {
        setAcceptAllFileFilterUsed(false);
        FileFilter[] filters = { new MolFileFilter(PROPERTY_VALUE_RDF),
                new MolFileFilter(PROPERTY_VALUE_MRV) };
        addFileFilters(filters);
    }

    /**
     * Adds FileFilters to be used when save a metabolizer file.
     */
    public void addMetabolizerSaveFileFilters() {
        setAcceptAllFileFilterUsed(false);
        FileFilter[] filters = { new MolFileFilter(PROPERTY_VALUE_RDF),
                new MolFileFilter(PROPERTY_VALUE_MRV),
                new MolFileFilter("smiles") };
        addFileFilters(filters);
    }

    /**
     * Determines the default set of file filters which must be added when a
     * user is asked to select a reaction file to open in more places (e.g. in
     * an open dialog or in a file text box).
     * 
     * @return file filters.
     */
    public static FileFilter[] getReactionOpenFileFilters() {
        // Array order is the order shown in the dialog. Every call builds new filter instances,
        // except reactionFilter, which is shared.
        FileFilter[] filters = { new MolFileFilter(PROPERTY_VALUE_MRV),
                new MolFileFilter("csrdf"), new MolFileFilter("csrxn") {
                    // This subclass overrides only the displayed description.
                    @Override
                    public String getDescription() {
                        return "BeldeTia Compressed Rxnfile (*.csrxn)";
                    }
                }, new MolFileFilter("cxsmarts"),
                new MolFileFilter("cxsmiles"), new MolFileFilter("cml"),
                new MolFileFilter("cdx"), new MolFileFilter("rxn"),
                new MolFileFilter("rxn:V3"), new MolFileFilter("rdf"),
                new MolFileFilter("smarts"), new MolFileFilter("smiles"),
                reactionFilter };
        return filters;
    }

    /**
     * Determines the default set of file filters which must be added when a
     * user is asked to select a reaction file to save in more places (e.g. in
     * a save dialog or in a file text box).
     * 
     * @return file filters.
     */
    public static FileFilter[] getReactionSaveFileFilters() {
        // Unlike the open list, this one has no reactionFilter entry. That filter is not a
        // MolFileFilter, so no single extension could be appended on save.
        FileFilter[] filters = { new MolFileFilter(PROPERTY_VALUE_MRV),
                new MolFileFilter("csrdf"), new MolFileFilter("csrxn") {
                    @Override
                    public String getDescription() {
                        return "BeldeTia Compressed Rxnfile (*.csrxn)";
                    }
                }, new MolFileFilter("cxsmarts"),
                new MolFileFilter("cxsmiles"), new MolFileFilter("rxn"),
                new MolFileFilter("rxn:V3"), new MolFileFilter("rdf"),
                new MolFileFilter("cml"), new MolFileFilter("cdx"),
                new MolFileFilter("smarts"), new MolFileFilter("smiles") };
        return filters;
    }
}
