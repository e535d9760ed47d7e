package beldetia.alchemist.utils;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * List model keeping all its elements in {@link #vector} and showing only those accepted by
 * {@link #filter(Object)}. Every change refilters the list.
 */
@Deprecated
public abstract class AbstractFilterListModel extends AbstractListModel<Object> {
    private static final long serialVersionUID = -5297725366508919624L;

    /** All elements, unfiltered, in insertion order. */
    protected Vector<Object> vector = new Vector<>();

    private Vector<Object> filtered = new Vector<>();

    /** @return true if the element is shown */
    protected abstract boolean filter(Object element);

    /** Applies the filter again to all elements. */
    public void filter() {
        int oldSize = filtered.size();
        Vector<Object> shown = new Vector<>();
        for (Object element : vector) {
            if (filter(element)) {
                shown.add(element);
            }
        }
        int same = 0;
        while (same < oldSize && same < shown.size() && filtered.get(same) == shown.get(same)) {
            same++;
        }
        filtered = shown;
        // rows from the first changed one are removed and added again, so a list drops a selection that moved
        if (same < oldSize) {
            fireIntervalRemoved(this, same, oldSize - 1);
        }
        if (same < shown.size()) {
            fireIntervalAdded(this, same, shown.size() - 1);
        }
    }

    @Override
    public int getSize() {
        return filtered.size();
    }

    @Override
    public Object getElementAt(int index) {
        return filtered.get(index);
    }

    /** @return the index of the element among all (unfiltered) elements */
    public int getUnfilteredIndexOf(Object element) {
        return vector.indexOf(element);
    }

    /** @return all (unfiltered) elements */
    public Enumeration<Object> elements() {
        return vector.elements();
    }

    public void clear() {
        vector.clear();
        filter();
    }

    public void addElement(Object element) {
        vector.add(element);
        filter();
    }

    /** Replaces the element at the given unfiltered index. */
    public void setElementAt(Object element, int index) {
        Object old = vector.set(index, element);
        int row = filtered.indexOf(old);
        if (row >= 0 && filter(element)) {
            filtered.set(row, element);
            fireContentsChanged(this, row, row);
        } else {
            filter();
        }
    }

    public boolean removeElement(Object element) {
        boolean removed = vector.remove(element);
        filter();
        return removed;
    }
}
