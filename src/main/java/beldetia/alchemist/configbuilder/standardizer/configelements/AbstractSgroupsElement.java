/*
 * Base for the Sgroups steps. It holds one exclude string, writes it with an Act attribute that
 * the subclass chooses, and is always valid. Subclasses call store(parent, act) with their own act
 * value, so every one of them shares the Sgroups name passed to the base store.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.alchemist.utils.AlchemistUtilities;

import org.dom4j.Element;

@Deprecated
public abstract class AbstractSgroupsElement extends ConfigElement {
    public static final String PROPERTY_KEY_EXCLUDE = "Exclude";

    /**
     * Empty means nothing is excluded. isDefault compares against exactly the empty string, so a
     * value of only spaces is not default.
     */
    protected String exclude = "";

    @Override
    public boolean isDefault() {
        return "".equals(exclude);
    }

    @Override
    public Element store(Element parent, String act) {
        Element e = super.store(parent, "Sgroups");
        if (!AlchemistUtilities.isEmpty(exclude)) {
        	// Trimmed only on output; the field itself keeps any surrounding spaces.
        	e.addAttribute(PROPERTY_KEY_EXCLUDE, exclude.trim());
        }
        e.addAttribute("Act", act);
        return e;
    }

    @Override
    protected void validate() {
        setValid(true);
    }

    public String getExclude() {
        return exclude;
    }

    public void setExclude(String exclude) {
        String oldExclude = this.exclude;
        this.exclude = exclude;
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_EXCLUDE, oldExclude, exclude);
        validate();
    }

    @Override
    public AbstractSgroupsElement clone() throws CloneNotSupportedException {
        return (AbstractSgroupsElement) super.clone();
    }
}
