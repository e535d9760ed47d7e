/*
 * Runs the Standardizer configuration editor in a real frame under a temporary home folder and
 * drives its ConfigBuilderPanel. The tests cover filtering the available actions by tag, showing
 * licence state, composing and reordering a configuration, editing action settings, saving and
 * reopening, and the About dialog. Each test gets a fresh application from start and disposes it
 * in stop. All Swing work goes through ui, modal dialogs are handled with answer, and background
 * loads and saves are awaited until the glass pane hides. The local find matches only showing
 * components, so the editors of unselected actions are never picked up.
 */
package beldetia.alchemist.configbuilder.standardizer;

import static beldetia.alchemist.SwingTestSupport.answer;
import static beldetia.alchemist.SwingTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.SwingTestSupport;
import beldetia.alchemist.SwingTestSupport.UiTask;
import beldetia.alchemist.TemporaryHome;
import beldetia.alchemist.configbuilder.ConfigBuilderPanel;
import beldetia.alchemist.configbuilder.ConfigBuilderPanelFactory;
import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.Clean2DElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.CreateGroupElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.ExpandElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.StripSaltsElement;
import beldetia.marvin.beans.MSketchPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StandardizerConfigBuilderAlchemistTest extends TemporaryHome {

    /**
     * Lists actions with non-default settings. The reopen test writes the loaded configuration
     * back, removes the whitespace between tags and requires this exact text at the end, so the
     * order and spelling of the attributes here must match the writer's output.
     */
    private static final String CONFIGURATION = "<StandardizerConfiguration><Actions>"
            + "<Aromatize ID=\"Aromatize\" Type=\"loose\"/>"
            + "<Clean ID=\"Clean2D\" Dim=\"2\" Type=\"TemplateBased\" Templates=\"C1=CC=CC=C1\\n\"/>"
            + "<ClearStereo ID=\"ClearStereo\" Type=\"DoubleBond\"/>"
            + "<Sgroups ID=\"ContractGroups\" Exclude=\"SRU\" Act=\"Contract\"/>"
            + "<ConvertToEnhancedStereo ID=\"ConvertToEnhancedStereo\" AbsStereo=\"true\" DefaultNonAbsStereoGroup=\"or\"/>"
            + "<CreateGroup ID=\"CreateGroup\"><GroupDefinition abbr=\"Ph\"><![CDATA[*C1=CC=CC=C1]]></GroupDefinition></CreateGroup>"
            + "<Expand ID=\"Expand\" Data=\"COEFF\"/>"
            + "<StripSalts ID=\"StripSalts\" Solvents=\"true\"/>"
            + "<Neutralize ID=\"Neutralize\" Groups=\"reactant1\"/>"
            + "</Actions></StandardizerConfiguration>";

    /**
     * Created anew for each test in start and disposed in stop.
     */
    private StandardizerConfigBuilderAlchemist app;

    private ConfigBuilderPanel panel;

    @BeforeEach
    void start() throws Exception {
        // The panel is looked up only after the frame is shown, since the local find matches
        // showing components only.
        ui(() -> {
            app = new StandardizerConfigBuilderAlchemist();
            app.getApplicationFrame().setVisible(true);
            panel = find(app.getApplicationFrame(), ConfigBuilderPanel.class, p -> true);
        });
        // An empty task queued behind start lets any work the frame queued on the event thread
        // while showing run before the test begins.
        ui(() -> { });
    }

    @AfterEach
    void stop() throws Exception {
        ui(() -> app.getApplicationFrame().dispose());
    }

    /** @return the first showing component of the type in the container that passes the test, or null */
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        // Wraps the caller's test with isShowing, so components of editors that are not currently
        // shown are never matched by any lookup in this class.
        return SwingTestSupport.find(container, type, c -> c.isShowing() && test.test(c));
    }

    /**
     * A button matches by text, by tool tip or by the ending of its icon's description.
     * String.valueOf turns a missing description into the text null, so icons without a
     * description never match names such as up.gif.
     */
    private AbstractButton button(String text) {
        return find(panel, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText())
                || b.getIcon() instanceof ImageIcon && String.valueOf(((ImageIcon) b.getIcon()).getDescription()).endsWith(text));
    }

    /**
     * The first showing JList in the panel holds the available actions.
     */
    private JList<?> leftList() {
        return find(panel, JList.class, l -> true);
    }

    /**
     * The configuration list is the first showing JList other than the left one, so both helpers
     * depend on the order of components in the panel.
     */
    private JList<?> rightList() {
        return find(panel, JList.class, l -> l != leftList());
    }

    /**
     * Reads the element names in model order; an item that is not a ConfigElement makes the cast
     * fail.
     */
    private static List<String> names(JList<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(((ConfigElement) list.getModel().getElementAt(i)).getName());
        }
        return names;
    }

    /** Adds the available actions of the names to the configuration with the Add button. */
    private void add(String... names) {
        // Each name is looked up in the left list as it is currently filtered, so a name that is
        // not shown there gives index -1.
        for (String name : names) {
            leftList().setSelectedIndex(names(leftList()).indexOf(name));
            button("Add >").doClick();
        }
    }

    /** @return a latch that opens when the window is enabled again (the glass pane hides) */
    private CountDownLatch contentEnabled() {
        // The listener is added before the task starts, so a glass pane that hides quickly is
        // still caught; the latch opens on the first hide and ignores later ones.
        CountDownLatch done = new CountDownLatch(1);
        app.getApplicationFrame().getGlassPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                done.countDown();
            }
        });
        return done;
    }

    /** Runs a task that starts a background load or save and waits until the window is enabled again. */
    private void waitForContent(UiTask task) throws Exception {
        CountDownLatch done = contentEnabled();
        ui(task);
        // Waits up to 20 seconds for the background work; the assertion fails the test if the
        // glass pane never hides.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /**
     * Writes the panel's current configuration with the standardizer writer into memory and
     * returns it decoded with the platform's default charset.
     */
    private String written() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        panel.writeConfiguration(new StandardizerConfigurationWriter(out));
        return out.toString();
    }

    @Test
    void listsTheAvailableActionsAndFiltersThemByTag() throws Exception {
        ui(() -> {
            // Eighteen actions are available with no filter; the tag combo box is the first
            // showing combo box in the panel.
            assertEquals(18, leftList().getModel().getSize());
            JComboBox<?> filter = find(panel, JComboBox.class, c -> true);
            assertTrue(Arrays.asList(panel.getTags()).containsAll(List.of("Aromaticity", "Clean", "Groups", "Stereo")));
            filter.setSelectedItem("Groups");
        });
        // The filtered list is checked in a separate event-thread task, queued after the task that
        // changed the filter.
        ui(() -> assertEquals(List.of("Contract Groups", "Create Group", "Expand Groups"), names(leftList())));
    }

    @Test
    void showsTheActionsThatNeedAMissingLicenceGreyedWithTheLicenceInTheirHelp() throws Exception {
        // the licence stand-in refuses every licence; Aromatize needs none
        ui(() -> {
            // Clean 3D is not licensed here, so selecting it shows the no-licence label and
            // appends the licence it requires to its help text.
            leftList().setSelectedIndex(names(leftList()).indexOf("Clean 3D"));
            assertFalse(((ConfigElement) leftList().getSelectedValue()).isLicensed());
            assertNotNull(find(panel, JLabel.class, l -> l.getText().contains("No valid license found")));
            assertNotNull(find(panel, JTextArea.class, a -> a.getText().endsWith("\nThis action requires Standardizer license.")));
            // For a licensed action, the help area shows exactly the element's own help text with
            // nothing appended.
            leftList().setSelectedIndex(names(leftList()).indexOf("Aromatize"));
            assertTrue(((ConfigElement) leftList().getSelectedValue()).isLicensed());
            assertNotNull(find(panel, JTextArea.class, a -> a.getText().equals(((ConfigElement) leftList().getSelectedValue()).getHelpText())));
        });
    }

    @Test
    void composesAConfigurationByAddingRemovingAndMovingActions() throws Exception {
        ui(() -> {
            add("Aromatize", "Clean 3D", "Neutralize");
            assertEquals(List.of("Aromatize", "Clean 3D", "Neutralize"), names(rightList()));
            // Worked order from Aromatize, Clean 3D, Neutralize: moving index 2 up swaps the last
            // two, moving index 0 down swaps the first two, and removing index 2 drops Clean 3D.
            rightList().setSelectedIndex(2);
            button("up.gif").doClick();
            assertEquals(List.of("Aromatize", "Neutralize", "Clean 3D"), names(rightList()));
            rightList().setSelectedIndex(0);
            button("down.gif").doClick();
            assertEquals(List.of("Neutralize", "Aromatize", "Clean 3D"), names(rightList()));
            rightList().setSelectedIndex(2);
            button("< Remove").doClick();
            assertEquals(List.of("Neutralize", "Aromatize"), names(rightList()));
            // With both items selected, Remove opens a modal confirmation, which answer handles
            // below.
            rightList().setSelectionInterval(0, 1);
        });
        // closing the confirmation of removing both with the window's close button removes nothing
        answer(JDialog.class, d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)), () -> button("< Remove").doClick());
        ui(() -> assertEquals(List.of("Neutralize", "Aromatize"), names(rightList())));
    }

    @Test
    void createsAPanelWithoutTheExcludedActionsAndWithFileSupport() throws Exception {
        ui(() -> {
            // The factory gets the names of the actions to exclude and true for file support; 18
            // available actions minus the two excluded leave 16.
            ConfigBuilderPanel excluding = ConfigBuilderPanelFactory.createStandardizerPanel(new String[]{"Tautomerize", "Neutralize"}, true);
            assertTrue(excluding.isFileSupportEnabled());
            assertNotNull(excluding.getProfile());
            // This panel is never shown, so the plain SwingTestSupport.find, which does not check
            // isShowing, is used here.
            List<String> available = names(SwingTestSupport.find(excluding, JList.class));
            assertEquals(16, available.size());
            assertFalse(available.contains("Neutralize"));
        });
    }

    @Test
    void editsTheSettingsOfActionsInTheirEditors() throws Exception {
        ui(() -> {
            // The five actions land at indexes 0 to 4 in this order. getConfiguration returns the
            // elements that the editors below change, so the array reflects every later edit.
            add("Create Group", "Expand", "Strip Salts", "Clean 2D", "Dearomatize");
            ConfigElement[] elements = panel.getConfiguration();

            rightList().setSelectedIndex(0);
            // Importing the default groups fills the Create Group table with 12 groups, among them
            // Ph with a non-empty structure.
            button("Import BeldeTia Default Abbreviation Groups").doClick();
            List<CreateGroupElement.GroupData> groups = ((CreateGroupElement) elements[0]).getGroupList();
            assertEquals(12, groups.size());
            assertTrue(groups.stream().anyMatch(g -> g.getName().equals("Ph") && !g.getStructure().isEmpty()));
            // a selection that takes in the empty row for a new group does not move up
            String last = groups.get(11).getName();
            // The 12 groups sit in rows 0 to 11, so row 12 is the empty row for a new group; group
            // 11 must keep its name.
            find(panel, JTable.class, t -> true).setRowSelectionInterval(11, 12);
            button("Move selected values upwards in the list").doClick();
            assertEquals(last, groups.get(11).getName());

            rightList().setSelectedIndex(1);
            // Switching Expand to Custom shows a text field holding COEFF, and editing that field
            // sets the element's custom data.
            button("Custom").doClick();
            find(panel, JTextField.class, f -> "COEFF".equals(f.getText())).setText("COEFF2");
            assertTrue(((ExpandElement) elements[1]).isCustom());
            assertEquals("COEFF2", ((ExpandElement) elements[1]).getCustomData());

            rightList().setSelectedIndex(2);
            // Ticking the solvents box stores the string true under Solvents in the element's
            // action attributes.
            find(panel, JCheckBox.class, c -> c.getText().startsWith("Remove solvents")).doClick();
            assertEquals("true", ((StripSaltsElement) elements[2]).getAction().get("Solvents"));

            rightList().setSelectedIndex(3);
            // Clean 2D starts as Partial; switching it to TemplateBased leaves the element invalid
            // until a template is added.
            find(panel, JComboBox.class, c -> "Partial".equals(c.getSelectedItem())).setSelectedItem("TemplateBased");
            assertFalse(elements[3].isValid());
            button("Add...").doClick();
            // The template is typed into the sketch pane's text field; the structure has 10 atoms,
            // the count checked after OK.
            find(find(panel, MSketchPane.class, p -> true), JTextField.class, f -> true).setText("c1ccc2ccccc2c1");
            button("OK").doClick();
            assertEquals(1, ((Clean2DElement) elements[3]).getTemplateMoleculeCount());
            assertEquals(10, ((Clean2DElement) elements[3]).getTemplateMoleculeList().get(0).getAtomCount());
            assertTrue(elements[3].isValid());

            rightList().setSelectedIndex(4);
            // Dearomatize has no settings, so its editor shows only an explanatory label.
            assertNotNull(find(panel, JLabel.class, l -> l.getText().contains("No further configuration is needed")));
        });
    }

    @Test
    void savesTheConfigurationAsXmlAndNewClearsIt() throws Exception {
        // The file lies in the temporary home folder that TemporaryHome sets for this test.
        File file = new File(dir, "config.xml");
        ui(() -> add("Aromatize", "Expand"));
        // The latch is created before Save As starts, so the glass pane hiding when the background
        // save finishes cannot be missed.
        CountDownLatch saved = contentEnabled();
        // The chooser is given the target file and approved, so Save As writes there without any
        // input from a user.
        answer(JFileChooser.class, chooser -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }, () -> app.getGuiModule().getActions().getAction("saveDocumentAs").actionPerformed(null));
        assertTrue(saved.await(20, TimeUnit.SECONDS));
        String xml = Files.readString(file.toPath());
        // Default settings are written out explicitly: Aromatize with type general and Expand with
        // data Stoichiometry.
        assertTrue(xml.contains("<Aromatize ID=\"Aromatize\" Type=\"general\"/>"), xml);
        assertTrue(xml.contains("<Expand ID=\"Expand\" Data=\"Stoichiometry\"/>"), xml);

        ui(() -> {
            // New Document leaves the configuration with no elements.
            app.getGuiModule().getActions().getAction("newDocument").actionPerformed(null);
            assertEquals(0, panel.getConfiguration().length);
        });
    }

    @Test
    void opensASavedConfigurationWithTheSameSettings() throws Exception {
        File file = new File(dir, "config.xml");
        Files.writeString(file.toPath(), CONFIGURATION);
        // Opening runs in the background, so the list is checked only after the glass pane hides.
        waitForContent(() -> app.openDocumentActionHandler(file.getPath()));
        ui(() -> assertEquals(List.of("Aromatize", "Clean 2D", "Clear Stereo", "Contract Groups", "Convert to Enhanced Stereo",
                "Create Group", "Expand", "Strip Salts", "Neutralize"), names(rightList())));
        // Whitespace between tags is removed and only the end is compared, so any text the writer
        // puts before the root element does not matter.
        String written = written().replaceAll(">\\s+<", "><").trim();
        assertTrue(written.endsWith(CONFIGURATION), written);
    }

    @Test
    void showsTheAboutDialog() throws Exception {
        // the licence manager is tested in MarvinBasedAlchemistApplicationTest; the About dialog is modal
        List<String> seen = new ArrayList<>();
        // answer handles only the first dialog that opens. That dialog is always disposed, but its
        // title is recorded only if it carries the Standardizer Editor label, so a count of one
        // shows the first dialog was the About box.
        answer(JDialog.class, d -> {
            if (find(d, JLabel.class, l -> "Standardizer Editor".equals(l.getText())) != null) {
                seen.add(d.getTitle());
            }
            d.dispose();
        }, () -> app.getGuiModule().getActions().getAction("about").actionPerformed(null));
        assertEquals(1, seen.size());
    }
}
