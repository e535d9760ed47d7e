package beldetia.alchemist.reactor.reactioneditor.ide;

import static beldetia.alchemist.SwingTestSupport.answer;
import static beldetia.alchemist.SwingTestSupport.find;
import static beldetia.alchemist.SwingTestSupport.ui;
import static beldetia.alchemist.SwingTestSupport.uiThenQueued;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.SwingTestSupport.UiTask;
import beldetia.alchemist.TemporaryHome;
import beldetia.alchemist.utils.AlchemistInnerDialog;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.reaction.tester.ReactionExampleTester;
import beldetia.struc.Molecule;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReactionEditorApplicationTest extends TemporaryHome {

    private static final String AMIDE = "[C:1](=[O:2])[OH:3].[N:4]>>[C:1](=[O:2])[N:4]";

    private ReactionEditorApplication app;

    @BeforeEach
    void start() throws Exception {
        ui(() -> {
            // exit() is overridden with an empty body, so the exitProgram action in the last test
            // skips it; the frame is still disposed, as checked there.
            app = new ReactionEditorApplication() {
                @Override
                protected void exit() {
                }
            };
            app.getApplicationFrame().setVisible(true);
        });
    }

    @AfterEach
    void stop() throws Exception {
        ui(() -> app.getApplicationFrame().dispose());
    }

    /** Types the structure into the open sketch dialog and accepts it. */
    private void sketch(String smiles) {
        find(app.getSketchDialog(), JTextField.class).setText(smiles);
        accept(app.getSketchDialog());
    }

    /** Clicks the first button below an inner dialog's content (Accept). */
    private static void accept(AlchemistInnerDialog dialog) {
        // Depends on layout order: child 1 of the content pane's parent must be the button row,
        // and its first button must be Accept.
        find((Container) dialog.getContentPane().getParent().getComponent(1), JButton.class).doClick();
    }

    /** Runs the task (on the test thread) and waits until the example list has (re)loaded the selected scheme's examples. */
    private void examplesLoaded(UiTask task) throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        JList<?> list = ComponentFactory.getExampleList(app);
        // The listener is added before the task runs, so a quick end of loading cannot be missed.
        // It is never removed, so listeners from earlier calls only count down latches that are no
        // longer used.
        list.addPropertyChangeListener(ComponentFactory.PROPERTY_KEY_DATA_IS_LOADING, e -> {
            if (Boolean.FALSE.equals(e.getNewValue())) {
                loaded.countDown();
            }
        });
        task.run();
        // Fails the test if loading has not ended within 20 seconds.
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        ui(() -> { });
    }

    private String[] testMarks() {
        // One mark per example: "" means the example passed, anything else is its failure message.
        return (String[]) ComponentFactory.getExampleList(app).getClientProperty(ComponentFactory.PROPERTY_KEY_TEST_RESULTS);
    }

    @Test
    void newLibraryIsSavedAndReopenedWithItsSchemesExamplesAndProperties() throws Exception {
        ui(() -> {
            app.getGuiModule().getActions().getAction("newDocument").actionPerformed(null);
            app.getGuiModule().getActions().getAction("addSchema").actionPerformed(null);
            app.editSelectedSchema();
            sketch(AMIDE);
        });
        ui(() -> {
            assertTrue(app.getGuiModule().getActions().getAction("addExample").isEnabled());
            app.getGuiModule().getActions().getAction("addExample").actionPerformed(null);
            sketch("CC(=O)O.NCC>>CC(=O)NCC");
            JTable properties = ComponentFactory.getSchemaPropertyEditorTable(app);
            app.addSchemaProperty();
            // Row 0 holds NAME, so the property just added is in row 1.
            properties.setValueAt("AUTHOR", 1, 0);
            properties.setValueAt("Curie", 1, 1);
        });
        File file = new File(dir, "library.mrv");
        // the window is disabled while the library is written (listened to once the earlier events are handled)
        CountDownLatch saved = new CountDownLatch(1);
        // The listener is added on the event thread after the edits above, and the latch drops
        // when the glass pane is hidden, which marks the end of writing.
        ui(() -> app.getApplicationFrame().getGlassPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                saved.countDown();
            }
        }));
        answer(JFileChooser.class, chooser -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }, () -> app.getGuiModule().getActions().getAction("saveDocumentAs").actionPerformed(null));
        assertTrue(saved.await(20, TimeUnit.SECONDS));

        // the Reaction Editor's reader and example tester read the same library
        Molecule read = new MolImporter(file, "").read();
        assertEquals("Curie", read.getProperty("AUTHOR"));
        assertTrue(ReactionExampleTester.testReactionExamples(read, false).contains("1 of 1 examples passed"));

        ui(() -> app.getGuiModule().getActions().getAction("newDocument").actionPerformed(null));
        assertEquals(0, ComponentFactory.getReactionTable(app).getRowCount());
        // the schemes read in the background reach the table on the event thread
        List<Boolean> onEventThread = new ArrayList<>();
        ui(() -> ComponentFactory.getReactionTable(app).getModel()
                .addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread())));
        examplesLoaded(() -> answer(JFileChooser.class, chooser -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }, () -> app.getGuiModule().getActions().getAction("openDocument").actionPerformed(null)));
        ui(() -> {
            assertEquals(List.of(true), onEventThread);
            assertEquals(1, ComponentFactory.getReactionTable(app).getRowCount());
            // Both sides go through the same SMILES export, so only the structure is compared and
            // not the object form.
            assertEquals(MolExporter.exportToFormat(MolImporter.importMol(AMIDE), "smiles"),
                    MolExporter.exportToFormat(app.getSelectedSchema(), "smiles"));
            assertEquals("Curie", ComponentFactory.getSchemaPropertyEditorTable(app).getValueAt(1, 1));
            assertEquals(1, ComponentFactory.getExampleList(app).getModel().getSize());
            assertEquals("", testMarks()[0]);
        });
    }

    @Test
    void schemesAreAddedEditedRenamedMovedAndRemoved() throws Exception {
        // the scheme is removed while its examples load: the example list still ends loading
        examplesLoaded(() -> ui(() -> {
            JTable schemes = ComponentFactory.getReactionTable(app);
            app.addSchema();
            app.editSelectedSchema();
            sketch(AMIDE);
            // Renaming goes through the cell editor, and stopCellEditing commits the typed name.
            schemes.editCellAt(0, 0);
            ((JTextField) schemes.getEditorComponent()).setText("Amide coupling");
            schemes.getCellEditor().stopCellEditing();
            app.editSelectedSchema();
            sketch("CC(=O"); // unreadable text leaves the scheme as it was
            app.addSchema();
            // A newly added scheme is named "New Reaction".
            assertEquals("New Reaction", app.getSelectedSchema().getProperty("NAME"));
            app.moveSchemaDownwards();
            assertEquals(1, schemes.getSelectedRow());
            schemes.getSelectionModel().setSelectionInterval(0, 0);
            assertEquals("Amide coupling", app.getSelectedSchema().getProperty("NAME"));
            assertTrue(app.getSelectedSchema().isReaction());
            // Removes the selected Amide coupling, which leaves the new scheme as the only row.
            app.removeSchema();
            assertEquals(1, schemes.getRowCount());
            assertEquals("New Reaction", ((Molecule) schemes.getValueAt(0, 0)).getProperty("NAME"));
        }));
    }

    @Test
    void examplesAreTestedAgainstTheirSchemeAndAFailureFollowsItsExample() throws Exception {
        ui(() -> {
            app.addSchema();
            app.editSelectedSchema();
            sketch(AMIDE);
            app.addExample();
            sketch("CC(=O)O.NCC>>CC(=O)NCC");
            app.addExample();
            // An ester product where the scheme gives an amide, so this example's mark is the
            // failure message.
            sketch("CC(=O)O.NCC>>CC(=O)OCC");
            assertEquals("", testMarks()[0]);
            assertEquals("This example is not working!", testMarks()[1]);
            // Marks move with their examples, so the failure now shows at index 0.
            app.moveExampleUpwards();
            assertEquals("This example is not working!", testMarks()[0]);
            assertEquals("", testMarks()[1]);
            app.editSelectedExample();
            // The selected, failing example is replaced by a passing amide, which clears its mark.
            sketch("CC(=O)O.NCCC>>CC(=O)NCCC");
            assertEquals("", testMarks()[0]);
        });
        // the example list widened while it shows the second example keeps its cells as high as the visible list
        JList<?> examples = ComponentFactory.getExampleList(app);
        // Tab 1 holds the example list.
        uiThenQueued(() -> find(app.getApplicationFrame().getContentPane(), JTabbedPane.class).setSelectedIndex(1));
        ui(() -> {
            examples.setSelectedIndex(1);
            examples.ensureIndexIsVisible(1);
            examples.setSize(examples.getWidth() + 100, examples.getHeight());
        });
        ui(() -> {
            // Each cell is as high as the visible list, so one example fills the view after
            // widening by 100 pixels.
            assertEquals(examples.getVisibleRect().height, examples.getFixedCellHeight());
            app.removeExample();
            assertEquals(1, ComponentFactory.getExampleList(app).getModel().getSize());
        });
    }

    @Test
    void propertiesAreAddedMovedRemovedAndEditedInTheDialog() throws Exception {
        ui(() -> {
            app.addSchema();
            JTable properties = ComponentFactory.getSchemaPropertyEditorTable(app);
            app.addSchemaProperty();
            app.addSchemaProperty();
            // Row 0 is NAME and the two added properties are rows 1 and 2; row 2 is named, then
            // moved up to row 1.
            properties.setValueAt("REACTIVITY", 2, 0);
            properties.getSelectionModel().setSelectionInterval(2, 2);
            app.moveSchemaPropertyUpwards();
            assertEquals("REACTIVITY", properties.getValueAt(1, 0));
            properties.getSelectionModel().setSelectionInterval(1, 1);
            // The dialog edits the value of the selected row (row 1, REACTIVITY); the multi-line
            // text must be stored unchanged.
            app.getPropertyEditorDialog().initializeEditor(ReactionEditorApplication.PROPERTY_VALUE_SCHEMA);
            find(app.getPropertyEditorDialog(), JTextPane.class).setText("charge(ratom(1)) <= 0\nand true");
            accept(app.getPropertyEditorDialog());
            assertEquals("charge(ratom(1)) <= 0\nand true", app.getSelectedSchema().getProperty("REACTIVITY"));
            properties.getSelectionModel().setSelectionInterval(2, 2);
            // Row 2 is now the unnamed property, so only NAME and REACTIVITY remain.
            app.removeSchemaProperty();
            assertEquals(List.of("NAME", "REACTIVITY"), keys(app.getSelectedSchema()));
        });
    }

    private static List<String> keys(Molecule m) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < m.getPropertyCount(); i++) {
            keys.add(m.getPropertyKey(i));
        }
        // Examples are stored under the EXAMPLE key and are not part of this check; List.remove
        // drops only the first match and does nothing if the key is absent.
        keys.remove("EXAMPLE");
        return keys;
    }

    @Test
    void aboutIsShownAndExitKeepsTheSketcherSettings() throws Exception {
        List<String> names = new ArrayList<>();
        answer(JEditorPane.class, link -> {
            Window about = SwingUtilities.getWindowAncestor(link);
            // Only a window with a "Reaction Editor" label counts. Disposing it lets the modal
            // about action return.
            if (find(about, JLabel.class, l -> "Reaction Editor".equals(l.getText())) != null) {
                names.add(((JDialog) about).getTitle());
            }
            about.dispose();
        }, () -> app.getGuiModule().getActions().getAction("about").actionPerformed(null));
        assertEquals(List.of("About Reaction Editor"), names);
        ui(() -> {
            app.getGuiModule().getActions().getAction("exitProgram").actionPerformed(null);
            assertFalse(app.getApplicationFrame().isDisplayable());
        });
        // Leaving the program must have written the sketcher settings, including the checker
        // config file name.
        assertTrue(Files.readString(new File(dir, ".beldetia/ReactionEditorApplication_Marvin.properties").toPath())
                .contains("checkerConfigFileName=ReactionEditorApplication_MarvinSketch_checkerconfig.xml"));
    }
}
