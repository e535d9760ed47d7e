/*
 * Starts the Reactor wizard on the Swing event thread: it applies the look and feel and shows a
 * splash image, then in a later event sets the license environment, builds the controller and
 * shows its frame. Any exception while building is reported in an error dialog, and the splash is
 * disposed in both cases. launch() goes through main with an empty argument array.
 */
package beldetia.alchemist.reactor;

import beldetia.alchemist.MarvinBasedAlchemistApplication;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistLaunchable;
import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.splash.MarvinSplashScreen;
import beldetia.util.SplashScreenUtils;

import javax.swing.SwingUtilities;

/** 
 * Launcher of the Reactor Alchemist application.
 * 
 * @deprecated
 */
@Deprecated
public class ReactorAlchemist implements AlchemistLaunchable {

    public static void createAndShowGUI() {

        MarvinBasedAlchemistApplication.setLookAndFeel();

        SplashScreenUtils.showSplashScreen(SplashScreenUtils.Product.Reactor, ReactorAlchemist.class.getResource("/beldetia/alchemist/images/reactor_splash.png"));
        // Building the controller is queued as a separate, later event, after the event that
        // showed the splash.
        SwingUtilities.invokeLater(() -> {
            try {

                LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldeTiaGUILicenseEnvironment");

                new ReactorAlchemistController().getAlchemist().getApplicationFrame().setVisible(true);
            } catch (Exception ex) {

                AlchemistErrorDialog.showError(ex);
            } finally {
                // Runs whether the frame was shown or an error dialog was raised, so the splash is
                // always removed.
                MarvinSplashScreen.disposeSplash();
            }
        });

    }

    public static void main(String args[]) {
        SwingUtilities.invokeLater(ReactorAlchemist::createAndShowGUI);
    }

    @Override
    public void launch() {
        main(new String[0]);
    }
}
