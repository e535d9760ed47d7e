package beldetia.alchemist.configbuilder;

import beldetia.alchemist.utils.AlchemistGraphicsUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base for editors that build their Swing panel lazily. Subclasses supply the layout and add
 * components to the main panel.
 */
@Deprecated
public abstract class AbstractConfigElementEditor implements ConfigElementEditor {

    /**
     * Stays null until getMainPanel() runs, either through initialize() or directly. Subclasses
     * can use it inside addComponents(), which runs only after it is assigned.
     */
    protected JPanel mainPanel = null;

    private ConfigElement element = null;

    /**
     * Create a title for sections within the panel.
     * 
     * @param text
     *            the tiitle text
     * @return the title {@link JLabel}
     */
    protected JLabel getTitle(String text) {
        JLabel label = new JLabel("<html><b>" + text + "</b></html>");
        label.setBackground(AlchemistGraphicsUtilities.ALCHEMIST_TOOLTIP_BGR);
        // JLabel is not opaque by default, so without this the tooltip background colour would not
        // be painted.
        label.setOpaque(true);
        // The black line border is the outer edge, with 3 pixels of padding inside it.
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createLineBorder(Color.BLACK), BorderFactory
                .createEmptyBorder(3, 3, 3, 3)));

        return label;

    }

    /**
     * @see beldetia.alchemist.configbuilder.ConfigElementEditor#getEditorComponent(beldetia.alchemist.configbuilder.ConfigElement)
     */
    public Component getEditorComponent(ConfigElement value) {
        // The element is stored before the panel is built so addComponents() can read it. Only the
        // first call builds the panel. Later calls replace the element but return the same panel,
        // because getMainPanel() creates it only while mainPanel is null.
        setElement(value);
        initialize();
        return mainPanel;
    }

    /**
     * @see beldetia.alchemist.configbuilder.ConfigElementEditor#getEditorValue()
     */
    public ConfigElement getEditorValue() {
        // Returns the element reference last set; no copy is made here.
        return getElement();
    }

    /**
     * Initizialize the main panel of the dialog. This function will create all
     * the panels and sets the layouts using {@link #getMainLayout()}.
     * 
     * If this function was not called, the panel may be null. Override this
     * method to create components that are available before
     * {@link #getEditorComponent(ConfigElement)} is called.
     */
    protected void initialize() {
        getMainPanel();
    }

    /**
     * 
     * @return the {@link LayoutManager} of the main dialog
     */
    protected abstract LayoutManager getMainLayout();

    /**
     * Create and get the main panel. Using {@link #getMainLayout()} layout is
     * set and {@link #addComponents()} is called.
     * 
     * This panel obviously will not be null.
     * 
     * @return the main panel
     */
    protected JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            // The layout must be set before addComponents(), because subclasses add components
            // with constraints meant for that layout.
            mainPanel.setLayout(getMainLayout());
            addComponents();
        }

        return mainPanel;
    }

    /**
     * Place all necessary components after the main panel is created. This
     * action depends on the main layout.
     */
    protected abstract void addComponents();

    /**
     * @param element
     *            the element to set
     */
    public void setElement(ConfigElement element) {
        this.element = element;
    }

    /**
     * @return the element
     */
    public ConfigElement getElement() {
        return element;
    }
}
