/*
 * Static helpers that turn a string, a file or a stream into input and build a
 * StandardizerConfigurationReader over it. The reader's element factory is loaded from the default
 * standardizer element configuration path.
 */
package beldetia.alchemist.configbuilder;

import beldetia.alchemist.configbuilder.standardizer.StandardizerConfigurationReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@Deprecated
public final class ConfigurationReaderFactory {

    private ConfigurationReaderFactory() {
    }

    public static StandardizerConfigurationReader createStandardizerConfigurationReader(String configuration) {
        // The no-argument getBytes encodes with the platform default charset.
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(configuration.getBytes());
        return createStandardizerConfigurationReader(inputStream);
    }

    public static StandardizerConfigurationReader createStandardizerConfigurationReader(File file) throws FileNotFoundException {
        // The stream opened here is not closed in this class; it is passed on to the reader.
        final FileInputStream inputStream = new FileInputStream(file);
        return createStandardizerConfigurationReader(inputStream);
    }

    public static StandardizerConfigurationReader createStandardizerConfigurationReader(InputStream inputStream) {
        // A new element factory is built on every call.
        final ConfigElementFactory factory = new ConfigElementFactory(ConfigBuilderPanelFactory.DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH);
        return new StandardizerConfigurationReader(factory , inputStream);
    }

}
