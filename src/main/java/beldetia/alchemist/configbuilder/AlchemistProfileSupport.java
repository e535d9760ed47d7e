/*
 * Lets a component write its settings to an AlchemistProfile and read them back from one.
 */
package beldetia.alchemist.configbuilder;

import beldetia.alchemist.AlchemistProfile;

@Deprecated
public interface AlchemistProfileSupport {

    public static final String PROPERTY_KEY_PROFILE = "AlchemistProfileSupport_Profile";

    public void saveToProfile(AlchemistProfile profile);

    public void loadFromProfile(AlchemistProfile profile);
}
