/*
 * Contract for components that can edit through an external ConfigElementEditor, with an editor
 * mode property whose values are the default and external constants declared here.
 */
package beldetia.alchemist.configbuilder;

@Deprecated
public interface ExternalEditorSupport {

    public static final String PROPERTY_KEY_EDITORMODE = "Editormode";

    public static final String PROPERTY_VALUE_EXTERNAL = "external";

    public static final String PROPERTY_VALUE_DEFAULT = "default";

    void setExternalEditor(final ConfigElementEditor editor);

    ConfigElementEditor getExternalEditor();

    void setEditorMode(final String mode);

    String getEditorMode();

    String getExternalEditorClassName();

}
