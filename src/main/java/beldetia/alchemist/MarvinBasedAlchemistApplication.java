/*
 * Extends AlchemistApplication with menus and toolbars built from an XML resource through a
 * GUIModule, a license manager shown as an inner dialog, and open/save filters taken from
 * AlchemistFileChooserForMarvin. setMenuResources is the central step: it loads the XML, stores
 * the new GUIModule, attaches configurers, replaces the menu bar, creates the dock handler and
 * restores toolbar visibility from the application state. The action-enabling helpers and
 * getToolbar do nothing or return null until a module exists. Actions find their application
 * through the "AlchemistApplication_AppInstance" value that DefaultActionConfigurer puts on them.
 */
package beldetia.alchemist;

import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooserForMarvin;
import beldetia.alchemist.utils.AlchemistInnerDialog;
import beldetia.alchemist.utils.filefilters.XMLFileFilter;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.license.LicenseManagerGUI;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.marvin.uif.action.support.BundleBasedConfigurer;
import beldetia.marvin.uif.aloe.ToolbarDockHandler;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.util.Environment;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

/**
 * Base class for Alchemist based applications which extends
 * {@link beldetia.alchemist.AlchemistApplication} by adding features using marvin base libraries:
 * a uif based menu with toolbars and toolbar docking, a license manager inner dialog
 * and Marvin based file filters.
 */
@Deprecated
public class MarvinBasedAlchemistApplication extends AlchemistApplication {
    
    /**
     * Menu action that opens the license dialog of the application stored on it by a configurer.
     */
    public static class LicenseManagerAction extends AbstractAction {
        private static final long serialVersionUID = 3222854582920316186L;
        public static final String ACTION_ID  =  "licenseManager";

        public void actionPerformed(ActionEvent e) {
            // Without a configurer this value is null, the instanceof test fails and the action
            // does nothing.
            AlchemistApplication app = (AlchemistApplication)this.getValue("AlchemistApplication_AppInstance");
            if (app instanceof MarvinBasedAlchemistApplication) {
                ((MarvinBasedAlchemistApplication)app).licenseManagerActionHandler();
            }
        }
    }
    
    /**
     * Configurer that setMenuResources uses when no other configurer is passed; it stamps each
     * action with the application instance.
     */
    public static class DefaultActionConfigurer implements Configurer {
        private final AlchemistApplication instance;
        
        public DefaultActionConfigurer(AlchemistApplication instance) {
            this.instance = instance;
        }
        
        public void configure(Object action) {
            ((Action)action).putValue("AlchemistApplication_AppInstance", instance);
            // Runs after putValue, so the instance value is already on the toggle action when its
            // listener is initialized.
            if (action instanceof AlchemistToggleAction) {
                ((AlchemistToggleAction)action).initializeListener();
            }
        }
    }
    
    /**
     * Stays null until setMenuResources finds the menu resource; callers of getGuiModule must
     * allow for null.
     */
    private GUIModule guiModule = null;
    protected ToolbarDockHandler dockHandler = null;
    
    /**
     * Dialog for the licence manager window 
     */
    private AlchemistInnerDialog licenseDialog = null;
    
    /**
     * Also set as the dialog's close action, so closing the window and pressing the button both
     * hide the dialog and then call licenseManagerClosed.
     */
    protected final AbstractAction LICENSE_MANAGER_CLOSE_ACTION = new AbstractAction("Close") {
        public void actionPerformed(ActionEvent e) {
            getLicenseDialog().setVisible(false);
            licenseManagerClosed();
        }
    };
    
    
    /**
     * Default constructor
     *
     */
    public MarvinBasedAlchemistApplication() {
        super();
        // Runs after the superclass constructor, so the Marvin-aware chooser replaces whatever
        // fileChooser holds at that point.
        init();
    }
    
    /**
     * Constructor with title parameter
     * @param title Title of the application
     */
    public MarvinBasedAlchemistApplication(String title) {
        super(title);
        init();
    }
    
    /**
     * Constructor with title and icon parameters
     * @param title Title of the application
     * @param icon Icon of the application
     */
    public MarvinBasedAlchemistApplication(String title, Image icon) {
        super(title,icon);
        init();
    }
    
    /**
     * Constructor with all the parameters filled
     * @param title Title of the application
     * @param icon Icon of the application
     * @param contentPage Content page of the application
     */
    public MarvinBasedAlchemistApplication(String title, Image icon, JComponent contentPage) {
        super(title,icon,contentPage);
        init();
    }
    
