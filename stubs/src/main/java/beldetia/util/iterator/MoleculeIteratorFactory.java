/*
 * Stand-in for the outside toolkit: creates molecule iterators.
 */
package beldetia.util.iterator;

import java.util.List;

import beldetia.struc.Molecule;

public class MoleculeIteratorFactory {

    public static MoleculeIterator createMoleculeIterator(List<Molecule> list) {
        return new MoleculeIterator() {

            private int index;

            @Override
            public Molecule next() {
                // Past the end this throws IndexOutOfBoundsException from List.get, unlike
                // java.util.Iterator, whose contract calls for NoSuchElementException.
                return list.get(index++);
            }

            @Override
            public boolean hasNext() {
                return index < list.size();
            }

            @Deprecated
            @Override
            public Throwable getThrowable() {
                return null;
            }

            @Override
            public double estimateProgress() {
                return list.isEmpty() ? 1 : (double) index / list.size();
            }
        };
    }
}
