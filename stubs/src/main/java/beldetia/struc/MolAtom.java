/*
 * Stand-in for the outside toolkit: wraps one CDK atom. Its own String-keyed properties are kept in the CDK atom under a
 * prefix, so they travel with container clones.
 */
package beldetia.struc;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.vecmath.Point2d;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.smarts.Smarts;

public class MolAtom {

    private static final String PREFIX = "beldetia.MolAtom:";

    private final IAtom atom;

    MolAtom(IAtom atom) {
        this.atom = atom;
    }

    public IAtom getCdkAtom() {
        return atom;
    }

    public void putProperty(String key, Object value) {
        atom.setProperty(PREFIX + key, value);
    }

    public Object getProperty(String key) {
        return atom.getProperty(PREFIX + key);
    }

    public void removeProperty(String key) {
        atom.removeProperty(PREFIX + key);
    }

    public Set<String> propertyKeySet() {
        Set<String> keys = new LinkedHashSet<>();
        for (Object k : atom.getProperties().keySet()) {
            if (k instanceof String && ((String) k).startsWith(PREFIX)) {
                keys.add(((String) k).substring(PREFIX.length()));
            }
        }
        return keys;
    }

    /** The element symbol, or the SMARTS primitive of a query atom. */
    public String getSymbol() {
        IAtom a = AtomRef.deref(atom);
        return a instanceof QueryAtom ? Smarts.generateAtom(((QueryAtom) a).getExpression()) : atom.getSymbol();
    }

    public DPoint3 getLocation() {
        Point2d p = atom.getPoint2d();
        return p == null ? new DPoint3() : new DPoint3(p.x, p.y, 0);
    }
}
