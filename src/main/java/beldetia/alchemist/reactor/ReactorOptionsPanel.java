/*
 * Collects the reactor run options on one wizard page: output file and format, reactant
 * combination mode, output type, mapping style, ignored reaction rules, reactant ratio, included
 * products, synthesis code fields and a property copy table. The constructor builds the whole
 * component tree at once through chained lazy getters. enterPage reads the selected reaction, the
 * reversed flag and the reactant iterators from AlchemistState, and rebuilds the per-product
 * checkboxes, per-reactant ratio fields and per-input synthesis code combos. isCorrect validates
 * the current choices and leavePage writes them back under the PROPERTY_KEY names. Because those
 * arrays are first created in enterPage, isCorrect, leavePage and the output type listener rely on
 * enterPage having run.
 */
package beldetia.alchemist.reactor;

import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.reactor.reactioneditor.Properties;
import beldetia.alchemist.utils.AbstractAlchemistMoleculeEditor;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooserForJChem;
import beldetia.alchemist.utils.AlchemistGraphicsUtilities;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.alchemist.utils.filefilters.XMLFileFilter;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

/**
 * The <code>ReactorOptionsPanel</code> JPanel holds all the options of the reactor.
 */
@Deprecated
public class ReactorOptionsPanel extends AlchemistPage {
    /**
     * The PROPERTY_KEY names are the keys leavePage writes into AlchemistState and the names used
     * for getNotifier property change events. enterPage and the synthesis code helpers read back
     * the multiple processing mode, last used directory, included products, reactant ratio and
     * synthesis code field keys, so a value saved on one visit restores the page on the next.
     */
    public static final String PROPERTY_KEY_MAPPING_STYLE = "ReactorOptionsPanel_MappingStyle";
    public static final String PROPERTY_KEY_MARK_REACTION_CENTER = "ReactorOptionsPanel_MarkReactionCenter";
    public static final String PROPERTY_KEY_UNAMBIGUOUS = "ReactorOptionsPanel_Unambigous";
    public static final String PROPERTY_KEY_MULTIPLE_PROC_MODE = "ReactorOptionsPanel_MultipleProcMode";
    public static final String PROPERTY_KEY_OUTPUT_TYPE = "ReactorOptionsPanel_OutputType";
    public static final String PROPERTY_KEY_IGNORE = "ReactorOptionsPanel_Ignore";
    public static final String PROPERTY_KEY_IGNORE_ERRORS = "ReactorOptionsPanel_IgnoreErrors";
    public static final String PROPERTY_KEY_GENERATE_SCHEMA_SYNTHESIS_CODE_FROM_FILENAME = "ReactorOptionsPanel_GenerateSchemaSynthesisCodeFromFilename";
    public static final String PROPERTY_KEY_GENERATE_INPUT_SYNTHESIS_CODE_FROM_FILENAME = "ReactorOptionsPanel_GenerateBooleanSynthesisCodeFromFilename";
    public static final String PROPERTY_KEY_GENERATE_SYNTHESIS_CODE = "ReactorOptionsPanel_GenerateSynthesisCode";
    public static final String PROPERTY_KEY_SCHEMA_SYNTHESIS_CODE_FIELD = "ReactorOptionsPanel_SchemaSynthesisCodeField";
    public static final String PROPERTY_KEY_INPUT_SYNTHESIS_CODE_FIELDS = "ReactorOptionsPanel_InputSynthesisCodeFields";
    public static final String PROPERTY_KEY_OUTPUT_SYNTHESIS_CODE_FIELD = "ReactorOptionsPanel_OutputSynthesisCodeField";
    public static final String PROPERTY_KEY_MANUAL_SELECTION = "ReactorOptionsPanel_ManualSelection";
    public static final String PROPERTY_KEY_OUTPUT_PATH = "ReactorOptionsPanel_OutputPath";
    public static final String PROPERTY_KEY_OUTPUT_FORMAT = "ReactorOptionsPanel_OutputFormat";
    public static final String PROPERTY_KEY_LAST_USED_DIR = "ReactorOptionsPanel_LastUsedDir";
    public static final String PROPERTY_KEY_MAPPING_STYLE_NAME = "ReactorOptionsPanel_MappingStyleName";
    public static final String PROPERTY_KEY_IGNORE_NAME = "ReactorOptionsPanel_IgnoreName";
    public static final String PROPERTY_KEY_GENERATE_UNSUCCESSFUL_REACTIONS = "ReactorOptionsPanel_GenerateUnsuccesfulReactions";
    public static final String PROPERTY_KEY_INCLUDED_PRODUCTS = "ReactorOptionsPanel_IncludedProducts";
    public static final String PROPERTY_KEY_REACTANT_RATIO = "ReactorOptionsPanel_ReactantRatio";
    /**
     * Unlike the others, these three keys carry no panel prefix; leavePage fills them from the
     * property copy table through ReactorPropertyCopyUtils.
     */
    public static final String PROPERTY_KEY_SOURCE_PROPERTY_NAMES = "SourcePropertyNames";
    public static final String PROPERTY_KEY_TARGET_PROPERTY_NAMES = "TargetPropertyNames";
    public static final String PROPERTY_KEY_PATTERN_BASED_PROPERTY_MAP = "PatternBasedPropertyMap";
    /**
     * These strings are both the combo box items and the values stored in state. Every string
     * comparison in this class, such as the Product, Reaction and Fused checks, depends on the
     * items being exactly these constants.
     */
    public static final String PROPERTY_VALUE_MULTIPROC_MODE_SEQUENTIAL = "Sequential";
    public static final String PROPERTY_VALUE_MULTIPROC_MODE_COMBINATORIAL = "Combinatorial";
    public static final String PROPERTY_VALUE_OUTPUT_TYPE_PRODUCT = "Product";
    public static final String PROPERTY_VALUE_OUTPUT_TYPE_REACTION = "Reaction";
    public static final String PROPERTY_VALUE_OUTPUT_TYPE_FUSED = "Fused reaction";

    private static final long serialVersionUID = 2270633029935265256L;

    /**
     * Labels of the mapping style combo in item order; getMappingStyle turns them into 0 to 3, and
     * leavePage also stores the selected label itself under PROPERTY_KEY_MAPPING_STYLE_NAME.
     */
    private static final String MAPPING_STYLE_LABEL_NONE = "None";
    private static final String MAPPING_STYLE_LABEL_CHANGING = "Changing";
    private static final String MAPPING_STYLE_LABEL_COMPLETE = "Complete";
    private static final String MAPPING_STYLE_LABEL_MATCHING = "Matching";

    /**
     * <code>true</code> if reverse mode is turned on
     */
    private boolean reversed = false;

    private JPanel defaultPanel = null;
    /**
     * Although these controls are created lazily by getters, enterPage and leavePage also read
     * several of them through the fields directly; that works because the constructor has already
     * built every section of the panel.
     */
    private JComboBox cmbMappingStyle = null;
    private JCheckBox chkUnambiguous = null;
    private JComboBox cmbMultipleProcMode = null;
    private JComboBox cmbOutputType = null;

    /**
     * The three rule checkboxes are read only by getIgnoreRules, which packs them into the bit
     * values 1, 2 and 4 and builds the matching display names.
     */
    private JCheckBox chkRuleReactivityExclude = null;
    private JCheckBox chkRuleSelectivity = null;
    private JCheckBox chkRuleTolerance = null;

    private JCheckBox chkGenerateUnsuccessful = null;

    /**
     * The manual selection and mark reaction center checkboxes are each paired with a label field
     * that is enabled and disabled together with the box.
     */
    private JCheckBox ignoreErrorsCheck = null;
    private JCheckBox manualSelectionCheck = null;
    private JCheckBox markReactionCenterCheck = null;

    /**
     * The output path field is disabled for typing, so its text changes only through the Browse
     * button; isCorrect requires it to be non-empty.
     */
    private JTextField txtOutputPath = null;
    private JButton buttBrowse = null;
    /**
     * saveDialog picks the output file and its selected filter decides both the appended extension
     * and fileFormat; openDialog is set up to list XML files only.
     */
    private AlchemistFileChooserForJChem saveDialog = null;
    private AlchemistFileChooserForJChem openDialog = null;
    private AlchemistFileChooserForJChem saveConfigChooser = null;
    /**
     * Null until a file is approved in the Browse dialog; leavePage stores it as the output
     * format.
     */
    private String fileFormat = null;
    /**
     * Rebuilt as a side effect of getIgnoreRules, so leavePage calls getIgnoreRules before storing
     * this value under PROPERTY_KEY_IGNORE_NAME.
     */
    private String ignoreNames = "";

