/*
 * Configures a 3D clean step with no settings: store always sets Dim to 3 and Type to Full, and
 * the step is always default and valid.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;

import org.dom4j.Element;

@Deprecated
public class Clean3DElement extends ConfigElement {

	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	public void store(Element parent) {
		Element e = super.store(parent, "Clean");
		e.addAttribute("Dim", "3");
		e.addAttribute("Type", "Full");
	}

	@Override
	protected void validate() {
		setValid(true);
	}

	@Override
	public Clean3DElement clone() throws CloneNotSupportedException {
		return (Clean3DElement) super.clone();
	}
}
