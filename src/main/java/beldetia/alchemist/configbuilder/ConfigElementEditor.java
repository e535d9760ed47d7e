package beldetia.alchemist.configbuilder;

import java.awt.Component;

/**
 * An editor of the settings of a <code>ConfigElement</code>. The component returned is the same
 * object on every call: it is added to the editor area once and shown for each element edited.
 */
@Deprecated
public interface ConfigElementEditor {

    /**
     * Sets the element to edit.
     *
     * @param value the element to edit
     * @return the editor component showing the element
     */
    Component getEditorComponent(ConfigElement value);

    /**
     * @return the element being edited
     */
    ConfigElement getEditorValue();
}
