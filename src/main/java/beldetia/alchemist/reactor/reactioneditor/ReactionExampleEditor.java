package beldetia.alchemist.reactor.reactioneditor;

import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistMoleculeEditor;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Editor panel for reaction examples.
 */
@Deprecated
public class ReactionExampleEditor {

    /**
     * Property to notify about changes in the Alchemist Molecule Editor panels.
     */
    public static final String PROPERTY_KEY_EDIT_MODE_CHANGED = "ReactionExampleEditor_EditModeChanged";

    /**
     * Reusable panel in Reaction Editor UI.
     */
    protected AlchemistMoleculeEditor moleculeEditor = null;

    /**
     * The parent UI.
     */
    private final ReactionEditorPanel reactionEditorPanel;

    /**
     * Handles PropertyChangeEvents.
     */
    private final SwingPropertyChangeSupport propertyChangeSupport;

    /**
     * Background panel.
     */
    private final JPanel examplePanel = new JPanel();

    /**
     * Holds the control buttons to up/down the order of examples in the Reaction file.
     */
    private final JPanel controlPanel = new JPanel();

    /**
     * Ensures that molecules are loaded into the editor panel.
     */
    private CountDownLatch latch;

    /**
     * Moves the selected molecule one level up inside the Reaction file.
     */
    private final Action EXAMPLE_UP_ACTION = new AbstractAction("",
            AlchemistIconFactory.getIcon("/beldetia/alchemist/images/up.gif")) {
        private static final long serialVersionUID = -1474793437399779509L;

        public void actionPerformed(final ActionEvent e) {
            // Moves the selected example one place earlier, which reorders the examples in the
            // Reaction file.
            moleculeEditor.swapSelectedWithPrevious();
        }
    };

    /**
     * Moves the selected molecule one level down inside the Reaction file.
     */
    private final Action EXAMPLE_DOWN_ACTION = new AbstractAction("",
            AlchemistIconFactory.getIcon("/beldetia/alchemist/images/down.gif")) {
        private static final long serialVersionUID = 3355420430550247948L;

        public void actionPerformed(final ActionEvent e) {
            moleculeEditor.swapSelectedWithNext();
        }
    };

    /**
     * Gets the background panel.
     *
     * @return Example panel
     */
    public JPanel getExamplePanel() {
        return examplePanel;
    }

    /**
     * Constructor.
     *
     * @param reactionEditorPanel Alchemist.ReactionEditor.ReactionEditor panel
     */
    ReactionExampleEditor(final ReactionEditorPanel reactionEditorPanel) {
        this.reactionEditorPanel = reactionEditorPanel;
        propertyChangeSupport = new SwingPropertyChangeSupport(this);
        moleculeEditor = new AlchemistMoleculeEditor(1, 1, false, propertyChangeSupport);
        // When loading reports FALSE, this releases the thread waiting in refreshInformations.
        // Loads started elsewhere may find no latch, or one already at zero, and countDown on a
        // zero latch has no effect.
        moleculeEditor.addPropertyChangeListener("LoadingStateChanged", evt -> {
            if (Boolean.FALSE.equals(evt.getNewValue())) {
                if (getLatch() != null) {
                    getLatch().countDown();
                }
            }
        });
        initialize();
    }

    private void initialize() {
        // Apply editor control buttons
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
        controlPanel.add(new JButton(EXAMPLE_UP_ACTION));
        controlPanel.add(new JButton(EXAMPLE_DOWN_ACTION));

        // The parent panel listens on the same support object handed to the molecule editor, so it
        // receives the events fired through it.
        propertyChangeSupport.addPropertyChangeListener(reactionEditorPanel);

        // Final editor panel assembling
        examplePanel.setLayout(new BorderLayout());
        examplePanel.add(moleculeEditor, BorderLayout.CENTER);
        examplePanel.add(controlPanel, BorderLayout.EAST);
    }

    /**
     * Clears contents.
     */
    public void clearInformations() {
        moleculeEditor.clear();
    }

    /**
     * Loads or clears examples based on input reaction.
     *
     * @param reaction Reaction
     */
    public synchronized void refreshInformations(final Molecule reaction) {
        // This method is synchronized, so a second refresh cannot replace the latch while the
        // first is still waiting on it.
        final String mols = getExamples(reaction);
        if (mols != null) {
            // getBytes uses the platform default charset to encode the EXAMPLE text.
            final ByteArrayInputStream bis = new ByteArrayInputStream(mols.getBytes());
            // The latch is set before the import starts, so a loading-finished event fired during
            // importMolecules already finds it.
            setLatch(new CountDownLatch(1));
            moleculeEditor.importMolecules(bis);
            try {
                // This blocks the calling thread until the listener counts the latch down, which
                // happens when the loading state turns FALSE.
                getLatch().await();
            } catch (InterruptedException e) {
            }
        }
        else {
            // A null reaction or a missing EXAMPLE property leaves the editor empty instead of
            // keeping the previous examples.
            moleculeEditor.clear();
        }
    }

    /**
     * Is an example selected in the editor panel?
     *
     * @return Selected
     */
    public boolean isExampleSelected() {
        return moleculeEditor.isMoleculeSelected();
    }

    /**
     * Returns the examples stored in the reaction's EXAMPLE property, or null.
     *
     * @param reaction Reaction
     * @return Example data
     */
    private String getExamples(final Molecule reaction) {
        // A null reaction is treated the same as a reaction with no examples.
        if (reaction == null) {
            return null;
        }
        // Returns null when the EXAMPLE property is absent, which makes refreshInformations clear
        // the editor.
        if (reaction.getProperty(Properties.PROPERTY_EXAMPLE) != null) {
            return reaction.getProperty(Properties.PROPERTY_EXAMPLE);
        }
        else {
            return null;
        }
    }

    /**
     * Provides access to molecules in an underlying Alchemist Molecule Editor.
     *
     * @return Molecule array
     */
    public Molecule[] getMolecules() {
        return moleculeEditor.getMolecules();
    }

    /**
     * Gets the ADD_MOLECULE_ACTION.
     *
     * @return Action
     */
    public AbstractAction getADD_MOLECULE_ACTION() {
        return moleculeEditor.getADD_MOLECULE_ACTION();
    }

    /**
     * Gets the APPLY_MOLECULE_EDIT_ACTION.
     *
     * @return Action
     */
    public AbstractAction getAPPLY_MOLECULE_EDIT_ACTION() {
        return moleculeEditor.getAPPLY_MOLECULE_EDIT_ACTION();
    }

    /**
     * Gets the CANCEL_MOLECULE_EDIT_ACTION.
     *
     * @return Action
     */
    public AbstractAction getCANCEL_MOLECULE_EDIT_ACTION() {
        return moleculeEditor.getCANCEL_MOLECULE_EDIT_ACTION();
    }

    /**
     * Gets the EDIT_MOLECULE_ACTION.
     *
     * @return Action
     */
    public AbstractAction getEDIT_MOLECULE_ACTION() {
        return moleculeEditor.getEDIT_MOLECULE_ACTION();
    }

    /**
     * Gets the REMOVE_MOLECULE_ACTION.
     *
     * @return Action
     */
    public AbstractAction getREMOVE_MOLECULE_ACTION() {
        return moleculeEditor.getREMOVE_MOLECULE_ACTION();
    }

    /**
     * Sets the latch.
     *
     * @param latch CountDownLatch
     */
    protected void setLatch(final CountDownLatch latch) {
        this.latch = latch;
    }

    /**
     * Gets the latch.
     *
     * @return CountDownLatch
     */
    protected CountDownLatch getLatch() {
        return latch;
    }

}
