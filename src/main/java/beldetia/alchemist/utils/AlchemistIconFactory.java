package beldetia.alchemist.utils;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons and images from classpath resources; a missing resource gives null.
 */
@Deprecated
public class AlchemistIconFactory {

    public static Icon getIcon(String path) {
        URL url = AlchemistIconFactory.class.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }

    public static Image getImage(String path) {
        URL url = AlchemistIconFactory.class.getResource(path);
        return url == null ? null : new ImageIcon(url).getImage();
    }
}
