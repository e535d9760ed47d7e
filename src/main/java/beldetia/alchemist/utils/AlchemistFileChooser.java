package beldetia.alchemist.utils;

import beldetia.alchemist.utils.filefilters.XMLFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * A subclass of JFileChooser. <br>
 * This class handles setting default selected file name depending on the file
 * filters registered if the currently selected file filter has defined
 * extension.
 */

@Deprecated
public class AlchemistFileChooser extends JFileChooser {

    /**
     * Kept fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = -6086509067396340514L;

    /*
     * get the new folder JButton component looking recursively in a parent
     * component
     */
    private static JButton getNewFolderButton(Container c) {
        // Depth-first search for the first JButton whose icon is the very same object as the
        // look-and-feel "FileChooser.newFolderIcon"; returns null if there is none. A button is
        // never searched inside, because the JButton branch is checked before the Container
        // branch.
        Component[] comp = c.getComponents();
        for (int idx = 0; idx < comp.length; idx++) {
            if (comp[idx] instanceof JButton) {
                // check the icon of the button to be sure
                JButton button = (JButton) comp[idx];
                Icon icon = button.getIcon();
                // null-safe comparison using Icon object instance
                if (icon != null
                        && icon == UIManager.getIcon("FileChooser.newFolderIcon")) {
                    return button;
                }
            } else if (comp[idx] instanceof Container) {
                JButton button = getNewFolderButton((Container) comp[idx]);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    public AlchemistFileChooser() {
        super();
        initialize();
    }

    public AlchemistFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
        initialize();
    }

    public AlchemistFileChooser(File currentDirectory) {
        super(currentDirectory);
        initialize();
    }

    public AlchemistFileChooser(FileSystemView fsv) {
        super(fsv);
        initialize();
    }

    public AlchemistFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
        initialize();
    }

    public AlchemistFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
        initialize();
    }

    /**
     * 
     * Initializes listening for changing current directory.
     */
    private void initialize() {
        // Runs after the superclass constructor has built the UI. If no new-folder button is
        // found, no listener is added and nothing else changes.
        final JButton newFolderButton = getNewFolderButton(this);
        if (newFolderButton != null) {
            addPropertyChangeListener(
                    JFileChooser.DIRECTORY_CHANGED_PROPERTY, evt -> {
                        // A null or non-File new value is ignored, so the button keeps its
                        // previous enabled state.
                        if (evt.getNewValue() instanceof File) {
                            newFolderButton.setEnabled(testWriteAccess(
                                    (File) evt.getNewValue()));
                        }
                    });
            // The listener reacts only to later directory changes, so the starting directory is
            // checked here.
            newFolderButton.setEnabled(testWriteAccess(getCurrentDirectory()));
        }
    }

    /**
     * Checks if the given directory is write accessible.
     * 
     * @param dir
     * @return true if write accessible. <br>
     *         false if not write accessible.
     */
    private boolean testWriteAccess(File dir) {
        // When canWrite() reports false, creating a real temp file in the directory is tried as a
        // second test. Any exception leaves the result false. The temp file is deleted in the
        // finally block either way.
        boolean result = dir.canWrite();
        if (!dir.canWrite()) {
            File f = null;
            try {
                f = File.createTempFile("tmp", ".tmp", dir);
                result = f.canWrite();
            } catch (Exception e) {
            } finally {
                try {
                    if (f != null) {
                        f.delete();
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * @see javax.swing.JFileChooser#setFileFilter(javax.swing.filechooser.FileFilter)
     */
    @Override
    public void setFileFilter(final FileFilter filter) {
        // Read the typed file name first: changing the filter may clear it.
        final String typedName = getUI() instanceof BasicFileChooserUI ? ((BasicFileChooserUI) getUI()).getFileName() : null;
        super.setFileFilter(filter);
        // Restore the typed file name later if changing the filter cleared it.
        if (!(getUI() instanceof BasicFileChooserUI)) {
            return;
        }
        final BasicFileChooserUI fileChooserUI = (BasicFileChooserUI) getUI();
        // A name of only blanks trims to empty and is not restored. For example, "  out " is
        // restored as "out".
        final String fileName = typedName == null ? null : typedName.trim();

        if (fileName == null || fileName.length() == 0) {
            return;
        }
        // Deferred to the event queue so it runs after the UI's own handling of the filter change.
        // It fills the field only if it is still empty, so a name the UI set is not overwritten.
        // The Thread is used only as a Runnable and is never started.
        EventQueue.invokeLater(new Thread() {
            @Override
            public void run() {
                String currentFileName = fileChooserUI.getFileName();
                if ((currentFileName == null)
                        || currentFileName.length() == 0) {
                    fileChooserUI.setFileName(fileName);
                }
            }
        });
    }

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
     * Adds given fileFilters.
     * 
     * @param filterArray
     *            FileFilters.
     */
    public void addFileFilters(FileFilter[] filterArray) {
        // Filters are added in array order, which is the order the dialog lists them.
        for (int i = 0; i < filterArray.length; i++) {
            addChoosableFileFilter(filterArray[i]);
        }
    }

    /**
     * Determines whether a given FileFilter is used.
     * 
     * @param filter
     *            FileFilter.
     * @return true if it's used. <br>
     *         false if it's not used.
     */
    public boolean hasFileFilter(FileFilter filter) {
        FileFilter[] filters = getChoosableFileFilters();
        for (int i = 0; i < filters.length; i++) {
            // The choosable list also holds the accept-all filter while it is in use.
            if (filters[i].equals(filter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see javax.swing.JFileChooser#getSelectedFile()
     */
    @Override
    public File getSelectedFile() {
        File file = super.getSelectedFile();
        // Only for save dialogs with an XMLFileFilter selected. ".xml" is appended when the name
        // has no dot, or when its last extension does not end with "xml" (case-sensitive).
        // Examples: "data" becomes "data.xml", "data.txt" becomes "data.txt.xml", "data.XML"
        // becomes "data.XML.xml".
        if (getDialogType() == JFileChooser.SAVE_DIALOG
                && super.getSelectedFile() != null) {
            String fileName = super.getSelectedFile().getAbsolutePath();
            FileFilter filter = getFileFilter();
            if (filter instanceof XMLFileFilter) {
                int dotIndex = file.getName().lastIndexOf(".");
                if (dotIndex == -1) {
                    file = new File(fileName + ".xml");
                } else {
                    String ext = file.getName().substring(dotIndex);
                    if (!ext.endsWith("xml")) {
                        file = new File(fileName + ".xml");
                    }
                }
            }
        }
        return file;
    }

    /**
     * Hook with no effect here; subclasses override it to reset their own state after a file is
     * chosen.
     */
    public void clear() {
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
        // The old value is null, so the event always fires, even if the file is unchanged. It is
        // sent before the dialog is shown.
        firePropertyChange("SelectedFileChangedProperty", null,
                getSelectedFile());
        return super.showDialog(parent, approveButtonText);
    }
}
