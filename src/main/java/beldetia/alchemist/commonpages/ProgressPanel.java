package beldetia.alchemist.commonpages;

import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.AlchemistTask;
import beldetia.alchemist.utils.AlchemistMoleculeView;
import beldetia.alchemist.utils.AlchemistState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A helper class which handles the operation with progress bar and show the results
 * in a simple manner.
 *  
 */
@Deprecated
public class ProgressPanel extends AlchemistPage {
    
    private static final long serialVersionUID = -5032783126037811156L;
    
    /**
     *  represents the panel which shows the summary info of this page.
     */
    public static final int STATE_SUMMARY = 0;
    /**
     *  represents the panel which shows the progress bar.
     */
    public static final int STATE_PROGRESS = 1;
    /**           
     *  represents the panel which shows the results of this page.
     */
    public static final int STATE_RESULT = 2;
    /**
     * actual state of the control.
     */
    protected int currentState = STATE_SUMMARY;
    /**
     * default value of the progress caption.
     */
    public static final String DEFAULT_PROGRESS_CAPTION = "Operation in progress...";
    /*
     * This action is called when the task is finished
     */
    private final Action doneAction;
    /*
     * The template from which an instance of task is spawned
     */
    protected final AlchemistTask task;
    /*
     * Current instance of the task
     */
    private AlchemistTask currentTask = null;
    /*
     * timer which handles the progress bars
     */
    protected final Timer timer;
    /*
     * Speed of the timer
     */
    public static final int DELAY = 500;
    /*
     * "Caption" for the result button
     */
    public static final String SHOW_RESULTS = "Show results";
    /*
     * "Caption" for the result button
     */
    public static final String CLOSE_RESULTS = "Close results";

    /**
     *  panel containing the progress bar.
     */
    private JPanel processingPanel = null;
    /**
     * the progress bar.
     */
    private JProgressBar progressBar = null;
    /**
     * the caption. By default it says Operation in progress.
     */
    private JLabel statusLabel = null;
    /**
     * the cancel button.
     */
    private JButton cancelButton = null;
    /**
     * the default summary panel.
     */
    private JPanel summaryPanel = null;
    /**
     * the summary caption label.
     */
    private JLabel summaryCaption = null;
    /**
     * scrollable view for summaryDetails.
     * 
     */
    private JScrollPane summaryScrollPane = null;
    /**
     * contains further infos about the operation.
     */
    private JTextArea summaryDetails = null;

    /**
     * result panel containing status = 'done'.
     */
    private JPanel resultPanel = null;
    /**
     * contains the information about the result, such as "Result has been exported to a file"
     * or "Table has been created".
     */
    private JLabel resultCaption = null;
    /**
     * contains the "embeddable" panel for the result.
     */
    private JScrollPane resultScrollPanel = null;
    /**
     * this panel contains the details of the result.
     */
    private JTextArea resultDetails = null;

    /*
     * This is the panel which is added actually to the contentPanel
     */
    protected JPanel currentPanel;
    /**
     * contains the view for displaying results.
     */
    private AlchemistMoleculeView resultView = null;
    /**
     * the button for showing or hiding the results.
     */
    private JButton resultButton = null;
    /**
     * file path imported into the result view; nothing is imported if it is empty.
     */
    private String outputFilePath = "";

    /**
     * central panel which contains either a processingPanel or a resultPanel
     * according to currentState
     */
    private JPanel contentPanel = null;

