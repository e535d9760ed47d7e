/*
 * Puts the applet in a frame, then prints the applet's error state after it is given a string that
 * is not XML. It then prints the configuration read back after a two-action XML string, and the
 * error state again.
 */
package beldetia.alchemist.configbuilder.standardizer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example host of <code>StandardizerConfigBuilderApplet</code>: puts the applet in a frame, sets a
 * configuration, reads it back and shows the error of a configuration that is not XML.
 */
@Deprecated
public class StandardizerConfigBuilderAppletExample {

    private static final String CONFIGURATION = "<StandardizerConfiguration><Actions>"
            + "<Aromatize ID=\"Aromatize\" Type=\"basic\"/><Expand ID=\"Expand\" Data=\"COEFF\"/>"
            + "</Actions></StandardizerConfiguration>";

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            StandardizerConfigBuilderApplet applet = new StandardizerConfigBuilderApplet();
            JFrame frame = new JFrame("Standardizer Configuration Builder applet");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(applet);
            frame.setSize(800, 600);
            frame.setVisible(true);
            // The second invokeLater queues the configuration calls behind this task, so they run
            // on the event dispatch thread once the frame has been built and made visible.
            SwingUtilities.invokeLater(() -> {
                applet.setConfiguration("not a configuration");
                System.out.println("Error of a bad configuration: " + applet.hasError() + ", " + applet.getLastError());
                // Setting the valid configuration after the bad one makes the last hasError print
                // show the state left by a good input.
                applet.setConfiguration(CONFIGURATION);
                System.out.println("Configuration read back:\n" + applet.getConfiguration());
                System.out.println("Error: " + applet.hasError());
            });
        });
    }
}
