/*
 * Builds and shows the reaction editor window. The constructor creates a ReactionEditorPanel,
 * gives it the saved application state through enterPage, and places it in the center of the
 * content pane. On closing, leavePage receives that state before the superclass closes the frame.
 * Both main and launch queue createAndShowGUI on the Swing event thread, which shows any
 * construction failure in an error dialog, and file-change events retitle the window.
 */
package beldetia.alchemist.reactor.reactioneditor;

import beldetia.alchemist.AlchemistApplication;
import beldetia.alchemist.MarvinBasedAlchemistApplication;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistLaunchable;
import beldetia.license.LicenseHandler;
import beldetia.util.DotfileUtil;

import com.beldetia.version.VersionInfo;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Launches the Alchemist Reaction Editor application.
 */
@Deprecated
public class ReactionEditorAlchemist extends AlchemistApplication implements AlchemistLaunchable, PropertyChangeListener {

    /**
     * Window title
     */
    private static final String APP_TITLE = "Reaction Editor " + VersionInfo.getVersion();

    /**
     * Path to the properties file.
     */
    private static final String PERSISTENT_PROPERTY_PATH = "/alchemist/.reactioneditor";

    /**
     * Editor panel.
     */
    private ReactionEditorPanel editor = null;

    public ReactionEditorAlchemist() {
        super(APP_TITLE, AlchemistIconFactory.getImage("/beldetia/alchemist/images/reactor.png"));
        initialize();
    }

    private void initialize() {
        // The panel is passed this instance, and enterPage runs before the panel is added to the
        // content pane.
        editor = new ReactionEditorPanel(this);
        editor.enterPage(getApplicationState());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editor, BorderLayout.CENTER);
    }

    @Override
    protected boolean frameClosing() {
        // The panel gets the state back before the superclass handles closing, whose result is
        // returned unchanged.
        editor.leavePage(getApplicationState());
        return super.frameClosing();
    }

    /**
     * Launches the Application.
     */
    public static void createAndShowGUI() {
        // The license environment and look and feel are set before the window is built so that
        // they apply to it.
        LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldeTiaGUILicenseEnvironment");
        MarvinBasedAlchemistApplication.setLookAndFeel();
        try {
            ReactionEditorAlchemist rea = new ReactionEditorAlchemist();
            rea.show();
        } catch (Exception e) {
            AlchemistErrorDialog.showError(e);
        }
    }

    /**
     * Launches the Application.
     *
     * @param args command-line arguments
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(ReactionEditorAlchemist::createAndShowGUI);
    }

    @Override
    protected String getPropertyFilePath() {
        // The dot file for PERSISTENT_PROPERTY_PATH is resolved to an absolute path.
        return DotfileUtil.getDotFile(PERSISTENT_PROPERTY_PATH).getAbsolutePath();
    }

    @Override
    public void launch() {
        SwingUtilities.invokeLater(ReactionEditorAlchemist::createAndShowGUI);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Other property names are ignored; for a file change the title becomes APP_TITLE, then "
        // - ", then the event's new value.
        if (evt.getPropertyName().equals("ReactionEditorPanel_FileChanged")) {
            getApplicationFrame().setTitle(APP_TITLE + " - " + evt.getNewValue());
        }
    }

}