    /**
     * productInclude holds one checkbox per product, or per reactant in reversed mode; ratioText
     * holds one field per reactant, or per product in reversed mode. Even indices go into the even
     * panel and odd indices into the odd panel, giving two columns side by side.
     */
    private JPanel productIncludePanel = null;
    private JCheckBox[] productInclude = null;
    private JTextField[] ratioText = null;
    private JPanel ratioPanel = null;
    private JPanel productIncludeEvenPanel = null;
    private JPanel productIncludeOddPanel = null;

    /**
     * Advanced options panel
     */
    private JPanel advancedOptionsPanel = null;

    /**
     * General options panel
     */
    private JPanel generalOptionsPanel = null;
    /**
     * Panel holding the property copy related features
     */
    private JPanel propertiesPanel = null;
    /**
     * The {@link JLabel} linked with the {@link JCheckBox} {@link #getChkGenerateUnsuccessful() chkGenerateUnsuccessful}
     */
    private final JLabel generateUnsuccessfulLabel = new JLabel("Generate unsuccessful reactions");
    /**
     * Enabled and disabled in step with the manual selection checkbox, by the output type listener
     * and by enterPage.
     */
    private final JLabel manualSelectionLabel = new JLabel("Manual product selection");
    /**
     * The table managing the property copy feature
     */
    private JTable propertiesTable = null;
    /**
     * The {@link JCheckBox} controlling whether synthesis codes should be generated
     */
    private JCheckBox generateSynthesisCodeCheck = null;
    /**
     * This {@link JComboBox} holds the name of the schema data field in which the
     * generated synthesis code should be stored in
     */
    private JComboBox schemaSynthesisCodeFieldCombo = null;
    /**
     * An array of {@link JComboBox}es. Each one of them represents an input field name.
     * The array contains as many entries as the number of input templates.
     */
    private JComboBox[] inputSynthesisCodeFieldCombos = null;
    /**
     * This {@link JTextField} holds the name of the data field which should store the output
     * synthesis code.
     * This may be the same as the {@link #schemaSynthesisCodeFieldCombo} value.
     */
    private JTextField outputSynthesisCodeText = null;
    /**
     * The panel that is hidden / shown using the toggle button.
     */
    private JPanel synthesisCodeOptionsPanel = null;

    /**
     * Each toggle button shows its section panel while selected; enterPage also unselects and
     * disables the synthesis code toggle in reversed mode.
     */
    private JToggleButton synthesisCodeFeaturesToggle = null;
    private JToggleButton propertiesToggle = null;

    /**
     * Set by enterPage to the number of product checkboxes; leavePage loops up to it when
     * collecting the included product indices.
     */
    private int productCount;

    /**
     * The holder panel for card layout.
     */
    private JPanel holderPanel = null;
    /**
     * The border panel.
     */
    private JPanel borderPanel = null;
    /**
     * Shows the advanced options panel while selected; the panel starts hidden.
     */
    private JToggleButton advancedFeaturesToggle;
    /**
     * True if the copy of the properties works
     */
    private boolean propertyCopyValid = true;
    /**
     * holds the revisions of the last used iterators.
     * If these revisions differ from the current ones,
     * the property copy table is cleared
     */
    private long[] reactantIteratorRevisions = null;

    /**
     * Document listener for the <code>ratioText</code>s.
     * Enables the property copy toggle only while every ratio is 1, and fires
     * a PROPERTY_KEY_REACTANT_RATIO property change notification.
     */
    private final DocumentListener ratioChangeListener = new DocumentListener() {
        // Runs after every edit of any ratio field. For ratios 1:1 the toggle stays enabled; for
        // 1:2 the loop stops at the second field, disables the toggle and hides the property copy
        // panel. The toggle keeps its selected state, so going back to all ones shows the panel
        // again. The event argument is never read, which is why createRatioTextAreas can call this
        // with null.
        private void handleChanges(final DocumentEvent e) {
            // Before the first enterPage there are no ratio fields, so only the notification below
            // is fired.
            if (ratioText != null) {
                boolean enabled = true;
                for (final JTextField text : ratioText) {
                    if (!"1".equalsIgnoreCase(text.getText()) ) {
                        enabled = false;
                        break;
                    }
                }
                getPropertiesToggle().setEnabled(enabled);
                getPropertiesPanel().setVisible(enabled && getPropertiesToggle().isSelected());
            }
            // Old value false and new value true always differ, so the change event is always
            // delivered, whatever the ratio values are.
            getNotifier().firePropertyChange(PROPERTY_KEY_REACTANT_RATIO, false, true);
        }

        // All three document callbacks route to the same handler, so insertions, removals and
        // attribute changes are treated alike.
        @Override
        public void changedUpdate(final DocumentEvent e) {
            handleChanges(e);
        }

        @Override
        public void insertUpdate(final DocumentEvent e) {
            handleChanges(e);
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            handleChanges(e);
        }
    };

    /**
     * Assigned while the general options panel is built and enabled together with the mark
     * reaction center checkbox.
     */
    private JLabel markReactionCenterLabel;

    /**
     * Constructor.
     */
    public ReactorOptionsPanel() {
        // Calls initialize before touching the bottom panel, so every section and control exists
        // once the constructor returns.
        super();

        initialize();

        // The bottom panel carries the validation messages that isCorrect shows; it starts hidden
        // until a check fails.
        getBottomPanel().setBackground(AlchemistGraphicsUtilities.ALCHEMIST_TOOLTIP_BGR);
        getBottomTextLabel().setOpaque(false);
        setBottomTextVisible(false);
    }

    /**
     * Lays out the holder panel, which through the lazy getters builds the border panel, the
     * default panel and all option sections.
     */
    private void initialize() {
        setLayout(new BorderLayout());
        add(getHolderPanel(), BorderLayout.CENTER);

        //creating save and open dialogs
        try {
            // If creating a chooser throws, an error dialog is shown and the remaining dialogs
            // stay null; the Browse action, enterPage and leavePage test getSaveDialog for null
            // before use.
            setSaveDialog(new AlchemistFileChooserForJChem());
            getSaveDialog().addDefaultSaveFileFilters();
            getSaveDialog().setAcceptAllFileFilterUsed(false);

            setOpenDialog(new AlchemistFileChooserForJChem());
            getOpenDialog().addChoosableFileFilter(new XMLFileFilter());
            getOpenDialog().setAcceptAllFileFilterUsed(false);
        } catch (final Exception e) {
            AlchemistErrorDialog.showError(e);
        }
    }

    /**
     * @return int[] ratio. <code>null</code> if not valid
     */
    private int[] getRatio() {
        // Parses each field after trimming; any text that is not an integer, the empty string
        // included, makes the whole ratio invalid and returns null.
        final int[] data = new int[ratioText.length];
        for (int i = 0; i < data.length; ++i) {
            try {
                data[i] = Integer.parseInt(ratioText[i].getText().trim());
            } catch (final Exception e) {
                return null;
            }
        }

        // With a single field any non-negative value passes, for example 0 or 5; a negative one
        // falls through to the general checks, which reject it.
        if (data.length == 1 && data[0] >= 0) {
            return data;
        }
        // exactly one 1 (or all 1s), no negative values, at most two distinct values
        boolean valid = true;
        // With several fields, examples: 1:3:3 has one 1 and values {1,3}, so it passes; 1:1:1
        // passes because every entry is 1; 1:0 passes; 1:2:3 fails with three distinct values; 2:2
        // fails with no 1; 1:1:3 fails with two 1s out of three. With no fields at all an empty
        // array is returned.
        int oneCount = 0;
        final Set<Integer> values = new HashSet<Integer>();
        // A negative entry ends the loop early, and the method then returns null.
        for (int i = 0; i < data.length && valid; ++i) {
            if (data[i] == 1) {
                ++oneCount;
            }
            if (data[i] < 0) {
                valid = false;
            } else {
                values.add(data[i]);
            }
        }
        if (oneCount != 1 && oneCount != data.length) {
            valid = false;
        }

        if (values.size() > 2) {
            valid = false;
        }

        return valid ? data : null;
    }

    /**
     * @return A valid {@link AlchemistFileChooserForJChem} instance that can be used
     * to save / load the configuration
     */
    protected AlchemistFileChooserForJChem getSaveConfigChooser() {
        // Created on first use with an XML filter; if construction throws, null is returned and
        // the next call tries again.
        if (saveConfigChooser == null) {
            try {
                saveConfigChooser = new AlchemistFileChooserForJChem();
                saveConfigChooser.setFileFilter(new XMLFileFilter());
            } catch (final Exception e) {
            }
        }
        return saveConfigChooser;
    }

