package beldetia.alchemist;

import beldetia.alchemist.utils.AlchemistBrowserLauncher;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistGraphicsUtilities;
import beldetia.alchemist.utils.AlchemistState;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Controller of an Alchemist wizard. The subclass adds its pages with {@link #addPage(String, AlchemistPage)},
 * then calls {@link #initAlchemist()}, which builds the window (steps on the left, the page, and the
 * Help, Back, Next, Finish and Cancel buttons), loads the persistent state and enters the first page.
 * <br>Next leaves a page only if it is correct; the buttons follow every property change the pages fire,
 * and "Alchemist_Enable" (false while a page is busy) switches the navigation off and on.
 */
@Deprecated
public abstract class AlchemistController {

    /** The state shared by the pages and tasks; its persistent part is kept in {@link #getPropertiesFile()}. */
    protected final AlchemistState state = new AlchemistState();

    protected final Action BACK_ACTION = new AbstractAction("< Back") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            pages.get(current).leavePage(state);
            showPage(current - 1);
        }
    };

    private final Action NEXT_ACTION = new AbstractAction("Next >") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            if (pages.get(current).isCorrect()) {
                pages.get(current).leavePage(state);
                showPage(current + 1);
            }
        }
    };

    protected final Action FINISH_ACTION = new AbstractAction("Finish") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            FINISH_ACTION.setEnabled(false);
            CANCEL_ACTION.setEnabled(false);
            BACK_ACTION.setEnabled(false);
            finishPressed();
        }
    };

    protected final Action CANCEL_ACTION = new AbstractAction("Cancel") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            alchemist.exitProgramActionHandler();
        }
    };

    /** Called by the running page when its task has ended. */
    protected final Action DONE_ACTION = new AbstractAction("Done") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            BACK_ACTION.setEnabled(true);
            CANCEL_ACTION.setEnabled(true);
        }
    };

    private final Action HELP_ACTION = new AbstractAction("Help") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            AlchemistBrowserLauncher.launchBrowser(getHelpURL());
        }
    };

    private final String title;

    private final Image icon;

    private final List<AlchemistPage> pages = new ArrayList<>();

    private final List<JLabel> stepLabels = new ArrayList<>();

    private final CardLayout cardLayout = new CardLayout();

    private final JPanel cardPanel = new JPanel(cardLayout);

    private int current = 0;

    /** true while a page has switched the navigation off */
    private boolean busy = false;

    private final PropertyChangeListener pageListener = evt -> {
        if ("Alchemist_Enable".equals(evt.getPropertyName())) {
            busy = !(Boolean) evt.getNewValue();
        }
        updateButtons();
    };

    private AlchemistApplication alchemist;

    protected AlchemistController(String title, Image icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * Adds the next page of the wizard.
     */
    protected void addPage(String title, AlchemistPage page) {
        page.getNotifier().addPropertyChangeListener(pageListener);
        cardPanel.add(page, String.valueOf(pages.size()));
        pages.add(page);
        JLabel label = new JLabel(pages.size() + ". " + title);
        label.setForeground(Color.WHITE);
        label.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        stepLabels.add(label);
    }

    /**
     * Builds the window of the wizard, loads the persistent state and shows the first page.
     */
    protected void initAlchemist() {
        try {
            state.load(getPropertiesFile());
        } catch (IOException e) {
            AlchemistErrorDialog.showError("Cannot read the settings", e);
        }
        alchemist = new AlchemistApplication(title, icon) {
            @Override
            protected boolean frameClosing() {
                AlchemistController.this.closing();
                return super.frameClosing();
            }
        };
        JPanel steps = new JPanel();
        steps.setLayout(new BoxLayout(steps, BoxLayout.Y_AXIS));
        steps.setBackground(AlchemistGraphicsUtilities.ALCHEMIST_SIDEBAR_BGR_GRADIENT1);
        steps.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 15));
        stepLabels.forEach(steps::add);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JButton(HELP_ACTION));
        buttons.add(Box.createHorizontalStrut(20));
        buttons.add(new JButton(BACK_ACTION));
        buttons.add(new JButton(NEXT_ACTION));
        buttons.add(new JButton(FINISH_ACTION));
        buttons.add(new JButton(CANCEL_ACTION));
        JComponent content = alchemist.getContentPane();
        content.setLayout(new BorderLayout());
        content.add(steps, BorderLayout.WEST);
        content.add(cardPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        showPage(0);
    }

    /**
     * Leaves the current page, so that it can store its settings, then runs the cancel hook.
     */
    private void closing() {
        pages.get(current).leavePage(state);
        cancelPressed();
    }

    private void showPage(int index) {
        stepLabels.get(current).setForeground(Color.WHITE);
        stepLabels.get(current).setFont(stepLabels.get(current).getFont().deriveFont(Font.PLAIN));
        current = index;
        stepLabels.get(current).setForeground(AlchemistGraphicsUtilities.ALCHEMIST_ORANGE);
        stepLabels.get(current).setFont(stepLabels.get(current).getFont().deriveFont(Font.BOLD));
        pages.get(current).enterPage(state);
        cardLayout.show(cardPanel, String.valueOf(current));
        updateButtons();
    }

    private void updateButtons() {
        boolean correct = !busy && pages.get(current).isCorrect();
        boolean last = current == pages.size() - 1;
        NEXT_ACTION.setEnabled(correct && !last);
        FINISH_ACTION.setEnabled(correct && last);
        BACK_ACTION.setEnabled(!busy && current > 0);
    }

    /**
     * Saves the persistent part of the state into {@link #getPropertiesFile()}.
     */
    protected void saveProperties() {
        try {
            state.save(getPropertiesFile());
        } catch (IOException e) {
            AlchemistErrorDialog.showError("Cannot save the settings", e);
        }
    }

    /**
     * Called when the wizard is cancelled or closed, after the current page has been left.
     */
    protected void cancelPressed() {
    }

    /**
     * Called when Finish is pressed on the last page. Finish, Cancel and Back are disabled by then.
     */
    protected abstract void finishPressed();

    /**
     * @return the file of the persistent state
     */
    public abstract File getPropertiesFile();

    /**
     * @return the address of the help page
     */
    public abstract String getHelpURL();

    public AlchemistApplication getAlchemist() {
        return alchemist;
    }
}
