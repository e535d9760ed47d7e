/*
 * Backs a configuration element that holds one molecule and an editor mode that is either the
 * default or the external mode. Changing the mode checks it against the two allowed values, fires
 * a property change and then revalidates, and setting the molecule also revalidates. The accepted
 * and canceled callbacks both return the mode to the default, and accepted first stores the edited
 * molecule. Cloning copies the molecule but shares the external editor with the original.
 */
package beldetia.alchemist.configbuilder;

import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.Collection;

/**
 * Abstract implementation of external editor supporting ConfigElements with one
 * molecule.
 * 
 * 
 */
@Deprecated
public abstract class AbstractSketchConfigElement extends ConfigElement
        implements ExternalEditorSupport {

    public static final String PROPERTY_KEY_MOLECULE = "Molecule";

    private String editorMode = PROPERTY_VALUE_DEFAULT;

    private Molecule molecule = new Molecule();

    private static final Collection<String> VALID_EDITORMODES = Arrays
            .asList(new String[] { PROPERTY_VALUE_DEFAULT, PROPERTY_VALUE_EXTERNAL });

    private ConfigElementEditor editor = null;

    public String getEditorMode() {
        return editorMode;
    }

    public ConfigElementEditor getExternalEditor() {
        return editor;
    }

    public void setEditorMode(String editorMode) {
        // Checking before any assignment means a rejected value leaves the mode unchanged and
        // fires no event.
        if (!VALID_EDITORMODES.contains(editorMode)) {
            throw new IllegalArgumentException("Allowed values: "
                    + VALID_EDITORMODES.toString());
        }

        String oldEditorMode = this.editorMode;
        this.editorMode = editorMode;

        // The field is updated before firing, so listeners that call getEditorMode see the new
        // mode.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_EDITORMODE,
                oldEditorMode, editorMode);

        // Validation runs after listeners are told, so their reaction to the mode change happens
        // before the element's validity is recomputed.
        validate();
    }

    public void setExternalEditor(ConfigElementEditor externalEditor) {
        editor = externalEditor;
    }

    /**
     * Set the content of the AbstractSketchConfigElement.
     * 
     * @param molecule
     *            the molecule
     */
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
        validate();
    }

    /**
     * Get the content of this element.
     * 
     * @return the Molecule content
     */
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public AbstractSketchConfigElement clone() throws CloneNotSupportedException {
        AbstractSketchConfigElement clone = (AbstractSketchConfigElement) super.clone();

        // The molecule is copied so edits on the clone do not change the original, while the
        // editor reference is shared between them.
        clone.molecule = molecule.clone();
        clone.editor = editor;

        return clone;
    }

    public String getExternalEditorClassName() {
        return ConfigElementSketchEditor.class.getName();
    }

    protected void accepted(Molecule molecule) {
        // The molecule is stored before the mode switches back, so listeners to the mode change
        // already see the accepted molecule.
        setMolecule(molecule);
        setEditorMode(PROPERTY_VALUE_DEFAULT);
    }

    protected void canceled() {
        setEditorMode(PROPERTY_VALUE_DEFAULT);
    }

    protected int getDefaultDispOpts() {
        return -1;
    }
}
