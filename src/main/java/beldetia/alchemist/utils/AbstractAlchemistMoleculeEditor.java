package beldetia.alchemist.utils;

import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Molecule view which keeps the molecules in memory, so that they can be changed. A file or stream is
 * imported in the background as in {@link AlchemistMoleculeView}; when the records have been counted
 * they are read into the editor's list. Every change of the list increases the revision number that
 * the molecule iterators carry.
 */
@Deprecated
public abstract class AbstractAlchemistMoleculeEditor extends AlchemistMoleculeView {

    private static final long serialVersionUID = 5102373436016404522L;

    /**
     * Iterator over a snapshot of the editor's molecules, stamped with the editor's revision number.
     * A clone starts again from the first molecule. Copies of the molecules are returned, so that the
     * consumer may change them.
     */
    public static class MoleculeIteratorImpl implements MoleculeIterator, Cloneable {

        private final Molecule[] molecules;

        private final long revision;

        private int index = 0;

        public MoleculeIteratorImpl(Molecule[] molecules, long revision) {
            this.molecules = molecules;
            this.revision = revision;
        }

        /**
         * @return the revision of the editor when the iterator was made
         */
        public long getRevision() {
            return revision;
        }

        @Override
        public boolean hasNext() {
            return index < molecules.length;
        }

        @Override
        public Molecule next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Each molecule is cloned, so a consumer's changes reach neither the editor nor this
            // iterator's clones, which share the array.
            return molecules[index++].clone();
        }

        @Override
        public Throwable getThrowable() {
            return null;
        }

        @Override
        public double estimateProgress() {
            // An empty snapshot reports full progress, which also avoids dividing by zero.
            return molecules.length == 0 ? 1 : (double) index / molecules.length;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * @return an independent iterator over the same molecules, from the first one
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            // The clone shares the molecules array and only restarts the index.
            MoleculeIteratorImpl clone = (MoleculeIteratorImpl) super.clone();
            clone.index = 0;
            return clone;
        }
    }

    /** The molecules of the editor */
    protected final Vector<Molecule> molecules = new Vector<Molecule>();

    /** Increased on every change of {@link #molecules} */
    protected long revision = 0;

    /** Receives the editor's events */
    protected final PropertyChangeSupport notifier;

    /** Scroll position to restore when a loading ends */
    private int scrollPosition = 0;

    public AbstractAlchemistMoleculeEditor(int rowNum, int colNum, int maxRowNum, int maxColNum, boolean isToolbarVisible, PropertyChangeSupport notifier) {
        super(rowNum, colNum, maxRowNum, maxColNum, isToolbarVisible);
        this.notifier = notifier;
    }

    /**
     * Imports the molecules of a stream; the loading always ends with a "LoadingStateChanged" event
     * of the editor and of the notifier, also when the stream can not be read.
     */
    @Override
    public void importMolecules(InputStream is) {
        super.importMolecules(is);
        // With no importer, no background loading will end the load, so the end events are fired
        // here.
        if (importer == null) {
            firePropertyChange(PROPERTY_KEY_LOADING_STATE_CHANGED, true, false);
            notifier.firePropertyChange(PROPERTY_KEY_LOADING_STATE_CHANGED, true, false);
        }
    }

    /**
     * Called by the background loader when the records are counted: reads them into the editor,
     * then sets up the scrollbar, restores the scroll position and fires "LoadingStateChanged" on the notifier.
     */
    @Override
    protected void resetScrollBar() {
        // Up to maxMolecules records are read. A record that fails is reported and skipped, so
        // fewer molecules may be read.
        for (int i = 0; importer != null && i < maxMolecules; i++) {
            try {
                importer.seekRecord(i, null);
                molecules.add(importer.nextDoc().getPrimaryMolecule());
            } catch (Exception ex) {
                // This runs on the loader thread, so the dialog is posted to the event thread.
                SwingUtilities.invokeLater(() -> AlchemistErrorDialog.showError("Could not read a molecule.", ex));
            }
        }
        // From here on, maxMolecules counts the molecules actually read, not the records.
        maxMolecules = molecules.size();
        // Iterators made before the load carry an older revision.
        revision++;
        super.resetScrollBar();
        // The saved position is restored before the notifier tells listeners that loading has
        // ended.
        SwingUtilities.invokeLater(() -> {
            getScrollBar().setValue(scrollPosition);
            // the page's listeners (e.g. a wizard's buttons) learn that the molecules are in
            notifier.firePropertyChange(PROPERTY_KEY_LOADING_STATE_CHANGED, true, false);
        });
    }

    /**
     * Shows the molecules of the visible rows.
     */
    @Override
    protected void refreshView() {
        view.putClientProperty("MoleculeTableCellRenderer_CurrentRowNum", currentRowNum);
        view.putClientProperty("MoleculeTableCellRenderer_MoleculeCount", molecules.size());
        // Visible cells are filled row by row. With colNum 4 and currentRowNum 2, cell j=5 shows
        // molecule 13 at row 1, column 1. Cells past the end are cleared.
        for (int j = 0; j < rowNum * colNum; j++) {
            int index = currentRowNum * colNum + j;
            dataModel.setValueAt(index < molecules.size() ? molecules.get(index) : null, j / colNum, j % colNum);
        }
    }

    /**
     * Updates the scrollbar and the view after a change of {@link #molecules}.
     */
    protected void moleculesChanged() {
        revision++;
        maxMolecules = molecules.size();
        // This is a ceiling division: 10 molecules in 4 columns take 3 rows.
        int rows = maxMolecules % colNum == 0 ? maxMolecules / colNum : maxMolecules / colNum + 1;
        // The value is clamped to 0..rows-rowNum, so the view stays full after removals. With 3
        // rows and rowNum 2, it is at most 1.
        getScrollBar().setValues(Math.max(0, Math.min(getScrollBar().getValue(), rows - rowNum)), rowNum, 0, rows);
        refreshView();
    }

    @Override
    public void clear() {
        super.clear();
        molecules.clear();
        maxMolecules = 0;
        scrollPosition = 0;
        // Iterators made before the clear become outdated by revision.
        revision++;
    }

    public int getMoleculeCount() {
        return molecules.size();
    }

    /**
     * @return copies of the molecules, as read from the editor's records: changing them leaves the editor unchanged
     */
    public Molecule[] getMolecules() {
        // Copies are returned, so callers may change them without touching the editor.
        return molecules.stream().map(Molecule::clone).toArray(Molecule[]::new);
    }

    /**
     * @return the first <code>max</code> molecules (or fewer)
     */
    public Molecule[] getMolecules(int max) {
        Molecule[] all = getMolecules();
        Molecule[] first = new Molecule[Math.min(max, all.length)];
        System.arraycopy(all, 0, first, 0, first.length);
        return first;
    }

    public MoleculeIterator getMoleculeIterator() {
        // The iterator works on a snapshot: later edits do not change it, and its revision shows
        // whether it is outdated.
        return new MoleculeIteratorImpl(getMolecules(), revision);
    }

    /**
     * @return the index of the first visible row
     */
    public int getScrollPosition() {
        return getScrollBar().getValue();
    }

    /**
     * Scrolls to the given row; when molecules are being loaded the position is taken when the loading ends.
     */
    public void setScrollPosition(int position) {
        // The position is kept for restoring after a load, because setting the scrollbar during
        // loading may not last.
        scrollPosition = position;
        getScrollBar().setValue(position);
    }
}
