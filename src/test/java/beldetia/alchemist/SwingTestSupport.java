package beldetia.alchemist;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Test support: runs tasks on the event thread, finds components and answers the next modal dialog that holds a
 * component of a given type. The answer runs on the event thread after the dialog has opened, when its own shown and
 * opened events are handled and it waits for input.
 */
public final class SwingTestSupport {

    private SwingTestSupport() {
    }

    /** A task for the event thread that may throw */
    public interface UiTask {
        void run() throws Exception;
    }

    /** Runs the task on the event thread and returns when it is done. */
    public static void ui(UiTask task) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception e) {
                // Checked exceptions are wrapped so they can leave the Runnable. invokeAndWait
                // rethrows the failure as an InvocationTargetException, which fails the test.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Runs the task on the event thread, then lets the work it queued there run too (for panels whose listeners queue
     * their updates with invokeLater, two deep).
     */
    public static void uiThenQueued(UiTask task) throws Exception {
        ui(task);
        // An empty invokeAndWait returns only after everything queued before it has run. Two of
        // them cover work queued from inside queued work.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** @return the first component of the type in the container that passes the test, or null */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component c : container.getComponents()) {
            // The search is depth first. A matching component is returned without searching its
            // children; a non-matching container is searched.
            T found = type.isInstance(c) && test.test(type.cast(c)) ? type.cast(c)
                    : c instanceof Container ? find((Container) c, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** @return the first component of the type in the container, or null */
    public static <T extends Component> T find(Container container, Class<T> type) {
        return find(container, type, c -> true);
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
                // Only WINDOW_OPENED counts. Events in WINDOW_EVENT_MASK have a Window as source.
                T found = event.getID() != WindowEvent.WINDOW_OPENED ? null
                        : type.isInstance(window) ? type.cast(window) : find(window, type);
                if (found != null) {
                    // The listener removes itself at the first match, so only the next such dialog
                    // is answered.
                    Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                    // invokeLater makes the answer run after the opened event is handled, when the
                    // modal dialog is waiting for input.
                    SwingUtilities.invokeLater(() -> answer.accept(found));
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
        try {
            // For a modal dialog, opensDialog returns only when the dialog has closed. This method
            // must not be called on the event thread, where invokeAndWait throws.
            SwingUtilities.invokeAndWait(opensDialog);
        } finally {
            // If no dialog matched, the listener is removed here so it cannot answer a later
            // dialog.
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }
    }
}
