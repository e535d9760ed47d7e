package beldetia.alchemist.utils.menu;

import beldetia.alchemist.AlchemistApplication;

import javax.swing.AbstractAction;

/**
 * Check box style action of the Alchemist action framework: once the application is set (action value
 * "AlchemistApplication_AppInstance"), its selected state follows an application property, e.g.
 * "AlchemistApplication_mainToolBarVisible".
 */
@Deprecated
public abstract class AlchemistToggleAction extends AbstractAction {
    private static final long serialVersionUID = 4712297059839466245L;

    private final String propertyName;

    protected AlchemistToggleAction(String propertyName) {
        this.propertyName = propertyName;
    }

    /** Makes the selected state follow the application property; called after the application is set. */
    public void initializeListener() {
        AlchemistApplication app = (AlchemistApplication) getValue("AlchemistApplication_AppInstance");
        app.addPropertyChangeListener(propertyName, evt -> putValue(SELECTED_KEY, evt.getNewValue()));
    }
}
