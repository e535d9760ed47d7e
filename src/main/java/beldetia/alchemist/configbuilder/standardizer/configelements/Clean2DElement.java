/*
 * Configures a 2D clean step with one of four types, and for the template-based type keeps an
 * editable list of template molecules that are written out as text. Template editing goes through
 * the base class's sketch editor. addTemplateMolecule() or editTemplateMolecule(index) sets
 * selectedTemplate and opens the editor, and accepted later appends or replaces a copy of the
 * edited molecule at that slot. Each list change made through these methods fires
 * TemplateMoleculeListChanged and revalidates, since validity for the template-based type depends
 * on the list.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.AbstractSketchConfigElement;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.dom4j.Element;

@Deprecated
public class Clean2DElement extends AbstractSketchConfigElement {
	private static final int DEFAULT_DISPLAY_OPTS = 478156100;

	public static final String PROPERTY_KEY_TYPE  = "Type";
	public static final String PROPERTY_KEY_TEMPLATEMOLECULELISTCHANGED = "TemplateMoleculeListChanged";

	public static final String PROPERTY_VALUE_PARTIAL = "Partial";
	public static final String PROPERTY_VALUE_FULL = "Full";
	public static final String PROPERTY_VALUE_TEMPLATEBASED = "TemplateBased";
	public static final String PROPERTY_VALUE_REMOVE_Z_COORDINATE = "RemoveZCoordinate";

	/**
	 * Holds lower-cased names, so type is checked ignoring case, while the type field keeps the
	 * caller's spelling.
	 */
	private static final Collection<String> VALID_TYPE = Arrays.asList(
			PROPERTY_VALUE_FULL.toLowerCase(),
			PROPERTY_VALUE_PARTIAL.toLowerCase(),
			PROPERTY_VALUE_TEMPLATEBASED.toLowerCase(),
			PROPERTY_VALUE_REMOVE_Z_COORDINATE.toLowerCase()
	);

	private String type = PROPERTY_VALUE_PARTIAL;
	private List<Molecule> templateMoleculeList = new ArrayList<>();

	/**
	 * Index of the template being edited, or -1 when the editor was opened to add a new template.
	 */
	private int selectedTemplate = -1;

	@Override
	public boolean isDefault() {
		return type.equalsIgnoreCase(PROPERTY_VALUE_PARTIAL);
	}

	@Override
	public void store(Element parent) {
		Element e = super.store(parent, "Clean");
		e.addAttribute("Dim", "2");
		e.addAttribute(PROPERTY_KEY_TYPE, type);
		// Templates are written only for the template-based type; for the other types the list
		// stays in memory but is not stored.
		if (type.equalsIgnoreCase(PROPERTY_VALUE_TEMPLATEBASED)) {
			StringBuffer buff = new StringBuffer();
			Molecule[] mols = templateMoleculeList.toArray(new Molecule[templateMoleculeList.size()]);

			for(int i = 0; i < mols.length; i++) {
				buff.append(mols[i].toFormat("cxsmarts:c"));
				// The Java literal is a backslash followed by the letter n, not a line break, and
				// it follows every template, including the last one.
				buff.append("\\n");
			}

			e.addAttribute("Templates", buff.toString());
		}
	}

	@Override
	protected void validate() {
		boolean valid = VALID_TYPE.contains(type.toLowerCase());
		// For the template-based type, validity depends only on there being at least one template;
		// an empty list makes the step invalid.
		if(type.equalsIgnoreCase(PROPERTY_VALUE_TEMPLATEBASED)){
			valid = !templateMoleculeList.isEmpty();
		}
		setValid(valid);
	}

	@Override
	public Clean2DElement clone() throws CloneNotSupportedException {
		Clean2DElement element = (Clean2DElement) super.clone();

		// Each molecule is cloned, so editing the copy's templates leaves this element's molecules
		// untouched.
		element.templateMoleculeList = new ArrayList<>(templateMoleculeList.size());
		for(Molecule molecule : templateMoleculeList) {
			element.templateMoleculeList.add(molecule.clone());
		}

		return element;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		if (!VALID_TYPE.contains(type.toLowerCase())) {
			throw new IllegalArgumentException("Invalid value '" + type + "'\nAllowed values: " + VALID_TYPE.toString());
		}
		String oldType = this.type;
		this.type = type;
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TYPE, oldType, type);
		validate();
	}

	public List<Molecule> getTemplateMoleculeList() {
		// Returns the live list; changes made directly through it fire no event and skip
		// validation.
		return templateMoleculeList;
	}

	public void addTemplateMolecule() {
		selectedTemplate = -1;
		setMolecule(new Molecule());
		setEditorMode(PROPERTY_VALUE_EXTERNAL);
	}

	/**
	 * Stores the molecule as given, without the clone that accepted makes.
	 */
	public void addTemplateMolecule(Molecule molecule) {
		templateMoleculeList.add(molecule);
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TEMPLATEMOLECULELISTCHANGED, false, true);
		validate();
	}

	public void editTemplateMolecule(int index) {
		selectedTemplate = index;
		// Passes the stored molecule itself to the editor; accepted later replaces that slot with
		// a clone of the edited result.
		setMolecule(templateMoleculeList.get(index));
		setEditorMode(PROPERTY_VALUE_EXTERNAL);
	}

	public void setTemplateMolecule(int index, Molecule molecule) {
		templateMoleculeList.set(index, molecule);
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TEMPLATEMOLECULELISTCHANGED, false, true);
		validate();
	}

	public void removeTemplateMolecule(int index) {
		templateMoleculeList.remove(index);
		// Reset because later indexes shift down after a removal, so the old index could point at
		// a different template.
		selectedTemplate = -1;
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TEMPLATEMOLECULELISTCHANGED, false, true);
		validate();
	}

	public int getTemplateMoleculeCount() {
		return templateMoleculeList.size();
	}

	@Override
	protected void accepted(Molecule molecule) {
		super.accepted(molecule);

		// A value of -1 means the editor was opened by addTemplateMolecule(), so the result is
		// appended; otherwise it replaces the slot chosen by editTemplateMolecule.
		if (selectedTemplate == -1) {
			templateMoleculeList.add(molecule.clone());
		} else {
			templateMoleculeList.set(selectedTemplate, molecule.clone());
		}
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TEMPLATEMOLECULELISTCHANGED, false, true);
		validate();
	}

	@Override
	protected void canceled() {
		super.canceled();

		// Notifies listeners after the editor closes, even though the list itself is unchanged.
		getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TEMPLATEMOLECULELISTCHANGED, false, true);
	}

	@Override
	protected int getDefaultDispOpts() {
		return DEFAULT_DISPLAY_OPTS;
	}

}
