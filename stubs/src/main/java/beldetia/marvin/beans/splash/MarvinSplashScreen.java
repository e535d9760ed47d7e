/*
 * Stand-in for the outside toolkit's splash screen: shows the image in an undecorated window in the
 * middle of the screen until disposeSplash() is called.
 */
package beldetia.marvin.beans.splash;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class MarvinSplashScreen {

    private static JWindow window;

    public static synchronized void splash(URL image) {
        window = new JWindow();
        window.getContentPane().add(new JLabel(new ImageIcon(image)));
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    public static synchronized void disposeSplash() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
