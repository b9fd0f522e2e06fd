package plugin.tpnlibrarybase;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * RuntimeEvent is the class for encapsuling a mapped runtime event into a Java object.
 */
public class RuntimeEvent {

    /**
     * Every event carries its type under the key "name". put("name", ...) overwrites it.
     */
    private HashMap<String, Object> map;

    /*
     * Creates a new RuntimeEvent with requested name/type.
     */
    public RuntimeEvent(@NonNull String name) {
        this.map = new HashMap<>();
        map.put("name", name);
    }

    /*
     * Returns an HashMap representation of the current event. To be used to pass through the
     * runtime event system, through the callback.
     */
    public HashMap<String, Object> asMap() {
        // Returns the live map rather than a copy, so later put calls show up in it.
        return this.map;
    }

    public void put(@NonNull String key, Object value) {
        this.map.put(key, value);
    }

}
