/*
 * Sgroups step that stores with Act set to Expand; everything else comes from
 * AbstractSgroupsElement.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import org.dom4j.Element;

@Deprecated
public class ExpandGroupsElement extends AbstractSgroupsElement {

	@Override
	public void store(Element parent) {
		super.store(parent, "Expand");
	}

	@Override
	public ExpandGroupsElement clone() throws CloneNotSupportedException {
		return (ExpandGroupsElement) super.clone();
	}

}