    /**
     * This is the more "powerful" constructor, which sets the neccessary
     * objects (task in progress, done action) for proper use of this page
     * @param doneAction
     * @param task
     */
    public ProgressPanel(Action doneAction, AlchemistTask task) {
        this.doneAction = doneAction;
        this.task = task;
        timer = new Timer(DELAY, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshInformations();

                /*
                 * task is done => do not refresh the screen
                 */
                if (getCurrentTask().isDone() || getCurrentTask().isCanceled()) {
                    getTimer().stop();
                    // The event source is this timer listener, not the page. The done action fires
                    // once, right after the timer stops, and before the result panel is shown.
                    getDoneAction().actionPerformed(new ActionEvent(this, 1, "DONE")); // Done
                    // This runs after the progress update that refreshInformations queued on this
                    // same tick, so the bar shows its last value before the page switches to the
                    // result panel.
                    SwingUtilities.invokeLater(() -> {
                        setMessage(getCurrentTask().getMessage(), STATE_RESULT);
                        setPanelState(STATE_RESULT);
                    });
                }

            }
        });
        initialize();
    }

    /**
     * this method initializes this page.
     */
    protected void initialize() {
        // currentPanel must be set before getContentPanel runs, because the content panel adds
        // currentPanel when it is first created.
        currentPanel = getSummaryPanel();
        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(328, 276));
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory
                .createLineBorder(SystemColor.controlDkShadow, 1)));
        this.add(getContentPanel(), BorderLayout.CENTER);
        // These panels are built eagerly because setCaption, setMessage, setPanelState and the
        // custom component methods use statusLabel, cancelButton, resultCaption, resultDetails,
        // processingPanel and resultPanel directly. Without this, those methods would throw
        // NullPointerException.
        getProcessingPanel();
        getResultPanel();
    }

    /**
     * Starts the task with default NORM_PRIORITY priority
     */
    public void runTask() {
        runTask(Thread.NORM_PRIORITY);
    }

    /**
     * Starts the task with the given priority
     * @param priority
     */
    public void runTask(int priority) {
        try {
            // Each run works on a fresh clone, so the template task itself is never started. If
            // cloning fails, nothing is started and currentTask keeps its previous value.
            setCurrentTask((AlchemistTask) task.clone());
            getCurrentTask().go(priority);
            startRefresh();
        } catch (final CloneNotSupportedException ex) {
        }

    }

    protected void startRefresh() {
        // The bar is reset before the timer starts, so a rerun does not start from the last run's
        // value.
        setProgressValue(0);
        // A task length of zero means the task gives no measurable progress. The bar then animates
        // without a percentage, and refreshInformations skips its division.
        if (getCurrentTask().getLengthOfTask() == 0) {
            progressBar.setIndeterminate(true);
            progressBar.setStringPainted(false);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setStringPainted(true);
        }
        getTimer().start();
    }

    /**
     * this method is called before the back or next button is clicked (escaped).
     * it returns true if the page is in 'STATE_SUMMARY' state.
     * @return true if this page can be escaped.
     */
    @Override
    public boolean isCorrect() {
        // Back and next are only allowed while the summary is shown. During progress and after a
        // result, the page blocks navigation.
        return currentState == STATE_SUMMARY;
    }

    /**
     * this method is called when the page is entered. It sets panel state to STATE_SUMMARY.
     * @param state of the wizard
     */
    @Override
    public void enterPage(AlchemistState state) {
        // The progress caption is reset to the default each time the page is entered.
        setCaption(DEFAULT_PROGRESS_CAPTION, STATE_PROGRESS);
        setPanelState(STATE_SUMMARY);
        // put the textual result view back into the result panel
        getResultPanel().add(getResultScrollPanel(), BorderLayout.CENTER);
    }

    /**
     * this method is called when leaving the page occurs. It may clear result canvas ,
     * depending on the page itself.
     * @param state current state of the wizard.
     */
    @Override
    public void leavePage(AlchemistState state) {
        getResultButton().setText(SHOW_RESULTS);
        // Removing the view here, and not only when the button is clicked, keeps a stale molecule
        // view from showing when the page is entered again.
        getResultPanel().remove(getResultView());
        getResultView().clear();
    }

    /**
     * the getter of the processing panel. This method initializes this panel.
     * Gives back processing panel; creates it if it hasn't been created yet.
     * @return processing panel.
     */
    protected JPanel getProcessingPanel() {
        if (processingPanel == null) {
            statusLabel = new JLabel();
            statusLabel.setText(DEFAULT_PROGRESS_CAPTION);
            statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            statusLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
            statusLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

            processingPanel = new JPanel();
            // processingPanel is already assigned on the line above, so this call returns the same
            // panel instead of recursing. BoxLayout needs the container it lays out to be that
            // same panel.
            processingPanel.setLayout(new BoxLayout(getProcessingPanel(), BoxLayout.Y_AXIS));
            processingPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
            processingPanel.add(getProgressBar(), null);
            processingPanel.add(statusLabel, null);
            processingPanel.add(getCancelButton(), null);
            processingPanel.setBackground(Color.WHITE);
        }
        return processingPanel;
    }

    /**
     * returns the progress bar.
     * @return the progress bar.
     */
    protected JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar();
            progressBar.setStringPainted(true);
            progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
        }
        return progressBar;
    }

    /**
     * returns the cancel button for this page.
     * 
     * @return the cancel button.
     */
    protected JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            cancelButton.addActionListener(evt -> {
                // The timer is started if it is not running, so the task's end is still detected
                // and the page moves to the result state.
                if (!timer.isRunning()) {
                    timer.start();
                }
                getCurrentTask().stop();
                // The button stays disabled so stop is requested only once. It is enabled again
                // when the result state is entered.
                getCancelButton().setEnabled(false);
            });
        }
        return cancelButton;
    }

    /**
     * Depending on the state it displays different panels.
     * @param state selects id of the panel which should be displayed.
     */
    public void setPanelState(int state) {
        currentState = state;
        // The old panel is removed first, so the content panel only ever holds one state panel. An
        // unknown state throws after this removal.
        getContentPanel().remove(currentPanel);
        switch (state) {
            case STATE_SUMMARY:
                currentPanel = getSummaryPanel();
                break;
            case STATE_PROGRESS:
                currentPanel = getProcessingPanel();
                break;
            case STATE_RESULT: {
                // enables button, if user was previously cancelled task
                // (disabled state)
                cancelButton.setEnabled(true);
                currentPanel = getResultPanel();
            }
                break;
            default:
                throw new IllegalStateException("Illegal state occurred. state=" + state);
        }
        getContentPanel().add(currentPanel, BorderLayout.CENTER);
        // The panel is validated and refreshed so the swapped panel is laid out and drawn right
        // away.
        validate();
        updateUI();
    }

    /**
     * This method sets the caption to the given state.
     * 
     * @param caption
     *            of this page.
     * @param state
     *            state of this page.
     */
    public void setCaption(String caption, int state) {
        switch (state) {
            case STATE_SUMMARY:
                summaryCaption.setText(caption);
                break;
            case STATE_PROGRESS:
                // The progress caption goes to the label under the progress bar.
                statusLabel.setText(caption);
                break;
            case STATE_RESULT:
                resultCaption.setText(caption);
                break;
            default:
                throw new IllegalStateException("Illegal state occurred. state=" + state);
        }
    }

    /**
     * This method sets the message to the given state.
     *
     * @param message
     *            of this page.
     * @param state
     *            state of this page.
     */
    public void setMessage(String message, int state) {
        switch (state) {
        case STATE_SUMMARY:
            summaryDetails.setText(message);
            break;
        case STATE_RESULT:
            resultDetails.setText(message);
            break;
        // The progress state has no details area, so messages for it, or for an unknown state, are
        // ignored here instead of throwing as setCaption does.
        default:
            break;
        }
    }

    /**
     * This method sets the value of the progress bar.
     * @param percent [0..100] percent value.
     */
    protected void setProgressValue(final int percent) {
        // The bar keeps its default range of 0 to 100, so the value is used directly as a
        // percentage.
        progressBar.setValue(percent);
    }

    /**
     * returns the summary (default) panel.
     * @return the summary panel.
     */
    private JPanel getSummaryPanel() {
        if (summaryPanel == null) {
            summaryCaption = new JLabel();
            summaryCaption.setText("Summary");
            summaryCaption.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            summaryCaption.setFont(new Font("SansSerif", Font.BOLD, 14));

            summaryPanel = new JPanel();
            summaryPanel.setLayout(new BorderLayout());
            summaryPanel.setBackground(Color.WHITE);
            summaryPanel.setBorder(null);
            summaryPanel.add(summaryCaption, BorderLayout.NORTH);
            summaryPanel.add(getSummaryScrollPane(), BorderLayout.CENTER);
        }
        return summaryPanel;
    }

    /**
     * returns summaryScrollPane; creates it if it hasn't been created yet.
     * @return the summaryScrollPane.
     */
    private JScrollPane getSummaryScrollPane() {
        if (summaryScrollPane == null) {
            summaryScrollPane = new JScrollPane();
            summaryScrollPane.setBorder(BorderFactory.createLineBorder(Color.white, 1));
            summaryScrollPane.setBackground(Color.WHITE);
            summaryScrollPane.setViewportView(getSummaryDetails());
        }
        return summaryScrollPane;
    }

    /**
     * returns summaryDetails.
     * @return the summaryDetails.
     */
    private JTextArea getSummaryDetails() {
        if (summaryDetails == null) {
            summaryDetails = new JTextArea();
            summaryDetails.setBackground(Color.WHITE);
            summaryDetails.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            summaryDetails.setWrapStyleWord(true);
            summaryDetails.setEditable(false);
            summaryDetails.setLineWrap(true);
            summaryDetails.setFont(new Font("Monospaced", Font.PLAIN, 12));
        }
        return summaryDetails;
    }

    /**
     * returns the result panel; creates it if it hasn't been created yet.
     * @return the resultPanel.
     */
    public JPanel getResultPanel() {
        if (resultPanel == null) {
            resultCaption = new JLabel();
            resultCaption.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            resultCaption.setFont(new Font("SansSerif", Font.BOLD, 14));
            resultCaption.setText("Results");

            resultPanel = new JPanel();
            resultPanel.setLayout(new BorderLayout());
            resultPanel.setBackground(Color.WHITE);
            resultPanel.setBorder(null);
            resultPanel.add(resultCaption, BorderLayout.NORTH);
            resultPanel.add(getResultScrollPanel(), BorderLayout.CENTER);
        }
        return resultPanel;
    }

    /**
     * returns the scrollable view for resultDetails, which contains resultDetails.
     * @return the resultScrollPanel
     */
    public JScrollPane getResultScrollPanel() {
        if (resultScrollPanel == null) {
            resultScrollPanel = new JScrollPane();
            resultScrollPanel.setBorder(BorderFactory.createLineBorder(Color.white, 1));
            resultScrollPanel.setBackground(Color.white);
            resultScrollPanel.setViewportView(getResultDetails());
        }
        return resultScrollPanel;
    }

    /**
     * returns the resultDetails, which is a textarea, which contains the information of the result
     * such as the location of exported file; or the number of rows in the table which was created.
     * @return the resultDetails.
     */
    private JTextArea getResultDetails() {
        if (resultDetails == null) {
            resultDetails = new JTextArea();
            resultDetails.setBackground(Color.WHITE);
            resultDetails.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            resultDetails.setEditable(false);
            resultDetails.setWrapStyleWord(true);
            resultDetails.setLineWrap(true);
            resultDetails.setFont(new Font("Monospaced", Font.PLAIN, 12));
        }
        return resultDetails;
    }

    /**
     * Sets the resultPanel's southern border to a user component.
     * @param panel a user component which will be added to 'south' of resultPanel.
     */
    public void setResultCustomPanel(JPanel panel) {
        // resultPanel is used directly, which depends on initialize having built it.
        resultPanel.add(panel, BorderLayout.SOUTH);
        resultPanel.validate();
        resultPanel.updateUI();
    }

    /**
     * Adds a custom component to progress panel
     * @param component
     */
    public void addProgressCustomComponent(Component component) {
        // processingPanel is used directly, which depends on initialize having built it. The
        // component is appended below the cancel button.
        processingPanel.add(component);
        processingPanel.validate();
        processingPanel.updateUI();
    }

    /**
     * This is a simple method, which should be overridden.
     * It sets simply the progress bar, right now.
     */
    public void refreshInformations() {
        // The update is posted to the event dispatch thread, so this method may also be called
        // from other threads.
        SwingUtilities.invokeLater(() -> {
            if (!getProgressBar().isIndeterminate()) {
                float current = getCurrentTask().getCurrent();
                float length = getCurrentTask().getLengthOfTask();
                // The ratio is computed in float and then truncated. For example, current 37 of
                // length 150 gives 24.67, which becomes 24. A current value past the length is
                // capped at 100.
                int percent = (int) ((current / length) * 100);
                setProgressValue(percent > 100 ? 100 : percent);
            }
        });
    }

    /**
     * Creates and returns button for showing or hiding results
     * @return the result button
     */
    protected JButton getResultButton() {
        if (resultButton == null) {
            resultButton = new JButton(SHOW_RESULTS);
            resultButton.addActionListener(e -> {
                // The action command defaults to the button text, so the text doubles as the show
                // or hide state. leavePage resets it to SHOW_RESULTS so the next click shows the
                // results.
                if (e.getActionCommand().equalsIgnoreCase(SHOW_RESULTS)) {
                    // we have to show the results
                    getResultButton().setText(CLOSE_RESULTS);
                    // The panel is hidden while its center component is swapped and shown again
                    // afterwards, so it lays out and repaints with the new content.
                    getResultPanel().setVisible(false);
                    getResultPanel().remove(getResultScrollPanel());
                    getResultPanel().add(getInitializedResultView(), BorderLayout.CENTER);
                    getResultPanel().setVisible(true);

                } else {
                    /*
                     * we have to close the results
                     */
                    getResultButton().setText(SHOW_RESULTS);
                    getResultPanel().setVisible(false);
                    // The view is cleared on close, so the next show imports the file again.
                    getResultPanel().remove(getResultView());
                    getResultView().clear();
                    getResultPanel().add(getResultScrollPanel());
                    getResultPanel().setVisible(true);
                }
            });
        }
        return resultButton;
    }

    /**
     * returns the resultView; creates it if it hasn't been created yet.
     * @return the resultView.
     */
    protected AlchemistMoleculeView getResultView() {
        if (resultView == null) {            
            // One view instance is reused for every show and hide. It is cleared instead of being
            // rebuilt.
            resultView = new AlchemistMoleculeView(4, 4, 10, 10, true);
        }
        return resultView;
    }

    /**
     * This method returns the initialized result view.
     * @return an initialized result view.
     */
    protected AlchemistMoleculeView getInitializedResultView() {
        // Molecules are imported only for a non-null, non-empty path. Otherwise the view is shown
        // with whatever it already holds.
        if (outputFilePath != null && !outputFilePath.equalsIgnoreCase("")) {
            getResultView().importMolecules(outputFilePath);
        }
        return getResultView();
    }

    /**
     * sets the file path which will be imported to the
     * resultView.
     * @param outputFilePath file path which will be imported to the
     * resultView.
     */
    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }


    /**
     * returns the "main" panel of the wizard. Creates it if it hasn't been created yet. By default
     * it has a borderlayout, and in 'Center' it contains the panel of the current state.
     * @return the contentPanel.
     */
    protected JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(currentPanel, BorderLayout.CENTER);
        }
        return contentPanel;
    }

    /**
     * @return the timer
     */
    protected Timer getTimer() {
        return timer;
    }

    /**
     * @return the doneAction
     */
    protected Action getDoneAction() {
        return doneAction;
    }

    /**
     * @param currentTask
     *            the currentTask to set
     */
    protected void setCurrentTask(AlchemistTask currentTask) {
        this.currentTask = currentTask;
    }

    /**
     * @return the currentTask
     */
    protected AlchemistTask getCurrentTask() {
        return currentTask;
    }

}
