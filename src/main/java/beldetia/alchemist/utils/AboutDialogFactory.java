package beldetia.alchemist.utils;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.util.Environment;

import com.beldetia.version.VersionInfo;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

/**
 * Factory class for creating "about" dialogs.
 * 
 * <h2>Usage example:</h2>
 * 
 * <pre>
 * 
 * JDialog aboutDialog = AboutDialogFactory.createAboutDialog(<b>"MyApp"</b>, <b>"/path/to/my/icon.png"</b>);
 * aboutDialog.setVisible(true);
 * 
 * </pre>
 * 
 * Dialogs created with {@link AboutDialogFactory} automatically have the screen centered.
 * 
 * @deprecated
 */
@Deprecated
public final class AboutDialogFactory {

    /**
     * This class only offers static factory methods and is never instantiated.
     */
    private AboutDialogFactory() {

    }

    /**
     * Creates an 'about' dialog for your application, with a title, and some information about the vendor.
     * 
     * The default views will include an icon, and a greeting, displaying the application's name, and some system and java
     * runtime information.
     * 
     * 
     * @param appName
     *            the name of the application which added to the greeting with "about"
     * @return the 'about' javax.swing.JDialog
     */
    public static JDialog createAboutDialog(String appName) {
        // A null icon path means no icon label is added, and the title starts the layout alone.
        return createAboutDialog(appName, null);
    }

    /**
     * Creates an 'about' dialog for your application, with a title, and some information about the vendor.
     * 
     * The default views will include an icon, and a greeting, displaying the application's name, and some system and java
     * runtime information.
     * 
     * A logo image file can be loaded, which should be a transparent background .png file.
     * 
     * @param appName
     *            the name of the application which added to the greeting with "about"
     * @param iconPath
     *            the path to the application's icon image
     * @return the 'about' javax.swing.JDialog
     */
    public static JDialog createAboutDialog(final String appName, String iconPath) {
        // The version shown is the one reported by VersionInfo. Pass null to the three-argument
        // method to show only the product name.
        return createAboutDialog(appName, iconPath, VersionInfo.getVersion());
    }

