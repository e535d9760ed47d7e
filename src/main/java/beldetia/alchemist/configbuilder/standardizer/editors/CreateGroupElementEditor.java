/*
 * Edits the list of abbreviation groups held by a CreateGroupElement through a two-column table of
 * abbreviation and structure, whose last row is always a blank placeholder for adding entries.
 * updateTableFromModel rebuilds the whole table from the element's group list, and the table model
 * listener writes typed abbreviations back to the element, filling in structures from the sorted
 * default definitions. Structure cells hand off to the element's own structure editing, and a
 * one-shot property listener rebuilds the table when the element reports that its list changed.
 * The side buttons move, delete and import entries, and updateButtons enables them from the
 * current selection.
 */
package beldetia.alchemist.configbuilder.standardizer.editors;

import beldetia.alchemist.configbuilder.AbstractConfigElementEditor;
import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.CreateGroupElement;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.MoleculeTableCellRenderer;
import beldetia.standardizer.advancedactions.GroupDefinition;
import beldetia.standardizer.advancedactions.GroupList;
import beldetia.struc.Molecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@Deprecated
public class CreateGroupElementEditor extends AbstractConfigElementEditor {

  /**
   * Orders definitions by abbreviation; the static block sorts with it and the table listener
   * binary-searches with it, so both depend on this one ordering.
   */
  private  static Comparator<GroupDefinition> definitionComparator = (o1, o2) -> o1.getAbbreviation().compareTo(o2.getAbbreviation());

  private JTable groupTable = null;
  private JScrollPane tableScroll = null;
  private JPanel tableHolder = null;
  private JPanel buttonPanel = null;
  private static final List<GroupDefinition> DEFAULT_DEFINITION_LIST;

  static {
    List<GroupDefinition> definitionList = null;
    try {
      definitionList = GroupList.getDefaultAbbrevgroup();
    } catch (IOException e) {
      // If the defaults cannot be read, the list falls back to empty, which leaves the combo
      // without items and every abbreviation lookup unmatched.
      definitionList = Collections.emptyList();
    }
    // Sorting is required for the Collections.binarySearch lookup in the table model listener.
    Collections.sort(definitionList, definitionComparator);
    DEFAULT_DEFINITION_LIST = definitionList;
  }


