package beldetia.alchemist.utils;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * A panel which has a text field for inputing a file path manually and enabled
 * to choose a file by clicking to a button after open up a
 * <code>FileChooser</code>. If text field content is changed the value of the
 * text property is passed forward to notifier to fire property change event.
 */

@Deprecated
public class AlchemistFileTextBox extends JPanel {
    /**
     * Constant to set representation of this to load.
     */
    public static final int OPEN_FILE_MODE = 0;
    /**
     * Constant to set representation of this to store.
     */
    public static final int SAVE_FILE_MODE = 1;
    /**
     * Kept fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 8770285887133439479L;

    private int mode = OPEN_FILE_MODE;

    // GUI Components
    private JTextField pathText = null;
    private JButton clearButton = null;
    private JButton browseButton = null;

    // Other utilities
    private final AlchemistFileChooser fileChooser;
    private final SwingPropertyChangeSupport notifier;
    private final boolean editEnabled;
    private final String label;

    // Other important Constants
    private final String PROPERTY_KEY_FILE_PATH;

    /**
     * The mode is not validated. Any value other than SAVE_FILE_MODE opens an open dialog.
     */
    public AlchemistFileTextBox(int mode, AlchemistFileChooser fileChooser,
            SwingPropertyChangeSupport notifier, String caption,
            boolean isEditEnabled, String propertyKey) {
        super();
        this.mode = mode;
        this.fileChooser = fileChooser;
        this.notifier = notifier;
        this.label = caption;
        this.editEnabled = isEditEnabled;
        // This is the property name used for every change event sent through the notifier.
        this.PROPERTY_KEY_FILE_PATH = propertyKey;
        initialize();
    }

    /**
     * Constructs a <code>AlchemistFileTextBox</code> object.
     * 
     * @param fileChooser
     *            to open when clicks <i>browseButton</i>.
     * @param notifier
     *            <code>SwingPropertyChangeSupport</code> to inform listeners
     *            about changes.
     * @param caption
     *            of the left side label.
     * @param isEditEnabled
     *            <code>boolean</code> value which determines whether
     *            <i>pathText</i> is edit-enabled or not.
     * @param propertyKey
     *            <code>String</code>
     */
    public AlchemistFileTextBox(AlchemistFileChooser fileChooser,
            SwingPropertyChangeSupport notifier, String caption,
            boolean isEditEnabled, String propertyKey) {
        super();
        this.mode = OPEN_FILE_MODE;
        this.fileChooser = fileChooser;
        this.notifier = notifier;
        this.label = caption;
        this.editEnabled = isEditEnabled;
        this.PROPERTY_KEY_FILE_PATH = propertyKey;
        initialize();
    }

    /**
     * initializes the contained components.
     */
    private void initialize() {
        CellConstraints cc = new CellConstraints();
        JLabel infoLabel = new JLabel();
        infoLabel.setText(label);
        // Nine columns with 2dlu gaps between them. The label goes in column 1, the growing text
        // field in column 3, the clear button in column 5 and the browse button in column 7.
        // Column 9 stays empty.
        setLayout(new FormLayout(
                "pref, 2dlu, fill:min:grow, 2dlu, min, 2dlu, min, 2dlu, min",
                "min"));
        add(infoLabel, cc.xy(1, 1));
        // Order matters. pathText must exist before the clear button is built, because the clear
        // button's action writes to it. The public accessors rely on both components having been
        // created here.
        add(getPathText(), cc.xy(3, 1));
        add(getClearButton(), cc.xy(5, 1));
        add(getBrowseButton(), cc.xy(7, 1));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Retrieves the text field containing the given file path and adds a
     * document listener.
     * 
     * @return JTextField
     */
    private JTextField getPathText() {
        if (pathText == null) {
            pathText = new JTextField();
            pathText.setEditable(editEnabled);
            pathText.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    handleTextChange();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    handleTextChange();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    handleTextChange();
                }
            });
        }
        return pathText;
    }

    /**
     * Retrieves the button which is responsible for clearing the text content
     * of the text box.
     * 
     * @return a button which clears content of the text box.
     */
    private JButton getClearButton() {
        if (clearButton == null) {
            clearButton = new JButton();
            clearButton.setIcon(new ImageIcon(
                    getClass().getResource("/beldetia/alchemist/images/clear.gif")));
            // Starts disabled because the field starts empty. handleTextChange() enables it once
            // there is text.
            clearButton.setEnabled(false);
            // Shown only for read-only fields; an editable field can be cleared by typing.
            clearButton.setVisible(!editEnabled);
            clearButton.setPreferredSize(new Dimension(23, 23));
            clearButton.addActionListener(e -> pathText.setText(""));
        }
        return clearButton;
    }

    /**
     * Retrieves the button which is responsible for opening file choose dialog
     * to select the text content.
     * 
     * @return a button for opening file choose dialog.
     */
    private JButton getBrowseButton() {
        if (browseButton == null) {
            browseButton = new JButton();
            browseButton.setText("Browse...");
            browseButton.setVisible(true);
            browseButton.addActionListener(e -> {
                if (fileChooser != null) {
                    // With a null parent the dialog is not tied to any window. A mode change takes
                    // effect on the next click.
                    int result = mode != SAVE_FILE_MODE
                            ? fileChooser.showOpenDialog(null)
                            : fileChooser.showSaveDialog(null);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        pathText.setText(
                                fileChooser.getSelectedFile().getAbsolutePath());
                        // Lets subclasses reset their state once the path has been copied into the
                        // field.
                        fileChooser.clear();
                    }
                }
            });
        }
        return browseButton;
    }

    // Utilities

    /**
     * Retrives the file path.
     * 
     * @return a <code>String</code> containing the file path.
     */
    public String getFilePath() {
        return pathText.getText();
    }

    /**
     * Sets the given file path to display it.
     * 
     * @param path
     *            to display.
     */
    public void setFilePath(String path) {
        pathText.setText(path);
    }

    /**
     * Invoked by the document listener when text content of the component has changed.
     */
    private void handleTextChange() {
        // This runs on every document event. setText() on a non-empty field fires a remove event
        // followed by an insert event, so listeners first receive "" and then the new text. The
        // old value is null, so every event is delivered.
        clearButton.setEnabled(!pathText.getText().equalsIgnoreCase(""));
        notifier.firePropertyChange(PROPERTY_KEY_FILE_PATH, null,
                pathText.getText());
    }

    /**
     * Sets visibility of the clear button.
     * 
     * @param isVisible
     *            <code>true</code> if component is visible <br>
     *            <code>false</code> if component is invisible.
     */
    public void setClearButtonVisible(boolean isVisible) {
        clearButton.setVisible(isVisible);
    }

    /**
     * Returns visibility of the clear button.
     * 
     * @return <code>true</code> if clear button is visible <br>
     *         <code>false</code> if clear button is invisible.
     */
    public boolean isClearButtonVisible() {
        return clearButton.isVisible();
    }

    /**
     * Sets enable state of the clear button.
     * 
     * @param enabled
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the two buttons change. The panel's own enabled flag and the text field are left as
        // they are.
        this.clearButton
                .setEnabled(enabled && !pathText.getText().equalsIgnoreCase(""));
        this.browseButton.setEnabled(enabled);
    }

    /**
     * Sets text field string to empty string.
     */
    public void reset() {
        pathText.setText("");
    }

    /**
     * Retrieves the mode.
     * 
     * @return int
     */
    public int getMode() {
        return mode;
    }

    /**
     * Sets the mode.
     * 
     * @param mode
     *            The mode to set
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

}
