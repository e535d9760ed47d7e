package beldetia.alchemist;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Test support: answers the next modal dialog that holds a component of a given type. The answer runs on the event
 * thread after the dialog has opened, when its own shown and opened events are handled and it waits for input.
 */
public final class ModalDialogs {

    private ModalDialogs() {
    }

    /** @return the first component of the type in the container, or null */
    public static <T extends Component> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Answers the next dialog holding a component of the type, then runs the task that opens it on the event thread
     * and returns when the task is done (so after the dialog has closed).
     */
    public static <T extends Component> void answer(Class<T> type, Consumer<T> answer, Runnable opensDialog) throws Exception {
        AWTEventListener listener = new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                Window window = (Window) event.getSource();
                T found = event.getID() != WindowEvent.WINDOW_OPENED ? null
                        : type.isInstance(window) ? type.cast(window) : find(window, type);
                if (found != null) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                    SwingUtilities.invokeLater(() -> answer.accept(found));
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
        try {
            SwingUtilities.invokeAndWait(opensDialog);
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }
    }
}