    @Override
    public boolean isCorrect() {
        // Hides any earlier message first so that only the current failure is shown. The checks
        // run in order: property copy validity without a message, the ratio, synthesis code
        // fields, then output path and product selection, which fail without a message.
        setBottomTextVisible(false);

        boolean isProductSelected = false;
        if (!propertyCopyValid) {
            return false;
        }
        // True when at least one product checkbox is selected.
        for (int i = 0; i < productInclude.length; ++i) {
            isProductSelected = isProductSelected || productInclude[i].isSelected();
        }
        // The message is chosen by the number of ratio fields, so one, two and three reactants get
        // specific formats and more reactants get the general one.
        if (getRatio() == null) {
            if (ratioText.length == 1) {
                setBottomText("Invalid ratio. Ratio must be a positive integer or 0.");
            } else if (ratioText.length == 2) {
                setBottomText("Invalid ratio. Ratio must be in format \"1:N\" or \"N:1\", "
                              + "where N is a positive integer or 0.");
            } else if (ratioText.length == 3) {
                setBottomText("Invalid ratio. Ratio must be in format \"1:N:N\", \"N:1:N\" or "
                              + "\"N:N:1\", where N is a positive integer or 0.");
            } else {
                setBottomText("Invalid ratio. Ratio must be in format \"1:N:N:N\", where N is a "
                              + "positive integer or 0. Position of the \"1\" is variable.");
            }
            setBottomTextVisible(true);
            return false;
        }

        // The synthesis code checks are skipped in reversed mode, where the synthesis code section
        // is disabled by enterPage.
        if (!reversed && getGenerateSynthesisCodeCheck().isSelected()) {
            if (getSchemaSynthesisCodeFieldCombo().getSelectedItem() == null) {
                setBottomText("No schema synthesis code field selected. "
                              + "Select a field, or disable synthesis code generation.");
                setBottomTextVisible(true);
                return false;
            } if (getOutputSynthesisCodeText().getText().trim().length() == 0) {
                setBottomText("No output synthesis code field selected. "
                              + "Select a field, or disable synthesis code generation.");
                setBottomTextVisible(true);
                return false;
            }
            // A missing combo or a combo with no selection fails the check; the combos are
            // recreated by enterPage for each input.
            for (int i = 0; i < getInputSynthesisCodeFieldCombos().length; i++) {
                if (getInputSynthesisCodeFieldCombos()[i] == null
                        || getInputSynthesisCodeFieldCombos()[i].getSelectedItem() == null) {
                    setBottomText("No synthesis code field selected. "
                                  + "Select a field, or disable synthesis code generation.");
                    setBottomTextVisible(true);
                    return false;
                }
            }
        }

        // Example: with Product output and every product box cleared the result is false; with
        // Reaction output the product boxes do not matter. An empty output path fails either way.
        return txtOutputPath.getText().length() > 0 &&
                (isProductSelected || ((String)cmbOutputType.getSelectedItem()).equalsIgnoreCase(PROPERTY_VALUE_OUTPUT_TYPE_REACTION));
    }


    /**
     * The layout has two outer padding columns and rows; each section spans columns 2 and 3 on
     * even rows, with its toggle alone in column 2 above it. The BorderLayout given to the
     * constructor is replaced by this FormLayout at once.
     */
    private JPanel getDefaultPanel() {
        if (defaultPanel == null) {
            defaultPanel = new JPanel(new BorderLayout());
            defaultPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            final CellConstraints cc = new CellConstraints();

            defaultPanel.setLayout(new FormLayout("4dlu, pref, fill:min:grow, 4dlu",
                                                  "4dlu, pref, 2dlu, min, 2dlu, pref, 2dlu, min, 2dlu, pref, 2dlu, min, 2dlu, pref, 4dlu"));
            defaultPanel.setFont(new Font("SansSerif", Font.BOLD, 11));
            defaultPanel.setName("pnlDefault");

            defaultPanel.add(getGeneralOptionsPanel(), cc.xyw(2, 2, 2) );

            defaultPanel.add(getAdvancedFeaturesToggle(), cc.xy(2, 4));
            defaultPanel.add(getAdvancedOptionsPanel(), cc.xyw(2, 6, 2) );

            defaultPanel.add(getSynthesisCodeFeaturesToggle(), cc.xy(2, 8));
            defaultPanel.add(getSynthesisCodeOptionsPanel(), cc.xyw(2, 10, 2) );

            defaultPanel.add(getPropertiesToggle(), cc.xy(2, 12));
            defaultPanel.add(getPropertiesPanel(), cc.xyw(2, 14, 2) );

            // The three collapsible sections start hidden; their toggle buttons show them.
            getAdvancedOptionsPanel().setVisible(false);
            getSynthesisCodeOptionsPanel().setVisible(false);
            getPropertiesPanel().setVisible(false);
        }
        return defaultPanel;
    }

    /**
     * @return The panel that should be hidden / shown using the {@link #getSynthesisCodeFeaturesToggle synthesis code toggle}.
     */
    protected JPanel getSynthesisCodeOptionsPanel() {
        // Stays empty until createInputSynthCodeComboBoxes fills it on each enterPage.
        if (synthesisCodeOptionsPanel == null) {
            synthesisCodeOptionsPanel = new JPanel();
        }
        return synthesisCodeOptionsPanel;
    }

    /**
     * @return The panel that should be hidden / shown using the {@link #getPropertiesToggle() Property copy toggle}.
     */
    protected JPanel getPropertiesPanel() {
        // The table sits at the top of a scroll pane that never scrolls horizontally, so its
        // columns are fitted to the panel width.
        if (propertiesPanel == null) {
            propertiesPanel = new JPanel(new BorderLayout());
            final JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setViewportView(getPropertiesTable());
            scroll.getViewport().setBackground(Color.WHITE);
            propertiesPanel.add(scroll, BorderLayout.NORTH);
        }
        return propertiesPanel;
    }

    /**
     * @return A {@link JTable} that tracks which properties will be copied through
     * the output reactions
     */
    protected JTable getPropertiesTable() {
        // The table reports "PropertyCopyValid" changes; a Boolean value is stored for isCorrect,
        // which checks it first, and the event is forwarded through the notifier so listeners of
        // this page are told as well.
        if(propertiesTable == null) {
            propertiesTable = ReactorPropertyCopyUtils.createCopyPropertyTable(null);
            propertiesTable.addPropertyChangeListener("PropertyCopyValid", evt -> {
                if (evt.getNewValue() instanceof Boolean) {
                    propertyCopyValid = (Boolean) evt.getNewValue();
                }
                getNotifier().firePropertyChange(evt);
            });
        }
        return propertiesTable;
    }

