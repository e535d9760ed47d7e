package beldetia.alchemist.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * A lightweight dialog shown inside the application window (see
 * <code>AlchemistApplication.addInnerDialog</code>): a title bar with a close button, a content pane
 * with the given layout and a row of buttons, one for each action.
 */
@Deprecated
public class AlchemistInnerDialog extends JInternalFrame {
    private static final long serialVersionUID = -3913285061746018834L;

    private final JPanel content;
    private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private Action closeAction = null;

    public AlchemistInnerDialog(String title, LayoutManager contentLayout) {
        this(title, new Action[0], contentLayout);
    }

    public AlchemistInnerDialog(String title, Action[] buttons, LayoutManager contentLayout) {
        super(title, true, true);
        content = new JPanel(contentLayout);
        JPanel main = new JPanel(new BorderLayout());
        main.add(content, BorderLayout.CENTER);
        main.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(main);
        setActions(buttons);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                if (closeAction != null) {
                    closeAction.actionPerformed(new ActionEvent(AlchemistInnerDialog.this, ActionEvent.ACTION_PERFORMED, "close"));
                }
            }
        });
    }

    /** Creates a dialog showing the given component above the buttons. */
    public static AlchemistInnerDialog createCustomBox(String title, Component content, Action[] buttons) {
        AlchemistInnerDialog dialog = new AlchemistInnerDialog(title, buttons, new BorderLayout());
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        return dialog;
    }

    /** Centres the dialog in the layer it was added to. */
    public static void setCentered(AlchemistInnerDialog dialog) {
        Container parent = dialog.getParent();
        dialog.setLocation(Math.max(0, (parent.getWidth() - dialog.getWidth()) / 2), Math.max(0, (parent.getHeight() - dialog.getHeight()) / 2));
    }

    /** @return the area below the title bar and above the buttons */
    @Override
    public Container getContentPane() {
        return content == null ? super.getContentPane() : content;
    }

    /** Sets the action run by the close button of the title bar. */
    public void setCloseAction(Action action) {
        closeAction = action;
    }

    protected void setActions(Action[] actions) {
        buttonPanel.removeAll();
        for (Action action : actions) {
            buttonPanel.add(new JButton(action));
        }
        buttonPanel.revalidate();
    }

    /** Sets the title text. */
    public void setText(String text) {
        setTitle(text);
    }

    /** Restores the dialog from the maximized state. */
    protected void setNormal() {
        try {
            setMaximum(false);
        } catch (PropertyVetoException e) {
            // not vetoed by anyone
        }
    }
}
