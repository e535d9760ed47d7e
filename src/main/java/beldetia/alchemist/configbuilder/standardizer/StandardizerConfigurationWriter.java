/*
 * Writes ConfigElements as pretty-printed XML: two comments, a StandardizerConfiguration root and
 * an Actions child into which each element stores itself in array order. An empty array produces
 * an empty Actions element. The XMLWriter is closed and the stream flushed once the document is
 * written.
 */
package beldetia.alchemist.configbuilder.standardizer;

import beldetia.alchemist.configbuilder.AbstractConfigurationWriter;
import beldetia.alchemist.configbuilder.ConfigElement;

import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.dom.DOMDocument;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

@Deprecated
public class StandardizerConfigurationWriter extends AbstractConfigurationWriter {

    public StandardizerConfigurationWriter(OutputStream outputStream) {
        super(outputStream);
    }

    @Override
    public void writeConfiguration(ConfigElement[] elements) throws IOException {

        final XMLWriter writer = new XMLWriter(outputStream, OutputFormat.createPrettyPrint());

        Document document = new DOMDocument();
        document.addComment("This file is created with BeldeTia's Configuration Builder");
        document.addComment("This is a configuration file for BeldeTia's Standardizer");

        Element element = document.addElement("StandardizerConfiguration");
        Element actionElement = element.addElement("Actions");

        // Each element writes its own XML under Actions, so its format is decided by the
        // ConfigElement implementation.
        for (int i = 0; i < elements.length; i++){
            elements[i].store(actionElement);
        }

        // Nothing reaches the stream until the whole document has been built.
        writer.write(document);
        writer.close();
        outputStream.flush();
    }

}
