package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * Strip Salts action. Its settings are those of the standardizer's Strip Salts action, kept as
 * option name / value pairs that the action's editor changes; each option is stored as an
 * attribute of the <code>StripSalts</code> element.
 */
@Deprecated
public class StripSaltsElement extends ConfigElement {

    private Map<String, String> action = new LinkedHashMap<>();

    /**
     * @return the options of the Strip Salts action; an option that is not set has its default value
     */
    public Map<String, String> getAction() {
        return action;
    }

    @Override
    public boolean isDefault() {
        return action.isEmpty();
    }

    @Override
    public void store(Element parent) {
        Element e = super.store(parent, "StripSalts");
        for (Map.Entry<String, String> option : action.entrySet()) {
            e.addAttribute(option.getKey(), option.getValue());
        }
    }

    @Override
    protected void validate() {
        setValid(true);
    }

    @Override
    public StripSaltsElement clone() throws CloneNotSupportedException {
        StripSaltsElement element = (StripSaltsElement) super.clone();
        element.action = new LinkedHashMap<>(action);
        return element;
    }
}
