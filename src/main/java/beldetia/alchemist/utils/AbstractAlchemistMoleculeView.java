package beldetia.alchemist.utils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * <code>JPanel</code> nézet molekulák megjelenítéséhez.
 * 
 * 
 * @see MoleculeTableCellRenderer
 * 
 * @deprecated
 */
@Deprecated
public abstract class AbstractAlchemistMoleculeView extends JPanel {

    // -------------------------------------------------------------------------
    // Class variables
    // -------------------------------------------------------------------------
    /**
     * <code>serialVersionUID</code> of AbstractAlchemistMoleculeView
     */
    private static final long serialVersionUID = 149611228245166836L;

    /**
     * Holder panel flipping constants
     */
    protected static final String TABLE_PANEL = "tablePanel";
    /**
     * These names are the card keys. The same strings must be used when adding components to
     * holderPanel and when calling layout.show.
     */
    protected static final String WAIT_PANEL = "waitPanel";

    // -------------------------------------------------------------------------
    // Instance variables
    // -------------------------------------------------------------------------
    /** Sorok száma */
    protected int rowNum;
    /** Oszlopok száma */
    protected int colNum;

    /**
     * A molekula tábla nézet
     */
    protected JTable view = null;

    /**
     * A mögöttes adatmodel
     */
    protected TableModel dataModel = null;

    /**
     * A táblát és a wait panelt tartalmazó panel
     */
    protected JPanel holderPanel = null;

    /**
     * Side effect failure helyett wait panel
     */
    protected AlchemistWaitPanel waitPanel = null;

    /**
     * {@link #holderPanel} layout-ja: CardLayout, amely a {@link #view} és a {@link #waitPanel} között vált
     */
    protected CardLayout layout = new CardLayout();

    /**
     * Flag, hogy a molekulalabel látható-e vagy nem
     */
    private boolean isMoleculeLabelVisible = true;

    /**
     * <code>true</code> ha a nézet wait állapotba van állítva
     */
    private boolean waitMode = false;

    /**
     * A komponens minimális mérete, amit átméretezéskor a {@link #view}-ra állítunk
     */
    private Dimension minimumSize = null;

    /**
     * A molekula cella megjelenítés biztosító objektum
     * 
     */
    private MoleculeTableCellRenderer renderer = null;

    /**
     * Konstruktor
     * 
     * @param rowNum
     *            a sorok száma
     * @param colNum
     *            az oszlopok száma
     */
    public AbstractAlchemistMoleculeView(int rowNum, int colNum) {

        this(rowNum, colNum, true);

    }

    /**
     * Konstruktor
     * 
     * @param rowNum
     *            a sorok száma
     * @param colNum
     *            az oszlopok száma
     * @param isMoleculeLabelVisible
     *            <code>true</code> ha látható a molekula label, <code>false</code> egyébként
     */
    public AbstractAlchemistMoleculeView(int rowNum, int colNum, boolean isMoleculeLabelVisible) {

        // rowNum must be set before initialize, since creating the table divides by it. A zero row
        // count throws an ArithmeticException there.
        super();
        this.rowNum = rowNum;
        this.colNum = colNum;
        this.isMoleculeLabelVisible = isMoleculeLabelVisible;
        initialize();

    }

    /**
     * Initializálja az absztrakt paneleket
     */
    private void initialize() {
        // The renderer must exist before getHolderPanel runs, because getView installs it.
        // Otherwise the table would get a null default renderer.
        setLayout(new BorderLayout());
        renderer = new MoleculeTableCellRenderer();
        setOpaque(false);
        add(getHolderPanel(), BorderLayout.CENTER);
        // This captures the minimum size only after the content is added, so it reflects the
        // table. It is reapplied to the table on each resize.
        minimumSize = getMinimumSize();
    }

    /**
     * This method initializes the holderPanel
     * 
     * @return javax.swing.JPanel
     */
    protected JPanel getHolderPanel() {
        // The panel is created lazily once. Later calls return the same panel, so setWaitMode can
        // flip its cards.
        if (holderPanel == null) {
            holderPanel = new JPanel();
            holderPanel.setOpaque(false);
            holderPanel.setLayout(layout);
            holderPanel.add(getView(), TABLE_PANEL);
            holderPanel.add(getWaitPanel(), WAIT_PANEL);
            // A new view starts on the table card, not the wait card.
            layout.show(holderPanel, TABLE_PANEL);
        }
        return holderPanel;
    }

