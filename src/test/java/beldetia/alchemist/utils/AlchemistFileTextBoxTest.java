package beldetia.alchemist.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlchemistFileTextBoxTest {

    private static JButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
        }
        return null;
    }

    @Test
    void browseChoosesAFileAndShowsItsPath(@TempDir File dir) throws Exception {
        File file = new File(dir, "input.sdf");
        file.createNewFile();
        AlchemistFileChooser chooser = new AlchemistFileChooser();
        SwingPropertyChangeSupport notifier = new SwingPropertyChangeSupport(this);
        List<Object> fired = new ArrayList<>();
        notifier.addPropertyChangeListener("InputFile", evt -> fired.add(evt.getNewValue()));
        AlchemistFileTextBox box = new AlchemistFileTextBox(chooser, notifier, "Input:", false, "InputFile");

        // the open dialog is modal: click Browse later on the EDT, then approve the file once the dialog shows
        SwingUtilities.invokeLater(() -> button(box, "Browse...").doClick());
        for (int i = 0; i < 100 && !chooser.isShowing(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        String[] path = { "" };
        for (int i = 0; i < 100 && path[0].isEmpty(); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> path[0] = box.getFilePath());
        }
        assertEquals(file.getAbsolutePath(), path[0]);
        assertEquals(List.of(file.getAbsolutePath()), fired);
    }
}
