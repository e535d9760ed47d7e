/*
 * Configures conversion to enhanced stereo with two settings: whether stereo is absolute, and the
 * default group, and or or, for non-absolute stereo. store always writes both as attributes, with
 * the flag as the text true or false. Validity depends only on the group name being in the allowed
 * list.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;

import java.util.Arrays;
import java.util.Collection;

import org.dom4j.Element;

@Deprecated
public class ConvertToEnhancedStereoElement extends ConfigElement {
    public static final String PROPERTY_KEY_ABSOLUTE_STEREO = "AbsStereo";
    public static final String PROPERTY_KEY_DEFAULT_NON_ABSOLUTE_STEREO_GROUP = "DefaultNonAbsStereoGroup";

    public final static String PROPERTY_VALUE_AND = "and";
    public final static String PROPERTY_VALUE_OR = "or";

    /**
     * Lower-case entries. The setter lower-cases its input before checking, so AND is accepted and
     * stored as and.
     */
    private static final Collection<String> VALID_DEFAULT_NON_ABSOLUTE_STEREO_GROUP = Arrays.asList(
            PROPERTY_VALUE_AND, PROPERTY_VALUE_OR);

    private boolean absStereo = false;
    private String defaultNonAbsStereoGroup = PROPERTY_VALUE_AND;

    @Override
    public ConvertToEnhancedStereoElement clone() throws CloneNotSupportedException {
        return (ConvertToEnhancedStereoElement) super.clone();
    }

    @Override
    public void store(Element parent) {
        Element e = super.store(parent, "ConvertToEnhancedStereo");

        e.addAttribute(PROPERTY_KEY_ABSOLUTE_STEREO, absStereo ? "true": "false");
        e.addAttribute(PROPERTY_KEY_DEFAULT_NON_ABSOLUTE_STEREO_GROUP, defaultNonAbsStereoGroup);
    }

    @Override
    public boolean isDefault() {
        // Both settings must be at their defaults: absolute off and group and.
        return (!absStereo) && PROPERTY_VALUE_AND.equalsIgnoreCase(defaultNonAbsStereoGroup);
    }

    @Override
    protected void validate() {
        setValid(VALID_DEFAULT_NON_ABSOLUTE_STEREO_GROUP.contains(defaultNonAbsStereoGroup));
    }

    public boolean isAbsoluteStereo() {
        return absStereo;
    }

    public void setAbsoluteStereo(boolean absoluteStereo) {
        boolean oldAbsStereo = this.absStereo;
        this.absStereo = absoluteStereo;
        // The flag plays no part in validate, which looks only at the group.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_ABSOLUTE_STEREO, oldAbsStereo, absStereo);
    }

    public String getDefaultNonAbsoluteStereoGroup() {
        return defaultNonAbsStereoGroup;
    }

    public void setDefaultNonAbsoluteStereoGroup(String defaultNonAbsStereoGroup) throws IllegalArgumentException {
        // A null argument fails here in toLowerCase, before any state changes.
        if (!VALID_DEFAULT_NON_ABSOLUTE_STEREO_GROUP.contains(defaultNonAbsStereoGroup.toLowerCase())) {
            throw new IllegalArgumentException("Allowed values: " + VALID_DEFAULT_NON_ABSOLUTE_STEREO_GROUP.toString());
        }

        String oldDefaultNonAbsStereoGroup = this.defaultNonAbsStereoGroup;
        this.defaultNonAbsStereoGroup = defaultNonAbsStereoGroup.toLowerCase();
        // The old value is lower-cased as well, so both sides of the event use the same case.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_DEFAULT_NON_ABSOLUTE_STEREO_GROUP, oldDefaultNonAbsStereoGroup.toLowerCase(), this.defaultNonAbsStereoGroup);
        validate();
    }
}
