package beldetia.alchemist.configbuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chooses the editor of an element class (or of an external editor class). Editors are created
 * when they are first asked for; there is one instance per editor class.
 */
@Deprecated
public class ConfigElementPresentationChooser {

    private final Map<Class<?>, Class<?>> editorClasses = new HashMap<>();

    private final Map<Class<?>, ConfigElementEditor> editors = new LinkedHashMap<>();

    public void clear() {
        editorClasses.clear();
        editors.clear();
    }

    public void put(Class<?> key, Class<?> editorClass) {
        editorClasses.put(key, editorClass);
    }

    public void remove(Class<?> key) {
        editorClasses.remove(key);
    }

    /**
     * @param key an element class or an external editor class
     * @return the editor mapped to the key, or <code>null</code> if none is mapped
     * @throws IllegalStateException if the editor can not be created
     */
    public ConfigElementEditor get(Class<?> key) {
        Class<?> editorClass = editorClasses.get(key);
        if (editorClass == null) {
            return null;
        }
        ConfigElementEditor editor = editors.get(editorClass);
        if (editor == null) {
            try {
                editor = (ConfigElementEditor) editorClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can not create editor " + editorClass.getName(), e);
            }
            editors.put(editorClass, editor);
        }
        return editor;
    }

    /**
     * @return the editors created so far
     */
    public ConfigElementEditor[] getEditorInstances() {
        return editors.values().toArray(new ConfigElementEditor[0]);
    }
}
