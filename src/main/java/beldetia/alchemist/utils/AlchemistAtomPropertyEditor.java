/*
 * Shows a molecule drawing above a table with one row per atom and one column per atom property,
 * and keeps the two in sync. Table edits go through a model listener into the atom properties, and
 * atom values are copied back into the cells whenever the model is rebuilt. Clicking or hovering
 * on the drawing hit-tests pixel positions cached in atomCoords and selects or highlights the
 * table row. Selecting or hovering a row marks that atom on the document with a colored checker
 * mark. selectedAtom and highlightedAtom are the shared state that both views read and repaint
 * from.
 */
package beldetia.alchemist.utils;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

@Deprecated
public class AlchemistAtomPropertyEditor extends JPanel {

	private static final long serialVersionUID = 300270478841700901L;

	/**
	 * Property names used as columns, or null to show every property key found on any atom; kept
	 * mutable so addProperty and removeProperty can change it.
	 */
	private final List<String> propertyFilter;

	private final MolPainter painter;

	/**
	 * Set once the split pane has first been resized, so the 75% divider position is applied only
	 * once.
	 */
	private boolean splitterRealized = false;

	private JSplitPane mainSplitPane = null;

	private JPanel moleculePanel = null;

	private JPanel editorPanel = null;

	private JScrollPane tableScroll = null;

	private JTable propertyTable = null;

	private MDocument document = new MDocument(new Molecule());

	/**
	 * Screen pixel of each atom (before centering), rebuilt by updateCoordinates; two atoms
	 * rounding to the same pixel share one key, so only the later one stays hit-testable.
	 */
	private final Map<Point2D, MolAtom> atomCoords = new HashMap<Point2D, MolAtom>();

	/**
	 * Half the side of the square hit area around each atom, in pixels.
	 */
	private int areaRadius;

	private Color highlightColor = new Color(220, 220, 255);

	private Color selectedColor = new Color(180, 180, 255);

	private MolAtom selectedAtom = null;

	private MolAtom highlightedAtom = null;

	private boolean columnHidingEnabled = true;

	/**
	 * Ignores structure-change events (first row -1) and the read-only Atom column, then stores
	 * the cell's string form as the property named by the column header on the atom at that row.
	 * Filling cells in updateColumnsWidth also passes through here, so values are written back to
	 * the atoms as strings.
	 */
	private final TableModelListener tableModelListener = e -> {
		if ((e.getFirstRow() == -1) || (e.getColumn() == 0)) {
			return;
		}
		Object obj = getPropertyTable().getModel().getValueAt(e.getFirstRow(), e.getColumn());
		String prop = (obj == null ? null : obj.toString());
		getMolecule().getAtom(e.getFirstRow()).putProperty(getPropertyTable().
				getModel().getColumnName(e.getColumn()), prop);
	};

	/**
	 * Creates a new instance of AlchemistAtomPropertyEditor with all atom
	 * properties editable and visible.
	 */
	public AlchemistAtomPropertyEditor() {
		this((String) null);
	}

	/**
	 * Creates a new instance of AlchemistAtomPropertyEditor. The property
	 * specified here will be displayed and editable (and no other).
	 */
	public AlchemistAtomPropertyEditor(String editableProperty) {
		this(editableProperty == null ? null : new String[] {editableProperty});
	}

	/**
	 * The array is copied into an ArrayList because Arrays.asList alone is fixed-size and
	 * addProperty and removeProperty change the list.
	 */
	public AlchemistAtomPropertyEditor(String[] editableProperties) {
		propertyFilter = (
				editableProperties == null ? null :
					new ArrayList<String>(Arrays.asList(editableProperties))
				);
		painter = new MolPainter(new MolPainterCommon());
		painter.getCommon().setDispopts(AlchemistMoleculePainter.DEFAULT_DISPLAY_OPTIONS);
		// Provisional hit radius; updateCoordinates replaces it once the panel has a size.
		areaRadius = 10;
		setLayout(new BorderLayout());
		add(getMainSplitPane(), BorderLayout.CENTER);
	}

	public void setMolecule(Molecule molecule) {
		// A molecule with dimension 0 is cleaned with dimension 2 first so its atoms have
		// locations to paint and hit-test.
		if (molecule.getDim() == 0) {
			molecule.clean(2, null);
		}
		document = new MDocument(molecule);
		painter.setBoundsFor(document);
		// The table is rebuilt before the pixel cache so both match the new molecule's atom order.
		updateTableModel();
		updateCoordinates();
	}

