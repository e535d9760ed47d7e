package beldetia.alchemist.configbuilder;

import beldetia.alchemist.AlchemistProfile;
import beldetia.alchemist.configbuilder.configuration.marshalling.Configuration;
import beldetia.alchemist.configbuilder.configuration.marshalling.Element;
import beldetia.alchemist.utils.AlchemistGraphicsUtilities;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.SynchronizedAbstractFilterListModel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.naming.OperationNotSupportedException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * A component to support the creation / visualization of a configuration
 * (a.k.a <code>Configuration</code>).
 * <br>It contains 2 <code>JList</code>s, the left one contains available actions and the right one the actions which are on the user's list.
 * <br>The lists contains <code>ConfigElement</code>s.
 * <br> A <code>ConfigElement</code> corresponds to a command.
 *
 */
@Deprecated
public class ConfigBuilderPanel extends JPanel {

    /**
     * Serial version UID for serialization support
     */
    private static final long serialVersionUID = 1831281487952208191L;

    /**
     * Key of an event fired when the user's command list changes. (Adding / Removing)
     */
    public static final String PROPERTY_KEY_ELEMENT_LIST = "ElementList";

    /**
     * Key of an event fired when one or more commands of the user's list is reordered.
     */
    public static final String PROPERTY_KEY_ELEMENT_ORDER = "ElementOrder";

    /**
     * Key of an event fired when the validity of the user's configuration changes.
     */
    public static final String PROPERTY_KEY_CONFIGURATION_VALID = "ConfigurationValid";

    /**
     * The text on the empty user's list when file support is enabled.
     */
    private static final String FILE_LOAD_SUPPORT_TEXT = "Add Elements from the list\non the left, or double-click\nhere to open a file";
    /**
     * The name of ControlPanel's help panel.
     */
    private static final String HELP_PANEL = "helpPanel";
    /**
     * The default title of the help panel.
     */
    private static final String DEFAULT_HELP_TITLE = "<html><b>Build Your Configuration</b></html>";
    /**
     * The default content of the help panel.
     */
    private static final String DEFAULT_HELP_TEXT = "Select a command from the list on the left, and press 'Add >' button " +
            "to appent it to the end of configuration queue. In some cases, You will be asked for additional informations in order to set the correct " +
            "parameters of the corresponding command. You can change the order of commands in the right list with the up and down arrow buttons" +
            " at the right side.";
    /**
     * The title on the help panel when multiple actions are selected in a list.
     */
    private static final String MULTIPLE_HELP_TITLE = "<html><b>Multiple actions selected</b></html>";
    /**
     * The message on the help panel when multiple actions are selected in a list.
     */
    private static final String MULTIPLE_HELP_TEXT = "You may your selection block upwards or downwards in the left list, or you can add or remove all selected actions from the list.\nFor detailed configuration of certain actions, select only one of them at a time from the right list.";
    /**
     * The name of the main panel
     */
    private static final String NORMAL_VIEW = "normalView";
    private CardLayout mainLayout = null;
    private CardLayout controlLayout = null;
    /**
     * Contains the source side and the control panel.
     */
    private JSplitPane normalViewSplit = null;
    /**
     * Shows the help panel or the editor of the selected element.
     */
    private JPanel controlPanel = null;
    /**
     * Contains the lists and the action buttons.
     */
    private JPanel mainPanel = null;
    /**
     * The help panel.
     */
    private JPanel helpPanel = null;
    /**
     * The title label of the help panel.
     */
    private JLabel helpPanelLabel = null;
    /**
     * The content of the help panel.
     */
    private JTextArea helpTextArea = null;
    /**
     * The filter combo box.
     */
    private JComboBox leftListFilter = null;
    /**
     * The panel to contain the <code>leftListScroll</code> <code>JScrollPane</code> and the <code>leftListFilter</code>.
     */
    private JPanel sourcePanel = null;
    /**
     * The <code>JScrollPane</code> that contains the left <code>JList</code> of available commands.
     */
    private JScrollPane leftListScroll = null;
    /**
     * The <code>JScrollPane</code> that contains the right <code>JList</code> of user's command list.
     */
    private JScrollPane rightListScroll = null;
    /**
     * The button for the Add action.
     */
    private JButton addButton = null;
    /**
     * The button for the Remove action.
     */
    private JButton removeButton = null;
    /**
     * The button to move up an element on the user's list.
     */
    private JButton moveUpButton = null;
    /**
     * The button to move down an element on the user's list.
     */
    private JButton moveDownButton = null;
    /**
     * The list of available commands.
     */
    private JList leftList = null;
    /**
     * The list of user's commands.
     */
    private JList rightList = null;
    /**
     * Helper class to choose the right <code>ConfigElementEditor</code> according to
     * the <code>ConfigElement</code> that is selected.
     */
    private ConfigElementPresentationChooser presentationChooser = null;
    /**
     * Contains values for the editors to display default values.
     */
    private AlchemistProfile profile = null;
    /**
     * The button to call load command.
     */
    private JButton openFileButton = null;
    /**
     * The button to call save command.
     */
    private JButton saveFileButton = null;
    /**
     * The flag of first resize event for the normalViewSplit pane.
     */
    private boolean firstResized = true;
    /**
     * Flag that tells if all elements should be treated as allowed to list.
     */
    private boolean ignoreMissingLicense = false;
    /**
     * The <code>PropertyChangeSupport</code> for changes that are communicated from the components.
     */
    private SwingPropertyChangeSupport elementPropertyChangeSupport = null;
    /**
     * The current validity of configuration.
     */
    private boolean validConfiguration = true;
    /**
     * The flag to prevent configuration validity events while the current configuration is set up.
     */
    private boolean readingConfiguration = false;
    /**
     * The flag to enable / disable file loading support.
     */
    private boolean fileSupportEnabled = false;
    /**
     * The default text on the help panel
     */
    private String defaultHelpText = DEFAULT_HELP_TEXT;
    /**
     * The <code>LicenseSupport</code> to determine the licensed status of the configuration elements.
     */
    private LicenseSupport licenseSupport = null;

    /**
     * A <code>ListModel</code> that can be filtered.
     */
    protected final class LeftListModel extends SynchronizedAbstractFilterListModel {

        /**
         * Serial version UID for serialization support
         */
        private static final long serialVersionUID = 2968756310518353393L;

        @Override
        protected synchronized boolean filter(Object element) {
            if (element instanceof ConfigElement) {
                // Index -1 means free text was typed; any other index means a tag was picked from
                // the list. Typing resets the index to -1, see the key listener below.
                if (getLeftListFilter().getSelectedIndex() == -1) {
                    String haystack = ((ConfigElement) element).getName().toLowerCase();
                    // A null editor item yields no needles, so nothing matches. An empty or blank
                    // text splits into one empty needle, which every name contains, so all
                    // elements are shown. Needles are ORed: "copy file" keeps a name containing
                    // either word.
                    String[] needles = getLeftListFilter().getEditor().getItem() == null ? new String[]{} : getLeftListFilter().getEditor().getItem().toString().trim().toLowerCase().split(" ");
                    for (int i = 0; i < needles.length; i++) {
                        if (haystack.contains(needles[i])) {
                            return true;
                        }
                    }
                } else if (getLeftListFilter().getSelectedItem() != null) {
                    return ((ConfigElement) element).hasTag(getLeftListFilter().getSelectedItem().toString());
                }
            }
            // Anything that is not a ConfigElement is always filtered out.
            return false;
        }

