/*
 * LicenseSupport that forwards both calls to static LicenseManager methods and holds no state of
 * its own.
 */
package beldetia.alchemist.configbuilder;

import beldetia.license.LicenseManager;

@Deprecated
public class MarvinLicenseSupport implements LicenseSupport {

    @Override
    public void refresh() {
        LicenseManager.refresh();
    }

    @Override
    public boolean isLicensed(String moduleName) {
        return LicenseManager.isLicensed(moduleName);
    }

}
