/*
 * Directories pass so a file chooser can still browse into them; the extension test ignores case,
 * so "DATA.XML" matches.
 */
package beldetia.alchemist.utils.filefilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and XML files.
 */
@Deprecated
public class XMLFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
    }

    @Override
    public String getDescription() {
        return "XML files (*.xml)";
    }
}
