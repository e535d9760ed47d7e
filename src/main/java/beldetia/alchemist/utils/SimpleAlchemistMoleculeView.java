package beldetia.alchemist.utils;

import beldetia.struc.Molecule;

/**
 * Molecule view with a fixed grid whose cells are filled one by one.
 */
@Deprecated
public class SimpleAlchemistMoleculeView extends AbstractAlchemistMoleculeView {

    private static final long serialVersionUID = -3954321817466102581L;

    /**
     * @param rowNum the number of rows
     * @param colNum the number of columns
     * @param isMoleculeLabelVisible <code>true</code> if the molecule label is shown
     */
    public SimpleAlchemistMoleculeView(int rowNum, int colNum, boolean isMoleculeLabelVisible) {
        super(rowNum, colNum, isMoleculeLabelVisible);
    }

    /**
     * Shows a molecule in the given cell.
     */
    public void setMolecule(int row, int col, Molecule molecule) {
        dataModel.setValueAt(molecule, row, col);
    }
}
