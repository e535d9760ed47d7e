/*
 * Stand-in for the outside toolkit's licence manager: there are no licences, so every licence check fails.
 */
package beldetia.license;

public class LicenseManager {

    /** Rereads the installed licences; the stand-in has none. */
    public static void refresh() {
    }

    public static boolean isLicensed(String moduleName) {
        return false;
    }
}
