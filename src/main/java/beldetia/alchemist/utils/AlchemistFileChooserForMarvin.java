package beldetia.alchemist.utils;

import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * A subclass of AlchemistFileChooser. This class handles registered
 * MViewAccessory.
 */

@Deprecated
public class AlchemistFileChooserForMarvin extends AlchemistFileChooser {
    /**
     * Kept fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = -3098002768590321227L;
    /**
     * accessory of the class.
     */
    protected AlchemistMViewAccessory accessory;

    public AlchemistFileChooserForMarvin() {
        super();
    }

    /**
     * Only this constructor creates the accessory, and it always creates it. The flag decides only
     * whether it is installed in the dialog. Every other constructor leaves the field null, which
     * is why each later use checks for null.
     */
    public AlchemistFileChooserForMarvin(boolean setMViewAccessory) {
        accessory = new AlchemistMViewAccessory(this);
        if (setMViewAccessory) {
            setAccessory(accessory);
        }
    }

    public AlchemistFileChooserForMarvin(File currentDirectory,
            FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public AlchemistFileChooserForMarvin(File currentDirectory) {
        super(currentDirectory);
    }

    public AlchemistFileChooserForMarvin(FileSystemView fsv) {
        super(fsv);
    }

    public AlchemistFileChooserForMarvin(String currentDirectoryPath,
            FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    public AlchemistFileChooserForMarvin(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    /**
     * Adds the FileFilters to be used for default open dialogs.
     */
    public void addDefaultOpenFileFilters() {
        setAcceptAllFileFilterUsed(true);
        addFileFilters(getDefaultOpenFileFilters());
    }

    /**
     * Removes all choosable fileFilters.
     * 
     * @return true if every filter was removed.
     */
    @Override
    public boolean clearChoosableFileFilters() {
        boolean succ = true;
        FileFilter[] filters = getChoosableFileFilters();
        for (int i = 0; i < filters.length; i++) {
            // Once a removal returns false, && skips the calls for the remaining filters, so they
            // stay registered.
            succ = succ && removeChoosableFileFilter(filters[i]);
        }
        return succ;
    }

    /**
     * Adds the FileFilters to be used for default save dialogs.
     */
    public void addDefaultSaveFileFilters() {
        // Accept-all is turned off and the first filter ("mrv") is preselected, so a save always
        // has a MolFileFilter to take an extension from. This relies on
        // getDefaultSaveFileFilters() never returning an empty array.
        setAcceptAllFileFilterUsed(false);
        FileFilter[] filters = getDefaultSaveFileFilters();
        addFileFilters(filters);
        setFileFilter(filters[0]);
    }

    /**
     * Adds the given fileFilters.
     * 
     * @param filterArray
     *            fileFilters.
     */
    @Override
    public void addFileFilters(FileFilter[] filterArray) {
        for (int i = 0; i < filterArray.length; i++) {
            addChoosableFileFilter(filterArray[i]);
        }
    }

    /**
     * Determines whether a given fileFilter is used.
     * 
     * @param filter
     *            FileFilter.
     * @return true if it is used. <br>
     *         false if it is not used.
     */
    @Override
    public boolean hasFileFilter(FileFilter filter) {
        FileFilter[] filters = getChoosableFileFilters();
        for (int i = 0; i < filters.length; i++) {
            if (filters[i].equals(filter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see beldetia.alchemist.utils.AlchemistFileChooser#clear()
     */
    @Override
    public void clear() {
        // the accessory is only created by the boolean constructor
        if (accessory != null)
            accessory.clear();
    }

    /**
     * Determines the molecule in accessory.
     * 
     * @return molecule.
     */
    public Molecule getAccessoryMolecule() {
        // Returns null when this chooser was built without an accessory.
        if (accessory != null)
            return accessory.getCurrentMolecule();
        return null;
    }

    /**
     * Determines the default set of file filters which must be added when a
     * user is asked to select a file to save in more places (e.g. in a save
     * dialog or in a file text box).
     * 
     * @return file filters.
     */
    public static FileFilter[] getDefaultSaveFileFilters() {
        // Array order is the dialog order, and element 0 is the default save format chosen by
        // addDefaultSaveFileFilters(). Every call builds new instances.
        FileFilter[] filters = { new MolFileFilter("mrv"),
                new MolFileFilter("csrdf"), new MolFileFilter("cssdf") {
                    @Override
                    public String getDescription() {
                        return "BeldeTia Compressed SDfile (*.csdf)";
                    }
                }, new MolFileFilter("csmol") {
                    @Override
                    public String getDescription() {
                        return "BeldeTia Compressed Molfile (*.csmol)";
                    }
                }, new MolFileFilter("csrxn") {
                    @Override
                    public String getDescription() {
                        return "BeldeTia Compressed Rxnfile (*.csrxn)";
                    }
                }, new MolFileFilter("smiles"),
                new MolFileFilter("cxsmiles"), new MolFileFilter("cxsmarts"),
                new MolFileFilter("cml"), new MolFileFilter("cdx"),
                new MolFileFilter("mol"), new MolFileFilter("mol2"),
                new MolFileFilter("mol:V3"), new MolFileFilter("rxn"),
                new MolFileFilter("rxn:V3"), new MolFileFilter("pdb"),
                new MolFileFilter("pov"), new MolFileFilter("sdf"),
                new MolFileFilter("rdf"), new MolFileFilter("smarts"),
                new MolFileFilter("abbrevgroup"),
                new MolFileFilter("sybyl"), new MolFileFilter("xyz"),
                new MolFileFilter("cube"), new MolFileFilter("inchi"),
                new MolFileFilter("name") };
        return filters;
    }

    /**
     * Determines the default set of file filters which must be added when a
     * user is asked to select a file to open in more places (e.g. in an open
     * dialog or in a file text box).
     * 
     * @return file filters.
     */
    public static FileFilter[] getDefaultOpenFileFilters() {
        // Array order is the order listed in the open dialog. Every call builds new instances.
        FileFilter[] filters = { new MolFileFilter("mrv"),
                new MolFileFilter("csrdf"), new MolFileFilter("cssdf") {
                    @Override
                    public String getDescription() {
                        return "BeldeTia Compressed SDfile (*.csdf)";
                    }
                }, new MolFileFilter("csmol") {
                    @Override
                    public String getDescription() {
                        return "BeldeTia Compressed Molfile (*.csmol)";
                    }
                }, new MolFileFilter("csrxn") {
                    @Override
                    public String getDescription() {
                        return "BeldeTia Compressed Rxnfile (*.csrxn)";
                    }
                }, new MolFileFilter("cxsmiles"),
                new MolFileFilter("cxsmarts"), new MolFileFilter("cml"),
                new MolFileFilter("gzip"), new MolFileFilter("mol"),
                new MolFileFilter("mol2"), new MolFileFilter("mol:V3"),
                new MolFileFilter("rxn"), new MolFileFilter("rxn:V3"),
                new MolFileFilter("pdb"), new MolFileFilter("pov"),
                new MolFileFilter("sdf"), new MolFileFilter("rdf"),
                new MolFileFilter("name"), new MolFileFilter("smiles"),
                new MolFileFilter("smarts"),
                new MolFileFilter("abbrevgroup"),
                new MolFileFilter("sybyl"), new MolFileFilter("xyz"),
                new MolFileFilter("cube"), new MolFileFilter("inchi"),
                new MolFileFilter("ALL_STRUCTURE_FILES") };
        return filters;
    }

    /**
     * @see javax.swing.JFileChooser#getSelectedFile()
     */
    @Override
    public File getSelectedFile() {
        // super is AlchemistFileChooser's override, so its ".xml" rule still applies when an
        // XMLFileFilter is selected.
        File file = super.getSelectedFile();
        // Only for save dialogs with a MolFileFilter selected. "." plus the filter's extension is
        // appended unless the absolute path already ends with it (case-sensitive). With "mrv":
        // "/tmp/a" becomes "/tmp/a.mrv", "/tmp/a.mrv" is unchanged, and "/tmp/a.MRV" becomes
        // "/tmp/a.MRV.mrv".
        if (getDialogType() == JFileChooser.SAVE_DIALOG
                && super.getSelectedFile() != null) {
            String fileName = super.getSelectedFile().getAbsolutePath();
            FileFilter filter = getFileFilter();
            if (filter instanceof MolFileFilter) {
                MolFileFilter mfilter = (MolFileFilter) filter;
                String ext = mfilter.getExtension();
                if (!fileName.endsWith("." + ext)) {
                    file = new File(fileName + "." + ext);
                }
            }
        }
        return file;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.JFileChooser#showDialog(java.awt.Component, java.lang.String)
     */
    @Override
    public int showDialog(Component parent, String approveButtonText)
            throws HeadlessException {
        // The molecule is reloaded before the modal dialog opens. The superclass call also fires
        // the selected-file change event.
        if (accessory != null)
            accessory.forceMoleculeReload();
        return super.showDialog(parent, approveButtonText);
    }
}
