/*
 * Configures which kinds of stereo a clear-stereo step removes, as three flags: tetrahedral,
 * double bond and single up-or-down bond. Each setter fires a change under its pseudo property
 * name and then revalidates, and the step is valid while at least one flag is set. store turns the
 * set flags into a comma-separated Type list.
 */
package beldetia.alchemist.configbuilder.standardizer.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;

import org.dom4j.Element;

@Deprecated
public class ClearStereoElement extends ConfigElement {
    /**
     * Private attribute name; the three public keys serve both as property-change names and as the
     * words written into the Type list.
     */
    private static final String PROPERTY_KEY_TYPE = "Type";

    // pseudo properties
    public static final String PROPERTY_KEY_TETRAHEDRAL = "Chirality";
    public static final String PROPERTY_KEY_DOUBLEBOND = "DoubleBond";
    public static final String PROPERTY_KEY_SINGLEUPORDOWNBOND = "SingleUpOrDownBond";

    private boolean tetrahedral = true;
    private boolean doubleBond = true;
    private boolean singleUpOrDownBond = false;

    @Override
    public boolean isDefault() {
        return tetrahedral && doubleBond && !singleUpOrDownBond;
    }

    @Override
    public void store(Element parent) {
        Element e = super.store(parent, "ClearStereo");

        // Type is left out only when all three flags are set. With the defaults (true, true,
        // false) it is written as Chirality,DoubleBond.
        if (!tetrahedral || !doubleBond || !singleUpOrDownBond) {
            StringBuffer buffer = new StringBuffer();

            if (tetrahedral) {
                buffer.append(PROPERTY_KEY_TETRAHEDRAL);
            }
            if (doubleBond) {
                // A comma goes before each item except the first, so the list never starts or ends
                // with one.
                if (buffer.length() > 0) {
                    buffer.append(',');
                }
                buffer.append(PROPERTY_KEY_DOUBLEBOND);
            }
            if (singleUpOrDownBond) {
                if (buffer.length() > 0) {
                    buffer.append(',');
                }
                buffer.append(PROPERTY_KEY_SINGLEUPORDOWNBOND);
            }

            e.addAttribute(PROPERTY_KEY_TYPE, buffer.toString());
        }
    }

    @Override
    protected void validate() {
        // Turning all three flags off makes the step invalid.
        setValid(tetrahedral || doubleBond || singleUpOrDownBond);
    }

    public boolean isTetrahedral() {
        return tetrahedral;
    }

    public void setTetrahedral(boolean tetrahedral) {
        boolean oldTetrahedral = this.tetrahedral;
        this.tetrahedral = tetrahedral;
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_TETRAHEDRAL, oldTetrahedral, tetrahedral);
        validate();
    }

    public boolean isDoubleBond() {
        return doubleBond;
    }

    public void setDoubleBond(boolean doubleBond) {
        boolean oldDoubleBond = this.doubleBond;
        this.doubleBond = doubleBond;
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_DOUBLEBOND, oldDoubleBond, doubleBond);
        validate();
    }

    public boolean isSingleUpOrDownBond() {
        return singleUpOrDownBond;
    }

    public void setSingleUpOrDownBond(boolean singleUpOrDownBond) {
        boolean oldSingleUpOrDownBond = this.singleUpOrDownBond;
        this.singleUpOrDownBond = singleUpOrDownBond;
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_SINGLEUPORDOWNBOND, oldSingleUpOrDownBond, singleUpOrDownBond);
        validate();
    }

    @Override
    public ClearStereoElement clone() throws CloneNotSupportedException {
        return (ClearStereoElement) super.clone();
    }
}
