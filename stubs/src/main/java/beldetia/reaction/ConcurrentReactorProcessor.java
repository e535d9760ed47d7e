/*
 * Stand-in for the outside toolkit's reactor processor: feeds reactant sets from the reactant iterators to a Reactor,
 * one set per reactNext() call, in the calling thread (nothing runs concurrently). Mode 0 pairs the iterators in step
 * (until the shortest one ends), mode 1 takes every combination (the iterators are read in full first).
 */
package beldetia.reaction;

import java.util.ArrayList;
import java.util.List;

import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

/**
 * Runs a Reactor over the reactant sets of its iterators.
 */
public class ConcurrentReactorProcessor {

    private Reactor reactor;

    private MoleculeIterator[] iterators;

    private int mode;

    /** Combinatorial mode: every molecule of each iterator, and the indexes of the next combination. */
    private List<List<Molecule>> lists;

    private int[] next;

    private long done;

    private long total;

    private Molecule[] reactants;

    public void setReactor(Reactor reactor) {
        this.reactor = reactor;
    }

    /** Sets the reactant iterators (one per reactant of the reaction); mode 0 sequential, 1 combinatorial. */
    public void setReactantIterators(MoleculeIterator[] iterators, int mode) {
        this.iterators = iterators;
        this.mode = mode;
        lists = null;
        done = 0;
        reactants = null;
    }

    /**
     * Reacts the next reactant set: one array per result (empty if the set does not react), or null when all sets are
     * done.
     */
    public List<Molecule[]> reactNext() throws Exception {
        reactants = mode == 1 ? nextCombination() : nextInStep();
        if (reactants == null) {
            return null;
        }
        done++;
        return reactor.react(reactants);
    }

    private Molecule[] nextInStep() {
        Molecule[] set = new Molecule[iterators.length];
        for (int i = 0; i < set.length; i++) {
            if (!iterators[i].hasNext()) {
                return null;
            }
            set[i] = iterators[i].next();
        }
        return set;
    }

    private Molecule[] nextCombination() {
        if (lists == null) {
            lists = new ArrayList<>();
            total = 1;
            for (MoleculeIterator it : iterators) {
                List<Molecule> list = new ArrayList<>();
                it.forEachRemaining(list::add);
                lists.add(list);
                total *= list.size();
            }
            next = new int[iterators.length];
        }
        if (done >= total) {
            return null;
        }
        Molecule[] set = new Molecule[next.length];
        for (int i = 0; i < set.length; i++) {
            set[i] = lists.get(i).get(next[i]);
        }
        // the last iterator changes fastest
        for (int i = next.length - 1; i >= 0 && ++next[i] == lists.get(i).size(); i--) {
            next[i] = 0;
        }
        return set;
    }

    /** The reactants of the last reactNext() call. */
    public Molecule[] getReactants() {
        return reactants;
    }

    /** Progress from 0 to 1, or -1 when unknown. */
    public double getProgress() {
        if (iterators == null) {
            return -1;
        } else if (mode == 1) {
            return lists == null ? 0 : total == 0 ? 1 : (double) done / total;
        }
        double progress = 1;
        for (MoleculeIterator it : iterators) {
            progress = Math.min(progress, it.estimateProgress());
        }
        return progress;
    }
}