    /**
     * Controls occupy the odd rows 1 to 13, with labels in column 1; the Browse button takes
     * column 4 next to the path field, while the combos and checkboxes span columns 3 and 4.
     */
    private JPanel getGeneralOptionsPanel() {
        if (generalOptionsPanel == null) {
            final CellConstraints cc = new CellConstraints();
            generalOptionsPanel = new JPanel(new FormLayout("pref, 2dlu, fill:min:grow, min",
                    "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));

            generalOptionsPanel.add(new JLabel("Output file"), cc.xy(1, 1));
            generalOptionsPanel.add(getTxtOutputPath(), cc.xy(3, 1));
            generalOptionsPanel.add(getButtBrowse(), cc.xy(4, 1));
            generalOptionsPanel.add(new JLabel("Reactant combination"), cc.xy(1, 3));
            generalOptionsPanel.add(getCmbMultipleProcMode(), cc.xyw(3, 3, 2));
            generalOptionsPanel.add(new JLabel("Output type"), cc.xy(1, 5));
            generalOptionsPanel.add(getCmbOutputType(), cc.xyw(3, 5, 2));
            generalOptionsPanel.add(new JLabel("Mapping style"), cc.xy(1, 7));
            generalOptionsPanel.add(getCmbMappingStyle(), cc.xyw(3, 7, 2));
            generalOptionsPanel.add(markReactionCenterLabel = new JLabel("Mark reaction center"), cc.xy(1, 9));
            generalOptionsPanel.add(getMarkReactionCenterCheck(), cc.xyw(3, 9, 2));
            generalOptionsPanel.add(manualSelectionLabel, cc.xy(1, 11));
            generalOptionsPanel.add(getManualSelectionCheck(), cc.xyw(3, 11, 2));
            generalOptionsPanel.add(new JLabel("Ignore errors"), cc.xy(1, 13));
            generalOptionsPanel.add(getIgnoreErrorsCheck(), cc.xyw(3, 13, 2));
        }
        return generalOptionsPanel;
    }

    /**
     * The ratio sits on row 1 and row 3 is left empty. The three rule checkboxes use rows 9, 11
     * and 13 under the single label on row 9, and the included products panel takes row 15.
     */
    protected JPanel getAdvancedOptionsPanel() {
        if (advancedOptionsPanel == null) {
            final CellConstraints cc = new CellConstraints();
            advancedOptionsPanel = new JPanel(new FormLayout("pref, 2dlu, fill:min:grow, min, min, min",
                                                             "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));

            advancedOptionsPanel.add(new JLabel("Ratio"), cc.xy(1, 1));
            advancedOptionsPanel.add(getRatioPanel(), cc.xyw(3, 1, 4));
            advancedOptionsPanel.add(generateUnsuccessfulLabel, cc.xy(1, 5));
            advancedOptionsPanel.add(getChkGenerateUnsuccessful(), cc.xyw(3, 5, 4));
            advancedOptionsPanel.add(new JLabel("Unambiguous only"), cc.xy(1, 7));
            advancedOptionsPanel.add(getChkUnambiguous(), cc.xyw(3, 7, 4));
            advancedOptionsPanel.add(new JLabel("Ignore reaction rules"), cc.xy(1, 9));

            advancedOptionsPanel.add(getChkRuleReactivityExclude(), cc.xyw(3, 9, 4));
            advancedOptionsPanel.add(getChkRuleSelectivity(), cc.xyw(3, 11, 4));
            advancedOptionsPanel.add(getChkRuleTolerance(), cc.xyw(3, 13, 4));

            advancedOptionsPanel.add(new JLabel("Included products"), cc.xy(1, 15));
            advancedOptionsPanel.add(getProductIncludePanel(), cc.xyw(3, 15, 4));
        }
        return advancedOptionsPanel;
    }

    /**
     * Item order matters: None must stay at index 0 because the output type listener resets the
     * combo to index 0 when mapping is not allowed.
     */
    protected JComboBox getCmbMappingStyle() {
        if (cmbMappingStyle == null) {
            cmbMappingStyle = new JComboBox<String>();
            cmbMappingStyle.addItem(MAPPING_STYLE_LABEL_NONE);
            cmbMappingStyle.addItem(MAPPING_STYLE_LABEL_CHANGING);
            cmbMappingStyle.addItem(MAPPING_STYLE_LABEL_COMPLETE);
            cmbMappingStyle.addItem(MAPPING_STYLE_LABEL_MATCHING);
        }
        return cmbMappingStyle;
    }

    private JCheckBox getManualSelectionCheck() {
        if (manualSelectionCheck == null) {
            manualSelectionCheck = new JCheckBox();
        }
        return manualSelectionCheck;
    }

    private JCheckBox getChkUnambiguous() {
        if (chkUnambiguous == null) {
            chkUnambiguous = new JCheckBox();
        }
        return chkUnambiguous;
    }

    /**
     * enterPage selects the saved mode or index 0, Sequential, and disables the combo when there
     * is only one reactant iterator.
     */
    private JComboBox getCmbMultipleProcMode() {
        if (cmbMultipleProcMode == null) {
            cmbMultipleProcMode = new JComboBox<String>();
            cmbMultipleProcMode.addItem(PROPERTY_VALUE_MULTIPROC_MODE_SEQUENTIAL);
            cmbMultipleProcMode.addItem(PROPERTY_VALUE_MULTIPROC_MODE_COMBINATORIAL);
        }

        return cmbMultipleProcMode;
    }

    /**
     * Reaction must stay at index 1: isMarkReactionCenterPossible and enterPage test index 1,
     * while this listener compares the item strings.
     */
    protected JComboBox getCmbOutputType() {
        if (cmbOutputType == null) {
            cmbOutputType = new JComboBox<String>();
            cmbOutputType.addItem(PROPERTY_VALUE_OUTPUT_TYPE_PRODUCT); // = 0;
            cmbOutputType.addItem(PROPERTY_VALUE_OUTPUT_TYPE_REACTION); // = 1;
            cmbOutputType.addItem(PROPERTY_VALUE_OUTPUT_TYPE_FUSED);
            // Example: choosing Fused disables the mapping style and resets it to None, disables
            // and clears mark reaction center, enables the ratio fields, enables generate
            // unsuccessful and disables manual selection. Choosing Reaction with all ratios at 1
            // enables both mapping style and mark reaction center.
            cmbOutputType.addActionListener(e -> {
                getNotifier().firePropertyChange(PROPERTY_KEY_OUTPUT_TYPE, null, getCmbOutputType().getSelectedItem());
                getCmbMappingStyle().setEnabled(((String)getCmbOutputType().getSelectedItem()).equalsIgnoreCase(PROPERTY_VALUE_OUTPUT_TYPE_REACTION));

                if (!getCmbMappingStyle().isEnabled()) {
                    //no atom-to-atom mapping unless the output type is reaction
                    getCmbMappingStyle().setSelectedIndex(0);
                }
                getMarkReactionCenterCheck().setEnabled(isMarkReactionCenterPossible());
                markReactionCenterLabel.setEnabled(isMarkReactionCenterPossible());
                if (!markReactionCenterCheck.isEnabled()) {
                    markReactionCenterCheck.setSelected(false);
                }
                // Ratio fields are locked while mark reaction center is selected, keeping the
                // all-ones ratio it needs; this loop reads ratioText, which exists only after
                // enterPage.
                for (final JTextField ratioField : ratioText) {
                    ratioField.setEnabled(!markReactionCenterCheck.isSelected());
                }
                // Product output disables generate unsuccessful; leavePage also stores false for
                // that option under Product, whatever the box shows.
                getChkGenerateUnsuccessful().setEnabled(!PROPERTY_VALUE_OUTPUT_TYPE_PRODUCT.equals(cmbOutputType.getSelectedItem()));
                generateUnsuccessfulLabel.setEnabled(!PROPERTY_VALUE_OUTPUT_TYPE_PRODUCT.equals(cmbOutputType.getSelectedItem())) ;
                // Manual selection is disabled in reversed mode and for Fused output; leavePage
                // masks the stored value by the Fused check.
                getManualSelectionCheck().setEnabled(!reversed &&
                        !PROPERTY_VALUE_OUTPUT_TYPE_FUSED.equals(cmbOutputType.getSelectedItem()));
                manualSelectionLabel.setEnabled(!reversed &&
                        !PROPERTY_VALUE_OUTPUT_TYPE_FUSED.equals(cmbOutputType.getSelectedItem()));
            });
        }
        return cmbOutputType;
    }

    private JCheckBox getIgnoreErrorsCheck() {
        if (ignoreErrorsCheck == null) {
            ignoreErrorsCheck = new JCheckBox();
        }
        return ignoreErrorsCheck;
    }

    private JCheckBox getChkRuleReactivityExclude() {
        if (chkRuleReactivityExclude == null) {
            chkRuleReactivityExclude = new JCheckBox();
            chkRuleReactivityExclude.setText("Reactivity and exclude");
        }

        return chkRuleReactivityExclude;
    }

    private JCheckBox getChkRuleSelectivity() {
        if (chkRuleSelectivity == null) {
            chkRuleSelectivity = new JCheckBox();
            chkRuleSelectivity.setText("Selectivity");
        }

        return chkRuleSelectivity;
    }

    private JCheckBox getChkRuleTolerance() {
        if (chkRuleTolerance == null) {
            chkRuleTolerance = new JCheckBox();
            chkRuleTolerance.setText("Tolerance");
        }

        return chkRuleTolerance;
    }

    private JCheckBox getChkGenerateUnsuccessful() {
        if (chkGenerateUnsuccessful == null) {
            chkGenerateUnsuccessful = new JCheckBox();
        }

        return chkGenerateUnsuccessful;
    }

    /**
     * Selecting the box disables every ratio field and clearing it enables them again, so the
     * ratio cannot change while the reaction center is marked.
     */
    private JCheckBox getMarkReactionCenterCheck() {
        if (markReactionCenterCheck == null) {
            markReactionCenterCheck = new JCheckBox();
            markReactionCenterCheck.addActionListener(e -> {
                for (final JTextField textField : ratioText) {
                    textField.setEnabled(!markReactionCenterCheck.isSelected());
                }
            });
        }
        return markReactionCenterCheck;
    }

    /**
     * True only for Reaction output (index 1) with every ratio field reading exactly "1". Example:
     * Reaction with 1:1 gives true; Reaction with 1:2, or Product with 1:1, gives false.
     */
    private boolean isMarkReactionCenterPossible() {
        boolean modifiedRatio = false;
        for (final JTextField ratioField : ratioText) {
            if (!ratioField.getText().equalsIgnoreCase("1")) {
                modifiedRatio = true;
            }
        }
        return cmbOutputType.getSelectedIndex() == 1 && !modifiedRatio;
    }

    /**
     * Disabled, so the user cannot type a path; the Browse action sets the text.
     */
    protected JTextField getTxtOutputPath() {
        if (txtOutputPath == null) {
            txtOutputPath = new JTextField();
            txtOutputPath.setEnabled(false);
        }
        return txtOutputPath;
    }

    /**
     * The selected filter is cast to MolFileFilter, so the save dialog's chosen filter must be
     * one; its extension and format are used.
     */
    private JButton getButtBrowse() {
        if (buttBrowse == null) {
            buttBrowse = new JButton();
            buttBrowse.setText("Browse...");
            buttBrowse.addActionListener(e -> {
                if (getSaveDialog() != null) {
                    if (getSaveDialog().showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                        final String outputPath = getSaveDialog().getSelectedFile().getAbsolutePath();
                        final String extension = ((MolFileFilter)getSaveDialog().getFileFilter()).getExtension();

                        // The extension is appended after a dot unless the path already ends with
                        // it, for example "out" with extension "sdf" becomes "out.sdf" and
                        // "out.sdf" stays unchanged.
                        getTxtOutputPath().setText(outputPath.endsWith(extension) ? outputPath : outputPath + "." + extension);
                        setFileFormat(((MolFileFilter)getSaveDialog().getFileFilter()).getFormat());
                    }

                    // Fired even when the dialog is cancelled, carrying the current unchanged
                    // path.
                    getNotifier().firePropertyChange(PROPERTY_KEY_OUTPUT_PATH, null, getTxtOutputPath().getText());
                }
            });

        }
        return buttBrowse;
    }

    /**
     * Enables or disables the schema combo, the output field and every input combo together, then
     * fires the change with old and new values that always differ. The loop reads the input combo
     * array, which createInputSynthCodeComboBoxes builds on enterPage.
     */
    protected JCheckBox getGenerateSynthesisCodeCheck() {
        if (generateSynthesisCodeCheck == null) {
            generateSynthesisCodeCheck = new JCheckBox(new AbstractAction() {
                private static final long serialVersionUID = 5718705111160784898L;

                @Override
                public void actionPerformed(final ActionEvent e) {
                    final boolean enabled = getGenerateSynthesisCodeCheck().isSelected();
                    getSchemaSynthesisCodeFieldCombo().setEnabled(enabled);
                    getOutputSynthesisCodeText().setEnabled(enabled);
                    for (int i = 0; i < getInputSynthesisCodeFieldCombos().length; i++) {
                        getInputSynthesisCodeFieldCombos()[i].setEnabled(enabled);
                    }
                    getNotifier().firePropertyChange(PROPERTY_KEY_GENERATE_SYNTHESIS_CODE, !enabled, enabled);
                }
            });
        }
        return generateSynthesisCodeCheck;
    }

    /**
     * @return The {@link JComboBox} containing the name of the schema field in which the schema <br>
     * synthesis code should be saved in
     */
    protected JComboBox getSchemaSynthesisCodeFieldCombo() {
        // Each selection change is reported through the notifier; the combo starts enabled only
        // when synthesis code generation is already selected.
        if (schemaSynthesisCodeFieldCombo == null) {
            schemaSynthesisCodeFieldCombo = new JComboBox<String>();
            schemaSynthesisCodeFieldCombo.addActionListener(e -> getNotifier().firePropertyChange(PROPERTY_KEY_SCHEMA_SYNTHESIS_CODE_FIELD, null, getSchemaSynthesisCodeFieldCombo().getSelectedItem()));
            schemaSynthesisCodeFieldCombo.setEnabled(getGenerateSynthesisCodeCheck().isSelected());
        }
        return schemaSynthesisCodeFieldCombo;
    }

    /**
     * @return The {@link JTextField} holding the name of the output field in which the <br>
     * synthesis code should be stored
     */
    protected JTextField getOutputSynthesisCodeText() {
        // Every edit fires PROPERTY_KEY_OUTPUT_SYNTHESIS_CODE_FIELD with the current text;
        // enterPage sets "Synthesis Code" when nothing was saved before.
        if (outputSynthesisCodeText == null) {
            outputSynthesisCodeText = new JTextField();
            outputSynthesisCodeText.setEnabled(getGenerateSynthesisCodeCheck().isSelected());
            outputSynthesisCodeText.getDocument().addDocumentListener(new DocumentListener() {
                private void handleChanges(final DocumentEvent e) {
                    getNotifier().firePropertyChange(PROPERTY_KEY_OUTPUT_SYNTHESIS_CODE_FIELD, null, getOutputSynthesisCodeText().getText());
                }
                @Override
                public void removeUpdate(final DocumentEvent e) {
                    handleChanges(e);
                }

                @Override
                public void insertUpdate(final DocumentEvent e) {
                    handleChanges(e);
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    handleChanges(e);
                }
            });
        }
        return outputSynthesisCodeText;
    }

    /**
     * Maps the selected label to a number: Changing gives 1, Complete 2, Matching 3, and None or
     * anything else 0.
     */
    private Integer getMappingStyle() {
        final Object mappingStyle = getCmbMappingStyle().getSelectedItem();

        if (MAPPING_STYLE_LABEL_CHANGING.equals(mappingStyle)) {
            return 1;
        } else if (MAPPING_STYLE_LABEL_COMPLETE.equals(mappingStyle)) {
            return 2;
        } else if (MAPPING_STYLE_LABEL_MATCHING.equals(mappingStyle)) {
            return 3;
        }

        return 0;
    }

    private Boolean isMarkReactionCenterEnabled() {
        return getMarkReactionCenterCheck().isSelected();
    }

    /**
     * Builds a bit set and a "|"-joined name list together. Example: Selectivity and Tolerance
     * give 2 | 4 = 6 and "Selectivity|Tolerance"; all three give 7; none gives 0 and an empty name
     * list. A separator is added only when a name is already present.
     */
    private Integer getIgnoreRules() {
        int retVal = 0;

        ignoreNames = "";
        if (chkRuleReactivityExclude.isSelected()) {
            retVal = 1;
            ignoreNames="Reactivity and Exclude";
        }

        if (chkRuleSelectivity.isSelected()) {
            retVal = retVal | 2;
            if (!"".equals(ignoreNames)) {
                ignoreNames=ignoreNames+"|";
            }
            ignoreNames=ignoreNames+"Selectivity";
        }

        if (chkRuleTolerance.isSelected()) {
            retVal = retVal | 4;
            if (!"".equals(ignoreNames)) {
                ignoreNames=ignoreNames+"|";
            }
            ignoreNames=ignoreNames+"Tolerance";
        }

        return retVal;
    }

    @Override
    public void enterPage(final AlchemistState state) {
        final RxnMolecule reaction = RxnMolecule
                .getReaction((Molecule) state.getProperty("ReactorInputPanel_SelectedReaction"));

        reversed = (Boolean) state.getProperty("ReactorInputPanel_Reversed");
        final Object[] iterators = (Object[]) state.getProperty("ReactorReactantSelector_ReactantIteratorArray");

        String multiprocMode = (String) state.getProperty(ReactorOptionsPanel.PROPERTY_KEY_MULTIPLE_PROC_MODE);
        // With a single reactant iterator the saved mode is ignored, index 0 (Sequential) is
        // selected and the combo is disabled.
        if (iterators.length == 1) {
            multiprocMode = null;
        }
        if (multiprocMode != null) {
            cmbMultipleProcMode.setSelectedItem(multiprocMode);
        } else {
            cmbMultipleProcMode.setSelectedIndex(0);
        }
        cmbMultipleProcMode.setEnabled(iterators.length != 1);

        // Set here as well, because the output type listener only runs when the selection changes.
        cmbMappingStyle.setEnabled(cmbOutputType.getSelectedIndex() == 1);
        // The last used directory is restored only if it still exists as a directory.
        if (getSaveDialog() != null) {
            final String path = (String) state.getProperty(ReactorOptionsPanel.PROPERTY_KEY_LAST_USED_DIR);
            if (path != null) {
                final File lastDir = new File(path);
                if (lastDir.isDirectory()) {
                    getSaveDialog().setCurrentDirectory(lastDir);
                }
            }
        }

        // Reversed mode swaps the roles of products and reactants. Example: a reaction with 2
        // reactants and 3 products, reversed, gets 2 product checkboxes and 3 ratio fields.
        productCount = reversed ? reaction.getReactantCount() : reaction.getProductCount();
        final int[] includedProducts = (int[]) state.getProperty(ReactorOptionsPanel.PROPERTY_KEY_INCLUDED_PRODUCTS);
        //create check boxes
        createProductIncludeCheckBoxes(productCount);
        // Saved indices outside the new checkbox range are skipped, and unlisted products stay
        // cleared; without saved indices every product is selected.
        if (includedProducts != null) {
            for (int i = 0; i < includedProducts.length; ++i) {
                if (includedProducts[i] < productInclude.length) {
                    productInclude[includedProducts[i]].setSelected(true);
                }
            }
        } else {
            for (int i = 0; i < productInclude.length; ++i) {
                productInclude[i].setSelected(true);
            }
        }

        final int reactantCount = reversed ? reaction.getProductCount() : reaction.getReactantCount();
        // A saved ratio is reused only when its length matches the reactant count.
        createRatioTextAreas(reactantCount, (int[]) state.getProperty(ReactorOptionsPanel.PROPERTY_KEY_REACTANT_RATIO));
        // Recomputed after the ratio fields exist, since the check reads their texts.
        markReactionCenterCheck.setEnabled(isMarkReactionCenterPossible());
        markReactionCenterLabel.setEnabled(isMarkReactionCenterPossible());
        if (!markReactionCenterCheck.isEnabled()) {
            markReactionCenterCheck.setSelected(false);
        }
        for (JTextField ratioField : ratioText) {
            ratioField.setEnabled(!markReactionCenterCheck.isSelected());
        }
        // One synthesis code combo per reactant, or per product when reversed, matching the ratio
        // field count.
        createInputSynthCodeComboBoxes(reactantCount, state);
        final String outputField = (String) state.getProperty(PROPERTY_KEY_OUTPUT_SYNTHESIS_CODE_FIELD);
        getOutputSynthesisCodeText().setText(outputField == null ? "Synthesis Code" : outputField);
        // In reversed mode the synthesis code section is collapsed and its toggle disabled,
        // matching isCorrect, which skips those checks when reversed.
        if (reversed) {
            getSynthesisCodeFeaturesToggle().setSelected(false);
            getSynthesisCodeOptionsPanel().setVisible(false);
        }
        getSynthesisCodeFeaturesToggle().setEnabled(!reversed);
        getChkGenerateUnsuccessful().setEnabled(!PROPERTY_VALUE_OUTPUT_TYPE_PRODUCT.equals(cmbOutputType.getSelectedItem()));
        generateUnsuccessfulLabel.setEnabled(!PROPERTY_VALUE_OUTPUT_TYPE_PRODUCT.equals(cmbOutputType.getSelectedItem())) ;
        getManualSelectionCheck().setEnabled(!reversed &&
                !PROPERTY_VALUE_OUTPUT_TYPE_FUSED.equals(cmbOutputType.getSelectedItem()));
        manualSelectionLabel.setEnabled(!reversed &&
                !PROPERTY_VALUE_OUTPUT_TYPE_FUSED.equals(cmbOutputType.getSelectedItem()));

        // The first entry clears the property copy table because there is nothing to compare with.
        // Later entries clear it when the revisions are missing, differ in length or differ in any
        // element; for example [3,5] followed by [3,6] clears it, while equal arrays keep the
        // rows. The new revisions then replace the stored ones.
        if(reactantIteratorRevisions == null) {
            reactantIteratorRevisions = (long[]) state.getProperty("ReactorReactantSelector_IteratorRevisions");
            //delete the saved property copy mapping, as we have no info about the reactant iterated before
            ((DefaultTableModel) getPropertiesTable().getModel()).setRowCount(0);
        } else {
            final long[] revisions = (long[]) state
                    .getProperty("ReactorReactantSelector_IteratorRevisions");
            if(revisions == null || revisions.length != reactantIteratorRevisions.length) {
                ((DefaultTableModel) getPropertiesTable().getModel()).setRowCount(0);
            } else {
                for (int i = 0; i < revisions.length; ++i) {
                    if(revisions[i] != reactantIteratorRevisions[i]) {
                        ((DefaultTableModel) getPropertiesTable().getModel()).setRowCount(0);
                        break;
                    }
                }
            }

            reactantIteratorRevisions = revisions;
        }
        // Only MoleculeIteratorImpl instances are cloned; other entries, or a clone that fails,
        // leave a null slot. The clones, not the iterators stored in state, are handed to the
        // property copy table.
        final Iterator<Molecule>[] clones = new Iterator[iterators.length];
        for (int i = 0; i < clones.length; ++i) {
            if (iterators[i] instanceof AbstractAlchemistMoleculeEditor.MoleculeIteratorImpl) {
                try {
                    clones[i] = (Iterator<Molecule>) ((AbstractAlchemistMoleculeEditor.MoleculeIteratorImpl)iterators[i]).clone();
                } catch (CloneNotSupportedException e) {
                    // the slot stays without a clone
                }
            }
        }
        ReactorPropertyCopyUtils.updateEditors(clones, getPropertiesTable());
    }

    @Override
    public void leavePage(final AlchemistState state) {
        state.setProperty(PROPERTY_KEY_MAPPING_STYLE, getMappingStyle());
        // Generate unsuccessful is stored as false for Product output, and manual selection as
        // false for Fused output, whatever the boxes show.
        state.setProperty(PROPERTY_KEY_GENERATE_UNSUCCESSFUL_REACTIONS, chkGenerateUnsuccessful.isSelected() &&
                !PROPERTY_VALUE_OUTPUT_TYPE_PRODUCT.equals(getCmbOutputType().getSelectedItem()));
        state.setProperty(PROPERTY_KEY_MANUAL_SELECTION, getManualSelectionCheck().isSelected() &&
                !PROPERTY_VALUE_OUTPUT_TYPE_FUSED.equals(getCmbOutputType().getSelectedItem()));
        state.setProperty(PROPERTY_KEY_UNAMBIGUOUS, chkUnambiguous.isSelected());
        state.setPersistentProperty(PROPERTY_KEY_MULTIPLE_PROC_MODE, cmbMultipleProcMode.getSelectedItem());
        state.setProperty(PROPERTY_KEY_OUTPUT_TYPE, cmbOutputType.getSelectedItem());
        state.setProperty(PROPERTY_KEY_IGNORE, getIgnoreRules());
        state.setProperty(PROPERTY_KEY_OUTPUT_PATH, txtOutputPath.getText());
        state.setProperty(PROPERTY_KEY_OUTPUT_FORMAT, getFileFormat());
        state.setProperty(PROPERTY_KEY_IGNORE_ERRORS, getIgnoreErrorsCheck().isSelected());
        state.setProperty(PROPERTY_KEY_MARK_REACTION_CENTER, isMarkReactionCenterEnabled());
        state.setProperty(PROPERTY_KEY_GENERATE_SYNTHESIS_CODE, getGenerateSynthesisCodeCheck().isSelected());
        // For each input the selected item is stored, along with whether index 0 is selected;
        // index 0 holds the "<source>#Index" entry when that input had a source.
        final String[] input = new String[getInputSynthesisCodeFieldCombos().length];
        final Boolean[] genFromFile = new Boolean[getInputSynthesisCodeFieldCombos().length];
        for (int i = 0; i < input.length; i++) {
            input[i] = (String) getInputSynthesisCodeFieldCombos()[i].getSelectedItem();
            genFromFile[i] = getInputSynthesisCodeFieldCombos()[i].getSelectedIndex() == 0;
        }
        // For the schema combo, index 0 is the "<reaction file>#Index" entry when a reaction file
        // name was present.
        state.setProperty(PROPERTY_KEY_GENERATE_SCHEMA_SYNTHESIS_CODE_FROM_FILENAME, getSchemaSynthesisCodeFieldCombo().getSelectedIndex() == 0);
        state.setProperty(PROPERTY_KEY_GENERATE_INPUT_SYNTHESIS_CODE_FROM_FILENAME, genFromFile);

        // With generation enabled the field names are kept as persistent properties; otherwise
        // they are stored as plain properties.
        if (getGenerateSynthesisCodeCheck().isSelected()) {
            state.setPersistentProperty(PROPERTY_KEY_SCHEMA_SYNTHESIS_CODE_FIELD, getSchemaSynthesisCodeFieldCombo().getSelectedItem());
            state.setPersistentProperty(PROPERTY_KEY_OUTPUT_SYNTHESIS_CODE_FIELD, getOutputSynthesisCodeText().getText());
            state.setPersistentProperty(PROPERTY_KEY_INPUT_SYNTHESIS_CODE_FIELDS, input);
        } else {
            state.setProperty(PROPERTY_KEY_SCHEMA_SYNTHESIS_CODE_FIELD, getSchemaSynthesisCodeFieldCombo().getSelectedItem());
            state.setProperty(PROPERTY_KEY_OUTPUT_SYNTHESIS_CODE_FIELD, getOutputSynthesisCodeText().getText());
            state.setProperty(PROPERTY_KEY_INPUT_SYNTHESIS_CODE_FIELDS, input);
        }

        if (getSaveDialog() != null) {
            state.setPersistentProperty(PROPERTY_KEY_LAST_USED_DIR, getSaveDialog().getCurrentDirectory().getAbsolutePath());
        }

        // Stores null when the ratio is invalid, since getRatio returns null in that case.
        state.setProperty(PROPERTY_KEY_REACTANT_RATIO, getRatio());
        state.setProperty(PROPERTY_KEY_IGNORE_NAME, ignoreNames);
        // The mapping style combo always holds its four labels, so a selected item exists here.
        state.setProperty(PROPERTY_KEY_MAPPING_STYLE_NAME, cmbMappingStyle.getSelectedItem().toString());
        // Collects the indices of checked products; for example with three products and the first
        // and third checked this gives [0, 2], which enterPage reads back on the next visit.
        final List<Integer> includeList = new ArrayList<Integer>();
        for (int i = 0; i < productCount; ++i) {
            if (productInclude[i].isSelected()) {
                includeList.add(Integer.valueOf(i));
            }
        }
        final int[] included = new int[includeList.size()];
        for (int i = 0; i < includeList.size(); ++i) {
            included[i] = includeList.get(i);
        }

        state.setProperty(PROPERTY_KEY_INCLUDED_PRODUCTS, included);

        // The property copy settings are read from the table through ReactorPropertyCopyUtils.
        state.setProperty(PROPERTY_KEY_SOURCE_PROPERTY_NAMES, ReactorPropertyCopyUtils.getSourcePropertyNames(getPropertiesTable()));
        state.setProperty(PROPERTY_KEY_TARGET_PROPERTY_NAMES, ReactorPropertyCopyUtils.getTargetPropertyNames(getPropertiesTable()));
        state.setProperty(PROPERTY_KEY_PATTERN_BASED_PROPERTY_MAP, ReactorPropertyCopyUtils.getPatternBasedPropertyData(getPropertiesTable()));
    }

    /**
     * Shows a down icon while collapsed and an up icon while selected, and sets the advanced
     * panel's visibility to the selected state.
     */
    protected JToggleButton getAdvancedFeaturesToggle() {
        if (advancedFeaturesToggle == null) {
            advancedFeaturesToggle = new JToggleButton("Advanced options...");
            advancedFeaturesToggle.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/down.gif")));
            advancedFeaturesToggle.setSelectedIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/up.gif")));
            advancedFeaturesToggle.addActionListener(e -> getAdvancedOptionsPanel().setVisible(getAdvancedFeaturesToggle().isSelected()));
        }

        return advancedFeaturesToggle;
    }

    /**
     *
     * @return The toggle button that shows / hides the synthesis code related options
     */
    protected JToggleButton getSynthesisCodeFeaturesToggle() {
        // Shows or hides the synthesis code panel; enterPage unselects and disables it in reversed
        // mode.
        if (synthesisCodeFeaturesToggle == null) {
            synthesisCodeFeaturesToggle = new JToggleButton("Synthesis code options...");
            synthesisCodeFeaturesToggle.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/down.gif")));
            synthesisCodeFeaturesToggle.setSelectedIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/up.gif")));
            synthesisCodeFeaturesToggle.addActionListener(e -> getSynthesisCodeOptionsPanel().setVisible(getSynthesisCodeFeaturesToggle().isSelected()));
        }
        return synthesisCodeFeaturesToggle;
    }

    /**
     *
     * @return The toggle button that shows / hides the property copy related options
     */
    protected JToggleButton getPropertiesToggle() {
        // Shows or hides the property copy panel; the ratio listener disables it whenever a ratio
        // differs from 1.
        if (propertiesToggle == null) {
            propertiesToggle = new JToggleButton("Property Copy...");
            propertiesToggle.setIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/down.gif")));
            propertiesToggle.setSelectedIcon(new ImageIcon(getClass().getResource("/beldetia/alchemist/images/up.gif")));
            propertiesToggle.addActionListener(e -> getPropertiesPanel().setVisible(getPropertiesToggle().isSelected()));
        }
        return propertiesToggle;
    }

    private JPanel getProductIncludePanel() {
        if (productIncludePanel == null) {
            productIncludePanel = new JPanel();
            // The field is already assigned, so calling the getter here returns the new panel
            // rather than building another one.
            productIncludePanel.setLayout(new BoxLayout(getProductIncludePanel(), BoxLayout.X_AXIS));
            productIncludePanel.add(getProductIncludeEvenPanel(), null);
            productIncludePanel.add(getProductIncludeOddPanel(), null);
        }
        return productIncludePanel;
    }

    private JPanel getRatioPanel() {
        if (ratioPanel == null) {
            ratioPanel = new JPanel();
            // Left aligned with no gaps, so the fields and colon labels sit tightly side by side.
            ratioPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        }
        return ratioPanel;
    }

    /**
     * Detaches the shared ratio listener from the old fields so discarded fields no longer notify,
     * then builds one field per reactant with colon labels between them, for example three
     * reactants give [1]:[1]:[1].
     */
    private void createRatioTextAreas(final int numberOfReactants, final int[] ratio) {
        if (ratioText != null) {
            for (int i = 0; i < ratioText.length; ++i) {
                ratioText[i].getDocument().removeDocumentListener(ratioChangeListener);
            }
        }
        getRatioPanel().removeAll();

        ratioText = new JTextField[numberOfReactants];
        for (int i = 0; i < ratioText.length; ++i) {
            ratioText[i] = new JFormattedTextField(NumberFormat.getInstance());
            final Dimension dim = ratioText[i].getPreferredSize();
            // The width is fixed at 30 while the preferred height of the formatted field is kept.
            dim.width = 30;
            // Example: a saved ratio of [1,2] restores "1" and "2" for two reactants, but with
            // three reactants every field starts at "1".
            if (ratio != null && ratioText.length == ratio.length) {
                ratioText[i].setText(String.valueOf(ratio[i]));
            } else {
                ratioText[i].setText("1");
            }
            ratioText[i].setPreferredSize(dim);
            // Besides the shared listener, each field gets its own listener that recomputes the
            // mark reaction center state and clears that box once marking is no longer possible.
            ratioText[i].getDocument().addDocumentListener(ratioChangeListener);
            getRatioPanel().add(ratioText[i]);
            if (i < ratioText.length - 1) {
                getRatioPanel().add(new JLabel(":"));
            }
            getRatioPanel().add(Box.createHorizontalGlue());
            ratioText[i].getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    update();
                }

                @Override
                public void insertUpdate(final DocumentEvent e) {
                    update();
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    update();
                }

                private void update() {
                    markReactionCenterCheck.setEnabled(isMarkReactionCenterPossible());
                    markReactionCenterLabel.setEnabled(isMarkReactionCenterPossible());
                    if (!markReactionCenterCheck.isEnabled()) {
                        markReactionCenterCheck.setSelected(false);
                    }
                }
            });
        }
        // the toggle follows the ratios set above, before the listener was added
        ratioChangeListener.changedUpdate(null);
        // Refreshes the validation message for the new ratio fields; the returned value is not
        // used here.
        isCorrect();
    }

    /**
     * Labels read "Product 1", "Product 2" and so on, or just "Product" when there is one; a
     * single checkbox is disabled so it cannot be cleared.
     */
    private void createProductIncludeCheckBoxes(final int numberOfProducts) {
        getProductIncludeEvenPanel().removeAll();
        getProductIncludeOddPanel().removeAll();
        productInclude = new JCheckBox[numberOfProducts];
        for (int i = 0; i < productInclude.length; ++i) {
            productInclude[i] = new JCheckBox(productInclude.length > 1 ? "Product " + (i + 1) : "Product");
            // Fires with null old and new values, which PropertyChangeSupport still delivers, so
            // each toggle reaches the listeners.
            productInclude[i].addActionListener(e -> getNotifier().firePropertyChange(PROPERTY_KEY_INCLUDED_PRODUCTS, null, null));

            if (i % 2 == 0) {
                getProductIncludeEvenPanel().add(productInclude[i]);
            } else {
                getProductIncludeOddPanel().add(productInclude[i]);
            }
        }
        if (productInclude.length == 1) {
            productInclude[0].setEnabled(false);
        }
    }

    /**
     * Rebuilds the synthesis code options panel with one {@link JComboBox} per input template,
     * holding the field that should be used as a synthesis code field for the given input.
     * @param numberOfInputs The number of input templates
     * @param state The current state
     */
    private void createInputSynthCodeComboBoxes(final int numberOfInputs, final AlchemistState state) {
        // Clears the panel and replaces the input combo array on every call, then adds rows in
        // order: generate checkbox, schema combo, one combo per input labelled reactant or product
        // by the reversed flag, and the output field.
        getSynthesisCodeOptionsPanel().removeAll();
        setInputSynthesisCodeFieldCombos(new JComboBox[numberOfInputs]);
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 2dlu, fill:min:grow"), getSynthesisCodeOptionsPanel());
        builder.append("Generate synthesis code", getGenerateSynthesisCodeCheck());
        builder.append("Field name in schema", getSchemaSynthesisCodeFieldCombo());

        // The schema combo is filled here, before the input combos are created and filled.
        initializeSchemaSynthCodeCombo(state);

        for (int i = 0; i < numberOfInputs; ++i) {
            getInputSynthesisCodeFieldCombos()[i] = new JComboBox<String>();
            getInputSynthesisCodeFieldCombos()[i].setEnabled(getGenerateSynthesisCodeCheck().isSelected());
            builder.append("Field name in" + (reversed?  " product " :  " reactant ") + (i + 1), getInputSynthesisCodeFieldCombos()[i]);
        }

        if (reversed) {
            initializeProductSynthCodeCombos(state);
        } else {
            initializeReactantSynthCodeCombos(state);
        }
        builder.append("Field name in Output", getOutputSynthesisCodeText());
    }

    private JPanel getProductIncludeEvenPanel() {
        if (productIncludeEvenPanel == null) {
            productIncludeEvenPanel = new JPanel();
            productIncludeEvenPanel.setLayout(new BoxLayout(getProductIncludeEvenPanel(), BoxLayout.Y_AXIS));
            productIncludeEvenPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        }
        return productIncludeEvenPanel;
    }

    private JPanel getProductIncludeOddPanel() {
        if (productIncludeOddPanel == null) {
            productIncludeOddPanel = new JPanel();
            productIncludeOddPanel.setLayout(new BoxLayout(getProductIncludeOddPanel(), BoxLayout.Y_AXIS));
            productIncludeOddPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        }
        return productIncludeOddPanel;
    }

    /**
     * Advances the card layout of the holder panel to its next card, wrapping to the first after
     * the last.
     */
    protected void changeCard() {
        ((CardLayout)holderPanel.getLayout()).next(holderPanel);
    }

    private JPanel getHolderPanel() {
        if (holderPanel == null) {
            holderPanel = new JPanel();
            holderPanel.setLayout(new CardLayout());
            holderPanel.setName("holderPanel");
            // The card is registered under the border panel's name, "borderPanel".
            holderPanel.add(getBorderPanel(), getBorderPanel().getName());
        }

        return holderPanel;
    }

    private JPanel getBorderPanel() {
        if (borderPanel == null) {
            borderPanel = new JPanel();
            borderPanel.setLayout(new BorderLayout());
            borderPanel.setName("borderPanel");

            // The default panel scrolls vertically only and the scroll pane's border is removed.
            final JScrollPane pane = new JScrollPane(getDefaultPanel(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setBorder(null);
            borderPanel.add(pane, BorderLayout.CENTER);
        }

        return borderPanel;
    }

    private void initializeSchemaSynthCodeCombo(final AlchemistState state) {
        final RxnMolecule reaction = RxnMolecule
                .getReaction((Molecule) state.getProperty("ReactorInputPanel_SelectedReaction"));
        // The schema combo lists the reaction's property keys, prefers the saved schema field and
        // uses the reaction file name as the index source.
        final String[] values = reaction.properties().getKeys();
        initializeComboForSynthCode(getSchemaSynthesisCodeFieldCombo(),
                values,
                (String)state.getProperty(PROPERTY_KEY_SCHEMA_SYNTHESIS_CODE_FIELD),
                (String)state.getProperty("ReactorInputPanel_ReactionFileName"));
    }

    private void initializeReactantSynthCodeCombos(final AlchemistState state) {
        final Object[] iterators = (Object[]) state.getProperty("ReactorReactantSelector_ReactantIteratorArray");
        // Without saved field names every input gets a null preference and so falls back to the
        // default choice.
        String[] keys = (String[]) state.getProperty(ReactorOptionsPanel.PROPERTY_KEY_INPUT_SYNTHESIS_CODE_FIELDS);
        if (keys == null) {
            keys = new String[iterators.length]; //reset every field name
        }
        // The property name and input source arrays are indexed by iterator position, so each must
        // have at least as many entries as there are iterators, and the combo array must be that
        // long too.
        final String[][] values = (String[][]) state.getProperty("ReactorReactantSelector_PropertyNames");
        final String[] sources = (String[]) state.getProperty("ReactorReactantSelector_ReactantInputSources");

        for (int i = 0; i < iterators.length; ++i) {
            initializeComboForSynthCode(getInputSynthesisCodeFieldCombos()[i],
                    values[i],
                    i < keys.length ? keys[i] : null,
                    sources[i]);
        }
    }

    /**
     * Reversed mode fills the combos from the same reactant selector entries as forward mode.
     */
    private void initializeProductSynthCodeCombos(final AlchemistState state) {
        initializeReactantSynthCodeCombos(state);
    }

    private static void initializeComboForSynthCode(final JComboBox combo,
                                                    final String[] values,
                                                    final String preferredValue,
                                                    final String source) {
        // Sorts the given array in place, so the caller's array is reordered as well.
        Arrays.sort(values);
        combo.removeAllItems();
        // With a source the first item is "<source>#Index"; leavePage treats index 0 as generation
        // from the file name.
        if (source != null) {
            combo.addItem(source + "#Index");
        }
        for (int i = 0; i < values.length; ++i) {
            // NAME, Synthesis Code and non-reserved names are listed, re-cased with an uppercase
            // first letter and lowercase rest; for example "SYNTHESIS CODE" becomes "Synthesis
            // code" and "mw" becomes "Mw".
            if ("NAME".equalsIgnoreCase(values[i]) || "Synthesis Code".equalsIgnoreCase(values[i]) || !Properties.isReserved(values[i])) {
                combo.addItem(values[i].substring(0,1).toUpperCase() + values[i].substring(1).toLowerCase());
            }
        }

        // the field names are listed re-cased, as above
        combo.setSelectedItem(preferredValue == null ? "Synthesis code" : preferredValue);
    }


    /**
     * Set the open dialog.
     * @param openDialog AlchemistFileChooserForJChem
     */
    protected void setOpenDialog(final AlchemistFileChooserForJChem openDialog) {
        // Replaces the open dialog, which initialize sets up with an XML filter.
        this.openDialog = openDialog;
    }

    /**
     * Get the open dialog.
     * @return AlchemistFileChooserForJChem
     */
    protected AlchemistFileChooserForJChem getOpenDialog() {
        return openDialog;
    }

    /**
     * Set the save dialog.
     * @param saveDialog AlchemistFileChooserForJChem
     */
    protected void setSaveDialog(final AlchemistFileChooserForJChem saveDialog) {
        // Replaces the chooser used by the Browse button; callers guard against null.
        this.saveDialog = saveDialog;
    }

    /**
     * Get the save dialog.
     * @return AlchemistFileChooserForJChem
     */
    protected AlchemistFileChooserForJChem getSaveDialog() {
        return saveDialog;
    }

    /**
     * Set the file format.
     * @param fileFormat String
     */
    protected void setFileFormat(final String fileFormat) {
        // Set by the Browse action from the selected filter's format.
        this.fileFormat = fileFormat;
    }

    /**
     * Get the file format.
     * @return String
     */
    protected String getFileFormat() {
        // Null until a file is approved in the Browse dialog.
        return fileFormat;
    }

    /**
     * Sets the array of the {@link JComboBox} objects that holds the <br>
     * input field names returned by {@link #getInputSynthesisCodeFieldCombos() getInputSynthesisCodeFieldCombos}
     * @param inputSynthesisCodeFieldCombos the combo boxes of the input field names
     */
    protected void setInputSynthesisCodeFieldCombos(final JComboBox[] inputSynthesisCodeFieldCombos) {
        // Replaced on each enterPage, so the array length follows the current reactant or product
        // count.
        this.inputSynthesisCodeFieldCombos = inputSynthesisCodeFieldCombos;
    }

    /**
     * Returns the array of the {@link JComboBox} objects that holds the input field names
     * @return the combo boxes of the input field names
     */
    protected JComboBox[] getInputSynthesisCodeFieldCombos() {
        // Returns the array itself, so callers change the combos it holds in place.
        return inputSynthesisCodeFieldCombos;
    }

}
