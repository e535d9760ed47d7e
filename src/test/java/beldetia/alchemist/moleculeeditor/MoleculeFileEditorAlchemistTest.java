/*
 * Drives the molecule file editor application through its Swing frame. The tests open SDF and
 * SMILES files, add, edit and remove molecules with apply and discard, save in place and with Save
 * As, survive a failed save, and keep the grid size across a restart. Loading and saving end with
 * the editor's LoadingStateChanged property turning false. So each step that loads registers a
 * latch first, triggers the work through ui, and then waits on the latch. Dialogs are answered
 * through answer, and each test disposes its frame at the end.
 */
package beldetia.alchemist.moleculeeditor;

import static beldetia.alchemist.SwingTestSupport.answer;
import static beldetia.alchemist.SwingTestSupport.find;
import static beldetia.alchemist.SwingTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.SwingTestSupport.UiTask;
import beldetia.alchemist.TemporaryHome;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;

/**
 * Files are created under dir, which comes from TemporaryHome.
 */
class MoleculeFileEditorAlchemistTest extends TemporaryHome {

    private static MoleculeFileEditorAlchemist start() throws Exception {
        // A one-element array lets the lambda hand back the application built on the event thread.
        MoleculeFileEditorAlchemist[] app = new MoleculeFileEditorAlchemist[1];
        ui(() -> {
            app[0] = new MoleculeFileEditorAlchemist();
            app[0].getApplicationFrame().setVisible(true);
        });
        return app[0];
    }

    /** @return a latch that opens when the editor has (re)loaded its molecules */
    private static CountDownLatch loading(MoleculeFileEditorAlchemist app) {
        // The latch opens on the first change of LoadingStateChanged to false, which marks the end
        // of a load. The listener stays registered afterwards.
        CountDownLatch loaded = new CountDownLatch(1);
        app.getEditor().addPropertyChangeListener("LoadingStateChanged", e -> {
            if (Boolean.FALSE.equals(e.getNewValue())) {
                loaded.countDown();
            }
        });
        return loaded;
    }

    /** Waits until the molecules are in the grid. */
    private static void await(CountDownLatch loaded) throws Exception {
        // Twenty seconds is the limit for a load. The empty ui task then waits for a pass through
        // the event thread, so the grid shows the new molecules before the caller reads it.
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        ui(() -> {});
    }

    /** Runs a task that (re)loads the editor and waits until the molecules are in the grid. */
    private static void load(MoleculeFileEditorAlchemist app, UiTask task) throws Exception {
        // The listener is added before the task runs, so the end of a load that finishes quickly
        // is not missed.
        CountDownLatch loaded = loading(app);
        ui(task);
        await(loaded);
    }

    private File sdf(String... smilesAndNames) throws Exception {
        // Arguments come in SMILES and name pairs, each written as one SDF record with its NAME
        // property. An odd count fails when it reaches the missing last name.
        File file = File.createTempFile("mols", ".sdf", dir);
        MolExporter exporter = new MolExporter(new FileOutputStream(file), "sdf");
        for (int i = 0; i < smilesAndNames.length; i += 2) {
            Molecule m = MolImporter.importMol(smilesAndNames[i]);
            m.setProperty("NAME", smilesAndNames[i + 1]);
            exporter.write(m);
        }
        exporter.close();
        return file;
    }

    private static String smiles(Object m) throws Exception {
        // Molecules and SMILES strings alike are exported to SMILES, so that values from different
        // sources are compared in the same exported form.
        return MolExporter.exportToFormat(m instanceof Molecule ? (Molecule) m : MolImporter.importMol((String) m), "smiles");
    }

    private static List<String> read(File file) throws Exception {
        List<String> result = new ArrayList<>();
        MolImporter importer = new MolImporter(file, "");
        // read returns null once the file has no more records.
        for (Molecule m = importer.read(); m != null; m = importer.read()) {
            result.add(smiles(m));
        }
        return result;
    }

