/*
 * Keeps a Swing form in step with a Clean2DElement: the combo box writes the chosen cleaning type
 * into the element, and the element's templates are shown as one SMILES string each. The add, edit
 * and remove buttons ask the element to change its template list. The editor listens for the
 * element's template-list change event and rebuilds the list model each time, so changes made by
 * the element show up here without further calls. setElement must run before any handler fires,
 * since every handler reads the current element through getElement.
 */
package beldetia.alchemist.configbuilder.standardizer.editors;

import beldetia.alchemist.configbuilder.AbstractConfigElementEditor;
import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.alchemist.configbuilder.standardizer.configelements.Clean2DElement;
import beldetia.struc.Molecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.LayoutManager;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Editor of the Clean 2D action: the type of cleaning and, for template based cleaning, the list
 * of templates, which are drawn in the structure editor.
 */
@Deprecated
public class Clean2DElementEditor extends AbstractConfigElementEditor {

    /**
     * The items are the four type values of Clean2DElement; setElement selects the element's type
     * among them.
     */
    private final JComboBox<String> typeCombo = new JComboBox<>(new String[]{Clean2DElement.PROPERTY_VALUE_PARTIAL,
        Clean2DElement.PROPERTY_VALUE_FULL, Clean2DElement.PROPERTY_VALUE_TEMPLATEBASED, Clean2DElement.PROPERTY_VALUE_REMOVE_Z_COORDINATE});

    private final DefaultListModel<String> templateModel = new DefaultListModel<>();

    private final JList<String> templateList = new JList<>(templateModel);

    private final JButton addButton = new JButton("Add...");

    private final JButton editButton = new JButton("Edit...");

    private final JButton removeButton = new JButton("Remove");

    /**
     * Kept in a field so the same listener instance can be removed from the previous element when
     * another one is set.
     */
    private final PropertyChangeListener templateListener = e -> updateTemplates();

    /**
     * True while setElement moves the combo to the element's type, so the combo's action listener
     * neither writes that type back into the element nor rebuilds the templates an extra time.
     */
    private boolean updating = false;

    public Clean2DElementEditor() {
        typeCombo.addActionListener(e -> {
            if (!updating) {
                getClean2D().setType((String) typeCombo.getSelectedItem());
                updateTemplates();
            }
        });
        addButton.addActionListener(e -> getClean2D().addTemplateMolecule());
        // updateButtons disables Edit and Remove when no row is selected, so these handlers are
        // not reached from the buttons with index -1.
        editButton.addActionListener(e -> getClean2D().editTemplateMolecule(templateList.getSelectedIndex()));
        removeButton.addActionListener(e -> getClean2D().removeTemplateMolecule(templateList.getSelectedIndex()));
        templateList.addListSelectionListener(e -> updateButtons());
    }

    private Clean2DElement getClean2D() {
        return (Clean2DElement) getElement();
    }

    @Override
    public void setElement(ConfigElement element) {
        // Detaching from the old element first stops a replaced element's template changes from
        // rebuilding this editor's list.
        if (getElement() != null) {
            getElement().removePropertyChangeListener(Clean2DElement.PROPERTY_KEY_TEMPLATEMOLECULELISTCHANGED, templateListener);
        }
        super.setElement(element);
        element.addPropertyChangeListener(Clean2DElement.PROPERTY_KEY_TEMPLATEMOLECULELISTCHANGED, templateListener);
        updating = true;
        typeCombo.setSelectedItem(getClean2D().getType());
        updating = false;
        // Called explicitly because the combo listener is suppressed while updating is true.
        updateTemplates();
    }

    private void updateTemplates() {
        templateModel.clear();
        for (Molecule template : getClean2D().getTemplateMoleculeList()) {
            // Row i holds the i-th template in getTemplateMoleculeList order, which is the index
            // the edit and remove buttons pass back to the element.
            templateModel.addElement(template.toFormat("smiles"));
        }
        updateButtons();
    }

    private void updateButtons() {
        // The comparison ignores case, so a stored type that differs from the constant only in
        // letter case still counts as template based.
        boolean templateBased = Clean2DElement.PROPERTY_VALUE_TEMPLATEBASED.equalsIgnoreCase(getClean2D().getType());
        templateList.setEnabled(templateBased);
        addButton.setEnabled(templateBased);
        // Edit and Remove need template-based cleaning and a selected row; for example, a partial
        // type with row 0 selected leaves both disabled.
        editButton.setEnabled(templateBased && templateList.getSelectedIndex() != -1);
        removeButton.setEnabled(templateBased && templateList.getSelectedIndex() != -1);
    }

    @Override
    protected LayoutManager getMainLayout() {
        // Columns are label, growing field and buttons between 4dlu margins. Rows are title (2),
        // type (4), three button rows (6, 8, 10) and a growing filler row (11).
        return new FormLayout("4dlu, pref, 2dlu, fill:default:grow, 2dlu, pref, 4dlu",
                "4dlu, min, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, fill:default:grow, 4dlu");
    }

    @Override
    protected void addComponents() {
        CellConstraints cc = new CellConstraints();
        // The title spans columns 2 to 6, the whole width inside the margins.
        mainPanel.add(getTitle(getElement().getTooltip()), cc.xyw(2, 2, 5));
        mainPanel.add(new JLabel("Type:"), cc.xy(2, 4));
        mainPanel.add(typeCombo, cc.xyw(4, 4, 3));
        mainPanel.add(new JLabel("Templates:"), cc.xy(2, 6));
        // The list spans rows 6 to 11, the three button rows plus the growing filler, so it takes
        // the spare height while the buttons keep their preferred size.
        mainPanel.add(new JScrollPane(templateList), cc.xywh(4, 6, 1, 6));
        mainPanel.add(addButton, cc.xy(6, 6));
        mainPanel.add(editButton, cc.xy(6, 8));
        mainPanel.add(removeButton, cc.xy(6, 10));
    }
}
