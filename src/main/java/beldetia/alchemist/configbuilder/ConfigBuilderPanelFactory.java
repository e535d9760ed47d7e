package beldetia.alchemist.configbuilder;

import beldetia.alchemist.AlchemistProfile;
import beldetia.alchemist.configbuilder.standardizer.StandardizerConfigurationWriter;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooserForJChem;
import beldetia.alchemist.utils.AlchemistIconFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Use this factory to create specifically configured ConfigBuilderPanel-s.
 * 
 */
@Deprecated
public class ConfigBuilderPanelFactory {

    /**
     * Profile key for the last folder chosen in the open dialog. Only the open action writes it;
     * saving does not update it.
     */
    private static final String PROPERTY_KEY_LAST_CONFIGBUILDER_FOLDER = "LastUsedConfibuilderDir";

    /**
     * Resource path used by every overload that takes no configuration path.
     */
    public static final String DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH = "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml";

    /**
     * Creates a Standardizer ConfigBuilderPanel. The list of configuration
     * elements used in this panel is in
     * "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml"
     * .
     * 
     * Opening and saving of the configuration is turned off.
     * 
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel()
            throws MarshalException, ValidationException, FileNotFoundException {
        return createStandardizerPanel(false);
    }

    /**
     * Creates a Standardizer ConfigBuilderPanel. The list of configuration
     * elements used in this panel is in
     * "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml"
     * .
     * 
     * Opening and saving of the configuration is turned off.
     * 
     * @param profile
     *            the profile to use
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            AlchemistProfile profile) throws MarshalException,
            ValidationException, FileNotFoundException {
        return createStandardizerPanel(profile, false);
    }

    /**
     * Creates a Standardizer ConfigBuilderPanel. The list of configuration
     * elements used in this panel is in
     * "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml"
     * .
     * 
     * Opening and saving of the configuration is turned off.
     * 
     * @param excludedElements
     *            the id-s of the excluded elements of the loaded configuration
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            String[] excludedElements) throws MarshalException,
            ValidationException, FileNotFoundException {
        return createStandardizerPanel(excludedElements, false);
    }

    /**
     * Creates a Standardizer ConfigBuilderPanel. The list of configuration
     * elements used in this panel is in
     * "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml"
     * .
     * 
     * Opening and saving of the configuration is turned off.
     * 
     * @param excludedElements
     *            the id-s of the excluded elements of the loaded configuration
     * @param profile
     *            the profile to use
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            String[] excludedElements, AlchemistProfile profile)
            throws MarshalException, ValidationException, FileNotFoundException {
        return createStandardizerPanel(excludedElements, profile, false);
    }

    /**
     * Creates a Standardizer ConfigBuilderPanel. The list of configuration
     * elements used in this panel is in
     * "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml"
     * .
     * 
     * @param fileOpenSaveSupport
     *            whether opening and saving of configurations should be turned
     *            on
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            boolean fileOpenSaveSupport) throws MarshalException,
            ValidationException, FileNotFoundException {
        return createStandardizerPanel(
                DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH,
                fileOpenSaveSupport);
    }

    /**
     * Creates a Standardizer ConfigBuilderPanel. The list of configuration
     * elements used in this panel is in
     * "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml"
     * .
     * 
     * @param profile
     *            the profile to use
     * @param fileOpenSaveSupport
     *            whether opening and saving of configurations should be turned
     *            on
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            AlchemistProfile profile, boolean fileOpenSaveSupport)
            throws MarshalException, ValidationException, FileNotFoundException {
        return createStandardizerPanel(
                DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH, profile,
                fileOpenSaveSupport);
    }

    /**
     * Creates a Standardizer ConfigBuilderPanel. The list of configuration
     * elements used in this panel is in
     * "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml"
     * .
     * 
     * @param excludedElements
     *            the id-s of the excluded elements of the loaded configuration
     * @param fileOpenSaveSupport
     *            whether opening and saving of configurations should be turned
     *            on
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            String[] excludedElements, boolean fileOpenSaveSupport)
            throws MarshalException, ValidationException, FileNotFoundException {
        // When no profile is given, a new AlchemistProfile is created for this panel.
        return createStandardizerPanel(
                DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH,
                excludedElements, new AlchemistProfile(), fileOpenSaveSupport);
    }

    /**
     * Creates a Standardizer ConfigBuilderPanel. The list of configuration
     * elements used in this panel is in
     * "/beldetia/alchemist/configbuilder/standardizer/StandardizerConfiguration.xml"
     * .
     * 
     * @param excludedElements
     *            the id-s of the excluded elements of the loaded configuration
     * @param profile
     *            the profile to use
     * @param fileOpenSaveSupport
     *            whether opening and saving of configurations should be turned
     *            on
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            String[] excludedElements, AlchemistProfile profile,
            boolean fileOpenSaveSupport) throws MarshalException,
            ValidationException, FileNotFoundException {
        return createStandardizerPanel(
                DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH,
                excludedElements, profile, fileOpenSaveSupport);
    }

    /**
     * Creates a ConfigBuilderPanel with for the given element configuration
     * path. The element configuration loaded from the given path have to be
     * well formed otherwise the MarshalException will be thrown.
     * 
     * Opening and saving of the configuration is turned off.
     * 
     * @param elementConfigurationPath
     *            the path of elements used in this panel
     * @return the prepared ConfigBuilderPanel
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            String elementConfigurationPath) throws MarshalException,
            ValidationException, FileNotFoundException {
        return createStandardizerPanel(elementConfigurationPath, false);
    }

    /**
     * Creates a ConfigBuilderPanel with for the given element configuration
     * path. The element configuration loaded from the given path have to be
     * well formed otherwise the MarshalException will be thrown.
     * 
     * Opening and saving of the configuration is turned off.
     * 
     * @param elementConfigurationPath
     *            the path of elements used in this panel
     * @param profile
     *            the profile to use
     * @return the prepared ConfigBuilderPanel
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            String elementConfigurationPath, AlchemistProfile profile)
            throws MarshalException, ValidationException, FileNotFoundException {
        return createStandardizerPanel(elementConfigurationPath, profile, false);
    }

    /**
     * Creates a ConfigBuilderPanel with for the given element configuration
     * path. The element configuration loaded from the given path have to be
     * well formed otherwise the MarshalException will be thrown.
     * 
     * By setting the fileOpenSaveSupport parameter one can specify whether open
     * and save of the configuration is supported.
     * 
     * @param elementConfigurationPath
     *            the path of elements used in this panel
     * @param fileOpenSaveSupport
     *            whether opening and saving of configurations should be turned
     *            on
     * @return the prepared ConfigBuilderPanel
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            String elementConfigurationPath, boolean fileOpenSaveSupport)
            throws MarshalException, ValidationException, FileNotFoundException {
        // When no profile is given, a new AlchemistProfile is created for this panel.
        return createStandardizerPanel(elementConfigurationPath,
                new AlchemistProfile(), fileOpenSaveSupport);
    }

    /**
     * Creates a ConfigBuilderPanel with for the given element configuration
     * path. The element configuration loaded from the given path have to be
     * well formed otherwise the MarshalException will be thrown.
     * 
     * By setting the fileOpenSaveSupport parameter one can specify whether open
     * and save of the configuration is supported.
     * 
     * @param elementConfigurationPath
     *            the path of elements used in this panel
     * @param profile
     *            the profile to use
     * @param fileOpenSaveSupport
     *            whether opening and saving of configurations should be turned
     *            on
     * @return the prepared ConfigBuilderPanel
     * @throws ValidationException
     * @throws MarshalException
     * @throws FileNotFoundException
     */
    public static ConfigBuilderPanel createStandardizerPanel(
            String elementConfigurationPath, AlchemistProfile profile,
            boolean fileOpenSaveSupport) throws MarshalException,
            ValidationException, FileNotFoundException {
        // Null exclusions mean no element is removed.
        return createStandardizerPanel(elementConfigurationPath, null, profile,
                fileOpenSaveSupport);
    }

