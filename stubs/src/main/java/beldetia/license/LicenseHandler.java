/*
 * Stand-in for the outside toolkit's licence handler: a singleton that keeps the name of the licence
 * environment. No licence is ever granted (see LicenseManager).
 */
package beldetia.license;

public class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private String environment;

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setGlobalLicenseEnvironment(String environment) {
        this.environment = environment;
    }
}
