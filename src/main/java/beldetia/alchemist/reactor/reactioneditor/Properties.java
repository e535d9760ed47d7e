package beldetia.alchemist.reactor.reactioneditor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reaction-specific properties and utilities.
 */
@Deprecated
public final class Properties {

    /**
     * Property key
     */
    public final static String PROPERTY_AUTHOR = "AUTHOR";

    /**
     * Property key
     */
    public final static String PROPERTY_EXAMPLE = "EXAMPLE";

    /**
     * Property key
     */
    public final static String PROPERTY_NAME = "NAME";

    /**
     * Property key
     */
    public final static String PROPERTY_STANDARDIZATION = "STANDARDIZATION";

    /**
     * Property key
     */
    public final static String PROPERTY_REAGENTS = "REAGENTS";

    /**
     * Property key
     */
    public final static String PROPERTY_REFERENCES = "REFERENCES";

    /**
     * Property key
     */
    public final static String PROPERTY_EXCLUDE = "EXCLUDE";

    /**
     * Property key
     */
    public final static String PROPERTY_EXPLAINEXCLUDE = "EXPLAIN_EXCLUDE";

    /**
     * Property key
     */
    public final static String PROPERTY_REACTIVITY = "REACTIVITY";

    /**
     * Property key
     */
    public final static String PROPERTY_EXPLAINREACTIVITY = "EXPLAIN_REACTIVITY";

    /**
     * Property key
     */
    public final static String PROPERTY_SELECTIVITY = "SELECTIVITY";

    /**
     * Property key
     */
    public final static String PROPERTY_EXPLAINSELECTIVITY = "EXPLAIN_SELECTIVITY";

    /**
     * Property key
     */
    public final static String PROPERTY_TOLERANCE = "TOLERANCE";

    /**
     * Property key
     */
    public final static String PROPERTY_EXPLAINTOLERANCE = "EXPLAIN_TOLERANCE";

    /**
     * Property key
     */
    public final static String PROPERTY_SYNTHESISCODE = "Synthesis Code";

    /**
     * Properties used by BeldeTia software.
     */
    public static final String[] BELDETIA_RESERVED_PROPERTIES = {PROPERTY_EXAMPLE, PROPERTY_NAME, PROPERTY_EXCLUDE,
                                                                 PROPERTY_EXPLAINEXCLUDE, PROPERTY_REACTIVITY,
                                                                 PROPERTY_EXPLAINREACTIVITY, PROPERTY_SELECTIVITY,
                                                                 PROPERTY_EXPLAINSELECTIVITY, PROPERTY_TOLERANCE,
                                                                 PROPERTY_EXPLAINTOLERANCE, PROPERTY_STANDARDIZATION};

    /**
     * Map of "special" properties whose user-friendly name are different from
     * the rule of thumb to be used in unformatted property names.
     */
    private static final Map<String, String> FRIENDLY_NAME_MAP = new HashMap<String, String>();

    static {
        // BeldeTia Reaction properties
        FRIENDLY_NAME_MAP.put(PROPERTY_EXPLAINEXCLUDE, "Exclude Description");
        // Only the EXPLAIN_* keys need an entry, because the default rule would turn
        // "EXPLAIN_REACTIVITY" into "Explain_reactivity". Keys without an entry fall through to
        // that rule.
        FRIENDLY_NAME_MAP.put(PROPERTY_EXPLAINREACTIVITY, "Reactivity Description");
        FRIENDLY_NAME_MAP.put(PROPERTY_EXPLAINTOLERANCE, "Tolerance Description");
        FRIENDLY_NAME_MAP.put(PROPERTY_EXPLAINSELECTIVITY, "Selectivity Description");
    }

    // Utility class, no instances
    private Properties() {
    }

    /**
     * Does the given property key belong to BeldeTia reserved keys?
     *
     * @param propertyName Property key
     * @return Property is reserved for BeldeTia software
     */
    public static boolean isReserved(final String propertyName) {
        // This is a linear scan with equals, so a null key returns false. AUTHOR, REAGENTS,
        // REFERENCES and "Synthesis Code" are not in the list, so they are not reserved.
        for (int i = 0; i < BELDETIA_RESERVED_PROPERTIES.length; i++) {
            if (BELDETIA_RESERVED_PROPERTIES[i].equals(propertyName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the formatted, user-friendly form of the property key.
     *
     * @param propertyName Property key
     * @return User-friendly Property key
     */
    public static String getUserFriendlyName(final String propertyName) {
        if (FRIENDLY_NAME_MAP.containsKey(propertyName)) {
            return FRIENDLY_NAME_MAP.get(propertyName);
        }
        // The default rule upper-cases the first character and lower-cases the rest, e.g.
        // "TOLERANCE" becomes "Tolerance" and "Synthesis Code" becomes "Synthesis code". An empty
        // key throws StringIndexOutOfBoundsException here, and a null key throws
        // NullPointerException.
        return Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1).toLowerCase();
    }

}
