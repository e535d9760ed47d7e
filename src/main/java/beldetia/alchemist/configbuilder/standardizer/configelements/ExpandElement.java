/*
 * Configures an expand step. Its Data attribute is Stoichiometry unless custom is on, in which
 * case the customData text, COEFF at first, is written instead.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;

import org.dom4j.Element;

@Deprecated
public class ExpandElement extends ConfigElement {
	public static final String PROPERTY_KEY_DATA = "Data";

	public static final String PROPERTY_VALUE_STOICHIOMETRY = "Stoichiometry";

	private String customData = "COEFF";
	/**
	 * Only this flag decides isDefault and which Data value store writes; customData is kept while
	 * the flag is off.
	 */
	private boolean custom = false;

	@Override
	public boolean isDefault() {
		return !custom;
	}

	@Override
	public void store(Element parent) {
		Element e = super.store(parent, "Expand");
		e.addAttribute(PROPERTY_KEY_DATA, custom?customData:PROPERTY_VALUE_STOICHIOMETRY);
	}

	@Override
	protected void validate() {
		setValid(true);
	}

	public String getCustomData() {
		return customData;
	}

	public void setCustomData(String customData) {
		String oldCustomData = this.customData;
		this.customData = customData;
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_DATA, oldCustomData, customData);
		validate();
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		// Changes the flag without firing a property-change event.
		this.custom = custom;
	}

	@Override
    public ExpandElement clone() throws CloneNotSupportedException {
		return (ExpandElement) super.clone();
	}
}
