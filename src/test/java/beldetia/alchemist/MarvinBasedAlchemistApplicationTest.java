package beldetia.alchemist;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.utils.AlchemistInnerDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MarvinBasedAlchemistApplicationTest {

    /** @return the first component of the type (and with the text, if given) in the container */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || c instanceof JLabel && ((JLabel) c).getText().contains(text)
                    || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void licenseManagerShowsNoLicenseAndCloseEnablesTheWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MarvinBasedAlchemistApplication app = new MarvinBasedAlchemistApplication("Test") {
                {
                    setMenuResources("beldetia/alchemist/configbuilder/standardizer/StandardizerConfigBuilderAlchemistMenuConfiguration.xml");
                }
            };
            app.getApplicationFrame().setVisible(true);
            app.getGuiModule().getActions().getAction("licenseManager").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));

            Container layer = (Container) app.getApplicationFrame().getGlassPane();
            AlchemistInnerDialog dialog = find(layer, AlchemistInnerDialog.class, null);
            assertTrue(layer.isVisible() && dialog.isShowing());
            assertNotNull(find(dialog, JLabel.class, "No license"));

            find(dialog, AbstractButton.class, "Close").doClick();
            assertFalse(dialog.isVisible());
            assertFalse(layer.isVisible());
            app.getApplicationFrame().dispose();
        });
    }
}
