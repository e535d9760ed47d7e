/*
 * Exercises FileListHandlerPanel without showing it in a window. A file chooser subclass returns
 * three files at once, and the move buttons reorder them. A confirmation answered with Yes removes
 * one file, and leavePage then writes the remaining list and the last used folder into an
 * AlchemistState.
 */
package beldetia.alchemist.commonpages;

import static beldetia.alchemist.SwingTestSupport.answer;
import static beldetia.alchemist.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.alchemist.utils.AlchemistFileChooserForMarvin;
import beldetia.alchemist.utils.AlchemistState;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileListHandlerPanelTest {

    /** @return the button with the tool tip or text */
    private static JButton button(Container container, String toolTip) {
        // Matching either the tool tip or the text lets one helper find both the panel's buttons
        // and the option pane's Yes button.
        return find(container, JButton.class, b -> toolTip.equals(b.getToolTipText()) || toolTip.equals(b.getText()));
    }

    @Test
    void addRemoveAndReorderFilesThenLeavePage(@TempDir File dir) throws Exception {
        File a = new File(dir, "a.sdf"), b = new File(dir, "b.sdf"), c = new File(dir, "c.sdf");
        FileListHandlerPanel panel = new FileListHandlerPanel();
        // showOpenDialog is overridden to select a, b and c and approve at once, so Add file adds
        // all three files without opening a dialog.
        panel.setOpenDialog(new AlchemistFileChooserForMarvin() {
            private static final long serialVersionUID = 1L;

            @Override
            public int showOpenDialog(Component parent) {
                setSelectedFiles(new File[] { a, b, c });
                return APPROVE_OPTION;
            }
        });
        button(panel, "Add file...").doClick();
        assertEquals(3, panel.getFileCount());

        // Worked order: moving index 2 up turns a, b, c into a, c, b, and moving index 0 down then
        // gives c, a, b.
        panel.getFileList().setSelectedIndex(2);
        button(panel, "Move selected items upwards").doClick();
        panel.getFileList().setSelectedIndex(0);
        button(panel, "Move selected items downwards").doClick();
        assertArrayEquals(new File[] { c, a, b }, new File[] { panel.getFile(0), panel.getFile(1), panel.getFile(2) });

        // answer "Yes" in the removal confirmation
        panel.getFileList().setSelectedIndex(2);
        // The confirmation is modal, so answer waits for it to open and clicks Yes while the
        // Remove click is still blocked. Index 2 holds b, which leaves c and a.
        answer(JOptionPane.class, pane -> button(pane, "Yes").doClick(),
                () -> button(panel, "Remove selected file").doClick());

        AlchemistState state = new AlchemistState();
        panel.leavePage(state);
        // The last used folder is the folder of the chosen files, here the temporary directory.
        assertArrayEquals(new Object[] { c, a }, (Object[]) state.getProperty(FileListHandlerPanel.PROPERTY_KEY_INPUT_FILE_LIST));
        assertEquals(dir.getAbsolutePath(), state.getProperty(FileListHandlerPanel.PROPERTY_KEY_LAST_USED_DIR));
    }
}
