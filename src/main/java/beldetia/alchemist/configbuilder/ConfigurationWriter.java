/*
 * Contract for writing an array of ConfigElements out as a configuration.
 */
package beldetia.alchemist.configbuilder;

import java.io.IOException;

@Deprecated
public interface ConfigurationWriter {

    void writeConfiguration(ConfigElement[] elements) throws  IOException;
}
