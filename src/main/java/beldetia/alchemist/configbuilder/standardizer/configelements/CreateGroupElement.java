/*
 * Configures a create-group step that holds a list of named group structures. Each group is
 * written as a GroupDefinition child, with its name as abbr and its structure exported in
 * abbrevgroup format as CDATA. Structures are edited through the base class's sketch editor.
 * addGroupData() or editGroupMolecule(index) records the target in selectedGroup and opens the
 * editor, and accepted appends or replaces a clone of the result. List changes fire
 * GroupDataListChanged and revalidate, though the step is always valid.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.AbstractSketchConfigElement;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.tree.FlyweightCDATA;

@Deprecated
public class CreateGroupElement extends AbstractSketchConfigElement {
	private static final int DEFAULT_DISPLAY_OPTS = 478156100;

	/**
	 * Mutable pair of a name and a structure; the no-argument constructor gives the name Unnamed
	 * with an empty molecule.
	 */
	public static final class GroupData implements Cloneable {
		private static final String UNNAMED = "Unnamed";

		private String name = null;
		private Molecule structure = null;

		public GroupData() {
			this(UNNAMED, new Molecule());
		}

		public GroupData(String name, Molecule structure) {
			this.name = name;
			this.structure = structure;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setStructure(Molecule structure) {
			this.structure = structure;
		}

		public String getName() {
			return name;
		}

		public Molecule getStructure() {
			return structure;
		}

		@Override
		public GroupData clone() throws CloneNotSupportedException {
			GroupData data = (GroupData) super.clone();
			// The name is shared because strings are immutable; only the structure gets its own
			// copy.
			data.name = name;
			data.structure = structure.clone();
			return data;
		}

	}


	public static final String PROPERTY_KEY_GROUPDATALISTCHANGED = "GroupDataListChanged";

	private int selectedGroup = -1;
	/**
	 * Fixed to default, so isDefault depends only on whether the group list is empty.
	 */
	private final String listType = "default";
	private List<GroupData> groupList = new ArrayList<>();

	@Override
	protected void validate() {
		setValid(true);
	}

	@Override
	public boolean isDefault() {
		return listType.equals("default") && groupList.isEmpty();
	}

	@Override
	public CreateGroupElement clone() throws CloneNotSupportedException {
		CreateGroupElement element = (CreateGroupElement) super.clone();
		// A fresh list of cloned groups, so the copy's names and structures are independent of
		// this element.
		element.groupList = new ArrayList<>();
		for (GroupData data : groupList) {
			element.groupList.add(data.clone());
		}
		return element;
	}

	@Override
	public void store(Element parent) {
		Element element = super.store(parent, "CreateGroup");

		for (GroupData data : groupList) {
			Element definition = element.addElement("GroupDefinition");
			definition.addAttribute("abbr", data.getName());
			try {
				// Each structure is exported separately and wrapped in CDATA, so its text is kept
				// as it is inside the XML.
				definition.add(new FlyweightCDATA(MolExporter.exportToFormat(data.getStructure(), "abbrevgroup")));
			} catch (IOException e) {
				//there is no io
			}
		}
	}

	public List<GroupData> getGroupList() {
		return groupList;
	}

	public void addGroupData() {
		selectedGroup = -1;
		setMolecule(new Molecule());
		setEditorMode(PROPERTY_VALUE_EXTERNAL);
	}

	/**
	 * Stores the structure as given, without cloning it.
	 */
	public void addGroupData(String name, Molecule structure) {
		groupList.add(new GroupData(name, structure));
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_GROUPDATALISTCHANGED, false, true);
		validate();
	}

	public void editGroupMolecule(int index) {
		selectedGroup = index;
		// Hands the stored structure itself to the editor; accepted then replaces it with a clone
		// and keeps the group's name.
		setMolecule(groupList.get(index).getStructure());
		setEditorMode(PROPERTY_VALUE_EXTERNAL);
	}

	public void setGroupData(int index, String name, Molecule structure) {
		groupList.get(index).setName(name);
		groupList.get(index).setStructure(structure);
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_GROUPDATALISTCHANGED, false, true);
		validate();
	}

	public void removeGroupData(int index) {
		groupList.remove(index);
		// Reset because removing a group shifts later indexes, so a stored index could point at a
		// different group.
		selectedGroup = -1;
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_GROUPDATALISTCHANGED, false, true);
		validate();
	}

	public void removeAllGroupData() {
		groupList.clear();
		selectedGroup = -1;
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_GROUPDATALISTCHANGED, false, true);
		validate();
	}

	@Override
	protected void accepted(Molecule molecule) {
		super.accepted(molecule);

		// A value of -1 means a new group, added under the name Unnamed; otherwise the selected
		// group's structure is replaced and its name is kept.
		if (selectedGroup == -1) {
			groupList.add(new GroupData(GroupData.UNNAMED, molecule.clone()));
		} else {
			groupList.get(selectedGroup).setStructure(molecule.clone());
		}

		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_GROUPDATALISTCHANGED, false, true);
		validate();
	}

	@Override
	protected void canceled() {
		super.canceled();

		// Notifies listeners after the editor closes, although the list did not change.
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_GROUPDATALISTCHANGED, false, true);
	}

	@Override
	protected int getDefaultDispOpts() {
		return DEFAULT_DISPLAY_OPTS;
	}
}
