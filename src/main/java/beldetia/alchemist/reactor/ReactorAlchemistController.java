/*
 * Builds the four Reactor wizard pages in a fixed order and hands the shared wizard state to the
 * task behind the last page, which reads its options from that state when it runs. On Finish it
 * asks before overwriting an existing output file, then starts the progress page's task with a
 * listener that switches that page to the manual selection panel whenever the task fires a
 * property change. Settings are kept in a dot file, and Cancel saves them.
 */
package beldetia.alchemist.reactor;

import beldetia.alchemist.AlchemistController;
import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.commonpages.ProgressPanel;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.util.DotfileUtil;

import com.beldetia.version.VersionInfo;

import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** 
 * Controller class that builds up the pages of the Reactor Alchemist wizard.
 * 
 * @deprecated
 *
 */
@Deprecated
public class ReactorAlchemistController extends AlchemistController {

    private static final String PERSISTENT_PROPERTY_PATH = "/alchemist/.reactor";

    public static final String DEFAULT_TITLE = "Reactor " + VersionInfo.getVersion();

    private ReactorProgressPanel progressPage;

    /**
     * Ignores the event's contents: any property change fired by the task opens the manual
     * selection panel. It reads progressPage, which is only set once initializePages has run.
     */
    private final PropertyChangeListener listener = evt -> progressPage.showManualSelectionPanel();

    public ReactorAlchemistController() {

        this(DEFAULT_TITLE);
    }

    public ReactorAlchemistController(String title) {

        this(title, AlchemistIconFactory.getImage("/beldetia/alchemist/images/reactor.png"));
    }

    public ReactorAlchemistController(String title, Image image) {

        // The pages are added first so that they already exist when initAlchemist runs.
        super(title, image);
        initializePages();
        initAlchemist();
    }

    protected void initializePages() {

        AlchemistPage page1 = new ReactorInputPanel(true);
        page1.setTopText("Select Reaction", "Select a reaction from the list or open a reaction file.");
        page1.setTopTextVisible(true);
        page1.setBottomText("Press 'Next' to specify reactants");
        page1.setBottomTextVisible(true);
        addPage("Select Reaction", page1);

        AlchemistPage page2 = new ReactorReactantSelector();
        page2.setTopText("Specify Reactants", "Specify reactants of the selected reaction in the same order as drawn in the scheme.");
        page2.setTopTextVisible(true);
        page2.setBottomText("Press 'Next' to set reactor options.");
        page2.setBottomTextVisible(true);
        addPage("Specify Reactants", page2);

        AlchemistPage page3 = new ReactorOptionsPanel();
        page3.setTopText("Set Reactor Options", "Set the reaction processing parameters.");
        page3.setTopTextVisible(true);
        addPage("Set Reactor Options", page3);

        // The task shares this.state with the option pages, so it sees whatever the user entered
        // on those pages when it is initialized.
        progressPage = new ReactorProgressPanel(DONE_ACTION, new ReactorAlchemistTask(this.state));
        addPage("Run Reactor", progressPage);

    }

    @Override
    protected void cancelPressed() {

        saveProperties();
    }

    @Override
    protected void finishPressed() {

        // The output path is the one entered on the options page. A null path makes the File
        // constructor throw.
        File outFile = new File((String) this.state.getProperty("ReactorOptionsPanel_OutputPath"));

        if (outFile.exists()) {

            int confirmation = JOptionPane.showConfirmDialog(null, outFile.getAbsolutePath() + " exists.\nDo you want to overwrite?", "Output file exists",
                    JOptionPane.YES_NO_OPTION);
            if (confirmation != JOptionPane.YES_OPTION) {

                // When the user declines to overwrite, the run is abandoned and Finish, Cancel and
                // Back are re-enabled so a different path can be chosen.
                FINISH_ACTION.setEnabled(true);
                CANCEL_ACTION.setEnabled(true);
                BACK_ACTION.setEnabled(true);
                return;
            }
        }

        // A task from an earlier run may still hold the shared listener, so it is detached before
        // the listener is passed to runTask again.
        ReactorAlchemistTask currentTask = this.progressPage.getCurrentTask();
        if (currentTask != null) {

            // if we return from the manual selection
            currentTask.getPropertyChangeSupport().removePropertyChangeListener(this.listener);
        }

        // The panel is switched to its progress state first, and the run itself is queued as a
        // later event on the Swing thread.
        this.progressPage.setPanelState(ProgressPanel.STATE_PROGRESS);
        SwingUtilities.invokeLater(() -> ReactorAlchemistController.this.progressPage.runTask(4, this.listener));

    }

    @Override
    public File getPropertiesFile() {
        return DotfileUtil.getDotFile(PERSISTENT_PROPERTY_PATH);
    }

    @Override
    public String getHelpURL() {
        return "https://docs.beldetia.com/display/docs/Reactor";
    }
}
