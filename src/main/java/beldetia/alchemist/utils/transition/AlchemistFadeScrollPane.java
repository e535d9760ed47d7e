/*
 * The caller's vertical bar policy is stored while the pane starts with no vertical bar.
 * startTransitionReversed applies the stored policy, and startTransition hides the bar again. The
 * horizontal policy is passed through unchanged, and the effect is never switched off.
 */
package beldetia.alchemist.utils.transition;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane whose vertical scroll bar is hidden until {@link #startTransitionReversed()}, e.g. on mouse over.
 */
@Deprecated
public class AlchemistFadeScrollPane extends JScrollPane implements AlchemistTransitionComponent {
    private static final long serialVersionUID = -1180683260812957361L;

    private final int vsbPolicy;

    public AlchemistFadeScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, VERTICAL_SCROLLBAR_NEVER, hsbPolicy);
        this.vsbPolicy = vsbPolicy;
    }

    @Override
    public void startTransition() {
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
    }

    @Override
    public void startTransitionReversed() {
        setVerticalScrollBarPolicy(vsbPolicy);
    }

    @Override
    public boolean isEffectEnabled() {
        return true;
    }
}
