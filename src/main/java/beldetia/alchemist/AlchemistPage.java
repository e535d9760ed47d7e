package beldetia.alchemist;

import beldetia.alchemist.utils.AlchemistState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * One page (step) of an Alchemist wizard. A page has a header (title and description) above and a
 * footer (hint or validation message, progress bar) below its own area. As in a JFrame, the layout
 * set and the components added by the subclass go to the page's own area.
 * <br>The page reads the shared state in {@link #enterPage(AlchemistState)}, writes it in
 * {@link #leavePage(AlchemistState)}, and fires its changes on {@link #getNotifier()}.
 */
@Deprecated
public abstract class AlchemistPage extends JPanel {

    private static final long serialVersionUID = -2829404180441318573L;

    private final SwingPropertyChangeSupport notifier = new SwingPropertyChangeSupport(this);

    private final JLabel topTitleLabel = new JLabel();

    private final JLabel topDescriptionLabel = new JLabel();

    private final JPanel topPanel = new JPanel(new BorderLayout());

    private final JLabel bottomTextLabel = new JLabel();

    private final JProgressBar bottomProgressBar = new JProgressBar(0, 100);

    private final JPanel bottomPanel = new JPanel(new BorderLayout(5, 0));

    private final JPanel pageArea = new JPanel(new BorderLayout());

    /** true when the header, the page area and the footer are in place */
    private boolean framed;

    /**
     * The JPanel constructor calls setLayout before this class's fields exist. At that point
     * framed is still false and pageArea is still null, so the call must go to the panel itself.
     */
    public AlchemistPage() {
        super(new BorderLayout());
        topTitleLabel.setFont(topTitleLabel.getFont().deriveFont(Font.BOLD, 14f));
        topPanel.setBackground(Color.WHITE);
        topPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.controlShadow),
                BorderFactory.createEmptyBorder(5, 8, 5, 8)));
        topPanel.add(topTitleLabel, BorderLayout.NORTH);
        topPanel.add(topDescriptionLabel, BorderLayout.CENTER);
        // The header and footer start hidden; setTopTextVisible, setBottomTextVisible or
        // showProgressBar reveal them.
        topPanel.setVisible(false);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
        bottomPanel.add(bottomTextLabel, BorderLayout.CENTER);
        bottomPanel.add(bottomProgressBar, BorderLayout.EAST);
        bottomProgressBar.setStringPainted(true);
        bottomProgressBar.setVisible(false);
        bottomPanel.setVisible(false);
        add(topPanel, BorderLayout.NORTH);
        add(pageArea, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        // From here on, setLayout and add calls made by subclasses go to pageArea. Before this
        // line, they built the frame of the page itself.
        framed = true;
    }

    /**
     * @return true if the page is correct: the wizard may leave it
     */
    public abstract boolean isCorrect();

    /**
     * Called when the page is shown; reads what it needs from the state.
     */
    public abstract void enterPage(AlchemistState state);

    /**
     * Called when the page is left; stores its settings in the state.
     */
    public abstract void leavePage(AlchemistState state);

    /**
     * @return the support on which the page fires its property changes (the page is the source)
     */
    public SwingPropertyChangeSupport getNotifier() {
        return notifier;
    }

    /**
     * This is also reached from the JPanel constructor, while framed is false and pageArea is
     * still null.
     */
    @Override
    public void setLayout(LayoutManager layout) {
        if (framed) {
            pageArea.setLayout(layout);
        } else {
            super.setLayout(layout);
        }
    }

    /**
     * Every add overload of Container ends here, so all of them are redirected to the page area
     * once the page is framed.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (framed) {
            pageArea.add(comp, constraints, index);
        } else {
            super.addImpl(comp, constraints, index);
        }
    }

    /**
     * A component added by a subclass has pageArea as its parent and is removed from there. The
     * header and footer panels are removed from the page itself.
     */
    @Override
    public void remove(Component comp) {
        if (comp.getParent() == pageArea) {
            pageArea.remove(comp);
        } else {
            super.remove(comp);
        }
    }

    public void setTopText(String title, String description) {
        topTitleLabel.setText(title);
        topDescriptionLabel.setText(description);
    }

    public void setTopTextVisible(boolean visible) {
        topPanel.setVisible(visible);
    }

    public void setBottomText(String text) {
        bottomTextLabel.setText(text);
    }

    public void setBottomTextVisible(boolean visible) {
        bottomPanel.setVisible(visible);
    }

    protected JPanel getBottomPanel() {
        return bottomPanel;
    }

    protected JLabel getBottomTextLabel() {
        return bottomTextLabel;
    }

    /**
     * Shows the text and an empty progress bar in the footer.
     */
    protected void showProgressBar(String text) {
        // The footer may have been hidden, so it is shown before the bar appears.
        bottomPanel.setVisible(true);
        bottomTextLabel.setText(text);
        bottomProgressBar.setValue(0);
        bottomProgressBar.setVisible(true);
    }

    /**
     * Only the bar is hidden; the footer and its text stay visible.
     */
    protected void hideProgressBar() {
        bottomProgressBar.setVisible(false);
    }

    /**
     * @param percent progress, 0..100
     */
    protected void updateProgressBar(int percent) {
        // JProgressBar's model clamps the value to 0..100, so -5 shows as 0 and 120 as 100.
        bottomProgressBar.setValue(percent);
    }
}