	public Molecule getMolecule() {
		return document.getPrimaryMolecule();
	}

	public void setDisplayOptions(int dispOpts) {
		painter.getCommon().setDispopts(dispOpts);
		getMoleculePanel().repaint();
	}

	public int getDisplayOptions() {
		return painter.getCommon().getDispopts();
	}

	public void setHighlightColor(Color color) {
		highlightColor = color;
		if (highlightedAtom != null) {
			// Marks the current highlighted atom in the new color without clearing the marks
			// already on the document.
			document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {highlightedAtom}, new MolBond[0], highlightColor));
		}
		getMoleculePanel().repaint();
		getPropertyTable().repaint();
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public void setSelectionColor(Color color) {
		selectedColor = color;
		if (selectedAtom != null) {
			document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {selectedAtom}, new MolBond[0], selectedColor));
		}
		getMoleculePanel().repaint();
		getPropertyTable().setSelectionBackground(color);
	}

	public Color getSelectionColor() {
		return selectedColor;
	}

	public void setAtomProperty(int atomIndex, String propertyKey, String propertyValue) {
		document.getMainMoleculeGraph().getAtom(atomIndex).putProperty(propertyKey, propertyValue);
		// The table cell is updated as well, and that change passes through tableModelListener,
		// which stores the same value on the atom again.
		int index = getColumnIndexByProperty(getPropertyTable(), propertyKey);
		if (index != -1) {
			getPropertyTable().setValueAt(propertyValue, atomIndex, index);
		}
	}

	public String getAtomProperty(int atomIndex, String propertyKey) {
		Object obj = document.getMainMoleculeGraph().getAtom(atomIndex).getProperty(propertyKey);
		// Non-string property values are returned in their toString form; a missing property gives
		// null.
		return obj == null ? null : obj.toString();
	}

	public void removeProperty(String propertyName) {
		removeProperty(propertyName, false);
	}

	public void removeProperty(String propertyName, boolean removeFromMolecule) {
		// With no filter the columns come from the atoms' keys, so unless removeFromMolecule is
		// true the column comes back when the model is rebuilt.
		if (propertyFilter != null) {
			propertyFilter.remove(propertyName);
		}
		if (removeFromMolecule) {
			MolAtom atoms[] = getMolecule().getAtomArray();

			for (int i = 0; i < atoms.length; i++) {
				atoms[i].removeProperty(propertyName);
			}
		}
		updateTableModel();
	}

	public void addProperty(String propertyName) {
		if (propertyFilter != null) {
			if (!propertyFilter.contains(propertyName)) {
				propertyFilter.add(propertyName);
			}
		} else if (getMolecule().getAtomCount() > 0 && getMolecule().getAtom(0).getProperty(propertyName) == null) {
			getMolecule().getAtom(0).putProperty(propertyName, null);
		}
		updateTableModel();
	}

	public void setCellEditor(String propertyName, TableCellEditor editor) {
		TableCellEditor currentEditor = getPropertyTable().getCellEditor();
		// Any edit in progress is committed, or cancelled if it can't be committed, before the
		// column's editor is replaced.
		if (currentEditor != null && !currentEditor.stopCellEditing()) {
			currentEditor.cancelCellEditing();
		}
		int index = getColumnIndexByProperty(getPropertyTable(), propertyName);
		if (index != -1) {
			getPropertyTable().getColumnModel().getColumn(index).setCellEditor(editor);
		}
	}

	public void setCellRenderer(String propertyName, TableCellRenderer renderer) {
		int index = getColumnIndexByProperty(getPropertyTable(), propertyName);
		if (index != -1) {
			getPropertyTable().getColumnModel().getColumn(index).setCellRenderer(renderer);
		}
		getPropertyTable().repaint();
	}

	public TableCellEditor getCellEditor(String propertyName) {
		// Editors and renderers are set per column, so the ones for row 0 stand for the whole
		// column; with no rows there is nothing to ask and null is returned.
		if (getPropertyTable().getRowCount() > 0) {
			int index = getColumnIndexByProperty(getPropertyTable(), propertyName);
			if (index != -1) {
				return getPropertyTable().getCellEditor(0, index);
			}
		}
		return null;
	}

	public TableCellRenderer getCellRenderer(String propertyName) {
		if (getPropertyTable().getRowCount() > 0) {
			int index = getColumnIndexByProperty(getPropertyTable(), propertyName);
			if (index != -1) {
				return getPropertyTable().getCellRenderer(0, index);
			}
		}
		return null;
	}

	public boolean isColumnHidingEnabled() {
		return columnHidingEnabled;
	}

	public void setColumnHidingEnabled(boolean enabled) {
		columnHidingEnabled = enabled;
	}

	private JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			mainSplitPane.setTopComponent(getMoleculePanel());
			mainSplitPane.setBottomComponent(getEditorPanel());
			// Weight 1 gives all extra height to the molecule drawing on top, not to the table.
			mainSplitPane.setResizeWeight(1);
			mainSplitPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// A proportional divider location only takes effect once the pane has a size,
					// so it is set on the first resize and never again, which leaves later user
					// moves of the divider in place.
					if (!splitterRealized) {
						splitterRealized = true;
						mainSplitPane.setDividerLocation(.75d);
					}
				}
			});
		}
		return mainSplitPane;
	}

	public JPanel getEditorPanel() {
		if (editorPanel == null) {
			editorPanel = new JPanel(new BorderLayout());
			editorPanel.add(getTableScroll(), BorderLayout.CENTER);
		}
		return editorPanel;
	}

	private JScrollPane getTableScroll() {
		if (tableScroll == null) {
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getPropertyTable());
		}
		return tableScroll;
	}

	private JTable getPropertyTable() {
		if (propertyTable == null) {
			propertyTable = new JTable() {
				private static final long serialVersionUID = -486493120762043928L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component component = super.prepareRenderer(renderer, row, column);
					// The selected row keeps the selection background; other rows are reset each
					// time because the renderer component is reused, and only the highlighted
					// atom's row gets highlightColor.
					if (row != getSelectedRow()) {
						if (highlightedAtom != null && row == getMolecule().indexOf(highlightedAtom)) {
							component.setBackground(highlightColor);
						} else {
							component.setBackground(getBackground());
						}
					}
					return component;
				}
			};
			propertyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			propertyTable.getSelectionModel().addListSelectionListener(e -> {
				if (e.getValueIsAdjusting()) {
					return;
				}
				int selectedRow = propertyTable.getSelectedRow();
				// Acting only when the table row differs from selectedAtom's index stops a loop: a
				// click on the drawing sets selectedAtom first, so the row change it triggers here
				// does nothing.
				int selectedAtomRow = (selectedAtom == null ? -1 : getMolecule().indexOf(selectedAtom));
				if (selectedRow != selectedAtomRow) {
					// Marks are rebuilt from scratch: highlight first, then the new selection, if
					// any.
					document.clearCheckerMarks();
					if (highlightedAtom != null) {
						document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {highlightedAtom}, new MolBond[0], highlightColor));
					}
					if (selectedRow == -1) {
						selectedAtom = null;
					} else {
						selectedAtom = getMolecule().getAtom(selectedRow);
						document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {selectedAtom}, new MolBond[0], selectedColor));
					}
					getMoleculePanel().repaint();
				}
			});
			propertyTable.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					int index = propertyTable.rowAtPoint(e.getPoint());
					// Moving over empty table space (row -1) keeps the previous highlight.
					if (index != -1) {
						highlightedAtom = getMolecule().getAtom(index);
						document.clearCheckerMarks();
						document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {highlightedAtom}, new MolBond[0], highlightColor));
						if (selectedAtom != null) {
							document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {selectedAtom}, new MolBond[0], selectedColor));
						}
					}
					getPropertyTable().repaint();
					getMoleculePanel().repaint();
				}
			});
			propertyTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON3 && isColumnHidingEnabled()) {
						JPopupMenu popup = new JPopupMenu("Property Filter");
						for (int i = 0; i < propertyTable.getColumnCount(); i++) {
							final int index = i;
							// Each checkbox shows or hides one column; hiding sets its min, max
							// and width to 0, and showing lifts the max width and restores the
							// preferred width.
							JCheckBox check = new JCheckBox(new AbstractAction(propertyTable.getColumnName(i)) {
								private static final long serialVersionUID = 5714467417611954405L;
								@Override
								public void actionPerformed(ActionEvent e) {
									if (((JCheckBox) e.getSource()).isSelected()) {
										propertyTable.getColumnModel().getColumn(index).setMaxWidth(Integer.MAX_VALUE);
										propertyTable.getColumnModel().getColumn(index).
												setWidth(propertyTable.getColumnModel().getColumn(index).getPreferredWidth());
									} else {
										propertyTable.getColumnModel().getColumn(index).setMinWidth(0);
										propertyTable.getColumnModel().getColumn(index).setMaxWidth(0);
										propertyTable.getColumnModel().getColumn(index).setWidth(0);
									}
									propertyTable.doLayout();
									updateColumnsWidth();
								}
							});
							// A column counts as visible while its max width is above 0.
							check.setSelected((propertyTable.getColumnModel().getColumn(i).getMaxWidth() > 0));
							popup.add(check);
						}
						popup.show(propertyTable, e.getX(), e.getY());
					}
				}
			});
			propertyTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			propertyTable.setSelectionBackground(selectedColor);
		}
		return propertyTable;
	}

	public JPanel getMoleculePanel() {
		if (moleculePanel == null) {
			moleculePanel = new JPanel(null) {
				private static final long serialVersionUID = 4551882703042204062L;
				@Override
				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					Graphics2D g2 = (Graphics2D) g.create();
					Rectangle rect = painter.getBounds();
					// Centers the painter's bounds in the panel, e.g. panel width 400 with bounds
					// x 10 and width 210 gives (400 - 200) / 2 = 100. Click and hover handlers
					// repeat this offset so hit tests match the drawing.
					rect.x = (moleculePanel.getWidth() - (rect.width - rect.x)) / 2;
					rect.y = (moleculePanel.getHeight() - (rect.height - rect.y)) / 2;

					g2.translate(rect.x, rect.y);
					painter.paintDocument(g2, document);
					g2.dispose();
				}
			};
			moleculePanel.setBackground(painter.getBackground());
			moleculePanel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Each click starts with no marks and no selection, so clicking empty space
					// deselects; if several atoms' hit squares contain the point, the last one in
					// map order wins.
					document.clearCheckerMarks();
					selectedAtom = null;
					Rectangle rect = painter.getBounds();
					rect.x = (moleculePanel.getWidth() - (rect.width - rect.x)) / 2;
					rect.y = (moleculePanel.getHeight() - (rect.height - rect.y)) / 2;
					// The hit area is an open square of side 2 * areaRadius around each atom's
					// pixel, shifted by the same centering offset used in painting.
					for (Point2D p: atomCoords.keySet()) {
						if (p.getX() + rect.x - areaRadius < e.getX() &&
								p.getX() + rect.x + areaRadius > e.getX() &&
								p.getY() + rect.y - areaRadius < e.getY() &&
								p.getY() + rect.y + areaRadius > e.getY()) {
							document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {atomCoords.get(p)}, new MolBond[0], selectedColor));
							selectedAtom = atomCoords.get(p);
						}
					}
					if (selectedAtom != null) {
						int index = getMolecule().indexOf(selectedAtom);
						if (getPropertyTable().getSelectedRow() != index) {
							getPropertyTable().setRowSelectionInterval(index, index);
						}
					} else if (getPropertyTable().getSelectedRow() != -1) {
						getPropertyTable().clearSelection();
					}
					moleculePanel.repaint();
				}
			});
			moleculePanel.addMouseMotionListener(new MouseMotionListener() {

				public void mouseDragged(MouseEvent e) {}

				public void mouseMoved(MouseEvent e) {
					// The highlight is recomputed on each move, and the selection mark is re-added
					// afterwards so hovering never drops it.
					document.clearCheckerMarks();
					highlightedAtom = null;
					Rectangle rect = painter.getBounds();
					rect.x = (moleculePanel.getWidth() - (rect.width - rect.x)) / 2;
					rect.y = (moleculePanel.getHeight() - (rect.height - rect.y)) / 2;
					for (Point2D p : atomCoords.keySet()) {
						if (p.getX() + rect.x - areaRadius < e.getX()
								&& p.getX() + rect.x + areaRadius > e.getX()
								&& p.getY() + rect.y - areaRadius < e.getY()
								&& p.getY() + rect.y + areaRadius > e.getY()) {
							highlightedAtom = atomCoords.get(p);
							document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {highlightedAtom}, new MolBond[0], highlightColor));
						}
					}
					if (selectedAtom != null) {
						document.addCheckerMark(new MDocument.CheckerMark(new MolAtom[] {selectedAtom}, new MolBond[0], selectedColor));
					}
					moleculePanel.repaint();
					getPropertyTable().repaint();
				}
			});
			moleculePanel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// Pixel positions depend on panel size through scale and screen, so the cache
					// is rebuilt on every resize.
					updateCoordinates();
				}
			});
			moleculePanel.setMinimumSize(new Dimension(100, 100));
		}
		return moleculePanel;
	}

	private void updateCoordinates() {
		// Scale is fitted to the current panel size before converting each atom location to screen
		// coordinates with calcGP.
		painter.setScale(painter.maxScale(getMoleculePanel().getSize()));
		painter.setScreen(getMoleculePanel().getSize());
		MolAtom atoms[] = document.getPrimaryMolecule().getAtomArray();
		atomCoords.clear();
		for (int i = 0; i < atoms.length; i++) {
			DPoint3 point = new DPoint3(atoms[i].getLocation());
			painter.calcGP(point);
			atomCoords.put(new Point((int) point.x, (int) point.y), atoms[i]);
		}
		// E.g. an atom size of 0.4 at scale 30 gives 0.4 * 30 / 1.54 = 7.79, truncated to a
		// 7-pixel radius.
		areaRadius = (int)(painter.getAtomSize() * (painter.getScale() / 1.54));
		getMoleculePanel().repaint();
	}

	private static Collection<String> getAllEditableProperties(Molecule molecule) {
		// A TreeSet merges keys from all atoms without duplicates and sorts the columns by name.
		Set<String> set = new TreeSet<String>();
		for (int i = 0; i < molecule.getAtomCount(); i++) {
			set.addAll(molecule.getAtom(i).propertyKeySet());
		}
		return set;
	}

	private void updateTableModel() {
		// The listener is detached from the old model so cells filled in the new one can't touch
		// the atoms through stale events.
		getPropertyTable().getModel().removeTableModelListener(tableModelListener);
		Vector<String> header = new Vector<String>(propertyFilter == null ? getAllEditableProperties(getMolecule()) : propertyFilter);
		header.add(0, "Atom");
		// Row count equals atom count, so row i is always the atom at index i; only the Atom label
		// column is read-only.
		TableModel model = new DefaultTableModel(header, getMolecule().getAtomCount()) {
			private static final long serialVersionUID = -2887312204132891241L;
			@Override
			public boolean isCellEditable(int row, int column) {
				return column != 0;
			}
		};
		model.addTableModelListener(tableModelListener);
		getPropertyTable().setModel(model);
		updateColumnsWidth();
	}
	private void updateColumnsWidth() {
		/* adjust the size of the cells according to the text */
		final TableModel model = getPropertyTable().getModel();
		final int maxAtomColumnWidth[] = new int[model.getColumnCount()];
		for (int i = 0; i < model.getColumnCount(); i++) {
			// Each column starts as wide as its padded header, then grows to its widest padded
			// cell; e.g. row 0 of a carbon atom shows "No. 1 C".
			maxAtomColumnWidth[i] = SwingUtilities.computeStringWidth(getPropertyTable().getFontMetrics(getPropertyTable().getFont()), " " + model.getColumnName(i) + " ");
			for (int j = 0; j < model.getRowCount(); j++) {
				Object value = (i == 0 ? "No. " + (j + 1) + " " + getMolecule().getAtom(j).getSymbol() : getMolecule().getAtom(j).getProperty(model.getColumnName(i)));
				// Copying values into the model here is what fills the table with the atoms'
				// current properties.
				model.setValueAt(value, j, i);
				int w = SwingUtilities.computeStringWidth(getPropertyTable().getFontMetrics(getPropertyTable().getFont()), " " + value + " ");
				if (w > maxAtomColumnWidth[i]) {
					maxAtomColumnWidth[i] = w;
				}
			}
		}
		// Runs after pending layout so the table and scroll pane widths are current. Every column
		// but the last gets its measured width, and if their sum is narrower than the table, the
		// last column takes the rest of the scroll pane's inner width; e.g. widths 60 and 80 in a
		// 300-pixel table leave 160 minus insets.
		SwingUtilities.invokeLater(() -> {
		    int sumW = 0;
		    for (int i = 0; i < maxAtomColumnWidth.length -1; i++) {
		        sumW += maxAtomColumnWidth[i];
		        getPropertyTable().getColumnModel().getColumn(i).setPreferredWidth(maxAtomColumnWidth[i]);
		    }
		    if (sumW < getPropertyTable().getWidth()) {
		        final Insets insets = getTableScroll().getInsets();
		        getPropertyTable().getColumnModel().
		            getColumn(model.getColumnCount() - 1).
		                setPreferredWidth(getTableScroll().getWidth() - sumW - insets.left - insets.right);
		    }
		});
	}

	/**
	 * Linear search over view column names, returning the first exact match, or -1 when none
	 * matches.
	 */
	private static int getColumnIndexByProperty(JTable table, String propertyName) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getColumnName(i).equals(propertyName)) {
				return i;
			}
		}
		return -1;
	}
}
