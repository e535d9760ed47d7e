/*
 * Desktop Swing application that edits Standardizer configuration XML files in a
 * ConfigBuilderPanel. main and launch both schedule createAndShowGUI on the event dispatch thread,
 * and the constructor lays out the lazily built panel and toolbar. The panel's profile is read
 * from a dotfile when the panel is created and written back on exit. Opening and saving run on
 * background threads that disable the content while a StandardizerConfigurationReader or
 * StandardizerConfigurationWriter moves data between the file and the panel.
 */
package beldetia.alchemist.configbuilder.standardizer;

import beldetia.alchemist.AlchemistProfile;
import beldetia.alchemist.MarvinBasedAlchemistApplication;
import beldetia.alchemist.configbuilder.AbstractConfigurationReader;
import beldetia.alchemist.configbuilder.AbstractConfigurationWriter;
import beldetia.alchemist.configbuilder.ConfigBuilderPanel;
import beldetia.alchemist.configbuilder.ConfigBuilderPanelFactory;
import beldetia.alchemist.configbuilder.ConfigElementFactory;
import beldetia.alchemist.utils.AboutDialogFactory;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistLaunchable;
import beldetia.license.LicenseHandler;
import beldetia.util.DotfileUtil;

import com.beldetia.version.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

@Deprecated
public class StandardizerConfigBuilderAlchemist extends MarvinBasedAlchemistApplication
                                                        implements AlchemistLaunchable{

    /**
     * The title includes the running version.
     */
    private static final String APPLICATION_TITLE = "Standardizer Editor " + VersionInfo.getVersion();

    private static final String SAVE_FILE_CHOOSER_TITLE = "Save Standardizer Configuration File";
    private static final String OPEN_FILE_CHOOSER_TITLE = "Open Standardizer Configuration File";
    /**
     * One filter accepting .xml files is shared by the open and save choosers.
     */
    private static final FileFilter[] FILE_FILTERS = new FileFilter[]{new FileNameExtensionFilter("Standardizer Configuration file (*.xml)", "xml")};

    private static final String MENU_CONFIGURATION_PATH =
            "beldetia/alchemist/configbuilder/standardizer/StandardizerConfigBuilderAlchemistMenuConfiguration.xml";

    /**
     * Both dotfile paths are resolved once, when the class loads.
     */
    private static final String DEFAULT_PROFILE_PATH = DotfileUtil.getDotFile("/alchemist/standardizer_configbuilder.profile").getAbsolutePath();
    private static final String DEFAULT_PROPERTIES_PATH = DotfileUtil.getDotFile("/alchemist/standardizer_configbuilder_properties.xml").getAbsolutePath();
    private static final String MAIN_TOOLBAR_ID = "mainToolBar";

    /**
     * Created by getConfigBuilderPanel; it stays null if creation threw, and the exit and licence
     * handlers check for that.
     */
    private ConfigBuilderPanel configBuilderPanel = null;
    private JToolBar toolBar = null;

    public StandardizerConfigBuilderAlchemist() {
        super(APPLICATION_TITLE, AlchemistIconFactory.getImage("/beldetia/alchemist/images/standardizer.png"));
        initialize();
    }

    /**
     * The panel goes in the centre and the toolbar, found by MAIN_TOOLBAR_ID, along the north
     * edge.
     */
    private void initialize() {
        setDocumentPathInFrameTitle(true);
        setMenuResources(MENU_CONFIGURATION_PATH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(getConfigBuilderPanel(), BorderLayout.CENTER);
        getContentPane().add(getToolBar(), BorderLayout.NORTH);
    }

    private JToolBar getToolBar() {
        // Built on first use; setFloatable(false) keeps it fixed in place rather than detachable.
        if (toolBar == null){
            toolBar = getToolbar(MAIN_TOOLBAR_ID);
            toolBar.setFloatable(false);
        }
        return toolBar;
    }

    /**
     * Reads the saved profile first; a missing or unreadable profile file is ignored, so the panel
     * starts from an unfilled profile. The panel's own file support is turned off because opening
     * and saving go through this frame's handlers.
     */
    private JComponent getConfigBuilderPanel() {
        if (configBuilderPanel == null){
            try {
                final AlchemistProfile profile = new AlchemistProfile();
                try (FileInputStream inputStream = new FileInputStream(DEFAULT_PROFILE_PATH)) {
                    profile.read(inputStream);
                } catch (IOException e) {
                    //ignored
                }
                configBuilderPanel = ConfigBuilderPanelFactory.createStandardizerPanel(profile);
                configBuilderPanel.setProfile(profile);
                configBuilderPanel.setFileSupportEnabled(false);
            } catch (MarshalException e) {
                e.printStackTrace();
            } catch (ValidationException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The empty fallback is not stored, so each later call tries to create the panel
            // again.
            if (configBuilderPanel == null) {
                return new JPanel();
            }
        }
        return configBuilderPanel;
    }

    /**
     * The global licence environment is set before the frame is built; any exception from the look
     * and feel or the constructor is shown in an error dialog instead of being thrown.
     */
    protected static void createAndShowGUI() {
        LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldeTiaGUILicenseEnvironment");
        try {
            setLookAndFeel();
            final StandardizerConfigBuilderAlchemist configBuilder = new StandardizerConfigBuilderAlchemist();
            configBuilder.show();
        } catch (Exception error) {
            AlchemistErrorDialog.showError(error);
        }
    }

    public static void main(final String args[]){
        // Swing components are created on the event dispatch thread, not on the main thread.
        SwingUtilities.invokeLater(StandardizerConfigBuilderAlchemist::createAndShowGUI);
    }

    @Override
    protected Dimension getDefaultWindowSize() {
        return new Dimension(800, 600);
    }

    @Override
    protected String getOpenFileChooserTitle() {
        return OPEN_FILE_CHOOSER_TITLE;
    }

    @Override
    protected String getSaveFileChooserTitle() {
        return SAVE_FILE_CHOOSER_TITLE;
    }

    @Override
    protected FileFilter[] getOpenFileFilters() {
        return FILE_FILTERS;
    }

    @Override
    protected FileFilter[] getSaveFileFilters() {
        return FILE_FILTERS;
    }

    @Override
    protected String getPropertyFilePath() {
        return DEFAULT_PROPERTIES_PATH;
    }

    @Override
    protected void newDocumentActionHandler() {
        // The superclass handler runs first, then the panel's elements are cleared.
        super.newDocumentActionHandler();
        configBuilderPanel.clear();
    }

    @Override
    protected void openDocumentActionHandler(final String path) {
        // Parsing runs off the event dispatch thread; content stays disabled until the read ends,
        // successfully or not. The superclass handler is called with the path only after
        // readConfiguration returns without throwing, so a failed load does not reach it.
        Thread loadThread = new Thread(new Runnable() {
            public void run() {
                disableContent(true);
                try {
                    final AbstractConfigurationReader reader = new StandardizerConfigurationReader(
                            new ConfigElementFactory(ConfigBuilderPanelFactory.DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH),
                            new FileInputStream(path)
                    );
                    configBuilderPanel.readConfiguration(reader);
                    StandardizerConfigBuilderAlchemist.super.openDocumentActionHandler(path);
                } catch (FileNotFoundException ex) {
                    showError("File not found: " + path, ex);
                } catch (Exception ex) {
                    showError("Problem occurred while opening file: " + path, ex);
                }
                enableContent();
            }
        });
        // One step below normal priority so the interface keeps running ahead of the load.
        loadThread.setPriority(Thread.NORM_PRIORITY - 1);
        loadThread.start();
    }

    @Override
    protected void saveDocumentActionHandler() {
        // The document path is checked only after the superclass handler has run; if it is still
        // null, nothing is written and no thread starts.
        super.saveDocumentActionHandler();
        if (getDocumentPath() != null){
            Thread saveThread = new Thread(new Runnable() {
                public void run() {
                    disableContent(true);
                    try {
                        // A new FileOutputStream replaces the file's contents with the panel's
                        // elements.
                        final AbstractConfigurationWriter writer = new StandardizerConfigurationWriter(new FileOutputStream(getDocumentPath()));
                        configBuilderPanel.writeConfiguration(writer);
                    } catch (final IOException ex){
                        showError("Can not write file: " + getDocumentPath(), ex);
                    } catch (Exception ex) {
                        showError("Problem occurred while saving file: " + getDocumentPath(), ex);
                    }
                    enableContent();
                }
            });
            saveThread.setPriority(Thread.NORM_PRIORITY - 1);
            saveThread.start();
        }
    }

    @Override
    protected void exitProgramActionHandler() {
        // The panel's current state is copied into the profile before it is written to the
        // dotfile; a write failure is ignored so the exit still goes ahead.
        if (configBuilderPanel != null){
            configBuilderPanel.updateProfile();
            try (final FileOutputStream outputStream = new FileOutputStream(DEFAULT_PROFILE_PATH)){
                configBuilderPanel.getProfile().write(outputStream);
            } catch (IOException e) {
                //ignored
            }
        }
        super.exitProgramActionHandler();
    }

    @Override
    public void launch() {
        SwingUtilities.invokeLater(StandardizerConfigBuilderAlchemist::createAndShowGUI);
    }

    @Override
    protected void licenseManagerClosed() {
        super.licenseManagerClosed();
        // After the licence manager closes, the panel re-checks licences so it reflects any change
        // made there.
        if (configBuilderPanel != null){
            configBuilderPanel.refreshLicenses();
        }
    }

    @Override
    protected void aboutActionHandler() {
        AboutDialogFactory.createAboutDialog("Standardizer Editor", "/beldetia/alchemist/images/about/standardizer-64.png", VersionInfo.getVersion()).setVisible(true);
    }

}
