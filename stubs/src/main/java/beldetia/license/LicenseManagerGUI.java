/*
 * Stand-in for the outside toolkit's licence manager window: a panel saying that no licence is installed.
 */
package beldetia.license;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LicenseManagerGUI {

    public JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("No license is installed.", SwingConstants.CENTER), BorderLayout.CENTER);
        return panel;
    }
}
