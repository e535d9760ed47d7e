/*
 * Drives the reaction editor application through its panel. The first test builds a reaction with
 * a scheme, name, reactivity rule, examples, properties and per-reactant standardization, saves it
 * as MRV, reopens it and tests its examples. The second test manages a library of reactions. Panel
 * tabs are reached by index: 0 holds the scheme sketch, 1 the reactivity text, 2 the examples, 3
 * the properties and 4 the standardization. Most UI steps go through uiThenQueued, so events a
 * step posts have run before the next step or assertion.
 */
package beldetia.alchemist.reactor.reactioneditor;

import static beldetia.alchemist.SwingTestSupport.answer;
import static beldetia.alchemist.SwingTestSupport.find;
import static beldetia.alchemist.SwingTestSupport.uiThenQueued;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.alchemist.TemporaryHome;
import beldetia.alchemist.configbuilder.ConfigBuilderPanel;
import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.alchemist.utils.ListableMolecule;
import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class ReactionEditorAlchemistTest extends TemporaryHome {

    private static JTextField sketch(Component panel) {
        // The first MSketchPane in the panel is found, then the first text field inside it, which
        // takes the SMILES to sketch.
        return find(find((Container) panel, MSketchPane.class, s -> true), JTextField.class, f -> true);
    }

    private static void click(Container panel, String tooltipOrText) {
        // A button matches on either its tooltip or its label, and the first match is clicked.
        find(panel, AbstractButton.class, b -> tooltipOrText.equals(b.getToolTipText()) || tooltipOrText.equals(b.getText())).doClick();
    }

    private static ReactionEditorPanel start() throws Exception {
        ReactionEditorPanel[] panel = new ReactionEditorPanel[1];
        uiThenQueued(() -> {
            ReactionEditorAlchemist app = new ReactionEditorAlchemist();
            app.getApplicationFrame().setVisible(true);
            // The panel is looked up in the frame's content pane after the frame is shown.
            panel[0] = find(app.getApplicationFrame().getContentPane(), ReactionEditorPanel.class, p -> true);
        });
        return panel[0];
    }

    private static Molecule reaction(ReactionEditorPanel p, int i) {
        return ((ListableMolecule) p.getListModel().getElementAt(i)).getMolecule();
    }

    private static void addExample(ReactionEditorPanel p, String smiles) throws Exception {
        // The new example is sketched and applied in a second step, once the events queued by the
        // add action have run.
        uiThenQueued(() -> p.getExampleEditor().getADD_MOLECULE_ACTION().actionPerformed(null));
        uiThenQueued(() -> {
            sketch(p.getExampleEditor().getExamplePanel()).setText(smiles);
            p.getExampleEditor().getAPPLY_MOLECULE_EDIT_ACTION().actionPerformed(null);
        });
    }

    private static void standardize(ConfigBuilderPanel builder, String action) {
        JList<?> actions = find(builder, JList.class, l -> true);
        // Each entry whose name matches is selected in turn, so the last match is the one selected
        // when Add is clicked.
        for (int i = 0; i < actions.getModel().getSize(); i++) {
            if (action.equals(((ConfigElement) actions.getModel().getElementAt(i)).getName())) {
                actions.setSelectedIndex(i);
            }
        }
        click(builder, "Add >");
    }

    private static void saveAs(ReactionEditorPanel p, File file, String format) throws Exception {
        // The current reaction is stored in the list first, so what was typed into the panel is
        // part of the saved file.
        uiThenQueued(p::saveCurrentReactionToList);
        answer(JFileChooser.class, chooser -> {
            for (javax.swing.filechooser.FileFilter f : chooser.getChoosableFileFilters()) {
                // Every filter is cast to MolFileFilter, and the one with the requested format is
                // chosen.
                if (format.equals(((MolFileFilter) f).getFormat())) {
                    chooser.setFileFilter(f);
                }
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }, p::saveReactionFileAs);
    }

    private static ReactionEditorPanel open(File file) throws Exception {
        ReactionEditorPanel p = start();
        p.setReactionFile(file.getPath());
        p.setSelectedReaction(0);
        // The empty step lets the selection of reaction 0 reach the panel before it is returned.
        uiThenQueued(() -> { });
        return p;
    }

    @Test
    void aLibraryMadeHereKeepsItsSchemeRulesExamplesPropertiesAndStandardizationAndItsExamplesAreTested() throws Exception {
        ReactionEditorPanel p = start();
        uiThenQueued(() -> {
            sketch(p.getTbdpMain().getComponentAt(0)).setText("[C:1](=[O:2])[OH:3].[N:4]>>[C:1](=[O:2])[N:4]");
            p.getNameField().setText("Amide coupling");
            // Tab 1 takes the reactivity rule, read back below as the REACTIVITY property.
            find((Container) p.getTbdpMain().getComponentAt(1), JTextComponent.class, t -> true).setText("charge(ratom(2)) <= 0");
            p.getTbdpMain().setSelectedIndex(2);
        });
        addExample(p, "CC(=O)O.CCN>>CC(=O)NCC");
        // The product of this second example carries an extra methyl that the reaction does not
        // make, so its test fails below.
        addExample(p, "OC(=O)c1ccccc1.CN>>CNC(=O)c1ccccc1C");
        uiThenQueued(() -> {
            p.getTbdpMain().setSelectedIndex(3);
            JTable table = find(p.getPnlProperties(), JTable.class, t -> true);
            click(p, "Add new Property");
            // AUTHOR goes to the reaction, chooser entry 0, and SOLVENT to the first example,
            // entry 1. Each new property appears in table row 0.
            table.setValueAt("AUTHOR", 0, 0);
            table.setValueAt("Jane Doe", 0, 1);
            p.getPnlProperties().getMoleculeChooser().setSelectedIndex(1);
            click(p, "Add new Property");
            table.setValueAt("SOLVENT", 0, 0);
            table.setValueAt("DMF", 0, 1);
            p.getTbdpMain().setSelectedIndex(4);
        });
        uiThenQueued(() -> {
            Container tab = (Container) p.getTbdpMain().getComponentAt(4);
            // The standardization tab holds a tabbed pane in its center with one config builder
            // per reactant. Tab 0 gets Aromatize and tab 1 gets Neutralize, and they are saved
            // with groups reactant1 and reactant2.
            JTabbedPane reactants = (JTabbedPane) ((BorderLayout) tab.getLayout()).getLayoutComponent(BorderLayout.CENTER);
            standardize((ConfigBuilderPanel) reactants.getComponentAt(0), "Aromatize");
            standardize((ConfigBuilderPanel) reactants.getComponentAt(1), "Neutralize");
        });
        File file = new File(dir, "amide.mrv");
        saveAs(p, file, "mrv");

        ReactionEditorPanel q = open(file);
        Molecule amide = reaction(q, 0);
        assertEquals("Amide coupling", amide.getProperty("NAME"));
        assertEquals("charge(ratom(2)) <= 0", amide.getProperty("REACTIVITY"));
        assertEquals("Jane Doe", amide.getProperty("AUTHOR"));
        assertTrue(amide.getProperty("STANDARDIZATION").contains("<Aromatize ID=\"Aromatize\" Groups=\"reactant1\""));
        assertTrue(amide.getProperty("STANDARDIZATION").contains("<Neutralize ID=\"Neutralize\" Groups=\"reactant2\""));
        // Both examples come back, and the first one keeps SOLVENT.
        assertEquals(2, q.getExampleEditor().getMolecules().length);
        assertEquals("DMF", q.getExampleEditor().getMolecules()[0].getProperty("SOLVENT"));
        // the closed chooser shows the chosen example as plain: it has no property of its own, unlike the reaction
        JComboBox chooser = q.getPnlProperties().getMoleculeChooser();
        uiThenQueued(() -> {
            // Entry 2 is the second example, which got no property.
            chooser.setSelectedIndex(2);
            assertFalse(chooser.getRenderer().getListCellRendererComponent(new JList(), chooser.getSelectedItem(), -1, false, false)
                    .getFont().isBold());
        });
        uiThenQueued(() -> click(q, "Test current reaction"));
        // Only the first example's product matches the reaction's result.
        assertTrue(q.getTestPane().getText().contains("Amide coupling: 1 of 2 examples passed"));
        assertTrue(q.getTestPane().getText().contains("Example 2 FAILED: expected O=C(NC)c1ccccc1C, got O=C(NC)c1ccccc1"));

        // Edit and Remove of examples follow the selected cell of a 1x2 grid
        JTable examples = find(q.getExampleEditor().getExamplePanel(), JTable.class, t -> true);
        uiThenQueued(() -> {
            // With two columns both examples sit in row 0, at columns 0 and 1.
            q.getExampleEditor().moleculeEditor.setColCount(2);
            q.getTbdpMain().setSelectedIndex(2);
            examples.clearSelection();
        });
        // With no cell selected, Edit is disabled.
        assertFalse(q.getExampleEditor().getEDIT_MOLECULE_ACTION().isEnabled());
        uiThenQueued(() -> examples.changeSelection(0, 1, false, false));
        assertTrue(q.getExampleEditor().getEDIT_MOLECULE_ACTION().isEnabled());
        // Deleting the selected second example leaves one, and Remove is disabled afterwards.
        uiThenQueued(() -> click(q, "Delete selected Example from current Reaction"));
        assertEquals(1, q.getExampleEditor().getMolecules().length);
        assertFalse(q.getExampleEditor().getREMOVE_MOLECULE_ACTION().isEnabled());
    }

    @Test
    void reactionsAreAddedRenamedMovedSortedRemovedImportedAndExported() throws Exception {
        ReactionEditorPanel p = start();
        uiThenQueued(() -> {
            // The first reaction is named before Add New Reaction starts a second one, which the
            // next step sketches and names.
            p.getNameField().setText("Esterification");
            click(p, "Add New Reaction to Library");
        });
        uiThenQueued(() -> {
            sketch(p.getTbdpMain().getComponentAt(0)).setText("[C:1](=[O:2])[OH:3].[N:4]>>[C:1](=[O:2])[N:4]");
            p.getNameField().setText("Amide coupling");
            // SELECTION_UP moves the second reaction, the one being edited, to the top.
            p.SELECTION_UP.actionPerformed(null);
        });
        assertEquals("Amide coupling", p.getListModel().getElementAt(0).toString());
        // Sorting with false keeps Amide coupling ahead of Esterification.
        uiThenQueued(() -> p.sortReactionList(false));
        assertEquals("Esterification", reaction(p, 1).getProperty("NAME"));
        assertEquals("Amide coupling", reaction(p, 0).getProperty("NAME"));

        File exported = new File(dir, "amide.rdf");
        // The export goes to amide.rdf, which the chooser answer fills in.
        answer(JFileChooser.class, c -> {
            c.setSelectedFile(exported);
            c.approveSelection();
        }, p::exportReactionToFile);
        // the reactions read in the background reach the list on the event thread while the panel is loading
        List<Boolean> addedWhileLoading = new ArrayList<>();
        // Each insertion records whether it arrived on the event thread while the panel was still
        // loading.
        p.getListModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                addedWhileLoading.add(SwingUtilities.isEventDispatchThread() && p.isLoading());
            }
            public void intervalRemoved(ListDataEvent e) { }
            public void contentsChanged(ListDataEvent e) { }
        });
        // With true the reaction read from the file is appended, growing the list from 2 to 3.
        p.readReactionFile(exported, true);
        uiThenQueued(() -> { });
        // Exactly one insertion event arrives, and it comes on the event thread during loading.
        assertEquals(List.of(true), addedWhileLoading);
        assertEquals(3, p.getListModel().getSize());
        assertEquals("Amide coupling", reaction(p, 2).getProperty("NAME"));

        // The confirmation dialog is answered Yes.
        answer(JOptionPane.class, o -> o.setValue(JOptionPane.YES_OPTION), () -> click(p, "Remove Reaction from Library"));
        // With true the two remaining reactions come out with Esterification first, the reverse of
        // the order false gave.
        uiThenQueued(() -> p.sortReactionList(true));
        assertEquals(2, p.getListModel().getSize());
        assertEquals("Esterification", p.getListModel().getElementAt(0).toString());
    }
}
