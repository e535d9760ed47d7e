package beldetia.alchemist.reactor.reactioneditor.ide.actions;

import beldetia.alchemist.reactor.reactioneditor.ide.ReactionEditorApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 
 * @deprecated This class is private for internal purposes inside ReactionEditorApplication, using it outside it is not
 *             recommended. Please consider using Alchemist action framework instead.
 */
@Deprecated
public class MoveExampleDownwardsAction extends AbstractAction {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 8480265448070818467L;

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The application is taken from this action's own properties under this key. If it was
        // never put there, the call below throws a NullPointerException.
        ReactionEditorApplication app = (ReactionEditorApplication) getValue("AlchemistApplication_AppInstance");
        app.moveExampleDownwards();
    }

}