  private JComboBox definitionNameCombo = null;
  /**
   * Set while the editor itself rewrites table rows, so the model listener skips the events those
   * rewrites fire.
   */
  private boolean updating = false;
  // Opens the structure editing of the element instead of an in-cell editor
  private final TableCellEditor dummyEditor = new DefaultCellEditor(new JTextField()) {
    private static final long serialVersionUID = 6437304938843739497L;
    // Empty placeholder returned as the editor component; nothing is edited inside the cell
    // itself.
    private final JComponent component = new JComponent() {
      private static final long serialVersionUID = 7017507498535946642L;
    };

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Rows above the last hold existing entries and open their molecule for editing; the last,
      // blank row asks the element to add a new entry instead.
      if (row < getGroupTable().getRowCount() - 1) {
        ((CreateGroupElement) getElement()).editGroupMolecule(row);
      } else {
        ((CreateGroupElement) getElement()).addGroupData();
      }
      ((CreateGroupElement) getElement()).addPropertyChangeListener(CreateGroupElement.PROPERTY_KEY_GROUPDATALISTCHANGED, definitionChangeListener);
      // Editing is cancelled on a later event-queue pass, once the table has finished starting
      // this edit, so the cell does not stay in edit mode; the listener registered just above
      // rebuilds the table when the element reports its list changed.
      SwingUtilities.invokeLater(() -> dummyEditor.cancelCellEditing());
      return component;
    }
  };

  /**
   * Draws light-gray hint text for the placeholder row and any empty row; passing false for
   * isSelected keeps those rows from showing selection highlighting.
   */
  private static final TableCellRenderer HELP_TEXT_RENDERER = new DefaultTableCellRenderer() {
    private static final long serialVersionUID = -6536920187863978125L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
      label.setForeground(Color.LIGHT_GRAY);
      label.setHorizontalTextPosition(SwingConstants.CENTER);
      label.setVerticalTextPosition(SwingConstants.CENTER);
      label.setAlignmentX(JComponent.CENTER_ALIGNMENT);
      if (column == 0) {
        label.setText("<Select or type an Abbreviation>");
      } else {
        label.setText("<Double click to edit structure>");
      }
      return label;
    }
  };

  /**
   * One-shot listener: it unregisters itself on the first list-change event from the current
   * element and then rebuilds the table; the dummy editor registers it again each time a structure
   * cell is opened.
   */
  private final PropertyChangeListener definitionChangeListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
      if (evt.getSource() == getElement()) {
        getElement().removePropertyChangeListener(CreateGroupElement.PROPERTY_KEY_GROUPDATALISTCHANGED, this);
        updateTableFromModel();
      }
    }
  };

  private final Action IMPORT_DEFAULTS = new AbstractAction("", AlchemistIconFactory
      .getIcon("/beldetia/alchemist/images/toolbar/importreaction.gif")) {
    private static final long serialVersionUID = 529227556153389439L;

    @Override
    public void actionPerformed(final ActionEvent e) {
      // With at most one row the table holds only the blank placeholder, so there is nothing to
      // lose and no confirmation is asked.
      if ((getGroupTable().getRowCount() <= 1) || (JOptionPane
          .showConfirmDialog(getGroupTable().getRootPane(),
              "Do you want to import default abbreviation groups?\n" + "Current list will be lost.",
              "Import default abbreviation groups", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
        ((CreateGroupElement) getElement()).removeAllGroupData();
        for (final GroupDefinition definition : DEFAULT_DEFINITION_LIST) {
          // expandSgroups runs on a clone rather than on the original kept in
          // DEFAULT_DEFINITION_LIST, which is also used for later imports and lookups.
          final Molecule molecule = definition.getOriginal().clone();
          molecule.expandSgroups();
          ((CreateGroupElement) getElement()).addGroupData(definition.getAbbreviation(), molecule);
        }
        updateTableFromModel();
      } else {
        // Declining leaves the list untouched and returns focus to the table.
        getGroupTable().requestFocusInWindow();
      }
    }
  };

  private final Action MOVE_UP = new AbstractAction("",
      AlchemistIconFactory.getIcon("/beldetia/alchemist/images/up.gif")) {
    private static final long serialVersionUID = -6850779896378582794L;

    @Override
    public void actionPerformed(final ActionEvent e) {
      // Any open cell edit is committed, or discarded if it cannot be committed, before list
      // positions are shifted.
      final TableCellEditor editor = getGroupTable().getCellEditor();
      if ((editor != null) && !editor.stopCellEditing()) {
        editor.cancelCellEditing();
      }

      // Single-interval selection makes min..max one contiguous block; updateButtons enables this
      // action only when min > 0 and max is above the placeholder row.
      final int min = getGroupTable().getSelectionModel().getMinSelectionIndex();
      final int max = getGroupTable().getSelectionModel().getMaxSelectionIndex();
      final List<CreateGroupElement.GroupData> list = ((CreateGroupElement) getElement()).getGroupList();
      // Rotates the entry above the block to its bottom: for rows 2..4, the entry at 1 is saved,
      // entries 2, 3 and 4 move to 1, 2 and 3, and the saved entry goes to 4.
      final CreateGroupElement.GroupData temp = list.get(min - 1);
      for (int i = min - 1; i < max; i++) {
        list.set(i, list.get(i + 1));
      }
      list.set(max, temp);
      updateTableFromModel();
      // The selection follows the block one row up and is scrolled into view.
      getGroupTable().getSelectionModel().setSelectionInterval(min - 1, max - 1);
      getGroupTable().scrollRectToVisible(getGroupTable().getCellRect(min - 1, 0, true));
    }
  };

  private final Action MOVE_DOWN = new AbstractAction("",
      AlchemistIconFactory.getIcon("/beldetia/alchemist/images/down.gif")) {
    private static final long serialVersionUID = -9033319957551300646L;

    @Override
    public void actionPerformed(final ActionEvent e) {
      final TableCellEditor editor = getGroupTable().getCellEditor();
      if ((editor != null) && !editor.stopCellEditing()) {
        editor.cancelCellEditing();
      }

      final int min = getGroupTable().getSelectionModel().getMinSelectionIndex();
      final int max = getGroupTable().getSelectionModel().getMaxSelectionIndex();
      final List<CreateGroupElement.GroupData> list = ((CreateGroupElement) getElement()).getGroupList();
      // Mirror of MOVE_UP, iterating downward so each entry is copied before being overwritten:
      // for rows 1..2, the entry at 3 is saved, entries 2 and 1 move to 3 and 2, and the saved
      // entry goes to 1; updateButtons keeps max + 1 a real entry, not the placeholder.
      final CreateGroupElement.GroupData temp = list.get(max + 1);
      for (int i = max; i >= min; i--) {
        list.set(i + 1, list.get(i));
      }
      list.set(min, temp);
      updateTableFromModel();
      getGroupTable().getSelectionModel().setSelectionInterval(min + 1, max + 1);
      getGroupTable().scrollRectToVisible(getGroupTable().getCellRect(max + 1, 0, true));
    }
  };

  private final Action DELETE_SELECTED = new AbstractAction("",
      AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/clear.gif")) {
    private static final long serialVersionUID = -7807954099697722026L;

    @Override
    public void actionPerformed(final ActionEvent e) {
      if (JOptionPane.showConfirmDialog(getGroupTable().getRootPane(),
          "Do you want to remove selected abbreviation group" + (getGroupTable().getSelectedRowCount() > 1 ? "s" : "")
              + "?", "Import default abbreviation groups", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        getGroupTable().requestFocusInWindow();
        return;
      }

      // Editing is finished only after the user confirms, so declining leaves any open edit as it
      // was.
      final TableCellEditor editor = getGroupTable().getCellEditor();
      if ((editor != null) && !editor.stopCellEditing()) {
        editor.cancelCellEditing();
      }

      final int min = getGroupTable().getSelectionModel().getMinSelectionIndex();
      final int max = getGroupTable().getSelectionModel().getMaxSelectionIndex();

      // Removing at min repeatedly works because each removal shifts the next selected entry down
      // to min; rows 2..4 give three removals at index 2.
      for (int i = 0; i < max - min + 1; i++) {
        ((CreateGroupElement) getElement()).removeGroupData(min);
      }
      updateTableFromModel();
    }
  };

  /**
   * The actions show only icons, so their descriptions are set here as tooltips.
   */
  public CreateGroupElementEditor() {
    IMPORT_DEFAULTS.putValue(Action.SHORT_DESCRIPTION, "Import BeldeTia Default Abbreviation Groups");
    MOVE_UP.putValue(Action.SHORT_DESCRIPTION, "Move selected values upwards in the list");
    MOVE_DOWN.putValue(Action.SHORT_DESCRIPTION, "Move selected values downwards in the list");
    DELETE_SELECTED.putValue(Action.SHORT_DESCRIPTION, "Removes selected Groups from the list");
  }

  /**
   * Lazily built editable combo: a default abbreviation can be picked, in sorted order, or any
   * other abbreviation typed.
   */
  private JComboBox getDefinitionNameCombo() {
    if (definitionNameCombo == null) {
      definitionNameCombo = new JComboBox();
      definitionNameCombo.setEditable(true);
      for (GroupDefinition definition : DEFAULT_DEFINITION_LIST) {
        definitionNameCombo.addItem(definition.getAbbreviation());
      }
    }
    return definitionNameCombo;
  }

  /**
   * Clears every row and re-adds one per entry of the element's list, then appends the blank
   * placeholder row; the updating flag keeps the model listener from reacting to the removeRow and
   * addRow events fired here.
   */
  private void updateTableFromModel() {
    List<CreateGroupElement.GroupData> dataList = ((CreateGroupElement) getElement()).getGroupList();
    updating = true;
    DefaultTableModel model = (DefaultTableModel) getGroupTable().getModel();
    while (model.getRowCount() > 0) {
      model.removeRow(0);
    }
    for (CreateGroupElement.GroupData data : dataList) {
      model.addRow(new Object[] {data.getName(), data.getStructure()});
    }
    model.addRow(new Object[] {null, null});
    updating = false;
  }

  /**
   * A row counts as empty when it has neither a non-empty name nor a non-empty molecule, as the
   * placeholder row is until something is typed into it.
   */
  private boolean isRowEmpty(final int row) {
    String name = (String) getGroupTable().getValueAt(row, 0);
    Molecule molecule = (Molecule) getGroupTable().getValueAt(row, 1);
    return ((name == null) || "".equals(name)) && ((molecule == null) || molecule.isEmpty());
  }

  private JTable getGroupTable() {
    if (groupTable == null) {
      // The model starts with a single row, the blank placeholder shown before any element is set.
      groupTable = new JTable(new DefaultTableModel(new Object[] {"Abbreviation", "Structure"}, 1)) {
        private static final long serialVersionUID = 1253686426798681346L;

        @Override
        public TableCellRenderer getCellRenderer(final int row, final int column) {
          // Placeholder and empty rows get the hint renderer; other rows use the column renderers
          // set below.
          if (row == (getRowCount() - 1) || isRowEmpty(row)) {
            return HELP_TEXT_RENDERER;
          }
          return super.getCellRenderer(row, column);
        }
      };
      groupTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(getDefinitionNameCombo()));
      groupTable.getColumnModel().getColumn(1).setCellRenderer(new MoleculeTableCellRenderer());
      groupTable.getColumnModel().getColumn(1).setCellEditor(dummyEditor);
      // Reacts only to user edits, not to the rows rewritten by updateTableFromModel.
      groupTable.getModel().addTableModelListener(e -> {
        if (!updating) {
          // Only abbreviation edits are handled here; a first row of -1 marks a header or
          // structure change rather than a cell edit.
          if ((e.getType() == TableModelEvent.UPDATE) && (e.getColumn() == 0) && (e.getFirstRow() != -1)) {
            for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
              if (!isRowEmpty(row)) {
                // binarySearch returns a non-negative index only on an exact abbreviation match;
                // the blank Molecule only fills the key's constructor, since the comparator reads
                // just the abbreviation.
                int index = Collections.binarySearch(DEFAULT_DEFINITION_LIST,
                    new GroupDefinition(String.valueOf(getGroupTable().getModel().getValueAt(row, 0)), new Molecule()),
                    definitionComparator);
                Molecule mol;
                final String name = String.valueOf(getGroupTable().getValueAt(row, 0));

                // A matched default supplies an expanded clone of its structure; an unknown
                // abbreviation starts with an empty molecule.
                if (index > -1) {
                  mol = DEFAULT_DEFINITION_LIST.get(index).getOriginal().clone();
                  mol.expandSgroups();
                } else {
                  mol = new Molecule();
                }

                // Rows above the placeholder update their existing entry; an edit in the
                // placeholder row appends a new entry.
                if (row < getGroupTable().getRowCount() - 1) {
                  // The dialog appears only when the row already holds a non-empty structure and a
                  // non-empty default was found; with no default the existing structure is kept
                  // without asking.
                  if ((getGroupTable().getValueAt(row, 1) instanceof Molecule)
                      && !((Molecule) getGroupTable().getValueAt(row, 1)).isEmpty() && (mol.isEmpty()
                          || (JOptionPane.showConfirmDialog(getGroupTable().getRootPane(), "Do you want to update structure?",
                              "Default group found", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION))
                      ) {
                    // keep the existing structure unless the default one was accepted
                    mol = (Molecule) getGroupTable().getValueAt(row, 1);
                  }
                  ((CreateGroupElement) getElement()).setGroupData(row, name, mol);
                } else {
                  ((CreateGroupElement) getElement()).addGroupData(name, mol);
                }
              }
            }
            // Rebuilding shows the element's current list, including a fresh placeholder after an
            // append.
            updateTableFromModel();
          }
          // For any other model event, a placeholder row that has been filled in gets a new blank
          // row after it; the updating flag keeps that addRow from re-entering this listener.
          if (!isRowEmpty(getGroupTable().getRowCount() - 1)) {
            updating = true;
            ((DefaultTableModel) getGroupTable().getModel()).addRow(new Object[] {null, null});
            updating = false;
          }
        }
      });
      // Move and delete rely on the selection being one contiguous min..max block.
      groupTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      // Buttons are re-evaluated once a selection change has settled.
      groupTable.getSelectionModel().addListSelectionListener(e -> {
        if (!e.getValueIsAdjusting()) {
          updateButtons();
        }
      });
      groupTable.setRowHeight(50);
      groupTable.getSelectionModel().setSelectionInterval(-1, -1);
    }

    return groupTable;
  }

  /**
   * With no selection both indices are -1, so all three actions are disabled. With three entries
   * plus the placeholder (4 rows), selecting row 0 enables move-down and delete, row 2 enables
   * move-up and delete, and row 3 disables all three.
   */
  private void updateButtons() {
    MOVE_UP.setEnabled(getGroupTable().getSelectionModel().getMinSelectionIndex() > 0
        && getGroupTable().getSelectionModel().getMaxSelectionIndex() < (getGroupTable().getRowCount() - 1));
    MOVE_DOWN.setEnabled(getGroupTable().getSelectionModel().getMaxSelectionIndex() > -1
        && getGroupTable().getSelectionModel().getMaxSelectionIndex() < (getGroupTable().getRowCount() - 2));
    DELETE_SELECTED.setEnabled(getGroupTable().getSelectedRowCount() > 0
        && getGroupTable().getSelectionModel().getMaxSelectionIndex() < (getGroupTable().getRowCount() - 1));
  }

  /**
   * The table is rebuilt and the buttons re-evaluated whenever an element is attached, since every
   * action and listener reads the element through getElement.
   */
  @Override
  public void setElement(final ConfigElement element) {
    super.setElement(element);
    updateTableFromModel();
    updateButtons();
  }

  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
      buttonPanel.add(new JButton(MOVE_UP));
      buttonPanel.add(new JButton(MOVE_DOWN));
      buttonPanel.add(new JButton(IMPORT_DEFAULTS));
      buttonPanel.add(new JButton(DELETE_SELECTED));
      // Each button is pinned to 23x23 so the vertical BoxLayout stacks equal-sized icon buttons.
      for (final Component component : buttonPanel.getComponents()) {
        component.setMinimumSize(new Dimension(23, 23));
        component.setPreferredSize(new Dimension(23, 23));
        component.setMaximumSize(new Dimension(23, 23));
      }
    }

    return buttonPanel;
  }

  private JPanel getTableHolder() {
    if (tableHolder == null) {
      tableHolder = new JPanel(new BorderLayout());
      tableHolder.add(getTableScroll(), BorderLayout.CENTER);
      tableHolder.add(getButtonPanel(), BorderLayout.EAST);
    }
    return tableHolder;
  }

  private JScrollPane getTableScroll() {
    if (tableScroll == null) {
      tableScroll = new JScrollPane(getGroupTable(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      tableScroll.getViewport().setBackground(Color.WHITE);
    }
    return tableScroll;
  }

  @Override
  protected LayoutManager getMainLayout() {
    // Columns are 4dlu margins around one growing column; the title goes on row 2 and the table
    // holder on row 4, which grows to fill the height.
    return new FormLayout("4dlu, fill:pref:grow, 4dlu", "4dlu, min, 2dlu, fill:min:grow, 4dlu");
  }

  @Override
  protected void addComponents() {
    final CellConstraints cc = new CellConstraints();

    mainPanel.add(getTitle("Specify Create Group Options"), cc.xy(2, 2));
    mainPanel.add(getTableHolder(), cc.xy(2, 4));

  }

}
