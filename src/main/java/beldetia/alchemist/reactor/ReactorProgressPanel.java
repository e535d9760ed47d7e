/*
 * Shows the progress of a running reactor task, a summary of its settings, an optional sample
 * molecule and, when asked, a grid where the user picks which results to keep. enterPage builds
 * the summary from state properties and sizes the result view. runTask clones the task, starts it
 * and starts the refresh, which keeps calling refreshInformations to update the caption and the
 * sample. showManualSelectionPanel stops that refresh and swaps the sample card for a grid of
 * clickable previews. Accept hands the kept results to the task, wakes it through its monitor and
 * swaps back. reactorResults and selectionState are shared between the grid and Accept.
 */
package beldetia.alchemist.reactor;

import beldetia.alchemist.AlchemistTask;
import beldetia.alchemist.commonpages.ProgressPanel;
import beldetia.alchemist.utils.AlchemistMoleculePainter;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.alchemist.utils.SimpleAlchemistMoleculeView;
import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Progress page for reactor runs, built on ProgressPanel; the superclass supplies the caption,
 * message, timer and result view used here.
 */
@Deprecated
public class ReactorProgressPanel extends ProgressPanel {
	/*
	 * Constants
	 */
	public static final String PROPERTY_KEY_SHOW_SAMPLES = "ReactorProgressPanel_ShowSamples";

	/**
	 * Set as the caption on entering the page, until refreshInformations replaces it with live
	 * counts and times.
	 */
	private static final String PROGRESS_CAPTION = "<html>Operation in progress...<br><br><br></html>";

	/*
	 * Static fields
	 */
	// serial version UID
	private static final long serialVersionUID = 6589131714283199389L;
	// sample refresh time

	private static final int SAMPLE_REFRESH_RATE = 1000 * 3;

	/**
	 * Card names for the CardLayout in getCardHolderPanel; showManualSelectionPanel and
	 * hideManualSelectionPanel switch between these two.
	 */
	private static final String SAMPLE_PANEL = "SamplePanel";
	private static final String SELECTION_PANEL = "SelectionPanel";
	/*
	 * Instance fields
	 */
	// current sample molecule
	private SimpleAlchemistMoleculeView sampleView;
	// show samples check box
	private JCheckBox sampleCheckBox;
	/**
	 * Shown in place of the sample check box only while the manual selection grid is visible.
	 */
	private JLabel messageLabel;
	// display sample panel
	private JPanel samplePanel;
	/**
	 * Holds the sample panel and the selector panel as two cards, one visible at a time.
	 */
	private JPanel cardHolderPanel;
	private JPanel selectorPanel;
	private JPanel selectorGrid;

	// last sample shown at this times
	private long lastChecked;

	/**
	 * Result set read from the task for manual selection; an entry may be empty when a reaction
	 * gave no products.
	 */
	private List<Molecule[]> reactorResults;
	/**
	 * One flag per non-empty entry of reactorResults, so its indices skip the empty entries; true
	 * means the result is kept.
	 */
	boolean[] selectionState;

