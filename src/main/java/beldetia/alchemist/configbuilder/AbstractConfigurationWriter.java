package beldetia.alchemist.configbuilder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A AlchemistConfigurationWriter implementation. It is configurable to write
 * the internal configuration element model to the given OutputStream.
 * 
 * 
 */
@Deprecated
public abstract class AbstractConfigurationWriter implements
        ConfigurationWriter {

    /**
     * Supplied by the caller; this class never flushes or closes it.
     */
    protected OutputStream outputStream = null;

    public AbstractConfigurationWriter(final OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public abstract void writeConfiguration(ConfigElement[] elements)
            throws IOException;

}
