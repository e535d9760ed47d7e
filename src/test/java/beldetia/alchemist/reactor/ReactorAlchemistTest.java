package beldetia.alchemist.reactor;

import static beldetia.alchemist.SwingTestSupport.answer;
import static beldetia.alchemist.SwingTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.SwingTestSupport;
import beldetia.alchemist.TemporaryHome;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.beans.MSketchPane;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the reaction wizard end to end with a reaction file, reactant lists and output files in the
 * temporary home.
 */
class ReactorAlchemistTest extends TemporaryHome {

    /**
     * A mapped amide-forming reaction. The atom maps tie reactant atoms to product atoms, which
     * the reversed run relies on.
     */
    private static final String AMIDE = "[C:1](=[O:2])[OH:3].[N:4]>>[C:1](=[O:2])[N:4]";

    private ReactorAlchemistController wizard;

    @BeforeEach
    void writeFilesAndStart() throws Exception {
        Molecule reaction = MolImporter.importMol(AMIDE);
        reaction.setProperty("NAME", "Amide coupling");
        reaction.setProperty("Synthesis Code", "R1");
        // Written as mrv so the NAME and Synthesis Code properties are kept for the wizard.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "reactions.mrv"))) {
            MolExporter exporter = new MolExporter(out, "mrv");
            exporter.write(reaction);
            exporter.close();
        }
        // Two acids and two amines: sequential runs give 2 products, combinatorial runs give 2 × 2
        // = 4.
        Files.writeString(dir.toPath().resolve("acids.smi"), "CC(=O)O\nOC(=O)c1ccccc1\n");
        Files.writeString(dir.toPath().resolve("amines.smi"), "NCC\nNC1CCCCC1\n");
        ui(this::start);
    }

    private void start() {
        wizard = new ReactorAlchemistController();
        wizard.getAlchemist().getApplicationFrame().setVisible(true);
    }

    @AfterEach
    void stop() throws Exception {
        ui(() -> wizard.getAlchemist().getApplicationFrame().dispose());
    }

    /** @return the first component of the type in the wizard's window that passes the test, or null */
    private <T extends Component> T find(Class<T> type, Predicate<T> test) {
        // Unlike the Standardizer test's find, this one does not require the component to be
        // showing.
        return SwingTestSupport.find(wizard.getAlchemist().getApplicationFrame(), type, test);
    }

    private void click(String text) throws Exception {
        ui(() -> find(JButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** Opens the reaction file; the list is read twice (open, then file combo), on the event thread. */
    private ReactorInputPanel openReactions() throws Exception {
        ReactorInputPanel page = find(ReactorInputPanel.class, p -> true);
        CountDownLatch read = new CountDownLatch(2);
        AtomicBoolean offEventThread = new AtomicBoolean();
        page.getNotifier().addPropertyChangeListener(ReactorInputPanel.PROPERTY_KEY_PANEL_STATE, e -> {
            // Any notification from another thread is recorded and fails the assertion below.
            if (!SwingUtilities.isEventDispatchThread()) {
                offEventThread.set(true);
            }
            if (ReactorInputPanel.PANEL_NORMAL.equals(e.getNewValue())) {
                read.countDown();
            }
        });
        ui(() -> page.setReactionFilePath(new File(dir, "reactions.mrv").getPath()));
        assertTrue(read.await(20, TimeUnit.SECONDS));
        assertFalse(offEventThread.get());
        return page;
    }

    private void loadReactants(int tab, String file) throws Exception {
        // The reactant tabs are recognized by a reactant panel in the first tab.
        JTabbedPane tabs = find(JTabbedPane.class, t -> t.getComponentAt(0) instanceof ReactorReactantPanel);
        ReactorReactantPanel panel = (ReactorReactantPanel) tabs.getComponentAt(tab);
        CountDownLatch loaded = new CountDownLatch(1);
        // Any loading-state notification opens the latch, not only the end of loading.
        panel.getNotifier().addPropertyChangeListener("LoadingStateChanged", e -> loaded.countDown());
        AbstractButton open = SwingTestSupport.find(panel, AbstractButton.class, b -> "Open molecule file".equals(b.getToolTipText()));
        answer(JFileChooser.class, chooser -> {
            chooser.setSelectedFile(new File(dir, file));
            chooser.approveSelection();
        }, open::doClick);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
    }

    private void output(String file, String combination) throws Exception {
        answer(JFileChooser.class, chooser -> {
            for (FileFilter filter : chooser.getChoosableFileFilters()) {
                // SDF output is picked by the filter's description.
                if (filter.getDescription().startsWith("MDL SDfile")) {
                    chooser.setFileFilter(filter);
                }
            }
            chooser.setSelectedFile(new File(dir, file));
            chooser.approveSelection();
        }, () -> find(JButton.class, b -> "Browse...".equals(b.getText())).doClick());
        // The combination combo is recognized by its first item, "Sequential".
        ui(() -> find(JComboBox.class, c -> "Sequential".equals(c.getItemAt(0))).setSelectedItem(combination));
    }

    /** Presses Finish, answers Yes to overwriting, waits until the run has ended. */
    private void finish() throws Exception {
        JButton finish = find(JButton.class, b -> "Finish".equals(b.getText()));
        // Cancel is enabled again when a run ends, so its enabled change marks the end. The
        // listener is added before Finish is pressed.
        JButton cancel = SwingTestSupport.find(finish.getParent(), JButton.class, b -> "Cancel".equals(b.getText()));
        CountDownLatch ended = new CountDownLatch(1);
        cancel.addPropertyChangeListener("enabled", e -> {
            if (Boolean.TRUE.equals(e.getNewValue())) {
                ended.countDown();
            }
        });
        answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION), finish::doClick);
        assertTrue(ended.await(60, TimeUnit.SECONDS));
    }

    private List<String> read(String file) throws Exception {
        List<String> records = new ArrayList<>();
        MolImporter importer = new MolImporter(new File(dir, file), "");
        for (Molecule m = importer.read(); m != null; m = importer.read()) {
            String code = m.getProperty("Synthesis Code");
            records.add(MolExporter.exportToFormat(m, "smiles") + (code == null ? "" : " " + code));
        }
        importer.close();
        return records;
    }

    @Test
    void sequentialThenCombinatorialRunsWriteTheAmides() throws Exception {
        openReactions();
        click("Next >");
        loadReactants(0, "acids.smi");
        loadReactants(1, "amines.smi");
        click("Next >");
        output("products.sdf", "Sequential");
        ReactorOptionsPanel options = find(ReactorOptionsPanel.class, p -> true);
        assertEquals("Synthesis code", options.getSchemaSynthesisCodeFieldCombo().getSelectedItem());
        ui(() -> {
            // Turns on generated synthesis codes. They are built from the reaction name, taken
            // from the Name field, plus each reactant's file, reactant number and record number,
            // as the expected records show.
            options.getGenerateSynthesisCodeCheck().doClick();
            options.getSchemaSynthesisCodeFieldCombo().setSelectedItem("Name");
        });
        click("Next >");
        finish();
        // Sequential pairs the first acid with the first amine, and the second with the second.
        assertEquals(List.of("CC(=O)NCC Amide coupling acids.smi1#1 amines.smi2#1",
                "C(=O)(C1=CC=CC=C1)NC2CCCCC2 Amide coupling acids.smi1#2 amines.smi2#2"), read("products.sdf"));

        click("< Back");
        // Turned off again, so the combinatorial records carry no synthesis code.
        ui(options.getGenerateSynthesisCodeCheck()::doClick);
        output("products.sdf", "Combinatorial");
        click("Next >");
        // closing the overwrite question keeps the file
        String sequential = Files.readString(dir.toPath().resolve("products.sdf"));
        JButton finish = find(JButton.class, b -> "Finish".equals(b.getText()));
        answer(JOptionPane.class, pane -> {
            Window dialog = SwingUtilities.getWindowAncestor(pane);
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        }, finish::doClick);
        // Closing the overwrite question cancels the run: Finish stays enabled and the file is
        // unchanged.
        assertTrue(finish.isEnabled());
        assertEquals(sequential, Files.readString(dir.toPath().resolve("products.sdf")));
        finish();
        // Combinatorial gives every acid with every amine, with the acids in the outer loop.
        assertEquals(List.of("CC(=O)NCC", "CC(=O)NC1CCCCC1", "C(=O)(C1=CC=CC=C1)NCC", "C(=O)(C1=CC=CC=C1)NC2CCCCC2"),
                read("products.sdf"));
    }

    @Test
    void reversedRunSplitsTheAmide() throws Exception {
        Files.writeString(dir.toPath().resolve("amides.smi"), "CC(=O)NCC\n");
        openReactions();
        ui(() -> find(JCheckBox.class, c -> "Reverse direction".equals(c.getText())).setSelected(true));
        click("Next >");
        loadReactants(0, "amides.smi");
        click("Next >");
        output("split.sdf", "Sequential");
        click("Next >");
        finish();
        // The reversed reaction splits the single amide into its acid and its amine.
        assertEquals(List.of("CC(=O)O", "NCC"), read("split.sdf"));
    }

    @Test
    void drawnReactionIsTheSelectedReaction() throws Exception {
        ReactorInputPanel page = find(ReactorInputPanel.class, p -> true);
        ui(() -> {
            // Double click (click count 2) at (5,5) on the reaction list.
            page.lstReactions.dispatchEvent(new MouseEvent(page.lstReactions, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false,
                    MouseEvent.BUTTON1));
            SwingTestSupport.find(find(MSketchPane.class, p -> true), JTextField.class).setText(AMIDE);
            SwingTestSupport.find(page, JButton.class, b -> "Accept".equals(b.getText())).doClick();
            page.lstReactions.setSelectedIndex(0);
        });
        click("Next >");
        JTabbedPane tabs = find(JTabbedPane.class, t -> t.getComponentAt(0) instanceof ReactorReactantPanel);
        // The drawn reaction has two reactants, hence two reactant tabs.
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    void cancelKeepsTheReactionFileForTheNextStart() throws Exception {
        openReactions();
        click("Next >");
        ui(() -> {
            // The restart uses the same temporary home, so the reaction file chosen before
            // cancelling is read back.
            wizard.cancelPressed();
            wizard.getAlchemist().getApplicationFrame().dispose();
            start();
        });
        ReactorInputPanel page = find(ReactorInputPanel.class, p -> true);
        assertEquals(new File(dir, "reactions.mrv").getPath(), page.getReactionFilePath());
        assertEquals("Amide coupling", page.lstReactions.getModel().getElementAt(0).toString());
    }
}
