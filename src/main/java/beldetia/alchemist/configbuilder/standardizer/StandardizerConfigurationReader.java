/*
 * Turns a Standardizer configuration XML into configuration elements. A public readConfiguration
 * call buffers and parses the whole stream, checks the root element and passes each child of
 * Actions to read. The read method asks the factory for an element by its id and adds the
 * element's groups. It then copies attributes or child elements into the settings of the element's
 * class. The group filter decides which of the elements are returned.
 */
package beldetia.alchemist.configbuilder.standardizer;

import beldetia.alchemist.configbuilder.AbstractConfigurationReader;
import beldetia.alchemist.configbuilder.BasicConfigElement;
import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.alchemist.configbuilder.ConfigElementFactory;
import beldetia.alchemist.configbuilder.standardizer.configelements.AbstractSgroupsElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.AromatizeElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.Clean2DElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.ClearStereoElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.ConvertDoubleBondsElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.ConvertToEnhancedStereoElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.CreateGroupElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.ExpandElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.StripSaltsElement;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads a Standardizer configuration written by <code>StandardizerConfigurationWriter</code>:
 * each child of <code>Actions</code> becomes the element of the definition named by its
 * <code>ID</code> attribute (or by its name), with the settings and groups stored in it.
 */
@Deprecated
public class StandardizerConfigurationReader extends AbstractConfigurationReader {

    /**
     * Makes each action's element from its id; create(String) returns null for an id with no
     * definition.
     */
    private final ConfigElementFactory factory;

    public StandardizerConfigurationReader(ConfigElementFactory factory, InputStream in) {
        super(in);
        this.factory = factory;
    }

    /**
     * @return the elements of the configuration; none for an empty input
     * @throws IllegalArgumentException if the input is not a well-formed configuration or has another root element
     * @throws UncheckedIOException     if the input can not be read
     */
    @Override
    public ConfigElement[] readConfiguration() {
        // A null filter keeps every element; the cast selects the private List overload.
        return readConfiguration((List<String>) null);
    }

    /**
     * @param groupFilter the groups whose elements are read; "" stands for the elements without a group
     * @return the elements of the configuration that belong to one of the groups
     */
    @Override
    public ConfigElement[] readConfiguration(String[] groupFilter) {
        // Group names must match exactly; for example the filter {"", "R1"} keeps ungrouped
        // elements and those in group R1.
        return readConfiguration(Arrays.asList(groupFilter));
    }

    private ConfigElement[] readConfiguration(List<String> groupFilter) {
        byte[] bytes;
        // The try-with-resources closes the stream after reading, so each reader can return its
        // configuration only once.
        try (InputStream in = inputStream) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<ConfigElement> elements = new ArrayList<>();
        // Blank input returns no elements instead of failing in the XML parser; the bytes are
        // decoded here only to test for blankness.
        if (new String(bytes).isBlank()) {
            return new ConfigElement[0];
        }
        Document document;
        try {
            document = SAXReader.createDefault().read(new ByteArrayInputStream(bytes));
        } catch (DocumentException e) {
            throw new IllegalArgumentException("Not a Standardizer configuration: " + e.getMessage(), e);
        }
        if (!document.getRootElement().getName().equals("StandardizerConfiguration")) {
            throw new IllegalArgumentException("Not a Standardizer configuration: the root element is " + document.getRootElement().getName());
        }
        Element actions = document.getRootElement().element("Actions");
        for (Element action : actions == null ? new ArrayList<Element>() : actions.elements()) {
            ConfigElement element = read(action);
            // Because && binds tighter than ||, an element with groups [R1, R2] passes the filter
            // {"R2"}, while an ungrouped element passes only if the filter holds "".
            if (groupFilter == null || element.getGroups().isEmpty() && groupFilter.contains("")
                    || element.getGroups().stream().anyMatch(groupFilter::contains)) {
                elements.add(element);
            }
        }
        return elements.toArray(new ConfigElement[0]);
    }

