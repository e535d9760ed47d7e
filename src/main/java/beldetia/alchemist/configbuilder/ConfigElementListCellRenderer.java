package beldetia.alchemist.configbuilder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a <code>ConfigElement</code> with its icon and name. Elements without a licence are
 * greyed out (unless licences are ignored); in the user's list invalid elements are shown in red.
 */
@Deprecated
public class ConfigElementListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = -4315012587623591873L;

    private final boolean available;

    private boolean ignoreLicense = false;

    /**
     * Creates a renderer for the user's list.
     */
    public ConfigElementListCellRenderer() {
        this(false);
    }

    /**
     * @param available <code>true</code> for the list of available elements
     */
    public ConfigElementListCellRenderer(boolean available) {
        this.available = available;
    }

    public void setIgnoreLicense(boolean ignoreLicense) {
        this.ignoreLicense = ignoreLicense;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof ConfigElement) {
            ConfigElement element = (ConfigElement) value;
            setText(!available && !element.isValid() ? element.getName() + " (incomplete)" : element.getName());
            setIcon(element.getIcon());
            setEnabled(ignoreLicense || element.isLicensed());
            if (!available && !element.isValid()) {
                setForeground(Color.RED);
            }
        }
        return this;
    }
}
