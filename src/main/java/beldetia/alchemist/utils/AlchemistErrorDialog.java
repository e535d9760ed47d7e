/*
 * Shows a modal error box built from an optional message and an optional exception, with the stack
 * trace in a scrollable, read-only text area below the message. The three short overloads pass
 * null for the missing parent, message or exception to the four-argument form, which builds and
 * shows the dialog on the event dispatch thread.
 */
package beldetia.alchemist.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Modal error dialog with the message and the details of the exception. It may be called from any
 * thread: the dialog is always shown on the event dispatch thread.
 */
@Deprecated
public class AlchemistErrorDialog {

    public static void showError(Throwable e) {
        showError(null, null, e);
    }

    public static void showError(String message) {
        showError(null, message, null);
    }

    public static void showError(String message, Throwable e) {
        showError(null, message, e);
    }

    public static void showError(final Component parent, final String message, final Throwable e) {
        Runnable show = () -> {
            // Without a message the exception's toString is used; with neither, String.valueOf
            // gives the text "null".
            Object text = message != null ? message : String.valueOf(e);
            if (e != null) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                JTextArea details = new JTextArea(trace.toString());
                details.setEditable(false);
                JScrollPane scroll = new JScrollPane(details);
                // The fixed preferred size keeps a long trace from stretching the dialog, and the
                // scroll pane shows the rest.
                scroll.setPreferredSize(new Dimension(500, 200));
                // JOptionPane shows each element of an Object array as its own row, so the message
                // sits above the trace.
                text = new Object[]{text, scroll};
            }
            JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);
        };
        // On the event dispatch thread the modal dialog runs at once and blocks the caller; from
        // any other thread it is queued and the call returns without waiting.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
