package beldetia.alchemist.reactor.reactioneditor;

import beldetia.marvin.util.codeassist.CodeAssistFactory;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

/**
 * This class displays a panel with three tabs (Reactivity, Selectivity, Exclude). Each tab has a JTextPane where you
 * can enter the corresponding rules and a text pane connected to them where you can sum up the reason of adding those
 * rules. The Selectivity tab also holds the Tolerance. The panel gets accessed via getRuleEditor method.
 */
@Deprecated
public class ReactionRuleEditor {

    /**
     * This is used as the font family name for every label and for the tab pane.
     */
    private static final String PROPERTY_VALUE_SANS_SERIF = "SansSerif";
    private JScrollPane scrlpExcludeRule = null;
    private JTextPane txtExcludeRule = null;
    private JTabbedPane pnlRules = null;
    private JLabel lblExcludeRule = null;
    private JScrollPane scrlpExcludeExplanation = null;
    private JTextPane txtExcludeExplanation = null;
    private JLabel lblExcludeExplanation = null;
    private JScrollPane scrlpReactivity = null;
    private JTextPane txtReactivity = null;
    private JLabel lblReactivity = null;
    private JScrollPane scrlpReactivityExplanation = null;
    private JTextPane txtReactivityExplanation = null;
    private JLabel lblReactivityExplanation = null;
    private JScrollPane scrlpSelectivity = null;
    private JTextPane txtSelectivity = null;
    private JScrollPane scrlpSelectivityExplanation = null;
    private JTextPane txtSelectivityExplanation = null;
    private JLabel lblSelectivity = null;
    private JLabel lblSelectivityExplanation = null;
    private JScrollPane scrlpTolerance = null;
    private JTextPane txtTolerance = null;
    private JTextPane txtToleranceExplanation = null;
    private JLabel lblTolerance = null;
    private JLabel lblToleranceExplanation = null;

    /**
     * Returns with the rule editor {@link JTabbedPane}
     *
     * @return the rule editor panel
     */
    public JTabbedPane getRuleEditor() {
        // The whole tab pane is built only while getPnlRules() returns null, so this is done once
        // per instance. If setPnlRules was called first with a non-null pane, that pane is
        // returned as is and none of the tabs below are added.
        if (getPnlRules() == null) {
            // Giving the corresponding validation labels
            final JLabel lblReactivityValidation = CodeAssistFactory
                    .getValidationResultLabelForReactionContext(getTxtReactivity());
            // Each validation label gets the "decorated" client property set to false before it is
            // placed in a panel.
            lblReactivityValidation.putClientProperty("decorated", Boolean.FALSE);
            final JLabel lblSelectivityValidation = CodeAssistFactory
                    .getValidationResultLabelForReactionContext(getTxtSelectivity());
            lblSelectivityValidation.putClientProperty("decorated", Boolean.FALSE);
            final JLabel lblExcludeValidation = CodeAssistFactory
                    .getValidationResultLabelForReactionContext(getTxtExcludeRule());
            lblExcludeValidation.putClientProperty("decorated", Boolean.FALSE);

            // Set the labels for the text fields and their type
            lblReactivity = new JLabel();
            lblReactivity.setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.BOLD, 11));
            lblReactivity.setText("Reactivity");

