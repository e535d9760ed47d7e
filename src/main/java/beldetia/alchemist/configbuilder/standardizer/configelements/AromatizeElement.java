/*
 * Configures an aromatize step whose single Type setting must be basic, general or loose, with
 * general as the default. Changes go through setType, which rejects other values, fires a property
 * change and then revalidates. store always writes the type, including the default one.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;

import java.util.Arrays;
import java.util.Collection;

import org.dom4j.Element;

@Deprecated
public class AromatizeElement extends ConfigElement {
    public static final String PROPERTY_KEY_TYPE = "Type";
    public static final String PROPERTY_VALUE_GENERAL = "general";
    public static final String PROPERTY_VALUE_BASIC = "basic";
    public static final String PROPERTY_VALUE_LOOSE = "loose";

    /**
     * Membership checks are case-sensitive, so General or BASIC is rejected by setType and marked
     * invalid by validate.
     */
    private static final Collection<String> VALID_TYPE = Arrays.asList(PROPERTY_VALUE_BASIC, PROPERTY_VALUE_GENERAL, PROPERTY_VALUE_LOOSE);

    private String type = PROPERTY_VALUE_GENERAL;

    @Override
    public boolean isDefault() {
        return type.equals(PROPERTY_VALUE_GENERAL);
    }

    @Override
    public void store(Element parent) {
        Element e = super.store(parent, "Aromatize");
        e.addAttribute(PROPERTY_KEY_TYPE, type);
    }

    @Override
    protected void validate() {
        setValid(VALID_TYPE.contains(type));
    }

    public String getType() {
        return type;
    }

    public void setType(String type) throws IllegalArgumentException {
        // Checked before any state changes, so a rejected value leaves type unchanged and fires no
        // event.
        if (!VALID_TYPE.contains(type)) {
            throw new IllegalArgumentException("Allowed values: " + VALID_TYPE.toString());
        }

        String oldType = this.type;
        this.type = type;
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TYPE, oldType, type);
        validate();
    }

    @Override
    public AromatizeElement clone() throws CloneNotSupportedException {
        return (AromatizeElement) super.clone();
    }

    @Override
    public boolean isLicensed() {
        return true;
    }
}
