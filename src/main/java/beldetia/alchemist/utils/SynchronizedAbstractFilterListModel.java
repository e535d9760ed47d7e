/*
 * Each override calls the superclass while holding the model's own monitor. A filter pass
 * therefore cannot overlap size or element reads, or additions and removals, made through these
 * methods from other threads.
 */
package beldetia.alchemist.utils;

/**
 * {@link AbstractFilterListModel} whose methods synchronize on the model.
 */
@Deprecated
public abstract class SynchronizedAbstractFilterListModel extends AbstractFilterListModel {
    private static final long serialVersionUID = 2393417733437627014L;

    @Override
    public synchronized void filter() {
        super.filter();
    }

    @Override
    public synchronized int getSize() {
        return super.getSize();
    }

    @Override
    public synchronized Object getElementAt(int index) {
        return super.getElementAt(index);
    }

    @Override
    public synchronized void addElement(Object element) {
        super.addElement(element);
    }

    @Override
    public synchronized boolean removeElement(Object element) {
        return super.removeElement(element);
    }
}
