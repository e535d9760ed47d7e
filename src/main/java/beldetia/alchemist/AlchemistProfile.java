package beldetia.alchemist;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Persistent key-value store of editor settings ("remembered" values), kept in a profile file.
 */
@Deprecated
public class AlchemistProfile extends Properties {

    private static final long serialVersionUID = 4139875263307925461L;

    /**
     * Reads the profile from the stream.
     */
    public void read(InputStream in) throws IOException {
        load(in);
    }

    /**
     * Writes the profile to the stream.
     */
    public void write(OutputStream out) throws IOException {
        store(out, "Alchemist profile");
    }
}