    /**
     * Creates an 'about' dialog for your application, with a title, a greeting, and also displays information about
     * the vendor.
     * 
     * The default views will include an icon, and a greeting, displaying the application's name, and some system and java
     * runtime information.
     * 
     * A logo image file can be loaded, which should be a transparent background .png file.
     * 
     * @param appName
     *            the name of the application which added to the greeting with "about"
     * @param iconPath
     *            the path to the application's icon image
     * @param version
     *            The version string that marks the version of the application. This string will appear after the name
     *            of the product. Can be <code>null</code> in which case only the product name will appear.
     * @return the 'about' javax.swing.JDialog
     */
    public static JDialog createAboutDialog(final String appName, String iconPath, String version) {

        final JDialog dialog = new JDialog();
        DecimalFormat fmt = new DecimalFormat("0.0");
        dialog.setTitle("About " + appName);
        dialog.setResizable(false);
        dialog.getContentPane().setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        FormLayout layout = new FormLayout(
            "10dlu, pref, 10dlu, pref, 4dlu, fill:pref:grow, pref, 10dlu", //columns
            "10dlu, pref, 10dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, " //rows
                + "4dlu, pref, 4dlu, pref, 4dlu, pref, " //rows
                + "20dlu, pref, 4dlu, pref, 4dlu, pref, 10dlu" //rows
        );
        CellConstraints cc = new CellConstraints();
        panel.setLayout(layout);
        if (iconPath != null) {
            panel.add(new JLabel(AlchemistIconFactory.getIcon(iconPath)), cc.xy(2, 2));
        }
        // The title spans columns 4 to 6, so a long name widens the value column rather than
        // overlapping it.
        panel.add(getLabel(appName, Font.BOLD, 18), cc.xyw(4, 2, 3));
        if (version != null) {
            panel.add(getLabel("Product version:", Font.BOLD, 11), cc.xy(4, 4));
            panel.add(getLabel(appName + " " + version, Font.PLAIN, 11), cc.xy(6, 4));
        } else {
            panel.add(getLabel("Product name:", Font.BOLD, 11), cc.xy(4, 4));
            panel.add(getLabel(appName, Font.PLAIN, 11), cc.xy(6, 4));
        }
        panel.add(getLabel("Build date:", Font.BOLD, 11), cc.xy(4, 6));
        panel.add(getLabel(VersionInfo.getBuildDate(), Font.PLAIN, 11), cc.xy(6, 6));
        panel.add(getLabel("Operating System:", Font.BOLD, 11), cc.xy(4, 8));
        panel.add(getLabel(System.getProperty("os.arch") + " " + System.getProperty("os.name") + " "
            + System.getProperty("os.version"), Font.PLAIN, 11), cc.xy(6, 8));
        panel.add(getLabel("Java:", Font.BOLD, 11), cc.xy(4, 10));
        panel.add(getLabel(System.getProperty("java.vendor") + " Java "
            + System.getProperty("java.version"), Font.PLAIN, 11), cc.xy(6, 10));
        panel.add(getLabel("Memory:", Font.BOLD, 11), cc.xy(4, 12));
        // Byte counts are divided by a double so that no integer truncation occurs, and are shown
        // in MiB with one decimal. For example, 536870912 bytes shows as "512.0M".
        panel.add(getLabel(fmt.format(Runtime.getRuntime().maxMemory() / (1024.0 * 1024)) + "M maximum, "
            + fmt.format((Runtime.getRuntime().totalMemory() / (1024.0 * 1024))) + "M total, "
            + fmt.format((Runtime.getRuntime().freeMemory() / (1024.0 * 1024))) + "M free", Font.PLAIN, 11), cc.xy(6, 12));
        panel.add(getLabel("Environment:", Font.BOLD, 11), cc.xy(4, 14));
        panel.add(
            getLabel((BasicEnvironment.isApplet() ? "Trusted Applet" : (BasicEnvironment.isWebstart() ? "Java Web Start"
                : "Application")) + (Environment.isAdmin() ? " (with Administrator rights)" : ""), Font.PLAIN, 11),
            cc.xy(6, 14));

        panel.add(getLabel("Browser:", Font.BOLD, 11), cc.xy(4, 16));
        // Under a security manager, reading system properties can throw. In that case the browser
        // value cell stays empty. A missing "browser" property shows "-", because the
        // concatenation belongs only to the else branch.
        try {
            String browser = System.getProperty("browser") == null ? "-" : System.getProperty("browser") + " "
                + System.getProperty("browser.version");
            panel.add(getLabel(browser, Font.PLAIN, 11), cc.xy(6, 16));
        }
        catch (java.lang.SecurityException e1) {
            //do nothing
        }

        // This spans columns 4 to 6 and is centered across the whole text area.
        panel.add(getLabel("Copyright \u00a9 1998-2021 Example Vendor", Font.PLAIN, 11), cc.xyw(4, 18, 3, "center, fill"));

        final JEditorPane linkPane = new JEditorPane("text/html",
            "<html><body><a href=\"http://www.vendor.example\">http://www.vendor.example</a></body></html>");
        linkPane.setOpaque(false);
        linkPane.setEditable(false);
        // Only clicks open the browser. Hover enter and exit events also reach this listener and
        // are ignored.
        linkPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                AlchemistBrowserLauncher.launchBrowser(e.getURL().toString());
            }
        });
        panel.add(linkPane, cc.xyw(4, 20, 3, "center, fill"));

        final JButton closeButton = new JButton(new AbstractAction() {
            private static final long serialVersionUID = -3450038213981714765L;

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        closeButton.setText("Close");
        panel.add(closeButton, cc.xy(7, 22)); //CloseButton
        dialog.getContentPane().add(panel, BorderLayout.CENTER);

        // pack must run before centering, so the location is computed from the final size. A null
        // parent centers the dialog on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // Because the dialog is modal, the caller's setVisible(true) blocks until Close disposes
        // it.
        dialog.setModal(true);
        return dialog;
    }

    /**
     * All labels use the logical SansSerif font, so their look depends on the platform's mapping
     * of that font.
     */
    private static JLabel getLabel(String text, int fontStyle, int fontSize) {
        JLabel label = new JLabel(text);
        label.setFont(new Font("SansSerif", fontStyle, fontSize));
        return label;
    }

}