            lblReactivityExplanation = new JLabel();
            lblReactivityExplanation.setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.BOLD, 11));
            lblReactivityExplanation.setText("Reactivity Explanation");

            lblSelectivity = new JLabel();
            lblSelectivity.setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.BOLD, 11));
            lblSelectivity.setText("Selectivity");

            lblSelectivityExplanation = new JLabel();
            lblSelectivityExplanation.setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.BOLD, 11));
            lblSelectivityExplanation.setText("Selectivity Explanation");

            lblTolerance = new JLabel();
            lblTolerance.setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.BOLD, 11));
            lblTolerance.setText("Tolerance");

            lblToleranceExplanation = new JLabel();
            lblToleranceExplanation.setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.BOLD, 11));
            lblToleranceExplanation.setText("Tolerance Explanation");

            lblExcludeExplanation = new JLabel();
            lblExcludeExplanation.setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.BOLD, 11));
            lblExcludeExplanation.setText("Exclude Explanation");

            lblExcludeRule = new JLabel();
            lblExcludeRule.setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.BOLD, 11));
            lblExcludeRule.setText("Exclude");

            // Setting the folder structure for entering rules
            setPnlRules(new JTabbedPane());
            getPnlRules().setFont(new Font(PROPERTY_VALUE_SANS_SERIF, Font.PLAIN, 12));
            // On every tab switch, focus moves to the tab pane itself.
            getPnlRules().addChangeListener(evt -> getPnlRules().requestFocus());

            // Create the panels and set their layouts
            final CellConstraints cc = new CellConstraints();

            // Column 2 is the only content column, between two 4dlu margins. Rows alternate a gap
            // with a content row, so components sit in even rows. For example, row 10 is the
            // explanation pane, the 10th entry after 4dlu, min, 2dlu, rule, 2dlu, validation,
            // 4dlu, label and 2dlu. Inserting a row spec shifts every later cc.xy row index.
            final JPanel reactivityPanel = new JPanel(
                    new FormLayout("4dlu, fill:pref:grow, 4dlu",
                            "4dlu, min, 2dlu, fill:min:grow, 2dlu, min, 4dlu, min, 2dlu, fill:min:grow, 4dlu"));
            reactivityPanel.add(lblReactivity, cc.xy(2, 2));
            reactivityPanel.add(getScrlpReactivity(), cc.xy(2, 4));
            reactivityPanel.add(lblReactivityValidation, cc.xy(2, 6));
            reactivityPanel.add(lblReactivityExplanation, cc.xy(2, 8));
            reactivityPanel.add(getScrlpReactivityExplanation(), cc.xy(2, 10));

            // This repeats the reactivity layout for rows 1 to 10, then adds tolerance rows 12 to
            // 18 and a closing 4dlu at row 19. The rule, explanation, tolerance and tolerance
            // explanation panes all grow.
            final JPanel selectivityPanel = new JPanel(new FormLayout("4dlu, fill:pref:grow, 4dlu",
                    "4dlu, min, 2dlu, fill:min:grow, 2dlu, min, 4dlu, min, 2dlu, fill:min:grow, 2dlu, min, 2dlu, "
                            + "fill:min:grow, 2dlu, min, 2dlu, fill:min:grow, 4dlu"));
            selectivityPanel.add(lblSelectivity, cc.xy(2, 2));
            selectivityPanel.add(getScrlpSelectivity(), cc.xy(2, 4));
            selectivityPanel.add(lblSelectivityValidation, cc.xy(2, 6));
            selectivityPanel.add(lblSelectivityExplanation, cc.xy(2, 8));
            selectivityPanel.add(getScrlpSelectivityExplanation(), cc.xy(2, 10));
            selectivityPanel.add(lblTolerance, cc.xy(2, 12));
            selectivityPanel.add(getScrlpTolerance(), cc.xy(2, 14));
            selectivityPanel.add(lblToleranceExplanation, cc.xy(2, 16));
            // The tolerance explanation gets a new scroll pane here that is kept in no field. This
            // works only because this block runs once.
            selectivityPanel.add(new JScrollPane(getTxtToleranceExplanation()), cc.xy(2, 18));

            // The exclude panel uses the same row layout as the reactivity panel, with the same
            // row indices.
            final JPanel excludePanel = new JPanel(
                    new FormLayout("4dlu, fill:pref:grow, 4dlu",
                            "4dlu, min, 2dlu, fill:min:grow, 2dlu, min, 4dlu, min, 2dlu, fill:min:grow, 4dlu"));
            excludePanel.add(lblExcludeRule, cc.xy(2, 2));
            excludePanel.add(getScrlpExcludeRule(), cc.xy(2, 4));
            excludePanel.add(lblExcludeValidation, cc.xy(2, 6));
            excludePanel.add(lblExcludeExplanation, cc.xy(2, 8));
            excludePanel.add(getScrlpExcludeExplanation(), cc.xy(2, 10));

            // Add the panels to the Folder structure
            getPnlRules().addTab("Reactivity", reactivityPanel);
            getPnlRules().addTab("Selectivity", selectivityPanel);
            getPnlRules().addTab("Exclude", excludePanel);
        }
        return getPnlRules();
    }

    /**
     * Returns with the textarea for editing Exclude rules
     *
     * @return the ExcludeRule areas scroll pane
     */
    private JScrollPane getScrlpExcludeRule() {
        if (scrlpExcludeRule == null) {
            scrlpExcludeRule = new JScrollPane();
            scrlpExcludeRule.setViewportView(getTxtExcludeRule());
        }

        return scrlpExcludeRule;
    }

    /**
     * Returns with the textpane for editing Exclude rules
     *
     * @return the Exclude rules textpane
     */
    private JTextPane getTxtExcludeRule() {
        if (txtExcludeRule == null) {
            // Rule panes come from CodeAssistFactory and get a validation label in getRuleEditor.
            // Explanation and tolerance panes are plain JTextPanes without one.
            txtExcludeRule = CodeAssistFactory.createChemicalTermsTextPane();
            // Minimum and preferred sizes are both 0 wide and 50 high. Width is left to the
            // fill:pref:grow column.
            txtExcludeRule.setMinimumSize(new Dimension(0, 50));
            txtExcludeRule.setPreferredSize(new Dimension(0, 50));
            // This keeps the family of the pane's current font and sets it to plain, size 12.
            txtExcludeRule.setFont(new Font(txtExcludeRule.getFont().getName(), Font.PLAIN, 12));
        }

        return txtExcludeRule;
    }

    /**
     * Returns with the textarea for exclude explanation
     *
     * @return the ExcludeExplanation areas scroll pane
     */
    private JScrollPane getScrlpExcludeExplanation() {
        if (scrlpExcludeExplanation == null) {
            scrlpExcludeExplanation = new JScrollPane();
            scrlpExcludeExplanation.setViewportView(getTxtExcludeExplanation());
        }

        return scrlpExcludeExplanation;
    }

    /**
     * Returns with the textpane for editing Exclude explanation
     *
     * @return the Exclude explanation textpane
     */
    private JTextPane getTxtExcludeExplanation() {
        if (txtExcludeExplanation == null) {
            // This is a plain JTextPane with no validation label. It uses the same 0 by 50 size
            // and plain size 12 font as the rule panes.
            txtExcludeExplanation = new JTextPane();
            txtExcludeExplanation.setMinimumSize(new Dimension(0, 50));
            txtExcludeExplanation.setPreferredSize(new Dimension(0, 50));
            txtExcludeExplanation.setFont(new Font(txtExcludeExplanation.getFont().getName(), Font.PLAIN, 12));
        }

        return txtExcludeExplanation;
    }

    /**
     * Returns with the textarea for editing Reactivity rules
     *
     * @return the Reactivity rules areas scroll pane
     */
    private JScrollPane getScrlpReactivity() {
        if (scrlpReactivity == null) {
            scrlpReactivity = new JScrollPane();
            scrlpReactivity.setViewportView(getTxtReactivity());
        }

        return scrlpReactivity;
    }

    /**
     * Returns with the textpane for editing Reactivity rules
     *
     * @return the Reactivity rules textpane
     */
    private JTextPane getTxtReactivity() {
        if (txtReactivity == null) {
            // This pane is created on first use, by either getRuleEditor or a getter or setter.
            // Rule text can be read and written before the tabs are ever built.
            txtReactivity = CodeAssistFactory.createChemicalTermsTextPane();
            txtReactivity.setMinimumSize(new Dimension(0, 50));
            txtReactivity.setPreferredSize(new Dimension(0, 50));
            txtReactivity.setFont(new Font(txtReactivity.getFont().getName(), Font.PLAIN, 12));
        }

        return txtReactivity;
    }

    /**
     * Returns with the textarea for explaining Reactivity
     *
     * @return the ReactivityExplanation areas scroll pane
     */
    private JScrollPane getScrlpReactivityExplanation() {
        if (scrlpReactivityExplanation == null) {
            scrlpReactivityExplanation = new JScrollPane();
            scrlpReactivityExplanation.setViewportView(getTxtReactivityExplanation());
        }

        return scrlpReactivityExplanation;
    }

    /**
     * Returns with the textpane for editing Reactivity explanation
     *
     * @return the Reactivity explanation textpane
     */
    private JTextPane getTxtReactivityExplanation() {
        if (txtReactivityExplanation == null) {
            txtReactivityExplanation = new JTextPane();
            txtReactivityExplanation.setMinimumSize(new Dimension(0, 50));
            txtReactivityExplanation.setPreferredSize(new Dimension(0, 50));
            txtReactivityExplanation.setFont(new Font(txtReactivityExplanation.getFont().getName(), Font.PLAIN, 12));
        }

        return txtReactivityExplanation;
    }

    /**
     * Returns with the textarea for editing Selectivity rules
     *
     * @return the Selectivity rules areas scroll pane
     */
    private JScrollPane getScrlpSelectivity() {
        if (scrlpSelectivity == null) {
            scrlpSelectivity = new JScrollPane();
            scrlpSelectivity.setViewportView(getTxtSelectivity());
        }

        return scrlpSelectivity;
    }

    /**
     * Returns with the textpane for editing Selectivity rules
     *
     * @return the Selectivity rules textpane
     */
    private JTextPane getTxtSelectivity() {
        if (txtSelectivity == null) {
            // This is the same setup as the reactivity rule pane. It is validated by the label
            // made in getRuleEditor.
            txtSelectivity = CodeAssistFactory.createChemicalTermsTextPane();
            txtSelectivity.setMinimumSize(new Dimension(0, 50));
            txtSelectivity.setPreferredSize(new Dimension(0, 50));
            txtSelectivity.setFont(new Font(txtSelectivity.getFont().getName(), Font.PLAIN, 12));
        }

        return txtSelectivity;
    }

    /**
     * Returns with the textarea for explaining Selectivity
     *
     * @return the SelectivityExplanation areas scroll pane
     */
    private JScrollPane getScrlpSelectivityExplanation() {
        if (scrlpSelectivityExplanation == null) {
            scrlpSelectivityExplanation = new JScrollPane();
            scrlpSelectivityExplanation.setViewportView(getTxtSelectivityExplanation());
        }

        return scrlpSelectivityExplanation;
    }

    /**
     * Returns with the textpane for editing Selectivity explanation
     *
     * @return the Selectivity explanation textpane
     */
    private JTextPane getTxtSelectivityExplanation() {
        if (txtSelectivityExplanation == null) {
            txtSelectivityExplanation = new JTextPane();
            txtSelectivityExplanation.setMinimumSize(new Dimension(0, 50));
            txtSelectivityExplanation.setPreferredSize(new Dimension(0, 50));
            txtSelectivityExplanation.setFont(new Font(txtSelectivityExplanation.getFont().getName(), Font.PLAIN, 12));
        }

        return txtSelectivityExplanation;
    }

    /**
     * Returns with the textarea for editing Tolerance values
     *
     * @return the Tolerance values areas scroll pane
     */
    private JScrollPane getScrlpTolerance() {
        if (scrlpTolerance == null) {
            scrlpTolerance = new JScrollPane();
            scrlpTolerance.setViewportView(getTxtTolerance());
        }

        return scrlpTolerance;
    }

    /**
     * Returns with the textpane for editing Tolerance rules
     *
     * @return the Tolerance rules textpane
     */
    private JTextPane getTxtTolerance() {
        if (txtTolerance == null) {
            // Tolerance uses a plain JTextPane, so no validation label is attached to it in
            // getRuleEditor.
            txtTolerance = new JTextPane();
            txtTolerance.setMinimumSize(new Dimension(0, 50));
            txtTolerance.setPreferredSize(new Dimension(0, 50));
            txtTolerance.setFont(new Font(txtTolerance.getFont().getName(), Font.PLAIN, 12));
        }

        return txtTolerance;
    }

    /**
     * Returns with the textpane for editing Tolerance explanation
     *
     * @return the Tolerance explanation textpane
     */
    private JTextPane getTxtToleranceExplanation() {
        if (txtToleranceExplanation == null) {
            txtToleranceExplanation = new JTextPane();
            txtToleranceExplanation.setMinimumSize(new Dimension(0, 50));
            txtToleranceExplanation.setPreferredSize(new Dimension(0, 50));
            txtToleranceExplanation.setFont(new Font(txtToleranceExplanation.getFont().getName(), Font.PLAIN, 12));
        }

        return txtToleranceExplanation;
    }

    /**
     * Returns with the Reactivity rules
     *
     * @return the Reactivity rules
     */
    public String getReactivity() {
        // This returns whatever text the pane holds, so it is empty after clearAll. Like the other
        // accessors here, it touches Swing components and belongs on the event dispatch thread.
        return getTxtReactivity().getText();
    }

    /**
     * Sets the Reactivity rules
     *
     * @param rule the Reactivity rules string
     */
    public void setReactivity(final String rule) {
        // This replaces the whole content of the reactivity rule pane.
        getTxtReactivity().setText(rule);
    }

    /**
     * Returns with the Reactivity explanation
     *
     * @return the Reactivity explanation
     */
    public String getReactivityExplanation() {
        return getTxtReactivityExplanation().getText();
    }

    /**
     * Entering the Reactivity explanation
     *
     * @param explanation the Reactivity explanation
     */
    public void setReactivityExplanation(final String explanation) {
        getTxtReactivityExplanation().setText(explanation);
    }

    /**
     * Returns with the Selectivity rules
     *
     * @return the Selectivity rules
     */
    public String getSelectivity() {
        return getTxtSelectivity().getText();
    }

    /**
     * Sets the Selectivity rules
     *
     * @param rule the Selectivity rules string
     */
    public void setSelectivity(final String rule) {
        getTxtSelectivity().setText(rule);
    }

    /**
     * Returns with the Selectivity explanation
     *
     * @return the Selectivity explanation
     */
    public String getSelectivityExplanation() {
        return getTxtSelectivityExplanation().getText();
    }

    /**
     * Entering the Selectivity explanation
     *
     * @param explanation the Selectivity explanation
     */
    public void setSelectivityExplanation(final String explanation) {
        getTxtSelectivityExplanation().setText(explanation);
    }


    /**
     * Returns with the Tolerance
     *
     * @return the Tolerance
     */
    public String getTolerance() {
        // Tolerance is kept and returned as raw text, and nothing here parses it as a number.
        return getTxtTolerance().getText();
    }

    /**
     * Sets the Tolerance
     *
     * @param value the Tolerance
     */
    public void setTolerance(final String value) {
        getTxtTolerance().setText(value);
    }

    /**
     * Returns with the Tolerance explanation
     *
     * @return the Tolerance explanation
     */
    public String getToleranceExplanation() {
        return getTxtToleranceExplanation().getText();
    }

    /**
     * Entering the Tolerance explanation
     *
     * @param explanation the Tolerance explanation
     */
    public void setToleranceExplanation(final String explanation) {
        getTxtToleranceExplanation().setText(explanation);
    }

    /**
     * Returns with the Exclude rules
     *
     * @return the Exclude rules
     */
    public String getExclude() {
        return getTxtExcludeRule().getText();
    }

    /**
     * Sets the Exclude rules
     *
     * @param rule the Exclude rule
     */
    public void setExclude(final String rule) {
        getTxtExcludeRule().setText(rule);
    }

    /**
     * Returns with the Exclude explanation
     *
     * @return the Exclude explanation
     */
    public String getExcludeExplanation() {
        return getTxtExcludeExplanation().getText();
    }

    /**
     * Entering the Exclude explanation
     *
     * @param explanation the Exclude explanation
     */
    public void setExcludeExplanation(final String explanation) {
        getTxtExcludeExplanation().setText(explanation);
    }

    /**
     * Clears all the text fields
     */
    public void clearAll() {
        // This resets all eight panes to empty text, creating any pane not built yet. Validation
        // labels and the selected tab are not touched.
        setExclude("");
        setExcludeExplanation("");
        setReactivity("");
        setReactivityExplanation("");
        setSelectivity("");
        setSelectivityExplanation("");
        setTolerance("");
        setToleranceExplanation("");
    }

    /**
     * Sets the pnlRules property.
     *
     * @param pnlRules the new value of pnlRules property
     */
    protected void setPnlRules(final JTabbedPane pnlRules) {
        // This only stores the reference. Setting a non-null pane before the first getRuleEditor
        // call prevents the tabs from being built.
        this.pnlRules = pnlRules;
    }

    /**
     * Returns the pnlRules property.
     *
     * @return the value of pnlRules property
     */
    protected JTabbedPane getPnlRules() {
        // This can be null until getRuleEditor runs or setPnlRules is called.
        return pnlRules;
    }
}