	/**
	 * Posts the update to the event thread, where it rewrites the caption and, if samples are
	 * enabled, fetches a new sample at most once every SAMPLE_REFRESH_RATE milliseconds.
	 */
	@Override
	public void refreshInformations() {
		super.refreshInformations();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The second count is labelled as products or as reactions, depending on whether
				// the task exports products.
				setCaption("<html><center>" + getCurrentTask().getReactionCount() + " reactions performed, " + getCurrentTask().getExportedMolecules() + (getCurrentTask().isProductsNeeded() ? " products exported<br>" : " reactions exported<br>") + "elapsed time: " + getCurrentTask().getElapsedTime() + "<br>estimated time left: " + getCurrentTask().getEstimatedTime() + "</center></html>", STATE_PROGRESS);
				if (getSampleCheckBox().isSelected()) {
					try {
						// lastChecked starts at 0, so the first refresh always fetches a sample;
						// after one shown at 10000 ms, the next is fetched only after 13000 ms.
						if ((getLastChecked() + SAMPLE_REFRESH_RATE) < System.currentTimeMillis()) {
							Molecule mol = getCurrentTask().getSampleMolecule();
							// A null sample leaves lastChecked unchanged, so the next refresh
							// tries again; any exception while fetching is ignored and the old
							// sample stays.
							if (mol != null) {
								getSampleView().setMolecule(0, 0, mol);
								setLastChecked(System.currentTimeMillis());
							}
						}
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * Instantiates a new progress panel.
	 */
	public ReactorProgressPanel(Action doneAction, AlchemistTask task) {
		super(doneAction, task);
		this.lastChecked = 0;
		this.reactorResults = null;
		this.selectionState = null;
	}

	/**
	 * Adds, in order below the superclass progress components: a spacer, the sample check box, the
	 * hidden selection message, another spacer and the card holder.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		setSampleCheckBox(new JCheckBox("Show samples (may reduce performance)"));
		getSampleCheckBox().setOpaque(false);
		getSampleCheckBox().setAlignmentX(0.5f);
		// Unticking hides the sample view but does not stop refreshInformations from calling
		// getSampleMolecule.
		getSampleCheckBox().addActionListener(e -> getSampleView().setVisible(getSampleCheckBox().isSelected()));
		addProgressCustomComponent(Box.createVerticalStrut(20));
		addProgressCustomComponent(getSampleCheckBox());
		getMessageLabel().setVisible(false);
		addProgressCustomComponent(getMessageLabel());
		addProgressCustomComponent(Box.createVerticalStrut(20));
		addProgressCustomComponent(getCardHolderPanel());
	}

	/**
	 * Reads the settings chosen on earlier pages from state and renders them as an aligned text
	 * summary.
	 */
	@Override
	public void enterPage(AlchemistState state) {
		super.enterPage(state);
		// caption
		setCaption(PROGRESS_CAPTION, STATE_PROGRESS);
		// message

		String reactionName = (String) state.getProperty("ReactorInputPanel_SelectedReactionName");
		String[] reactantSources = (String[]) state.getProperty("ReactorReactantSelector_ReactantInputSources");
		// These Boolean properties are unboxed directly, so each must be present in state.
		String reverse = ((Boolean) state.getProperty("ReactorInputPanel_Reversed")).booleanValue() ? "yes" : "no";
		String unambiguous = ((Boolean) state.getProperty("ReactorOptionsPanel_Unambigous")).booleanValue() ? "yes" : "no";
		String unsuccessful = ((Boolean) state.getProperty("ReactorOptionsPanel_GenerateUnsuccesfulReactions")).booleanValue() ? "yes" : "no";
		String manual = ((Boolean) state.getProperty("ReactorOptionsPanel_ManualSelection")).booleanValue() ? "yes" : "no";
		String mapping = (String) state.getProperty("ReactorOptionsPanel_MappingStyleName");
		String ignore = (String) state.getProperty("ReactorOptionsPanel_IgnoreName");
		String outputType = (String) state.getProperty("ReactorOptionsPanel_OutputType");
		String combination = (String) state.getProperty("ReactorOptionsPanel_MultipleProcMode");
		String outputPath = (String) state.getProperty("ReactorOptionsPanel_OutputPath");
		String outputFormat = (String) state.getProperty("ReactorOptionsPanel_OutputFormat");
		int[] ratio = (int[]) state.getProperty("ReactorOptionsPanel_ReactantRatio");
		// With no stored ratio, each reactant gets 1; three reactant sources give 1:1:1.
		if (ratio == null) {
			ratio = new int[reactantSources.length];
			for (int i = 0; i < ratio.length; i++) {
				ratio[i] = 1;
			}
		}
		// Joins the ratio with colons, for example {2, 1} becomes 2:1.
		StringBuffer ratioStrBuff = new StringBuffer();
		for (int i = 0; i < ratio.length; i++) {
			ratioStrBuff.append(ratio[i]);
			if (i < (ratio.length - 1)) {
				ratioStrBuff.append(':');
			}
		}
		// Each "|" separated ignore rule goes on its own line, indented 24 spaces to line up under
		// the value column; an empty string shows as none.
		ignore = ignore.replaceAll("\\|", "\n                        ");
		if ("".equals(ignore)) {
			ignore = "none";
		}
		StringBuffer msgBuff = new StringBuffer(205);
		msgBuff.append("Reaction:               ");
		msgBuff.append(reactionName);
		msgBuff.append("\n\nReactant input:         ");
		// Each source is followed by a newline and the value-column indent, so the next label
		// begins after a blank-looking indented line.
		for (int i = 0; i < reactantSources.length; i++) {
			msgBuff.append(reactantSources[i]);
			msgBuff.append("\n                        ");
		}
		msgBuff.append("\nReactant combination:   ");
		msgBuff.append(combination);
		msgBuff.append("\n\nMapping style:          ");
		msgBuff.append(mapping);
		msgBuff.append("\nRatio:                  ");
		msgBuff.append(ratioStrBuff.toString());
		msgBuff.append("\nReverse direction:      ");
		msgBuff.append(reverse);
		msgBuff.append("\nUnambigous only:        ");
		msgBuff.append(unambiguous);
		msgBuff.append("\nUnsuccesful reactions:  ");
		msgBuff.append(unsuccessful);
		msgBuff.append("\nManual selection:       ");
		msgBuff.append(manual);
		msgBuff.append("\n\nIgnore rules:           ");
		msgBuff.append(ignore);
		msgBuff.append("\n\nOutput  type:           ");
		msgBuff.append(outputType);
		msgBuff.append("\n        path:           ");
		msgBuff.append(outputPath);
		msgBuff.append("\n        format:         " + outputFormat + "\n");
		setMessage(msgBuff.toString(), STATE_SUMMARY);
		// display sample option
		Boolean samplesVisible = (Boolean) state.getProperty(PROPERTY_KEY_SHOW_SAMPLES);
		// With no stored preference, samples are shown.
		getSampleCheckBox().setSelected((samplesVisible == null) ? true : samplesVisible.booleanValue());
		getSampleView().setVisible(getSampleCheckBox().isSelected());
		// init output path
		setOutputFilePath(outputPath);
		// init result custom panel
		JPanel customResult = new JPanel();
		// Result area holding only the result button, right aligned inside a 5 pixel margin.
		customResult.setOpaque(false);
		customResult.setLayout(new BorderLayout());
		customResult.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		customResult.add(getResultButton(), BorderLayout.EAST);
		setResultCustomPanel(customResult);
		// result preferences
		if (outputType.equalsIgnoreCase("Reaction")) {
			getResultView().setColCount(1);
			getResultView().setRowCount(1);
		} else {
			int cols = ((int[]) state.getProperty("ReactorOptionsPanel_IncludedProducts")).length;
			getResultView().setColCount(cols);
			getResultView().setRowCount(4);
		}

	}

	/**
	 * Gets the current reactor task.
	 *
	 * @return the current reactor task
	 */
	@Override
	protected ReactorAlchemistTask getCurrentTask() {
		// The cast relies on the task passed to the constructor being a ReactorAlchemistTask.
		return (ReactorAlchemistTask) super.getCurrentTask();
	}

	/**
	 * Run task.
	 */
	@Override
	public void runTask() {
		// Runs at normal thread priority with no listener.
		runTask(Thread.NORM_PRIORITY);
	}

	/**
	 * Run task.
	 *
	 * @param priority the priority
	 */
	@Override
	public void runTask(int priority) {
		runTask(priority, null);
	}

	/**
	 * Run task.
	 *
	 * @param priority the priority
	 * @param listener the listener
	 */
	public void runTask(final int priority, final PropertyChangeListener listener) {
		// Resets the progress display at once; the task itself is started later on the event
		// thread.
		setProgressValue(0);
		setMessage("Initializing...", STATE_PROGRESS);
		setBottomText("Initializing...");
		SwingUtilities.invokeLater(() -> {
			try {
				// Each run works on a clone of the task given to the constructor; if cloning
				// throws CloneNotSupportedException, neither the task nor the refresh starts.
				setCurrentTask((AlchemistTask) task.clone());
				if (listener != null) {
					// The listener is attached before go so it can receive events from the start
					// of the run.
					getCurrentTask().getPropertyChangeSupport().addPropertyChangeListener(listener);
				}
				getCurrentTask().go(priority);
				startRefresh();
			} catch (CloneNotSupportedException e) {
			}
		});
	}

	@Override
	public void leavePage(AlchemistState state) {
		// Clears both views and stores the sample preference under the key that enterPage reads on
		// the next entry.
		super.leavePage(state);

		getSampleView().clear();
		getResultView().clear();
		state.setPersistentProperty(PROPERTY_KEY_SHOW_SAMPLES, getSampleCheckBox().isSelected());
	}

	@Override
	public void setPanelState(int state) {
		super.setPanelState(state);
		if (state == STATE_RESULT) {
			// On the result state, the result button is enabled only if at least one molecule was
			// exported.
			getResultButton().setEnabled(getCurrentTask().getExportedMolecules() > 0);
		}
	}

	protected void setSampleCheckBox(JCheckBox sampleCheckBox) {
		this.sampleCheckBox = sampleCheckBox;
	}

	protected JCheckBox getSampleCheckBox() {
		return sampleCheckBox;
	}

	/**
	 * Created lazily; hidden until manual selection begins.
	 */
	private JLabel getMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new JLabel("Toggle out unwanted results");
			messageLabel.setAlignmentX(0.5f);
		}
		return messageLabel;
	}

	protected JPanel getSamplePanel() {
		if (samplePanel == null) {
			samplePanel = new JPanel(new BorderLayout());
			samplePanel.setBackground(Color.WHITE);
			samplePanel.add(getSampleView(), BorderLayout.CENTER);
		}
		return samplePanel;
	}

	protected void setLastChecked(long lastChecked) {
		this.lastChecked = lastChecked;
	}

	protected long getLastChecked() {
		return lastChecked;
	}

	/**
	 * A single-cell view that holds one molecule at position (0, 0).
	 */
	protected SimpleAlchemistMoleculeView getSampleView() {
		if (sampleView == null) {
			sampleView = new SimpleAlchemistMoleculeView(1, 1, false);
			sampleView.setBorder(BorderFactory.createLineBorder(new Color(100, 100, 100), 1));
		}
		return sampleView;
	}

	private JPanel getSelectorGrid() {
		if (selectorGrid == null) {
			selectorGrid = new JPanel();
			selectorGrid.setBackground(Color.WHITE);
			selectorGrid.setLayout(new BoxLayout(selectorGrid, BoxLayout.Y_AXIS));
		}
		return selectorGrid;
	}

	/**
	 * A form with the scrolling selector grid spanning the middle columns and the Accept button
	 * centred below it.
	 */
	private JPanel getSelectorPanel() {
		if (selectorPanel == null) {
			CellConstraints cc = new CellConstraints();
			selectorPanel = new JPanel(new FormLayout("4dlu, fill:min:grow, pref, fill:min:grow, 4dlu", "4dlu, fill:min:grow, 2dlu, pref, 4dlu"));
			// accept button
			JButton acceptButton = new JButton(new AbstractAction("Accept") {
				@Override
				public void actionPerformed(ActionEvent e) {
					hideManualSelectionPanel();
					List<Molecule[]> selectedMolecules = new ArrayList<Molecule[]>();
					// the selection holds only the results with products
					for (int i = 0, k = 0; i < reactorResults.size(); i++) {
						if (reactorResults.get(i).length > 0 && selectionState[k++]) {
							selectedMolecules.add(reactorResults.get(i));
						}
					}
					getCurrentTask().setManualResult(selectedMolecules);
					// wake up the task waiting for the manual selection
					synchronized (getCurrentTask()) {
						getCurrentTask().notify();
					}
				}
			});
			selectorPanel.add(acceptButton, cc.xy(3, 4));
			// scrollPane
			JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setViewportView(getSelectorGrid());
			scrollPane.setBorder(BorderFactory.createLineBorder(new Color(0.9f, 0.9f, 0.9f)));
			scrollPane.setBackground(Color.WHITE);
			selectorPanel.add(scrollPane, cc.xyw(2, 2, 3));
			selectorPanel.setBackground(Color.WHITE);
		}
		return selectorPanel;
	}

	private JPanel getCardHolderPanel() {
		if (cardHolderPanel == null) {
			CardLayout layout = new CardLayout();
			cardHolderPanel = new JPanel(layout);
			cardHolderPanel.add(getSamplePanel(), SAMPLE_PANEL);
			cardHolderPanel.add(getSelectorPanel(), SELECTION_PANEL);
			cardHolderPanel.setBackground(Color.WHITE);
			layout.show(cardHolderPanel, SAMPLE_PANEL);
		}
		return cardHolderPanel;
	}

	/**
	 * Stops the refresh, shows one preview per non-empty result and switches to the selection
	 * card; Accept undoes these steps through hideManualSelectionPanel.
	 */
	void showManualSelectionPanel() {
		timer.stop();
		getSampleCheckBox().setVisible(false);
		getMessageLabel().setVisible(true);
		// Updates the caption once more, since the timer is stopped for as long as the grid is
		// shown.
		refreshInformations();
		reactorResults = getCurrentTask().getCurrentSet();
		Molecule[] reactants = getCurrentTask().getCurrentReactants();
		List<Molecule> manualSelectionList = new ArrayList<Molecule>();
		for (int i = 0; i < reactorResults.size(); i++) {
			Molecule[] product = reactorResults.get(i);
			if (product.length > 0) {
				// A result that is already a reaction is cloned before clean, so the task's own
				// molecule is left unchanged.
				if (product[0].isReaction()) {
					Molecule molecule = product[0].clone();
					molecule.clean(2, null);
					manualSelectionList.add(molecule);
				} else {
					// build a reaction from the current reactants and the products
					RxnMolecule reaction = new RxnMolecule();
					// Reactant clones are added as component 0 and product clones as component 1,
					// keeping the task's molecules unmodified.
					for (int j = 0; j < reactants.length; j++) {
						reaction.addComponent(reactants[j].clone(), 0);
					}
					for (int j = 0; j < product.length; j++) {
						reaction.addComponent(product[j].clone(), 1);
					}
					reaction.clean(2, null);
					manualSelectionList.add(reaction);
				}
			}
		}
		getSelectorGrid().removeAll();
		// Built fresh for each selection round, with every result initially kept.
		this.selectionState = new boolean[manualSelectionList.size()];
		for (int i = 0; i < manualSelectionList.size(); i++) {
			// Copied to a final local so the click listener toggles the flag for its own preview.
			final int index = i;
			final Molecule molecule = manualSelectionList.get(i);
			selectionState[i] = true;
			final JPanel panel = new JPanel() {
				@Override
				public void paintComponent(Graphics g) {
					super.paintComponent(g);
					// Draws the molecule scaled to fit the panel less a 5 pixel margin on each
					// side, on the panel's current background colour.
					MolPrinter printer = new MolPrinter(molecule);
					Dimension size = new Dimension(getWidth() - 10, getHeight() - 10);
					printer.setScale(printer.maxScale(size));
					printer.setDispopts(AlchemistMoleculePainter.DEFAULT_DISPLAY_OPTIONS);
					printer.setBackgroundColor(getBackground());
					AlchemistMoleculePainter.drawMolecule(5, 5, printer, g, size);
				}
			};
			panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createLoweredBevelBorder()));
			panel.setBackground(new Color(0.9f, 0.9f, 0.9f));
			panel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Kept results show a lowered bevel on grey; dropped ones show a raised bevel
					// on white.
					selectionState[index] = !selectionState[index];
					if (selectionState[index]) {
						panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createLoweredBevelBorder()));
						panel.setBackground(new Color(0.9f, 0.9f, 0.9f));
					} else {
						panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createRaisedBevelBorder()));
						panel.setBackground(Color.WHITE);
					}
					getSelectorGrid().repaint();
				}
			});
			// Fixed preview size of 270 by 140 pixels; the vertical box stacks them in one column.
			panel.setPreferredSize(new Dimension(270, 140));
			getSelectorGrid().add(panel);
		}
		((CardLayout) getCardHolderPanel().getLayout()).show(getCardHolderPanel(), SELECTION_PANEL);
	}

	/**
	 * Restarts the refresh timer that showManualSelectionPanel stopped and brings back the check
	 * box and the sample card.
	 */
	void hideManualSelectionPanel() {
		timer.start();
		getMessageLabel().setVisible(false);
		getSampleCheckBox().setVisible(true);
		((CardLayout) getCardHolderPanel().getLayout()).show(getCardHolderPanel(), SAMPLE_PANEL);
	}
}
