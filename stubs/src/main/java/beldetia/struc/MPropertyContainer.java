/*
 * Stand-in for the outside toolkit: an ordered String property map. A molecule's properties() is a live view of its own
 * container; set(key, null) removes a key and setting it again appends it at the end.
 */
package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

public class MPropertyContainer {

    final Map<String, String> map;

    public MPropertyContainer() {
        this(new LinkedHashMap<>());
    }

    MPropertyContainer(Map<String, String> map) {
        this.map = map;
    }

    public String[] getKeys() {
        return map.keySet().toArray(new String[0]);
    }

    public String get(String key) {
        return map.get(key);
    }

    public void set(String key, String value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
