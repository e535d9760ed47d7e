package beldetia.alchemist.configbuilder;

import beldetia.marvin.beans.MSketchPane;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The full panel structure editor of an <code>AbstractSketchConfigElement</code> (a template of
 * Clean 2D, the structure of a group of Create Group). OK passes the drawn structure to the element,
 * Cancel leaves it unchanged; both return to the normal view.
 */
@Deprecated
public class ConfigElementSketchEditor implements ConfigElementEditor {

    private final JPanel panel = new JPanel(new FormLayout("4dlu, fill:default:grow, 4dlu, pref, 4dlu, pref, 4dlu",
            "4dlu, pref, 4dlu, fill:default:grow, 4dlu, pref, 4dlu"));

    private final JLabel titleLabel = new JLabel();

    private final MSketchPane sketchPane = new MSketchPane();

    private AbstractSketchConfigElement element = null;

    public ConfigElementSketchEditor() {
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> element.accepted(sketchPane.getMol()));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> element.canceled());
        CellConstraints cc = new CellConstraints();
        panel.add(titleLabel, cc.xyw(2, 2, 5));
        panel.add(sketchPane, cc.xyw(2, 4, 5));
        panel.add(okButton, cc.xy(4, 6));
        panel.add(cancelButton, cc.xy(6, 6));
    }

    public Component getEditorComponent(ConfigElement value) {
        element = (AbstractSketchConfigElement) value;
        titleLabel.setText("<html><b>" + element.getName() + "</b>: draw the structure</html>");
        sketchPane.setMol(element.getMolecule());
        return panel;
    }

    public ConfigElement getEditorValue() {
        return element;
    }
}
