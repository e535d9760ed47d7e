package beldetia.alchemist;

import beldetia.alchemist.utils.AboutDialogFactory;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistFileChooser;
import beldetia.alchemist.utils.AlchemistGraphicsUtilities;
import beldetia.alchemist.utils.AlchemistInnerDialog;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.alchemist.utils.AlchemistWaitPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.filechooser.FileFilter;

/**
 * Base class of the Alchemist applications: a window wrapper with a menu/toolbar area, a content page,
 * a disabled layer holding the inner dialogs, document handling (new, open, save, save as, exit, about)
 * and an application state that is persisted in the file given by {@link #getPropertyFilePath()}.
 */
@Deprecated
public class AlchemistApplication {

    /**
     * Base of the framework's menu actions; the application is read from the action value
     * "AlchemistApplication_AppInstance" set by the menu configurer.
     */
    private abstract static class ApplicationAction extends AbstractAction {
        private static final long serialVersionUID = -2164930466180283531L;

        public void actionPerformed(ActionEvent e) {
            perform((AlchemistApplication) getValue("AlchemistApplication_AppInstance"));
        }

        abstract void perform(AlchemistApplication app);
    }

    public static class NewDocumentAction extends ApplicationAction {
        void perform(AlchemistApplication app) {
            if (app.confirmDiscard()) {
                app.newDocumentActionHandler();
            }
        }
    }

    public static class OpenDocumentAction extends ApplicationAction {
        void perform(AlchemistApplication app) {
            String path = app.confirmDiscard() ? app.chooseFile(true) : null;
            if (path != null) {
                app.openDocumentActionHandler(path);
            }
        }
    }

    public static class SaveDocumentAction extends ApplicationAction {
        void perform(AlchemistApplication app) {
            if (app.documentPath == null) {
                app.saveDocumentAs();
            } else {
                app.saveDocumentActionHandler();
            }
        }
    }

    public static class SaveDocumentAsAction extends ApplicationAction {
        void perform(AlchemistApplication app) {
            app.saveDocumentAs();
        }
    }

    public static class ExitProgramAction extends ApplicationAction {
        void perform(AlchemistApplication app) {
            app.exitProgramActionHandler();
        }
    }

    public static class AboutAction extends ApplicationAction {
        void perform(AlchemistApplication app) {
            app.aboutActionHandler();
        }
    }

    /**
     * Glass pane of the window: shown while the application is disabled, it paints a faded image of
     * the window, swallows the mouse events and holds the inner dialogs and the wait panel.
     */
    private final class DisabledLayer extends JPanel {
        private static final long serialVersionUID = 5730842161830213530L;
        private BufferedImage image = null;

        DisabledLayer() {
            super(null);
            setOpaque(false);
            MouseAdapter blocker = new MouseAdapter() {};
            addMouseListener(blocker);
            addMouseMotionListener(blocker);
            waitPanel.setOpaque(false);
            waitPanel.setVisible(false);
            add(waitPanel);
        }

        @Override
        public void doLayout() {
            waitPanel.setBounds(0, 0, getWidth(), getHeight());
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.drawImage(image, 0, 0, null);
        }
    }

    protected JMenuBar mainMenuBar = null;
    protected AlchemistFileChooser fileChooser = null;
    protected SwingPropertyChangeSupport notifier = new SwingPropertyChangeSupport(this);

    private final String title;
    private final JFrame frame;
    private final JComponent contentPane;
    private final JPanel enabledLayerPanel = new JPanel(new BorderLayout());
    private final JPanel suspendableContentPanel = new JPanel(new BorderLayout());
    private final JPanel dockPane = new JPanel();
    private final AlchemistWaitPanel waitPanel = new AlchemistWaitPanel();
    private final DisabledLayer disabledLayer = new DisabledLayer();
    private final AlchemistState state = new AlchemistState();

    private String documentPath = null;
    private boolean documentChanged = false;
    private boolean documentPathInFrameTitle = false;
    private FileFilter saveFilter = null;

    public AlchemistApplication() {
        this(null);
    }

    public AlchemistApplication(String title) {
        this(title, null);
    }

    public AlchemistApplication(String title, Image icon) {
        this(title, icon, new JPanel());
    }

