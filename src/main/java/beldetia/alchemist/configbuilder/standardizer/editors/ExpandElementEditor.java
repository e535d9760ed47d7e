/*
 * Edits an ExpandElement's choice between stoichiometry and a custom setting, together with the
 * custom text. Both radio buttons share SELECT_OPTION, which stores whether Custom is selected and
 * enables the text field only in that case, while a document listener copies the text to the
 * element on every change. initialize loads the element's current values into the controls, and
 * addComponents groups the radios so that only one can be selected.
 */
package beldetia.alchemist.configbuilder.standardizer.editors;

import beldetia.alchemist.configbuilder.AbstractConfigElementEditor;
import beldetia.alchemist.configbuilder.standardizer.configelements.ExpandElement;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@Deprecated
public class ExpandElementEditor extends AbstractConfigElementEditor {

  private JRadioButton stoichiometryRadio = null;
  private JRadioButton customRadio = null;
  private JTextField customTextField = null;

  private final Action SELECT_OPTION = new AbstractAction() {
    private static final long serialVersionUID = 5291528489494018656L;

    @Override
    public void actionPerformed(final ActionEvent e) {
      ((ExpandElement) getElement()).setCustom(getCustomRadio().isSelected());
      // The enabled state is read back from the element just after it was set from the Custom
      // radio.
      getCustomTextField().setEnabled(((ExpandElement) getElement()).isCustom());
    }
  };

  private JRadioButton getStoichiometryRadio() {
    if (stoichiometryRadio == null) {
      stoichiometryRadio = new JRadioButton(SELECT_OPTION);
      stoichiometryRadio.setText("Stoichiometry");
    }
    return stoichiometryRadio;
  }

  protected JRadioButton getCustomRadio() {
    if (customRadio == null) {
      customRadio = new JRadioButton(SELECT_OPTION);
      customRadio.setText("Custom");
    }
    return customRadio;
  }

  protected JTextField getCustomTextField() {
    if (customTextField == null) {
      customTextField = new JTextField();
      customTextField.getDocument().addDocumentListener(new DocumentListener() {

        // Each insert, removal or attribute change writes the field's full current text to the
        // element.
        private void handleUpdate(final DocumentEvent e) {
          ((ExpandElement) getElement()).setCustomData(getCustomTextField().getText());
        }

        @Override
        public void changedUpdate(final DocumentEvent e) {
          handleUpdate(e);
        }

        @Override
        public void insertUpdate(final DocumentEvent e) {
          handleUpdate(e);
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
          handleUpdate(e);
        }
      });
    }

    return customTextField;
  }

  @Override
  protected void initialize() {
    super.initialize();
    // setText fires the document listener, which writes the same text back to the element.
    getCustomTextField().setText(((ExpandElement) getElement()).getCustomData());
    getCustomTextField().setEnabled(((ExpandElement) getElement()).isCustom());
    // setSelected does not fire the radio's action, so the text field's enabled state is set
    // explicitly above.
    if (((ExpandElement) getElement()).isCustom()) {
      getCustomRadio().setSelected(true);
    } else {
      getStoichiometryRadio().setSelected(true);
    }
  }

  @Override
  protected void addComponents() {
    final CellConstraints cc = new CellConstraints();

    final ButtonGroup radioButtonGroup = new ButtonGroup();
    radioButtonGroup.add(getStoichiometryRadio());
    radioButtonGroup.add(getCustomRadio());

    mainPanel.add(getTitle(getElement().getTooltip()), cc.xyw(2, 2, 3));

    mainPanel.add(getStoichiometryRadio(), cc.xy(2, 4));
    mainPanel.add(getCustomRadio(), cc.xy(2, 6));
    mainPanel.add(getCustomTextField(), cc.xy(4, 6));
  }

  @Override
  protected LayoutManager getMainLayout() {
    // The title spans columns 2 to 4; the text field sits in the growing column 4 beside the
    // Custom radio on row 6.
    return new FormLayout("4dlu, min, 2dlu, fill:default:grow, 4dlu", "4dlu, min, 2dlu," + " min, 2dlu, min, 4dlu");
  }
}
