package beldetia.alchemist.configbuilder;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.dom4j.Element;

/**
 * One action of a configuration: a prototype in the list of available actions, or a configured
 * copy in the user's list. Subclasses keep the settings of the action, validate them and store
 * them as an XML element.
 */
@Deprecated
public abstract class ConfigElement implements Cloneable, Transferable {

    /**
     * The flavor of a <code>ConfigElement</code> dragged inside the virtual machine.
     */
    public static final DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + ConfigElement.class.getName(), "ConfigElement");

    /**
     * Key of the event fired when the validity of the element changes.
     */
    public static final String PROPERTY_KEY_VALID = "ConfigElement_Valid";

    private String id = "";
    private String name = "";
    private Icon icon = null;
    private String tooltip = "";
    private String helpText = "";
    private String[] tags = new String[0];
    private List<String> groups = new ArrayList<>();
    private String licenseName = null;
    private boolean licensed = true;
    private boolean editable = true;
    private boolean valid = true;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    protected ConfigElement() {
    }

    public ConfigElement(String id, String name, Icon icon, String tooltip, String helpText) {
        setId(id);
        setName(name);
        this.icon = icon;
        setTooltip(tooltip);
        setHelpText(helpText);
    }

    /**
     * @return <code>true</code> if the element still has its default settings.
     */
    public abstract boolean isDefault();

    /**
     * Checks the settings and sets the validity of the element.
     */
    protected abstract void validate();

    /**
     * Stores the element as a child of <code>parent</code> named after the id of the element.
     *
     * @param parent the element of the action list
     */
    public void store(Element parent) {
        store(parent, getId());
    }

    /**
     * Adds a child <code>name</code> to <code>parent</code> with the id of the element (attribute <code>ID</code>)
     * and its groups (attribute <code>Groups</code>, a comma separated list, only if there are groups).
     *
     * @param parent the element of the action list
     * @param name   the name of the new child
     * @return the new child
     */
    protected Element store(Element parent, String name) {
        Element element = parent.addElement(name);
        element.addAttribute("ID", getId());
        if (!groups.isEmpty()) {
            element.addAttribute("Groups", String.join(",", groups));
        }
        return element;
    }

    @Override
    public ConfigElement clone() throws CloneNotSupportedException {
        ConfigElement clone = (ConfigElement) super.clone();
        clone.propertyChangeSupport = new PropertyChangeSupport(clone);
        clone.tags = tags.clone();
        clone.groups = new ArrayList<>(groups);
        return clone;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip == null ? "" : tooltip;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText == null ? "" : helpText;
    }

    /**
     * @return the name of the licence the action needs, <code>null</code> if it needs none
     */
    public String getLicenseName() {
        return licenseName;
    }

    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Sets the tags from a comma separated list; blank entries are dropped.
     *
     * @param tagList the comma separated tags
     */
    public void setTags(String tagList) {
        List<String> list = new ArrayList<>();
        for (String tag : tagList == null ? new String[0] : tagList.split(",")) {
            if (!tag.trim().isEmpty()) {
                list.add(tag.trim());
            }
        }
        tags = list.toArray(new String[0]);
    }

    public boolean hasTag(String tag) {
        for (String t : tags) {
            if (t.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the groups (for example the reactants of a reaction) the element belongs to
     */
    public List<String> getGroups() {
        return groups;
    }

    /**
     * Adds the element to a group; a group is added only once.
     *
     * @param group the name of the group
     */
    public void addGroup(String group) {
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }

    public boolean isValid() {
        return valid;
    }

    protected void setValid(boolean valid) {
        boolean old = this.valid;
        this.valid = valid;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_VALID, old, valid);
    }

    protected PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
