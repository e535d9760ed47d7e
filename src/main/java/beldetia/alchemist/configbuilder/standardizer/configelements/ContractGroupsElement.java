/*
 * Sgroups step that stores with Act set to Contract; exclude handling and validation come from
 * AbstractSgroupsElement.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import org.dom4j.Element;

@Deprecated
public class ContractGroupsElement extends AbstractSgroupsElement {
    @Override
    public void store(Element parent) {
        super.store(parent, "Contract");
    }

    @Override
    public ContractGroupsElement clone() throws CloneNotSupportedException {
        return (ContractGroupsElement) super.clone();
    }
}