    @Test
    void opensSdfAndSmilesFilesIntoTheGrid() throws Exception {
        MoleculeFileEditorAlchemist app = start();
        File sdf = sdf("CCO", "ethanol", "c1ccccc1", "benzene", "CC(=O)O", "acetic acid", "CCN", "ethylamine");
        load(app, () -> app.openDocumentActionHandler(sdf.getPath()));
        JTable grid = find(app.getEditor(), JTable.class);
        assertEquals(4, app.getEditor().getMoleculeCount());
        assertEquals("ethanol", ((Molecule) grid.getValueAt(0, 0)).getProperty("NAME"));
        // Rows follow file order, so row 2 holds the third record, acetic acid.
        assertEquals("acetic acid", ((Molecule) grid.getValueAt(2, 0)).getProperty("NAME"));

        File smi = new File(dir, "mols.smi");
        Files.writeString(smi.toPath(), "CCO\nc1ccccc1\n");
        load(app, () -> app.openDocumentActionHandler(smi.getPath()));
        assertEquals(2, app.getEditor().getMoleculeCount());
        assertEquals(smiles("c1ccccc1"), smiles(grid.getValueAt(1, 0)));
        // A cell past the last molecule holds null.
        assertNull(grid.getValueAt(2, 0));
        app.getApplicationFrame().dispose();
    }

    @Test
    void addsEditsAndRemovesMoleculesWithApplyAndDiscard() throws Exception {
        MoleculeFileEditorAlchemist app = start();
        File sdf = sdf("CCO", "ethanol", "c1ccccc1", "benzene");
        load(app, () -> app.openDocumentActionHandler(sdf.getPath()));
        ui(() -> {
            JTable grid = find(app.getEditor(), JTable.class);
            JTextField sketch = find(app.getEditor(), JTextField.class);
            app.addMolecule();
            sketch.setText("CCN");
            app.applyChanges();
            app.addMolecule();
            sketch.setText("CCCC");
            // Discard drops the CCCC molecule being added, so only CCN joins the two molecules
            // read from the file, at index 2.
            app.discardChanges();
            assertEquals(3, app.getEditor().getMoleculeCount());
            assertEquals(smiles("CCN"), smiles(app.getEditor().getMolecules()[2]));

            grid.changeSelection(0, 0, false, false);
            app.editMolecule();
            sketch.setText("CCCO");
            app.applyChanges();
            Molecule edited = app.getEditor().getMolecules()[0];
            assertEquals(smiles("CCCO"), smiles(edited));
            // Editing replaces the structure but keeps the NAME the molecule already had.
            assertEquals("ethanol", edited.getProperty("NAME"));

            grid.changeSelection(1, 0, false, false);
            // Removing the selected row 1, benzene, moves CCN up to index 1.
            app.removeMolecule();
            assertEquals(2, app.getEditor().getMoleculeCount());
            assertEquals(smiles("CCN"), smiles(app.getEditor().getMolecules()[1]));
        });
        app.getApplicationFrame().dispose();
    }

    @Test
    void savesAndSavesAsInAChosenFormat() throws Exception {
        MoleculeFileEditorAlchemist app = start();
        File sdf = sdf("CCO", "ethanol");
        load(app, () -> app.openDocumentActionHandler(sdf.getPath()));
        ui(() -> {
            app.addMolecule();
            find(app.getEditor(), JTextField.class).setText("CCN");
            app.applyChanges();
        });
        // Saving makes the editor reload, so it is awaited like a load.
        load(app, () -> app.getGuiModule().getActions().getAction("saveDocument").actionPerformed(null));
        assertEquals(List.of(smiles("CCO"), smiles("CCN")), read(sdf));

        // Save As: choose the SMILES format and a file name in the save dialog
        CountDownLatch saved = loading(app);
        answer(JFileChooser.class, chooser -> {
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                if (f instanceof MolFileFilter && "smiles".equals(((MolFileFilter) f).getFormat())) {
                    chooser.setFileFilter(f);
                }
            }
            // The file is named without an extension, and it is read back below as saved.smiles
            // after the SMILES filter was chosen.
            chooser.setSelectedFile(new File(dir, "saved"));
            chooser.approveSelection();
        }, () -> app.getGuiModule().getActions().getAction("saveDocumentAs").actionPerformed(null));
        await(saved);
        assertEquals(List.of(smiles("CCO"), smiles("CCN")), read(new File(dir, "saved.smiles")));
        // Both molecules stay in the editor after Save As.
        assertEquals(2, app.getEditor().getMoleculeCount());

