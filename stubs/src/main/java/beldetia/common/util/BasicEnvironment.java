/*
 * Stand-in for the outside toolkit's run environment: always a plain application.
 */
package beldetia.common.util;

public class BasicEnvironment {

    public static boolean isApplet() {
        return false;
    }

    public static boolean isWebstart() {
        return false;
    }
}
