/*
 * Stand-in for the outside toolkit's molecule iterator: an Iterator of molecules with a progress estimate.
 */
package beldetia.util.iterator;

import java.util.Iterator;

import beldetia.struc.Molecule;

public interface MoleculeIterator extends Iterator<Molecule> {

    @Override
    Molecule next();

    @Override
    boolean hasNext();

    /** @deprecated errors are thrown by next() */
    @Deprecated
    Throwable getThrowable();

    /** Progress from 0 to 1. */
    double estimateProgress();
}
