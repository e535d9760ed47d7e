/*
 * Contract for reading a configuration into ConfigElement arrays, either in full or limited to
 * given groups.
 */
package beldetia.alchemist.configbuilder;

import javax.naming.OperationNotSupportedException;

@Deprecated
public interface ConfigurationReader {

    ConfigElement[] readConfiguration();

    ConfigElement[] readConfiguration(String[] groupFilter) throws OperationNotSupportedException;

}
