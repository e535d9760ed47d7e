package beldetia.alchemist.utils.transition;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Panel showing an alternative component (or nothing) and, after {@link #startTransitionReversed()},
 * the component given first, e.g. a toolbar revealed on mouse over instead of a table header.
 */
@Deprecated
public class AlchemistTransitionPanel extends JPanel implements AlchemistTransitionComponent {
    private static final long serialVersionUID = 1785460358421130870L;

    private final CardLayout cards = new CardLayout();
    private boolean effectEnabled = true;

    public AlchemistTransitionPanel(Component shown) {
        this(shown, Box.createGlue());
    }

    public AlchemistTransitionPanel(Component shown, Component alternative) {
        setLayout(cards);
        add(alternative, "alternative");
        add(shown, "shown");
    }

    @Override
    public void startTransition() {
        cards.show(this, "alternative");
    }

    @Override
    public void startTransitionReversed() {
        cards.show(this, "shown");
    }

    public void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
    }

    @Override
    public boolean isEffectEnabled() {
        return effectEnabled;
    }
}