    /**
     * Initializes the necessary objects
     *
     */
    private void init() {
        // If construction throws, the exception is dropped and fileChooser keeps its previous
        // value.
        try {
            fileChooser = new AlchemistFileChooserForMarvin();
        } catch (Exception ex) {}
    }
    
    /**
     * Returns the licence dialog of the application
     * @return Inner dialog of the licence
     */
    protected AlchemistInnerDialog getLicenseDialog() {
        // Built once on first request; later calls return the same dialog and LicenseManagerGUI
        // content.
        if (licenseDialog == null) {
            licenseDialog = 
                AlchemistInnerDialog.createCustomBox("BeldeTia License Manager", 
                                                     (new LicenseManagerGUI()).createContentPanel(), 
                                                     new Action[]{LICENSE_MANAGER_CLOSE_ACTION});          
            licenseDialog.setCloseAction(LICENSE_MANAGER_CLOSE_ACTION);
            licenseDialog.setVisible(false);
            addInnerDialog(licenseDialog);
            // Sized 50 pixels smaller than the minimum window in each direction, e.g. a 800x600
            // minimum gives a 750x550 dialog, then centered.
            licenseDialog.setSize(getMinimumWindowWidth() - 50, 
                                  getMinimumWindowHeight() - 50);
            AlchemistInnerDialog.setCentered(licenseDialog);
        }
        return licenseDialog;
    }
    
    
    /**
     * Maps the last save filter to a format name: the MolFileFilter's own format, "xml" for
     * XMLFileFilter, and null for no filter or any other filter type.
     */
    protected String getSaveFilterFormat() {
        String filterFormat = null;
        FileFilter lastSaveFileFilter = getSaveFilter();
        if (lastSaveFileFilter != null) {
            if (lastSaveFileFilter instanceof MolFileFilter) {
                filterFormat = ((MolFileFilter)lastSaveFileFilter).getFormat();
            } else if (lastSaveFileFilter instanceof XMLFileFilter) {
                filterFormat = "xml";
            }
        }
        return filterFormat;
    }
    
    
    /**
     * A null configurer makes the full overload fall back to DefaultActionConfigurer.
     */
    protected void setMenuResources(String pathToMenu, String bundleName) {
        setMenuResources(pathToMenu,bundleName,null);
    }

    
    /**
     * A null bundle name means no BundleBasedConfigurer is added.
     */
    protected void setMenuResources(String pathToMenu) {
        setMenuResources(pathToMenu, null);
    }
    
    
    /**
     * Returns null while no GUI module has been created.
     */
    protected javax.swing.JToolBar getToolbar(String toolbarID) {
        if (getGuiModule() != null) {
            return getGuiModule().getToolBar(toolbarID);
        } else {
            return null;
        }
    }
    
    
    /**
     * Resolves the path with the system class loader; if no resource is found nothing changes and
     * no error is shown, while IO and configuration failures go to an error dialog.
     */
    protected void setMenuResources(String pathToMenu, String bundleName, Configurer conf) {
        try {
            URL menuURL = ClassLoader.getSystemResource(pathToMenu);
            if (menuURL != null) {
                // Closed in the finally block, so it is released even when module configuration
                // fails.
                InputStream menuxmlStream = menuURL.openStream();
                try {
                    setGuiModule(new GUIModule(new beldetia.marvin.uif.builder.DefaultModuleConfiguration(menuxmlStream)));
                    if (conf != null) {
                        getGuiModule().addConfigurer(conf);
                    } else {
                        getGuiModule().addConfigurer(new DefaultActionConfigurer(this));
                    }
                    // The bundle configurer is added to the action set, separate from the
                    // module-level configurer above.
                    if (bundleName != null) {
                        getGuiModule().getActions().addConfigurer(new BundleBasedConfigurer(ResourceBundle.getBundle(bundleName)));
                    }
                    // The old menu bar is removed first, so repeated calls leave only one bar in
                    // the NORTH position.
                    if (mainMenuBar != null) {
                       getEnabledLayerPanel().remove(mainMenuBar);
                    }
                    mainMenuBar = getGuiModule().getMenuBar();
                    if (mainMenuBar != null) {
                        mainMenuBar.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
                        getEnabledLayerPanel().add(mainMenuBar, BorderLayout.NORTH);
                    }
                    // toolbar docking
                    dockHandler = 
                            new ToolbarDockHandler(getApplicationFrame().getRootPane(), getDockPane(), getGuiModule(), false);
                    // The docking handler's root pane is switched from the frame's root pane to
                    // the suspendable content panel.
                    dockHandler.setRootPane(getSuspendableContentPanel());
                    // Adding also the content pane to the module
                    getGuiModule().bindComponent(getContentPane());
                    
                    //toolbar visibility
                    List<String> idList = new ArrayList<String>(Arrays.asList(getGuiModule().getToolBarIDs()));
                    // Captured as final so the sorting comparator can read toolbar rows and
                    // indices.
                    final GUIRegistry registry = getGuiModule().getGUIRegistry();
                    // Orders toolbars by row, then by index within a row, so visibility is applied
                    // in layout order; rows/indices (1,0), (0,2), (0,1) sort to (0,1), (0,2),
                    // (1,0).
                    Collections.sort(idList, (o1, o2) -> {
                            int value = registry.getToolBar(o1).getRow() - registry.getToolBar(o2).getRow();
                            if (value == 0) {
                                return registry.getToolBar(o1).getIndex() - registry.getToolBar(o2).getIndex();
                            }
                            return value;
                        });
                    for (String id : idList) {
                        // Reads key "AlchemistApplication_<id>Visible", e.g.
                        // "AlchemistApplication_mainVisible" for id "main"; a missing value means
                        // visible, otherwise the stored Boolean decides.
                        setToolbarVisible(id, getApplicationState().getProperty("AlchemistApplication_" + id + "Visible") == null ? true : ((Boolean)getApplicationState().getProperty("AlchemistApplication_" + id + "Visible")).booleanValue());
                    }
                } finally {
                    menuxmlStream.close();
                }
            }
        } catch (java.io.IOException ex) {
            AlchemistErrorDialog.showError(getApplicationFrame(), "Error while initializing menus", ex);
        } catch (beldetia.marvin.uif.module.ConfigurationException ex) {
            AlchemistErrorDialog.showError(getApplicationFrame(), "Error while initializing menus", ex);
        }
    }
    
    
    /**
     * Unknown action ids and a missing module are ignored without error.
     */
    protected void setActionEnabled(String actionID, boolean isEnabled) {
        if (getGuiModule() != null) {
            Action a = getGuiModule().getActions().getAction(actionID);
            if (a != null) {
                a.setEnabled(isEnabled);
            }
        }
    }
    
    
    protected void setActionsEnabled(String[] ids, boolean isEnabled) {
        if (getGuiModule() != null) {
            for (int i = 0; i < ids.length; i++) {
                setActionEnabled(ids[i],isEnabled);
            }
        }
    }
    
    
    /**
     * Parallel arrays: isEnabled[i] applies to ids[i], so isEnabled must be at least as long as
     * ids.
     */
    protected void setActionsEnabled(String[] ids, boolean[] isEnabled) {
        if (getGuiModule() != null) {
            for (int i = 0; i < ids.length; i++) {
                setActionEnabled(ids[i],isEnabled[i]);
            }
        }
    }
    
    
    /**
     * Opens the license manager window
     */
    protected void licenseManagerActionHandler() {
        // Shows the dialog and disables the application itself with setEnabled(false).
        getLicenseDialog().setVisible(true);
        setEnabled(false);
    }
    
    
    /**
     * Unlike the setters, this needs an existing module and every id to name a known action.
     */
    protected boolean[] isActionsEnabled(String[] ids) {
        boolean[] values = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = getGuiModule().getActions().getAction(ids[i]).isEnabled();
        }
        return values;
    }
    
    
    protected FileFilter[] getOpenFileFilters() {
        return AlchemistFileChooserForMarvin.getDefaultOpenFileFilters();
    }

    
    /**
     * The key is ignored; every key yields the default open filters.
     */
    protected FileFilter[] getOpenFileFilters(String key) {
        return getOpenFileFilters();
    }
    
    
    protected FileFilter[] getSaveFileFilters() {
        return AlchemistFileChooserForMarvin.getDefaultSaveFileFilters();
    }
    
    
    /**
     * The key is ignored; every key yields the default save filters.
     */
    protected FileFilter[] getSaveFileFilters(String key) {
        return getSaveFileFilters();
    }

    
    public static void setLookAndFeel() {
        // The Marvin skin is switched off before the base look and feel is applied.
        Environment.setSkinEnabled(false);
        AlchemistApplication.setLookAndFeel();
    }


    /**
     * @param guiModule The guiModule to set.
     */
    public void setGuiModule(GUIModule guiModule) {
        this.guiModule = guiModule;
    }


    /**
     * @return Returns the guiModule.
     */
    public GUIModule getGuiModule() {
        return guiModule;
    }
}
