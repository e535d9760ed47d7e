package beldetia.alchemist.utils;

import beldetia.formats.MolExporter;
import beldetia.marvin.beans.MSketchPane;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionListener;

/**
 * Editable molecule grid. Add and Edit open a sketcher in place of the grid for a new molecule or for the
 * selected one; Apply puts the sketched molecule into the editor, Cancel drops it.
 * <p>
 * Events on the notifier given to the constructor: "Alchemist_Enable" (<code>false</code> when an edit
 * starts, <code>true</code> when it is applied or cancelled), "Added", "Removed", "OrderChanged" and
 * "selectedIndex" (the index of the molecule in the selected cell, when the selected cell changes).
 * The editor itself fires "LoadingStateChanged" around the loading of a file or stream.
 */
@Deprecated
public class AlchemistMoleculeEditor extends AbstractAlchemistMoleculeEditor {

    private static final long serialVersionUID = -2906813547093318466L;

    private static final String SKETCH_PANEL = "sketchPanel";

    private final AbstractAction ADD_MOLECULE_ACTION = new AbstractAction("Add",
            AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/addmolecule.gif")) {
        private static final long serialVersionUID = 1L;

        {
            putValue(SHORT_DESCRIPTION, "Add a molecule");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addMolecule();
        }
    };

    private final AbstractAction EDIT_MOLECULE_ACTION = new AbstractAction("Edit",
            AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/editexample.gif")) {
        private static final long serialVersionUID = 1L;

        {
            putValue(SHORT_DESCRIPTION, "Edit the selected molecule");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editMolecule();
        }
    };

    private final AbstractAction REMOVE_MOLECULE_ACTION = new AbstractAction("Remove",
            AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/removemolecule.gif")) {
        private static final long serialVersionUID = 1L;

        {
            putValue(SHORT_DESCRIPTION, "Remove the selected molecule");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeMolecule();
        }
    };

    private final AbstractAction APPLY_MOLECULE_EDIT_ACTION = new AbstractAction("Apply",
            AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/accept.gif")) {
        private static final long serialVersionUID = 1L;

        {
            putValue(SHORT_DESCRIPTION, "Apply the changes");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            applyChanges();
        }
    };

    private final AbstractAction CANCEL_MOLECULE_EDIT_ACTION = new AbstractAction("Cancel",
            AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/cancel.gif")) {
        private static final long serialVersionUID = 1L;

        {
            putValue(SHORT_DESCRIPTION, "Cancel the changes");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cancelChanges();
        }
    };

    private JToolBar toolBar = null;

    private JPanel sketchPanel = null;

    private MSketchPane sketchPane = null;

    /** Index of the molecule being edited, -1 when a new one is being added */
    private int editedIndex = -1;

    /**
     * @param rowNum the number of rows
     * @param colNum the number of columns
     * @param isToolbarVisible whether the toolbar and the grid size controls are shown
     * @param notifier receives the editor's events
     */
    public AlchemistMoleculeEditor(int rowNum, int colNum, boolean isToolbarVisible, PropertyChangeSupport notifier) {
        this(rowNum, colNum, DEFAULT_MAX_ROWNUM, DEFAULT_MAX_COLNUM, isToolbarVisible, notifier);
    }

    /**
     * @param rowNum the number of rows
     * @param colNum the number of columns
     * @param maxRowNum the maximum number of rows
     * @param maxColNum the maximum number of columns
     * @param isToolbarVisible whether the toolbar and the grid size controls are shown
     * @param notifier receives the editor's events
     */
    public AlchemistMoleculeEditor(int rowNum, int colNum, int maxRowNum, int maxColNum, boolean isToolbarVisible, PropertyChangeSupport notifier) {
        super(rowNum, colNum, maxRowNum, maxColNum, isToolbarVisible, notifier);
        // Rows and columns have separate selection models, so moving within a row only changes the
        // column. The old value is null, so the event fires even when the index has not changed.
        ListSelectionListener selectionListener = e -> notifier.firePropertyChange("selectedIndex", null, getSelectedIndex());
        view.getSelectionModel().addListSelectionListener(selectionListener);
        view.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
        // The holder panel switches between this sketch card and the TABLE_PANEL card in
        // startEditing and stopEditing.
        getHolderPanel().add(getSketchPanel(), SKETCH_PANEL);
        if (isToolbarVisible) {
            getTopPanel().add(getToolBar(), 0);
        }
        // The editor starts out not editing: Add, Edit and Remove are enabled, Apply and Cancel
        // are disabled.
        setEditActionsEnabled(false);
    }