    public AlchemistApplication(String title, Image icon, JComponent contentPage) {
        this.title = title;
        this.contentPane = contentPage;
        frame = new JFrame(title);
        if (icon != null) {
            frame.setIconImage(icon);
        }
        suspendableContentPanel.add(dockPane, BorderLayout.NORTH);
        suspendableContentPanel.add(contentPane, BorderLayout.CENTER);
        enabledLayerPanel.add(suspendableContentPanel, BorderLayout.CENTER);
        frame.setContentPane(enabledLayerPanel);
        frame.setGlassPane(disabledLayer);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitProgramActionHandler();
            }
        });
        frame.setMinimumSize(new Dimension(getMinimumWindowWidth(), getMinimumWindowHeight()));
        frame.setSize(getDefaultWindowSize());
        frame.setLocationRelativeTo(null);
        if (getPropertyFilePath() != null) {
            try {
                state.load(new File(getPropertyFilePath()));
            } catch (IOException e) {
                // starts with an empty state
            }
        }
    }

    public JFrame getApplicationFrame() {
        return frame;
    }

    /** @return the page holding the application's own components */
    protected JComponent getContentPane() {
        return contentPane;
    }

    /** @return the panel holding the menu bar (north) and the suspendable content */
    protected JPanel getEnabledLayerPanel() {
        return enabledLayerPanel;
    }

    /** @return the panel the toolbars are docked in */
    protected JPanel getDockPane() {
        return dockPane;
    }

    /** @return the panel holding the toolbar dock and the content page */
    protected JPanel getSuspendableContentPanel() {
        return suspendableContentPanel;
    }

    protected int getMinimumWindowWidth() {
        return 640;
    }

    protected int getMinimumWindowHeight() {
        return 480;
    }

    protected Dimension getDefaultWindowSize() {
        return new Dimension(800, 600);
    }

    /** Shows the window (may be called from any thread). */
    public void show() {
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
    }

    public static void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // keeps the default look and feel
        }
    }

    /** Adds a hidden inner dialog above the content; it stays usable while the application is disabled. */
    public void addInnerDialog(AlchemistInnerDialog dialog) {
        disabledLayer.add(dialog, 0);
    }

    /** Disables (shows the disabled layer over) or enables the whole window except the inner dialogs. */
    public void setEnabled(boolean enabled) {
        if (!enabled && !disabledLayer.isVisible()) {
            disabledLayer.image = AlchemistGraphicsUtilities.createDisabledImage(enabledLayerPanel);
        }
        disabledLayer.setVisible(!enabled);
    }

    /** Disables the window from any thread, with a wait indicator if showWaitPanel is true. */
    protected void disableContent(final boolean showWaitPanel) {
        SwingUtilities.invokeLater(() -> {
            setEnabled(false);
            waitPanel.setVisible(showWaitPanel);
        });
    }

    /** Enables the window disabled by {@link #disableContent(boolean)} from any thread. */
    protected void enableContent() {
        SwingUtilities.invokeLater(() -> {
            waitPanel.setVisible(false);
            setEnabled(true);
        });
    }

    /** @return the toolbar with the given id, or null; subclasses with a menu framework override it */
    protected JToolBar getToolbar(String id) {
        return null;
    }

    /** Shows or hides a toolbar and remembers it in the state key "AlchemistApplication_[id]Visible". */
    protected void setToolbarVisible(String id, boolean visible) {
        String key = "AlchemistApplication_" + id + "Visible";
        if (getToolbar(id) != null) {
            getToolbar(id).setVisible(visible);
        }
        state.setPersistentProperty(key, Boolean.valueOf(visible));
        notifier.firePropertyChange(key, null, Boolean.valueOf(visible));
    }

    public AlchemistState getApplicationState() {
        return state;
    }

    /** @return the file the persistent state is kept in, or null for none */
    protected String getPropertyFilePath() {
        return null;
    }

    /**
     * Called when the window is about to close; saves the persistent state.
     * @return true to allow closing
     */
    protected boolean frameClosing() {
        if (getPropertyFilePath() != null) {
            try {
                state.save(new File(getPropertyFilePath()));
            } catch (IOException e) {
                // the settings are lost
            }
        }
        return true;
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        notifier.addPropertyChangeListener(propertyName, listener);
    }

    protected void showError(String message, Exception e) {
        AlchemistErrorDialog.showError(frame, message, e);
    }

    protected void showMessageBox(String title, String message, int messageType) {
        JOptionPane.showMessageDialog(frame, message, title, messageType);
    }

    protected String getDocumentPath() {
        return documentPath;
    }

    /** @return the export format of the document: the chosen save filter's format or the file extension */
    protected String getDocumentFormat() {
        String format = getSaveFilterFormat();
        if (format == null && documentPath != null && documentPath.lastIndexOf('.') > documentPath.lastIndexOf(File.separatorChar)) {
            format = documentPath.substring(documentPath.lastIndexOf('.') + 1);
        }
        return format;
    }

    /** @return the format of the last filter chosen in the save dialog, or null */
    protected String getSaveFilterFormat() {
        return null;
    }

    protected FileFilter getSaveFilter() {
        return saveFilter;
    }

    protected void setDocumentChanged(boolean changed) {
        documentChanged = changed;
        refreshDocumentHeader();
    }

    protected void setDocumentPathInFrameTitle(boolean inTitle) {
        documentPathInFrameTitle = inTitle;
        refreshDocumentHeader();
    }

    /** Shows the document path (and a '*' if it is changed) in the frame title. */
    protected void refreshDocumentHeader() {
        if (documentPathInFrameTitle) {
            frame.setTitle(title + " - " + (documentPath == null ? "Untitled" : documentPath) + (documentChanged ? " *" : ""));
        }
    }

    protected String getOpenFileChooserTitle() {
        return "Open";
    }

    protected String getSaveFileChooserTitle() {
        return "Save";
    }

    protected FileFilter[] getOpenFileFilters() {
        return new FileFilter[0];
    }

    protected FileFilter[] getSaveFileFilters() {
        return new FileFilter[0];
    }

    /** Clears the document path. */
    protected void newDocumentActionHandler() {
        setDocumentPath(null);
    }

    /** Sets the opened document's path and fires "DocumentPath" (listeners load it). */
    protected void openDocumentActionHandler(String path) {
        setDocumentPath(path);
    }

    /** Called after the document path is known; subclasses write the document to {@link #getDocumentPath()}. */
    protected void saveDocumentActionHandler() {
        setDocumentChanged(false);
    }

    protected void exitProgramActionHandler() {
        if (confirmDiscard() && frameClosing()) {
            frame.dispose();
            exit();
        }
    }

    /** Ends the program once its window is closed. */
    protected void exit() {
        System.exit(0);
    }

    protected void aboutActionHandler() {
        AboutDialogFactory.createAboutDialog(title).setVisible(true);
    }

    /** Called when the license manager dialog is closed; enables the application again. */
    protected void licenseManagerClosed() {
        setEnabled(true);
    }

    /** Starts a new document (New or Open): the format chosen in an earlier Save As belongs to the earlier document. */
    private void setDocumentPath(String path) {
        documentPath = path;
        saveFilter = null;
        documentChanged = false;
        refreshDocumentHeader();
        notifier.firePropertyChange("DocumentPath", null, path);
    }

    private void saveDocumentAs() {
        String path = chooseFile(false);
        if (path != null) {
            saveFilter = fileChooser.getFileFilter();
            documentPath = path;
            saveDocumentActionHandler();
        }
    }

    private boolean confirmDiscard() {
        return !documentChanged || JOptionPane.showConfirmDialog(frame, "The document has been modified. Discard the changes?",
                title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /** @return the path chosen in the open or save dialog, or null if it was cancelled */
    private String chooseFile(boolean open) {
        if (fileChooser == null) {
            fileChooser = new AlchemistFileChooser();
        }
        FileFilter[] filters = open ? getOpenFileFilters() : getSaveFileFilters();
        fileChooser.clearChoosableFileFilters();
        fileChooser.addFileFilters(filters);
        if (filters.length > 0) {
            fileChooser.setFileFilter(filters[0]);
        }
        fileChooser.setDialogTitle(open ? getOpenFileChooserTitle() : getSaveFileChooserTitle());
        int result = open ? fileChooser.showOpenDialog(frame) : fileChooser.showSaveDialog(frame);
        return result == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile().getAbsolutePath() : null;
    }
}
