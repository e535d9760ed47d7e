/*
 * Stand-in for the outside toolkit's GUI environment: no skins; administrator rights when the running user is root.
 */
package beldetia.marvin.util;

public class Environment {

    /** The stand-in has no skins; the look and feel is left to the application. */
    public static void setSkinEnabled(boolean enabled) {
    }

    public static boolean isAdmin() {
        return "root".equals(System.getProperty("user.name"));
    }
}
