/*
 * Contract for checking module licences by name and refreshing their state.
 */
package beldetia.alchemist.configbuilder;

@Deprecated
public interface LicenseSupport {

    boolean isLicensed(String moduleName);

    void refresh();
}
