/*
 * Configures a step with no settings that clears absolute stereo. store passes AbsoluteStereo to
 * the base store and sets Act to Clear, and the step is always default and valid.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;

import org.dom4j.Element;

@Deprecated
public class RemoveAbsoluteStereoElement extends ConfigElement {

	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	public void store(Element parent) {
		Element e = super.store(parent, "AbsoluteStereo");
		e.addAttribute("Act", "Clear");
	}

	@Override
	protected void validate() {
		setValid(true);
	}

	@Override
	public RemoveAbsoluteStereoElement clone() throws CloneNotSupportedException {
		return (RemoveAbsoluteStereoElement) super.clone();
	}
}