        /**
         * The comparator to sort element by their names.
         */
        private final transient Comparator<ConfigElement> comparator =
                (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());

        /**
         * Sorts all items in the list.
         */
        public synchronized void sort() {
            // Only ConfigElements are kept, so any other entry is dropped from the backing vector.
            // filter() re-applies the current filter to the new order.
            List<ConfigElement> sorted = new Vector<>();
            for (Object o : vector) {
                if (o instanceof ConfigElement) {
                    sorted.add((ConfigElement) o);
                }
            }
            vector.removeAllElements();
            Collections.sort(sorted, comparator);
            vector.addAll(sorted);
            filter();
        }
    }

    /**
     * Adds selected action(s) to the end of the right list.
     */
    protected final AbstractAction ADD_ACTION = new AbstractAction() {

        /**
         * Serial version UID for serialization support
         */
        private static final long serialVersionUID = 3473620375504235954L;

        public void actionPerformed(ActionEvent e) {
            Object[] values = getLeftList().getSelectedValues();
            for (int i = 0; i < values.length; i++) {
                addElement((ConfigElement) values[i]);
            }
        }
    };
    /**
     * Removes selected action(s) from the right list.
     */
    protected final AbstractAction REMOVE_ACTION = new AbstractAction() {

        /**
         * Serial version UID for serialization support
         */
        private static final long serialVersionUID = -8690457413167384809L;

        public void actionPerformed(ActionEvent e) {
            Object[] elements = getRightList().getSelectedValues();
            if (elements.length == 0) {
                return;
            }
            // a single default element is removed without confirmation
            if (elements.length <= 1 && ((ConfigElement) elements[0]).isDefault() || JOptionPane.showConfirmDialog(ConfigBuilderPanel.this, getMessage(elements), "Remove item", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                for (int i = 0; i < elements.length; i++) {
                    removeElement((ConfigElement) elements[i]);
                }
            }
        }

        private String getMessage(Object[] elements) {
            if (elements.length > 1) {
                return "Remove selected elements?";
            } else if (!((ConfigElement) elements[0]).isDefault()) {
                return "This element is already configured!\nRemove it anyway?";
            } else {
                throw new IllegalArgumentException("Elements has to contain minimum one value");
            }
        }
    };

    /**
     * Moves up an action in the right list.
     */
    protected final AbstractAction MOVE_UP_ACTION = new AbstractAction() {

        /**
         * Serial version UID for serialization support
         */
        private static final long serialVersionUID = 9062455272256210223L;

        public void actionPerformed(ActionEvent e) {
            DefaultListModel model = (DefaultListModel) getRightList().getModel();
            int pos = getRightList().getSelectedIndex();
            int length = getRightList().getSelectedIndices().length;
            if (pos > 0) {
                // The element just above the block is taken out and reinserted below it, so the
                // whole block moves up by one. For example, with pos 2, length 3 and size 6, index
                // 1 is removed, the block shifts to 1..3, and the element is reinserted at 4. The
                // JList selection follows the removal, so it stays on the block.
                ConfigElement element = (ConfigElement) model.remove(pos - 1);
                model.add(pos + length - 1, element);
                // As in the move down, the values describe the single element that was displaced:
                // it moved from pos - 1 to pos + length - 1.
                getElementPropertyChangeSupport().firePropertyChange(ConfigBuilderPanel.PROPERTY_KEY_ELEMENT_ORDER, pos - 1, pos + length - 1);
            }
            MOVE_UP_ACTION.setEnabled(getRightList().getSelectedIndex() > 0);
            MOVE_DOWN_ACTION.setEnabled(getRightList().getSelectedIndex() > -1 && getRightList().getSelectedIndex() + length - 1 < getRightList().getModel().getSize() - 1);
        }
    };
    /**
     * Moves down an action in the right list.
     */
    protected final AbstractAction MOVE_DOWN_ACTION = new AbstractAction() {

        /**
         * Serial version UID for serialization support
         */
        private static final long serialVersionUID = 5531717380790111487L;

        public void actionPerformed(ActionEvent e) {
            DefaultListModel model = (DefaultListModel) getRightList().getModel();
            int pos = getRightList().getSelectedIndex();
            int length = getRightList().getSelectedIndices().length;
            // The last selected index (pos + length - 1) must be above the last row. With no
            // selection pos is -1, so this is only true when length is 0 and size > 0.
            if (pos + length - 1 < model.getSize() - 1) {
                // This mirrors the move up. The element just below the block is taken out and
                // reinserted above it. For example, with pos 1, length 2 and size 5, index 3 is
                // removed and reinserted at 1. The block is then explicitly reselected as 2..3.
                ConfigElement element = (ConfigElement) model.remove(pos + length);
                model.add(pos, element);
                getRightList().setSelectionInterval(pos + 1, pos + length);
                // The old value is the index the moved element came from and the new value is
                // where it went, not the positions of the selected block.
                getElementPropertyChangeSupport().firePropertyChange(ConfigBuilderPanel.PROPERTY_KEY_ELEMENT_ORDER, pos + length, pos);
            }
            MOVE_UP_ACTION.setEnabled(getRightList().getSelectedIndex() > 0);
            MOVE_DOWN_ACTION.setEnabled(getRightList().getSelectedIndex() > -1 && getRightList().getSelectedIndex() + length - 1 < getRightList().getModel().getSize() - 1);
        }
    };

    /**
     * Loads a configuration from a file
     */
    protected Action openFileAction = null;

    /**
     * Saves a configuration to a file
     */
    private Action saveFileAction = null;

    /**
     * Handles selections on the <code>leftList</code> and <code>rightlist</code>.
     */
    private final transient ListSelectionListener listSelectionListener = e -> {
        if (!e.getValueIsAdjusting()) {
            ConfigElement element = (ConfigElement) ((JList) e.getSource()).getSelectedValue();
            if (element == null) {
                getHelpPanelLabel().setText(DEFAULT_HELP_TITLE);
                getHelpTextArea().setText(getDefaultHelpText());
                getControlLayout().show(getControlPanel(), HELP_PANEL);
            } else if (e.getSource() == getRightList()) {
                // This must run before the editor card is shown. Clearing the left list fires this
                // listener again at once with a null value, which shows the help card, so doing it
                // later would hide the editor again.
                getLeftList().clearSelection();
                // if multiple selection is made, we show the help instead of the editor
                if (getRightList().getSelectedIndices().length > 1) {
                    getHelpPanelLabel().setText(MULTIPLE_HELP_TITLE);
                    getHelpTextArea().setText(MULTIPLE_HELP_TEXT);
                    getControlLayout().show(getControlPanel(), HELP_PANEL);
                } else {
                    // There is one editor instance per element class. Its component is added to
                    // the control panel once, as a card named after the editor class, and reused
                    // for every element of that class.
                    ConfigElementEditor editor = getPresentationChooser().get(element.getClass());
                    if (editor != null) {
                        Component component = editor.getEditorComponent(element);
                        if (!getControlPanel().isAncestorOf(component)) {
                            getControlPanel().add(component, editor.getClass().getName());
                            if (editor instanceof AlchemistProfileSupport) {
                                ((AlchemistProfileSupport) editor).loadFromProfile(getProfile());
                            }
                            // The editor is bound to the element again after loadFromProfile, so
                            // the profile is applied first and the element's values come last.
                            editor.getEditorComponent(element);
                        }
                        getControlLayout().show(getControlPanel(), editor.getClass().getName());
                    } else {
                        getHelpPanelLabel().setText("No editor is available");
                        getHelpTextArea().setText("There is no editor set for this type of action.\nThe usage of this action is restricted, you can not add, or change this action type, however you can remove it from the list.");
                        getControlLayout().show(getControlPanel(), HELP_PANEL);
                    }
                }
            } else {

                getRightList().clearSelection();
                // If multiple selection is made, we show the help instead of the editor.
                if (getLeftList().getSelectedIndices().length > 1) {
                    getHelpPanelLabel().setText(MULTIPLE_HELP_TITLE);
                    getHelpTextArea().setText(MULTIPLE_HELP_TEXT);
                } else {
                    StringBuffer buffer = new StringBuffer("<html><b>");
                    buffer.append(element.getTooltip());
                    buffer.append("</b>");
                    if (!isIgnoreMissingLicense() && !element.isLicensed()) {
                        buffer.append("<i> - No valid license found</i>");
                    }
                    buffer.append("</html>");
                    getHelpPanelLabel().setText(buffer.toString());
                    buffer = new StringBuffer(element.getHelpText());
                    if (!isIgnoreMissingLicense() && !element.isLicensed()) {
                        buffer.append("\nThis action requires " + element.getLicenseName() + " license.");
                    }
                    getHelpTextArea().setText(buffer.toString());
                }
                getControlLayout().show(getControlPanel(), HELP_PANEL);
            }
            int length = getRightList().getSelectedIndices().length;
            ADD_ACTION.setEnabled(getLeftList().getSelectedIndex() != -1);
            REMOVE_ACTION.setEnabled(getRightList().getSelectedIndex() != -1);
            MOVE_UP_ACTION.setEnabled(getRightList().getSelectedIndex() > 0);
            // The move states use the same block bounds as the actions themselves: up needs a
            // first index above 0, and down needs a last index below size - 1.
            MOVE_DOWN_ACTION.setEnabled(getRightList().getSelectedIndex() > -1 && getRightList().getSelectedIndex() + length - 1 < getRightList().getModel().getSize() - 1);
        }
    };

    /**
     * Handles changes in <code>ConfigElements</code>.
     */
    private final transient PropertyChangeListener elementPropertyChangeListener = evt -> {
            getLeftList().repaint();
            getRightList().repaint();
            // Element events are re-fired through the panel's support, so panel listeners receive
            // element property names as well as the panel's own keys.
            getElementPropertyChangeSupport().firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            if (evt.getPropertyName().equalsIgnoreCase(ConfigElement.PROPERTY_KEY_VALID)) {
                handleValidityChanges();
            }
    };
    /**
     * Handles change in the presentation of <code>ConfigElements</code>.
     */
    private final transient PropertyChangeListener editorPropertyChangeListener = evt -> {
            // The external editor card was added to this panel under its class name in
            // addConfigElement, so showing that name switches the whole panel away from the normal
            // view. Any failure is only printed and the view stays as it was.
            if (evt.getNewValue().equals(ExternalEditorSupport.PROPERTY_VALUE_EXTERNAL)) {
                try {
                    ConfigElementEditor editor = getPresentationChooser().get(Class.forName(((ExternalEditorSupport) evt.getSource()).getExternalEditorClassName()));
                    editor.getEditorComponent((ConfigElement) evt.getSource());
                    getMainLayout().show(ConfigBuilderPanel.this, editor.getClass().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (evt.getNewValue().equals(ExternalEditorSupport.PROPERTY_VALUE_DEFAULT)) {
                getMainLayout().show(ConfigBuilderPanel.this, NORMAL_VIEW);
            }
    };


    /**
     * Creates a <code>ConfigBuilderPanel</code> and fills the left list of available commands according to the configuration resource located
     * at <code>configPath</code>.
     * <br> Creates an internal <code>AlchemistProfile</code> for editor panels.
     *
     * @throws MarshalException
     * @throws ValidationException
     * @throws FileNotFoundException
     */
    public ConfigBuilderPanel(String configPath) throws MarshalException, ValidationException, FileNotFoundException {
        this(configPath, new AlchemistProfile());
    }

    /**
     * Creates a <code>ConfigBuilderPanel</code> and fills the left list of available commands according to the configuration resource located
     * at <code>configPath</code>.
     * <br> Creates an internal <code>AlchemistProfile</code> for editor panels.
     * <p>The given actions are used for loading and saving files. Their buttons appear in the main panel when file support is enabled
     * and a valid Action is passed.
     *
     * @param configPath     path of the configuration file to set up the available commands.
     * @param openFileAction
     * @param saveFileAction
     * @throws MarshalException
     * @throws ValidationException
     */
    public ConfigBuilderPanel(String configPath, Action openFileAction, Action saveFileAction) throws MarshalException, ValidationException {
        this(configPath, new AlchemistProfile(), openFileAction, saveFileAction);
    }

    /**
     * Creates a <code>ConfigBuilderPanel</code> and fills the left list of available commands according to the configuration resource located
     * at <code>configPath</code>.
     *
     * @param configPath path of the configuration file to set up the available commands.
     * @param profile    profile used in the <code>Editor panels</code>.
     * @throws MarshalException
     * @throws ValidationException
     * @throws FileNotFoundException
     */
    public ConfigBuilderPanel(String configPath, AlchemistProfile profile) throws MarshalException, ValidationException, FileNotFoundException {
        // The resource is resolved relative to this class. A null configPath produces an empty
        // panel rather than a failure.
        this(configPath == null ? null : Configuration.unmarshal(new InputStreamReader(ConfigBuilderPanel.class.getResourceAsStream(configPath))), profile);
    }

    /**
     * Creates a <code>ConfigBuilderPanel</code> and fills the left list of available commands according to the configuration resource located
     * at <code>configPath</code>.
     *
     * @param configPath     path of the configuration file to set up the available commands.
     * @param profile        profile used in the <code>Editor panels</code>.
     * @param openFileAction
     * @param saveFileAction
     * @throws MarshalException
     * @throws ValidationException
     */
    public ConfigBuilderPanel(String configPath, AlchemistProfile profile, Action openFileAction, Action saveFileAction) throws MarshalException, ValidationException {
        this(Configuration.unmarshal(new InputStreamReader(ConfigBuilderPanel.class.getResourceAsStream(configPath))), profile, openFileAction, saveFileAction);
    }

    /**
     * Creates a <code>ConfigBuilderPanel</code> and fills the left list of available commands according to the <code>Configuration</code> representation
     * passed in the parameter.
     * <br> Creates an internal <code>AlchemistProfile</code> for editor panels.
     *
     * @param configuration the configuration for the commands.
     */
    public ConfigBuilderPanel(Configuration configuration) {
        this(configuration, new AlchemistProfile());
    }

    /**
     * Creates a <code>ConfigBuilderPanel</code> and fills the left list of available commands according to the <code>Configuration</code> representation
     * passed in the parameter.
     * <br> Creates an internal <code>AlchemistProfile</code> for editor panels.
     * <p>The given actions are used for loading and saving files. Their buttons appear in the main panel when file support is enabled
     * and a valid Action is passed.
     *
     * @param configuration  the configuration for the commands.
     * @param openFileAction
     * @param saveFileAction
     */
    public ConfigBuilderPanel(Configuration configuration, Action openFileAction, Action saveFileAction) {
        this(configuration, new AlchemistProfile(), openFileAction, saveFileAction);
    }

    /**
     * Creates a <code>ConfigBuilderPanel</code> and fills the left list of available commands according to the <code>Configuration</code> representation
     * passed in the parameter.
     *
     * @param configuration the configuration for the commands.
     * @param profile       profile used in the <code>Editor panels</code>.
     */
    public ConfigBuilderPanel(Configuration configuration, AlchemistProfile profile) {
        this(configuration, profile, null, null);
    }

    /**
     * Creates a <code>ConfigBuilderPanel</code> and fills the left list of available commands according to the <code>Configuration</code> representation
     * passed in the parameter.
     *
     * @param configuration  the configuration for the commands.
     * @param profile        profile used in the <code>Editor panels</code>.
     * @param openFileAction
     * @param saveFileAction
     */
    public ConfigBuilderPanel(Configuration configuration, AlchemistProfile profile, Action openFileAction, Action saveFileAction) {
        // The order matters. The layout getters are plain accessors, not lazy, so both CardLayouts
        // must exist before initialize(). The profile must be set before initializeElements,
        // because external editors load from it there.
        setElementPropertyChangeSupport(new SwingPropertyChangeSupport(this));
        setMainLayout(new CardLayout());
        setControlLayout(new CardLayout());
        setPresentationChooser(new ConfigElementPresentationChooser());
        this.profile = profile;
        this.openFileAction = openFileAction;
        this.saveFileAction = saveFileAction;
        initialize();
        initializeElements(configuration);
        addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            // setDividerLocation(double) only takes effect once the split pane has a size, so the
            // 55% split is applied on the first resize. After that the user's divider position is
            // left alone.
            public void componentResized(ComponentEvent e) {
                if (isFirstResized()) {
                    getNormalViewSplit().setDividerLocation(0.55f);
                    setFirstResized(false);
                }
            }

            public void componentShown(ComponentEvent e) {
            }
        });
    }

    /**
     * Creates and initializes components for the panel.
     */
    private void initialize() {
        this.setLayout(getMainLayout());

        this.add(getNormalView(), NORMAL_VIEW);

        getMainLayout().show(this, NORMAL_VIEW);

        // All actions start disabled. The selection listener enables them as selections are made.
        ADD_ACTION.setEnabled(false);
        REMOVE_ACTION.setEnabled(false);
        MOVE_UP_ACTION.setEnabled(false);
        MOVE_DOWN_ACTION.setEnabled(false);

        // The field is used directly here. It is non-null only because getNormalView() above
        // created the control panel.
        controlPanel.add(getHelpPanel(), HELP_PANEL);
        getControlLayout().show(getControlPanel(), HELP_PANEL);
        // allows dnd elements to change order, remove, and add from the left list
        TransferHandler transferHandler = new ConfigElementTransferHandler(getLeftList(), getRightList(), this);
        getLeftList().setTransferHandler(transferHandler);
        getRightList().setTransferHandler(transferHandler);

    }

    /**
     * Initializes the elements of configuration contained by the <code>Configuration</code>.
     *
     * @param elementConfiguration A <code>Configuration</code> contains the elements of the configuration.
     * @throws IllegalArgumentException The <code>argument</code> is invalid.
     */
    private void initializeElements(Configuration elementConfiguration) throws IllegalArgumentException {
        // A null configuration, for example from a null configPath, leaves the left list empty.
        if (elementConfiguration == null) {
            return;
        }
        // The factory gets the current licenseSupport. License flags set here can later be
        // refreshed through setLicenseSupport or refreshLicenses.
        ConfigElementFactory factory = new ConfigElementFactory(elementConfiguration, licenseSupport);
        Set<String> tagSet = new HashSet<>();
        Element[] elements = elementConfiguration.getElementList().getElement();
        // The chooser and the left model are replaced, so no editor mapping or element from an
        // earlier configuration survives.
        getPresentationChooser().clear();
        getLeftList().setModel(new LeftListModel());
        for (int i = 0; i < elements.length; i++) {
            ConfigElement element = factory.create(elements[i]);
            String[] tags = element.getTags();
            for (int j = 0; j < tags.length; j++) {
                tagSet.add(tags[j]);
            }
            addConfigElement(element, elements[i].getEditorClass());
        }
        ((LeftListModel) getLeftList().getModel()).sort();
        // The tag combo is filled on the event dispatch thread after the constructor returns.
        // Until this runs, getTags() returns nothing and setDefaultTag finds no match. Adding
        // items fires action events that re-run the filter. The final index of -1 puts the filter
        // back into free-text mode.
        SwingUtilities.invokeLater(() -> {
                getLeftListFilter().removeAllItems();
                String[] sortedTags = tagSet.toArray(new String[0]);
                // Tags are sorted by natural String order, so this is case-sensitive: "Zip" comes
                // before "copy".
                Arrays.sort(sortedTags);
                for (int j = 0; j < sortedTags.length; j++) {
                    getLeftListFilter().addItem(sortedTags[j]);
                }
                getLeftListFilter().setSelectedIndex(-1);
        });
    }

    /**
     * Adds a <code>ConfigElement</code> to the left <code>JList</code> to give the ability
     * to add multiple <code>ConfigElement</code>s with same <code>ConfigElementEditor</code>.
     * <p>
     * The <code>elementEditorClassName</code> is used by the component to create a corresponding <code>ConfigElementEditor</code>
     * if the <code>element</code> has to be added to the user's command list.
     *
     * @param element
     * @param elementEditorClassName
     */
    public void addConfigElement(ConfigElement element, String elementEditorClassName) {
        LeftListModel model = ((LeftListModel) getLeftList().getModel());
        try {
            // Each element class is mapped to the editor class named in the configuration. Any
            // failure, including an unknown class name, is rethrown as IllegalArgumentException
            // with the cause attached. The element is then not added, because addElement is the
            // last step.
            getPresentationChooser().put(element.getClass(), Class.forName(elementEditorClassName));
            if (element instanceof ExternalEditorSupport) {
                // An external editor is registered under its own class as the key. Its component
                // becomes a card of this panel's main CardLayout, named after the class name,
                // which editorPropertyChangeListener later shows.
                getPresentationChooser().put(Class.forName(((ExternalEditorSupport) element).getExternalEditorClassName()), Class.forName(((ExternalEditorSupport) element).getExternalEditorClassName()));
                ConfigElementEditor editor = getPresentationChooser().get(Class.forName(((ExternalEditorSupport) element).getExternalEditorClassName()));
                ((ExternalEditorSupport) element).setExternalEditor(editor);
                Component component = editor.getEditorComponent(element);
                if (!isAncestorOf(component)) {
                    this.add(component, ((ExternalEditorSupport) element).getExternalEditorClassName());
                    if (editor instanceof AlchemistProfileSupport) {
                        ((AlchemistProfileSupport) editor).loadFromProfile(profile);
                    }
                }
            }
            model.addElement(element);
        } catch (Exception e) {
            throw (IllegalArgumentException) new IllegalArgumentException().initCause(e);
        }
    }

    /**
     * Removes a <code>ConfigElement</code> from the left <code>JList</code>.
     *
     * @param element
     */
    public void removeConfigElement(ConfigElement element) {
        for (int i = 0; i < getRightList().getModel().getSize(); i++) {
            // Right-list entries are matched by id, ignoring case, because they are clones, not
            // the left-list instance itself. The i-- revisits the index that the next entry
            // shifted into.
            if (((ConfigElement) getRightList().getModel().getElementAt(i)).getId().equalsIgnoreCase(element.getId())) {
                ((DefaultListModel) getRightList().getModel()).remove(i);
                i--;
            }
        }
        ConfigElementEditor editor = getPresentationChooser().get(element.getClass());
        Component component = editor.getEditorComponent(element);
        if (getControlPanel().isAncestorOf(component)) {
            getControlPanel().remove(component);
        }
        // the editor stays for the other available actions of the same class
        if (Collections.list(((LeftListModel) getLeftList().getModel()).elements()).stream().noneMatch(e -> e != element && e.getClass() == element.getClass())) {
            getPresentationChooser().remove(element.getClass());
        }
        ((LeftListModel) getLeftList().getModel()).removeElement(element);
    }

    /**
     * Removes a <code>ConfigElement</code> from the left <code>JList</code>.
     *
     * @param elementId
     */
    public void removeConfigElement(String elementId) {
        for (int i = 0; i < getLeftList().getModel().getSize(); i++) {
            if (((ConfigElement) getLeftList().getModel().getElementAt(i)).getId().equalsIgnoreCase(elementId)) {
                removeConfigElement((ConfigElement) getLeftList().getModel().getElementAt(i));
                // Only the first case-insensitive match is removed. The loop stops because removal
                // shifts the indices.
                break;
            }
        }
    }

    /**
     * Removes given <code>ConfigElement</code>s from the left <code>JList</code>.
     *
     * @param elementIds
     * @see #removeConfigElement(String)
     */
    public void removeConfigElements(String[] elementIds) {
        for (int i = 0; i < elementIds.length; i++) {
            removeConfigElement(elementIds[i]);
        }
    }

    /**
     * Creates, lazy initialises and returns normal view of the class.
     *
     * @return Normal view of the class.
     */
    private JSplitPane getNormalView() {
        if (this.getNormalViewSplit() == null) {
            this.setNormalViewSplit(new JSplitPane(JSplitPane.VERTICAL_SPLIT, true));
            // This requires the look and feel's split pane UI to extend BasicSplitPaneUI;
            // otherwise the cast throws.
            BasicSplitPaneDivider divider = ((BasicSplitPaneUI) this.getNormalViewSplit().getUI()).getDivider();
            divider.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));

            this.getNormalViewSplit().setTopComponent(getMainPanel());
            this.getNormalViewSplit().setBottomComponent(getControlPanel());
            // A weight of 1 gives all extra height to the lists, and the help/editor area keeps
            // its size.
            this.getNormalViewSplit().setResizeWeight(1);
        }
        return this.getNormalViewSplit();
    }

