/*
 * Stand-in for the outside toolkit's menu framework: puts the toolbars of a GUIModule into the dock
 * pane, one line per row (sorted by row) holding the row's toolbars in index order. No docking by drag.
 */
package beldetia.marvin.uif.aloe;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.GUIModule;

import java.awt.Container;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class ToolbarDockHandler {

    public ToolbarDockHandler(JRootPane root, Container dockPane, GUIModule module, boolean floatable) {
        final GUIRegistry registry = module.getGUIRegistry();
        List<String> ids = Arrays.asList(module.getToolBarIDs());
        ids.sort(Comparator.comparingInt((String id) -> registry.getToolBar(id).getRow())
                .thenComparingInt(id -> registry.getToolBar(id).getIndex()));
        dockPane.setLayout(new BoxLayout(dockPane, BoxLayout.Y_AXIS));
        JPanel line = null;
        int row = 0;
        for (String id : ids) {
            if (line == null || registry.getToolBar(id).getRow() != row) {
                row = registry.getToolBar(id).getRow();
                line = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                line.setAlignmentX(0f);
                dockPane.add(line);
            }
            module.getToolBar(id).setFloatable(floatable);
            line.add(module.getToolBar(id));
        }
    }

    /** The panel the toolbars belong to; the stand-in keeps them in the dock pane, so nothing changes. */
    public void setRootPane(JComponent rootPane) {
    }
}
