/*
 * Opens a URL in the system's default browser.
 */
package beldetia.alchemist.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the system browser.
 */
@Deprecated
public class AlchemistBrowserLauncher {

    public static void launchBrowser(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a desktop without browsing, is reported in a
            // dialog instead of thrown.
            AlchemistErrorDialog.showError("Could not open the browser for " + url, e);
        }
    }
}
