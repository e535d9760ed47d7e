/*
 * Tests how the standardizer configuration reader turns an Actions list into configuration
 * elements. It covers filtering by group, defaults for an element without an ID, and keeping an
 * unknown action so the writer can emit it again. It also covers the errors raised for blank,
 * malformed or foreign XML.
 */
package beldetia.alchemist.configbuilder.standardizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.configbuilder.ConfigBuilderPanelFactory;
import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.alchemist.configbuilder.ConfigElementFactory;
import beldetia.alchemist.configbuilder.standardizer.configelements.ClearStereoElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StandardizerConfigurationReaderTest {

    /**
     * One factory, built from the default standardizer element configuration, serves every reader
     * in these tests.
     */
    private static final ConfigElementFactory FACTORY = new ConfigElementFactory(ConfigBuilderPanelFactory.DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH);

    private static StandardizerConfigurationReader reader(String actions) {
        // Empty actions stand for an input of only whitespace, not for an empty Actions list.
        String xml = actions.isEmpty() ? " \n" : "<StandardizerConfiguration><Actions>" + actions + "</Actions></StandardizerConfiguration>";
        return new StandardizerConfigurationReader(FACTORY, new ByteArrayInputStream(xml.getBytes()));
    }

    private static List<String> ids(ConfigElement[] elements) {
        return Arrays.stream(elements).map(ConfigElement::getId).collect(Collectors.toList());
    }

    @Test
    void readsOnlyTheElementsOfTheGroupsAskedFor() throws Exception {
        String actions = "<Aromatize ID=\"Aromatize\" Type=\"basic\"/><Neutralize ID=\"Neutralize\" Groups=\"reactant1,reactant2\"/>"
                + "<Expand ID=\"Expand\" Groups=\"reactant2\"/>";
        // Asking for the empty group picks Aromatize, which has no Groups attribute, and
        // Neutralize, through reactant1. Expand is left out because its only group is reactant2.
        assertEquals(List.of("Aromatize", "Neutralize"), ids(reader(actions).readConfiguration(new String[]{"", "reactant1"})));
        assertEquals(List.of("Neutralize", "Expand"), ids(reader(actions).readConfiguration(new String[]{"reactant2"})));
        // Without a group argument every action is read.
        assertEquals(3, reader(actions).readConfiguration().length);
    }

    @Test
    void takesTheTagForAMissingIdAndKeepsAnUnknownAction() throws Exception {
        ConfigElement[] elements = reader("<ClearStereo/><Mystery ID=\"Mystery\"/>").readConfiguration();
        // ClearStereo has no ID here, and all three of its stereo flags come out true.
        ClearStereoElement clear = (ClearStereoElement) elements[0];
        assertTrue(clear.isTetrahedral() && clear.isDoubleBond() && clear.isSingleUpOrDownBond());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The unknown Mystery action is written back exactly as it was read.
        new StandardizerConfigurationWriter(out).writeConfiguration(new ConfigElement[]{elements[1]});
        assertTrue(out.toString().contains("<Mystery ID=\"Mystery\"/>"), out.toString());
    }

    @Test
    void readsNothingFromBlankInputAndRejectsMalformedInputAndOtherXml() {
        assertEquals(0, reader("").readConfiguration().length);
        // An unclosed tag is malformed and raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> reader("<Aromatize>").readConfiguration());
        // Well-formed XML whose root is not a standardizer configuration is refused with this
        // message prefix.
        IllegalArgumentException other = assertThrows(IllegalArgumentException.class, () -> new StandardizerConfigurationReader(FACTORY,
                new ByteArrayInputStream("<catalog><book/></catalog>".getBytes())).readConfiguration());
        assertTrue(other.getMessage().startsWith("Not a Standardizer configuration"), other.getMessage());
    }
}
