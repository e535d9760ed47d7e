package beldetia.alchemist.configbuilder;

import javax.swing.Icon;

/**
 * 
 * Implementation of the ConfigElement that has no further details to configure
 * and is always valid.
 * 
 * 
 */
@Deprecated
public class BasicConfigElement extends ConfigElement {

    /**
     * Defaults to false. clone() carries it over explicitly.
     */
    protected boolean licensed = false;

    /**
     * Empty constructor, the id will be "Undefined", name "Unnamed", no icon
     * and no tooltip.
     * 
     */
    public BasicConfigElement() {
        // Each shorter constructor fills in one default and delegates. All of them end in the full
        // constructor, so validate() always runs: id "Undefined", name "Unnamed", no icon, empty
        // tooltip and help text.
        this("Undefined");
    }

    /**
     * Constructor with id.
     * 
     * @param id
     *            the unique id of the element
     * 
     */
    public BasicConfigElement(String id) {
        this(id, "Unnamed");
    }

    /**
     * Constructor with id and name.
     * 
     * @param id
     *            the unique id of the element
     * @param name
     *            name of the element to display
     * 
     */
    public BasicConfigElement(String id, String name) {
        this(id, name, null);
    }

    /**
     * Constructor with id, name and icon.
     * 
     * @param id
     *            the unique id of the element
     * @param name
     *            name of the element to display
     * @param icon
     *            icon to display
     * 
     */
    public BasicConfigElement(String id, String name, Icon icon) {
        this(id, name, icon, "");
    }

    /**
     * Constructor with id, name, icon and tooltip.
     * 
     * @param id
     *            the unique id of the element
     * @param name
     *            name of the element to display
     * @param icon
     *            icon to display
     * @param tooltip
     *            tooltip to display
     * 
     */
    public BasicConfigElement(String id, String name, Icon icon, String tooltip) {
        this(id, name, icon, tooltip, "");
    }

    /**
     * Constructor with all attributes.
     * 
     * @param id
     *            the unique id of the element
     * @param name
     *            name of the element to display
     * @param icon
     *            icon to display
     * @param tooltip
     *            tooltip to display
     * @param helpText
     *            HTML help text to display on external viewer
     * 
     */
    public BasicConfigElement(String id, String name, Icon icon,
            String tooltip, String helpText) {
        super(id, name, icon, tooltip, helpText);

        // Runs after the superclass constructor, so the element is valid from the moment it
        // exists.
        validate();
    }

    @Override
    public boolean isDefault() {
        // There is nothing to configure, so the element always counts as default.
        return true;
    }

    @Override
    protected void validate() {
        // No settings exist that could make this element invalid.
        setValid(true);
    }

    @Override
    public BasicConfigElement clone() throws CloneNotSupportedException {
        BasicConfigElement element = (BasicConfigElement) super.clone();

        // The licensed and editable flags are set again on the copy through their setters.
        element.setLicensed(this.isLicensed());
        element.setEditable(this.isEditable());

        return element;
    }
}
