/*
 * Stand-in for the outside toolkit's menu framework: sets an action's name, tooltip and icon from the
 * bundle keys <id>.name, <id>.tooltip and <id>.icon (a class path resource of an image).
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.module.GUIModule;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class BundleBasedConfigurer implements Configurer {

    private final ResourceBundle bundle;

    public BundleBasedConfigurer(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public void configure(Object object) {
        Action action = (Action) object;
        String id = (String) action.getValue(GUIModule.ACTION_ID_KEY);
        if (bundle.containsKey(id + ".name")) {
            action.putValue(Action.NAME, bundle.getString(id + ".name"));
        }
        if (bundle.containsKey(id + ".tooltip")) {
            action.putValue(Action.SHORT_DESCRIPTION, bundle.getString(id + ".tooltip"));
        }
        if (bundle.containsKey(id + ".icon")) {
            URL image = BundleBasedConfigurer.class.getResource("/" + bundle.getString(id + ".icon").replaceFirst("^/", ""));
            if (image != null) {
                action.putValue(Action.SMALL_ICON, new ImageIcon(image));
            }
        }
    }
}
