package beldetia.alchemist.configbuilder;

import java.io.InputStream;

import javax.naming.OperationNotSupportedException;

/**
 * A AlchemistConfigurationReader implementation. It wraps an InputStream and
 * can be configured to read any type of configuration elements to the internal
 * AlchemsitConfigElementContainer.
 * 
 * 
 */
@Deprecated
public abstract class AbstractConfigurationReader implements ConfigurationReader {

    /**
     * The stream is supplied by the caller; this class neither opens nor closes it.
     */
    protected InputStream inputStream = null;

    public AbstractConfigurationReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public abstract ConfigElement[] readConfiguration();

    /**
     * @see beldetia.alchemist.configbuilder.ConfigurationReader#readConfiguration(java.lang.String[])
     */
    public ConfigElement[] readConfiguration(String[] groupFilter)
            throws OperationNotSupportedException {
        // Group filtering is always refused here. Subclasses that support it override this method.
        throw new OperationNotSupportedException(
                "This reader not supports group filtering.");
    }

}
