/*
 * Stand-in for the outside toolkit's per-user settings folder: files under ~/.beldetia.
 */
package beldetia.util;

import java.io.File;

public class DotfileUtil {

    /** Returns ~/.beldetia + relPath; its parent folders are created. */
    public static File getDotFile(String relPath) {
        File file = new File(System.getProperty("user.home"), ".beldetia" + relPath);
        file.getParentFile().mkdirs();
        return file;
    }
}
