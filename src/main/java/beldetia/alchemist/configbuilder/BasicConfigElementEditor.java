/*
 * Provides the editor for elements that need no settings, so its panel shows only a title.
 */
package beldetia.alchemist.configbuilder;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.LayoutManager;

/**
 * Configurator component for BasicConfigElement, this actually has no
 * parameters to configure.
 * 
 * 
 */
@Deprecated
public class BasicConfigElementEditor extends AbstractConfigElementEditor {

    /**
     * @see beldetia.alchemist.configbuilder.AbstractConfigElementEditor#getMainLayout()
     */
    @Override
    protected LayoutManager getMainLayout() {
        // There are three columns and four rows with 4dlu margins. The grow specs give spare space
        // to the middle column and the third row, which keeps the title at the top.
        return new FormLayout("4dlu, fill:default:grow, 4dlu", // columns
                "4dlu, min, fill:default:grow, 4dlu"); // rows
    }

    /**
     * @see beldetia.alchemist.configbuilder.AbstractConfigElementEditor#addComponents()
     */
    @Override
    protected void addComponents() {
        CellConstraints cc = new CellConstraints();

        // Cell (2, 2) is the inner column and the first content row, just inside the margins.
        mainPanel.add(getTitle("No further configuration is needed"), cc.xy(2,
                2));

    }
}
