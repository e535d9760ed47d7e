package beldetia.alchemist.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * "Please wait" view: a message above a running progress bar, shown while something loads.
 */
@Deprecated
public class AlchemistWaitPanel extends JPanel {
    private static final long serialVersionUID = 1208514470291435164L;

    public AlchemistWaitPanel() {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        add(new JLabel("Please wait..."), c);
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        add(progress, c);
    }
}
