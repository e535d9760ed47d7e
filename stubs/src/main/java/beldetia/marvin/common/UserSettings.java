/*
 * Stand-in for the outside toolkit's sketcher settings: a properties file in the ~/.beldetia folder,
 * read when it exists and written by save().
 */
package beldetia.marvin.common;

import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class UserSettings {

    private final Properties properties = new Properties();
    private final File file;

    public UserSettings(String fileName) {
        file = DotfileUtil.getDotFile("/" + fileName);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException ex) {
                // unreadable settings: start with empty ones
            }
        }
    }

    public void setCheckerConfigFileName(String name) {
        properties.setProperty("checkerConfigFileName", name);
    }

    public void save(String comment) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, comment);
        }
    }
}