    /**
     * This method initializes mainPanel
     *
     * @return the main panel with buttons.
     */
    private JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            // The columns are: 2 for the source list, 4 for the Add/Remove buttons, 6 for the user
            // list, and 8 for the move/file buttons. The lists span rows 2–9, and row 9 grows. The
            // column group {2, 6} keeps both lists the same width.
            FormLayout layout = new FormLayout("4dlu, fill:min:grow, 2dlu, min, 2dlu, fill:min:grow, 2dlu, pref, 4dlu", "4dlu, pref, 2dlu ,pref, 4dlu, pref, 2dlu, pref, default:grow, 4dlu");
            layout.setColumnGroups(new int[][]{{2, 6}});

            CellConstraints cc = new CellConstraints();
            mainPanel.setLayout(layout);
            mainPanel.add(getSourcePanel(), cc.xywh(2, 2, 1, 8));
            mainPanel.add(getRightListScroll(), cc.xywh(6, 2, 1, 8));

            mainPanel.add(getAddButton(), cc.xy(4, 2));
            mainPanel.add(getRemoveButton(), cc.xy(4, 4));

            mainPanel.add(getMoveUpButton(), cc.xy(8, 2));
            mainPanel.add(getMoveDownButton(), cc.xy(8, 4));
            mainPanel.add(getOpenFileButton(), cc.xy(8, 6));
            mainPanel.add(getSaveFileButton(), cc.xy(8, 8));
        }
        return mainPanel;
    }

    /**
     * This method initializes sourcePanel that contains the list and the filter.
     *
     * @return JPanel
     */
    private JPanel getSourcePanel() {
        if (sourcePanel == null) {
            CellConstraints cc = new CellConstraints();
            sourcePanel = new JPanel(new FormLayout("fill:pref:grow", "fill:min:grow, pref"));
            // The panel uses the list's background so the area around the scroll pane and the
            // filter matches the list.
            sourcePanel.setBackground(getLeftList().getBackground());
            sourcePanel.add(getLeftListScroll(), cc.xy(1, 1));
            sourcePanel.add(getLeftListFilter(), cc.xy(1, 2));
            sourcePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
        }
        return sourcePanel;
    }

    /**
     * This method initialises the <code>JComboBox</code> leftListFilter
     *
     * @return JComboBox filtering the list of configuration elements.
     */
    protected JComboBox getLeftListFilter() {
        if (leftListFilter == null) {
            leftListFilter = new JComboBox() {
                /**
                 * Serial version UID for serialization support
                 */
                private static final long serialVersionUID = -1365858808443237955L;

                @Override
                public void paint(Graphics g) {
                    super.paint(g);
                    // The placeholder is drawn only while the editor text is empty. The
                    // setSelectedItem("") below keeps the item non-null from the start.
                    String str = getLeftListFilter().getEditor().getItem().toString();
                    if (str.length() == 0) {
                        Graphics g2 = g.create();
                        AlchemistGraphicsUtilities.renderMessageOnComponent(g2, "<Type filter keywords>", Color.GRAY, getLeftListFilter().getWidth(), getLeftListFilter().getHeight());
                        g2.dispose();
                    }
                }
            };
            // Picking a tag or committing text triggers this. Focus moves to the list only for a
            // tag, so typing is not interrupted.
            leftListFilter.addActionListener(e -> {
                    SwingUtilities.invokeLater(() -> {
                            ((LeftListModel) getLeftList().getModel()).filter();
                            if (getLeftListFilter().getSelectedIndex() != -1) {
                                getLeftList().requestFocus();
                            }
                    });
            });
            leftListFilter.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    // This is deferred because keyTyped is delivered before the editor's document
                    // contains the typed character. Running later lets the filter see the new
                    // text. The index is reset to -1 so the typed text, not a previously picked
                    // tag, drives filter().
                    SwingUtilities.invokeLater(() -> {
                            getLeftListFilter().setSelectedIndex(-1);
                            ((LeftListModel) getLeftList().getModel()).filter();
                    });
                }
            });
            leftListFilter.setEditable(true);
            leftListFilter.setSelectedItem("");
            leftListFilter.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        return leftListFilter;
    }

    /**
     * This method initializes controlPanel.
     *
     * @return Panel which is controlled by the CardLayout.
     * @see #getControlLayout()
     */
    protected JPanel getControlPanel() {
        if (controlPanel == null) {
            controlPanel = new JPanel();
            controlPanel.setLayout(this.getControlLayout());
        }
        return controlPanel;
    }

    /**
     * This method initializes addButton.
     *
     * @return JButton
     */
    private JButton getAddButton() {
        if (addButton == null) {
            addButton = new JButton(ADD_ACTION);
            addButton.setText("Add >");
        }
        return addButton;
    }

    /**
     * This method initializes removeButton.
     *
     * @return JButton
     */
    private JButton getRemoveButton() {
        if (removeButton == null) {
            removeButton = new JButton(REMOVE_ACTION);
            removeButton.setText("< Remove");
        }
        return removeButton;
    }

    /**
     * This method initializes moveUpButton.
     *
     * @return JButton.
     */
    private JButton getMoveUpButton() {
        if (moveUpButton == null) {
            moveUpButton = new JButton(MOVE_UP_ACTION);
            moveUpButton.setPreferredSize(new Dimension(23, 23));
            moveUpButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/up.gif"));
        }
        return moveUpButton;
    }

    /**
     * This method initializes moveDownButton.
     *
     * @return JButton
     */
    private JButton getMoveDownButton() {
        if (moveDownButton == null) {
            moveDownButton = new JButton(MOVE_DOWN_ACTION);
            moveDownButton.setPreferredSize(new Dimension(23, 23));
            moveDownButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/down.gif"));
        }
        return moveDownButton;
    }

    /**
     * This method initialises the JScrollPane containing the left list.<br>
     * It contains the list of available commands.
     *
     * @return JScrollPane
     */
    private JScrollPane getLeftListScroll() {
        if (leftListScroll == null) {
            leftListScroll = new JScrollPane();
            leftListScroll.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
            leftListScroll.setViewportView(getLeftList());
        }
        return leftListScroll;
    }

    /**
     * This method initialises the JScrollPane containing the right list.<br>
     * This contains user's command list.
     *
     * @return JScrollPane
     */
    private JScrollPane getRightListScroll() {
        if (rightListScroll == null) {
            rightListScroll = new JScrollPane();
            rightListScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
            rightListScroll.setViewportView(getRightList());
        }
        return rightListScroll;
    }

    /**
     * This method initialises leftList.
     * <br> Returns a list of available commands.
     *
     * @return JList
     */
    protected JList getLeftList() {
        if (leftList == null) {
            leftList = new JList();
            leftList.setDragEnabled(true);
            leftList.setModel(new LeftListModel());
            leftList.setCellRenderer(new ConfigElementListCellRenderer(true));
            leftList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            leftList.addListSelectionListener(listSelectionListener);
            leftList.setSelectionBackground(AlchemistGraphicsUtilities.greyscale(leftList.getSelectionBackground()));
            leftList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double-click or Enter adds the selected elements directly through
                    // ADD_ACTION. With no selection the loop adds nothing.
                    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                        ADD_ACTION.actionPerformed(null);
                    }
                }
            });
            leftList.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        ADD_ACTION.actionPerformed(null);
                    }
                }
            });
        }
        return leftList;
    }

    /**
     * This method initialises the <code>JList</code> containing the action that the user wants to execute.
     *
     * @return JList containing the user's action list.
     */
    protected JList getRightList() {
        if (rightList == null) {
            rightList = new JList() {
                /**
                 * Serial version UID for serialization support
                 */
                private static final long serialVersionUID = -1365858808443237955L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // The hint is painted only while the user list is empty and file support is
                    // on, over the normal list painting.
                    if (!isFileSupportEnabled() || getRightList().getModel().getSize() != 0) return;

                    Graphics2D g2 = (Graphics2D) g.create();
                    AlchemistGraphicsUtilities.renderMessageOnComponent(g2, FILE_LOAD_SUPPORT_TEXT, Color.GRAY, getWidth(), getHeight());
                    g2.dispose();
                }
            };
            rightList.setModel(new DefaultListModel());
            rightList.setCellRenderer(new ConfigElementListCellRenderer());
            // Single-interval selection is an invariant the move actions depend on. They treat the
            // selection as one block from getSelectedIndex() through that index plus the selection
            // length minus one.
            rightList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            rightList.addListSelectionListener(listSelectionListener);
            rightList.setSelectionBackground(AlchemistGraphicsUtilities.greyscale(rightList.getSelectionBackground()));
            rightList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                        // Double-clicking with nothing selected opens a file if that is possible.
                        // Otherwise the double-click removes the selection, going through the same
                        // confirmation as the Remove button.
                        if (getRightList().getSelectedIndex() == -1) {
                            if (isFileSupportEnabled() && openFileAction != null) {
                                openFileAction.actionPerformed(null);
                            }
                        } else {
                            REMOVE_ACTION.actionPerformed(null);
                        }
                    }
                }
            });
        }
        return rightList;
    }

    /**
     * This method initialises the <code>openFileButton</code>.
     *
     * @return JButton to load a configuration.
     */
    private JButton getOpenFileButton() {
        if (openFileButton == null) {
            if (openFileAction == null) {
                openFileButton = new JButton();
            } else {
                openFileButton = new JButton(openFileAction);
            }
            openFileButton.setPreferredSize(new Dimension(23, 23));
            // The button is visible only when file support is on and an action exists, which is
            // the same rule setFileSupportEnabled applies.
            openFileButton.setVisible(fileSupportEnabled && openFileAction != null);
        }
        return openFileButton;
    }

    /**
     * This method initialises the <code>saveFileButton</code>.
     *
     * @return JButton to save a configuration to a file.
     */
    private JButton getSaveFileButton() {
        if (saveFileButton == null) {
            if (saveFileAction == null) {
                saveFileButton = new JButton();
            } else {
                saveFileButton = new JButton(saveFileAction);
            }
            saveFileButton = new JButton(saveFileAction);
            saveFileButton.setPreferredSize(new Dimension(23, 23));
            saveFileButton.setVisible(fileSupportEnabled && saveFileAction != null);
        }
        return saveFileButton;
    }

    /**
     * This method initializes helpPanelLabel.
     *
     * @return JLabel containing a title for help.
     */
    protected JLabel getHelpPanelLabel() {
        if (helpPanelLabel == null) {
            helpPanelLabel = new JLabel();
            helpPanelLabel.setBackground(AlchemistGraphicsUtilities.ALCHEMIST_TOOLTIP_BGR);
            helpPanelLabel.setOpaque(true);
            helpPanelLabel.setText(DEFAULT_HELP_TITLE);
            helpPanelLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.BLACK), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        }
        return helpPanelLabel;
    }

    /**
     * This method initializes helpTextArea.
     *
     * @return JTextArea containing help text.
     * @see #getDefaultHelpText()
     * @see #setDefaultHelpText(String)
     */
    protected JTextArea getHelpTextArea() {
        if (helpTextArea == null) {
            helpTextArea = new JTextArea();
            helpTextArea.setBackground(AlchemistGraphicsUtilities.ALCHEMIST_TOOLTIP_BGR);
            helpTextArea.setEditable(false);
            helpTextArea.setWrapStyleWord(true);
            helpTextArea.setLineWrap(true);
            helpTextArea.setText(defaultHelpText);
            helpTextArea.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));
            helpTextArea.setFont(getHelpPanelLabel().getFont());
        }
        return helpTextArea;
    }

    /**
     * @return The default help text (without any selection) of the help panel.
     */
    public String getDefaultHelpText() {
        return defaultHelpText;
    }

    /**
     * Sets the default help text (without any selection) of the help panel.
     * @param text
     */
    public void setDefaultHelpText(String text) {
        defaultHelpText = text;
        // While an element is selected on the left, only the stored text changes. It is shown on
        // the next empty selection.
        if (getHelpTextArea().isVisible() && getLeftList().getSelectedIndex() == -1) {
            getHelpTextArea().setText(text);
        }
    }

    /**
     * This method initializes helpPanel.
     *
     * @return helpPanel.
     */
    private JPanel getHelpPanel() {
        if (helpPanel == null) {
            helpPanel = new JPanel();
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setViewportView(getHelpTextArea());
            scrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.BLACK));
            FormLayout layout = new FormLayout("4dlu, fill:default:grow, 4dlu", "4dlu, fill:default, fill:default:grow, 4dlu");
            CellConstraints cc = new CellConstraints();
            helpPanel.setLayout(layout);
            helpPanel.add(getHelpPanelLabel(), cc.xy(2, 2));
            helpPanel.add(scrollPane, cc.xy(2, 3));
        }
        return helpPanel;
    }

    /**
     * Freshly retrieves license information for elements. Works only if <code>LicenseSupport</code> is set.
     *
     * @see #licenseSupport
     * @see #setLicenseSupport(LicenseSupport)
     */
    public void refreshLicenses() {
        if (licenseSupport != null) {
            licenseSupport.refresh();
            for (int i = 0; i < getLeftList().getModel().getSize(); i++) {
                ConfigElement element = (ConfigElement) getLeftList().getModel().getElementAt(i);
                // Elements without a license name keep their current licensed flag.
                if (element.getLicenseName() != null) {
                    element.setLicensed(licenseSupport.isLicensed(element.getLicenseName()));
                }
            }
        }
        // The selection listener only reacts to changes, so the row is cleared and reselected to
        // rebuild the help text with the new license state. A multiple selection collapses to its
        // first index.
        if (getLeftList().getSelectedIndex() != -1) {
            // select again, so the help shows the new licence state
            int index = getLeftList().getSelectedIndex();
            getLeftList().clearSelection();
            getLeftList().setSelectedIndex(index);
        }
    }

    /**
     * @return the current license support.
     * @see #licenseSupport
     */
    public LicenseSupport getLicenseSupport() {
        return licenseSupport;
    }

    /**
     * Sets a license support for elements to be able to inactivate elements which are not licensed.
     *
     * @param licenseSupport
     */
    public void setLicenseSupport(LicenseSupport licenseSupport) {
        this.licenseSupport = licenseSupport;
        this.refreshLicenses();
    }

    /**
     * Fires an event whenever valid state changes.
     *
     * @see ConfigElement#isValid()
     */
    protected void handleValidityChanges() {
        // An empty user list counts as valid, and validConfiguration also starts as true.
        boolean valid = isValidConfiguration();
        if (valid != validConfiguration) {
            // While a configuration is being read, the new state is stored without an event. The
            // validity event is therefore suppressed for the whole read, not just delayed.
            if (!readingConfiguration) {
                getElementPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_CONFIGURATION_VALID, validConfiguration, valid);
            }
            validConfiguration = valid;
        }
    }

    /**
     * Sets profile for the <code>Editor</code>s.
     *
     * @param profile profile used by ConfigElementEditors
     */
    public void setProfile(AlchemistProfile profile) {
        this.profile = profile;
    }

    /**
     * Updates the profile with the current <code>Editor</code> settings.
     * <p>Make sure to call it each time at the end of a session to save the saved values for the next session !</p>
     */
    public void updateProfile() {
        ConfigElementEditor[] editors = getPresentationChooser().getEditorInstances();
        for (int i = 0; i < editors.length; i++) {
            // Only editors implementing AlchemistProfileSupport write their values back into the
            // profile.
            if (editors[i] instanceof AlchemistProfileSupport) {
                ((AlchemistProfileSupport) editors[i]).saveToProfile(this.profile);
            }
        }
    }

    /**
     * @return an AlchemistProfile containing 'remembered' values of the Editors.
     */
    public AlchemistProfile getProfile() {
        return profile;
    }

    /**
     * Adds a new element to the right <code>JList</code> containing the user's command list.
     *
     * @param element Configuration element of the command to add.
     */
    protected void addElement(ConfigElement element) {
        try {
            // A clone is added so the template in the left list stays unchanged and the same
            // command can be added more than once. Each copy gets its own listeners. If cloning
            // fails, nothing is added and no event fires.
            final ConfigElement clone = element.clone();
            clone.addPropertyChangeListener(elementPropertyChangeListener);

            if (element instanceof ExternalEditorSupport) {
                clone.addPropertyChangeListener(ExternalEditorSupport.PROPERTY_KEY_EDITORMODE, editorPropertyChangeListener);
            }

            ((DefaultListModel) getRightList().getModel()).addElement(clone);
            getElementPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_ELEMENT_LIST, null, clone);
            handleValidityChanges();
        } catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
        }
    }

    protected void removeElement(ConfigElement element) {
        // DefaultListModel.removeElement removes only the first entry equal to the element.
        element.removePropertyChangeListener(elementPropertyChangeListener);
        ((DefaultListModel) getRightList().getModel()).removeElement(element);
        getElementPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_ELEMENT_LIST, element, null);
        handleValidityChanges();
    }

    /**
     * Clears the command list of the user.
     */
    public void clear() {
        // Replacing the model fires no ELEMENT_LIST event and does not recompute
        // validConfiguration.
        getRightList().setModel(new DefaultListModel());
    }

    /**
     * Reads configuration from <code>reader</code> and places it into the <code>Component</code>.
     * The configuration is set up according to the <code>Configuration</code> given to the
     * constructor for each <code> ConfigElement</code> to set the editor.
     *
     * @param reader
     */
    public void readConfiguration(ConfigurationReader reader) {
        readConfiguration(reader, null);
    }


    /**
     * Reads configuration from <code>reader</code> and places it into the <code>Component</code>.
     * The configuration is set up according to the <code>Configuration</code> given to the
     * constructor for each <code> ConfigElement</code> to set the editor.
     *
     * <b>Note:</b> if the reader does not support reading by groups, all elements are read.
     *
     * @param reader
     * @param groupFilter null if all elements should be obtained, otherwise the groups of which elements will be read
     */
    public void readConfiguration(ConfigurationReader reader, String[] groupFilter) {
        ConfigElement[] elements;
        // This flag stays set until the end of the method so that handleValidityChanges, including
        // calls from element listeners during cloning, records the state without firing.
        readingConfiguration = true;
        if (groupFilter != null) {
            try {
                elements = reader.readConfiguration(groupFilter);
            } catch (OperationNotSupportedException e) {
                // A reader that cannot filter by groups falls back to returning every element.
                elements = reader.readConfiguration();
            }
        } else {
            elements = reader.readConfiguration();
        }
        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < elements.length; i++) {
            try {
                // Readers' elements are cloned so the panel owns the instances it attaches
                // listeners to. An element whose clone fails is printed and skipped, not added.
                ConfigElement elem = elements[i].clone();
                elem.addPropertyChangeListener(elementPropertyChangeListener);
                if (elements[i] instanceof ExternalEditorSupport) {
                    elem.addPropertyChangeListener(ExternalEditorSupport.PROPERTY_KEY_EDITORMODE, editorPropertyChangeListener);
                }
                model.addElement(elem);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // The whole model is swapped at once, so the list shows either the old configuration or
        // the new one. The ELEMENT_LIST event then carries the model itself as its new value,
        // unlike addElement, which passes a single element.
        getRightList().setModel(model);
        getElementPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_ELEMENT_LIST, null, model);
        this.handleValidityChanges();
        readingConfiguration = false;
    }

    /**
     * Writes the configuration to <code>writer</code>.
     *
     * @param writer
     * @throws IOException Writing the configuration was unsuccessful.
     */
    public void writeConfiguration(ConfigurationWriter writer) throws IOException {
        // The array is a snapshot in list order. It holds the live element instances, not copies.
        List itemList = Arrays.asList(((DefaultListModel) getRightList().getModel()).toArray());
        writer.writeConfiguration((ConfigElement[]) itemList.toArray(new ConfigElement[itemList.size()]));
    }

    /**
     * Returns a <code>ConfigElement</code> array representing the user's configuration.
     *
     * @return a <code>ConfigElement</code> array representing the user's configuration.
     */
    public ConfigElement[] getConfiguration() {
        List itemList = Arrays.asList(((DefaultListModel) getRightList().getModel()).toArray());
        return (ConfigElement[]) itemList.toArray(new ConfigElement[itemList.size()]);
    }

    /**
     * Returns <code>true</code> if every element in the user's configuration is valid.
     *
     * @return <code>true</code> if every element in the user's configuration is valid.
     * @see ConfigElement#isValid()
     */
    public boolean isValidConfiguration() {
        List itemList = Arrays.asList(((DefaultListModel) getRightList().getModel()).toArray());
        Iterator iterator = itemList.iterator();
        while (iterator.hasNext()) {
            ConfigElement element = (ConfigElement) iterator.next();
            // This stops at the first invalid element. An empty list is valid.
            if (!element.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return <code>true</code> if each element is set up to be allowed regardless of the
     * <code>LicenseSupport</code>.
     */
    public boolean isIgnoreMissingLicense() {
        return ignoreMissingLicense;
    }

    /**
     * Sets up the component to ignore license status of elements. In other words each element is treated as it is
     * licensed.
     *
     * @param ignoreMissingLicense
     */
    public void setIgnoreMissingLicense(boolean ignoreMissingLicense) {
        // Both renderers are assumed to be the ConfigElementListCellRenderer instances installed
        // by the list getters.
        this.ignoreMissingLicense = ignoreMissingLicense;
        ((ConfigElementListCellRenderer) getLeftList().getCellRenderer()).setIgnoreLicense(ignoreMissingLicense);
        ((ConfigElementListCellRenderer) getRightList().getCellRenderer()).setIgnoreLicense(ignoreMissingLicense);
    }


    /**
     * Adds a <code>PropertyChangeListener</code> to the component.
     * <p>The key of the triggered events are:
     * <br>{@link ConfigBuilderPanel#PROPERTY_KEY_ELEMENT_LIST ElementList}
     * <br>{@link ConfigBuilderPanel#PROPERTY_KEY_CONFIGURATION_VALID ConfigurationValid}
     * <br>{@link ConfigBuilderPanel#PROPERTY_KEY_ELEMENT_ORDER ElementOrder}
     * </p>
     *
     * @param listener The listener to be added.
     * @see SwingPropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
     */
    public void addElementPropertyChangeListener(PropertyChangeListener listener) {
        getElementPropertyChangeSupport().addPropertyChangeListener(listener);
    }


    /**
     * Adds a <code>PropertyChangeListener</code> for a specific property.
     *
     * @see ConfigBuilderPanel#PROPERTY_KEY_ELEMENT_LIST ElementList
     * @see ConfigBuilderPanel#PROPERTY_KEY_CONFIGURATION_VALID ConfigurationValid
     * @param propertyName
     * @param listener the listener to be added.
     * @see SwingPropertyChangeSupport#addPropertyChangeListener(String, PropertyChangeListener)
     */
    public void addElementPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getElementPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
    }


    /**
     * Removes a <code>PropertyChangeListener</code>.
     *
     * @param listener the listener to be removed.
     * @see SwingPropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
     */
    public void removeElementPropertyChangeListener(PropertyChangeListener listener) {
        getElementPropertyChangeSupport().removePropertyChangeListener(listener);
    }


    /**
     * Removes a <code>propertyName</code> specific <code>PropertyChangeListener</code>.
     *
     * @param propertyName
     * @param listener     the listener to be removed.
     * @see SwingPropertyChangeSupport#removePropertyChangeListener(String, PropertyChangeListener)
     */
    public void removeElementPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getElementPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
    }

    /**
     * @return <code>true</code> if file loading / saving support is enabled.
     */
    public boolean isFileSupportEnabled() {
        return fileSupportEnabled;
    }

    /**
     * Sets file loading / saving support.
     *
     * @param fileSupportEnabled <code>true</code> to enable file loading / saving
     */
    public void setFileSupportEnabled(boolean fileSupportEnabled) {
        this.fileSupportEnabled = fileSupportEnabled;
        getOpenFileButton().setVisible(fileSupportEnabled && this.openFileAction != null);
        getSaveFileButton().setVisible(fileSupportEnabled && this.saveFileAction != null);
    }

    /**
     * @return open file action.
     */
    public Action getOpenFileAction() {
        return openFileAction;
    }

    /**
     * Sets action for loading of files.
     *
     * @param openFileAction
     */
    public void setOpenFileAction(Action openFileAction) {
        this.openFileAction = openFileAction;
        getOpenFileButton().setVisible(fileSupportEnabled && openFileAction != null);
        // A null action hides the button but leaves the previous action attached to it.
        if (openFileAction != null) {
            getOpenFileButton().setAction(openFileAction);
        }
    }

    /**
     * @return the saveFileAction
     */
    public Action getSaveFileAction() {
        return saveFileAction;
    }

    /**
     * @param saveFileAction the saveFileAction to set
     */
    public void setSaveFileAction(Action saveFileAction) {
        this.saveFileAction = saveFileAction;
        getSaveFileButton().setVisible(fileSupportEnabled && saveFileAction != null);
        if (saveFileAction != null) {
            getSaveFileButton().setAction(saveFileAction);
        }
    }

    public String[] getTags() {
        String[] tags = new String[getLeftListFilter().getItemCount()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = getLeftListFilter().getItemAt(i).toString();
        }
        return tags;
    }

    /**
     * The tag must not be null. Only the first case-insensitive match is selected, and an unknown
     * tag leaves the filter unchanged.
     */
    public void setDefaultTag(String tag) {
        for (int i = 0; i < getLeftListFilter().getItemCount(); i++) {
            if (tag.equalsIgnoreCase(getLeftListFilter().getItemAt(i).toString())) {
                getLeftListFilter().setSelectedIndex(i);
                break;
            }
        }
    }

    protected void setElementPropertyChangeSupport(SwingPropertyChangeSupport elementPropertyChangeSupport) {
        this.elementPropertyChangeSupport = elementPropertyChangeSupport;
    }

    protected SwingPropertyChangeSupport getElementPropertyChangeSupport() {
        return elementPropertyChangeSupport;
    }

    protected void setFirstResized(boolean firstResized) {
        this.firstResized = firstResized;
    }

    protected boolean isFirstResized() {
        return firstResized;
    }

    protected void setNormalViewSplit(JSplitPane normalViewSplit) {
        this.normalViewSplit = normalViewSplit;
    }

    protected JSplitPane getNormalViewSplit() {
        return normalViewSplit;
    }

    protected void setMainLayout(CardLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    /**
     * These accessors are plain, not lazy. They return null until the constructor has set them.
     */
    protected CardLayout getMainLayout() {
        return mainLayout;
    }

    protected void setPresentationChooser(ConfigElementPresentationChooser presentationChooser) {
        this.presentationChooser = presentationChooser;
    }

    protected ConfigElementPresentationChooser getPresentationChooser() {
        return presentationChooser;
    }

    protected void setControlLayout(CardLayout controlLayout) {
        this.controlLayout = controlLayout;
    }

    protected CardLayout getControlLayout() {
        return controlLayout;
    }
}
