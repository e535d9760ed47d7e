/*
 * Stand-in for the outside toolkit's menu framework: parses a menu configuration XML of the
 * stand-in's own format (<module> with <action id class [name] [tooltip]>, <menubar> of <menu text>/<item action>/
 * <separator>, and <toolbar id row index> elements). GUIModule builds the actions, menus and toolbars from it.
 */
package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.module.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DefaultModuleConfiguration {

    private final Element root;

    public DefaultModuleConfiguration(InputStream menuXml) throws ConfigurationException {
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(menuXml).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new ConfigurationException("Cannot read the menu configuration", ex);
        }
    }

    public Element getRoot() {
        return root;
    }
}
