/*
 * Stand-in for the outside toolkit's menu framework: thrown when a menu configuration cannot be read
 * or one of its actions cannot be created.
 */
package beldetia.marvin.uif.module;

public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
