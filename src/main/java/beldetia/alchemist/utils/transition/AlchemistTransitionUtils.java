package beldetia.alchemist.utils.transition;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Transition helpers.
 */
@Deprecated
public class AlchemistTransitionUtils {

    /**
     * Reveals the target while the mouse is over the hover area (or any of its children) and returns it
     * to the idle look when the mouse leaves; nothing happens while the target's effect is disabled.
     */
    public static void transitionOnMouseOver(final AlchemistTransitionComponent target, final JComponent hoverArea) {
        // The listener is registered on the toolkit, so it sees mouse events of every component.
        // Events on children of the hover area count too, because their points are converted into
        // hover area coordinates.
        final long mask = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK;
        final AWTEventListener listener = new AWTEventListener() {
            private boolean over = false;

            @Override
            public void eventDispatched(AWTEvent event) {
                MouseEvent e = (MouseEvent) event;
                // A hover area that is not showing never counts as inside.
                boolean inside = hoverArea.isShowing() && e.getComponent().isShowing()
                        && hoverArea.contains(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), hoverArea));
                // Only a crossing of the border acts, so moving within the area does not restart
                // the transition.
                if (inside != over) {
                    // over is updated even while the effect is disabled, so enabling it fires
                    // nothing until the next crossing.
                    over = inside;
                    if (target.isEffectEnabled()) {
                        if (inside) {
                            target.startTransitionReversed();
                        } else {
                            target.startTransition();
                        }
                    }
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, mask);
        // the listener is there while the hover area is displayable: it goes when its window is disposed
        hoverArea.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                // The listener is removed before it is added back, so it is never registered
                // twice.
                Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
                if (hoverArea.isDisplayable()) {
                    Toolkit.getDefaultToolkit().addAWTEventListener(listener, mask);
                }
            }
        });
    }
}
