/*
 * Stand-in for the outside toolkit's molecule: a CDK IAtomContainer (2D coordinates in the atoms' point2d) plus an
 * ordered String property map. Layout is done by CDK's StructureDiagramGenerator; file formats by MolImporter and
 * MolExporter.
 */
package beldetia.struc;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.sgroup.Sgroup;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import beldetia.formats.MolExporter;

public class Molecule implements Cloneable {

    private IAtomContainer container;

    private MPropertyContainer properties = new MPropertyContainer();

    private Map<IAtom, MolAtom> atoms = new IdentityHashMap<>();

    public Molecule() {
        this(SilentChemObjectBuilder.getInstance().newAtomContainer());
    }

    public Molecule(IAtomContainer container) {
        this.container = container;
    }

    public IAtomContainer getAtomContainer() {
        return container;
    }

    void setAtomContainer(IAtomContainer container) {
        this.container = container;
        atoms = new IdentityHashMap<>();
    }

    @Override
    public Molecule clone() {
        try {
            Molecule m = (Molecule) super.clone();
            m.setAtomContainer(container.clone());
            m.properties = new MPropertyContainer(new LinkedHashMap<>(properties.map));
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.set(key, value);
    }

    public int getPropertyCount() {
        return properties.map.size();
    }

    public String getPropertyKey(int i) {
        return properties.getKeys()[i];
    }

    public void clearProperties() {
        properties.map.clear();
    }

    public MPropertyContainer properties() {
        return properties;
    }

    public boolean isReaction() {
        return false;
    }

    /** Adds a copy of the other molecule's atoms and bonds. */
    public void fuse(Molecule other) {
        container.add(other.clone().getAtomContainer());
    }

    /** Computes 2D coordinates (every call passes dim 2 and no options). */
    public void clean(int dim, String opts) {
        try {
            new StructureDiagramGenerator().generateCoordinates(container);
        } catch (CDKException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Drops abbreviation groups so that their atoms show expanded. */
    public void expandSgroups() {
        List<Sgroup> sgroups = container.getProperty(CDKConstants.CTAB_SGROUPS);
        if (sgroups != null) {
            sgroups.removeIf(s -> s.getType() == SgroupType.CtabAbbreviation);
        }
    }

    public boolean isEmpty() {
        return container.isEmpty();
    }

    public String toFormat(String fmt) {
        try {
            return MolExporter.exportToFormat(this, fmt);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public int getDim() {
        return GeometryUtil.has2DCoordinates(container) ? 2 : 0;
    }

    public MolAtom[] getAtomArray() {
        MolAtom[] a = new MolAtom[getAtomCount()];
        for (int i = 0; i < a.length; i++) {
            a[i] = getAtom(i);
        }
        return a;
    }

    public int getAtomCount() {
        return container.getAtomCount();
    }

    public MolAtom getAtom(int i) {
        return atoms.computeIfAbsent(container.getAtom(i), MolAtom::new);
    }

    public int indexOf(MolAtom a) {
        return container.indexOf(a.getCdkAtom());
    }
}
