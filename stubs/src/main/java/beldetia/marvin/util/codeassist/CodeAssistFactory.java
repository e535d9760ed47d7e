/*
 * Stand-in for the outside toolkit's expression editors: plain text panes. The toolkit's expression
 * language is not rebuilt, so the validation label only says that nothing is checked.
 */
package beldetia.marvin.util.codeassist;

import javax.swing.JLabel;
import javax.swing.JTextPane;

public class CodeAssistFactory {

    public static JTextPane createChemicalTermsTextPane() {
        return new JTextPane();
    }

    public static JTextPane createChemicalTermsTextPane(boolean codeAssist, CodeAssistDataProvider.Context context) {
        return new JTextPane();
    }

    public static JLabel getValidationResultLabelForReactionContext(JTextPane pane) {
        return new JLabel("Expressions are not checked");
    }
}
