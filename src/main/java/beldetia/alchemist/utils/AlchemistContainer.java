package beldetia.alchemist.utils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Content page with a west side panel and several center pages. Every component added at
 * <code>BorderLayout.CENTER</code> becomes a tab titled with its name; the west panel can be put
 * beside the pages with a draggable divider.
 */
@Deprecated
public class AlchemistContainer extends JPanel {
    private static final long serialVersionUID = -4417447263466021853L;

    private final JTabbedPane pages = new JTabbedPane();
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private Component west = null;
    private boolean westResizable = false;

    public AlchemistContainer() {
        super(new BorderLayout());
        arrange();
    }

    /** Puts a draggable divider between the west panel and the pages if resizable is true. */
    public void setWestResizable(boolean resizable) {
        westResizable = resizable;
        arrange();
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // A plain add(comp) arrives here with null constraints and becomes a tab like one added at
        // CENTER. The tab title is the component's name, so give it a name before adding.
        if (constraints == null || BorderLayout.CENTER.equals(constraints)) {
            pages.addTab(comp.getName(), comp);
        } else if (BorderLayout.WEST.equals(constraints)) {
            // A second west component replaces the first, because arrange() removes whatever sits
            // at WEST.
            west = comp;
            arrange();
        } else {
            super.addImpl(comp, constraints, index);
        }
    }

    /** Puts the west panel and the pages in place again; what was added at the other positions stays. */
    private void arrange() {
        // getComponents() returns an array, so removing while looping over it skips nothing.
        // Anything at null, WEST or CENTER is removed, including a split pane put there by an
        // earlier call.
        for (Component c : getComponents()) {
            Object where = ((BorderLayout) getLayout()).getConstraints(c);
            if (where == null || BorderLayout.WEST.equals(where) || BorderLayout.CENTER.equals(where)) {
                remove(c);
            }
        }
        if (west != null && westResizable) {
            splitPane.setLeftComponent(west);
            splitPane.setRightComponent(pages);
            // super.addImpl bypasses this class's addImpl, which would otherwise turn the split
            // pane or the pages into a tab.
            super.addImpl(splitPane, BorderLayout.CENTER, -1);
        } else {
            if (west != null) {
                super.addImpl(west, BorderLayout.WEST, -1);
            }
            super.addImpl(pages, BorderLayout.CENTER, -1);
        }
        revalidate();
    }
}
