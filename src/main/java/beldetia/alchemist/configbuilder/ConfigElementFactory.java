package beldetia.alchemist.configbuilder;

import beldetia.alchemist.configbuilder.configuration.marshalling.Configuration;
import beldetia.alchemist.configbuilder.configuration.marshalling.Element;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Creates <code>ConfigElement</code>s from the element definitions of a <code>Configuration</code>:
 * the element class, its id, name, tooltip, help text, tags and licence.
 */
@Deprecated
public class ConfigElementFactory {

    private final Configuration configuration;

    private final LicenseSupport licenseSupport;

    /**
     * @param configuration  the element definitions
     * @param licenseSupport decides the licensed state of the elements; <code>null</code> if every element is licensed
     */
    public ConfigElementFactory(Configuration configuration, LicenseSupport licenseSupport) {
        this.configuration = configuration;
        this.licenseSupport = licenseSupport;
    }

    /**
     * @param resourcePath the class path resource of the element definitions
     * @throws IllegalArgumentException if the resource is missing or can not be read
     */
    public ConfigElementFactory(String resourcePath) {
        this(read(resourcePath), null);
    }

    private static Configuration read(String resourcePath) {
        InputStream in = ConfigElementFactory.class.getResourceAsStream(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("Missing element definitions: " + resourcePath);
        }
        try {
            return Configuration.unmarshal(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (MarshalException | ValidationException e) {
            throw new IllegalArgumentException("Can not read element definitions: " + resourcePath, e);
        }
    }

    /**
     * @param definition an element definition
     * @return a new element as the definition describes it
     * @throws IllegalArgumentException if the element class can not be created
     */
    public ConfigElement create(Element definition) {
        ConfigElement element;
        try {
            element = (ConfigElement) Class.forName(definition.getClassName()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can not create element " + definition.getClassName(), e);
        }
        element.setId(definition.getId());
        element.setName(definition.getName() == null ? definition.getId() : definition.getName());
        element.setTooltip(definition.getTooltip() == null ? element.getName() : definition.getTooltip());
        element.setHelpText(definition.getHelpText() == null ? "" : definition.getHelpText().trim().replaceAll("\\s+", " "));
        element.setTags(definition.getTags());
        element.setLicenseName(definition.getLicenseName());
        element.setLicensed(element.getLicenseName() == null || licenseSupport == null || licenseSupport.isLicensed(element.getLicenseName()));
        element.validate();
        return element;
    }

    /**
     * @param id the id of an element definition
     * @return a new element of the definition with the id, or <code>null</code> if there is no such definition
     */
    public ConfigElement create(String id) {
        for (Element definition : configuration.getElementList().getElement()) {
            if (definition.getId().equals(id)) {
                return create(definition);
            }
        }
        return null;
    }
}
