/*
 * Stand-in for the outside toolkit: the settings shared by structure painters. The stand-in keeps
 * the display options bitmask but its painter does not interpret it.
 */
package beldetia.marvin.paint.internal;

public class MolPainterCommon {

    private int dispopts;

    public void setDispopts(int dispopts) {
        this.dispopts = dispopts;
    }

    public int getDispopts() {
        return dispopts;
    }
}
