/*
 * Checks on the event thread that the standardizer config builder applet hands back a
 * configuration it was given. It also checks that a malformed configuration is refused, the
 * earlier one stays in place, and the error is reported once.
 */
package beldetia.alchemist.configbuilder.standardizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class StandardizerConfigBuilderAppletTest {

    @Test
    void givesBackTheConfigurationSetAndReportsBadXml() throws Exception {
        String configuration = "<StandardizerConfiguration><Actions>"
                + "<Aromatize ID=\"Aromatize\" Type=\"basic\"/><Expand ID=\"Expand\" Data=\"COEFF\"/>"
                + "</Actions></StandardizerConfiguration>";
        SwingUtilities.invokeAndWait(() -> {
            StandardizerConfigBuilderApplet applet = new StandardizerConfigBuilderApplet();
            assertTrue(applet.setConfiguration(configuration));
            assertFalse(applet.hasError());
            // Whitespace between tags is dropped before comparing, and only the end must match,
            // since the returned text can carry more in front of the root element.
            assertTrue(applet.getConfiguration().replaceAll(">\\s+<", "><").trim().endsWith(configuration));

            assertFalse(applet.setConfiguration("<StandardizerConfiguration><Actions>"));
            assertTrue(applet.hasError());
            assertTrue(applet.getLastError().startsWith("Not a Standardizer configuration"));
            // Reading the last error clears it, so hasError is false again.
            assertFalse(applet.hasError());
            // The refused call left the two actions of the first configuration in the panel.
            assertEquals(2, applet.getConfigBuilderPanel().getConfiguration().length);
        });
    }
}