        // the SMILES format chosen for that document is not kept for the next one
        File second = sdf("CCO", "ethanol");
        load(app, () -> app.openDocumentActionHandler(second.getPath()));
        load(app, () -> app.getGuiModule().getActions().getAction("saveDocument").actionPerformed(null));
        // Saving the newly opened SDF document writes SDF again, since $$$$ is the SDF record
        // separator.
        assertTrue(Files.readString(second.toPath()).contains("$$$$"));
        assertEquals("ethanol", new MolImporter(second, "").read().getProperty("NAME"));
        app.getApplicationFrame().dispose();
    }

    @Test
    void aSaveThatFailsKeepsTheMoleculesAndTheirChange() throws Exception {
        MoleculeFileEditorAlchemist app = start();
        File sdf = sdf("CCO", "ethanol", "c1ccccc1", "benzene");
        load(app, () -> app.openDocumentActionHandler(sdf.getPath()));
        ui(() -> {
            find(app.getEditor(), JTable.class).changeSelection(1, 0, false, false);
            app.removeMolecule();
        });
        // the document's file has become a folder, which can not be written
        Files.delete(sdf.toPath());
        sdf.mkdir();
        CountDownLatch reloaded = loading(app);
        // The dialog shown while the save fails is answered with OK.
        answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.OK_OPTION),
                () -> app.getGuiModule().getActions().getAction("saveDocument").actionPerformed(null));
        await(reloaded);
        // After the reload the removal is still in effect, and the title keeps its trailing
        // asterisk for the unsaved change.
        assertEquals(1, app.getEditor().getMoleculeCount());
        assertEquals("ethanol", app.getEditor().getMolecules()[0].getProperty("NAME"));
        assertTrue(app.getApplicationFrame().getTitle().endsWith(" *"));
        app.getApplicationFrame().dispose();
    }

    @Test
    void keepsTheGridSizeAfterARestart() throws Exception {
        MoleculeFileEditorAlchemist[] started = new MoleculeFileEditorAlchemist[1];
        ui(() -> {
            // An empty exit lets the window close without running the application's exit step.
            started[0] = new MoleculeFileEditorAlchemist() {
                @Override
                protected void exit() {
                }
            };
            started[0].getApplicationFrame().setVisible(true);
        });
        MoleculeFileEditorAlchemist app = started[0];
        ui(() -> {
            find(app.getApplicationFrame().getRootPane(), AbstractButton.class, b -> "Grid Size".equals(b.getText())).doClick();
            // pick 4 rows x 2 columns in the size picker
            Component picker = app.getTableSizeConfigurer().getComponent(0);
            picker.dispatchEvent(new MouseEvent(picker, MouseEvent.MOUSE_MOVED, 0, 0, 20, 50, 0, false));
            picker.dispatchEvent(new MouseEvent(picker, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 50, 1, false));
            assertEquals(4, app.getEditor().getRowCount());
            assertEquals(2, app.getEditor().getColCount());
            // close the window; the test keeps running where the program would end
            app.getApplicationFrame().dispatchEvent(new WindowEvent(app.getApplicationFrame(), WindowEvent.WINDOW_CLOSING));
            // The frame is disposed once the closing event has been handled.
            assertFalse(app.getApplicationFrame().isDisplayable());
        });

        // A fresh instance started in the same test shows the 4 by 2 size chosen before.
        MoleculeFileEditorAlchemist restarted = start();
        assertEquals(4, restarted.getEditor().getRowCount());
        assertEquals(2, restarted.getEditor().getColCount());
        restarted.getApplicationFrame().dispose();
    }
}
