/*
 * Stand-in for the outside toolkit's reaction: reactant and product molecules. The inherited atom container holds all
 * component atoms together (shared with the components), so painters and atom accessors see the whole scheme.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

public class RxnMolecule extends Molecule {

    private List<Molecule> reactants = new ArrayList<>();

    private List<Molecule> products = new ArrayList<>();

    /** Returns m as a reaction, or null if it is not one. */
    public static RxnMolecule getReaction(Molecule m) {
        return m instanceof RxnMolecule ? (RxnMolecule) m : null;
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    public int getReactantCount() {
        return reactants.size();
    }

    public int getProductCount() {
        return products.size();
    }

    public Molecule getReactant(int i) {
        return reactants.get(i);
    }

    public Molecule getProduct(int i) {
        return products.get(i);
    }

    /** Adds m as a reactant (type 0) or a product (type 1). */
    public void addComponent(Molecule m, int type) {
        (type == 0 ? reactants : products).add(m);
        join();
    }

    private void join() {
        IAtomContainer all = SilentChemObjectBuilder.getInstance().newAtomContainer();
        reactants.forEach(m -> all.add(m.getAtomContainer()));
        products.forEach(m -> all.add(m.getAtomContainer()));
        setAtomContainer(all);
    }

    @Override
    public RxnMolecule clone() {
        RxnMolecule r = (RxnMolecule) super.clone();
        r.reactants = new ArrayList<>();
        r.products = new ArrayList<>();
        reactants.forEach(m -> r.reactants.add(m.clone()));
        products.forEach(m -> r.products.add(m.clone()));
        r.join();
        return r;
    }

    /** Lays out each component; reactants from the left, products right of them with room for an arrow. */
    @Override
    public void clean(int dim, String opts) {
        double x = 0;
        for (List<Molecule> side : List.of(reactants, products)) {
            for (Molecule m : side) {
                m.clean(dim, opts);
                if (!m.isEmpty()) {
                    double[] b = GeometryUtil.getMinMax(m.getAtomContainer());
                    GeometryUtil.translate2D(m.getAtomContainer(), x - b[0], -(b[1] + b[3]) / 2);
                    x += b[2] - b[0] + 1.5;
                }
            }
            x += 3;
        }
    }
}
