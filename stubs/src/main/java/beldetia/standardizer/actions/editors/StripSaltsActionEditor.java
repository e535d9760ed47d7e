/*
 * Stand-in for the outside toolkit's editor of the Strip Salts standardizer action: a plain panel
 * with two check boxes that set the options of the action given to getEditorComponent (an option
 * name to value map; an unchecked option is removed, so it keeps its default).
 */
package beldetia.standardizer.actions.editors;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class StripSaltsActionEditor {

    private final JPanel panel = new JPanel(new GridLayout(0, 1));

    private final JCheckBox solvents = new JCheckBox("Remove solvents too");

    private final JCheckBox keepLargest = new JCheckBox("Keep the largest fragment if every fragment is a salt");

    private Map<String, String> action = null;

    public StripSaltsActionEditor() {
        panel.add(solvents);
        panel.add(keepLargest);
        solvents.addActionListener(e -> set("Solvents", solvents.isSelected()));
        keepLargest.addActionListener(e -> set("KeepLargest", keepLargest.isSelected()));
    }

    private void set(String option, boolean on) {
        if (on) {
            action.put(option, "true");
        } else {
            action.remove(option);
        }
    }

    public Component getComponent() {
        return panel;
    }

    public Component getEditorComponent(Map<String, String> action) {
        this.action = action;
        solvents.setSelected(action.containsKey("Solvents"));
        keepLargest.setSelected(action.containsKey("KeepLargest"));
        return panel;
    }
}