    /**
     * All public overloads end here. The panel loads its elements from the path first; exclusions
     * and file support are applied afterwards.
     */
    private static ConfigBuilderPanel createStandardizerPanel(
            String elementConfigurationPath, String[] excludedElements,
            AlchemistProfile profile, boolean fileOpenSaveSupport)
            throws MarshalException, ValidationException, FileNotFoundException {
        final ConfigBuilderPanel panel = new ConfigBuilderPanel(
                elementConfigurationPath, profile);
        panel.setLicenseSupport(new MarvinLicenseSupport());

        if (excludedElements != null) {
            // Removes the elements whose ids are listed, after the configuration has been loaded.
            panel.removeConfigElements(excludedElements);
        }

        if (fileOpenSaveSupport) {
            // Any exception during setup, including a null profile reaching profile.get(),
            // disables file support instead of failing panel creation.
            try {
                final AlchemistFileChooserForJChem fileChooser = new AlchemistFileChooserForJChem(
                        false);

                // The value is cast to String; this factory only ever stores an absolute path
                // string under this key.
                String lastPath = (String) profile
                        .get(PROPERTY_KEY_LAST_CONFIGBUILDER_FOLDER);
                if (lastPath != null) {
                    File file = new File(lastPath);
                    // A stored folder that can no longer be read is ignored, so the chooser keeps
                    // its default directory.
                    if (file.canRead()) {
                        fileChooser.setCurrentDirectory(file);
                    }
                }
                // The save action reads its extensions from this filter to complete file names.
                fileChooser
                        .setFileFilter(new FileNameExtensionFilter(
                                "Standardizer Configuration file (*.xml)",
                                "xml"));

                fileChooser.setMultiSelectionEnabled(false);
                Action openFileAction = new AbstractAction() {

                    private static final long serialVersionUID = -7222996678969846074L;

                    public void actionPerformed(ActionEvent e) {
                        fileChooser
                                .setDialogTitle("Open Standardizer configuration file");
                        if (fileChooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                            // The folder is remembered before reading, so it is kept even if
                            // opening the file fails.
                            profile
                                    .put(
                                            PROPERTY_KEY_LAST_CONFIGBUILDER_FOLDER,
                                            fileChooser.getCurrentDirectory()
                                                    .getAbsolutePath());

                            try {
                                // Only FileNotFoundException is reported in a dialog here;
                                // anything else thrown while reading leaves this handler.
                                panel
                                        .readConfiguration(ConfigurationReaderFactory
                                                .createStandardizerConfigurationReader(fileChooser
                                                        .getSelectedFile()));
                            } catch (FileNotFoundException e1) {
                                AlchemistErrorDialog.showError(
                                        "Could not open file", e1);
                            }
                        }
                    }
                };
                Action saveFileAction = new AbstractAction() {

                    private static final long serialVersionUID = 4727775378533727484L;

                    public void actionPerformed(ActionEvent e) {
                        fileChooser
                                .setDialogTitle("Save Standardizer configuration");
                        if (fileChooser.showSaveDialog(panel) == JFileChooser.APPROVE_OPTION) {
                            try {
                                File file = fileChooser.getSelectedFile();
                                // The extension is added only while an extension filter is
                                // selected; with any other filter the name is used unchanged.
                                if (fileChooser.getFileFilter() instanceof FileNameExtensionFilter) {
                                    String[] extensions = ((FileNameExtensionFilter) fileChooser
                                            .getFileFilter()).getExtensions();
                                    boolean extensionOk = false;
                                    // The comparison is case-sensitive and stops at the first
                                    // match. For example, "settings" and "settings.XML" both fail
                                    // to match the "xml" filter.
                                    for (int i = 0; i < extensions.length
                                            && !extensionOk; i++) {
                                        if (file.getAbsolutePath().endsWith(
                                                "." + extensions[i])) {
                                            extensionOk = true;
                                        }
                                    }
                                    // The length check guards extensions[0]. For example,
                                    // "settings" becomes "settings.xml" and "settings.XML" becomes
                                    // "settings.XML.xml".
                                    if (!extensionOk && extensions.length > 0) {
                                        file = new File(file
                                                .getAbsolutePath()
                                                + "." + extensions[0]);
                                    }
                                }
                                // FileOutputStream creates or truncates the file at this point.
                                // Failing to open it raises FileNotFoundException, which is an
                                // IOException and is reported below.
                                panel
                                        .writeConfiguration(new StandardizerConfigurationWriter(
                                                new FileOutputStream(file)));
                            } catch (IOException e1) {
                                AlchemistErrorDialog.showError(
                                        "Could not save file", e1);
                            }
                        }
                    }
                };

                openFileAction.putValue(Action.SHORT_DESCRIPTION,
                        "Open configuration file");
                openFileAction
                        .putValue(
                                Action.SMALL_ICON,
                                AlchemistIconFactory
                                        .getIcon("/beldetia/alchemist/images/toolbar/opendocument.gif"));
                saveFileAction.putValue(Action.SHORT_DESCRIPTION,
                        "Save configuration file");
                saveFileAction
                        .putValue(
                                Action.SMALL_ICON,
                                AlchemistIconFactory
                                        .getIcon("/beldetia/alchemist/images/toolbar/savedocument.gif"));

                // Both actions are installed before file support is switched on.
                panel.setOpenFileAction(openFileAction);
                panel.setSaveFileAction(saveFileAction);
                panel.setFileSupportEnabled(true);
            } catch (Exception e) {
                // The panel is still returned, only without open and save.
                panel.setFileSupportEnabled(false);
            }
        }

        // When fileOpenSaveSupport is false, file support is never set here, so the panel keeps
        // its own default.
        return panel;
    }
}
