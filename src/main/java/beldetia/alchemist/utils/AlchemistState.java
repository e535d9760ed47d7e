package beldetia.alchemist.utils;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shared state of an Alchemist application or wizard: a key-value store that the pages
 * and tasks read and write. Persistent properties are saved to and loaded from a file
 * (XMLEncoder format, so every value comes back with its Java type); transient ones are not.
 */
@Deprecated
public class AlchemistState {

    private final Map<String, Object> properties = new HashMap<>();

    private final Set<String> persistentKeys = new HashSet<>();

    /**
     * @return the value of the property, or null if it is not set
     */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Sets a transient property, which is not saved.
     */
    public void setProperty(String key, Object value) {
        properties.put(key, value);
        persistentKeys.remove(key);
    }

    /**
     * Sets a property which is saved by {@link #save(File)}.
     */
    public void setPersistentProperty(String key, Object value) {
        properties.put(key, value);
        persistentKeys.add(key);
    }

    /**
     * Loads the persistent properties saved in the file, if it exists.
     */
    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException {
        if (file.isFile()) {
            try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(file))) {
                ((Map<String, Object>) decoder.readObject()).forEach(this::setPersistentProperty);
            }
        }
    }

    /**
     * Saves the persistent properties into the file.
     */
    public void save(File file) throws IOException {
        Map<String, Object> persistent = new HashMap<>();
        for (String key : persistentKeys) {
            persistent.put(key, properties.get(key));
        }
        try (XMLEncoder encoder = new XMLEncoder(new FileOutputStream(file))) {
            encoder.writeObject(persistent);
        }
    }
}