    public JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.add(ADD_MOLECULE_ACTION);
            toolBar.add(EDIT_MOLECULE_ACTION);
            toolBar.add(REMOVE_MOLECULE_ACTION);
        }
        return toolBar;
    }

    /**
     * The sketcher shown while a molecule is added or edited, with Apply and Cancel buttons when the
     * editor shows its own toolbar.
     */
    private JPanel getSketchPanel() {
        if (sketchPanel == null) {
            sketchPanel = new JPanel(new BorderLayout());
            sketchPanel.add(getSketchPane(), BorderLayout.CENTER);
            // Without the toolbar there are no Apply or Cancel buttons, so the caller must offer
            // the get...ACTION actions itself.
            if (isToolbarVisible) {
                JPanel buttonPanel = new JPanel();
                buttonPanel.add(new JButton(APPLY_MOLECULE_EDIT_ACTION));
                buttonPanel.add(new JButton(CANCEL_MOLECULE_EDIT_ACTION));
                sketchPanel.add(buttonPanel, BorderLayout.SOUTH);
            }
        }
        return sketchPanel;
    }

    private MSketchPane getSketchPane() {
        if (sketchPane == null) {
            sketchPane = new MSketchPane();
        }
        return sketchPane;
    }

    public AbstractAction getADD_MOLECULE_ACTION() {
        return ADD_MOLECULE_ACTION;
    }

    public AbstractAction getEDIT_MOLECULE_ACTION() {
        return EDIT_MOLECULE_ACTION;
    }

    public AbstractAction getREMOVE_MOLECULE_ACTION() {
        return REMOVE_MOLECULE_ACTION;
    }

    public AbstractAction getAPPLY_MOLECULE_EDIT_ACTION() {
        return APPLY_MOLECULE_EDIT_ACTION;
    }

    public AbstractAction getCANCEL_MOLECULE_EDIT_ACTION() {
        return CANCEL_MOLECULE_EDIT_ACTION;
    }

    /**
     * Adds a molecule at the end of the editor.
     */
    public void addMolecule(Molecule molecule) {
        // No selection change here; applyChanges selects the new molecule itself.
        molecules.add(molecule);
        moleculesChanged();
        notifier.firePropertyChange("Added", null, molecule);
    }

    /**
     * Opens the sketcher for a new molecule.
     */
    public void addMolecule() {
        startEditing(-1, new Molecule());
    }

    /**
     * Opens the sketcher for the selected molecule.
     */
    public void editMolecule() {
        int index = getSelectedIndex();
        if (index != -1) {
            // The sketcher edits a clone, so Cancel leaves the stored molecule as it was.
            startEditing(index, molecules.get(index).clone());
        }
    }

    /**
     * Removes the selected molecule.
     */
    public void removeMolecule() {
        int index = getSelectedIndex();
        if (index != -1) {
            Molecule removed = molecules.remove(index);
            // The selection is cleared because the cell it pointed to now holds the next molecule.
            view.clearSelection();
            moleculesChanged();
            notifier.firePropertyChange("Removed", removed, null);
        }
    }

    /**
     * Puts the sketched molecule into the editor (a new, non-empty one at the end) and closes the sketcher.
     */
    public void applyChanges() {
        Molecule molecule = getSketchPane().getMol();
        stopEditing();
        // editedIndex -1 means a new molecule. An edited molecule replaces the old one even when
        // it is empty, and fires no "Added". A new empty molecule is dropped.
        if (editedIndex != -1) {
            molecules.set(editedIndex, molecule);
            moleculesChanged();
        } else if (!molecule.isEmpty()) {
            addMolecule(molecule);
            // selectIndex scrolls the grid when the new molecule falls below the visible rows.
            selectIndex(molecules.size() - 1);
        }
        // Fired whether or not a molecule was stored, so every startEditing is paired with one
        // re-enable.
        notifier.firePropertyChange("Alchemist_Enable", false, true);
    }

    /**
     * Closes the sketcher without changing the editor.
     */
    public void cancelChanges() {
        stopEditing();
        notifier.firePropertyChange("Alchemist_Enable", false, true);
    }

    private void startEditing(int index, Molecule molecule) {
        editedIndex = index;
        getSketchPane().setMol(molecule);
        layout.show(getHolderPanel(), SKETCH_PANEL);
        setEditActionsEnabled(true);
        notifier.firePropertyChange("Alchemist_Enable", true, false);
    }

    private void stopEditing() {
        layout.show(getHolderPanel(), TABLE_PANEL);
        setEditActionsEnabled(false);
    }

    private void setEditActionsEnabled(boolean editing) {
        ADD_MOLECULE_ACTION.setEnabled(!editing);
        EDIT_MOLECULE_ACTION.setEnabled(!editing);
        REMOVE_MOLECULE_ACTION.setEnabled(!editing);
        APPLY_MOLECULE_EDIT_ACTION.setEnabled(editing);
        CANCEL_MOLECULE_EDIT_ACTION.setEnabled(editing);
    }

    public void swapSelectedWithPrevious() {
        swapSelected(-1);
    }

    public void swapSelectedWithNext() {
        swapSelected(1);
    }

    private void swapSelected(int step) {
        int index = getSelectedIndex();
        // step is -1 or 1; the first molecule can't move up and the last can't move down. Example:
        // with 3 molecules, index 2 and step 1 give 3, which is not less than 3, so nothing
        // happens.
        if (index != -1 && index + step >= 0 && index + step < molecules.size()) {
            Collections.swap(molecules, index, index + step);
            moleculesChanged();
            selectIndex(index + step);
            // The old value is the former index and the new value is where the molecule now is.
            notifier.firePropertyChange("OrderChanged", index, index + step);
        }
    }

    /**
     * @return the index of the molecule in the selected cell (or in the only cell of a 1x1 grid), -1 if none
     */
    private int getSelectedIndex() {
        // In a 1x1 grid the only cell counts as selected even when the table has no selection.
        boolean single = rowNum == 1 && colNum == 1;
        int row = single ? 0 : view.getSelectedRow();
        int col = single ? 0 : view.getSelectedColumn();
        // currentRowNum is the first visible grid row. Example: colNum 3, currentRowNum 2, row 1,
        // col 0 gives (2+1)*3+0 = 9. With row or col at -1 the sum means nothing, so it is only
        // trusted after the check below.
        int index = (currentRowNum + row) * colNum + col;
        return row > -1 && col > -1 && index < molecules.size() ? index : -1;
    }

    /**
     * Selects the cell of the molecule with the given index, scrolling to it when needed.
     */
    private void selectIndex(int index) {
        // The grid is scrolled only when the row is outside the visible rows. Example: rowNum 2,
        // colNum 3, currentRowNum 0, index 7 gives row 2, so the scroll bar goes to 1 and the cell
        // at row 1, column 1 is selected.
        int row = index / colNum;
        if (row < currentRowNum) {
            getScrollBar().setValue(row);
        } else if (row >= currentRowNum + rowNum) {
            getScrollBar().setValue(row - rowNum + 1);
        }
        view.changeSelection(row - currentRowNum, index % colNum, false, false);
    }

    /**
     * @return <code>true</code> if there is a selected molecule (the only molecule of a 1x1 grid counts as selected)
     */
    public boolean isMoleculeSelected() {
        return getSelectedIndex() != -1;
    }

    /**
     * @return <code>true</code> if a cell holding a molecule is selected
     */
    public boolean isNonEmptyCellSelected() {
        // Unlike isMoleculeSelected, a 1x1 grid with no table selection gives false here.
        return view.getSelectedRow() > -1 && view.getSelectedColumn() > -1 && getSelectedIndex() != -1;
    }

    /**
     * Writes all molecules of the editor to a file.
     *
     * @param file the file to write
     * @param format the file format (a format name of {@link MolExporter})
     */
    public void writeToFile(File file, String format) throws IOException {
        // If a write throws, exporter.close() is skipped, but the file stream is still closed by
        // the try.
        try (FileOutputStream out = new FileOutputStream(file)) {
            MolExporter exporter = new MolExporter(out, format);
            for (Molecule molecule : getMolecules()) {
                exporter.write(molecule);
            }
            exporter.close();
        }
    }
}
