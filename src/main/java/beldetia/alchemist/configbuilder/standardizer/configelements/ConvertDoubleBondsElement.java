/*
 * Configures a convert-double-bonds step whose Type is Wiggly or Crossed, with Wiggly as the
 * default. setType accepts either value in any letter case, keeps the caller's spelling, fires a
 * change and revalidates. store always writes the type.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;

import java.util.Arrays;
import java.util.Collection;

import org.dom4j.Element;

@Deprecated
public class ConvertDoubleBondsElement extends ConfigElement {
    public static final String PROPERTY_KEY_TYPE  = "Type";

    public static final String PROPERTY_VALUE_WIGGLY  = "Wiggly";
    public static final String PROPERTY_VALUE_CROSSED = "Crossed";

    /**
     * Lower-cased so the check in setType ignores case. isDefault also compares ignoring case, so
     * wiggly counts as default.
     */
    private static final Collection<String> VALID_TYPE = Arrays.asList(
    	PROPERTY_VALUE_WIGGLY.toLowerCase(),
    	PROPERTY_VALUE_CROSSED.toLowerCase()
    );

    private String type = PROPERTY_VALUE_WIGGLY;

    @Override
    public boolean isDefault() {
        return type.equalsIgnoreCase(PROPERTY_VALUE_WIGGLY);
    }

    @Override
    public void store(Element parent) {
        Element e = super.store(parent, "ConvertDoubleBonds");
        e.addAttribute(PROPERTY_KEY_TYPE, type);
    }

    @Override
    protected void validate() {
        // Always valid, because setType already refuses anything outside VALID_TYPE.
        setValid(true);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) throws IllegalArgumentException {
        if (!VALID_TYPE.contains(type.toLowerCase())) {
            throw new IllegalArgumentException("Invalid value '" + type +"'\nAllowed values: " + VALID_TYPE.toString());
        }

        String oldType = this.type;
        this.type = type;
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TYPE, oldType, type);
        validate();
    }

    @Override
    public ConvertDoubleBondsElement clone() throws CloneNotSupportedException {
        return (ConvertDoubleBondsElement) super.clone();
    }
}