    /**
     * This method initializes the waitPanel
     * 
     * @return AlchemistWaitPanel
     */
    protected AlchemistWaitPanel getWaitPanel() {
        if (waitPanel == null) {

            waitPanel = new AlchemistWaitPanel();
            waitPanel.setBackground(Color.WHITE);
            waitPanel.setName(WAIT_PANEL);

        }
        return waitPanel;
    }

    /**
     * This method initializes the view
     * 
     * @return javax.swing.JTable
     */
    protected JTable getView() {

        if (view == null) {

            view = new JTable();
            // The model starts with rowNum × colNum empty cells. clear() rebuilds a model with the
            // same shape.
            dataModel = new DefaultTableModel(rowNum, colNum);
            view.setModel(dataModel);
            view.setDefaultRenderer(Object.class, renderer);
            // Removing the editor for Object cells keeps the molecule cells from being edited in
            // place.
            view.setDefaultEditor(Object.class, null);
            // The first row height splits the preferred height evenly. For example, 300 px and 3
            // rows gives 100 px per row.
            view.setRowHeight(view.getPreferredSize().height / rowNum);
            view.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            view.setCellSelectionEnabled(true);
            view.setName(TABLE_PANEL);

            // a #isMoleculeLabelVisible-nak megfelelõ beállítása a kliens propertynek
            if (isMoleculeLabelVisible) {
                // When this is false nothing is stored here. The property stays absent until
                // setMoleculeLabelVisible writes it.
                view.putClientProperty("MoleculeTableCellRenderer_isLabelVisible", Boolean.TRUE);
            }

            view.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // Row height follows the resized height but is kept at least 1, because JTable
                    // rejects smaller heights. For example, a 2 px table with 5 rows gives 0,
                    // which is clamped to 1.
                    view.setRowHeight(view.getSize().height / rowNum >= 1 ? view.getSize().height / rowNum : 1);
                    if (minimumSize != null) {
                        view.setMinimumSize(minimumSize);
                    }

                }
            });
        }

        return view;

    }

    /**
     * Új, üres adatmodellt állít be a táblára
     */
    public void clear() {
        // This drops all cell values and keeps the row and column counts. It relies on the view
        // that the constructor already built.
        dataModel = new DefaultTableModel(rowNum, colNum);
        view.setModel(dataModel);
    }

    /**
     * Ha <code>true</code> látható a molekula label
     * 
     * @return the isMoleculeLabelVisible
     */
    public boolean isMoleculeLabelVisible() {
        return isMoleculeLabelVisible;
    }

    /**
     * Ha <code>true</code> látható a molekula label
     * 
     * @param isMoleculeLabelVisible
     *            the isMoleculeLabelVisible to set
     */
    public void setMoleculeLabelVisible(boolean isMoleculeLabelVisible) {
        this.isMoleculeLabelVisible = isMoleculeLabelVisible;
        // Unlike the constructor, this always writes the property, including FALSE, so the current
        // setting reaches the table.
        view.putClientProperty("MoleculeTableCellRenderer_isLabelVisible", isMoleculeLabelVisible);
    }

    /**
     * A megjelenítés opcióit lekéri a megjelenítést biztosító renderertõl
     * 
     * @return a megjelenítés opcióinak bit flag kódbany reprezentációja
     */
    public int getDispOpts() {
        // All cells share one renderer instance, so these options apply to the whole table.
        return renderer.getDispOpts();
    }

    /**
     * A megjelenítési opciókat beállítja, a konkrét opciók bitflag kódokban
     * 
     * @param dispOpts
     *            a megjelenítés opcióinak bit flag kódbany reprezentációja
     */
    public void setDispOpts(int dispOpts) {
        renderer.setDispOpts(dispOpts);
    }

    /**
     * @param minimumSize
     */
    @Override
    public void setMinimumSize(Dimension minimumSize) {
        super.setMinimumSize(minimumSize);
        // This stores the size read back from getMinimumSize rather than the argument, so a null
        // argument yields the computed minimum. The resize listener reapplies this value to the
        // table.
        this.minimumSize = getMinimumSize();
    }

    /**
     * @return the rowNum
     */
    public int getRowCount() {
        return rowNum;
    }

    /**
     * @return the colNum
     */
    public int getColCount() {
        return colNum;
    }

    /**
     * @return the waitMode
     */
    public boolean isWaitMode() {
        return waitMode;
    }

    /**
     * @param waitMode
     *            the waitMode to set
     */
    public void setWaitMode(boolean waitMode) {
        this.waitMode = waitMode;
        // The flag and the shown card change together. Calling this with the current mode simply
        // shows the same card again.
        if (waitMode) {
            layout.show(getHolderPanel(), WAIT_PANEL);
        } else {
            layout.show(getHolderPanel(), TABLE_PANEL);
        }

    }

}
