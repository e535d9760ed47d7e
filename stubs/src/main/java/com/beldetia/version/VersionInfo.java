/*
 * Stand-in for the outside toolkit's version information: reads the version and build date that the
 * build writes into /com/beldetia/version/version.properties ("unknown" without it).
 */
package com.beldetia.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionInfo {

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = VersionInfo.class.getResourceAsStream("/com/beldetia/version/version.properties")) {
            if (in != null) {
                PROPERTIES.load(in);
            }
        } catch (IOException ex) {
            // no version information
        }
    }

    public static String getVersion() {
        return PROPERTIES.getProperty("version", "unknown");
    }

    public static String getBuildDate() {
        return PROPERTIES.getProperty("build.date", "unknown");
    }
}