    private ConfigElement read(Element action) {
        // A child without an ID attribute is looked up by its element name.
        String id = action.attributeValue("ID", action.getName());
        ConfigElement element = factory.create(id);
        if (element == null) {
            // An id with no definition still yields an element, built from the id alone.
            element = new BasicConfigElement(id, id);
        }
        String groups = action.attributeValue("Groups");
        // Each entry is trimmed, and addGroup skips duplicates, so "R1, R1" gives one group.
        for (String group : groups == null ? new String[0] : groups.split(",")) {
            element.addGroup(group.trim());
        }
        String type = action.attributeValue("Type");
        // The meaning of Type depends on the element class, and only the first matching branch
        // runs. For the aromatize, Clean 2D and double bond elements, a missing Type keeps the
        // settings made by the factory.
        if (element instanceof AromatizeElement && type != null) {
            ((AromatizeElement) element).setType(type);
        } else if (element instanceof Clean2DElement && type != null) {
            Clean2DElement clean = (Clean2DElement) element;
            String templates = action.attributeValue("Templates", "");
            // The regex matches a literal backslash followed by n, so the templates are separated
            // by that two-character text rather than by line breaks.
            for (String template : templates.split("\\\\n")) {
                if (!template.isBlank()) {
                    clean.addTemplateMolecule(molecule(template));
                }
            }
            clean.setType(type);
        } else if (element instanceof ClearStereoElement) {
            ClearStereoElement clear = (ClearStereoElement) element;
            // A missing Type falls back to a fixed list. Each flag is then set by whether its key
            // is in the list, so a key absent from Type turns its flag off.
            List<String> kinds = Arrays.asList((type == null ? "Chirality,DoubleBond,SingleUpOrDownBond" : type).split(","));
            clear.setTetrahedral(kinds.contains(ClearStereoElement.PROPERTY_KEY_TETRAHEDRAL));
            clear.setDoubleBond(kinds.contains(ClearStereoElement.PROPERTY_KEY_DOUBLEBOND));
            clear.setSingleUpOrDownBond(kinds.contains(ClearStereoElement.PROPERTY_KEY_SINGLEUPORDOWNBOND));
        } else if (element instanceof AbstractSgroupsElement) {
            ((AbstractSgroupsElement) element).setExclude(action.attributeValue(AbstractSgroupsElement.PROPERTY_KEY_EXCLUDE, ""));
        } else if (element instanceof ConvertDoubleBondsElement && type != null) {
            ((ConvertDoubleBondsElement) element).setType(type);
        } else if (element instanceof ConvertToEnhancedStereoElement) {
            ConvertToEnhancedStereoElement enhanced = (ConvertToEnhancedStereoElement) element;
            // A missing attribute parses as false.
            enhanced.setAbsoluteStereo(Boolean.parseBoolean(action.attributeValue(ConvertToEnhancedStereoElement.PROPERTY_KEY_ABSOLUTE_STEREO)));
            enhanced.setDefaultNonAbsoluteStereoGroup(action.attributeValue(ConvertToEnhancedStereoElement.PROPERTY_KEY_DEFAULT_NON_ABSOLUTE_STEREO_GROUP, ConvertToEnhancedStereoElement.PROPERTY_VALUE_AND));
        } else if (element instanceof CreateGroupElement) {
            // Each GroupDefinition child gives an abbreviation and a structure read from its text.
            for (Element definition : action.elements("GroupDefinition")) {
                ((CreateGroupElement) element).addGroupData(definition.attributeValue("abbr"), molecule(definition.getText()));
            }
        } else if (element instanceof ExpandElement) {
            // A missing Data attribute means stoichiometry. Any other value, compared ignoring
            // case, becomes custom data.
            String data = action.attributeValue(ExpandElement.PROPERTY_KEY_DATA, ExpandElement.PROPERTY_VALUE_STOICHIOMETRY);
            ExpandElement expand = (ExpandElement) element;
            expand.setCustom(!data.equalsIgnoreCase(ExpandElement.PROPERTY_VALUE_STOICHIOMETRY));
            if (expand.isCustom()) {
                expand.setCustomData(data);
            }
        } else if (element instanceof StripSaltsElement) {
            // Every attribute except ID and Groups is taken as a Strip Salts option, matching
            // StripSaltsElement.store, which writes its options as attributes next to those two.
            for (Attribute option : action.attributes()) {
                if (!option.getName().equals("ID") && !option.getName().equals("Groups")) {
                    ((StripSaltsElement) element).getAction().put(option.getName(), option.getValue());
                }
            }
        }
        return element;
    }

    private static Molecule molecule(String text) {
        try {
            // An IOException is rethrown as IllegalArgumentException, the same exception a
            // malformed configuration gives.
            return MolImporter.importMol(text.trim());
        } catch (IOException e) {
            throw new IllegalArgumentException("Can not read structure: " + text, e);
        }
    }
}
