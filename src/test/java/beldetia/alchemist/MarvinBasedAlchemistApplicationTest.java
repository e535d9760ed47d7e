/*
 * Opens a MarvinBasedAlchemistApplication with the Standardizer editor's menu configuration, fires
 * its licenseManager action and checks the result on the frame's glass pane. The licence dialog is
 * an AlchemistInnerDialog placed on that layer, not a separate window, so the test finds it inside
 * the glass pane. It expects a No license label, then clicks Close and checks that both the dialog
 * and the layer are hidden again.
 */
package beldetia.alchemist;

import static beldetia.alchemist.SwingTestSupport.find;
import static beldetia.alchemist.SwingTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.utils.AlchemistInnerDialog;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class MarvinBasedAlchemistApplicationTest {

    @Test
    void licenseManagerShowsNoLicenseAndCloseEnablesTheWindow() throws Exception {
        ui(() -> {
            MarvinBasedAlchemistApplication app = new MarvinBasedAlchemistApplication("Test") {
                {
                    // The menu resource is set in the subclass's instance initializer, so the
                    // action set, including licenseManager, comes from that configuration.
                    setMenuResources("beldetia/alchemist/configbuilder/standardizer/StandardizerConfigBuilderAlchemistMenuConfiguration.xml");
                }
            };
            app.getApplicationFrame().setVisible(true);
            app.getGuiModule().getActions().getAction("licenseManager").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));

            Container layer = (Container) app.getApplicationFrame().getGlassPane();
            AlchemistInnerDialog dialog = find(layer, AlchemistInnerDialog.class);
            assertTrue(layer.isVisible() && dialog.isShowing());
            assertNotNull(find(dialog, JLabel.class, l -> l.getText().contains("No license")));

            find(dialog, AbstractButton.class, b -> "Close".equals(b.getText())).doClick();
            assertFalse(dialog.isVisible());
            assertFalse(layer.isVisible());
            app.getApplicationFrame().dispose();
        });
    }
}
